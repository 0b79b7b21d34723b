/*
 * Ends the current call on click by asking the bound service to hang up the current session with
 * code 0. It then finishes the call screen, cancels notification id 2 and writes a single zero
 * byte to the private file abc.txt.
 */
package com.dravelin.app.ui;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;

import java.io.FileOutputStream;

class HangupClickListener implements View.OnClickListener {

    HangupClickListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.callService != null) {

            try {
                activity.callService.hangup(activity.currentSession.getCallId(), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // This runs even when no service is bound or the hang-up failed, so the screen closes
        // regardless.
        activity.finishCall();

        activity.notifications.cancel(2);
        FileOutputStream ustate = null;
        try {
            ustate = activity.openFileOutput("abc.txt", Context.MODE_PRIVATE);
            // Any failure opening or writing the file is only printed to standard output.
            ustate.write(0);
            ustate.close();
        } catch (Exception e) {
            System.out.println("exception in ustate");
        }
    }
    InCallActivity22 activity;
}
