/*
 * Resolves a Uri to a local file path. file Uris give their path directly; on KitKat and later,
 * document Uris are decoded by their provider authority; other content Uris are read through the
 * _data column. Any other scheme yields null.
 */
package com.aldano.gamevideo.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri 转本地文件路径
 */
public class UriUtils {

    /**
     * 支持 file:// 和 content://（含 4.4 以后选择器返回的文档 Uri）。
     * 找不到对应文件时返回null。
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        // Document Uris are checked before the general content branch because they also use the
        // content scheme.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryData(context, uri, null, null);
        }
        return path;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        // The document id is split on ':' into a volume or type prefix and the rest.
        String[] split = docId.split(":");
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // primary:DCIM/a.jpg
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            case "com.android.providers.downloads.documents":
                // A raw: id holds the path after its 4-character prefix, e.g. raw:/storage/a.pdf
                // gives /storage/a.pdf.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Otherwise the id is a numeric row id appended to the public downloads content
                // Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryData(context, contentUri, null, null);
            case "com.android.providers.media.documents":
                // image:123
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            default:
                return queryData(context, uri, null, null);
        }
    }

    /**
     * 读取 _data 列，没有记录时为null
     */
    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
