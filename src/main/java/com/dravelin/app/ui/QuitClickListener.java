/*
 * On click, records has_been_quit as true in the preferences, then disconnects through HomeSIP.
 */
package com.dravelin.app.ui;

import android.view.View;

class QuitClickListener implements View.OnClickListener {

    QuitClickListener(HomeSIP sip) {
        this.sip = sip;
    }

    @Override
    public void onClick(View v) {
        sip.prefs.setPreference("has_been_quit", true);
        sip.disconnectCall();
    }
    final HomeSIP sip;
}
