/*
 * Shows a visit's check-in and check-out points as markers on a map. onCreate reads the launching
 * intent: the "from" extra decides whether "record_details" is read as a list of record maps or as
 * a single map. Coordinates, addresses and dates are copied into fields, then nulls become "" and
 * empty coordinates become "0". onMapReady, called back by the map fragment, parses those fields.
 * Where there is an address or non-zero coordinates, it adds a green check-in marker and a red
 * check-out marker and zooms the camera to the point.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MapsActivity  extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Coordinates are held as text and start at "0", so Double.parseDouble in onMapReady succeeds
     * even when no record supplies them.
     */
    private String checkin_latitude = "0";
    private String checkin_longitude = "0";
    private String checkin_address;
    private String checkout_latitude = "0";
    private String checkout_longitude = "0";
    private String checkout_address;
    private String start_date;
    private String end_date;

    /**
     * Records scanned in onCreate for the "ListView" and default sources; it stays null for
     * "RelatedView".
     */
    ArrayList<HashMap<String, String>> arrayListAccounts;

    /**
     * The theme is read from preferences and set before setContentView so the layout inflates with
     * it. When APP_SCREEN_SECURED is true, FLAG_SECURE keeps the window out of screenshots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference objMySharedPreference = MySharedPreference.getInstance(this);
        int theme = objMySharedPreference.getDataInt("Theme");
        setTheme(theme);

        setContentView(R.layout.activity_maps);

        if (objMySharedPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment != null) {
            // onMapReady reads the coordinate, address and date fields, so it depends on the
            // values prepared in this method.
            mapFragment.getMapAsync(this);
        }

        Intent intentMapsActivity = getIntent();
        String from = intentMapsActivity.getStringExtra("from");

        // A missing "from" extra leaves every field at its initial value, so both coordinates end
        // up 0 and the addresses empty, and no marker is added.
        if (from != null) {
            switch (from) {
                case "ListView":
                    HashMap<String, String> hmRecordDetail = new HashMap<>();
                    arrayListAccounts = new ArrayList<>();
                    ArrayList<HashMap<String, String>> listRecordDetails = (ArrayList<HashMap<String, String>>) intentMapsActivity.getSerializableExtra("record_details");

                    if (listRecordDetails != null && listRecordDetails.size() != 0) {
                        // The loop leaves hmRecordDetail holding the last list entry, so only that
                        // record is put into arrayListAccounts; for a list of three maps only the
                        // third is used.
                        for (int i = 0; i < listRecordDetails.size(); i++) {
                            hmRecordDetail = listRecordDetails.get(i);
                        }
                        arrayListAccounts.add(hmRecordDetail);
                    }

                    break;
                case "RelatedView":
                    // This branch reads coordinates and dates through GetHashmapValue but not the
                    // addresses, which therefore end up "" and make onMapReady plot only points
                    // with non-zero coordinates.
                    HashMap<String, String> hmRecordDetails = (HashMap<String, String>) intentMapsActivity.getSerializableExtra("record_details");
                    if (hmRecordDetails != null) {
                        checkin_latitude = GetHashmapValue(hmRecordDetails, "checkin_latitude");
                        checkin_longitude = GetHashmapValue(hmRecordDetails, "checkin_longitude");
                        checkout_latitude = GetHashmapValue(hmRecordDetails, "checkout_latitude");
                        checkout_longitude = GetHashmapValue(hmRecordDetails, "checkout_longitude");

                        start_date = GetHashmapValue(hmRecordDetails, "start_date");
                        end_date = GetHashmapValue(hmRecordDetails, "end_date");
                    }
                    break;
                default:
                    // Any other source passes the whole list, cast from the extra as a list of
                    // maps.
                    arrayListAccounts = (ArrayList<HashMap<String, String>>) intentMapsActivity.getSerializableExtra("record_details");
                    break;
            }
        }

        // For every source but "RelatedView", each record overwrites the fields for the keys it
        // contains, so with two records the later one wins per key. A key mapped to null sets the
        // field to null, which is replaced below.
        if (!"RelatedView".equals(from) && arrayListAccounts != null) {
            for (int i = 0; i < arrayListAccounts.size(); i++) {
                HashMap<String, String> hmRecordDetailValue = arrayListAccounts.get(i);

                if (hmRecordDetailValue.containsKey("checkin_latitude")) {
                    checkin_latitude = hmRecordDetailValue.get("checkin_latitude");
                }
                if (hmRecordDetailValue.containsKey("checkin_longitude")) {
                    checkin_longitude = hmRecordDetailValue.get("checkin_longitude");
                }
                if (hmRecordDetailValue.containsKey("checkout_latitude")) {
                    checkout_latitude = hmRecordDetailValue.get("checkout_latitude");
                }
                if (hmRecordDetailValue.containsKey("checkout_longitude")) {
                    checkout_longitude = hmRecordDetailValue.get("checkout_longitude");
                }
                if (hmRecordDetailValue.containsKey("checkin_address")) {
                    checkin_address = hmRecordDetailValue.get("checkin_address");
                }
                if (hmRecordDetailValue.containsKey("checkout_address")) {
                    checkout_address = hmRecordDetailValue.get("checkout_address");
                }
                if (hmRecordDetailValue.containsKey("start_date")) {
                    start_date = hmRecordDetailValue.get("start_date");
                }
                if (hmRecordDetailValue.containsKey("end_date")) {
                    end_date = hmRecordDetailValue.get("end_date");
                }
            }
        }

        // Nulls are replaced by "" first so the isEmpty checks below cannot throw, and the
        // addresses keep "" as the onMapReady signal that no address was given.
        if (start_date == null) {
            start_date = "";
        }

        if (end_date == null) {
            end_date = "";
        }
        if (checkin_latitude == null) {
            checkin_latitude = "";
        }
        if (checkin_longitude == null) {
            checkin_longitude = "";
        }
        if (checkout_latitude == null) {
            checkout_latitude = "";
        }
        if (checkout_longitude == null) {
            checkout_longitude = "";
        }
        if (checkin_address == null) {
            checkin_address = "";
        }
        if (checkout_address == null) {
            checkout_address = "";
        }

        // Empty coordinates become "0" so parseDouble gets a number; a non-numeric value such as
        // "abc" would still throw NumberFormatException in onMapReady.
        if (checkin_latitude.isEmpty()) {
            checkin_latitude = "0";
        }
        if (checkin_longitude.isEmpty()) {
            checkin_longitude = "0";
        }
        if (checkout_latitude.isEmpty()) {
            checkout_latitude = "0";
        }
        if (checkout_longitude.isEmpty()) {
            checkout_longitude = "0";
        }

    }

    /**
     * Returns "" for an absent key or a key mapped to null.
     */
    private String GetHashmapValue(HashMap<String, String> hashMap, String key) {
        String value = "";
        if (hashMap.get(key) != null) {
            value = String.valueOf(hashMap.get(key));
        }
        return value;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        double temp_lat_checkin = Double.parseDouble(checkin_latitude);
        double temp_lng_checkin = Double.parseDouble(checkin_longitude);
        double temp_lat_checkout = Double.parseDouble(checkout_latitude);
        double temp_lng_checkout = Double.parseDouble(checkout_longitude);
        LatLng coordinate;
        // start_date and end_date are never null here because onCreate replaced null with "", and
        // both title strings are computed even when no marker uses them.
        String strCheckInDateTime = Utility.getDateTime(this, start_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
        String strCheckOutDateTime = Utility.getDateTime(this, end_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");

        // A non-empty stored address draws the marker at the parsed point even if that is 0,0;
        // without one, the point is drawn only when both latitude and longitude are non-zero.
        if (!checkin_address.equals("")) {
            coordinate = new LatLng(temp_lat_checkin, temp_lng_checkin);
            googleMap.addMarker(new MarkerOptions()
                    .position(coordinate)
                    .title("Check-in (" + strCheckInDateTime + ")")
                    .snippet(checkin_address)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
                    .showInfoWindow();

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
            // The check-in zoom here is animated, unlike the immediate zooms in the other
            // branches.
            CameraUpdate cameraUpdateCheckIn = CameraUpdateFactory.zoomTo(18);
            googleMap.setTrafficEnabled(true);
            googleMap.animateCamera(cameraUpdateCheckIn);
        } else {
            // With the "0" defaults both values parse to 0.0 and nothing is drawn; a point with
            // latitude 0 and longitude 12.5 is also skipped because both must differ from zero.
            if (!(temp_lat_checkin == 0) && !(temp_lng_checkin == 0)) {
                coordinate = new LatLng(temp_lat_checkin, temp_lng_checkin);

                // With no stored address, the info-window snippet comes from
                // Utils.getCompleteAddressString for these coordinates.
                String strCheckInAddress = Utils.getCompleteAddressString(this, temp_lat_checkin, temp_lng_checkin);

                googleMap.addMarker(new MarkerOptions()
                        .position(coordinate)
                        .title("Check-in (" + strCheckInDateTime + ")")
                        .snippet(strCheckInAddress)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
                        .showInfoWindow();

                googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
                googleMap.setTrafficEnabled(true);
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            }
        }

        // The check-out steps run after the check-in ones, so when both markers are drawn the
        // camera is left centred on the check-out point.
        if (!checkout_address.equals("")) {
            coordinate = new LatLng(temp_lat_checkout, temp_lng_checkout);
            googleMap.addMarker(new MarkerOptions()
                    .position(coordinate)
                    .title("Check-out (" + strCheckOutDateTime + ")")
                    .snippet(checkout_address)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
            googleMap.setTrafficEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));

        } else {
            // Same rule as for check-in: both check-out values must differ from 0.0 for a point
            // without an address to be drawn.
            if (!(temp_lat_checkout == 0) && !(temp_lng_checkout == 0)) {
                coordinate = new LatLng(temp_lat_checkout, temp_lng_checkout);
                String strCheckOutAddress = Utils.getCompleteAddressString(this, temp_lat_checkout, temp_lng_checkout);
                googleMap.addMarker(new MarkerOptions()
                        .position(coordinate)
                        .title("Check-out (" + strCheckOutDateTime + ")")
                        .snippet(strCheckOutAddress)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();
                googleMap.setTrafficEnabled(true);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(coordinate));
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            }

        }
    }
}
