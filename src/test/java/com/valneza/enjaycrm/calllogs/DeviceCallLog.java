package com.valneza.enjaycrm.calllogs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's call log provider (CallLog.Calls, authority "call_log"): the rows the
 * phone writes after each call, queried with the app's own selection and sort order; reading needs READ_CALL_LOG.
 */
public class DeviceCallLog extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider for this test and returns it. */
    public static DeviceCallLog install() {
        return Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
    }

    /** A call as the phone records it: type is CallLog.Calls.*_TYPE, date in epoch ms, duration in s. */
    public void add(String number, int type, long date, int durationSeconds) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        getContext().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (" + CallLog.Calls._ID + " INTEGER PRIMARY KEY, " + CallLog.Calls.NUMBER + " TEXT, "
                + CallLog.Calls.TYPE + " INTEGER, " + CallLog.Calls.DATE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER, "
                + CallLog.Calls.CACHED_NAME + " TEXT, " + CallLog.Calls.PHONE_ACCOUNT_ADDRESS + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG, "reading the call log");
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, String.valueOf(db.insert("calls", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("calls", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("calls", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return CallLog.Calls.CONTENT_TYPE;
    }
}
