/*
 * Exposes the accounts table through a content URI. The matcher tells the list URI from the
 * single-row URI, and where and args turn a single-row URI into an id condition placed ahead of
 * the caller's own selection and arguments. Query, update and delete all go through that pair,
 * while insert ignores the URI's shape and replaces any row that has the same id. Each write
 * notifies observers of the URI it was given, and query ties its cursor to its URI so that the
 * cursor is told of those changes.
 */
package com.dravelin.app.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dravelin.app.api.SipProfile;

/**
 * Serves the SIP accounts: content://com.dravelin.app.db/accounts and .../accounts/ID.
 */
public class DBProvider extends ContentProvider {
    /**
     * Every column of the accounts table; SipProfile reads them by name, so their order does not
     * matter to it.
     */
    public static final String[] ACCOUNT_PROJECTION = {
        SipProfile.FIELD_ID, SipProfile.FIELD_USERNAME, SipProfile.FIELD_PASSWORD, SipProfile.FIELD_BRAND_PIN,
        SipProfile.FIELD_REG_URI, SipProfile.FIELD_REG_TIMEOUT, SipProfile.FIELD_RTP_PORT, SipProfile.FIELD_RETRIES,
        SipProfile.FIELD_CALLER_ID, SipProfile.FIELD_PROXY
    };

    private static final int ACCOUNTS = 1;
    private static final int ACCOUNT_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts", ACCOUNTS);
        // "#" matches only a numeric segment, so "accounts/abc" matches nothing, and where rejects
        // it as unknown.
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts/#", ACCOUNT_ID);
    }

    private DBAdapter.DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DBAdapter.DatabaseHelper(getContext());
        return true;
    }

    /** The selection, narrowed to the row id when the URI names one. */
    private String where(Uri uri, String selection) {
        if (MATCHER.match(uri) == ACCOUNT_ID) {
            // The caller's selection goes in parentheses so that an OR inside it cannot escape the
            // id condition. Example: "username = ?" on accounts/7 becomes "id = ? AND (username =
            // ?)".
            return selection == null ? "id = ?" : "id = ? AND (" + selection + ")";
        }
        if (MATCHER.match(uri) != ACCOUNTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return selection;
    }

    /** The selection's arguments, with the row id first when the URI names one. */
    private String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != ACCOUNT_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        // The id goes first because it fills the first placeholder in where's text. Example:
        // {"bob"} on accounts/7 gives {"7", "bob"}.
        all[0] = String.valueOf(ContentUris.parseId(uri));
        for (int i = 0; i < n; i++) {
            all[i + 1] = selectionArgs[i];
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(DBAdapter.ACCOUNTS_TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE turns an insert that carries an existing id into a replacement of that
        // row; values without an id get the next id SQLite assigns.
        long id = helper.getWritableDatabase().insertWithOnConflict(DBAdapter.ACCOUNTS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(SipProfile.contentUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(DBAdapter.ACCOUNTS_TABLE, values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(DBAdapter.ACCOUNTS_TABLE, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI that does not name a single row reports the directory type, unknown URIs
        // included.
        return MATCHER.match(uri) == ACCOUNT_ID ? "vnd.android.cursor.item/vnd.dravelin.account" : "vnd.android.cursor.dir/vnd.dravelin.account";
    }
}
