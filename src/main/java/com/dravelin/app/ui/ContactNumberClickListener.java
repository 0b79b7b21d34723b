package com.dravelin.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.utils.SettingsStore;

/**
 * Hands a tapped number of the contact to the dialer, through the "number" setting that the
 * dialer reads when it resumes, and shows the Dialer tab.
 */
class ContactNumberClickListener implements AdapterView.OnItemClickListener {
    ContactNumberClickListener(ContactDetails details) {
        this.details = details;
    }

    @Override
    public void onItemClick(AdapterView<?> adap, View v, int position, long id) {
        TextView numberView = (TextView) v.findViewById(R.id.contact_detail_number);
        new SettingsStore(details.getApplicationContext()).putString("number", numberView.getText().toString());
        details.finish();
        HomeSIP.getInstance().getTabHost().setCurrentTab(1);
    }
    final ContactDetails details;
}
