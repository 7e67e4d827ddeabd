/*
 * Sends the notification requests to the server: a paged list, marking one notification read,
 * marking all read, and an unread fetch used for a count. The list and count calls use the stored
 * LOGIN_URL, while both mark calls use SITE_URL. Each builds a POST whose JSON body is nested
 * under rest_data, with the stored login token in the headers, and sends it through the shared
 * queue. The raw response or an error message goes back through VolleyResponseListener, after the
 * cache is cleared for any non-empty response. Nothing is sent when the constructor context is
 * null.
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
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds a strong reference to the given context. All instances share one request queue, created
 * on first use.
 */
public class NotificationAPI {

    final MySharedPreference myPreference;
    /**
     * Per-instance handle to the shared queue, filled on the first send.
     */
    private RequestQueue requestQueue;
    private static RequestQueue sharedQueue;
    private final Context context;

    /**
     * Synchronized so that concurrent first calls build only one queue. Building it from the
     * application context keeps the queue from holding an activity.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }
    public NotificationAPI(Context context)
    {
        this.myPreference= MySharedPreference.getInstance(context);
        this.context = context;

    }

    /**
     * Returns a new object on each call. Only the queue is shared between instances.
     */
    public static NotificationAPI getInstance(Context context)
    {
        return new NotificationAPI(context);
    }


    /**
     * The page number goes in the query string. Module, read filter, search term and the requested
     * fields go in the body, and max_result is recomputed when the body is built.
     */
    public void getNotificationList(final String module_name, final String read_at, final String search_query, final List<String> select_fields, final int page, VolleyResponseListener listener) {

        final String urlGetNotificationList = myPreference.getData("LOGIN_URL") + "/api/v1/notification-list?page=" + page;
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlGetNotificationList,
                response -> {

                    Log.e("notification-list", " response : " + response);
                    // A null or empty response skips the cache clear but still reaches the
                    // listener.
                    if (response != null && !response.isEmpty() ) {
                        if (context != null) {
                            Background.deleteCache(context);
                        }
                    }
                    listener.onResponse(response);
                }, error -> {
                    String message = VolleyErrorHelper.getMessage(error, context);
                    // Only this list call passes the error message to
                    // Utils.ErrorHandle_Authenticated, and it does so before the listener sees it.
                    Utils.ErrorHandle_Authenticated(message, context);
                    listener.onError(message);
        }) {
            @Override
            public byte[] getBody() {
                LinkedHashMap<String, Object> body = new LinkedHashMap<>();
                // Assigns the shared Constant.MAX_RESULT as a side effect, so other readers of
                // that field see the fresh count.
                Constant.MAX_RESULT = Utils.getMaxResultCount(context);
                body.put("module_name", module_name);
                body.put("max_result", Constant.MAX_RESULT);
                body.put("read_at", read_at);
                body.put("search_term", search_query);



                // The field list is nested under name_value_list, as in the other request bodies
                // here.
                Map<String, Object> bodyNameValueList = new HashMap<>();

                bodyNameValueList.put("select_fields", select_fields);
                body.put("name_value_list", bodyNameValueList);

                Map<String, Object> repos_data = new HashMap<>();
                repos_data.put("rest_data", body);
                Log.e("notification-list", " request : " + new JSONObject(repos_data).toString());
                return new JSONObject(repos_data).toString().getBytes();

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));


                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(params);

                return params;
            }


        };

        // Allows a 90-second timeout per attempt, with Volley's default retry count and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The context check keeps getSharedQueue from being called with null. Later calls on this
        // object reuse the cached handle.
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }

    }
    /**
     * Posts {rest_data:{module_name, flag, name_value_list:{is_read, id}}} for one notification to
     * SITE_URL + /api/v1/mark-as-read.
     */
    public void editNotificationStatus(final String id, final String module_name, final String is_read, VolleyResponseListener listener) {
        final String urlEditNotificationStatus = myPreference.getData("SITE_URL") + "/api/v1/mark-as-read";
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlEditNotificationStatus, response -> {

            Log.e("notif mark as read", " response : " + response);
            if (response != null && !response.isEmpty()) {
                if(context != null) {
                    Background.deleteCache(context);
                }
            }
            listener.onResponse(response);

        }, error -> {

            listener.onError(VolleyErrorHelper.getMessage(error,context ));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");

                params.put("Authorization", "Bearer " +  myPreference.getData("LOGIN_TOKEN"));

                return params;
            }

            @Override
            public byte[] getBody() {
                HashMap<String, Object> body = new HashMap<>();
                HashMap<String, Object> name_value_list = new HashMap<>();
                HashMap<String, Object> repos_data = new HashMap<>();
                name_value_list.put("is_read", is_read);

                name_value_list.put("id", id);

                body.put("module_name", module_name);
                // An empty flag together with the given id is what separates this body from
                // notificationMarkAsAllRead. That method sends the caller's flag and an empty id
                // to the same endpoint.
                body.put("flag", "");
                body.put("name_value_list", name_value_list);


                repos_data.put("rest_data", body);
                Log.e("notif mark as read", " request : " + new JSONObject(repos_data).toString());

                return new JSONObject(repos_data).toString().getBytes();
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }
        // Tagged with this object: the inbox cancels its context's requests when the record opened
        // from the row covers it, and the mark must still land.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(this);
        }


    }
    /**
     * Uses the same endpoint and body shape as editNotificationStatus, with the caller's flag and
     * an empty id. The request is tagged with the context, so cancelling that context cancels it.
     */
    public void notificationMarkAsAllRead(final String module_name, final String flag, final String is_read, VolleyResponseListener listener) {
        final String urlNotificationMarkAsRead = myPreference.getData("SITE_URL") + "/api/v1/mark-as-read";
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlNotificationMarkAsRead, response -> {

            Log.e("notif mark as all read", " response : " + response);
            if (response != null && !response.isEmpty()) {
                if(context != null) {

                    Background.deleteCache(context);
                }
            }
            listener.onResponse(response);

        }, error -> {

            listener.onError(VolleyErrorHelper.getMessage(error,context ));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");

                params.put("Authorization", "Bearer " +  myPreference.getData("LOGIN_TOKEN"));

                return params;
            }

            @Override
            public byte[] getBody() {
                HashMap<String, Object> body = new HashMap<>();
                HashMap<String, Object> name_value_list = new HashMap<>();
                HashMap<String, Object> repos_data = new HashMap<>();
                name_value_list.put("is_read", is_read);

                name_value_list.put("id", "");

                body.put("module_name", module_name);
                body.put("flag", flag);
                body.put("name_value_list", name_value_list);


                repos_data.put("rest_data", body);
                Log.e("notif mark as all read", "request : " + new JSONObject(repos_data).toString());

                return new JSONObject(repos_data).toString().getBytes();
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }
    }

    /**
     * Fetches page 1 of unread Notification records with a fixed field list. The raw response is
     * handed to the listener, which has to derive the count from it.
     */
    public void getNotificationCount(final VolleyResponseListener listener) {

        final String urlGetCountSalesFunnelChart = myPreference.getData("LOGIN_URL") + "/api/v1/notification-list?page=1";
        StringRequest postRequest = new StringRequest(Request.Method.POST, urlGetCountSalesFunnelChart,
                response -> {
                    if (response != null && !response.isEmpty()) {
                        if(context != null) {
                            Background.deleteCache(context);
                        }
                    }
                    listener.onResponse(response);

                }, 	error -> {

            listener.onError(VolleyErrorHelper.getMessage(error,context ));
        }) {
            // HIGH priority lets Volley take this request ahead of NORMAL requests waiting in the
            // shared queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
            @Override
            public byte[] getBody() {
                LinkedHashMap<String, Object> body = new LinkedHashMap<>();
                // Updates Constant.MAX_RESULT, even though this body sends a fixed maximum of 500.
                Constant.MAX_RESULT = Utils.getMaxResultCount(context);
                body.put("module_name", "Notification");
                body.put("max_result", 500);
                body.put("read_at", "unread");
                body.put("search_term", "");



                List<String> selectFieldList = new ArrayList<>();

                selectFieldList.add("id");
                selectFieldList.add("title");
                selectFieldList.add("module_name");
                selectFieldList.add("record_id");
                selectFieldList.add("created_at");
                selectFieldList.add("updated_at");
                selectFieldList.add("read_at");

                Map<String, Object> bodyNameValueList = new HashMap<>();
                bodyNameValueList.put("select_fields", selectFieldList);

                body.put("name_value_list", bodyNameValueList);

                Map<String, Object> repos_data = new HashMap<>();
                repos_data.put("rest_data", body);

                return new JSONObject(repos_data).toString().getBytes();

            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));


                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(params);

                return params;
            }


        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (requestQueue == null && context != null) {
            requestQueue = getSharedQueue(context);
        }
        if (context != null) {
            requestQueue.add(postRequest);
            // Tagged with the context, so an inbox that cancels its context's requests also drops
            // this count fetch.
            postRequest.setTag(context);
        }


    }

    /**
     * Only requests tagged with this same context are cancelled. Every request here but the single
     * mark is tagged with the constructor context.
     */
    public void cancelRequest(Context context)
    {
        if(requestQueue != null && context != null)
            requestQueue.cancelAll(context);


    }
    /**
     * Callbacks arrive on the main thread. onError receives the message from VolleyErrorHelper,
     * not the raw VolleyError.
     */
    public interface VolleyResponseListener {
        void onResponse(String response);

        void onError(String message);
    }
}
