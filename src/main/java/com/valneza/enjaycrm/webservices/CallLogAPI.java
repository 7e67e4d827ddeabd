/*
 * Posts a batch of call-log entries to the call-log path under a given server base and hands the
 * raw reply, or a readable error message, to the caller's listener. get_CallLogAPI builds a POST
 * whose JSON body is made in getBody: it holds either the map list or, when that list is empty,
 * the string list, under rest_data. The headers carry the bearer token stored in preferences.
 * getInstance returns a new object on each call, but every object puts its requests on one static
 * queue, tagged with its context so that cancelRequest can drop them.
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

public class CallLogAPI {
    final MySharedPreference myPreference;
    private final Context context;
    /**
     * Static, so one queue serves every instance; it stays null until the first send made with a
     * non-null context.
     */
    public static RequestQueue requestQueue;

    private CallLogAPI(Context ctx) {
        myPreference = MySharedPreference.getInstance(ctx);
        this.context = ctx;
    }

    public static CallLogAPI getInstance(Context context) {
        return new CallLogAPI(context);
    }

    public void get_CallLogAPI(String url_rest, ArrayList<Map<String, Object>> linkedHashMaps, ArrayList<String> stringArrayList, final VolleyResponseListener volleyResponseListener) {

        String url = url_rest + "/api/v1/call-log";
        // Only getBody fills this map. The error handler logs it, so the logged request shows
        // whatever getBody had put there by the time the error arrived.
        LinkedHashMap<String, Object> request_params = new LinkedHashMap<>();

        StringRequest  stringRequest = new StringRequest (Request.Method.POST, url, response -> {

            if ( context != null ) {
                Background.deleteCache(context);
            }

            Log.e("Call log ::", " Response = " + response);
            volleyResponseListener.onResponse(response);

        },

            error -> {

                Log.e("Call log ::", " error = " +error);

                // Writes two timestamped lines through Logger, one with the request payload and
                // one with the Volley error, before the message is worked out.
                Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "Create-Call-log Request : " + new JSONObject(request_params) + "\r\n");
                Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "Create-Call-log Error : " + error + "\r\n");
                String result = VolleyErrorHelper.getMessage(error, context);
                // The authentication check sees the message before the listener's onError does.
                Utils.ErrorHandle_Authenticated(result, context);
                volleyResponseListener.onError(result);

            }) {

            @Override
            public byte[] getBody() {

                // linkedHashMaps must be non-null because size is called on it. Example: with two
                // maps the body is {"rest_data":[{...},{...}]}; with no maps and strings "a","b"
                // it is {"rest_data":["a","b"]}.
                if (linkedHashMaps.size() > 0) {
                    request_params.put("rest_data", linkedHashMaps);
                } else {
                    request_params.put("rest_data", stringArrayList);
                }

                Log.e("Call Log ::", " request = "+ new JSONObject(request_params));
                return new JSONObject(request_params).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                header.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                gson.toJson(header);

                return header;
            }
        };

        // 625000 ms is about 10.4 minutes for the single attempt. With 0 retries, one timeout ends
        // the request and reaches the error handler.
        int socketTimeOut = 625000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 0, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);

        // When context is null the queue is never built and nothing is sent, so neither listener
        // callback ever fires.
        if ( requestQueue == null ) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }

        if ( context != null ) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }

    }

    /**
     * Volley cancels every queued or running request whose tag equals this context, and a
     * cancelled request delivers neither callback.
     */
    public void cancelRequest(Context context) {

        if (requestQueue != null) {
            if (context != null) {
                requestQueue.cancelAll(context);
            }
        }
    }

    /**
     * onResponse receives the raw reply text and onError the message built by VolleyErrorHelper.
     */
    public interface VolleyResponseListener {
        void onResponse(String response);
        void onError(String message);
    }
}
