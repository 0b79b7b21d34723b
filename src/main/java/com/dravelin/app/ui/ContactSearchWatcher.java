package com.dravelin.app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands each change of the contact search text to the contacts screen's own TextWatcher methods.
 */
class ContactSearchWatcher implements TextWatcher {
    ContactSearchWatcher(ContactsAc contacts) {
        this.contacts = contacts;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        contacts.beforeTextChanged(s, start, count, after);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        contacts.onTextChanged(s, start, before, count);
    }

    public void afterTextChanged(Editable s) {
        contacts.afterTextChanged(s);
    }
    final ContactsAc contacts;
}
