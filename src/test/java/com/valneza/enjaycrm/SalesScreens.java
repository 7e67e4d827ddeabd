package com.valneza.enjaycrm;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sales tests: the home screen after login, views found by their field-name tag, records read back from the stand-in. */
public final class SalesScreens {

    private SalesScreens() {}

    /** Logs in as asha and opens the home screen, which stores the user data (quotation configuration among it). */
    public static MainActivity home(String baseUrl) {
        Intent home = TestSession.login(baseUrl, "asha", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idleUntil("user data saved", () -> !prefs().getData("quotation_configuration").isEmpty());
        return main;
    }

    public static MySharedPreference prefs() {
        return MySharedPreference.getInstance(app());
    }

    /** The activity the screen started last, if it is of the target class. */
    public static Intent next(Activity from, Class<?> target) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName()) ? next : null;
    }

    /** Taps the drawer row with this label (a module's plural opens its records list). */
    public static void drawer(MainActivity main, String label) {
        android.widget.ListView rows = main.findViewById(R.id.navList);
        int[] at = {-1};
        idleUntil("drawer row " + label, () -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
                if (label.equals(String.valueOf(rows.getAdapter().getItem(i)))) at[0] = i;
            return at[0] >= 0;
        });
        rows.performItemClick(rows.getAdapter().getView(at[0], null, rows), at[0], at[0]);
    }

    /** Sets the records list the drawer opened to All Records (its filter menu), which lists other users' records too. */
    public static void allRecords(MainActivity main) {
        // ButterKnife's click debounce re-enables through a handler of an earlier test's looper: the tap starts enabled, as on a device
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        idleUntil("list filter", () -> main.findViewById(R.id.tv_filter) != null);
        main.findViewById(R.id.tv_filter).performClick();
        android.widget.ListView filters = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.sorting_list_view);
        for (int i = 0; i < filters.getAdapter().getCount(); i++)
            if ("All Records".equals(String.valueOf(filters.getAdapter().getItem(i)))) filters.performItemClick(null, i, i);
    }

    /** Taps the row whose name is given in the list the screen shows (a module list or a record picker). */
    public static void tapRow(Activity screen, String name) {
        android.widget.ListView[] rows = new android.widget.ListView[1];
        int[] at = {-1};
        idleUntil("row " + name, () -> {
            android.widget.ListView list = rows[0] = screen.findViewById(R.id.listview_modules);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (name.equals(String.valueOf(((com.valneza.enjaycrm.adapter.ListAdapter) list.getAdapter()).getList().get(i).get("name")))) at[0] = i;
            return at[0] >= 0;
        });
        rows[0].getAdapter().getView(at[0], null, rows[0]).findViewById(R.id.header_subheader_ll).performClick();
    }

    /** The record picker the screen opened last: taps the named row and hands its answer back to the screen; answers the picker. */
    public static Activity pick(Activity from, String name) {
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(com.valneza.enjaycrm.activity.others.RecordsListActivity.class, asked).setup().get();
        tapRow(picker, name);
        shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /** The flex-relate picker the screen opened last: taps the module's chip, then the named record, and hands the answer back to the screen. */
    public static void pickRelated(Activity from, String module, String name) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        while (!com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity.class.getName().equals(asked.intent.getComponent().getClassName())) asked = shadowOf(from).getNextStartedActivityForResult();
        Activity modules = Robolectric.buildActivity(com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity.class, asked.intent).setup().get();
        android.widget.ListView offered = modules.findViewById(R.id.moduleList);
        for (int i = 0; i < offered.getAdapter().getCount(); i++) {
            View chip = offered.getAdapter().getView(i, null, offered);
            if (((android.widget.TextView) chip.findViewById(R.id.headerView)).getText().toString().equals(module)) chip.findViewById(R.id.ll_chip).performClick();
        }
        Activity records = Robolectric.buildActivity(com.valneza.enjaycrm.activity.others.RecordsListActivity.class, shadowOf(modules).getNextStartedActivity()).setup().get();
        tapRow(records, name);
        shadowOf(from).receiveResult(asked.intent, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
    }

    /** Every view of the screen, depth first. */
    public static List<View> views(Activity screen) {
        List<View> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The screen's toolbar menu once the action bar has built it (it is built on the next frame). */
    public static android.view.Menu toolbarMenu(Activity screen) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /** Field-name tags and texts of the screen's views, for failure messages. */
    public static String describe(Activity screen) {
        List<String> out = new ArrayList<>();
        for (View v : views(screen))
            if (v.getTag(R.id.name) != null || v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
                out.add(v.getTag(R.id.name) + "=" + (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : v.getClass().getSimpleName()));
        return String.join(", ", out);
    }

    /** The texts the latest dialog shows, joined by " | " ("" when none is showing). */
    public static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        List<String> texts = new ArrayList<>();
        List<View> all = new ArrayList<>();
        collect(d.getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().length() > 0)
                texts.add(((android.widget.TextView) v).getText().toString());
        return String.join(" | ", texts);
    }

    /** The first view of the given class whose R.id.name tag is name, or null. */
    public static <T extends View> T named(Activity screen, Class<T> type, String name) {
        for (View v : views(screen))
            if (type.isInstance(v) && name.equals(String.valueOf(v.getTag(R.id.name)))) return type.cast(v);
        return null;
    }

    /** A record as the stand-in stores it (getentry-detail), field name to value. */
    public static Map<String, String> record(String baseUrl, String module, String id) throws Exception {
        JsonObject body = JsonParser.parseString("{\"rest_data\":{\"module_name\":\"" + module + "\",\"id\":\"" + id + "\"}}").getAsJsonObject();
        JsonObject reply = post(baseUrl, "getentry-detail", body);
        Map<String, String> out = new LinkedHashMap<>();
        if (!reply.has("entry_list")) return out;
        for (Map.Entry<String, JsonElement> e : reply.getAsJsonObject("entry_list").getAsJsonObject("name_value_list").entrySet())
            out.put(e.getKey(), e.getValue().getAsJsonObject().get("value").getAsString());
        return out;
    }

    /** One call to the stand-in with the app's session token. */
    public static JsonObject post(String baseUrl, String endpoint, JsonObject body) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(baseUrl + "/api/v1/" + endpoint).openConnection();
        call.setRequestMethod("POST");
        call.setRequestProperty("Authorization", "Bearer " + prefs().getData("LOGIN_TOKEN"));
        call.setDoOutput(true);
        call.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = call.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
