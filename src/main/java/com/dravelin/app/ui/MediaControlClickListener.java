package com.dravelin.app.ui;

import android.content.Intent;
import android.view.View;

import com.dravelin.app.ui.incall.InCallMediaControl;

class MediaControlClickListener implements View.OnClickListener {

    MediaControlClickListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Disabled before the media-control screen starts, so repeated taps do not open it twice.
        // InCallActivity22.onResume enables it again.
        activity.mediaControlButton.setClickable(false);

        activity.mediaControlButton.setText("");
        Intent intent = new Intent(activity, InCallMediaControl.class);
        activity.startActivity(intent);
    }
    InCallActivity22 activity;
}
