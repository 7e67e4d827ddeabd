package com.valneza.enjaycrm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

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
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        preference = MySharedPreference.getInstance(context);
        preference.clearSharedPreference();
    }

    @Test
    public void rejectedTokenEndsTheSessionAndOpensLogin() {
        preference.saveData("LOGIN_TOKEN", "expired-token");

        assertFalse(Utils.ErrorHandle_Authenticated(context.getString(R.string.no_internet_desc), context));
        assertEquals("expired-token", preference.getData("LOGIN_TOKEN"));

        assertTrue(Utils.ErrorHandle_Authenticated(context.getString(R.string.auth_failed), context));
        assertEquals("", preference.getData("LOGIN_TOKEN"));
        assertTrue(preference.getBooleanData("SESSION_INVALID"));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void callDurationAndEndTime() {
        assertEquals("00:01:05", Utils.secToTime(65));
        assertEquals("01:02:05", Utils.secToTime(3725));
        assertEquals("2024-05-03 00:00:35", Utils.getEndDate(context, "2024-05-02 23:59:30", Utils.secToTime(65)));
    }

    @Test
    public void optionListLookUpsGoBothWays() throws Exception {
        JSONArray values = new JSONArray()
                .put(new JSONObject().put("dom_key", "new").put("dom_value", "New"))
                .put(new JSONObject().put("dom_key", "in_process").put("dom_value", "In Process"));
        DBDynamicForm.getInstance(context).insertDOMListAll(new JSONArray().put(new JSONObject().put("dom_name", "lead_status_dom").put("dom_values", values)));

        assertEquals("In Process", Utils.GetkeyBasedOnDomValue(context, "lead_status_dom", "in_process"));
        assertEquals("new", Utils.GetValueBasedOnDomKey(context, "lead_status_dom", "New"));
        assertEquals("New,In Process", Utils.GetMultiSelectValueBasedOnKey(context, "lead_status_dom", "^new^,^in_process^", "").toString());
        assertEquals("new,in_process", Utils.GetMultiSelectKeyBasedOnValue(context, "lead_status_dom", "New,In Process", "").toString());
    }

    @Test
    public void maskedNumbersAreShownButTheRealNumberIsUsed() throws Exception {
        assertEquals("9876543210", Utils.ApplyMaskingIfConfigured(context, 10, "9876543210", "MASK_PHONE_NUMBER"));

        preference.saveData("MASK_PHONE_NUMBER", new JSONObject().put("masking_type", "Last Three").toString());
        assertTrue(Utils.CheckIfMasking(context, "MASK_PHONE_NUMBER"));
        assertEquals("9876543***", Utils.ApplyMaskingIfConfigured(context, 10, "9876543210", "MASK_PHONE_NUMBER"));

        ArrayList<HashMap<String, Object>> phones = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(
                "[{\"phone_number\":\"9876543210\",\"primary\":true}]", "", context);
        LinkedHashMap<String, String> shown = Utils.GetMultiFieldDataOnSingleArrayList(context, phones, "phone_number");
        assertEquals("9876543***", shown.get("9876543210"));
        assertEquals("9876543210", Utils.GetKeyFromValueInMap("9876543***", shown));
    }
}
