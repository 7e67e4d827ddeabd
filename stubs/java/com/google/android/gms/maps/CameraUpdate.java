// Stand-in for Google Maps (play-services-maps, whose map needs Google Play services that
// Robolectric lacks): a camera move, to a target, a zoom level or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
