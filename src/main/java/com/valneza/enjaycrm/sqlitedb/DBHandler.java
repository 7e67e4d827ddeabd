/*
 * Keeps the app's local SQLite store in one helper that creates, upgrades and reads ten tables:
 * the start module chosen per user, message templates, contacts, general terms, payment terms,
 * bank details, products, taxes, check-in/out records and queued call and SMS logs. Callers get
 * the shared instance through getInstance, and each data method opens the database itself through
 * getReadableDatabase or getWritableDatabase, so no setup call is needed first. Bulk loaders put
 * every insert of a batch in one transaction and use replace-on-conflict, so where an id column is
 * UNIQUE a reload overwrites rows instead of adding copies. Readers turn cursor rows into maps
 * keyed by fixed strings, and the two product readers also attach display labels taken from
 * DBDynamicForm.
 */
package com.valneza.enjaycrm.sqlitedb;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valneza.enjaycrm.model.CallogsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema version 18 is passed to the SQLiteOpenHelper constructor, so a device holding an older
 * version runs onUpgrade on first open and a new install runs onCreate.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Lazily created shared helper handed out by getInstance; the public constructor can still
     * build separate helpers that do not share it.
     */
    private static DBHandler sInstance;

    /**
     * File name of the database; changing it would make the helper open a new, empty file and
     * leave the old data unreachable.
     */
    private static final String DB_NAME = "enjay_new_crm.db";
    // table name
    private static final String TABLE_START_SCREEN = "start_screen";

    // table columns
    private static final String KEY_ID = "id";
    /**
     * UNIQUE in start_screen, so replace-on-conflict keeps at most one selected module per user
     * id.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SELECTED_MODULE = "selected_module";

    // templates table name
    private static final String TABLE_TEMPLATES = "templates";
    /**
     * UNIQUE in templates, so reloading a template with the same id replaces the stored row
     * instead of adding a second one.
     */
    private static final String KEY_TEMPLATE_ID = "template_id";
    private static final String KEY_TEMPLATE_NAME = "name";
    private static final String KEY_TEMPLATE_TARGET_MODEL = "target_model";
    private static final String KEY_TEMPLATE_TYPE = "template_type";
    /**
     * The SQL column name is the literal string KEY_TEMPLATE_DESCRIPTION, and getAllTemplates keys
     * its result maps by that same string.
     */
    private static final String KEY_TEMPLATE_DESCRIPTION = "KEY_TEMPLATE_DESCRIPTION";
    private static final String KEY_EMAIL_TEMPLATE_SUBJECT = "email_template_subject";
    /**
     * Filled from the "description" entry of each template map in insertTemplateAll, and used by
     * getAllTemplates to decide which templates count as email templates.
     */
    private static final String KEY_EMAIL_DESCRIPTION = "email_description";
    private static final String KEY_SMS_DESCRIPTION = "sms_description";
    private static final String KEY_WHATSAPP_DESCRIPTION = "whatsapp_description";

    //contacts
    public static final String TABLE_CONTACTS = "contacts";
    /**
     * These contact names are public so that code outside this class can use them together with
     * CREATE_TABLE_CONTACTS.
     */
    public static final String KEY_CONTACT_NAME = "contact_name";
    public static final String KEY_CONTACT_NUMBER = "contact_number";
    public static final String KEY_CONTACT_PHOTO_URL = "contact_photo_url";

    //General terms columns
    private static final String TABLE_GENERAL_TERM_LIST = "general_terms";
    /**
     * UNIQUE in general_terms; getGeneralTerms looks rows up by this value and getGeneralTermsList
     * returns it as the map value for each name.
     */
    private static final String KEY_GENERAL_TERM_ID = "GENERAL_TERM_ID";
    private static final String KEY_GENERAL_TERM_NAME = "GENERAL_TERM_NAME";
    private static final String KEY_GENERAL_TERM_DESCRIPTION = "GENERAL_TERM_DESCRIPTION";

    //Payment terms columns
    private static final String TABLE_PAYMENT_TERM_LIST = "payment_terms";
    /**
     * UNIQUE in payment_terms and used as the lookup key in getPaymentTerms.
     */
    private static final String KEY_PAYMENT_ID = "PAYMENT_ID";
    private static final String KEY_PAYMENT_NAME = "PAYMENT_NAME";
    private static final String KEY_PAYMENT_DESCRIPTION = "PAYMENT_DESCRIPTION";

    //Bank details columns

    private static final String TABLE_BANK_DETAILS_LIST = "bank_details";
    /**
     * UNIQUE in bank_details and used as the lookup key in getBankDetailsFromID.
     */
    private static final String KEY_BANK_DETAIL_ID = "BANK_DETAIL_ID";
    private static final String KEY_BANK_DETAIL_NAME = "BANK_DETAIL_NAME";
    private static final String KEY_BANK_DETAIL_DESCRIPTION = "BANK_DETAIL_DESCRIPTION";

    //Product columns

    private static final String TABLE_PRODUCT_LIST = "product_list";
    /**
     * UNIQUE in product_list, so a product id seen again during insertProductListAll replaces the
     * earlier row.
     */
    private static final String KEY_PRODUCT_ID = "PRODUCT_ID";
    private static final String KEY_PRODUCT_NAME = "PRODUCT_NAME";
    private static final String KEY_PRODUCT_CATEGORY = "PRODUCT_CATEGORY";
    private static final String KEY_PRODUCT_TYPE = "PRODUCT_TYPE";
    private static final String KEY_PRODUCT_MANUFACTURER = "PRODUCT_MANUFACTURER";
    /**
     * Despite the name, insertProductListAll fills this column from the "part_number" entry and
     * both product readers return it under "part_number"; hsn_sac has its own column.
     */
    private static final String KEY_PRODUCT_HSN_CODE = "PRODUCT_HSN_CODE";
    private static final String KEY_PRODUCT_TERM_CONDITION = "PRODUCT_TERM_CONDITION";
    private static final String KEY_PRODUCT_DESCRIPTION = "PRODUCT_DESCRIPTION";
    private static final String KEY_SUB_CATEGORY = "SUB_CATEGORY";
    private static final String KEY_TAXABLE = "TAXABLE";
    /**
     * Stored as plain text exactly as received; nothing in this class splits it or joins it to the
     * taxes table.
     */
    private static final String KEY_TAXES = "TAXES";
    private static final String KEY_SUBSCRIPTION_BASED = "SUBSCRIPTION_BASED";
    private static final String KEY_PRODUCT_CODE = "PRODUCT_CODE";
    private static final String KEY_UOM = "UOM";
    private static final String KEY_UNIT_PRICE = "UNIT_PRICE";
    /**
     * Filled from the "isfavorite" map key and returned under that same key.
     */
    private static final String KEY_IS_FAVOURITE = "IS_FAVOURITE";
    private static final String KEY_HSN_SAC = "HSN_SAC";
    private static final String KEY_BARCODE = "BARCODE";
    private static final String KEY_PRODUCT_EXTRA_1 = "PRODUCT_EXTRA_1";
    private static final String KEY_PRODUCT_EXTRA_2 = "PRODUCT_EXTRA_2";

    // taxes table
    private static final String TABLE_TAXES_LIST = "taxes";
    /**
     * Unlike the other id columns, TAX_ID is not UNIQUE, so each insertTaxesListAll call adds rows
     * and several rows can share one id; getTaxGroupFromID returns all of them.
     */
    private static final String KEY_TAX_ID = "TAX_ID";
    private static final String KEY_TAX_NAME = "TAX_NAME";
    private static final String KEY_TAX_RATE = "TAX_RATE";
    /**
     * The SQL column name is AX_TYPE; inserts and reads go only through this constant, and
     * getTaxGroupFromID returns its value under "type".
     */
    private static final String KEY_TAX_TYPE = "AX_TYPE";
    private static final String KEY_TAX_DESCRIPTION = "TAX_DESCRIPTION";

    /**
     * Check-in/out rows; the table is only dropped on upgrade when it holds no rows, so stored
     * check-ins survive a schema change.
     */
    private static final String TABLE_CHECK_IN_OUT = "check_in_out";
    private static final String KEY_CRM_URL = "crm_url";
    private static final String KEY_CHECK_IN_RECORD_NAME = "check_in_record_name";
    /**
     * Both this column and the response id are UNIQUE, so a replace-on-conflict insert removes any
     * earlier row that matches either value.
     */
    private static final String KEY_CHECK_IN_PARENT_ID = "check_in_parent_id";
    private static final String KEY_CHECK_IN_DATE = "check_in_date";
    private static final String KEY_CHECK_IN_RESPONSE_ID = "check_in_response_id";
    private static final String KEY_CHECK_IN_DESCRIPTION = "check_in_description";
    private static final String KEY_CHECK_IN_PARENT_TYPE = "check_in_parent_type";
    private static final String KEY_CHECK_IN_STATUS = "check_in_status";

    /**
     * Queue of call and SMS log entries; there is no UNIQUE column, so each insert adds a row even
     * when the details repeat.
     */
    private static final String TABLE_LOG_CALL_SMS = "log_call_sms";
    private static final String KEY_LOG_TYPE = "log_type";
    private static final String KEY_LOG_DETAILS = "log_details";
    /**
     * Added to older databases by ALTER_TABLE_LOG_CALL_SMS during onUpgrade, and part of
     * CREATE_TABLE_LOG_CALL_SMS for new installs.
     */
    private static final String KEY_ASSIGNED_USER_ID = "assigned_user_id";

    public DBHandler(Context context) {
        // The version number 18 is compared with the version stored in the file; raising it runs
        // onUpgrade with the stored version as i and this number as i1.
        super(context, DB_NAME, null, 18);
    }

    /**
     * Synchronized so two threads cannot each create a helper; the context passed on the first
     * call is the one kept, and later contexts are ignored.
     */
    public static synchronized DBHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHandler(context);
        }
        return sInstance;
    }

    /**
     * Adds assigned_user_id as a nullable TEXT column, so rows that already exist get NULL in it.
     */
    private static final String ALTER_TABLE_LOG_CALL_SMS = "ALTER TABLE " + TABLE_LOG_CALL_SMS + " ADD COLUMN assigned_user_id TEXT";

    // table creation query
    private static final String CREATE_TABLE_START_SCREEN = "CREATE TABLE " +
            TABLE_START_SCREEN + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_USER_ID + " TEXT UNIQUE," +
            KEY_SELECTED_MODULE + " TEXT" +
            ")";

    // table creation query
    private static final String CREATE_TABLE_TEMPLATE = "CREATE TABLE " +
            TABLE_TEMPLATES + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_TEMPLATE_ID + " TEXT UNIQUE," +
            KEY_TEMPLATE_NAME + " TEXT," +
            KEY_TEMPLATE_TARGET_MODEL + " TEXT," +
            KEY_TEMPLATE_TYPE + " TEXT," +
            KEY_TEMPLATE_DESCRIPTION + " TEXT," +
            KEY_EMAIL_TEMPLATE_SUBJECT + " TEXT," +
            KEY_EMAIL_DESCRIPTION + " TEXT," +
            KEY_SMS_DESCRIPTION + " TEXT," +
            KEY_WHATSAPP_DESCRIPTION + " TEXT" +
            ")";

    /**
     * Uses IF NOT EXISTS, so running it against a database that already has a contacts table does
     * nothing.
     */
    public static final String CREATE_TABLE_CONTACTS = "CREATE TABLE IF NOT EXISTS " +
            TABLE_CONTACTS + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_CONTACT_NAME + " TEXT," +
            KEY_CONTACT_NUMBER + " TEXT UNIQUE," +
            KEY_CONTACT_PHOTO_URL + " TEXT" +
            ")";



    //General Terms table creation query
    private static final String CREATE_TABLE_GENERAL_TERM_LIST = "CREATE TABLE IF NOT EXISTS " +
            TABLE_GENERAL_TERM_LIST + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_GENERAL_TERM_ID + " TEXT UNIQUE," +
            KEY_GENERAL_TERM_NAME + " TEXT," +
            KEY_GENERAL_TERM_DESCRIPTION + " TEXT" +
            ")";

    //payment Terms table creation query
    private static final String CREATE_TABLE_PAYMENT_TERM_LIST = "CREATE TABLE IF NOT EXISTS " +
            TABLE_PAYMENT_TERM_LIST + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_PAYMENT_ID + " TEXT UNIQUE," +
            KEY_PAYMENT_NAME + " TEXT," +
            KEY_PAYMENT_DESCRIPTION + " TEXT" +
            ")";

    //Bank details Terms table creation query
    private static final String CREATE_TABLE_BANK_DETAIL_LIST = "CREATE TABLE IF NOT EXISTS " +
            TABLE_BANK_DETAILS_LIST + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_BANK_DETAIL_ID + " TEXT UNIQUE," +
            KEY_BANK_DETAIL_NAME + " TEXT," +
            KEY_BANK_DETAIL_DESCRIPTION + " TEXT" +
            ")";

    //Product Terms table creation query
    private static final String CREATE_TABLE_PRODUCT_LIST = "CREATE TABLE IF NOT EXISTS " +
            TABLE_PRODUCT_LIST + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_PRODUCT_ID + " TEXT UNIQUE," +
            KEY_PRODUCT_NAME + " TEXT," +
            KEY_PRODUCT_CATEGORY + " TEXT," +
            KEY_PRODUCT_TYPE + " TEXT," +
            KEY_PRODUCT_MANUFACTURER + " TEXT," +
            KEY_PRODUCT_HSN_CODE + " TEXT," +
            KEY_PRODUCT_TERM_CONDITION + " TEXT," +
            KEY_PRODUCT_DESCRIPTION + " TEXT," +
            KEY_SUB_CATEGORY + " TEXT," +
            KEY_TAXABLE + " TEXT," +
            KEY_TAXES + " TEXT," +
            KEY_SUBSCRIPTION_BASED + " TEXT," +
            KEY_PRODUCT_CODE + " TEXT," +
            KEY_UOM + " TEXT," +
            KEY_UNIT_PRICE + " TEXT," +
            KEY_IS_FAVOURITE + " TEXT," +
            KEY_HSN_SAC + " TEXT," +
            KEY_BARCODE + " TEXT," +
            KEY_PRODUCT_EXTRA_1 + " TEXT," +
            KEY_PRODUCT_EXTRA_2+ " TEXT" +
            ")";

    //Taxes table creation query
    private static final String CREATE_TABLE_TAXES_LIST = "CREATE TABLE IF NOT EXISTS " +
            TABLE_TAXES_LIST + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_TAX_ID + " TEXT," +
            KEY_TAX_NAME + " TEXT," +
            KEY_TAX_RATE + " TEXT," +
            KEY_TAX_TYPE + " TEXT," +
            KEY_TAX_DESCRIPTION + " TEXT" +
            ")";

    /**
     * Each row carries crm_url and user_id, so getRecordsCheckInOut and deleteRecordCheckInOut can
     * pick out one user's records.
     */
    private static final String CREATE_TABLE_CHECK_IN_OUT = "CREATE TABLE IF NOT EXISTS " +
            TABLE_CHECK_IN_OUT + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_CRM_URL + " TEXT ," +
            KEY_USER_ID + " TEXT ," +
            KEY_CHECK_IN_RECORD_NAME + " TEXT," +
            KEY_CHECK_IN_PARENT_ID + " TEXT UNIQUE," +
            KEY_CHECK_IN_DATE + " TEXT," +
            KEY_CHECK_IN_RESPONSE_ID + " TEXT UNIQUE," +
            KEY_CHECK_IN_DESCRIPTION + " TEXT," +
            KEY_CHECK_IN_PARENT_TYPE + " TEXT," +
            KEY_CHECK_IN_STATUS + " TEXT" +
            ")";

    /**
     * No column besides id is UNIQUE, so replace-on-conflict in insertCallSMSLogs never replaces
     * anything here and behaves like a plain insert.
     */
    private static final String CREATE_TABLE_LOG_CALL_SMS = "CREATE TABLE IF NOT EXISTS " +
            TABLE_LOG_CALL_SMS + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_CRM_URL + " TEXT," +
            KEY_ASSIGNED_USER_ID + " TEXT," +
            KEY_LOG_TYPE + " TEXT," +
            KEY_LOG_DETAILS + " TEXT" +
            ")";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Tables are created in a fixed order, but none of them refers to another, so the order
        // has no effect on the result.
        sqLiteDatabase.execSQL(CREATE_TABLE_START_SCREEN);
        sqLiteDatabase.execSQL(CREATE_TABLE_TEMPLATE);
        sqLiteDatabase.execSQL(CREATE_TABLE_CONTACTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_BANK_DETAIL_LIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_GENERAL_TERM_LIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_PAYMENT_TERM_LIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_PRODUCT_LIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_TAXES_LIST);
        // The count is 0 unless the table already exists with rows; on a new file queryNumEntries
        // throws because the table is missing, the SQLException is swallowed, and the create below
        // runs.
        int countRecords = 0;
        try {
            countRecords = (int) DatabaseUtils.queryNumEntries(sqLiteDatabase, TABLE_CHECK_IN_OUT);
        } catch (SQLException er) {
        }
        // When onUpgrade calls this method after keeping a non-empty check-in table, the count is
        // above 0 and the create is skipped, so the kept rows stay as they are.
        if (countRecords <= 0) {
            sqLiteDatabase.execSQL(CREATE_TABLE_CHECK_IN_OUT);
        }
        // Same guard for the log table as the one for check-in: a missing table throws during the
        // count, the count stays 0, and the table is created.
        int count = 0;
        try {
            count = (int) DatabaseUtils.queryNumEntries(sqLiteDatabase, TABLE_LOG_CALL_SMS);
        } catch (SQLException ex) {
        }
        if (count <= 0) {
            sqLiteDatabase.execSQL(CREATE_TABLE_LOG_CALL_SMS);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // These eight tables are always dropped and rebuilt by onCreate at the end, so their
        // contents are lost on every version change and have to be downloaded again.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_START_SCREEN);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GENERAL_TERM_LIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_TERM_LIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_BANK_DETAILS_LIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_LIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TAXES_LIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLATES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        // A check-in table with rows survives the upgrade; it is dropped only when it is empty or
        // when counting fails.
        int countRecords = 0;
        try {
            countRecords = (int) DatabaseUtils.queryNumEntries(sqLiteDatabase, TABLE_CHECK_IN_OUT);
        } catch (SQLException er) {
        }
        if (countRecords <= 0) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_IN_OUT);
        }
        // add the assigned user column to call/SMS logs from older versions
        try {
            // Only databases stored at version 17 or lower get the column check; reading the
            // cursor's columns from SELECT * shows whether assigned_user_id is already there, and
            // -1 means it is missing.
            if (i <= 17) {
                Cursor c = sqLiteDatabase.rawQuery(" SELECT * FROM " + TABLE_LOG_CALL_SMS, null);
                int assignedUserIdIndex = c.getColumnIndex(KEY_ASSIGNED_USER_ID);
                c.close();
                if (assignedUserIdIndex == -1) {
                    sqLiteDatabase.execSQL(ALTER_TABLE_LOG_CALL_SMS);
                }
            }
        } catch (Exception e) {
            // If the probe query throws, the ALTER is tried anyway, and any exception from that
            // second attempt is not caught here and leaves onUpgrade.
            e.printStackTrace();
            sqLiteDatabase.execSQL(ALTER_TABLE_LOG_CALL_SMS);
        }
        // After the column step, an empty log table is dropped and rebuilt by onCreate with the
        // current schema, while a table that still holds rows is kept.
        int count = 0;
        try {
            count = (int) DatabaseUtils.queryNumEntries(sqLiteDatabase, TABLE_LOG_CALL_SMS);
        } catch (SQLException ex) {
        }
        if (count <= 0) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG_CALL_SMS);
        }
        // Recreates every dropped table; tables kept above are skipped because of the count guards
        // and the IF NOT EXISTS clauses.
        onCreate(sqLiteDatabase);

    }

    //start screen table
    public void insertRecordStartScreen(String user_id,String selectedModule) {
        // Because user_id is UNIQUE, replace-on-conflict deletes any earlier row for the same user
        // before inserting, so a user has one stored module at a time.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, user_id);
        values.put(KEY_SELECTED_MODULE, selectedModule);
        db.insertWithOnConflict(TABLE_START_SCREEN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Insert fields and values
    public void insertRecordCheckInOut(String crm_url, String user_id, String check_in_record_name, String check_in_parent_id,String check_in_date,String check_in_response_id,String check_in_description,String check_in_parent_type,String check_in_status) {
        // The single insert runs inside a transaction; endTransaction in the finally block commits
        // only after setTransactionSuccessful has run and rolls back if the insert throws first.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_CRM_URL, crm_url);
            values.put(KEY_USER_ID, user_id);
            values.put(KEY_CHECK_IN_RECORD_NAME, check_in_record_name);
            values.put(KEY_CHECK_IN_PARENT_ID, check_in_parent_id);
            values.put(KEY_CHECK_IN_DATE, check_in_date);
            values.put(KEY_CHECK_IN_RESPONSE_ID, check_in_response_id);
            values.put(KEY_CHECK_IN_DESCRIPTION, check_in_description);
            values.put(KEY_CHECK_IN_PARENT_TYPE, check_in_parent_type);
            values.put(KEY_CHECK_IN_STATUS, check_in_status);
            // A row that shares this parent id or this response id with a stored row replaces it;
            // null values in those columns never count as a match in SQLite.
            db.insertWithOnConflict(TABLE_CHECK_IN_OUT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            Thread.currentThread().isInterrupted();
        }
    }

    /**
     * Returns the response id of the last row the cursor yields across all users, with no ordering
     * asked for; the result is "" when the table is empty and null when that row's column is NULL.
     */
    public String GetCheckInCheckoutValue() {
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_CHECK_IN_OUT, // a. table
                        new String[]{KEY_CHECK_IN_RESPONSE_ID}, // b. column names
                        null, null, // e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        // 3. keep the value of the last row
        String getCheckInResponseID = "";
        //iterate through all rows
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves the position after the end, so isAfterLast is
            // true at once and the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row overwrites the variable, so only the value from the final row is kept.
                getCheckInResponseID = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return getCheckInResponseID;
    }


    /**
     * Starts as "" so a user with no stored row gets the empty string instead of null.
     */
    public String getRecordsStartScreen(String userID) {
        String module="";
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_START_SCREEN, // a. table
                        new String[]{
                                KEY_SELECTED_MODULE
                        }, // b. column names
                        KEY_USER_ID + "=?", // e. selections
                        new String[]{userID},//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit
        // 3. keep the value of the last row
        if (cursor != null) {
            // user_id is UNIQUE, so at most one row matches and the loop runs zero times or once.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                module = (cursor.getString(0));
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return module;

    }


    /**
     * Reads the named columns for one user; user_id itself is only used in the filter and is not
     * among the returned columns.
     */
    public HashMap<String, String> getRecordsCheckInOut(String user_id) {
        String[] column_names = {KEY_CRM_URL, KEY_CHECK_IN_RECORD_NAME, KEY_CHECK_IN_PARENT_ID, KEY_CHECK_IN_DATE, KEY_CHECK_IN_RESPONSE_ID, KEY_CHECK_IN_DESCRIPTION, KEY_CHECK_IN_PARENT_TYPE, KEY_CHECK_IN_STATUS};
        // Returned empty when the user has no rows, so callers need to check for missing keys
        // rather than for null.
        HashMap<String, String> items = new HashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_CHECK_IN_OUT, // a. table
                        column_names, // b. column names
                        KEY_USER_ID + "=?", // e. selections
                        new String[]{user_id},//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        // 3. read the results
        if (cursor != null) {
            // Every row writes into the same map, so with several rows for one user the last row's
            // values win under each key.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A failing column lookup is logged and the rest of that row is skipped, but keys
                // already set from that row or earlier rows stay in the map.
                try {
                    items.put("crm_url", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CRM_URL)));
                    items.put("record_name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_RECORD_NAME)));
                    items.put("parent_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_PARENT_ID)));
                    items.put("checkin_date", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_DATE)));
                    items.put("response_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_RESPONSE_ID)));
                    items.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_DESCRIPTION)));
                    items.put("parent_type", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_PARENT_TYPE)));
                    items.put("check_in_status", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHECK_IN_STATUS)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }

    // Deleting the check in/out records of a user
    public void deleteRecordCheckInOut(String user_id) {
        // Removes every check-in/out row for this user id and leaves the rows of other users.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHECK_IN_OUT, KEY_USER_ID + "=?", new String[]{user_id});
    }

    /**
     * Deletes all rows but keeps the table and its schema; the name is passed straight to delete,
     * so it has to be the name of an existing table.
     */
    public void deleteTable(String table_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table_name, null, null);
    }

    /**
     * Asks sqlite_master how many tables have this exact name, so it returns true only when the
     * table is present in the schema.
     */
    public boolean TableExists(String tablename) {
        SQLiteDatabase writableDb = this.getWritableDatabase();
        if (tablename != null && writableDb != null) {
            // A database that is not open returns false without querying; a null name or a null
            // database falls through to the final false.
            if (!writableDb.isOpen())
                return false;
            // Type and name are bound as parameters, so the table name can be any string without
            // breaking the query text.
            Cursor cursor = writableDb.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tablename});
            if (!cursor.moveToFirst()) {
                cursor.close();
                return false;
            }
            // COUNT(*) always yields one row, so the moveToFirst check above only protects against
            // an unexpected empty result.
            int count = cursor.getInt(0);
            cursor.close();
            return count > 0;
        }
        return false;
    }

    /**
     * Returns 0 when counting fails, for example when the table does not exist, so callers cannot
     * tell a missing table from an empty one.
     */
    public int numberOfRows(String table_name) {
        int numRows = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            numRows = (int) DatabaseUtils.queryNumEntries(db, table_name);
        } catch (SQLException e) {
            numRows = 0;
        }

        return numRows;
    }


    /*Insert Log Calls and SMS*/
    public void insertCallSMSLogs(String log_type, String log_details, String crm_url, String assigned_user_id) {
        // A null crm_url or assigned_user_id is stored as NULL, and getCallSMSLogs cannot find
        // such rows later because it compares these columns with "".
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CRM_URL, crm_url);
        values.put(KEY_ASSIGNED_USER_ID, assigned_user_id);
        values.put(KEY_LOG_TYPE, log_type);
        values.put(KEY_LOG_DETAILS, log_details);
        db.insertWithOnConflict(TABLE_LOG_CALL_SMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /*Delete Log Calls and SMS that were sent*/
    public void deleteCallSMSLogs(String log_type, ArrayList<String> log_details) {
        // Deletes only the rows of this type whose log_details are among those sent; rows of the
        // other type and rows not sent (other users', or stored since) stay.
        SQLiteDatabase db = this.getWritableDatabase();
        // One delete per entry, with no transaction around them; the match uses only log_type and
        // log_details, so every row with equal type and details is removed, whatever its crm_url
        // or assigned_user_id. An empty list deletes nothing.
        for (String details : log_details)
            db.delete(TABLE_LOG_CALL_SMS, KEY_LOG_TYPE + "=? AND " + KEY_LOG_DETAILS + "=?", new String[]{log_type, details});
    }

    /*Get Log Calls And SMS*/
    public ArrayList<String> getCallSMSLogs(String log_type, String crm_url, String assigned_user_id) {
        // Null crm_url and assigned_user_id become "" before binding, so a row stored with NULL in
        // either column is not returned; a call with nulls matches only rows stored with empty
        // strings.
        crm_url = crm_url != null ? crm_url : "";
        assigned_user_id = assigned_user_id != null ? assigned_user_id : "";

        // Only SQLException is caught around the query, so this list is returned empty when the
        // query itself fails.
        ArrayList<String> logdetails = new ArrayList<>();
        try {
            // 1. get reference to readable DB
            SQLiteDatabase db = this.getReadableDatabase();
            // 2. build query
            Cursor cursor =
                    db.query(TABLE_LOG_CALL_SMS, // a. table
                            new String[]{KEY_LOG_DETAILS}, // b. column names
                            KEY_LOG_TYPE + "=? AND " + KEY_CRM_URL + "=? AND " + KEY_ASSIGNED_USER_ID + "=?", // e. selections
                            new String[]{log_type, crm_url, assigned_user_id},//e. selections args (note: replace ? with elements in array)
                            null, // f. group by
                            null, // g. having
                            null, // h. order by
                            null); // i. limit

            // 3. read the results
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        // Rows come back in whatever order the cursor gives, with no sort, and
                        // duplicates are kept because the table has no UNIQUE column.
                        logdetails.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOG_DETAILS)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return logdetails;
    }


    /*Insert Template*/
    public void insertTemplateAll(ArrayList<HashMap<String, String>> data) {
        // The whole list goes in one transaction; if any insert throws before
        // setTransactionSuccessful, endTransaction rolls back every row of the batch.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < data.size(); i++) {
                HashMap<String, String> item = data.get(i);
                String id = item.get("id");
                String name = item.get("name");
                String template_type = item.get("template_type");
                String target_model = item.get("target_model");
                String description = item.get("description");
                String template_description = item.get("template_description");
                String email_subject = item.get("email_subject");
                String whatsapp_description = item.get("whatsapp_description");
                String sms_description = item.get("sms_description");

                // Only these five values fall back to ""; template_type, target_model,
                // sms_description and whatsapp_description stay null when absent and are stored as
                // NULL.
                id = id != null ? id : "";
                name = name != null ? name : "";
                description = description != null ? description : "";
                template_description = template_description != null ? template_description : "";
                email_subject = email_subject != null ? email_subject : "";

                ContentValues values = new ContentValues();
                values.put(KEY_TEMPLATE_ID, id);
                values.put(KEY_TEMPLATE_NAME, name);
                values.put(KEY_TEMPLATE_TARGET_MODEL, target_model);
                values.put(KEY_TEMPLATE_TYPE, template_type);
                values.put(KEY_TEMPLATE_DESCRIPTION, template_description);
                values.put(KEY_EMAIL_TEMPLATE_SUBJECT, email_subject);
                // The map's "description" entry becomes the email body, and "template_description"
                // goes to the separate template description column.
                values.put(KEY_EMAIL_DESCRIPTION, description);
                values.put(KEY_SMS_DESCRIPTION, sms_description);
                values.put(KEY_WHATSAPP_DESCRIPTION, whatsapp_description);
                // template_id is UNIQUE, so a template that arrives again, or several templates
                // with a missing id that all became "", collapse into the last one inserted.
                db.insertWithOnConflict(TABLE_TEMPLATES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            Thread.currentThread().isInterrupted();
        }
    }

    /*Get All Templates*/
    public ArrayList<HashMap<String, String>> getAllTemplates(String target_model, String template_type) {
        // Both arguments must be non-null: the switch on template_type and the isEmpty calls on
        // target_model throw NullPointerException, which the SQLException catch below does not
        // handle.
        ArrayList<HashMap<String, String>> templates = new ArrayList<>();

        try {
            // 1. get reference to readable DB
            SQLiteDatabase db = this.getReadableDatabase();
            // 2. build query

            Cursor cursor;

            String[] column_names;

            // Picks the channel by exact, case-sensitive text: "EMAIL", "SMS" or "WhatsApp"; any
            // other value, "" included, takes the default branch that returns every body column.
            switch (template_type) {

                case "EMAIL":

                    // The raw queries use SELECT *, but only the columns listed here are copied
                    // into each result map, keyed by their SQL names.
                    column_names = new String[]{KEY_TEMPLATE_ID, KEY_TEMPLATE_NAME, KEY_TEMPLATE_TARGET_MODEL, KEY_TEMPLATE_TYPE, KEY_TEMPLATE_DESCRIPTION, KEY_EMAIL_TEMPLATE_SUBJECT, KEY_EMAIL_DESCRIPTION};

                    // AND binds tighter than OR in SQL, so the type test reads as type "" OR type
                    // "generic" OR (type "module_wise" AND target_model matches); module-wise
                    // templates of another model are left out. A template with a NULL type matches
                    // none of these and is never returned.
                    if (!target_model.isEmpty()) {
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_EMAIL_DESCRIPTION + " IS NOT NULL\n" +
                                "AND " + KEY_EMAIL_DESCRIPTION + " !=\"\" AND (template_type = \"\" OR template_type = \"generic\" OR  \n" +
                                "template_type = \"module_wise\" AND target_model = ?)", new String[]{target_model});
                    } else {
                        // With no target model, module-wise templates are never returned, only
                        // those of empty or "generic" type with a non-empty email body.
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_EMAIL_DESCRIPTION + " IS NOT NULL\n" +
                                "AND " + KEY_EMAIL_DESCRIPTION + " !=\"\" AND ( template_type = \"\" OR template_type = \"generic\") ", null);
                    }
                    break;
                case "SMS":
                    column_names = new String[]{KEY_TEMPLATE_ID, KEY_TEMPLATE_NAME, KEY_TEMPLATE_TARGET_MODEL, KEY_TEMPLATE_TYPE, KEY_TEMPLATE_DESCRIPTION, KEY_SMS_DESCRIPTION};

                    if (!target_model.isEmpty()) {
                        // Same rule as for email, but a template counts as SMS only when its
                        // sms_description is non-null and not "".
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_SMS_DESCRIPTION + " IS NOT NULL\n" +
                                "AND " + KEY_SMS_DESCRIPTION + " !=\"\" AND (template_type = \"\" OR template_type = \"generic\" OR  \n" +
                                "template_type = \"module_wise\" AND target_model = ?)", new String[]{target_model});
                    } else {
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_SMS_DESCRIPTION + " IS NOT NULL\n" +
                                "AND " + KEY_SMS_DESCRIPTION + " !=\"\" AND ( template_type = \"\" OR template_type = \"generic\") ", null);
                    }
                    break;
                case "WhatsApp":

                    column_names = new String[]{KEY_TEMPLATE_ID, KEY_TEMPLATE_NAME, KEY_TEMPLATE_TARGET_MODEL, KEY_TEMPLATE_TYPE, KEY_TEMPLATE_DESCRIPTION, KEY_WHATSAPP_DESCRIPTION};

                    // The CheckList case is tested first, because the general branch below would
                    // also accept a non-empty model.
                    if (!target_model.isEmpty() && target_model.equals("CheckList")) {
                        // By SQL precedence this reads as (non-empty WhatsApp body AND module_wise
                        // AND target_model CheckList) OR type quick_reply, so quick_reply
                        // templates come back whatever their body or model.
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES
                                + " WHERE " + KEY_WHATSAPP_DESCRIPTION + " IS NOT NULL \n" +
                                "AND " + KEY_WHATSAPP_DESCRIPTION + " != \"\" \n" +
                                "AND (" + KEY_TEMPLATE_TYPE + "  = \"module_wise\"  AND " + KEY_TEMPLATE_TARGET_MODEL + " = \"CheckList\")  \n" +
                                "OR (" + KEY_TEMPLATE_TYPE + "  = \"quick_reply\") ;", null);
                    } else if (!target_model.isEmpty()) {
                        // Non-CheckList models take the same generic-or-matching-module rule as
                        // email and SMS, applied to the WhatsApp body.
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_WHATSAPP_DESCRIPTION + " IS NOT NULL\n" +
                                "AND " + KEY_WHATSAPP_DESCRIPTION + " !=\"\" AND (template_type = \"\" OR template_type = \"generic\" OR  \n" +
                                "template_type = \"module_wise\" AND target_model = ?)", new String[]{target_model});
                    } else {
                        cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES + " WHERE " + KEY_WHATSAPP_DESCRIPTION + " IS NOT NULL\n" +
                                "AND " + KEY_WHATSAPP_DESCRIPTION + " !=\"\" AND ( template_type = \"\" OR template_type = \"generic\") ", null);
                    }

                    break;
                default:

                    // The default branch returns all body columns, so one map can hold email, SMS
                    // and WhatsApp texts together, each possibly null.
                    column_names = new String[]{KEY_TEMPLATE_ID, KEY_TEMPLATE_NAME, KEY_TEMPLATE_TARGET_MODEL, KEY_TEMPLATE_TYPE, KEY_TEMPLATE_DESCRIPTION, KEY_EMAIL_TEMPLATE_SUBJECT, KEY_EMAIL_DESCRIPTION, KEY_SMS_DESCRIPTION, KEY_WHATSAPP_DESCRIPTION};

                    if (!target_model.isEmpty()) {
                        if (target_model.equals("CheckList")) {
                            // Same precedence as the WhatsApp CheckList query: matching CheckList
                            // module templates with a WhatsApp body, or any quick_reply template.
                            cursor = db.rawQuery("SELECT * FROM " + TABLE_TEMPLATES
                                    + " WHERE " + KEY_WHATSAPP_DESCRIPTION + " IS NOT NULL \n" +
                                    "AND " + KEY_WHATSAPP_DESCRIPTION + " != \"\" \n" +
                                    "AND (" + KEY_TEMPLATE_TYPE + "  = \"module_wise\"  AND " + KEY_TEMPLATE_TARGET_MODEL + " = \"CheckList\")  \n" +
                                    "OR (" + KEY_TEMPLATE_TYPE + "  = \"quick_reply\") ;", null);
                        } else {
                            // This branch does not look at any body column, so templates with no
                            // text at all are returned as well; the type test reads as type in
                            // ("generic", "") OR (type "module_wise" AND model matches).
                            cursor = db.query(TABLE_TEMPLATES,
                                    column_names,
                                    KEY_TEMPLATE_TYPE + " IN (?,?) OR " + KEY_TEMPLATE_TYPE + " =? AND " + KEY_TEMPLATE_TARGET_MODEL + " =? ",
                                    new String[]{"generic", "", "module_wise", target_model},
                                    null,
                                    null,
                                    null);
                        }
                    } else {
                        // With no model given, only templates of "generic" or empty type come
                        // back, again with no check on the bodies.
                        cursor = db.query(TABLE_TEMPLATES,
                                column_names,
                                KEY_TEMPLATE_TYPE + " IN (?,?) ",
                                new String[]{"generic", ""},
                                null,
                                null,
                                null);
                    }

                    break;
            }

            // 3. read the results
            HashMap<String, String> items;
            // A column that cannot be read is logged and left out of that row's map; a row is
            // added only when at least one column was read.
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items = new HashMap<>();
                    for (String value : column_names) {
                        try {
                            items.put(value, cursor.getString(cursor.getColumnIndexOrThrow(value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!items.isEmpty()) {
                        templates.add(items);
                    }
                    cursor.moveToNext();
                }
            }

        if (cursor != null)
            cursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return templates;
    }


    /*General Terms*/

    /*Insert General Terms*/
    public void insertGeneralTermsAll(JSONArray general_terms) {
        // One transaction for the whole array; a bad element throws JSONException, which is logged
        // inside the loop, so that element is skipped and the others are still saved.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < general_terms.length(); i++) {
                ContentValues values = new ContentValues();
                try {

                    JSONObject jsonObject = general_terms.getJSONObject(i);
                    String id, name, description;
                    // Missing keys become "", so several terms without an id all share the id ""
                    // and, because the column is UNIQUE, only the last of them stays.
                    id = jsonObject.has("id") ? jsonObject.getString("id") : "";
                    name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                    description = jsonObject.has("description") ? jsonObject.getString("description") : "";
                    values.put(KEY_GENERAL_TERM_ID, id);
                    values.put(KEY_GENERAL_TERM_NAME, name);
                    values.put(KEY_GENERAL_TERM_DESCRIPTION, description);
                    db.insertWithOnConflict(TABLE_GENERAL_TERM_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /*Get General Terms*/
    public LinkedHashMap<String, String> getGeneralTerms(String fetchID) {
        // The id is UNIQUE, so at most one row matches; the result is that row's id, name and
        // description, or an empty map when nothing matches.
        String[] table_col_names = {KEY_GENERAL_TERM_ID, KEY_GENERAL_TERM_NAME, KEY_GENERAL_TERM_DESCRIPTION};

        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_GENERAL_TERM_LIST, // a. table
                        table_col_names, // b. column names
                        KEY_GENERAL_TERM_ID + "=?", // e. selections
                        new String[]{fetchID},//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A new map is made for each row, so if a row ever fails partway only the keys
                // read before the failure are returned.
                items = new LinkedHashMap<>();
                try {
                    items.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENERAL_TERM_ID)));
                    items.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENERAL_TERM_NAME)));
                    items.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENERAL_TERM_DESCRIPTION)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }

    /*Get General Terms List*/
    public LinkedHashMap<String, String> getGeneralTermsList() {
        // Builds a dropdown-style map from each term name to its id, read in the cursor's order.
        String[] table_col_names = {KEY_GENERAL_TERM_ID, KEY_GENERAL_TERM_NAME, KEY_GENERAL_TERM_DESCRIPTION};

        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // 1. get reference to readable DB

        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_GENERAL_TERM_LIST, // a. table
                        table_col_names, // b. column names
                        null,                        // e. selections
                        null,//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        if (cursor != null && cursor.getCount() != 0) {
            // A leading "" to "" entry is added only when the table has rows, so an empty table
            // gives an empty map with no blank choice.
            items.put("", "");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    // Names are the keys, so two terms with the same name collapse into one entry:
                    // the later id replaces the earlier one, and the entry keeps its first
                    // position in the LinkedHashMap.
                    items.put(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENERAL_TERM_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENERAL_TERM_ID)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }
    /*General Terms*/



    /*Payment Terms*/

    /*Insert Payment Terms*/
    public void insertPaymentTermAll(JSONArray paymentTerms) {
        // Works the same way as insertGeneralTermsAll: one transaction, per-element JSON errors
        // logged and skipped, and missing fields stored as "".
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < paymentTerms.length(); i++) {
                ContentValues values = new ContentValues();
                try {
                    JSONObject jsonObject = paymentTerms.getJSONObject(i);
                    String id, name, description;
                    id = jsonObject.has("id") ? jsonObject.getString("id") : "";
                    name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                    description = jsonObject.has("description") ? jsonObject.getString("description") : "";
                    values.put(KEY_PAYMENT_ID, id);
                    values.put(KEY_PAYMENT_NAME, name);
                    values.put(KEY_PAYMENT_DESCRIPTION, description);
                    db.insertWithOnConflict(TABLE_PAYMENT_TERM_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /*Get Payment Terms*/
    public LinkedHashMap<String, String> getPaymentTerms(String fetchID) {
        // Looks up one payment term by its UNIQUE id and returns id, name and description, or an
        // empty map when there is no match.
        String[] table_col_names = {KEY_PAYMENT_ID, KEY_PAYMENT_NAME, KEY_PAYMENT_DESCRIPTION};

        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_PAYMENT_TERM_LIST, // a. table
                        table_col_names, // b. column names
                        KEY_PAYMENT_ID + "=?", // e. selections
                        new String[]{fetchID},//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items = new LinkedHashMap<>();
                try {
                    items.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENT_ID)));
                    items.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENT_NAME)));
                    items.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENT_DESCRIPTION)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }

    /*Get Payment Terms List*/
    public LinkedHashMap<String, String> getPaymentTermsList() {
        // Maps payment term names to ids behind a leading "" entry that is added only when rows
        // exist; duplicate names keep the later id.
        String[] table_col_names = {KEY_PAYMENT_ID, KEY_PAYMENT_NAME, KEY_PAYMENT_DESCRIPTION};

        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_PAYMENT_TERM_LIST, // a. table
                        table_col_names, // b. column names
                        null,                        // e. selections
                        null,//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        if (cursor != null && cursor.getCount() != 0) {
            items.put("", "");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    items.put(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENT_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(KEY_PAYMENT_ID)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }
    /*Payment Terms*/


    /*Product List*/
    /*Insert Product*/
    public void insertProductListAll(ArrayList<HashMap<String, String>> productData) {
        // All products go in one transaction, and a null map value is stored as "" in every
        // column, so the table never holds NULL from this path.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < productData.size(); i++) {
                ContentValues values = new ContentValues();
                // Every missing id becomes "", and with PRODUCT_ID UNIQUE, for example three
                // products without an id end as one row holding the third one's data.
                values.put(KEY_PRODUCT_ID, productData.get(i).get("id") == null ? "" : productData.get(i).get("id"));
                values.put(KEY_PRODUCT_NAME, productData.get(i).get("name") == null ? "" : productData.get(i).get("name"));
                values.put(KEY_PRODUCT_CATEGORY, productData.get(i).get("category") == null ? "" : productData.get(i).get("category"));
                values.put(KEY_PRODUCT_TYPE, productData.get(i).get("type") == null ? "" : productData.get(i).get("type"));
                values.put(KEY_PRODUCT_MANUFACTURER, productData.get(i).get("manufacturer") == null ? "" : productData.get(i).get("manufacturer"));
                // The input key "part_number" is stored in the column named PRODUCT_HSN_CODE and
                // comes back under "part_number" in the readers.
                values.put(KEY_PRODUCT_HSN_CODE, productData.get(i).get("part_number") == null ? "" : productData.get(i).get("part_number"));
                values.put(KEY_PRODUCT_TERM_CONDITION, productData.get(i).get("terms_and_conditions") == null ? "" : productData.get(i).get("terms_and_conditions"));
                values.put(KEY_PRODUCT_DESCRIPTION, productData.get(i).get("description") == null ? "" : productData.get(i).get("description"));
                values.put(KEY_SUB_CATEGORY, productData.get(i).get("sub_category") == null ? "" : productData.get(i).get("sub_category"));
                values.put(KEY_TAXABLE, productData.get(i).get("taxable") == null ? "" : productData.get(i).get("taxable"));
                values.put(KEY_TAXES, productData.get(i).get("taxes") == null ? "" : productData.get(i).get("taxes"));
                values.put(KEY_SUBSCRIPTION_BASED, productData.get(i).get("subscription_based") == null ? "" : productData.get(i).get("subscription_based"));
                values.put(KEY_PRODUCT_CODE, productData.get(i).get("product_code") == null ? "" : productData.get(i).get("product_code"));
                values.put(KEY_UOM, productData.get(i).get("unit_of_measurement") == null ? "" : productData.get(i).get("unit_of_measurement"));
                values.put(KEY_UNIT_PRICE, productData.get(i).get("unit_price") == null ? "" : productData.get(i).get("unit_price"));
                values.put(KEY_IS_FAVOURITE, productData.get(i).get("isfavorite") == null ? "" : productData.get(i).get("isfavorite"));
                values.put(KEY_HSN_SAC, productData.get(i).get("hsn_sac") == null ? "" : productData.get(i).get("hsn_sac"));
                values.put(KEY_BARCODE, productData.get(i).get("barcode") == null ? "" : productData.get(i).get("barcode"));
                values.put(KEY_PRODUCT_EXTRA_1, productData.get(i).get("product_extra_1") == null ? "" : productData.get(i).get("product_extra_1"));
                values.put(KEY_PRODUCT_EXTRA_2, productData.get(i).get("product_extra_2") == null ? "" : productData.get(i).get("product_extra_2"));
                db.insertWithOnConflict(TABLE_PRODUCT_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            Thread.currentThread().isInterrupted();
        }
    }

    /*Get Products*/
    public LinkedHashMap<String, String> getProducts(Context context, String fetchID) {
        // The empty column array makes the query builder select every column; the result is the
        // fields of the product with this id plus category, type and manufacturer labels, or an
        // empty map when no row matches.
        LinkedHashMap<String, String> item = new LinkedHashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query(TABLE_PRODUCT_LIST,
                        new String[]{},
                        KEY_PRODUCT_ID + "=?",
                        new String[]{fetchID},
                        null,
                        null,
                        null,
                        null);
        // 3. read the results
        if (cursor != null) {
            // The label lists are fetched once, before the loop, and only when the cursor is
            // non-null; the three field names select which DBDynamicForm list supplies each label.
            DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(context);
            HashMap<String, String> fields_data = dbDynamicForm.getDomNameWithFielddName("pm_ProductMaster");

            LinkedHashMap<String, String> manufacturerDom = dbDynamicForm.getDomList(fields_data.get("manufacturer"));
            LinkedHashMap<String, String> typeDom = dbDynamicForm.getDomList(fields_data.get("type"));
            LinkedHashMap<String, String> categoryDom = dbDynamicForm.getDomList(fields_data.get("category"));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = new LinkedHashMap<>();
                try {
                    item.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_ID)));
                    item.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_NAME)));

                    // The stored codes are read first so that the same value can be returned as is
                    // and also used as the lookup key for its label.
                    String manufacturer = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_MANUFACTURER));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TYPE));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_CATEGORY));

                    item.put("category", category);
                    item.put("type", type);
                    item.put("manufacturer", manufacturer);

                    // A code with no entry in its list gives a null label, which the LinkedHashMap
                    // stores under the label key.
                    item.put("category_label", categoryDom.get(category));
                    item.put("type_label", typeDom.get(type));
                    item.put("manufacturer_label", manufacturerDom.get(manufacturer));

                    item.put("part_number", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_HSN_CODE)));
                    item.put("terms_and_conditions", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TERM_CONDITION)));
                    item.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_DESCRIPTION)));
                    item.put("sub_category", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUB_CATEGORY)));
                    item.put("taxable", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXABLE)));
                    item.put("taxes", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXES)));
                    item.put("subscription_based", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUBSCRIPTION_BASED)));
                    item.put("product_code", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_CODE)));
                    item.put("unit_of_measurement", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
                    item.put("unit_price", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_PRICE)));
                    item.put("isfavorite", cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_FAVOURITE)));
                    item.put("hsn_sac", cursor.getString(cursor.getColumnIndexOrThrow(KEY_HSN_SAC)));
                    item.put("barcode", cursor.getString(cursor.getColumnIndexOrThrow(KEY_BARCODE)));
                    item.put("product_extra_1", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_EXTRA_1)));
                    item.put("product_extra_2", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_EXTRA_2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return item;
    }
    /*Product List*/





    /*Taxes*/
    /*Insert Tax*/
    public void insertTaxesListAll(ArrayList<HashMap<String, String>> taxData) {
        // All rows are inserted in one transaction with missing values stored as "", and because
        // TAX_ID is not UNIQUE every call adds rows rather than replacing old ones.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < taxData.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(KEY_TAX_ID, taxData.get(i).get("id") == null ? "" : taxData.get(i).get("id"));
                values.put(KEY_TAX_NAME, taxData.get(i).get("name") == null ? "" : taxData.get(i).get("name"));
                values.put(KEY_TAX_RATE, taxData.get(i).get("rate") == null ? "" : taxData.get(i).get("rate"));
                values.put(KEY_TAX_TYPE, taxData.get(i).get("type") == null ? "" : taxData.get(i).get("type"));
                values.put(KEY_TAX_DESCRIPTION, taxData.get(i).get("description") == null ? "" : taxData.get(i).get("description"));
                db.insertWithOnConflict(TABLE_TAXES_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /*Get TaxGroup From ID*/
    public ArrayList<LinkedHashMap<String, String>> getTaxGroupFromID(String fetchID) {
        // Returns one map per stored row with this tax id, so repeated loads of the same tax show
        // up as several entries; an unknown id gives an empty list.
        ArrayList<LinkedHashMap<String, String>> items = new ArrayList<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_TAXES_LIST,
                        new String[]{},
                        KEY_TAX_ID + "=?",
                        new String[]{fetchID},
                        null,
                        null,
                        null,
                        null);

        LinkedHashMap<String, String> item;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = new LinkedHashMap<>();
                try {
                    item.put("tax_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_ID)));
                    item.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_NAME)));
                    item.put("rate", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_RATE)));
                    item.put("type", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_TYPE)));
                    item.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_DESCRIPTION)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The map is added even when a column lookup failed, so an entry can hold only
                // some of its keys.
                items.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }


    /*Get Tax list*/
    public LinkedHashMap<String, String> getTaxList() {
        // Maps each tax name to its id from every row of the taxes table, selecting all columns
        // through the empty column array.
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_TAXES_LIST, // a. table
                        new String[]{}, // b. column names
                        null,                        // e. selections
                        null,//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        if (cursor != null) {
            // Unlike the term and bank lists, the leading "" entry is added whenever the cursor is
            // non-null, so an empty tax table still returns a map with that one entry.
            items.put("", "");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    // Repeated names, including the copies left by repeated loads, collapse into
                    // one entry holding the id from the last such row.
                    items.put(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAX_ID)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }
    /*Taxes*/


    /*Bank Details Terms*/
    /*Insert Bank Detail*/
    public void insertAllBankDetails(JSONArray general_terms) {
        // Same pattern as the term loaders: one transaction, each element's JSON errors logged and
        // skipped, and absent fields stored as "" in the UNIQUE-id table.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < general_terms.length(); i++) {
                ContentValues values = new ContentValues();
                try {
                    JSONObject jsonObject = general_terms.getJSONObject(i);
                    String id, name, description;
                    id = jsonObject.has("id") ? jsonObject.getString("id") : "";
                    name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                    description = jsonObject.has("description") ? jsonObject.getString("description") : "";
                    values.put(KEY_BANK_DETAIL_ID, id);
                    values.put(KEY_BANK_DETAIL_NAME, name);
                    values.put(KEY_BANK_DETAIL_DESCRIPTION, description);
                    db.insertWithOnConflict(TABLE_BANK_DETAILS_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /*Get Bank Details*/
    public LinkedHashMap<String, String> getBankDetailsFromID(String fetchID) {
        // Looks up one bank detail by its UNIQUE id and returns id, name and description, or an
        // empty map when the id is not found.
        String[] table_col_names = {KEY_BANK_DETAIL_ID, KEY_BANK_DETAIL_NAME, KEY_BANK_DETAIL_DESCRIPTION};

        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_BANK_DETAILS_LIST, // a. table
                        table_col_names, // b. column names
                        KEY_BANK_DETAIL_ID + "=?", // e. selections
                        new String[]{fetchID},//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items = new LinkedHashMap<>();
                try {
                    items.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_BANK_DETAIL_ID)));
                    items.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_BANK_DETAIL_NAME)));
                    items.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_BANK_DETAIL_DESCRIPTION)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }

    public LinkedHashMap<String, String> getBankDetailsList() {
        // Maps bank detail names to ids behind a leading "" entry that exists only when the table
        // has rows; duplicate names keep the later id.
        String[] table_col_names = {KEY_BANK_DETAIL_ID, KEY_BANK_DETAIL_NAME, KEY_BANK_DETAIL_DESCRIPTION};

        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build query
        Cursor cursor =
                db.query(TABLE_BANK_DETAILS_LIST, // a. table
                        table_col_names, // b. column names
                        null,                        // e. selections
                        null,//e. selections args (note: replace ? with elements in array)
                        null, // f. group by
                        null, // g. having
                        null, // h. order by
                        null); // i. limit

        if (cursor != null && cursor.getCount() != 0) {
            items.put("", "");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    items.put(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BANK_DETAIL_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(KEY_BANK_DETAIL_ID)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return items;
    }

    /*Get Product List*/
    public ArrayList<LinkedHashMap<String, String>> getProductList(Activity activity) {
        // Returns every stored product with the same keys and labels as getProducts, one map per
        // row in cursor order; an empty table gives an empty list.
        ArrayList<LinkedHashMap<String, String>> item = new ArrayList<>();
        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();

        // 2. build query
        Cursor cursor =
                db.query(TABLE_PRODUCT_LIST,
                        new String[]{},
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        // 3. read the results
        LinkedHashMap<String, String> items;
        if (cursor != null) {
            // The label lists are fetched once for the whole list instead of once per product.
            DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(activity);
            HashMap<String, String> fields_data = dbDynamicForm.getDomNameWithFielddName("pm_ProductMaster");

            LinkedHashMap<String, String> manufacturerDom = dbDynamicForm.getDomList(fields_data.get("manufacturer"));
            LinkedHashMap<String, String> typeDom = dbDynamicForm.getDomList(fields_data.get("type"));
            LinkedHashMap<String, String> categoryDom = dbDynamicForm.getDomList(fields_data.get("category"));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items = new LinkedHashMap<>();
                try {
                    items.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_ID)));
                    items.put("name", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_NAME)));

                    String manufacturer = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_MANUFACTURER));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TYPE));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_CATEGORY));

                    items.put("category", category);
                    items.put("type", type);
                    items.put("manufacturer", manufacturer);

                    items.put("category_label", categoryDom.get(category));
                    items.put("type_label", typeDom.get(type));
                    items.put("manufacturer_label", manufacturerDom.get(manufacturer));

                    items.put("part_number", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_HSN_CODE)));
                    items.put("terms_and_conditions", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_TERM_CONDITION)));
                    items.put("description", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_DESCRIPTION)));
                    items.put("sub_category", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUB_CATEGORY)));
                    items.put("taxable", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXABLE)));
                    items.put("taxes", cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXES)));
                    items.put("subscription_based", cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUBSCRIPTION_BASED)));
                    items.put("product_code", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_CODE)));
                    items.put("unit_of_measurement", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
                    items.put("unit_price", cursor.getString(cursor.getColumnIndexOrThrow(KEY_UNIT_PRICE)));
                    items.put("isfavorite", cursor.getString(cursor.getColumnIndexOrThrow(KEY_IS_FAVOURITE)));
                    items.put("hsn_sac", cursor.getString(cursor.getColumnIndexOrThrow(KEY_HSN_SAC)));
                    items.put("barcode", cursor.getString(cursor.getColumnIndexOrThrow(KEY_BARCODE)));
                    items.put("product_extra_1", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_EXTRA_1)));
                    items.put("product_extra_2", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRODUCT_EXTRA_2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The map is added even when a column read failed partway, so a product entry can
                // lack the keys after the failing column.
                item.add(items);
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return item;
    }


    /*contact*/
    public void insertContact(CallogsList contactDetails) {
        // The contact number is UNIQUE, so saving a number that already exists replaces that row's
        // name and photo URL.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_NAME, contactDetails.getPnName());
        values.put(KEY_CONTACT_NUMBER, contactDetails.getDestiNo());
        values.put(KEY_CONTACT_PHOTO_URL, contactDetails.getPhotoUrl());
        db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<CallogsList> getAllContacts() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The third argument is a null cancellation signal; all columns are read and only name,
        // number and photo URL are used.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS, null, null);
        ArrayList<CallogsList> contactList = new ArrayList<>();
        // moveToFirst returns false for an empty table, so the do-while body runs only when at
        // least one row exists and the result is then an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String contactName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NAME));
                    String contactNumber = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_NUMBER));
                    String contactPhoto = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACT_PHOTO_URL));
                    // Each row that reads cleanly becomes one CallogsList; a row whose column
                    // lookup fails is logged and left out.
                    CallogsList callogsList = new CallogsList(contactName, contactNumber, contactPhoto);
                    contactList.add(callogsList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactList;
    }

    public int getContactCount() {
        // Counts contacts by loading every row and reading the cursor's size.
        int countContact = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS, null, null);

            if (cursor != null) {
                countContact = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (NullPointerException e) {
            countContact = 0;
        }

        return countContact;
    }
}
