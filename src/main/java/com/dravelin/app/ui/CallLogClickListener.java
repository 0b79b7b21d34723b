/*
 * Starts an outgoing call when a row in the call log list is tapped. The row's remote number is
 * trimmed and saved as the call_history_number preference before any check runs. A call is placed
 * only when the list has entries, the dialer's status text reads "Registered" and
 * HomeSIP.sipService is bound. Otherwise a "Please Register" toast is shown.
 */
package com.dravelin.app.ui;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.app.R;
import com.dravelin.app.utils.SettingsStore;

class CallLogClickListener implements AdapterView.OnItemClickListener {
    CallLogClickListener(CallLogsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adap, View v, int position, long id) {
        TextView remoteView = (TextView) v.findViewById(R.id.textView_remote);
        String remote = remoteView.getText().toString().trim();
        TextView name_addedView = (TextView) v.findViewById(R.id.textView_name_added);
        String name_added = name_addedView.getText().toString().trim();
        SettingsStore settings = new SettingsStore(activity.getApplicationContext());
        settings.setPreference("call_history_number", remote);

        if (CallLogsActivity.callList != null && CallLogsActivity.callList.size() > 0) {
            if (Dialerpage.registrationState.statusText.getText().equals("Registered")) {
                try {
                    if (HomeSIP.sipService != null) {
                        // The static refreshing flag is set here and not cleared in this listener.
                        // Further taps place no call until it is reset elsewhere.
                        if (!CallLogsActivity.refreshing) {
                            CallLogsActivity.refreshing = true;
                            HomeSIP.sipService.makeCall(remote, 1, null);
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();
            }
        }
    }
    final CallLogsActivity activity;
}
