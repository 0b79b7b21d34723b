/*
 * Lets the user mute the microphone, switch the speakerphone and close the screen during a call.
 * onCreate finds the two toggles and the close button and sends all three clicks to onClick.
 * onResume reads the current media state from the SIP service held in HomeSIP, so the toggles
 * match it each time the screen comes back. Mute goes through that service, while the speaker goes
 * straight to the platform AudioManager.
 */
package com.dravelin.app.ui.incall;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ToggleButton;

import com.dravelin.app.R;
import com.dravelin.app.api.MediaState;
import com.dravelin.app.ui.HomeSIP;
import com.dravelin.app.utils.AppLog;

/**
 * The call's audio controls: microphone mute through the SIP service, the speaker through the
 * AudioManager, and a button that closes the screen.
 */
public class InCallMediaControl extends Activity implements View.OnClickListener {

	private ToggleButton micMute;
	private ToggleButton speaker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_call_media_control);
		micMute = (ToggleButton) findViewById(R.id.incall_media_mute);
		speaker = (ToggleButton) findViewById(R.id.incall_media_speaker);
		micMute.setOnClickListener(this);
		speaker.setOnClickListener(this);
		findViewById(R.id.incall_media_close).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// HomeSIP.sipService is dereferenced with no null check, so it has to be set before
			// this screen resumes. A remote failure only logs, and the toggles keep their previous
			// checked state.
			MediaState state = HomeSIP.sipService.getCurrentMediaState();
			micMute.setChecked(state.isMicrophoneMute);
			speaker.setChecked(state.isSpeakerphoneOn);
		} catch (RemoteException e) {
			AppLog.logException("InCallMediaControl", "Can't get the media state", e);
		}
	}

	public void onClick(View v) {
		if (v == micMute) {
			try {
				// A ToggleButton flips its state before its click listener runs, so isChecked
				// already holds the wanted new mute state.
				HomeSIP.sipService.setMicrophoneMute(micMute.isChecked());
			} catch (RemoteException e) {
				AppLog.logException("InCallMediaControl", "Can't set the microphone", e);
			}
		} else if (v == speaker) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(speaker.isChecked());
		} else {
			// Any view other than the two toggles, here the close button, ends the activity.
			finish();
		}
	}
}
