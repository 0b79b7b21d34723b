/*
 * Lists phonebook contacts that have a phone number, sorted by name, and filters the list by the
 * search text. loadContacts refills the shared contactItems list from the contacts provider.
 * onResume rebinds that list to the view unless ContactDetails.skipRefresh shows the user is
 * returning from a contact's details; in that case the flag is cleared and the current list and
 * search text stay. Each resume also records this tab in settings, and onTextChanged turns search
 * text into a list filter.
 */
package com.dravelin.app.ui;

import android.app.Activity;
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
import com.dravelin.app.utils.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsAc extends Activity implements TextWatcher {

    EditText searchField;
    ListView contactList;
    Button addContactButton;
    Button allContactsButton;
    Button favContactsButton;
    TextView favEmptyView;
    InputMethodManager inputMethodManager;
    /**
     * onCreate and onResume both reset these mode flags to the all-contacts state.
     */
    boolean allContacts = false;
    boolean favoritesOnly = false;
    boolean searchActive = false;

    /**
     * Each row maps "nameView" to the display name and "numberView" to the contact id, not to a
     * phone number.
     */
    public void loadContacts(){

        contactItems.clear();

        // Any failure is swallowed, leaving whatever rows were added before it.
        try {

            String where = null;
            String whereNameParam[] = null;

            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            ContentResolver cr = getContentResolver();
            // A null selection returns every contact, ordered by display name with locale-aware
            // collation.
            Cursor resultCursor = cr.query(uri, null, where , whereNameParam, "display_name COLLATE LOCALIZED ASC");

            while (resultCursor.moveToNext()) {

                this.contactId = resultCursor.getString(resultCursor.getColumnIndex(ContactsContract.Contacts._ID));
                this.displayName = resultCursor.getString(resultCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // Contacts without a phone number or without a display name are dropped.
                int hasPhoneNumber = Integer.parseInt(resultCursor.getString(resultCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
 
                if (hasPhoneNumber > 0 && this.displayName != null) {
                    Map row = new HashMap();
                    row.put("nameView", this.displayName);
                    row.put("numberView", this.contactId);
                    contactItems.add(row);
                }
            }
            resultCursor.close();

        } catch(Exception ex) {}
    }

    /**
     * The parameter hides the contactList field, so the ListView is reached through this. An empty
     * list shows favEmptyView in place of the list.
     */
    protected void showContacts(ArrayList contactList) {

        SimpleAdapter contactAdapter = new SimpleAdapter(this, contactList, R.layout.aa_simple_list_item, new String[] {"nameView", "numberView"}, new int[] {R.id.txt_contactname, R.id.txt_contactid});
        this.contactList.setAdapter(contactAdapter);
        if (contactList.size() == 0) {
            favEmptyView.setVisibility(View.VISIBLE);
            this.contactList.setVisibility(View.GONE);
        }
        else {
            favEmptyView.setVisibility(View.GONE);
            this.contactList.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed(){
        searchActive = false;
        // Back is handed to the parent activity, so this screen must be hosted inside one.
        getParent().onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa_contact_list);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchField = (EditText) findViewById(R.id.et_contact_search);
        contactList = (ListView) findViewById(R.id.list_contact);
        addContactButton = (Button) findViewById(R.id.btn_add_contact);
        allContactsButton = (Button) findViewById(R.id.allcontacts);
        favContactsButton = (Button) findViewById(R.id.favcontacts);
        favEmptyView =(TextView) findViewById(R.id.fav_contact);

        searchField.addTextChangedListener(new ContactSearchWatcher(this));

        addContactButton.setOnClickListener(new AddContactClickListener(this));
        favContactsButton.setOnClickListener(new FavContactsClickListener(this));

        allContacts = true;
        favoritesOnly = false;

        contactList.setOnItemClickListener(itemClickListener);
        contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // With text filtering on, setFilterText runs the adapter's own filter over the rows.
        contactList.setTextFilterEnabled(true);
        contactList.setVerticalFadingEdgeEnabled(true);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Empty text clears the filter so the full list returns.
        if (s.toString().length() == 0) {
            contactList.clearTextFilter();
        }
        else {
            contactList.setFilterText(s.toString());
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    String contactId;
    String displayName;
    /**
     * Refilled in place by loadContacts, so adapters built on this list see the new rows.
     */
    ArrayList contactItems = new ArrayList();

    @Override
    protected void onResume() {
        super.onResume();

        // skipRefresh is set by ContactDetails.onCreate; skipping keeps the list and search text
        // as they were.
        if (ContactDetails.skipRefresh == false) {
            searchField.setText("");
            Contact_add.contactAdded = false;
            allContacts = true;
            favoritesOnly = false;
            searchActive = false;
            loadContacts();

            // Set only after loading finishes.
            searchActive = true;

            // Unlike showContacts, this leaves favEmptyView and the list's visibility unchanged,
            // so an empty result shows an empty list.
            SimpleAdapter contactAdapter = new SimpleAdapter(this, contactItems, R.layout.aa_simple_list_item, new String[] {"nameView", "numberView"}, new int[] {R.id.txt_contactname, R.id.txt_contactid});
            contactList.setAdapter(contactAdapter);
        }
        else {
            ContactDetails.skipRefresh = false;
        }
        SettingsStore prefs = new SettingsStore(this.getApplicationContext());
        // "2" records this tab; CallLogsActivity writes "0".
        prefs.putString("tab_num","2");

    }

    private final AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(this);
}
