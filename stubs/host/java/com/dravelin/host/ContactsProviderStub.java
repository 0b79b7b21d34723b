/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts). On a phone the
 * host system serves it; under Robolectric there is none, so this small provider over SQLite
 * answers what the contacts screens query, insert and update, with ContactsContract's column
 * names. Each raw contact is its own contact (no aggregation); no photos are stored.
 */
package com.dravelin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private static final int PHONE_LOOKUP = 3;
    private static final int RAW_CONTACTS = 4;
    private static final int DATA = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    private SQLiteOpenHelper helper;

    /** The tables: contacts (one per raw contact), their data rows, and a view of the phone rows. */
    static class ContactsDb extends SQLiteOpenHelper {
        ContactsDb(Context context) {
            // A null name keeps the database in memory, so contacts last only as long as this
            // provider, unlike the phone's stored contacts.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                    + " has_phone_number INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 TEXT)");
            db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contacts._id AS contact_id, data1, data2,"
                    + " CAST(contacts._id AS TEXT) AS lookup, display_name, starred"
                    + " FROM data JOIN contacts ON contacts._id = data.raw_contact_id"
                    + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new ContactsDb(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Not every SQLite that the host runs has the phone's LOCALIZED collation; NOCASE sorts names alike.
        String order = sortOrder == null ? null : sortOrder.replace("LOCALIZED", "NOCASE");
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                cursor = db.query("contacts", projection, selection, selectionArgs, null, null, order);
                break;
            case PHONES:
                cursor = db.query("phones", projection, selection, selectionArgs, null, null, order);
                break;
            case PHONE_LOOKUP:
                // Matches only a stored number equal to the path segment, unlike the real phone
                // lookup, which also matches numbers written in other formats.
                cursor = db.query("phones", projection, "data1 = ?", new String[] { uri.getLastPathSegment() }, null, null, order);
                break;
            default:
                // contacts/<id>/photo among them: no photos are stored, so there is nothing to open.
                return null;
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                // The given values are dropped and an empty contact is made, whereas the real
                // provider stores a raw contact's account fields.
                id = db.insert("contacts", "display_name", new ContentValues());
                break;
            case DATA:
                id = db.insert("data", null, values);
                String[] contact = { values.getAsString(ContactsContract.Data.RAW_CONTACT_ID) };
                String mimetype = values.getAsString(ContactsContract.Data.MIMETYPE);
                ContentValues change = new ContentValues();
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    change.put(ContactsContract.Contacts.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    change.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
                }
                if (change.size() > 0) {
                    db.update("contacts", change, "_id = ?", contact);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = helper.getWritableDatabase().update("contacts", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No caller deletes contacts");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the real provider returns the MIME type of contacts,
        // data and phone rows.
        return null;
    }
}
