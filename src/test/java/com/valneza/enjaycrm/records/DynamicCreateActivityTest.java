/*
 * Drives the record form activity under Robolectric against a local CrmServer and checks what the
 * server stores after each save. Each test builds the form from an intent: the create grid, a
 * module list's "+", a details screen's edit or duplicate menu, or a hand-made intent. It then
 * fills fields found by name, presses save and follows the next started activity to learn the
 * saved record id. Setup resets the singletons, starts the server and logs in before any screen is
 * built. Teardown stops the server and resets the singletons again, so preference and cache state
 * does not pass from one test to the next. The helpers list, createFromList and started chain
 * screens together by waiting on the intents each shadow activity has started.
 */
package com.valneza.enjaycrm.records;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static com.valneza.enjaycrm.records.RecordsTestSupport.byName;
import static com.valneza.enjaycrm.records.RecordsTestSupport.first;
import static com.valneza.enjaycrm.records.RecordsTestSupport.stored;
import static com.valneza.enjaycrm.records.RecordsTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.others.ActivityCreateRecord;
import com.valneza.enjaycrm.fragment.ModuleListFragment;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.app.Application;

/** Job 7: the create grid opens the record form; create, edit and a picker's "+" save through setentry-*, with Related To and attachments. */
@RunWith(RobolectricTestRunner.class)
public class DynamicCreateActivityTest {

    /**
     * A new server for each test; its base URL is the one the login in setup points the app at.
     */
    private CrmServer server;
    /**
     * The intent the login returns; list builds the home screen from it, so it depends on setup
     * having logged in first.
     */
    private Intent home;

    @Before
    public void login() throws Exception {
        // Singletons are cleared before logging in, so values an earlier test left behind cannot
        // change this login.
        TestSession.freshSingletons();
        // Port 0 lets the system choose a free port, and baseUrl reports the port that was chosen.
        server = CrmServer.start(0);
        home = TestSession.login(server.baseUrl(), "asha", "secret");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Reset again after stopping, so a later test class does not start from this test's
        // session.
        TestSession.freshSingletons();
    }

    /** The home screen login opens, showing the drawer's list of this module. */
    private MainActivity list(String plural) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        com.valneza.enjaycrm.SalesScreens.drawer(main, plural);
        // The drawer swaps the fragment in R.id.frame; waiting for a ModuleListFragment there
        // makes sure that later row taps and menu clicks reach the list.
        idleUntil(plural + " list", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ModuleListFragment);
        return main;
    }

    /** The list's "+" opens the form of a new record of its module. */
    private static DynamicCreateActivity createFromList(MainActivity main) {
        // The same create_account menu id serves as the "+" of every module list used here,
        // including Tasks and Notes.
        shadowOf(main).clickMenuItem(R.id.create_account);
        // The form is built from the intent the list itself started, so the module and create-mode
        // extras come from the app and not from the test.
        return Robolectric.buildActivity(DynamicCreateActivity.class, started(main, DynamicCreateActivity.class)).setup().get();
    }

    /**
     * Polls the started intents until one names the requested class. Intents for other screens are
     * taken and dropped, which is why callers do not pop them themselves. The one-slot array
     * carries the match out of the lambda, which can only capture effectively final locals.
     */
    private static Intent started(android.app.Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        idleUntil(screen.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Intents without a component, or for another class, are skipped; only the full class
            // name counts as a match.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void gridCellOpensTheFormAndSaveCreatesTheRecord() {
        ActivityCreateRecord grid = Robolectric.buildActivity(ActivityCreateRecord.class).setup().get();
        GridView cells = grid.findViewById(R.id.gridView1);
        View account = null;
        // Each cell is inflated fresh with a null convert view and matched by its label, and the
        // loop stops at the first "Accounts" cell.
        for (int i = 0; i < cells.getAdapter().getCount() && account == null; i++) {
            View cell = cells.getAdapter().getView(i, null, cells);
            if ("Accounts".equals(((TextView) cell.findViewById(R.id.textView1)).getText().toString())) account = cell;
        }
        assertNotNull("Accounts cell", account);
        account.performClick();
        // The grid starts the form at once on the click, so a single read of the next started
        // intent is enough here.
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(DynamicCreateActivity.class.getName(), open.getComponent().getClassName());

        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, open).setup().get();
        LinearLayout layout1 = form.findViewById(R.id.layout1);
        // The signed-in user is the new record's owner.
        assertEquals("10", byName(layout1, "assigned_user_id", TextInputLayout.class).getTag(R.id.record_id));

        // Name is required: saving without it asks for it and sends nothing.
        form.findViewById(R.id.buttonSave).performClick();
        assertNotNull(byName(layout1, "name", TextInputLayout.class).getError());
        assertNull(shadowOf(form).getNextStartedActivity());

        byName(layout1, "name", TextInputLayout.class).getEditText().setText("Initech");
        // The phone field is a layout that wraps its number inputs, so the first EditText inside
        // it holds the first number.
        EditText phone = first(byName(layout1, "phone", LinearLayout.class), EditText.class);
        phone.setText("+919822222222");
        form.findViewById(R.id.buttonSave).performClick();

        // Saving an Account opens ContactDetailActivity, while the Opportunity, Task and Note
        // saves in this class open DynamicDetailsActivity.
        Intent details = started(form, ContactDetailActivity.class);
        String id = details.getStringExtra("record_id");
        assertEquals("Account", details.getStringExtra("module_name"));
        assertEquals("Initech", stored("Account", id, "name"));
        // The number is stored inside the phone_json column, so only the digits after the country
        // code are checked, not an exact string.
        assertTrue(stored("Account", id, "phone_json").contains("9822222222"));
        // Saving also sets the isSaved flag in shared preferences.
        assertTrue(MySharedPreference.getInstance(app()).getBooleanData("isSaved"));
    }

    @Test
    public void editShowsTheRecordAndSavesTheChange() {
        // The EDIT_RECORD create type together with record_id makes the form load account 20 from
        // the server instead of opening blank.
        Intent edit = new Intent(app(), DynamicCreateActivity.class)
                .putExtra("module_name", "Account").putExtra("record_id", "20").putExtra("CREATE_TYPE", "EDIT_RECORD");
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, edit).setup().get();
        LinearLayout layout1 = form.findViewById(R.id.layout1);
        EditText name = byName(layout1, "name", TextInputLayout.class).getEditText();
        // The fields fill in after the record has been fetched; waiting for the name first makes
        // the description check below read loaded values.
        idleUntil("record loaded", () -> name.getText().toString().equals("Acme Ltd"));
        assertEquals("Key account", byName(layout1, "description", TextInputLayout.class).getEditText().getText().toString());

        name.setText("Acme Limited");
        form.findViewById(R.id.buttonSave).performClick();
        Intent details = started(form, ContactDetailActivity.class);
        assertEquals("20", details.getStringExtra("record_id"));
        assertEquals("Acme Limited", stored("Account", "20", "name"));
        // The edit kept the stored phone number.
        assertTrue(stored("Account", "20", "phone_json").contains("phone_number"));
    }

    @Test
    public void createFromAPickersListHandsTheNewRecordBack() {
        // With isListCreate set, a save does not open a details screen. It writes RECORD_CREATED,
        // RECORD_TEXT and RECORD_ID to preferences and finishes, which is how the picker that
        // asked for the new record gets it back.
        Intent create = new Intent(app(), DynamicCreateActivity.class)
                .putExtra("module_name", "Opportunity").putExtra("CREATE_TYPE", "CREATE_RECORD").putExtra("isListCreate", true);
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, create).setup().get();
        byName(form.findViewById(R.id.layout1), "name", TextInputLayout.class).getEditText().setText("Initech pilot");
        form.findViewById(R.id.buttonSave).performClick();
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        idleUntil("record handed back", () -> prefs.getBooleanData("RECORD_CREATED"));
        assertEquals("Initech pilot", prefs.getData("RECORD_TEXT"));
        assertEquals("Initech pilot", stored("Opportunity", prefs.getData("RECORD_ID"), "name"));
        assertTrue(form.isFinishing());
        // The handed-back id must be a real one, not an empty string.
        assertFalse(prefs.getData("RECORD_ID").isEmpty());
    }

    @Test
    public void typingANameAnotherRecordHoldsWarnsOfTheDuplicate() {
        Intent create = new Intent(app(), DynamicCreateActivity.class).putExtra("module_name", "Account").putExtra("CREATE_TYPE", "CREATE_RECORD");
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, create).setup().get();
        TextInputLayout name = byName(form.findViewById(R.id.layout1), "name", TextInputLayout.class);
        name.getEditText().requestFocus();
        // The lowercase text still raises the warning against the stored account whose name
        // differs only in case.
        name.getEditText().setText("acme ltd");
        idleUntil("duplicate warning", name::isErrorEnabled);
        // Typing a name that no record holds has to turn the warning off again.
        name.getEditText().setText("Acme Holdings");
        idleUntil("warning cleared", () -> !name.isErrorEnabled());
    }

    @Test
    public void duplicateFromTheDetailMenuSavesACopy() {
        Intent open = new Intent(app(), DynamicDetailsActivity.class).putExtra("module_name", "Opportunity").putExtra("record_id", "61");
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        // The duplicate menu item starts the form with create_duplicate set, which the next line
        // checks.
        shadowOf(detail).clickMenuItem(R.id.create_duplicate);
        Intent copy = shadowOf(detail).getNextStartedActivity();
        assertTrue(copy.getBooleanExtra("create_duplicate", false));

        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, copy).setup().get();
        EditText name = byName(form.findViewById(R.id.layout1), "name", TextInputLayout.class).getEditText();
        // The copy form first loads record 61's values, so save is pressed only after the name has
        // arrived.
        idleUntil("record loaded", () -> name.getText().toString().equals("Globex POS"));
        form.findViewById(R.id.buttonSave).performClick();
        Intent details = started(form, DynamicDetailsActivity.class);
        String id = details.getStringExtra("record_id");
        // A new id, with record 61 keeping its own name, shows that the save created a copy and
        // did not edit the source.
        assertFalse("61".equals(id));
        assertEquals("Globex POS", stored("Opportunity", id, "name"));
        assertEquals("Globex POS", stored("Opportunity", "61", "name"));
    }

    @Test
    public void editOfATaskShowsItsRelatedRecordAndSavedUnchangedKeepsItsStart() {
        MainActivity main = list("Tasks");
        com.valneza.enjaycrm.SalesScreens.tapRow(main, "Send proposal to Acme");
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, started(main, DynamicDetailsActivity.class)).setup().get();
        ((Toolbar) detail.findViewById(R.id.toolbar)).findViewById(R.id.buttonSave).performClick();
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, started(detail, DynamicCreateActivity.class)).setup().get();
        TextInputLayout related = byName(form.findViewById(R.id.layout1), "parent_name", TextInputLayout.class);
        // Flex_Field_edt_return picks a part of the Related To field by its label: "Record" holds
        // the linked record's name, and "Module" holds its module.
        EditText record = (EditText) Utils.Flex_Field_edt_return(related, "Record");
        idleUntil("related record", () -> record.getText().toString().equals("Acme Ltd"));
        assertEquals("Account", ((TextView) Utils.Flex_Field_edt_return(related, "Module")).getText().toString());

        form.findViewById(R.id.buttonSave).performClick();
        started(form, DynamicDetailsActivity.class);
        // Saving with no changes must leave the stored start_date exactly as the task had it, so
        // loading the date into the form and saving it back must not shift the time.
        assertEquals("2024-05-06 04:30:00", stored("Task", "70", "start_date"));
    }

    @Test
    public void taskMadeFromTheListIsLinkedToTheRecordPicked() {
        DynamicCreateActivity form = createFromList(list("Tasks"));
        View fields = form.findViewById(R.id.layout1);
        byName(fields, "name", TextInputLayout.class).getEditText().setText("Call Acme back");
        TextInputLayout related = byName(fields, "parent_name", TextInputLayout.class);
        // Tapping the Module part opens the related-record picker, and pickRelated chooses the
        // module and then the record in it.
        Utils.Flex_Field_edt_return(related, "Module").performClick();
        com.valneza.enjaycrm.SalesScreens.pickRelated(form, "Account", "Acme Ltd");
        assertEquals("Acme Ltd", ((EditText) Utils.Flex_Field_edt_return(related, "Record")).getText().toString());

        form.findViewById(R.id.buttonSave).performClick();
        String id = started(form, DynamicDetailsActivity.class).getStringExtra("record_id");
        assertEquals("Account", stored("Task", id, "parent_type"));
        // The link is saved as the module name in parent_type and the picked account's id, 20, in
        // parent_id.
        assertEquals("20", stored("Task", id, "parent_id"));
    }

    @Test
    public void filesAttachedToANewNoteAreShownAndDownloadedEachWithItsOwnContent() throws Exception {
        // FileProvider keeps its path roots in a static cache; forgetting them lets getUriForFile
        // below map files under this test's app directories.
        TestSession.forgetFileProviderRoots();
        // Read permission is granted ahead of time, so the attach flow goes straight to the
        // chooser and does not stop at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DynamicCreateActivity form = createFromList(list("Notes"));
        View fields = form.findViewById(R.id.layout1);
        byName(fields, "name", TextInputLayout.class).getEditText().setText("Visit at Neha Foods");
        // not in the files folder, where the app copies the pick
        File first = new File(app().getExternalFilesDir(null), "first.txt");
        File second = new File(app().getExternalFilesDir(null), "second.txt");
        Files.write(first.toPath(), "Neha Foods, Pune".getBytes(StandardCharsets.UTF_8));
        Files.write(second.toPath(), "40 crates a month".getBytes(StandardCharsets.UTF_8));
        // Tapping the filename field opens a dialog listing kinds of attachment; its second entry
        // leads to the file chooser.
        byName(fields, "filename", TextView.class).performClick();
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        // Two URIs in one ClipData stand for a multiple selection, the form a picker uses to
        // return more than one file.
        ClipData both = ClipData.newRawUri("files", FileProvider.getUriForFile(app(), "com.valneza.enjaycrm.activity.provider", first));
        both.addItem(new ClipData.Item(FileProvider.getUriForFile(app(), "com.valneza.enjaycrm.activity.provider", second)));
        Intent picked = new Intent();
        picked.setClipData(both);
        // The result is delivered for the chooser request, which is the request the form is
        // waiting on.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, picked);

        form.findViewById(R.id.buttonSave).performClick();
        DynamicDetailsActivity details = Robolectric.buildActivity(DynamicDetailsActivity.class, started(form, DynamicDetailsActivity.class)).setup().get();
        View root = details.getWindow().getDecorView();
        // Attachments appear only after the details screen has loaded them; the second name
        // showing means both are listed.
        idleUntil("files shown", () -> withText(root, "second.txt") != null);
        assertEquals("first.txt", withText(root, "first.txt").getText().toString());
        assertEquals("second.txt", withText(root, "second.txt").getText().toString());
        // Each file must give back its own text, so a mix-up between the two attachments would
        // fail here.
        assertEquals("Neha Foods, Pune", downloaded(details, withText(root, "first.txt")));
        assertEquals("40 crates a month", downloaded(details, withText(root, "second.txt")));
    }

    /** Taps a file of the details and reads the file the app then opens. */
    private static String downloaded(Activity details, TextView file) throws Exception {
        // Tapping a file makes the details screen start an ACTION_VIEW intent whose data URI
        // points at the downloaded copy.
        file.performClick();
        Intent[] open = new Intent[1];
        // The assignment inside the condition keeps the last started intent, so the loop stops
        // only once that intent is a view action.
        idleUntil("file opened", () -> (open[0] = shadowOf(details).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(open[0].getAction()));
        // left open: closing a provider stream fails under Robolectric on this JDK
        return new String(app().getContentResolver().openInputStream(open[0].getData()).readAllBytes(), StandardCharsets.UTF_8);
    }
}
