package com.dravelin.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dravelin.app.api.SipProfile;

/**
 * Saves the typed username, password and brand pin as account 1 and opens the home screen. With
 * an empty field nothing is saved and a toast asks for it.
 */
class LoginSubmitClickListener implements View.OnClickListener {

	LoginSubmitClickListener(Login login) {
		this.login = login;
	}

	public void onClick(View v) {
		String username = login.impiField.getText().toString().trim();
		String password = login.passwordField.getText().toString().trim();
		String brandPin = login.brandPinField.getText().toString().trim();
		if (username.length() == 0 || password.length() == 0 || brandPin.length() == 0) {
			Toast.makeText(login.getApplicationContext(), "Please fill in all the fields", Toast.LENGTH_SHORT).show();
			return;
		}
		SipProfile profile = new SipProfile();
		profile.id = 1L;
		profile.username = username;
		profile.password = password;
		profile.brandPin = brandPin;
		// DBProvider replaces an existing account 1.
		login.getContentResolver().insert(SipProfile.contentUri, profile.toContentValues());
		login.startActivity(new Intent(login, HomeSIP.class));
		login.finish();
	}
	final Login login;
}
