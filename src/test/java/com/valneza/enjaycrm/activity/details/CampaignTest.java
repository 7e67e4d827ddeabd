/*
 * Robolectric tests for the campaign detail screen, the campaign form and checklist entries, run
 * against a CrmServer started for each test after TestSession resets the app's singletons. Helpers
 * open campaign 110's detail screen directly, sync the CRM's templates into SQLite through the
 * DBService that the sync settings start, and open a checklist entry's delete choices. Results are
 * read back over the server's API through stored(). The tests cover setting a planned campaign
 * live, duplicating it with a new interval, the default begin and end times of a new campaign, and
 * removing checklist entries from the detail screen and from the card list. One test creates a
 * checklist entry from the list and finds it again.
 */
package com.valneza.enjaycrm.activity.details;

import static com.valneza.enjaycrm.SalesScreens.dialogText;
import static com.valneza.enjaycrm.SalesScreens.next;
import static com.valneza.enjaycrm.SalesScreens.prefs;
import static com.valneza.enjaycrm.SalesScreens.record;
import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valneza.enjaycrm.SalesScreens;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.sqlitedb.DBHandler;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

/** Campaign 110 of the stand-in ("Welcome drip", Planned, day 03:30-13:30 UTC = 09:00-19:00 in Asia/Kolkata) and its checklist. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * Started fresh in start() and stopped in stop(), so each test sees the server's starting
     * records.
     */
    private CrmServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        com.valneza.enjaycrm.TestSession.freshSingletons(); // the sync service stores through the app's DB singletons
        server = CrmServer.start(0);
        // Home screen used by the tests that go through the drawer.
        main = SalesScreens.home(server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Rethrows the checked exception of record() as an AssertionError so the call fits inside
     * idleUntil's lambdas, which cannot throw checked exceptions.
     */
    private Map<String, String> stored(String module, String id) {
        try {
            return record(server.baseUrl(), module, id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A campaign row of the list opens the campaign's own detail screen. */
    private CampaignDetailActivity campaign() {
        // Opens the detail screen directly with the extras a list row would pass: the record id
        // and the module name.
        Intent open = new Intent(app(), CampaignDetailActivity.class).putExtra("record_id", "110").putExtra("module_name", "Campaign");
        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class, open).setup().get();
        // The status-change control becomes visible only after the campaign has loaded, so its
        // visibility marks the screen as ready.
        idleUntil("campaign shown", () -> detail.findViewById(R.id.lvStatusChange).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void setLiveFromThePlannedCampaignSendsLiveAndKeepsTheDayWindow() {
        CampaignDetailActivity detail = campaign();
        detail.findViewById(R.id.lvStatusChange).performClick();
        // android.R.id.button1 is the dialog's positive button, which confirms the change to live.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The save is asynchronous, so the test polls the server until the status reads "live".
        idleUntil("status saved", () -> "live".equals(stored("Campaign", "110").get("status")));
        // The stored day window still holds its UTC times, so setting live did not resend times
        // shifted into the phone's zone.
        assertEquals("03:30:00", stored("Campaign", "110").get("day_begin"));
        assertEquals("13:30:00", stored("Campaign", "110").get("day_end"));
    }

    /** Settings → Sync → Templates: the app's sync service stores the CRM's templates (and its tags) in SQLite. */
    private static void syncTemplates() {
        // Tapping the templates sync entry starts services, and only DBService matters here.
        Robolectric.buildActivity(SyncSettingActivity.class).setup().get().findViewById(R.id.templates_sync).performClick();
        Intent service;
        // Skips the other started services until the one for DBService is found.
        do service = shadowOf(app()).getNextStartedService(); while (!DBService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the service is built and
        // onStartCommand is called with flags 0 and start id 1.
        Robolectric.buildService(DBService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11100)); // templates are fetched 11 s after the service starts
        // Finished once the templates table has at least one row.
        idleUntil("templates synced", () -> new DBHandler(app()).numberOfRows("templates") > 0);
    }

    @Test
    public void duplicateFromTheMenuSavesANewCampaignWithTheTypedIntervalAndLeavesTheOriginal() {
        // Templates are stored in SQLite before the campaign form is opened.
        syncTemplates();
        CampaignDetailActivity detail = campaign();
        // The duplicate menu item starts the campaign form, prefilled from campaign 110.
        detail.onOptionsItemSelected(SalesScreens.toolbarMenu(detail).findItem(R.id.create_duplicate));
        CampaignCreateActivity form = Robolectric.buildActivity(CampaignCreateActivity.class, next(detail, CampaignCreateActivity.class)).setup().get();
        // The subject field is the EditText inside the txt_subject TextInputLayout.
        EditText subject = ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.txt_subject)).getEditText();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the record is asked for after 500 ms
        // The form is ready once the original's name has filled the subject.
        idleUntil("original loaded", () -> "Welcome drip".equals(subject.getText().toString()));
        subject.setText("Welcome drip copy");
        // Interval typed on the form; the copy's stored sequence must carry it as
        // "interval-text,3".
        SalesScreens.named(form, EditText.class, "interval-text").setText("3");
        form.findViewById(R.id.buttonSave).performClick();
        // Moves the main looper's clock on again so delayed work posted by the save runs too.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        idleUntil("copy opened", () -> next(form, CampaignDetailActivity.class) != null);
        // The id of the record the form opens after saving; it must differ from 110 for the
        // original to be left untouched.
        String copyId = next(form, CampaignDetailActivity.class).getStringExtra("record_id");
        assertTrue(!"110".equals(copyId));
        assertEquals("Welcome drip", stored("Campaign", "110").get("name"));
        assertEquals("Welcome drip copy", stored("Campaign", copyId).get("name"));
        // The copy keeps the original's UTC day begin.
        assertEquals("03:30:00", stored("Campaign", copyId).get("day_begin"));
        assertTrue(stored("Campaign", copyId).get("sequence"), stored("Campaign", copyId).get("sequence").contains("interval-text,3"));
    }

    @Test
    public void newCampaignStartsWithAnEveningBeginAndAMorningEnd() throws Exception {
        // CREATE_TYPE "CREATE_RECORD" opens an empty form for a new campaign.
        Intent create = new Intent(app(), CampaignCreateActivity.class).putExtra("module_name", "Campaign").putExtra("CREATE_TYPE", "CREATE_RECORD");
        CampaignCreateActivity form = Robolectric.buildActivity(CampaignCreateActivity.class, create).setup().get();
        // The form shows times in the app's TIME_FORMAT preference, so the same pattern is used to
        // read them back.
        SimpleDateFormat shown = new SimpleDateFormat(prefs().getData("TIME_FORMAT"));
        Calendar begin = Calendar.getInstance(), end = Calendar.getInstance();
        begin.setTime(shown.parse(((EditText) form.findViewById(R.id.et_begin)).getText().toString()));
        end.setTime(shown.parse(((EditText) form.findViewById(R.id.et_End)).getText().toString()));
        // Only the begin hour is checked: 19 for an evening begin, while the end must be 09:30 in
        // the morning.
        assertEquals(19, begin.get(Calendar.HOUR_OF_DAY));
        assertEquals(9, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, end.get(Calendar.MINUTE));
    }

    /** A checklist entry's detail screen; its delete menu takes the entry out of its campaign. */
    private void deleteChecklistEntry(String id) {
        // Opens the checklist entry's detail screen with the extras a list row would pass.
        Intent open = new Intent(app(), DynamicDetailsActivity.class).putExtra("record_id", id).putExtra("module_name", "CheckList");
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        // Delete is selected again on every poll until a dialog is showing, because a selection
        // before the entry has loaded may show nothing.
        idleUntil("entry shown", () -> {
            detail.onOptionsItemSelected(SalesScreens.toolbarMenu(detail).findItem(R.id.delete_record));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    public void deleteOnAChecklistEntryRemovesItFromTheCampaign() {
        deleteChecklistEntry("112");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first choice of the delete dialog takes the entry out of its campaign.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        idleUntil("entry removed", () -> "Removed".equals(stored("CheckList", "112").get("status")));
        // Removal empties the entry's campaign_id instead of deleting the row.
        assertEquals("", stored("CheckList", "112").get("campaign_id"));
    }

    @Test
    public void aSentEntryIsNotRemoved() {
        deleteChecklistEntry("113");
        // A sent entry gets a message dialog, not the AlertDialog with choices, and its text is
        // the failure message if one appears.
        assertTrue(dialogText(), !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // The entry still belongs to campaign 110.
        assertEquals("110", stored("CheckList", "113").get("campaign_id"));
    }

    /** Drawer → Check Lists in card view: a row's minus takes the entry out of its campaign. */
    @Test
    public void minusOnAChecklistCardRemovesTheEntryFromItsCampaign() {
        SalesScreens.drawer(main, "Check Lists");
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.listview_modules);
        // the list is switched to cards once it has loaded, as a user sees it (a switch mid-load appends a second page 1)
        idleUntil("entries", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // The view menu item, handled by the fragment in the frame, switches the list to cards.
        main.getSupportFragmentManager().findFragmentById(R.id.frame).onOptionsItemSelected(SalesScreens.toolbarMenu(main).findItem(R.id.view));
        // Waits until the card list has loaded the same two entries again.
        idleUntil("entries as cards", () -> rows.getAdapter().getCount() == 2);
        // The two entries may load in either order, so the row of entry 112 is found by its id:
        // position 0 if the first row holds 112, otherwise 1.
        int at = ((com.valneza.enjaycrm.adapter.ListAdapter) rows.getAdapter()).getList().get(0).get("id").equals("112") ? 0 : 1;
        // Each card has its own minus button; clicking it opens the same removal choices as the
        // detail screen.
        rows.getAdapter().getView(at, null, rows).findViewById(R.id.whatsapp_minus).performClick();
        ListView choices = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        idleUntil("entry removed", () -> "Removed".equals(stored("CheckList", "112").get("status")));
    }

    /** Drawer → Check Lists → "+": the entry saved without an owner is the creator's, so it is among My Records. */
    @Test
    public void checklistEntryMadeFromTheListIsAmongMyRecords() {
        SalesScreens.drawer(main, "Check Lists");
        // The drawer swaps in the list fragment asynchronously, so the create item is sent only
        // once that fragment is in the frame.
        idleUntil("check lists", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof com.valneza.enjaycrm.fragment.ModuleListFragment);
        // A RoboMenuItem with the create_account id is passed straight to the fragment, starting
        // the create form for checklist entries.
        main.getSupportFragmentManager().findFragmentById(R.id.frame).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.create_account));
        com.valneza.enjaycrm.activity.create.DynamicCreateActivity form = Robolectric.buildActivity(com.valneza.enjaycrm.activity.create.DynamicCreateActivity.class,
                next(main, com.valneza.enjaycrm.activity.create.DynamicCreateActivity.class)).setup().get();
        // Only the name is filled; the owner is left empty.
        SalesScreens.named(form, com.google.android.material.textfield.TextInputLayout.class, "name").getEditText().setText("Welcome - Vikram Joshi");
        form.findViewById(R.id.buttonSave).performClick();
        // The server held two checklist entries, so a third one means the save arrived.
        idleUntil("entry saved", () -> server.records("CheckList").size() == 3);
        SalesScreens.drawer(main, "Check Lists");
        // The row is looked up without switching the list to All Records, so it must be among the
        // user's own records.
        SalesScreens.tapRow(main, "Welcome - Vikram Joshi");
    }
}
