/*
 * Closes the dialog it was built with when the attached view is clicked, and does nothing else.
 */
package com.dravelin.app.ui;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {

    DialogDismissClickListener(HomeSIP sip, Dialog dialog) {
        this.sip = sip;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
    final HomeSIP sip;
    private final Dialog dialog;
}
