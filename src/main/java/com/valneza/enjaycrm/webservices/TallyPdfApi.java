/*
 * Posts a TallyConfiguration request to an API path named by the caller under the stored base URL,
 * and hands the raw response string, or an error message with the VolleyError, to the caller's
 * listener. get_complete_ledger_tally builds the JSON body from an id and a numeric master id and
 * queues the request on a static queue that every instance shares. Each request is tagged with the
 * context, so cancelRequest can cancel those still pending for it.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a TallyConfiguration request and passes the raw response or error to the listener. All
 * instances share one request queue.
 */
public class TallyPdfApi {

    private final Context context;
    /**
     * Per-instance reference to the shared queue, set on the first send; until then cancelRequest
     * does nothing.
     */
    private RequestQueue requestQueue;
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so that concurrent first calls still create only one queue; the application
     * context keeps the queue from holding on to an activity.
     */
    private static synchronized RequestQueue obtainQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }
    private final MySharedPreference mySharedPreference;

    public TallyPdfApi(Context context) {
        this.context = context;
        mySharedPreference= MySharedPreference.getInstance(context);
    }

    public static TallyPdfApi getInstance(Context context) {
        return new TallyPdfApi(context);
    }

    /**
     * api_name becomes the last path segment; id and master_id go into the body, and the result
     * reaches only the listener.
     */
    public void get_complete_ledger_tally(String api_name, String id,
                                                         String master_id, TallyPdfApi.VolleyResponseListener listener
    ) {
        String url = mySharedPreference.getData("LOGIN_URL") + "/api/v1/" + api_name;

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                url, response -> {
            Log.e(api_name, " Response : " + response);
            if (context != null) {
                Background.deleteCache(context);
            }
            // The body is passed on unparsed, so the caller must interpret any status or error
            // fields in it.
            listener.onResponse(response);
        }, error -> {
            Log.e(api_name, "error: " + error);
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            // ErrorHandle_Authenticated sees the message before the listener, which receives both
            // the readable message and the original error.
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            listener.onError(errorMessage, error);
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"));
                return params;
            }


            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, Object> rest_map = new LinkedHashMap<>();
                // master_id must be an integer string, because it is parsed when Volley builds the
                // body, not when this method is called. For example, id "abc" with master_id "5"
                // gives
                // {"rest_data":{"name_value_list":{"master_id":5,"id":"abc"},"module_name":"TallyConfiguration"}}.
                rest_map.put("master_id", Integer.parseInt(master_id));
                rest_map.put("id", id);

                Map<String, Object> jsonNameValueMap = new LinkedHashMap<>();
                jsonNameValueMap.put("name_value_list", rest_map);
                jsonNameValueMap.put("module_name", "TallyConfiguration");

                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("rest_data",jsonNameValueMap);

                Log.e(api_name, " request : " + new JSONObject(jsonParams).toString());
                return new JSONObject(jsonParams).toString().getBytes();
            }
        };

        strRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is created once and shared by all instances. With a null context no request is sent and the
        // listener is never called.
        if (requestQueue == null && context != null) {
            requestQueue = obtainQueue(context);
        }
        if (context != null) {
            requestQueue.add(strRequest);
            // The tag is the context object, so cancelRequest must be given that same object to
            // match these requests.
            strRequest.setTag(context);
        }
    }


    /*
     * cancel volley request with context
     * */
    @SuppressWarnings("unused")
    public void cancelRequest(Context context) {
        // cancelAll cancels only requests whose tag equals the given context.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    /**
     * The response string arrives unparsed; onError carries both a readable message and the
     * VolleyError.
     */
    public interface VolleyResponseListener {
        void onError(String message, VolleyError error);

        void onResponse(String response);
    }
}
