/*
 * Collects the string keys, display labels, endpoint path fragments, date patterns and integer
 * codes shared across the app, so that the code that writes a value and the code that reads it can
 * refer to one name. Nothing here runs logic: each field's value comes from its initializer. Most
 * fields are static final with literal initializers, which makes them compile-time constants that
 * javac copies into every class using them, so changing one means recompiling those classes too. A
 * few fields are static but not final; they are ordinary class state, read at runtime and open to
 * reassignment. Several names share an identical value, so a comparison against that value cannot
 * tell which name produced it.
 */
package com.valneza.enjaycrm.singleton;

/**
 * Every member is a static field, grouped loosely by feature. What matters at runtime is each
 * string's exact text, not the constant's name. Renaming a constant is local to Java code, but
 * editing its value changes whatever that text is compared with or stored under.
 */
public class Constant {
    /**
     * SimpleDateFormat-style pattern in which MM is the month, mm the minutes and HH the 0–23
     * hour, so a time of 9:05:07 pm renders as "21:05:07". It holds the same text as
     * KEY_DEFAULT_DATETIME_FORMAT further down.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * A complete link, unlike the API_URL_ fragments below, so it needs no base address or
     * KEY_API_V1 prefix. The text after "id=" is an Android application id.
     */
    public static final String SANGAM_PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.valneza.enjaycrm.activity";
    /**
     * Names for cached data sets. Each of the fifteen CACHE_ values in this run is distinct, so
     * data stored under one name cannot collide with another in the group.
     */
    public static final String CACHE_CUSTOM_TEAM = "cache_custom_team";
    public static final String CACHE_TEAMS = "cache_teams";
    public static final String CACHE_USERS = "cache_users";
    public static final String CACHE_TAGS = "cache_tags";
    public static final String CACHE_PRODUCT = "cache_product";
    public static final String CACHE_CUSTOM_TEAM_USERS = "cache_custom_team_users";
    public static final String CACHE_EMAIL = "cache_email";
    public static final String CACHE_EMAIL_TEMPLATE = "cache_email_template";
    public static final String CACHE_SMS_TEMPLATE = "cache_sms_template";
    public static final String CACHE_WHATSAPP_TEMPLATE = "cache_whatsapp_template";
    public static final String CACHE_PERIODIC_DASHBOARD = "cache_periodic_dashboard";
    public static final String CACHE_RESULT_DASHBOARD = "cache_result_dashboard";
    public static final String CACHE_OPEN_DASHBOARD = "cache_open_dashboard";
    public static final String CACHE_SCORECARD_DASHBOARD = "cache_scorecard_dashboard";
    public static final String CACHE_ATTEND_TEAM = "cache_attend_team";
    public static final String BOT = "bot";
    /**
     * Message-status labels compared by exact, case-sensitive text. "All" is also the value of
     * KEY_ALL, and "Sent" is also the value of the mutable Send field, so the same string can
     * arrive from any of those names.
     */
    public static final String WHATSAPP_ALL = "All";
    public static final String WHATSAPP_SENT = "Sent";
    public static final String WHATSAPP_PENDING = "Pending";
    public static final String AUTORESPONDER_MESSAGE_SEQUNCES = "autoresponder_message_sequence";
    /**
     * A String, not a number. "0".equals(0) is false because the int boxes to an Integer, so a
     * sync flag has to be compared as text, or parsed first, to match this value.
     */
    public static final String AUTORESPONDER_NOT_SYNCED = "0";
    public static final String KEY_AUTO_RESPONDER_MESSAGE_STATUS = "autoresponder_message_status";
    /**
     * The local name has no hyphen while the endpoint fragment on the next line uses one
     * ("auto-responder"), so the two values cannot stand in for each other.
     */
    public static final String SQLITE_AUTORESPONDER = "autoresponder";
    public static final String API_URL_AUTORESPINDER = "auto-responder";
    public static final String KEY_AUTO_RESPONDER = "KEY_AUTO_RESPONDER";
    public static final String KEY_AUTO_RESPONDER_GROUP = "KEY_AUTO_RESPONDER_GROUP";
    public static final String KEY_AUTO_RESPONDER_INTERVAL = "KEY_AUTO_RESPONDER_INTERVAL";
    public static final String KEY_VERSION_NAME = "8.0.3";
    public static final int KEY_VERSION_CODE = 64;
    public static final String KEY_ALL = "All";
    public static final String KEY_EDIT = "EDIT";
    public static final String KEY_EDIT_RECORD = "EDIT_RECORD";
    public static final String KEY_CREATE_RECORD = "CREATE_RECORD";
    public static final String KEY_IMPORT_RECORD = "IMPORT_RECORD";
    /**
     * The text actually used is "isSaved", not anything derived from the long constant name. Any
     * code that writes or reads this flag through a literal must spell it exactly that way.
     */
    public static final String KEY_AUTO_REFRESH_LIST_AFTER_UPDATE_CREATE_RECORD = "isSaved";
    public static final String KEY_APP_SCREEN_SECURED = "APP_SCREEN_SECURED";
    public static final String KEY_LOCATION_PERMISSION_ASKED = "LOCATION_PERMISSION_ASKED";
    public static final String KEY_CALL_PERMISSION_ASKED = "CALL_PERMISSION_ASKED";
    public static final String KEY_CONTACT_PERMISSION_ASKED = "CONTACT_PERMISSION_ASKED";
    public static final String KEY_DISPLAYOVER_PERMISSION_ASKED = "DISPLAYOVER_PERMISSION_ASKED";
    /**
     * Keys for the calling-automation settings. Pause, execution and batch values are stored under
     * separate keys, so changing one key's value detaches it from previously saved data without
     * affecting the others.
     */
    public static final String KEY_CALLING_CHOICE = "KEY_CALLING_CHOICE";
    public static final String KEY_PAUSE_MINUTE = "KEY_PAUSE_MINUTE";
    public static final String KEY_PAUSE_NUMBER = "KEY_PAUSE_NUMBER";
    public static final String KEY_EXECUTION_NUMBER = "KEY_EXECUTION_NUMBER";
    public static final String KEY_DYNAMIC_LIST = "KEY_DYNAMIC_LIST";
    public static final String KEY_DEFAULT_LIST = "KEY_DEFAULT_LIST";
    public static final String KEY_AUTOMATION_START_FROM = "KEY_AUTOMATION_START_FROM";
    public static final String KEY_AUTOMATION_BATCHES = "KEY_AUTOMATION_BATCHES";
    public static final String KEY_AUTOMATION_STARTED = "KEY_AUTOMATION_STARTED";
    public static final String KEY_CALL = "CALL";
    public static final String KEY_SMS = "SMS";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_FILTER = "FILTER";
    public static final String KEY_MESSAGE_DESCRIPTION = "KEY_MESSAGE_DESCRIPTION";
    /**
     * This value keeps its "KEY_" prefix, while the next three messenger flags drop theirs. A
     * value therefore cannot be rebuilt from a constant's name by stripping a prefix; refer to the
     * constant itself.
     */
    public static final String KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE = "KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE";
    public static final String KEY_WHATSAPP_MESSENGER_CHATBOT_ENABLE = "WHATSAPP_MESSENGER_CHATBOT_ENABLE";
    public static final String KEY_WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE = "WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE";
    public static final String KEY_WHATSAPP_CHATBOT_IS_MANUALLY_ENABLE = "WHATSAPP_CHATBOT_IS_MANUALLY_ENABLE";
    public static final String KEY_WHATSAPP_BUSINESS = "WHATSAPP_BUSINESS";
    public static final String KEY_WHATSAPP_MESSENGER = "WHATSAPP_MESSENGER";
    public static final String KEY_WHATSAPP_CUSTOM_START = "WHATSAPP_CUSTOM_START";
    public static final String KEY_RESET_CONFIG = "reser";
    public static final String KEY_NONE = "None";
    public static final int KEY_READ_MORE_READ_LESS = 100;
    public static final int KEY_READ_MORE_READ_LESS_FIELD_DETAIL = 2;
    public static final int KEY_READ_MORE_READ_LESS_FIELD_LIST = 3;
    public static final String KEY_OVER_ALL = "Over All";
    /**
     * The date-only and time-only halves of KEY_DEFAULT_DATETIME_FORMAT. A date string built with
     * the first, a space and then the second gives the same layout as the combined pattern.
     */
    public static final String KEY_DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String KEY_CUSTOM = "Custom";
    public static final String KEY_DEFAULT_TIME_FORMAT = "HH:mm:ss";
    /**
     * These two use single-letter tokens that are not Java patterns. In SimpleDateFormat, "m"
     * means minutes and "Y" means week-year, so passing "d/m/Y" straight to it would format
     * minutes where a month is expected. They need translating before any Java formatter uses
     * them.
     */
    public static final String KEY_DEFAULT_CRM_DATE_FORMAT = "d/m/Y";
    public static final String KEY_DEFAULT_CRM_TIME_FORMAT = "h:i A";
    public static final String KEY_DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * "UTC" is a zone id that both TimeZone.getTimeZone and ZoneId.of accept. An unknown id makes
     * TimeZone.getTimeZone fall back silently to GMT, while ZoneId.of throws.
     */
    public static final String KEY_UTC_TIMEZONE = "UTC";
    public static final String KEY_CALL_START_DATE_TIME = "CALL_START_DATE_TIME";
    public static final String KEY_CALL_END_DATE_TIME = "CALL_END_DATE_TIME";
    public static final String KEY_CALL_LOG_AUTO = "CALL_LOG_AUTO";
    public static final String KEY_PASSWORD_REQUIREMENTS = "password_requirement";
    public static final String KEY_PASSWORD_CONFIGURATION = "PASSWORD_CONFIGURATION";
    public static final String KEY_IS_THEME_CHANGE = "IS_THEME_CHANGE";
    public static final String KEY_DASHBOARD_LIST = "DASHBOARD_LIST";
    public static final String KEY_MODULE_LIST = "module_list";
    public static final String KEY_IS_USER_WISE_ENABLE = "IS_USER_WISE_ENABLE";
    public static final String KEY_USER_DEFAULT_TEAM = "USER_DEFAULT_TEAM";
    public static final String SAVE_USER_RESULT_DASHBOARD_ENABLED_MODULES_LIST = "result_dashboard_enabled_modules";
    public static final String GLOBAL_SEARCH_MODULE_SELECTED_COUNT = "global_search_module_selected_Count";
    public static final String GLOBAL_SEARCH_MODULE_KEY = "global_search_module_key";
    public static final String KEY_GLOBAL_SEARCH_SHORTCUT = "GLOBAL_SEARCH_SHORTCUT";
    public static final String GLOBAL_SEARCH_SELECTED_MODULE = "global_search_selected_module";

    /**
     * The three dashboard-type labels. The analytical one carries the text "Open", not
     * "Analytical", so any match against it has to use "Open".
     */
    public static final String KEY_DASHBOARD_ANALYTICAL = "Open";
    public static final String KEY_DASHBOARD_PERIODIC = "Periodic";
    public static final String KEY_DASHBOARD_RESULT = "Result";
    /**
     * Keys for the CRM date and time patterns. They are distinct from the LOGIN_CRM_ keys a few
     * lines down, so the two pairs name separate entries even though they describe similar
     * settings.
     */
    public static final String KEY_CRM_DATE_FORMAT = "CRM_DATE_FORMAT";
    public static final String KEY_CRM_TIME_FORMAT = "CRM_TIME_FORMAT";
    public static final String KEY_CRM_DATETIME_FORMAT = "CRM_DATETIME_FORMAT";


    /**
     * Keys for fields of the signed-in user's profile. Most values follow a "LOGIN_" prefix, but a
     * few flags in this run, such as the demo flag and the two auto-log flags, use different text
     * and cannot be found by that prefix.
     */
    public static final String KEY_LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String KEY_LOGIN_DISPLAY_CURRENCY = "LOGIN_DISPLAY_CURRENCY";
    public static final String KEY_LOGIN_CURRENCY_SIGNIFICANT_DIGITS = "LOGIN_CURRENCY_SIGNIFICANT_DIGITS";
    public static final String KEY_LOGIN_CRM_DATE_FORMAT = "LOGIN_CRM_DATE_FORMAT";
    public static final String KEY_LOGIN_CRM_TIME_FORMAT = "LOGIN_CRM_TIME_FORMAT";
    public static final String KEY_LOGIN_INTERCOM_DISABLE_DEMO_CRM_API = "IS_DEMO_CRM";
    public static final String KEY_INTERCOM_DISABLE = "INTERCOM_DISABLE";
    public static final String KEY_LOGIN_CURRENCY = "LOGIN_CURRENCY";
    public static final String KEY_LOGIN_LAST_NAME = "LOGIN_LNAME";
    public static final String KEY_LOGIN_FIRST_NAME = "LOGIN_FNAME";
    public static final String KEY_LOGIN_FULL_NAME = "LOGIN_FULL_NAME";
    public static final String KEY_LOGIN_USER_ID = "LOGIN_USER_ID";
    public static final String KEY_LOGIN_URL = "LOGIN_URL";
    public static final String KEY_LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String KEY_LOGIN_TIMEZONE = "LOGIN_TIMEZONE";
    public static final String KEY_LOGIN_PHONE_MOBILE = "LOGIN_PHONE_MOBILE";
    public static final String KEY_LOGIN_PICTURE_ID = "LOGIN_PICTURE_ID";
    public static final String KEY_LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String KEY_LOGIN_EMAIL = "LOGIN_EMAIL";
    public static final String KEY_LOGIN_EMAIL_SIGNATURE = "LOGIN_EMAIL_SIGNATURE";
    public static final String KEY_LOGIN_DESIGNATION = "LOGIN_DESIGNATION";
    public static final String KEY_LOGIN_DEPARTMENT = "LOGIN_DEPARTMENT";
    public static final String KEY_LOGIN_BRANCH = "LOGIN_BRANCH";
    public static final String KEY_LOGIN_ANNIVERSARY = "LOGIN_ANNIVERSARY";
    public static final String KEY_LOGIN_BIRTH_DATE = "LOGIN_BIRTH_DATE";
    public static final String KEY_LOGIN_LANGUAGE = "LOGIN_LANGUAGE";
    public static final String KEY_LOGIN_USER_COMPANY = "LOGIN_USER_COMPANY";
    public static final String KEY_LOGIN_AUTO_CALL_LOG = "auto_call_log";
    public static final String KEY_LOGIN_AUTO_SMS_LOG = "auto_sms_log";

    public static final String KEY_DATE_FORMAT = "DATE_FORMAT";
    public static final String KEY_TIME_FORMAT = "TIME_FORMAT";
    /**
     * Email verification and subscription states. Matching is exact and case-sensitive, so the
     * mixed-case values "primary_Unsubscribe" and "Unsubscribe_invalid" will not equal an
     * all-lowercase variant.
     */
    public static final String KEY_VALID = "valid";
    public static final String KEY_INVALID = "invalid";
    public static final String KEY_UNKNOWN = "unknown";
    public static final String KEY_PRIMARY_INVALID = "primary_invalid";
    public static final String KEY_PRIMARY_UNSUBSCRIBE = "primary_Unsubscribe";
    public static final String KEY_UNSUBSCRIBE_INVALID = "Unsubscribe_invalid";
    public static final String KEY_NOTVERIFIED = "notverified";
    public static final String KEY_FORCEVALID = "forcevalid";
    public static final String KEY_SUBSCRIBED = "subscribed";
    public static final String KEY_UNSUBSCRIBED = "unsubscribed";
    public static final String KEY_SUPPRESSION = "suppression";
    public static final String KEY_EMAIL_TS = "emailtimestamp";
    /**
     * KEY_STATUS holds "status" and EMAIL_STATUS holds "Status". They differ only in case, so
     * String.equals treats them as different keys. The same lowercase "status" is also the value
     * of KEY_IS_USER_STATUS and RESPONSE_STATUS.
     */
    public static final String KEY_STATUS = "status";
    public static final String EMAIL_STATUS = "Status";
    public static final String EMAIL_STATUS_ICON = "email_status_icon";
    /**
     * Field-type identifiers compared by exact text. Most are hyphenated, such as "multi-select",
     * but the team relation uses an underscore ("team_relate"), so "team-relate" would not match
     * it.
     */
    public static final String KEY_FIELD_TYPE_TEXT_RELATIONSHIP = "text-relationship";
    public static final String KEY_FIELD_TYPE_ADDRESS = "address";
    public static final String KEY_FIELD_TYPE_EMAIL = "email";
    public static final String KEY_FIELD_TYPE_TEXT = "text";
    public static final String KEY_FIELD_TYPE_DATE = "date";
    public static final String KEY_FIELD_TYPE_TEXTAREA = "textarea";
    public static final String KEY_FIELD_TYPE_RELATE = "relate";
    public static final String KEY_FIELD_TYPE_FLEX_RELATE = "flex-relate";
    public static final String KEY_FIELD_TYPE_TEAM_RELATE = "team_relate";
    public static final String KEY_FIELD_TYPE_MULTISELECT = "multi-select";
    public static final String KEY_FIELD_TYPE_MULTIEMAIL = "multi-email";
    public static final String KEY_FIELD_TYPE_CHECKBOX = "checkbox";
    public static final String KEY_FIELD_TYPE_DECIMAL = "decimal";
    public static final String KEY_FIELD_TYPE_CUSTOM_FILE = "custom-file";
    public static final String KEY_FIELD_TYPE_SELECT = "select";
    public static final String KEY_FIELD_TYPE_RADIO = "radio";
    public static final String KEY_FIELD_TYPE_MULTITAG = "multi-tag";
    public static final String KEY_FIELD_TYPE_CURRENCY = "currency";
    public static final String KEY_FIELD_TYPE_MULTIADDRESS = "multi-address";
    public static final String KEY_FIELD_TYPE_MULTIPHONE = "multi-phone";
    public static final String KEY_FIELD_TYPE_WHATSAPP_NUMBER = "whatsapp-number";
    public static final String KEY_FIELD_TYPE_DATETIME = "datetime";
    public static final String KEY_FIELD_TYPE_PHONE = "phone";
    public static final String KEY_FIELD_TYPE_NUMBER = "number";
    public static final String KEY_FIELD_TYPE_TIME = "time";
    public static final String KEY_FIELD_TYPE_RICH_TEXT = "rich-text";
    public static final String KEY_FIELD_TYPE_PASSWORD = "password";
    public static final String KEY_FIELD_TYPE_COMMENT = "comment";
    public static final String KEY_FIELD_TYPE_URL = "url";
    public static final String KEY_FIELD_TYPE_FILE = "file";
    public static final String KEY_FIELD_TYPE_LABEL = "label";
    public static final String KEY_FIELD_TYPE_AUDIO = "audio";

    /**
     * Uppercase "ON" and "OFF". Comparison is case-sensitive, so "on" or "Off" will not match.
     */
    public static final String KEY_LABELED_SWITCH_ON = "ON";
    public static final String KEY_LABELED_SWITCH_OFF = "OFF";
    public static final String KEY_FIELD_NAME = "fieldName";
    public static final String KEY_INPUT_VALUE = "inputValue";

    public static final String KEY_CARD = "card";
    public static final String KEY_LIST = "list";

    public static final String KEY_ISFAVORITE = "isfavorite";
    public static final String KEY_ISLISTVIEW = "isProfileList";

    public static final String KEY_ACTIVE = "active";
    public static final String KEY_NOT_ACTIVE = "inactive";

    /**
     * Tags for the kinds of views or controls a field can show. The mixed casing, such as
     * "Edittext" and "ADD_Remove_view", is part of each value.
     */
    public static final String RADIOBUTTON_VIEW = "RadioButton";
    public static final String MULTI_CHOICE = "multi-choice";
    public static final String SINGLE_CHOICE = "single-choice";
    public static final String EDITTEXT_VIEW = "Edittext";
    public static final String PROGRESSBAR_VIEW = "ProgressBar";
    public static final String ADD_REMOVE_ICON = "ADD_Remove_view";
    public static final String POP_MENU_ICON = "POP_MENU";
    /**
     * If this is used as a request code with the AndroidX activity APIs, it has to fit in the
     * lower 16 bits, meaning 0 to 65535; 50000 does.
     */
    public static final int KEY_ATTENDANCE_PERMISSION = 50000;

    public static final String KEY_ATTANDNACE_DASHBOARD_DATE = "ATTANDNACE_DASHBOARD_DATE";

    public static final String KEY_ATTENDANCE_IS_ADMIN = "attendance_admin";
    public static final String KEY_ATTENDANCE_IS_ALLOWED = "attendance_allowed";

    /**
     * These three are static but not final. They are not inlined into callers, so every read sees
     * whatever was last assigned, and an assignment anywhere changes the value for the whole
     * process.
     */
    public static String Source_number = "source_number";
    public static String Destination_number = "destination_number";
    public static String Attendence = "Attendence";

    public static final String KEY_USER_TEAMS = "USER_TEAMS";
    public static final String KEY_ATTENDANCE = "attendance";
    public static final String KEY_ATTENDANCE_CLOCK_IN_TIME = "in_time";
    public static final String KEY_ATTENDANCE_CLOCK_OUT_TIME = "out_time";
    public static final String KEY_ATTENDANCE_FROM = "is_click_from_attendance";
    public static final String KEY_ATTENDANCE_CLOCK_INOUT_ID = "id";
    public static final String KEY_RECORD_ID = "RECORD_ID";
    public static final String KEY_ATTENDANCE_STATUS = "attendance_status";
    /**
     * Literal sentence text rather than a lookup key, so whatever shows it displays exactly these
     * words.
     */
    public static final String MARK_ATTENDANCE = "Don't forgot to mark your attendance";
    public static final String KEY_ATTENDANCE_IS_EMPLOYEE_AVAILABLE = "is_employee_available";


    /**
     * Two adjacent codes, 600 and 601, which keep clock-in and clock-out distinct when compared as
     * ints. They are ints, unlike the String "602" held by KEY_SAVEUSERDETAILAPI, so the two kinds
     * of value never compare equal.
     */
    public static final int KEY_ATTENDANCE_IN = 600;
    public static final int KEY_ATTENDANCE_OUT = 601;
    public static final String KEY_SHOW_OPTIMIZATION = "showOptimization";
    /**
     * Sync-setting keys with irregular casing, such as "showTAg" and "Customteam". The exact text
     * is what has to agree between whoever writes the setting and whoever reads it.
     */
    public static final String KEY_SYNC_SETTING_SHOW_SYNCALL = "SyncAll";
    public static final String KEY_SYNC_SETTING_SHOW_QUOTATION_ALL = "QuotationAll";
    public static final String KEY_SYNC_SETTING_SHOW_PRODUCT = "showProduct";
    public static final String KEY_SYNC_SETTING_SHOW_ONLY_CUSTOM_TEAM = "Customteam";
    public static final String KEY_SYNC_SETTING_SHOW_TAG = "showTAg";
    public static final String KEY_SYNC_SETTING_SHOW_TEAM = "showTeam";
    public static final String KEY_SYNC_SETTING_SHOW_USER = "showUser";
    public static final String KEY_SYNC_SETTING_SHOW_TEMPLATE = "showTemplate";
    public static final String KEY_SYNC_SETTING_SHOW_ONLYEMAIL = "showOnlyEmail";
    public static final String KEY_FIRST_TIME_LOGIN_SYNC_MAIN_RICH = "MainActivity rich first time";
    public static final String KEY_RATING_FIRSTLOGIN = "RATING_FIRSTLOGIN";

    public static final String KEY_SHOW_NOTIFICATION_FOR_SYNC = "fromForNotification";

    /**
     * "Quotation" is also the value of KEY_QUOTE_FOLDER below. The folder name and the module key
     * therefore coincide, though they are declared separately.
     */
    public static final String KEY_QUOTATION_MODULE_BACKEND_KEY = "Quotation";
    public static final String KEY_QUOTATION_LINE_ITEM = "TP_LineItemPanelEdit";
    public static final String KEY_TASK_MODULE_BACKEND_KEY = "Task";
    public static final String KEY_WHATSAPP_MODULE_BACKEND_KEY = "Whatsapp";
    /**
     * The two discount-type labels. Code choosing between percentage and amount discounts compares
     * against "Percentage" or "Amount" exactly.
     */
    public static final String KEY_DISCOUNT_TYPE_PERCENTAGE = "Percentage";
    public static final String KEY_DISCOUNT_TYPE_AMOUNT = "Amount";
    public static final String KEY_ADD_MORE_PRODUCTS = "ADD MORE PRODUCTS";
    public static final String KEY_UPDATE_PRODUCTS = "UPDATE PRODUCTS";
    public static final String KEY_SAVE_PRODUCTS = "SAVE PRODUCTS";
    public static final String KEY_RECORD_CREATED = "RECORD_CREATED";
    public static final String KEY_QUOTE_FOLDER = "Quotation";
    public static final String KEY_DISCOUNT_TYPE = "discount_type";
    public static final String KEY_TAX_APPLY_ON = "apply_tax_on";
    public static final String KEY_DISCOUNT_APPLY_ON = "apply_discount_on";
    public static final String KEY_QUOTATION_REVISION_LIST = "QUOTATION_REVISION_LIST";
    /**
     * Access-right values. The first has "owner_" before "read" and the second does not; nothing
     * else in the text separates them.
     */
    public static final String KEY_OWNER_READ_OWNER_WRITE = "owner_read_owner_write";
    public static final String KEY_READ_OWNER_WRITE = "read_owner_write";
    public static final String KEY_PRODUCT_MASTER_MODULE_BACKEND_KEY = "ProductMaster";
    public static final String KEY_PRODUCTGRP_MASTER_MODULE_BACKEND_KEY = "ProductGroupMaster";
    public static final String KEY_PRICEBOOK_MODULE_BACKEND_KEY = "PriceBook";
    public static final String KEY_LINK_LIST = "LINK_LIST";
    public static final String KEY_RELATE_RECORD = "RELATE_RECORD";
    public static final String KEY_RELATE_LIST = "RELATE_LIST";
    public static final String KEY_LIST_TYPE = "LIST_TYPE";
    public static final String KEY_SELECT_LIST = "SELECT_LIST";
    public static final String KEY_VISIBLE_COUNT = "VISIBLE_COUNT";
    /**
     * Filter operator and date-window labels are display-style text with spaces and capitals, such
     * as "Greater Or Equal". The related operators (CONTAINS, IS, BETWEEN and so on) are declared
     * further down in this class.
     */
    public static final String AT_LEAST = "At Least";
    public static final String GREATER_OR_EQUAL = "Greater Or Equal";
    public static final String BEFORE = "Before";
    public static final String AFTER = "After";
    public static final String BEFORE_TODAY = "Before Today";
    public static final String AFTER_TODAY = "After Today";
    public static final String BEFORE_7_DAYS = "Before 7 Days";
    public static final String AFTER_7_DAYS = "After 7 Days";
    public static final String IS_ONE_OF = "Is One Of";
    public static final String IS_NOT_ONE_OF = "Is Not One Of";
    public static final String IS_EMPTY = "Is Empty";
    public static final String IS_NOT_EMPTY = "Is Not Empty";
    /**
     * Ends with the open query parameter "placeid=", so the place identifier is appended directly.
     * Any further parameters must be joined with "&" because the "?" is already present.
     */
    public static final String PLACE_DETAILS = "https://maps.googleapis.com/maps/api/place/details/json?placeid=";
    /**
     * Android application ids of the two messenger apps. The business app has its own id, so code
     * that targets one app has to use the matching constant.
     */
    public static final String WHATSAPP = "com.whatsapp";
    public static final String WHATSAPP_BUISSNESS = "com.whatsapp.w4b";
    public static final int DIGITAL_SIGNATURE = 333;
    /**
     * Integer codes that a result callback can branch on, for example 444 against 222. If they are
     * used with the AndroidX activity APIs, they must stay within 16 bits.
     */
    public static final int RECORD_AUDIO_REQUEST = 444;
    public static final int CAMERA_PIC_REQUEST = 222;
    public static final int IMAGE_VIEW_TYPE_REQUEST = 333;
    public static final String KEY_LIST_CONFIGURATION = "KEY_LIST_CONFIGURATION";
    /**
     * Key names for the list ordering choice and sorting choice, kept as two separate entries.
     */
    public static final String KEY_ORDER_BY = "ORDER_BY";
    public static final String KEY_SORT_BY = "SORT_BY";

    public static final String KEY_CREATE_TYPE = "CREATE_TYPE";
    public static final String KEY_TAX_DISCOUNT_CONFIG = "taxes_and_discounts";
    public static final String KEY_TERMS_CONDITIONS_CONFIG = "terms_and_conditions";
    public static final String KEY_QUOTATION_CONFIG = "quotation_configuration";
    public static final String KEY_LINE_ITEMS_CONFIG = "lineItem";
    public static final String KEY_CHARGES_CONFIG = "charges";
    public static final String KEY_ACCEPT = "Accept";
    public static final String KEY_FORMAT_CONFIG = "format";
    /**
     * Keys naming background sync jobs. Each value is distinct from the others in this group, so
     * each job keeps its own entry.
     */
    public static final String KEY_BACKGROUND_PRODUCT_SYNC = "BACKGROUND_PRODUCT_SYNC";
    public static final String AUTOMATION_SYNC = "sync";
    public static final String KEY_IN_APP_CALL_LOG = "APP_LOG_CALL";
    public static final String KEY_IN_APP_CALL_NUMBER = "APP_LOG_CALL_NUMBER";
    public static final String KEY_DASHBOARD_ENABLED_MODULES = "dashboard_enabled_modules";
    public static final String OWNER_ASSIGNED_TO = "both";
    public static final String KEY_MAIN_FILTER = "MAIN_FILTER";
    public static final String KEY_RECENTLY_VIEWED = "Recently viewed";
    public static final String KEY_BACKGROUND_USER_SYNC = "BACKGROUND_USER_SYNC";
    public static final String KEY_BACKGROUND_USERS_TEAMS_SYNC = "BACKGROUND_USERS_TEAMS_SYNC";
    public static final String KEY_BACKGROUND_QUOTATION_REQUIREMENTS = "BACKGROUND_QUOTATION_REQUIREMENTS";
    public static final String KEY_BACKGROUND_TAXES_SYNC = "BACKGROUND_TAXES_SYNC";
    public static final String KEY_BACKGROUND_EMAIL_SYNC = "BACKGROUND_EMAIL_SYNC";
    public static final String KEY_BACKGROUND_TEMPLATES_SYNC = "BACKGROUND_TEMPLATES_SYNC";
    public static final String KEY_BACKGROUND_TAG_TERMS_SYNC = "BACKGROUND_TAG_TERMS_SYNC";
    public static final String KEY_BACKGROUND_ADDRESS_DATA_SYNC = "BACKGROUND_ADDRESS_DATA_SYNC";
    public static final String KEY_EMAIL_ADDRESS = "email_address";
    /**
     * Ownership scopes as lowercase words. "all" here is lowercase, while KEY_ALL and WHATSAPP_ALL
     * use "All", so these do not compare equal.
     */
    public static final String KEY_RIGHTS_CREATED_BY = "created_by";
    public static final String KEY_RIGHTS_ALL = "all";
    public static final String KEY_RIGHTS_ASSIGNED_TO = "assigned_to";
    /**
     * Sync keys in the "Sync_" form. They are separate from the display labels such as "All Sync"
     * declared further down, and casing like "Sync_QuotationALl" is part of the exact value.
     */
    public static final String KEY_SYNC_ALL = "Sync_All";
    public static final String KEY_SYNC_PRODUCTS = "Sync_Product";
    public static final String KEY_SYNC_TAG = "Sync_Tag";
    public static final String KEY_SYNC_TEAMS = "Sync_Teams";
    public static final String KEY_SYNC_BANKDETAILS = "Sync_BankDetails";
    public static final String KEY_SYNC_PAYMENT_TERMS = "Sync_PaymentTerms";
    public static final String KEY_SYNC_GENERAL_TERMS = "Sync_GeneralTerms";
    public static final String KEY_SYNC_TAXES = "Sync_Taxes";
    public static final String KEY_SYNC_TEMPLATES = "Sync_Templates";
    public static final String KEY_SYNC_USER = "Sync_User";
    public static final String KEY_SYNC_LAYOUT = "Sync_Layout";
    public static final String KEY_SYNC_QUOTATION_ALL = "Sync_QuotationALl";
    public static final String KEY_ABOUT_US_CRM_DESCRIPTION = "crm_description";
    public static final String KEY_ABOUT_US_CRM_NAME = "crm_name";
    public static final String KEY_ABOUT_US_CRM_LOGO = "crm-logo";
    // Permissions
    public static final int PERMISSION_STORAGE = 1;
    public static final int PERMISSION_CALL = 2;
    public static final int PERMISSION_SMS = 3;
    public static final int PERMISSION_CONTACT = 4;
    public static final int PERMISSION_LOCATION = 5;
    public static final int PERMISSION_CAMERA = 6;
    public static final int PERMISSION_DISPLAYOVER = 7;
    public static final int PERMISSION_STORAGE_CAMERA = 8;
    public static final int PERMISSION_RECORD_AUDIO = 9;
    public static final int PERMISSION_ACTION_LOCATION_SOURCE_SETTINGS = 10;
    public static final int PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE = 11;
    /**
     * Masking choices. MASK_NONE holds "None", the same text as KEY_NONE, and MASK_CUSTOM holds
     * "Custom", the same as KEY_CUSTOM, so comparisons cannot distinguish between those pairs.
     */
    public static final String MASK_CARD_NUMBER = "MASK_CARD_NUMBER";
    public static final String MASK_NONE = "None";
    public static final String MASK_FIRST_THREE = "First Three";
    public static final String MASK_MIDDLE_THREE = "Middle Three";
    public static final String MASK_LAST_THREE = "Last Three";
    public static final String MASK_CUSTOM = "Custom";
    public static final int MASK_THREE_CHAR = 3;
    /**
     * Standard HTTP status codes: 200 means OK and 401 means Unauthorized.
     */
    public static final int RESPONSE_SUCCESS_200 = 200;
    public static final int RESPONSE_ERROR_401 = 401;
    /**
     * The media type and the header name for a JSON request body. In a request, the header name is
     * "Content-Type" and its value is "application/json".
     */
    public static final String KEY_APPLICATION_JSON = "application/json";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_AUTHORIZATION = "Authorization";
    /**
     * The trailing space is needed, because the token is appended directly: "Bearer " + "abc"
     * gives "Bearer abc". Without the space the header value would read "Bearerabc".
     */
    public static final String KEY_AUTHORIZATION_BEARER = "Bearer ";
    public static final String KEY_TOKEN_INVALID = "SESSION_INVALID";
    /**
     * Lowercase state words. "enabled" will not equal "Enabled".
     */
    public static final String DISABLED = "disabled";
    public static final String ENABLED = "enabled";
    public static final String AND = "AND";
    public static final String OR = "OR";
    /**
     * Relative date labels, which are display text. The DATE_ keys further down are separate
     * uppercase identifiers, so "Today" and "DATE_TODAY" are not interchangeable.
     */
    public static final String NEXT_30_DAYS = "Next 30 Days";
    public static final String NEXT_7_DAYS = "Next 7 Days";
    public static final String NEXT_MONTH = "Next Month";
    public static final String NEXT_YEAR = "Next Year";
    public static final String LAST_30_DAYS = "Last 30 Days";
    public static final String LAST_7_DAYS = "Last 7 Days";
    public static final String LAST_MONTH = "Last Month";
    public static final String LAST_YEAR = "Last Year";
    public static final String THIS_MONTH = "This Month";
    public static final String THIS_YEAR = "This Year";
    public static final String TOMORROW = "Tomorrow";
    public static final String YESTERDAY = "Yesterday";
    public static final String TODAY = "Today";
    /**
     * Text and comparison operator labels. Each negated form is its positive label with "Not "
     * added, such as "Contains" and "Not Contains", except IS_NOT, which is "Is" followed by "
     * Not".
     */
    public static final String CONTAINS = "Contains";
    public static final String NOT_CONTAINS = "Not Contains";
    public static final String BEGINS_WITH = "Begins With";
    public static final String NOT_BEGINS_WITH = "Not Begins With";
    public static final String ENDS_WITH = "Ends With";
    public static final String NOT_ENDS_WITH = "Not Ends With";
    public static final String IS = "Is";
    public static final String IS_NOT = "Is Not";
    public static final String BETWEEN = "Between";
    public static final String NOT_BETWEEN = "Not Between";
    public static final String GREATER = "Greater";
    public static final String LESS = "Less";
    public static final String LESS_OR_EQUAL = "Less Or Equal";
    public static final String EXACT = "Exact";
    public static final String ANY = "Any";
    /**
     * Sync display labels. Teams_Sync holds the singular "Team Sync", so its value does not follow
     * the constant's name.
     */
    public static final String ALL_Sync = "All Sync";
    public static final String Email_Sync = "Email Sync";
    public static final String User_Sync = "User Sync";
    public static final String Teams_Sync = "Team Sync";
    public static final String Layout_Sync = "Layout Sync";
    public static final String Quotation_Sync = "Quotation Sync";
    public static final String Templates_Sync = "Templates Sync";
    public static final String Tag_Sync = "Tag Sync";
    /**
     * Email kind and action labels. EmailTag holds just "Tag", the same text as the Tag_Sync
     * suffix, but it is a separate constant.
     */
    public static final String Email = "Email";
    public static final String EmailTag = "Tag";
    public static final String EmailMass = "Mass";
    public static final String EmailNormal = "Normal";
    /**
     * Static and not final, so it can be reassigned at runtime, unlike its neighbours. Its current
     * value is "Sent", the same as WHATSAPP_SENT.
     */
    public static String Send = "Sent";
    public static final String Reply = "Reply";
    public static final String ReplyAll = "Reply All";
    public static final String Forward = "Forward";
    public static final String CRM_ALL_CALL_LOGGING_ENABLED = "AUTO_CALL_LOGGING_ENABLED";
    public static final String CRM_ALL_CALL_LAST_SYNC_TIME = "CALLLOGGED_SYNC_TIME";
    public static final String KEY_CALL_LOG = "CALL_LOG";
    public static final String CALLING_SERVICES_TYPE = "CALLING_SERVICES_TYPE";
    public static final String DEFAULT_CALLING_TYPE = "DEFAULT_CALLING_TYPE";
    public static final String CALL_CHOICE_CHECKBOX = "CALL_CHOICE_CHECKBOX";
    public static final String KEY_EMAIL_PROVIDER = "email_provider";
    public static final String KEY_APP_TOUR_IS_DISPLAY = "APP_TOUR_DISPLAY";
    public static final String KEY_APP_TOUR_IS_SKIP = "APP_TOUR_SKIP";
    public static final String KEY_APP_TOUR_IS_RESTART = "APP_TOUR_RESTART";
    public static final String KEY_IS_APP_TOUR_FINISH = "IS_APP_TOUR_FINISH";
    public static final String APPLY_USER_PROFILE_TIMEZONE = "Create";
    /**
     * Identifiers for date windows, from a single day up to financial years. Each window is its
     * own key, so adding a window means adding a constant here.
     */
    public static final String DATE_CUSTOM = "DATE_CUSTOM";
    public static final String DATE_YESTERDAY = "DATE_YESTERDAY";
    public static final String DATE_NEXT_7_DAYS = "DATE_NEXT_7_DAYS";
    public static final String DATE_TODAY = "DATE_TODAY";
    public static final String DATE_TOMORROW = "DATE_TOMORROW";
    public static final String DATE_LAST_7_DAYS = "DATE_LAST_7_DAYS";
    public static final String DATE_NEXT_30_DAYS = "DATE_NEXT_30_DAYS";
    public static final String DATE_LAST_30_DAYS = "DATE_LAST_30_DAYS";
    public static final String DATE_THIS_WEEK = "DATE_THIS_WEEK";
    public static final String DATE_LAST_WEEK = "DATE_LAST_WEEK";
    public static final String DATE_NEXT_WEEK = "DATE_NEXT_WEEK";
    public static final String DATE_THIS_MONTH = "DATE_THIS_MONTH";
    public static final String DATE_NEXT_MONTH = "DATE_NEXT_MONTH";
    public static final String DATE_LAST_MONTH = "DATE_LAST_MONTH";
    public static final String DATE_THIS_QUARTER = "DATE_THIS_QUARTER";
    public static final String DATE_NEXT_QUARTER = "DATE_NEXT_QUARTER";
    public static final String DATE_LAST_QUARTER = "DATE_LAST_QUARTER";
    public static final String DATE_THIS_YEAR = "DATE_THIS_YEAR";
    public static final String DATE_NEXT_YEAR = "DATE_NEXT_YEAR";
    public static final String DATE_LAST_YEAR = "DATE_LAST_YEAR";
    public static final String DATE_PREVIOUS_FINANCIAL_YEAR = "DATE_PREVIOUS_FINANCIAL_YEAR";
    public static final String DATE_CURRENT_FINANCIAL_YEAR = "DATE_CURRENT_FINANCIAL_YEAR";
    public static final String DATE_NEXT_FINANCIAL_YEAR = "DATE_NEXT_FINANCIAL_YEAR";
    /**
     * Keys for custom start and end dates, one pair each for the result dashboard, periodic
     * dashboard and attendance report. A range's start and end are stored under separate keys.
     */
    public static final String DATE_CUSTOM_START_DATE_RESULT = "DATE_CUSTOM_START_DATE_RESULT";
    public static final String DATE_CUSTOM_END_DATE_RESULT = "DATE_CUSTOM_END_DATE_RESULT";
    public static final String DATE_CUSTOM_START_DATE_PERIODIC = "DATE_CUSTOM_START_DATE_PERIODIC";
    public static final String SELECTED_DATE_FILTER_ATTENDANCE_REPORT = "SELECTED_DATE_FILTER_ATTENDANCE_REPORT";
    public static final String SELECTED_DATE_FILTER_RESULT = "SELECTED_DATE_FILTER_RESULT";
    public static final String DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT = "DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT";
    public static final String DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT = "DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT";
    public static final String DATE_CUSTOM_END_DATE_PERIODIC = "DATE_CUSTOM_END_DATE_PERIODIC";
    public static final String SELECTED_DATE_FILTER_PERIODIC = "SELECTED_DATE_FILTER_PERIODIC";

    /**
     * Keys for geofencing settings: error title, error message, radius, modules and the on/off
     * flag. Each is a separate key.
     */
    public static final String GEOFENCING_ERROR_TITLE = "GEOFENCING_ERROR_TITLE";
    public static final String GEOFENCING_ERROR_MESSAGE = "GEOFENCING_ERROR_MESSAGE";
    public static final String GEOFENCING_RADIUS = "GEOFENCING_RADIUS";
    public static final String GEOFENCING_MODULES = "GEOFENCING_MODULES";
    public static final String IS_GEOFENCING_ENABLED = "IS_GEOFENCING_ENABLED";
    public static final String KEY_CHECKIN_MODULES = "CHECKIN_MODULES";
    public static final int FILE_SIZE_LIMITS = 25000;
    /**
     * Email-provider identifiers. "ISEMPTY" is a plain text value, distinct from an empty string.
     */
    public static final String KEY_EMAIL_PROVIDER_ISEMPTY = "ISEMPTY";
    public static final String KEY_EMAIL_PROVIDER_SMTP = "SMTP";
    public static final String KEY_EMAIL_PROVIDER_SENDGRID = "SendGrid";
    public static final String KEY_EMAIL_LICENCE_PAID = "Paid";
    public static final String KEY_PRIMARY = "primary";
    public static final String KEY_WHATSAPP = "WhatsApp";
    public static final String KEY_EMAIL_LICENCE = "email_licence";
    public static final String KEY_SENDGRID_PAID_SUBSCRIPTION = "SENDGRID_PAID_SUBSCRIPTION";
    public static final String KEY_TRUE_NUMBER_ENABLE = "TRUE_NUMBER_ENABLE";
    /**
     * Messenger date-filter labels. "Today" and "Yesterday" match the TODAY and YESTERDAY labels
     * by value, but WhatsappCustom holds "Select Date", not "Custom".
     */
    public static final String WhatsappToday = "Today";
    public static final String WhatsappYesterday = "Yesterday";
    public static final String WhatsappOverDue = "Over Due";
    public static final String WhatsappCustom = "Select Date";
    public static final String KEY_ATTEND_REPORT = "KEY_ATTEND_REPORT";
    public static final String KEY_ATTEND_DASH = "ATTEND_DASH";
    public static final String KEY_ATTENDANCE_DASHBOARD_USER_LIST = "ATTENDANCE_DASHBOARD_USER_LIST";
    public static final String KEY_ATTENDANCE_DASHBOARD_TEAM_LIST = "ATTENDANCE_DASHBOARD_TEAM_LIST";
    public static final String KEY_ATTENDANCE_REPORT_USER_LIST = "ATTENDANCE_REPORT_USER_LIST";
    public static final String KEY_ATTENDANCE_REPORT_TEAM_LIST = "ATTENDANCE_REPORT_TEAM_LIST";
    public static final String KEY_SPECIFIC_DASHBOARD_USER_LIST = "SPECIFIC_DASHBOARD_USER_LIST";
    public static final String KEY_SPECIFIC_DASHBOARD_TEAM_LIST = "SPECIFIC_DASHBOARD_TEAM_LIST";
    public static final String KEY_ENJAY_TALLY_STATISTICS = "ENJAY_TALLY_STATISTICS";
    public static final String KEY_CRM_TALLY_CONFIGURED_ENABLE = "tally_configured";
    public static final String KEY_TALLY_DOM_LIST = "tally_dom_list";
    /**
     * This is a label string. The page size itself is the int MAX_RESULT below.
     */
    public static final String LIST_VIEW_MAX_RESULT = "List View Max Result";
    public static final String MAX_FIELD_ERROR = "MAX_FIELD_ERROR";
    public static final String MIN_FIELD_ERROR = "MIN_FIELD_ERROR";
    public static final String INITIAL_FILTER = "Initial Filter";
    public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
    public static final String SAVE_CALLLOG_ON_BACKGROUND = "Call log perform in Background";
    public static final String SAVE_OFFLINE_DATA = "Save Offline Data Service";
    /**
     * Not final, so it is not inlined. Each read returns whatever value was last assigned anywhere
     * in the process, starting at 25.
     */
    public static int MAX_RESULT = 25;
    public static final String LISTVIEW_MAXIMUM_FIELDS = "LISTVIEW_MAXIMUM_FIELDS";
    public static final String BITLY_APP_UPDATE_URL = "bitly_app_update_url";

    public static final String KEY_COLOR_PRIMARY = "THEME_COLOR_PRIMARY";
    public static final String KEY_ATTENDANCE_REPORT = "Report";
    public static final String KEY_SUGGESTION_SHOW_CALL_POP = "SUGGESTION_SHOW_CALL_POP";
    public static final String KEY_CONVERTED_LEAD_SUGGESTIONS_SHOWCASE = "CONVERTED_LEAD_SUGGESTIONS_SHOWCASE";
    public static final String KEY_CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW = "CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW";
    /**
     * Four message-type keys with distinct values, one per severity.
     */
    public static final String KEY_MESSAGE_SUCCESS_TYPE = "MESSAGE_SUCCESS_TYPE";
    public static final String KEY_MESSAGE_INFO_TYPE = "MESSAGE_INFO_TYPE";
    public static final String KEY_MESSAGE_WARNING_TYPE = "MESSAGE_WARNING_TYPE";
    public static final String KEY_MESSAGE_ERROR_TYPE = "MESSAGE_ERROR_TYPE";
    public static final String FIRST_TIME_LOGIN_SYNC = "FIRST_TIME_LOGIN_SYNC";
    public static final String MODULE_NAME_NOTIFICATION = "Notification";
    public static final String KEY_BACKGROUND_ALL_SYNC = "BACKGROUND_ALL_SYNC";
    /**
     * Button captions and dialog text as literal English strings. Whatever shows them displays
     * exactly these words.
     */
    public static final String ButtonOK = "OK";
    public static final String ButtonCancel = "Cancel";
    public static final String ButtonRetry = "Retry";
    public static final String ButtonSettings = "Settings";
    public static final String PermissionSettingsAlert = "Please Grant Permissions in App Settings to proceed";
    public static final String AccuracyTitle = "Location Accuracy";
    public static final String AccuracyDesc = "Please set accuracy mode to 'HIGH ACCURACY' mode";
    public static final String EMAIL_STATUS_FORCE_VALID = "Click to Force Valid";

    /**
     * An integer code, 19. It does not collide with the other request codes declared in this
     * class.
     */
    public static final int REQUEST_DATE_FILTER = 19;
    public static final String SAVE_USER_GLOBAL_SEARCH_MODULE_LIST = "global_search_module_list";
    public static final String KEY_IS_USER_STATUS = "status";
    public static final String KEY_IS_USER_ADMIN = "IS_USER_ADMIN";
    public static final String ALL_RECORDS = "All Records";
    public static final String MY_RECORDS = "My Records";
    /**
     * Both values end with a space, so appending a name or id gives, for example, "SavedSearchID "
     * + "7" = "SavedSearchID 7".
     */
    public static final String SAVED_SEARCH_NAME = "SavedSearchName ";
    public static final String SAVED_SEARCH_ID = "SavedSearchID ";
    /**
     * Both constants hold the identical text "Advance Search", so either one compares equal to the
     * other's value.
     */
    public static final String ADVANCE_SEARCH = "Advance Search";
    public static final String ADVANCE_SEARCH_ENCODE = "Advance Search";
    public static final String OPERANDS = "Operands";
    /**
     * Password-rule keys compared by exact text. The string value, not the constant name, is what
     * has to agree with whatever data carries these rules.
     */
    public static final String KEY_MINIMUM_LENGTH = "minimum_length";
    public static final String KEY_MAXIMUM_LENGTH = "maxmimum_length";
    public static final String KEY_CONTAINS_ONE_LOWER_CASE = "contain_one_lower_case";
    public static final String KEY_CONTAINS_ONE_UPPER_CASE = "contain_one_upper_case";
    public static final String KEY_CONTAINS_ONE_SPECIAL_CHARACTER = "contain_one_special_character";
    public static final String KEY_CONTAINS_ONE_NUMBER = "contain_one_number";
    public static final String SELECTION_TYPE = "Selection Type";
    public static final String CHECKBOX_CHECKED = "checkbox_checked";
    public static final int request_time_out = 36;

    public static final int GPS_REQUEST = 654;
    /**
     * Ends with "location=", so coordinates are appended directly, usually as latitude and
     * longitude joined by a comma. Further parameters need "&".
     */
    public static final String NEAR_BY_PLACES = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=";
    public static final String SUKAM_MOBILE_CRM = "Sukam";
    public static final String KEY_REMEMBER_ME = "REMEMBER_ME";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_VERIFIED_AT = "verified_at";
    public static final String KEY_DETAIL_VIEW = "DETAIL_VIEW";
    public static final String KEY_GET_ALL = "GET_ALL";
    public static final String KEY_DELETE_COUNT = "DELETE_COUNT";
    public static final String KEY_SUKAM_APP_UPDATE_FOLDER = "SukamUpdate";
    public static final String KEY_QUOTE_LINE_ITEMS = "Line Items";
    public static final String KEY_USER_DEPENDS = "User Depends";
    public static final String KEY_EMAIL_ALLOW_DOMAIN = "email_allow_domain";
    public static final String KEY_RULE_FILTER = "filter";
    public static final String CALL_DETECT_NOTIFICATION = "CALL DETECT NOTIFICATION";
    public static final String IS_DEVICE_CALLING_ENABLED = "IS_DEVICE_CALLING_ENABLED";


    /**
     * Folder and file names that are built by concatenation. The leading space in the three
     * following values separates them from the name here: this name + KEY_LOG_FILE_NAME ends in "
     * Log.txt".
     */
    public static final String KEY_APP_NAME_FOLDER = "Sangam Mobile CRM";
    public static final String KEY_LOG_FILE_FOLDER = " Log";
    public static final String KEY_APP_FILES = " Files";
    public static final String KEY_LOG_FILE_NAME = " Log.txt";

    /**
     * Keys for module, dropdown-field and date-field entries. KEY_MODULE_BACKEND_KEY holds
     * "module_name", not its own name.
     */
    public static final String DB_MODULE_NAME = "DB_MODULE_NAME";
    public static final String DB_DROPDOWN_FIELD = "DB_DROPDOWN_FIELD";
    public static final String DB_DATE_FIELD = "DB_DATE_FIELD";
    public static final String DB_DATE_LABEL_FIELD = "DB_DATE_LABEL_FIELD";
    public static final String KEY_MODULE_BACKEND_KEY = "module_name";
    public static final String KEY_MODULE_SINGULAR = "module_singular";
    public static final String KEY_MODULE_PLURAL = "module_plural";

    public static final String KEY_VIEW_TYPE = "VIEW_TYPE";

    public static final String KEY_DASHBOARD = "dashbord";

    public static final String KEY_MODULE_EXPORT_RIGHTS = "export_rights";

    /**
     * Like the other non-final statics, these two are read at runtime and open to reassignment.
     */
    public static String KEY_TODAY_ACTIVITIES = "today_activities";
    public static String KEY_OVERDUE_ACTIVITIES = "overdue_activities";
    public static final String KEY_SHOW_DEFAULT_MODULES = "show_default_modules";

    public static final String IS_REAL_ESTATE_CRM = "IS_REAL_ESTATE_CRM";

    public static final String IS_SYNAPSE_CALLING_ENABLED = "IS_SYNAPSE_CALLING_ENABLED";
    public static final String KEY_DE_DUPLICATION_MODULES = "de_duplication_modules";

    public static final String KEY_WHATSAPP_INTERVAL = "KEY_WHATSAPP_INTERVAL";
    public static final String API_URL_SAVE_CONVERT_LEAD = "save-convert-lead";

    public static final String API_URL_FORGET_PASSWORD = "forgot-password";
    public static final String GLOBAL_SEARCH_MODULE_TITLE = "global_search_module_title";

    // API endpoints
    public static final String API_URL_ABOUTUS = "about-us";
    public static final String API_URL_ADD_LINEITEM = "add-lineitem";
    public static final String API_URL_ADVANCE_SEARCH_RULES = "advance-search-rule";
    public static final String API_URL_ATTACH_RELATIONSHIP = "attach-relationship";
    public static final String API_URL_ATTENDANCE_MARK = "attendance-mark";
    public static final String API_URL_ATTENDANCE_REPORT = "attendance-report";
    /**
     * This fragment contains its own inner slash, so it forms a two-segment path after the prefix.
     */
    public static final String API_URL_CALLING_SERVICES = "asterisk-connector/initiate-call";
    public static final String API_URL_CALL_LOG = "call-log";
    public static final String API_URL_CHANGE_PASSWORD = "change-password";
    public static final String API_URL_CHECKOUT = "checkout";
    public static final String API_URL_CONVERTED_LEAD_SUGGESTIONS = "converted-lead-suggestions";
    public static final String API_URL_DASHBOARD_ATTENDENCE = "attendance-dashboard-count";
    public static final String API_URL_DASHBOARD_COUNT = "dashboard-count";
    public static final String API_URL_DASHBOARD_SUB_COUNT_URL = "sub-dashboard-count";
    public static final String API_URL_DE_DUPLICATION = "de-duplication";
    public static final String API_URL_EMAIL_VERIFIED = "email-verify";
    public static final String API_URL_GETCUSTOM_TEAMLIST = "getcustom-teamlist";
    public static final String API_URL_GETEMAILTEMPLATE_LIST = "getemailtemplate-list";
    public static final String API_URL_GETEMAIL_LIST = "getemail-list";
    public static final String API_URL_GETENTRY_DETAIL = "getentry-detail";
    /**
     * Ends in "?page=", so the page number goes on directly, as in "getentry-list?page=" + 2 =
     * "getentry-list?page=2". Extra parameters then need "&".
     */
    public static final String API_URL_GETENTRY_LIST_NEW_PAGE = "getentry-list-new?page=";
    public static final String API_URL_GETENTRY_LIST_NOTIFICATION = "getentry-list-notification";
    public static final String API_URL_GETENTRY_LIST_PAGE = "getentry-list?page=";
    public static final String API_URL_GET_ALL_NOTIFICATION_LIST = "notification-list?page=";
    public static final String API_URL_GET_CONTACT = "get-contact";
    public static final String API_URL_GET_COUNTRY_STATE_CITY = "get-country-state-city";
    public static final String API_URL_GET_NOTEDOWNLOAD = "get-notedownload";
    public static final String API_URL_GET_NUMBER_DETAIL = "get-number-detail";
    public static final String API_URL_GET_RECENTLY_VIEW = "recently-view";
    public static final String API_URL_GET_SAVESEARCHLIST = "get-savesearchlist";
    public static final String API_URL_GET_TEMPLATE = "get-template";
    public static final String API_URL_GLOBAL_SEARCH = "global-search";
    public static final String API_URL_LOGIN = "login";
    public static final String API_URL_LOGOUT = "logout";
    public static final String API_URL_MASS_ACTION = "mass-action";
    public static final String API_URL_MOBILE_LAYOUT = "mobile-layout";
    public static final String API_URL_MODULE_LIST = "module-list";
    public static final String API_URL_OTP_VERIFICATION = "otp-authentication";
    public static final String API_URL_QUOTE_PDF_GENERATE = "pdf-generate";
    public static final String API_URL_SAVEUSER_DATA = "saveuser-data";
    public static final String API_URL_SEND_EMAIL = "send-email";
    public static final String API_URL_SETENTRY_REMOVE_CAMPAIGN = "setentry-remove-campaign";
    public static final String API_URL_SET_ENTRY_CREATE = "setentry-create";
    public static final String API_URL_SET_ENTRY_DELETE = "setentry-delete";
    public static final String API_URL_SET_ENTRY_UPDATE = "setentry-update";
    public static final String API_URL_SET_FAVORITE = "set-favorite";
    public static final String API_URL_SET_NOTEATTACHMENT = "set-noteattachment";
    public static final String API_URL_SET_NOTIFICATION_MARK_AS_READ = "mark-as-read";
    public static final String API_URL_SET_RELATIONSHIP = "set-relationship";
    public static final String API_URL_SET_TAGDATA = "set-tagdata";
    public static final String API_URL_SMS_LOG = "sms-log";
    public static final String API_URL_SUB_LAYOUT = "sub-layout";
    /**
     * Has both a leading and a trailing slash. It fits between a host with no trailing slash and
     * an endpoint fragment with no leading slash.
     */
    public static final String KEY_API_V1 = "/api/v1/";

    public static final String BILLING_ADDRESSES = "BILLING_ADDRESSES";
    public static final String SHIPPING_ADDRESSES = "SHIPPING_ADDRESSES";
    public static final String CALL_SYNC_SUMMARY = "Call Sync Summary";
    public static final String CUSTOMER_INTERACTION_TOOLS_SHOWCASE = "Customer Interaction Tools";
    /**
     * An int schema number. If it is passed to SQLiteOpenHelper, it must be at least 1, and
     * raising it triggers that helper's onUpgrade.
     */
    public static final int DB_VERSION = 18;
    public static final String FROM_SETTINGS = "FROM_SETTINGS";
    public static final String IS_CALL_DIRECTING_ENABLE = "IS_CALL_DIRECTING_ENABLE";
    public static final String IS_SHOWN_ATTENDANCE_REMINDER_IN = "ATTENDANCE_REMINDER_IN";
    public static final String IS_SHOWN_ATTENDANCE_REMINDER_OUT = "ATTENDANCE_REMINDER_OUT";
    /**
     * These are the strings "true" and "false", not booleans. Boolean.parseBoolean turns them back
     * into true and false.
     */
    public static final String IsDependent = "true";
    public static final String IsNotDependent = "false";
    public static final String KEY_DND = "DND";
    public static final String KEY_IMPORT_CONTACT = "Import Contact";
    public static final String KEY_IN_APP_CALL_FLEX_MODULE_ID = "APP_LOG_CALL_FLEX_MODULE_ID";
    public static final String KEY_IN_APP_CALL_FLEX_MODULE_NAME = "APP_LOG_CALL_FLEX_MODULE_NAME";
    public static final String KEY_MODULE_ROUTE_NAME = "route_name";
    public static final String KEY_NOTE_ATTACHMENT_FILENAME_FILED = "filename";
    public static final String KEY_OPERATOR_TYPE = "operatoryType";
    public static final String KEY_PARENT_MODULE_NAME = "parentModuleName";
    public static final String KEY_RECORD_TEXT = "RECORD_TEXT";
    /**
     * A String holding "602". It never equals the int codes 600 or 601 unless one side is
     * converted.
     */
    public static final String KEY_SAVEUSERDETAILAPI = "602";
    public static final String KEY_SITE_URL = "SITE_URL";
    public static final String KEY_SORT = "SORT";
    public static final String KEY_TEMPLATE_FOR_MESSAGE = "Message";
    public static final String KEY_TEMPLATE_FOR_WHATSAPP = "Whatsapp";
    public static final String KEY_THEME_NAME = "Theme";
    public static final String MASK_EMAIL_ADDRESS = "MASK_EMAIL_ADDRESS";
    public static final String MASK_PHONE_NUMBER = "MASK_PHONE_NUMBER";
    public static final int MULTI_SELECT_ADDRESS = 786;
    public static final String NEVER_ASK_AGAIN = "crash_never_ask_again";
    public static final String OTP_VERIFICATION_CONFIG = "OTP_VERIFICATION_CONFIG";
    public static final String PHONE_DEVICE_CALL = "Device Phone Call";
    /**
     * Literal prompt text shown as is.
     */
    public static final String PHONE_PERMISSION_FOR_IMEI = "Please provide Phone permission to fetch IMEI number of your device for getting Logged in Latitude Application";
    public static final int PICK_FILE_REQUEST = 111;
    /**
     * Field names for response parsing. "status" matches KEY_STATUS by value, while the message
     * and error fields are separate names.
     */
    public static final String RESPONSE_ERROR_MESSAGE = "error_message";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_STATUS = "status";
    public static final String STATIC_RELATIONSHIP_INITIALFILTER_ACCOUNTID_VALUE = "Static_relationship_initialFilter_accountId_value";
    /**
     * Plain int codes, 123 here and 786 for MULTI_SELECT_ADDRESS. Each stays distinct from the
     * other request codes in this class.
     */
    public static final int TEXT_RELATIONSHIP_LAYOUT = 123;


}
