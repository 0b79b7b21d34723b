/*
 * Runs the account login off the main thread and applies the result. onPreExecute clears the
 * response message and loads the profile with database id 1. doInBackground authenticates with
 * that profile and stores the status in HomeSIP.splashStatus, which onPostExecute reads back. On
 * status 5 it saves the server settings, switches to tab 1, and binds and starts the SIP service.
 * Any other status shows an alert. The steps share data only through HomeSIP.splashStatus and
 * sip.profile, since the task result is always null.
 */
package com.dravelin.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dravelin.app.config.SipAccountConfig;
import com.dravelin.app.api.SipProfile;
import com.dravelin.app.db.DBProvider;
import com.dravelin.app.utils.AppLog;
import com.dravelin.app.utils.SettingsStore;

class LoginTask extends AsyncTask<Void, String, Void> {
    LoginTask(HomeSIP sip) {
        this.sip = sip;
    }

    protected Void login(Void... unused) {

        try {
            Login.loginStarted = true;
            Splash.splashStep = 11;
            // A missing profile sends null username, password and brand pin. Any exception gives
            // status 3, as when the server can't be reached.
            HomeSIP.splashStatus = SipAccountConfig.authenticate(Splash.appContext, sip.profile != null ? sip.profile.username : null, sip.profile != null ? sip.profile.password : null, sip.profile != null ? sip.profile.brandPin : null);
        } catch (Exception e) {
            HomeSIP.splashStatus = 3;
        }
        return null;
    }

    protected void handleLoginResult(Void res) {
        // status 5 means the login succeeded
        if (HomeSIP.splashStatus == 5) {
            sip.prefs = new SettingsStore(sip.getApplicationContext());
            sip.prefs.setPreference("settabhost", "1");
            // Server settings are saved only when ptime was returned. vpn, newKey and pref are
            // then trimmed without their own null check, so they must be set whenever ptime is.
            if (SipAccountConfig.ptime != null) {
                sip.prefs.setPreference("ptime", SipAccountConfig.ptime.trim());
                sip.prefs.setPreference("vpn", SipAccountConfig.vpn.trim());
                sip.prefs.setPreference("newkey", SipAccountConfig.newKey.trim());
                sip.prefs.setPreference("en_pref", SipAccountConfig.enPref);
                sip.prefs.setPreference("pref", SipAccountConfig.pref.trim());
                sip.prefs.setPreference("webcdr", SipAccountConfig.webCdr);

                sip.setupHelper.applyDefaults();
                if (SipAccountConfig.sprt != null) {
                    sip.prefs.setPreference("sprt", SipAccountConfig.sprt);
                }
                if (SipAccountConfig.rtpPort != null) {
                    sip.prefs.setPreference("rtrp", SipAccountConfig.rtpPort);
                }
                sip.prefs.setPreference("balance", SipAccountConfig.balance);
                sip.updateProfile();
            }
            sip.prefs.setPreference("callhistory", false);
            // This reads back the "1" written at the start of this branch. When it matches, the
            // home screen moves to tab 1 and the flag is stored as "0".
            String setsettab = sip.prefs.getPreference("settabhost", "1");
            if (setsettab.equals("1")) {
                HomeSIP.getInstance().getTabHost().setCurrentTab(1);
                sip.prefs.setPreference("settabhost", "0");
            }
            // Binding creates the service if it is not running.
            sip.bindService(new Intent("com.dravelin.app.service.SipService").setPackage(sip.getPackageName()), sip.serviceConnection, Context.BIND_AUTO_CREATE);
            sip.startSip();
        } else {
            // Status 3 gives the network message, 2 gives "Inactive Dialer" and any other status
            // gives "Wrong Brandpin". Status 2, for example, first gets "Wrong Brandpin" here,
            // which the next line replaces.
            String messageStr = (HomeSIP.splashStatus == 3) ? "Please check your network connection is ON and contact support team for more information" : "Wrong Brandpin";
            messageStr = (HomeSIP.splashStatus == 2) ? "Inactive Dialer" : messageStr;

            try {
                new AlertDialog.Builder(sip).setTitle("ALERT").setMessage(messageStr).show();
            } catch (Exception e) {
                AppLog.error("UserInfoActivity", "Error in alert first");
            }

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    protected Void doInBackground(Void[] params) {
        return login(params);
    }

    protected void onPostExecute(Void res)
    {
        handleLoginResult(res);
    }

    protected void onPreExecute()
    {
        SipAccountConfig.responseMessage = "";
        // This runs on the main thread before doInBackground, so the profile that login reads is
        // already loaded.
        sip.profile = SipProfile.getProfileFromDbId(sip, 1L, DBProvider.ACCOUNT_PROJECTION);
    }
    final HomeSIP sip;
    private ProgressDialog progressDialog;
}
