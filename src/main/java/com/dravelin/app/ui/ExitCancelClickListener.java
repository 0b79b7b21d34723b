package com.dravelin.app.ui;

import android.view.View;

/**
 * Cancel on the exit dialog: closes it and goes back to the tab shown before the exit tab.
 */
class ExitCancelClickListener implements View.OnClickListener {

	ExitCancelClickListener(Exit_app exit) {
		this.exit = exit;
	}

	public void onClick(View v) {
		exit.dialog.dismiss();
		HomeSIP.getInstance().getTabHost().setCurrentTab(exit.tabIndex);
	}
	final Exit_app exit;
}
