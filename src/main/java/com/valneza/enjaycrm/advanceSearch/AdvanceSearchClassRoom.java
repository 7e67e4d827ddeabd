/*
 * Supplies search-filter lookup data through static helpers. Operand choices for a field come from
 * two sources: a switch over the view type, and a bundled JSON document parsed into per-type maps.
 * Both give display labels mapped to operator codes. Other helpers read option lists and layout
 * table names from DBDynamicForm, and split a map into one-entry maps. The helpers keep no state
 * between calls, and the lazily created instance has no fields of its own.
 */
package com.valneza.enjaycrm.advanceSearch;

import android.app.Activity;
import android.content.Context;

import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceSearchClassRoom {
    /**
     * Public and mutable, so any code can replace or clear the shared instance; getInstance builds
     * a new one only while this is null.
     */
    public static AdvanceSearchClassRoom sInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AdvanceSearchClassRoom getInstance() {
        if (sInstance == null) {
            sInstance = new AdvanceSearchClassRoom();
        }

        return sInstance;
    }

    /**
     * Returns display labels mapped to operator codes for one view type, in the order they are put
     * here, since a LinkedHashMap iterates in insertion order. table_name matters only for
     * "relate". A null view_type throws NullPointerException, as switching on a null String does.
     * Each call builds a fresh map, so callers may change it freely.
     */
    public static LinkedHashMap<String, String> GetOperandsFromViewType(String view_type, String table_name) {

        LinkedHashMap<String, String> operand = new LinkedHashMap<>();
        // Most cases begin with the labels Is, Is Not, Is Empty and Is Not Empty; "team_relate"
        // instead starts with Exact and has no Is Not.
        switch (view_type) {
            // Choice fields add the set membership codes IN and NOT IN.
            case "select":
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Is One Of", "IN");
                operand.put("Is Not One Of", "NOT IN");

                break;
            // Text-like types get pattern operators whose codes are words (begins_with, contains,
            // ends_with and their negations) rather than SQL symbols.
            case "text":
            case "comment":
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Begins With", "begins_with");
                operand.put("Not Begins With", "not_begins_with");
                operand.put("Contains", "contains");
                operand.put("Not Contains", "not_contains");
                operand.put("Ends With", "ends_with");
                operand.put("Not Ends With", "not_ends_with");
                break;
            // Numeric types add ordering comparisons plus the BETWEEN and NOT BETWEEN range
            // operators.
            case "number":
            case "currency":
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Less", "<");
                operand.put("Less Or Equal", "<=");
                operand.put("Greater", ">");
                operand.put("Greater Or Equal", ">=");
                operand.put("Between", "BETWEEN");
                operand.put("Not Between", "NOT BETWEEN");
                break;
            case "date":
            case "datetime":
                // For dates "Is" and "Is Not" map to contains and not_contains rather than = and
                // !=, so the label shown and the code sent differ for this type.
                operand.put("Is", "contains");
                operand.put("Is Not", "not_contains");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Less", "<");
                operand.put("Less Or Equal", "<=");
                operand.put("Greater", ">");
                operand.put("Greater Or Equal", ">=");
                operand.put("Between", "BETWEEN");
                operand.put("Not Between", "NOT BETWEEN");
                // From here on each code is the label in upper case, e.g. "Last 7 Days" maps to
                // "LAST 7 DAYS".
                operand.put("Today", "TODAY");
                operand.put("Yesterday", "YESTERDAY");
                operand.put("Tomorrow", "TOMORROW");
                operand.put("This Year", "THIS YEAR");
                operand.put("Last Year", "LAST YEAR");
                operand.put("Next Year", "NEXT YEAR");
                operand.put("This Month", "THIS MONTH");
                operand.put("Last Month", "LAST MONTH");
                operand.put("Next Month", "NEXT MONTH");
                operand.put("Last 7 Days", "LAST 7 DAYS");
                operand.put("Next 7 Days", "NEXT 7 DAYS");
                operand.put("Last 30 Days", "LAST 30 DAYS");
                operand.put("After", "AFTER");
                operand.put("Before", "BEFORE");
                operand.put("Before Today", "BEFORE TODAY");
                operand.put("After Today", "AFTER TODAY");
                operand.put("Before 7 Days", "BEFORE 7 DAYS");
                operand.put("After 7 Days", "AFTER 7 DAYS");
                break;
            // Radio and checkbox fields get only the four equality and emptiness operators, the
            // same set that "url" gets below.
            case "radio":
            case "checkbox":
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                break;

            case "url":
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                break;
            // Phone, email and address types, single or multi, share the full text operator set.
            case "multi-phone":
            case "multi-address":
            case "multi-email":
            case "address":
            case "email":
            case "phone":
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Begins With", "begins_with");
                operand.put("Not Begins With", "not_begins_with");
                operand.put("Contains", "contains");
                operand.put("Not Contains", "not_contains");
                operand.put("Ends With", "ends_with");
                operand.put("Not Ends With", "not_ends_with");

                // Only multi-email gets "Status", mapped to IN; it is put last, so it comes after
                // Not Ends With.
                if (view_type.equals("multi-email")) {
                    operand.put("Status", "IN");
                }
                break;

            // Team relations use "Exact" (=), "Any" (IN) and "At Least" (at_least) in place of Is
            // and Is Not, and keep the two emptiness checks.
            case "team_relate":
                operand.put("Exact", "=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Any", "IN");
                operand.put("At Least", "at_least");
                break;
            // Related records get equality, emptiness and "Contains"; the membership codes are
            // added only for the User table below.
            case "relate":
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Contains", "contains");

                // The null check lets callers pass no table name; only the exact, case-sensitive
                // string "User" adds IN and NOT IN, so "user" adds nothing.
                if (table_name != null) {
                    if (table_name.equals("User")) {
                        operand.put("Is One Of", "IN");
                        operand.put("Is Not One Of", "NOT IN");
                    }
                }
                break;
            // Any type not listed above, for example "multi-select" or "textarea", lands here and
            // gets equality, emptiness, membership and Contains.
            default:
                operand.put("Is", "=");
                operand.put("Is Not", "!=");
                operand.put("Is Empty", "=''");
                operand.put("Is Not Empty", "!=''");
                operand.put("Is One Of", "IN");
                operand.put("Is Not One Of", "NOT IN");
                operand.put("Contains", "contains");
                break;
        }
        return operand;
    }

    /**
     * Loads the option list for a choice field from DBDynamicForm. A lookup happens only when
     * exactly one of data_list and global_list is non-empty; when both are empty or both are
     * filled, an empty map is returned. Neither argument may be null, because isEmpty is called on
     * both.
     */
    public static LinkedHashMap<String, String> GetSpinnerData(final Activity activity, String data_list, String global_list) {
        DBDynamicForm dynamicForm = DBDynamicForm.getInstance(activity);

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        if (!data_list.isEmpty() && global_list.isEmpty()) {
            // The literal "undefined" in data_list is handled like no list and yields the empty
            // map.
            if (!data_list.equals("undefined")) {
                hashMap = dynamicForm.getDomListValueKey(data_list);
            }

        } else if (data_list.isEmpty() && !global_list.isEmpty()) {
            // A global list name is first converted by Utils.GetFunctionToOptionName, whereas a
            // data_list name is looked up as given.
            hashMap = dynamicForm.getDomListValueKey(Utils.GetFunctionToOptionName(global_list));
        }
        // This is either the fresh empty map or whatever getDomListValueKey returned.
        return hashMap;
    }

    /**
     * Splits a map into a list of one-entry maps, keeping the source order, e.g. {a=A, b=B}
     * becomes [{a=A}, {b=B}]; an empty map gives an empty list. Each entry goes into a new map, so
     * changing an item leaves data untouched.
     */
    public static ArrayList<LinkedHashMap<String, String>> GetListFromMap(LinkedHashMap<String, String> data) {

        ArrayList<LinkedHashMap<String, String>> arrayList = new ArrayList<>();
        for (Map.Entry<String, String> key : data.entrySet()) {
            LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put(key.getKey(), key.getValue());
            arrayList.add(hashMap);
        }

        return arrayList;

    }

    /**
     * Parses the bundled JSON below into a list with one element per operand group. Each element
     * is a one-key map from the group name to that group's label-to-operator map, the same
     * direction GetOperandsFromViewType uses.
     */
    public static ArrayList<LinkedHashMap<String, LinkedHashMap<String, Object>>> getOperandsListFromAPI(Context context, String view_type) {

        MySharedPreference mySharedPreference = MySharedPreference.getInstance(context);
        //--- operand definitions are bundled as a fixed JSON document ---
        String data = "{\n" +
                "    \"status\": 200,\n" +
                "    \"data\": {\n" +
                "        \"operator_type\": {\n" +
                "            \"Is\": \"=\",\n" +
                "            \"Is Not\": \"!=\",\n" +
                "            \"Is One Of\": \"IN\",\n" +
                "            \"Is Not One Of\": \"NOT IN\",\n" +
                "            \"Less\": \"<\",\n" +
                "            \"Less Or Equal\": \"<=\",\n" +
                "            \"Greater\": \">\",\n" +
                "            \"Greater Or Equal\": \">=\",\n" +
                "            \"Between\": \"BETWEEN\",\n" +
                "            \"Not Between\": \"NOT BETWEEN\",\n" +
                "            \"Begins With\": \"begins_with\",\n" +
                "            \"Not Begins With\": \"not_begins_with\",\n" +
                "            \"Contains\": \"contains\",\n" +
                "            \"Not Contains\": \"not_contains\",\n" +
                "            \"Ends With\": \"ends_with\",\n" +
                "            \"Not Ends With\": \"not_ends_with\",\n" +
                "            \"Is Empty\": \"=''\",\n" +
                "            \"Is Not Empty\": \"!=''\"\n" +
                "        },\n" +
                "        \"field_type\": {\n" +
                "            \"1\": \"string\",\n" +
                "            \"5\": \"select\",\n" +
                "            \"6\": \"number\",\n" +
                "            \"7\": \"number\",\n" +
                "            \"8\": \"number\",\n" +
                "            \"9\": \"string\",\n" +
                "            \"13\": \"select\",\n" +
                "            \"14\": \"string\",\n" +
                "            \"15\": \"string\",\n" +
                "            \"16\": \"select\",\n" +
                "            \"17\": \"number\",\n" +
                "            \"19\": \"string\",\n" +
                "            \"20\": \"radio\",\n" +
                "            \"21\": \"select\",\n" +
                "            \"22\": \"string\",\n" +
                "            \"23\": \"string\",\n" +
                "            \"24\": \"number\",\n" +
                "            \"26\": \"string\",\n" +
                "            \"27\": \"string\",\n" +
                "            \"28\": \"string\",\n" +
                "            \"30\": \"string\",\n" +
                "            \"31\": \"url\"\n" +
                "        },\n" +
                "        \"view_type_list\": {\n" +
                "            \"1\": \"address\",\n" +
                "            \"5\": \"checkbox\",\n" +
                "            \"6\": \"currency\",\n" +
                "            \"7\": \"date\",\n" +
                "            \"8\": \"datetime\",\n" +
                "            \"9\": \"email\",\n" +
                "            \"13\": \"multi-checkbox\",\n" +
                "            \"14\": \"multi-file\",\n" +
                "            \"15\": \"multi-phone\",\n" +
                "            \"16\": \"multi-select\",\n" +
                "            \"17\": \"number\",\n" +
                "            \"19\": \"phone\",\n" +
                "            \"20\": \"radio\",\n" +
                "            \"21\": \"select\",\n" +
                "            \"22\": \"text\",\n" +
                "            \"23\": \"textarea\",\n" +
                "            \"24\": \"time\",\n" +
                "            \"26\": \"multi-email\",\n" +
                "            \"27\": \"multi-address\",\n" +
                "            \"28\": \"relate\",\n" +
                "            \"29\": \"default-multi-select\",\n" +
                "            \"30\": \"multi-tag\",\n" +
                "            \"31\": \"url\"\n" +
                "        },\n" +
                "        \"string\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"begins_with\": \"Begins With\",\n" +
                "            \"not_begins_with\": \"Not Begins With\",\n" +
                "            \"contains\": \"Contains\",\n" +
                "            \"not_contains\": \"Not Contains\",\n" +
                "            \"ends_with\": \"Ends With\",\n" +
                "            \"not_ends_with\": \"Not Ends With\"\n" +
                "        },\n" +
                "        \"select\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"IN\": \"Is One Of\",\n" +
                "            \"NOT IN\": \"Is Not One Of\"\n" +
                "        },\n" +
                "        \"number\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"<\": \"Less\",\n" +
                "            \"<=\": \"Less Or Equal\",\n" +
                "            \">\": \"Greater\",\n" +
                "            \">=\": \"Greater Or Equal\",\n" +
                "            \"BETWEEN\": \"Between\",\n" +
                "            \"NOT BETWEEN\": \"Not Between\"\n" +
                "        },\n" +
                "        \"radio\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\"\n" +
                "        },\n" +
                "        \"relate\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"IN\": \"Is One Of\",\n" +
                "            \"NOT IN\": \"Is Not One Of\",\n" +
                "            \"contains\": \"Contains\"\n" +
                "        },\n" +
                "        \"date\": {\n" +
                "            \"contains\": \"Is\",\n" +
                "            \"not_contains\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"<\": \"Less\",\n" +
                "            \"<=\": \"Less Or Equal\",\n" +
                "            \">\": \"Greater\",\n" +
                "            \">=\": \"Greater Or Equal\",\n" +
                "            \"BETWEEN\": \"Between\",\n" +
                "            \"NOT BETWEEN\": \"Not Between\",\n" +
                "            \"TODAY\": \"Today\",\n" +
                "            \"YESTERDAY\": \"Yesterday\",\n" +
                "            \"TOMORROW\": \"Tomorrow\",\n" +
                "            \"THIS YEAR\": \"This Year\",\n" +
                "            \"LAST YEAR\": \"Last Year\",\n" +
                "            \"NEXT YEAR\": \"Next Year\",\n" +
                "            \"THIS MONTH\": \"This Month\",\n" +
                "            \"LAST MONTH\": \"Last Month\",\n" +
                "            \"NEXT MONTH\": \"Next Month\",\n" +
                "            \"LAST 7 DAYS\": \"Last 7 Days\",\n" +
                "            \"NEXT 7 DAYS\": \"Next 7 Days\",\n" +
                "            \"LAST 30 DAYS\": \"Last 30 Days\",\n" +
                "            \"NEXT 30 DAYS\": \"Next 30 Days\",\n" +
                "            \"AFTER\": \"After\",\n" +
                "            \"BEFORE\": \"Before\",\n" +
                "            \"BEFORE TODAY\": \"Before Today\",\n" +
                "            \"AFTER TODAY\": \"After Today\",\n" +
                "            \"BEFORE 7 DAYS\": \"Before 7 Days\",\n" +
                "            \"AFTER 7 DAYS\": \"After 7 Days\"\n" +
                "        },\n" +
                "        \"datetime\": {\n" +
                "            \"contains\": \"Is\",\n" +
                "            \"not_contains\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"<\": \"Less\",\n" +
                "            \"<=\": \"Less Or Equal\",\n" +
                "            \">\": \"Greater\",\n" +
                "            \">=\": \"Greater Or Equal\",\n" +
                "            \"BETWEEN\": \"Between\",\n" +
                "            \"NOT BETWEEN\": \"Not Between\",\n" +
                "            \"TODAY\": \"Today\",\n" +
                "            \"YESTERDAY\": \"Yesterday\",\n" +
                "            \"TOMORROW\": \"Tomorrow\",\n" +
                "            \"THIS YEAR\": \"This Year\",\n" +
                "            \"LAST YEAR\": \"Last Year\",\n" +
                "            \"NEXT YEAR\": \"Next Year\",\n" +
                "            \"THIS MONTH\": \"This Month\",\n" +
                "            \"LAST MONTH\": \"Last Month\",\n" +
                "            \"NEXT MONTH\": \"Next Month\",\n" +
                "            \"LAST 7 DAYS\": \"Last 7 Days\",\n" +
                "            \"NEXT 7 DAYS\": \"Next 7 Days\",\n" +
                "            \"LAST 30 DAYS\": \"Last 30 Days\",\n" +
                "            \"NEXT 30 DAYS\": \"Next 30 Days\",\n" +
                "            \"AFTER\": \"After\",\n" +
                "            \"BEFORE\": \"Before\",\n" +
                "            \"BEFORE TODAY\": \"Before Today\",\n" +
                "            \"AFTER TODAY\": \"After Today\",\n" +
                "            \"BEFORE 7 DAYS\": \"Before 7 Days\",\n" +
                "            \"AFTER 7 DAYS\": \"After 7 Days\"\n" +
                "        },\n" +
                "        \"url\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\"\n" +
                "        },\n" +
                "        \"checkbox\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\"\n" +
                "        },\n" +
                "        \"default\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"IN\": \"Is One Of\",\n" +
                "            \"NOT IN\": \"Is Not One Of\",\n" +
                "            \"contains\": \"Contains\"\n" +
                "        },\n" +
                "        \"text\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"begins_with\": \"Begins With\",\n" +
                "            \"not_begins_with\": \"Not Begins With\",\n" +
                "            \"contains\": \"Contains\",\n" +
                "            \"not_contains\": \"Not Contains\",\n" +
                "            \"ends_with\": \"Ends With\",\n" +
                "            \"not_ends_with\": \"Not Ends With\"\n" +
                "        },\n" +
                "        \"comment\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"begins_with\": \"Begins With\",\n" +
                "            \"not_begins_with\": \"Not Begins With\",\n" +
                "            \"contains\": \"Contains\",\n" +
                "            \"not_contains\": \"Not Contains\",\n" +
                "            \"ends_with\": \"Ends With\",\n" +
                "            \"not_ends_with\": \"Not Ends With\"\n" +
                "        },\n" +
                "        \"email\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"begins_with\": \"Begins With\",\n" +
                "            \"not_begins_with\": \"Not Begins With\",\n" +
                "            \"contains\": \"Contains\",\n" +
                "            \"not_contains\": \"Not Contains\",\n" +
                "            \"ends_with\": \"Ends With\",\n" +
                "            \"not_ends_with\": \"Not Ends With\",\n" +
                "            \"IN\": \"Status\"\n" +
                "        },\n" +
                "        \"team_relate\": {\n" +
                "            \"=\": \"Exact\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"IN\": \"Any\",\n" +
                "            \"at_least\": \"At Least\"\n" +
                "        },\n" +
                "        \"currency\": {\n" +
                "            \"=\": \"Is\",\n" +
                "            \"!=\": \"Is Not\",\n" +
                "            \"=''\": \"Is Empty\",\n" +
                "            \"!=''\": \"Is Not Empty\",\n" +
                "            \"IN\": \"Is One Of\",\n" +
                "            \"NOT IN\": \"Is Not One Of\",\n" +
                "            \"contains\": \"Contains\",\n" +
                "            \"<\": \"Less\",\n" +
                "            \"<=\": \"Less Or Equal\",\n" +
                "            \">\": \"Greater\",\n" +
                "            \">=\": \"Greater Or Equal\",\n" +
                "            \"BETWEEN\": \"Between\",\n" +
                "            \"NOT BETWEEN\": \"Not Between\"\n" +
                "        }\n" +
                "    }\n" +
                "}";

        ArrayList<LinkedHashMap<String, LinkedHashMap<String, Object>>> operators = new ArrayList<>();
        try {
            // The data object holds three lookup tables (operator_type, field_type,
            // view_type_list), then one block per type name. Each block is keyed by operator code
            // with the display label as its value, e.g. "select" has "IN": "Is One Of".
            JSONObject jsonObject = new JSONObject(data);
            // Without a data object the loop is skipped and the list comes back empty.
            if (jsonObject.has("data")) {

                // Declared outside the loop but replaced by a new map for every group, so each
                // list element holds its own map.
                LinkedHashMap<String, Object> stringHashMap = null;

                JSONObject jsonRootObject = jsonObject.getJSONObject("data");
                Iterator<String> iterator = jsonRootObject.keys();
                while (iterator.hasNext()) {
                    // Each group gets its own wrapper map, so each list element has exactly one
                    // key.
                    LinkedHashMap<String, LinkedHashMap<String, Object>> linkedHashMap = new LinkedHashMap<>();

                    String key = iterator.next();
                    // The three lookup tables and the "string" block are left out, so the result
                    // covers the 14 other type blocks, such as select, date and team_relate.
                    if (key.equals("operator_type") || key.equals("field_type") || key.equals("view_type_list") || key.equals("string")) {
                        continue;
                    } else {
                        try {
                            // Re-parses the block from its string form; a block that is not a JSON
                            // object throws, is printed, and adds no list element.
                            JSONObject jsonObject_get = new JSONObject(jsonRootObject.getString(key));
                            stringHashMap = new LinkedHashMap<>();
                            Iterator<String> iterator1 = jsonObject_get.keys();
                            while (iterator1.hasNext()) {
                                String key1 = iterator1.next();
                                try {
                                    // Inverts each pair so the label becomes the key and the code
                                    // the value, e.g. "IN": "Is One Of" becomes "Is One Of" mapped
                                    // to "IN". Two codes with the same label would leave only the
                                    // one put last.
                                    stringHashMap.put(jsonObject_get.getString(key1), key1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // For example, the radio block yields an element mapping "radio" to
                            // the labels Is, Is Not, Is Empty and Is Not Empty, with the codes =,
                            // !=, ='' and !=''.
                            linkedHashMap.put(key, stringHashMap);
                            operators.add(linkedHashMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        } catch (JSONException e) {
            // Failures inside the loop are caught there, so only a failure to parse the document
            // or read its data object reaches here; it is printed and the empty list is returned.
            e.printStackTrace();
        }
        return operators;
    }


    /**
     * Resolves the table a field's value is stored in. It looks up the field in the module layout,
     * then the module's table name, and appends "_cstm" when the field is flagged custom. A field
     * whose lookup returns null gives "" instead of a table name.
     */
    public static String GetTableNameFromModuleName(Context context, String field_id, String moduleName) {
        DBDynamicForm dynamicForm = DBDynamicForm.getInstance(context);

        String table_name;
        String table_identifier = "";
        String is_custom = "";
        HashMap<String, Object> info_ref = dynamicForm.getLayoutFieldType(moduleName, field_id, "name");
        if (info_ref != null) {
            if (info_ref.containsKey("is_custom")) {
                // Read as text, so both a number 1 and the string "1" pass the check below; a
                // stored null becomes "null" and counts as not custom.
                is_custom = String.valueOf(info_ref.get("is_custom"));
            }
            // The table name depends on the module alone, so fields of one module differ only by
            // the custom suffix.
            table_name = dynamicForm.getLayoutTableName(moduleName);
        } else {
            // Callers get an empty string, not null, when the field lookup finds nothing.
            return "";
        }

        //--- generating table identifier based on custom field ---
        table_identifier = table_name + (is_custom.equals("1") ? "_cstm" : "");

        // For example, table "accounts" with is_custom "1" returns "accounts_cstm", while "0", a
        // missing key or any other value returns "accounts" unchanged.
        return table_identifier;
    }

}
