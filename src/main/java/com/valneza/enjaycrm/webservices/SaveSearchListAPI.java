/*
 * Fetches the saved-search list for one module from the server and gives the raw response, or a
 * readable error message, to the caller's listener. The request is a POST authorised by the stored
 * login token, and its JSON body names only the module. One public static queue, made from the
 * first non-null context, serves every instance. Requests are tagged with the calling context so
 * cancelRequest can drop them.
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

public class SaveSearchListAPI {
    private final Context context;
    final MySharedPreference myPreference;
    public static RequestQueue requestQueue;

    private SaveSearchListAPI(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SaveSearchListAPI getInstance(Context context) {
        return new SaveSearchListAPI(context);
    }

    /**
     * The body depends only on module_name, so repeated calls for the same module send identical
     * requests.
     */
    public void get_saveSearch_list(String URL, String module_name, final VolleyResponseListener listener) {
        String path = "/api/v1/get-savesearchlist";
        String url = URL + path;


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }


            Log.e( "get-savesearchlist ::", "response : " + response);


            listener.onResponse(response);

        }, error -> {
            Log.e("get-savesearchlist ::", " error = " + error);
            // The error is turned into a readable message and passed through the shared
            // authentication handling, and only then reported to the listener.
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            listener.onError(errorMessage);
        }) {
            @Override
            public byte[] getBody() {

                final Map<String, Object> name_value_list = new LinkedHashMap<>();
                // A plain HashMap is enough for the single outer key, while the inner linked map
                // gives {"rest_data":{"module_name":"X"}} for module X.
                final Map<String, Object> restData = new HashMap<>();

                name_value_list.put("module_name", module_name);

                restData.put("rest_data", name_value_list);
                Log.e( "get-savesearchlist ::", "request : " + new JSONObject(restData).toString());
                return new JSONObject(restData).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                gson.toJson(headers);


                return headers;
            }
        };

        // A 90 s timeout and one retry; with a backoff of 1 the retry waits up to 180 s, so a
        // failure is reported after about 270 s at worst.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));

        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        if (context != null) {
            requestQueue.add(stringRequest);
            // Tagged with the calling context, so cancelRequest with the same context cancels it
            // while it is still pending.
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
