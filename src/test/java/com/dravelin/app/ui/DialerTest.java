/*
 * Robolectric tests of the dialer tab after sign-in: placing a call from the keypad, the checks
 * made before a call, editing the number at the cursor, and a number handed over through the
 * settings store. press clicks keypad buttons by id in the order given. status reads the
 * registration text on the account chooser button.
 */
package com.dravelin.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.config.SipAccountConfig;
import com.dravelin.app.service.SipService;
import com.dravelin.app.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DialerTest extends HostTest {
    Dialerpage dialer;
    EditText field;

    @Before
    public void setUp() throws Exception {
        signIn();
        dialer = (Dialerpage) home.getCurrentActivity();
        field = (EditText) dialer.findViewById(R.id.screen_tab_dialer_editText_number);
    }

    void press(int... ids) {
        for (int id : ids) {
            dialer.findViewById(id).performClick();
        }
    }

    String status() {
        return ((RegistrationState) dialer.findViewById(R.id.accountChooserButton)).statusText.getText().toString();
    }

    @Test
    public void keysDialTheCleanedNumberWhileRegistered() throws Exception {
        assertEquals("Registered", status());
        // The keys 5 # 1 * 2 lead to a call to 512, so # and * must not reach the dialled number.
        press(R.id.screen_tab_dialer_button_5, R.id.screen_tab_dialer_button_sharp, R.id.screen_tab_dialer_button_1,
                R.id.screen_tab_dialer_button_star, R.id.screen_tab_dialer_button_2, R.id.screen_tab_dialer_button_audio);
        host.settle();
        assertTrue(host.top() instanceof InCallActivity22);
        SipCallSession[] calls = HomeSIP.sipService.getCalls();
        assertEquals(1, calls.length);
        assertEquals("512", calls[0].getRemoteContact());

        // balanceText is cleared before the hangup. Once the call has ended and HomeSIP is back on
        // top, the balance line reads Balance: 12.50.
        SipAccountConfig.balanceText = "";
        SipService.getEngine().remoteHangup(calls[0].getCallId());
        host.settle();
        Thread.sleep(1100);
        host.settle();
        assertTrue(host.top() instanceof HomeSIP);
        assertEquals("Balance: 12.50", ((TextView) dialer.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void callKeyNeedsANumberAndRegistration() throws Exception {
        // With an empty field, the call key shows no toast and opens no in-call screen.
        press(R.id.screen_tab_dialer_button_audio);
        host.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof HomeSIP);

        // Registration 0 for account 1 shows Not registered, and the call key then gives a toast
        // and places no call.
        HomeSIP.sipService.setAccountRegistration(1, 0);
        host.settle();
        assertEquals("Not registered", status());
        press(R.id.screen_tab_dialer_button_7, R.id.screen_tab_dialer_button_audio);
        host.settle();
        assertEquals("Please Register", ShadowToast.getTextOfLatestToast());
        assertEquals(0, HomeSIP.sipService.getCalls().length);
        assertTrue(host.top() instanceof HomeSIP);
    }

    @Test
    public void keysEditAtTheCursor() {
        press(R.id.screen_tab_dialer_button_1, R.id.screen_tab_dialer_button_2, R.id.screen_tab_dialer_button_3);
        // With the cursor at 1 in 123, the 9 goes in there (1923) and the cursor moves to 2. Two
        // deletes remove 9 and then 1, and a third delete at position 0 changes nothing.
        field.setSelection(1);
        press(R.id.screen_tab_dialer_button_9);
        assertEquals("1923", field.getText().toString());
        assertEquals(2, field.getSelectionStart());
        press(R.id.screen_tab_dialer_button_del, R.id.screen_tab_dialer_button_del);
        assertEquals("23", field.getText().toString());
        press(R.id.screen_tab_dialer_button_del);
        assertEquals("23", field.getText().toString());
        // The video button passes the field's 23 to the next screen's identity field.
        press(R.id.screen_tab_dialer_button_video);
        host.settle();
        assertEquals("23", ((TextView) host.top().findViewById(R.id.screen_identity_editText_password)).getText().toString());
        host.top().finish();
        host.settle();
        // Thirty 0 keys added to an empty field stop at 25 characters, and a long press on delete
        // clears it.
        for (int i = 0; i < 30; i++) {
            press(R.id.screen_tab_dialer_button_0);
        }
        assertEquals(25, field.getText().length());
        dialer.findViewById(R.id.screen_tab_dialer_button_del).performLongClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void handedOverNumberFillsTheFieldOnce() {
        // A number stored under the key number fills the field when the dialer tab is shown, so
        // (555) 123-4567 becomes 555 1234567. It fills the field only once: after the field is
        // cleared, showing the tab again leaves it empty.
        new SettingsStore(dialer).putString("number", "(555) 123-4567");
        home.getTabHost().setCurrentTab(0);
        home.getTabHost().setCurrentTab(1);
        host.settle();
        assertEquals("555 1234567", field.getText().toString());
        field.setText("");
        home.getTabHost().setCurrentTab(0);
        home.getTabHost().setCurrentTab(1);
        host.settle();
        assertEquals("", field.getText().toString());
    }
}
