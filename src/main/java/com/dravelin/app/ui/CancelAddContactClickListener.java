package com.dravelin.app.ui;

/**
 * Closes the add-contact screen without saving.
 */
class CancelAddContactClickListener extends ContactBackClickListener {
    CancelAddContactClickListener(Contact_add add) {
        super(add);
    }
}
