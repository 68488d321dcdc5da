/*
 * Formats durations and timestamps into display strings for video lists, comments and watch
 * history. The relative forms share formatRecent, which measures the gap from
 * System.currentTimeMillis, while calendar-day decisions go through daysAgo, which counts
 * midnights in the default time zone and caps at 2. Absolute dates use SimpleDateFormat with
 * Locale.CHINA and the default zone.
 */
package com.aldano.library.util;

import android.content.Context;

import com.aldano.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：时间格式化
 */
public class TimeUtil {
    /**
     * MINUTE and HOUR are in milliseconds, matching the time arguments.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 视频时长（秒）："mm:ss"，一小时及以上为"h:mm:ss"，如 "03:20"、"1:02:05"
     */
    public static String formatVideoTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // e.g. 3725 s: hours 1, minutes 3725 % 3600 / 60 = 2, secs 5, giving "1:02:05"; minutes
        // never exceed 59 here.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * 视频时长（秒），与formatVideoTime相同
     */
    public static String generateTime(Context context, int seconds) {
        return formatVideoTime(seconds);
    }

    /**
     * 视频发布时间（毫秒）："刚刚"、"n分钟前"、今天的"n小时前"、"昨天"，更早为"yyyy-MM-dd"
     */
    public static String formatVideoPostTime(Context context, long time) {
        String relative = formatRecent(context, time);
        if (relative != null) {
            return relative;
        }
        // Reaching here means the time is before today, because any future time was already "just
        // now"; so days is 1, or 2 for two or more days back.
        int days = daysAgo(time);
        if (days == 1) {
            return context.getString(R.string.lib_time_yesterday);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * 评论时间（毫秒）："刚刚"、"n分钟前"、今天的"n小时前"、"昨天 HH:mm"，今年更早为"MM-dd HH:mm"，
     * 往年为"yyyy-MM-dd HH:mm"
     */
    public static String formatCommentTime(Context context, long time) {
        String relative = formatRecent(context, time);
        if (relative != null) {
            return relative;
        }
        // As in formatVideoPostTime, only times before today reach here.
        if (daysAgo(time) == 1) {
            return context.getString(R.string.lib_time_yesterday_at, format("HH:mm", time));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Years are compared in the default time zone, the same one format uses.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * 观看历史的分组标题（毫秒）："今天"、"昨天"、"更早"；同一组的视频得到同一个字符串
     */
    public static String formatHistoryTime(Context context, long time) {
        int days = daysAgo(time);
        // Future times (days -1) fall into today, and days 2 covers every older time, so each
        // group maps to exactly one string.
        if (days <= 0) {
            return context.getString(R.string.lib_time_today);
        } else if (days == 1) {
            return context.getString(R.string.lib_time_yesterday);
        }
        return context.getString(R.string.lib_time_earlier);
    }

    /**
     * 今天之内的时间：不到一分钟（含将来）"刚刚"，不到一小时"n分钟前"，否则"n小时前"；其他返回null
     */
    private static String formatRecent(Context context, long time) {
        // A negative diff from a future time is below MINUTE, so it shows "just now". e.g. diff
        // 150000 ms gives 2 minutes; 3 h 10 min gives 3 hours, but only if the time is still
        // today, otherwise null.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return context.getString(R.string.lib_time_just_now);
        }
        if (diff < HOUR) {
            return context.getString(R.string.lib_time_minutes_ago, (int) (diff / MINUTE));
        }
        if (daysAgo(time) == 0) {
            return context.getString(R.string.lib_time_hours_ago, (int) (diff / HOUR));
        }
        return null;
    }

    /**
     * 相隔的自然日数：今天0，昨天1，将来为负数
     */
    private static int daysAgo(long time) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (time >= today.getTimeInMillis()) {
            // At or after tomorrow's midnight (today plus 24 hours) counts as -1; otherwise 0.
            return time >= today.getTimeInMillis() + 24 * HOUR ? -1 : 0;
        }
        Calendar day = (Calendar) today.clone();
        int days = 0;
        // Steps back one calendar day until that day's midnight is at or before the time, stopping
        // at 2. e.g. yesterday 15:00: one step reaches yesterday's midnight, which is not after
        // 15:00, so 1; anything before yesterday returns 2.
        while (time < day.getTimeInMillis() && days < 2) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            days++;
        }
        return days;
    }

    private static String format(String pattern, long time) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
