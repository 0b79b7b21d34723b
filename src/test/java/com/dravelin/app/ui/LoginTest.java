/*
 * Checks the Login screen against the provisioning server that AppHost starts. A submitted
 * sign-in, or a saved account, leads to HomeSIP, which writes the server's settings into SIP
 * account 1 and the SettingsStore preferences. A refused sign-in still reaches HomeSIP, with an
 * alert that gives the reason. No @Before signs in here, so each test begins on a host with no
 * account.
 */
package com.dravelin.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravelin.app.R;
import com.dravelin.app.api.SipProfile;
import com.dravelin.app.config.AppConfig;
import com.dravelin.app.db.DBProvider;
import com.dravelin.app.service.SipService;
import com.dravelin.app.utils.SettingsStore;
import com.dravelin.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends HostTest {
    /**
     * Fills user, password and brand pin, submits, settles and returns whatever is on top, which
     * is HomeSIP after a successful sign-in.
     */
    private Activity signIn(Login login, String user, String password, String pin) {
        ((EditText) login.findViewById(R.id.screen_identity_editText_impi)).setText(user);
        ((EditText) login.findViewById(R.id.screen_identity_editText_password)).setText(password);
        ((EditText) login.findViewById(R.id.brandpin)).setText(pin);
        login.findViewById(R.id.screen_identity_btnsubmit).performClick();
        host.settle();
        return host.top();
    }

    @Test
    public void submitSavesTheServersSettingsInAccountOneAndThePreferences() throws Exception {
        Login login = (Login) host.launch();
        // Caller id Desk, set in Settings before submitting, becomes the account's callerId
        // together with user and server host.
        login.findViewById(R.id.con_add_settings).performClick();
        host.settle();
        Settings settings = (Settings) host.top();
        ((EditTextPreference) settings.findPreference("caller_id")).setText("Desk");
        settings.onBackPressed();
        host.settle();
        // Back from Settings returns to Login, which is on top again and gets the sign-in.
        home = (HomeSIP) signIn((Login) host.top(), "carol", "secret", "1234");
        SipProfile p = SipProfile.getProfileFromDbId(host.app, 1L, DBProvider.ACCOUNT_PROJECTION);
        assertEquals("sip:127.0.0.1:5060", p.registrarUri);
        assertEquals(1800, p.expiry);
        assertEquals(4000, p.rtpPort);
        assertEquals(5, p.retries);
        assertEquals("Desk <sip:carol@127.0.0.1>", p.callerId);
        assertArrayEquals(new String[] { "sip:127.0.0.1:5070" }, p.outboundProxies);
        SettingsStore s = new SettingsStore(host.app);
        // Expected preference values after sign-in; the webcdr value must match
        // AppConfig.WEBCDR_URL.
        String[][] want = { { "ptime", "20" }, { "vpn", "on" }, { "newkey", "0" }, { "en_pref", "0" }, { "pref", "0" },
                { "webcdr", AppConfig.WEBCDR_URL }, { "sprt", "5060" }, { "rtrp", "4000" }, { "balance", "12.50" } };
        for (String[] kv : want) {
            // kv[0] is passed as the assert message, so a failure names the key that differs.
            assertEquals(kv[0], kv[1], s.getString(kv[0], null));
        }
        // A call placed after sign-in must use the saved callerId as From and the outbound proxy
        // as Route.
        home.getCurrentActivity().findViewById(R.id.screen_tab_dialer_button_5).performClick();
        home.getCurrentActivity().findViewById(R.id.screen_tab_dialer_button_audio).performClick();
        host.settle();
        int call = HomeSIP.sipService.getCalls()[0].getCallId();
        assertEquals("Desk <sip:carol@127.0.0.1>", SipService.getEngine().getFrom(call));
        assertEquals("sip:127.0.0.1:5070", SipService.getEngine().getRoute(call));
    }

    @Test
    public void settingsTheServerLeavesOutTakeTheirDefaults() {
        // A saved account alone, without the Login screen, must reach HomeSIP and give account 1
        // the same values as the submit test.
        host.saveAccount("dave", "secret", "1234");
        assertTrue(host.launch() instanceof HomeSIP);
        SipProfile p = SipProfile.getProfileFromDbId(host.app, 1L, DBProvider.ACCOUNT_PROJECTION);
        assertEquals("sip:127.0.0.1:5060", p.registrarUri);
        assertEquals(1800, p.expiry);
        assertEquals(4000, p.rtpPort);
        assertEquals(5, p.retries);
    }

    private String refusal(String user, String password, String pin, boolean serverUp) throws Exception {
        // Replaces the host with a fresh one, which restores the app's static state, so each
        // refusal starts clean. Stopping the server makes the sign-in unable to reach it.
        host.close();
        host = new AppHost();
        host.saveAccount(user, password, pin);
        if (!serverUp) {
            host.server.stop();
        }
        assertTrue(host.launch() instanceof HomeSIP);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void refusedSignInsShowWhy() throws Exception {
        // Pin 9999 is refused as inactive, while a wrong pin or a wrong password both give Wrong
        // Brandpin.
        assertEquals("Inactive Dialer", refusal("bob", "secret", "9999", true));
        assertEquals("Wrong Brandpin", refusal("alice", "secret", "0000", true));
        assertEquals("Wrong Brandpin", refusal("alice", "wrong", "1234", true));
        assertEquals("Please check your network connection is ON and contact support team for more information",
                refusal("alice", "secret", "1234", false));
    }

    @Test
    public void showPasswordTogglesTheMaskAndCancelClosesWithoutSaving() {
        Login login = (Login) host.launch();
        EditText password = (EditText) login.findViewById(R.id.screen_identity_editText_password);
        CheckBox box = (CheckBox) login.findViewById(R.id.screen_identity_checkBox_showPassword);
        // Each click flips the mask, so two clicks bring back the password transformation.
        box.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        box.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Cancel finishes Login, leaving the host's stack empty, and saves no account 1.
        login.findViewById(R.id.screen_identity_btncancel).performClick();
        host.settle();
        assertNull(host.top());
        assertNull(SipProfile.getProfileFromDbId(host.app, 1L, DBProvider.ACCOUNT_PROJECTION));
    }
}
