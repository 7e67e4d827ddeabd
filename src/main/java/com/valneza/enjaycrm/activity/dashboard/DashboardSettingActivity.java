/*
 * Lists the CRM modules a user can pick for the dashboard, and lets the user reset that choice or
 * toggle a user-wise preference. get_module_list reads the saved rows of the dashboard table. It
 * narrows the configured modules to those with at least one usable options or date field, sorts
 * them by plural name and hands both lists to DynamicDashboardModuleSetAdapter. The Reset
 * confirmation and every onResume after the first clear the adapter and rerun get_module_list, so
 * the list is rebuilt from the database each time. The user-wise switch only writes "1" or "0"
 * under IS_USER_WISE_ENABLE in shared preferences.
 */
package com.valneza.enjaycrm.activity.dashboard;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.DynamicDashboardModuleSetAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DashboardSettingActivity extends AppCompatActivity {

    /**
     * Modules shown in the list, each a map holding module_name and module_plural. get_module_list
     * appends to it without reinitialising it, except when no enabled-module config exists, in
     * which case the list from the database replaces it.
     */
    private ArrayList<HashMap<String, String>> moduleList;
    /**
     * Saved rows of the dashboard table, or an empty list when that table has no rows. It is
     * passed to the adapter alongside moduleList.
     */
    private List<HashMap<String, String>> dashboardList;
    DynamicDashboardModuleSetAdapter mAdapter;
    private LabeledSwitch switchUserWiseEnable;
    private DBDynamicForm db;
    private ListView listView;
    MySharedPreference myPreference;
    /**
     * 0 before the first onResume and 1 from then on.
     */
    private int start = 0;

    /**
     * Passed to PresentShowCaseView as the id of the hint shown on the Reset button.
     */
    private static final String SHOWCASE_ID = "Default Dashboard Setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_dynamic_dashboard_setting);
        // When APP_SCREEN_SECURED is set, FLAG_SECURE blocks screenshots and hides the window
        // content in the recent apps view.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Dashboard Setting");
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The toolbar's save button is relabelled and used as the Reset button on this screen.
        Button buttonSave = (Button) toolbar.findViewById(R.id.buttonSave);
        RelativeLayout rlUserWiseEnable = (RelativeLayout) findViewById(R.id.rlUserWiseEnable);
        switchUserWiseEnable = (LabeledSwitch) findViewById(R.id.switchUserWiseEnable);
        listView = (ListView) findViewById(R.id.lv_module_list);

        TextView tvSelectModule = (TextView) findViewById(R.id.txt_select_module);
        tvSelectModule.setText(getString(R.string.select_arg, "Module"));

        db = DBDynamicForm.getInstance(this);
        moduleList = new ArrayList<>();

        rlUserWiseEnable.setVisibility(View.VISIBLE);

        showSaveUserOrDefaultModules();

        buttonSave.setText(R.string.Reset);
        buttonSave.setBackgroundColor(ContextCompat.getColor(this, R.color.TransparentColor));
        PresentShowCaseView.getInstance(this).showcase(this, buttonSave, getResources().getString(R.string.btn_default_Title),
                getResources().getString(R.string.btn_default_Message), SHOWCASE_ID, () -> {

                });

        // On confirmation, Utility.getUserDashboard is called with an empty string and true, and
        // mAdapter is cleared before get_module_list appends to moduleList and builds a new
        // adapter. Then show_default_modules is stored as "true".
        buttonSave.setOnClickListener(v -> AlertDialogCustom.showConfirmationDialog(this, "Dashboard",
                "Reset to default configuration?", getString(R.string.yes), "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        Utility.getUserDashboard(DashboardSettingActivity.this, "", true);

                        mAdapter.clear();
                        get_module_list();
                        myPreference.saveData("show_default_modules", "true");

                        ToastMsgCustom.ShowSuccessMsg(DashboardSettingActivity.this, "Dashboard is Reset to default");
                        AlertDialogCustom.dismissDialog(DashboardSettingActivity.this);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(DashboardSettingActivity.this);
                    }
                }));

        // Only the stored value "1" shows the switch on; any other value shows it off.
        String IS_USER_WISE_ENABLE = myPreference.getData("IS_USER_WISE_ENABLE");
        if (IS_USER_WISE_ENABLE.equals("1")) {
            switchUserWiseEnable.setLabelOn("ON");
            switchUserWiseEnable.setOn(true);
        } else {
            switchUserWiseEnable.setLabelOff("OFF");
            switchUserWiseEnable.setOn(false);
        }

        // Each toggle is persisted at once as "1" or "0"; there is no separate save step for this
        // setting.
        switchUserWiseEnable.setOnToggledListener((toggleableView, isOn) -> {
            if (isOn) {
                switchUserWiseEnable.setContentDescription(getResources().getString(R.string.on));
                switchUserWiseEnable.setLabelOn("ON");
                myPreference.saveData("IS_USER_WISE_ENABLE", "1");
            } else {
                switchUserWiseEnable.setContentDescription(getResources().getString(R.string.off));
                switchUserWiseEnable.setLabelOff("OFF");
                myPreference.saveData("IS_USER_WISE_ENABLE", "0");
            }
        });

    }

    private void showSaveUserOrDefaultModules() {
        get_module_list();
    }

    /**
     * When the enabled-modules config is null or empty, every module from getModuleNameAll is
     * shown unfiltered. Otherwise a module is kept only when three things hold: it is in the
     * config, it is not User, Team, Email, EmailEvent, EmailRecipient or Note, and it has a
     * qualifying field.
     */
    final void get_module_list() {

        getDashboard();

        ArrayList<HashMap<String, String>> moduleNameAll = db.getModuleNameAll(true);

        List<String> enabledModuleList = Utils.Dashboard_EnabledModulesList_config(this);
        if (enabledModuleList != null && !enabledModuleList.isEmpty()) {
            for (int i = 0; i < moduleNameAll.size(); i++) {
                String module_name = moduleNameAll.get(i).get("module_name");
                if (enabledModuleList.contains(module_name) && module_name != null) {
                    if (!module_name.equals("User")
                            && !module_name.equals("Team")
                            && !module_name.equals("Email")
                            && !module_name.equals("EmailEvent")
                            && !module_name.equals("EmailRecipient")
                            && !module_name.equals("Note")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("module_name", module_name);
                        hashMap.put("module_plural", db.getModuleName(module_name, "module_name", "module_plural"));

                        ArrayList<HashMap<String, Object>> fieldDefs = db.getFieldDef(module_name);
                        // Stops at the first qualifying field, so each module is added at most
                        // once. Example: fields {type varchar}, {type date, name created_at},
                        // {type date, name due_date}. The scan skips the first two and adds the
                        // module at the third.
                        for (int j = 0; j < fieldDefs.size(); j++) {
                            String module_type = "", module_dom = "", module_label = "";

                            // A key that is present with a null value makes requireNonNull throw;
                            // an absent key leaves the value as an empty string.
                            if (fieldDefs.get(j).containsKey("type"))
                                module_type = Objects.requireNonNull(fieldDefs.get(j).get("type")).toString();

                            if (fieldDefs.get(j).containsKey("options"))
                                module_dom = Objects.requireNonNull(fieldDefs.get(j).get("options")).toString();

                            if (fieldDefs.get(j).containsKey("name"))
                                module_label = Objects.requireNonNull(fieldDefs.get(j).get("name")).toString();

                            // A non-empty options value qualifies the module whatever the field
                            // type, unless it is flex_relate_dom_list.
                            if (!module_dom.equals("") && !module_dom.equals("flex_relate_dom_list")) {
                                hashMap.put("module_name", module_name);
                                moduleList.add(hashMap);
                                break;
                            } else if (module_type.equals("datetime") || module_type.equals("date") || module_type.equals("time")) {
                                // The created_at and updated_at timestamps do not count as
                                // dashboard date fields.
                                if (!module_label.equals("created_at") && !module_label.equals("updated_at")) {
                                    hashMap.put("module_name", module_name);
                                    moduleList.add(hashMap);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // moduleList now refers to the very list the database call returned.
            moduleList = moduleNameAll;
        }

        //sort module_plural list
        Collections.sort(moduleList, new Utility.MapComparator("module_plural"));

        // A fresh adapter replaces the previous one on each call and receives both the module list
        // and the saved dashboard rows.
        mAdapter = new DynamicDashboardModuleSetAdapter(this, moduleList, dashboardList);
        listView.setAdapter(mAdapter);
    }

    /**
     * Falls back to an empty list when the dashboard table has no rows instead of querying it.
     */
    private void getDashboard() {
        if (db.numberOfRows("dashboard") > 0)
            dashboardList = db.getDashBoard();
        else
            dashboardList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows the load that onCreate has just done, so it is skipped. Later
        // resumes clear the adapter and reload from the database, which shows any changes made
        // while the screen was in the background.
        if (start == 1) {
            mAdapter.clear();
            showSaveUserOrDefaultModules();
        }
        start = 1;
    }

}
