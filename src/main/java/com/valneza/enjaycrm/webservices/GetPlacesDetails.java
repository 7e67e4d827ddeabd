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

public class GetPlacesDetails {

    public RequestQueue requestQueue;
    private static RequestQueue sharedQueue;
    private final Context context;

    final MySharedPreference myPreference;

    private GetPlacesDetails(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        this.context = context;
    }

    /**
     * Each call returns a new instance. All instances share one request queue, and cancelRequest
     * cancels the requests tagged with the given context.
     */
    public static GetPlacesDetails getInstance(Context context) {
        return new GetPlacesDetails(context);
    }

    private static synchronized RequestQueue obtainQueue(Context context) {
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sharedQueue;
    }

    /**
     * Each attempt waits up to 90 s, and the 1.0 multiplier keeps the timeout fixed across
     * Volley's retries. The request is tagged with this instance's context for cancelRequest.
     */
    public void get_place_details(final String place_id, final String api_key, final Request.Priority priority, final VolleyResponseListener VolleyResponseListener) {

        // Only address_component, name, formatted_address and geometry are requested. place_id and
        // api_key are inserted exactly as given.
        String REQUEST_URL = GetNearByPlaces.placesBaseUrl(myPreference) + "details/json?placeid=" + place_id + "&fields=address_component,name,formatted_address,geometry&key=" + api_key;

        // the API key is kept out of the log
        Log.e("get_place_details", "Request place_id = " + place_id);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, REQUEST_URL, response -> {
            // This runs on every successful response, before the listener sees it.
            Background.deleteCache(context);
            Log.e("get_places_details", "Response = " + response);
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
            //use the requestQueue shared across the application
            requestQueue = obtainQueue(context);

        //add the stringRequest to the request queue
        requestQueue.add(stringRequest);

        //add tag to the request
        stringRequest.setTag(context);
    }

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
