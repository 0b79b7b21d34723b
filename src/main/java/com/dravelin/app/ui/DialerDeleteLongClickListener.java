package com.dravelin.app.ui;

import android.view.View;

/**
 * A long press on the delete key clears the whole number.
 */
class DialerDeleteLongClickListener implements View.OnLongClickListener {

	DialerDeleteLongClickListener(Dialerpage dialer) {
		this.dialer = dialer;
	}

	public boolean onLongClick(View v) {
		Dialerpage.dialNumberField.getText().clear();
		return true;
	}
	final Dialerpage dialer;
}
