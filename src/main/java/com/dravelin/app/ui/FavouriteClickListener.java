package com.dravelin.app.ui;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Stars or unstars the shown contact in the phone's contacts, and turns the star on or off with it.
 */
class FavouriteClickListener implements View.OnClickListener {
    FavouriteClickListener(ContactDetails details) {
        this.details = details;
    }

    public void onClick(View v) {
        String starred = "1".equals(details.starred) ? "0" : "1";
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, Integer.parseInt(starred));
        details.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + " = ?", new String[] { details.contactId });
        details.starred = starred;
        details.favouriteView.setBackgroundResource(starred.equals("1") ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
    }
    final ContactDetails details;
}
