/*
 * Sends a change-password request to the server stored under the SITE_URL preference and reports
 * the raw response or a readable error to the caller. The caller's map is posted as the whole JSON
 * body, with the stored login token as bearer. Each instance keeps its own queue field, but that
 * field is only ever filled from one lazily built, application-wide queue.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPassword {
    private final Context context;
    final MySharedPreference myPreference;
    private RequestQueue requestQueue;
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so two first sends on different threads cannot each build a queue; the first
     * caller's application context backs it.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public ResetPassword(Context context) {
        myPreference = MySharedPreference.getInstance(context);

        this.context = context;
    }

    public static ResetPassword getInstance(Context context) {
        return new ResetPassword(context);
    }

    /**
     * The map becomes the top-level JSON object with no rest_data wrapper, so a map of two entries
     * is sent as a JSON object with just those two keys.
     */
    public void requestChangePassword(final HashMap<String, Object> hashMap, final VolleyResponseListener listener) {

        String url = myPreference.getData("SITE_URL") + "/api/v1/change-password";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            // Cache clearing runs only for a non-null response, but the listener is called either
            // way.
            if (response != null) {
                Background.deleteCache(context);
            }

            listener.onResponse(response);

        }, error -> listener.onError(VolleyErrorHelper.getMessage(error, context))) {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                return headers;
            }

            @Override
            public byte[] getBody() {
                return new JSONObject(hashMap).toString().getBytes();
            }
        };

        // One retry at 90 s and then 180 s, because a backoff multiplier of 1 adds the current
        // timeout again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
        if (requestQueue == null) {
            if (context != null) {
                requestQueue = getSharedQueue(context);
            }
        }
        if (context != null) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }
    }

    public void cancelRequest(Context context) {
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onResponse(String response);

        void onError(String error);
    }
}
