package com.dravelin.app.ui;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

/**
 * Calls the number whose history is shown, when the dialer is registered and the SIP service is
 * bound.
 */
class HistoryCallClickListener implements View.OnClickListener {
    HistoryCallClickListener(CallLogs_historyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (Dialerpage.registrationState.statusText.getText().equals("Registered") && HomeSIP.sipService != null) {
            try {
                HomeSIP.sipService.makeCall(activity.number, 1, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();
        }
    }
    final CallLogs_historyActivity activity;
}
