/*
 * Sends mobile numbers and tag ids to the auto-responder endpoint, reading the server URL and
 * bearer token from stored preferences, and interprets the JSON reply itself. A status of 200
 * without an error_message goes to onResponse, while a 200 with an error_message is shown to the
 * user in a warning dialog instead. Any other status, a parse failure or a network error goes to
 * onError. All instances share one static queue, created by the first instance that sends, and
 * requests are tagged with the context for cancelRequest.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoResponderAPI {
    /**
     * Public and static, so every instance uses one queue; it stays null until the first send.
     */
    public static RequestQueue requestQueue;
    final MySharedPreference myPreference;
    private final Context context;

    /**
     * Private, so getInstance is the way to obtain an instance, and it builds a new one on every
     * call.
     */
    private AutoResponderAPI(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static AutoResponderAPI getInstance(Context context) {
        return new AutoResponderAPI(context);
    }

    public void GetAutoResponderAPI(ArrayList<String> mobile_number_array,
                                    ArrayList<String> tag_id_array,
                                    final AutoResponderAPI.VolleyResponseListener putServiceTaskListener) {
        // The base URL comes from the stored LOGIN_URL at call time, so this method takes no URL
        // argument.
        String url = myPreference.getData("LOGIN_URL") + "/api/v1/auto-responder";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    Log.e("auto-responder", " Response : " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // get throws JSONException when "status" is absent. equals(200) holds only
                        // for an Integer 200, so a string "200" or any other code is reported to onError as an
                        // error.
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                // context is non-null here because a request is queued only when
                                // it is; the dialog is dismissed before the warning alert, and the
                                // listener is not called on this path.
                                AlertDialogCustom.dismissDialog(context);
                                Utils.showAlertDialog(context, context.getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                putServiceTaskListener.onResponse(response);
                            }
                        } else {
                            // For status 500 with error_message "x" the listener gets "x"; without
                            // that key it gets the whole response text.
                            putServiceTaskListener.onError(jsonObject.optString("error_message", response));
                        }

                    } catch (JSONException e) {
                        // Non-JSON responses and a missing status are printed here and reported
                        // to the listener through onError.
                        e.printStackTrace();
                        putServiceTaskListener.onError(e.getMessage());
                    }
                }, error -> {
            Log.e("auto-responder", " error : " + error);
            String message = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(message, context);
            putServiceTaskListener.onError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                String body = gson.toJson(headers);
                return headers;
            }

            @Override
            public byte[] getBody() {
                // With numbers ["m1"] and tags ["t1","t2"] the body is
                // {"rest_data":{"module_name":"Tag","name_value_list":{"mobile_no":["m1"],"tag_id":["t1","t2"]}}};
                // the lists become JSON arrays.
                Map<String, Object> requests_array = new LinkedHashMap<>();
                requests_array.put("module_name", "Tag");
                LinkedHashMap<String, Object> make_rest_data = new LinkedHashMap<>();
                make_rest_data.put("mobile_no", mobile_number_array);
                make_rest_data.put("tag_id", tag_id_array);
                requests_array.put("name_value_list", make_rest_data);
                Map<String, Object> rest_data = new HashMap<>();
                rest_data.put("rest_data", requests_array);
                Log.e("auto-responder", " request : " + new JSONObject(rest_data));
                return new JSONObject(rest_data).toString().getBytes();
            }
        };
        // 90000 ms timeout and one retry; with multiplier 1.0, Volley raises the retry's timeout
        // to 180000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        if (requestQueue == null && context != null) {
            // Created from the sending instance's own context with no lock; later instances reuse
            // it.
            requestQueue = Volley.newRequestQueue(context);
        }

        // A null context sends nothing, and no callback runs.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }

    }

    public void cancelRequest(Context context) {
        // Because the queue is static, any instance can cancel once some instance has sent;
        // cancelAll removes the requests whose tag is this context.
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }

}
