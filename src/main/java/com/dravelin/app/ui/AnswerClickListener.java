/*
 * Handles clicks on the in-call answer button, whose label decides the action. While it reads
 * "Answer" and a call service is bound, it answers the current session with code 200. For an
 * incoming call it then puts the other calls on hold and hides the button. With any other label in
 * a confirmed call, it switches the screen to the keypad. It reads and writes fields of the shared
 * InCallActivity22, so currentSession and answerButton must be set before a click.
 */
package com.dravelin.app.ui;

import android.os.RemoteException;
import android.view.View;

import com.dravelin.app.R;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.ui.incall.InCallCard;
import com.dravelin.app.utils.AppLog;

class AnswerClickListener implements View.OnClickListener {

    AnswerClickListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The label is compared with the literal "Answer". Any other text skips answering and
        // reaches the keypad branch, which acts only in a confirmed call.
        if (activity.answerButton.getText().toString().equals("Answer")) {
            if (activity.callService != null) {
                AppLog.debug("InCallActivity", "Answer call " + activity.currentSession.getCallId());
                boolean answeringIncoming = activity.currentSession.isIncoming();
                try {
                    // A RemoteException is only printed. The code then still holds the other calls
                    // and hides the button, as if the answer went through.
                    activity.callService.answer(activity.currentSession.getCallId(), 200);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (activity.sessions != null && answeringIncoming) {
                    for (SipCallSession existingCall : activity.sessions) {
                        // Every other confirmed call that is not already held locally goes on
                        // hold, so only the answered call stays active.
                        boolean shouldBeHold = (SipCallSession.STATE_CONFIRMED == existingCall.getCallState() && !existingCall.isLocalHeld() && existingCall.getCallId() != activity.currentSession.getCallId());
                        if (shouldBeHold) {
                            AppLog.debug("InCallActivity", "Hold call " + existingCall.getCallId());
                            try {
                                activity.callService.hold(existingCall.getCallId());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // Relabelled before it is hidden, so if it is shown again, its next click takes
                // the keypad branch rather than answering again.
                activity.answerButton.setText(R.string.dialpad);
                activity.getResources().getDrawable(R.drawable.ic_in_call_touch_dialpad);

                activity.answerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                activity.answerButton.setVisibility(View.GONE);
            }
        } else if (InCallCard.callState == SipCallSession.STATE_CONFIRMED) {
            // In a confirmed call, a click while the button shows any other label opens the keypad
            // and hides the call controls and the button.
            activity.dialpadView.setVisibility(View.VISIBLE);
            activity.callControls.setVisibility(View.GONE);

            activity.answerButton.setVisibility(View.GONE);
        }
    }
    InCallActivity22 activity;
}
