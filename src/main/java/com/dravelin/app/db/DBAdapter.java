/*
 * Creates the SQLite file and opens it. The file holds an accounts table, which DBProvider reads
 * and writes, and a call-log table, which this class uses directly. open must run before
 * insertCallLog or getCallLogs, because db stays null until then. close closes the helper's
 * database.
 */
package com.dravelin.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's database: the accounts that DBProvider serves and the local call log.
 */
public class DBAdapter {
    static final String DATABASE_NAME = "dravelin.db";
    static final String ACCOUNTS_TABLE = "accounts";
    static final String CALLLOGS_TABLE = "calllogs";

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // This is schema version 1. Because onUpgrade is empty, raising the number would keep
            // the existing tables unchanged.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These column names must equal SipProfile's FIELD_ constants, because the provider
            // passes the profile's values straight to them.
            db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, brand_pin TEXT, reg_uri TEXT, reg_timeout INTEGER, rtp_port INTEGER, retries INTEGER, caller_id TEXT, proxy TEXT)");
            db.execSQL("CREATE TABLE " + CALLLOGS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, start INTEGER, duration INTEGER, type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        // The application context is used so that the helper does not keep an activity alive.
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    public DBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** Adds one call: type 1 incoming, 2 outgoing, 3 missed; start in ms, duration in s. */
    public long insertCallLog(String number, long start, long duration, int type) {
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        cv.put("start", start);
        cv.put("duration", duration);
        cv.put("type", type);
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return db.insert(CALLLOGS_TABLE, null, cv);
    }

    /**
     * The calls with this number, newest first, or every call when the number is empty. Each row
     * is a list: id, number, start ms, duration s, type.
     */
    public ArrayList getCallLogs(String number) {
        // Null and "" both select every row; otherwise the number must match exactly, bound as an
        // argument.
        boolean all = number == null || number.length() == 0;
        Cursor c = db.query(CALLLOGS_TABLE, new String[] {"id", "number", "start", "duration", "type"},
                all ? null : "number = ?", all ? null : new String[] {number}, null, null, "start DESC");
        ArrayList rows = new ArrayList();
        while (c.moveToNext()) {
            ArrayList row = new ArrayList();
            // The id, start and duration come back as Long and the type as Integer, so readers
            // cast each entry by its position.
            row.add(c.getLong(0));
            row.add(c.getString(1));
            row.add(c.getLong(2));
            row.add(c.getLong(3));
            row.add(c.getInt(4));
            rows.add(row);
        }
        c.close();
        return rows;
    }
}
