/*
 * Recursive helpers to create, delete and measure directories given as path strings.
 */
package com.aldano.gamevideo.util;

import java.io.File;

/**
 * 文件夹操作
 */
public class FileUtils {

    /**
     * 创建文件夹（含上级目录），已存在时不处理
     */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 删除文件夹及其中所有内容
     */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    /**
     * Depth-first: children go before their parent, because a non-empty directory cannot be
     * deleted; failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 文件夹内所有文件的总大小（字节），不存在时为0
     */
    public static long getDirSize(String path) {
        return size(new File(path));
    }

    /**
     * listFiles gives null for plain files and missing paths, so a file counts its length and
     * anything else 0, e.g. a folder holding 3 and 5 byte files gives 8.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
