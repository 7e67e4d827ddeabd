/*
 * Asks the CRM site's getentry-detail endpoint for one record with its related records, and hands
 * the raw reply text to a caller-supplied listener. get_relationship builds a JSON POST whose body
 * and bearer headers Volley produces only when it sends the request. The request goes on a queue
 * held in a static field, so every instance made by getInstance shares it, and cancelRequest can
 * cancel requests tagged with a context whichever instance queued them.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetRelationships {
    private static RequestQueue requestQueue;
    final MySharedPreference myPreference;
    private final Context context;

    private GetRelationships(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static GetRelationships getInstance(Context context) {
        return new GetRelationships(context);
    }

    /**
     * The reply is passed on unparsed. There is no getPriority override, so Volley's default
     * NORMAL priority applies.
     */
    public void get_relationship(String site_url, final String module_name, final String module_id, final String sub_module_name, final ArrayList<LinkedHashMap<String, Object>> link_name_to_fields_array, final VolleyResponseListener volleyResponseListener) {

        String REQUEST_URL = site_url + "/api/v1/getentry-detail";

        // Make a Json request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL, response -> {
            // Cache clearing runs before the listener callback and is skipped when no context was
            // given.
            if (context != null) {
                Background.deleteCache(context);
            }
            Log.e("get_relationship", sub_module_name + " response : " + response);
            volleyResponseListener.onResponse(response);
        }, error -> {
            Log.e("get_relationship", module_name + " error : " + error);
            // The error becomes a message string, which goes to Utils.ErrorHandle_Authenticated
            // first and then to the listener.
            String msg = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(msg, context);
            volleyResponseListener.onError(msg);
        }) {
            @Override
                public byte[] getBody() {
                    // The body sent is
                    // {"rest_data":{"action":"show","module_name":…,"id":…,"select_fields":[],"select_relate_fields":[…]}}.
                    // JSONObject turns the list of maps into a JSON array of objects.
                    Map<String, Object> LoginRequest = new LinkedHashMap<>();
                    LoginRequest.put("action", "show");
                    LoginRequest.put("module_name", module_name);
                    LoginRequest.put("id", module_id);
                    LoginRequest.put("select_fields", new ArrayList<String>());
                    LoginRequest.put("select_relate_fields", link_name_to_fields_array);
                    Map<String, Object> final_data = new HashMap<>();
                    final_data.put("rest_data", LoginRequest);
                    Log.e("get_relationship", sub_module_name + " request : " + new JSONObject(final_data).toString());
                    return new JSONObject(final_data).toString().getBytes();
                }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                // The token is read from preferences each time Volley asks for headers, so it is
                // the stored value at send time, not at queueing time.
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String con = gson.toJson(params);
                return params;
            }
        };

        //add the time out interval
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0F));

        // The timeout is 90000 ms with Volley's default of one retry and backoff 1.0, so the retry
        // waits 90000 + 90000 × 1.0 = 180000 ms. The queue is built once, from the application
        // context.
        if (requestQueue == null) {
            //create a requestQueue object with current context
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }

        // With a null context the request is built but never queued, so neither listener method
        // runs.
        if (context != null) {
            //add the stringRequest to the request queue
            requestQueue.add(stringRequest);
            //add tag to the request
            stringRequest.setTag(context);
        }
    }

    public void cancelRequest(Context tag) {
        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
