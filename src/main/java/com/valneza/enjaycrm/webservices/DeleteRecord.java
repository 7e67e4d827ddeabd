/*
 * Deletes one record, named by module and id, through the setentry-delete path under a given
 * server base. The reply is parsed. A numeric status 200 with error_message is shown as a warning
 * dialog and not passed on, while every other reply, including unparsable text, reaches
 * onResponse. Network errors become readable messages, go through the authentication check, and
 * are sent to onError. Requests use one static queue created on the first send and are tagged with
 * the context for cancelRequest.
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
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRecord {
    final MySharedPreference myPreference;
    /**
     * Static and built from the passed context, not the application context, by whichever instance
     * sends first.
     */
    public static RequestQueue requestQueue;
    private final Context context;

    private DeleteRecord(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static DeleteRecord getInstance(Context context) {
        return new DeleteRecord(context);
    }

    public void deleteRecord(String url_rest, final String module_name, final String id, final VolleyResponseListener volleyResponseListener) {

        String url = url_rest + "/api/v1/setentry-delete";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            if ( context != null ) {
                Background.deleteCache(context);
            }

            Log.e("DeleteRecord", module_name + " Response : " + response);

            try{

                // A reply that is not JSON, or has no status, throws JSONException here and is
                // handled by the catch below.
                JSONObject jsonObject  = new JSONObject(response);

                // A numeric 200 that carries error_message shows that message in a warning dialog
                // instead of calling the listener. Every other reply goes to onResponse, whose
                // callers check the status themselves.
                if(jsonObject.get("status").equals(200)){
                    if (jsonObject.has("error_message")) {
                        // dismissDialog runs first. Then the warning dialog shows the reply's
                        // error_message under the warning title, and neither listener method is
                        // called.
                        AlertDialogCustom.dismissDialog(context);
                        Utils.showAlertDialog(context,
                                context.getResources().getString(R.string.warning),
                                jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");

                    }
                    else{
                        volleyResponseListener.onResponse(response);

                    }
                }
                else{
                    volleyResponseListener.onResponse(response);
                }

            }catch (JSONException e){
                // The raw text still goes to onResponse, so the caller always gets a callback when
                // the reply cannot be read.
                e.printStackTrace();
                volleyResponseListener.onResponse(response);

            }

        },

                error -> {

                    Log.e("DeleteRecord", module_name + " error : " + error);

                    String result = VolleyErrorHelper.getMessage(error, context);
                    Utils.ErrorHandle_Authenticated(result, context);
                    volleyResponseListener.onError(result);

                }) {

            @Override
            public Map<String, String> getHeaders() {

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();

                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                header.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                gson.toJson(header);

                return header;
            }

            @Override
            public byte[] getBody() {

                // Example: module "Leads" and id "42" give the body
                // {"rest_data":{"module_name":"Leads","id":"42"}}.
                LinkedHashMap<String, Object> rest_data = new LinkedHashMap<>();
                rest_data.put("module_name", module_name);
                rest_data.put("id", id);

                Map<String, Object> request_params = new HashMap<>();
                request_params.put("rest_data", rest_data);
                Log.e("DeleteRecord", module_name + " request : " + new JSONObject(request_params).toString());

                return new JSONObject(request_params).toString().getBytes();
            }
        };

        // Allows one retry, with 90000 ms for the first attempt and 180000 ms for the second.
        int socketTimeOut = 90000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);


        // With a null context the queue is not built and the request is never sent.
        if ( requestQueue == null ) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }

        if ( context != null ) {
            requestQueue.add(stringRequest);
            stringRequest.setTag(context);
        }

    }

    public void cancelRequest(Context context) {

        // Cancels every request tagged with this context, and a cancelled request delivers neither
        // callback.
        if ( requestQueue != null && context != null ) {
            requestQueue.cancelAll(context);
        }

    }

    public interface VolleyResponseListener {
        void onResponse(String response);
        void onError(String message);
    }
}
