/*
 * Contacts screen limited to starred contacts with a phone number, narrowed by text typed in the
 * search box. onResume reloads through loadFavorites unless ContactDetails.skipRefresh is set,
 * which it then clears, and binds the rows to a new SimpleAdapter. onTextChanged passes the search
 * text to the ListView filter. loadFavorites builds new public static lists and maps on each call,
 * so other classes see the latest load.
 */
package com.dravelin.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravelin.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

public class Favorites extends Activity implements TextWatcher {
	/**
	 * Sorted case-insensitively after loading, while contactIds keeps query order.
	 */
	public static ArrayList contactNames;
	public static ArrayList contactIds;

	/**
	 * Maps display name to contact id; a repeated name keeps the id of the last match.
	 */
	public static Hashtable nameToIdMap;

	public static Hashtable contactsMap;
	ListView contactList;
	Button favoritesButton;
	Button allContactsButton;
	Button addContactButton;
	EditText searchBox;

	private AlertDialog dialog = null;
	private static int selectedIndex = 0;

	String contactName;
	String phoneNumber;
	String contactId;
	String hasPhoneNumber;
	String starred;
	boolean favoritesOnly = false;
	boolean searchActive = false;
	InputMethodManager inputMethodManager;
	TextView titleLabel;

	private final AdapterView.OnItemClickListener itemClickListener = new FavoriteItemClickListener(Favorites.this);
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new FavoriteItemLongClickListener(Favorites.this);

	/**
	 * Rows of nameView and numberView; the same list instance is cleared and refilled on every
	 * load.
	 */
	ArrayList displayList = new ArrayList();

	public void loadFavorites() {

		Context context = this.getApplicationContext();
		// Cleared first so repeated loads don't duplicate rows.
		displayList.clear();
		try {
			Cursor cursor = null;
			{
				Uri uri = ContactsContract.Contacts.CONTENT_URI;
				String projection[] = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.STARRED };

				ContentResolver cr = context.getContentResolver();
				// Only visible-group contacts, ordered by localized display name, so rows follow
				// that order.
				cursor = cr.query(uri, projection, ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

				contactNames = new ArrayList();
				contactIds = new ArrayList();
				nameToIdMap = new Hashtable();
				contactsMap = new Hashtable();

				while (cursor.moveToNext()) {
					contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					starred = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));

					// A contact qualifies when HAS_PHONE_NUMBER is above zero and STARRED equals
					// 1.
					if (Integer.parseInt(hasPhoneNumber) > 0) {

						if (Integer.parseInt(starred) == 1) {

							// Query and loop for every phone number of the
							// contact
							Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);

							// Every phone row overwrites phoneNumber and contactName, so the last
							// row wins; with no rows the Contacts display name stays.
							while (phoneCursor.moveToNext()) {
								phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								contactName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
								phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							}
							// One entry per contact, however many numbers it has.
							if (contactName != null) {
								contactNames.add(contactName);
								contactIds.add(contactId);
								nameToIdMap.put(contactName, contactId);

								HashMap hm = new HashMap();
								hm.put("nameView", contactName);
								// numberView holds the contact id, so the second line of each row
								// shows the id.
								hm.put("numberView", contactId);
								displayList.add(hm);
							}
							if (phoneCursor != null) {
								phoneCursor.close();
							}
						}
					}

				}

				// Only contactNames is re-sorted; displayList and contactIds keep query order.
				Collections.sort(contactNames, new CaseInsensitiveComparator(this));

				if (cursor != null) {
					cursor.close();
				}

			}
		} catch (Exception ex) {

		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onBackPressed() {
		// Embedded, back is handed to the parent activity; opened on its own, it closes.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     setContentView(R.layout.aa_contact_list);
		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		searchBox = (EditText) findViewById(R.id.et_contact_search);

		contactList = (ListView) findViewById(R.id.list_contact);
		addContactButton = (Button) findViewById(R.id.btn_add_contact);
		// Hidden, though it still gets a click listener below.
		addContactButton.setVisibility(View.GONE);
		allContactsButton = (Button) findViewById(R.id.allcontacts);
		favoritesButton = (Button) findViewById(R.id.favcontacts);
		titleLabel = (TextView) findViewById(R.id.txt_label_contacts);
		titleLabel.setText("Favorites");

		searchBox.addTextChangedListener(this);
		addContactButton.setOnClickListener(new FavoritesAddClickListener(Favorites.this));
		// The all-contacts button gets ContactBackClickListener; favoritesButton gets no listener
		// in this class.
		allContactsButton.setOnClickListener(new ContactBackClickListener(Favorites.this));

		// The same flags are reset on every refresh in onResume.
		favoritesOnly = true;
		searchActive = false;
		contactList.setOnItemClickListener(itemClickListener);
		contactList.setOnItemLongClickListener(itemLongClickListener);

		contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Text filtering lets setFilterText in onTextChanged narrow the list through the adapter's
		// filter.
		contactList.setTextFilterEnabled(true);

	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// skipRefresh is one-shot: while set, the list and search text stay as they were, and it
		// is cleared for the next resume.
		if (!ContactDetails.skipRefresh) {
			searchBox.setText("");

			// A refresh also resets Contact_add.contactAdded.
			Contact_add.contactAdded = false;

			favoritesOnly = true;
			searchActive = false;
			loadFavorites();

			// A new adapter on every refresh maps nameView to txt_contactname and numberView to
			// txt_contactid.
			SimpleAdapter profileAdapter = new SimpleAdapter(this, displayList, R.layout.aa_simple_list_item, new String[] { "nameView", "numberView" }, new int[] { R.id.txt_contactname,
					R.id.txt_contactid });

			contactList.setAdapter(profileAdapter);
		} else {

			ContactDetails.skipRefresh = false;
		}
	}
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// An empty search clears the filter; any other text replaces it.
		if (s.toString().length() == 0) {
			contactList.clearTextFilter();

		} else {
			contactList.setFilterText(s.toString());
		}
	}
}
