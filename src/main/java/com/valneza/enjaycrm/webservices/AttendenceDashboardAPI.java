/*
 * Requests attendance dashboard counts by posting a caller-built map under rest_data to the
 * attendance-dashboard-count endpoint, then hands the raw response or a translated error message
 * to the listener. dashboardAttendanceApi builds the request, queues it on a class-wide queue on
 * first use and tags it with the context, which cancelRequest matches.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceDashboardAPI {
    public final Context context;
    private RequestQueue requestQueue;
    /**
     * Class-wide queue; requestQueue picks it up on this instance's first send.
     */
    private static RequestQueue sharedQueue;
    public final MySharedPreference mypreference;

    public AttendenceDashboardAPI(Context context) {
        mypreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * Each call makes a new instance, so cancelRequest must be called on the sender.
     */
    public static AttendenceDashboardAPI getInstance(Context context) {
        return new AttendenceDashboardAPI(context);
    }

    /**
     * Synchronized lazy creation gives one queue even when first calls run concurrently; the queue
     * is built from the application context.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public void dashboardAttendanceApi(String mUrl, String type, final Map<String, Object> requestArray, final VolleyResponseListener putServiceTaskListener) {

        String url = mUrl + "/api/v1/attendance-dashboard-count";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    Log.e(" ", "attendance-dashboard-count Response = " + response);
                    putServiceTaskListener.onResponse(response);

                }, error -> {
            Log.e(" ", "attendance-dashboard-count error = " + error);
            String message = VolleyErrorHelper.getMessage(error, context);
            // Runs before the listener and gets the same translated message; the VolleyError is
            // not forwarded.
            Utils.ErrorHandle_Authenticated(message, context);
            putServiceTaskListener.onError(message);

        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // For {"from":"a","to":"b"} the body is {"rest_data":{"from":"a","to":"b"}};
                    // on JSONException the trace is printed and {} is sent instead.
                    jsonObject.put("rest_data", new JSONObject(requestArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(" ", "attendance-dashboard-count request = " + jsonObject);
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The bearer token is fetched at send time, not when dashboardAttendanceApi runs.
                headers.put("Authorization", "Bearer " + mypreference.getData("LOGIN_TOKEN"));
                Gson gsonBuilder = new GsonBuilder().disableHtmlEscaping().create();
                String body = gsonBuilder.toJson(headers);
                return headers;
            }
        };
        // No retries: a single attempt with a 625000 ms timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(625000, 0, 1.0f));
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }

        // A null context means nothing is sent and neither callback fires.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }
    }

    public void cancelRequest(Context context) {
        // cancelAll matches the tag by identity against every request in the shared queue,
        // including ones sent by other instances with the same context.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
