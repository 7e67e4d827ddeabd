/*
 * Fetches one record's details. get_entry posts a rest_data object to the getentry-detail endpoint
 * of urlNewC, holding action "show", the module name, the record id and the fields to select. It
 * hands the reply string or an error message to a VolleyResponseListener. For the Email module it
 * sends a fixed set of related lists instead of the caller's. Requests go on one static queue that
 * every instance shares and that is built lazily from the application context. Each request is
 * tagged with the instance's context and also kept in sentRequests, so cancelRequest drops
 * requests by tag and Req_Cancel drops them by identity.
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
import com.valneza.enjaycrm.activity.create.ConvertLeadActivity;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetEntry {
    final MySharedPreference myPreference;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Static, so every instance, whatever its context, sends through the same queue.
     */
    private static RequestQueue sharedRequestQueue;
    /**
     * Holds every request this instance has queued; Req_Cancel matches against it by reference.
     */
    private final List<Request<?>> sentRequests = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls build only one queue.
     */
    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    private GetEntry(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * Each call returns a fresh instance, so sentRequests covers only what that caller sent.
     */
    public static GetEntry getInstance(Context context) {
        return new GetEntry(context);
    }

    public void get_entry(String urlOldC, String urlNewC, String Module_name, String
            record_id, List<String> select_fields, ArrayList<HashMap<String, Object>> select_relate_fields1,
                          final VolleyResponseListener listener) {
        String url = urlNewC + "/api/v1/getentry-detail";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    Log.e("get_entry", Module_name + " response = " + response);

                    listener.onResponse(response);
                }, error -> {
            Log.e("get_entry", Module_name + " error : " + String.valueOf(error));
            String message = VolleyErrorHelper.getMessage(error, context);
            Utils.ErrorHandle_Authenticated(message, context);
            listener.onError(message);
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                header.put("Accept", "application/json");
                // The token is read each time Volley asks for headers.
                header.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                new GsonBuilder().disableHtmlEscaping().create().toJson(header);
                return header;
            }

            @Override
            public byte[] getBody() {
                Map<String, Object> request_params = new LinkedHashMap<>();
                request_params.put("action", "show");
                request_params.put("module_name", Module_name);
                request_params.put("id", record_id);
                // select_fields passes through Utility.getUniqueArrayList before it is sent.
                request_params.put("select_fields", Utility.getUniqueArrayList(select_fields));

                // For Email, select_relate_fields1 is ignored and three fixed relations are sent:
                // notes, emails_recipients and emails_events. Each is sent as {"name":...,
                // "value":[field names]}.
                if ("Email".equals(Module_name)) {
                    List<Object> list = new ArrayList<>();

                    LinkedHashMap<String, Object> notes = new LinkedHashMap<>();
                    notes.put("name", "notes");
                    List<String> strings = new ArrayList<>();
                    strings.add("name");
                    strings.add("description");
                    strings.add("filename");
                    strings.add("id");
                    strings.add("assigned_user_id");
                    notes.put("value", strings);

                    LinkedHashMap<String, Object> email_recipients = new LinkedHashMap<>();
                    email_recipients.put("name", "emails_recipients");

                    List<String> recipients = new ArrayList<>();
                    recipients.add("to_email");
                    recipients.add("receipient_type");
                    recipients.add("last_event_status");
                    recipients.add("deliver_status");
                    recipients.add("last_event_date");
                    recipients.add("opened");
                    recipients.add("clicked");
                    recipients.add("mark_as_spam");
                    recipients.add("unsubscribed");

                    email_recipients.put("value", recipients);

                    LinkedHashMap<String, Object> email_events = new LinkedHashMap<>();
                    email_events.put("name", "emails_events");

                    List<String> events = new ArrayList<>();
                    events.add("time_stamp");
                    events.add("email");
                    events.add("clicked_url");
                    events.add("event");


                    email_events.put("value", events);

                    list.add(notes);
                    list.add(email_recipients);
                    list.add(email_events);

                    request_params.put("select_relate_fields", list);
                } else {
                    // Other modules send the caller's list as given, so an empty list goes out as
                    // [].
                    if (select_relate_fields1.isEmpty()) {
                        request_params.put("select_relate_fields", new ArrayList<>());
                    }
                    request_params.put("select_relate_fields", select_relate_fields1);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("rest_data", request_params);
                Log.e("get_entry", Module_name + " request = " + new JSONObject(map));
                return new JSONObject(map).toString().getBytes();
            }
        };

        // ConvertLeadActivity gets one extra retry
        int i = 1;
        // Example: from ConvertLeadActivity the tries use timeouts of 90 s, 180 s and 360 s,
        // because backoff multiplier 1 doubles each timeout; elsewhere only the first two tries
        // run.
        if (context != null && context instanceof ConvertLeadActivity) {
            i = 2;
        }

        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, i, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);

        if (requestQueue == null && context != null) {
            // The instance field is filled from the shared queue on the first send with a context.
            requestQueue = sharedQueue(context);
        }

        if (context != null) {
            requestQueue.add(postRequest);
            // Kept so that Req_Cancel can later cancel this request by identity, whatever its tag.
            sentRequests.add(postRequest);
            postRequest.setTag(context);
        }

    }

    /**
     * Does nothing before this instance's first send. After that it cancels any request on the
     * shared queue tagged with exactly this context, from any instance.
     */
    public void cancelRequest(Context context) {
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    /**
     * Cancels every request this instance has sent, whatever its tag, and always returns false.
     * The queue exists only after get_entry has run with a non-null context.
     */
    public boolean Req_Cancel() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return sentRequests.contains(request);
            }
        });
        return false;
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }

}
