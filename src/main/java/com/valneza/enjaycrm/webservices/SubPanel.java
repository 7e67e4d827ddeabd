/*
 * Fetches the sub-layout for one record by POSTing its module name and id to the sub-layout
 * endpoint under the stored LOGIN_URL, and hands the raw response string to the listener. The
 * headers carry the stored login token. The queue is a public static field, created on the first
 * send that has a non-null context and shared by every instance afterwards. On success the cache
 * is cleared first; on failure the error message is checked for authentication before the listener
 * receives it. Requests are tagged with the context, so cancelRequest with that context cancels
 * them.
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

public class SubPanel {
    MySharedPreference myPreference;
    /**
     * Static and public, so every instance, and any other code, sees the same queue. It is built
     * from the context of the first send.
     */
    public static RequestQueue requestQueue;
    private final Context context;

    private SubPanel(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SubPanel getInstance(Context context) {
        return new SubPanel(context);
    }

    public void get_subPanel(
            String module_name,
            String id,
            final VolleyResponseListener listener) {
        // The preference handle is fetched again on every call, and getHeaders reads the token
        // through this refreshed field.
        myPreference = MySharedPreference.getInstance(context);
        final StringRequest[] stringRequest = new StringRequest[1];
        // LOGIN_URL is read at call time, so a stored base "B" becomes "B/api/v1/sub-layout".
        String url = myPreference.getData("LOGIN_URL") + "/api/v1/sub-layout";
        stringRequest[0] = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) Background.deleteCache(context);

                    Log.e("SubPanel", module_name + " Response : " + response);
                    listener.onResponse(response);

                },
                error -> {
                    String message = VolleyErrorHelper.getMessage(error, context);
                    Utils.ErrorHandle_Authenticated(message, context);
                    listener.onError(message);
                }) {

            @Override
            public byte[] getBody() {

                // Example: module "Accounts" with id "5" sends
                // {"rest_data":{"module_name":"Accounts","id":"5"}}.
                Map<String, Object> params2 = new LinkedHashMap<String, Object>();
                params2.put("module_name", module_name);
                params2.put("id", id);

                Map<String, Object> params3 = new HashMap<String, Object>();
                params3.put("rest_data", params2);

                Log.e("SubPanel", module_name + " Request : " + new JSONObject(params3).toString());
                return new JSONObject(params3).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is read when Volley asks for headers, not when the request is built.
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(headers);
                return headers;
            }
        };
        // 90 seconds per attempt, with the library's default retry count and backoff multiplier.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest[0].setRetryPolicy(policy);
        if ((requestQueue == null) && (context != null)) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // With a null context the request is never queued and the listener is never called.
        if (context != null) {
            requestQueue.add(stringRequest[0]);
            stringRequest[0].setTag(context);
        }
    }

    /**
     * Cancels every request in the shared static queue tagged with this context, whichever
     * SubPanel instance sent it.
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
