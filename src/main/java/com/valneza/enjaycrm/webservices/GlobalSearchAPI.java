/*
 * Sends a global search query to the CRM site's global-search endpoint and hands the raw reply to
 * a listener. getGlobalSearch builds a JSON POST with a caller-chosen priority, and Volley builds
 * its body and bearer headers when it sends the request. Every instance adds to one queue, created
 * lazily from the application context, and keeps it in its own requestQueue field. cancelRequest
 * therefore cancels requests tagged with a given context even if another instance queued them.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GlobalSearchAPI {
    public RequestQueue requestQueue;
    /**
     * This is static because getInstance makes a new object on each call. The synchronized getter
     * below ensures that concurrent first calls still create only one queue.
     */
    private static RequestQueue sharedQueue;
    final MySharedPreference myPreference;
    private final Context context;

    private GlobalSearchAPI(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static GlobalSearchAPI getInstance(Context context) {
        return new GlobalSearchAPI(context);
    }

    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * The reply string reaches the listener unparsed. Errors reach it only as the message text
     * from VolleyErrorHelper.
     */
    public void getGlobalSearch(String site_url, final String query, final ArrayList<String> modules, final String user_id, final Request.Priority priority, final VolleyResponseListener VolleyResponseListener) {

        String REQUEST_URL = site_url + "/api/v1/global-search";

        // Make a Json request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }
            Log.e("global-search", " response = " + response);
            VolleyResponseListener.onResponse(response);
        }, error -> {
            Log.e("global-search", " error = " + error);
            String msg = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(msg, context);
            VolleyResponseListener.onError(msg);
        }) {
            // Volley dispatches queued requests by this value, so a HIGH search goes ahead of
            // waiting NORMAL or LOW requests in the same shared queue.
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public byte[] getBody() {
                // The body sent is {"rest_data":{"query":…,"modules":[…],"user_id":…}}, and the
                // modules list becomes a JSON array.
                Map<String, Object> LoginRequest = new LinkedHashMap<>();
                LoginRequest.put("query", query);
                LoginRequest.put("modules", modules);
                // "My Activity" sends the signed-in user's id; "All Activities" sends "".
                LoginRequest.put("user_id", user_id);
                Map<String, Object> final_data = new HashMap<>();
                final_data.put("rest_data", LoginRequest);
                Log.e("global-search", " request : " + new JSONObject(final_data).toString());
                return new JSONObject(final_data).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                // The token is read when Volley asks for headers, including on a retry, so it is
                // the value stored at that moment.
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String con = gson.toJson(params);
                return params;
            }
        };

        //add the time out interval
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0F));

        // The timeout is 90000 ms with Volley's default of one retry and backoff 1.0, so the retry
        // waits 180000 ms.
        if (requestQueue == null) {
            //use the app-wide requestQueue, created once from the application context
            if (context != null) {
                requestQueue = getSharedQueue(context);
            }
        }

        // With a null context nothing is queued, so the listener never hears back. Tagging with
        // the context is what cancelRequest matches on.
        if (context != null) {
            //add the stringRequest to the request queue
            requestQueue.add(stringRequest);
            //add tag to the request
            stringRequest.setTag(context);
        }
    }

    /**
     * This cancels every pending request in the shared queue tagged with this context. A null tag,
     * or a queue not yet created, does nothing.
     */
    public void cancelRequest(Context tag) {
        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
