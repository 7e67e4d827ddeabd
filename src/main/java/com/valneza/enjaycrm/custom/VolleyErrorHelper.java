package com.valneza.enjaycrm.custom;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.valneza.enjaycrm.activity.R;

import java.net.UnknownHostException;

/**
 * Utility class for fetching error messages from volley errors.
 */
public class VolleyErrorHelper {
    /**
     * Private constructor to prevent instantiation.
     */
    private VolleyErrorHelper() {}

    /**
     * Parses a volley error and returns a message to display to the user.
     * @param error The error returned by Volley.
     * @param context The context used to retrieve localized strings.
     * @return The volley error message as a string. Returns a default
     * message if a user-friendly one cannot be generated.
     */
    public static String getMessage(Object error, Context context) {
        // Timeouts are reported with the same no-internet text as dropped connections.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.no_internet_desc);
        } else if (error instanceof ServerError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (error instanceof AuthFailureError) {
            return context.getResources().getString(R.string.auth_failed);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet_desc);
        } else if (error instanceof ParseError) {
            return context.getResources().getString(R.string.server_not_responding);
        } else if (error instanceof NoConnectionError) {
            return context.getResources().getString(R.string.no_internet_desc);
        } else if (error instanceof UnknownHostException){
            return context.getResources().getString(R.string.server_not_responding);
        }
        // Anything unmatched, including null, since instanceof is false for null, falls back to
        // the generic message.
        return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }


}
