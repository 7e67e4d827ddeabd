/*
 * Links or unlinks records between modules by POSTing a set_relationship action that carries the
 * module name, a deleted flag, an optional child id and a name_value_list. The per-object
 * requestQueue field is filled on the first send from the static queue that sharedQueue creates
 * once, under the class lock, from the application context. The headers carry the stored login
 * token. On success the cache is cleared and the raw response is passed on; on failure the error
 * message is checked for authentication and then passed on. Requests are tagged with the context
 * given to getInstance, and cancelRequest works by that tag.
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

import org.json.JSONObject;

public class SetRelationship {
    final MySharedPreference myPreference;
    private final Context context;
    /**
     * The queue is shared by all instances, and getInstance returns a new object each time.
     * cancelRequest must go through the same object that sent the request.
     */
    private RequestQueue requestQueue;
    private static RequestQueue sharedRequestQueue;

    /**
     * Being static and synchronized, this holds the class lock, so the first caller creates the
     * queue and every later caller receives the same one. The context must be non-null on that
     * first call.
     */
    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    private SetRelationship(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SetRelationship getInstance(Context context) {
        return new SetRelationship(context);
    }

    /**
     * childModuleId must be non-null, because getBody calls isEmpty on it. deleted is sent
     * unchanged as a number.
     */
    public void set_relationship(
            String LOGIN_URL,
            String parent_module_name,
            String module_name,
            String childModuleId,
            int deleted,
            HashMap<String, Object> params,
            final VolleyResponseListener listener) {

        // A base "B" becomes "B/api/v1/set-relationship".
        String URL = LOGIN_URL + "/api/v1/set-relationship";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    if (context != null) Background.deleteCache(context);

                    // parent_module_name is not sent to the server; it appears only in this log
                    // line.
                    Log.e("set_relationship", module_name + " from " + parent_module_name + " response : " + response);
                    listener.onResponse(response);

                },
                error -> {
                    String message = VolleyErrorHelper.getMessage(error, context);
                    Utils.ErrorHandle_Authenticated(message, context);
                    listener.onError(message);

                }) {

            @Override
            public byte[] getBody() {
                // Example: module "Contacts", deleted 0 and childModuleId "" give rest_data
                // {action: "set_relationship", module_name: "Contacts", deleted: 0,
                // name_value_list: params}, with no id.
                Map<String, Object> params1 = new LinkedHashMap<String, Object>();
                params1.put("action", "set_relationship");
                params1.put("module_name", module_name);
                params1.put("deleted", deleted);
                // An empty child id leaves out the id key altogether instead of sending an empty
                // string.
                if (!childModuleId.isEmpty()) {
                    params1.put("id", childModuleId);
                }
                params1.put("name_value_list", params);

                // The outer wrapper holds only rest_data, so a HashMap is enough here.
                Map<String, Object> params2 = new HashMap<String, Object>();
                params2.put("rest_data", params1);
                Log.e("set_relationship", " request: " + new JSONObject(params2).toString());
                return new JSONObject(params2).toString().getBytes();
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is read from preferences each time Volley asks for headers.
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(headers);
                return headers;
            }
        };
        // 90 seconds per attempt, with the library's default retry count and backoff multiplier.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        if ((requestQueue == null) && (context != null)) {
            requestQueue = sharedQueue(context);
        }
        // With a null context nothing is queued and the listener is never called.
        if (context != null) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }
    }

    /**
     * Cancels every request in the shared queue tagged with this context, but only after this
     * object has sent once and so holds the queue.
     */
    public void cancelRequest(Context context) {
        if ((requestQueue != null) && (context != null)) requestQueue.cancelAll(context);
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
