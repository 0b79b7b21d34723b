/*
 * A click starts the favourites screen on top of the contacts screen, which is not finished and
 * stays beneath it.
 */
package com.dravelin.app.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the favourite contacts from the contacts list.
 */
class FavContactsClickListener implements View.OnClickListener {
    FavContactsClickListener(ContactsAc contacts) {
        this.contacts = contacts;
    }

    public void onClick(View v) {
        contacts.startActivity(new Intent(contacts, Favorites.class));
    }
    final ContactsAc contacts;
}
