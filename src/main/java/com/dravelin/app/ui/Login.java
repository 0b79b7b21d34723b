/*
 * Holds the sign-in form. onCreate binds the three input fields that LoginSubmitClickListener
 * reads, a checkbox that passes its changes to ShowPasswordListener, and buttons that submit,
 * cancel or open settings.
 */
package com.dravelin.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravelin.app.R;

/**
 * Sign-in screen: takes the username, password and brand pin of account 1.
 */
public class Login extends Activity {

	public static boolean loginStarted = false;

	/**
	 * Package-private, which lets LoginSubmitClickListener read these fields directly.
	 */
	EditText impiField;
	EditText passwordField;
	EditText brandPinField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		impiField = (EditText) findViewById(R.id.screen_identity_editText_impi);
		passwordField = (EditText) findViewById(R.id.screen_identity_editText_password);
		brandPinField = (EditText) findViewById(R.id.brandpin);

		CheckBox showPasswordBox = (CheckBox) findViewById(R.id.screen_identity_checkBox_showPassword);
		showPasswordBox.setOnCheckedChangeListener(new ShowPasswordListener(this));

		findViewById(R.id.screen_identity_btnsubmit).setOnClickListener(new LoginSubmitClickListener(this));
		// Cancel reuses the contacts screen's back listener, so it only finishes this screen and
		// saves nothing.
		findViewById(R.id.screen_identity_btncancel).setOnClickListener(new ContactBackClickListener(this));
		findViewById(R.id.con_add_settings).setOnClickListener(new LoginSettingsClickListener(this));
	}
}
