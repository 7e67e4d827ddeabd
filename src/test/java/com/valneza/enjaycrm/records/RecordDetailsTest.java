/*
 * Drives the record detail screens under Robolectric against a CrmServer started afresh before
 * each test and stopped after it. Each test builds a detail activity from an intent carrying
 * module_name and record_id, then polls with idleUntil until the server's answer is drawn. It acts
 * through clicks, menu items, dialogs or touch events sent to the window, and checks the next
 * started intent or data read back from the server with post and stored. Swipes and taps go
 * through swipe, tapOnce and touch so the views' own touch handling runs, and related-panel rows
 * are found through relatedRow.
 */
package com.valneza.enjaycrm.records;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static com.valneza.enjaycrm.records.RecordsTestSupport.byName;
import static com.valneza.enjaycrm.records.RecordsTestSupport.first;
import static com.valneza.enjaycrm.records.RecordsTestSupport.post;
import static com.valneza.enjaycrm.records.RecordsTestSupport.stored;
import static com.valneza.enjaycrm.records.RecordsTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.valneza.enjaycrm.SalesScreens;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.activity.others.DynamicRelateRecordListActivity;

import crmserver.CrmServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Jobs 8-10: a record's detail screen with its related panel and delete, the tags of a contact-like
 * record, and the list of a record's related records.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDetailsTest {

    /**
     * Started on port 0 in login so the system picks a free port for each test; its baseUrl is the
     * address the session signs in to.
     */
    private CrmServer server;
    /**
     * The intent TestSession.login returns for the home screen, used to build MainActivity in the
     * tests that start from the drawer.
     */
    private Intent home;

    @Before
    public void login() throws Exception {
        server = CrmServer.start(0);
        home = TestSession.login(server.baseUrl(), "asha", "secret");
    }

    @After
    public void stop() {
        // JUnit runs this after every test, failed ones included, so no server outlives its test.
        server.stop();
    }

    /**
     * Builds a detail screen's launch intent: module_name picks the module and record_id the
     * record, so details(ContactDetailActivity.class, "Account", "20") opens account 20.
     */
    private static Intent details(Class<?> screen, String module, String id) {
        return new Intent(app(), screen).putExtra("module_name", module).putExtra("record_id", id);
    }

    /** The related panel's row for a module label, once sub-layout has answered. */
    private static View relatedRow(ListView related, String label) {
        // A one-element array holds the found row because the polling lambda cannot assign a local
        // variable; the loop condition stops at the first match.
        View[] row = new View[1];
        idleUntil("related row " + label, () -> {
            // Until the panel's data has arrived the list has no adapter, so the check fails and
            // idleUntil keeps idling the looper.
            if (related.getAdapter() == null) return false;
            for (int i = 0; i < related.getAdapter().getCount() && row[0] == null; i++) {
                // getView with a null convertView inflates a fresh row instead of returning the
                // one on screen, so later clicks on it run the row's listeners without that row
                // being laid out.
                View v = related.getAdapter().getView(i, null, related);
                // withText matches by substring, so the first row whose text contains the label is
                // taken.
                if (withText(v, label) != null) row[0] = v;
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void detailShowsTheRecordOpensItsRelatedPanelAndDeletes() {
        // setup runs create, start and resume, after which the record arrives from the server; the
        // poll waits for its name to be drawn.
        DynamicDetailsActivity screen = Robolectric.buildActivity(DynamicDetailsActivity.class, details(DynamicDetailsActivity.class, "Opportunity", "60")).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil("record shown", () -> withText(root, "Acme ERP rollout") != null);

        ((SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // The sliding panel is expanded first, then the Tasks row is looked up in the subPanel
        // list and must carry that label.
        assertNotNull(withText(relatedRow(screen.findViewById(R.id.subPanel), "Tasks"), "Tasks"));

        // The delete item asks for confirmation; android.R.id.button1 is the dialog's positive
        // button.
        shadowOf(screen).clickMenuItem(R.id.delete_record);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The screen finishing is taken as the sign the delete request has returned.
        idleUntil("screen closed", screen::isFinishing);
        // Reading the deleted record back yields an error_message instead of an entry, which shows
        // the server no longer has it.
        assertTrue(post("getentry-detail", "{\"action\":\"show\",\"module_name\":\"Opportunity\",\"id\":\"60\",\"select_fields\":[\"name\"]}").has("error_message"));
    }

    @Test
    public void closingATagChipRemovesTheTagFromTheRecord() {
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Account", "20")).setup().get();
        View root = screen.getWindow().getDecorView();
        // instanceof is false for null, so this waits until the text exists and is drawn as a
        // Chip.
        idleUntil("tag chip", () -> withText(root, "Hot") instanceof Chip);
        ((Chip) withText(root, "Hot")).performCloseIconClick();
        // The stored tags are read only after the chip has left the view.
        idleUntil("chip gone", () -> withText(root, "Hot") == null);
        // stored returns the tag field as a single string, so membership is checked as a
        // substring.
        assertFalse(stored("Account", "20", "tag").contains("Hot"));
    }

    @Test
    public void aTagCreatedInTheRecordsTagPickerJoinsItsOtherTags() {
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Account", "20")).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil("tag chip", () -> withText(root, "Hot") instanceof Chip);
        // Add Tags opens the tag picker dialog; txt_create_new inside it opens a second dialog,
        // which becomes the latest one.
        withText(root, "Add Tags").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_create_new).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_name)).setText("Warm");
        // Saving must add the new tag beside the existing one, so both names must appear in the
        // stored string.
        create.findViewById(R.id.btnSave).performClick();
        idleUntil("new tag chip", () -> withText(root, "Warm") instanceof Chip);
        String tags = stored("Account", "20", "tag");
        // The stored string is the assertion message, so a failure shows what the server holds.
        assertTrue(tags, tags.contains("Hot") && tags.contains("Warm"));
    }

    @Test
    public void relatedRowOpensTheListOfRelatedRecords() {
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Account", "20")).setup().get();
        View root = screen.getWindow().getDecorView();
        // Waits for the account name so the related panel has data for this record.
        idleUntil("record shown", () -> withText(root, "Acme Ltd") != null);
        ListView related = screen.findViewById(R.id.subPanel);
        // flSubpanel is the part of the row that opens the list; the row's add button is a
        // separate view used further down.
        relatedRow(related, "Contacts").findViewById(R.id.flSubpanel).performClick();
        // Robolectric only records started intents, so the list screen is built by hand from the
        // recorded intent.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DynamicRelateRecordListActivity.class.getName(), open.getComponent().getClassName());
        // The relationship name passed to the list tells it which related records to load.
        assertEquals("account_contacts", open.getStringExtra("relationship_name"));

        Activity list = Robolectric.buildActivity(DynamicRelateRecordListActivity.class, open).setup().get();
        // The list loads the account's contacts from the server; the seeded contact's name
        // appearing confirms it.
        idleUntil("related contact", () -> withText(list.getWindow().getDecorView(), "Meera") != null);

        // The row's "+" creates a contact of this account.
        relatedRow(related, "Contacts").findViewById(R.id.addButtonSubpanel).performClick();
        // RELATE_RECORD as CREATE_TYPE makes the create form open already linked to the account.
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals("RELATE_RECORD", create.getStringExtra("CREATE_TYPE"));
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, create).setup().get();
        View fields = form.findViewById(R.id.layout1);
        // The relate field keeps the linked id in its record_id tag, not in its text, so the tag
        // is compared with the account id.
        assertEquals("20", byName(fields, "account_id", TextInputLayout.class).getTag(R.id.record_id));
        byName(fields, "last_name", TextInputLayout.class).getEditText().setText("Rao");
        // Only last_name is filled; whether the link was saved is checked by reading the account's
        // account_contacts relation back.
        form.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved", form::isFinishing);
        // select_relate_fields asks for id and last_name of linked contacts, and the whole answer
        // is searched as text for the new name.
        JSONObject contacts = post("getentry-detail", "{\"action\":\"show\",\"module_name\":\"Account\",\"id\":\"20\",\"select_fields\":[],"
                + "\"select_relate_fields\":[{\"name\":\"account_contacts\",\"value\":[\"id\",\"last_name\"]}]}");
        assertTrue(contacts.toString().contains("Rao"));
    }

    /** An Account without industry shows its e-mail under the name, and without e-mail its customer type. */
    @Test
    public void accountSubtitleFallsBackToEmailThenCustomerType() {
        // Blanking industry on both accounts forces the subtitle onto its fallbacks; account 21
        // also gets a customer_type to fall back to.
        post("setentry-update", "{\"module_name\":\"Account\",\"id\":\"20\",\"name_value_list\":{\"industry\":\"\"}}");
        post("setentry-update", "{\"module_name\":\"Account\",\"id\":\"21\",\"name_value_list\":{\"industry\":\"\",\"customer_type\":\"Partner\"}}");
        // Each pair is an account id and the exact subtitle its screen must show.
        for (String[] account : new String[][]{{"20", "info@acme.example.com"}, {"21", "Partner"}}) {
            ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Account", account[0])).setup().get();
            TextView subtitle = screen.findViewById(R.id.tvTitle);
            // Equality, not containment, so the subtitle must be exactly the fallback value.
            idleUntil("subtitle " + account[1], () -> account[1].equals(subtitle.getText().toString()));
        }
    }

    /** A record the server no longer has asks for the location permission once, not twice. */
    @Test
    public void missingRecordAsksForLocationOnce() {
        // Record 999 does not exist on the server, so the screen takes its missing-record path.
        Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Account", "999")).setup();
        idleUntil("location asked", () -> locationDialogs() > 0);
        // A further second of main-looper time lets any delayed second request show before
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // locationDialogs counts every dialog shown so far, dismissed ones included, so a repeated
        // request would make this 2.
        assertEquals(1, locationDialogs());
    }

    /** A record the server no longer has: once its warning is shown, swiping the related panel up opens it without a crash. */
    @Test
    public void relatedPanelOfAMissingRecordOpens() {
        DynamicDetailsActivity screen = Robolectric.buildActivity(DynamicDetailsActivity.class, details(DynamicDetailsActivity.class, "Opportunity", "999")).setup().get();
        // Matches only a dialog still showing whose texts include the warning string, so the panel
        // is expanded while the warning is up.
        idleUntil("warning shown", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && TestSession.texts(d.getWindow().getDecorView()).contains(app().getString(R.string.warning))));
        SlidingUpPanelLayout panel = screen.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // idle runs what the expand posted; an exception there fails the test, and the panel must
        // stay EXPANDED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
    }

    /**
     * Counts all dialogs ever shown, showing or dismissed, whose texts include the
     * location-permission string.
     */
    private static long locationDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> TestSession.texts(d.getWindow().getDecorView()).contains(app().getString(R.string.Location_Permission))).count();
    }

    /**
     * Job 10: a related record's row unlinks it from the parent (set-relationship, deleted 1); the record itself stays.
     * As on a phone: the shown row is swiped open, its actions swiped on to the last, and Remove tapped where it is drawn.
     * Closed and opened again first, the row shows its first action (Call) again.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the action labels take their drawn widths
    public void relatedRowUnlinksTheRecord() {
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Account", "20")).setup().get();
        idleUntil("record shown", () -> withText(screen.getWindow().getDecorView(), "Acme Ltd") != null);
        // Opens the account's related contacts list from the Contacts row, as the earlier
        // related-list test does.
        relatedRow(screen.findViewById(R.id.subPanel), "Contacts").findViewById(R.id.flSubpanel).performClick();
        Activity list = Robolectric.buildActivity(DynamicRelateRecordListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.dynamicListView);
        // Waits for one adapter item and one laid-out child, since the gestures below must hit the
        // drawn row, not a fresh one from getView.
        idleUntil("related contact", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        // The first two left swipes open the row and move its actions on, the right swipe closes
        // it, and the fourth swipe opens it again.
        swipe(list, row, -1);
        swipe(list, row, -1);
        swipe(list, row, 1);
        swipe(list, row, -1);
        View call = row.findViewById(R.id.relativeLayoutCall);
        Rect drawn = new Rect();
        // A visible rectangle as wide as the view means Call is not clipped by the row's edge
        // after reopening.
        assertTrue("Call drawn whole on opening again", call.getGlobalVisibleRect(drawn) && drawn.width() == call.getWidth() && drawn.width() > 0);
        // One more left swipe must bring Remove fully into view before it is tapped.
        swipe(list, row, -1);
        View remove = row.findViewById(R.id.relativeLayoutRemove);
        assertTrue("Remove drawn whole", remove.getGlobalVisibleRect(drawn) && drawn.width() == remove.getWidth() && drawn.width() > 0);
        // Down and up at Remove's drawn centre, 50 ms apart, go through the row's own touch
        // handling rather than performClick.
        touch(list, MotionEvent.ACTION_DOWN, drawn.centerX(), drawn.centerY(), 0);
        touch(list, MotionEvent.ACTION_UP, drawn.centerX(), drawn.centerY(), 50);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the unlink in the dialog the Remove tap opened.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil("row gone", () -> rows.getAdapter().getCount() == 0);
        // stored gives an empty string for a blank link, and the unchanged first name shows the
        // contact was kept while only its account link was removed.
        assertEquals("", stored("Contact", "30", "account_id"));
        assertEquals("Meera", stored("Contact", "30", "first_name"));
    }

    /** A finger drawn slowly across the row from its right end to its left (way -1), or from left to right (way 1). */
    private static void swipe(Activity screen, View row, int way) {
        Rect at = new Rect();
        // The row's on-screen rectangle gives where the drag starts and how far it runs.
        row.getGlobalVisibleRect(at);
        // Starting 10 px inside one edge and stopping 10 px short of the other keeps the finger on
        // the row; for a row from x 0 to 1080, way -1 gives from 1070 and span -1060, ending at x
        // 10.
        float from = way < 0 ? at.right - 10 : at.left + 10, span = way * (at.width() - 20);
        touch(screen, MotionEvent.ACTION_DOWN, from, at.centerY(), 0);
        // Twenty moves 50 ms apart spread the drag over one second, so it reads as a slow drag
        // rather than a fling.
        for (int i = 1; i <= 20; i++) touch(screen, MotionEvent.ACTION_MOVE, from + i * span / 20f, at.centerY(), i * 50);
        // A last move at the end point a second later leaves almost no velocity at release.
        touch(screen, MotionEvent.ACTION_MOVE, from + span, at.centerY(), 2000);
        touch(screen, MotionEvent.ACTION_UP, from + span, at.centerY(), 2000);
        // Runs what the release posted before the next gesture begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(Activity screen, int action, float x, float y, long time) {
        // Every event of a gesture shares down time 0, so the down, moves and up form one stroke;
        // meta state is 0.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        // Dispatching to the decor view lets the hierarchy route the event by its coordinates, as
        // a real touch would be routed.
        screen.getWindow().getDecorView().dispatchTouchEvent(event);
        // recycle returns the event to the platform's pool once it has been handled.
        event.recycle();
    }

    /** A WhatsApp message's detail shows its number as stored (not as an amount), underlined; one finger's tap offers "Call via" and dials it as phone fields do. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void whatsAppDetailShowsTheNumberAsStoredAndATapDialsIt() {
        // CALL_PHONE is granted up front so the dial path can start its call intent without a
        // permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Opens the module through the app drawer by its label.
        SalesScreens.drawer(main, "WhatsApp Messages");
        // the list shows one day's messages: the day the seed's are due, 7 May 2024
        idleUntil("sort by", () -> main.findViewById(R.id.tv_sort_by) != null);
        main.findViewById(R.id.tv_sort_by).performClick();
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.sorting_list_view)).performItemClick(null, 3, 3);
        // The fourth sorting entry opens a date picker, which is then the latest dialog.
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the middle argument is one less than the calendar
        // month.
        day.getDatePicker().updateDate(2024, 4, 7);
        day.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        SalesScreens.tapRow(main, "Reminder 1");
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the field exists and has text, because the detail fills its values after the
        // server answers.
        idleUntil("number shown", () -> SalesScreens.named(detail, TextView.class, "whatsapp_number") != null && SalesScreens.named(detail, TextView.class, "whatsapp_number").length() > 0);
        TextView number = SalesScreens.named(detail, TextView.class, "whatsapp_number");
        // The exact digit string, with no grouping or amount formatting applied.
        assertEquals("9876543210", number.getText().toString());
        // Exactly one underline span over the text marks it as a tappable number.
        assertEquals(1, ((Spanned) number.getText()).getSpans(0, number.length(), UnderlineSpan.class).length);

        // dialOnOneTap fails unless the Call via dialog appears after a single tap.
        Intent call = dialOnOneTap(detail, "whatsapp_number");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());
    }

    /** One finger's tap on a call's Destination Number offers "Call via" and dials the number. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void aTapOnACallsNumberDialsIt() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        SalesScreens.drawer(main, "Calls");
        SalesScreens.tapRow(main, "Intro call");
        CallDetailActivity detail = Robolectric.buildActivity(CallDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The started intent's data is the tel: URI of the call's destination number.
        assertEquals("tel:9811111111", dialOnOneTap(detail, "destination_number").getDataString());
    }

    /** Touches the named number once where it is drawn: "Call via" shows at once; picks Device Calling and gives the call it started. */
    private static Intent dialOnOneTap(Activity detail, String field) {
        // No wait follows the tap: the dialog must already be the latest one and showing.
        tapOnce(detail, field);
        Dialog callVia = ShadowDialog.getLatestDialog();
        assertTrue("Call via offered at once", callVia != null && callVia.isShowing() && TestSession.texts(callVia.getWindow().getDecorView()).contains("Call via"));
        ((androidx.appcompat.app.AlertDialog) callVia).getListView().performItemClick(null, 0, 0); // Call via: Device Calling
        // The intent started by choosing device calling, or null if that choice started nothing.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** One finger's tap on a detail's link opens the record it names: a call's Related To (flex-relate) its contact, and that contact's Account (relate) the account. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void aTapOnARelateLinkOpensTheRelatedRecord() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        SalesScreens.drawer(main, "Calls");
        SalesScreens.tapRow(main, "Intro call");
        // The call's parent_name link is tapped; the intent it starts is also used to build the
        // contact screen next.
        Intent contact = tapLink(Robolectric.buildActivity(CallDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "parent_name");
        // Class, module and id are joined into one string so a mismatch shows all three at once.
        assertEquals(ContactDetailActivity.class.getName() + " Contact 30", contact.getComponent().getClassName() + " " + contact.getStringExtra("module_name") + " " + contact.getStringExtra("record_id"));
        Intent account = tapLink(Robolectric.buildActivity(ContactDetailActivity.class, contact).setup().get(), "account_id");
        assertEquals(ContactDetailActivity.class.getName() + " Account 20", account.getComponent().getClassName() + " " + account.getStringExtra("module_name") + " " + account.getStringExtra("record_id"));
    }

    /** Touches the named link once where it is drawn; the activity that tap started. */
    private static Intent tapLink(Activity detail, String field) {
        tapOnce(detail, field);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // Fails with the field's name when the tap started no activity.
        assertNotNull(field + " opened nothing on one tap", next);
        return next;
    }

    /** A finger's tap (down, then up) at the centre of the named field, once it is shown. */
    private static void tapOnce(Activity detail, String field) {
        // Polls until the named view exists and shows text, so the rectangle taken next is that of
        // the drawn value.
        idleUntil(field + " shown", () -> SalesScreens.named(detail, TextView.class, field) != null && SalesScreens.named(detail, TextView.class, field).length() > 0);
        Rect at = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, which fails
        // here.
        assertTrue(field + " drawn", SalesScreens.named(detail, TextView.class, field).getGlobalVisibleRect(at));
        touch(detail, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0);
        // Idling between down and up runs whatever the down posted, such as pressed state, before
        // the release.
        shadowOf(Looper.getMainLooper()).idle();
        // Released 50 ms after the press, well inside the long-press timeout, so it counts as a
        // tap.
        touch(detail, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 8: the map button opens the record's address in Google Maps. */
    @Test
    public void mapButtonOpensTheAddressInGoogleMaps() {
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Account", "20")).setup().get();
        idleUntil("record shown", () -> withText(screen.getWindow().getDecorView(), "Acme Ltd") != null);
        // Clicking the map button only records its intent, so its package and geo URI can be
        // checked.
        screen.findViewById(R.id.relativeLayoutMap).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // A geo:0,0?q= URI asks the maps app to search the query; the address text must include
        // the record's city.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:0,0?q=") && map.getDataString().contains("Pune"));
    }

    /** Job 8: a contact's Call button, back from its account's details opened over it, still dials the contact's own number. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void callButtonBackFromTheAccountDialsTheContactsOwnNumber() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Kept as a controller so the contact screen can be paused, stopped and brought back, as
        // an activity covered by another would be.
        ActivityController<ContactDetailActivity> contact = Robolectric.buildActivity(ContactDetailActivity.class, details(ContactDetailActivity.class, "Contact", "30")).setup();
        Intent open = tapLink(contact.get(), "account_id");
        // Pausing and stopping the contact mirrors it being covered by the account screen.
        contact.pause().stop();
        ActivityController<ContactDetailActivity> account = Robolectric.buildActivity(ContactDetailActivity.class, open).setup();
        idleUntil("account shown", () -> withText(account.get().getWindow().getDecorView(), "Acme Ltd") != null);
        // Pausing, stopping and destroying the account screen mirrors leaving it with back.
        account.pause().stop().destroy();
        // restart then resume brings the same contact activity back to the foreground without
        // creating it anew.
        contact.restart().resume();

        contact.get().findViewById(R.id.relativeLayoutCall).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Call via: Device Calling
        // The dialed number must be the contact's own, not one loaded by the account screen in
        // between.
        assertEquals("+919811111111", shadowOf(contact.get()).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    /** Job 8: the check-in bar's switcher shows check-in; once checked in at the lead it shows check-out, whose tap opens the check-out screen. */
    @Test
    public void checkInTurnsTheBarToCheckOut() {
        // Leads open in ContactDetailActivity, and the first lead's name must be shown there.
        checkInThenCheckOut("Leads", ContactDetailActivity.class, "Vikram");
    }

    /** Job 8: the same bar on the other detail screen (a task). */
    @Test
    public void checkInTurnsTheBarToCheckOutOnATask() {
        // Tasks open in DynamicDetailsActivity, so the same bar is checked on that screen.
        checkInThenCheckOut("Tasks", DynamicDetailsActivity.class, "Send proposal");
    }

    /** From the drawer's list, opens the first row's detail, checks in there and taps the bar again. */
    private void checkInThenCheckOut(String plural, Class<? extends Activity> detail, String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        com.valneza.enjaycrm.SalesScreens.drawer(main, plural);
        // The list view exists once the module screen is shown, and has rows once its records
        // load.
        idleUntil(plural, () -> main.findViewById(R.id.listview_modules) != null
                && ((ListView) main.findViewById(R.id.listview_modules)).getAdapter().getCount() > 0);
        ListView rows = main.findViewById(R.id.listview_modules);
        // Clicks the linear container of a freshly inflated first row, which starts that record's
        // detail screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.linear).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(detail, open).setup().get();
        idleUntil("record shown", () -> withText(screen.getWindow().getDecorView(), name) != null);

        // Permissions, the location service, the GPS provider and high-accuracy mode are all
        // switched on before the tap, so the check-in path finds location available.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setLocationEnabled(true);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        ViewSwitcher bar = screen.findViewById(R.id.ViewSwitcher);
        // Before check-in, the switcher's current child must read Check in.
        assertNotNull(withText(bar.getCurrentView(), "Check in"));
        bar.getCurrentView().performClick();
        // A GPS fix with 5 m accuracy, stamped with the current time, is delivered after the tap.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(here);
        // The switcher flips to its Check out child once the check-in has gone through.
        idleUntil("checked in", () -> withText(bar.getCurrentView(), "Check out") != null);

        bar.getCurrentView().performClick();
        // A second tap on the same bar now records a start of the check-out screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        // The check-out screen receives the same record id the detail screen was opened with.
        assertEquals(open.getStringExtra("record_id"), next.getStringExtra("record_id"));
    }
}
