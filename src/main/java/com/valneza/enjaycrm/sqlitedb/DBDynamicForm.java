/*
 * Keeps one SQLite file as a process-wide singleton that stores the app's module data: module
 * layouts and field definitions, module names, dropdown option lists, field and dropdown
 * dependencies, users and teams, blocked or white-listed numbers, and autoresponder rules. Bulk
 * insert methods take JSON arrays or map lists from the caller, write JSON text into TEXT columns,
 * and run each call in one transaction. Read methods query by module name, parse that JSON back,
 * and match a layout's list of field names against the module's field definitions to build one map
 * per field. All methods reach the database through this helper's getWritableDatabase or
 * getReadableDatabase, so every caller shares one connection. createTable must run before
 * insertCreateLayout, because it sets the static table name that insert and its existence check
 * use.
 */
package com.valneza.enjaycrm.sqlitedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.model.AutoResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 		HELPER CLASS FOR SQLITE
 * Each Method deals with specific details as mentioned in their documentation
 *
 * ***/
public class DBDynamicForm extends SQLiteOpenHelper {

    /**
     * The one helper handed out by getInstance; once set it is kept for the life of the process.
     */
    private static DBDynamicForm sInstance;

    /**
     * Application context taken in the constructor, so the singleton never keeps an Activity
     * alive; getModuleName reads a string resource through it.
     */
    private final Context mContext;

   /**
    * Database file name given to SQLiteOpenHelper; the version number passed beside it in the
    * constructor decides when onUpgrade runs.
    */
   private static final String DB_NAME = "new_crm_dynamic_form.db";

    /**
     * Column that links similar-pattern rows and tag rows back to a rule id in the autoresponder
     * table.
     */
    private  static final String  AUTORESPONDER_ID                            = "autoresponder_id";
    private  static final String  AUTORESPONDER_MESSAGE_RECEIVED_CONTENT      = "autoresponder_message_receive_content";
    private  static final String  AUTORESPONDER_MESSAGE_SEND_CONTENT          = "autoresponder_message_send_content";
    /**
     * Column holding a rule's order; getAutoResponderDetails sorts on it for the "All" query.
     */
    private  static final String  AUTORESPONDER_MESSAGE_SEQUNCES              = "autoresponder_message_sequence";
    private  static final String  AUTORESPONDER_MESSAGE_STATUS                = "autoresponder_message_status";
    private  static final String  AUTORESPONDER_MESSAGE_FILTER                = "autoresponder_message_filter";
    private  static final String  AUTORESPONDER_SIMILAR_PATTERN               = "autoresponder_similar_pattern";
    private  static final String  AUTORESPONDER_SIMILAR_PATTERN_STATUS        = "autoresponder_similar_pattern_status";
    private  static final String  DATE_CREATED                                = "date_created";
    private  static final String  DATE_MODIFIED                               = "date_modified";
    /**
     * Holds a rule's similar messages as one comma-joined string, built with TextUtils.join in the
     * insert and update methods.
     */
    private  static final String  AUTOMATION_SIMILAR_MESSAGE                  = "similar_message";
    /**
     * Holds a rule's tag ids as one comma-joined string, joined the same way as the similar
     * messages.
     */
    private  static final String  AUTOMATION_TAG_ID                           = "tag_ids";
    /**
     * Public so other classes can name this column; getAutoResponderDetails selects rows whose
     * value is the text '0' when a sync filter is given.
     */
    public  static final String   AUTOMATION_SYNC                             = "sync";

    //Autoresponder Tags
    private  static final String  TAG_ID                                      = "tag_id";

    /**
     * Rule table keyed by a TEXT id, so an insert with CONFLICT_REPLACE and an existing id
     * overwrites that rule instead of adding a second row.
     */
    private static final String CREATE_TABLE_AUTORESPONDER                    = "CREATE TABLE IF NOT EXISTS autoresponder(id TEXT PRIMARY KEY ,user_id TEXT,"+AUTORESPONDER_MESSAGE_RECEIVED_CONTENT+" TEXT,"+AUTORESPONDER_MESSAGE_SEND_CONTENT+" TEXT,"+AUTORESPONDER_MESSAGE_SEQUNCES+" TEXT,"+AUTORESPONDER_MESSAGE_STATUS+" TEXT,"+AUTORESPONDER_MESSAGE_FILTER+" TEXT,"+DATE_CREATED+" TEXT,"+DATE_MODIFIED+" TEXT,"+AUTOMATION_SIMILAR_MESSAGE+" TEXT,"+AUTOMATION_TAG_ID+" TEXT,"+AUTOMATION_SYNC+" TEXT)";
    /**
     * Pattern rows get an integer autoincrement id and point at their rule through
     * autoresponder_id.
     */
    private static final String CREATE_TABLE_AUTORESPONDER_SIMILAR_PATTERN    = "CREATE TABLE IF NOT EXISTS autoresponder_similar_pattern(id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,"+AUTORESPONDER_ID+" TEXT,"+AUTORESPONDER_SIMILAR_PATTERN+" TEXT,"+AUTORESPONDER_SIMILAR_PATTERN_STATUS+" TEXT,"+DATE_CREATED+" TEXT,"+DATE_MODIFIED+" TEXT)";
    /**
     * Tag rows pair a rule id with a tag id; the row id is TEXT and supplied by the writer.
     */
    private static final String CREATE_TABLE_AUTORESPONDER_TAG                = "CREATE TABLE IF NOT EXISTS autoresponder_tag(id TEXT PRIMARY KEY,user_id TEXT,"+AUTORESPONDER_ID+" TEXT,"+TAG_ID+" TEXT,"+DATE_CREATED+" TEXT,"+DATE_MODIFIED+" TEXT)";

    /**
     * Table names of the three autoresponder tables; onUpgrade does not drop them, so their rows
     * survive a version change and onCreate's IF NOT EXISTS leaves them as they are.
     */
    private static final String TABLE_CREATE_AUTORESPONDER                    = "autoresponder";
    private static final String TABLE_CREATE_AUTORESPONDER_SIMILAR_PATTERN    = "autoresponder_similar_pattern";
    private static final String TABLE_CREATE_AUTORESPONDER_TAG                = "autoresponder_tag";

    /**
     * Primary-key column name shared by every table; getUserList and getUserFullInfo also reuse it
     * as the output key that carries the user's user_id, not the row id.
     */
    private static final String KEY_ID = "id";
    /**
     * Lookup column for most tables; it is UNIQUE in dashboard, layout, dynamic_list_layout,
     * module_list and convertLead_fields, so a REPLACE insert there overwrites the module's old
     * row.
     */
    private static final String KEY_MODULE_NAME = "module_name";

    /**
     * Dashboard columns; updateDashBoard turns null arguments into "" before writing them.
     */
    private static final String KEY_DATE_FIELD = "date_field";
    private static final String KEY_DATE_LABEL_FIELD = "date_label_field";
    private static final String KEY_DROPDOWN_FIELD = "dropdown_field";
    private static final String KEY_DROPDOWN_LABEL_FIELD = "dropdown_label_field";
    private static final String KEY_DOM_FIELD = "dom_field";

    /**
     * Dashboard settings, one row per module because module_name is UNIQUE.
     */
    private static final String TABLE_DASHBOARD = "dashboard";
    private static final String DASHBOARD_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DASHBOARD + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE," + KEY_DATE_FIELD + " TEXT,"
            + KEY_DATE_LABEL_FIELD + " TEXT," + KEY_DROPDOWN_FIELD + " TEXT,"
            + KEY_DROPDOWN_LABEL_FIELD + " TEXT," + KEY_DOM_FIELD + " TEXT)";

    /**
     * Generic name/value columns; the filter list table reuses field_name.
     */
    private static final String KEY_FIELD_NAME = "field_name";
    private static final String KEY_FIELD_VALUE = "field_value";
    /**
     * Name/value table created in onCreate and dropped in onUpgrade like the other cached tables.
     */
    private static final String TABLE_CALLWHITELIST = "TABLE_CALLWHITELIST";
    private static final String CALLWHITELIST_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CALLWHITELIST + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_FIELD_NAME + " TEXT," + KEY_FIELD_VALUE + " TEXT)";

    /**
     * Phone numbers with a category column; saveBlackWhiteList writes "0" for the block list and
     * "1" for the white list.
     */
    private static final String TABLE_BLOCK_LIST = "block_list_table";
    private static final String KEY_B_WLIST_FIELD = "b_wlist_field";
    private static final String KEY_PHONE_NUMBER_FIELD = "phone_number_field";
    /**
     * The UNIQUE phone column makes REPLACE inserts move a number between categories rather than
     * store it twice.
     */
    private static final String BLOCK_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_BLOCK_LIST + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_PHONE_NUMBER_FIELD + " TEXT UNIQUE," + KEY_B_WLIST_FIELD + " TEXT)";

    /**
     * Users table; status is matched against "Active" and attendance_allowed against "1" in
     * getUserList.
     */
    private static final String TABLE_USER_LIST = "active_user_list";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_FIRST_NAME = "user_first_name";
    private static final String KEY_USER_LAST_NAME = "user_last_name";
    private static final String KEY_USER_PHONE = "user_phone";
    private static final String KEY_USER_USER_TYPE = "user_type";
    private static final String KEY_USER_DEPARTMENT = "department";
    private static final String KEY_USER_ADDRESS = "address";
    private static final String KEY_USER_EMAIL_ADDRESS = "EMAIL_ADDRESS";
    private static final String KEY_USER_DESIGNATION = "user_designation";
    private static final String KEY_USER_STATUS = "status";
    private static final String KEY_USER_ATTENDANCE_ALLOWED = "attendance_allowed";
    /**
     * user_id is UNIQUE, so re-inserting a user with the same id through insertUserListAll
     * replaces the older row.
     */
    private static final String USER_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER_LIST
            + "("
            + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_USER_ID
            + " TEXT UNIQUE,"
            + KEY_USER_FIRST_NAME
            + " TEXT,"
            + KEY_USER_LAST_NAME
            + " TEXT,"
            + KEY_USER_PHONE
            + " TEXT,"
            + KEY_USER_USER_TYPE
            + " TEXT,"
            + KEY_USER_DEPARTMENT
            + " TEXT,"
            + KEY_USER_ADDRESS
            + " TEXT,"
            + KEY_USER_EMAIL_ADDRESS
            + " TEXT,"
            + KEY_USER_DESIGNATION
            + " TEXT,"
            + KEY_USER_STATUS + " TEXT," + KEY_USER_ATTENDANCE_ALLOWED + " TEXT)";

    // Dynamic Form Keys
    private static String TABLE_CREATE_LAYOUT;

    /**
     * Columns of the per-module tables built by createTable; each row describes one form field
     * found by field_id.
     */
    private static final String KEY_VIEW_TYPE = "view_type";
    private static final String KEY_FIELD_ID = "field_id";
    private static final String KEY_LABEL_VALUE = "label_value";
    private static final String KEY_REQUIRED = "required";
    private static final String KEY_TYPE = "input_type";
    private static final String KEY_RELATE_MODULE = "relate_module";
    private static final String KEY_VIEW_PERMISSION = "view_permission";
    private static final String KEY_OPTIONS = "options";

    // Table Layout Keys
    private static final String TABLE_LAYOUT = "layout";

    /**
     * Layout columns: edit, detail, list and checkin_checkout each hold a JSON array of field
     * names, field_def holds a JSON array of definition objects keyed by "name", and deduplication
     * holds a JSON array.
     */
    private static final String KEY_MODULE_TABLE_NAME = "table_name";
    private static final String KEY_FIELD_DEF_FIELD = "field_def";
    private static final String KEY_EDIT_FIELD = "edit";
    private static final String KEY_DETAIL_FIELD = "detail";
    private static final String KEY_LIST_FIELD = "list";
    private static final String KEY_CHECKIN_CHECKOUT_FIELD = "checkin_checkout";
    private static final String KEY_DE_DUPLICATION = "deduplication";
    /**
     * One row per module (module_name UNIQUE), so insertLayoutAll replaces a module's whole layout
     * at once.
     */
    private static final String TABLE_LAYOUT_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LAYOUT + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + KEY_MODULE_TABLE_NAME + " TEXT,"
            + KEY_EDIT_FIELD + " TEXT,"
            + KEY_DETAIL_FIELD + " TEXT,"
            + KEY_LIST_FIELD + " TEXT,"
            + KEY_CHECKIN_CHECKOUT_FIELD + " TEXT,"
            + KEY_DE_DUPLICATION + " TEXT,"
            + KEY_FIELD_DEF_FIELD + " TEXT)";

    // Dynamic List Layout Keys
    private static final String TABLE_DYNAMIC_LIST_LAYOUT = "dynamic_list_layout";

    /**
     * A saved list view per module: list holds the chosen field names and field_def a copy of the
     * module's definitions taken when InsertDynamicListLayout ran.
     */
    private static final String TABLE_DYNAMIC_LIST_LAYOUT_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DYNAMIC_LIST_LAYOUT + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + KEY_LIST_FIELD + " TEXT,"
            + KEY_FIELD_DEF_FIELD + " TEXT)";

    // DropDown Keys
    private static final String KEY_DROPDOWN_KEY = "dropdown_key";
    /**
     * Column names for the dropdown value table, used only in its CREATE statement below.
     */
    private static final String KEY_DROPDOWN_VALUE = "fropdown_value";
    private static final String KEY_DOM_NAME = "dom_name";
    private static final String TABLE_DROPDOWN_VALUE_LIST = "dropdown_value_list";
    /**
     * dropdown_key is UNIQUE, so one row per key.
     */
    private static final String DROPDOWN_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DROPDOWN_VALUE_LIST + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_DROPDOWN_KEY + " TEXT UNIQUE,"
            + KEY_DROPDOWN_VALUE + " TEXT," + KEY_DOM_NAME + " TEXT)";

    // DropDown Filter Keys
    private static final String KEY_DOM_VALUES = "dom_values";
    /**
     * Filter list columns; field_id is the UNIQUE key of each row.
     */
    private static final String KEY_SELECTED_LIST = "selected_list";
    private static final String TABLE_FILTER_LIST = "filter_list";
    /**
     * One filter row per field_id, holding its dom name, dom values and selected list as text.
     */
    private static final String FILTER_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FILTER_LIST + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_FIELD_ID + " TEXT UNIQUE," + KEY_FIELD_NAME + " TEXT,"
            + KEY_DOM_NAME + " TEXT," + KEY_DOM_VALUES + " TEXT,"
            + KEY_SELECTED_LIST + " TEXT)";

    // Status Legend Keys
    private static final String KEY_STATUS_KEY = "status_key";
    /**
     * Status legend columns: a label and a colour for each unique status key.
     */
    private static final String KEY_STATUS_LABEL = "status_label";
    private static final String KEY_STATUS_COLOR = "status_color";
    private static final String TABLE_STATUS_LEGEND = "status_legend";
    /**
     * One legend row per status_key.
     */
    private static final String STATUS_LEGEND_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_STATUS_LEGEND + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_STATUS_KEY + " TEXT UNIQUE," + KEY_STATUS_LABEL + " TEXT,"
            + KEY_STATUS_COLOR + " TEXT)";

    // Teams Keys
    private static final String KEY_TEAM_ID = "team_id";
    /**
     * Team columns; insertTeamsListAll fills them from maps keyed "id", "name" and "description".
     */
    private static final String KEY_TEAM_NAME = "team_name";
    private static final String KEY_TEAM_DESCRIPTION = "team_description";
    private static final String TABLE_TEAM_LIST = "active_team_list";
    /**
     * team_id is UNIQUE, so insertTeamsListAll replaces teams with ids it has already stored.
     */
    private static final String TEAM_LIST_STATEMENT =
            "CREATE TABLE IF NOT EXISTS " + TABLE_TEAM_LIST + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_TEAM_ID + " TEXT UNIQUE," + KEY_TEAM_NAME + " TEXT,"
                    + KEY_TEAM_DESCRIPTION + " TEXT)";

    // Users Team Keys
    private static final String KEY_RESPONSE_JSON = "response_json";
    /**
     * Stores raw team response text; no column besides id is unique.
     */
    private static final String TABLE_USERS_TEAM = "users_team";
    /**
     * Because only the autoincrement id is a key, each insertUserTeamJSON call appends a new row.
     */
    private static final String USERS_TEAM_STATEMENT =
            "CREATE TABLE IF NOT EXISTS " + TABLE_USERS_TEAM + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_RESPONSE_JSON + " TEXT)";

    // Dashboard Selected Users Team Keys
    private static final String KEY_SELECTED_TEAM_ID = "selected_team_id";
    /**
     * Columns pairing a selected team id with a selected user id.
     */
    private static final String KEY_SELECTED_TEAM_USER_ID = "selected_team_user_id";
    /**
     * Team and user pairs chosen for the dashboard, one row per pair.
     */
    private static final String TABLE_SELECTED_USERS_TEAM = "selected_users_team";
    /**
     * No unique constraint, so the same pair can be stored more than once; getSelectedTeamList
     * groups rows by team.
     */
    private static final String SELECTED_USERS_TEAM_STATEMENT =
            "CREATE TABLE IF NOT EXISTS " + TABLE_SELECTED_USERS_TEAM + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_SELECTED_TEAM_ID + " TEXT," + KEY_SELECTED_TEAM_USER_ID
                    + " TEXT)";

    // Attendance Selected Users Team Keys
    private static final String TABLE_SELECTED_ATTENDANCE_USERS_TEAM = "selected_attendance_users_team";
    /**
     * Same shape as the dashboard selection table, filled when the module argument is
     * "attendance".
     */
    private static final String SELECTED_USERS_ATTENDANCE_TEAM_STATEMENT =
            "CREATE TABLE IF NOT EXISTS " + TABLE_SELECTED_ATTENDANCE_USERS_TEAM + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_SELECTED_TEAM_ID + " TEXT," + KEY_SELECTED_TEAM_USER_ID
                    + " TEXT)";

    // Attendance Report Selected Users Team Keys
    private static final String TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM = "selected_attendance_report_user_team";
    /**
     * Same shape again, filled when the module argument is "Report".
     */
    private static final String SELECTED_USERS_ATTENDANCE_REPORT_TEAM_STATEMENT =
            "CREATE TABLE IF NOT EXISTS " + TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_SELECTED_TEAM_ID + " TEXT," + KEY_SELECTED_TEAM_USER_ID
                    + " TEXT)";

    // Module List Keys
    private static final String TABLE_MODULE_LIST_LAYOUT = "module_list";

    /**
     * Column for a module's label, used by the convert-lead table.
     */
    private static final String KEY_MODULE_LABEL = "module_label";
    /**
     * Module names with plural, singular, route and export-rights text; module_name is UNIQUE.
     */
    private static final String CREATE_TABLE_MODULE_LIST = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MODULE_LIST_LAYOUT + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + "module_singular TEXT,"
            + "module_plural TEXT,"
            + "route_name TEXT,"
            + "export_rights TEXT)";

    // Mass convert lead Keys
    private static final String KEY_MODULE_VALIDATION_REQUIRED = "module_validation_required";
    /**
     * Per-module convert-lead settings: required and enable flags plus two JSON arrays, the field
     * list and the field definitions.
     */
    private static final String KEY_MODULE_VALIDATION_ENABLE = "module_validation_enable";
    private static final String KEY_CONVERT_LEAD_FIELDS_LIST = "convert_Lead_field_list";
    private static final String KEY_CONVERT_LEAD_FIELDS_DEF = "convert_Lead_field_def";
    private static final String TABLE_CONVERT_LEAD_LAYOUT = "convertLead_fields";
    /**
     * One row per module_name, replaced on each insertConvertLeadLayoutAll for that module.
     */
    private static final String CONVERT_LEAD_FIELDS_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONVERT_LEAD_LAYOUT + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT UNIQUE,"
            + KEY_MODULE_LABEL + " TEXT ,"
            + KEY_MODULE_VALIDATION_REQUIRED + " TEXT,"
            + KEY_MODULE_VALIDATION_ENABLE + " TEXT,"
            + KEY_CONVERT_LEAD_FIELDS_LIST + " TEXT,"
            + KEY_CONVERT_LEAD_FIELDS_DEF + " TEXT)";

    // DOM Keys
    private static final String KEY_DOM_NAME_FIELD = "dom_name";
    /**
     * Holds a JSON array of {dom_key, dom_value} objects for each dom name.
     */
    private static final String KEY_DOM_VALUE_FIELD = "dom_value";
    private static final String TABLE_DOM_LIST = "dom_list";
    /**
     * dom_name has no UNIQUE constraint, so every insertDOMListAll call adds rows; readers only
     * parse the first row their query returns.
     */
    private static final String DOM_LIST_STATEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DOM_LIST + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_DOM_NAME_FIELD + " TEXT," + KEY_DOM_VALUE_FIELD + " TEXT)";

    // Table - Parent Dropdown Values Dependency
    private static final String KEY_TRIGGER_FIELD_NAME = "trigger_name";
    /**
     * Columns of the parent dropdown table: the field that triggers, the dependent field, its
     * allowed values, and a required-fields object.
     */
    private static final String KEY_DEPENDENT_FIELD_NAME = "dependent_field_name";
    private static final String KEY_DEPENDENT_FIELD_VALUES = "dependent_values";
    private static final String KEY_REQUIRED_FIELDS = "required_fields";
    private static final String TABLE_PARENT_DROPDOWN = "parent_dropdown";
    /**
     * Rows are looked up by module and trigger, and optionally by dependent field; nothing here is
     * unique, so repeated inserts add rows.
     */
    private static final String CREATE_TABLE_PARENT_DROPDOWN = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PARENT_DROPDOWN + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT,"
            + KEY_TRIGGER_FIELD_NAME + " TEXT,"
            + KEY_DEPENDENT_FIELD_NAME + " TEXT,"
            + KEY_DEPENDENT_FIELD_VALUES + " TEXT,"
            + KEY_REQUIRED_FIELDS + " TEXT)";

    // Table - Field Dependency
    private static final String KEY_TRIGGER_FIELD_VALUE = "trigger_values";
    /**
     * Columns linking a trigger field value to the fields it validates and the fields it makes
     * required.
     */
    private static final String KEY_VALIDATING_FIELDS = "validating_fields";
    private static final String TABLE_FIELD_DEPENDENCY = "field_dependency";
    /**
     * Rows are found by module, trigger field and trigger value; repeated inserts add duplicate
     * rows.
     */
    private static final String CREATE_TABLE_FIELD_DEPENDENCY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FIELD_DEPENDENCY + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_MODULE_NAME + " TEXT,"
            + KEY_TRIGGER_FIELD_NAME + " TEXT,"
            + KEY_TRIGGER_FIELD_VALUE + " TEXT,"
            + KEY_VALIDATING_FIELDS + " TEXT,"
            + KEY_REQUIRED_FIELDS + " TEXT)";

    /**
     * Synchronized, so two threads asking at once cannot build two helpers; later calls return the
     * first instance whatever context they pass.
     */
    public static synchronized DBDynamicForm getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBDynamicForm(context);
        }
        return sInstance;
    }

    /**
     * Each raise of the version number passed to super makes SQLiteOpenHelper call onUpgrade on
     * the next open, which empties the cached tables.
     */
    public DBDynamicForm(Context context) {
        super(context, DB_NAME, null, 18);
        // Only the application context is kept, so the Activity passed in can be released.
        mContext = context.getApplicationContext();
    }

    /**
     * Builds a per-module field table under the caller's name and records that name in a static
     * field, so the most recent call decides which table insertCreateLayout and
     * FieldRequiredExists use for every instance.
     */
    public void createTable(String tableName){
            SQLiteDatabase db=this.getWritableDatabase();
            TABLE_CREATE_LAYOUT = tableName;
            // IF NOT EXISTS makes a second call with the same name leave the table and its rows
            // unchanged, though the static name is still updated.
            String DB_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +TABLE_CREATE_LAYOUT+
                    " (" +KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+KEY_VIEW_TYPE + " TEXT,"+ KEY_FIELD_ID+" TEXT,"+KEY_LABEL_VALUE+" TEXT,"+KEY_REQUIRED+" TEXT,"+KEY_TYPE+" TEXT,"+KEY_RELATE_MODULE+" TEXT,"+KEY_VIEW_PERMISSION+" TEXT,"+KEY_OPTIONS+" TEXT)";

            db.execSQL(DB_CREATE_TABLE);

        }

    /**
     * Runs the CREATE statements for the fixed tables; all use IF NOT EXISTS, so calling it again
     * from onUpgrade skips tables that were not dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_AUTORESPONDER);
        db.execSQL(CREATE_TABLE_AUTORESPONDER_SIMILAR_PATTERN);
        db.execSQL(CREATE_TABLE_AUTORESPONDER_TAG);
        db.execSQL(DASHBOARD_STATEMENT);
        db.execSQL(CALLWHITELIST_STATEMENT);
        db.execSQL(BLOCK_LIST_STATEMENT);
        db.execSQL(USER_LIST_STATEMENT);
        db.execSQL(TABLE_LAYOUT_STATEMENT);
        db.execSQL(TABLE_DYNAMIC_LIST_LAYOUT_STATEMENT);
        db.execSQL(CREATE_TABLE_MODULE_LIST);
        db.execSQL(CONVERT_LEAD_FIELDS_STATEMENT);
        db.execSQL(DOM_LIST_STATEMENT);
        db.execSQL(DROPDOWN_STATEMENT);
        db.execSQL(FILTER_LIST_STATEMENT);
        db.execSQL(STATUS_LEGEND_STATEMENT);
        db.execSQL(TEAM_LIST_STATEMENT);
        db.execSQL(USERS_TEAM_STATEMENT);
        db.execSQL(SELECTED_USERS_TEAM_STATEMENT);
        db.execSQL(SELECTED_USERS_ATTENDANCE_REPORT_TEAM_STATEMENT);
        db.execSQL(SELECTED_USERS_ATTENDANCE_TEAM_STATEMENT);
        db.execSQL(CREATE_TABLE_PARENT_DROPDOWN);
        db.execSQL(CREATE_TABLE_FIELD_DEPENDENCY);

    }

    /**
     * Ignores the old and new version numbers: it drops the listed cache tables, losing their
     * rows, and recreates them through onCreate. The autoresponder tables and tables made by
     * createTable are not dropped, so they keep their data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DASHBOARD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLWHITELIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCK_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAYOUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DYNAMIC_LIST_LAYOUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE_LIST_LAYOUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOM_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DROPDOWN_VALUE_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILTER_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS_LEGEND);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEAM_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SELECTED_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SELECTED_ATTENDANCE_USERS_TEAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARENT_DROPDOWN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELD_DEPENDENCY);

        // create tables
        onCreate(db);
    }

    /*** Method to insert values into Block Table
     *  key: mobile number, value:blocked/whitelist
     *  table: TABLE_BLOCK_LIST
     */
    public void insertBlockList(String key, String value) {
        // Stores a number with its category; the UNIQUE phone column and CONFLICT_REPLACE turn a
        // second call for the same number into an update of its category.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PHONE_NUMBER_FIELD, key);
        values.put(KEY_B_WLIST_FIELD, value);

        db.insertWithOnConflict(TABLE_BLOCK_LIST, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Method for retrieving info from Block List Table from table TABLE_BLOCK_LIST
     *
     * @return Blocked or whitelist for single mobile number
     */
    public String getBlockList(String key) {
        // Returns "" when the number is not stored; the loop keeps the last row read, and since
        // phone numbers are unique there is at most one.
        String re = "";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_BLOCK_LIST,
                new String[]{KEY_B_WLIST_FIELD}, KEY_PHONE_NUMBER_FIELD
                        + " = ? ", new String[]{key}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {
                re = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return re;
    }

    /**
     * Method to fetch the active users
     */
    public ArrayList<HashMap<String, String>> getUserList(boolean hasId) {
        // Returns one map per active user with fixed output keys (id, first_name, last_name,
        // designation, phone, user_type, department, address, email); hasId true also requires
        // attendance_allowed to be "1".
        ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        // The attendance case adds a second condition; both cases select the same columns and
        // build the same map.
        if (hasId) {
            // only active users allowed attendance
            String[] fieldList = {KEY_USER_ID, KEY_USER_FIRST_NAME,
                    KEY_USER_LAST_NAME, KEY_USER_DESIGNATION, KEY_USER_PHONE,
                    KEY_USER_USER_TYPE, KEY_USER_DEPARTMENT, KEY_USER_ADDRESS,
                    KEY_USER_EMAIL_ADDRESS};
            // Matches status "Active" and attendance_allowed "1" exactly, the strings
            // insertUserListAll stores from its input maps.
            cursor =
                    db.query(TABLE_USER_LIST, fieldList, KEY_USER_STATUS
                                    + " =? AND " + KEY_USER_ATTENDANCE_ALLOWED + " =? ",
                            new String[]{"Active", "1"}, null, null, null);
        } else {
            String[] fieldList = {KEY_USER_ID, KEY_USER_FIRST_NAME,
                    KEY_USER_LAST_NAME, KEY_USER_DESIGNATION, KEY_USER_PHONE,
                    KEY_USER_USER_TYPE, KEY_USER_DEPARTMENT, KEY_USER_ADDRESS,
                    KEY_USER_EMAIL_ADDRESS};
            // Only status is checked here, so users not allowed attendance are included.
            cursor = db.query(TABLE_USER_LIST, fieldList, KEY_USER_STATUS + " =?",
                    new String[]{"Active"}, null, null, null);
        }

        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {
                HashMap<String, String> map = new HashMap<String, String>();
                // If a column lookup throws, the keys after it are missing, but the partly filled
                // map is still added to the result.
                try {
                    // The output key "id" carries user_id, so callers get the server user id
                    // rather than the local row id.
                    map.put(KEY_ID, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    map.put("first_name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_FIRST_NAME)));
                    map.put("last_name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_LAST_NAME)));
                    map.put("designation", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_DESIGNATION)));
                    map.put("phone", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_PHONE)));
                    map.put("user_type", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_USER_TYPE)));
                    map.put("department", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_DEPARTMENT)));
                    map.put("address", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_ADDRESS)));
                    map.put("email", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_EMAIL_ADDRESS)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret.add(map);
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return ret;
    }

    /**
     * Method to fetch the full name of a user
     */

    public String getUserFullName(String id_value) {
        // Builds "first last" joined by one space, or "" when no user has this id; a null name
        // part is written as "null" by string concatenation, so first "A" with a null last name
        // gives "A null".
        String re = "";

        // A null id becomes "", which can still match a user stored by insertUserListAll without
        // an id, since that method writes "" for a missing id.
        if (id_value == null) {
            id_value = "";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        String[] fieldList = {KEY_USER_ID, KEY_USER_FIRST_NAME,
                KEY_USER_LAST_NAME};
        Cursor cursor = db.query(TABLE_USER_LIST, fieldList, KEY_USER_ID
                + " = ? ", new String[]{id_value}, null, null, null);

        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {
                try {
                    re = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_FIRST_NAME))
                            + " "
                            + cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_LAST_NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return re;
    }

    // ========================================================================== //
    // Dashboard_Field_DB_Methods
    // ========================================================================== //
    public ArrayList<HashMap<String, String>> getDashBoard() {
        // Returns one map per dashboard row, keyed by the column names; the id column is selected
        // but not copied into the map.
        ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        String[] fieldList = {KEY_ID, KEY_MODULE_NAME, KEY_DATE_FIELD,
                KEY_DATE_LABEL_FIELD, KEY_DROPDOWN_FIELD,
                KEY_DROPDOWN_LABEL_FIELD, KEY_DOM_FIELD};
        Cursor cursor = db.query(TABLE_DASHBOARD, fieldList, null, null, null,
                null, null);

        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {

                HashMap<String, String> map = new HashMap<String, String>();
                try {
                    map.put(KEY_MODULE_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));
                    map.put(KEY_DATE_FIELD, cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DATE_FIELD)));
                    map.put(KEY_DATE_LABEL_FIELD, cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DATE_LABEL_FIELD)));
                    map.put(KEY_DROPDOWN_FIELD, cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DROPDOWN_FIELD)));
                    map.put(KEY_DROPDOWN_LABEL_FIELD, cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DROPDOWN_LABEL_FIELD)));
                    map.put(KEY_DOM_FIELD, cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_DOM_FIELD)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret.add(map);
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return ret;
    }

    /**
     * Saves a module's dashboard choice, updating the row if the module has one and inserting
     * otherwise.
     */
    public void updateDashBoard(String mname, String date_field,
                                String date_field_label, String drop_down_field,
                                String drop_down_field_label, String dom_field) {

        // Null arguments become "" so the stored text is never NULL; mname is written as given.
        date_field = (date_field) == null ? "" : date_field;
        date_field_label = (date_field_label == null) ? "" : date_field_label;
        drop_down_field = (drop_down_field == null) ? "" : drop_down_field;
        drop_down_field_label = (drop_down_field_label == null) ? ""
                : drop_down_field_label;
        dom_field = (dom_field == null) ? "" : dom_field;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_MODULE_NAME, mname);
        cv.put(KEY_DATE_FIELD, date_field);
        cv.put(KEY_DATE_LABEL_FIELD, date_field_label);
        cv.put(KEY_DROPDOWN_FIELD, drop_down_field);
        cv.put(KEY_DROPDOWN_LABEL_FIELD, drop_down_field_label);
        cv.put(KEY_DOM_FIELD, dom_field);

        // The insert branch also uses CONFLICT_REPLACE, so even if another writer added the module
        // in between, the UNIQUE module_name keeps one row.
        if (DashBoardExists(mname)) {
            db.update(TABLE_DASHBOARD, cv, KEY_MODULE_NAME + " = ? ",
                    new String[]{mname});
        } else {
            db.insertWithOnConflict(TABLE_DASHBOARD, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

    }

    /**
     * Asks for at most one row and reports whether any came back.
     */
    private boolean DashBoardExists(String mName) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean ret = false;

        Cursor cur = db.query(TABLE_DASHBOARD, new String[]{KEY_MODULE_NAME},
                KEY_MODULE_NAME + " =?", new String[]{mName}, null, null, null,
                "1");
        if (cur != null) {
            ret = (cur.getCount() > 0) ? true : false;
        }
        if (cur != null)
            cur.close();
        return ret;
    }

    /**
     * Returns the module's deduplication JSON array, or an empty array when the module has no
     * layout row or the text does not parse; insertLayoutAll stores "" when the field is missing,
     * and "" fails to parse, so that case also yields an empty array.
     */
    public JSONArray getDeduplicationFields(String module) {
        SQLiteDatabase db = this.getReadableDatabase();
        JSONArray jsonArray = new JSONArray();
        Cursor cur = db.query(TABLE_LAYOUT, new String[]{KEY_DE_DUPLICATION}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        // Only the first row returned is read; module_name is UNIQUE in the layout table, so there
        // is at most one.
        if (cur != null && cur.getCount() != 0) {
                cur.moveToFirst();

                try {
                    jsonArray = new JSONArray(cur.getString(cur.getColumnIndexOrThrow(KEY_DE_DUPLICATION)));
                } catch (JSONException e) {
                    e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cur != null)
                cur.close();

        return jsonArray;
    }

    /**
     * Removes the dashboard row for one module; other modules' rows are untouched.
     */
    public void deleteRowDashboard(String mName) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_DASHBOARD, KEY_MODULE_NAME + " =?", new String[]{mName});
    }

    // ========================================================================== //
    // CREATE LAYOUT_DB_METHODS
    // ========================================================================== //
    public void insertCreateLayout(String viewType, String fieldId, String labelValue, String required, String relateModule, String viewPermission, String options){
        // Writes one field row into the table last named by createTable, so createTable must have
        // run first in this process. input_type is not written, so it stays NULL on insert and
        // keeps its old value on update.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_VIEW_TYPE, viewType);
        cv.put(KEY_FIELD_ID, fieldId);
        cv.put(KEY_LABEL_VALUE, labelValue);
        cv.put(KEY_REQUIRED, required);
        cv.put(KEY_RELATE_MODULE, relateModule);
        cv.put(KEY_VIEW_PERMISSION, viewPermission);
        cv.put(KEY_OPTIONS, options);

        // field_id is not UNIQUE in that table, so this existence check is what stops a second row
        // for the same field: existing ids are updated, new ones inserted.
        if (FieldRequiredExists(fieldId)) {
            db.update(TABLE_CREATE_LAYOUT, cv, KEY_FIELD_ID + " = ? ",
                    new String[]{fieldId});
        } else {
            db.insertWithOnConflict(TABLE_CREATE_LAYOUT, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
    // Method to check if field_id exists or not
    private boolean FieldRequiredExists(String fieldId) {
        // Looks in the table named by the static field set in createTable, asking for at most one
        // row with this field_id.
        SQLiteDatabase db = this.getReadableDatabase();
        boolean ret = false;

        Cursor cur = db.query(TABLE_CREATE_LAYOUT, new String[]{KEY_FIELD_ID},
                KEY_FIELD_ID + " =?", new String[]{fieldId}, null, null, null,
                "1");
        if (cur != null) {
            ret = (cur.getCount() > 0) ? true : false;
        }
        if (cur != null)
            cur.close();
        return ret;
    }

    /**
     * Reads one column, named by key, from the row with this field_id in any table; returns ""
     * when the table is missing or no row matches. Example: getQueryResult(t, "label_value", "f1")
     * gives f1's label from table t.
     */
    public String getQueryResult(String tableName, String key, String fieldId){
        String re = "";
        // The existence check comes first so a table that createTable never built yields ""
        // instead of a query error.
        if (!TableExists(tableName))
            return re;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableName,
                new String[]{key}, KEY_FIELD_ID
                        + " = ? ", new String[]{fieldId}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            // When several rows share the field_id, the last one read wins.
            while (!cursor.isAfterLast()) {
                re = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return re;
    }

    /**
     * Deletes every row but keeps the table, so it can be filled again without createTable.
     */
    public void deleteTable(String tableName){

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);

    }
    /**
     * Counts entries of type table with this name in sqlite_master; a null name or a closed
     * database gives false.
     */
    public boolean TableExists(String tableName) {

        SQLiteDatabase db = this.getWritableDatabase();
        boolean Exists = false;
        if (tableName == null || db == null || !db.isOpen()) {
            return Exists;
        }
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[] { "table", tableName });
        if (!cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        if (cursor != null)
            cursor.close();

        Exists = (count > 0);
        return Exists;
    }

    /**
     * Counts the rows of any table; an SQLException, which includes the error for a missing table,
     * gives 0.
     */
    public int numberOfRows(String table_name) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            return (int) DatabaseUtils.queryNumEntries(db, table_name);
        } catch (SQLException mSQLException) {
            return 0;
        }
    }

    // ========================================================================== //
    // USER_LIST_DB_METHODS
    // ========================================================================== //
    /**
     * Method for inserting users data Table: TABLE_USER_LIST
     * *
     */
    public void insertUserListAll(ArrayList<HashMap<String, String>> data) {
        // Writes all users in one transaction, so a failure part way commits none of them. Each
        // map's missing keys become "", and input key phone_json fills the phone column.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < data.size(); i++) {
                ContentValues cv = new ContentValues();
                String custom_id = (data.get(i).get("id") == null) ? ""
                        : data.get(i).get("id");
                cv.put(KEY_USER_ID, custom_id);
                String fn = (data.get(i).get("first_name") == null) ? ""
                        : data.get(i).get("first_name");
                cv.put(KEY_USER_FIRST_NAME, fn);
                String ln = (data.get(i).get("last_name") == null) ? ""
                        : data.get(i).get("last_name");
                cv.put(KEY_USER_LAST_NAME, ln);
                String p = (data.get(i).get("phone_json") == null) ? ""
                        : data.get(i).get("phone_json");
                cv.put(KEY_USER_PHONE, p);
                String ut = (data.get(i).get("user_type") == null) ? ""
                        : data.get(i).get("user_type");
                cv.put(KEY_USER_USER_TYPE, ut);
                String dept = (data.get(i).get("department") == null) ? ""
                        : data.get(i).get("department");
                cv.put(KEY_USER_DEPARTMENT, dept);
                String add = (data.get(i).get("address") == null) ? ""
                        : data.get(i).get("address");
                cv.put(KEY_USER_ADDRESS, add);
                String em = (data.get(i).get("email") == null) ? ""
                        : data.get(i).get("email");
                cv.put(KEY_USER_EMAIL_ADDRESS, em);
                String desig = (data.get(i).get("designation") == null) ? ""
                        : data.get(i).get("designation");
                cv.put(KEY_USER_DESIGNATION, desig);
                String stat = (data.get(i).get("status") == null) ? ""
                        : data.get(i).get("status");
                cv.put(KEY_USER_STATUS, stat);
                String allow = (data.get(i).get("attendance_allowed") == null) ? ""
                        : data.get(i).get("attendance_allowed");
                cv.put(KEY_USER_ATTENDANCE_ALLOWED, allow);

                // CONFLICT_REPLACE on the UNIQUE user_id replaces a user already stored, so
                // syncing the same list twice leaves one row per id.
                db.insertWithOnConflict(TABLE_USER_LIST, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Marking success inside try means an exception skips it, and endTransaction in
            // finally then rolls the batch back.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();

            Thread.currentThread().isInterrupted();
        }

    }

    // ========================================================================== //
    // USER_TEAM_DB_METHODS
    // ========================================================================== //
    // Teams Insert Methods
    public void insertTeamsListAll(ArrayList<HashMap<String, String>> response) {
        // Writes all teams in one transaction; maps give "id", "name" and "description", with
        // nulls stored as "".
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < response.size(); i++) {
                ContentValues cv = new ContentValues();

                String team_id = (response.get(i).get("id") == null) ? ""
                        : response.get(i).get("id");
                cv.put(KEY_TEAM_ID, team_id);
                String team_name = (response.get(i).get("name") == null) ? ""
                        : response.get(i).get("name");
                cv.put(KEY_TEAM_NAME, team_name);
                String team_des = (response.get(i).get("description") == null) ? ""
                        : response.get(i).get("description");
                cv.put(KEY_TEAM_DESCRIPTION, team_des);

                // team_id is UNIQUE, so a team seen again replaces its old row.
                db.insertWithOnConflict(TABLE_TEAM_LIST, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();

            Thread.currentThread().isInterrupted();
        }
    }

    /**
     * Returns "" for null, empty or the literal text "null"; otherwise strips double quotes before
     * looking up, so the input "\"12\"" searches for team 12.
     */
    public String getTeamName(String team_id) {
        String name = "";
        if (team_id == null || team_id.isEmpty() || team_id.equals("null")) {
            return name;
        }

        String teamId = team_id.replaceAll("\"", "");

        SQLiteDatabase db = this.getReadableDatabase();
        String[] fieldList = {KEY_TEAM_ID, KEY_TEAM_NAME, KEY_TEAM_DESCRIPTION};
        Cursor cursor = db.query(TABLE_TEAM_LIST, fieldList, KEY_TEAM_ID + "=?",
                new String[]{teamId}, null, null, null);

        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {
                try {
                    // team_id is UNIQUE, so at most one row sets the name; an unknown id leaves
                    // "".
                    name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEAM_NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return name;
    }

    /**
     * Returns every team as a map with keys "id" and "name"; the description is read from the
     * table but not returned.
     */
    public List<Map<String, String>> getTeams() {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] fieldList = {KEY_TEAM_ID, KEY_TEAM_NAME, KEY_TEAM_DESCRIPTION};
        Cursor cursor = db.query(TABLE_TEAM_LIST, fieldList, null,
                null, null, null, null);
        List<Map<String, String>> list = new ArrayList<>();
        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            // id and name live outside the loop, so if reading a row fails its map repeats the
            // previous row's values.
            String id = "";
            String name = "";
            while (!cursor.isAfterLast()) {
                Map<String, String> map = new HashMap<>();
                try {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEAM_ID));
                    name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEAM_NAME));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                map.put("id", id);
                map.put("name", name);
                list.add(map);

                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    // End - Teams Methods

    // Returns layout type = method , for Specified Fields
    public HashMap<String, Object> getLayoutFieldType(String module, String name, String type) {

        // Finds a field definition in the module's layout and returns all its keys with values
        // turned into strings. With an empty type it matches on "name" and keeps scanning, so
        // several matches merge into one map; otherwise it matches when the key named by type
        // equals name and stops at the first.
        if (module == null) {
            module = "";
        }

        if (name == null) {
            name = "";
        }

        HashMap<String, Object> field = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        // Only the first row returned is read; module_name is UNIQUE in the layout table.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject f = fields.getJSONObject(i);

                    // type must be non-null; a null here throws inside the try and the method
                    // returns the map built so far.
                    if (type.isEmpty()) {
                        if (name.equals(f.get("name"))) {
                            Iterator keys = f.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                // String.valueOf turns nested arrays and numbers into text, unlike
                                // getFieldDef, which keeps the JSON objects.
                                field.put(key, String.valueOf(f.get(key)));
                            }
                        }
                    } else {
                        if (f.has(type)) {

                            if (f.get(type).equals(name)) {
                                Iterator keys = f.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    field.put(key, String.valueOf(f.get(key)));
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return field;
    }

    // Returns layout access = method , for Specified Fields
    public String getLayoutFieldAccess(String module, String name) {

        // Returns the "access" text of the first definition whose name matches, "" when that
        // definition has no access key, and "" when none matches or the layout row is missing.
        if (module == null) {
            module = "";
        }

        if (name == null) {
            name = "";
        }

        HashMap<String, Object> field = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject f = fields.getJSONObject(i);

                    if(f.has("name")) {
                        if (f.get("name").equals(name)) {
                            // The cursor is closed here because the return below leaves before the
                            // close at the end of the method.
                            cursor.close();
                            if(f.has("access"))
                                return f.getString("access");
                            return "";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return "";
    }

    /**
     * Saves the list layout chosen for a module, with a copy of the module's current field
     * definitions, in one transaction. An empty or null layout deletes an existing row; otherwise
     * the row is updated or inserted.
     */
    public void InsertDynamicListLayout(String module, String layout) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();

            cv.put(KEY_MODULE_NAME, module);
            cv.put(KEY_LIST_FIELD, layout);

            // Definitions are read from the layout table inside this transaction on the same
            // connection, then re-serialized as a JSON array for field_def.
            ArrayList<HashMap<String, Object>> fields = getFieldDef(module);
            List<JSONObject> obj = new ArrayList<JSONObject>();

            for (HashMap<String, Object> f : fields) {
                obj.add(new JSONObject(f));
            }
            JSONArray fieldArray = new JSONArray(obj);
            String strFields = fieldArray.toString();
            cv.put(KEY_FIELD_DEF_FIELD, strFields);

            // Delete applies only when a row already exists; with no row and an empty layout the
            // last branch still inserts a row holding the empty list.
            if (CheckListModuleIFExists(module) && (layout == null || layout.equals(""))) {
                db.delete(TABLE_DYNAMIC_LIST_LAYOUT, KEY_MODULE_NAME + " =?",
                        new String[]{module});
            } else if (CheckListModuleIFExists(module)) {
                db.update(TABLE_DYNAMIC_LIST_LAYOUT, cv, KEY_MODULE_NAME + " = ? ",
                        new String[]{module});
            } else {
                db.insertWithOnConflict(TABLE_DYNAMIC_LIST_LAYOUT, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();

        }
    }

    /**
     * Reports whether the module already has a saved list layout, asking for at most one row.
     */
    private boolean CheckListModuleIFExists(String mName) {
        SQLiteDatabase db = this.getReadableDatabase();
        boolean ret = false;

        Cursor cur = db.query(TABLE_DYNAMIC_LIST_LAYOUT,
                new String[]{KEY_MODULE_NAME}, KEY_MODULE_NAME + " =?",
                new String[]{mName}, null, null, null, "1");
        if (cur != null) {
            ret = cur.getCount() > 0;
        }
        if (cur != null)
            cur.close();
        return ret;

    }

    /**
     * Returns full definition maps for the saved list fields in the saved order, using the
     * definition copy stored with the list. Each list name is compared against every definition
     * with no break, so two definitions with the same name both appear.
     */
    public ArrayList<HashMap<String, Object>> GetDynamicList(String module) {
        String tableName = (module == null) ? "" : module;
        ArrayList<HashMap<String, Object>> listFields = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DYNAMIC_LIST_LAYOUT, new String[]{KEY_LIST_FIELD, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{tableName},
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_LIST_FIELD)));
                String fieldDef = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD));
                JSONArray fieldJsonArray = new JSONArray(fieldDef);

                for (int i = 0; i < fields.length(); i++) {

                    for (int j = 0; j < fieldJsonArray.length(); j++) {

                        JSONObject rObj = fieldJsonArray.getJSONObject(j);

                        // A definition without "name" throws here, which ends parsing and returns
                        // what was collected up to that point.
                        if (rObj.get("name").equals(fields.get(i))) {
                            JSONObject f = fieldJsonArray.getJSONObject(j);
                            Iterator keys = f.keys();
                            HashMap<String, Object> hm = new HashMap<>();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                try {
                                    // Values keep their JSON types; a key whose read fails is
                                    // skipped and the rest of the definition is still copied.
                                    hm.put(key, f.get(key));
                                } catch (JSONException e) {
                                    continue;
                                }
                            }
                            listFields.add(hm);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return listFields;
    }

    /**
     * Returns the saved list names that still have a definition in the layout table, in saved
     * order. Unlike GetDynamicList it checks against getFieldDef, not the copy stored with the
     * list, so names dropped from the layout since then are filtered out.
     */
    public ArrayList<String> GetDynamicListFields(String module) {

        if (module == null) {
            module = "";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DYNAMIC_LIST_LAYOUT, new String[]{KEY_LIST_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        ArrayList<String> listFields = new ArrayList<>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray arr = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_LIST_FIELD)));
                ArrayList<HashMap<String, Object>> field = getFieldDef(module);
                List<JSONObject> obj = new ArrayList<JSONObject>();
                for (HashMap<String, Object> f : field) {
                    obj.add(new JSONObject(f));
                }
                JSONArray fieldJsonArray = new JSONArray(obj);
                for (int i = 0; i < arr.length(); i++) {
                    for (int j = 0; j < fieldJsonArray.length(); j++) {
                        JSONObject rObj = fieldJsonArray.getJSONObject(j);
                        if (rObj.get("name").equals(arr.get(i))) {
                            listFields.add(arr.get(i).toString());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return listFields;
    }

    /*
     * get Dynamic Module List Layout and Layout Def
     */
    public List<HashMap<String, ArrayList<String>>> getListConfigurations() {
        // Builds one map from module name to its saved list names that still exist in that
        // module's definitions, and returns it as the only element of a list; with no saved
        // layouts the list is empty.
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, ArrayList<String>>> newList = new ArrayList<>();
        HashMap<String, ArrayList<String>> listFields = new HashMap<>();
        Cursor cursor = db.query(TABLE_DYNAMIC_LIST_LAYOUT, new String[]{KEY_MODULE_NAME , KEY_LIST_FIELD}, null, null,
                null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Looping through all rows and adding to list
            while (!cursor.isAfterLast()) {
                // A parse failure on one module is logged and skips only that module's entry; the
                // loop moves on to the next row.
                try {
                    ArrayList<String> listRecord = new ArrayList<>();
                    String moduleName = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_MODULE_NAME));
                    JSONArray arr = new JSONArray(cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_LIST_FIELD)));
                    ArrayList<HashMap<String, Object>> field = getFieldDef(moduleName);
                    List<JSONObject> obj = new ArrayList<JSONObject>();
                    for (HashMap<String, Object> f : field) {
                        obj.add(new JSONObject(f));
                    }
                    JSONArray fieldJsonArray = new JSONArray(obj);
                    for (int i = 0; i < arr.length(); i++) {
                        for (int j = 0; j < fieldJsonArray.length(); j++) {
                            JSONObject rObj = fieldJsonArray.getJSONObject(j);
                            if (rObj.get("name").equals(arr.get(i))) {
                                listRecord.add(arr.get(i).toString());
                            }
                        }
                    }
                    listFields.put(moduleName, listRecord);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();

            }
            // The single shared map is added once after the loop, so the result never has more
            // than one element.
            newList.add(listFields);
        }
        if (cursor != null)
            cursor.close();

        return newList;
    }


    /**
     * Returns the definition whose name matches from the module's layout row, keeping JSON value
     * types; several matching definitions merge into one map, with later values replacing earlier
     * ones.
     */
    public HashMap<String, Object> getLayoutListFieldDef(String module, String name) {

        if (module == null) {
            module = "";
        }

        if (name == null) {
            name = "";
        }

        HashMap<String, Object> field = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_LIST_FIELD, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));
                for (int i = 0; i < fields.length(); i++) {

                    if (fields.getJSONObject(i).get("name").equals(name)) {
                        JSONObject f = fields.getJSONObject(i);
                        Iterator keys = f.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            try {
                                field.put(key, f.get(key));
                            } catch (JSONException e) {
                                continue;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return field;
    }

    /**
     * Tells whether a field is shown in the module's list: the saved list layout is used when it
     * has entries, otherwise the layout table's "list" layout. A field without "name" counts as
     * "".
     */
    public boolean getLayoutListFieldExists(String module, String name) {

        boolean exists = false;

        ArrayList<HashMap<String, Object>> data;
        String titleField;

        ArrayList<HashMap<String, Object>> DynamicList = GetDynamicList(module);

        if (DynamicList != null && DynamicList.size() > 0) {
            data = new ArrayList<>(DynamicList);
        } else {
            data = getLayout(module, "list");
        }

        for (int i = 0; i < data.size(); i++) {

            titleField = "";
            if (data.get(i).containsKey("name")) {
                titleField = data.get(i).get("name").toString();
            }

            if (name.equals(titleField)) {
                exists = true;
                break;
            }
        }

        return exists;
    }


    /**
     * Retrieve all = method , for Specified Fields
     */
    public ArrayList<HashMap<String, Object>> getFieldDef(String module) {

        // Returns every field definition of a module as maps that keep the JSON value types
        // (strings, numbers, nested arrays or objects); an unknown module or unparsable text gives
        // an empty list.
        ArrayList<HashMap<String, Object>> field = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject f = fields.getJSONObject(i);
                    Iterator keys = f.keys();
                    HashMap<String, Object> hm = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            hm.put(key, f.get(key));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    field.add(hm);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return field;
    }

    /**
     * Method : Get Table Name For Module Name
     * 		for SQL Queries
     */
    public String getLayoutTableName(String module) {

        // Returns the table_name stored with the module's layout, or "" when the module has no
        // layout row.
        String tableName = "";

        if (module == null) {
            module = "";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_MODULE_TABLE_NAME}, KEY_MODULE_NAME + "=?",
                new String[]{module}, null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                tableName = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_MODULE_TABLE_NAME));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cursor != null)
            cursor.close();
        return tableName;
    }

    /**
     * Method : Controller Logic for Multiple Layouts
     * 							(get method)
     */
    public ArrayList<HashMap<String, Object>> getLayout(String module, String layout) {

        // Returns definition maps for the field names of one layout (list, edit, detail or
        // checkin_checkout) in layout order; any other layout, including null, returns an empty
        // list before querying.
        if (module == null) {
            module = "";
        }

        if (layout == null) {
            layout = "";
        }
        String fieldName = KEY_DETAIL_FIELD;

        switch (layout) {
            case "list":
                fieldName = KEY_LIST_FIELD;
                break;
            case "edit":
                fieldName = KEY_EDIT_FIELD;
                break;
            case "detail":
                fieldName = KEY_DETAIL_FIELD;
                break;
            case "checkin_checkout":
                fieldName = KEY_CHECKIN_CHECKOUT_FIELD;
                break;
            default:
                return new ArrayList<>();
        }

        final String layoutType = layout;
        ArrayList<HashMap<String, Object>> listFields = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{fieldName, KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(fieldName)));
                String fieldDef = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD));

                JSONArray fieldJsonArray = new JSONArray(fieldDef);

                for (int i = 0; i < fields.length(); i++) {
                    // match records whether any definition in this pass failed to match; a found
                    // definition clears it and stores false, so only names with no definition end
                    // with true.
                    ArrayList<Boolean> match = new ArrayList<>();
                    for (int j = 0 ; j < fieldJsonArray.length(); j++){

                        // Only the first definition with a matching name is used, because of the
                        // break after it is added.
                        if (!fieldJsonArray.getJSONObject(j).get("name").equals(fields.get(i))){
                            match.add(true);
                            continue;
                        }

                        JSONObject f = fieldJsonArray.getJSONObject(j);

                        Iterator keys = f.keys();
                        HashMap<String, Object> hm = new HashMap<>();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            try {
                                hm.put(key, f.get(key));
                            } catch (JSONException e) {
                                continue;
                            }
                        }

                        match.clear();
                        match.add(false);
                        listFields.add(hm);
                        break;
                    }

                    // Names missing from the definitions are kept only for the list layout, as
                    // plain entries built below. If the definition array is empty, match stays
                    // empty and the name is dropped.
                    if (match.contains(true) && layoutType.equals("list")){

                        String sField = "";

                        try {
                            String newStr = fields.getString(i);
                            // Capitalizes the first letter and turns underscores into spaces:
                            // "sending_date" gives "Sending_date" and then "Sending date". An
                            // empty name makes substring throw, and the catch keeps the raw name.
                            sField  = newStr.substring( 0, 1 ).toUpperCase() + newStr.substring( 1 );
                            sField = sField.replace("_", " ");

                        } catch (Exception e) {
                            sField = fields.getString(i);
                            sField = sField.replace("_", " ");
                            e.printStackTrace();
                        }

                        HashMap<String, Object> hm = new HashMap<>();
                        // Type for the Newly added Fields
                        if ("sending_date".equals(fields.getString(i))) {
                            hm.put("type", "datetime");
                        } else {
                            hm.put("type", "text");
                        }
                        hm.put("name", fields.getString(i));
                        hm.put("display_label", sField);
                        hm.put("module", "");
                        hm.put("dom_name", "");
                        hm.put("function", "");
                        listFields.add(hm);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return listFields;
    }
    /**
     * Reports whether any definition in the module's layout has a "name" equal to fieldName; an
     * unknown module or unparsable text gives false.
     */
    public boolean CheckIfFieldDefExists(String moduleName, String fieldName){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{moduleName},
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));

                for (int i = 0; i < fields.length(); i++) {

                    JSONObject f = fields.getJSONObject(i);
                    Iterator keys = f.keys();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            Object value = f.get(key);
                            if (key.equals("name") && value.equals(fieldName)){
                                // Closed here because the return leaves before the close at the
                                // end.
                                cursor.close();
                                return true;
                            }
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return false;

    }

    // Convert Lead layout

    public ArrayList<HashMap<String, Object>> getConvertLeadLayout(String module, String layout) {

        // Returns the convert-lead definitions for a module in the order of its field list, each
        // with a "convert_lead_mapping" key taken from the list entry's "mapping" (or ""). List
        // entries whose "field" has no definition are skipped.
        if (module == null) {
            module = "";
        }
        ArrayList<HashMap<String, Object>> listFields = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONVERT_LEAD_LAYOUT, new String[]{KEY_CONVERT_LEAD_FIELDS_LIST, KEY_CONVERT_LEAD_FIELDS_DEF}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray convertLead_field_list = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_LIST)));

                JSONArray convertLead_field_def = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_DEF)));

                for (int i = 0; i < convertLead_field_list.length(); i++) {
                    JSONObject convertLead_field_list_contents = convertLead_field_list.getJSONObject(i);

                    // Each list entry must be an object with a "field" key; otherwise getString
                    // throws and parsing stops with the entries found so far.
                    String field_name = convertLead_field_list_contents.getString("field");

                    for (int j = 0; j < convertLead_field_def.length(); j++){

                        if (!convertLead_field_def.getJSONObject(j).getString("name").equals(field_name)){
                            continue;
                        }

                        JSONObject f = convertLead_field_def.getJSONObject(j);

                        Iterator keys = f.keys();
                        HashMap<String, Object> hm = new HashMap<>();
                        // The mapping is put before the definition's keys, so a definition key of
                        // the same name would replace it.
                        if (!hm.containsKey("convert_lead_mapping")) {

                            hm.put("convert_lead_mapping", convertLead_field_list_contents.has("mapping")?
                                    convertLead_field_list_contents.getString("mapping") : "");
                        }
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            try {
                                hm.put(key, f.get(key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        listFields.add(hm);
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return listFields;
    }

    /**
     * Returns every convert-lead row as a map; the JSON columns stay as raw text under
     * "layoutdefs" and "fielddefs".
     */
    public ArrayList<HashMap<String, Object>> getConvertLeadLayoutFieldBased(){

        ArrayList<HashMap<String, Object>> convertLeadFieldDefs = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONVERT_LEAD_LAYOUT, new String[]{KEY_MODULE_NAME, KEY_MODULE_LABEL,
                        KEY_MODULE_VALIDATION_REQUIRED, KEY_MODULE_VALIDATION_ENABLE,
                        KEY_CONVERT_LEAD_FIELDS_LIST, KEY_CONVERT_LEAD_FIELDS_DEF},
                null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()){

            HashMap<String, Object> hm = new HashMap<>();
            try {
                hm.put("module", cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));

                hm.put(KEY_MODULE_LABEL, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_LABEL)));

                // Output keys "module", "required" and "enable" differ from the column names;
                // "required", "enable", "layoutdefs" and "fielddefs" match the JSON keys
                // insertConvertLeadLayoutAll reads.
                hm.put(KEY_REQUIRED, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_VALIDATION_REQUIRED)));

                hm.put("enable", cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_VALIDATION_ENABLE)));

                hm.put("layoutdefs", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_LIST)));

                hm.put("fielddefs", cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONVERT_LEAD_FIELDS_DEF)));


            }catch (Exception e){
                e.printStackTrace();
            }

            cursor.moveToNext();

            convertLeadFieldDefs.add(hm);

        }
        if (cursor != null)
            cursor.close();

        return convertLeadFieldDefs;
    }

    /**
     * Scans the module's definitions, skips those whose dom_name is "" or "date_range_search_dom",
     * and maps the definition's dom_key to its dom_value.
     */
    public HashMap<String, String> getDomNameWithFielddName( String module){
        HashMap<String, String> listFields = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT, new String[]{KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?",
                new String[]{module}, null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                JSONArray fields = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_FIELD_DEF_FIELD)));

                for (int i = 0; i < fields.length(); i++) {
                    JSONObject f = fields.getJSONObject(i);
                    // getString throws when a definition has no dom_name, which ends the scan and
                    // returns the entries collected so far.
                    String dom_key = f.getString("dom_name");
                    if (dom_key.equals("")
                            || dom_key.equals("date_range_search_dom"))
                        continue;

                    listFields.put(f.getString("dom_key"), f.getString("dom_value"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return listFields;
    }

    /**
     * Stores one layout row per module from a JSON array in one transaction. Missing pieces become
     * "" rather than failing the batch, since each read has its own catch.
     */
    public void insertLayoutAll(JSONArray data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {

            for (int i = 0; i < data.length(); i++) {
                ContentValues cv = new ContentValues();

                String module_name;
                String table_name;
                String edit = "";
                String detail = "";
                String list = "";
                String checkin_checkout = "";
                String de_duplication = "";
                String field_def;

                try {
                    module_name = data.getJSONObject(i).getString(KEY_MODULE_NAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                    module_name = "";
                }

                try {
                    table_name = data.getJSONObject(i).getString(KEY_MODULE_TABLE_NAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                    table_name = "";
                }

                try {
                    // A missing layoutdefs object leaves edit, detail, list, checkin_checkout and
                    // deduplication all as "".
                    JSONObject layout = data.getJSONObject(i).getJSONObject("layoutdefs");
                    if(layout.has(KEY_DETAIL_FIELD)) {
                        detail = layout.getString(KEY_DETAIL_FIELD);
                    }
                    if(layout.has(KEY_EDIT_FIELD)) {
                        edit = layout.getString(KEY_EDIT_FIELD);
                    }
                    if(layout.has(KEY_LIST_FIELD)) {
                        list = layout.getString(KEY_LIST_FIELD);
                    }
                    // The JSON key uses a hyphen while the column uses an underscore, so the value
                    // is copied across explicitly.
                    if(layout.has("checkin-checkout")) {
                        checkin_checkout = layout.getString("checkin-checkout");
                    }
                    if(layout.has(KEY_DE_DUPLICATION)) {
                        // optString gives "" when the value is null, and any JSON value comes back
                        // as its text form.
                        de_duplication = layout.optString(KEY_DE_DUPLICATION);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    field_def = data.getJSONObject(i).getString("fielddefs");
                } catch (JSONException e) {
                    e.printStackTrace();
                    field_def = "";
                }

                cv.put(KEY_MODULE_NAME, module_name);
                cv.put(KEY_MODULE_TABLE_NAME, table_name);
                cv.put(KEY_EDIT_FIELD, edit);
                cv.put(KEY_DETAIL_FIELD, detail);
                cv.put(KEY_LIST_FIELD, list);
                cv.put(KEY_CHECKIN_CHECKOUT_FIELD, checkin_checkout);
                cv.put(KEY_FIELD_DEF_FIELD, field_def);
                cv.put(KEY_DE_DUPLICATION, de_duplication);
                // module_name is UNIQUE, so a module that is sent again has its whole row
                // replaced, including a new row id.
                db.insertWithOnConflict(TABLE_LAYOUT, null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the raw team JSON in a new row; since nothing but the id is unique, each call adds a
     * row, and getUserTeamList reads the first row its query returns.
     */
    public void insertUserTeamJSON(String jsonStr) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_RESPONSE_JSON, jsonStr);
            db.insertWithOnConflict(TABLE_USERS_TEAM, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }


    /**
     * Stores module names in one transaction; a missing module_name, module_plural or
     * module_singular throws, the catch skips setTransactionSuccessful, and the whole batch rolls
     * back.
     */
    public void insertModuleListLayout(JSONArray data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String moduleName;

            for (int i = 0; i < data.length(); i++) {

                JSONObject module_name_contents = data.getJSONObject(i);
                moduleName = module_name_contents.getString("module_name");
                String modulePlural = module_name_contents.getString("module_plural");
                String moduleSingular = module_name_contents.getString("module_singular");
                // optString gives "" for a missing route_name, so that key is optional while the
                // three above are required.
                String route_name = module_name_contents.optString("route_name");
                String export_rights = (module_name_contents.has("export_rights")) ? module_name_contents.getString("export_rights") : "";

                // Template and Report entries are never stored, so lookups for them find nothing
                // here.
                if(moduleName.equals("Template") || moduleName.equals("Report"))
                    continue;

                ContentValues cv = new ContentValues();
                cv.put("module_plural", modulePlural);
                cv.put("module_singular", moduleSingular);
                cv.put(KEY_MODULE_NAME, moduleName);
                cv.put("route_name", route_name);
                cv.put("export_rights", export_rights);

                // module_name is UNIQUE, so a module already stored is replaced.
                db.insertWithOnConflict(TABLE_MODULE_LIST_LAYOUT, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Translates between route names and module names: "route_name" returns the module whose route
     * equals convertKey, "module_name" returns the route of that module, and any other key returns
     * "".
     */
    public String getDeepLinkRouteName(String returnKey, String convertKey){
        SQLiteDatabase db = this.getReadableDatabase();

        switch (returnKey){
            case "route_name":
                Cursor cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{KEY_MODULE_NAME}, "route_name=?",
                        new String[]{convertKey}, null, null, null);
                return getModuleRouteNameFromCursor(cursor, KEY_MODULE_NAME);

            case "module_name":
                cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{"route_name"}, KEY_MODULE_NAME + "=?",
                        new String[]{convertKey}, null, null, null);
                return getModuleRouteNameFromCursor(cursor, "route_name");

            default:
                return "";
        }
    }

    /**
     * Reads the named column from the first row and closes the cursor; an empty or null cursor, or
     * a failed read, gives "".
     */
    private String getModuleRouteNameFromCursor(Cursor cursor, String key){
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            try {
                return cursor.getString(cursor.getColumnIndexOrThrow(key));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        if (cursor != null)
            cursor.close();
        return "";
    }

    /**
     * Looks up one column of the module list by another, both named by the caller, matching
     * case-insensitively; for example ("leads", "module_name", "module_plural") finds a row stored
     * as "Leads". Returns "" when nothing matches.
     */
    public String getModuleName(String searchKey, String searchColumn, String needColumn){

        String moduleName = "";

        if (searchKey == null)

            searchKey = "";

        if (searchColumn == null)
            searchColumn = "";

        if (needColumn == null)
            needColumn = "";

        // These screen names, plus the call-sync string resource, are not modules and come back
        // unchanged without a query.
        if(searchKey.equals("Dashboard")
                || searchKey.equals("WhatsApp")
                || searchKey.equals("Import Contact")
                || searchKey.equals("Recently viewed")
                || searchKey.equals("Global Search")
                || searchKey.equals("Settings")
                || searchKey.equals(mContext.getString(R.string.call_sync))
                )
            return searchKey;

        SQLiteDatabase db = this.getReadableDatabase();
        // searchColumn and needColumn are placed into the SQL as column names, so they must be
        // columns of module_list such as module_name or module_plural.
        Cursor cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{needColumn},
                searchColumn + "=? COLLATE NOCASE", new String[]{searchKey}, null, null, null);


        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                moduleName = cursor.getString(cursor.getColumnIndexOrThrow(needColumn));
            } catch (Exception e) {
                e.printStackTrace();
                moduleName = "";
            }

        }
        if (cursor != null)
            cursor.close();

        return (moduleName == null ) ? "" : moduleName;
    }

    /**
     * Plural label of a module, looked up by its module_name like getModuleName; "" when the
     * module is unknown.
     */
    public String getModulePlural(String moduleName){
        return getModuleName(moduleName, "module_name", "module_plural");
    }

    /**
     * Returns every stored module with its plural, singular and export rights; convert-lead
     * callers get them sorted by singular name ascending, others in the order the query returns.
     */
    public ArrayList<HashMap<String, String>> getModuleNameAll(boolean isConvertLead){

        ArrayList<HashMap<String, String>> newLine = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        if(isConvertLead)
            cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{KEY_MODULE_NAME, "module_plural", "module_singular", "export_rights"}, null, null,
                    null, null, "module_singular ASC");
        else
            cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{KEY_MODULE_NAME, "module_plural", "module_singular", "export_rights"}, null, null,
                    null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            HashMap<String, String> hm = new HashMap<>();
            try{
                hm.put(KEY_MODULE_NAME, cursor.getString(cursor.getColumnIndexOrThrow(KEY_MODULE_NAME)));
                hm.put("module_plural", cursor.getString(cursor.getColumnIndexOrThrow("module_plural")));
                hm.put("module_singular", cursor.getString(cursor.getColumnIndexOrThrow("module_singular")));
                hm.put("export_rights", cursor.getString(cursor.getColumnIndexOrThrow("export_rights")));
            }catch (Exception e){
                e.printStackTrace();
            }

            newLine.add(hm);

            cursor.moveToNext();
        }

        if (cursor != null)
            cursor.close();
        return newLine;
    }

    // ========================================================================== //
    // TEAMS_DB_METHODS
    // ========================================================================== //
    public void insertSelectedUserTeamJSON(String team_id, String user_id, String module) {
        // Stores one selected team and user pair in the table chosen by module: "dashbord",
        // "attendance" or "Report". Any other value inserts nothing, but the empty transaction
        // still commits.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(KEY_SELECTED_TEAM_ID, team_id);
            cv.put(KEY_SELECTED_TEAM_USER_ID, user_id);

            switch (module) {
                case "dashbord":
                    db.insertWithOnConflict(TABLE_SELECTED_USERS_TEAM, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case "attendance":
                    db.insertWithOnConflict(TABLE_SELECTED_ATTENDANCE_USERS_TEAM, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case "Report":
                    db.insertWithOnConflict(TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the response_json text of the first row the query returns, or "" when none is
     * stored.
     */
    public String getUserTeamList() {
        String jsonStr = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_USERS_TEAM, new String[]{KEY_RESPONSE_JSON},
                null, null, null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            try {
                jsonStr = cursor.getString(cursor.getColumnIndexOrThrow(KEY_RESPONSE_JSON));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cursor != null)
            cursor.close();
        return jsonStr;
    }

    /**
     * Groups the selected pairs of one screen by team id into a map that keeps first-seen team
     * order, each team holding its list of user ids.
     */
    public LinkedHashMap<String, Object> getSelectedTeamList(String module) {
        LinkedHashMap<String, Object> listTeamUser = new LinkedHashMap<>();
        ArrayList<String> users = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String currentTable = "";
        switch (module) {

            case "dashbord":
                currentTable = TABLE_SELECTED_USERS_TEAM;
                break;
            case "attendance":
                currentTable = TABLE_SELECTED_ATTENDANCE_USERS_TEAM;
                break;
            case "Report":
                currentTable = TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM;
                break;
        }

        Cursor cursor = db.query(currentTable, new String[]{KEY_SELECTED_TEAM_ID, KEY_SELECTED_TEAM_USER_ID},
                null, null, null, null, null);

        // Looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            try {
                // A new list starts only when a team id is first seen; a later row of a known team
                // is added to the list most recently started, so the grouping is right only when a
                // team's rows come one after another.
                if (!listTeamUser.containsKey(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_ID)))) {
                    users = new ArrayList<>();
                }
                users.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_USER_ID)));
                listTeamUser.put(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_ID)), users);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();

        }

        if (cursor != null)
            cursor.close();

        return listTeamUser;
    }

    /**
     * Returns the user ids stored with one team id in the selection table chosen by module, using
     * the same three names as insertSelectedUserTeamJSON.
     */
    public ArrayList<String> getSelectedUserTeamList(String team_id, String module) {

        SQLiteDatabase db = this.getReadableDatabase();
        String currentTable = "";
        switch (module) {
            case "dashbord":
                currentTable = TABLE_SELECTED_USERS_TEAM;
                break;
            case "attendance":
                currentTable = TABLE_SELECTED_ATTENDANCE_USERS_TEAM;
                break;
            case "Report":
                currentTable = TABLE_SELECTED_ATTENDANCE_REPORT_USERS_TEAM;
                break;
        }
        Cursor cursor = db.query(currentTable, new String[]{KEY_SELECTED_TEAM_USER_ID},
                KEY_SELECTED_TEAM_ID + "=?", new String[]{team_id}, null, null, null);

        ArrayList<String> users = new ArrayList<>();

        // Looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            try {
                users.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SELECTED_TEAM_USER_ID)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();

        }

        if (cursor != null)
            cursor.close();

        return users;
    }

    // End - Users Teams Methods

    // ========================================================================== //
    // DOM_LIST_DB_METHODS
    // ========================================================================== //

    /**
     * Method : Get DOM_List For Specified item/category
     *              ("Key=Value")
     */

    public LinkedHashMap<String, String> getDomList(String dom_name){

        // Parses the first stored row for a dom name into an ordered dom_key to dom_value map; a
        // null name is treated as "", and an unknown name or unparsable text gives an empty map.
        dom_name = (dom_name == null ) ? "" : dom_name;
        LinkedHashMap<String, String> domValuesMap = new LinkedHashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DOM_LIST, new String[]{KEY_DOM_VALUE_FIELD},
                KEY_DOM_NAME_FIELD + "=?", new String[]{dom_name}, null, null,
                "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            try {

                JSONArray domArray = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOM_VALUE_FIELD)));

                if (domArray.length() > 0) {
                    for (int i = 0; i < domArray.length(); i++) {
                        JSONObject rObj = domArray.getJSONObject(i);

                        // Entries missing either key are skipped; a repeated dom_key keeps its
                        // first position but takes the later value, as LinkedHashMap does on a
                        // second put.
                        if (rObj.has("dom_key") && rObj.has("dom_value")) {
                            domValuesMap.put(rObj.getString("dom_key"), rObj.getString("dom_value"));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return domValuesMap;
    }
    /**
     * Inverse (value = key)
     */
    public LinkedHashMap<String, String> getDomListValueKey(String dom_name) {
        // Like getDomList but maps dom_value to dom_key, and matches the dom name
        // case-insensitively.
        dom_name = (dom_name == null) ? "" : dom_name;
        LinkedHashMap<String, String> domValuesMap = new LinkedHashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DOM_LIST, new String[]{KEY_DOM_VALUE_FIELD},
                KEY_DOM_NAME_FIELD + "=? COLLATE NOCASE", new String[]{dom_name}, null, null,
                "1");
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            try {

                JSONArray domArray = new JSONArray(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DOM_VALUE_FIELD)));

                for (int i = 0; i < domArray.length(); i++) {
                    JSONObject rObj = domArray.getJSONObject(i);

                    if (rObj.has("dom_key") && rObj.has("dom_value")) {
                        // flex_relate_dom keeps the key-to-value direction; this check is
                        // case-sensitive, so only the exact lowercase name gets it.
                        if (dom_name.equals("flex_relate_dom")) {
                            domValuesMap.put(rObj.getString("dom_key"),
                                    rObj.getString("dom_value"));
                        } else {
                            domValuesMap.put(rObj.getString("dom_value"),
                                    rObj.getString("dom_key"));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();
        return domValuesMap;
    }

    /**
     * Adds a row per dom entry in one transaction; a missing dom_name or dom_values is stored as
     * "" rather than failing the batch.
     */
    public void insertDOMListAll(JSONArray data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < data.length(); i++) {
                ContentValues cv = new ContentValues();
                String dname = "";
                String dvalues = "";

                try {
                    dname = data.getJSONObject(i).getString(KEY_DOM_NAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dname = "";
                }
                try {
                    // Input key dom_values is stored in the dom_value column, which readers parse
                    // as a JSON array.
                    dvalues = data.getJSONObject(i).getString(KEY_DOM_VALUES);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dvalues = "";
                }

                cv.put(KEY_DOM_NAME, dname);
                cv.put(KEY_DOM_VALUE_FIELD, dvalues);

                // REPLACE only applies to the autoincrement id, so a dom name sent again adds
                // another row instead of replacing its old one.
                db.insertWithOnConflict(TABLE_DOM_LIST, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    // ========================================================================== //
    // CALLWHITELIST_DB_METHODS
    // ========================================================================== //
    public ArrayList<LinkedHashMap<String, String>> getAllNumbers() {
        // Returns every stored number with keys "number" and "category", and "selected" always set
        // to "false".
        ArrayList<LinkedHashMap<String, String>> ret = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String[] fieldList = {KEY_PHONE_NUMBER_FIELD, KEY_B_WLIST_FIELD};
        Cursor cursor = db.query(TABLE_BLOCK_LIST, fieldList, null, null, null,
                null, null);

        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {

                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                try {
                    map.put("number", cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE_NUMBER_FIELD)));
                    map.put("category", cursor.getString(cursor.getColumnIndexOrThrow(KEY_B_WLIST_FIELD)));
                    map.put("selected", "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
                ret.add(map);
            }

        }
        if (cursor != null)
            cursor.close();
        return ret;
    }

    /**
     * Sets every listed number to the given category in one transaction; the UNIQUE phone column
     * makes a stored number change category instead of appearing twice.
     */
    public void moveNumbers(ArrayList<String> number, String category) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String num : number) {
                ContentValues cv = new ContentValues();
                cv.put(KEY_PHONE_NUMBER_FIELD, num);
                cv.put(KEY_B_WLIST_FIELD, category);

                db.insertWithOnConflict(TABLE_BLOCK_LIST, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes each listed number in one transaction; numbers not stored are ignored.
     */
    public void deleteNumbers(ArrayList<String> number) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String num : number) {

                db.delete(TABLE_BLOCK_LIST, KEY_PHONE_NUMBER_FIELD + " =?", new String[]{num});
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes block-list numbers as "0" and white-list numbers as "1" in one transaction, skipping
     * empty strings.
     */
    public void saveBlackWhiteList(List<String> blackList, List<String> whiteList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {

            for (String num : blackList) {
                if (num.equals("")) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                cv.put(KEY_PHONE_NUMBER_FIELD, num);
                cv.put(KEY_B_WLIST_FIELD, "0");

                db.insertWithOnConflict(TABLE_BLOCK_LIST, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // The white list is written second, so a number in both lists ends up stored as "1".
            for (String num : whiteList) {
                if (num.equals("")) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put(KEY_PHONE_NUMBER_FIELD, num);
                cv.put(KEY_B_WLIST_FIELD, "1");

                db.insertWithOnConflict(TABLE_BLOCK_LIST, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

    }

    /*
     * Method helps to get label value for specified field
     * 		since field label is similar to field name
     */
    public String getFieldLabel(String module, String name) {

        // Returns the display_label of the first definition whose name equals the argument, ""
        // when that definition has no label, and the argument itself when no definition matches,
        // so ("Leads", "status") with no such field gives "status".
        ArrayList<HashMap<String, Object>> fields = getFieldDef(module);

        for (int i = 0; i < fields.size(); i++) {
            String fieldName = fields.get(i).containsKey("name") ? String
                    .valueOf(fields.get(i).get("name")) : "";


            if (name.equals(fieldName)) {
                return fields.get(i).containsKey("display_label") ? String
                        .valueOf(fields.get(i).get("display_label")) : "";
            }
        }

        return name;
    }

    /*
     * Method : Inserts Convert Lead Layout Contents
     */
    public void insertConvertLeadLayoutAll(JSONArray data) {

        // Stores convert-lead settings per module in one transaction; every entry needs
        // module_name, module_label, required, enable and the two arrays, otherwise the
        // JSONException rolls back the whole batch.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            for (int i = 0; i < data.length(); i++) {

                JSONObject jobj = data.getJSONObject(i);

                ContentValues cv = new ContentValues();
                String module = jobj.getString(KEY_MODULE_NAME);
                String moduleLabel = jobj.getString(KEY_MODULE_LABEL);
                String required = jobj.getString(KEY_REQUIRED);
                String enable = jobj.getString("enable");
                JSONArray layoutdefs = jobj.getJSONArray("layoutdefs");
                // Drops list entries with an empty or repeated "field" before storing, so
                // getConvertLeadLayout sees each field once.
                layoutdefs = CheckDuplicate(layoutdefs, "field");
                JSONArray fielddefs = jobj.getJSONArray("fielddefs");


                cv.put(KEY_MODULE_NAME, module);
                cv.put(KEY_MODULE_LABEL, moduleLabel);
                cv.put(KEY_MODULE_VALIDATION_REQUIRED, required);
                cv.put(KEY_MODULE_VALIDATION_ENABLE, enable);
                cv.put(KEY_CONVERT_LEAD_FIELDS_LIST, layoutdefs.toString());
                cv.put(KEY_CONVERT_LEAD_FIELDS_DEF, fielddefs.toString());

                // module_name is UNIQUE, so a module sent again replaces its row.
                db.insertWithOnConflict(TABLE_CONVERT_LEAD_LAYOUT, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            }

            db.setTransactionSuccessful();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the export_rights text stored for a module, or "" when the module is unknown; a null
     * module is treated as "".
     */
    public String getRights(String module) {

        String export_rights = "";

        if (module == null) {
            module = "";
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MODULE_LIST_LAYOUT, new String[]{"export_rights"}, KEY_MODULE_NAME + "=?",
                new String[]{module}, null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                export_rights = cursor.getString(cursor
                        .getColumnIndexOrThrow("export_rights"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (cursor != null)
            cursor.close();
        return export_rights;
    }

    /*
     * Method : Duplication Check
     * 		on Keys inside an array
     */
    private JSONArray CheckDuplicate(JSONArray data, String field) {

        // Removes entries whose field value is empty or already seen, keeping the first of each,
        // and changes the passed array itself. Example on field values [a, "", a, b]: indexes 1
        // and 2 are marked, removed as 2 then 1, leaving [a, b].
        try {
            JSONArray jsonArray = data;
            TreeMap<Integer, String> duplication = new TreeMap<>();
            ArrayList<String> match = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entity = jsonArray.getJSONObject(i);
                String fieldname = entity.getString(field);
                // An entry without the field throws before any removal, so the catch returns the
                // array unchanged.
                if (fieldname.equals("") || match.contains(fieldname)) {
                    duplication.put(i, fieldname);
                } else {
                    match.add(fieldname);
                }
            }
            if (duplication.size() > 0) {

                // highest index first so the remaining indexes stay valid
                for (Integer index : duplication.descendingKeySet()) {

                    jsonArray.remove(index);

                }
            }

            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return data;
        }
    }

    /*
     * Method : Get Frontend_Name (PLURAL_name )
     */
    public String getFrontEndname(String module) {
        // Returns the module's plural name, or null rather than "" when the module is unknown.
        String mPlural = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MODULE_LIST_LAYOUT,
                new String[]{"module_plural"}, KEY_MODULE_NAME + "=?",
                new String[]{module}, null, null, null);
        if (c != null) {
            if (c.moveToFirst())
                mPlural = c.getString(0);
            c.close();
        }

        return mPlural;
    }


    /**
     * Method : InsertParentDropDownsData
     * */
    public void insertParentDropDowns(JSONArray data) {

        // Stores parent dropdown rules in one transaction; each entry must have "values" and
        // "fields_required" keys, since get throws when they are missing and the batch then rolls
        // back.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            for (int i = 0; i < data.length(); i++) {

                JSONObject jobj = data.getJSONObject(i);

                /*Parent Dropdown_values*/
                JSONArray jarr = new JSONArray();
                // A values entry that is not an array leaves the empty array, and a
                // fields_required that is not an object leaves the empty object.
                if (jobj.get("values") instanceof JSONArray) {
                    jarr = jobj.getJSONArray("values");
                }

                /*Required Fields that a Dependent Dropdown has*/
                JSONObject requiredFields = new JSONObject();
                if (jobj.get("fields_required") instanceof JSONObject) {
                    requiredFields = jobj.getJSONObject("fields_required");
                }

                String dependentFieldValues = "";
                // Each pass overwrites the string, so only the last object of values is stored; an
                // empty values array stores "".
                for (int a = 0 ; a < jarr.length(); a++) {
                    dependentFieldValues = String.valueOf(jarr.getJSONObject(a));
                }

                String moduleName = jobj.has("module_name")? jobj.getString("module_name"): "";

                String triggerName = jobj.has("trigger")? jobj.getString("trigger"):"";

                String fieldName = jobj.has("field_name")? jobj.getString("field_name") : "";

                ContentValues cv = new ContentValues();
                cv.put(KEY_DEPENDENT_FIELD_VALUES, dependentFieldValues);
                cv.put(KEY_MODULE_NAME, moduleName);
                cv.put(KEY_TRIGGER_FIELD_NAME, triggerName);
                cv.put(KEY_DEPENDENT_FIELD_NAME, fieldName);
                // The required-fields object is stored as JSON text, which
                // GetAllDropDownFieldsRequired parses back into an object.
                cv.put(KEY_REQUIRED_FIELDS, String.valueOf(requiredFields));

                db.insertWithOnConflict(TABLE_PARENT_DROPDOWN, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            }

            db.setTransactionSuccessful();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Method : GetParentDropDownsData
     * */
    public ArrayList<HashMap<String, String>> GetParentDropDowns(String moduleName,
                                                                 String triggerFieldName,
                                                                 String dependentFieldName) {

        // Returns stored parent dropdown rows for a module and trigger field; a null or empty
        // dependent field name matches every dependent field of that trigger.
        ArrayList<HashMap<String, String>> body = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        if (dependentFieldName == null)
            dependentFieldName = "";

        // Only this branch trims the trigger name; the three-column branch matches it exactly as
        // given.
        if (dependentFieldName.equals(""))
            cursor = db.query(TABLE_PARENT_DROPDOWN, new String[]{KEY_MODULE_NAME, KEY_DEPENDENT_FIELD_NAME,
                            KEY_TRIGGER_FIELD_NAME, KEY_DEPENDENT_FIELD_VALUES, KEY_REQUIRED_FIELDS},
                    KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                    new String[]{moduleName, triggerFieldName.trim()},
                    null, null, null);
        else
            cursor = db.query(TABLE_PARENT_DROPDOWN, new String[]{KEY_MODULE_NAME, KEY_DEPENDENT_FIELD_NAME,
                            KEY_TRIGGER_FIELD_NAME, KEY_DEPENDENT_FIELD_VALUES, KEY_REQUIRED_FIELDS},
                    KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=? AND " + KEY_DEPENDENT_FIELD_NAME + "=?",
                    new String[]{moduleName, triggerFieldName, dependentFieldName},
                    null, null, null);

        cursor.getCount();
        cursor.moveToFirst();

        // Looping through all rows and adding to list
        while (!cursor.isAfterLast()) {
            HashMap<String, String> map = new HashMap<>();
            try {

                map.put(KEY_MODULE_NAME, cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_MODULE_NAME)));
                map.put(KEY_DEPENDENT_FIELD_NAME, cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DEPENDENT_FIELD_NAME)));
                map.put("trigger_field_name", cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_TRIGGER_FIELD_NAME)));
                map.put(KEY_DEPENDENT_FIELD_VALUES, cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_DEPENDENT_FIELD_VALUES)));
                map.put("fields_required", cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_REQUIRED_FIELDS)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
            body.add(map);
        }

        if (cursor != null)
            cursor.close();
        return body;
    }

    /**
     * Method : InsertFieldDependencies Data
     * */
    public void insertFieldDependency(JSONArray data) {

        // Stores field dependency rules in one transaction; the entry's "key" becomes the trigger
        // value. A values or fields_required entry that is present but not an array throws and
        // rolls back the batch.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            for (int i = 0; i < data.length(); i++) {

                JSONObject jobj = data.getJSONObject(i);

                String triggerFieldValue = jobj.has("key") ? jobj.getString("key" ):"";

                String triggerFieldName = jobj.has("trigger") ? jobj.getString("trigger") : "";

                String moduleName = jobj.has("module_name") ? jobj.getString("module_name") : "";

                /*Validating Fields*/
                JSONArray validatingFields = jobj.has("values") ? jobj.getJSONArray("values") : new JSONArray();

                /*Required Fields that a Dependent Dropdown has*/
                JSONArray requiredFields = jobj.has("fields_required") ? jobj.getJSONArray("fields_required") : new JSONArray();

                ContentValues cv = new ContentValues();
                cv.put(KEY_TRIGGER_FIELD_NAME, triggerFieldName);
                cv.put(KEY_TRIGGER_FIELD_VALUE, triggerFieldValue);
                cv.put(KEY_MODULE_NAME, moduleName);
                cv.put(KEY_VALIDATING_FIELDS, String.valueOf(validatingFields));
                cv.put(KEY_REQUIRED_FIELDS, String.valueOf(requiredFields));

                db.insertWithOnConflict(TABLE_FIELD_DEPENDENCY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            }

            db.setTransactionSuccessful();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Method : GetFieldDependencies Data
     * */
    public ArrayList<HashMap<String, String>> GetFieldDependencies(String moduleName, String triggerField, String triggerFieldValue) {

        // Returns the rows matching module, trigger field and trigger value exactly, renaming
        // columns to trigger_field_name, trigger_field_value, validate_fields and fields_required.
        ArrayList<HashMap<String, String>> body = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_FIELD_DEPENDENCY, new String[]{KEY_MODULE_NAME, KEY_TRIGGER_FIELD_NAME,
                        KEY_TRIGGER_FIELD_VALUE, KEY_VALIDATING_FIELDS, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=? AND " + KEY_TRIGGER_FIELD_VALUE + "=?",
                new String[]{moduleName, triggerField, triggerFieldValue},
                null, null, null);

        cursor.moveToFirst();

        // Looping through all rows and adding to list
        while (!cursor.isAfterLast()) {
            HashMap<String, String> map = new HashMap<>();
            try {

                map.put("trigger_field_name", cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_TRIGGER_FIELD_NAME)));
                map.put("trigger_field_value", cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_TRIGGER_FIELD_VALUE)));
                map.put(KEY_MODULE_NAME, cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_MODULE_NAME)));
                map.put("validate_fields", cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_VALIDATING_FIELDS)));
                map.put("fields_required", cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_REQUIRED_FIELDS)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
            body.add(map);
        }

        if (cursor != null)
            cursor.close();
        return body;
    }

    /**
     * Collects every distinct field_name from the validating arrays of all rows for this module
     * and trigger, in order of first appearance.
     */
    public ArrayList<String> GetAllDependentFields(String moduleName, String triggerFieldName) {

        ArrayList<String> dependentFields = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_FIELD_DEPENDENCY, new String[]{KEY_MODULE_NAME, KEY_TRIGGER_FIELD_NAME,
                        KEY_VALIDATING_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{moduleName, triggerFieldName},
                null, null, null);

        cursor.moveToFirst();

        // Looping through all rows and adding to list
        while (!cursor.isAfterLast()) {

            try {

                String validatingFields = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_VALIDATING_FIELDS));

                JSONArray jArray = new JSONArray(validatingFields);

                // Adding to list
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jObj = jArray.getJSONObject(i);

                    // An entry without field_name adds "" once to the list.
                    String fieldName = jObj.has("field_name") ? jObj.getString("field_name") : "";

                    if (!dependentFields.contains(fieldName)) {
                        dependentFields.add(fieldName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.moveToNext();
        }

        if (cursor != null)
            cursor.close();
        return dependentFields;
    }

    /**
     * Collects the distinct entries of the required-fields arrays across all rows for this module
     * and trigger, each turned into text.
     */
    public ArrayList<String> GetAllDependenciesFieldsRequired(String moduleName, String triggerFieldName) {

        ArrayList<String> requiredFields = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_FIELD_DEPENDENCY, new String[]{KEY_MODULE_NAME, KEY_TRIGGER_FIELD_NAME,
                        KEY_VALIDATING_FIELDS, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{moduleName, triggerFieldName},
                null, null, null);

        cursor.moveToFirst();

        // Looping through all rows and adding to list
        while (!cursor.isAfterLast()) {

            try {

                String validatingFields = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_REQUIRED_FIELDS));

                JSONArray jArray = new JSONArray(validatingFields);

                // Adding to list
                for (int i = 0; i < jArray.length(); i++) {
                    // Non-string entries are kept by their toString text, so the number 5 and the
                    // string "5" count as one.
                    String requiredField = jArray.get(i).toString();
                    if (!requiredFields.contains(requiredField)) {
                        requiredFields.add(requiredField);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.moveToNext();
        }

        if (cursor != null)
            cursor.close();
        return requiredFields;
    }

    /**
     * Reads each row's required-fields object, which maps a field name to an array of values. With
     * a null dependent name it returns every field name; otherwise only names whose array holds
     * that value. Example: {"state":["IN","US"],"city":["US"]} with "US" gives [state, city], with
     * "IN" gives [state].
     */
    public ArrayList<String> GetAllDropDownFieldsRequired(String moduleName, String triggerFieldName, String dependentFieldName) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_PARENT_DROPDOWN, new String[]{KEY_MODULE_NAME, KEY_DEPENDENT_FIELD_NAME,
                        KEY_TRIGGER_FIELD_NAME, KEY_DEPENDENT_FIELD_VALUES, KEY_REQUIRED_FIELDS},
                KEY_MODULE_NAME + "=? AND " + KEY_TRIGGER_FIELD_NAME + "=?",
                new String[]{moduleName, triggerFieldName},
                null, null, null);

        ArrayList<String> requiredFields = new ArrayList<>();

        cursor.moveToFirst();

        // Looping through all rows and adding to list
        while (!cursor.isAfterLast()) {

            try {

                String requiredValues = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_REQUIRED_FIELDS));

                if (requiredValues != null) {

                    // The outer loop repeats the key scan once per key; the contains checks make
                    // the repeats add nothing.
                    JSONObject fieldsRequired = new JSONObject(requiredValues);

                    // Adding to list
                    for (int i = 0; i < fieldsRequired.length(); i++) {

                        Iterator<String> keys = fieldsRequired.keys();
                        while (keys.hasNext()) {
                            String requiredFieldName = (String) keys.next();
                            JSONArray jsonArray = fieldsRequired.getJSONArray(requiredFieldName);

                            for (int j = 0; j < jsonArray.length(); j++) {

                                String requiredFieldValue = jsonArray.get(j).toString();

                                if (dependentFieldName == null ) {
                                    // Add to List if the Field Name is not available in the list
                                    if (!requiredFields.contains(requiredFieldName)) {
                                        requiredFields.add(requiredFieldName);
                                    }
                                } else {
                                    // Add to List if the Field Name is not available in the list
                                    // and if the Value is equal to dependentFieldValue
                                    if (!requiredFields.contains(requiredFieldName)) {
                                        if (requiredFieldValue.equals(dependentFieldName)) {
                                            requiredFields.add(requiredFieldName);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.moveToNext();
        }

        if (cursor != null)
            cursor.close();
        return requiredFields;
    }

    /*
     * Method : UserDetails function injectors
     * Injected Values for : KEY_USER_DESIGNATION
     */
    public String getUserDesignation(String user_id) {
        // Returns the user's designation, or null when no user has this id.
        String designation = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_USER_LIST,
                new String[]{KEY_USER_DESIGNATION}, KEY_USER_ID
                        + " = ? ", new String[]{user_id}, null, null, null);

        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {
                try {
                    designation = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_DESIGNATION));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();

        return designation;
    }

    /**
     * Returns the user with this id as a list of at most one map, since user_id is UNIQUE; the
     * keys match getUserList plus attendance_allowed.
     */
    public ArrayList<HashMap<String, String>> getUserFullInfo(String user_id) {
        ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;


            String[] fieldList = {KEY_USER_ID, KEY_USER_FIRST_NAME,
                    KEY_USER_LAST_NAME, KEY_USER_DESIGNATION, KEY_USER_PHONE,
                    KEY_USER_USER_TYPE, KEY_USER_DEPARTMENT, KEY_USER_ADDRESS,
                    KEY_USER_EMAIL_ADDRESS, KEY_USER_ATTENDANCE_ALLOWED};
            cursor = db.query(TABLE_USER_LIST, fieldList, KEY_USER_ID
                            + " = ? ", new String[]{user_id}, null, null, null);


        // Looping through all rows and adding to list
        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {
                HashMap<String, String> map = new HashMap<String, String>();
                try {
                    map.put(KEY_ID, cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    map.put("first_name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_FIRST_NAME)));
                    map.put("last_name", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_LAST_NAME)));
                    map.put("designation", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_DESIGNATION)));
                    map.put("phone", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_PHONE)));
                    map.put("user_type", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_USER_TYPE)));
                    map.put("department", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_DEPARTMENT)));
                    map.put("address", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_ADDRESS)));
                    map.put("email", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_EMAIL_ADDRESS)));
                    map.put("attendance_allowed", cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_USER_ATTENDANCE_ALLOWED)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret.add(map);
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return ret;
    }

    /**** Bulk SMS Or Automation Methods  ****/

    // Autoresponder Rule Action Methods
    public boolean insertAutoResponderDetails(AutoResponder autoResponder){
        // Stores a rule with its similar messages and tag ids joined by commas; an existing id is
        // replaced. Returns true unless the insert reports -1.
        boolean ret =false;
        SQLiteDatabase db = this.getWritableDatabase();
        String similerMessageList = TextUtils.join(",", autoResponder.getSimilerMsgList());
        String tagList = TextUtils.join(",", autoResponder.getTagIdList());

        ContentValues cv=new ContentValues();
        cv.put(KEY_ID, autoResponder.getId());
        cv.put(KEY_USER_ID, autoResponder.getUser_id());
        cv.put(AUTOMATION_SYNC, autoResponder.getSync());
        cv.put(AUTORESPONDER_MESSAGE_RECEIVED_CONTENT, autoResponder.getReceive_message_content());
        cv.put(AUTORESPONDER_MESSAGE_SEND_CONTENT, autoResponder.getSend_message_content());
        cv.put(AUTORESPONDER_MESSAGE_SEQUNCES, autoResponder.getMessage_sequence());
        cv.put(AUTORESPONDER_MESSAGE_STATUS, autoResponder.getStatus());
        cv.put(AUTORESPONDER_MESSAGE_FILTER, autoResponder.getFilter());
        cv.put(DATE_CREATED, autoResponder.getDateCreated());
        cv.put(DATE_MODIFIED, autoResponder.getDateModified());
        cv.put(AUTOMATION_SIMILAR_MESSAGE, similerMessageList);
        cv.put(AUTOMATION_TAG_ID, tagList);

        // CONFLICT_REPLACE on the TEXT id deletes the old rule and writes this one, so every
        // column takes the new values.
        long id=db.insertWithOnConflict(TABLE_CREATE_AUTORESPONDER, null,cv,SQLiteDatabase.CONFLICT_REPLACE);
        if(id!=-1){
            ret= true;
        }

        return ret;
    }

    /**
     * Rewrites a rule found by id and returns true when at least one row changed; message sequence
     * is not written, so the stored order is kept.
     */
    public boolean updateAutoResponderDetails(AutoResponder autoResponder){
        boolean ret =false;
        SQLiteDatabase db = this.getWritableDatabase();
        String similerMessageList = TextUtils.join(",", autoResponder.getSimilerMsgList());
        String tagList = TextUtils.join(",", autoResponder.getTagIdList());


        ContentValues cv=new ContentValues();
        cv.put(KEY_ID, autoResponder.getId());
        cv.put(KEY_USER_ID, autoResponder.getUser_id());
        cv.put(AUTOMATION_SYNC, autoResponder.getSync());
        cv.put(AUTORESPONDER_MESSAGE_RECEIVED_CONTENT, autoResponder.getReceive_message_content());
        cv.put(AUTORESPONDER_MESSAGE_SEND_CONTENT, autoResponder.getSend_message_content());
        cv.put(AUTORESPONDER_MESSAGE_STATUS, autoResponder.getStatus());
        cv.put(AUTORESPONDER_MESSAGE_FILTER, autoResponder.getFilter());
        cv.put(DATE_CREATED, autoResponder.getDateCreated());
        cv.put(DATE_MODIFIED, autoResponder.getDateModified());
        cv.put(AUTOMATION_SIMILAR_MESSAGE, similerMessageList);
        cv.put(AUTOMATION_TAG_ID, tagList);

        // An id that is not stored updates nothing and the method returns false.
        long id = db.update(TABLE_CREATE_AUTORESPONDER, cv, KEY_ID + "=?", new String[]{String.valueOf(autoResponder.getId())});
        if(id > 0){
            ret= true;
        }

        return ret;
    }

    /**
     * Picks one query from the first branch whose conditions hold and returns each row as a map;
     * when no branch applies the list is empty.
     */
    public ArrayList<HashMap<String, String>> getAutoResponderDetails(String userId, String responderId, String status, String sync){


        ArrayList<HashMap<String, String>> getAutoResponderDetailsList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor = null;

        // Status must be exactly "active" with a non-empty responderId; this gives the one active
        // rule with that id.
        if (userId != null  && !userId.equals("") && !responderId.equals("") && "active".equals(status)) {
            String QUERY = "SELECT * FROM "+
                    TABLE_CREATE_AUTORESPONDER+" where user_id =? AND "+KEY_ID+" = ? AND "+AUTORESPONDER_MESSAGE_STATUS+" = 'active'";
            cursor = db.rawQuery(QUERY, new String[]{userId, responderId});
        }else if(userId != null  && !userId.equals("") && status != null && status.equals("All")){
            String QUERY = "SELECT * FROM "+
                    TABLE_CREATE_AUTORESPONDER+" where user_id =? ORDER by "+AUTORESPONDER_MESSAGE_SEQUNCES+" ASC";
            cursor = db.rawQuery(QUERY, new String[]{userId});
        }else if(userId != null  && !userId.equals("") && status != null && status.equals("active")){
            String QUERY = "SELECT * FROM "+
                    TABLE_CREATE_AUTORESPONDER+" where user_id =? AND "+AUTORESPONDER_MESSAGE_STATUS+" = ? "+
                    "GROUP BY "+ TABLE_CREATE_AUTORESPONDER +"."+AUTORESPONDER_MESSAGE_RECEIVED_CONTENT+" ORDER BY "+
                    TABLE_CREATE_AUTORESPONDER+"."+AUTORESPONDER_MESSAGE_FILTER+" "+" COLLATE NOCASE";
            cursor = db.rawQuery(QUERY, new String[]{userId, status});
        }else if (userId != null  && !userId.equals("") && !responderId.equals("")) {
            String QUERY = "SELECT * FROM "+
                    TABLE_CREATE_AUTORESPONDER+" where user_id =? AND "+KEY_ID+" = ?";
            cursor = db.rawQuery(QUERY, new String[]{userId, responderId});
        }else if (userId != null  && !userId.equals("") && sync != null && !sync.equals("")) {
            String QUERY = "SELECT * FROM "+
                    TABLE_CREATE_AUTORESPONDER+" where user_id =? AND "+AUTOMATION_SYNC+" = '0'";
            cursor = db.rawQuery(QUERY, new String[]{userId});
        }


        if (cursor != null) {
            cursor.moveToFirst(); // move to first
            while (!cursor.isAfterLast()) {
                HashMap<String, String> map=new HashMap<String, String>();
                try{

                    map.put("id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID)));
                    map.put("user_id", cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
                    map.put("message_receive_content", cursor.getString(cursor.getColumnIndexOrThrow(AUTORESPONDER_MESSAGE_RECEIVED_CONTENT)));
                    map.put("message_send_content", cursor.getString(cursor.getColumnIndexOrThrow(AUTORESPONDER_MESSAGE_SEND_CONTENT)));
                    map.put("status", cursor.getString(cursor.getColumnIndexOrThrow(AUTORESPONDER_MESSAGE_STATUS)));
                    map.put("filter", cursor.getString(cursor.getColumnIndexOrThrow(AUTORESPONDER_MESSAGE_FILTER)));
                    map.put("similar_pattern_message", cursor.getString(cursor.getColumnIndexOrThrow(AUTOMATION_SIMILAR_MESSAGE)));
                    map.put("tag_ids", cursor.getString(cursor.getColumnIndexOrThrow(AUTOMATION_TAG_ID)));
                    map.put("autoresponder_message_sequence", cursor.getString(cursor.getColumnIndexOrThrow(AUTORESPONDER_MESSAGE_SEQUNCES)));
                    map.put("date_created", cursor.getString(cursor.getColumnIndexOrThrow(DATE_CREATED)));
                    map.put("date_modified", cursor.getString(cursor.getColumnIndexOrThrow(DATE_MODIFIED)));
                }catch(Exception e){
                    e.printStackTrace();
                }
                getAutoResponderDetailsList.add(map);
                cursor.moveToNext();
            }
            cursor.close();
        }

        if (cursor != null) {
            cursor.close();
        }

        return getAutoResponderDetailsList;
    }

    /**
     * Sets one column to a value on the row with this id in any table, and returns true when at
     * least one row changed.
     */
    public boolean updateMessageStatus(String tablename, String id, String columnName, String value){
        boolean ret = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put(columnName, value);
        long responseId = db.update(tablename, cv, KEY_ID + "=?", new String[]{id});

        if(responseId > 0){
            ret= true;
        }

        return ret;
    }
    /**
     * Deletes the rule with this id from the autoresponder table.
     */
    public boolean deleteRule(String id){
        boolean ret =false;
        SQLiteDatabase db = this.getWritableDatabase();
        long responseId= db.delete(TABLE_CREATE_AUTORESPONDER, KEY_ID + "=?", new String[]{String.valueOf(id)});
        if(responseId != -1){
            ret= true;
        }
        return ret;

    }
    /**
     * Removes every rule; the table itself stays.
     */
    public void deleteAllRule(){
        SQLiteDatabase db=this.getWritableDatabase();
        String deleteAllAutoresponder="delete from "+TABLE_CREATE_AUTORESPONDER;
        db.execSQL(deleteAllAutoresponder);
    }

    /**** end ****/


    public HashMap<JSONArray, ArrayList<HashMap<String, Object>>> getQuotationLayout(String module, String layout){

        // Reads one layout column of a module and splits it into tabs through
        // GetQuoteParsedLayout; the edit column is used unless layout is "list", "detail" or
        // "checkin_checkout".
        String fieldName = KEY_EDIT_FIELD;

        switch (layout) {
            case "list":
                fieldName = KEY_LIST_FIELD;
                break;
            case "detail":
                fieldName = KEY_DETAIL_FIELD;
                break;
            case "checkin_checkout":
                fieldName = KEY_CHECKIN_CHECKOUT_FIELD;
                break;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT,
                new String[]{fieldName , KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        HashMap<JSONArray, ArrayList<HashMap<String, Object>>> quoteLayout = new HashMap<>();

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                quoteLayout = new HashMap<>();

                String layouts = "";

                try {
                    layouts = cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the layout column is parsed; field_def is selected but not read here.
                quoteLayout = GetQuoteParsedLayout(layouts);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();

        return quoteLayout;
    }

    /**
     * Splits a layout array into tabs: each "tab" entry starts a new array that holds the tab
     * entry and the entries after it, wrapped as {tab_id: array}. The result holds one entry, the
     * tab array mapped to a list of {tab_id: label} maps.
     */
    public HashMap<JSONArray, ArrayList<HashMap<String, Object>>> GetQuoteParsedLayout(String layoutData){

        HashMap<JSONArray, ArrayList<HashMap<String, Object>>> parsedQuotation = new HashMap<>();

        JSONArray tabLayout = new JSONArray();
        ArrayList<HashMap<String, Object>> tabNames = new ArrayList<>();

        JSONArray quote = new JSONArray();

        try {
            JSONArray quotationContents = new JSONArray(layoutData);

            for (int i = 0 ; i < quotationContents.length(); i++){

                JSONObject contents = quotationContents.getJSONObject(i);

                String type = contents.has("type") ? contents.getString("type") : "";

                String tabLabel = contents.has("label") ? contents.getString("label") : "";

                String tabId = contents.has("tab_id") ? contents.getString("tab_id") : "";

                // Example: [tab t1 "Main", a, tab t2 "Items", b] gives [{t1:[tab1, a]}, {t2:[tab2,
                // b]}] and names [{t1:Main}, {t2:Items}].
                if (type.equals("tab")) {

                    quote = new JSONArray();

                    JSONObject oArr = new JSONObject();

                    quote.put(contents);

                    oArr.put(tabId.trim(), quote);

                    tabLayout.put(oArr);

                    HashMap<String, Object> tab = new HashMap<>();

                    tab.put(tabId.trim(), tabLabel.trim());

                    tabNames.add(tab);

                } else {
                    // Entries added after a tab reach that tab's array because its wrapper object
                    // holds the same array; entries before the first tab go into an array that is
                    // never returned.
                    quote.put(contents);
                }
            }

            // On a JSONException the map stays empty, since this put comes only after the whole
            // array is parsed.
            parsedQuotation.put(tabLayout, tabNames);

        }catch (JSONException e){
            e.printStackTrace();
        }

        return parsedQuotation;
    }

    /**
     * Flattens the "fields" arrays of every entry in one layout column of a module into a list of
     * field-name strings; entries without "fields" add nothing.
     */
    public List<String> GetQuotationLayoutFields(String module, String layout){

        List<String> additional_Fields = new ArrayList<>();

        String fieldName = "";

        switch (layout) {
            case "edit":
                fieldName = KEY_EDIT_FIELD;
                break;
            case "list":
                fieldName = KEY_LIST_FIELD;
                break;
            case "detail":
                fieldName = KEY_DETAIL_FIELD;
                break;
            case "checkin_checkout":
                fieldName = KEY_CHECKIN_CHECKOUT_FIELD;
                break;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LAYOUT,
                new String[]{fieldName , KEY_FIELD_DEF_FIELD}, KEY_MODULE_NAME + "=?", new String[]{module},
                null, null, "1");

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {

                String tabStructures = cursor.getString(cursor.getColumnIndexOrThrow(fieldName));

                JSONArray tabLayouts = new JSONArray(tabStructures);

                for (int i = 0; i < tabLayouts.length(); i++) {

                    JSONObject contents = tabLayouts.getJSONObject(i);

                    JSONArray fields = contents.has("fields") ? contents.getJSONArray("fields") : new JSONArray();

                    for (int j = 0; j < fields.length(); j++) {
                        additional_Fields.add(fields.get(j).toString());
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null)
            cursor.close();

        return additional_Fields;

    }

    /**
     * Method to check Whether the the Account_ID field available in layout
     * @param module get Account_ID through module
     * @return it bool return true or false
     */
    public boolean getCheck_AccountID_Field_Exists(String module){
        // Returns true when some definition of the module has a "name" key and any of its values
        // equals "account_id".
        List<HashMap<String, Object>> fieldDef = getFieldDef(module);

        if(fieldDef != null && !fieldDef.isEmpty()){
            for(int i=0; i < fieldDef.size(); i++){
                HashMap<String, Object> setData = fieldDef.get(i);
                // containsValue checks every value of the definition, not only its name, so
                // another key holding "account_id" also counts.
                boolean acc_id_exist = (setData.containsKey("name") && setData.containsValue("account_id")) ;
                if (acc_id_exist){
                    return  true;
                }
            }
        }
        return  false;
    }
}
