/*
 * Stands in for the contacts and call-log providers in tests: install creates one in-memory
 * database holding both tables and registers this class under both authorities, the add methods
 * insert rows, and query routes each request by authority and path. The database is a static
 * field, so both registered provider instances read the same rows, and install must run before the
 * add methods or any query.
 */
package com.lanveno.vservice.call;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Contacts and call-log providers for tests: an in-memory SQLite table per provider, queried
 * with the app's own projection, selection and sort order.
 */
public class FakeProvider extends ContentProvider {
    /**
     * Shared by every provider instance; replaced, and so emptied, on each install.
     */
    static SQLiteDatabase db;

    /** Registers both providers over empty tables. */
    public static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
                + " contact_id TEXT, photo_id INTEGER, sort_key TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type TEXT,"
                + " date INTEGER, subscription_id TEXT)");
        Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakeProvider.class, CallLog.AUTHORITY);
    }

    public static void addContact(String name, String number, String sortKey) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", number);
        // The contact id comes from the number's hash, so two contacts added with the same number
        // share one contact id.
        v.put("contact_id", String.valueOf(number.hashCode()));
        v.put("photo_id", 0);
        v.put("sort_key", sortKey);
        db.insert("data", null, v);
    }

    public static void addCall(String number, int type, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        // The type is stored as text, so 1 is written as "1"; name and subscription_id stay null.
        v.put("type", String.valueOf(type));
        v.put("date", date);
        db.insert("calls", null, v);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            // Call-log queries go straight to the calls table with the caller's projection,
            // selection and sort order.
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }
        // A phone lookup matches data1 exactly against the last path segment, so a URI ending in
        // /phone_lookup/100 finds the contact whose number is "100", and always reports type 2 and
        // an empty label.
        if (uri.getPath().startsWith("/phone_lookup/")) {
            return db.rawQuery("SELECT _id, data1 AS number, display_name, 2 AS type, '' AS label FROM data"
                    + " WHERE data1 = ?", new String[]{uri.getLastPathSegment()});
        }
        // Every other contacts URI reads the data table.
        return db.query("data", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes through the resolver are ignored; tests fill the tables only with the static add
        // methods.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
