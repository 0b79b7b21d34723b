package com.dravelin.app.ui;

import android.os.RemoteException;
import android.view.View;

import com.dravelin.app.utils.AppLog;

/**
 * Sends the digit stored in a keypad button's tag to the current call.
 */
class DtmfClickListener implements View.OnClickListener {

    DtmfClickListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String tag = v.getTag().toString();
        // The tag must parse as an integer or NumberFormatException is thrown. The key code is
        // sent as it is, so tag "17" sends 17.
        int val = Integer.parseInt(tag);

        // The local tone plays even when no call is active.
        activity.toneGenerator.play();

        if (activity.callService != null && activity.currentSession.getCallId() != -1) {
            try {
                activity.callService.sendDtmf(activity.currentSession.getCallId(), val);
                activity.feedback.trigger(1);
            } catch (RemoteException e) {
                AppLog.logException("InCallActivity", "Was not able to send dtmf tone", e);
            }
        }
    }
    InCallActivity22 activity;
}
