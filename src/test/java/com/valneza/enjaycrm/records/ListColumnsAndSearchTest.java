/*
 * Checks the list-column settings screen and the record pickers of advanced search under
 * Robolectric, with a local CrmServer and a logged-in session created in setup and the server
 * stopped in teardown. The column tests pick "Accounts" in the module spinner and then either
 * confirm the default-list menu action or drag rows while the search box filters them. They read
 * row labels by binding the RecyclerView adapter directly. The search test saves a stored search
 * in preferences before building its screen, so the screen opens with two record cards, and then
 * it follows one card's picker to see where the selection lands.
 */
package com.valneza.enjaycrm.records;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.DynamicList.ListViewFieldsConfiguration;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.advanceSearch.AdvanceSearchActivity;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 3 and 4: the column chooser's reset to the default columns, and the record pickers of advanced search. */
@RunWith(RobolectricTestRunner.class)
public class ListColumnsAndSearchTest {

    /**
     * A new server for each test, started on a free port; login points the app at its base URL.
     */
    private CrmServer server;

    @Before
    public void login() throws Exception {
        TestSession.freshSingletons();
        server = CrmServer.start(0);
        TestSession.login(server.baseUrl(), "asha", "secret");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** "Default list" drops the columns a list cached from the custom choice, so the next list shows the default ones. */
    @Test
    public void resetToDefaultColumnsDropsTheCachedColumns() {
        ListViewFieldsConfiguration screen = Robolectric.buildActivity(ListViewFieldsConfiguration.class).setup().get();
        Spinner modules = screen.findViewById(R.id.spinnerModule);
        // Selects the spinner position that holds the "Accounts" label, which loads that module's
        // fields.
        modules.setSelection(((ArrayAdapter<String>) modules.getAdapter()).getPosition("Accounts"));
        idleUntil("Account fields", () -> "Accounts".equals(modules.getSelectedItem()));
        // Puts a value under "Accountlist", the key that stores the cached Account columns, so the
        // reset has something to remove.
        Cache.getInstance().getLru().put("Accountlist", new ArrayList<>());

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.default_list, 0);
        // button1 is the dialog's positive button, which confirms the reset.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertNull(Cache.getInstance().getLru().get("Accountlist"));
    }

    /** A field dragged while the search box filters the list moves in the rows shown and in the whole list. */
    @Test
    public void dragWhileSearchingMovesTheDraggedFields() {
        ListViewFieldsConfiguration screen = Robolectric.buildActivity(ListViewFieldsConfiguration.class).setup().get();
        Spinner modules = screen.findViewById(R.id.spinnerModule);
        modules.setSelection(((ArrayAdapter<String>) modules.getAdapter()).getPosition("Accounts"));
        RecyclerView rows = screen.findViewById(R.id.drag_recyclerview);
        // "Created" appearing means the Account fields have loaded, and the full order is captured
        // on the next line.
        idleUntil("Account fields", () -> names(rows).contains("Created"));
        List<String> all = names(rows);
        EditText search = screen.findViewById(R.id.inputSearch);
        // "ated" matches only Created and Updated, as the wait below confirms, which leaves two
        // rows to drag.
        search.setText("ated");
        idleUntil("filtered fields", () -> names(rows).equals(Arrays.asList("Created", "Updated")));

        // The move uses positions within the filtered rows, so 0 and 1 are Created and Updated.
        screen.onMove(0, 1);
        assertEquals(Arrays.asList("Updated", "Created"), names(rows));
        search.setText("");
        idleUntil("all fields", () -> names(rows).size() == all.size());
        // After the search is cleared, the full list is expected unchanged except that the two
        // dragged fields have swapped places.
        Collections.swap(all, all.indexOf("Created"), all.indexOf("Updated"));
        assertEquals(all, names(rows));
    }

    /**
     * Creates and binds a fresh view holder for every position outside layout, so every item's
     * label is read and not only the ones on screen; with no adapter the list is empty.
     */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.drag_item_name)).getText().toString());
        }
        return names;
    }

    /** Job 3: each "+ Add Items" card of advanced search receives the records picked from its own picker. */
    @Test
    public void picksReachTheCardWhosePickerWasOpened() {
        // A stored search with two AND conditions on the opportunity partner_id, one using IN and
        // one using NOT IN, both with an empty value; each condition becomes its own "+ Add Items"
        // card.
        String json = "{\"json\":{\"0\":{\"fromAllRecord\":true,\"fieldName\":\"\"},\"AND\":{"
                + "\"ANDF1\":{\"Opportunity\":{\"partner_id\":[{\"operatoryType\":\"IN\",\"inputValue\":\"\",\"fieldName\":\"opportunities.partner_id\"}]}},"
                + "\"ANDF2\":{\"Opportunity\":{\"partner_id\":[{\"operatoryType\":\"NOT IN\",\"inputValue\":\"\",\"fieldName\":\"opportunities.partner_id\"}]}}}}}";
        // Stored Base64-encoded under "Advance Search" followed by the module name, so the screen
        // finds it when it opens for Opportunity.
        MySharedPreference.getInstance(app()).saveData("Advance SearchOpportunity", Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        AdvanceSearchActivity screen = Robolectric.buildActivity(AdvanceSearchActivity.class,
                new Intent(app(), AdvanceSearchActivity.class).putExtra("module_name", "Opportunity").putExtra("context", "")).setup().get();
        List<Chip> addItems = new ArrayList<>();
        // chips fills addItems as it counts, so after the wait the list holds both cards' chips in
        // view order.
        idleUntil("two record cards", () -> chips(screen.getWindow().getDecorView(), "+ Add Items", addItems).size() == 2);

        addItems.get(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        while (!RecordsListActivity.class.getName().equals(open.getComponent().getClassName())) open = shadowOf(screen).getNextStartedActivity();
        RecordsListActivity picker = Robolectric.buildActivity(RecordsListActivity.class, open).setup().get();
        ListView rows = picker.findViewById(R.id.listview_modules);
        idleUntil("accounts", () -> rows.getAdapter() != null && ((ListAdapter) rows.getAdapter()).getList().size() > 0);
        // Tapping the first row's header picks that record, which should return it to the card
        // that opened the picker.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.header_subheader_ll).performClick();
        idleUntil("picked", () -> !chips((View) addItems.get(0).getParent(), "1 Selected", new ArrayList<>()).isEmpty());
        // The second card must still show no selection, proving that the pick did not reach both
        // cards.
        assertTrue(chips((View) addItems.get(1).getParent(), "1 Selected", new ArrayList<>()).isEmpty());
    }

    /**
     * The list is cleared before each search, so a call made during polling returns only the
     * current matches and also leaves them in the caller's list.
     */
    private static List<Chip> chips(View root, String text, List<Chip> found) {
        found.clear();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<Chip> found) {
        // Only visible chips whose text matches exactly are kept, and the search descends through
        // every child of each view group.
        if (view instanceof Chip && view.getVisibility() == View.VISIBLE && text.equals(((Chip) view).getText().toString())) found.add((Chip) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
    }
}
