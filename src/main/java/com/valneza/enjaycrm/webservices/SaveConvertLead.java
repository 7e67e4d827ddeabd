/*
 * Saves a lead conversion on the server and passes the raw response, or a readable error message,
 * to the caller's listener. The module name, lead id and field values are posted together as one
 * JSON request. Errors also pass through the shared authentication handling first. All instances
 * share one public static queue created from the first non-null context. Each request is tagged
 * with that call's context so cancelRequest can cancel it.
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

public class SaveConvertLead {
    private final Context context;
    final MySharedPreference myPreference;
    public static RequestQueue requestQueue;

    private SaveConvertLead(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static SaveConvertLead getInstance(Context context) {
        return new SaveConvertLead(context);
    }

    /**
     * URL is the server base, while module_name, lead_id and name_value_list go only into the
     * body.
     */
    public void get_saveConvertLead(String URL, String module_name, String lead_id, Map<String, Object> name_value_list, final VolleyResponseListener listener) {
        final String path = "/api/v1/save-convert-lead";
        final String url = URL + path;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }


            Log.e( "save-convert-lead ::", "response : " + response);


            listener.onResponse(response);

        }, error -> {
            Log.e("save-convert-lead ::", " error = " + error);
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            listener.onError(errorMessage);
        }) {
            @Override
            public byte[] getBody() {

                final Map<String, Object> request = new LinkedHashMap<>();
                final Map<String, Object> restData = new LinkedHashMap<>();

                // Body shape, keys in insertion order:
                // {"rest_data":{"module_name":...,"id":lead_id,"name_value_list":{...}}}, with the
                // caller's map nested as a JSON object.
                restData.put("module_name", module_name);
                restData.put("id", lead_id);
                restData.put("name_value_list", name_value_list);
                request.put("rest_data", restData);


                Log.e( "save-convert-lead", "request : " + new JSONObject(request).toString());
                // The body is rebuilt from the captured arguments each time Volley asks for it, so
                // changes the caller makes to name_value_list before the send show up in it.
                return new JSONObject(request).toString().getBytes();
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

        // A 90 s first attempt and one retry at 180 s, because a backoff multiplier of 1 adds the
        // current timeout again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));

        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        // With a null context nothing is queued and the listener is never called.
        if (context != null) {
            requestQueue.add(stringRequest);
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
