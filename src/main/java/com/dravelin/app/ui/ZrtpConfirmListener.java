package com.dravelin.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.RemoteException;

import com.dravelin.app.R;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.utils.AppLog;

/**
 * When run, it shows the ZRTP SAS prompt, and as the prompt's click listener it handles both
 * buttons.
 */
class ZrtpConfirmListener implements DialogInterface.OnClickListener, Runnable {
    public ZrtpConfirmListener(InCallActivity22 activity, SipCallSession session, String sas) {
        super();
        this.activity = activity;
        this.session = session;
        this.sas = sas;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // The positive button confirms the SAS to the service, and the dialog closes only when a
            // service is bound.
            case DialogInterface.BUTTON_POSITIVE:
                AppLog.debug("InCallActivity", "ZRTP confirmed");
                if (activity.callService != null) {
                    try {
                        activity.callService.confirmSas(session.getCallId());
                    } catch (RemoteException e) {
                        AppLog.logException("InCallActivity", "Error while calling service", e);
                    }
                    dialog.dismiss();
                }
                break;

            // The negative button closes without confirming. Other button values are ignored.
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources r = activity.getResources();
        builder.setTitle("ZRTP supported by remote party");
        // A null sas is shown as the text "null", as string concatenation writes it.
        builder.setMessage("Do you confirm the SAS : " + sas);
        builder.setPositiveButton(r.getString(R.string.yes), this);
        builder.setNegativeButton(r.getString(R.string.no), this);
        AlertDialog popup = builder.create();
        popup.show();
    }

    InCallActivity22 activity;
    private SipCallSession session;
    private String sas;
}
