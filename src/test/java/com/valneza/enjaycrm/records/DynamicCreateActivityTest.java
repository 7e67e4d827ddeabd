package com.valneza.enjaycrm.records;

import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static com.valneza.enjaycrm.records.RecordsTestSupport.byName;
import static com.valneza.enjaycrm.records.RecordsTestSupport.first;
import static com.valneza.enjaycrm.records.RecordsTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.others.ActivityCreateRecord;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import android.app.Application;

/** Job 7: the create grid opens the record form; create, edit and a picker's "+" save through setentry-*. */
@RunWith(RobolectricTestRunner.class)
public class DynamicCreateActivityTest {

    private CrmServer server;

    @Before
    public void login() throws Exception {
        server = CrmServer.start(0);
        TestSession.login(server.baseUrl(), "asha", "secret");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static Intent started(android.app.Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        idleUntil(screen.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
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
        for (int i = 0; i < cells.getAdapter().getCount() && account == null; i++) {
            View cell = cells.getAdapter().getView(i, null, cells);
            if ("Accounts".equals(((TextView) cell.findViewById(R.id.textView1)).getText().toString())) account = cell;
        }
        assertNotNull("Accounts cell", account);
        account.performClick();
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
        EditText phone = first(byName(layout1, "phone", LinearLayout.class), EditText.class);
        phone.setText("+919822222222");
        form.findViewById(R.id.buttonSave).performClick();

        Intent details = started(form, ContactDetailActivity.class);
        String id = details.getStringExtra("record_id");
        assertEquals("Account", details.getStringExtra("module_name"));
        assertEquals("Initech", stored("Account", id, "name"));
        assertTrue(stored("Account", id, "phone_json").contains("9822222222"));
        assertTrue(MySharedPreference.getInstance(app()).getBooleanData("isSaved"));
    }

    @Test
    public void editShowsTheRecordAndSavesTheChange() {
        Intent edit = new Intent(app(), DynamicCreateActivity.class)
                .putExtra("module_name", "Account").putExtra("record_id", "20").putExtra("CREATE_TYPE", "EDIT_RECORD");
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, edit).setup().get();
        LinearLayout layout1 = form.findViewById(R.id.layout1);
        EditText name = byName(layout1, "name", TextInputLayout.class).getEditText();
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
        assertFalse(prefs.getData("RECORD_ID").isEmpty());
    }

    @Test
    public void typingANameAnotherRecordHoldsWarnsOfTheDuplicate() {
        Intent create = new Intent(app(), DynamicCreateActivity.class).putExtra("module_name", "Account").putExtra("CREATE_TYPE", "CREATE_RECORD");
        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, create).setup().get();
        TextInputLayout name = byName(form.findViewById(R.id.layout1), "name", TextInputLayout.class);
        name.getEditText().requestFocus();
        name.getEditText().setText("acme ltd");
        idleUntil("duplicate warning", name::isErrorEnabled);
        name.getEditText().setText("Acme Holdings");
        idleUntil("warning cleared", () -> !name.isErrorEnabled());
    }

    @Test
    public void duplicateFromTheDetailMenuSavesACopy() {
        Intent open = new Intent(app(), DynamicDetailsActivity.class).putExtra("module_name", "Opportunity").putExtra("record_id", "61");
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        shadowOf(detail).clickMenuItem(R.id.create_duplicate);
        Intent copy = shadowOf(detail).getNextStartedActivity();
        assertTrue(copy.getBooleanExtra("create_duplicate", false));

        DynamicCreateActivity form = Robolectric.buildActivity(DynamicCreateActivity.class, copy).setup().get();
        EditText name = byName(form.findViewById(R.id.layout1), "name", TextInputLayout.class).getEditText();
        idleUntil("record loaded", () -> name.getText().toString().equals("Globex POS"));
        form.findViewById(R.id.buttonSave).performClick();
        Intent details = started(form, DynamicDetailsActivity.class);
        String id = details.getStringExtra("record_id");
        assertFalse("61".equals(id));
        assertEquals("Globex POS", stored("Opportunity", id, "name"));
        assertEquals("Globex POS", stored("Opportunity", "61", "name"));
    }
}
