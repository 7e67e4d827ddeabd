package com.valneza.enjaycrm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

/**
 * Reads the device position from the platform location providers, without waiting for a fix:
 * getLocation gives the most accurate last known position of the GPS and network providers that
 * are switched on. The caller must hold a location permission.
 */
public class GPSTracker {

    private final Context mContext;
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean isProviderEnabled(String provider) {
        return locationManager != null && locationManager.isProviderEnabled(provider);
    }

    /**
     * True when GPS or the network provider is switched on.
     */
    public boolean canGetLocation() {
        return isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The more accurate of the enabled providers' last known positions, or null when none has one
     * (or the permission is missing).
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!isProviderEnabled(provider)) {
                continue;
            }
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    /**
     * Asks the user to switch location on and opens the system location settings on Settings. The
     * context given to the constructor must be an Activity.
     */
    public void showSettingsAlert() {
        AlertDialogCustom.showWarningDialog(mContext, "Settings", "Cancel", "GPS is not enabled",
                "Location is switched off. Do you want to go to the settings menu to switch it on?", true,
                new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void negativeClickListener() {
                    }
                });
    }
}
