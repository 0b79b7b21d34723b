/*
 * Handles a dialog button whose action depends on the message text. A message starting with
 * "Please" only closes the dialog. Any other message sets has_been_quit and disconnects through
 * HomeSIP without dismissing the dialog.
 */
package com.dravelin.app.ui;

import android.app.Dialog;
import android.view.View;

class DialogActionListener implements View.OnClickListener {

    DialogActionListener(HomeSIP sip, String text, Dialog dialog) {
        this.sip = sip;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (text.startsWith("Please")) {
            dialog.dismiss();
        } else {
            sip.prefs.setPreference("has_been_quit", true);
            sip.disconnectCall();
        }
    }
    final HomeSIP sip;
    private final String text;
    private final Dialog dialog;
}
