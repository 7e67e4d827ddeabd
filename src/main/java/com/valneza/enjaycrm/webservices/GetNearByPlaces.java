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

public class GetNearByPlaces {

    String URL1;
    public StringRequest stringRequest;
    public RequestQueue requestQueue;
    private final Context context;

    private static RequestQueue sharedRequestQueue;

    final MySharedPreference myPreference;

    private GetNearByPlaces(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * Each call returns a new instance; all instances send through one lazily created queue, so
     * cancelRequest reaches requests tagged with the given context from any instance.
     */
    public static GetNearByPlaces getInstance(Context context) {
        return new GetNearByPlaces(context);
    }

    /**
     * Each attempt waits up to 90 s, and the 1.0 backoff multiplier keeps that timeout the same on
     * every retry. The request is tagged with this instance's context so cancelRequest can find
     * it.
     */
    public void get_nearby_places(final double latitude, final double longitude, final String api_key, final Request.Priority priority, final VolleyResponseListener VolleyResponseListener) {

        // The search radius is fixed at 1500 m. Coordinates are concatenated as doubles, so 12.5,
        // 77.25 becomes "location=12.5,77.25".
        URL1 = placesBaseUrl(myPreference) + "nearbysearch/json?location=" + latitude + "," + longitude + "&radius=" + 1500 + "&key=" + api_key;
        stringRequest = new StringRequest(Request.Method.GET, URL1, response -> {
            // This runs on every successful response, before the listener is notified.
            Background.deleteCache(context);
            Log.e("get_nearby_places ::", "Response  = " + response);
            VolleyResponseListener.onResponse(response);
        }, error -> {
            //display the error message from the app Volley error listener
            String msg = VolleyErrorHelper.getMessage(error, context);
            // This runs before the caller's onError, which gets the same message.
            Utils.ErrorHandle_Authenticated(msg, context);
            VolleyResponseListener.onError(msg);
        }) {
            public Priority getPriority() {
                return priority;
            }
        };

        //add the time out interval
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0F));

        if (requestQueue == null)
            //use the requestQueue shared by all instances, bound to the application context
            requestQueue = sharedQueue(context);

        //add the stringRequest to the request queue
        requestQueue.add(stringRequest);

        //add tag to the request
        stringRequest.setTag(context);
    }

    private static synchronized RequestQueue sharedQueue(Context context) {
        if (sharedRequestQueue == null)
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sharedRequestQueue;
    }

    /**
     * Base address of the places service: the "PLACES_API_URL" setting when set, else the public
     * service.
     */
    static String placesBaseUrl(MySharedPreference myPreference) {
        String url = myPreference.getData("PLACES_API_URL");
        return url == null || url.isEmpty() ? "https://maps.googleapis.com/maps/api/place/" : url;
    }

    /**
     * This only matches requests tagged with the context passed to getInstance.
     */
    public void cancelRequest(Context tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public interface VolleyResponseListener {
        void onError(String message);

        void onResponse(String response);
    }
}
