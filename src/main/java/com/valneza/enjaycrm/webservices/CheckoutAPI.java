/*
 * Posts a task checkout to the checkout path under a given server base. getBody nests the task
 * module, task id, changed fields, parent id, parent module name and parent fields under
 * rest_data. Replies pass through raw. Errors are turned into readable messages and go through the
 * authentication check before reaching onError. Each instance copies the static shared queue into
 * its own field on its first send, and that field is what cancelRequest uses.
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a task checkout, together with its parent record's fields, to the checkout endpoint. All
 * instances share one queue.
 */
public class CheckoutAPI {
    public final Context context;
    public final MySharedPreference mypreference;
    /**
     * Per-instance copy of the shared queue; it stays null until checkout_api runs with a non-null
     * context.
     */
    private RequestQueue requestQueue;
    private static RequestQueue sharedRequestQueue;

    /**
     * Synchronized lazy creation, so concurrent first sends share one queue built from the
     * application context.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    public CheckoutAPI(Context context) {
        mypreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static CheckoutAPI getInstance(Context context) {
        return new CheckoutAPI(context);
    }

    /**
     * name_value_list and parent_fields are serialized when getBody runs, not when this method is
     * called, so changes the caller makes to them before the request is sent appear in the body.
     */
    public void checkout_api(String url_rest, String task_module, String task_id, Map<String, Object> name_value_list, String parent_id, String parent_Module_name, Map<String, Object> parent_fields, final VolleyResponseListener volleyResponseListener) {

        String url = url_rest + "/api/v1/checkout";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            if ( context != null ) {
                Background.deleteCache(context);
            }

        Log.e("CustomCheckout", "response : " + response);
        volleyResponseListener.onResponse(response);
}, error -> {

        Log.e("CustomCheckout", "error : " + error);

        String result = VolleyErrorHelper.getMessage(error, context);
        Utils.ErrorHandle_Authenticated(result, context);
        volleyResponseListener.onError(result);

        }) {

            @Override
            public byte[] getBody() {

                LinkedHashMap<String, Object> rest_data = new LinkedHashMap<>();
                // The parent module name goes out under the key parent_name. org.json writes the
                // two maps, name_value_list and parent_fields, as nested JSON objects.
                rest_data.put("module_name", task_module);
                rest_data.put("id", task_id);
                rest_data.put("name_value_list", name_value_list);
                rest_data.put("parent_id", parent_id);
                rest_data.put("parent_name", parent_Module_name);
                rest_data.put("parent_fields", parent_fields);

                Map<String, Object> request_params = new HashMap<>();
                request_params.put("rest_data", rest_data);
                Log.e("CustomCheckout", "request : " + new JSONObject(request_params));

                return new JSONObject(request_params).toString().getBytes();

            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                header.put("Authorization", "Bearer " + mypreference.getData("LOGIN_TOKEN"));

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                gson.toJson(header);

                return header;

            }

        };

        // Allows one retry: the first attempt waits 90000 ms and the second 180000 ms, because the
        // timeout grows by itself times the 1.0 multiplier.
        int socketTimeOut = 90000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);

        // Takes the shared queue only when context is non-null. With a null context, both this
        // step and the add below are skipped.
        if ( requestQueue == null ) {
            if (context != null) {
                requestQueue = getSharedQueue(context);
            }
        }

        if ( context != null ) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }

    }

    /**
     * Cancels requests tagged with this context on the shared queue. Does nothing if either
     * one is null.
     */
    public void cancelRequest(Context context) {

        // Because requestQueue is set only by checkout_api, an instance that never sent does
        // nothing here, even when other instances have tagged requests on the shared queue.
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
