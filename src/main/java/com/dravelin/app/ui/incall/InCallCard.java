package com.dravelin.app.ui.incall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelin.app.api.SipCallSession;

/**
 * One call on the in-call screen: the remote number and a word for its state. Tapping the card
 * tells its listener which call it shows.
 */
public class InCallCard extends LinearLayout implements View.OnClickListener {

	/** The state of the call last shown, as SipCallSession numbers it. */
	public static int callState;

	private static final String[] STATE_WORDS = { "", "Calling", "Incoming", "Ringing", "Connecting", "Connected", "Ended" };

	/** Told of the call on a tapped card. */
	public interface OnTriggerListener {
		void onTrigger(SipCallSession call);
	}

	private final TextView remoteText;
	private final TextView stateText;
	private OnTriggerListener listener;
	private SipCallSession session;

	public InCallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		remoteText = new TextView(context);
		stateText = new TextView(context);
		addView(remoteText);
		addView(stateText);
		setOnClickListener(this);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	/** Shows the call, or nothing for a null one. */
	public void setCallState(SipCallSession session) {
		this.session = session;
		if (session == null) {
			remoteText.setText("");
			stateText.setText("");
			return;
		}
		callState = session.getCallState();
		remoteText.setText(session.getRemoteContact());
		stateText.setText(STATE_WORDS[callState]);
	}

	public void onClick(View v) {
		if (listener != null && session != null) {
			listener.onTrigger(session);
		}
	}
}
