// Stand-in for Google Maps (play-services-maps, whose map needs Google Play services that
// Robolectric lacks): the callback the map fragment calls once its map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
