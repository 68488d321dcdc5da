/*
 * Stores and reads the playback history of videos in the video table. Each public method is
 * synchronized on the instance. Each one opens a handle, does its work and closes the handle in a
 * finally block, so calls never share an open handle, and with the single instance from DaoFactory
 * all history access is serialized. Videos are turned into ContentValues and back by
 * toContentValues and toVideo, which use the column names of the table built in VideoDbHelper.
 */
package com.aldano.gamevideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.aldano.gamevideo.server.entry.Video;
import com.aldano.library.log.DLOG;

import java.util.ArrayList;
import java.util.List;

public class VideoDAO extends ClearDAO {

    public VideoDAO(Context context) {
        super(context);
    }

    /**
     * Upserts by video id: rows matching the id are updated, otherwise one row is inserted. A null
     * video leaves the table untouched and returns true. A DaoException or an insert returning -1
     * gives false.
     */
    public synchronized boolean save(Video video) {
        boolean result = true;
        Cursor cursor = null;

        try {
            if (video != null) {
                openWritable();
                StringBuilder sql = new StringBuilder();
                ContentValues values = toContentValues(video);

                sql.append("select * from ").append("video")
                        .append(" where ").append("video_id")
                        .append(" = ").append("?");
                // The id is passed as a bound argument, so for vid 42 the query runs with ? bound
                // to "42".
                cursor = queryWithArgs(sql.toString(), new String[]{String.valueOf(video.getVid())});

                if (hasRows(cursor)) {
                    // Every row with this video_id is rewritten, including its time, so a newer
                    // time moves the row up in queryHistory.
                    if (update("video", values, "video_id = ?", new String[]{String.valueOf(video.getVid())}) == -1) {
                        result = false;
                    }
                } else if (insert("video", null, values) == -1) {
                    result = false;
                }
            }

        } catch (DaoException e) {
            DLOG.d(logTag, e.toString());
            result = false;
        } finally {
            // The cursor is released before close() shuts the database handle.
            if (cursor != null) {
                cursor.close();
            }

            close();
        }

        return result;
    }

    /**
     * 获取所有视频，按时间倒序
     *
     * @return List<Video>
     */
    public synchronized List<Video> queryHistory() {
        List<Video> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            openReadable();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append("video");
            sql.append(" order by ").append("time").append(" desc");
            cursor = query(sql.toString());

            if (hasRows(cursor)) {
                while (cursor.moveToNext()) {
                    videos.add(toVideo(cursor));
                }
            }
        } catch (DaoException de) {
            DLOG.e(logTag, de.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return videos;
    }

    /**
     * 只获取最近的5个视频
     */
    public synchronized List<Video> getHistoryVideos(){
        List<Video> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            openReadable();
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append("video");
            // Same as queryHistory, but SQLite stops after the five rows with the newest time.
            sql.append(" order by ").append("time").append(" desc limit 5");
            cursor = query(sql.toString());

            if (hasRows(cursor)) {
                while (cursor.moveToNext()) {
                    videos.add(toVideo(cursor));
                }
            }
        } catch (DaoException de) {
            DLOG.e(logTag, de.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return videos;
    }

    /**
     * Returns true only if at least one row had this id. A missing id or a failed open gives
     * false.
     */
    public synchronized boolean deleteHistory(int vid) {
        boolean result = false;

        try {
            openWritable();
            result = delete("video", "video_id = ?", new String[]{String.valueOf(vid)});
        } catch (DaoException e) {
            DLOG.e(logTag, e.toString());
        } finally {
            close();
        }

        return result;
    }

    /**
     * Returns false both on failure and when the table was already empty.
     */
    public synchronized boolean deleteAllHistory(){
        boolean result = false;

        try {
            openWritable();
            result = delete("video", null, null);
        } catch (DaoException e) {
            DLOG.e(logTag, e.toString());
        } finally {
            close();
        }

        return result;
    }

    /**
     * _id is not set, so SQLite assigns it as the INTEGER PRIMARY KEY. video_id is the key that
     * save matches on.
     */
    private ContentValues toContentValues(Video video) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("video_id", video.getVid());
        contentValues.put("video_name", video.getTitle());
        contentValues.put("video_cover", video.getHarPic());
        contentValues.put("video_url", video.getPlayUrl());
        contentValues.put("duration", video.getDuration());
        contentValues.put("time", video.getTime());
        contentValues.put("position", video.getPosition());
        contentValues.put("fraction", video.getFraction());
        contentValues.put("playcount", video.getPlayNum());

        return contentValues;
    }

    /**
     * Columns are looked up by name, so the column order of select * does not matter. The cursor
     * must already sit on a row.
     */
    private Video toVideo(Cursor cursor) {
        Video video = new Video();

        video.setVid(cursor.getInt(cursor.getColumnIndex("video_id")));
        video.setTitle(cursor.getString(cursor.getColumnIndex("video_name")));
        video.setHarPic(cursor.getString(cursor.getColumnIndex("video_cover")));
        video.setPlayUrl(cursor.getString(cursor.getColumnIndex("video_url")));
        video.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        video.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        video.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        video.setFraction(cursor.getInt(cursor.getColumnIndex("fraction")));
        video.setPlayNum(cursor.getInt(cursor.getColumnIndex("playcount")));

        return video;
    }
}
