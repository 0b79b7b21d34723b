package com.dravelin.app.ui;

import com.dravelin.app.api.SipProfile;
import com.dravelin.app.config.SipAccountConfig;
import com.dravelin.app.db.DBProvider;
import com.dravelin.app.utils.SettingsStore;

/**
 * After a call, signs account 1 in again to fetch the new balance, then shows and stores it.
 */
class CallEndedTask implements Runnable {

	CallEndedTask(Dialerpage dialer) {
		this.dialer = dialer;
	}

	public void run() {
		SipProfile account = SipProfile.getProfileFromDbId(dialer, 1L, DBProvider.ACCOUNT_PROJECTION);
		if (account == null) {
			return;
		}
		if (SipAccountConfig.authenticate(dialer, account.username, account.password, account.brandPin) == 5) {
			new SettingsStore(dialer).setPreference("balance", SipAccountConfig.balance);
			dialer.runOnUiThread(new BalanceUpdateRunnable(dialer));
		}
	}
	final Dialerpage dialer;
}
