package com.dravelin.app.ui;

import android.view.View;

/**
 * Closes the login screen without saving.
 */
class LoginCancelClickListener implements View.OnClickListener {

	LoginCancelClickListener(Login login) {
		this.login = login;
	}

	public void onClick(View v) {
		login.finish();
	}
	final Login login;
}
