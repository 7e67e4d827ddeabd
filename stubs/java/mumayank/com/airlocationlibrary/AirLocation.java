// Stand-in for the AirLocation library (mumayank/AirLocation, not served here), written from the
// app's calls. start() hands the device's location from Android's LocationManager to the
// callback: the first fix from any enabled provider (GPS or network), then, unless only one fix
// was asked for, every fix at the given interval. Without the location permission it shows the
// given text and reports PERMISSION_DENIED; with every provider off it reports LOCATION_OFF.
package mumayank.com.airlocationlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AirLocation {

    public enum LocationFailedEnum {
        PERMISSION_DENIED,
        LOCATION_OFF
    }

    public interface Callback {
        void onSuccess(ArrayList<Location> locations);

        void onFailure(LocationFailedEnum locationFailedEnum);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Activity activity;
    private final Callback callback;
    private final boolean onlyOneTime;
    private final long intervalMillis;
    private final String permissionDeniedText;
    private LocationListener listener;

    public AirLocation(Activity activity, Callback callback, boolean isLocationRequiredOnlyOneTime,
                       long locationInterval, String toastTextWhenOpenAppSettingsIfPermissionsPermanentlyDenied) {
        this.activity = activity;
        this.callback = callback;
        this.onlyOneTime = isLocationRequiredOnlyOneTime;
        this.intervalMillis = locationInterval;
        this.permissionDeniedText = toastTextWhenOpenAppSettingsIfPermissionsPermanentlyDenied;
    }

    public void start() {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, permissionDeniedText, Toast.LENGTH_LONG).show();
            callback.onFailure(LocationFailedEnum.PERMISSION_DENIED);
            return;
        }
        List<String> enabled = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (manager != null && manager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        if (enabled.isEmpty()) {
            callback.onFailure(LocationFailedEnum.LOCATION_OFF);
            return;
        }
        stop(manager);
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A fix still queued for a listener that was stopped is dropped.
                if (listener != this) {
                    return;
                }
                if (onlyOneTime) {
                    stop(manager);
                }
                ArrayList<Location> locations = new ArrayList<>();
                locations.add(location);
                callback.onSuccess(locations);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : enabled) {
            manager.requestLocationUpdates(provider, intervalMillis, 0, listener, Looper.getMainLooper());
        }
    }

    private void stop(LocationManager manager) {
        if (listener != null) {
            manager.removeUpdates(listener);
            listener = null;
        }
    }
}
