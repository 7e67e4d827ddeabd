/*
 * Robolectric tests that drive MainActivity's attendance features (clock in and out with a selfie
 * and a location, the dashboard, report and profile tabs, and the reminder alarms) against a
 * CrmServer started for each test. start() resets the app's singletons, puts the phone in the
 * Indian zone and opens the server; stop() closes it and puts the old zone back. Each test first
 * sets the server's clock with serverTime, then logs in through home, and calls device() before
 * any step that needs the camera or a location. Every wait goes through waitFor or settle, which
 * move the main looper's clock forward so that the app's delayed posts run.
 */
package com.valneza.enjaycrm.Attendance;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Attendance: clock in/out from the drawer, the dashboard and report tabs, and the reminder alarms. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * One zone for both the server clock and the phone, so a date computed on either side names
     * the same day.
     */
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    /**
     * A new server for each test: opened in start(), closed in stop().
     */
    private CrmServer server;
    private MySharedPreference prefs;
    /**
     * Read when the test object is built, which happens before start() changes the default zone,
     * so stop() can put the original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        // Runs before MySharedPreference.getInstance below, so prefs is the instance created after
        // the reset.
        TestSession.freshSingletons();
        TestSession.forgetFileProviderRoots();
        // The phone in the user's zone (whose short name, IST, java.util.Date cannot read back), so its day is the server's.
        TestSession.phoneZone(TimeZone.getTimeZone(IST));
        // Later calls to baseUrl() give the address the app logs in to and that markOnServer posts
        // to.
        server = CrmServer.start(0);
        prefs = MySharedPreference.getInstance(app());
    }

    @After
    public void stop() {
        // The server is closed first, then the default zone is put back for whatever runs next.
        server.stop();
        TestSession.phoneZone(zone);
    }

    /** A working day of this month (not the seed's Sunday week-off) at the given Indian time. */
    private void serverTime(int hour, int minute) {
        LocalDate day = LocalDate.now(IST);
        // On a Sunday, step back to Saturday unless that would leave the month: Sunday the 15th
        // gives Saturday the 14th, and Sunday the 1st gives Monday the 2nd.
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.getDayOfMonth() > 1 ? day.minusDays(1) : day.plusDays(1);
        // A fixed clock does not move while the test runs, so a test that needs a later time calls
        // serverTime again, as the clock-out steps do.
        server.setClock(Clock.fixed(ZonedDateTime.of(day.atTime(hour, minute), IST).toInstant(), IST));
    }

    private MainActivity home(String user) {
        // Every user in these tests logs in with the password "secret".
        Intent intent = TestSession.login(server.baseUrl(), user, "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // home returns only after the app has stored the user details, which it marks by setting
        // attendance_allowed to true.
        waitFor("user details", () -> prefs.getBooleanData("attendance_allowed"));
        return main;
    }

    /** The device: camera and location granted, GPS on in high-accuracy mode. */
    private LocationManager device() {
        // Camera permission for the selfie, and both location permissions for the position sent
        // with each mark.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // High-accuracy mode, together with GPS enabled above, so the app finds a working location
        // provider.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The clock button's sound (R.raw.in): Robolectric's player only plays sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.in),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Returned so the tests can push positions through fix.
        return lm;
    }

    private static void fix(LocationManager lm, double lat, double lng) {
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(lat);
        at.setLongitude(lng);
        // An 8 m accuracy and the current time, so the position reads as fresh and precise.
        at.setAccuracy(8);
        at.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(at);
        // The app's location listener posts its work, and settle lets that work run before the
        // caller waits.
        settle();
    }

    /** Plays the camera: waits for the app's capture request, writes a photo where it asked and returns RESULT_OK. */
    private static void takeSelfie(MainActivity main) throws Exception {
        // A one-element array lets the lambda below store the capture intent it finds.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] capture = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor("camera opened", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            // Drains every activity started for a result and keeps the last camera intent; any
            // other intent in the queue is discarded.
            while ((next = shadowOf(main).getNextStartedActivityForResult()) != null)
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) capture[0] = next;
            return capture[0] != null;
        });
        // The app creates the photo file before it opens the camera, so the newest .jpg under its
        // files directory is the one it will read back.
        File photo = newestJpeg(app().getExternalFilesDir(null));
        assertNotNull("photo file the app created", photo);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 bitmap written as a JPEG at quality 90 gives the app a real image to
            // decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to read the photo from the file it
        // created.
        shadowOf(main).receiveResult(capture[0].intent, android.app.Activity.RESULT_OK, null);
        settle();
    }

    /**
     * Searches the whole tree: a directory is replaced by the newest .jpg inside it. Because the
     * test is >=, a later file in listing order wins a tie. A null directory, or one that cannot
     * be listed, gives null.
     */
    private static File newestJpeg(File dir) {
        File best = null;
        File[] files = dir == null ? null : dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i].isDirectory() ? newestJpeg(files[i]) : files[i];
            if (f != null && f.getName().endsWith(".jpg") && (best == null || f.lastModified() >= best.lastModified())) best = f;
        }
        return best;
    }

    /**
     * The complete flow for one mark: tap the given button, take the selfie, accept the popup,
     * send a position, then wait for prefs to report the expected status.
     */
    private void clockInOrOut(MainActivity main, int button, LocationManager lm, String expectedStatus) throws Exception {
        main.findViewById(button).performClick();
        settle();
        takeSelfie(main);
        waitFor("selfie popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(); // Submit asks for a fresh fix; the device's fix comes after
        // The same coordinates for every mark made through this helper.
        fix(lm, 18.5204, 73.8567);
        waitFor("attendance " + expectedStatus, () -> expectedStatus.equals(prefs.getData("attendance_status")));
    }

    @Test
    public void lateClockInIsRefusedThenForceMarkedOnYesEvenSouthOfTheEquator() throws Exception {
        // 11:30 is late enough that the server refuses an ordinary clock-in.
        serverTime(11, 30);
        MainActivity main = home("asha");
        LocationManager lm = device();
        // The drawer's attendance button, which here starts a clock-in.
        main.findViewById(R.id.img_att_out).performClick();
        settle();
        takeSelfie(main);
        waitFor("selfie popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Negative latitude with positive longitude. Unlike clockInOrOut, no settle runs between
        // the tap and the position.
        fix(lm, -33.8688, 151.2093);
        waitFor("force-mark question", () -> message().contains("last clock-in time"));
        // An empty status shows that the refused clock-in was not stored.
        assertTrue(prefs.getData("attendance_status").isEmpty());

        // android.R.id.button1 is the dialog's positive (yes) button. Answering yes starts a new
        // request, which waits for another position.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        fix(lm, -33.8688, 151.2093);
        waitFor("forced clock-in", () -> "in".equals(prefs.getData("attendance_status")));
        assertFalse(prefs.getData("id").isEmpty());
        assertFalse(prefs.getData("in_time").isEmpty());
        // After a clock-in, the screen's toggle offers the clock-out.
        assertEquals(app().getString(R.string.clock_out), ((TextView) main.findViewById(R.id.txt_clock_inout)).getText().toString());

        // The yes given for the clock-in does not carry over: a late clock-out is asked about again.
        serverTime(23, 30);
        main.findViewById(R.id.ll_clock_inout).performClick();
        settle();
        takeSelfie(main);
        waitFor("selfie popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        fix(lm, -33.8688, 151.2093);
        waitFor("force-mark question", () -> message().contains("last clock-out time"));
        // The question is left unanswered, so the stored status is still "in".
        assertEquals("in", prefs.getData("attendance_status"));
    }

    /** Clock in from the drawer, then clock out with the screen's own button: a second selfie, the record closed. */
    @Test
    public void clockOutAfterClockIn() throws Exception {
        serverTime(9, 40);
        MainActivity main = home("ravi");
        LocationManager lm = device();
        clockInOrOut(main, R.id.img_att_out, lm, "in");
        // The first mark goes through the drawer button and the second through the screen's own
        // toggle.
        clockInOrOut(main, R.id.ll_clock_inout, lm, "out");
        assertFalse(prefs.getData("out_time").isEmpty());
        assertEquals(app().getString(R.string.clock_in), ((TextView) main.findViewById(R.id.txt_clock_inout)).getText().toString());
    }

    /**
     * Returns "" when no dialog is showing or the dialog has no message view, so the contains
     * checks inside waitFor just keep polling.
     */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    @Test
    public void dashboardAndReportCountTheDay() throws Exception {
        serverTime(9, 40);
        MainActivity main = home("asha");
        // Marks user "10" over HTTP before the screen opens, so the first load already includes
        // that record.
        markOnServer("10");
        BottomNavigationView nav = attendanceScreen(main);
        nav.setSelectedItemId(R.id.navigation_dashboard);
        waitFor("dashboard list", () -> texts(main.findViewById(R.id.container)).contains("Asha Rao"));
        assertTrue(texts(main.findViewById(R.id.container)).contains("Present"));

        nav.setSelectedItemId(R.id.navigation_attendance_report);
        // This check runs on the list's joined text, so a row whose text only contains the name
        // still matches; contains() on the list needs an exact element.
        waitFor("report rows", () -> texts(main.findViewById(R.id.container)).toString().contains("Asha Rao"));
        assertTrue(texts(main.findViewById(R.id.container)).toString().contains("Ravi Shah"));
        // This Month, the report's first period: its days are counted.
        assertEquals(String.valueOf(java.time.YearMonth.now().lengthOfMonth()), ((TextView) main.findViewById(R.id.dayscounttext)).getText().toString());

        // Drill-down: Asha's "Present" cell opens the day rows behind that count.
        View present = viewWithText(main.findViewById(R.id.container), R.id.status, "Present");
        ((View) present.getParent()).performClick();
        Intent drill = shadowOf(main).getNextStartedActivity();
        assertEquals(AttendanceReportDetailView.class.getName(), drill.getComponent().getClassName());
        // Robolectric only records the intent, so the detail activity is built from it by hand.
        AttendanceReportDetailView detail = Robolectric.buildActivity(AttendanceReportDetailView.class, drill).setup().get();
        waitFor("report detail rows", () -> texts(detail.findViewById(R.id.frame_profile_calendar_view)).contains("P"));
        // When the rows appear, the loading text must be gone.
        assertFalse(texts(detail.getWindow().getDecorView()).contains(app().getString(R.string.loading_records)));
    }

    /** Monthly profile: a month without records says so once (it used to ask again without end); a marked day is listed. */
    @Test
    public void profileListsTheMonthAndSaysOnceWhenItIsEmpty() throws Exception {
        serverTime(9, 40);
        MainActivity main = home("asha");
        attendanceScreen(main).setSelectedItemId(R.id.profile_attendance);
        // The empty view is looked up again on each call, so every check sees the current view.
        java.util.function.Supplier<View> empty = () -> main.findViewById(R.id.container).findViewById(R.id.fl_empty1);
        waitFor("empty month", () -> texts(empty.get()).contains(app().getString(R.string.no_result)));
        // Counts the dialogs shown so far. Three rounds of a 300 ms sleep plus one second of
        // looper time each must add none, so no new request dialog appeared.
        int asked = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            settle();
        }
        assertEquals("no further requests", asked, ShadowDialog.getShownDialogs().size());

        markOnServer("10");
        // The current month's English name, which must match the text of a month cell.
        String month = new java.text.DateFormatSymbols(java.util.Locale.ENGLISH).getMonths()[java.util.Calendar.getInstance().get(java.util.Calendar.MONTH)];
        ((View) viewWithText(main.findViewById(R.id.monthsView), R.id.monthView, month).getParent()).performClick();
        waitFor("the marked day", () -> texts(main.findViewById(R.id.frame_profile_calendar_view)).contains("P"));
        // Once the month has a record, the empty view is hidden.
        assertEquals(View.GONE, empty.get().getVisibility());
    }

    /** Dashboard, attendance admin: force-marks the clock-out of a teammate who clocked in and never out. */
    @Test
    public void adminForceMarksATeammatesClockOutFromTheDashboard() throws Exception {
        serverTime(9, 40);
        MainActivity main = home("asha");
        // The record for user "11" is the one checked below as ravi.
        markOnServer("11");
        attendanceScreen(main).setSelectedItemId(R.id.navigation_dashboard);
        waitFor("dashboard list", () -> viewWithText(main.findViewById(R.id.container), R.id.headerView, "Ravi Shah") != null);
        View row = viewWithText(main.findViewById(R.id.container), R.id.headerView, "Ravi Shah");
        while (row.findViewById(R.id.relativeLayoutForceMark) == null) row = (View) row.getParent();
        // The clock moves to 19:00 before the tap, so the forced clock-out lands in the evening of
        // the same day.
        serverTime(19, 0);
        row.findViewById(R.id.relativeLayoutForceMark).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison just fails and the
        // wait keeps polling.
        waitFor("forced clock-out", () -> "Attendance Marked Sucessful.".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        Map<String, String> ravi = null;
        // If several records belong to user "11", the last one listed is kept.
        for (Map<String, String> a : server.records("Attendance")) if ("11".equals(a.get("assigned_user_id"))) ravi = a;
        assertFalse(ravi.get("out_time").isEmpty());
        // The record was created with force_mark "0", so "1" shows that the dashboard action set
        // it.
        assertEquals("1", ravi.get("force_mark"));
    }

    /** Dashboard, custom date for a d-m-Y user: the picker opens on the shown day; the picked day is asked for and shown. */
    @Test
    public void dashboardCustomDateAsksForThePickedDay() throws Exception {
        // Three days back, and one more day if that falls on a Sunday, so the server's "today"
        // differs from the device's today.
        LocalDate day = LocalDate.now(IST).minusDays(3);
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.minusDays(1);
        server.setClock(Clock.fixed(ZonedDateTime.of(day.atTime(9, 40), IST).toInstant(), IST));
        // ravi's login gives the d-m-Y date format
        MainActivity main = home("ravi");
        markOnServer("11");
        attendanceScreen(main).setSelectedItemId(R.id.navigation_dashboard);
        // Waits for the list of the server's day and for the latest dialog to be closed, so the
        // menu is tapped on an idle screen.
        waitFor("today's dashboard", () -> texts(main.findViewById(R.id.container)).contains("ALL") && !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.dateFilte).performClick();
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // the list.
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) ((android.view.ViewGroup) menu).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if ("Custom".equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
        android.widget.DatePicker picker = ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The picker opens on the device's today. Calendar.MONTH counts from 0, just as
        // DatePicker.getMonth does.
        assertEquals(List.of(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH), now.get(java.util.Calendar.DAY_OF_MONTH)),
                List.of(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        // getMonthValue counts from 1, so 1 is subtracted; March, value 3, becomes 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the picked day's list", () -> texts(main.findViewById(R.id.container)).contains("Ravi Shah"));
        // For a d-m-Y user the label is padded day-month-year; the 5th of March in year Y shows
        // "Custom (05-03-Y)".
        assertEquals("Custom (" + day.format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")) + ")",
                ((TextView) main.findViewById(R.id.dateFilte)).getText().toString());
    }

    private BottomNavigationView attendanceScreen(MainActivity main) {
        ListView drawer = main.findViewById(R.id.navList);
        int at = -1;
        // If "Attendance" appears more than once, the last match is used; if it is missing, at
        // stays -1.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) if (String.valueOf(drawer.getAdapter().getItem(i)).equals("Attendance")) at = i;
        // The click is passed a row view built by the adapter, as a real tap on the drawer would
        // supply.
        drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
        settle();
        return main.findViewById(R.id.bottom_navigation);
    }

    /** The first text view with that id and text under root, in layout order. */
    private static View viewWithText(View root, int id, String text) {
        // contentEquals compares any CharSequence, so styled text matches as well. The tree is
        // searched depth first, parent before children.
        if (root instanceof TextView && root.getId() == id && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((android.view.ViewGroup) root).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void reminderAlarmSchedulesAndPostsTheClockInNotification() throws Exception {
        // 7:00 comes before the 9:00 clock-in reminder, so that reminder is still ahead when the
        // alarms are scheduled.
        serverTime(7, 0);
        // The device's own day decides the week-off: make it another day.
        server.setWeekOff(LocalDate.now().plusDays(1).getDayOfWeek().name().toLowerCase());
        home("ravi");
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Login schedules the start alarm. find matches it by the class its saved intent targets.
        ShadowAlarmManager.ScheduledAlarm start = find(alarms, MarkAttendanceRemainder.class);
        assertNotNull("reminder service alarm", start);
        Intent fired = shadowOf(start.operation).getSavedIntent();
        // The alarm is fired by hand, by calling the receiver with the intent it was saved with.
        new MarkAttendanceRemainder().onReceive(app(), fired);

        waitFor("clock-in reminder alarm", () -> find(alarms, AttendanceRemainder.intime_Notification.class) != null);
        ShadowAlarmManager.ScheduledAlarm reminder = find(alarms, AttendanceRemainder.intime_Notification.class);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(reminder.triggerAtTime);
        // Calendar.getInstance uses the default zone, IST, so 9:00 here is 9:00 Indian time.
        assertEquals(9, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(java.util.Calendar.MINUTE));
        assertNotNull(find(alarms, AttendanceRemainder.outtime_Notification.class));

        new AttendanceRemainder.intime_Notification().onReceive(app(), shadowOf(reminder.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 600 is the id of the clock-in notification; the clock-out notification below uses 601.
        assertNotNull(shadowOf(nm).getNotification(600));
        // Tapping it opens the app and starts the clock-in: the camera opens for the selfie.
        device();
        Intent tap = shadowOf(shadowOf(nm).getNotification(600).contentIntent).getSavedIntent();
        takeSelfie(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
        new AttendanceRemainder.clear_checkin_Notification().onReceive(app(), new Intent());
        // The clear receiver removes notification 600.
        assertEquals(null, shadowOf(nm).getNotification(600));

        // The clock-out reminder of the same run, tapped, opens the app for the clock-out.
        ShadowAlarmManager.ScheduledAlarm outReminder = find(alarms, AttendanceRemainder.outtime_Notification.class);
        new AttendanceRemainder.outtime_Notification().onReceive(app(), shadowOf(outReminder.operation).getSavedIntent());
        // The clock-out notification's intent carries attendance_type "Out".
        assertEquals("Out", shadowOf(shadowOf(nm).getNotification(601).contentIntent).getSavedIntent().getStringExtra("attendance_type"));
    }

    /** Two week-off days, today the second of them: neither the login nor the reminder run schedules a reminder. */
    @Test
    public void reminderSkipsEachOfSeveralWeekOffDays() throws Exception {
        serverTime(7, 0);
        // A comma-separated list with two days, tomorrow and today, makes today the second
        // week-off day.
        server.setWeekOff(LocalDate.now().plusDays(1).getDayOfWeek().name().toLowerCase() + "," + LocalDate.now().getDayOfWeek().name().toLowerCase());
        home("ravi");
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // A week-off login schedules no start alarm.
        assertEquals(null, find(alarms, MarkAttendanceRemainder.class));
        // Storing "?" lets the wait below see the moment the receiver rewrites the status, to
        // empty, after it reads the user details.
        prefs.saveData("attendance_status", "?");
        new MarkAttendanceRemainder().onReceive(app(), new Intent());
        waitFor("user details read", () -> prefs.getData("attendance_status").isEmpty());
        assertEquals(null, find(alarms, AttendanceRemainder.intime_Notification.class));
    }

    /** Clocks a user in through the stand-in's own API (as another device would). */
    private void markOnServer(String userId) throws Exception {
        // Uses the token that login saved in prefs, so this request runs as the logged-in user.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/api/v1/attendance-mark").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + prefs.getData("LOGIN_TOKEN"));
        c.setDoOutput(true);
        // An empty id, the given user and force_mark "0", sent as an ordinary mark.
        c.getOutputStream().write(("{\"rest_data\":{\"module_name\":\"Attendance\",\"name_value_list\":{\"id\":\"\",\"assigned_user_id\":\"" + userId + "\",\"force_mark\":\"0\"}}}").getBytes());
        // Reading the response code also sends the request; anything but 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Returns the first scheduled alarm whose saved intent targets the receiver class, or null if
     * none does. Alarms without a pending intent or a component are skipped.
     */
    private static ShadowAlarmManager.ScheduledAlarm find(AlarmManager alarms, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent op = a.operation;
            Intent saved = op == null ? null : shadowOf(op).getSavedIntent();
            if (saved != null && saved.getComponent() != null && saved.getComponent().getClassName().equals(receiver.getName())) return a;
        }
        return null;
    }

    static List<String> texts(View view) {
        // Delegates to TestSession, so these tests read view text the same way as other test
        // classes.
        return com.valneza.enjaycrm.TestSession.texts(view);
    }


    /** Lets the app's work for a tap run (its delayed posts included) before any wait starts counting. */
    static void settle() {
        // One second of looper time, long enough for the short delayed posts that follow a tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** TestSession.idleUntil, with the main looper's clock moving on so delayed posts run too. */
    public static void waitFor(String what, java.util.function.BooleanSupplier done) {
        TestSession.idleUntil(what, () -> {
            // Each poll moves the looper on by 200 ms before testing the condition, so work
            // delayed by the app comes due while the wait runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }
}
