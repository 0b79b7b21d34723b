package com.dravelin.app.ui;

import android.view.View;

/**
 * Saves the new contact from the name and number fields.
 */
class SaveContactClickListener implements View.OnClickListener {
    SaveContactClickListener(Contact_add add) {
        this.add = add;
    }

    public void onClick(View v) {
        add.addContact(add.nameField.getText().toString(), add.numberField.getText().toString());
    }
    final Contact_add add;
}
