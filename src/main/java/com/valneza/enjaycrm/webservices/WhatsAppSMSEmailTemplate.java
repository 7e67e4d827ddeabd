/*
 * Posts a template request with a template id, module name and record id to an API path named by
 * the caller, and passes the raw response, or an error message, to the caller's listener.
 * getTemplateDescription builds one of two body shapes depending on the API name, applies the
 * caller's priority and queues the request on a static queue shared by all instances. Requests are
 * tagged with the context so cancelRequest can cancel those still pending for it.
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WhatsAppSMSEmailTemplate {
    /**
     * Per-instance reference to the shared queue, set on the first send; cancelRequest does
     * nothing before that.
     */
    public RequestQueue requestQueue;
    private static RequestQueue sharedQueue;
    final MySharedPreference myPreference;
    private final Context context;

    private WhatsAppSMSEmailTemplate(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static WhatsAppSMSEmailTemplate getInstance(Context context) {
        return new WhatsAppSMSEmailTemplate(context);
    }

    /**
     * Unlike calls that read the base URL from preferences, this one takes it from the caller;
     * template_type is sent only for "get-template".
     */
    public void getTemplateDescription(String LOGIN_URL, String api_name,
                                       String template_id, String module_name,
                                       String record_id,String template_type,
                                       Request.Priority priority,
                                       WhatsAppSMSEmailTemplate.VolleyResponseListener listener) {

        String url = LOGIN_URL + "/api/v1/"+api_name;

        StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }
            Log.e("template_detail", " response = " + response);
            // The listener receives the body unparsed and must interpret any status fields itself.
            listener.onResponse(response);

        }, error -> {
            Log.e("template_detail", " error = " + error);
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(errorMessage, context);
            // The listener receives only the readable message, after ErrorHandle_Authenticated has
            // seen it; the VolleyError itself is not passed on.
            listener.onError(errorMessage);

        }) {
            // Returning the caller's priority lets Volley dispatch this request ahead of or behind
            // other queued requests.
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                gson.toJson(params);
                return params;
            }



            @Override
            public byte[] getBody() {

                Map<String, Object> jsonParams = new HashMap<>();
                // For "get-template" the four fields are wrapped in a one-element array under
                // rest_data, for example
                // {"rest_data":[{"type":"sms","template_id":"7","module_name":"Leads","record_id":"9"}]}.
                // Any other api_name sends template_id, module_name and record_id flat at the top
                // level, without the type.
                if("get-template".equals(api_name)){
                    List<Map<String, Object>> restData = new ArrayList<>();
                    Map<String, Object> name_value_list = new HashMap<>();
                    name_value_list.put("type",template_type);
                    name_value_list.put("template_id",template_id);
                    name_value_list.put("module_name",module_name);
                    name_value_list.put("record_id",record_id);
                    restData.add(name_value_list);

                    jsonParams.put("rest_data",restData);
                }else {
                    jsonParams.put("template_id",template_id);
                    jsonParams.put("module_name",module_name);
                    jsonParams.put("record_id",record_id);
                }

                Log.e("template_detail", " Request : " + new JSONObject(jsonParams).toString());
                return new JSONObject(jsonParams).toString().getBytes();
            }


        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue is shared by all instances. With a null context nothing is sent and the
        // listener is never called.
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }


        if (context != null) {
            requestQueue.add(strReq);
            strReq.setTag(context);
        }

    }

    /**
     * Synchronized so that concurrent first calls still create one queue, built from the
     * application context.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /*
     * cancel volley request with context
     * */
    @SuppressWarnings("unused")
    public void cancelRequest(Context context) {
        // Cancels only queued or running requests tagged with this same context object.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    /**
     * The caller supplies this to receive either the raw response string or the error message.
     */
    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }

}
