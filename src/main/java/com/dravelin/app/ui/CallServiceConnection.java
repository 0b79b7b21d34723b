/*
 * Connects the in-call screen to the SIP service. On connection it stores the service interface,
 * loads the current calls into sessions, marks the activity bound and queues call-list and media
 * refreshes on the main thread. On disconnection it clears the bound flag and the sessions.
 */
package com.dravelin.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dravelin.app.api.SipServiceStub;
import com.dravelin.app.utils.AppLog;

class CallServiceConnection implements ServiceConnection {
    CallServiceConnection(InCallActivity22 activity) {
        super();
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.callService = SipServiceStub.asInterface(binder);
        try {
            // If getCalls fails, callService stays set, but bound stays false and no refresh is
            // queued.
            activity.sessions = activity.callService.getCalls();
            activity.bound = true;
            activity.runOnUiThread(new CallsUpdateRunnable(activity));
            activity.runOnUiThread(new MediaStateUpdateRunnable(activity));
        } catch (RemoteException e) {
            AppLog.logException("InCallActivity", "Can't get back the call", e);
        }
    }

    public void onServiceDisconnected(ComponentName componentname) {
        activity.bound = false;
        activity.sessions = null;
    }
    final InCallActivity22 activity;
}
