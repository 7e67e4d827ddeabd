/*
 * Creates, updates or deletes a CRM record by POSTing JSON to one of three set-entry endpoints,
 * chosen by FromWhichAPI. set_entry picks the endpoint and builds a request. That request's
 * getBody decides which of id, mapping fields, flex_relate and name_value_list to include, and its
 * getHeaders attaches the stored login token. Every request goes into one static queue built from
 * the application context on the first send, is never retried, and is tagged with the SetEntry
 * object that sent it. The caller hears back through VolleyResponseListener, after the cache is
 * cleared on success or after error handling on failure.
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
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetEntry {
    private final Context context;
    final MySharedPreference myPreference;
    /**
     * The queue is shared by every instance that getInstance returns. Requests are tagged with
     * the SetEntry object that sent them, so cancelRequest reaches only that object's requests.
     */
    private static RequestQueue requestQueue;

    private SetEntry(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * A caller that may need to cancel must keep the returned object, because a later getInstance
     * call yields a different tag and cannot cancel the earlier object's saves.
     */
    public static SetEntry getInstance(Context context) {
        return new SetEntry(context);
    }

    public void set_entry(
            String LOGIN_URL,
            String FromWhichAPI, String record_id, String parent_module_name,
            String Module_name,
            Map<String, Object> params,
            List<String> mappingParentField,
            boolean maping_records_upadate,
            final VolleyResponseListener listener) {

        // URL starts as the bare LOGIN_URL, so a FromWhichAPI value other than the three cases
        // posts to the base URL itself. FromWhichAPI must be non-null, because a switch on a null
        // String throws NullPointerException.
        String URL = LOGIN_URL;
        switch (FromWhichAPI) {
            case "setentry-create":
                // String.valueOf on the builder gives the same text as plain concatenation: a base
                // "B" becomes "B/api/v1/setentry-create".
                URL = String.valueOf(new StringBuilder(LOGIN_URL).append("/api/v1/setentry-create"));
                break;
            case "setentry-delete":
                URL = String.valueOf(new StringBuilder(LOGIN_URL).append("/api/v1/setentry-delete"));
                break;
            case "setentry-update":
                URL = String.valueOf(new StringBuilder(LOGIN_URL).append("/api/v1/setentry-update"));
                break;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    Log.e(FromWhichAPI,Module_name+" response = " + response);
                    // The cache is cleared after logging and before the listener is told.
                    if (context != null) Background.deleteCache(context);

                    listener.onResponse(response);


                },
                error -> {
                    Log.e(FromWhichAPI,Module_name+" error = " + error);
                    String message = VolleyErrorHelper.getMessage(error, context);
                    Utils.ErrorHandle_Authenticated(message, context);
                    listener.onError(message);

                }) {

            @Override
            public byte[] getBody() {
                // Example: an update with record_id "7" for module "Calls" under parent "Accounts"
                // sends rest_data with module_name, id, maping_records_upadate,
                // mapping_parent_fields and name_value_list, in that order.
                Map<String, Object> params1 = new LinkedHashMap<String, Object>();
                params1.put("module_name", Module_name);
                // The id goes only with update and delete, so a create never sends one, even when
                // record_id is non-empty.
                if ((record_id != null) && (!record_id.isEmpty()) && (FromWhichAPI.equals("setentry-update") || FromWhichAPI.equals("setentry-delete"))) {
                    params1.put("id", record_id);
                }
                // The mapping flag and the parent-field list go only with an update that has an
                // id.
                if ((record_id != null) && (!record_id.isEmpty()) && (FromWhichAPI.equals("setentry-update"))) {
                    params1.put("maping_records_upadate", maping_records_upadate);
                    params1.put("mapping_parent_fields", mappingParentField);
                }
                // For a Task under a non-Task parent, a non-empty record_id is sent as the parent's
                // id inside flex_relate. parent_module_name must be non-null. The caller's params
                // map is modified and keeps flex_relate afterwards.
                if (!(parent_module_name.equals("Task")) && (Module_name.equals("Task"))) {
                    if ((record_id != null) && (!record_id.isEmpty()) && (!parent_module_name.isEmpty())) {
                        // Example: parent "Accounts", module "Task" and record_id "42" add
                        // flex_relate {moduleName: "Accounts", moduleId: "42"} to params.
                        Map<String,Object> flex_relate = new HashMap<>();
                        flex_relate.put("moduleName", parent_module_name);
                        flex_relate.put("moduleId", record_id);
                        params.put("flex_relate", flex_relate);
                    }
                }
                // A delete sends no name_value_list, so the contents of params do not reach the
                // server for a delete.
                if (!FromWhichAPI.equals("setentry-delete")) {
                    params1.put("name_value_list", params);
                }
                // With a single key, the outer map's order does not matter.
                Map<String, Object> params2 = new HashMap<String, Object>();
                params2.put("rest_data", params1);
                Log.e(FromWhichAPI,Module_name + " request = " + new JSONObject(params2).toString());

                // JSONObject turns nested maps into JSON objects and the mapping list into a JSON
                // array.
                return new JSONObject(params2).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is read from preferences each time Volley asks for headers, so a token
                // stored after the request was built is still used.
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(headers);
                return headers;
            }
        };
        // 90000 ms gives 90 seconds for the single attempt.
        int socketTimeout = 90000;
        // no retries for create/update/delete
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // The class lock makes sure that two threads sending at the same time create only one
        // queue. Building it from the application context keeps the long-lived queue from holding
        // on to a screen.
        synchronized (SetEntry.class) {
            if ((requestQueue == null) && (context != null)) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        // With a null context nothing is queued and the listener is never called.
        if (context != null) {
            requestQueue.add(stringRequest);
            // Tagged with this object: a detail screen cancels its own saves when it stops, and a
            // save that a helper sends with that screen as context (a comment, a geofence point)
            // must still land.
            stringRequest.setTag(this);
        }
    }

    /**
     * The context argument only has to be non-null; which requests are cancelled is decided by
     * this object, the tag set in set_entry.
     */
    public void cancelRequest(Context context) {
        if ((requestQueue != null) && (context != null)) requestQueue.cancelAll(this);
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
