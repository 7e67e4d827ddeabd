package com.valneza.enjaycrm.activity.others;

import android.location.Location;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.CheckoutAPI;
import com.google.android.gms.maps.model.LatLng;

import io.intercom.android.sdk.Intercom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mumayank.com.airlocationlibrary.AirLocation;
import org.json.JSONObject;

public class CheckOutActivity extends AppCompatActivity{
    public static String upload_file;
    private CheckoutAPI checkoutAPI;
    private DBHandler db_handler;
    private int attempts;
    private AirLocation airLocation;
    private EditText etRecordName;
    private MySharedPreference myPreference;
    private Map<String, Object> name_value_list;
    private Map<String, Object> parent_fields;
    private String url;


    private String Latitude,
            Longitude,
            Module_name,
            user_id;

    private HashMap<String, Double> map;

    private String parent_id;

    private ArrayList<HashMap<String, String>> multiTag;

    private String GeoFenceLocRadius,
            GeoFenceRecordLatitude,
            GeoFenceRecordLongitude;

    private void getCordsAndUpdateInCRM(ArrayList<HashMap<String, String>> record_list, ArrayList<HashMap<String, Object>> address_fields_list) {

        // Each record that yields coordinates overwrites the shared GeoFence fields, so the last
        // such record in the list decides the check.
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(Module_name)) {
            for (int k = 0; k < record_list.size(); k++) {

                String latitude = "", longitude = "", radius = "";

                HashMap<String, String> hashMap = record_list.get(k);

                if (hashMap.containsKey("geofence_latitude")) {
                    latitude = hashMap.get("geofence_latitude");
                }
                if (hashMap.containsKey("geofence_longitude")) {
                    longitude = hashMap.get("geofence_longitude");
                }
                if (hashMap.containsKey("geofence_radius")) {
                    radius = hashMap.get("geofence_radius");
                }

                // A key can be present with a null value, so nulls become "" before the equals
                // calls below.
                if (latitude == null) {
                    latitude = "";
                }
                if (longitude == null) {
                    longitude = "";
                }
                if (radius == null) {
                    radius = "";
                }

                // Geocoding runs only when both coordinates are blank. If just one is blank, the
                // else branch stores it as is, and the check-out step then stops at the address
                // error.
                if (latitude.equals("") && longitude.equals("")) {
                    String address = Utils.GetAddress_Combo(CheckOutActivity.this, address_fields_list, 0, "");

                    if (address != null && !address.equals("")) {

                        LatLng latLng = GeofenceClass.Companion.getLatLongFromAddress(CheckOutActivity.this, address);

                        if (latLng != null && !latLng.equals("")) {

                            GeoFenceRecordLatitude = String.valueOf(latLng.latitude);
                            GeoFenceRecordLongitude = String.valueOf(latLng.longitude);
                            if (!radius.equals("")) {
                                GeoFenceLocRadius = radius;
                            } else {
                                GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                            }

                            // UPDATE LATITUDE AND LONGITUDE IN CRM
                            new GeofenceClass.Companion.UpdateGeoCordsInWeb(CheckOutActivity.this, Module_name, parent_id, GeoFenceRecordLatitude, GeoFenceRecordLongitude, GeoFenceLocRadius).execute();
                        }
                    }
                } else {
                    GeoFenceRecordLatitude = latitude;
                    GeoFenceRecordLongitude = longitude;
                    if (!radius.equals("")) {
                        GeoFenceLocRadius = radius;
                    } else {
                        GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                    }
                }
            }
        }
    }

    private void CheckForGeoFencingCheckOUT(String latitude, String longitude, String location_accuracy, String now_record_id, String module_name, String record_name) {
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(module_name)) {

            // The progress dialog is shown only while the activity is alive. Every exit path of
            // the save dismisses it.
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(this, "Please wait..", false);
            }
            // Record coordinates come from getCordsAndUpdateInCRM. If either one is blank, no
            // distance check runs: the address error is shown and nothing is saved.
            if (GeoFenceRecordLatitude != null && !GeoFenceRecordLatitude.equals("") && GeoFenceRecordLongitude != null && !GeoFenceRecordLongitude.equals("")) {
                Location currentLocation = new Location("currentLocation");
                Location recordLocation = new Location("recordLocation");
                // parseDouble throws NumberFormatException on an empty or non-numeric string.
                // latitude and longitude must already be filled in.
                currentLocation.setLatitude(Double.parseDouble(latitude));
                currentLocation.setLongitude(Double.parseDouble(longitude));
                recordLocation.setLatitude(Double.parseDouble(GeoFenceRecordLatitude));
                recordLocation.setLongitude(Double.parseDouble(GeoFenceRecordLongitude));

                double distance = currentLocation.distanceTo(recordLocation);

                // A record's own radius takes priority. The preference is the fallback.
                // parseDouble below throws if both are empty or not numeric.
                if (GeoFenceLocRadius == null || GeoFenceLocRadius.equals("")) {
                    GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                }

                // distanceTo returns metres, so the radius is read as metres. For example, a
                // distance of 180.5 with radius "200" saves the check-out, and 250.0 counts as a
                // miss.
                if (distance <= Double.parseDouble(GeoFenceLocRadius)) {
                    // SAVE CHECKOUT DETAILS
                    saveCheckoutDetails(latitude, longitude, location_accuracy, getDateTime(), now_record_id);
                } else {
                    // Only readings outside the radius count here. On the third miss the error
                    // dialog shows. Before that, a new location fix is requested instead of
                    // saving.
                    attempts++;

                    if(attempts == 3) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            GeofenceClass.Companion.DisplayGeofenceErrorDialog(CheckOutActivity.this, Latitude, Longitude, distance, module_name, record_name);
                        }
                    } else {
                        // Fetch the location again and retry
                        airLocation.start();
                    }

                }
            } else {
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.address_error_title), getResources().getString(R.string.address_error_msg), "MESSAGE_ERROR_TYPE");
                }
            }
        } else {
            // When geofencing is off or the module is not listed, the check-out is saved with no
            // distance check.
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(CheckOutActivity.this, "Please wait..", false);
            }
            saveCheckoutDetails(latitude, longitude, location_accuracy, getDateTime(), now_record_id);
        }
    }

    private void saveCheckoutDetails(String latitude, String longitude, String location_accuracy, String date_time, String now_record_id) {

        String taskName = FromHtml.getText(etRecordName.getText().toString());

        name_value_list.put("checkout_latitude", latitude);
        name_value_list.put("checkout_longitude", longitude);
        // The server gets the accuracy with a unit suffix, for example "12.0 Meters", while the
        // Intercom events log the bare value.
        name_value_list.put("checkout_accuracy", location_accuracy + " Meters");
        name_value_list.put("end_date", date_time);
        name_value_list.put("name", taskName);
        name_value_list.put("status", "Completed");
        name_value_list.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));

        // Only for Task are the parent fields merged into name_value_list. The map is then
        // emptied, so checkout_api receives an empty parent_fields in that case.
        if ("Task".equals(Module_name)) {
            if (parent_fields != null) {
                name_value_list.putAll(parent_fields);
                parent_fields.clear();
            }
        }

        // The updated record is always in module "Task". Module_name and parent_id describe the
        // parent record it belongs to.
        checkoutAPI.checkout_api(url, "Task", now_record_id, name_value_list, parent_id, Module_name, parent_fields, new CheckoutAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                Utils.ErrorHandling(CheckOutActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The status must be the JSON number 200. equals compares against an
                        // Integer, so a string "200" or a long would count as a failure and show
                        // the generic error.
                        if (!object.get("status").equals(200)) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            Utils.showAlertDialog(CheckOutActivity.this, String.valueOf(object.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            return;
                        }

                        // A response with status 200 can still carry error_message. It is treated
                        // as a failed check-out: a warning is shown, a Lat-Checkout-Error event is
                        // logged, and the local check-in rows are kept.
                        if(object.has("error_message")) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);

                            Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.warning), object.getString("error_message"), "MESSAGE_WARNING_TYPE");

                            Map<String,String> intercom_map = new HashMap<>();
                            intercom_map.put("Name", taskName);
                            intercom_map.put("ID", now_record_id);
                            intercom_map.put("error_message", object.getString("error_message"));
                            intercom_map.put("Latitude", latitude);
                            intercom_map.put("Longitude", longitude);
                            intercom_map.put("Accuracy", location_accuracy);
                            Intercom.client().logEvent("Lat-Checkout-Error", intercom_map);
                            return;
                        }
                    } catch (IllegalStateException illegal) {
                        illegal.printStackTrace();
                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        return;
                    } catch (Exception e) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                        return;
                    }

                    try {
                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);

                        /// DELETE ALL RECORDS FROM CHECK IN OUT TABLE
                        db_handler.deleteRecordCheckInOut(user_id);

                        ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), "Checked Out Successfully ...");
                        // upload_file is static, so clearing it here also affects other screens
                        // that read it.
                        upload_file = "";
                        FinishActivity();

                        Map<String,String> intercom_map = new HashMap<>();
                        intercom_map.put("Name", taskName);
                        intercom_map.put("ID", now_record_id);
                        intercom_map.put("Latitude", latitude);
                        intercom_map.put("Longitude", longitude);
                        intercom_map.put("Accuracy", location_accuracy);
                        Intercom.client().logEvent("Lat-Checkout", intercom_map);

                        // Tag sync runs in the background only when at least one tag was picked.
                        if(multiTag.size() > 0) {
                            Utils.SyncDataInBackgroundServices(CheckOutActivity.this, "BACKGROUND_TAG_TERMS_SYNC", "Not_show");
                        }
                    } catch (IllegalStateException illegal) {
                        // If dismissing or finishing fails again, the nested catches keep the
                        // exception from escaping the response callback.
                        try {
                            illegal.printStackTrace();
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            FinishActivity();
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        } catch (Exception exception) {
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    } catch (Exception e) {
                        // The server has already accepted the check-out, so after logging the
                        // error the static file is still cleared and the activity is still closed.
                        try {
                            e.printStackTrace();
                            Map<String,String> intercom_map = new HashMap<>();
                            intercom_map.put("Name", taskName);
                            intercom_map.put("Error", e.getMessage());
                            intercom_map.put("Latitude", latitude);
                            intercom_map.put("Longitude", longitude);
                            intercom_map.put("Accuracy", location_accuracy);
                            Intercom.client().logEvent("Lat-Checkout-Error", intercom_map);

                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            if (!isDestroyed()) {
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                            upload_file = "";
                            FinishActivity();
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        } catch (Exception exception) {
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    }
                } else {
                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

}
