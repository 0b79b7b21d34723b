/*
 * A background thread that asks Android to start the SIP service, passing HomeSIP as the
 * outgoing_activity component extra. It then marks setup as done on HomeSIP once the start request
 * has been sent.
 */
package com.dravelin.app.ui;

import android.content.ComponentName;
import android.content.Intent;

class SipServiceStarter extends Thread {

    SipServiceStarter(HomeSIP sip, String name) {
        super(name);
        this.sip = sip;
    }

    public void run() {
        Intent serviceIntent = new Intent("com.dravelin.app.service.SipService").setPackage(sip.getPackageName());
        serviceIntent.putExtra("outgoing_activity", new ComponentName(sip, HomeSIP.class));
        sip.startService(serviceIntent);
        sip.markSetupDone();
    }
    final HomeSIP sip;
}
