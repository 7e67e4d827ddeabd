/*
 * Drives the Calls settings screen and the sync service it starts, using a DeviceCallLog seeded
 * per test and a fresh TelSession whose server receives the logged calls. Most tests either click
 * through the UI until an activity records a started-service intent, or build that intent by hand.
 * They then run SyncCallHistorySelectedService themselves through a ServiceController, because
 * Robolectric only records the start. Results are read back as calls posted to the session's
 * server, the "Call Sync Summary" notification, a stored preference or the local number list.
 * Tests that expect no sync wait until the service has stopped itself.
 */
package com.valneza.enjaycrm.calllogs;

import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.valneza.enjaycrm.CustomAlerts.CusomAlertsP;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.CallBlockActivity;
import com.valneza.enjaycrm.activity.settings.CallSMSSettingActivity;
import com.valneza.enjaycrm.callsync.CallSyncMainActivity;
import com.valneza.enjaycrm.callsync.SyncCallHistorySelectedService;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The Calls settings screen (drawer Settings → Calls): call-history sync by period, sync of calls picked from the
 * phone's call list, and the white list that call logging follows; and the home's own sync of the last week.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

    /**
     * Gives each test the app context, the home intent, stored preferences and the server whose
     * posted calls the assertions read.
     */
    private TelSession session;
    private DeviceCallLog callLog;
    private CallSMSSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        session = new TelSession();
        // Registers the fake provider under the CallLog authority, so the app's call-log queries
        // return only the rows a test adds with add().
        callLog = DeviceCallLog.install();
        // setup() runs the whole create-to-resume sequence, so the screen's views exist and can be
        // clicked right away.
        settings = Robolectric.buildActivity(CallSMSSettingActivity.class, new Intent().putExtra("from", "setting")).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so the session's server does not outlive it.
        session.server.stop();
    }

    @Test
    public void lastSevenDaysOfCallHistoryIncludingTodayAreSynced() throws Exception {
        // One day is 86,400,000 ms; the calls below are placed relative to the current time so
        // that they fall inside or outside the seven-day window.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // Calls one minute, three days and ten days old; only the first two are inside the last
        // seven days, which gives the expected "Total Calls : 2".
        callLog.add(TelSession.MEERA, CallLog.Calls.INCOMING_TYPE, now - 60_000, 40);
        callLog.add("+919877777777", CallLog.Calls.OUTGOING_TYPE, now - 3 * day, 20);
        callLog.add(TelSession.KARAN, CallLog.Calls.OUTGOING_TYPE, now - 10 * day, 10);

        settings.findViewById(R.id.txt_sync_calllog).performClick();
        AlertDialog period = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) period.findViewById(R.id.spdays)).setSelection(2, false);
        period.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so that the service start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(settings).getNextStartedService();
        assertEquals("Last 7 days", sync.getStringExtra("selected"));
        // endDate is epoch milliseconds; it must lie after the moment the calls were added, or the
        // call from one minute ago would fall outside the range.
        assertTrue("today is in the range", Long.parseLong(sync.getStringExtra("endDate")) > now);

        // Flags 0 and start id 1, as in a first start of the service.
        Robolectric.buildService(SyncCallHistorySelectedService.class, sync).create().startCommand(0, 1);
        // No overlay permission is granted in this test, so the summary is looked for in the
        // notifications.
        String summary = awaitSummary();
        // Of the two calls inside the week, only one is expected to be posted as a logged call.
        assertTrue(summary, summary.contains("Total Calls : 2") && summary.contains("Logged Calls : 1"));
        JSONObject call = session.awaitLoggedCalls(1).get(0);
        assertEquals(TelSession.MEERA, call.getString("source_number"));
        assertEquals("Inbound", call.getString("direction"));
        assertEquals("Contact", call.getString("parent_type"));
    }

    @Test
    public void withoutCallLogPermissionTheSyncStopsInsteadOfReadingTheLog() {
        // DeviceCallLog's query enforces READ_CALL_LOG, so the test checks that the service stops
        // itself when the permission is denied.
        shadowOf(session.app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        Intent sync = new Intent().putExtra("from", session.app.getString(R.string.sync_call_history)).putExtra("selected", "All");
        SyncCallHistorySelectedService service = Robolectric.buildService(SyncCallHistorySelectedService.class, sync).create().startCommand(0, 1).get();
        idleUntil("sync stopped", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSyncOfOverFiveHundredCallsThatCannotAskEndsAndSendsNothing() {
        long now = System.currentTimeMillis();
        // Adds 501 calls, each one minute older than the last, which is one more than the 500
        // named in the test.
        for (int i = 0; i < 501; i++) callLog.add(TelSession.MEERA, CallLog.Calls.INCOMING_TYPE, now - i * 60_000L, 30);
        Intent sync = new Intent().putExtra("from", session.app.getString(R.string.sync_call_history)).putExtra("selected", "All");
        // No overlay permission: the "it might take more than 5 minutes" question cannot be shown.
        SyncCallHistorySelectedService service = Robolectric.buildService(SyncCallHistorySelectedService.class, sync).create().startCommand(0, 1).get();
        idleUntil("sync stopped", () -> shadowOf(service).isStoppedBySelf());
        // The service stops before posting anything, so the server has no calls.
        assertEquals(0, session.loggedCalls().size());
    }

    @Test
    public void theCallListOpenedWhileALongSyncAsksLeavesThatSyncAsItWas() throws Exception {
        // With overlays allowed, the long-sync question can be shown as a dialog.
        ShadowSettings.setCanDrawOverlays(true);
        long now = System.currentTimeMillis();
        callLog.add(TelSession.MEERA, CallLog.Calls.INCOMING_TYPE, now - 60_000, 40);
        // These 500 rows plus the one incoming call make 501, enough to raise the question, while
        // only MEERA's call is expected on the server.
        for (int i = 1; i <= 500; i++) callLog.add(TelSession.KARAN, CallLog.Calls.VOICEMAIL_TYPE, now - i * 120_000L, 0); // not sent
        Intent sync = new Intent().putExtra("from", session.app.getString(R.string.sync_call_history)).putExtra("selected", "All");
        ServiceController<SyncCallHistorySelectedService> running = Robolectric.buildService(SyncCallHistorySelectedService.class, sync).create().startCommand(0, 1);
        idleUntil("asked to go on", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // A second start on the same service instance, with an empty intent and start id 2; the
        // pending sync must still go on once the question is answered.
        running.withIntent(new Intent()).startCommand(0, 2); // as the phone's call list does when it opens
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(TelSession.MEERA, session.awaitLoggedCalls(1).get(0).getString("source_number"));
    }

    @Test
    public void aPickedCallNoLongerInThePhonesLogEndsTheSync() {
        // The picked entry holds only a number and an epoch-ms datetime; no matching row is added
        // to the call log, so the service finds nothing for it.
        HashMap<String, String> picked = new HashMap<>();
        picked.put("number", TelSession.KARAN);
        picked.put("datetime", String.valueOf(System.currentTimeMillis() - 60_000));
        Intent sync = new Intent().putExtra("from", session.app.getString(R.string.sync_selected_numbers))
                .putExtra(session.app.getString(R.string.sync_selected_numbers), new ArrayList<>(Collections.singletonList(picked)));
        SyncCallHistorySelectedService service = Robolectric.buildService(SyncCallHistorySelectedService.class, sync).create().startCommand(0, 1).get();
        idleUntil("sync stopped", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void homeSyncsTheLastWeekOfCallsOnItsOwnWhenAutoLoggingIsOn() throws Exception {
        long day = 24 * 3600 * 1000L;
        callLog.add(TelSession.MEERA, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 2 * day, 50);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, session.home).setup().get();

        // May start several services; the loop below takes every started intent and keeps the one
        // whose "from" names the sync of all calls.
        home.callPermissionCode();
        Intent sync = null;
        for (Intent started; (started = shadowOf(home).getNextStartedService()) != null; )
            if (home.getString(R.string.sync_All_call_log).equals(started.getStringExtra("from"))) sync = started;
        Robolectric.buildService(SyncCallHistorySelectedService.class, sync).create().startCommand(0, 1);
        JSONObject call = session.awaitLoggedCalls(1).get(0);
        // An outgoing call puts the contact's number in destination_number, not source_number.
        assertEquals(TelSession.MEERA, call.getString("destination_number"));
        // After a sync, the time of that sync is kept in the CALLLOGGED_SYNC_TIME preference.
        idleUntil("last sync time kept", () -> !session.pref.getData("CALLLOGGED_SYNC_TIME").isEmpty());
    }

    @Test
    public void callsPickedFromThePhonesCallListAreSynced() throws Exception {
        long now = System.currentTimeMillis();
        // Two calls are shown in the list; only the one ticked below, KARAN's outgoing call, is
        // expected on the server.
        callLog.add(TelSession.KARAN, CallLog.Calls.OUTGOING_TYPE, now - 120_000, 15);
        callLog.add("+919877777777", CallLog.Calls.MISSED_TYPE, now - 60_000, 0);

        settings.findViewById(R.id.lv_call_syncSelected).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        CallSyncMainActivity list = Robolectric.buildActivity(CallSyncMainActivity.class, open).setup().get();
        // Opening the call list starts the sync service, and the picked calls are later handed to
        // that service.
        assertEquals("the call list keeps the app's own sync service up", SyncCallHistorySelectedService.class.getName(),
                shadowOf(list).getNextStartedService().getComponent().getClassName());
        ListView rows = list.findViewById(R.id.listview_modules);
        idleUntil("call rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh row for position 1; clicking its checkbox
        // ticks that call.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cb_select).performClick();

        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sync_to_crm).getActionView().performClick();
        // android.R.id.button1 is the dialog's positive button, which confirms the sync.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent sync = shadowOf(list).getNextStartedService();
        assertEquals(list.getString(R.string.sync_selected_numbers), sync.getStringExtra("from"));

        Robolectric.buildService(SyncCallHistorySelectedService.class, sync).create().startCommand(0, 1);
        // Only the ticked call is counted, not both calls in the phone's log.
        assertTrue(awaitSummary().contains("Total Calls : 1"));
        List<JSONObject> logged = session.awaitLoggedCalls(1);
        assertEquals(1, logged.size());
        assertEquals(TelSession.KARAN, logged.get(0).getString("destination_number"));
        assertEquals("Contact", logged.get(0).getString("parent_type"));
    }

    @Test
    public void thePhonesCallListShowsEachCallOnceWhenScrolledToItsEnd() {
        long now = System.currentTimeMillis();
        callLog.add(TelSession.KARAN, CallLog.Calls.OUTGOING_TYPE, now - 120_000, 15);
        callLog.add("+919877777777", CallLog.Calls.MISSED_TYPE, now - 60_000, 0);

        settings.findViewById(R.id.lv_call_syncSelected).performClick();
        CallSyncMainActivity list = Robolectric.buildActivity(CallSyncMainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.listview_modules);
        idleUntil("call rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Both rows fit on the screen, so its end is in view.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void aNumberAddedToTheWhiteListIsKeptOnTheServer() {
        // The manage card opens the number lists screen.
        settings.findViewById(R.id.manage_card).performClick();
        CallBlockActivity lists = Robolectric.buildActivity(CallBlockActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((Toolbar) lists.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_create, 0);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.editTextNumber)).setText("9844444444");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getBlockList returns "1" for a stored number and an empty string once that number is
        // deleted.
        assertEquals("1", DBDynamicForm.getInstance(session.app).getBlockList("9844444444"));

        // The toast appears once the lists have been saved on the server.
        idleUntil("lists saved", () -> ShadowToast.showedToast(lists.getString(R.string.profile_saved_successfully)));

        // Another phone: the lists come back with the login.
        DBDynamicForm.getInstance(session.app).deleteNumbers(new ArrayList<>(Collections.singletonList("9844444444")));
        assertEquals("", DBDynamicForm.getInstance(session.app).getBlockList("9844444444"));
        // A fresh login fetches the lists from the server, which brings the deleted number back.
        TestSession.login(session.server.baseUrl(), "asha", "secret");
        assertEquals("1", DBDynamicForm.getInstance(session.app).getBlockList("9844444444"));
    }

    @Test
    public void aSaveOfTheListsStillRunningWhenTheUserLeavesEndsAndClosesItsDialog() {
        settings.findViewById(R.id.manage_card).performClick();
        // The controller is kept so the test can drive the screen through pause, stop and restart.
        ActivityController<CallBlockActivity> screen = Robolectric.buildActivity(CallBlockActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        CallBlockActivity lists = screen.get();
        ((Toolbar) lists.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_create, 0);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.editTextNumber)).setText("9844444444");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        while (!(ShadowDialog.getLatestDialog() instanceof CusomAlertsP)) shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());

        // The home button while the lists are being saved, then back to the screen.
        screen.pause().stop();
        // The save finishes while the screen is stopped.
        idleUntil("lists saved", () -> ShadowToast.showedToast(lists.getString(R.string.profile_saved_successfully)));
        screen.restart().start().resume();
        // On return, the dialog that was showing during the save is no longer showing.
        assertFalse(saving.isShowing());
    }

    /** The sync summary: a dialog over other apps, or without that permission a notification. */
    private String awaitSummary() {
        NotificationManager nm = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the polling lambda hand the found text back to this method.
        String[] text = new String[1];
        idleUntil("call sync summary", () -> {
            // Each poll scans every posted notification; the text of the last one titled "Call
            // Sync Summary" is kept.
            for (Notification n : shadowOf(nm).getAllNotifications())
                if ("Call Sync Summary".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                    text[0] = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            return text[0] != null;
        });
        return text[0];
    }
}
