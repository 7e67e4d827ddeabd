/*
 * Posts a dashboard-count request to the server at the given base URL and hands the raw response
 * text, or a readable error message, to a caller-supplied listener. Each getInstance call makes a
 * new object, but all of them send through one static Volley queue. That queue is built from the
 * first non-null context and reused afterwards. Each request is tagged with the calling context so
 * cancelRequest can drop the ones still pending for that screen.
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

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OPR_Dashboard_Count {
    private final Context context;
    /**
     * Static and public, so every instance and any other class share this queue; it stays null
     * until a send is made with a non-null context.
     */
    public static RequestQueue requestQueue;
    final MySharedPreference myPreference;

    private OPR_Dashboard_Count(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static OPR_Dashboard_Count getInstance(Context context) {
        return new OPR_Dashboard_Count(context);
    }

    /**
     * OPR_type only serves as the log tag, and the caller's rest_data map is sent as the value of
     * a single rest_data key, as in {"rest_data":{...}}.
     */
    public void get_OPR_Dashboard_Count_API(String url__1, String OPR_type, Map<String, Object> rest_data, final VolleyResponseListener listener) {

        String url = url__1 + "/api/v1/dashboard-count";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }

            Log.e(OPR_type, " Response = " + response);

            listener.onResponse(response);


        }, error -> {
            Log.e(OPR_type, " error = " + error);
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            // The readable message goes through the shared authentication error handling before
            // the listener sees it.
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            listener.onError(errorMessage);
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new LinkedHashMap<>();

                params.put("rest_data", rest_data);


                Log.e(OPR_type, " request = " + new JSONObject(params));

                // Android's JSONObject wraps nested maps and lists, so rest_data becomes a nested
                // JSON object; the bytes use the platform default charset, UTF-8 on Android.
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .create();
                gson.toJson(headers);
                return headers;
            }
        };


        // A 625000 ms timeout with zero retries gives the request one attempt of a little over ten
        // minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(625000, 0, 1f));

        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        if (context != null) {
            requestQueue.add(stringRequest);
            // The tag is the calling context, which is what cancelRequest matches on.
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
