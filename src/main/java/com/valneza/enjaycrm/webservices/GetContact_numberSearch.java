/*
 * Looks up a contact by mobile number. get_contact posts
 * {"rest_data":{"name_value_list":{"mobile_no":...}}} to the get-contact endpoint under the portal
 * URL saved as LOGIN_URL, with the saved LOGIN_TOKEN as a bearer token. The reply string or an
 * error message goes to the caller's VolleyResponseListener. The queue sits in a static field, is
 * created once from the application context and is shared by all instances. Each request is tagged
 * with the instance's context for cancelRequest, and nothing is sent when that context is null.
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
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetContact_numberSearch {
    public final Context context;
    public final MySharedPreference mypreference;
    private RequestQueue requestQueue;
    /**
     * Shared by every instance and filled under the class lock the first time any instance sends.
     */
    private static RequestQueue sharedQueue;

    public GetContact_numberSearch(Context context) {
        this.mypreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static GetContact_numberSearch getInstance(Context context) {
        return new GetContact_numberSearch(context);
    }

    /**
     * The context argument is used only to read the portal URL; callbacks, tagging and queueing
     * use the context given to the constructor.
     */
    public void get_contact(Context context, String mobile_number, final VolleyResponseListener listener) {
        MySharedPreference sharedPreferences = MySharedPreference.getInstance(context);
        String portal_url = sharedPreferences.getData("LOGIN_URL");
        String url = portal_url + "/api/v1/get-contact";

        // The lambdas name this.context because the parameter context would otherwise shadow the
        // field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (this.context != null) {
                Background.deleteCache(this.context);
            }
            Log.e("get-contact", " response : " + response);

            listener.onResponse(response);
        }, error -> {
            String message = VolleyErrorHelper.getMessage(error, this.context);
            Utils.ErrorHandle_Authenticated(message, this.context);
            listener.onError(message);
        }) {
            @Override
            public byte[] getBody() {

                // Example: mobile_number "12345" gives the body
                // {"rest_data":{"name_value_list":{"mobile_no":"12345"}}}.
                Map<String, Object> namevalue_list = new LinkedHashMap<>();

                LinkedHashMap<String, Object> mob_number = new LinkedHashMap<>();
                mob_number.put("mobile_no", mobile_number);

                namevalue_list.put("name_value_list", mob_number);

                Map<String, Object> map = new HashMap<>();
                map.put("rest_data", namevalue_list);


                Log.e("get-contact", " request: " + new JSONObject(map));
                return new JSONObject(map).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is read each time Volley asks for headers, not when the request is
                // built.
                headers.put("Authorization", "Bearer " + mypreference.getData("LOGIN_TOKEN"));

                new GsonBuilder().disableHtmlEscaping().create().toJson(headers);
                return headers;
            }
        };
        // A 90 s first timeout; with the default single retry and backoff multiplier 1, the retry
        // waits 180 s.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        if (requestQueue == null && this.context != null) {
            // The class lock makes instances that start at the same time build only one queue; the
            // shared queue is then copied into this instance.
            synchronized (GetContact_numberSearch.class) {
                if (sharedQueue == null) {
                    sharedQueue = Volley.newRequestQueue(this.context.getApplicationContext());
                }
            }
            requestQueue = sharedQueue;
        }

        if (this.context != null) {
            requestQueue.add(stringRequest);
            // Tagging after add still works, because cancelAll compares tags when it runs.
            stringRequest.setTag(this.context);
        }
    }

    /**
     * Only requests tagged with this exact context on the shared queue are cancelled.
     */
    public void cancelRequest(Context context) {
        // Does nothing until this instance has sent once. After that it cancels any request on the
        // shared queue tagged with this context, whichever instance sent it.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
