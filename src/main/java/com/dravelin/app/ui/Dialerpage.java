/*
 * Dialer keypad screen that builds a number in a non-focusable field and asks the SIP service to
 * place a call with it. onCreate stores the configured header and footer text in shared
 * preferences, shows them, and wires every keypad button to one shared click listener plus a
 * long-click listener on delete. onResume looks up the registration widget again, may start a
 * background task after a finished call, and restores a number that was saved under "number".
 * Several views and flags are public static, so code outside this class can reach them without a
 * reference to the activity; they point at the views of the latest onCreate or onResume.
 */
package com.dravelin.app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.app.R;
import com.dravelin.app.api.SipProfile;
import com.dravelin.app.config.SipAccountConfig;
import com.dravelin.app.utils.AppLog;
import com.dravelin.app.utils.SettingsStore;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class Dialerpage extends Activity {

	/**
	 * Reassigned on every onCreate, so these always refer to the most recently created dialer's
	 * views.
	 */
	public static TextView balanceView;
	public static TextView footerView;
	public static TextView headerView;
	private SharedPreferences prefs;
	/**
	 * Loaded from the "balance" setting in onCreate, with an empty string when none is stored.
	 */
	public static String balance;
	public static String pendingText;

	private InputMethodManager inputMethodManager;
	SettingsStore settings;
	SipProfile sipProfile;

	public static EditText dialNumberField;

	public static boolean dialingEnabled = false;
	/**
	 * Assigned in onResume; placeCall reads its status text, so it expects onResume to have run
	 * first.
	 */
	public static RegistrationState registrationState;

	/**
	 * One listener instance per activity, shared by all keypad buttons; each button is told apart
	 * by the integer passed to DialerButtons.
	 */
	private final View.OnClickListener keypadClickListener = new DialerKeypadClickListener(this);
	private final View.OnLongClickListener deleteLongClickListener = new DialerDeleteLongClickListener(this);

	@Override
	public void onBackPressed() {
		// Back is handed to the hosting parent activity, so this screen expects to run embedded in
		// another activity.
		super.getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the system keyboard hidden, because digits come from the on-screen keypad.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 setContentView(R.layout.aa_dialer);
		balanceView = (TextView) findViewById(R.id.balance);
		footerView = (TextView) findViewById(R.id.footer);
		headerView = (TextView) findViewById(R.id.AppHeader);

		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

		// read the values from preferance
		prefs = getApplicationContext().getSharedPreferences("headerkey", Context.MODE_PRIVATE);
		// prefs ends up on the "footerkey" file, and both the header and the footer are written to
		// and read from that one file.
		prefs = getApplicationContext().getSharedPreferences("footerkey", Context.MODE_PRIVATE);
		// Only non-empty config text overwrites the stored value, so an empty header in the config
		// keeps whatever was saved before.
		if (SipAccountConfig.headerText.length() != 0 && !SipAccountConfig.headerText.equals(null)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("header", SipAccountConfig.headerText);
			editor.commit();
		}

		if (SipAccountConfig.footerText.length() != 0 && !SipAccountConfig.footerText.equals(null)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("footer", SipAccountConfig.footerText);
			editor.commit();
		}

		// A missing key yields an empty string, which is trimmed and shown as a blank header.
		headerView.setText(prefs.getString("header", "").trim());
		footerView.setText(prefs.getString("footer", "").trim());
		settings = new SettingsStore(Dialerpage.this);
		balance = settings.getString("balance", "");
		dialNumberField = (EditText) findViewById(R.id.screen_tab_dialer_editText_number);
		// The field can't take focus, so tapping it doesn't raise the keyboard; its text changes
		// through the keypad, the watcher and restored numbers.
		dialNumberField.setFocusable(false);
		dialNumberField.setFocusableInTouchMode(false);

		dialNumberField.addTextChangedListener(new DialNumberWatcher(this));
		// Digits 0 to 9 get their own value as the tag; star is 10, pound 11, the call and
		// add-contact images 13 and 14, delete 15.
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_0, R.drawable.dial_num_0, 0, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_1, R.drawable.dial_num_1, 1, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_2, R.drawable.dial_num_2, 2, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_3, R.drawable.dial_num_3, 3, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_4, R.drawable.dial_num_4, 4, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_5, R.drawable.dial_num_5, 5, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_6, R.drawable.dial_num_6, 6, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_7, R.drawable.dial_num_7, 7, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_8, R.drawable.dial_num_8, 8, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_9, R.drawable.dial_num_9, 9, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_star, R.drawable.dial_num_star, 10, keypadClickListener);
		DialerButtons.setupButton(this, R.id.screen_tab_dialer_button_sharp, R.drawable.dial_num_pound, 11, keypadClickListener);

		DialerButtons.setupImageButton(this, R.id.screen_tab_dialer_button_audio, R.drawable.sel_keypad_call_icon, 13, keypadClickListener);
		DialerButtons.setupImageButton(this, R.id.screen_tab_dialer_button_video, R.drawable.sel_keypad_add_contact, 14, keypadClickListener);

		DialerButtons.setupLongClickButton(this, R.id.screen_tab_dialer_button_del, R.drawable.sel_keypad_clear, 15, keypadClickListener, deleteLongClickListener);
	}

	@Override
	public void onResume() {
		// The hidden-keyboard mode is applied again on each resume, before the superclass resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
		registrationState = (RegistrationState) findViewById(R.id.accountChooserButton);

		// The call button is made clickable on every resume, whatever state it was left in.
		findViewById(R.id.screen_tab_dialer_button_audio).setClickable(true);

		// Matches the exact label "Registered". The call_ended flag is cleared before the task
		// starts, so each ended call triggers one background run; the balance shown is
		// SipAccountConfig.balanceText at that moment.
		if (registrationState.statusText.getText().equals("Registered") && (!HomeSIP.sipEnabled)) {
			if (settings.getBoolean("call_ended", false)) {
				settings.putBoolean("call_ended", false);
				runInBackground();
				balanceView.setText(SipAccountConfig.balanceText);
			}
			
		}

		// Dismiss keyboard if any.
		if (this.inputMethodManager != null) {
			this.inputMethodManager.hideSoftInputFromWindow(dialNumberField.getWindowToken(), 0);
		}

		// A local SettingsStore on the application context, separate from the settings field.
		SettingsStore settings = new SettingsStore(getApplicationContext());

		// The literal "null" marks no pending number and is written back after use, so a saved
		// number is restored once. Example: "(555) 123-45" becomes "555 12345"; spaces stay.
		String lastNumber = settings.getString("number", "null");
		if (!lastNumber.equals("null")) {
			dialNumberField.setText(lastNumber.replace("(", "").replace("/", "").replace(")", "").replace("N", "").replace(".", "").replace(";", "").replace("-", ""));
			// Puts the cursor after the last character.
			dialNumberField.setSelection(dialNumberField.getText().toString().length());
			settings.putString("number", "null");
		}

		// Stores "1" under "tab_num"; Exit_app reads this key on resume before replacing it.
		settings.putString("tab_num", "1");
	}

	// Dialer actions

	void placeCall(Bundle extras) {

		// With no bound service the call request is dropped without any message.
		if (HomeSIP.sipService == null) {
			return;
		}

		// Removes spaces, '+', ',', '#' and '*' but keeps parentheses. Example: "+1 (555) 123*"
		// becomes "1(555)123".
		String number = dialNumberField.getText().toString().trim().replace(" ", "").replace("+", "").replace(",", "").replace("#", "").replace("*", "");

		if (!TextUtils.isEmpty(number)) {
			// The field is cleared before the registration check, so an unregistered attempt also
			// empties it while the toast shows.
			dialNumberField.getText().clear();
			if (registrationState.statusText.getText().equals("Registered")) {
				try {
					// The flag is set before the request and stays set if makeCall throws.
					HomeSIP.sipReady = true;
					HomeSIP.sipService.makeCall(number, 1, extras);
				} catch (RemoteException e) {
					AppLog.e("DialerFragment", "Service can't be called to make the call");
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void dialCurrentNumber() {
		// Marked connected before placeCall, even when placeCall returns without calling.
		HomeSIP.connected = true;
		placeCall(null);
	}

	void appendDigit(String digit) {
		// Insertion is allowed while the length is at most 24, so the field can reach 25
		// characters; at 25 further keys are ignored.
		if (dialNumberField.getText().toString().length() <= 24) {
			// Inserts at the cursor rather than at the end, then moves the cursor one place, which
			// assumes a single-character digit.
			int selectedIndex = dialNumberField.getSelectionStart();
			StringBuffer updatedDigit = new StringBuffer(dialNumberField.getText().toString());
			updatedDigit.insert(selectedIndex, digit);
			dialNumberField.setText(updatedDigit.toString());
			dialNumberField.setSelection(selectedIndex + 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 is read as a contact URI with ContactsContract columns; other codes and
		// cancelled results change nothing.
		case 0:
			if (resultCode == RESULT_OK) {

				String contactNumber = "";
				// managedQuery ties the cursor to the activity lifecycle, so it isn't closed here.
				Cursor cursor = managedQuery(data.getData(), null, null, null, null);
				while (cursor.moveToNext()) {

					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

					String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// HAS_PHONE_NUMBER "1" is turned into "true" so parseBoolean can test it.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}

					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
						while (phones.moveToNext()) {
							// Each phone row overwrites contactNumber, so the last number of the
							// contact is the one used.
							contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
					}

					// Strips punctuation but not spaces. Example: "+1 (555) 010-2000" becomes "1
					// 555 0102000"; placeCall later removes the spaces.
					contactNumber = contactNumber.replace("+", "").replace("(", "").replace("/", "").replace(")", "").replace("N", "").replace(",", "").replace(".", "").replace("*", "").replace(";", "").replace("#", "").replace("-", "");

					dialNumberField.setText(contactNumber);
					// Unlike onCreate, a picked contact leaves the field focusable.
					dialNumberField.setFocusable(true);
					dialNumberField.setSelection(dialNumberField.getText().length());

				}

			}

			break;

		}
	}

	private void runInBackground() {
		// CallEndedTask runs on a new thread and gets this activity as its reference.
		new Thread(new CallEndedTask(this)).start();
	}
}
