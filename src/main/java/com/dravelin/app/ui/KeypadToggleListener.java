/*
 * Closes the in-call keypad and brings back the call controls and the dialpad button, the reverse
 * of AnswerClickListener's keypad branch. This happens only in a confirmed call. The button is
 * relabelled as the dialpad, so its next click opens the keypad again.
 */
package com.dravelin.app.ui;

import android.view.View;

import com.dravelin.app.R;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.ui.incall.InCallCard;

class KeypadToggleListener implements View.OnClickListener {

    KeypadToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The typed digits are cleared on every click, even outside a confirmed call.
        InCallActivity22.dialpadInput.setText("");
        if (InCallCard.callState == SipCallSession.STATE_CONFIRMED) {
            activity.dialpadView.setVisibility(View.GONE);
            activity.callControls.setVisibility(View.VISIBLE);

            activity.answerButton.setVisibility(View.VISIBLE);
            activity.answerButton.setText(R.string.dialpad);
        }
    }
    InCallActivity22 activity;
}
