package com.valneza.enjaycrm.calllogs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's contacts provider (authority "com.android.contacts"), for the phone-number rows
 * (CommonDataKinds.Phone) the app reads: name, number and photo.
 */
public class DevicePhoneBook extends ContentProvider {

    private SQLiteDatabase db;

    public static DevicePhoneBook install() {
        return Robolectric.setupContentProvider(DevicePhoneBook.class, ContactsContract.AUTHORITY);
    }

    public void add(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        db.insert("phones", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, "
                + Phone.NUMBER + " TEXT, " + Phone.PHOTO_URI + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(db.insert("phones", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("phones", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("phones", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }
}
