// Stand-in for the Google Places SDK's Place (places 6.0.2, the version served here, has no
// Field.NAME, ADDRESS or LAT_LNG), written from the app's calls: the fields a place picker is asked for.
package com.google.android.libraries.places.api.model;

public final class Place {
    private Place() {
    }

    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS
    }
}
