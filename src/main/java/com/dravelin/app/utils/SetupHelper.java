package com.dravelin.app.utils;

import android.content.Context;

/**
 * Writes the SIP settings' defaults: the SIP port (sprt), the RTP port (rtrp) and the balance.
 * Values that the provisioning server gives are written over them afterwards.
 */
public class SetupHelper {
    private final SettingsStore prefs;

    public SetupHelper(Context context) {
        prefs = new SettingsStore(context);
    }

    public void applyDefaults() {
        prefs.setPreference("sprt", "5060");
        prefs.setPreference("rtrp", "4000");
        prefs.setPreference("balance", "0");
    }
}
