/*
 * When an input method manager is present, hides the keyboard of the contacts search field, then
 * opens Contact_add on top of the contacts screen.
 */
package com.dravelin.app.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the add-contact screen from the contacts list.
 */
class AddContactClickListener implements View.OnClickListener {
    AddContactClickListener(ContactsAc contacts) {
        this.contacts = contacts;
    }

    public void onClick(View v) {
        if (contacts.inputMethodManager != null) {
            contacts.inputMethodManager.hideSoftInputFromWindow(contacts.searchField.getWindowToken(), 0);
        }
        contacts.startActivity(new Intent(contacts, Contact_add.class));
    }
    final ContactsAc contacts;
}
