// Stand-in for the Google Places SDK's AutocompleteActivityMode (not in places 6.0.2), written
// from the app's calls: how the place picker is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
