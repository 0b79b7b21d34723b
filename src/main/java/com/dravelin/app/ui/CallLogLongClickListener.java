/*
 * Long-pressing a call-log row reads the number from that row's remote-number TextView and starts
 * the history screen for it, with the number and the call type "All" as extras.
 */
package com.dravelin.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravelin.app.R;

/**
 * Opens the call history of the number in a long-pressed call-log row, showing every call type.
 */
class CallLogLongClickListener implements AdapterView.OnItemLongClickListener {
    CallLogLongClickListener(CallLogsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adap, View v, int position, long id) {
        TextView remoteView = (TextView) v.findViewById(R.id.textView_remote);
        Intent i = new Intent(activity, CallLogs_historyActivity.class);
        i.putExtra("STRING_NUMBER", remoteView.getText().toString());
        i.putExtra("STRING_CALLTYPE", "All");
        activity.startActivity(i);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
    final CallLogsActivity activity;
}
