/*
 * Posts the caller's key/value map, wrapped as rest_data in a JSON body, to the forgot-password
 * endpoint under the given base URL. The raw reply string or an error message goes to a
 * VolleyResponseListener. forgot_password builds the request and sets its headers and retry
 * policy. It then adds the request to a queue held in a static field and tags it with the
 * instance's context, so cancelRequest can drop it. That queue is built once from the application
 * context and reused by every instance. Nothing is sent when the context is null.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one forgot-password POST. Each getInstance call returns a new object, but all instances
 * share one lazily created queue.
 */
public class ForgotPassword {
    /**
     * Created on the first send by getSharedQueue and kept for the life of the process; it is
     * built from the application context, not from the caller's context.
     */
    private static RequestQueue sharedQueue;
    final MySharedPreference mySharedPreference;
    /**
     * Stays null until forgot_password runs with a non-null context, so cancelRequest does nothing
     * before this instance's first send.
     */
    private RequestQueue requestQueue;
    private Context context;

    public ForgotPassword(Context httpRequest) {
        this.mySharedPreference = MySharedPreference.getInstance(httpRequest);
        this.context = httpRequest;
    }

    public static ForgotPassword getInstance(Context httpRequest) {
        return new ForgotPassword(httpRequest);
    }

    public void forgot_password(String base_url, HashMap<String, String> rest_data, final VolleyResponseListener listener) {
        String url = base_url + "/api/v1/forgot-password";

        // Volley runs these callbacks on the main thread. The cache is cleared only when a context
        // exists, and the listener gets the raw response string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.e("forgot-password", " Response : " + response);
            if (context != null) {
                Background.deleteCache(context);
            }

            listener.onResponse(response);
        }, error -> {
            // The error becomes a message first, so Utils.ErrorHandle_Authenticated sees it before
            // the listener, which also receives the raw VolleyError.
            String message = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(message, context);
            listener.onError(message, error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                // The token is read each time Volley asks for headers, not when the request object
                // is built.
                header.put("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"));

                new GsonBuilder().disableHtmlEscaping().create().toJson(header);
                return header;
            }

            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();

                try {
                    // On JSONException the stack trace is printed and the body goes out as an
                    // empty JSON object.
                    jsonObject.put("rest_data", new JSONObject(rest_data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("forgot-password", " Request : " + jsonObject);
                return jsonObject.toString().getBytes();
            }
        };

        // The first try waits 90 s. With Volley's default single retry and a backoff multiplier of
        // 1, the timeout doubles, so the retry waits 180 s.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }

        if (context != null) {
            requestQueue.add(stringRequest);
            // Tagging after add still works, because cancelAll compares tags at the moment it
            // runs.
            stringRequest.setTag(context);
        }
    }

    /**
     * Only cancels requests on the shared queue that carry this exact context as their tag.
     */
    public void cancelRequest(Context context) {
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            Context appContext = context.getApplicationContext();
            // Falls back to the given context if it reports no application context.
            sharedQueue = Volley.newRequestQueue(appContext != null ? appContext : context);
        }
        return sharedQueue;
    }

    public interface VolleyResponseListener {
        void onError(String message, VolleyError error);

        void onResponse(String response);
    }
}
