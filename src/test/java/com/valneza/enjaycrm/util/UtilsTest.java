/*
 * Checks util.Utils helpers under Robolectric: session expiry on a refused token, call time
 * arithmetic, option-list look-ups stored through DBDynamicForm, and number masking. setUp resets
 * the singletons and clears the shared preferences, so each test starts with no token, URL or
 * masking settings. The two tests that log in against a local CrmServer run under MyApplication,
 * and the rest use a plain Application.
 */
package com.valneza.enjaycrm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.Request;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.activity.others.MyApplication;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.webservices.GlobalSearchAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of util.Utils that jobs rest on: a rejected token ends the session, call times, the
 * option-list look-ups of the field definitions, and masking of numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    private Application context;
    private MySharedPreference preference;

    @Before
    public void setUp() throws Exception {
        // Resets the singletons before the preference instance is fetched, so none left by an
        // earlier test is reused.
        TestSession.freshSingletons();
        context = ApplicationProvider.getApplicationContext();
        preference = MySharedPreference.getInstance(context);
        preference.clearSharedPreference();
    }

    @Test
    @Config(application = MyApplication.class)
    public void rejectedTokenEndsTheSessionAndOpensLogin() throws Exception {
        CrmServer server = CrmServer.start(0);
        try {
            TestSession.login(server.baseUrl(), "asha", "secret");
            String token = preference.getData("LOGIN_TOKEN");
            // Signed out at the server from elsewhere: the token the app holds is refused from now on.
            TestSession.signOutElsewhere(server.baseUrl(), token);

            // Any error text other than the auth-failed string returns false and keeps the token,
            // even though the server already refuses it.
            assertFalse(Utils.ErrorHandle_Authenticated(context.getString(R.string.no_internet_desc), context));
            assertEquals(token, preference.getData("LOGIN_TOKEN"));

            // A one-element array lets the anonymous listener store whichever callback fires.
            String[] refused = new String[1];
            GlobalSearchAPI.getInstance(context).getGlobalSearch(preference.getData("LOGIN_URL"), "Khan", new ArrayList<>(List.of("Lead")), "",
                    Request.Priority.HIGH, new GlobalSearchAPI.VolleyResponseListener() {
                        public void onError(String message) { refused[0] = message; }
                        public void onResponse(String response) { refused[0] = response; }
                    });
            // Volley answers off the test thread, so the test polls until the callback has run.
            TestSession.idleUntil("the refusal", () -> refused[0] != null);
            assertEquals(context.getString(R.string.auth_failed), refused[0]);
            // Only the auth_failed message ends the session: the token is emptied, SESSION_INVALID
            // set and LoginActivity started.
            assertTrue(Utils.ErrorHandle_Authenticated(refused[0], context));
            assertEquals("", preference.getData("LOGIN_TOKEN"));
            assertTrue(preference.getBooleanData("SESSION_INVALID"));
            Intent started = shadowOf(context).getNextStartedActivity();
            // Earlier activity starts, such as those from logging in, are skipped until
            // LoginActivity is found.
            while (started != null && !LoginActivity.class.getName().equals(started.getComponent().getClassName()))
                started = shadowOf(context).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void callDurationAndEndTime() {
        // 65 seconds is 0 h 1 m 5 s; 3725 is 3600 + 120 + 5, giving 01:02:05.
        assertEquals("00:01:05", Utils.secToTime(65));
        assertEquals("01:02:05", Utils.secToTime(3725));
        // The end time is the start plus the duration and crosses midnight: 23:59:30 plus 65
        // seconds is 00:00:35 the next day.
        assertEquals("2024-05-03 00:00:35", Utils.getEndDate(context, "2024-05-02 23:59:30", Utils.secToTime(65)));
    }

    @Test
    public void optionListLookUpsGoBothWays() throws Exception {
        JSONArray values = new JSONArray()
                .put(new JSONObject().put("dom_key", "new").put("dom_value", "New"))
                .put(new JSONObject().put("dom_key", "in_process").put("dom_value", "In Process"));
        // Stores one option list, lead_status_dom, with two key/value pairs for the look-ups
        // below.
        DBDynamicForm.getInstance(context).insertDOMListAll(new JSONArray().put(new JSONObject().put("dom_name", "lead_status_dom").put("dom_values", values)));

        // Given the key in_process it returns the display value; the next call maps the display
        // value New back to its key.
        assertEquals("In Process", Utils.GetkeyBasedOnDomValue(context, "lead_status_dom", "in_process"));
        assertEquals("new", Utils.GetValueBasedOnDomKey(context, "lead_status_dom", "New"));
        // Stored multi-select keys are wrapped in carets and comma-joined; the result lists the
        // display values without carets.
        assertEquals("New,In Process", Utils.GetMultiSelectValueBasedOnKey(context, "lead_status_dom", "^new^,^in_process^", "").toString());
        assertEquals("new,in_process", Utils.GetMultiSelectKeyBasedOnValue(context, "lead_status_dom", "New,In Process", "").toString());
    }

    @Test
    @Config(application = MyApplication.class)
    public void maskedNumbersAreShownButTheRealNumberIsUsed() throws Exception {
        // Before any login, masking is not configured, so the number comes back unchanged.
        assertEquals("9876543210", Utils.ApplyMaskingIfConfigured(context, 10, "9876543210", "MASK_PHONE_NUMBER"));

        // ravi's login masks the last three digits of the numbers he is shown
        CrmServer server = CrmServer.start(0);
        TestSession.login(server.baseUrl(), "ravi", "secret");
        // The server stops right after login; the masking setting from the login response is
        // already kept locally.
        server.stop();
        assertTrue(Utils.CheckIfMasking(context, "MASK_PHONE_NUMBER"));
        assertEquals("9876543***", Utils.ApplyMaskingIfConfigured(context, 10, "9876543210", "MASK_PHONE_NUMBER"));

        ArrayList<HashMap<String, Object>> phones = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(
                "[{\"phone_number\":\"9876543210\",\"primary\":true}]", "", context);
        // The map's keys are the real numbers and its values the masked text shown.
        LinkedHashMap<String, String> shown = Utils.GetMultiFieldDataOnSingleArrayList(context, phones, "phone_number");
        assertEquals("9876543***", shown.get("9876543210"));
        // Reverse look-up from the masked text recovers the real number.
        assertEquals("9876543210", Utils.GetKeyFromValueInMap("9876543***", shown));
    }
}
