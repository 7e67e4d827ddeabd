/*
 * Posts a parent record's module name, id and field-value map to the add-lineitem endpoint as
 * JSON, then passes the raw response or a translated error message to the caller's listener.
 * add_lineitem captures the arguments in a request whose getBody and getHeaders run when Volley
 * sends it. The first send attaches this instance to a queue shared by all instances, and the
 * context tag lets cancelRequest drop the request.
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

public class AddLineItem {

    public final Context context;
    private RequestQueue requestQueue;
    /**
     * One queue for the whole class, created on first use inside the synchronized getSharedQueue.
     */
    private static RequestQueue sharedRequestQueue;
    public final MySharedPreference mypreference;

    public AddLineItem(Context context) {
        mypreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * Every call returns a new instance. All instances share one queue, and cancelRequest cancels
     * the requests tagged with the given context.
     */
    public static AddLineItem getInstance(Context context) {
        return new AddLineItem(context);
    }

    public void add_lineitem(String mUrl,
                             final String parent_module_name,
                             final String parent_module_id,
                             final HashMap<String, Object> fill_subpanels_value,
                             final VolleyResponseListener putServiceTaskListener)
    {

        String url = mUrl + "/api/v1/add-lineitem";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    putServiceTaskListener.onResponse(response);

                }, error -> {
            String message = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(message,context);
            // The listener gets only the translated message; the VolleyError itself is not passed
            // on.
            putServiceTaskListener.onError(message);

        }) {
            @Override
            public byte[] getBody() {
                // For module "M", id "1" and values {"qty":2} the body is
                // {"rest_data":{"module_name":"M","id":"1","name_value_list":{"qty":2}}}; the
                // nested map is written as a JSON object.
                Map<String, Object> make_rest_data = new LinkedHashMap<>();
                make_rest_data.put("module_name", parent_module_name);
                make_rest_data.put("id", parent_module_id);
                make_rest_data.put("name_value_list", fill_subpanels_value);

                Map<String, Object> rest_data = new HashMap<>();
                rest_data.put("rest_data", make_rest_data);

                Log.e("add_lineitem", " request: " + new JSONObject(rest_data));
                // Rebuilt from the captured arguments on every call, including the retry; getBytes
                // uses the platform default charset, which is UTF-8 on Android.
                return new JSONObject(rest_data).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is looked up when Volley requests headers, which happens at send time.
                headers.put("Authorization", "Bearer " + mypreference.getData("LOGIN_TOKEN"));
                gson.toJson(headers);
                return headers;
            }
        };
        // Up to two attempts, 90000 ms and then 180000 ms, because Volley grows the timeout by
        // itself times the 1.0 multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }

        // With a null context the request is dropped and no callback runs.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }

    }

    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * requestQueue is set only by a send, so this does nothing on an instance that never sent.
     * After a send it cancels every request on the shared queue tagged with the given context,
     * whichever instance queued it.
     */
    public void cancelRequest(Context context) {
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
