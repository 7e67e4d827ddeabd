/*
 * Starts a phone call through the server's asterisk-connector initiate-call path and records the
 * outcome as an Intercom event. CallingIntegratedAPIS reads the caller's phone and the server base
 * from preferences. It posts the service name, both numbers, the module and the record id as a
 * flat JSON object. On a reply it logs a success or error event and then passes the raw text to
 * the listener. A network failure becomes a readable message for the listener plus an error event
 * carrying the Volley error text. Requests go on one queue that is built from the application
 * context, and each request is tagged with the context for cancelRequest.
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
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallingAPIServices {

    final MySharedPreference myPreference;
    final DBDynamicForm dbDynamicForm;
    /**
     * Static, and every constructor call overwrites it. All instances therefore use the context of
     * the most recently created one for queue setup, cache clearing and error handling.
     */
    private static Context context;
    /**
     * Per instance field, but every instance points it at one shared queue, so cancelRequest
     * reaches requests tagged with the given context whichever object sent them.
     */
    public RequestQueue requestQueue;
    /**
     * Created lazily by getSharedQueue. That method is synchronized so that two first calls racing
     * cannot build two queues.
     */
    private static RequestQueue sharedQueue;

    private CallingAPIServices(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        dbDynamicForm = DBDynamicForm.getInstance(context);
        CallingAPIServices.context = context;
    }

    public static CallingAPIServices getInstance(Context context) {
        return new CallingAPIServices(context);
    }

    /**
     * Built from the application context, so the queue does not keep the caller's own context
     * alive.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /*
     Calling api written here and intercome Activity also here
    */
    public void CallingIntegratedAPIS(String ReceiverNumber, String CallingServiceSelected, String moduleName, String RecordID, VolleyResponseListener volleyResponseListener) {

        // Both values are read once per call and are reused by the body and by every Intercom
        // event map.
        String CallerNumber = myPreference.getData("LOGIN_PHONE_MOBILE");
        String url_rest = myPreference.getData("LOGIN_URL");

        String url = url_rest + "/api/v1/asterisk-connector/initiate-call";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            Log.e("CallDebug==>", "asterisk-connector/initiate-call Response = " + response);

            if (context != null) {
                Background.deleteCache(context);
            }

            try {
                JSONObject objResponse = new JSONObject(response);

                // The status must be the number 200; a string "200" does not equal Integer 200 and
                // falls to the error event. A 200 that carries error_message is also logged as an
                // error, and only a plain 200 counts as success.
                if (objResponse.get("status").equals(200)) {
                    if (objResponse.has("error_message")) {

                        Map<String, Object> map = new HashMap<>();
                        map.put("Source No", CallerNumber);
                        map.put("Destination No", ReceiverNumber);
                        Intercom.client().logEvent("Lat-Synapse-Call-Error", map);

                    } else {

                        Map<String, Object> map = new HashMap<>();
                        map.put("Source No", CallerNumber);
                        map.put("Destination No", ReceiverNumber);
                        Intercom.client().logEvent("Lat-Synapse-Call-Success", map);
                    }
                } else {

                    Map<String, Object> map = new HashMap<>();
                    map.put("Source No", CallerNumber);
                    map.put("Destination No", ReceiverNumber);
                    Intercom.client().logEvent("Lat-Synapse-Call-Error", map);

                }

            } catch (Exception e) {
                // Reaches here on unparsable text or a missing status. No event is logged in that
                // case, but the listener below still gets the raw response.
                e.printStackTrace();
            }

            volleyResponseListener.onResponse(response);

        },
                error -> {

                    // The listener hears the failure before the Intercom error event is logged.
                    String result = VolleyErrorHelper.getMessage(error, context);
                    Utils.ErrorHandle_Authenticated(result, context);
                    volleyResponseListener.onError(result);
                    
                    Map<String, Object> map = new HashMap<>();
                    map.put("Source No", CallerNumber);
                    map.put("Destination No", ReceiverNumber);
                    map.put("Error Message", error.toString());
                    Intercom.client().logEvent("Lat-Synapse-Call-Error", map);

                    Log.e("CallDebug==>", "asterisk-connector/initiate-call ERROR = " + error);
                }) {
            @Override
            public byte[] getBody() {
                // This object is sent flat, not wrapped in rest_data. CallerNumber,
                // ReceiverNumber, moduleName and RecordID must be non-null because each one is
                // trimmed, while CallingServiceSelected is sent exactly as given.
                Map<String, Object> rest_data = new HashMap<>();
                rest_data.put("ivr_name", CallingServiceSelected);
                rest_data.put("source_ext", CallerNumber.trim());
                rest_data.put("destination", ReceiverNumber.trim());
                rest_data.put("module_name", moduleName.trim());
                rest_data.put("record_id", RecordID.trim());

                Log.e("CallDebug==>","asterisk-connector/initiate-call rest_data = "+ rest_data);

                return new JSONObject(rest_data).toString().getBytes();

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

        // Allows 90000 ms for one attempt with no retry.
        int socketTimeOut = 90000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 0, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);

        // Each instance picks up the shared queue on its first send.
        if (requestQueue == null) {
            if (context != null) {
                requestQueue = getSharedQueue(context);
            }
        }

        if (context != null) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }
    }

    /**
     * Only an instance that has already sent has its queue field set, so calling this on a fresh
     * instance does nothing.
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
