package com.dravelin.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the app-restart broadcast, closes the home screen and starts the app again from Splash.
 */
class RestartReceiver extends BroadcastReceiver {

	RestartReceiver(HomeSIP sip) {
		this.sip = sip;
	}

	public void onReceive(Context context, Intent intent) {
		sip.finish();
		sip.startActivity(new Intent(sip, Splash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	final HomeSIP sip;
}
