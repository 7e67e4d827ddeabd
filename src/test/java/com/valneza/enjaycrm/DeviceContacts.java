package com.valneza.enjaycrm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the phone's contacts provider (authority "com.android.contacts"), as the app reads it: a contact
 * (contacts/&lt;id&gt;: _id, display_name) and its data rows (data, data/phones, data/emails, data/postals), kept as the
 * platform keeps them, one row per value with its mimetype, data1..data10 and photo_uri columns. The contact picker's
 * result reads all of them; the dialer's phone-book copy reads the phone rows (name, number, photo).
 */
public class DeviceContacts extends ContentProvider {

    private static final Map<String, String> KINDS = Map.of("phones", Phone.CONTENT_ITEM_TYPE, "emails", Email.CONTENT_ITEM_TYPE,
            "postals", StructuredPostal.CONTENT_ITEM_TYPE);
    private SQLiteDatabase db;
    private long lastContact;

    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** A contact with just a number. */
    public void add(String name, String number) {
        row(++lastContact, name, Phone.CONTENT_ITEM_TYPE, number, null, null, null);
    }

    /** A contact with a work number, an e-mail, a company and title, and an address; returns the URI the picker hands back. */
    public Uri add(String name, String number, String email, String company, String title, String city) {
        long id = ++lastContact;
        row(id, name, Phone.CONTENT_ITEM_TYPE, number, String.valueOf(Phone.TYPE_WORK), null, null);
        row(id, name, Email.CONTENT_ITEM_TYPE, email, String.valueOf(Email.TYPE_WORK), null, null);
        row(id, name, Organization.CONTENT_ITEM_TYPE, company, null, title, null);
        row(id, name, StructuredPostal.CONTENT_ITEM_TYPE, city, String.valueOf(StructuredPostal.TYPE_WORK), null, city);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
    }

    private void row(long contact, String name, String mimetype, String data1, String data2, String data4, String data7) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contact);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data4", data4);
        values.put("data7", data7);
        db.insert("data", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, photo_uri TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("contacts")) {
            return db.rawQuery("SELECT contact_id AS _id, display_name FROM data WHERE contact_id = ? LIMIT 1", new String[]{path.get(1)});
        }
        String kind = path.size() > 1 ? KINDS.get(path.get(1)) : null;
        if (kind == null) return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        List<String> args = new ArrayList<>(Collections.singletonList(kind));
        if (selectionArgs != null) Collections.addAll(args, selectionArgs);
        String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("data", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("contacts are only read");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("contacts are only read");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("contacts are only read");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
