package com.dravelin.app.ui;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

/**
 * Shows the login password in clear while the box is checked, and masks it again otherwise.
 */
class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {

	ShowPasswordListener(Login login) {
		this.login = login;
	}

	public void onCheckedChanged(CompoundButton box, boolean isChecked) {
		if (isChecked) {
			login.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			login.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		login.passwordField.setSelection(login.passwordField.getText().length());
	}
	final Login login;
}
