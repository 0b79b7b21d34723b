/*
 * Passes the hold toggle's checked state to the SIP service: checked turns hold on and unchecked
 * turns it off, through setHoldEnabled. Both branches clear the button text. With no bound service
 * only the text changes. A failed remote call is only printed, and the toggle keeps the state the
 * user gave it.
 */
package com.dravelin.app.ui;

import android.os.RemoteException;
import android.view.View;

class HoldToggleListener implements View.OnClickListener {

    HoldToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (InCallActivity22.holdButton.isChecked()) {
            InCallActivity22.holdButton.setText("");
            if (activity.callService != null) {
                try {
                    activity.callService.setHoldEnabled(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        } else {
            InCallActivity22.holdButton.setText("");
            if (activity.callService != null) {
                try {
                    activity.callService.setHoldEnabled(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    InCallActivity22 activity;
}
