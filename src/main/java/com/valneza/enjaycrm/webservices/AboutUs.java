/*
 * Sends an authenticated POST with no body to the about-us endpoint and passes the raw response
 * text, or a translated error message together with the VolleyError, to the caller's listener.
 * about_us builds the request and, on this instance's first send, attaches the instance to a queue
 * shared by the whole class. It tags the request with the context so cancelRequest can drop it.
 */
package com.valneza.enjaycrm.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class AboutUs {

    private final Context context;
    /**
     * Created lazily by sharedQueue and reused by every instance; requestQueue points at it only
     * after this instance's first send.
     */
    private static RequestQueue sharedRequestQueue;
    private RequestQueue requestQueue;
    final MySharedPreference mySharedPreference;

    public AboutUs(Context context) {
        mySharedPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * Each call builds a new instance whose queue starts out null; all instances then use one
     * shared queue, so cancelRequest reaches requests with that tag sent through any instance.
     */
    public static AboutUs getInstance(Context context) {
        return new AboutUs(context);
    }

    public void about_us(String mUrl, final VolleyResponseListener putServiceTaskListener) {

        String url = mUrl + "/api/v1/about-us";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.e("about-us", " Response : " + response);
                    if (context != null) {
                        Background.deleteCache(context);
                    }
                    putServiceTaskListener.onResponse(response);

                }, error -> {
            Log.e("about-us", "error: " + error);
            String message = VolleyErrorHelper.getMessage(error, context);
            // Runs before the listener's onError and receives the same translated message.
            Utils.ErrorHandle_Authenticated(message,context);
            putServiceTaskListener.onError(message, error);
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // Read each time Volley asks for headers, so the token stored at send time is
                // used, not the one present when about_us was called.
                headers.put("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"));
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getParams is not overridden, so Volley's default finds no parameters and the
                // request goes out without a body.
                return super.getBody();
            }
        };
        // 90000 ms timeout, one retry, multiplier 1.0: Volley adds the current timeout times the
        // multiplier, so the retry waits up to 180000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        if (requestQueue == null && context != null) {
            requestQueue = sharedQueue(context);
        }
        // A null context queues nothing, so neither listener callback ever fires.
        if (context != null) {
            requestQueue.add(postRequest);
            postRequest.setTag(context);
        }

    }

    /**
     * Cancels only the requests on the shared queue whose tag equals the given context.
     */
    public void cancelRequest(Context context) {
        if (requestQueue != null && context != null) {
            requestQueue.cancelAll(context);
        }
    }

    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sharedRequestQueue == null) {
            // Built from the application context rather than the caller's; the method is
            // synchronized so two concurrent first calls cannot create two queues.
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    public interface VolleyResponseListener {
        void onError(String message, VolleyError error);

        void onResponse(String response);
    }
}
