/*
 * Asks the REST script under the saved LOGIN_URL how many records of a module match a query.
 * get_entries_count sends form fields, not a JSON body: method, input_type and response_type, plus
 * rest_data. rest_data holds a JSON string with the session token, the module name and the query.
 * The caller sets the request priority, and the reply or an error message reaches a
 * VolleyResponseListener. The queue is a static one, created once from the application context.
 * Requests are tagged with the instance's context for cancelRequest, and nothing is queued when
 * that context is null.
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
import java.util.Map;

public class GetEntryCount {
    final MySharedPreference myPreference;
    private Context context;
    /**
     * Public, but null until the first send sets it from the shared queue.
     */
    public RequestQueue requestQueue;
    private static RequestQueue sharedQueue;

    private GetEntryCount(Context context) {
        this.myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static GetEntryCount getInstance(Context context) {
        return new GetEntryCount(context);

    }

    public void get_entries_count(final String Module_name, String query_dEntry, Request.Priority priority, final VolleyResponseListener listener) {
        String url = "";

        url = myPreference.getData("LOGIN_URL") + "/custom/service/mobile_nj/rest.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }
            Log.e("get_entries_count", Module_name + " response = " + response);
            listener.onResponse(response);
        }, error -> {
            String message = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(message, context);
            listener.onError(message);
        }) {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            protected Map<String, String> getParams() {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put("method", "get_entries_count");
                jsonParams.put("input_type", "JSON");
                jsonParams.put("response_type", "JSON");

                LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
                hashMap.put("session", myPreference.getData("LOGIN_TOKEN"));
                hashMap.put("module_name", Module_name);
                hashMap.put("query", query_dEntry);
                // Example: module "Leads" with query "" gives rest_data
                // {"session":token,"module_name":"Leads","query":""}. With HTML escaping off, Gson
                // leaves characters such as < and = in the query as written.
                jsonParams.put("rest_data", gson.toJson(hashMap));

                Log.e("get_entries_count", Module_name + " request : " + jsonParams);
                return jsonParams;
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
            stringRequest.setTag(context);
        }

    }

    /**
     * Synchronized so that concurrent first calls build only one queue, from the application
     * context.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public void cancelRequest(Context context) {
        // Does nothing before this instance has sent once; after that it cancels requests tagged
        // with this exact context.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
