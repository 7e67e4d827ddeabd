/*
 * Asks the server to generate a PDF for one Quotation record and passes the raw response text, or
 * a readable error message, to the caller's listener. The request is posted at high priority,
 * authorised with the stored login token. Its JSON body names the record and a preview flag. All
 * instances share one static queue built on an application context. Each request is tagged with
 * the calling context so cancelRequest can cancel it.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuotationPDF {
    final MySharedPreference myPreference;
    private final Context context;
    /**
     * This is a static field shared by every instance, although getInstance returns a new object
     * each time. The queue is built once, on the first send.
     */
    private static RequestQueue requestQueue;

    private QuotationPDF(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    public static QuotationPDF getInstance(Context context) {
        return new QuotationPDF(context);
    }


    /**
     * URL is the server base and gets /api/v1/pdf-generate appended; recordId and type travel only
     * in the body.
     */
    public void getQuotationPDF(String URL, String recordId, String type, final VolleyResponseListener listener) {

        String url_1 = String.valueOf(new StringBuilder(URL).append("/api/v1/pdf-generate"));


        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url_1, response -> {
            if (context != null) {
                Background.deleteCache(context);
            }

            Log.e( "pdf-generate", " response = " + response);
            listener.onResponse(response);
        }, error -> {
            // Unlike the response path, errors are only turned into a message and logged, with no
            // cache clearing or authentication handling here.
            String errorMessage = VolleyErrorHelper.getMessage(error, context);
            Log.e("pdf-generate", " error = " + errorMessage);
            listener.onError(errorMessage);
        }) {

            @Override
            public Priority getPriority() {
                // HIGH makes Volley dispatch this ahead of waiting NORMAL and LOW requests in the
                // same queue.
                return Request.Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .create();
                gson.toJson(headers);
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, Object> params = new LinkedHashMap<>();
                Map<String, Object> rest_data = new LinkedHashMap<>();
                Map<String, Object> name_value_list = new LinkedHashMap<>();


                name_value_list.put("id", recordId);
                name_value_list.put("preview", type);


                // Builds
                // {"rest_data":{"name_value_list":{"id":recordId,"preview":type},"module_name":"Quotation"}},
                // and the linked maps keep the keys in this insertion order in the JSON.
                rest_data.put("name_value_list", name_value_list);
                rest_data.put("module_name", "Quotation");

                params.put("rest_data", rest_data);

                Log.e( "pdf-generate", " request_DATA = " + new JSONObject(params).toString());
                return new JSONObject(params).toString().getBytes();
            }
        };

        // A 90000 ms timeout, one retry and a backoff of 1 mean the retry's timeout grows by 90000
        // × 1, so a slow server gets 90 s and then 180 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
        if (requestQueue == null) {
            if (context != null) {
                // Only the first send with a non-null context creates the queue; later instances
                // reuse it whatever their own context is.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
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
