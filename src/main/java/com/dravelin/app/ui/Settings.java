package com.dravelin.app.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dravelin.app.R;
import com.dravelin.app.utils.SettingsStore;

/**
 * Settings tab: the caller id and the networks on which calls may come in.
 */
public class Settings extends PreferenceActivity {

	@Override
	public void onBackPressed() {
		// As a tab, back is handed to the home screen; opened from the login screen, it closes.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the settings as tab 3, as the other tabs record theirs for Exit_app.
		new SettingsStore(getApplicationContext()).putString("tab_num", "3");
	}
}
