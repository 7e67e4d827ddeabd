/*
 * Uploads SMS log entries to the server's sms-log endpoint and reports the raw response or an
 * error message to the caller's listener. The body carries the in-memory entries when there are
 * any, and otherwise the fallback string list. On failure the body and the error are also written
 * to the app's log file, then go through the shared authentication handling. One static queue,
 * created from the first non-null context, serves all instances. Requests are tagged with the
 * calling context for cancelRequest.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SMSLogAPI {
    private final Context context;
    public static RequestQueue requestQueue;
    final MySharedPreference myPreference;

    private SMSLogAPI(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SMSLogAPI getInstance(Context context) {
        return new SMSLogAPI(context);
    }

    public void get_SMSLogAPI(String URL, ArrayList<Map<String, Object>> rest_data, ArrayList<String> rest_data_db, final VolleyResponseListener listener) {

        final String path = "/api/v1/sms-log";
        final String url = URL + path;

        // Filled inside getBody and read in the error listener, so the file log records the body
        // that was last built for this request.
        final Map<String, Object> request = new LinkedHashMap<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }

            Log.e("SMS log ::", " Response = " + response);

            listener.onResponse(response);

        }, error -> {
            Log.e("SMS log ::", " error = " + error);
            // Each log line is prefixed with the current time and ends with CRLF.
            Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "Create-SMS-log Request : " + new JSONObject(request).toString() + "\r\n");
            Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "Create-SMS-log Error : " + error + "\r\n");
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            listener.onError(errorMessage);
        }) {
            @Override
            public byte[] getBody() {

                // Chooses the source: with rest_data empty and rest_data_db holding strings s1 and
                // s2, the body is {"rest_data":["s1","s2"]}; any non-empty rest_data wins and
                // rest_data_db is left out.
                if (rest_data.size() > 0) {
                    // put replaces the existing key, so building the body again does not duplicate
                    // it.
                    request.put("rest_data", rest_data);
                } else {
                    request.put("rest_data", rest_data_db);
                }


                Log.e("SMS Log ::", " request = " + new JSONObject(request).toString());

                return new JSONObject(request).toString().getBytes();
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

        // One attempt with a 625 s timeout, because zero retries means there is no second try.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(625000, 0, 1f));

        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context);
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
