/*
 * Drives the home screen's drawer destinations and several side screens under Robolectric, against
 * a CrmServer started for each test, using HomeScreens' login, drawer taps and waiting helpers.
 * Each test logs in through home() or TestSession.login and opens a screen. It then polls with
 * idleUntil until the UI reflects what the server answered, and asserts on views, started intents
 * or shown dialogs. Some tests point LOGIN_URL at a bare ServerSocket that accepts connections but
 * never replies, to cover screens left while a request hangs. State the app reads from the server,
 * such as viewed records or a clock-in mark, is created first by direct HTTP calls.
 */
package com.valneza.enjaycrm.home;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.others.BWFromCRMNew;
import com.valneza.enjaycrm.activity.others.ConvertLeadSuggestionShowcase;
import com.valneza.enjaycrm.activity.others.RateUsDialog;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.activity.others.SearchActionActivity;
import com.valneza.enjaycrm.activity.others.UpdateAvailable;
import com.valneza.enjaycrm.fragment.AboutUsFragment;
import com.valneza.enjaycrm.fragment.GlobalSearchFragment;
import com.valneza.enjaycrm.fragment.RecentlyViewedFragment;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/** Recently viewed, global search, about us, deep links, the convert-lead tour, search and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends HomeScreens {

    @Test
    public void recentlyViewedListsTheRecordsOpenedAndOpensThem() throws Exception {
        MainActivity main = home();
        // The detail call runs before the drawer opens, so the server's recently viewed list
        // already holds this record when the fragment loads it.
        view("Lead", "51");
        RecentlyViewedFragment recent = drawer(main, "Recently viewed", RecentlyViewedFragment.class);
        ListView rows = recent.getView().findViewById(R.id.listview_modules);
        // The adapter is set only once the request returns, so the wait checks for null before
        // expecting exactly the one viewed record.
        idleUntil("recent rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // performItemClick needs a row view; getView with a null convertView builds one, and
        // position and id 0 point at the single row.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // started() drains the activity's started intents until one targets ContactDetailActivity,
        // so the id checked is the one passed for the tapped row.
        assertEquals("51", started(main, ContactDetailActivity.class).getStringExtra("record_id"));
    }

    @Test
    public void recentlyViewedLeftBeforeItsRequestFailsDoesNotCrash() throws Exception {
        MainActivity main = home();
        // A server that takes the request and has not answered yet when the user leaves.
        try (ServerSocket slow = new ServerSocket(0)) {
            // ServerSocket(0) binds a free port whose backlog accepts the connection, but nothing
            // reads or answers it, so the fragment's request stays pending.
            MySharedPreference.getInstance(app()).saveData("LOGIN_URL", "http://127.0.0.1:" + slow.getLocalPort());
            drawer(main, "Recently viewed", RecentlyViewedFragment.class);
            // Switching to About us replaces the Recently viewed fragment while its request is
            // still open.
            drawer(main, app().getString(R.string.about_us), AboutUsFragment.class);
        }
        // The connection drops: the request fails after its screen has gone.
        for (int i = 0; i < 30; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void globalSearchFindsRecordsAndMyActivityKeepsOnlyMine() {
        MainActivity main = home();
        GlobalSearchFragment search = drawer(main, "Global Search", GlobalSearchFragment.class);
        ExpandableListView results = search.getView().findViewById(R.id.lvGlobalSearch);
        ((SearchView) search.getView().findViewById(R.id.searchView)).setQuery("Khan", true);
        idleUntil("results", () -> results.getExpandableListAdapter() != null && results.getExpandableListAdapter().getGroupCount() == 1);

        search.getView().findViewById(R.id.buttonFilter1).performClick();
        // The popup is reached through ShadowPopupMenu, and the stored item listener is called
        // directly for the item titled My Activity, which takes the place of a tap on it.
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < filter.getMenu().size(); i++) {
            MenuItem item = filter.getMenu().getItem(i);
            if (item.getTitle().equals("My Activity")) shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        // Khan belongs to ravi: with "My Activity" asha's search finds nothing.
        idleUntil("no results", () -> results.getExpandableListAdapter() == null || results.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void callListSearchZeroesItsCountWhenNothingIsFoundAndClosesItsSpinnerOnARefusal() {
        home();
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        // BWFromCRMNew receives the search term as an extra and searches on create; tv_count shows
        // how many records came back, here expected to be 1.
        BWFromCRMNew pick = open(BWFromCRMNew.class, new Intent(app(), BWFromCRMNew.class).putExtra("search", "Khan"));
        TextView count = pick.findViewById(R.id.tv_count);
        idleUntil("Khan found", () -> count.getText().toString().equals("1"));
        // Text typed but not submitted, then pulled to refresh: nothing found.
        ((SearchView) ((Toolbar) pick.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("zzz", false);
        // onItemsLoadComplete is the refresh path; it searches with the unsubmitted text from the
        // toolbar's SearchView, and the test expects the count to drop from 1 to 0 with the
        // no-results dialog shown.
        pick.onItemsLoadComplete();
        idleUntil("nothing found", () -> showing("No Results were found for 'zzz'"));
        assertEquals("0", count.getText().toString());

        // The server answers with a status other than 200 (here the stand-in's login refusal).
        prefs.saveData("LOGIN_URL", server.baseUrl() + "/api/v1/login?then=");
        // A new screen reads the changed address, so its search request reaches the server's login
        // path and gets a non-200 answer.
        open(BWFromCRMNew.class, new Intent(app(), BWFromCRMNew.class).putExtra("search", "Khan"));
        idleUntil("refusal shown", () -> showing(app().getString(R.string.generic_error)));
        // The error dialog must be shown and the loading dialog gone, so the non-200 path has to
        // dismiss the spinner as well as report the error.
        assertFalse(showing(app().getString(R.string.loading_records)));
    }

    @Test
    public void callListSearchLeftWhileLoadingShowsNoSpinnerOnReturn() throws Exception {
        home();
        // A server that takes the request and has not answered yet when the user leaves.
        try (ServerSocket slow = new ServerSocket(0)) {
            // The port is free and bound, but nothing answers, so the search started on create
            // never completes during this test.
            MySharedPreference.getInstance(app()).saveData("LOGIN_URL", "http://127.0.0.1:" + slow.getLocalPort());
            // setup() runs create, start and resume, so the search begins and its loading dialog
            // is up before the lifecycle is cycled.
            ActivityController<BWFromCRMNew> pick = Robolectric.buildActivity(BWFromCRMNew.class,
                    new Intent(app(), BWFromCRMNew.class).putExtra("search", "Khan")).setup();
            assertTrue(showing(app().getString(R.string.loading_records)));
            // A full stop and restart while the request still hangs; on the return to resumed, the
            // loading dialog is expected not to be showing.
            pick.pause().stop().restart().start().resume();
            assertFalse(showing(app().getString(R.string.loading_records)));
        }
    }

    /**
     * Scans every dialog Robolectric recorded as shown, skipping dismissed ones, and joins the
     * texts of each dialog's view tree with a bar so one substring search covers title, message
     * and buttons; false when no open dialog matches.
     */
    private static boolean showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && String.join("|", TestSession.texts(d.getWindow().getDecorView())).contains(text)) return true;
        return false;
    }

    @Test
    public void aboutUsShowsTheCrmSignedInto() {
        MainActivity main = home();
        AboutUsFragment about = drawer(main, app().getString(R.string.about_us), AboutUsFragment.class);
        // About us is expected to show the CRM name the server reports and the exact base URL the
        // session signed in with.
        assertEquals("Stand-in CRM", ((TextView) about.getView().findViewById(R.id.crmName)).getText().toString());
        assertEquals(server.baseUrl(), ((TextView) about.getView().findViewById(R.id.txt_url)).getText().toString());
    }

    @Test
    public void aLinkToARecordOpensItsScreen() {
        home();
        // The link names a lead by path and id; MainActivity is expected to map it to module Lead
        // and record 50.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/leads/50")).addCategory(Intent.CATEGORY_BROWSABLE);
        // A browser hands the link to the activity the package manager resolves it to.
        ResolveInfo to = app().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        // Resolving through the package manager checks the manifest's intent filter, not only how
        // the activity handles the intent once delivered.
        assertEquals(MainActivity.class.getName(), to.activityInfo.name);
        // setClassName makes the link explicit to the resolved activity, as the system delivers it
        // after resolution.
        MainActivity main = open(MainActivity.class, link.setClassName(to.activityInfo.packageName, to.activityInfo.name));
        Intent opened = started(main, ContactDetailActivity.class);
        assertEquals("50", opened.getStringExtra("record_id"));
        assertEquals("Lead", opened.getStringExtra("module_name"));
    }

    @Test
    public void flexRelatePickerListsTheModulesOfItsDomAndOpensTheRecords() {
        home();
        // These extras make DynamicModuleSelectActivity a relate picker for the lead's parent_id
        // field; dom_name chooses which module list it offers.
        Intent pick = new Intent(app(), DynamicModuleSelectActivity.class).putExtra("relate_module", "Lead").putExtra("name", "parent_id")
                .putExtra("dom_name", "flex_relate_dom").putExtra("LIST_TYPE", "RELATE_LIST");
        DynamicModuleSelectActivity picker = open(DynamicModuleSelectActivity.class, pick);
        ListView modules = picker.findViewById(R.id.moduleList);
        // flex_relate_dom is expected to yield four modules, with Contact at position 1.
        assertEquals(4, modules.getAdapter().getCount());
        // The click is performed on the row's ll_chip view rather than through the list, since the
        // chip carries the click handling.
        modules.getAdapter().getView(1, null, modules).findViewById(R.id.ll_chip).performClick();
        Intent records = started(picker, RecordsListActivity.class);
        assertEquals("Contact", records.getStringExtra("relate_module"));
        // The picker forwards the chosen module and the field name to RecordsListActivity.
        assertEquals("parent_id", records.getStringExtra("name"));
    }

    @Test
    public void convertLeadTourRunsItsTwoStepsAndKeepsTheClockInId() throws Exception {
        home();
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        // Asha is clocked in today (an admin's mark at the server, as from the web); the app's next start keeps its id.
        java.net.HttpURLConnection mark = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/api/v1/attendance-mark").openConnection();
        mark.setRequestMethod("POST");
        mark.setRequestProperty("Authorization", "Bearer " + prefs.getData("LOGIN_TOKEN"));
        mark.setDoOutput(true);
        mark.getOutputStream().write("{\"rest_data\":{\"module_name\":\"Attendance\",\"name_value_list\":{\"id\":\"\",\"assigned_user_id\":\"10\",\"force_mark\":\"1\"}}}".getBytes());
        // The request marks attendance with force_mark set, under the session's token; the 200
        // check makes sure the mark exists before the app starts again.
        assertEquals(200, mark.getResponseCode());
        // A second MainActivity start runs the startup check that is expected to store the
        // clock-in id in the id preference; the wait below ends once that preference is non-empty.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("clock-in id", () -> !prefs.getData("id").isEmpty());
        String clockIn = prefs.getData("id");
        // module_name here carries a display name, which the first suggestion text is expected to
        // include.
        Intent tour = new Intent(app(), ConvertLeadSuggestionShowcase.class).putExtra("record_id", "50").putExtra("module_name", "Acme Ltd");
        ConvertLeadSuggestionShowcase screen = Robolectric.buildActivity(ConvertLeadSuggestionShowcase.class, tour).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.txt_suggestion_1)).getText().toString().contains("Acme Ltd"));
        // The tour has two steps; each loop waits for the step's tv_dismiss view to appear in the
        // window before clicking, since the next step is drawn after the previous one closes.
        for (int step = 0; step < 2; step++) {
            idleUntil("tour step", () -> screen.getWindow().getDecorView().findViewById(R.id.tv_dismiss) != null);
            screen.getWindow().getDecorView().findViewById(R.id.tv_dismiss).performClick();
        }
        assertTrue(screen.isFinishing());
        // The clock-in id read before the tour must be unchanged after it, so finishing the tour
        // must not touch the id preference.
        assertEquals(clockIn, prefs.getData("id"));
    }

    @Test
    public void searchActionShowsTheQuery() {
        // ACTION_SEARCH carries the text in SearchManager.QUERY, which SearchActionActivity is
        // expected to show unchanged.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "acme");
        SearchActionActivity screen = Robolectric.buildActivity(SearchActionActivity.class, search).setup().get();
        assertEquals("acme", ((TextView) screen.findViewById(R.id.query_text)).getText().toString());
    }

    @Test
    public void homeOffersTheUpdateTheDescriptorAnnounces() throws Exception {
        // The update URL is a resource naming the stand-in on port 8080.
        server.stop();
        // The update URL resource names port 8080, so the per-test server is replaced by one bound
        // there; latestVersionCode sets the version its update descriptor announces.
        server = CrmServer.start(8080);
        server.latestVersionCode = 65;
        MainActivity main = home();
        Intent update = started(main, UpdateAvailable.class);
        // The default true makes the assertion fail if the extra is missing; false means the
        // update offered is optional.
        assertFalse(update.getBooleanExtra("force_update", true));
        UpdateAvailable screen = open(UpdateAvailable.class, update);
        // Not now must close the optional prompt by finishing the screen.
        screen.findViewById(R.id.update_notNow).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeAsksForARatingOnceTheDateSplashStoredHasPassed() {
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        Intent next = TestSession.login(server.baseUrl(), "asha", "secret");
        // Saved after login so it replaces whatever the login flow stored; one minute in the past
        // makes the rating date already due when home starts.
        prefs.saveLong(Constant.KEY_RATING_FIRSTLOGIN, System.currentTimeMillis() - 60_000);
        MainActivity main = open(MainActivity.class, next);
        RateUsDialog rate = open(RateUsDialog.class, started(main, RateUsDialog.class));
        rate.findViewById(R.id.rateus).performClick();
        // The rate button is expected to open the market details page for this package.
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
        // Asked once: the next home start does not ask again.
        MainActivity again = open(MainActivity.class, next);
        // Idling runs any posted launches of the second start before the loop drains its started
        // intents.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Every started intent is checked; one with no component becomes the string null, which
        // never equals the dialog's class name.
        for (Intent i = shadowOf(again).getNextStartedActivity(); i != null; i = shadowOf(again).getNextStartedActivity())
            assertFalse(RateUsDialog.class.getName().equals(String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName())));
    }

    /** Opens a record's detail as the detail screens do, so the server notes it as viewed. */
    private void view(String module, String id) throws Exception {
        // Sends the same getentry-detail POST the detail screens send, with the stored login
        // token, so the server notes the entry as viewed.
        HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/getentry-detail").openConnection();
        call.setRequestMethod("POST");
        call.setRequestProperty("Authorization", "Bearer " + MySharedPreference.getInstance(app()).getData("LOGIN_TOKEN"));
        call.setDoOutput(true);
        // The body is built by string concatenation, so module and id must not contain quotes.
        call.getOutputStream().write(("{\"rest_data\":{\"module_name\":\"" + module + "\",\"id\":\"" + id + "\"}}").getBytes());
        // A 200 is required so that an empty recently viewed list later cannot come from a failed
        // view call.
        assertEquals(200, call.getResponseCode());
    }
}
