/*
 * A timer task that logs and finishes the in-call activity when it fires. It runs on the timer's
 * thread, not the main thread.
 */
package com.dravelin.app.ui;

import java.util.TimerTask;

import com.dravelin.app.utils.AppLog;

class QuitTimerTask extends TimerTask {
    QuitTimerTask(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void run() {
        AppLog.debug("InCallActivity", "Run quit timer");
        activity.finish();
    }
    final InCallActivity22 activity;
}
