/*
 * Robolectric tests that drive the lead-conversion screen against a CrmServer started for each
 * test, then read the server's records to check what the conversion created and linked. Every test
 * reaches the screen through convertScreen, which walks the drawer's Leads list, the lead's row,
 * its detail screen and the detail menu's Convert item. Most tests then call visitTabsAndSave,
 * which shows the last tab before pressing save. The server is stopped and TestSession's
 * FileProvider roots are cleared after each test. The cases are a full conversion, an attachment
 * picked for the contact, the suggestion tour, a save before the tabs are seen, an account picked
 * instead of created, and a required module left out.
 */
package com.valneza.enjaycrm.activity.create;

import static com.valneza.enjaycrm.SalesScreens.dialogText;
import static com.valneza.enjaycrm.SalesScreens.named;
import static com.valneza.enjaycrm.SalesScreens.next;
import static com.valneza.enjaycrm.SalesScreens.record;
import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.viewpager.widget.ViewPager;

import com.valneza.enjaycrm.SalesScreens;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Lead 50 (Neha Kulkarni of Neha Foods) converted from its detail screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ConvertLeadTest {

    /**
     * A new server is started in start() for each test, so lead statuses changed by one test do
     * not carry into the next.
     */
    private CrmServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = CrmServer.start(0);
        // Home screen pointed at this test's server; convertScreen starts every navigation from
        // it.
        main = SalesScreens.home(server.baseUrl());
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Clears TestSession's record of FileProvider roots so none is left over for the next
        // test.
        TestSession.forgetFileProviderRoots();
    }

    /** Leads in the drawer, the lead's row, then its detail menu's "Convert": the conversion screen with one tab per module. */
    private ConvertLeadActivity convertScreen(String leadName) {
        SalesScreens.drawer(main, "Leads");
        SalesScreens.tapRow(main, leadName);
        // Builds the detail screen from the intent the tapped row started; setup() takes it
        // through create, start and resume so its menu exists.
        ContactDetailActivity lead = Robolectric.buildActivity(ContactDetailActivity.class, next(main, ContactDetailActivity.class)).setup().get();
        // Convert is selected again on every poll until an intent for the conversion screen
        // appears, because one selection made before the lead has loaded may start nothing.
        idleUntil("convert offered", () -> {
            lead.onOptionsItemSelected(SalesScreens.toolbarMenu(lead).findItem(R.id.convert_Lead));
            return next(lead, ConvertLeadActivity.class) != null;
        });
        ConvertLeadActivity convert = Robolectric.buildActivity(ConvertLeadActivity.class, next(lead, ConvertLeadActivity.class)).setup().get();
        // The form counts as built once a CheckBox named "Contact_create" exists among its views.
        idleUntil("conversion form", () -> named(convert, CheckBox.class, "Contact_create") != null);
        return convert;
    }

    /**
     * Shows the last tab first, because a save before the tabs have been seen is answered with a
     * request to verify them and sends nothing (see
     * saveBeforeVisitingTheTabsAsksToVerifyThemAndSendsNothing). With three tabs, for example, the
     * pager goes to item 2.
     */
    private static void visitTabsAndSave(ConvertLeadActivity convert) {
        ViewPager pager = convert.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Runs the queued page-change work on the main looper before the save is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        convert.findViewById(R.id.buttonSave).performClick();
    }

    @Test
    public void convertCreatesLinkedAccountContactAndOpportunityWithTheLeadsPhoneAndEmailAndOpensTheContact() throws Exception {
        ConvertLeadActivity convert = convertScreen("Neha Kulkarni");
        visitTabsAndSave(convert);
        idleUntil("contact opened", () -> next(convert, ContactDetailActivity.class) != null);
        Intent shown = next(convert, ContactDetailActivity.class);
        // Lead 50 as the server's API returns it; its contact_id, account_id and opportunity_id
        // are the links that the checks below follow.
        Map<String, String> lead = record(server.baseUrl(), "Lead", "50");
        assertEquals("Converted", lead.get("status"));
        assertEquals("Contact", shown.getStringExtra("module_name"));
        // The screen opened after saving is the new contact, identified by the id the lead now
        // points to.
        assertEquals(lead.get("contact_id"), shown.getStringExtra("record_id"));
        Map<String, String> contact = record(server.baseUrl(), "Contact", lead.get("contact_id"));
        assertEquals("Kulkarni", contact.get("last_name"));
        assertEquals(lead.get("account_id"), contact.get("account_id"));
        assertEquals("Neha Foods", record(server.baseUrl(), "Account", lead.get("account_id")).get("name"));
        // The opportunity hangs under the same new account as the contact.
        assertEquals(lead.get("account_id"), record(server.baseUrl(), "Opportunity", lead.get("opportunity_id")).get("account_id"));
        // "Copy Phone" and "Copy Email" start ticked: the contact gets both, the account (its tab has Phone) the phone
        assertTrue(stored("Contact", lead.get("contact_id")).get("phone_json").contains("+919833333333"));
        // stored() reads the server's own rows, which carry the phone_json and email_json columns
        // checked here.
        assertTrue(stored("Contact", lead.get("contact_id")).get("email_json").contains("neha@nehafoods.example.com"));
        assertTrue(stored("Account", lead.get("account_id")).get("phone_json").contains("+919833333333"));
    }

    /**
     * Finds the server-side row whose "id" equals id; findFirst().get() throws
     * NoSuchElementException when no row matches, which fails the test.
     */
    private Map<String, String> stored(String module, String id) {
        return server.records(module).stream().filter(r -> id.equals(r.get("id"))).findFirst().get();
    }

    @Test
    public void fileChosenForTheContactsAttachmentIsSavedWithTheNewContact() throws Exception {
        TestSession.forgetFileProviderRoots();
        // Lets the attachment pick read files without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConvertLeadActivity convert = convertScreen("Neha Kulkarni");
        // not in the cache folder, which the app empties when some server answers arrive, nor in files, where it copies the pick
        File card = new File(app().getExternalFilesDir(null), "visiting-card.txt");
        // The file must exist with content before its URI is handed back as the picked file.
        Files.write(card.toPath(), "Neha Foods, Pune".getBytes(StandardCharsets.UTF_8));
        // Tapping the attachment field opens a dialog listing kinds of source; the second entry
        // (position 1) starts the file chooser for a result.
        named(convert, TextView.class, "filename").performClick();
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        Intent chooser = shadowOf(convert).getNextStartedActivityForResult().intent;
        // Wraps the file in a content URI under the app's provider authority, as a real chooser
        // would answer.
        Intent picked = new Intent().setData(FileProvider.getUriForFile(app(), "com.valneza.enjaycrm.activity.provider", card));
        // Delivers the pick to the conversion screen as if the chooser had returned RESULT_OK.
        shadowOf(convert).receiveResult(chooser, Activity.RESULT_OK, picked);
        visitTabsAndSave(convert);
        idleUntil("contact opened", () -> next(convert, ContactDetailActivity.class) != null);
        Map<String, String> contact = stored("Contact", record(server.baseUrl(), "Lead", "50").get("contact_id"));
        // The contact's "filename" column holds a JSON array; its first element describes the
        // uploaded file by name and server fileId.
        com.google.gson.JsonObject file = com.google.gson.JsonParser.parseString(contact.get("filename")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("visiting-card.txt", file.get("filename").getAsString());
        assertFalse(file.get("fileId").getAsString().isEmpty());
    }

    @Test
    public void leadOfACompanyTheCrmHoldsStartsTheSuggestionTour() throws Exception {
        // Sara Khan is ravi's lead: asha's Leads list shows it under All Records
        SalesScreens.drawer(main, "Leads");
        // All Records is switched on before convertScreen opens the drawer list again, so the
        // other owner's lead is still listed.
        SalesScreens.allRecords(main);
        ConvertLeadActivity convert = convertScreen("Sara Khan");
        // A lead whose company already exists in the CRM starts the suggestion tour instead of
        // leaving the user on the form.
        idleUntil("suggestion tour", () -> next(convert, com.valneza.enjaycrm.activity.others.ConvertLeadSuggestionShowcase.class) != null);
        Intent tour = next(convert, com.valneza.enjaycrm.activity.others.ConvertLeadSuggestionShowcase.class);
        // The tour is handed the matching account's name as module_name and its id 21 as
        // record_id.
        assertEquals("Globex Traders", tour.getStringExtra("module_name"));
        assertEquals("21", tour.getStringExtra("record_id"));
    }

    @Test
    public void saveBeforeVisitingTheTabsAsksToVerifyThemAndSendsNothing() throws Exception {
        ConvertLeadActivity convert = convertScreen("Neha Kulkarni");
        // Save is pressed straight away, without visitTabsAndSave showing the last tab.
        convert.findViewById(R.id.buttonSave).performClick();
        assertTrue(dialogText(), dialogText().contains("Please once verify"));
        // The lead keeps its "New" status, so no conversion reached the server.
        assertEquals("New", record(server.baseUrl(), "Lead", "50").get("status"));
    }

    @Test
    public void contactOnlyUnderAnAccountPickedInTheAccountTabIsCreatedWithTheLeadsName() throws Exception {
        // Lead 51 starts as "In Process" (see requiredModuleNeitherCreatedNorPickedIsRefused).
        ConvertLeadActivity convert = convertScreen("Vikram Joshi");
        // With account creation off, the account must be picked through the account_id field.
        named(convert, CheckBox.class, "Account_create").setChecked(false);
        // Tapping the field starts the records list for a result.
        named(convert, EditText.class, "account_id").performClick();
        Intent pick = shadowOf(convert).getNextStartedActivityForResult().intent;
        RecordsListActivity picker = Robolectric.buildActivity(RecordsListActivity.class, pick).setup().get();
        ListView accounts = picker.findViewById(R.id.listview_modules);
        // The picker loads its rows from the server asynchronously, so the test waits for at least
        // one.
        idleUntil("accounts listed", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 0);
        // Clicking the first row's header area sets the picker's result intent, which is passed
        // back on the next line.
        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.header_subheader_ll).performClick();
        shadowOf(convert).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Opportunity creation is turned off too, leaving the contact as the only record created.
        named(convert, CheckBox.class, "Opportunity_create").setChecked(false);
        visitTabsAndSave(convert);
        idleUntil("contact opened", () -> next(convert, ContactDetailActivity.class) != null);
        Map<String, String> lead = record(server.baseUrl(), "Lead", "51");
        assertEquals("Converted", lead.get("status"));
        Map<String, String> contact = record(server.baseUrl(), "Contact", lead.get("contact_id"));
        assertEquals("Joshi", contact.get("last_name"));
        // Account 20 is the first row the picker lists, and the new contact is linked to it.
        assertEquals("20", contact.get("account_id"));
    }

    @Test
    public void requiredModuleNeitherCreatedNorPickedIsRefused() throws Exception {
        ConvertLeadActivity convert = convertScreen("Vikram Joshi");
        // Unticks contact creation without picking a contact, so a required module is neither
        // created nor picked.
        named(convert, CheckBox.class, "Contact_create").setChecked(false);
        visitTabsAndSave(convert);
        // The refusal shows as dialog text rather than a started screen, so the test waits for any
        // text at all.
        idleUntil("refusal shown", () -> !dialogText().isEmpty());
        assertFalse(next(convert, ContactDetailActivity.class) != null);
        // The status stays "In Process", so nothing was converted.
        assertEquals("In Process", record(server.baseUrl(), "Lead", "51").get("status"));
    }
}
