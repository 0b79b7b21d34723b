package com.dravelin.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.dravelin.app.R;

import java.util.ArrayList;

/**
 * The app's settings, on the default shared preferences (the same ones the Settings tab edits).
 */
public class SettingsStore {
    /** The Settings tab's keys for the networks that may bring incoming calls. */
    public static final String USE_WIFI_IN = "use_wifi_in";
    public static final String USE_3G_IN = "use_3g_in";

    private final Context context;
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setPreference(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void setPreference(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public String getPreference(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getPreference(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getPreference(key, defaultValue);
    }

    public void putString(String key, String value) {
        setPreference(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreference(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        setPreference(key, value);
    }

    /** Writes the Settings tab's default values, once, on the first setup. */
    public void runFirstSetup() {
        PreferenceManager.setDefaultValues(context, R.xml.settings, true);
    }

    /** The names of the networks on which the Settings tab lets calls come in. */
    public ArrayList getIncomingNetworks() {
        ArrayList networks = new ArrayList();
        if (prefs.getBoolean(USE_WIFI_IN, true)) {
            networks.add("Wi-Fi");
        }
        if (prefs.getBoolean(USE_3G_IN, false)) {
            networks.add("mobile data");
        }
        return networks;
    }

    /** True when the current connection is one of the networks set to receive calls. */
    public boolean isValidForIncoming() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            return false;
        }
        if (net.getType() == ConnectivityManager.TYPE_WIFI) {
            return prefs.getBoolean(USE_WIFI_IN, true);
        }
        return net.getType() == ConnectivityManager.TYPE_MOBILE && prefs.getBoolean(USE_3G_IN, false);
    }
}
