package com.dravelin.app.ui;

import android.view.View;

/**
 * OK on the exit dialog: a text starting with "Please" (a call is up) only closes the dialog; any
 * other text disconnects and exits.
 */
class ExitConfirmClickListener implements View.OnClickListener {

	ExitConfirmClickListener(Exit_app exit, String text) {
		this.exit = exit;
		this.text = text;
	}

	public void onClick(View v) {
		if (text.startsWith("Please")) {
			exit.dialog.dismiss();
		} else {
			exit.disconnectAndExit();
		}
	}
	final Exit_app exit;
	private final String text;
}
