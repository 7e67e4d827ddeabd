// Stand-in for Google Maps (play-services-maps, whose map needs Google Play services that
// Robolectric lacks): a marker picture, here the hue of the default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
