/*
 * Lets the user choose which module a flexible relate field points to. It lists only modules that
 * appear both in the local module table and, with a non-empty label, in a dropdown list. onCreate
 * reads the field and record details from the intent and looks up the dropdown's key-to-label map.
 * It matches the keys against every module name, ignoring case, and hands the matches to
 * DynamicModuleListAdapter. Back navigation returns the received field details with result code 1.
 */
package com.valneza.enjaycrm.activity.others;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.DynamicModuleListAdapter;
import com.valneza.enjaycrm.model.DynamicModuleList;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicModuleSelectActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; each entry pairs a dropdown label with its module key and carries
     * the record id, field id and field text to the adapter.
     */
    private final List<DynamicModuleList> moduleList = new ArrayList<>();
    private String field_id, field_text, default_module, record_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference myPreference = MySharedPreference.getInstance(DynamicModuleSelectActivity.this);
        // The stored theme is applied before setContentView so that the layout inflates with it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_select_module_dynamic);
        // When screen securing is on, FLAG_SECURE blocks screenshots and hides the window content
        // in the recent apps view.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select Module");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(toolbar);
        final Drawable angle = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15);
        toolbar.setNavigationIcon(angle);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        Intent intent = getIntent();
        default_module = intent.getStringExtra("relate_module");
        String dom_name = intent.getStringExtra("dom_name");
        field_id = intent.getStringExtra("name");
        field_text = intent.getStringExtra("field_text");
        record_id = intent.getStringExtra("record_id");
        String listType = intent.getStringExtra("LIST_TYPE");

        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(DynamicModuleSelectActivity.this);

        // Only an empty dom_name falls back to "flex_relate_dom"; a null dom_name is passed
        // through as null.
        HashMap<String, String> moduleListName = dbDynamicForm.getDomListValueKey(dom_name != null && dom_name.isEmpty() ? "flex_relate_dom" : dom_name);

        ListView listView = findViewById(R.id.moduleList);
        ArrayList<HashMap<String, String>> modulList = dbDynamicForm.getModuleNameAll(true);

        // For each module row, every dropdown key is compared; a row is added once per key that
        // matches it ignoring case, so the list follows module order. Example: module "Accounts"
        // with key "accounts" labelled "Account" gives the entry ("Account", "accounts", …).
        for (int i = 0, modulListSize = modulList.size(); i < modulListSize; i++) {
            HashMap<String, String> modNameHash = modulList.get(i);
            // Rows without a "module_name" entry compare as "", so they only match a key that is
            // itself "".
            String moduleName = "";
            if (modNameHash.containsKey("module_name"))
                moduleName = modNameHash.get("module_name");
            for (String key : moduleListName.keySet()) {
                // Keys whose label is an empty string are skipped even when the module exists.
                if (!"".equals(moduleListName.get(key))) {
                    if (moduleName.equalsIgnoreCase(key)) {
                        DynamicModuleList moduleInfo = new DynamicModuleList(moduleListName.get(key), key, record_id, field_id, field_text);
                        moduleList.add(moduleInfo);
                    }
                }
            }
        }
        // default_module and listType are passed on unchanged for the adapter to use.
        DynamicModuleListAdapter dynamicModuleListAdapter = new DynamicModuleListAdapter(this, moduleList, default_module, listType);
        listView.setAdapter(dynamicModuleListAdapter);

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller gets back the extras it sent, with relate_module returned under
        // "module_name", so it can restore the field when nothing was picked.
        intent.putExtra("name", field_id);
        intent.putExtra("record_id", record_id);
        intent.putExtra("field_text", field_text);
        intent.putExtra("module_name", default_module);
        // The result is set before super finishes the activity, which is when it is sent.
        setResult(1, intent);
        super.onBackPressed();
        finish();
    }
}
