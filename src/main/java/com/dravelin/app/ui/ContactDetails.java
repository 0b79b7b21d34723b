/*
 * Shows one phonebook contact: its phone numbers with type labels, its photo and whether it is
 * starred. onCreate takes the contact name and id from the intent or saved state, finds the views
 * and calls loadDetails. loadDetails reads every phone row of that contact and fills the list.
 * When the contact has more than one number, it also fills the static phoneNumbers and lookupKeys
 * arrays in row order. Setting skipRefresh in onCreate tells ContactsAc.onResume to keep its list
 * when the user comes back, and ContactsAc clears the flag again.
 */
package com.dravelin.app.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravelin.app.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactDetails extends Activity {

    TextView nameView;
    TextView headerView;
    ImageView photoView;
    ListView detailsList;
    ImageView backButton;
    Bundle extras;

    String contactId;
    String number;
    String contactName;
    String lookupKey;
    String displayName;
    String starred;

    ImageView favouriteView;

    private RegistrationState accountChooser;
    /**
     * Index i of both arrays belongs to the same phone row. They are written only when the contact
     * has more than one number; otherwise, being static, they keep their earlier contents.
     */
    private static String[] phoneNumbers;
    private static String[] lookupKeys;
    public static boolean detailsActive = false;
    /**
     * Read and cleared by ContactsAc.onResume.
     */
    public static boolean skipRefresh = false;

    Bitmap photo = null;

    ArrayList detailItems = new ArrayList();

    /**
     * Queries the phone rows whose CONTACT_ID equals id.
     */
    protected void loadDetails(String id) {

        Cursor numbers = getApplicationContext().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID +" = ?", new String[] { id }, null);
        int numCount = numbers.getCount();
        int ctr = 0;

        if (numCount > 1) {
            phoneNumbers = new String[numCount];
            lookupKeys = new String[numCount];
        }

        while (numbers.moveToNext()) {

            // These fields are overwritten on each row, so after the loop they hold the last row's
            // values; starred is read after the loop.
            number = numbers.getString(numbers.getColumnIndex(Phone.NUMBER));
            lookupKey = numbers.getString(numbers.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
            displayName = numbers.getString(numbers.getColumnIndex(Phone.DISPLAY_NAME));
            starred = numbers.getString(numbers.getColumnIndex(Phone.STARRED));
            String numbertype = numbers.getString(numbers.getColumnIndex(Phone.TYPE));

            Map row = new HashMap();
            // Codes follow Phone's TYPE constants (0 custom, 1 home, 2 mobile, 3 work, 4 work fax,
            // 5 home fax, 6 pager, 7 other, 8 callback). Any other code leaves typeView out of the
            // row.
            if (numbertype.equals("2"))
                row.put("typeView", "Mobile");
            else if (numbertype.equals("1"))
                row.put("typeView", "Home");
            else if (numbertype.equals("3"))
                row.put("typeView", "Work");
            else if (numbertype.equals("4"))
                row.put("typeView", "Work Fax");
            else if (numbertype.equals("5"))
                row.put("typeView", "Home Fax");
            else if (numbertype.equals("6"))
                row.put("typeView", "Pager");
            else if (numbertype.equals("7"))
                row.put("typeView", "Other");
            else if (numbertype.equals("8"))
                row.put("typeView", "Callback");
            else if (numbertype.equals("0"))
                row.put("typeView", "Custom");

            row.put("numberView", number);
            detailItems.add(row);
            String[] from = { "typeView", "numberView" };

            int[] to = { R.id.contact_detail_type, R.id.contact_detail_number };

            // A new adapter over the growing list is set on each pass; the last one covers every
            // row.
            SimpleAdapter adapter = new SimpleAdapter(this, detailItems, R.layout.contact_details_item, from, to);

            detailsList.setAdapter(adapter);

            // ctr counts stored rows, so with three numbers it takes 0, 1 and 2 and stays within
            // the array length.
            if (numbers.getCount() > 1) {
                phoneNumbers[ctr] = number;
                lookupKeys[ctr] = lookupKey;
                ctr++;
            }
        }
        try {
            // A non-numeric id throws here, and the catch skips both the photo and the star.
            Uri uri  = ContentUris.withAppendedId(Contacts.CONTENT_URI  , Integer.parseInt(id));
            InputStream input = Contacts.openContactPhotoInputStream(getApplicationContext().getContentResolver(), uri);
            // A null stream means the contact has no photo, and the default background stays.
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
                input.close();
                BitmapDrawable contactImage = new BitmapDrawable(photo);
                photoView.setBackgroundDrawable(contactImage);
            }

            // If the cursor had no rows, starred is still null, and the exception is caught below.
            if (starred.equals("1")) {
                favouriteView.setBackgroundResource(android.R.drawable.star_big_on);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        numbers.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_details);
        // Set before the list is shown, so ContactsAc skips its reload when the user returns.
        skipRefresh = true;
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
            if (extras == null) {
                contactName = null;
            } else {
                contactName = extras.getString("contact_name");
                contactId = extras.getString("contact_id");
            }
        } else {
            contactName = (String) savedInstanceState.getSerializable("contact_name");
            contactId = (String) savedInstanceState.getSerializable("contact_id");
        }

        accountChooser = (RegistrationState) findViewById(R.id.accountChooserButton_contact_details);
        photoView = (ImageView) findViewById(R.id.contact_photo);
        nameView = (TextView) findViewById(R.id.contact_name);
        headerView = (TextView) findViewById(R.id.contact_detail_header);
        favouriteView = (ImageView) findViewById(R.id.cb_favourite);
        detailsList = (ListView) findViewById(R.id.list_contactdetails);
        backButton = (ImageView) findViewById(R.id.contact_back);
        // The header name comes from the intent rather than from the query.
        nameView.setText(contactName);

        detailsList.setOnItemClickListener(itemClickListener);
        detailsList.setVerticalFadingEdgeEnabled(true);

        loadDetails(contactId);

        backButton.setOnClickListener(new ContactBackClickListener(this));

        favouriteView.setOnClickListener(new FavouriteClickListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact_name", contactName);
        outState.putString("contact_id", contactId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared whenever this screen resumes.
        detailsActive = false;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new ContactNumberClickListener(this);
}
