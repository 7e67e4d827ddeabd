/*
 * Drives call logging end to end under Robolectric. Phone-state broadcasts go to the app as the
 * telephony service would send them, and rows are added to a device call log. The job the receiver
 * enqueues is captured by the HostJobScheduler shadow and handed by hand to a
 * BackgroundLogService. TelSession supplies the logged-in app, its preferences and the server, and
 * awaitLoggedCalls and loggedCalls read what the server received. Tests vary the auto-log switch,
 * the white and black lists, the overlay permission and the network. They check which calls are
 * sent, which CRM record each is matched to, and what waits in SQLite for DBService to upload.
 * runLoggingJob must follow each call's IDLE broadcast, because the job is enqueued only after the
 * delayed read of the call log.
 */
package com.valneza.enjaycrm.calllogs;

import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.settings.CallSMSSettingActivity;
import com.valneza.enjaycrm.callsync.SyncCallHistorySelectedService;
import com.valneza.enjaycrm.model.CallogsList;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Call logging as the phone drives it: phone-state broadcasts reach CallReceiver (manifest), which shows the caller
 * from the CRM and, after the call, hands the call log rows to BackgroundLogService; offline rows wait in SQLite
 * until DBService uploads them with the queued SMS logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostJobScheduler.class)
public class CallLoggingTest {

    /**
     * MINE is the phone's own number; MEERA and KARAN are the numbers the calls go to or come
     * from.
     */
    static final String MEERA = TelSession.MEERA, KARAN = TelSession.KARAN, MINE = TelSession.MINE;

    private TelSession session;
    private Application app;
    private MySharedPreference pref;
    private DeviceCallLog callLog;
    /**
     * Built on the first runLoggingJob and reused after that, so later batches in the same test
     * reach the same service instance.
     */
    private BackgroundLogService service;

    @Before
    public void setUp() throws Exception {
        session = new TelSession();
        app = session.app;
        pref = session.pref;
        // Gives the app a call log that the tests fill with rows through callLog.add.
        callLog = DeviceCallLog.install();
        // work is static and shared across tests; it is cleared because
        // whiteAndBlackNumbersDecideWhichCallsAreLogged reads the first job at index 0.
        HostJobScheduler.work.clear();
    }

    @After
    public void tearDown() {
        session.server.stop();
    }

    @Test
    public void ringingShowsTheCallerFromTheCrmOverOtherApps() {
        // Allows drawing over other apps so the caller popup can be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, MEERA);

        // The popup is added straight to the window manager, so the shadow's view list is where it
        // appears.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View[] popup = new View[1];
        idleUntil("caller popup", () -> {
            // The popup is recognised by its record-name view; any other window views are skipped.
            for (View v : windows.getViews()) if (v.findViewById(R.id.txt_record_name) != null) popup[0] = v;
            return popup[0] != null;
        });
        // Name, module and number come from the CRM record that matches the ringing number.
        assertEquals("Meera Iyer", text(popup[0], R.id.txt_record_name));
        assertEquals("Contact", text(popup[0], R.id.txt_module_name));
        assertEquals("9811111111", text(popup[0], R.id.txt_mobile_number));
    }

    @Test
    public void finishedCallIsLoggedAgainstTheContactWithThatNumber() throws Exception {
        // OFFHOOK, then a call-log row, then IDLE is a finished call; the row must exist before
        // IDLE so the delayed read finds it.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        callLog.add(MEERA, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 65);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        runLoggingJob();
        JSONObject call = session.awaitLoggedCalls(1).get(0);
        assertEquals("Outbound", call.getString("direction"));
        assertEquals(MINE, call.getString("source_number"));
        assertEquals(MEERA, call.getString("destination_number"));
        // The duration is sent as HH:MM:SS: 65 seconds gives 00:01:05.
        assertEquals("00:01:05", call.getString("duration"));
        assertEquals("Contact", call.getString("parent_type"));
        // The destination number is matched to contact record 30.
        assertEquals("30", call.getString("parent_id"));

        // The next call's batch reaches the same service instance and is logged too.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KARAN);
        callLog.add(KARAN, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 20);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        runLoggingJob();
        // Now two calls are logged, and the KARAN call is told apart by its source number and
        // marked Inbound.
        assertEquals("Inbound", TelSession.find(session.awaitLoggedCalls(2), "source_number", KARAN).getString("direction"));
    }

    @Test
    public void twoCallsToOneNumberInOneWindowAreLoggedAsOneWithBothDurations() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        long now = System.currentTimeMillis();
        // Two outgoing rows to the same number, 30 s and 65 s long. They are sent as one call of
        // 95 s, which is 00:01:35.
        callLog.add(MEERA, CallLog.Calls.OUTGOING_TYPE, now - 1000, 30);
        callLog.add(MEERA, CallLog.Calls.OUTGOING_TYPE, now, 65);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        runLoggingJob();
        List<JSONObject> logged = session.awaitLoggedCalls(1);
        // The pause gives a second upload time to reach the server before the count is asserted as
        // one.
        Thread.sleep(300);
        assertEquals(1, session.loggedCalls().size());
        assertEquals(MEERA, logged.get(0).getString("destination_number"));
        assertEquals("00:01:35", logged.get(0).getString("duration"));
    }

    @Test
    public void whiteAndBlackNumbersDecideWhichCallsAreLogged() throws Exception {
        // With auto log off, the lists decide. Marker "1" on 9811111111 whitelists it, and "0" on
        // 9822222222 blacklists it, which the test's comments tie to KARAN.
        autoLogSwitchedOff();
        DBDynamicForm lists = DBDynamicForm.getInstance(app);
        lists.insertBlockList("9811111111", "1");
        lists.insertBlockList("9822222222", "0");
        karanThenMeeraCalled();

        runLoggingJob();
        // The enqueued job's calllogs extra is the batch after filtering, checked before the
        // service sends it.
        @SuppressWarnings("unchecked")
        ArrayList<CallogsList> rows = (ArrayList<CallogsList>) HostJobScheduler.work.get(0).getSerializableExtra("calllogs");
        assertEquals("the blacklisted call is dropped, the whitelisted one kept once", 1, rows.size());
        assertEquals(MEERA, rows.get(0).getDestiNo());
        List<JSONObject> logged = session.awaitLoggedCalls(1);
        Thread.sleep(300);
        assertEquals(1, session.loggedCalls().size());
        assertEquals(MEERA, logged.get(0).getString("destination_number"));
    }

    @Test
    public void aBlackListedNumberIsNotLoggedUnderAutomaticLogging() throws Exception {
        // asha's login turns automatic logging on
        DBDynamicForm.getInstance(app).insertBlockList("9822222222", "0");
        karanThenMeeraCalled();

        runLoggingJob();
        // One batch reaches the server at once, so waiting for one call already shows the
        // blacklisted call was left out.
        List<JSONObject> logged = session.awaitLoggedCalls(1); // one batch, stored at once
        assertEquals(1, logged.size());
        assertEquals(MEERA, logged.get(0).getString("destination_number"));
    }

    @Test
    public void aCallWithoutDirectionIsMatchedOnItsOwnNumberNotOnTheCallBeforeIt() throws Exception {
        // asha's login turns automatic logging on; Karan is on the black list, Meera is not
        DBDynamicForm.getInstance(app).insertBlockList("9822222222", "0");
        // Both rows share one timestamp. The second row has an empty direction, so it must be
        // decided on its own numbers, MEERA and MINE.
        String at = "2024-05-06 10:00:00";
        ArrayList<CallogsList> batch = new ArrayList<>();
        batch.add(new CallogsList("", "Inbound", at, MINE, KARAN, "00:00:30", "Held", "", false, false, "", "", "", at));
        batch.add(new CallogsList("", "", at, MEERA, MINE, "00:01:05", "Held", "", false, false, "", "", "", at));
        // onHandleWork is called directly with this batch, with no broadcast or scheduler in
        // between.
        Robolectric.buildService(BackgroundLogService.class).create().get().onHandleWork(new Intent().putExtra("calllogs", batch));
        assertEquals(MEERA, session.awaitLoggedCalls(1).get(0).getString("destination_number"));
    }

    @Test
    public void withoutTheOverlayTheWhiteListedCallsAreStillLogged() throws Exception {
        autoLogSwitchedOff();
        DBDynamicForm.getInstance(app).insertBlockList("9811111111", "1");
        karanThenMeeraCalled(); // Karan is on no list: he would be asked about, but no dialog can be shown

        runLoggingJob();
        assertEquals(MEERA, session.awaitLoggedCalls(1).get(0).getString("destination_number"));
    }

    @Test
    public void theWorkerOfAHandledBatchEnds() throws Exception {
        // Snapshot the worker threads that already exist, so only a worker started by this test
        // has to end.
        List<Thread> earlier = batchWorkers(); // workers of other tests' batches
        karanThenMeeraCalled();
        runLoggingJob();
        session.awaitLoggedCalls(2);
        // Each pass advances the main looper by one second. The wait ends when no worker remains
        // beyond the earlier ones.
        idleUntil("batch worker ended", () -> { // each pass lets a second of the clock go by
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return earlier.containsAll(batchWorkers());
        });
    }

    private static List<Thread> batchWorkers() {
        List<Thread> workers = new ArrayList<>();
        // Workers are recognised by the class name of the thread.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().endsWith("BackgroundLogService$BackgroundService")) workers.add(t);
        return workers;
    }

    @Test
    public void callHistorySyncLeavesOutRowsOfATypeItDoesNotKnow() throws Exception {
        long now = System.currentTimeMillis();
        // An outgoing call to MEERA a minute ago, and a voicemail row for another number two
        // minutes ago.
        callLog.add(MEERA, CallLog.Calls.OUTGOING_TYPE, now - 60_000, 40);
        callLog.add("+919877777777", CallLog.Calls.VOICEMAIL_TYPE, now - 120_000, 0);
        CallSMSSettingActivity settings = Robolectric.buildActivity(CallSMSSettingActivity.class, new Intent().putExtra("from", "setting")).setup().get();
        settings.findViewById(R.id.txt_sync_calllog).performClick();
        // Tapping the sync button shows a period dialog that must be confirmed before the service
        // starts.
        AlertDialog period = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) period.findViewById(R.id.spdays)).setSelection(2, false);
        period.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed dialog only records a service start; the test runs
        // SyncCallHistorySelectedService itself with that intent.
        Robolectric.buildService(SyncCallHistorySelectedService.class, shadowOf(settings).getNextStartedService()).create().startCommand(0, 1);

        List<JSONObject> logged = session.awaitLoggedCalls(1); // one batch, stored at once
        assertEquals("the voicemail row is not logged as a call of the row before it", 1, logged.size());
        assertEquals(MEERA, logged.get(0).getString("destination_number"));
    }

    @Test
    public void unknownNumbersAreAskedAboutAndAlwaysPutsTheNumberOnTheWhiteList() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        autoLogSwitchedOff();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KARAN);
        callLog.add(KARAN, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        runLoggingJob();
        // With auto log off and KARAN on no list, the app asks about the number in a dialog
        // instead of logging it.
        Dialog first = awaitAskDialog(null);
        assertEquals(Collections.singletonList(KARAN), labels(first));
        // Always logs the call and stores the number on the white list under 9822222222 with
        // marker "1".
        first.findViewById(R.id.btnAlways).performClick();
        assertEquals("Contact", TelSession.find(session.awaitLoggedCalls(1), "source_number", KARAN).getString("parent_type"));
        assertEquals("1", DBDynamicForm.getInstance(app).getBlockList("9822222222"));

        // The next unknown number gets a dialog of its own: one row, its own label.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+919877777777");
        callLog.add("+919877777777", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 12);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        runLoggingJob();
        // Passing the first dialog makes the wait skip it and accept only a new one.
        Dialog second = awaitAskDialog(first);
        assertEquals(Collections.singletonList("+919877777777"), labels(second));
        // No declines the call, so after the pause the server still holds only the one earlier
        // call.
        second.findViewById(R.id.btnNo).performClick();
        Thread.sleep(300);
        assertEquals(1, session.loggedCalls().size());
    }

    /** Asha turns "auto log" off in her call settings: her calls are then decided by the white and black lists. */
    /** Two outgoing calls end: Karan, then Meera. */
    private void karanThenMeeraCalled() {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        long now = System.currentTimeMillis();
        // KARAN's 30-second call ends a second before MEERA's 65-second call, both in one window.
        callLog.add(KARAN, CallLog.Calls.OUTGOING_TYPE, now - 1000, 30);
        callLog.add(MEERA, CallLog.Calls.OUTGOING_TYPE, now, 65);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private static void autoLogSwitchedOff() {
        CallSMSSettingActivity settings = Robolectric.buildActivity(CallSMSSettingActivity.class, new Intent().putExtra("from", "setting")).setup().get();
        // The login leaves auto log on, so a single tap on the switch turns it off.
        settings.findViewById(R.id.switchautoCall).performClick();
    }

    private static Dialog awaitAskDialog(Dialog previous) {
        Dialog[] ask = new Dialog[1];
        idleUntil("log calls dialog", () -> {
            ask[0] = ShadowDialog.getLatestDialog();
            // A dialog counts only if it is new and has the Always button, which excludes any
            // other dialog shown on the way.
            return ask[0] != null && ask[0] != previous && ask[0].findViewById(R.id.btnAlways) != null;
        });
        return ask[0];
    }

    private static List<String> labels(Dialog ask) {
        ListView rows = ask.findViewById(R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            labels.add(text(rows.getAdapter().getView(i, null, rows), R.id.txtnumber));
        return labels;
    }

    @Test
    public void callsLoggedOfflineAreUploadedLaterWithTheQueuedSms() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the phone look offline, so the batch is queued instead of
        // sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        long now = System.currentTimeMillis();
        callLog.add(KARAN, CallLog.Calls.INCOMING_TYPE, now - 1000, 30);
        callLog.add(MEERA, CallLog.Calls.OUTGOING_TYPE, now, 65);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        runLoggingJob();

        DBHandler queue = DBHandler.getInstance(app);
        String url = pref.getData("LOGIN_URL"), user = pref.getData("LOGIN_USER_ID");
        // The offline batch is queued as a single "call" entry for this server and user.
        idleUntil("call queued offline", () -> queue.getCallSMSLogs("call", url, user).size() == 1);
        assertEquals(0, session.loggedCalls().size());
        // An SMS entry queued by hand as a JSON array string. The server matches its destination,
        // +919833333333, to a Lead.
        queue.insertCallSMSLogs("sms", new JSONArray().put(new JSONObject().put("name", "+919833333333")
                .put("enjay_lat_source_number", MINE).put("enjay_lat_destination_number", "+919833333333")
                .put("direction", "Outbound").put("call_status", "Held").put("date_start", "2024-05-06 10:00:00")
                .put("date_end", "2024-05-06 10:00:00").put("duration", "00:00:00").put("assigned_user_id", user)
                .put("decision_variable", "").put("mobile_call_detect_c", "0")).toString(), url, user);

        // Restoring the network and creating DBService starts the upload; nine seconds of looper
        // time let the work it posts run.
        shadowOf(cm).setActiveNetworkInfo(network);
        Robolectric.buildService(DBService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // A call queued while the upload is under way (the server has the rows, its answer not handled yet).
        for (long end = System.currentTimeMillis() + 10_000; session.loggedCalls().size() < 3 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        String later = new JSONArray().put(new JSONObject().put("name", KARAN).put("direction", "Inbound").put("assigned_user_id", user)).toString();
        // This entry is queued after the server has received the rows but before their reply is
        // handled. It must survive the clearing of the sent rows.
        queue.insertCallSMSLogs("call", later, url, user);
        List<JSONObject> logged = session.awaitLoggedCalls(3);
        assertEquals("Contact", TelSession.find(logged, "destination_number", MEERA).getString("parent_type"));
        assertEquals("Contact", TelSession.find(logged, "source_number", KARAN).getString("parent_type"));
        assertEquals("Lead", TelSession.find(logged, "destination_number", "+919833333333").getString("parent_type"));
        // Only the sent entries are removed: one row remains, and it is the one queued late.
        idleUntil("sent rows cleared", () -> queue.numberOfRows("log_call_sms") == 1);
        assertEquals(Collections.singletonList(later), queue.getCallSMSLogs("call", url, user));
    }

    @Test
    public void anAppPlacedCallLoggedOfflineLeavesTheNextCallToItsOwnRecord() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Placing the call from the app ties it to contact record 30 before it is made.
        Utils.ClickToDialPhone(app, MEERA, MEERA, "Contact", "30"); // called from Meera's record
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        callLog.add(MEERA, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 65);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        runLoggingJob();
        DBHandler queue = DBHandler.getInstance(app);
        idleUntil("call queued offline", () -> queue.getCallSMSLogs("call", pref.getData("LOGIN_URL"), pref.getData("LOGIN_USER_ID")).size() == 1);

        shadowOf(cm).setActiveNetworkInfo(network);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, KARAN);
        callLog.add(KARAN, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 20);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        runLoggingJob();
        // KARAN's next call is matched to his own record 31, not to record 30 from the earlier
        // app-placed call.
        assertEquals("31", TelSession.find(session.awaitLoggedCalls(1), "source_number", KARAN).getString("parent_id"));
    }

    /** The phone: a call-state broadcast as the telephony service sends it. */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Idling at once lets the receiver handle each broadcast before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** CallReceiver reads the call log 4.5 s after idle; the host then runs the enqueued job. */
    private void runLoggingJob() {
        // The size before the call is the index of the job this call must add.
        int before = HostJobScheduler.work.size();
        // The receiver reads the call log 4.5 s after IDLE; advancing the main looper by that much
        // lets the read run and enqueue the job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // Exactly one new job per finished call.
        assertEquals(before + 1, HostJobScheduler.work.size());
        // The service is built once per test and then reused, which the follow-up batch in
        // finishedCallIsLoggedAgainstTheContactWithThatNumber relies on.
        if (service == null) service = Robolectric.buildService(BackgroundLogService.class).create().get();
        service.onHandleWork(HostJobScheduler.work.get(before));
    }

    private static String text(View root, int id) {
        // The view under id must be a TextView; its text is returned as a String.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
