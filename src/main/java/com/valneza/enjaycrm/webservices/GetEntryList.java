/*
 * Loads one page of a module's record list. get_entry_list posts rest_data to the
 * getentry-list-new endpoint of urlNewC, with the page number in the query string. The body
 * carries sort, order, query, favourite and saved-search flags, the owner filter, the search term,
 * the advanced search, and the fields and related fields to return. For Opportunity with no
 * related fields given, getBody builds default related lookups: fixed contact and account tables
 * plus each further relate field in DBDynamicForm's local form definitions. The caller picks the
 * priority and gets the reply string or an error message through a VolleyResponseListener. One
 * static queue, built from the application context, serves all instances, and requests are tagged
 * with the instance's context.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetEntryList {
    final MySharedPreference myPreference;
    final DBDynamicForm dbDynamicForm;
    private final Context context;
    /**
     * Public, but null until the first send sets it from the shared queue.
     */
    public RequestQueue requestQueue;
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so that concurrent first calls build only one queue.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    private GetEntryList(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        dbDynamicForm = DBDynamicForm.getInstance(context);
        this.context = context;
    }

    public static GetEntryList getInstance(Context context) {
        return new GetEntryList(context);
    }

    public void get_entry_list(String Record_UID, String urlNewC, String Module_name, String searchTerm, String orderBy, String sortBy, final String where_dynamic_Search, String save_search_id, final int off_setValue, final ArrayList<String> list_postMsearch_fields, final List<String> select_fields, final int max_results, final boolean loadFavoriteonly, boolean list_save_Search_status, Request.Priority priority, final ArrayList<HashMap<String, Object>> select_relate_fields, String base64AdvanceSearchString, final VolleyResponseListener listener) {

        String url = "";
        // A null list is replaced by a new empty one. A list the caller passes is used directly,
        // so defaults that getBody adds go into the caller's own list.
        final ArrayList<HashMap<String, Object>> relateFields = select_relate_fields != null ? select_relate_fields : new ArrayList<>();
        // Example: off_setValue 2 gives .../api/v1/getentry-list-new?page=2; the page number is
        // sent only in the query string, never in the body.
        url = urlNewC + "/api/v1/getentry-list-new?" + "page=" + off_setValue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }

            Log.e("get_entry_list", Module_name + " response = " + response);
            listener.onResponse(response);
        }, error -> {
            Log.e("getentry-list", Module_name + " error ::" + error);
            String message = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(message, context);
            listener.onError(message);
        }) {
            @Override
            public Priority getPriority() {
                return priority;
            }


            @Override
            public byte[] getBody() {

                if (Module_name.equals("Opportunity")) {

                    // default related contact/account fields for opportunities
                    if (relateFields.isEmpty()) {
                        // The defaults go in the order account_opportunity_1, account_opportunity,
                        // contact_opportunity, and all three share this one six-field esf list.
                        ArrayList<String> esf = new ArrayList<>();
                        esf.add("id");
                        esf.add("name");
                        esf.add("phone_primary");
                        esf.add("phone_json");
                        esf.add("email_json");
                        esf.add("email_primary");

                        HashMap<String, Object> hashMap1 = new HashMap<>();
                        hashMap1.put("module_name", "Contact");
                        hashMap1.put("table_name", "contact_opportunity");
                        hashMap1.put("value", esf);

                        HashMap<String, Object> hashMap2 = new HashMap<>();
                        hashMap2.put("module_name", "Account");
                        hashMap2.put("table_name", "account_opportunity");
                        hashMap2.put("value", esf);

                        HashMap<String, Object> hashMap3 = new HashMap<>();
                        hashMap3.put("module_name", "Account");
                        hashMap3.put("table_name", "account_opportunity_1");
                        hashMap3.put("value", esf);

                        relateFields.add(hashMap3);
                        relateFields.add(hashMap2);
                        relateFields.add(hashMap1);

                        // Each relate field with a non-empty table_name, other than the three
                        // tables already added, gets an entry with its module and the same six
                        // fields. Example: defs for contact_opportunity and one other relate table
                        // leave four entries.
                        ArrayList<HashMap<String, Object>> fieldDef = dbDynamicForm.getFieldDef(Module_name);
                        if (fieldDef.size() > 0) {
                            for (int i = 0; i < fieldDef.size(); i++) {
                                HashMap<String, Object> stringObjectHashMap = fieldDef.get(i);
                                if (stringObjectHashMap.get("type").equals("relate") && stringObjectHashMap.containsKey("table_name") && !stringObjectHashMap.get("table_name").toString().isEmpty()) {

                                    if (!(stringObjectHashMap.get("table_name").equals("contact_opportunity") || stringObjectHashMap.get("table_name").equals("account_opportunity") || stringObjectHashMap.get("table_name").equals("account_opportunity_1"))) {
                                        HashMap<String, Object> objectHashMap = new HashMap<>();
                                        objectHashMap.put("module_name", stringObjectHashMap.get("module"));
                                        objectHashMap.put("table_name", stringObjectHashMap.get("table_name"));
                                        objectHashMap.put("value", esf);
                                        if (!objectHashMap.isEmpty()) {
                                            relateFields.add(objectHashMap);
                                        }
                                    }
                                }
                            }
                        }

                    }

                }

                Map<String, Object> nameValueList = new LinkedHashMap<>();
                Map<String, Object> jsonParams = new LinkedHashMap<>();
                jsonParams.put("module_name", Module_name);
                jsonParams.put("max_result", max_results);
                // sort is lowercased and trimmed, while order_by is only trimmed; " DESC " becomes
                // "desc".
                jsonParams.put("sort", sortBy.toLowerCase().trim());
                jsonParams.put("order_by", orderBy.trim());
                jsonParams.put("query", where_dynamic_Search);
                jsonParams.put("favorite", loadFavoriteonly);
                jsonParams.put("save_search", list_save_Search_status);
                jsonParams.put("save_search_id", save_search_id);

                // assigned_user_id carries Record_UID, and an empty UID is sent as an empty
                // string.
                if (Record_UID.isEmpty()) {
                    jsonParams.put("assigned_user_id", "");
                } else {
                    jsonParams.put("assigned_user_id", Record_UID);
                }
                nameValueList.put("select_fields", Utility.getUniqueArrayList(select_fields));

                // select_relate_fields is left out of name_value_list when no related fields
                // remain.
                if (!relateFields.isEmpty() && relateFields.size() > 0) {
                    nameValueList.put("select_relate_fields", relateFields);
                }

                // A search term puts search_term in name_value_list and module_search_fields,
                // after Utility.getUniqueArrayList, directly in rest_data. An empty term sends
                // neither key.
                if (!searchTerm.isEmpty()) {
                    nameValueList.put("search_term", searchTerm);
                    jsonParams.put("module_search_fields", Utility.getUniqueArrayList(list_postMsearch_fields));
                }
                // A null or empty string sends advance_search false with an empty
                // advance_search_json; otherwise it sends true with the string as given.
                if (base64AdvanceSearchString == null || base64AdvanceSearchString.isEmpty()) {
                    jsonParams.put("advance_search", false);
                    jsonParams.put("advance_search_json", "");
                } else {
                    jsonParams.put("advance_search", true);
                    jsonParams.put("advance_search_json", base64AdvanceSearchString);

                }
                jsonParams.put("name_value_list", nameValueList);

                Map<String, Object> map = new LinkedHashMap<>();
                map.put("rest_data", jsonParams);
                Log.e("get_entry_list", Module_name + " request " + new JSONObject(map).toString());
                return new JSONObject(map).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                // The token is read each time Volley asks for headers, not when the request is
                // built.
                header.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                new GsonBuilder().disableHtmlEscaping().create().toJson(header);
                return header;
            }
        };

        // A 90 s first timeout; with the default single retry and backoff multiplier 1, the retry
        // waits 180 s.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }

        if (context != null) {
            requestQueue.add(stringRequest);
            // Tagging after add still works, because cancelAll compares tags when it runs.
            stringRequest.setTag(context);
        }
    }

    /**
     * Only requests tagged with this exact context on the shared queue are cancelled.
     */
    public void cancelRequest(Context context) {
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
