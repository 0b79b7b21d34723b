package com.dravelin.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravelin.app.api.SipProfile;
import com.dravelin.app.db.DBProvider;

/**
 * The launcher: keeps the application context for the sign-in and opens the home screen when
 * account 1 is stored, else the login screen.
 */
public class Splash extends Activity {

	public static int splashStatus;
	public static boolean setupStarted;
	public static int splashStep;
	public static Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		if (SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_PROJECTION) != null) {
			startActivity(new Intent(this, HomeSIP.class));
		} else {
			startActivity(new Intent(this, Login.class));
		}
		finish();
	}
}
