/*
 * Robolectric tests of the ways to leave the app: the Exit tab's dialog, the Quit menu item, the
 * back key on a tab, and a restart broadcast. Each test starts with a saved account and launches
 * HomeSIP itself. tab selects a tab index and settles. network sets a connected active network of
 * the given type through Robolectric's ConnectivityManager shadow. The checks cover dialog texts,
 * the current tab, registration, the unregister broadcast, the has_been_quit flag and whether
 * HomeSIP finishes.
 */
package com.dravelin.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.utils.SettingsStore;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ExitTest extends HostTest {
    @Before
    public void setUp() throws Exception {
        // A stored account makes the launcher open HomeSIP rather than the login screen, as Splash
        // decides.
        host.saveAccount("alice", "secret", "1234");
    }

    private HomeSIP tab(HomeSIP home, int index) {
        home.getTabHost().setCurrentTab(index);
        host.settle();
        return home;
    }

    @Test
    public void exitTabCancelGoesBackAndOkUnregistersAndCloses() throws Exception {
        // Opens tab 2 and then tab 4, the Exit tab. Cancelling its dialog goes back to tab 2 and
        // hides the dialog.
        HomeSIP home = tab(tab((HomeSIP) host.launch(), 2), 4);
        assertTrue(HomeSIP.sipService.isRegistered(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.disconnect_and_incoming_explaination),
                ((TextView) dialog.findViewById(R.id.tv_alert_title)).getText().toString());
        dialog.findViewById(R.id.btn_alert_cancel).performClick();
        host.settle();
        assertEquals(2, home.getTabHost().getCurrentTab());
        assertFalse(dialog.isShowing());
        tab(home, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
        // OK unregisters account 1 at once, even before settling, and then sends
        // ACTION_OUTGOING_UNREGISTER with HomeSIP as its outgoing_activity. The loop keeps the
        // last matching broadcast.
        assertFalse(HomeSIP.sipService.isRegistered(1));
        host.settle();
        Intent sent = null;
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if ("com.dravelin.app.service.ACTION_OUTGOING_UNREGISTER".equals(i.getAction())) {
                sent = i;
            }
        }
        assertEquals(new ComponentName(host.app, HomeSIP.class), sent.getParcelableExtra("outgoing_activity"));
        assertTrue(home.isDestroyed());
        assertNull(host.top());
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void menuQuitAsksWhenCallsCanComeInElseSaysWhichNetworksAndRefusesDuringACall() throws Exception {
        HomeSIP home = (HomeSIP) host.launch();
        // While abc.txt exists among the app's private files, Quit (menu item 4) shows Please
        // disconnect the call first and does not finish. The file is deleted before the next
        // check.
        FileOutputStream out = home.openFileOutput("abc.txt", Context.MODE_PRIVATE);
        out.write(1);
        out.close();
        shadowOf((Activity) home).clickMenuItem(4);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please disconnect the call first", ((TextView) alert.findViewById(R.id.tv_alert_title)).getText().toString());
        alert.findViewById(R.id.btn_alert_ok).performClick();
        assertFalse(alert.isShowing());
        assertFalse(home.isFinishing());
        home.deleteFile("abc.txt");

        // On Wi-Fi, which SettingsStore allows for incoming calls by default, Quit asks for
        // confirmation first. OK finishes and sets has_been_quit.
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf((Activity) home).clickMenuItem(4);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(alert, confirm);
        assertTrue(confirm.isShowing());
        assertEquals(home.getString(R.string.disconnect_and_incoming_explaination),
                ((TextView) confirm.findViewById(R.id.tv_alert_title)).getText().toString());
        assertFalse(home.isFinishing());
        confirm.findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(home.isFinishing());
        assertTrue(new SettingsStore(host.app).getBoolean("has_been_quit", false));
        host.settle();

        // Mobile data is off by default for incoming calls. Here Quit finishes at once, with a
        // toast naming Wi-Fi, the one network allowed.
        network(ConnectivityManager.TYPE_MOBILE);
        home = (HomeSIP) host.launch();
        shadowOf((Activity) home).clickMenuItem(4);
        assertEquals(home.getString(R.string.disconnect_and_will_restart, "Wi-Fi"), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backKeyOnATabAsksToDisconnectAndOkQuits() {
        HomeSIP home = (HomeSIP) host.launch();
        // Back on the current tab's activity leads to the same disconnect question, and OK quits
        // just as the menu does.
        home.getCurrentActivity().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.disconnect_and_incoming_explaination),
                ((TextView) dialog.findViewById(R.id.tv_alert_title)).getText().toString());
        dialog.findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(home.isFinishing());
        assertTrue(new SettingsStore(host.app).getBoolean("has_been_quit", false));
    }

    @Test
    public void restartBroadcastClosesHomeAndStartsAgainFromSplash() {
        HomeSIP home = (HomeSIP) host.launch();
        // The APP_RESTART broadcast destroys this HomeSIP, and a different HomeSIP instance ends
        // up on top.
        host.app.sendBroadcast(new Intent("com.dravelin.app.APP_RESTART"));
        host.settle();
        assertTrue(home.isDestroyed());
        assertTrue(host.top() instanceof HomeSIP);
        assertNotSame(home, host.top());
    }
}
