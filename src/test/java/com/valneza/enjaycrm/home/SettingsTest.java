/*
 * Robolectric tests that drive the settings screen opened from the home drawer. Each test starts
 * from `home()` and `drawer(...)`, taps a row of the settings fragment, then builds whatever
 * activity that tap started with `open(..., started(...))`. Results are checked in several places:
 * the shared preferences behind `MySharedPreference`, the service intent Robolectric recorded,
 * view state, or the server itself, queried through `post` with the stored login token.
 * Asynchronous work is awaited with `idleUntil`, which polls a condition. `row` and
 * `firstEditText` search a list adapter and a view tree.
 */
package com.valneza.enjaycrm.home;

import static com.valneza.enjaycrm.TestSession.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.ActivityFeedback;
import com.valneza.enjaycrm.activity.others.SplashScreenActivity;
import com.valneza.enjaycrm.activity.others.UserProfileActivity;
import com.valneza.enjaycrm.activity.settings.ChangePasswordActivity;
import com.valneza.enjaycrm.activity.settings.GeneralSettingActivity;
import com.valneza.enjaycrm.activity.settings.SupportMechanismActivity;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.fragment.SettingNewFragment;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Settings hub from the drawer: preferences, support, help, own profile and password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HomeScreens {

    @Test
    public void settingsOpenPreferencesSupportAndFeedback() {
        MainActivity main = home();
        SettingNewFragment settings = drawer(main, "Settings", SettingNewFragment.class);

        settings.getView().findViewById(R.id.rl_general).performClick();
        GeneralSettingActivity general = open(GeneralSettingActivity.class, started(main, GeneralSettingActivity.class));
        Spinner size = general.findViewById(R.id.spinnerMaxResult);
        // The third spinner entry is expected to be stored as "100" under "List View Max Result".
        // The save does not happen within the click, so the preference is polled rather than read
        // once.
        size.setSelection(2);
        idleUntil("list size saved", () -> "100".equals(MySharedPreference.getInstance(app()).getData("List View Max Result")));

        // Manual sync of the users runs the app's sync service.
        settings.getView().findViewById(R.id.rl_sync).performClick();
        SyncSettingActivity sync = open(SyncSettingActivity.class, started(main, SyncSettingActivity.class));
        sync.findViewById(R.id.users_sync).performClick();
        // Robolectric only records started services. This call takes the oldest recorded intent
        // not yet consumed, so if the tap started no service, `service` is null and
        // `getComponent()` throws.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(DBService.class.getName(), service.getComponent().getClassName());

        settings.getView().findViewById(R.id.rl_support).performClick();
        SupportMechanismActivity support = open(SupportMechanismActivity.class, started(main, SupportMechanismActivity.class));
        // The support screen is expected to list exactly three entries.
        assertEquals(3, ((ListView) support.findViewById(R.id.list_support)).getAdapter().getCount());

        settings.getView().findViewById(R.id.rl_help).performClick();
        // The help sheet is a `DialogFragment` found by the tag "helpSettings". Fragment
        // transactions commit asynchronously, so the lookup is polled before it is used.
        idleUntil("help sheet", () -> main.getSupportFragmentManager().findFragmentByTag("helpSettings") != null);
        DialogFragment help = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("helpSettings");
        help.getDialog().findViewById(R.id.feedback).performClick();
        ActivityFeedback feedback = open(ActivityFeedback.class, started(main, ActivityFeedback.class));
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Works well");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        // Sending the typed text is expected to close the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void lightBlueThemeColoursTheScreensAfterTheRestart() {
        MainActivity main = home();
        SettingNewFragment settings = drawer(main, "Settings", SettingNewFragment.class);
        settings.getView().findViewById(R.id.rl_general).performClick();
        GeneralSettingActivity general = open(GeneralSettingActivity.class, started(main, GeneralSettingActivity.class));
        general.findViewById(R.id.light_blue_theme).performClick();
        // Picking the theme goes through the splash screen started from the general settings
        // activity. The splash screen in turn starts home, and that intent is reused below.
        SplashScreenActivity splash = open(SplashScreenActivity.class, started(general, SplashScreenActivity.class));
        Intent home = started(splash, MainActivity.class);
        // Home stores the theme again at each start: the start after that keeps it too.
        for (int start = 0; start < 2; start++) {
            // The cast assumes the toolbar background is a plain `ColorDrawable`. Any other
            // drawable fails the test with a `ClassCastException` instead of an assertion message.
            ColorDrawable bar = (ColorDrawable) open(MainActivity.class, home).findViewById(R.id.toolbar).getBackground();
            assertEquals(app().getColor(R.color.colorAccentLightBlue), bar.getColor());
        }
    }

    @Test
    public void supportChatTurnsOffFromTheDrawerAndOnFromHelp() {
        MainActivity main = home();
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        ListView rows = main.findViewById(R.id.navList);
        // The drawer list is filled after home starts, and `row` returns -1 until the label
        // appears, so the index is only taken once it is there.
        idleUntil("support chat row", () -> row(rows, "Support Chat") >= 0);
        int at = row(rows, "Support Chat");
        // `performItemClick` needs a row view. One is built fresh from the adapter with a null
        // convert view, and the position doubles as the id.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        // `button1` is the positive button of the confirmation dialog the row raised.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // After confirming from the drawer the flag reads false; the same confirmation from the
        // help sheet below is expected to make it read true.
        assertFalse(prefs.getBooleanDataTrue("INTERCOM_DISABLE"));

        SettingNewFragment settings = drawer(main, "Settings", SettingNewFragment.class);
        settings.getView().findViewById(R.id.rl_help).performClick();
        idleUntil("help sheet", () -> main.getSupportFragmentManager().findFragmentByTag("helpSettings") != null);
        DialogFragment help = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("helpSettings");
        help.getDialog().findViewById(R.id.rl_intercom).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(prefs.getBooleanDataTrue("INTERCOM_DISABLE"));
    }

    @Test
    public void ownProfileLoadsAndSavesTheName() throws Exception {
        MainActivity main = home();
        SettingNewFragment settings = drawer(main, "Settings", SettingNewFragment.class);
        settings.getView().findViewById(R.id.rl_account).performClick();
        UserProfileActivity profile = open(UserProfileActivity.class, started(main, UserProfileActivity.class));
        EditText first = profile.findViewById(R.id.etFirstNameDetails);
        idleUntil("profile loaded", () -> first.getText().toString().equals("Asha"));
        first.setText("Asha K");
        ViewGroup phones = profile.findViewById(R.id.ll_main_phone);
        // The first `EditText` found depth-first under the phone container holds the primary
        // number loaded with the profile.
        assertEquals("+919800000001", firstEditText(phones).getText().toString());
        profile.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved name", () -> "Asha K".equals(MySharedPreference.getInstance(app()).getData("LOGIN_FNAME")));
        // the stored phone was updated in place: still one phone, the primary one
        JSONArray stored = new JSONObject(post("getentry-detail", "{\"rest_data\":{\"module_name\":\"User\",\"id\":\"10\"}}"))
                .getJSONObject("entry_list").getJSONObject("multi_fields").getJSONArray("hiddenPhone");
        assertEquals(1, stored.length());
        assertTrue(stored.getJSONObject(0).getBoolean("primary"));
    }

    /**
     * Sends a POST to `<server base>/api/v1/<api>` with the logged-in user's bearer token and
     * returns the raw response body. `setDoOutput(true)` is needed before `getOutputStream()`. An
     * error status makes `getInputStream()` throw, which fails the calling test.
     */
    private String post(String api, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + MySharedPreference.getInstance(app()).getData("LOGIN_TOKEN"));
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Returns the position of the first adapter item whose `String.valueOf` equals `label`, or -1
     * when none matches or the list has no adapter yet.
     */
    private static int row(ListView rows, String label) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++)
            if (String.valueOf(rows.getAdapter().getItem(i)).equals(label)) return i;
        return -1;
    }

    /**
     * Pre-order depth-first search returning the first `EditText`, the root itself included, or
     * null when the tree has none.
     */
    private static EditText firstEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void passwordChangesWhenTheServerSentNoRules() {
        MainActivity main = home();
        MySharedPreference prefs = MySharedPreference.getInstance(app());
        // Dropping "minimum_length" and "maxmimum_length" (keys as the app spells them) leaves the
        // change-password screen with no length rules to check.
        prefs.removeSharedPreference("minimum_length");
        prefs.removeSharedPreference("maxmimum_length");
        SettingNewFragment settings = drawer(main, "Settings", SettingNewFragment.class);
        settings.getView().findViewById(R.id.lh_change_password).performClick();
        ChangePasswordActivity change = open(ChangePasswordActivity.class, started(main, ChangePasswordActivity.class));
        ((EditText) change.findViewById(R.id.current_password)).setText("secret");
        ((EditText) change.findViewById(R.id.new_password)).setText("secret42");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("secret42");
        change.findViewById(R.id.btnReset).performClick();
        idleUntil("password changed", change::isFinishing);
        // Logging in afresh with the new password returning an intent shows the server accepted
        // the change.
        Intent again = TestSession.login(server.baseUrl(), "asha", "secret42");
        assertTrue(again != null);
    }
}
