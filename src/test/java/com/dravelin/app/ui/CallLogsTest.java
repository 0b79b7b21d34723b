/*
 * Robolectric tests of the recents tab, the per-number history screen, and rows taken from the web
 * CDR answer, run on HostTest's signed-in home screen. seed writes three call-log rows and one
 * contact. showRecents switches to another tab and then back to tab 0, so the recents screen is
 * shown again over the current data. assertCalling checks that the in-call screen is on top and
 * that the first call goes to the given number.
 */
package com.dravelin.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.config.AppConfig;
import com.dravelin.app.db.DBAdapter;
import com.dravelin.app.service.SipService;
import com.dravelin.app.utils.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CallLogsTest extends HostTest {
    @Before
    public void setUp() throws Exception {
        signIn();
    }

    void seed() {
        long now = System.currentTimeMillis();
        DBAdapter db = new DBAdapter(host.app).open();
        // The times are two hours, one hour and one minute before now, so the newest row is the
        // 0-second call to 5551234 and the oldest is 5559876. The last argument is the call type,
        // which the icon checks map as 3 missed, 2 outgoing and 1 incoming.
        db.insertCallLog("5559876", now - 7200000, 42, 1);
        db.insertCallLog("5551234", now - 3600000, 125, 2);
        db.insertCallLog("5551234", now - 60000, 0, 3);
        db.close();
        // Carol's number matches both 5551234 rows, so those rows show her name and the 5559876
        // row shows none.
        Robolectric.buildActivity(Contact_add.class).create().get().addContact("Carol", "5551234");
    }

    ListView showRecents() {
        // Selecting tab 1 first makes the following selection of tab 0 a real change.
        home.getTabHost().setCurrentTab(1);
        home.getTabHost().setCurrentTab(0);
        host.settle();
        return ((CallLogsActivity) home.getCurrentActivity()).getListView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void assertCalling(String number) throws Exception {
        host.settle();
        assertTrue(host.top() instanceof InCallActivity22);
        assertEquals(number, HomeSIP.sipService.getCalls()[0].getRemoteContact());
    }

    @Test
    public void recentsListNewestFirstAndCallsBack() throws Exception {
        ListView list = showRecents();
        // Before seeding, the list has no rows and the empty view is visible.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, home.getCurrentActivity().findViewById(R.id.empty).getVisibility());

        seed();
        list = showRecents();
        assertEquals(View.GONE, home.getCurrentActivity().findViewById(R.id.empty).getVisibility());
        assertEquals(3, list.getCount());
        int[] icons = { R.drawable.sym_call_missed, R.drawable.sym_call_outgoing, R.drawable.sym_call_incoming };
        String[] numbers = { "5551234", "5551234", "5559876" };
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(numbers[i], text(row, R.id.number));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image_calltype)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("Carol", text(list.getChildAt(0), R.id.textView_name_added));
        assertEquals("", text(list.getChildAt(2), R.id.textView_name_added));
        // 125 seconds is shown as 2 min 5 sec.
        assertEquals("2 min 5 sec", text(list.getChildAt(1), R.id.textView_duration));
        assertTrue(text(list.getChildAt(1), R.id.textView_date).contains("ago"));

        // With account 1's registration set to 0, tapping a row must give the Please Register
        // toast and place no call; set to 1, the same tap calls 5559876.
        HomeSIP.sipService.setAccountRegistration(1, 0);
        host.settle();
        list.performItemClick(list.getChildAt(2), 2, 2);
        host.settle();
        assertEquals("Please Register", ShadowToast.getTextOfLatestToast());
        assertEquals(0, HomeSIP.sipService.getCalls().length);

        HomeSIP.sipService.setAccountRegistration(1, 1);
        host.settle();
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertCalling("5559876");
    }

    @Test
    public void historyShowsOneNumberAndCallsIt() throws Exception {
        seed();
        ListView list = showRecents();
        list.getChildAt(0).performLongClick();
        host.settle();
        CallLogs_historyActivity history = (CallLogs_historyActivity) host.top();
        assertEquals("Carol", text(history.getWindow().getDecorView(), R.id.call_history_text));
        ListView calls = (ListView) history.findViewById(R.id.list_callloghistory);
        assertEquals(2, calls.getCount());
        // The history keeps only 5551234's two calls, newest first: the 0-second call, then the
        // 125-second one.
        assertEquals("0 min 0 sec", text(calls.getChildAt(0), R.id.textView_duration));
        assertEquals("2 min 5 sec", text(calls.getChildAt(1), R.id.textView_duration));
        assertEquals("5551234", text(calls.getChildAt(1), R.id.number));

        // Recreating the activity from the same intent checks that both rows come back after a
        // configuration change.
        CallLogs_historyActivity rotated = Robolectric.buildActivity(CallLogs_historyActivity.class, history.getIntent()).setup().recreate().get();
        assertEquals(2, ((ListView) rotated.findViewById(R.id.list_callloghistory)).getCount());
        history.findViewById(R.id.btn_calllg_history_call).performClick();
        assertCalling("5551234");
    }

    @Test
    public void webCdrRowsAfterACallAndMalformedAnswerIgnored() throws Exception {
        // Dials 7 and lets the remote side hang up. The test waits just over a second after the
        // hangup before it settles again and opens the recents.
        Dialerpage dialer = (Dialerpage) home.getCurrentActivity();
        dialer.findViewById(R.id.screen_tab_dialer_button_7).performClick();
        dialer.findViewById(R.id.screen_tab_dialer_button_audio).performClick();
        host.settle();
        SipService.getEngine().remoteHangup(HomeSIP.sipService.getCalls()[0].getCallId());
        host.settle();
        Thread.sleep(1100);
        host.settle();

        ListView list = showRecents();
        // These three rows come from the web CDR answer, whose fields WebCdrTask maps onto
        // textView_remote, textView_date and textView_duration.
        assertEquals(3, list.getCount());
        View row = list.getChildAt(2);
        assertEquals("+44 20 7946 0000", text(row, R.id.textView_remote));
        assertEquals("2024-03-03  09:05:30", text(row, R.id.textView_date));
        assertEquals("00:11:20 / 0.60", text(row, R.id.textView_duration));

        // The test's name calls the answer from this URL malformed. The list then shows a single
        // row, for the dialled 7, in place of the three CDR rows.
        new SettingsStore(host.app).putString("webcdr", AppConfig.LOGIN_URL + "?user=u1s1er");
        HomeSIP.sipReady = true;
        list = showRecents();
        assertEquals(1, list.getCount());
        assertEquals("7", text(list.getChildAt(0), R.id.number));
    }
}
