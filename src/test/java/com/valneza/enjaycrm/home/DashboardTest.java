/*
 * Robolectric tests that drive the CRM app's home dashboard through its real screens, as a user
 * would tap them. Each test opens MainActivity, waits for the DashboardFragment and its pager
 * pages, and then reads tiles, score cards, settings rows and date filters. The static helpers at
 * the end find the live pager page, a tile by its module key, a date-filter row or a module's
 * settings row. Each helper polls through idleUntil until the asynchronous loads have bound their
 * adapters. Many assertions read back what was written to MySharedPreference or DBDynamicForm, so
 * they check stored state, not just the views. Tests that need a failing or empty network stop the
 * shared server, or run their own HttpServer and point LOGIN_URL at it.
 */
package com.valneza.enjaycrm.home;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.valneza.enjaycrm.TestSession;
import com.google.android.material.tabs.TabLayout;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.DashboardSettingActivity;
import com.valneza.enjaycrm.activity.dashboard.DashboardSettingFieldsActivity;
import com.valneza.enjaycrm.activity.dashboard.ScoreCardActivity;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.dateFilters.DateSettingsActivity;
import com.valneza.enjaycrm.fragment.DashboardFragment;
import com.valneza.enjaycrm.fragment.DatePickerFragment;
import com.valneza.enjaycrm.fragment.OpenDashboardFragment;
import com.valneza.enjaycrm.fragment.PeriodicDashboardFragment;
import com.valneza.enjaycrm.fragment.ResultDashboardFragment;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Home dashboard, score cards, dashboard settings and date filters, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends HomeScreens {

    @Test
    public void homeOpensOnTheDashboardWithCountsOfTheServer() {
        MainActivity main = home();
        // Polls until the frame holds a DashboardFragment, so the cast on the next line cannot
        // meet some other fragment.
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        GridView tiles = openTiles((DashboardFragment) frame(main));
        Dashlet leads = tile(tiles, "Lead");
        // String.valueOf makes the comparison work whatever type getCount returns; the server's
        // data is expected to give two leads.
        assertEquals("2", String.valueOf(leads.getCount()));
    }

    @Test
    public void aTileOpensItsScoreCardsAndUserWiseCountsFollowTheSetting() {
        MainActivity main = home();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        DashboardFragment dashboard = (DashboardFragment) frame(main);

        openTiles(dashboard);
        // Dashboard settings from the toolbar action: user-wise counts on.
        View settings = shadowOf(main).getOptionsMenu().findItem(R.id.setting).getActionView();
        settings.performClick();
        // started gives the intent that MainActivity launched, and open builds the settings
        // activity from it.
        DashboardSettingActivity setting = open(DashboardSettingActivity.class, started(main, DashboardSettingActivity.class));
        LabeledSwitch userWise = setting.findViewById(R.id.switchUserWiseEnable);
        // A click toggles the switch, so it is clicked only when off; clicking a switch that is
        // already on would turn user-wise counts off and fail the next assertion.
        if (!userWise.isOn()) userWise.performClick();
        // The flag is stored as the string "1", not as a boolean.
        assertEquals("1", MySharedPreference.getInstance(app()).getData("IS_USER_WISE_ENABLE"));

        // The team's dashboard ("All records"); user-wise counts need more than one user.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.all_records));
        // Waits for the tiles again, because changing the scope reloads the open page.
        GridView tiles = openTiles(dashboard);
        Intent cards = leadScoreCards(main, tiles);
        ScoreCardActivity scoreCard = open(ScoreCardActivity.class, cards);
        RecyclerView groups = scoreCard.findViewById(R.id.recycler_view_scorecard);
        GridView users = scoreCard.findViewById(R.id.gridViewUserWise);
        // Both the group list and the user-wise grid must have at least one item before the group
        // check below can find a view holder at position 0.
        idleUntil("score cards", () -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0
                && users.getAdapter() != null && users.getAdapter().getCount() > 0);
        // A group tapped shut, then the list bound again (as the screen's refresh does), shows open again as its
        // chevron does; so do the groups of the list's other adapter.
        collapsedGroupOpensWhenBoundAgain(groups);
        // A single empty "Status" group is enough to give the replacement adapter a row at
        // position 0 with a header and a grid.
        java.util.LinkedHashMap<String, ArrayList<com.valneza.enjaycrm.customModel.ScoreCard>> byStatus = new java.util.LinkedHashMap<>();
        byStatus.put("Status", new ArrayList<>());
        groups.setAdapter(new com.valneza.enjaycrm.customAdapter.SecondaryAdapterRecycleView(scoreCard, "Leads", byStatus, 0, "#3F51B5"));
        // Idling lets the RecyclerView lay out the new adapter's view holders; without it,
        // findViewHolderForAdapterPosition(0) would find none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        collapsedGroupOpensWhenBoundAgain(groups);
    }

    @Test
    public void aModulesDashboardFieldsAreSwitchedFromItsSettingsRow() {
        MainActivity main = home();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        openTiles((DashboardFragment) frame(main));
        // Taps through the dashboard settings to the Lead row's fields screen.
        DashboardSettingFieldsActivity fields = moduleSettings(main, "Lead");
        // The lead's one date field to pick; created and updated are left out.
        ListView dates = fields.findViewById(R.id.lv_date_fields);
        // Exactly one date field is listed for the lead module.
        assertEquals(1, dates.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, so clicking its switch runs the
        // adapter's own listener.
        LabeledSwitch followUp = dates.getAdapter().getView(0, null, dates).findViewById(R.id.switch_module);
        // The earlier state is recorded because the stored value may start either way.
        boolean wasOn = followUp.isOn();
        followUp.performClick();
        String saved = null;
        // Scans every stored dashboard row; if Lead appears more than once, the last one wins.
        for (Map<String, String> row : DBDynamicForm.getInstance(app()).getDashBoard())
            if ("Lead".equals(row.get("module_name"))) saved = row.get("date_field");
        // Switched on, the saved date_field must contain next_followup_date; switched off, it must
        // be null or lack it.
        assertEquals(!wasOn, saved != null && saved.contains("next_followup_date"));
    }

    @Test
    public void selectedUsersScopeCountsOnlyTheirRecords() {
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        MainActivity main = home();
        // Users are synced first, so the specific-users dialog has rows to pick from.
        syncUsers();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        DashboardFragment dashboard = (DashboardFragment) frame(main);
        openTiles(dashboard);
        // The calls' dashboard (on after login) switched off and on again in the dashboard settings picks its module.
        LabeledSwitch calls = moduleSettings(main, "Call").findViewById(R.id.switchEnable);
        // Two clicks switch the module off and back on. Its enabled state ends where it began, but
        // DB_MODULE_NAME is now "Call".
        calls.performClick();
        calls.performClick();
        assertEquals("Call", prefs.getData("DB_MODULE_NAME"));
        specificUsers(dashboard, "Ravi Shah");
        GridView tiles = openTiles(dashboard);
        // The Lead tile is checked for null first, because the grid rebinds while the new scope
        // loads.
        idleUntil("ravi's leads", () -> tile(tiles, "Lead") != null && "1".equals(String.valueOf(tile(tiles, "Lead").getCount())));
        // The dashboards start from no module picked in the dashboard settings.
        assertEquals("", prefs.getData("DB_MODULE_NAME"));
    }

    @Test
    public void anAnswerForTheScopeLeftBehindIsNotKeptAsTheNewScopes() throws Exception {
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        MainActivity main = home();
        syncUsers();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        DashboardFragment dashboard = (DashboardFragment) frame(main);
        page(dashboard, OpenDashboardFragment.class);
        // Asha's own counts come back; the page draws them a second later.
        for (int i = 0; i < 30; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
        // Within that second the scope turns to ravi's records, and the server can't be reached.
        server.stop();
        specificUsers(dashboard, "Ravi Shah");
        // Runs three seconds of looper time, so callbacks posted with a delay, such as the page's
        // late draw, have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A manual refresh must fail as well and must not bring back the earlier answer.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_record_progress));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Asha's two leads are not shown as ravi's.
        GridView tiles = page(dashboard, OpenDashboardFragment.class).getView().findViewById(R.id.gridview);
        // The adapter may never have been bound; either way, no Lead tile may be shown.
        assertEquals(null, tiles.getAdapter() == null ? null : tile(tiles, "Lead"));
    }

    @Test
    public void theRefreshSpinnerStopsWhenTheServerCouldNotBeReached() {
        // Logs in while the server is still up, so MainActivity starts with a session but every
        // dashboard request fails.
        Intent next = TestSession.login(server.baseUrl(), "asha", "secret");
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        View open = page((DashboardFragment) frame(main), OpenDashboardFragment.class).getView();
        // ll_empty becomes visible once the failed request has been handled.
        idleUntil("error shown", () -> open.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        // Three more seconds of looper time expose any delayed callback that might restart the
        // spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(((SwipeRefreshLayout) open.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void periodicDateFilterIsSavedAndReturnsRefresh() {
        MainActivity main = home();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        PeriodicDashboardFragment periodic = page((DashboardFragment) frame(main), PeriodicDashboardFragment.class);
        // Tapping the date label should start DateSettingsActivity, tagged with the page's
        // dashboard type.
        periodic.getView().findViewById(R.id.tvDate).performClick();
        Intent filter = started(main, DateSettingsActivity.class);
        assertEquals("Periodic", filter.getStringExtra("dashboardType"));

        // The controller is kept so the result code and result intent can be read after the back
        // press.
        ActivityController<DateSettingsActivity> dates = Robolectric.buildActivity(DateSettingsActivity.class, filter).setup();
        filterRow(dates.get(), "DATE_YESTERDAY").findViewById(R.id.rlFilter).performClick();
        // Tapping a row stores its key under the periodic filter preference straight away.
        assertEquals("DATE_YESTERDAY", MySharedPreference.getInstance(app()).getData("SELECTED_DATE_FILTER_PERIODIC"));
        // Going back finishes the screen with RESULT_OK and refresh=true, so the dashboard
        // reloads.
        dates.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(dates.get()).getResultCode());
        assertTrue(shadowOf(dates.get()).getResultIntent().getBooleanExtra("refresh", false));
    }

    @Test
    public void aCustomDateBeingPickedOutlivesTheScreenTurning() {
        ActivityController<DateSettingsActivity> dates = Robolectric.buildActivity(DateSettingsActivity.class,
                new Intent(app(), DateSettingsActivity.class).putExtra("dashboardType", "Periodic")).setup();
        ((ViewPager) dates.get().findViewById(R.id.viewpager)).setCurrentItem(5);
        filterRow(dates.get(), "DATE_CUSTOM_START_DATE_PERIODIC").findViewById(R.id.rlFilter).performClick();
        // Idling commits the date-picker DialogFragment before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate acts like a screen rotation. The picker must come back from the fragment
        // manager under its tag, with its dialog still showing.
        dates.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerFragment picker = (DatePickerFragment) dates.get().getSupportFragmentManager().findFragmentByTag("Date Picker");
        assertTrue(picker.getDialog().isShowing());
        // DatePicker months count from zero, so month 0 is stored as "01" in the yyyy-MM-dd
        // string.
        picker.onDateSet(null, 2026, 0, 5);
        assertEquals("2026-01-05", MySharedPreference.getInstance(app()).getData("DATE_CUSTOM_START_DATE_PERIODIC"));
    }

    @Test
    public void aScoreCardAnswerWithNoGroupsEndsItsLoadingAndSaysSo() throws Exception {
        MainActivity main = home();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        GridView tiles = openTiles((DashboardFragment) frame(main));
        Intent cards = leadScoreCards(main, tiles);
        // A CRM that has no groups and no user-wise counts to give for this tile.
        HttpServer crm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        crm.createContext("/", x -> {
            // The answer has status 200 and an empty entry_list object, so there are no groups and
            // no user-wise counts.
            byte[] body = "{\"status\":200,\"entry_list\":{}}".getBytes(StandardCharsets.UTF_8);
            // The content length is sent before the body is written, and it matches the byte count
            // exactly.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client's request can complete.
            x.close();
        });
        crm.start();
        try {
            // The tile's intent was taken from the regular server; only the score-card requests
            // made after this point go to the local CRM.
            MySharedPreference.getInstance(app()).saveData("LOGIN_URL", "http://127.0.0.1:" + crm.getAddress().getPort());
            ScoreCardActivity scoreCard = open(ScoreCardActivity.class, cards);
            TextView empty = scoreCard.findViewById(R.id.empty_text_view);
            idleUntil("no result shown", () -> empty.getVisibility() == View.VISIBLE);
            assertEquals(app().getString(R.string.no_result), empty.getText().toString());
            // The loading dialog must have been dismissed, not left up over the empty message.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The finally block stops the local server even when an assertion fails; a delay of 0
            // stops it at once.
            crm.stop(0);
        }
    }

    @Test
    public void aScoreCardScreenLeftEndsItsRequestThreads() throws Exception {
        MainActivity main = home();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        GridView tiles = openTiles((DashboardFragment) frame(main));
        Intent cards = leadScoreCards(main, tiles);
        // Counts Volley dispatcher threads before the screen opens, so only the threads this
        // screen starts are compared later.
        long before = dispatchers();
        ActivityController<ScoreCardActivity> scoreCard = Robolectric.buildActivity(ScoreCardActivity.class, cards).setup();
        RecyclerView groups = scoreCard.get().findViewById(R.id.recycler_view_scorecard);
        idleUntil("score cards", () -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        // Drives the activity through its whole lifecycle, up to destroy.
        scoreCard.pause().stop().destroy();
        // After destroy, the number of live dispatcher threads must fall back to the count taken
        // before.
        idleUntil("request threads ended", () -> dispatchers() == before);
    }

    /**
     * Counts every live thread in the JVM that is a Volley NetworkDispatcher, whichever request
     * queue started it.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void periodicAndResultTabsShowTheirPeriodTheFirstTimeTheyAreShown() {
        MainActivity main = home();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        DashboardFragment dashboard = (DashboardFragment) frame(main);
        TabLayout tabs = dashboard.getView().findViewById(R.id.dashboard_tabs);
        // The index tab - 1 maps tab 1 to the periodic page and tab 2 to the result page.
        Class<?>[] pages = {PeriodicDashboardFragment.class, ResultDashboardFragment.class};
        for (int tab = 1; tab <= 2; tab++) {
            tabs.getTabAt(tab).select();
            Fragment shown = page(dashboard, pages[tab - 1].asSubclass(Fragment.class));
            // Waits until the page is resumed, since the label is set only after the page has
            // loaded.
            idleUntil("tab " + tab + " shown", shown::isResumed);
            // The label first reads "Date To Date", then the period the tab counts.
            String label = ((TextView) shown.getView().findViewById(R.id.tvDate)).getText().toString();
            // The label is passed as the failure message, so a wrong text is shown when the
            // assertion fails.
            assertTrue(label, !label.equals("Date To Date") && !label.isEmpty());
        }
    }

    @Test
    public void theResultTabBuildsItsRowsWithTheOutcomesAmounts() {
        MainActivity main = home();
        idleUntil("dashboard", () -> frame(main) instanceof DashboardFragment);
        DashboardFragment dashboard = (DashboardFragment) frame(main);
        ((TabLayout) dashboard.getView().findViewById(R.id.dashboard_tabs)).getTabAt(2).select();
        // Tab 2 is the result page; its rows fill in asynchronously.
        ListView rows = page(dashboard, ResultDashboardFragment.class).getView().findViewById(R.id.gridview_resultdb);
        idleUntil("result rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Each row as the list builds it when drawn; the tasks' one outcome gets the compact row.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvModuleName)).getText().toString());
        assertTrue(names.toString(), names.contains("Completed Tasks"));
    }

    /**
     * Needs a bound view holder at position 0. Tapping its header must hide its grid, and a rebind
     * through notifyDataSetChanged must show the grid again.
     */
    private static void collapsedGroupOpensWhenBoundAgain(RecyclerView groups) {
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llSecondaryHeader_score_card).performClick();
        assertEquals(View.GONE, groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridViewSecondary_score_card).getVisibility());
        groups.getAdapter().notifyDataSetChanged();
        // Idling lets the rebind lay out again before the holder is looked up anew.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gridViewSecondary_score_card).getVisibility());
    }

    /** The row of the date filter shown on the current tab of the date settings screen. */
    static View filterRow(DateSettingsActivity dates, String key) {
        // A one-element array lets the lambda pass the found row back out.
        View[] row = new View[1];
        idleUntil("filter " + key, () -> {
            for (Fragment f : dates.getSupportFragmentManager().getFragments()) {
                // Fragments whose views are not created yet are skipped.
                if (f.getView() == null) continue;
                ListView list = f.getView().findViewById(R.id.lvFilters);
                // The null checks skip fragments that have no lvFilters list or no adapter yet.
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                    if (key.equals(list.getAdapter().getItem(i))) row[0] = list.getAdapter().getView(i, null, list);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The dashboard settings (the menu's settings button) and the row of this module, as the user taps them. */
    private static DashboardSettingFieldsActivity moduleSettings(MainActivity main, String module) {
        shadowOf(main).getOptionsMenu().findItem(R.id.setting).getActionView().performClick();
        DashboardSettingActivity setting = open(DashboardSettingActivity.class, started(main, DashboardSettingActivity.class));
        ListView modules = setting.findViewById(R.id.lv_module_list);
        // Stays -1 when no row matches, and then getView(-1) below fails.
        int row = -1;
        for (int i = 0; i < modules.getAdapter().getCount(); i++)
            if (module.equals(((Map<?, ?>) modules.getAdapter().getItem(i)).get("module_name"))) row = i;
        // Tapping rlView is what starts the module's fields screen.
        modules.getAdapter().getView(row, null, modules).findViewById(R.id.rlView).performClick();
        Intent intent = started(setting, DashboardSettingFieldsActivity.class);
        // The fields screen receives the module through its module_name extra.
        assertEquals(module, intent.getStringExtra("module_name"));
        return open(DashboardSettingFieldsActivity.class, intent);
    }

    /** Settings → Sync → Users: the app's sync service (run as the host runs it) stores the CRM's users. */
    private static void syncUsers() {
        Robolectric.buildActivity(SyncSettingActivity.class).setup().get().findViewById(R.id.users_sync).performClick();
        Intent service;
        // Drains the queue of started services until the DBService start is found. If none was
        // queued, the null intent makes the test error out.
        do service = shadowOf(app()).getNextStartedService(); while (!DBService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run started services itself, so the service is built and its start
        // command is run by hand.
        Robolectric.buildService(DBService.class, service).create().startCommand(0, 1);
        // Polls until the sync has stored at least one active user.
        idleUntil("users synced", () -> DBDynamicForm.getInstance(app()).numberOfRows("active_user_list") > 0);
    }

    /** The dashboard menu's "Specific users": this user ticked, then Done. */
    private static void specificUsers(DashboardFragment dashboard, String user) {
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.specific_user));
        // The picker is read as the most recently shown dialog.
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView users = pick.findViewById(R.id.list);
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            View row = users.getAdapter().getView(i, null, users);
            // Matches on a prefix of the header text, and every matching row is ticked.
            if (((TextView) row.findViewById(R.id.txtheader)).getText().toString().startsWith(user)) row.findViewById(R.id.tag_item_linear).performClick();
        }
        // Done applies the choice and reloads the dashboard in the new scope.
        pick.findViewById(R.id.btnDone).performClick();
    }

    /** The score-card screen that the Lead tile starts. */
    private static Intent leadScoreCards(MainActivity main, GridView tiles) {
        // Clicking the tile row's linear view starts ScoreCardActivity; a missing Lead tile gives
        // -1 and getView fails.
        tiles.getAdapter().getView(position(tiles, "Lead"), null, tiles).findViewById(R.id.linear).performClick();
        return started(main, ScoreCardActivity.class);
    }

    static GridView openTiles(DashboardFragment dashboard) {
        GridView[] tiles = new GridView[1];
        idleUntil("open tiles", () -> {
            // live returns null while the pager is rebuilding its pages, so the grid is looked up
            // again on each poll.
            OpenDashboardFragment open = live(dashboard, OpenDashboardFragment.class);
            tiles[0] = open == null ? null : open.getView().findViewById(R.id.gridview);
            // Needs at least one tile, not just a bound adapter.
            return tiles[0] != null && tiles[0].getAdapter() != null && tiles[0].getAdapter().getCount() > 0;
        });
        return tiles[0];
    }

    static <T extends Fragment> T page(DashboardFragment dashboard, Class<T> type) {
        // The wait is labelled with the class name, so a timeout shows which page never appeared.
        idleUntil(type.getSimpleName(), () -> live(dashboard, type) != null);
        return live(dashboard, type);
    }

    /** The page of this type the pager shows now (pages of an earlier pager adapter are being removed). */
    static <T extends Fragment> T live(DashboardFragment dashboard, Class<T> type) {
        // Committing pending transactions first means pages being added or removed show their
        // settled state.
        dashboard.getChildFragmentManager().executePendingTransactions();
        for (Fragment f : dashboard.getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving() && f.getView() != null) return type.cast(f);
        return null;
    }

    static Dashlet tile(GridView tiles, String module) {
        int at = position(tiles, module);
        // A missing module gives -1, which becomes null here instead of an index error.
        return at < 0 ? null : (Dashlet) tiles.getAdapter().getItem(at);
    }

    static int position(GridView tiles, String module) {
        ListAdapter adapter = tiles.getAdapter();
        // Matches on getModuleKey, not the shown label; a null adapter simply gives -1.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (module.equals(((Dashlet) adapter.getItem(i)).getModuleKey())) return i;
        return -1;
    }
}
