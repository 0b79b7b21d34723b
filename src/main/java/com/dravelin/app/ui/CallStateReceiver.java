/*
 * Receives broadcasts from the SIP service and copies their data into the shared InCallActivity22
 * state. CALL_CHANGED reloads sessions and queues a call-list refresh. MEDIA_CHANGED fetches the
 * media state and queues a refresh only when it differs from the stored one. SHOW_SAS queues a
 * dialog asking the user to confirm the SAS carried in the intent. The first two do nothing while
 * no service is bound. Writes to sessions and mediaState happen under activity.lock, which the
 * adapter also takes to read them.
 */
package com.dravelin.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.dravelin.app.api.MediaState;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.utils.AppLog;

class CallStateReceiver extends BroadcastReceiver {
    CallStateReceiver(InCallActivity22 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.dravelin.app.service.CALL_CHANGED")) {
            if (activity.callService != null) {
                try {
                    synchronized (activity.lock) {
                        activity.sessions = activity.callService.getCalls();
                        activity.runOnUiThread(new CallsUpdateRunnable(activity));
                    }
                } catch (RemoteException e) {
                    AppLog.error("InCallActivity", "Not able to retrieve calls");
                }
            }
        } else if (action.equals("com.dravelin.app.service.MEDIA_CHANGED")) {
            if (activity.callService != null) {
                try {
                    MediaState newMediaState = activity.callService.getCurrentMediaState();
                    AppLog.debug("InCallActivity", "Media update ...." + newMediaState.status);
                    synchronized (activity.lock) {
                        if (!newMediaState.equals(activity.mediaState)) {
                            activity.mediaState = newMediaState;
                            activity.runOnUiThread(new MediaStateUpdateRunnable(activity));
                        }
                    }
                } catch (RemoteException e) {
                    AppLog.logException("InCallActivity", "Can't get the media state ", e);
                }
            }
        } else if (action.equals("com.dravelin.app.service.SHOW_SAS")) {
            // The call comes from the "call_info" extra and the SAS from the subject extra. Either
            // is null when that extra is absent.
            SipCallSession session = (SipCallSession) intent.getParcelableExtra("call_info");
            String sas = intent.getStringExtra("android.intent.extra.SUBJECT");
            activity.runOnUiThread(new ZrtpConfirmListener(activity, session, sas));
        }
    }
    final InCallActivity22 activity;
}
