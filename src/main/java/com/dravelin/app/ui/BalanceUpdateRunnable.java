package com.dravelin.app.ui;

import com.dravelin.app.config.SipAccountConfig;

/**
 * Shows the balance text of the last sign-in on the dialer; run on the UI thread.
 */
class BalanceUpdateRunnable implements Runnable {

	BalanceUpdateRunnable(Dialerpage dialer) {
		this.dialer = dialer;
	}

	public void run() {
		Dialerpage.balanceView.setText(SipAccountConfig.balanceText);
	}
	final Dialerpage dialer;
}
