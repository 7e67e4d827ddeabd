/*
 * Posts the user's data to the saveuser-data endpoint under the LOGIN_URL preference, at a
 * priority the caller chooses, and reports the raw response or a readable error to the listener.
 * After the listener runs, each outcome is appended to the app's log file and sent as an analytics
 * event. Any exception from the event call is caught. Instances share one queue, built lazily
 * under a class lock on an application context, and each holds it in its own field. Requests are
 * tagged with the calling context for cancelRequest.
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

public class SaveUserDetails {
    private final Context context;
    final MySharedPreference myPreference;
    /**
     * This is an instance field, and getInstance returns a new object each time. Each instance
     * therefore points it at one queue shared by all instances.
     */
    public RequestQueue requestQueue;
    /**
     * Created once under the class lock, then copied into each instance's requestQueue field.
     */
    private static RequestQueue sharedQueue;

    private SaveUserDetails(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SaveUserDetails getInstance(Context context) {
        return new SaveUserDetails(context);
    }

    /**
     * emergency is returned from getPriority, so callers can move this send ahead of or behind
     * other requests in the shared queue.
     */
    public void save_user_details(String URL, final LinkedHashMap<String, Object> name_value_list, Request.Priority emergency, final VolleyResponseListener listener) {
        String path = "/api/v1/saveuser-data";
        String url = myPreference.getData("LOGIN_URL") + path;

        Utils.getCurrentTimeForSyncShow("602", context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.e( "saveUserData", " Response : " + response);
            if (context != null) {
                Background.deleteCache(context);
            }

            // The listener runs before the file log and the event, so an exception thrown by the
            // listener stops both from running.
            listener.onResponse(response);

            Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "  SaveUserDetails  res:: " + response + "\r\n");

            try {
                Map<String, Object> map = new HashMap<>();
                if (context != null) {
                    // The event records the class name of the calling context, such as an
                    // activity's fully qualified class name.
                    final String myFrag = context.getClass().getName();
                    map.put("Context", myFrag);
                }
                map.put("response", response);
                io.intercom.android.sdk.Intercom.client().logEvent("Lat-App-SaveUser", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            Log.e("saveUserData", " error : " + error);
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            listener.onError(errorMessage);

            Logger.addRecordToLog(context, Calendar.getInstance().getTime() + "  SaveUserDetails  error:: " + error + "\r\n");

            try {
                Map<String, Object> map = new HashMap<>();
                map.put("Error", error);
                io.intercom.android.sdk.Intercom.client().logEvent("Lat-App-SaveUser-Error", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {

            @Override
            public Priority getPriority() {
                return emergency;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new LinkedHashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                gson.toJson(headers);

                return headers;
            }

            @Override
            public byte[] getBody() {

                LinkedHashMap<String, Object> name_value_list_main = new LinkedHashMap<>();

                // The caller's map is nested under rest_data as {"rest_data":{...}}, keeping the
                // map's own insertion order.
                name_value_list_main.put("rest_data", name_value_list);

                Log.e( "saveUserData", " request : " + new JSONObject(name_value_list_main));

                return new JSONObject(name_value_list_main).toString().getBytes();
            }
        };


        // A 90 s timeout and one retry at 180 s, because a backoff of 1 adds the current timeout
        // again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));

        if (requestQueue == null) {
            // Double-checked: the lock is taken only while this instance has no queue, and the
            // inner check keeps two threads from building two queues.
            synchronized (SaveUserDetails.class) {
                if (sharedQueue == null) {
                    sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
            requestQueue = sharedQueue;
        }
        requestQueue.add(stringRequest);
        // The calling context is the tag that cancelRequest matches.
        stringRequest.setTag(context);
    }

    public void cancelRequest(Context context) {
        if (requestQueue != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onResponse(String response);

        void onError(String error);
    }
}
