/*
 * Disconnect confirmation screen. Each resume records tab "4", reads the first byte of the private
 * file "abc.txt" to choose a message, and shows a dialog that can't be cancelled, wired to confirm
 * and cancel listeners. disconnectAndExit switches off account registration through the SIP
 * service, broadcasts an unregister intent naming HomeSIP, and finishes the HomeSIP instance. The
 * dialog is dismissed on pause and destroy.
 */
package com.dravelin.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.utils.AppLog;
import com.dravelin.app.utils.SettingsStore;

import java.io.FileInputStream;

public class Exit_app extends Activity {

	Dialog dialog;
	SettingsStore settings;
	/**
	 * Holds the tab recorded before this screen overwrote "tab_num"; Dialerpage writes "1".
	 */
	int tabIndex = 1;
	String tabNum;

	/**
	 * Unregisters the account through the sip service and closes the home
	 * screen.
	 */
	final void disconnectAndExit() {

		AppLog.debug("HomeSIP", "True disconnection...");
		System.out.println("True disconnection...");

		try {
			// A RemoteException is only printed; the broadcast and finish still happen.
			HomeSIP.sipService.setAccountRegistration(1, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.dravelin.app.service.ACTION_OUTGOING_UNREGISTER");

		// The extra names HomeSIP as the outgoing activity component.
		intent.putExtra("outgoing_activity", new ComponentName(this, HomeSIP.class));

		sendBroadcast(intent);

		HomeSIP.getInstance().finish();
	}

	
	@Override
	public void onBackPressed() {
		System.out.println("coming...");
		// Back is passed to the parent activity, as in the dialer.
		super.getParent().onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_home);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The catch also covers a dialog that was never created.
			dialog.dismiss();
		} catch (Exception e) {
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {

		settings = new SettingsStore(getApplicationContext());
		tabNum = settings.getString("tab_num", "0");
		// The stored value must be numeric or parseInt throws; with no entry it reads "0".
		tabIndex = Integer.parseInt(tabNum);

		// Written after reading, so the earlier tab survives in tabIndex.
		settings.putString("tab_num", "4");
		int c = 0;
		try {

			FileInputStream fIn = openFileInput("abc.txt");
			// Only the first byte is read. A missing file leaves c at 0 and an empty file gives
			// -1; both show the standard message, any other byte the call message.
			c = fIn.read();

			fIn.close();
		} catch (Exception e) {
			System.out.println("exception in siphome file");
		}
		if (c == 0 || c == (-1)) {
			showDisconnectDialog(getString(R.string.disconnect_and_incoming_explaination));
		} else {
			showDisconnectDialog("Please disconnect the call first");
		}

		super.onResume();
	}

	private void showDisconnectDialog(String text) {
		// A new dialog is built on every resume; the previous one was dismissed in onPause.
		dialog = new ExitDialog(Exit_app.this, Exit_app.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		// Not cancelable, so the user must press one of the two buttons.
		dialog.setCancelable(false);
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_alert_title);

		Button dialogButtonOk = (Button) dialog.findViewById(R.id.btn_alert_ok);
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btn_alert_cancel);
		dialogText.setText(text);

		dialogButtonOk.setOnClickListener(new ExitConfirmClickListener(Exit_app.this, text));

		dialogButtonCancel.setOnClickListener(new ExitCancelClickListener(Exit_app.this));
		dialog.show();
	}

}
