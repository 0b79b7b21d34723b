package com.dravelin.app.ui;

import android.os.RemoteException;
import android.view.View;

import com.dravelin.app.R;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.ui.incall.InCallCard;

class MuteToggleListener implements View.OnClickListener {

    MuteToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Mute acts only in a confirmed call. In any other state a click changes no service state,
        // drawable or preference.
        if (InCallCard.callState == SipCallSession.STATE_CONFIRMED) {

            if (InCallActivity22.muteButton.isChecked()) {
                InCallActivity22.muteButton.setText("");

                try {
                    // callService must be bound while a call is confirmed, because it is used here
                    // without a null check.
                    activity.callService.setMicrophoneMute(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // The microphone is still live, so the button and the preference stay unmuted.
                    InCallActivity22.muteButton.setChecked(false);
                    return;
                }
                InCallActivity22.muteButton.setBackgroundResource(R.drawable.mute_active);
                activity.settings.setPreference("microphone", true);
            } else {
                InCallActivity22.muteButton.setText("");

                try {
                    activity.callService.setMicrophoneMute(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    InCallActivity22.muteButton.setChecked(true);
                    return;
                }
                InCallActivity22.muteButton.setBackgroundResource(R.drawable.mute_normal);
                activity.settings.setPreference("microphone", false);
            }
        }
    }
    InCallActivity22 activity;
}
