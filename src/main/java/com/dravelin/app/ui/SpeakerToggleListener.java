/*
 * Switches the phone's speaker with the speaker toggle: checked turns the speakerphone on and
 * unchecked turns it off. Each branch clears the button text, sets the matching active or normal
 * background and saves the choice as the speaker preference.
 */
package com.dravelin.app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.dravelin.app.R;

class SpeakerToggleListener implements View.OnClickListener {

    SpeakerToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (InCallActivity22.speakerButton.isChecked()) {
            InCallActivity22.speakerButton.setText("");

            // Both branches set the MODE_IN_CALL audio mode.
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // This uses only the local AudioManager, not the SIP service, so it works without a
            // bound service and cannot fail with RemoteException.
            audioManager.setSpeakerphoneOn(true);

            InCallActivity22.speakerButton.setBackgroundResource(R.drawable.speaker_active);
            activity.settings.setPreference("speaker", true);
        } else {
            InCallActivity22.speakerButton.setText("");

            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);

            InCallActivity22.speakerButton.setBackgroundResource(R.drawable.speaker_normal);
            activity.settings.setPreference("speaker", false);
        }
    }
    InCallActivity22 activity;
}
