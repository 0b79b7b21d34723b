package com.dravelin.app.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The exit tab's disconnect dialog. It is not cancelable, so back does what its Cancel button
 * does.
 */
class ExitDialog extends Dialog {

	ExitDialog(Context context, Exit_app exit) {
		super(context);
		this.exit = exit;
	}

	@Override
	public void onBackPressed() {
		new ExitCancelClickListener(exit).onClick(null);
	}
	final Exit_app exit;
}
