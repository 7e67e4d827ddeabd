// Stand-in for Google Maps (play-services-maps, whose map needs Google Play services that
// Robolectric lacks): the part of the earth on screen.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
