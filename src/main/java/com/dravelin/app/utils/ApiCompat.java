package com.dravelin.app.utils;

import android.os.Build;

public class ApiCompat {
    /** True when the device runs the given API level or a later one. */
    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
