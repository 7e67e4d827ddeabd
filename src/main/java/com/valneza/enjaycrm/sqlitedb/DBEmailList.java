/*
 * Caches two server lists in a local SQLite database, email addresses in email_list and email tags
 * in email_tag, as string maps. Bulk inserts take lists of maps and write them in one transaction
 * with replace-on-conflict, and the readers turn rows back into maps with fixed keys such as
 * "name" and "email_address". Any change of database version drops both tables and recreates them
 * empty, so the cache must be filled again. getInstance keeps one helper per process; deleteTable
 * closes its database, and the next get…Database call reopens it.
 */
package com.valneza.enjaycrm.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valneza.enjaycrm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DBEmailList extends SQLiteOpenHelper {


    private static final String DB_NAME = "new_crm_email_list.db";

    /**
     * Created by the first getInstance call and kept for the life of the process, holding the
     * context passed in that call.
     */
    private static DBEmailList sInstance;

    /**
     * Raising this number drops and recreates both tables through onUpgrade, losing all cached
     * rows.
     */
    private static final int DATABASE_VERSION = 18;

    private static final String TABLE_EMAIL_LIST= "email_list";

    private static final String KEY_ID = "id";

    private static final String KEY_EMAIL_NAME = "email_name";
    /**
     * The column is named email_last_name but stores the map's "module_name" value on insert and
     * read.
     */
    private static final String KEY_EMAIL_MODULE_NAME = "email_last_name";
    private static final String KEY_EMAIL_ID = "email_id";
    private static final String KEY_EMAIL_ADDRESS = "email_address";

    /**
     * Only the autoincrement id is unique here, so inserts never conflict and inserting the same
     * list twice stores every row twice.
     */
    private static final String EMAIL_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EMAIL_LIST + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_EMAIL_NAME + " TEXT," +
            KEY_EMAIL_MODULE_NAME + " TEXT," +
            KEY_EMAIL_ID + " TEXT," +
            KEY_EMAIL_ADDRESS + " TEXT" + ")";

    private static final String TABLE_EMAIL_TAG= "email_tag";

    private static final String KEY_EMAIL_TAG_NAME = "email_tag_name";
    private static final String KEY_EMAIL_TAG_COUNT = "email_tag_count";
    private static final String KEY_EMAIL_TAG_ID = "email_tag_id";
    private static final String KEY_EMAIL_TAG_DESCRIPTION = "email_tag_description";
    private static final String KEY_EMAIL_TAG_DATE_CREATED = "email_date_created";
    private static final String KEY_EMAIL_TAG_DATE_MODIFIED = "email_date_modified";
    private static final String KEY_EMAIL_TAG_DELETED = "email_deleted";

    /**
     * The name is UNIQUE, so inserting a tag whose name already exists replaces the old row, which
     * gets a new autoincrement id.
     */
    private static final String EMAIL_TAG_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EMAIL_TAG + "(" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_EMAIL_TAG_NAME + " TEXT UNIQUE," +
            KEY_EMAIL_TAG_COUNT + " TEXT," +
            KEY_EMAIL_TAG_ID + " TEXT," +
            KEY_EMAIL_TAG_DESCRIPTION + " TEXT,"+
            KEY_EMAIL_TAG_DATE_CREATED + " TEXT," +
            KEY_EMAIL_TAG_DATE_MODIFIED + " TEXT," +
            KEY_EMAIL_TAG_DELETED + " TEXT" + ")";

    public DBEmailList(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads making the first call still end up with one helper.
     */
    public static synchronized DBEmailList getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBEmailList(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(EMAIL_LIST_STATEMENT);
        db.execSQL(EMAIL_TAG_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both tables are dropped whatever the old and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL_TAG);



        // Create tables again
        onCreate(db);
    }

    public ArrayList<HashMap<String, String>> getEmailList(Context context, String filter){
        ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor cursor=null;

        if (filter.isEmpty()) {
            // If we have no filter then we return all of the data.
            cursor = sqLiteDatabase.query(
                    TABLE_EMAIL_LIST,
                    new String[]{KEY_EMAIL_NAME, KEY_EMAIL_MODULE_NAME,
                            KEY_EMAIL_ID, KEY_EMAIL_ADDRESS},
                    null,
                    null,
                    null,
                    null,
                    null
            );
        } else {
            cursor = sqLiteDatabase.query(
                    TABLE_EMAIL_LIST,
                    new String[]{"email_name", "email_last_name", "email_id", "email_address"},
                    "email_address LIKE ?",
                    new String[]{"%" + filter + "%"},
                    null, null, null);
        }

        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                HashMap<String, String> itemMap = new HashMap<String, String>();
                try {
                    itemMap.put("name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_NAME)));
                    itemMap.put("module_name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_MODULE_NAME)));
                    itemMap.put("email_id", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_ID)));
                    String email_address = cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_ADDRESS));
                    // The unmasked address is kept under its own key so callers can still use the
                    // real address while showing the masked one.
                    itemMap.put("original_email_address", email_address);

                    try {
                        // If masking throws, including a NullPointerException from trim on a null
                        // address, the stored value is put back unmasked.
                        email_address = Utils.ApplyMaskingIfConfigured(context, email_address.trim().length(), email_address, "MASK_EMAIL_ADDRESS");
                        itemMap.put("email_address", email_address);
                    } catch (Exception e) {
                        e.printStackTrace();
                        itemMap.put("email_address", cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL_ADDRESS)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The map is added even when an earlier column read threw, so the list always has
                // one entry per row, possibly with missing keys.
                infoList.add(itemMap);
                cursor.moveToNext();
            }
        }
        if(cursor!=null) {
            cursor.close();
        }
        return infoList;
    }

    /**
     * All rows commit together; if any insert throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back the whole batch. Missing map keys are stored as SQL NULL.
     */
    public void insertEmailListArrayList(ArrayList<HashMap<String, String>> emailList) {
        SQLiteDatabase db = this.getWritableDatabase();
        HashMap<String, String> contentMap;

        db.beginTransaction();
        try {

            for (int i = 0; i < emailList.size(); i++) {
                contentMap = emailList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_EMAIL_NAME, contentMap.get("name"));
                contentValues.put(KEY_EMAIL_MODULE_NAME, contentMap.get("module_name"));
                contentValues.put(KEY_EMAIL_ID, contentMap.get("email_id"));
                contentValues.put(KEY_EMAIL_ADDRESS, contentMap.get("email_address"));

                db.insertWithOnConflict(TABLE_EMAIL_LIST, null, contentValues,
                            SQLiteDatabase.CONFLICT_REPLACE);

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            Thread.currentThread().isInterrupted();
        }

    }

    /**
     * An empty name returns all tags sorted by the modified-date text, newest first when dates
     * share one sortable format; otherwise an exact name match returns at most one row, since
     * names are unique. The date and deleted columns are queried but not put into the maps.
     */
    public ArrayList<HashMap<String, String>> getEmailTag(String tag_name){
        ArrayList<HashMap<String, String>> tagLIst = new ArrayList<>();
        Cursor cursor=null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String[] fields = new String[] { KEY_EMAIL_TAG_NAME,
                KEY_EMAIL_TAG_COUNT, KEY_EMAIL_TAG_DESCRIPTION, KEY_EMAIL_TAG_ID, KEY_EMAIL_TAG_DATE_CREATED, KEY_EMAIL_TAG_DATE_MODIFIED, KEY_EMAIL_TAG_DELETED};
        if(tag_name.equals("")) {
            cursor = sqLiteDatabase.query(TABLE_EMAIL_TAG, fields, null, null, null, null, KEY_EMAIL_TAG_DATE_MODIFIED + " DESC");
        }else{
            cursor = sqLiteDatabase.query(TABLE_EMAIL_TAG, fields, KEY_EMAIL_TAG_NAME + " = ?", new String[]{tag_name}, null, null, null);
        }
        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                HashMap<String, String> itemMap = new HashMap<String, String>();
                try {
                    itemMap.put("name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_NAME)));
                    itemMap.put("count", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_COUNT)));
                    itemMap.put("id", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_ID)));
                    itemMap.put("description", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_DESCRIPTION)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                tagLIst.add(itemMap);
                cursor.moveToNext();
            }
        }
        if(cursor!=null) {
            cursor.close();
        }
        return tagLIst;

    }

    /**
     * Returns the last matching row's map, or an empty map when no tag has this id.
     */
    public HashMap<String, String> getEmailTagBasedID(String tagID){
        HashMap<String, String> itemMap = new HashMap<String, String>();
        Cursor cursor=null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        cursor = sqLiteDatabase.query(
                TABLE_EMAIL_TAG,
                new String[] { KEY_EMAIL_TAG_NAME, KEY_EMAIL_TAG_COUNT,
                        KEY_EMAIL_TAG_DESCRIPTION, KEY_EMAIL_TAG_ID, KEY_EMAIL_TAG_DATE_CREATED, KEY_EMAIL_TAG_DATE_MODIFIED, KEY_EMAIL_TAG_DELETED },
                KEY_EMAIL_TAG_ID + "=?",
                new String[] { tagID },
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // A new map is made for each row, so earlier matches are discarded.
                itemMap = new HashMap<String, String>();
                try {
                    itemMap.put("name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_NAME)));
                    itemMap.put("count", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_COUNT)));
                    itemMap.put("id", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_ID)));
                    itemMap.put("description", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_EMAIL_TAG_DESCRIPTION)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        if(cursor!=null) {
            cursor.close();
        }
        return itemMap;

    }

    public void insertTagListFull(ArrayList<HashMap<String, String>> tag_list) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            for (int i = 0; i < tag_list.size(); i++) {
                ContentValues contentValues = new ContentValues();
                // Null values are stored as empty strings, and a missing count as "0", so no
                // column is written as NULL; as a result, all tags lacking a name share the name
                // "" and replace each other, leaving one row.
                contentValues.put(KEY_EMAIL_TAG_ID,tag_list.get(i).get("id") == null ? "" : tag_list.get(i).get("id"));
                contentValues.put(KEY_EMAIL_TAG_NAME,tag_list.get(i).get("name") == null ? "" : tag_list.get(i).get("name"));
                // The input key is "total_count", while getEmailTag reads this column back under
                // "count".
                contentValues.put(KEY_EMAIL_TAG_COUNT,tag_list.get(i).get("total_count") == null ? "0" : tag_list.get(i).get("total_count"));
                contentValues.put(KEY_EMAIL_TAG_DESCRIPTION,tag_list.get(i).get("description") == null ? "" : tag_list.get(i).get("description"));
                contentValues.put(KEY_EMAIL_TAG_DATE_CREATED, tag_list.get(i).get("created_at") == null ? "" : tag_list.get(i).get("created_at"));
                contentValues.put(KEY_EMAIL_TAG_DATE_MODIFIED, tag_list.get(i).get("updated_at") == null ? "" : tag_list.get(i).get("updated_at"));
                contentValues.put(KEY_EMAIL_TAG_DELETED, tag_list.get(i).get("deleted") == null ? "" : tag_list.get(i).get("deleted"));
                // Replace works on the unique name, so a tag renamed on the server is added as a
                // new row and its old name stays.
                db.insertWithOnConflict(TABLE_EMAIL_TAG, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }


    /**
     * Removes every row but keeps the table; the name goes straight into the delete call, and the
     * helper's shared database is closed afterward.
     */
    public void deleteTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
        db.close();
    }

    /**
     * Looks the name up among tables in sqlite_master; a null name or a closed database gives
     * false.
     */
    public boolean TableExists(String myTable) {
        boolean hasTable = false;
        SQLiteDatabase db = this.getWritableDatabase();
        if (myTable != null && db != null && db.isOpen()) {
            Cursor cur = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", myTable});
            if (!cur.moveToFirst()) {
                cur.close();
                return false;
            }

            int count = cur.getInt(0);
            if(cur!=null) {
                cur.close();
            }
            if (count > 0) {
                hasTable = true;
            }
        }
        return hasTable;
    }

    /**
     * Any SQLException, such as a missing table, yields 0, so 0 does not tell an empty table from
     * an absent one; the long count is cast to int.
     */
    public int numberOfRows(String tableName){
        int numRows=0;
        try {
            numRows = (int) DatabaseUtils.queryNumEntries(this.getReadableDatabase(), tableName);
        }catch (SQLException e){
            return 0;
        }

        return numRows;
    }



}
