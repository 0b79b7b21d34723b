package com.dravelin.app.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the settings screen from the login screen.
 */
class LoginSettingsClickListener implements View.OnClickListener {

	LoginSettingsClickListener(Login login) {
		this.login = login;
	}

	public void onClick(View v) {
		login.startActivity(new Intent(login, Settings.class));
	}
	final Login login;
}
