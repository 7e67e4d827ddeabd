/*
 * Runs RecordsListActivity and SyncSettingActivity under Robolectric against a CrmServer that each
 * test starts on a free port and logs into through TestSession. Each test builds the screen from
 * an Intent shaped like the one a caller sends. It then waits, with idleUntil or the local idle
 * loop, until background loading has filled the list or the database. Finally it checks the result
 * intent, the selection callback or the stored tables. Singletons are reset before and after every
 * test, so one test's preferences and database do not reach the next. Row taps go to the
 * header_subheader_ll view inside an adapter-built row, not through ListView item clicks.
 */
package com.valneza.enjaycrm.activity.others;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Record pickers (RecordsListActivity as relate fields open it) and the background sync of look-ups. */
@RunWith(RobolectricTestRunner.class)
public class RecordPickerTest {

    /**
     * The in-process CRM server for the current test. It is started in logIn and stopped in stop,
     * and the failing layout sync test also stops it early so the server cannot be reached.
     */
    private CrmServer server;

    @Before
    public void logIn() throws Exception {
        // Reset first, so the login below writes into fresh preference and database singletons
        // rather than ones left by an earlier test class.
        TestSession.freshSingletons();
        // Port 0 lets the server take any free port; baseUrl then carries that port into the
        // login.
        server = CrmServer.start(0);
        // The session gives the pickers a token to call the server with; the layout test also
        // asserts that rows are already in the layout table at this point.
        TestSession.login(server.baseUrl(), "asha", "secret");
    }

    @After
    public void stop() throws Exception {
        // Stop the server before resetting, so nothing still tied to this server's address
        // survives into the next test.
        server.stop();
        TestSession.freshSingletons();
    }

    /** Job 11: a relate field's picker lists the module and hands back the tapped record by id. */
    @Test
    public void relatePickerReturnsTheTappedRecord() {
        // RELATE_LIST is the list type a single relate field sends; the picker must finish with a
        // result once a row is tapped.
        RecordsListActivity picker = open("RELATE_LIST", "Account", "account_id");
        // The adapter appears only after the background fetch, so poll until it holds exactly the
        // one account the assertions below expect (record 20, Acme Ltd).
        idleUntil("accounts", () -> rows(picker).size() == 1);
        // No idling follows the tap, so the picker must set its result and finish within the click
        // itself.
        row(picker, 0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        // The result carries the record id and its display text, and it echoes the "name" extra so
        // the caller knows which field to fill.
        assertEquals("20", picked.getStringExtra("record_id"));
        assertEquals("Acme Ltd", picked.getStringExtra("field_text"));
        assertEquals("account_id", picked.getStringExtra("name"));
    }

    /** Job 11 (multi-choice, as advanced search opens it): taps pick rows and the picks reach the caller. */
    @Test
    public void multiChoicePickerSendsThePicks() {
        List<String> ids = new ArrayList<>();
        // The callback is static and is registered before the picker opens. Each call passes the
        // whole current selection, so the list is rebuilt rather than appended to. After both taps
        // it holds "50" and "51", not "50", "50", "51".
        RecordsListActivity.getSelectedRecords((positions, records) -> {
            ids.clear();
            for (LinkedHashMap record : records) ids.add(String.valueOf(record.get("id")));
        });
        // A list type of "multi-choice" keeps the picker open across taps instead of returning on
        // the first one.
        RecordsListActivity picker = open("multi-choice", "Lead", "id");
        idleUntil("leads", () -> rows(picker).size() == 2);
        row(picker, 0).performClick();
        // Idle between taps so the first click's work and callback finish before the second row is
        // clicked.
        idle();
        row(picker, 1).performClick();
        idle();
        assertEquals(2, ids.size());
        assertTrue(ids.contains("50") && ids.contains("51"));
        // The picker must still be open after two picks, because multi-choice never ends the
        // screen on a tap.
        assertTrue(!picker.isFinishing());
    }

    /** A check-out pending without a parent record opens the open check-ins list instead of crashing. */
    @Test
    public void homeCheckInListOpens() {
        // This is the intent sent when a check-out has no parent record: an empty record_id with
        // the HomeCheckIn module and the HOME_CHECK_IN list type.
        Intent intent = new Intent(app(), RecordsListActivity.class).putExtra("record_id", "").putExtra("module_name", "HomeCheckIn")
                .putExtra("LIST_TYPE", "HOME_CHECK_IN");
        RecordsListActivity list = Robolectric.buildActivity(RecordsListActivity.class, intent).setup().get();
        idle();
        // Only survival through setup and the queued work is checked; the list contents are not.
        assertTrue(!list.isFinishing());
    }

    /** Job 12: Settings → Sync → teams starts the sync service, which stores users, teams and custom teams. */
    @Test
    public void teamSyncFillsTheLookUps() {
        DBDynamicForm db = DBDynamicForm.getInstance(app());
        SyncSettingActivity settings = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();
        // The button only asks for DBService to start. Robolectric records that start without
        // running the service, so the test runs it itself below.
        settings.findViewById(R.id.team_sync).performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(DBService.class.getName(), started.getComponent().getClassName());

        // create followed by startCommand runs the sync with the extras of the intent the button
        // sent.
        Robolectric.buildService(DBService.class, started).create().startCommand(0, 1);
        // The deadline is ten seconds of wall-clock time, because the sync also works on real
        // threads and not only on the main looper.
        long end = System.currentTimeMillis() + 10_000;
        // The sync is done once two users, one team and the custom team Global are stored. The
        // condition is checked before each wait, so a fast sync takes no extra pass.
        while (!(db.getUserList(true).size() == 2 && db.getTeams().size() == 1 && db.getUserTeamList().contains("Global"))) {
            // Each pass advances the main looper by 500 ms so posted and delayed messages run. The
            // real sleep then gives worker threads time to move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            sleep();
            if (System.currentTimeMillis() > end) throw new AssertionError("sync did not store the look-ups");
        }
    }

    /** Job 12: Settings → Sync → layout while the server cannot be reached keeps the stored layouts. */
    @Test
    public void layoutSyncThatFailsKeepsTheLayouts() {
        DBDynamicForm db = DBDynamicForm.getInstance(app());
        // Count the layouts the login stored, so the count can be compared after the failed sync.
        int layouts = db.numberOfRows("layout");
        assertTrue(layouts > 0);
        // With the server stopped, the layout request fails when it tries to connect.
        server.stop();
        // Keep the latest dialog, so the wait below accepts only a dialog shown after the tap.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(SyncSettingActivity.class).setup().get().findViewById(R.id.layout_sync).performClick();
        idleUntil("sync error", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // An unchanged row count shows that a failed download leaves the stored layouts in place.
        assertEquals(layouts, db.numberOfRows("layout"));
    }

    // ---------------------------------------------------------------------------------------------

    /** The intent a relate field sends (MassActionUpdate, the create forms). */
    private static RecordsListActivity open(String listType, String module, String field) {
        // The list is copied into an ArrayList so the extra is the serializable type that the
        // putExtra overload accepts.
        ArrayList<String> select = new ArrayList<>(List.of("id", "name"));
        // Every extra a relate field sends is set, left empty where the field has no value yet.
        Intent intent = new Intent(app(), RecordsListActivity.class).putExtra("relate_module", module).putExtra("name", field)
                .putExtra("record_id", "").putExtra("field_text", "").putExtra("select_fields", select)
                .putExtra("select_relate_fields", new ArrayList<>()).putExtra("Initial_filter_id", "")
                .putExtra("Initial_filter_select_parent_field", "").putExtra("LIST_TYPE", listType);
        // setup runs create, start and resume, which is what starts the list loading.
        return Robolectric.buildActivity(RecordsListActivity.class, intent).setup().get();
    }

    private static List<LinkedHashMap> rows(RecordsListActivity list) {
        ListView view = list.findViewById(R.id.listview_modules);
        // The adapter is null until the first load completes; an empty list lets the polling
        // conditions run before then without failing.
        return view.getAdapter() == null ? new ArrayList<>() : ((ListAdapter) view.getAdapter()).getList();
    }

    private static View row(RecordsListActivity list, int at) {
        ListView view = list.findViewById(R.id.listview_modules);
        // getView with a null convertView builds a fresh row, and the click goes to that row's
        // inner layout.
        return view.getAdapter().getView(at, null, view).findViewById(R.id.header_subheader_ll);
    }

    /**
     * Five passes of main-looper idling, each followed by a 40 ms sleep, give about 200 ms for
     * work posted from background threads to reach the main looper and then run.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            // An interrupted sleep becomes a test failure, not a silent early return.
            throw new AssertionError(e);
        }
    }
}
