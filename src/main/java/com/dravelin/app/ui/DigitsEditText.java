/*
 * EditText for dialpad digits that keeps the soft keyboard down while in digits mode and allows
 * text selection only in text mode. The constructor looks up setShowSoftInputOnFocus by reflection
 * on Jelly Bean and later, then enters digits mode. setDigitsMode changes input type, text size
 * and that focus flag, and focus, layout and touch callbacks all call updateSoftInput so the
 * keyboard is hidden again in digits mode. Accessibility text changes are reported as one
 * character added or removed, and focus events are not sent.
 */
package com.dravelin.app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.internal.utils.UtilityWrapper;
import com.dravelin.app.R;
import com.dravelin.app.utils.ApiCompat;

import java.lang.reflect.Method;

public class DigitsEditText extends EditText {
	/**
	 * Null until the first setDigitsMode call, so that call always applies its settings.
	 */
	private Boolean digitsMode = null;
	/**
	 * Stays null below Jelly Bean or when the lookup throws; applyShowSoftInputOnFocus then does
	 * nothing.
	 */
	private Method setShowSoftInputOnFocusMethod = null;

	public DigitsEditText(Context context) {
		this(context, null);
	}

	public DigitsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (ApiCompat.isAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
			try {
				// Looked up from getClass() upward, so subclasses still find the inherited method.
				setShowSoftInputOnFocusMethod = UtilityWrapper.safelyGetSuperclassMethod(getClass(), "setShowSoftInputOnFocus", boolean.class);
			} catch (RuntimeException e) {
				// ignore exception
			}
		}
		// Passes false so construction never forces the keyboard open.
		setDigitsMode(true, false);
	}

	public DigitsEditText(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed on; this delegates to the two-argument constructor.
		this(context, attrs);
	}

	private void updateSoftInput(boolean force) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Unboxes digitsMode, which the constructor has already set.
			if (digitsMode) {
				if (imm.isActive(this)) {
					// Hides only when this view holds the input method, leaving other views'
					// keyboards alone.
					imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
				}
			} else if (force) {
				// In text mode the keyboard is shown only when the caller forces it.
				imm.showSoftInput(this, 0);
			}
		}
	}

	private void applyShowSoftInputOnFocus(boolean show) {
		if (setShowSoftInputOnFocusMethod != null) {
			UtilityWrapper.safelyInvokeMethod(setShowSoftInputOnFocusMethod, this, show);
		}
	}

	public synchronized void setDigitsMode(boolean on, boolean updateShowSoftInput) {
		// An unchanged mode skips reconfiguration, but updateSoftInput below still runs.
		if (digitsMode == null || digitsMode != on) {
			digitsMode = on;
			// Focus brings up the keyboard only in text mode.
			applyShowSoftInputOnFocus(!on);
			if (on) {
				// setRawInputType changes the reported input type without replacing the key
				// listener, unlike setInputType in text mode.
				setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dialpad_digits_text_size));
			} else {
				setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				// Text mode uses a fixed 14sp; digits mode uses the dimension resource in pixels.
				setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
		updateSoftInput(updateShowSoftInput);
	}

	@Override
	public boolean isTextSelectable() {
		// False while the mode is unset or digits mode is on.
		return digitsMode != null && !digitsMode;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			updateSoftInput(false);
		} else {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive(this)) {
				imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Hides a keyboard that appeared during layout while in digits mode.
		updateSoftInput(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		updateSoftInput(false);
		return result;
	}

	@Override
	public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
		// Text changes are reported as a single added or removed character;
		// focus events are not reported at all.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
			final int added = event.getAddedCount();
			final int removed = event.getRemovedCount();
			// fromIndex is the length of the text before the change. Example: "123" plus "4"
			// reports one addition at index 3; deleting from "1234" reports one removal at index
			// 3; equal counts send nothing.
			final int fromIndex = event.getBeforeText().length();

			if (added > removed) {
				event.setRemovedCount(0);
				event.setAddedCount(1);
				event.setFromIndex(fromIndex);
			} else if (removed > added) {
				event.setRemovedCount(1);
				event.setAddedCount(0);
				event.setFromIndex(fromIndex - 1);
			} else {
				return;
			}
		} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			return;
		}

		super.sendAccessibilityEventUnchecked(event);
	}
}
