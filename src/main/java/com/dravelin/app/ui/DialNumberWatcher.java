package com.dravelin.app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the dialer's pending text and its dialing flag in step with the number field.
 */
class DialNumberWatcher implements TextWatcher {

	DialNumberWatcher(Dialerpage dialer) {
		this.dialer = dialer;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		Dialerpage.pendingText = s.toString();
		Dialerpage.dialingEnabled = s.length() > 0;
	}
	final Dialerpage dialer;
}
