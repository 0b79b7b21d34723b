/*
 * Adds a new phonebook contact from a name and number typed into a form. onCreate builds the form
 * from the login layout, relabels it, hides login-only widgets and prefills the number field from
 * the intent or saved state. addContact inserts a raw contact and, for each non-null argument, a
 * name or phone data row, all in one batch. On success it sets contactAdded and closes the screen;
 * on failure it shows the error and stays open. Save and cancel are handled by listener classes
 * that receive this activity.
 */
package com.dravelin.app.ui;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.app.R;

import java.util.ArrayList;

public class Contact_add extends Activity {

	EditText nameField;
	EditText numberField;
	EditText brandPinField;

	TextView headerView;
	TextView nameLabel;
	TextView numberLabel;
	TextView brandPinLabel;

	Button submitButton;
	Button cancelButton;
	Button settingsButton;

	Bundle extras;

	private CheckBox showPasswordBox;

	InputMethodManager inputMethodManager;
	
	String number = "";
	
	/**
	 * Set true after a successful save; ContactsAc.onResume resets it to false.
	 */
	public static boolean contactAdded = false;
	
	protected void addContact(String name, String phoneNumber){
		ArrayList<ContentProviderOperation> ops =  new ArrayList<ContentProviderOperation>();
		
		// A null account type and name create a raw contact not tied to any sync account. This
		// insert must stay first in ops, because the rows below refer back to index 0.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
		            .withValue(RawContacts.ACCOUNT_NAME, null).build());
		
		if (name != null) {
		        // Back reference 0 fills RAW_CONTACT_ID with the id produced by operation 0 of
		        // this batch, so the name attaches to the raw contact inserted above.
		        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		        		.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
		        		.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
		        		.withValue(StructuredName.DISPLAY_NAME, name)
		        		.build());                
		}

		if(phoneNumber != null){
	        // Uses the same back reference for the phone row, stored with type mobile.
	        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
	                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
	                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
	                .build());
		}
		
		try {
			// On any exception the toast shows its message and the activity stays open with the
			// typed values, so the user can try again.
			this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			contactAdded = true;
			Toast.makeText(this.getApplicationContext(), "Contact added Successfully", Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this.getApplicationContext(), "Exception: "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This reuses the login layout with relabelled fields: the username field takes the name
		// and the password field the number.
		setContentView(R.layout.login);

		// The number is null when there are no extras; setText(null) then shows an empty field.
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			if (extras == null) {
				number = null;
			} else {
				number = extras.getString("STRING_NUMBER");
			}
		} else {
			number = (String) savedInstanceState
					.getSerializable("STRING_NUMBER");
		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		headerView = (TextView) findViewById(R.id.txt_loginheader);
		nameLabel = (TextView) findViewById(R.id.screen_identity_textView_impi);
		numberLabel = (TextView) findViewById(R.id.screen_identity_textView_password);
		brandPinLabel = (TextView) findViewById(R.id.screen_identity_text_brandpin);

		brandPinField = (EditText) findViewById(R.id.brandpin);
		nameField = (EditText) findViewById(R.id.screen_identity_editText_impi);
		numberField = (EditText) findViewById(R.id.screen_identity_editText_password);

		showPasswordBox = (CheckBox) findViewById(R.id.screen_identity_checkBox_showPassword);
		submitButton = (Button) findViewById(R.id.screen_identity_btnsubmit);
		cancelButton = (Button) findViewById(R.id.screen_identity_btncancel);
		settingsButton = (Button) findViewById(R.id.con_add_settings);
		settingsButton.setVisibility(View.INVISIBLE);

		TextView versionView = (TextView) findViewById(R.id.version);
		versionView.setVisibility(View.INVISIBLE);

		headerView.setText("Add Contact");
		headerView.setVisibility(View.VISIBLE);

		nameLabel.setText("Name");
		numberLabel.setText("Number");
		submitButton.setText("Save");

		// INVISIBLE keeps a widget's space in the layout, while GONE removes it.
		brandPinLabel.setVisibility(View.INVISIBLE);
		brandPinField.setVisibility(View.GONE);

		showPasswordBox.setVisibility(View.INVISIBLE);

		// A phone input type gives this field a phone keypad in place of the input type the layout
		// set.
		numberField.setInputType(InputType.TYPE_CLASS_PHONE);
		numberField.setText(number);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					nameField.getWindowToken(), 0);
		}

		submitButton.setOnClickListener(new SaveContactClickListener(this));

		cancelButton.setOnClickListener(new CancelAddContactClickListener(this));
	}
}
