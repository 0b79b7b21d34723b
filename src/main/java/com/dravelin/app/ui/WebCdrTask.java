package com.dravelin.app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.SimpleAdapter;

import com.dravelin.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the user's call records from the web CDR URL and shows them on the call-log list. A
 * failed request or a malformed answer leaves the list as it was.
 */
class WebCdrTask extends AsyncTask<String, Void, String> {
    WebCdrTask(CallLogsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                body.append(line).append('\n');
            }
            in.close();
            conn.disconnect();
            return body.toString();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        // Parsed here, on the UI thread, because parseCalls refills the shared list that a shown
        // adapter may hold.
        ArrayList rows = body == null ? null : CallLogsActivity.parseCalls(body);
        if (rows != null) {
            String[] from = new String[] { "numberView", "numberView", CallLogsActivity.nameKey, CallLogsActivity.durationKey };
            int[] to = new int[] { R.id.textView_remote, R.id.number, R.id.textView_date, R.id.textView_duration };
            activity.setListAdapter(new SimpleAdapter(activity, rows, R.layout.aa_calllog__item, from, to));
            CallLogsActivity.callList = rows;
            activity.emptyView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
    final CallLogsActivity activity;
}
