/*
 * Stores the SIP service interface in the static HomeSIP.sipService once the binding connects.
 * Disconnection leaves that field unchanged, so it can still hold the old interface afterwards.
 */
package com.dravelin.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dravelin.app.api.SipServiceStub;

class SipServiceConnection implements ServiceConnection {
    SipServiceConnection(HomeSIP sip) {
        this.sip = sip;
    }

    public void onServiceConnected(ComponentName comp, IBinder binder) {
        HomeSIP.sipService = SipServiceStub.asInterface(binder);
    }

    public void onServiceDisconnected(ComponentName comp) {
    }
    final HomeSIP sip;
}
