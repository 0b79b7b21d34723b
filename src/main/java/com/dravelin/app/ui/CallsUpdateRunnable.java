package com.dravelin.app.ui;

import android.view.View;

import com.dravelin.app.R;
import com.dravelin.app.api.SipCallSession;
import com.dravelin.app.ui.incall.InCallCard;

/**
 * Refreshes the in-call screen from activity.sessions: the current call, the cards, the answer
 * button and abc.txt; when no call is left up the screen finishes.
 */
class CallsUpdateRunnable implements Runnable {

	CallsUpdateRunnable(InCallActivity22 activity) {
		this.activity = activity;
	}

	public void run() {
		// The newest call not disconnected (a call ringing in while another is up), else the last one.
		SipCallSession current = null;
		synchronized (activity.lock) {
			if (activity.sessions != null) {
				for (SipCallSession session : activity.sessions) {
					if (current == null || current.getCallState() == SipCallSession.STATE_DISCONNECTED
							|| session.getCallState() != SipCallSession.STATE_DISCONNECTED) {
						current = session;
					}
				}
			}
		}
		if (current != null) {
			activity.currentSession = current;
			InCallCard.callState = current.getCallState();
		}
		activity.callsAdapter.notifyDataSetChanged();

		int state = current == null ? SipCallSession.STATE_DISCONNECTED : current.getCallState();
		if (current != null && current.isIncoming() && (state == SipCallSession.STATE_INCOMING || state == SipCallSession.STATE_EARLY)) {
			activity.answerButton.setText("Answer");
			activity.answerButton.setVisibility(View.VISIBLE);
		} else if (state == SipCallSession.STATE_CONFIRMED && activity.dialpadView.getVisibility() != View.VISIBLE) {
			// Once connected the button opens the keypad; KeypadToggleListener's label stays.
			if (activity.answerButton.getText().toString().equals("Answer")) {
				activity.answerButton.setText(R.string.dialpad);
			}
			activity.answerButton.setVisibility(View.VISIBLE);
		} else {
			activity.answerButton.setVisibility(View.GONE);
		}

		if (state == SipCallSession.STATE_DISCONNECTED) {
			activity.finishCall();
		} else {
			activity.writeCallFlag(1);
		}
	}
	final InCallActivity22 activity;
}
