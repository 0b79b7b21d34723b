/*
 * Static wrappers over android.util.Log. e is a short alias that goes through error, and
 * logException passes the throwable so its stack trace is logged too.
 */
package com.dravelin.app.utils;

import android.util.Log;

/**
 * The app's logging, on Android's log.
 */
public class AppLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
