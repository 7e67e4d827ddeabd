/*
 * Sends a parent module name, record id and value map to the attach-relationship endpoint as JSON,
 * then forwards the raw response or a translated error message to the listener.
 * attach_relationship builds a request whose body and bearer-token headers are produced when
 * Volley sends it. It queues the request on a class-wide queue and tags it with the context for
 * cancelRequest.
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

public class AttachRelationship {

    public final Context context;
    private RequestQueue requestQueue;
    /**
     * Class-wide queue; each instance's requestQueue copies the reference on its first send.
     */
    private static RequestQueue sharedQueue;
    public final MySharedPreference mypreference;

    public AttachRelationship(Context context) {
        mypreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * A fresh instance per call. All instances share one queue, so cancelRequest reaches every
     * request tagged with the given context once this instance has queued one.
     */
    public static AttachRelationship getInstance(Context context) {
        return new AttachRelationship(context);
    }

    public void attach_relationship(String mUrl,
                                    final String parent_module_name,
                                    final String parent_module_id,
                                    final HashMap<String, Object> fill_subpanels_value,
                                    final VolleyResponseListener putServiceTaskListener) {

        String url = mUrl + "/api/v1/attach-relationship";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    Log.e("attach_relationship", parent_module_name + " response : " + response);
                    putServiceTaskListener.onResponse(response);


                }, error -> {
            String message = VolleyErrorHelper.getMessage(error, context);
            // Runs ahead of onError; the listener receives only the translated message, not the
            // VolleyError.
            Utils.ErrorHandle_Authenticated(message,context);
            putServiceTaskListener.onError(message);

        }) {
            @Override
            public byte[] getBody() {
                // Example: module "M", id "1" and values {"rel":"2"} give
                // {"rest_data":{"module_name":"M","id":"1","name_value_list":{"rel":"2"}}}.
                Map<String, Object> make_rest_data = new LinkedHashMap<>();
                make_rest_data.put("module_name", parent_module_name);
                make_rest_data.put("id", parent_module_id);
                make_rest_data.put("name_value_list", fill_subpanels_value);

                Map<String, Object> rest_data = new HashMap<>();
                rest_data.put("rest_data", make_rest_data);

                // getBody can run again on the retry, which rebuilds the body and logs it again.
                Log.e("attach_relationship", " request: " + new JSONObject(rest_data));
                return new JSONObject(rest_data).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token is fetched from preferences whenever Volley builds headers, so a token
                // saved after attach_relationship returns but before sending is the one used.
                headers.put("Authorization", "Bearer " + mypreference.getData("LOGIN_TOKEN"));
                gson.toJson(headers);
                return headers;
            }
        };
        // One retry; Volley adds the current timeout times 1.0, so the attempts wait 90000 ms and
        // then 180000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }

        // Nothing is sent for a null context, and the listener is never called.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }

    }

    private static synchronized RequestQueue getSharedQueue(Context context) {
        // The queue is built from the application context rather than the caller's; synchronized
        // so concurrent first calls share one queue.
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public void cancelRequest(Context context) {
        if (requestQueue != null && context != null) {
            // Volley delivers neither callback for a request cancelled here.
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
