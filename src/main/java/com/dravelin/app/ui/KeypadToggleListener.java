package com.dravelin.app.ui;

import android.view.View;

import com.dravelin.app.R;
import com.dravelin.app.ui.incall.InCallCard;

class KeypadToggleListener implements android.view.View.OnClickListener {

    KeypadToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The typed digits are cleared on every click, even outside state 5.
        InCallActivity22.dialpadInput.setText("");
        if (InCallCard.callState == 5) {
            activity.dialpadView.setVisibility(v.GONE);
            activity.callControls.setVisibility(v.VISIBLE);

            activity.answerButton.setVisibility(v.VISIBLE);
            // Any label other than "Answer" makes AnswerClickListener show the keypad again on the
            // next click.
            activity.answerButton.setText(R.string.dialpad);
        }
    }
    InCallActivity22 activity;
}
