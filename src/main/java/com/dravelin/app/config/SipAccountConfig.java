/*
 * Signs the user in over HTTP and keeps the server's answer in static fields. authenticate first
 * checks for a connected network, then sends the user, password and brand pin as query parameters
 * to AppConfig.LOGIN_URL. readAnswer parses the key=value reply, fills the fields as it reads and
 * returns the status, which authenticate maps to a result code. The fields persist between calls,
 * so a key missing from a later reply leaves its earlier value in place.
 */
package com.dravelin.app.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The account settings that the provisioning server hands out at sign-in, kept for the screens
 * that apply them.
 */
public class SipAccountConfig {
    public static String sipServer;
    public static String proxyUri;
    public static String expiry;
    public static String rtpPort;
    public static String retries;
    public static String vpn;
    public static String ptime;
    public static String newKey;
    public static String enPref;
    public static String pref;
    public static String webCdr;
    public static String sprt;
    public static String balance;
    public static String balanceText = "";
    public static String headerText = "";
    public static String footerText = "";
    public static String responseMessage = "";

    /**
     * Asks the provisioning server to sign the user in. Returns 5 when it accepts (and keeps the
     * settings it gave), 2 for an inactive dialer, 3 when no network or server can be reached,
     * and 4 for anything else (a wrong brand pin or password).
     */
    public static int authenticate(Context ctx, String user, String password, String brandPin) {
        // A missing connectivity service is treated like having no network, and the result is 3.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            return 3;
        }
        String status;
        try {
            // Each value is URL-encoded as UTF-8 by encode, which turns null into an empty
            // parameter.
            URL url = new URL(AppConfig.LOGIN_URL + "?user=" + encode(user) + "&password=" + encode(password) + "&brandpin=" + encode(brandPin));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading may each take up to 10 s; a timeout raises an IOException, so
            // it also returns 3.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            status = readAnswer(in);
            in.close();
            conn.disconnect();
        } catch (IOException e) {
            return 3;
        }
        if ("ok".equals(status)) {
            return 5;
        }
        // Example: a status of "inactive" gives 2, while "denied", or a reply with no status line
        // (null), gives 4.
        return "inactive".equals(status) ? 2 : 4;
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** Reads the server's key=value lines; keeps the settings and returns the status. */
    private static String readAnswer(BufferedReader in) throws IOException {
        String status = null;
        String line;
        while ((line = in.readLine()) != null) {
            // Lines without '=' are skipped. Splitting at the first '=' lets a value contain more
            // of them, so "message=a=b" stores "a=b".
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            // Keys match exactly, case included, and unknown keys are ignored; the RTP port
            // arrives under "rtrp". The balance key also sets balanceText, so "balance=3.50" gives
            // "Balance: 3.50".
            if (key.equals("status")) status = value;
            else if (key.equals("sipServer")) sipServer = value;
            else if (key.equals("proxy")) proxyUri = value;
            else if (key.equals("expiry")) expiry = value;
            else if (key.equals("rtrp")) rtpPort = value;
            else if (key.equals("retries")) retries = value;
            else if (key.equals("vpn")) vpn = value;
            else if (key.equals("ptime")) ptime = value;
            else if (key.equals("newkey")) newKey = value;
            else if (key.equals("en_pref")) enPref = value;
            else if (key.equals("pref")) pref = value;
            else if (key.equals("webcdr")) webCdr = value;
            else if (key.equals("sprt")) sprt = value;
            else if (key.equals("balance")) { balance = value; balanceText = "Balance: " + value; }
            else if (key.equals("header")) headerText = value;
            else if (key.equals("footer")) footerText = value;
            else if (key.equals("message")) responseMessage = value;
        }
        // When several status lines arrive, the last one wins; the result is null when there are
        // none.
        return status;
    }
}
