/*
 * Robolectric tests of visit check-in and check-out against a CrmServer started for each test,
 * with the device's location faked through Robolectric's LocationManager shadow. checkIn opens a
 * record from the drawer, checks in at a given fix and remembers the server's check-in task in
 * taskId. taskStatus later reads that task's status back through call(), the test's own JSON API
 * client. openCheckOut and checkOutScreen reach the check-out form. device() must run before
 * fix(), because it sets up the LocationManager that fix() feeds. Further tests cover the geofence
 * distance rule, a task saved with no record id, and the visit map's markers; waitFor advances the
 * main looper's clock so delayed posts run while polling.
 */
package com.valneza.enjaycrm.activity.others;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valneza.enjaycrm.SalesScreens;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Check-out of an open visit from the drawer, the geofence distance rule, and the visit's map. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

    private CrmServer server;
    private MySharedPreference prefs;
    private LocationManager lm;
    private String taskId;
    /**
     * The JVM default zone at construction; one test changes the phone's zone, and stop() puts
     * this one back.
     */
    private final java.util.TimeZone phoneZone = java.util.TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        // Resets the app's singletons so preferences and databases from an earlier test are not
        // reused.
        com.valneza.enjaycrm.TestSession.freshSingletons();
        server = CrmServer.start(0);
        // Preferences give the login token for call() and the zone and formats used by the checks.
        prefs = MySharedPreference.getInstance(app());
    }

    @After
    public void stop() {
        server.stop();
        TestSession.phoneZone(phoneZone);
    }

    /**
     * Posts {"rest_data": restData} to the API endpoint with the logged-in user's bearer token and
     * returns the parsed JSON answer. HttpURLConnection's getInputStream throws an IOException for
     * an error status, so a refused call fails the test.
     */
    private JSONObject call(String name, String restData) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + prefs.getData("LOGIN_TOKEN"));
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"rest_data\":" + restData + "}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs in as asha and opens home. */
    private MainActivity home() {
        // TestSession.login gives the intent that home is opened with after logging in.
        return Robolectric.buildActivity(MainActivity.class, TestSession.login(server.baseUrl(), "asha", "secret")).setup().get();
    }

    /** Opens the record from its row in the drawer's list (All Records: some belong to ravi) and checks in from its detail at this fix. */
    private void checkIn(MainActivity main, String plural, String name, Class<? extends android.app.Activity> screen, double lat, double lng) {
        SalesScreens.drawer(main, plural);
        // All Records is turned on because some of the records belong to another user.
        SalesScreens.allRecords(main);
        SalesScreens.tapRow(main, name);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Fails early if the row opened a different screen class from the one the caller expects.
        assertEquals(screen.getName(), open.getComponent().getClassName());
        android.app.Activity detail = Robolectric.buildActivity(screen, open).setup().get();
        // Loading shows a progress dialog, so the record counts as loaded when no dialog is
        // showing.
        waitFor("record loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Location must be granted and enabled before check-in is tapped, or the tap would not get
        // to wait for a fix.
        device();
        detail.findViewById(R.id.rlCheckInX).performClick();
        // Delivers the check-in position that the tap is waiting for.
        fix(lat, lng);
        String id = open.getStringExtra("record_id");
        // The check-in shows up on the server as a Task whose parent_id is the record and whose
        // check_in is "1".
        waitFor("check-in task at " + name, () -> server.records("Task").stream().anyMatch(t -> id.equals(t.get("parent_id")) && "1".equals(t.get("check_in"))));
        // Kept for taskStatus(), which later reads this task's status.
        taskId = server.records("Task").stream().filter(t -> id.equals(t.get("parent_id")) && "1".equals(t.get("check_in"))).findFirst().get().get("id");
    }

    /** Taps the drawer's "Check out from: …" entry and opens the screen it starts. */
    private CheckOutActivity openCheckOut(MainActivity main) {
        // The user-details sync stores the open visit; the drawer lists it each time it opens.
        ListView drawer = main.findViewById(R.id.navList);
        // The drawer is closed and reopened on each poll so that it rebuilds its list and shows
        // the stored visit once the sync has delivered it.
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        waitFor("check-out entry", () -> {
            drawerLayout.closeDrawer(GravityCompat.START, false);
            drawerLayout.openDrawer(GravityCompat.START, false);
            return indexOf(drawer, "Check out from: Account") >= 0;
        });
        int at = indexOf(drawer, "Check out from: Account");
        // A click at the entry's position, with that position also given as the item id.
        drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
        Intent open = shadowOf(main).getNextStartedActivity();
        return checkOutScreen(open);
    }

    /** Opens the check-out screen the intent starts and waits for its form. */
    private CheckOutActivity checkOutScreen(Intent open) {
        assertEquals(CheckOutActivity.class.getName(), open.getComponent().getClassName());
        CheckOutActivity screen = Robolectric.buildActivity(CheckOutActivity.class, open).setup().get();
        // The form is ready once the record's fields have been added to layout1 and no loading
        // dialog is showing.
        waitFor("parent record loaded", () -> ((ViewGroup) screen.findViewById(R.id.layout1)).getChildCount() > 0
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        // Location is set up again because saving the check-out asks for a new fix.
        device();
        return screen;
    }

    /**
     * Grants both location permissions, turns location and the GPS provider on, and sets the
     * secure location mode to high accuracy, then keeps the LocationManager for fix().
     */
    private void device() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /**
     * Builds a GPS fix with 5 m accuracy and the current time, hands it to the shadow
     * LocationManager, and moves the main looper on one second so the listeners handle it. lm is
     * null until device() has run.
     */
    private void fix(double lat, double lng) {
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(lat);
        at.setLongitude(lng);
        at.setAccuracy(5);
        at.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(at);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The check-in task's status on the server. */
    private String taskStatus() throws Exception {
        // Asks only for the status field of the remembered check-in task.
        JSONObject task = call("getentry-detail", "{\"action\":\"show\",\"module_name\":\"Task\",\"id\":\"" + taskId + "\",\"select_fields\":[\"status\"]}");
        // The answer nests the value as entry_list.name_value_list.status.value.
        return task.getJSONObject("entry_list").getJSONObject("name_value_list").getJSONObject("status").getString("value");
    }

    @Test
    public void checkOutFromTheDrawerClosesTheVisitOnTheServer() throws Exception {
        MainActivity main = home();
        checkIn(main, "Accounts", "Acme Ltd", ContactDetailActivity.class, 18.5204, 73.8567);
        CheckOutActivity screen = openCheckOut(main);
        // The form's title shows the name of the record that was checked in.
        assertTrue(((TextView) screen.findViewById(R.id.etRecordName)).getText().toString().contains("Acme Ltd"));
        // an e-mail typed on the check-out form (the account's layout has the field) is verified when it loses focus
        android.widget.EditText email = emailField(screen.findViewById(R.id.layout1));
        email.setText("buyer@acme.com");
        // Losing focus is simulated by calling the listener directly, which starts the address
        // check.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        // The check's result is kept on the field as a tag under R.id.email_status.
        waitFor("e-mail verified", () -> "valid".equals(email.getTag(R.id.email_status)));

        screen.findViewById(R.id.buttonSave).performClick();
        // The save waits for a new fix, here one that is less than 100 m from the check-in.
        fix(18.5210, 73.8570);
        // An exception while reading the status counts as "not yet", so polling goes on.
        waitFor("visit closed", () -> {
            try {
                return "Completed".equals(taskStatus());
            } catch (Exception e) {
                return false;
            }
        });
        // The form finishes itself after a successful check-out.
        waitFor("screen closed", screen::isFinishing);
        // the typed address is Acme's primary one now, and the only one
        String emails = server.records("Account").stream().filter(a -> "20".equals(a.get("id"))).findFirst().get().get("email_json");
        // split with limit -1 keeps trailing empty parts, so exactly one "primary":true gives two
        // parts. For example, one address marked primary and one not splits into 2 pieces, while
        // two primaries would give 3.
        assertTrue(emails, emails.contains("buyer@acme.com") && emails.split("\"primary\":true", -1).length == 2);
    }

    @Test
    public void checkOutFormRefusesASaveWithoutItsRequiredName() throws Exception {
        MainActivity main = home();
        checkIn(main, "Accounts", "Acme Ltd", ContactDetailActivity.class, 18.5204, 73.8567);
        CheckOutActivity screen = openCheckOut(main);
        // The required name field is emptied before saving.
        SalesScreens.named(screen, com.google.android.material.textfield.TextInputLayout.class, "name").getEditText().setText("");
        screen.findViewById(R.id.buttonSave).performClick();
        // The refusal dialog shows the app's missing_required_fields string.
        waitFor("refusal", () -> texts(ShadowDialog.getLatestDialog()).contains(app().getString(R.string.missing_required_fields)));
        // The task is still "Inprocess", so the refused save closed nothing.
        assertEquals("Inprocess", taskStatus());
    }

    @Test
    public void taskCheckOutShowsTheRelatedAccountsNameAndTheCheckInTime() throws Exception {
        MainActivity main = home();
        // the phone is set to the user's own zone, the one login gives
        TestSession.phoneZone(java.util.TimeZone.getTimeZone(prefs.getData("LOGIN_TIMEZONE")));
        SalesScreens.drawer(main, "Tasks");
        SalesScreens.tapRow(main, "Send proposal to Acme");
        // A task row opens the generic detail screen.
        android.app.Activity task = Robolectric.buildActivity(com.valneza.enjaycrm.activity.details.DynamicDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("record loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        device();
        task.findViewById(R.id.rlCheckInX).performClick();
        fix(18.5204, 73.8567);
        // The check-out control is shown once the check-in has been recorded.
        waitFor("checked in", () -> task.findViewById(R.id.rlCheckOutX).isShown());
        task.findViewById(R.id.rlCheckOutX).performClick();
        CheckOutActivity screen = checkOutScreen(shadowOf(task).getNextStartedActivity());
        com.google.android.material.textfield.TextInputLayout related = SalesScreens.named(screen, com.google.android.material.textfield.TextInputLayout.class, "parent_name");
        // Flex_Field_edt_return gives the "Record" view inside the related field, which shows the
        // related account's name.
        assertEquals("Acme Ltd", ((TextView) com.valneza.enjaycrm.util.Utils.Flex_Field_edt_return(related, "Record")).getText().toString());
        // the check-in was a moment ago: it shows the same time as the check-out (now, on the phone's clock)
        String in = ((TextView) screen.findViewById(R.id.etCheckInTime)).getText().toString(), out = ((TextView) screen.findViewById(R.id.etCheckOutTime)).getText().toString();
        // Check-in and check-out times are shown with the DATE_FORMAT and TIME_FORMAT preferences
        // joined by a space.
        java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat(prefs.getData("DATE_FORMAT") + " " + prefs.getData("TIME_FORMAT"));
        long gap = shown.parse(out).getTime() - shown.parse(in).getTime();
        // Allows up to 120000 ms (two minutes) between the two times and no negative gap.
        assertTrue(in + " checked in, " + out + " checking out", gap >= 0 && gap <= 120_000);
    }

    @Test
    public void geofencedRecordWithoutAddressRowsRefusesAfterThreeFarFixesAndSavesNearby() throws Exception {
        MainActivity main = home();
        // Gives account 21 a geofence point and a 200 m radius, without address rows.
        call("setentry-update", "{\"module_name\":\"Account\",\"id\":\"21\",\"name_value_list\":{\"id\":\"21\","
                + "\"geofence_latitude\":\"19.0760\",\"geofence_longitude\":\"72.8777\",\"geofence_radius\":\"200\"}}");
        // The check-in fix is 0.0001° from the point in both latitude and longitude, which is
        // about 15 m and inside the fence.
        checkIn(main, "Accounts", "Globex Traders", ContactDetailActivity.class, 19.0761, 72.8778);
        CheckOutActivity screen = openCheckOut(main);

        screen.findViewById(R.id.buttonSave).performClick();
        for (int i = 0; i < 3; i++) fix(19.0860, 72.8777); // about 1.1 km north: outside 200 m
        // Three fixes outside the radius end in the refusal dialog.
        waitFor("geofence refusal", () -> texts(ShadowDialog.getLatestDialog()).contains("Too far from the customer"));
        // The refused check-out left the task open.
        assertEquals("Inprocess", taskStatus());

        // Closes the refusal so the next poll does not read its old text.
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.buttonSave).performClick();
        // 0.001° of latitude is about 111 m, inside the 200 m radius, so this check-out succeeds.
        fix(19.0770, 72.8777); // about 110 m: inside
        waitFor("visit closed", () -> {
            try {
                return "Completed".equals(taskStatus());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void geofencedCheckInAtAnAccountWithItsPointButNoAddressRows() throws Exception {
        // Same geofence as above; the test passes when the check-in task appears on the server.
        checkInNear("Account", "21", "Accounts", "Globex Traders", ContactDetailActivity.class);
    }

    @Test
    public void geofencedCheckInAtAnOpportunityWithItsPointButNoAddressRows() throws Exception {
        // The same check on an opportunity, whose detail screen is the generic one.
        checkInNear("Opportunity", "61", "Opportunities", "Globex POS", com.valneza.enjaycrm.activity.details.DynamicDetailsActivity.class);
    }

    /** Checks in from the record's detail screen 15 m from the record's stored point; the record has no address. */
    private void checkInNear(String module, String id, String plural, String name, Class<? extends android.app.Activity> screen) throws Exception {
        MainActivity main = home();
        // Sets the record's point to the same latitude and longitude with a 200 m radius, so
        // checkIn's fix is about 15 m away.
        call("setentry-update", "{\"module_name\":\"" + module + "\",\"id\":\"" + id + "\",\"name_value_list\":{\"id\":\"" + id + "\","
                + "\"geofence_latitude\":\"19.0760\",\"geofence_longitude\":\"72.8777\",\"geofence_radius\":\"200\"}}");
        checkIn(main, plural, name, screen, 19.0761, 72.8778);
    }

    @Test
    public void taskUnderAnAccountWithNoRecordIdIsStillCreated() {
        home();
        // A one-slot array lets the anonymous listener hand its answer back; it holds either the
        // response or "error: " plus the message.
        String[] answer = new String[1];
        java.util.Map<String, Object> values = new HashMap<>();
        values.put("name", "Visit without a record");
        // set_entry is called directly with null as its third argument.
        com.valneza.enjaycrm.webservices.SetEntry.getInstance(app()).set_entry(server.baseUrl(), "setentry-create", null, "Account", "Task",
                values, new ArrayList<>(), false, new com.valneza.enjaycrm.webservices.SetEntry.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        answer[0] = "error: " + message;
                    }

                    @Override
                    public void onResponse(String response) {
                        answer[0] = response;
                    }
                });
        // Any answer ends the wait, even an error; the next check looks at the server's Task rows
        // and shows the answer if it fails.
        waitFor("answer", () -> answer[0] != null);
        assertTrue(answer[0], server.records("Task").stream().anyMatch(t -> "Visit without a record".equals(t.get("name"))));
    }

    @Test
    public void visitMapShowsCheckInAndCheckOutMarkers() {
        HashMap<String, String> visit = new HashMap<>();
        visit.put("checkin_latitude", "18.5204");
        visit.put("checkin_longitude", "73.8567");
        visit.put("checkin_address", "1 MG Road, Pune");
        visit.put("checkout_latitude", "18.5310");
        visit.put("checkout_longitude", "73.8446");
        visit.put("checkout_address", "Shivajinagar, Pune");
        visit.put("start_date", "2024-05-02 04:30:00");
        visit.put("end_date", "2024-05-02 05:15:00");
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(visit);
        // From a list view the screen gets an ArrayList of visit maps.
        Intent fromList = new Intent(app(), MapsActivity.class).putExtra("record_details", list).putExtra("from", "ListView");
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, fromList).setup().get();
        // The map view's texts are the marker labels; two means both check-in and check-out were
        // drawn.
        waitFor("markers", () -> texts(map.findViewById(R.id.map)).size() == 2);
        List<String> markers = texts(map.findViewById(R.id.map));
        // Each label starts with its kind and ends with its address.
        assertTrue(markers.get(0), markers.get(0).startsWith("Check-in (") && markers.get(0).endsWith("1 MG Road, Pune"));
        assertTrue(markers.get(1), markers.get(1).startsWith("Check-out (") && markers.get(1).endsWith("Shivajinagar, Pune"));

        // From a related list a missing check-out arrives as null: only the check-in is drawn.
        HashMap<String, String> open = new HashMap<>(visit);
        open.put("checkout_latitude", null);
        open.put("checkout_longitude", null);
        // From a related list a single visit map is passed instead of a list.
        Intent fromRelated = new Intent(app(), MapsActivity.class).putExtra("record_details", open).putExtra("from", "RelatedView");
        MapsActivity related = Robolectric.buildActivity(MapsActivity.class, fromRelated).setup().get();
        waitFor("check-in marker", () -> texts(related.findViewById(R.id.map)).size() == 1);
    }

    /**
     * Compares each adapter item's String.valueOf to the label; returns -1 when there is no
     * adapter or no item matches.
     */
    private static int indexOf(ListView list, String label) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).equals(label)) return i;
        return -1;
    }

    /**
     * Depth-first search for the first EditText whose input-type variation is an e-mail address;
     * returns null if there is none.
     */
    private static android.widget.EditText emailField(View view) {
        if (view instanceof android.widget.EditText && (((android.widget.EditText) view).getInputType()
                & android.text.InputType.TYPE_MASK_VARIATION) == android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) return (android.widget.EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = emailField(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A missing or hidden dialog gives an empty list, so callers can poll with contains() without
     * checking for null.
     */
    private static List<String> texts(Dialog dialog) {
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        return com.valneza.enjaycrm.TestSession.texts(view);
    }

    /** TestSession.idleUntil, with the main looper's clock moving on so delayed posts run too. */
    static void waitFor(String what, java.util.function.BooleanSupplier done) {
        TestSession.idleUntil(what, () -> {
            // Each poll first moves the main looper's clock on 200 ms.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }
}
