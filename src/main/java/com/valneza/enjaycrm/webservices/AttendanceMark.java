/*
 * Posts an attendance record, made of a module name and a value map, to the attendance-mark
 * endpoint as JSON and returns the raw response or a translated error message through the
 * listener. Besides the Android log, the request, response and error are each appended with a
 * timestamp to the app's own log through Logger. mark_attendance builds the request, queues it on
 * a class-wide queue on first use and tags it with the context, which cancelRequest uses.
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
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttendanceMark {

    public final Context context;
    private RequestQueue requestQueue;
    /**
     * Shared by all instances and created once by sharedQueue.
     */
    private static RequestQueue sharedRequestQueue;
    public final MySharedPreference myPreference;

    public AttendanceMark(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * A new instance is made on every call, but all instances share one queue; cancelRequest must
     * use the same object.
     */
    public static AttendanceMark getInstance(Context context) {

        return new AttendanceMark(context);
    }

    public void mark_attendance(String mUrl, String module_name, LinkedHashMap<String, Object> dataArrayList, final VolleyResponseListener putServiceTaskListener) {

        String url = mUrl + "/api/v1/attendance-mark";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    // The file log gets the full response text, prefixed by the current time from
                    // Calendar.
                    Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "attendance-mark response: " + response + "\r\n");
                    Log.e("attendance-mark", " response : " + response);
                    putServiceTaskListener.onResponse(response);

                }, error -> {
            String message = VolleyErrorHelper.getMessage(error, context);
            // The file log records the translated message, while the Android log below records the
            // raw VolleyError.
            Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "attendance-mark error: " + message + "\r\n");
            Utils.ErrorHandle_Authenticated(message, context);
            Log.e("attendance-mark", " error : " + error);
            putServiceTaskListener.onError(message);

        }) {
            @Override
            public byte[] getBody() {
                // No id key here: module "M" with {"in_time":"09:00"} gives
                // {"rest_data":{"module_name":"M","name_value_list":{"in_time":"09:00"}}}.
                Map<String, Object> make_rest_data = new LinkedHashMap<>();
                make_rest_data.put("module_name", module_name);
                make_rest_data.put("name_value_list", dataArrayList);

                Map<String, Object> rest_data = new HashMap<>();
                rest_data.put("rest_data", make_rest_data);

                Log.e("attendance-mark", " request: " + new JSONObject(rest_data));
                // Only a timestamped marker goes to the file log; the body itself appears only in
                // the Android log above.
                Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "attendance-mark request :::: " + " \r\n");
                return new JSONObject(rest_data).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is read at send time, each time Volley asks for headers.
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                Gson gsonBuilder = new GsonBuilder().disableHtmlEscaping().create();
                String body = gsonBuilder.toJson(headers);
                return headers;
            }
        };
        // 90000 ms timeout with one retry; with multiplier 1.0, Volley doubles the timeout to
        // 180000 ms for the retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        if (requestQueue == null && context != null) {
            requestQueue = sharedQueue(context);
        }

        // A null context sends nothing and fires no callback.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }

    }

    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    public void cancelRequest(Context context) {
        // Cancels by tag across the shared queue, so requests that other instances queued with the
        // same context are cancelled too.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
