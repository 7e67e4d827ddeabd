/*
 * Sends a password change as a POST to the change-password path under the stored site URL and
 * passes the raw reply, or a readable error message, to the listener. The body is the caller's map
 * serialized exactly as given, with no rest_data wrapper, and the headers carry the stored bearer
 * token. Each request is tagged with the context so that cancelRequest can drop it.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a password change to the change-password endpoint. All instances share one queue.
 */
public class ChangePasswordAPI {
    private final Context context;
    final MySharedPreference myPreference;
    /**
     * Created on the first send from the application context and kept for every later instance.
     */
    private static RequestQueue requestQueue;

    public ChangePasswordAPI(Context ctx) {
        myPreference = MySharedPreference.getInstance(ctx);
        this.context = ctx;
    }

    public static ChangePasswordAPI getInstance(Context context) {
        return new ChangePasswordAPI(context);
    }

    /**
     * requestParams becomes the top-level JSON object. org.json turns nested maps and lists in it
     * into nested objects and arrays.
     */
    public void requestChangePassword(HashMap<String, Object> requestParams, final VolleyResponseListener volleyResponseListener) {

        // The base comes from the SITE_URL preference, not from the LOGIN_URL one that other calls
        // here read.
        String url = myPreference.getData("SITE_URL") + "/api/v1/change-password";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            Log.e("Change password", "Response : " + response);

            // The cache is cleared only for a non-null reply, but the listener is called either
            // way.
            if ( response != null ) {
                Background.deleteCache(context);
            }

            volleyResponseListener.onResponse(response);

        },

                error -> {

                    Log.e("Change password", "error : " + error);

                    String result = VolleyErrorHelper.getMessage(error, context);
                    Utils.ErrorHandle_Authenticated(result, context);
                    volleyResponseListener.onError(result);

                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                header.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                return header;
            }

            @Override
            public byte[] getBody() {
                return new JSONObject(requestParams).toString().getBytes();
            }
        };

        // Allows one retry. DefaultRetryPolicy grows the timeout by timeout × multiplier on each
        // retry, so the first attempt waits 90000 ms and the second 180000 ms.
        int MY_SOCKET_TIMEOUT_MS = 90000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);


        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }

        // Without a context nothing is queued and no callback fires.
        if (context != null) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }

    }

    /**
     * Cancels requests tagged with this context on the shared queue.
     */
    public void cancelRequest(Context context) {
        if (requestQueue != null) {
            if (context != null) {
                requestQueue.cancelAll(context);
            }
        }
    }

    public interface VolleyResponseListener {
        void onResponse(String response);
        void onError(String message);
    }
}
