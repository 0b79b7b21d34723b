package com.dravelin.app.ui;

import android.content.Intent;
import android.text.Editable;
import android.view.View;

/**
 * Handles the dialer's keys by their tag: 0-9 add that digit, 10 adds '*', 11 adds '#', 13 dials,
 * 14 opens the add-contact screen with the typed number, 15 deletes the key before the cursor.
 */
class DialerKeypadClickListener implements View.OnClickListener {

	DialerKeypadClickListener(Dialerpage dialer) {
		this.dialer = dialer;
	}

	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		if (tag >= 0 && tag <= 9) {
			dialer.appendDigit(String.valueOf(tag));
		} else if (tag == 10) {
			dialer.appendDigit("*");
		} else if (tag == 11) {
			dialer.appendDigit("#");
		} else if (tag == 13) {
			dialer.dialCurrentNumber();
		} else if (tag == 14) {
			Intent i = new Intent(dialer, Contact_add.class);
			i.putExtra("STRING_NUMBER", Dialerpage.dialNumberField.getText().toString());
			dialer.startActivity(i);
		} else if (tag == 15) {
			int cursor = Dialerpage.dialNumberField.getSelectionStart();
			if (cursor > 0) {
				// Deleting from the field's own text moves the cursor back with it.
				Editable text = Dialerpage.dialNumberField.getText();
				text.delete(cursor - 1, cursor);
			}
		}
	}
	final Dialerpage dialer;
}
