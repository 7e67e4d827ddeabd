/*
 * Sends an email through the server as an authenticated JSON POST over Volley and reports the
 * outcome to a listener supplied by the caller. getInstance builds a new object around a context,
 * and get_sendEmailAPI builds the request, gives it a long timeout and adds it to a static queue.
 * That queue is created on the first send that has a non-null context and is then reused by every
 * instance. On success the cache is cleared before the raw response string is passed on; on
 * failure the Volley error becomes a message that goes through the authentication check before the
 * listener receives it.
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

public class SendEmailAPI {

    /**
     * Static, so every instance of this class shares one queue. It stays null until a send happens
     * with a non-null context.
     */
    public static RequestQueue requestQueue;
    final MySharedPreference myPreference;
    private final Context context;

    private SendEmailAPI(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SendEmailAPI getInstance(Context context) {
        return new SendEmailAPI(context);
    }

    public void get_sendEmailAPI(String LOGIN_URL,
                                 Map<String, Object> request,
                                 final VolleyResponseListener listener) {
        final StringRequest[] stringRequest = new StringRequest[1];
        // The path is appended straight to LOGIN_URL, so a base "B" becomes "B/api/v1/send-email".
        String url = LOGIN_URL + "/api/v1/send-email";
        stringRequest[0] = new StringRequest(Request.Method.POST, url,
                response -> {
                    // The cache is cleared before the listener runs, and only when a context
                    // exists.
                    if (context != null) Background.deleteCache(context);
                    Log.e("EmailAPI ::", "response : " + response);
                    listener.onResponse(response);

                },
                error -> {

                    Log.e("EmailAPI ::", " error = " + error);
                    String message = VolleyErrorHelper.getMessage(error, context);
                    // The message is checked for authentication before the listener's onError
                    // receives the same text.
                    Utils.ErrorHandle_Authenticated(message, context);
                    listener.onError(message);


                }) {
            @Override
            public byte[] getBody() {
                // The caller's map is sent nested under the single key "rest_data".
                Map<String, Object> params1 = new LinkedHashMap<>();
                params1.put("rest_data", request);
                // The logged text is built the same way as the body on the next line, so the log
                // shows exactly what is sent.
                Log.e("EmailAPI", "request : " + new JSONObject(params1).toString().replaceAll("\n", "<br />"));

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return new JSONObject(params1).toString().replaceAll("\n", "<br />").getBytes();
            }


            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it sends, so the bearer token is read from
                // preferences at that moment, not when the request was built.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson1.toJson(headers);
                return headers;
            }
        };
        // 300000 ms is five minutes per attempt; the library's default retry count and backoff
        // multiplier apply on top of it.
        int socketTimeout = 300000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest[0].setRetryPolicy(policy);
        if ((requestQueue == null) && (context != null)) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // When context is null the request is built but never queued, so neither listener method
        // is called.
        if (context != null) {
            requestQueue.add(stringRequest[0]);
            // Volley's cancelAll matches requests by this tag.
            stringRequest[0].setTag(context);
        }
    }

    /**
     * Cancels every request in the shared queue that any instance of this class tagged with the
     * given context.
     */
    public void cancelRequest(Context context) {
        if ((requestQueue != null) && (context != null)) {
            requestQueue.cancelAll(context);
        }
    }

    /**
     * Volley calls at most one of these per request, and a cancelled request reaches neither.
     */
    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
