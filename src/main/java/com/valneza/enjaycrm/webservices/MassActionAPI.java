/*
 * Runs a mass action on records of one module through the CRM site's mass-action endpoint.
 * get_mass_action only builds and queues the JSON POST and passes the raw reply or an error
 * message to any listener. setMassActionAPI reads SITE_URL from preferences, sends at HIGH
 * priority and interprets the reply itself, showing dialogs or a snackbar. Requests go through one
 * queue, shared by all instances and created lazily from the application context.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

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
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MassActionAPI {
    public RequestQueue requestQueue;
    final MySharedPreference myPreference;
    private final Context context;

    private MassActionAPI(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static MassActionAPI getInstance(Context context) {
        return new MassActionAPI(context);
    }

    /**
     * relMain is used only as the anchor view for the success snackbar. Every outcome below calls
     * AlertDialogCustom.dismissDialog before showing anything else.
     */
    public void setMassActionAPI(String moduleName, Map<String, Object> name_value_list, RelativeLayout relMain) {

        get_mass_action(myPreference.getData("SITE_URL"), moduleName, name_value_list, Request.Priority.HIGH, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(context);
                // The message was already converted in get_mass_action's error listener. It passes
                // through the String overload of getMessage again before Utils.ErrorHandling
                // receives it.
                String msg = VolleyErrorHelper.getMessage(message, context);
                Utils.ErrorHandling(context, msg);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // get returns an Integer for a JSON number, so only a numeric 200 matches.
                        // {"status":200} passes, while {"status":"200"} goes to the else branch,
                        // and a missing status key throws JSONException into the catch.
                        if (jsonObject.get("status").equals(200)) {
                            AlertDialogCustom.dismissDialog(context);
                            // A 200 reply carrying error_message is still shown as a warning
                            // dialog and not as success.
                            if (jsonObject.has("error_message")) {
                                Utils.showAlertDialog(context, context.getResources().getString(R.string.warning), jsonObject.optString("error_message"), "MESSAGE_ERROR_TYPE");
                            } else {
                                // For {"status":200,"message":"3 records updated"} that text is
                                // shown. A blank or absent message shows nothing, and a duration
                                // of 0 is Snackbar.LENGTH_LONG.
                                if (!jsonObject.optString("message").trim().isEmpty())
                                    Snackbar.make(relMain, jsonObject.optString("message"), 0).show();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(context);
                            // Any other status becomes the dialog title, so {"status":401} gives a
                            // dialog titled "401" with the generic error text.
                            Utils.showAlertDialog(context, String.valueOf(jsonObject.get("status")), context.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }

                    } catch (JSONException e) {
                        // Reply text that is not JSON also ends here, because the JSONObject
                        // constructor throws.
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(context);
                        Utils.showAlertDialog(context, context.getString(R.string.error), context.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    // A null or empty reply skips parsing and shows the empty-response error.
                    AlertDialogCustom.dismissDialog(context);
                    Utils.showAlertDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * The reply goes to the listener unparsed. The caller picks the priority that getPriority
     * returns to Volley.
     */
    public void get_mass_action(String site_url, final String module_name, final Map<String, Object> name_value_list, final Request.Priority priority, final VolleyResponseListener VolleyResponseListener) {

        String REQUEST_URL = site_url + "/api/v1/mass-action";

        // Make a Json request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_URL, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }
            Log.e("mass-action", " response = " + response);
            VolleyResponseListener.onResponse(response);
        }, error -> {
            Log.e("mass-action", " error = " + error);
            String msg = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(msg, context);
            VolleyResponseListener.onError(msg);
        }) {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public byte[] getBody() {
                // The body sent is {"rest_data":{"module_name":…,"name_value_list":{…}}}. The
                // caller's map becomes a nested JSON object.
                Map<String, Object> LoginRequest = new LinkedHashMap<>();
                LoginRequest.put("module_name", module_name);
                LoginRequest.put("name_value_list", name_value_list);
                Map<String, Object> final_data = new HashMap<>();
                final_data.put("rest_data", LoginRequest);
                Log.e("mass-action", " request : " + new JSONObject(final_data).toString());
                return new JSONObject(final_data).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                // The token is read when Volley asks for headers, so it is the stored value at
                // send time.
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String con = gson.toJson(params);
                return params;
            }
        };

        //add the time out interval
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0F));

        // The timeout is 90000 ms with Volley's default of one retry and backoff 1.0, so the retry
        // waits 180000 ms. The shared queue is cached in this instance's field.
        if (requestQueue == null) {
            //create a requestQueue object with current context
            if (context != null) {
                requestQueue = getSharedQueue(context);
            }
        }

        // With a null context the request is never queued, so neither listener method runs and no
        // dialog is dismissed.
        if (context != null) {
            //add the stringRequest to the request queue
            requestQueue.add(stringRequest);
            //add tag to the request
            stringRequest.setTag(context);
        }
    }

    /**
     * This is static because getInstance returns a new object on every call. The synchronized
     * getter below creates the queue only once.
     */
    private static RequestQueue sharedQueue;

    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * This cancels pending requests tagged with this context in the shared queue, including those
     * queued by other instances. A null tag, or a queue not yet created, does nothing.
     */
    public void cancelRequest(Context tag) {
        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
