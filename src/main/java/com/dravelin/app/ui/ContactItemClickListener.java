package com.dravelin.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravelin.app.R;

/**
 * Opens the details of the contact in a tapped row, by the name and id that the row shows.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    ContactItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adap, View v, int position, long id) {
        TextView nameView = (TextView) v.findViewById(R.id.txt_contactname);
        TextView idView = (TextView) v.findViewById(R.id.txt_contactid);
        Intent i = new Intent(activity, ContactDetails.class);
        i.putExtra("contact_name", nameView.getText().toString());
        i.putExtra("contact_id", idView.getText().toString());
        activity.startActivity(i);
    }
    final Activity activity;
}
