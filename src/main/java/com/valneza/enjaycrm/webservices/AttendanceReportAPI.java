/*
 * Posts a caller-built parameter map to the attendance-report endpoint under a rest_data key and
 * hands the raw response or a translated error message to the listener. reportAttendanceAPI builds
 * the request, whose JSON body and bearer-token headers are made when Volley sends it. It queues
 * the request on a class-wide queue on first use and tags it with the context for cancelRequest.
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

public class AttendanceReportAPI {
    public final Context context;
    private RequestQueue requestQueue;
    /**
     * Created once by getSharedQueue and shared by all instances.
     */
    private static RequestQueue sharedQueue;
    public final MySharedPreference mypreference;

    public AttendanceReportAPI(Context context) {
        mypreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * Each call creates its own instance; all instances share one queue, so cancelRequest cancels
     * every queued request tagged with the given context.
     */
    public static AttendanceReportAPI getInstance(Context context) {
        return new AttendanceReportAPI(context);
    }

    /**
     * Synchronized so concurrent first callers create a single queue; the application context
     * means the queue does not depend on any one caller's context.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * The listener is typed as AttendenceDashboardAPI.VolleyResponseListener, so callers implement
     * that interface, not the one declared in this class.
     */
    public void reportAttendanceAPI(String mUrl, final Map<String, Object> mDynamicData, final AttendenceDashboardAPI.VolleyResponseListener putServiceTaskListener) {

        String url = mUrl + "/api/v1/attendance-report";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    Log.e("attendance-report", " Response = " + response);
                    putServiceTaskListener.onResponse(response);

                }, error -> {
            Log.e("attendance-report", " error = " + error);
            String message = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(message, context);
            putServiceTaskListener.onError(message);

        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // For {"month":"5"} the body is {"rest_data":{"month":"5"}}; if put throws,
                    // the trace is printed and the empty object {} is sent.
                    jsonObject.put("rest_data", new JSONObject(mDynamicData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("attendance-report", " request = " + jsonObject);
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is taken from preferences at send time.
                headers.put("Authorization", "Bearer " + mypreference.getData("LOGIN_TOKEN"));
                Gson gsonBuilder = new GsonBuilder().disableHtmlEscaping().create();
                String body = gsonBuilder.toJson(headers);
                return headers;
            }
        };
        // One attempt only: there are no retries, and Volley waits up to 625000 ms for it.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(625000, 0, 1.0f));
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }

        // With a null context nothing is queued and the listener is never called.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }
    }

    public void cancelRequest(Context context) {
        // Before this instance's first send, requestQueue is null and the call does nothing.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }

}
