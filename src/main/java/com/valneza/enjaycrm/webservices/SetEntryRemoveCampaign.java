/*
 * Asks the server to remove entries from a campaign by POSTing the module, campaign id, checklist
 * id and flag as JSON, at a Volley priority the caller chooses. The base URL comes from the
 * LOGIN_URL value in stored preferences, not from the caller. Each object has its own requestQueue
 * reference, which on its first send is pointed at a static queue built once from the application
 * context. The listener is called after the cache is cleared, or after the error has been turned
 * into a message and checked for authentication. Requests are tagged with the context, so
 * cancelRequest on an instance that has already sent cancels that context's requests in the shared
 * queue.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;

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

public class SetEntryRemoveCampaign {
    String TAG = "setentry-remove-campaign";
    /**
     * Each getInstance call yields a new object, but all objects use one shared queue. That queue
     * is created on the first send from any object.
     */
    public RequestQueue requestQueue;
    /**
     * Built at most once, under the class lock, and handed to every instance that sends.
     */
    private static RequestQueue sharedQueue;
    private final Context context;
    final MySharedPreference myPreference;

    private SetEntryRemoveCampaign(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SetEntryRemoveCampaign getInstance(Context context) {
        return new SetEntryRemoveCampaign(context);
    }


    /**
     * Volley sends waiting requests with higher priorities first; getPriority returns this value
     * exactly as it was passed.
     */
    public void remove_whatsapp(
            String module_name,
            String Campaign_id,
            String check_list_id,
            String flag,
            Request.Priority priority,
            final VolleyResponseListener listener) {

        // LOGIN_URL is read from preferences on each call, so a changed server address takes
        // effect on the next send.
        String URL = myPreference.getData("LOGIN_URL") + "/api/v1/setentry-remove-campaign";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    if (context != null) Background.deleteCache(context);
                    listener.onResponse(response);

                },
                error -> {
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
                // LinkedHashMap keeps the four fields in the order they are put.
                Map<String, Object> params1 = new LinkedHashMap<String, Object>();
                params1.put("module_name", module_name);
                params1.put("campaign_id", Campaign_id);
                params1.put("check_list_id", check_list_id);
                params1.put("flag", flag);
                Map<String, Object> params2 = new HashMap<String, Object>();
                params2.put("rest_data", params1);
                return new JSONObject(params2).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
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
        // After this instance's first send its own field is set, so later sends skip the lock
        // entirely.
        if ((requestQueue == null) && (context != null)) {
            synchronized (SetEntryRemoveCampaign.class) {
                if (sharedQueue == null) {
                    sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
            requestQueue = sharedQueue;
        }
        // With a null context nothing is queued and neither listener method runs.
        if (context != null) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }
    }

    /**
     * Does nothing on an instance that has never sent, because its requestQueue field is still
     * null; otherwise it cancels every request in the shared queue tagged with this context.
     */
    public void cancelRequest(Context context) {
        if ((requestQueue != null) && (context != null)) requestQueue.cancelAll(context);
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
