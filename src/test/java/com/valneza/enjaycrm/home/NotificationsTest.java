/*
 * Tests the notification inbox and push handling under Robolectric, with a CrmServer per test and
 * the logged-in session from HomeScreens. Inbox tests open NotificationActivity from the dashboard
 * menu or directly and wait for the adapter to reflect the server's rows. They then drive the
 * tabs, a row tap and the mark-all-read menu item, including with a token the server refuses. Push
 * tests hand RemoteMessages or raw receive intents to MyFirebaseMessagingService and inspect
 * posted notifications or call-card windows through Robolectric shadows. One test checks how
 * server time formats are stored and used to parse push times.
 */
package com.valneza.enjaycrm.home;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.activity.others.NotificationActivity;
import com.valneza.enjaycrm.fragment.DashboardFragment;
import com.valneza.enjaycrm.model.Notification;
import com.valneza.enjaycrm.pushnotification.FCMRegistrationActivity;
import com.valneza.enjaycrm.pushnotification.MyFirebaseMessagingService;
import com.valneza.enjaycrm.pushnotification.NotificationUtils;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;


import java.util.Calendar;
import java.util.List;

/** The notification inbox from the dashboard, mark read, and pushes the host hands the app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends HomeScreens {

    @Test
    public void inboxFromTheDashboardMarksOneAndThenAllRead() {
        MainActivity main = home();
        // The dashboard fragment is placed only after login finishes, so the test waits for it
        // before calling its menu handler.
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        ((DashboardFragment) frame(main)).onOptionsItemSelected(new RoboMenuItem(R.id.notification));
        // The intent the dashboard started is replayed through a controller, kept so the test can
        // drive the inbox's lifecycle.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class, started(main, NotificationActivity.class)).setup();
        NotificationActivity inbox = screen.get();
        ListView rows = inbox.findViewById(R.id.dynamicListView);
        // The inbox opens on its unread tab, where one of the server's two rows is expected.
        idleUntil("unread row", () -> rows.getAdapter().getCount() == 1);
        Notification lead = (Notification) rows.getAdapter().getItem(0);
        assertTrue(lead.isUnread());

        // A tap marks it read on the server and opens the lead, whose screen covers the inbox, which stops as on a phone.
        rows.getAdapter().getView(0, null, rows).performClick();
        // Pausing and stopping after the tap covers the inbox as the opened detail screen would;
        // the read state is then awaited on the same Notification object, which the app updates in
        // place.
        screen.pause().stop();
        Intent record = started(inbox, ContactDetailActivity.class);
        assertEquals("50", record.getStringExtra("record_id"));
        idleUntil("row read", () -> !lead.isUnread());

        // Back on the inbox's "all" tab, mark all read leaves nothing unread.
        screen.start().resume();
        // The all tab reloads both rows; back on unread, the count 0/0 and an empty list show the
        // tapped row was the only unread one.
        inbox.findViewById(R.id.txt_all).performClick();
        idleUntil("all rows", () -> rows.getAdapter().getCount() == 2);
        inbox.findViewById(R.id.txt_unread).performClick();
        idleUntil("no unread", () -> ((TextView) inbox.findViewById(R.id.tv_count)).getText().toString().equals("0/0"));
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void markAllReadSendsReadNotUnread() {
        home();
        // Built without an intent, since the inbox loads its rows without any extras.
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView rows = inbox.findViewById(R.id.dynamicListView);
        idleUntil("unread row", () -> rows.getAdapter().getCount() == 1);
        inbox.findViewById(R.id.txt_all).performClick();
        idleUntil("all rows", () -> rows.getAdapter().getCount() == 2);
        // The handler gets a RoboMenuItem with the mark_all_read id; the wait requires both
        // reloaded rows to be read, so marking them unread would run into the timeout.
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.mark_all_read));
        idleUntil("reloaded, all read", () -> rows.getAdapter().getCount() == 2
                && !((Notification) rows.getAdapter().getItem(0)).isUnread()
                && !((Notification) rows.getAdapter().getItem(1)).isUnread());
    }

    @Test
    public void markAllReadWithAnExpiredSessionSendsTheUserToLogin() throws Exception {
        home();
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView rows = inbox.findViewById(R.id.dynamicListView);
        idleUntil("unread row", () -> rows.getAdapter().getCount() == 1);
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        // Signed out at the server from elsewhere: the token the app holds is refused from now on.
        TestSession.signOutElsewhere(server.baseUrl(), prefs.getData("LOGIN_TOKEN"));
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.mark_all_read));
        // With the token refused, mark all read is expected to start LoginActivity and set
        // SESSION_INVALID.
        started(inbox, LoginActivity.class);
        assertTrue(prefs.getBooleanData("SESSION_INVALID"));
    }

    @Test
    public void eachPushIsPostedUnderItsOwnIdAndATapOpensTheRecord() throws Exception {
        home();
        // create() runs the service's onCreate so it has a context before messages are handed to
        // it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("Task due", "70"));
        // The pause keeps the two pushes from arriving in the same millisecond; two posted
        // notifications then show the second did not replace the first.
        Thread.sleep(5);
        service.onMessageReceived(push("Lead Neha assigned to you", "50"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        android.app.Notification lead = null;
        // Notifications are matched by title, since their order in the manager is not relied on.
        for (android.app.Notification n : shadowOf(manager).getAllNotifications())
            if ("Lead Neha assigned to you".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) lead = n;
        // getSavedIntent reads the intent inside the content PendingIntent; opening it as
        // FCMRegistrationActivity must route to the lead's detail.
        Intent tap = shadowOf(lead.contentIntent).getSavedIntent();
        FCMRegistrationActivity router = open(FCMRegistrationActivity.class, tap);
        assertEquals("50", started(router, ContactDetailActivity.class).getStringExtra("record_id"));
    }

    @Test
    public void pushTimesFollowTheStoredTimeFormat() {
        // No format from the server: the fallback is a Java pattern, not the server's "h:i A".
        Utility.TimeDateFormat("d/m/Y", "h:i A", app());
        // With h:i as the server's time pattern, the preference holds hh:mm a, so 10:30 PM parses
        // to hour 22 and minute 30.
        assertEquals("hh:mm a", MySharedPreference.getInstance(app()).getData("TIME_FORMAT"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(NotificationUtils.getTimeMilliSec("10:30 PM", app()));
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        Utility.TimeDateFormat("Y-m-d", "H:i", app());
        // H:i is stored as a pattern without i, so 07:05 parses to hour 7, and text that does not
        // parse yields 0.
        at.setTimeInMillis(NotificationUtils.getTimeMilliSec("07:05", app()));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0L, NotificationUtils.getTimeMilliSec("not a time", app()));
        assertFalse(MySharedPreference.getInstance(app()).getData("TIME_FORMAT").contains("i"));
    }

    @Test
    public void aCallPushShowsOneCallCardInTheBackgroundAndBelowApi23() {
        home();
        // The app is in the background.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, new String[]{app().getPackageName()});
        // A process entry for the app's package with IMPORTANCE_CACHED makes the app look like it
        // is in the background.
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(away));
        // Overlay permission is granted so the service may add the call card as a window.
        ShadowSettings.setCanDrawOverlays(true);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Intent call = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data",
                "{\"title\":\"Call Notification\",\"message\":\"Sara Khan\",\"phone\":\"+919855555555\",\"id\":\"52\",\"module_name\":\"Lead\"}");
        // handleIntent with the FCM receive action takes the service's intent path rather than
        // onMessageReceived; the data extra holds the call payload.
        service.handleIntent(call);
        // Idling runs the main-thread work that adds the card window.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callCards());

        // API 22: the overlay right comes with the install, there is no canDrawOverlays yet.
        ShadowSettings.setCanDrawOverlays(false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 22 by reflection, with canDrawOverlays false, and restored in finally
        // so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            service.handleIntent(call);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The second delivery must add one more card, so two windows hold a call card.
        assertEquals(2, callCards());
    }

    /**
     * Counts windows in Robolectric's window manager whose view tree contains txt_app_name, the
     * view the call card layout has.
     */
    private static int callCards() {
        int cards = 0;
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews())
            if (v.findViewById(R.id.txt_app_name) != null) cards++;
        return cards;
    }

    /**
     * Builds a push whose data JSON repeats the title as the message, with a fixed time and
     * module; the title is inserted unescaped, so it must not contain quotes.
     */
    private static RemoteMessage push(String title, String id) {
        return new RemoteMessage.Builder("crm@fcm")
                .addData("data", "{\"title\":\"" + title + "\",\"message\":\"" + title + "\",\"id\":\"" + id + "\",\"module_name\":\"Lead\",\"time\":\"10:30 AM\"}")
                .build();
    }
}
