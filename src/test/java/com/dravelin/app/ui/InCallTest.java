/*
 * Drives calls through the in-call screen on a signed-in host. Each test starts on the home screen
 * that signIn opens. It then dials, or rings in through the voice engine, clicks controls, and
 * checks the engine, the service's call list, the call log and the screen texts. The click, prompt
 * and dial helpers settle the host after each click, so the service and activities have run what
 * was asked before an assert reads them. lastLogRow and callFlag read what the app stores: the
 * call log in its database, and a flag file in its private files.
 */
package com.dravelin.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.dravelin.app.R;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.db.DBAdapter;
import com.dravelin.app.service.SipService;
import com.dravelin.app.utils.SettingsStore;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.voip.engine.VoipEngine;

public class InCallTest extends HostTest {
    @Before
    public void setUp() throws Exception {
        // Every test here needs account 1 saved and home open, since dial() casts home's current
        // tab to Dialerpage.
        signIn();
    }

    /**
     * Presses 5, 1 and the audio-call key on the dialer tab, so the number dialled is 51.
     */
    InCallActivity22 dial() {
        Dialerpage dialer = (Dialerpage) home.getCurrentActivity();
        dialer.findViewById(R.id.screen_tab_dialer_button_5).performClick();
        dialer.findViewById(R.id.screen_tab_dialer_button_1).performClick();
        dialer.findViewById(R.id.screen_tab_dialer_button_audio).performClick();
        // Without settling, the in-call activity is only recorded as started, and top() would
        // still return home.
        host.settle();
        return (InCallActivity22) host.top();
    }

    void click(int id) {
        // The id is looked up on whatever is on top now, so after a screen change the click
        // reaches the new screen.
        host.top().findViewById(id).performClick();
        host.settle();
    }

    void clickPrompt(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        host.settle();
        // The button must dismiss the dialog, so any later prompt found showing is a new dialog.
        assertFalse(prompt.isShowing());
    }

    List<?> lastLogRow() {
        DBAdapter db = new DBAdapter(host.app).open();
        // Takes the first row that getCallLogs returns for an empty filter. The tests read index 1
        // as the number, index 3 as a count of at least 1 after a connected call, and index 4 as 2
        // after the dialled call and 3 after the missed one.
        List<?> row = (List<?>) db.getCallLogs("").get(0);
        db.close();
        return row;
    }

    int callFlag() throws Exception {
        // Reads the first byte of abc.txt, which is 1 while a call is up and 0 after hang-up; an
        // empty file would give -1.
        return host.app.openFileInput("abc.txt").read();
    }

    void assertScreenClosesToHome() throws Exception {
        // Waits a second in real time and then settles, so the in-call screen has closed before
        // home is expected on top.
        Thread.sleep(1000);
        host.settle();
        assertSame(home, host.top());
    }

    @Test
    public void outgoingCallFromTheDialerToHangUp() throws Exception {
        InCallActivity22 screen = dial();
        // describe() lists each visible text on its own line, indented two spaces, so this matches
        // 51 directly followed by Connected.
        assertTrue(host.describe().contains("51\n  Connected\n"));
        assertEquals(SipCallSession.STATE_CONFIRMED, HomeSIP.sipService.getCalls()[0].getCallState());
        assertEquals(1, callFlag());
        // Back on home during a call does not leave; it shows a dialog whose title sits in a
        // custom layout.
        home.onBackPressed();
        assertEquals("Please disconnect the call first",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_title)).getText().toString());

        // With the call connected, this button opens the dialpad instead of answering.
        click(R.id.incall_answer);
        assertEquals(View.VISIBLE, screen.dialpadView.getVisibility());
        click(R.id.incall_dtmf_7);
        assertEquals("7", SipService.getEngine().getDtmfSent(screen.currentSession.getCallId()));
        click(R.id.incall_keypad_hide);
        assertEquals(View.VISIBLE, screen.callControls.getVisibility());

        click(R.id.incall_mute);
        assertTrue(HomeSIP.sipService.getCurrentMediaState().isMicrophoneMute);
        assertTrue(InCallActivity22.muteButton.isChecked());
        click(R.id.incall_speaker);
        assertTrue(((AudioManager) host.app.getSystemService("audio")).isSpeakerphoneOn());
        click(R.id.incall_hold);
        assertTrue(HomeSIP.sipService.getCalls()[0].isLocalHeld());
        click(R.id.incall_media);
        assertTrue(host.describe().contains("Microphone muted\n  Speaker on\n"));
        // The media panel's own toggles reverse mute and speaker, as the asserts after the panel
        // closes show.
        click(R.id.incall_media_mute);
        assertFalse(HomeSIP.sipService.getCurrentMediaState().isMicrophoneMute);
        click(R.id.incall_media_speaker);
        click(R.id.incall_media_close);
        assertSame(screen, host.top());
        assertTrue(screen.mediaControlButton.isClickable());
        assertEquals("Audio", screen.mediaControlButton.getText().toString());
        assertFalse(InCallActivity22.speakerButton.isChecked());

        // Hanging up writes the log row, clears the call flag and sets the call_ended preference.
        click(R.id.incall_hangup);
        List<?> row = lastLogRow();
        assertEquals("51", row.get(1));
        assertTrue((Long) row.get(3) >= 1);
        assertEquals(2, row.get(4));
        assertEquals(0, callFlag());
        assertTrue(new SettingsStore(host.app).getBoolean("call_ended", false));
        assertScreenClosesToHome();
    }

    @Test
    public void incomingCallAnsweredHoldsTheCallThatIsUp() throws Exception {
        dial();
        // ringIn returns the engine's call id; here only the screen it brings up is used.
        SipService.getEngine().ringIn("777");
        host.settle();
        InCallActivity22 screen = (InCallActivity22) host.top();
        assertTrue(host.describe().contains("777\n  Incoming\n"));
        assertEquals("Answer", screen.answerButton.getText().toString());
        click(R.id.incall_answer);
        SipCallSession[] calls = HomeSIP.sipService.getCalls();
        // calls[0] is the dialled 51, put on local hold by answering; calls[1] is 777, now
        // confirmed.
        assertTrue(calls[0].isLocalHeld());
        assertEquals(SipCallSession.STATE_CONFIRMED, calls[1].getCallState());
        assertFalse(calls[1].isLocalHeld());
        assertTrue(host.describe().contains("777\n  Connected\n"));
    }

    @Test
    public void sasPromptAndMissedCall() throws Exception {
        VoipEngine engine = SipService.getEngine();
        int id = engine.ringIn("333");
        host.settle();
        engine.sendSas(id, "ab12");
        host.settle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The first SAS prompt is refused, so the next SAS must raise a new one.
        clickPrompt(prompt, DialogInterface.BUTTON_NEGATIVE);
        engine.sendSas(id, "ab12");
        host.settle();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        clickPrompt(prompt, DialogInterface.BUTTON_POSITIVE);
        engine.sendSas(id, "ab12");
        host.settle();
        // Once the SAS is accepted, a third SAS raises no new dialog, so the latest one is still
        // the accepted prompt.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        // The remote side hangs up before an answer, which logs 333 with 3 at index 4.
        engine.remoteHangup(id);
        host.settle();
        assertEquals("333", lastLogRow().get(1));
        assertEquals(3, lastLogRow().get(4));
        assertScreenClosesToHome();
    }
}
