package com.dravelin.app.ui;

import android.app.Activity;
import android.view.View;

/**
 * Sets up the dialer's keys: each gets its art, its key code as tag, and its listeners.
 */
class DialerButtons {

	static void setupButton(Activity activity, int id, int drawable, int tag, View.OnClickListener listener) {
		View button = activity.findViewById(id);
		button.setBackgroundResource(drawable);
		button.setTag(tag);
		button.setOnClickListener(listener);
	}

	static void setupImageButton(Activity activity, int id, int drawable, int tag, View.OnClickListener listener) {
		setupButton(activity, id, drawable, tag, listener);
	}

	static void setupLongClickButton(Activity activity, int id, int drawable, int tag, View.OnClickListener listener, View.OnLongClickListener longListener) {
		setupButton(activity, id, drawable, tag, listener);
		activity.findViewById(id).setOnLongClickListener(longListener);
	}
}
