/*
 * A LinearLayout holding one TextView that reads "Registered" or "Not registered", as reported for
 * account id 1 by HomeSIP's bound service. The text is set on construction and again on each
 * attach. While the view is attached, a receiver for the registration-changed broadcast refreshes
 * the text, and detaching unregisters that receiver.
 */
package com.dravelin.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelin.app.utils.ApiCompat;

/**
 * Shows whether the SIP service has registered account 1, and follows its registration changes
 * while the view is on screen.
 */
public class RegistrationState extends LinearLayout {

	/**
	 * Public because HistoryCallClickListener compares this text with "Registered" before placing
	 * a call.
	 */
	public TextView statusText;
	private final BroadcastReceiver registrationReceiver = new RegistrationStateReceiver(this);

	public RegistrationState(Context context) {
		this(context, null);
	}

	public RegistrationState(Context context, AttributeSet attrs) {
		super(context, attrs);
		statusText = new TextView(context);
		addView(statusText);
		updateStatus();
	}

	void updateStatus() {
		boolean registered = false;
		try {
			// With no service bound, or when the remote call throws, registered stays false and
			// the view shows "Not registered".
			registered = HomeSIP.sipService != null && HomeSIP.sipService.isRegistered(1);
		} catch (RemoteException e) {
		}
		statusText.setText(registered ? "Registered" : "Not registered");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter("com.dravelin.app.service.REGISTRATION_CHANGED");
		ApiCompat.registerReceiver(getContext(), registrationReceiver, filter);
		updateStatus();
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(registrationReceiver);
		super.onDetachedFromWindow();
	}
}
