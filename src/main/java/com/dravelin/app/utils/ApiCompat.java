package com.dravelin.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ApiCompat {
    /** True when the device runs the given API level or a later one. */
    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /** Registers a receiver for the app's own broadcasts, not exported where the API asks for it. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (isAtLeast(33)) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
