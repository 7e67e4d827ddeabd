package com.valneza.enjaycrm.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells a screen whether GPS is on before it asks for a fix. When it is off the listener gets
 * false, and the caller offers the location settings.
 */
public class GpsUtils {

    private final LocationManager locationManager;

    public GpsUtils(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    /**
     * Reports right away, on the calling thread, whether the GPS provider is switched on.
     */
    public void turnGPSOn(onGpsListener onGpsListener) {
        boolean isGPSEnable = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (onGpsListener != null) {
            onGpsListener.gpsStatus(isGPSEnable);
        }
    }
}
