/*
 * Robolectric tests that drive the app's e-mail, SMS and WhatsApp screens, e-mail address checks,
 * the lead OTP save and vCard import against a local CRM server. The test runner calls login
 * before each test: it resets singletons, starts a fresh server, logs in, opens the home screen
 * and waits for the e-mail settings. It calls stop after each test to shut the server down. Each
 * test taps views or menu items, then checks either the records the server stored or the intent
 * handed to another app. The helpers at the end find started activities and dialogs, and walk view
 * trees to find fields and text.
 */
package com.valneza.enjaycrm.Actions;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.mikepenz.iconics.view.IconicsTextView;
import com.valneza.enjaycrm.SalesScreens;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.ActivityCreateRecord;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.activity.settings.WhatsAppSettingActivity;
import com.valneza.enjaycrm.fragment.ModuleListFragment;
import com.valneza.enjaycrm.kotlinRoom.ImportContact;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.services.SaveEmail;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBHandler;

import crmserver.CrmServer;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** E-mail, SMS and WhatsApp from the app's own screens to the intent it hands the other app, e-mail checks, OTP, contact import. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Local CRM server for the current test; tests read what the app saved through
     * records(module), whose last entry is taken as the newest.
     */
    private CrmServer server;
    /**
     * Preferences the app filled at login; tests read formats, time zone, token and timestamps
     * from it, and write licence, view type and URL keys to steer the screens.
     */
    private MySharedPreference prefs;
    /**
     * Home screen built after login; tests use it to open drawer entries and to catch the
     * activities it starts.
     */
    private MainActivity main;

    @Before
    public void login() throws Exception {
        // Done before the server starts and the login runs, so the session below is built on
        // freshly reset singletons.
        TestSession.freshSingletons();
        server = CrmServer.start(0);
        Intent home = TestSession.login(server.baseUrl(), "asha", "secret");
        prefs = MySharedPreference.getInstance(app());
        // the home screen keeps the e-mail provider and licence of saveuser-data (SendGrid, not paid)
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Compose screens check the stored provider and licence, so each test waits here until the
        // home screen has saved them.
        idleUntil("e-mail settings", () -> !prefs.getData("email_provider").isEmpty());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void composedMailIsStoredOpensItsDetailRepliesAndForwards() {
        // The compose helper adds Type CREATE_RECORD to these extras; the module and parent id tie
        // the mail to lead 50.
        EmailComposeActivity compose = compose(new Intent().putExtra("to_email", "neha@example.com").putExtra("name", "Quote for you")
                .putExtra("module_name", "Lead").putExtra("parent_id", "50"));
        ((RichEditor) compose.findViewById(R.id.editor)).setHtml("<p>Our quote.</p>");
        shadowOf(compose).clickMenuItem(R.id.action_send);
        // Polls the compose screen's started activities until the detail screen's intent appears;
        // other intents are dropped.
        Intent detail = waitFor(compose, EmailDetailActivity.class);
        // The server's newest Email record must be this mail, and its id must be the record_id the
        // detail screen was opened with.
        Map<String, String> mail = last(server.records("Email"));
        assertEquals(mail.get("id"), detail.getStringExtra("record_id"));
        assertEquals("neha@example.com", mail.get("to_email"));
        assertEquals("Quote for you", mail.get("name"));
        assertEquals("<p>Our quote.</p>", mail.get("description"));
        // No email_tag extra was given, so the mail goes out as a Normal compose rather than a Tag
        // one.
        assertEquals("Normal", mail.get("compose_type"));

        EmailDetailActivity view = Robolectric.buildActivity(EmailDetailActivity.class, detail).setup().get();
        idleUntil("subject shown", () -> text(view).contains("Quote for you"));
        // The reply button's id is botomreplay; its intent is checked without building the reply
        // screen.
        view.findViewById(R.id.botomreplay).performClick();
        Intent reply = shadowOf(view).getNextStartedActivity();
        assertEquals(EmailComposeActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("Reply", reply.getStringExtra("Type"));
        assertEquals("Re: Quote for you", reply.getStringExtra("name"));
        assertEquals("Normal", reply.getStringExtra("compose_type"));

        // Forward keeps the mail's subject
        view.findViewById(R.id.bottomforward).performClick();
        // The forward intent is built into a real composer, because its subject is filled in only
        // after the mail loads.
        EmailComposeActivity forward = Robolectric.buildActivity(EmailComposeActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        EditText subject = forward.findViewById(R.id.et_subject);
        // The subject gains its "Fwd: " prefix asynchronously, so the test waits for it before it
        // adds a recipient.
        idleUntil("forwarded mail loaded", () -> subject.getText().toString().startsWith("Fwd: "));
        // The recipient is added as a token map with both address keys, the same shape the
        // completion view holds for a typed address.
        HashMap<String, String> to = new HashMap<>();
        to.put("email_address", "ravi@example.com");
        to.put("original_email_address", "ravi@example.com");
        ((com.valneza.enjaycrm.custom.EmailCompletionView) forward.findViewById(R.id.autoCompleteTo)).addObject(to);
        // Lets the token addition run on the main looper before Send reads the recipients.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(forward).clickMenuItem(R.id.action_send);
        waitFor(forward, EmailDetailActivity.class);
        // The forwarded copy is stored as a new Email record, and its subject is the original one
        // with the prefix.
        assertEquals("Fwd: Quote for you", last(server.records("Email")).get("name"));
    }

    @Test
    public void scheduledMailIsCancelledThenSyncedAndDeletedFromItsDetail() throws Exception {
        EmailComposeActivity compose = compose(new Intent().putExtra("to_email", "neha@example.com").putExtra("name", "Renewal due"));
        ((RichEditor) compose.findViewById(R.id.editor)).setHtml("<p>Renewal.</p>");
        // Returns the dialog that holds editTextDialogCallInput, where the schedule time is typed
        // as text.
        Dialog when = sendLater(compose);
        // the time is picked in the user's zone (from login) and reaches the server in UTC
        java.text.SimpleDateFormat picked = new java.text.SimpleDateFormat(prefs.getData("DATE_FORMAT") + " " + prefs.getData("TIME_FORMAT"), java.util.Locale.US);
        picked.setTimeZone(java.util.TimeZone.getTimeZone(prefs.getData("LOGIN_TIMEZONE")));
        // 86,400,000 ms is 24 hours, so the typed time is one day ahead in the user's zone and
        // lies in the future.
        String pick = picked.format(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        ((EditText) when.findViewById(R.id.editTextDialogCallInput)).setText(pick);
        // button1 is the dialog's positive button, which confirms the schedule.
        when.findViewById(android.R.id.button1).performClick();
        Intent detail = waitFor(compose, EmailDetailActivity.class);
        String id = detail.getStringExtra("record_id");
        assertEquals("Schedule", last(server.records("Email")).get("send_status"));
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // Expected value: the typed text parsed in the user's zone and formatted in UTC. For a
        // zone at UTC+5:30, a pick of 10:00 must arrive as 04:30:00.
        assertEquals(utc.format(picked.parse(pick)), last(server.records("Email")).get("schedule_time"));

        // cancel the schedule (toolbar button, confirmed)
        EmailDetailActivity view = Robolectric.buildActivity(EmailDetailActivity.class, detail).setup().get();
        // The cancel-schedule label appears only once the detail screen has loaded the scheduled
        // mail.
        idleUntil("scheduled mail shown", () -> text(view).contains(app().getString(R.string.cancel_schedule)));
        view.findViewById(R.id.buttonSave).performClick();
        // Confirms the cancel prompt; the server record's send_status then changes from Schedule
        // to Schedule Cancelled.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil("schedule cancelled", () -> "Schedule Cancelled".equals(last(server.records("Email")).get("send_status")));

        // sync: the address list is asked for again from the start
        while (shadowOf(app()).getNextStartedService() != null) ;
        shadowOf(view).clickMenuItem(R.id.sync_email);
        Intent sync = shadowOf(app()).getNextStartedService();
        assertEquals(SaveEmail.class.getName(), sync.getComponent().getClassName());
        // Tapping sync resets emailtimestamp to "0" before any service runs, which makes the
        // address list load from the start.
        assertEquals("0", prefs.getData("emailtimestamp"));
        // Robolectric only records started services, so the test creates SaveEmail and runs its
        // start command itself.
        Robolectric.buildService(SaveEmail.class, sync).create().startCommand(0, 1);
        // A value other than "0" shows that the sync finished and stored a new timestamp.
        idleUntil("address list synced", () -> !"0".equals(prefs.getData("emailtimestamp")));

        // delete (confirmed): the mail is gone and the screen closes
        shadowOf(view).clickMenuItem(R.id.delete_record);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Deleting confirms, calls the server and then finishes the detail screen.
        idleUntil("screen closed", view::isFinishing);
        // No Email record left on the server may carry the deleted mail's id.
        for (Map<String, String> mail : server.records("Email")) assertFalse(id.equals(mail.get("id")));
    }

    /** With the phone in another zone than the user's, the time picked for a schedule is the one scheduled, in the user's zone. */
    @Test
    public void pickedScheduleTimeIsKeptWhenThePhoneIsInAnotherZone() {
        // The phone's default zone is saved here and restored in finally, so later tests do not
        // run in New York time.
        java.util.TimeZone phone = java.util.TimeZone.getDefault();
        TestSession.phoneZone(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            EmailComposeActivity compose = compose(new Intent().putExtra("to_email", "neha@example.com").putExtra("name", "Renewal due"));
            ((RichEditor) compose.findViewById(R.id.editor)).setHtml("<p>Renewal.</p>");
            Dialog when = sendLater(compose);
            // The date is taken in the user's zone. Two days ahead keeps it in the future whatever
            // the gap between the phone's zone and the user's.
            java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(prefs.getData("LOGIN_TIMEZONE")));
            day.add(java.util.Calendar.DATE, 2);
            // The date and time pickers are dialog fragments found by their tags, DatePicker and
            // TimePicker; the date is set through the platform dialog.
            android.app.DatePickerDialog date = (android.app.DatePickerDialog) ((androidx.fragment.app.DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("DatePicker")).getDialog();
            date.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
            date.getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Confirming the date shows the time picker through the main looper, so the looper is
            // idled before that fragment is looked up.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.TimePickerDialog time = (android.app.TimePickerDialog) ((androidx.fragment.app.DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("TimePicker")).getDialog();
            time.updateTime(10, 0);
            time.getButton(Dialog.BUTTON_POSITIVE).performClick();
            when.findViewById(android.R.id.button1).performClick();
            waitFor(compose, EmailDetailActivity.class);
            // %tF prints the Calendar's date as yyyy-MM-dd; 10:00 at UTC+5:30 is 04:30 UTC on that
            // same date, whatever the phone's zone.
            assertEquals(String.format("%tF 04:30:00", day), last(server.records("Email")).get("schedule_time")); // 10:00 in Kolkata
        } finally {
            TestSession.phoneZone(phone);
        }
    }

    /** The composer opens from a lead's e-mail button and from the Emails list's "+" (the host selects spinners as a device does). */
    @Test
    public void composerOpensFromALeadsEmailButtonAndFromTheEmailsList() {
        // Opens the Leads list from the drawer and taps Neha Kulkarni's row; the lead screen is
        // then built from the intent the home screen started.
        SalesScreens.drawer(main, "Leads");
        SalesScreens.tapRow(main, "Neha Kulkarni");
        ContactDetailActivity lead = Robolectric.buildActivity(ContactDetailActivity.class, waitFor(main, ContactDetailActivity.class)).setup().get();
        // The e-mail button is tapped again on each poll until it starts the composer, since the
        // lead's address may not have loaded at the first tap.
        idleUntil("e-mail button offers the lead's address", () -> {
            lead.findViewById(R.id.relativeLayoutEmail).performClick();
            return SalesScreens.next(lead, EmailComposeActivity.class) != null;
        });
        Intent toLead = waitFor(lead, EmailComposeActivity.class);
        assertEquals("neha@nehafoods.example.com", toLead.getStringExtra("to_email"));
        // A composer that is not finishing right after setup has accepted the intent.
        assertFalse(Robolectric.buildActivity(EmailComposeActivity.class, toLead).setup().get().isFinishing());

        SalesScreens.drawer(main, "Emails");
        idleUntil("e-mails listed", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ModuleListFragment);
        // the seeded mail's row reads its date (6 May 2024), not the stand-in's start time
        ListView rows = main.findViewById(R.id.listview_modules);
        // Exactly one Email row is expected: the server's seeded mail.
        idleUntil("seeded mail listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The row's timestamp text must end with the seeded mail's year, 2024.
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.timestamp)).getText().toString().endsWith("2024"));
        // The list fragment's "+" is the create_account menu item, sent straight to its
        // onOptionsItemSelected.
        main.getSupportFragmentManager().findFragmentById(R.id.frame).onOptionsItemSelected(new RoboMenuItem(R.id.create_account));
        assertFalse(Robolectric.buildActivity(EmailComposeActivity.class, waitFor(main, EmailComposeActivity.class)).setup().get().isFinishing());
    }

    /** The Emails list as cards: a draft's More menu names what its entries do (edit, delete), not the replies of a sent mail. */
    @Test
    public void draftsMoreMenuInTheEmailsCardsOffersEditAndDelete() throws Exception {
        // Turns the server's mail 110 into a Draft with a cc address through the setentry-update
        // call, before the list is opened.
        SalesScreens.post(server.baseUrl(), "setentry-update", com.google.gson.JsonParser.parseString("{\"rest_data\":{\"module_name\":\"Email\","
                + "\"id\":\"110\",\"name_value_list\":{\"send_status\":\"Draft\",\"cc\":\"ravi@example.com\"}}}").getAsJsonObject());
        // Set before the Emails list opens, so the list is drawn as cards, whose rows carry
        // more_button.
        prefs.saveData("VIEW_TYPE", "card");
        SalesScreens.drawer(main, "Emails");
        idleUntil("e-mails listed", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ModuleListFragment);
        ListView rows = main.findViewById(R.id.listview_modules);
        idleUntil("draft listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.more_button).performClick();
        // The More menu opens as an alert dialog whose list holds the offered entries.
        ListView actions = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < actions.getAdapter().getCount(); i++) offered.add(String.valueOf(actions.getAdapter().getItem(i)));
        // Only Edit and Delete, in that order; reply or forward entries would make the list
        // differ.
        assertEquals(List.of("Edit", "Delete"), offered);
    }

    /** A draft's attachments removed one after the other before the server answers: those two leave the list, not the third. */
    @Test
    public void draftAttachmentsRemovedBeforeTheFirstAnswerLeaveTheRightRows() throws Exception {
        // the delete entry point (index.php, sg_deletenote) answers success; the second answer comes later
        com.sun.net.httpserver.HttpServer notes = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Without a thread pool, requests would be handled one after another, and n2's delay would
        // hold back n1's answer; with the pool they are answered concurrently.
        notes.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        notes.createContext("/", ex -> {
            // Only the request that deletes n2 is delayed by 300 ms, so its answer lands after
            // n1's.
            if (new String(ex.getRequestBody().readAllBytes()).contains("delete_attacment=n2")) sleep(300);
            byte[] ok = "{\"msg\":\"success\"}".getBytes();
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        notes.start();
        try {
            EmailComposeActivity compose = compose(new Intent());
            // Set after the composer is built, so its start-up calls still reach the CRM server
            // while the attachment deletes reach this server.
            prefs.saveData("LOGIN_URL", "http://127.0.0.1:" + notes.getAddress().getPort());
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            // Three draft attachments n1, n2 and n3; the adapter works on this same list, so the
            // test can watch rows shrink.
            for (String id : new String[]{"n1", "n2", "n3"}) {
                HashMap<String, String> row = new HashMap<>();
                row.put("id", id);
                row.put("filename", id + ".pdf");
                row.put("from", "draft");
                rows.add(row);
            }
            ListView list = compose.findViewById(R.id.attachmentList);
            com.valneza.enjaycrm.adapter.AttachmentListAdapter adapter = new com.valneza.enjaycrm.adapter.AttachmentListAdapter(compose, rows, "", list);
            list.setAdapter(adapter);
            // Both taps happen before any answer arrives: row 0 is n1, and row 1 is still n2
            // because nothing has been removed yet.
            adapter.getView(0, null, list).findViewById(R.id.remove).performClick();
            adapter.getView(1, null, list).findViewById(R.id.remove).performClick();
            // Trace: the n1 answer removes n1, leaving [n2, n3]; the later n2 answer must remove
            // n2, not whatever now sits at index 1 (n3). One row must remain.
            idleUntil("both answers", () -> rows.size() == 1);
            // Runs any remaining main-looper work, so the check below sees the final list.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // n3, the attachment that was never removed, must be the one left.
            assertEquals("n3", rows.get(0).get("id"));
        } finally {
            // Stops the attachment server at once, with no wait for open exchanges.
            notes.stop(0);
        }
    }

    @Test
    public void formNeedsARecipientAndASubject() {
        EmailComposeActivity noTo = compose(new Intent().putExtra("name", "Hello"));
        shadowOf(noTo).clickMenuItem(R.id.action_send);
        // The recipient check comes first: this mail has a subject but no To address.
        assertEquals("Please specify at least one recipient.", dialogMessage());

        EmailComposeActivity noSubject = compose(new Intent().putExtra("to_email", "neha@example.com"));
        shadowOf(noSubject).clickMenuItem(R.id.action_send);
        assertEquals("Please specify subject.", dialogMessage());
        // Neither failed send stored a mail; the one Email record on the server is the seeded one.
        assertTrue(server.records("Email").size() == 1);
    }

    @Test
    public void tagMailNeedsThePaidLicence() {
        EmailComposeActivity unpaid = compose(new Intent().putExtra("email_tag", "Hot").putExtra("name", "Offer"));
        // Without the paid licence, opening a Tag composer at once shows the not-allowed dialog.
        assertEquals(app().getString(R.string.massEmail_notAllowed_msg), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Confirming that dialog closes the composer.
        assertTrue(unpaid.isFinishing());

        // set to paid from test code only: the server and what the app stored from it
        server.setEmailLicence("Paid");
        // The app checks its stored copies of the licence, so these are written as well as the
        // server's value.
        prefs.saveData("email_licence", "Paid");
        prefs.saveBooleanData("SENDGRID_PAID_SUBSCRIPTION", true);
        EmailComposeActivity paid = compose(new Intent().putExtra("email_tag", "Hot").putExtra("name", "Offer"));
        shadowOf(paid).clickMenuItem(R.id.action_send);
        waitFor(paid, EmailDetailActivity.class);
        Map<String, String> mail = last(server.records("Email"));
        // A tag mail is stored with compose_type Tag and the tag name in tag_emails.
        assertEquals("Tag", mail.get("compose_type"));
        assertEquals("Hot", mail.get("tag_emails"));
    }

    @Test
    public void smsTemplateIsFilledAndHandedToTheSmsApp() {
        // Stores the CRM's templates in the local database through the settings sync, before the
        // SMS screen opens.
        syncedTemplates();
        SMSComposeActivity sms = Robolectric.buildActivity(SMSComposeActivity.class,
                new Intent(app(), SMSComposeActivity.class).putExtra("number", "9876543210").putExtra("module_name", "")).setup().get();
        sms.findViewById(R.id.add_template).performClick();
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Picks the first template in the picker's list.
        shadowOf(templates).performItemClick(0);
        EditText message = sms.findViewById(R.id.message);
        idleUntil("template body", () -> message.getText().length() > 0);
        // With no linked record, the {first_name} placeholder is left in the text.
        assertEquals("Hi {first_name}, following up on our call.", message.getText().toString());
        shadowOf(sms).clickMenuItem(R.id.send_sms);
        Intent open = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The number given as 9876543210 is handed over with a leading 0, as sms:09876543210.
        assertEquals(Uri.parse("sms:09876543210"), open.getData());
        assertEquals("Hi {first_name}, following up on our call.", open.getStringExtra("sms_body"));
    }

    @Test
    public void leadTemplateOfTheSyncedListIsOfferedAndFilledForTheLead() {
        SMSComposeActivity sms = Robolectric.buildActivity(SMSComposeActivity.class, new Intent(app(), SMSComposeActivity.class)
                .putExtra("number", "9833333333").putExtra("module_name", "Lead").putExtra("record_id", "50")).setup().get();
        sms.findViewById(R.id.add_template).performClick();
        // the picker's sync icon fetches the CRM's templates (the sync service)
        ShadowDialog.getLatestDialog().findViewById(R.id.sms_temp_sync).performClick();
        Robolectric.buildService(com.valneza.enjaycrm.services.DBService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // Advances the looper clock 11.1 s, just past the 11 s delay before the service fetches
        // templates.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(11_100));
        // Three templates in the local table show the fetch has been stored.
        idleUntil("templates synced", () -> new DBHandler(app()).numberOfRows("templates") == 3);
        // The picker is closed and opened again so that its list is built from the synced table.
        ShadowDialog.getLatestDialog().dismiss();
        sms.findViewById(R.id.add_template).performClick();
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Welcome is looked up by title, so the test does not rely on where it sits in the list.
        int welcome = -1;
        for (int i = 0; i < templates.getAdapter().getCount(); i++)
            if ("Welcome".equals(((Map<?, ?>) templates.getAdapter().getItem(i)).get("title"))) welcome = i;
        assertTrue("Welcome offered for a lead", welcome >= 0);
        shadowOf(templates).performItemClick(welcome);
        EditText message = sms.findViewById(R.id.message);
        idleUntil("template body", () -> message.getText().length() > 0);
        // Lead 50 is linked, so {first_name} is filled with the lead's first name.
        assertEquals("Hi Neha, thank you for your interest.", message.getText().toString());
    }

    @Test
    public void whatsAppMessageIsLoggedAndOpensTheChosenApp() {
        // The mobile number is given with a country code and spaces; the country picker below
        // decides the prefix actually sent.
        WhatsAppComposeActivity wa = Robolectric.buildActivity(WhatsAppComposeActivity.class, new Intent(app(), WhatsAppComposeActivity.class)
                .putExtra("From", "PhoneCallsListingAdapter").putExtra("mobile_number", "+91 98765 43210").putExtra("type", "WhatsApp")
                .putExtra("module_name", "")).setup().get();
        ((EditText) wa.findViewById(R.id.getMessageDetails)).setText("Hello Neha");
        // no WhatsApp app chosen yet: the WhatsApp settings open, and Business is picked there
        shadowOf(wa).clickMenuItem(R.id.send_sms);
        // With no WhatsApp app chosen, Send opens the WhatsApp settings instead of sending.
        Intent settings = shadowOf(wa).getNextStartedActivity();
        assertEquals(WhatsAppSettingActivity.class.getName(), settings.getComponent().getClassName());
        WhatsAppSettingActivity choice = Robolectric.buildActivity(WhatsAppSettingActivity.class, settings).setup().get();
        choice.findViewById(R.id.switchwhtsap_B).performClick();
        // The Business switch is saved as the WHATSAPP_BUSINESS preference, which the next Send
        // reads.
        assertTrue(prefs.getBooleanData("WHATSAPP_BUSINESS"));

        // another country: the country code goes before the parsed national number
        ((CountryCodePicker) wa.findViewById(R.id.ccp)).setCountryForPhoneCode(44);
        shadowOf(wa).clickMenuItem(R.id.send_sms);
        Intent open = shadowOf(wa).getNextStartedActivity();
        // Business was chosen, so the intent is bound to the Business app's package.
        assertEquals("com.whatsapp.w4b", open.getPackage());
        // Trace: "+91 98765 43210" parses to the national number 9876543210; code 44 is put before
        // it as +449876543210, and the space in the text is encoded as "+".
        assertEquals("https://api.whatsapp.com/send?phone=+449876543210&text=Hello+Neha", open.getDataString());
        // The log call runs after the intent starts, so the test waits until the server holds
        // three Whatsapp records and checks the newest.
        idleUntil("WhatsApp log", () -> server.records("Whatsapp").size() == 3);
        Map<String, String> log = last(server.records("Whatsapp"));
        assertEquals("+449876543210", log.get("whatsapp_number"));
        assertEquals("Hello Neha", log.get("description"));
        assertEquals("Sent", log.get("status"));
    }

    @Test
    public void emailAddressIsVerifiedAndOtpRequested() throws Exception {
        // The host screen only supplies a context; the field, progress bar and icon below are
        // standalone views passed to the check.
        Activity screen = Robolectric.buildActivity(ActivityCreateRecord.class).setup().get();
        EditText field = new EditText(screen);
        ProgressBar spinner = new ProgressBar(screen);
        IconicsTextView icon = new IconicsTextView(screen);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        // A single row map, where the check writes the Email_Status result.
        rows.add(new HashMap<>());
        field.setId(0);
        // Three cases: a well-formed address, a doubled "@", and an unknown top-level domain, each
        // with the expected status.
        for (String[] c : new String[][]{{"neha@acme.com", "valid"}, {"neha@@acme", "invalid"}, {"neha@acme.nosuchtld", "invalid"}}) {
            field.setText(c[0]);
            // Clears the previous case's status tag, so each case is judged on its own result.
            field.setTag(R.id.email_status, null);
            MultiFieldSingletonUI.Companion.emailVerification(screen, field, rows, spinner, icon, c[0]);
            // The progress bar going GONE marks the end of the check, whatever its outcome.
            idleUntil("verified " + c[0], () -> spinner.getVisibility() == View.GONE);
            // The address is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], field.getTag(R.id.email_status));
            assertEquals(c[1], rows.get(0).get("Email_Status"));
        }
        // a refused call (signed out at the server from elsewhere) still stops the spinner
        TestSession.signOutElsewhere(server.baseUrl(), prefs.getData("LOGIN_TOKEN"));
        MultiFieldSingletonUI.Companion.emailVerification(screen, field, rows, spinner, icon, "neha@acme.com");
        // Only the spinner is checked: a refused call must not leave it spinning.
        idleUntil("spinner stopped", () -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void convertedLeadIsSavedOnlyWithTheOtpSentToItsPrimaryPhone() {
        // the login's OTP configuration: a Lead saved with status Converted needs the OTP
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, new Intent(app(), DynamicCreateActivity.class)
                .putExtra("module_name", "Lead").putExtra("CREATE_TYPE", "CREATE_RECORD")).setup().get();
        // Fields in layout1 are found by the field-name tag each one carries under R.id.name.
        View fields = form.findViewById(R.id.layout1);
        ((TextInputLayout) named(fields, "first_name")).getEditText().setText("Meera");
        ((TextInputLayout) named(fields, "last_name")).getEditText().setText("Joshi");
        // The phone field is a composite view, so its first EditText receives the number.
        first(named(fields, "phone"), EditText.class).setText("+919833333333");
        Spinner status = (Spinner) named(fields, "status");
        for (int i = 0; i < status.getCount(); i++) if ("Converted".equals(status.getItemAtPosition(i))) status.setSelection(i);
        // Lead count before saving, used to show a wrong OTP adds no lead and the right one adds
        // exactly one.
        int leads = server.records("Lead").size();

        // A one-element array so the polling lambda can store the OTP it reads.
        String[] sent = new String[1];
        // The first pass enters a wrong code, the second the code the server sent.
        for (boolean right : new boolean[]{false, true}) {
            form.findViewById(R.id.buttonSave).performClick();
            // The server keeps issued codes keyed by module, an empty middle part and the phone;
            // the wait ends once a code exists and the OTP dialog shows an input.
            idleUntil("OTP asked", () -> (sent[0] = server.otps.get("Lead//+919833333333")) != null && ShadowDialog.getLatestDialog() != null
                    && first(decor(ShadowDialog.getLatestDialog()), EditText.class) != null);
            Dialog ask = ShadowDialog.getLatestDialog();
            // The wrong code is the sent one plus one, wrapped to six digits: "123456" becomes
            // "123457" and "999999" becomes "0", so it never matches.
            first(decor(ask), EditText.class).setText(right ? sent[0] : String.valueOf((Integer.parseInt(sent[0]) + 1) % 1_000_000));
            ask.findViewById(android.R.id.button1).performClick();
            if (!right) {
                // the server checks the code with the save and refuses a wrong one
                idleUntil("wrong OTP refused", () -> app().getString(R.string.otp_wrong).equals(dialogMessage()));
                // The refusal must leave the lead count unchanged.
                assertEquals(leads, server.records("Lead").size());
            }
        }
        // After the right code, exactly one new lead is saved.
        idleUntil("lead saved", () -> server.records("Lead").size() == leads + 1);
        Map<String, String> lead = last(server.records("Lead"));
        assertEquals("Joshi", lead.get("last_name"));
        assertEquals("Converted", lead.get("status"));
        // The OTP travels with the save but must not be stored as a field of the lead.
        assertFalse(lead.containsKey("otp"));
    }

    @Test
    public void sharedContactCardOpensTheLeadForm() throws Exception {
        // The card another app shares; not in the app's cache folder, which the app empties on its server answers
        // (the home screen's calls may still be answering here).
        File card = new File(app().getFilesDir(), "neha.vcf");
        // The card is written with CRLF line ends, as vCard 3.0 uses.
        try (FileWriter w = new FileWriter(card)) {
            w.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Neha Kulkarni\r\nORG:Acme\r\nTITLE:Buyer\r\nEMAIL:neha@acme.com\r\n"
                    + "TEL;TYPE=WORK:98 765 43210\r\nTEL;TYPE=CELL:91234 56789\r\nADR;TYPE=WORK:;;1 Main Rd;Pune;MH;411001;India\r\nEND:VCARD\r\n");
        }
        ActivityCreateRecord screen = Robolectric.buildActivity(ActivityCreateRecord.class).setup().get();
        // A share intent of type text/x-vcard that points at the file, as another app would send
        // it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card));
        new ImportContact().getInstance(screen).callImportContact(share, screen);
        // The row that reads "Create as <lead>" is the one that takes the tap.
        TextView asLead = ShadowDialog.getLatestDialog().findViewById(R.id.create_enquiries);
        assertTrue(asLead.getText().toString().startsWith("Create as "));
        ((View) asLead.getParent()).performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(DynamicCreateActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Lead", form.getStringExtra("module_name"));
        assertEquals("IMPORT_RECORD", form.getStringExtra("CREATE_TYPE"));
        // The formatted name "Neha Kulkarni" is split into first and last name.
        assertEquals("Neha", form.getStringExtra("first_name"));
        assertEquals("Kulkarni", form.getStringExtra("last_name"));
        // The work number "98 765 43210" is passed on with its spaces removed.
        assertEquals("9876543210", form.getStringExtra("phone_work"));
        assertEquals("neha@acme.com", form.getStringExtra("email1"));
        // In ADR the fields run PO box, extended, street, city, region, postcode, country, so Pune
        // is taken as the city.
        assertEquals("Pune", form.getStringExtra("primary_address_city"));
        // ORG is passed on as the lead's account name.
        assertEquals("Acme", form.getStringExtra("account_name"));
    }

    // ------------------------------------------------------------------ helpers

    /** The "send later" dialog, in which the schedule time is picked. */
    private static Dialog sendLater(EmailComposeActivity compose) {
        // Idling lets the dialog that Send later opens actually show before the shown dialogs are
        // searched.
        shadowOf(compose).clickMenuItem(R.id.send_later);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog when = null;
        // Returns the last shown dialog that holds the time input, or null when none does.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.editTextDialogCallInput) != null) when = d;
        return when;
    }

    private EmailComposeActivity compose(Intent extras) {
        // Type is put after the caller's extras, so it replaces any Type they carried.
        Intent i = new Intent(app(), EmailComposeActivity.class).putExtras(extras).putExtra("Type", "CREATE_RECORD");
        EmailComposeActivity a = Robolectric.buildActivity(EmailComposeActivity.class, i).setup().get();
        // Runs the start-up work the composer posted to the main looper, so tests see a fully
        // loaded screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    /** Settings → Sync → Templates: the app's template sync (DBService) stores the CRM's templates. */
    private void syncedTemplates() {
        SalesScreens.drawer(main, "Settings");
        idleUntil("settings", () -> main.findViewById(R.id.rl_sync) != null);
        main.findViewById(R.id.rl_sync).performClick();
        // Opens Sync settings from the home screen, then taps the templates entry on the sync
        // screen built from that intent.
        Robolectric.buildActivity(SyncSettingActivity.class, waitFor(main, SyncSettingActivity.class)).setup().get().findViewById(R.id.templates_sync).performClick();
        Intent service;
        // Takes started services in order, skipping any that are not DBService, such as ones the
        // home screen started.
        do service = shadowOf(app()).getNextStartedService(); while (!DBService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(DBService.class, service).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(11_100)); // templates are fetched 11 s after the service starts
        idleUntil("templates synced", () -> new DBHandler(app()).numberOfRows("templates") == 3);
    }

    private static Intent waitFor(Activity from, Class<?> target) {
        // One-element array so the polling lambda can hand back the matching intent.
        Intent[] found = new Intent[1];
        idleUntil(target.getSimpleName(), () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // Each poll takes one started intent; intents for other activities are read and
            // dropped, so they are no longer in the queue.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The HTTP handler cannot throw InterruptedException, so it is rethrown as an
            // AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog has been shown; returns null when the latest dialog has no
        // message view.
        assertNotNull(d);
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private static Map<String, String> last(List<Map<String, String>> rows) {
        // Fails on an empty list, rather than letting get throw an index error.
        assertFalse(rows.isEmpty());
        return rows.get(rows.size() - 1);
    }

    /** The first view under root whose field-name tag is name. */
    private static View named(View root, String name) {
        // Searches depth-first, children in order, checking the view itself before its children,
        // and returns null when no view carries the name.
        if (name.equals(String.valueOf(root.getTag(R.id.name)))) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = named(((android.view.ViewGroup) root).getChildAt(i), name);
                if (found != null) return found;
            }
        return null;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Depth-first search that includes root itself, so a matching root is returned at once.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static View decor(Dialog d) {
        // The dialog's whole window, so searches reach views the dialog placed in its own layout.
        return d.getWindow().getDecorView();
    }

    private static String text(Activity a) {
        // All visible text of the screen in one string, used for contains checks; EditTexts count
        // too, since they are TextViews.
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Each text ends with '|', so texts of neighbouring views do not run together into false
        // matches.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }
}
