// Stand-in for the Google Places SDK's Places (places 6.0.2, the version served here, has no
// initialize(Context, String)), written from the app's calls. The app only initialises it before
// opening the place picker, which needs no key here.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
