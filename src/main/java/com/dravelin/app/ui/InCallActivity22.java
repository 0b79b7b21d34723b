package com.dravelin.app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

import com.dravelin.app.R;
import com.dravelin.app.api.ISipService;
import com.dravelin.app.api.MediaState;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.ui.incall.InCallCard;
import com.dravelin.app.utils.ApiCompat;
import com.dravelin.app.utils.AppLog;
import com.dravelin.app.utils.SettingsStore;

/**
 * The in-call screen, started by the SIP service for each new call: the calls' cards, answer,
 * hang up, hold, mute, speaker, the media controls and the DTMF keypad.
 */
public class InCallActivity22 extends Activity implements InCallCard.OnTriggerListener {

	/** The DTMF keys; each one's tag is its KeyEvent key code: 7-16 for 0-9, 17 for star, 18 for pound. */
	private static final int[] DTMF_KEYS = { R.id.incall_dtmf_0, R.id.incall_dtmf_1, R.id.incall_dtmf_2, R.id.incall_dtmf_3,
			R.id.incall_dtmf_4, R.id.incall_dtmf_5, R.id.incall_dtmf_6, R.id.incall_dtmf_7, R.id.incall_dtmf_8, R.id.incall_dtmf_9,
			R.id.incall_dtmf_star, R.id.incall_dtmf_pound };

	static ToggleButton holdButton;
	static ToggleButton muteButton;
	static ToggleButton speakerButton;
	static EditText dialpadInput;

	Button answerButton;
	Button mediaControlButton;
	View dialpadView;
	View callControls;
	ISipService callService;
	boolean bound;
	SipCallSession currentSession;
	SipCallSession[] sessions;
	MediaState mediaState;
	final Object lock = new Object();
	KeyTone toneGenerator;
	KeyFeedback feedback;
	NotificationManager notifications;
	SettingsStore settings;
	CallSessionAdapter callsAdapter;

	private final ServiceConnection connection = new CallServiceConnection(this);
	private final BroadcastReceiver receiver = new CallStateReceiver(this);
	private Timer quitTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_call);
		settings = new SettingsStore(this);
		notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		toneGenerator = new KeyTone(this);
		feedback = new KeyFeedback(this);

		answerButton = (Button) findViewById(R.id.incall_answer);
		mediaControlButton = (Button) findViewById(R.id.incall_media);
		dialpadView = findViewById(R.id.incall_dialpad);
		callControls = findViewById(R.id.incall_controls);
		holdButton = (ToggleButton) findViewById(R.id.incall_hold);
		muteButton = (ToggleButton) findViewById(R.id.incall_mute);
		speakerButton = (ToggleButton) findViewById(R.id.incall_speaker);
		dialpadInput = (EditText) findViewById(R.id.incall_digits);

		answerButton.setOnClickListener(new AnswerClickListener(this));
		findViewById(R.id.incall_hangup).setOnClickListener(new HangupClickListener(this));
		holdButton.setOnClickListener(new HoldToggleListener(this));
		muteButton.setOnClickListener(new MuteToggleListener(this));
		speakerButton.setOnClickListener(new SpeakerToggleListener(this));
		findViewById(R.id.incall_keypad_hide).setOnClickListener(new KeypadToggleListener(this));
		mediaControlButton.setOnClickListener(new MediaControlClickListener(this));
		for (int id : DTMF_KEYS) {
			findViewById(id).setOnClickListener(toneGenerator);
		}
		callsAdapter = new CallSessionAdapter(this, true);
		((ListView) findViewById(R.id.incall_calls)).setAdapter(callsAdapter);

		bindService(new Intent("com.dravelin.app.service.SipService").setPackage(getPackageName()), connection, BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter("com.dravelin.app.service.CALL_CHANGED");
		filter.addAction("com.dravelin.app.service.MEDIA_CHANGED");
		filter.addAction("com.dravelin.app.service.SHOW_SAS");
		ApiCompat.registerReceiver(this, receiver, filter);
	}

	/**
	 * Back from the media controls: the Audio button works again, and the mute and speaker buttons
	 * show the service's current media state, which may have changed there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mediaControlButton.setClickable(true);
		mediaControlButton.setText("Audio");
		mediaState = null;
		if (bound) {
			new MediaStateUpdateRunnable(this).run();
		}
	}

	/** A tapped card makes its call the one the buttons act on. */
	public void onTrigger(SipCallSession call) {
		currentSession = call;
	}

	/**
	 * The calls are over: records it for the dialer's balance refresh and for abc.txt, then closes
	 * the screen after a short delay, so the ended call is still seen.
	 */
	void finishCall() {
		settings.putBoolean("call_ended", true);
		writeCallFlag(0);
		if (quitTimer == null) {
			quitTimer = new Timer();
			quitTimer.schedule(new QuitTimerTask(this), 1000);
		}
	}

	/** Writes the byte that HomeSIP and Exit_app read from abc.txt: non-zero while a call is up. */
	void writeCallFlag(int value) {
		try {
			FileOutputStream out = openFileOutput("abc.txt", MODE_PRIVATE);
			out.write(value);
			out.close();
		} catch (IOException e) {
			AppLog.logException("InCallActivity", "Can't write abc.txt", e);
		}
	}

	@Override
	protected void onDestroy() {
		if (quitTimer != null) {
			quitTimer.cancel();
		}
		unbindService(connection);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * A DTMF key shows its digit and hands the click on to DtmfClickListener, which plays the key's
	 * tone here: ToneGenerator's DTMF tone of the key code.
	 */
	static class KeyTone implements View.OnClickListener {
		private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		private final View.OnClickListener dtmf;
		private int key;

		KeyTone(InCallActivity22 activity) {
			dtmf = new DtmfClickListener(activity);
		}

		public void onClick(View v) {
			int code = Integer.parseInt(v.getTag().toString());
			key = code == KeyEvent.KEYCODE_STAR ? ToneGenerator.TONE_DTMF_S : code == KeyEvent.KEYCODE_POUND ? ToneGenerator.TONE_DTMF_P : code - KeyEvent.KEYCODE_0;
			dialpadInput.append(((Button) v).getText());
			dtmf.onClick(v);
		}

		void play() {
			generator.startTone(key, 150);
		}
	}

	/** Haptic feedback of the keypad, through the Vibrator. */
	static class KeyFeedback {
		private final Vibrator vibrator;

		KeyFeedback(Context context) {
			vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		}

		/** Vibrates 30 ms for each pulse asked. */
		void trigger(int pulses) {
			vibrator.vibrate(30L * pulses);
		}
	}
}
