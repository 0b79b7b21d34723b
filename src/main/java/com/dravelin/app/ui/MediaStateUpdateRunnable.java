/*
 * Run on the in-call screen, this fills activity.mediaState from the bound call service when the
 * field is null. It then checks the mute and speaker toggles and gives each its active or normal
 * background.
 */
package com.dravelin.app.ui;

import android.os.RemoteException;

import com.dravelin.app.R;
import com.dravelin.app.utils.AppLog;

/**
 * Shows activity.mediaState on the mute and speaker buttons; before any media change it asks the
 * service for the current state.
 */
class MediaStateUpdateRunnable implements Runnable {

	MediaStateUpdateRunnable(InCallActivity22 activity) {
		this.activity = activity;
	}

	public void run() {
		// A null field means the state must be fetched again, as after onResume clears it; a state
		// already held is reused.
		if (activity.mediaState == null) {
			try {
				activity.mediaState = activity.callService.getCurrentMediaState();
			} catch (RemoteException e) {
				AppLog.logException("InCallActivity", "Can't get the media state ", e);
				// On a remote failure the buttons keep their look and mediaState stays null, so
				// the next run asks the service again.
				return;
			}
		}
		boolean mute = activity.mediaState.isMicrophoneMute;
		boolean speaker = activity.mediaState.isSpeakerphoneOn;
		InCallActivity22.muteButton.setChecked(mute);
		InCallActivity22.muteButton.setBackgroundResource(mute ? R.drawable.mute_active : R.drawable.mute_normal);
		InCallActivity22.speakerButton.setChecked(speaker);
		InCallActivity22.speakerButton.setBackgroundResource(speaker ? R.drawable.speaker_active : R.drawable.speaker_normal);
	}
	final InCallActivity22 activity;
}
