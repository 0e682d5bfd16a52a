/*
 * Formats millisecond epoch timestamps, mostly given as decimal strings, into Chinese relative
 * phrases or fixed date patterns in the default time zone. Each method builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls. Non-numeric input throws
 * NumberFormatException from Long.parseLong.
 */
package com.velvevan.dmt.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Elapsed whole seconds pick the phrase: 150 s gives "2分钟前", 1800 to 3599 s gives "半小时前", 7200
     * s gives "2小时前", 172800 s gives "2天前", and 3 days or more gives the full Chinese date. A
     * future time makes the interval negative and so gives "刚刚".
     */
    public static String formatRelativeTime(String timestamp) {
        long l = Long.parseLong(timestamp);
        long currentTime = System.currentTimeMillis();
        int interval = (int) ((currentTime - l) / 1000);
        if (interval < 60) {
            timestamp = "刚刚";
        } else if (interval < 1800) {
            timestamp = interval / 60 + "分钟前";
        } else if (interval < 3600) {
            timestamp = "半小时前";
        } else if (interval < 86400) {
            timestamp = interval / 3600 + "小时前";
        } else if (interval < 86400 * 3) {
            timestamp = interval / 86400 + "天前";
        } else if (interval >= 86400 * 3) {
            timestamp = formatDateTimeChinese(timestamp);
        }
        return timestamp;
    }

    public static String formatDateTime(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long l = Long.parseLong(timestamp);
        Date date = new Date(l);
        return sdf.format(date);
    }

    public static String formatDateTimeChinese(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        long l = Long.parseLong(timestamp);
        Date date = new Date(l);
        return sdf.format(date);
    }

    public static String formatDateFromString(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long l = Long.parseLong(timestamp);
        Date date = new Date(l);
        return sdf.format(date);
    }

    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String formatTime(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        long l = Long.parseLong(timestamp);
        Date date = new Date(l);
        return sdf.format(date);
    }
}
