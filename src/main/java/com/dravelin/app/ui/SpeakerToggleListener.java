package com.dravelin.app.ui;

import android.media.AudioManager;
import android.view.View;

import com.dravelin.app.R;

class SpeakerToggleListener implements View.OnClickListener {

    SpeakerToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The checked state read here decides the direction, so checked turns the speaker on and
        // the "speaker" preference mirrors that choice.
        if (InCallActivity22.speakerButton.isChecked()) {
            InCallActivity22.speakerButton.setText("");

            // "audio" is Context.AUDIO_SERVICE, and mode 2 is AudioManager.MODE_IN_CALL, which
            // both branches set.
            AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
            audioManager.setMode(2);
            audioManager.setSpeakerphoneOn(true);

            InCallActivity22.speakerButton.setBackgroundResource(R.drawable.speaker_active);
            activity.settings.setPreference("speaker", true);
        } else {
            InCallActivity22.speakerButton.setText("");

            AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
            audioManager.setMode(2);
            audioManager.setSpeakerphoneOn(false);

            InCallActivity22.speakerButton.setBackgroundResource(R.drawable.speaker_normal);
            activity.settings.setPreference("speaker", false);
        }
    }
    InCallActivity22 activity;
}
