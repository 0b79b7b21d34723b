package com.dravelin.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes a registration view when the SIP service reports a registration change.
 */
class RegistrationStateReceiver extends BroadcastReceiver {

	RegistrationStateReceiver(RegistrationState view) {
		this.view = view;
	}

	public void onReceive(Context context, Intent intent) {
		view.updateStatus();
	}
	final RegistrationState view;
}
