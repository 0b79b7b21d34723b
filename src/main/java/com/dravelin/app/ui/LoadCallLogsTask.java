/*
 * The background step opens the activity's database helper, fetches the call rows for the number
 * passed to execute, and closes the helper again. The UI step turns each row into a map keyed by
 * the list item's view names, binds the maps through a SimpleAdapter, keeps them in
 * CallLogsActivity.callList, and shows the empty view only when no row came back.
 */
package com.dravelin.app.ui;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SimpleAdapter;

import com.dravelin.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the local call log in the background, then shows it on the call-log list, newest first,
 * with the contact's name beside each number that the phonebook knows.
 */
class LoadCallLogsTask extends AsyncTask<String, Void, ArrayList> {
    LoadCallLogsTask(CallLogsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(String... numbers) {
        // execute must be given at least one argument, or numbers[0] throws.
        activity.dbHelper.open();
        ArrayList callRows = activity.dbHelper.getCallLogs(numbers[0]);
        activity.dbHelper.close();
        return callRows;
    }

    @Override
    protected void onPostExecute(ArrayList callRows) {
        ArrayList rows = new ArrayList();
        long now = System.currentTimeMillis();
        for (int i = 0; i < callRows.size(); i++) {
            // id, number, start ms, duration s, type
            ArrayList callRow = (ArrayList) callRows.get(i);
            String number = callRow.get(1).toString();
            long seconds = (Long) callRow.get(3);
            // Splits the duration: 125 s gives 125 / 60 = 2 minutes and 125 - 120 = 5 seconds,
            // while 45 s gives 0 minutes and 45 seconds.
            long minutes = seconds >= 60 ? seconds / 60 : 0;
            String name = CallLogs_historyActivity.lookupContactName(number, activity);
            String type = callRow.get(4).toString();

            Map row = new HashMap();
            row.put("numberView", number);
            row.put("dateView", "" + DateUtils.getRelativeTimeSpanString((Long) callRow.get(2), now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            row.put("smsView", activity.getString(R.string.callDetailsDurationFormat, minutes, seconds - minutes * 60));
            // A name equal to the number counts as no contact, so the name column is left blank.
            row.put("nameAddedView", name.equals(number) ? "" : name);
            // Types 1, 2 and 3 pick the incoming, outgoing and missed icons; any other type puts
            // no typeView entry in the row.
            if (type.equals("1"))
                row.put("typeView", Integer.toString(R.drawable.sym_call_incoming));
            else if (type.equals("2"))
                row.put("typeView", Integer.toString(R.drawable.sym_call_outgoing));
            else if (type.equals("3"))
                row.put("typeView", Integer.toString(R.drawable.sym_call_missed));
            rows.add(row);
        }

        // numberView fills two views, R.id.number and R.id.textView_remote, the latter being the
        // one a long press reads.
        String[] from = new String[] { "numberView", "dateView", "smsView", "numberView", "nameAddedView", "typeView" };
        int[] to = new int[] { R.id.number, R.id.textView_date, R.id.textView_duration, R.id.textView_remote,
                R.id.textView_name_added, R.id.image_calltype };
        activity.setListAdapter(new SimpleAdapter(activity, rows, R.layout.aa_calllog__item, from, to));
        CallLogsActivity.callList = rows;
        activity.emptyView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
    }
    final CallLogsActivity activity;
}
