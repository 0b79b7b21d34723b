/*
 * Maps one account row to fields and back. The cursor constructor fills the fields by column name,
 * and toContentValues writes them out again under the same names. getProfileFromDbId queries
 * DBProvider's single-row URI and builds the profile from the first row. A field keeps its default
 * when its column is missing from the projection or is null.
 */
package com.dravelin.app.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account as stored by DBProvider: one row of the accounts table.
 */
public class SipProfile {
    public static final String AUTHORITY = "com.dravelin.app.db";
    /**
     * DBProvider's matcher answers this URI for the list, and for a single row once an id is
     * appended.
     */
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/accounts");

    public static final String FIELD_ID = "id";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_BRAND_PIN = "brand_pin";
    public static final String FIELD_REG_URI = "reg_uri";
    public static final String FIELD_REG_TIMEOUT = "reg_timeout";
    public static final String FIELD_RTP_PORT = "rtp_port";
    public static final String FIELD_RETRIES = "retries";
    public static final String FIELD_CALLER_ID = "caller_id";
    public static final String FIELD_PROXY = "proxy";

    public long id = -1L;
    public String username;
    public String password;
    public String brandPin;
    public String registrarUri;
    /**
     * These defaults (expiry 1800, RTP port 4000, retries 5) remain whenever the row holds no
     * value for them.
     */
    public int expiry = 1800;
    public int rtpPort = 4000;
    public int retries = 5;
    public String callerId;
    public String[] outboundProxies;

    public SipProfile() {
    }

    SipProfile(Cursor c) {
        for (int i = 0; i < c.getColumnCount(); i++) {
            String col = c.getColumnName(i);
            // A null column is skipped so its default stays; a null proxy column therefore leaves
            // outboundProxies null instead of being split.
            if (c.isNull(i)) {
                continue;
            }
            // Columns with other names are ignored. The proxy text "a|b" splits into {"a", "b"},
            // and the pipe is escaped because split takes a regular expression.
            if (FIELD_ID.equals(col)) id = c.getLong(i);
            else if (FIELD_USERNAME.equals(col)) username = c.getString(i);
            else if (FIELD_PASSWORD.equals(col)) password = c.getString(i);
            else if (FIELD_BRAND_PIN.equals(col)) brandPin = c.getString(i);
            else if (FIELD_REG_URI.equals(col)) registrarUri = c.getString(i);
            else if (FIELD_REG_TIMEOUT.equals(col)) expiry = c.getInt(i);
            else if (FIELD_RTP_PORT.equals(col)) rtpPort = c.getInt(i);
            else if (FIELD_RETRIES.equals(col)) retries = c.getInt(i);
            else if (FIELD_CALLER_ID.equals(col)) callerId = c.getString(i);
            else if (FIELD_PROXY.equals(col)) outboundProxies = c.getString(i).split("\\|");
        }
    }

    public String getUsername() {
        return username;
    }

    /** Every field, the id included when it is set; proxies are joined with "|". */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // An unset id (-1) is left out so that the database assigns one. When an id is present,
        // DBProvider's insert replaces the row that has it.
        if (id != -1L) {
            cv.put(FIELD_ID, id);
        }
        cv.put(FIELD_USERNAME, username);
        cv.put(FIELD_PASSWORD, password);
        cv.put(FIELD_BRAND_PIN, brandPin);
        cv.put(FIELD_REG_URI, registrarUri);
        cv.put(FIELD_REG_TIMEOUT, expiry);
        cv.put(FIELD_RTP_PORT, rtpPort);
        cv.put(FIELD_RETRIES, retries);
        cv.put(FIELD_CALLER_ID, callerId);
        // Joining with "|" mirrors the split in the cursor constructor, so the list survives a
        // round trip as long as no entry contains a pipe.
        cv.put(FIELD_PROXY, outboundProxies == null ? null : TextUtils.join("|", outboundProxies));
        return cv;
    }

    /** The stored account with this id, or null when there is none. */
    public static SipProfile getProfileFromDbId(Context ctx, long accountId, String[] projection) {
        Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(contentUri, accountId), projection, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            // Only the first row is used. The finally block closes the cursor even when building
            // the profile throws.
            return c.moveToFirst() ? new SipProfile(c) : null;
        } finally {
            c.close();
        }
    }
}
