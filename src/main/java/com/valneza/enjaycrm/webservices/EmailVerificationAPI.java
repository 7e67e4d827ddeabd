/*
 * Asks the server about an email address by posting it as rest_data.check_email to the
 * email-verify path under the stored login URL. A numeric status 200 with error_message shows a
 * warning dialog, when a context exists, and also sends the message to onError. Every other parsed
 * reply, and any reply that fails to parse, goes to onResponse. Network errors become readable
 * messages and are sent to onError after the authentication check. Requests go on one static
 * queue, created on the first send, and are tagged with the context for cancelRequest.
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

public class EmailVerificationAPI {

    /**
     * Static, shared by all instances, and built from the passed context on the first send.
     */
    public static RequestQueue requestQueue;
    final MySharedPreference myPreference;
    private final Context context;


    private EmailVerificationAPI(Context ctx){
        myPreference = MySharedPreference.getInstance(ctx);
        this.context = ctx;
    }

    public static EmailVerificationAPI getInstance(Context context){
        return new EmailVerificationAPI(context);
    }

    public void email_Verification(String email, final VolleyResponseListener volleyResponseListener){

        // The base URL is read from the LOGIN_URL preference each time this method runs.
        String url_rest = myPreference.getData("LOGIN_URL");
        String url = url_rest + "/api/v1/email-verify";

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, response -> {

            if (context != null) {
                Background.deleteCache(context);
            }
            Log.e("email-verify", " Response : " + response);

            try{

                JSONObject jsonObject  = new JSONObject(response);

                // Only the number 200 matches here. A string "200" or any other status takes the
                // else branch, and a missing status throws into the catch.
                if(jsonObject.get("status").equals(200)){
                    if (jsonObject.has("error_message")) {

                        // Unlike deleteRecord, this branch also reports through onError, so
                        // callers get a failure callback even when no dialog could be shown.
                        AlertDialogCustom.dismissDialog(context);
                        if ( context != null ) {
                            Utils.showAlertDialog(context,
                                    context.getResources().getString(R.string.warning),
                                    jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        }
                        volleyResponseListener.onError(jsonObject.getString("error_message"));
                    }else {
                        volleyResponseListener.onResponse(response);
                    }
                } else {
                    // Any other status goes to the listener, which shows it and stops its spinner.
                    volleyResponseListener.onResponse(response);
                }
            }catch (JSONException e){
                // Unreadable text is still passed on raw through onResponse.
                e.printStackTrace();
                volleyResponseListener.onResponse(response);
            }

        },

                error -> {

                Log.e("email-verify", " error : "+error);

                String result = VolleyErrorHelper.getMessage(error,context);
                Utils.ErrorHandle_Authenticated(result,context);
                volleyResponseListener.onError(result);
        }) {

            @Override
            public Map<String, String> getHeaders(){

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();

                Map<String,String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                header.put("Authorization", "Bearer "+ myPreference.getData("LOGIN_TOKEN"));

                gson.toJson(header);

                return header;
            }

            @Override
            public byte[] getBody(){
                // For an address e the body is {"rest_data":{"check_email":e}}.
                LinkedHashMap<String,Object> rest_data = new LinkedHashMap<>();
                rest_data.put("check_email",email);


                Map<String,Object> request_params = new HashMap<>();
                request_params.put("rest_data",rest_data);

                Log.e("email-verify", " request : " + new JSONObject(request_params));

                return new JSONObject(request_params).toString().getBytes();
            }
        };

        // Allows one retry: 90000 ms for the first attempt, then 180000 ms.
        int socketTimeOut = 90000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 1, 1.0f);
        jsonObjectRequest.setRetryPolicy(retryPolicy);


        if (requestQueue == null) {
            if (context != null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }

        if (context != null) {
            requestQueue.add(jsonObjectRequest);
            jsonObjectRequest.setTag(context);
        }

    }


    /**
     * Drops every request tagged with this context from the shared queue, and cancelled requests
     * deliver no callback.
     */
    public void cancelRequest(Context context){

        if(requestQueue!=null){
            if(context!=null){
                requestQueue.cancelAll(context);
            }
        }
    }


    public interface VolleyResponseListener {

        void onResponse(String response);
        void onError(String message);

    }
}
