package com.valneza.enjaycrm.fragment;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;

import com.valneza.enjaycrm.MassAction.MassActionUpdate;
import com.valneza.enjaycrm.DeviceContacts;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.advanceSearch.AdvanceSearchActivity;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAbsListView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** A module's records from the drawer: browse and page, filter and search, columns, row actions, mass actions. */
@RunWith(RobolectricTestRunner.class)
public class ModuleListFragmentTest {

    private CrmServer server;
    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<MainActivity> home;

    @Before
    public void logIn() throws Exception {
        TestSession.freshSingletons();
        server = CrmServer.start(0);
        Intent home = TestSession.login(server.baseUrl(), "asha", "secret");
        MySharedPreference.getInstance(app()).saveData("List View Max Result", "2");
        this.home = Robolectric.buildActivity(MainActivity.class, home).setup();
        main = this.home.get();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        TestSession.freshSingletons();
    }

    /** Job 1: the drawer's Leads entry lists My Records, All Records pages by two and stops at the total. */
    @Test
    @Config(qualifiers = "h200dp") // a page of two rows fills the screen: the next loads when the list is scrolled to its end
    public void drawerListsRecordsAndPagesToTheEnd() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        assertEquals("2/2", list.tvCount.getText().toString());

        choose(list.tv_filter, "All Records");
        idleUntil("first page", () -> "2/3".equals(list.tvCount.getText().toString()));
        scrollToEnd(list);
        idleUntil("second page", () -> "3/3".equals(list.tvCount.getText().toString()));
        assertEquals(3, names(list).size());
        scrollToEnd(list);
        idle();
        assertEquals(3, names(list).size());
    }

    /** Job 2: a saved search, basic search, sort and its direction, and the filter kept for the next visit. */
    @Test
    @Config(qualifiers = "h200dp") // a page of two rows fills the screen: the next loads when the list is scrolled to its end
    public void savedSearchBasicSearchAndSort() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        choose(list.tv_filter, "New leads");
        idleUntil("saved search", () -> names(list).equals(List.of("Neha", "Sara")) || names(list).equals(List.of("Sara", "Neha")));
        assertEquals("New leads/300", MySharedPreference.getInstance(app()).getData("MAIN_FILTERLead"));

        choose(list.tv_filter, "All Records");
        idleUntil("all leads", () -> names(list).size() == 2 && "2/3".equals(list.tvCount.getText().toString()));
        list.listener.onQueryTextSubmit("vik");
        idleUntil("search", () -> names(list).equals(List.of("Vikram")));
        list.listener.onQueryTextChange("");
        idleUntil("search cleared", () -> "2/3".equals(list.tvCount.getText().toString()));

        choose(list.tv_sort_by, "First Name");
        idleUntil("sorted by first name, descending", () -> names(list).equals(List.of("Vikram", "Sara")));
        tap(list.vs_sort_order);
        idleUntil("ascending", () -> names(list).equals(List.of("Neha", "Sara")));
        assertEquals("first_name", MySharedPreference.getInstance(app()).getData("FILTERLead"));
    }

    /** Basic search of Contacts that matches nothing: "No result" with no rows drawn under it, and a tap where a row was opens nothing. */
    @Test
    public void contactSearchWithNoMatchLeavesNoRows() {
        ModuleListFragment list = open("Contacts");
        idleUntil("my contacts drawn", () -> list.listview_modules.getChildCount() > 0);
        View row = list.listview_modules.getChildAt(0);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ListView popup = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < popup.getAdapter().getCount(); i++)
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == R.id.basic_search) popup.performItemClick(null, i, i);
        ((SearchView) toolbar.getMenu().findItem(R.id.apply_basic_search).getActionView()).setQuery("Zanzibar", true);
        idleUntil("no result", () -> list.fl_empty.isShown() && "No result".equals(list.tv_empty.getText().toString()));
        assertEquals(0, list.listview_modules.getChildCount());

        // Straight to the list: the first-run tour lies over the screen in a test.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            list.listview_modules.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 3: a stored advanced search is rebuilt, applied to the list (every user's records), and survives a sort flip. */
    @Test
    public void advancedSearchAppliesAndSurvivesASortChange() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        String json = "{\"json\":{\"0\":{\"fromAllRecord\":true,\"fieldName\":\"\"},\"AND\":{\"ANDF1\":{\"Lead\":{\"status\":"
                + "[{\"operatoryType\":\"=\",\"inputValue\":\"New\",\"fieldName\":\"leads.status\"}]}},\"ANDF2\":{}}}}";
        applyStoredLeadSearch(json);
        idleUntil("new leads of every user", () -> names(list).size() == 2 && names(list).contains("Sara"));
        assertEquals(View.VISIBLE, list.advance_search_hint.getVisibility());
        tap(list.vs_sort_order);
        idleUntil("still searched", () -> names(list).size() == 2 && !names(list).contains("Vikram"));
    }

    /** Stores the Lead advanced search given as JSON, reopens the search screen on it and applies it. */
    private void applyStoredLeadSearch(String json) {
        MySharedPreference.getInstance(app()).saveData("Advance SearchLead", Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        Intent search = new Intent(main, AdvanceSearchActivity.class).putExtra("module_name", "Lead").putExtra("context", String.valueOf(main));
        AdvanceSearchActivity screen = Robolectric.buildActivity(AdvanceSearchActivity.class, search).setup().get();
        idle();
        screen.findViewById(R.id.txtSearch).performClick();
    }

    /** Job 3: a stored advanced search with two rules on one field (first name Vikram or Sara) is rebuilt with both and lists both leads. */
    @Test
    public void advancedSearchWithTwoRulesOnOneFieldKeepsBoth() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        String json = "{\"json\":{\"0\":{\"fromAllRecord\":true,\"fieldName\":\"\"},\"AND\":{\"ORF1\":{\"Lead\":{\"first_name\":["
                + "{\"operatoryType\":\"=\",\"inputValue\":\"Vikram\",\"fieldName\":\"leads.first_name\"},"
                + "{\"operatoryType\":\"=\",\"inputValue\":\"Sara\",\"fieldName\":\"leads.first_name\"}]}},\"ANDF2\":{}}}}";
        applyStoredLeadSearch(json);
        idleUntil("Vikram and Sara", () -> names(list).size() == 2 && names(list).containsAll(List.of("Vikram", "Sara")));
    }

    /** Job 3: the list's Close shows only while an advanced search (built on its screen) is applied, and its tap removes the search. */
    @Test
    public void closeShowsWhileAnAdvancedSearchIsAppliedAndRemovesIt() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        assertFalse(list.txt_close.isShown());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ListView popup = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < popup.getAdapter().getCount(); i++)
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == R.id.advance_search) popup.performItemClick(null, i, i);
        Intent search = shadowOf(main).getNextStartedActivity();
        AdvanceSearchActivity screen = Robolectric.buildActivity(AdvanceSearchActivity.class, search).setup().get();
        idle();
        hinted(screen.getWindow().getDecorView(), "Field Name").performClick();
        pick(ShadowDialog.getLatestDialog(), "First Name");
        hinted(screen.getWindow().getDecorView(), "Enter Text").setText("Vikram");
        screen.findViewById(R.id.txtSearch).performClick();
        idleUntil("searched", () -> names(list).equals(List.of("Vikram")));
        assertTrue(list.txt_close.isShown());

        list.txt_close.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil("search removed", () -> names(list).size() == 2);
        assertFalse(list.txt_close.isShown());
        assertEquals("", MySharedPreference.getInstance(app()).getData("Advance SearchLead"));
    }

    /** The first shown text box under root with this hint. */
    private static EditText hinted(View root, String hint) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) return (EditText) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = hinted(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** Job 4: drag Status to the top of the column chooser and save; then "Settings" puts the server layout back. */
    @Test
    public void columnChooserSavesOrderAndResets() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        list.SetListView.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        list.onMove(2, 0);
        // Saved while the search box shows only Status: every chosen column is kept.
        ((TextView) chooser.findViewById(R.id.inputSearch)).setText("Stat");
        idle();
        assertEquals(1, ((RecyclerView) chooser.findViewById(R.id.RecylerViewList)).getAdapter().getItemCount());
        chooser.findViewById(R.id.Save).performClick();
        assertEquals("status", DBDynamicForm.getInstance(app()).GetDynamicList("Lead").get(0).get("name"));
        assertEquals(4, DBDynamicForm.getInstance(app()).GetDynamicList("Lead").size());
        idleUntil("status as header", () -> headers(list).contains("New"));

        list.SetListView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil("name as header", () -> headers(list).contains("Neha"));
        assertTrue(DBDynamicForm.getInstance(app()).GetDynamicList("Lead").isEmpty());
    }

    /** The rules under jobs 3 and 4: the columns need two fields, an advanced search needs one rule; neither saves without. */
    @Test
    public void columnMinimumAndEmptySearchAreRefused() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        list.SetListView.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView fields = chooser.findViewById(R.id.RecylerViewList);
        // Three of the four chosen columns are unticked, leaving one (rows bound as the list binds them).
        RecyclerView.Adapter rows = fields.getAdapter();
        for (int i = 1; i < 4; i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(fields, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            row.itemView.findViewById(R.id.lvMain).performClick();
        }
        chooser.findViewById(R.id.Save).performClick();
        assertTrue(chooser.isShowing());
        assertTrue(DBDynamicForm.getInstance(app()).GetDynamicList("Lead").isEmpty());
        chooser.dismiss();

        Intent search = new Intent(main, AdvanceSearchActivity.class).putExtra("module_name", "Lead").putExtra("context", String.valueOf(main));
        AdvanceSearchActivity screen = Robolectric.buildActivity(AdvanceSearchActivity.class, search).setup().get();
        screen.findViewById(R.id.txtSearch).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("", MySharedPreference.getInstance(app()).getData("Advance SearchLead"));
        assertEquals(List.of("Vikram", "Neha"), names(list));
    }

    /** Job 5: the row star sets the favourite on the server (My Favorites lists it); the row delete removes it. */
    @Test
    public void rowFavouriteAndDelete() {
        ModuleListFragment list = open("Accounts");
        idleUntil("my accounts", () -> names(list).size() == 1);
        View row = list.listview_modules.getAdapter().getView(0, null, list.listview_modules);
        row.findViewById(R.id.favoriteIconView).performClick();
        idleUntil("starred", () -> "true".equals(String.valueOf(list.moduleListAdapter.getList().get(0).get("isfavorite"))));
        choose(list.tv_filter, "My Favorites");
        idleUntil("favourites", () -> names(list).equals(List.of("Acme Ltd")));

        choose(list.tv_filter, "All Records");
        idleUntil("all accounts", () -> names(list).size() == 2);
        row = list.listview_modules.getAdapter().getView(1, null, list.listview_modules);
        String gone = names(list).get(1);
        row.findViewById(R.id.relativeLayoutDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil("row removed", () -> names(list).size() == 1 && "1/1".equals(list.tvCount.getText().toString()));
        refresh(list);
        idleUntil("reloaded", () -> "1/1".equals(list.tvCount.getText().toString()));
        assertFalse(names(list).contains(gone));
    }

    /** Job 6: long-press selects rows; mass delete asks, deletes on the server and the list drops them. */
    @Test
    public void massDeleteRemovesTheRows() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        View row = list.listview_modules.getAdapter().getView(0, null, list.listview_modules);
        row.findViewById(R.id.linear).performLongClick();
        assertTrue(list.actionMode != null);
        list.actionMode.getMenu().performIdentifierAction(R.id.mass_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil("one lead left", () -> names(list).size() == 1 && "1/1".equals(list.tvCount.getText().toString()));
    }

    /** Job 6: a picked row gets a tag through mass tag (one a later search hid included; the overwrite box unticked keeps its other tags), and a status through mass update (fields flagged mass_update). */
    @Test
    public void massTagAndMassUpdate() {
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).equals(List.of("Vikram", "Neha")));
        list.listview_modules.getAdapter().getView(1, null, list.listview_modules).findViewById(R.id.linear).performLongClick();
        list.actionMode.getMenu().performIdentifierAction(R.id.mass_tag_add_tag, 0);
        Dialog tagging = ShadowDialog.getLatestDialog();
        View addTag = ((ViewGroup) tagging.findViewById(R.id.tag_linear)).getChildAt(0);
        addTag.performClick();
        // The picker's sync icon fetches the CRM's tags (the sync service); reopened, it lists them.
        Dialog tags = ShadowDialog.getLatestDialog();
        tags.findViewById(R.id.sync_tag).performClick();
        Robolectric.buildService(DBService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7600)); // the service fetches the tags 7.5 s after it starts
        idleUntil("tags synced", () -> DBEmailList.getInstance(app()).numberOfRows("email_tag") == 2);
        tags.findViewById(R.id.btncancel).performClick();
        addTag.performClick();
        tags = ShadowDialog.getLatestDialog();
        pick(tags, "Cold");
        ((EditText) tags.findViewById(R.id.inputSearch)).setText("Hot"); // a search typed after the tick hides Cold, which stays ticked
        Dialog picker = tags;
        idleUntil("only Hot shown", () -> ((ListView) picker.findViewById(R.id.list)).getAdapter().getCount() == 1);
        tags.findViewById(R.id.btnDone).performClick();
        tagging.findViewById(R.id.btn_save_tag).performClick();

        list.listview_modules.getAdapter().getView(0, null, list.listview_modules).findViewById(R.id.linear).performLongClick();
        list.actionMode.getMenu().performIdentifierAction(R.id.mass_edit, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(List.of("51"), edit.getStringArrayListExtra("selected_ids"));
        MassActionUpdate screen = Robolectric.buildActivity(MassActionUpdate.class, edit).setup().get();
        screen.findViewById(R.id.select_field).performClick();
        pick(ShadowDialog.getLatestDialog(), "Status");
        screen.findViewById(R.id.edt_field_value).performClick();
        pick(ShadowDialog.getLatestDialog(), "Dead");
        screen.findViewById(R.id.txtUpdate).performClick();
        idleUntil("updated", screen::isFinishing);

        home.pause().resume(); // back on the list from the mass update screen
        // Both rows were just modified, often within the same second: their order by Updated At is a tie, so rows are found by name.
        idleUntil("reloaded", () -> names(list).size() == 2 && names(list).contains("Vikram")
                && "Dead".equals(String.valueOf(list.moduleListAdapter.getList().get(names(list).indexOf("Vikram")).get("status"))));
        LinkedHashMap neha = list.moduleListAdapter.getList().get(names(list).indexOf("Neha"));
        String nehasTags = String.valueOf(neha.get("tag"));
        assertTrue(nehasTags, nehasTags.contains("Cold") && nehasTags.contains("Hot"));
        assertEquals("New", String.valueOf(neha.get("status")));
    }

    /** Job 6: mass update of a task's Related To sends the picked module with the record (the picker of flex-relate fields). */
    @Test
    public void massUpdateOfRelatedToKeepsTheModule() {
        ModuleListFragment list = open("Tasks");
        idleUntil("my tasks", () -> names(list).equals(List.of("Send proposal to Acme")));
        list.listview_modules.getAdapter().getView(0, null, list.listview_modules).findViewById(R.id.linear).performLongClick();
        list.actionMode.getMenu().performIdentifierAction(R.id.mass_edit, 0);
        MassActionUpdate screen = Robolectric.buildActivity(MassActionUpdate.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.select_field).performClick();
        pick(ShadowDialog.getLatestDialog(), "Related To");
        screen.findViewById(R.id.edt_field_value).performClick();
        com.valneza.enjaycrm.SalesScreens.pickRelated(screen, "Lead", "Neha Kulkarni");
        screen.findViewById(R.id.txtUpdate).performClick();
        idleUntil("updated", screen::isFinishing);
        assertEquals("Lead", server.records("Task").get(0).get("parent_type"));
        assertEquals("50", server.records("Task").get(0).get("parent_id"));
    }

    /** Job 6: mass update of two tasks with Related To chosen and left empty sends nothing: the alert asks for a value and both tasks keep their link. */
    @Test
    public void massUpdateOfRelatedToLeftEmptySendsNothing() {
        ModuleListFragment list = open("Tasks");
        idleUntil("my tasks", () -> names(list).equals(List.of("Send proposal to Acme")));
        shadowOf(main).clickMenuItem(R.id.create_account);
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        com.valneza.enjaycrm.SalesScreens.named(form, com.google.android.material.textfield.TextInputLayout.class, "name").getEditText().setText("Call Acme back");
        com.valneza.enjaycrm.util.Utils.Flex_Field_edt_return(com.valneza.enjaycrm.SalesScreens.named(form, com.google.android.material.textfield.TextInputLayout.class, "parent_name"), "Module").performClick();
        com.valneza.enjaycrm.SalesScreens.pickRelated(form, "Account", "Acme Ltd");
        form.findViewById(R.id.buttonSave).performClick();
        refresh(list);
        idleUntil("two tasks", () -> names(list).size() == 2);
        for (int i = 0; i < 2; i++) list.listview_modules.getAdapter().getView(i, null, list.listview_modules).findViewById(R.id.linear).performLongClick();
        list.actionMode.getMenu().performIdentifierAction(R.id.mass_edit, 0);
        MassActionUpdate screen = Robolectric.buildActivity(MassActionUpdate.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.select_field).performClick();
        pick(ShadowDialog.getLatestDialog(), "Related To");
        screen.findViewById(R.id.txtUpdate).performClick();
        idle();
        assertTrue(com.valneza.enjaycrm.SalesScreens.dialogText(), com.valneza.enjaycrm.SalesScreens.dialogText().contains("Please select at least one item"));
        assertFalse(screen.isFinishing());
        assertEquals(2, server.records("Task").size());
        for (java.util.Map<String, String> task : server.records("Task")) {
            assertEquals(task.get("name"), "Account", task.get("parent_type"));
            assertEquals(task.get("name"), "20", task.get("parent_id"));
        }
    }

    /** Job 6: mass update of two tasks' Start (a date-time field) keeps the time the box holds with the picked date; both store its UTC and the detail shows it back. */
    @Test
    public void massUpdateOfStartKeepsTheTimeWithThePickedDate() {
        ModuleListFragment list = open("Tasks");
        idleUntil("my tasks", () -> names(list).equals(List.of("Send proposal to Acme")));
        shadowOf(main).clickMenuItem(R.id.create_account);
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((com.google.android.material.textfield.TextInputLayout) ((ViewGroup) form.findViewById(R.id.layout1)).getChildAt(0)).getEditText().setText("Call Acme back"); // Subject, the form's first field
        form.findViewById(R.id.buttonSave).performClick();
        refresh(list);
        idleUntil("two tasks", () -> names(list).size() == 2);
        for (int i = 0; i < 2; i++) list.listview_modules.getAdapter().getView(i, null, list.listview_modules).findViewById(R.id.linear).performLongClick();
        list.actionMode.getMenu().performIdentifierAction(R.id.mass_edit, 0);
        MassActionUpdate screen = Robolectric.buildActivity(MassActionUpdate.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.select_field).performClick();
        pick(ShadowDialog.getLatestDialog(), "Start");
        EditText box = screen.findViewById(R.id.edt_field_value);
        String time = box.getText().toString().substring(11); // the box holds now as dd/MM/yyyy hh:mm a
        box.performClick();
        idle();
        android.app.DatePickerDialog day = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        day.getDatePicker().updateDate(2024, 6, 1);
        day.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/07/2024 " + time, box.getText().toString());
        screen.findViewById(R.id.txtUpdate).performClick();
        idleUntil("updated", screen::isFinishing);

        String utc = java.time.LocalDateTime.parse("01/07/2024 " + time, java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", java.util.Locale.US))
                .atZone(java.time.ZoneId.of("Asia/Kolkata")).withZoneSameInstant(java.time.ZoneOffset.UTC).toLocalDateTime()
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (java.util.Map<String, String> task : server.records("Task")) assertEquals(utc, task.get("start_date"));
        home.pause().resume(); // back on the list from the mass update screen
        com.valneza.enjaycrm.SalesScreens.tapRow(main, "Call Acme back");
        Activity detail = Robolectric.buildActivity(com.valneza.enjaycrm.activity.details.DynamicDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idleUntil("shown back", () -> TestSession.texts(detail.getWindow().getDecorView()).contains("01/07/2024 " + time));
    }

    /** Job 7 from the list: Import asks for the contacts permission, then the picked phone contact becomes a new lead. */
    @Test
    public void importedPhoneContactBecomesALead() {
        Uri picked = DeviceContacts.install().add("Anil Mehta", "+919811111111", "anil@mehta.example.com", "Mehta Traders", "Owner", "Pune");
        ModuleListFragment list = open("Leads");
        idleUntil("my leads", () -> names(list).size() == 2);
        shadowOf(main).clickMenuItem(R.id.create_account);
        // The "+" pop-up (Create New / Import): tap its Import row.
        ListView popup = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < popup.getAdapter().getCount(); i++)
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == R.id.import_contact_lead) popup.performItemClick(null, i, i);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, ask.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals("Lead", form.getStringExtra("module_name"));
        DynamicCreateActivity create = Robolectric.buildActivity(DynamicCreateActivity.class, form).setup().get();
        create.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved", create::isFinishing);

        refresh(list);
        idleUntil("new lead listed", () -> names(list).contains("Anil"));
        LinkedHashMap anil = list.moduleListAdapter.getList().get(names(list).indexOf("Anil"));
        assertEquals("Mehta", anil.get("last_name"));
        assertEquals("Mehta Traders", anil.get("account_name"));
        assertEquals("+919811111111", anil.get("phone_primary"));
        assertEquals("anil@mehta.example.com", anil.get("email_primary"));
        assertTrue(String.valueOf(anil.get("hiddenAddress")).contains("\"city\":\"Pune\""));
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps the row of a pick-list dialog whose header reads label. */
    private static void pick(Dialog dialog, String label) {
        ListView rows = dialog.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (label.equals(((TextView) row.findViewById(R.id.txtheader)).getText().toString())) {
                row.findViewById(R.id.tag_item_linear).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    private ModuleListFragment open(String plural) {
        ListView drawer = main.findViewById(R.id.navList);
        idleUntil("drawer row " + plural, () -> labels(drawer).contains(plural));
        int at = labels(drawer).indexOf(plural);
        drawer.performItemClick(drawer.getAdapter().getView(at, null, drawer), at, at);
        idle();
        return (ModuleListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Opens the filter or sort pop-up and picks the entry with this label. */
    private static void choose(TextView opener, String label) {
        tap(opener);
        PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.sorting_list_view);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not offered: " + labels(items));
    }

    /** ButterKnife's click debounce re-enables through a handler made on the first test's looper; each tap starts enabled, as on a device. */
    private static void tap(View view) {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
    }

    private static void scrollToEnd(ModuleListFragment list) {
        AbsListView.OnScrollListener scroll = ((ShadowAbsListView) shadowOf(list.listview_modules)).getOnScrollListener();
        int count = list.listview_modules.getAdapter().getCount();
        scroll.onScroll(list.listview_modules, 0, count, count);
        idle();
    }

    /** Pull to refresh, as the layout hands it to the list. */
    private static void refresh(ModuleListFragment list) {
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(list.swipe_refresh_layout, "mListener");
        pull.onRefresh();
        idle();
    }

    /** The first names (or names) of the rows loaded. */
    private static List<String> names(ModuleListFragment list) {
        List<String> out = new ArrayList<>();
        if (list.moduleListAdapter == null) return out;
        for (LinkedHashMap row : list.moduleListAdapter.getList()) {
            Object name = row.containsKey("first_name") ? row.get("first_name") : row.get("name");
            out.add(String.valueOf(name));
        }
        return out;
    }

    /** The header text each row shows. */
    private static List<String> headers(ModuleListFragment list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.listview_modules.getAdapter() != null && i < list.listview_modules.getAdapter().getCount(); i++) {
            View row = list.listview_modules.getAdapter().getView(i, null, list.listview_modules);
            out.add(((TextView) row.findViewById(R.id.headerView)).getText().toString());
        }
        return out;
    }

    private static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

