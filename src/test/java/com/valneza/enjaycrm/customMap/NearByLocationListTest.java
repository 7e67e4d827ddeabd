/*
 * Drives the address form's nearby-place picker against a local CRM server. Account 20 gets a
 * geofence point, the places setting points at that server, and a GPS fix is placed next to the
 * point. The form then opens the picker, Acme Ltd is tapped on its map view, and the picker's
 * result is handed back to the form by hand. Both tests share pickAcmeLtd and check the form's
 * boxes by their hint labels.
 */
package com.valneza.enjaycrm.customMap;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valneza.enjaycrm.Attendance.AttendanceTest;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.MultiSelectedAddress;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** The address form's nearby-place picker: places near the device from the places service the setting names. */
@RunWith(RobolectricTestRunner.class)
public class NearByLocationListTest {

    private CrmServer server;

    @Before
    public void start() throws Exception {
        com.valneza.enjaycrm.TestSession.freshSingletons();
        server = CrmServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void nearbyPlaceFillsTheAddressForm() throws Exception {
        // An empty map opens the form on a new address with no fields filled in.
        MultiSelectedAddress form = pickAcmeLtd(new HashMap<>());
        assertEquals("Pune", field(form, "City"));
        assertEquals("411001", field(form, "Postal code"));
        assertEquals("1 MG Road", field(form, "Street"));
    }

    /** A nearby place picked while editing an address replaces the street already there. */
    @Test
    public void nearbyPlaceReplacesTheStreetOfAnAddressBeingEdited() throws Exception {
        HashMap<String, String> address = new HashMap<>();
        address.put("street", "Station Road");
        address.put("city", "Nashik");
        MultiSelectedAddress form = pickAcmeLtd(address);
        assertEquals("Pune", field(form, "City"));
        assertEquals("1 MG Road", field(form, "Street"));
    }

    /**
     * Logs in as asha, gives Acme Ltd its geofence point (which makes it a place the service
     * knows), opens the address form on the given address and picks Acme Ltd from the nearby list.
     */
    private MultiSelectedAddress pickAcmeLtd(HashMap<String, String> address) throws Exception {
        // The login stores LOGIN_TOKEN, which the request below sends as its bearer token.
        TestSession.login(server.baseUrl(), "asha", "secret");
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/setentry-update").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + prefs.getData("LOGIN_TOKEN"));
        c.setDoOutput(true);
        c.getOutputStream().write("{\"rest_data\":{\"module_name\":\"Account\",\"id\":\"20\",\"name_value_list\":{\"id\":\"20\",\"geofence_latitude\":\"18.5205\",\"geofence_longitude\":\"73.8568\"}}}".getBytes());
        // Reading the whole response waits for the update to finish before the picker is opened.
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
        prefs.saveData("PLACES_API_URL", server.baseUrl() + "/maps/api/place/");

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix lies 0.0001° off the geofence point in both latitude and longitude, roughly 11 m
        // by 10.5 m at this latitude, so Acme Ltd counts as nearby.
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        here.setAccuracy(10);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent edit = new Intent(app(), MultiSelectedAddress.class)
                .putExtra("FieldArray", parts("street", "city", "state", "postal_code", "country"))
                .putExtra("addressOfmap", address);
        MultiSelectedAddress form = Robolectric.buildActivity(MultiSelectedAddress.class, edit).setup().get();
        withText(form.getWindow().getDecorView(), "Pick a nearby place").performClick();
        // Tapping the button starts the picker for a result, so the intent comes from the form's
        // started-for-result queue; the assertion checks that it targets the picker.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(NearByLocationList.class.getName(), pick.getComponent().getClassName());

        NearByLocationList picker = Robolectric.buildActivity(NearByLocationList.class, pick).setup().get();
        // The map's places arrive later, so this polls until a view under the map shows text
        // starting with Acme Ltd.
        AttendanceTest.waitFor("Acme Ltd on the map", () -> withText(picker.findViewById(R.id.map), "Acme Ltd") != null);
        withText(picker.findViewById(R.id.map), "Acme Ltd").performClick();
        // The picker finishing means it has set its result, which the next step reads.
        AttendanceTest.waitFor("place chosen", picker::isFinishing);

        // The result is delivered to the form as if the picker had returned, matched by the same
        // intent that launched it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return form;
    }

    private static ArrayList<HashMap<String, Object>> parts(String... names) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (String name : names) {
            HashMap<String, Object> part = new HashMap<>();
            part.put("name", name);
            // Each label is the field name with its first letter capitalised and underscores
            // turned into spaces, e.g. "postal_code" becomes "Postal code". These are the hints
            // that field() matches on.
            part.put("label_value", Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' '));
            part.put("type", "text");
            part.put("enable", true);
            list.add(part);
        }
        return list;
    }

    /** The text of the form field whose hint is the given label. */
    private static String field(Activity form, String label) {
        // The hint is read from the box's grandparent, cast to TextInputLayout. String.valueOf
        // turns a missing hint into "null", which matches no label.
        for (EditText e : edits(form.getWindow().getDecorView(), new ArrayList<>()))
            if (label.equals(String.valueOf(((com.google.android.material.textfield.TextInputLayout) e.getParent().getParent()).getHint())))
                return e.getText().toString();
        // Returns null when no box carries the label, so the test's assertEquals reports null.
        return null;
    }

    private static ArrayList<EditText> edits(View v, ArrayList<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        // Collects boxes depth-first in layout order into out and returns out, so the first call
        // can pass a new list.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static TextView withText(View v, String text) {
        // The match is on a prefix, so a view whose text only begins with the label is found too.
        // The first such view in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        // Returns null when nothing matches, which is what the waitFor condition checks for.
        return null;
    }
}
