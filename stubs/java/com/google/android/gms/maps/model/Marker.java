// Stand-in for Google Maps (play-services-maps, whose map needs Google Play services that
// Robolectric lacks): a pin on the map with its title, snippet and the app's tag.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /** The rendering shows every marker's title and snippet at all times. */
    public void showInfoWindow() {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
