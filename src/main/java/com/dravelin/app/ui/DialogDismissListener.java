/*
 * Dismisses the dialog passed to the constructor on any click of the view it is attached to.
 */
package com.dravelin.app.ui;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    DialogDismissListener(HomeSIP sip, Dialog dialog) {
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
