/*
 * Static wrappers that pass a tag and message straight to Android's Log at debug or info level.
 */
package com.velvevan.dmt.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
