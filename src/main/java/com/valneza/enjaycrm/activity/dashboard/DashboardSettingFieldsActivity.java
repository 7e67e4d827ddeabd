/*
 * Configures the dashboard for one module, named in the module_name intent extra, through an
 * on/off switch and lists of candidate date and dropdown fields. The switch starts on when the
 * dashboard table already holds a row for that module. Turning it on for Call or Message saves a
 * fixed date field at once. For other modules get_module_list builds the field lists for
 * DynamicDashboardFieldSetAdapter. Turning it off deletes the module's row and blanks the DB_*
 * preference keys. onBackPressed does the same when an enable was left without a date or dropdown
 * field.
 */
package com.valneza.enjaycrm.activity.dashboard;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.DynamicDashboardFieldSetAdapter;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DashboardSettingFieldsActivity extends AppCompatActivity {

    /**
     * Starts on when a saved dashboard row exists for module_name; user toggles create or remove
     * that module's dashboard setup.
     */
    LabeledSwitch switchEnable;
    private DBDynamicForm db;
    private List<HashMap<String, String>> dashboardList;
    /**
     * Candidate select fields of module_name, rebuilt by get_module_list. Each entry holds name,
     * label_value, type and dom.
     */
    List<HashMap<String, String>> allDropDownFieldList;
    /**
     * Candidate date, datetime and time fields of module_name, in the same entry format as the
     * dropdown list.
     */
    List<HashMap<String, String>> allDateFieldList;
    private String module_name;
    /**
     * Adapters for the date and dropdown lists, each created only when its list is non-empty.
     */
    DynamicDashboardFieldSetAdapter mAdapterDate, mAdapterDropdown;
    private ListView lv_date_fields, lv_dropdown_fields;
    LinearLayout llDate, llDropDown;
    /**
     * Ids passed to PresentShowCaseView for the switch area, the primary date group and the
     * secondary dropdown group hints.
     */
    private static final String SHOWCASE_ID = "rl_module";
    private static final String SHOWCASE_ID1 = "ll_primary_grp";
    private static final String SHOWCASE_ID2 = "ll_secondary_grp_Message";
    private MySharedPreference myPreference;
    private LinearLayout ll_primary_grp, ll_secondary_grp;
    private PresentShowCaseView presentShowCaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_dynamic_dashboard_setting_fields);
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Dashboard Setting");
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        db = DBDynamicForm.getInstance(this);

        switchEnable = (LabeledSwitch) findViewById(R.id.switchEnable);

        allDateFieldList = new ArrayList<>();
        allDropDownFieldList = new ArrayList<>();

        Intent intent = getIntent();
        // The caller must supply module_name; the code below calls equals on it directly.
        module_name = intent.getStringExtra("module_name");

        TextView tvModuleName = (TextView) findViewById(R.id.tvModuleName);
        lv_date_fields = (ListView) findViewById(R.id.lv_date_fields);
        lv_dropdown_fields = (ListView) findViewById(R.id.lv_dropdown_fields);
        llDate = (LinearLayout) findViewById(R.id.llDate);
        llDropDown = (LinearLayout) findViewById(R.id.llDropDown);

        tvModuleName.setText(db.getModuleName(module_name, "module_name", "module_plural"));

        String dashboardModuleName = "";
        RelativeLayout rl_module = (RelativeLayout) findViewById(R.id.rl_module);
        ll_primary_grp = (LinearLayout) findViewById(R.id.ll_primary_grp);
        ll_secondary_grp = (LinearLayout) findViewById(R.id.ll_secondary_grp);

        IconicsTextView tvIcon = (IconicsTextView) findViewById(R.id.moduleIconView);
        // The scale is reset to 1 first so that only the CheckList branch shrinks the icon, to
        // 0.8.
        tvIcon.setScaleX(1);
        tvIcon.setScaleY(1);
        // CheckList shows a drawable instead of an icon-font glyph, so its text is cleared and a
        // left compound drawable is set. Other modules clear any drawable and show the glyph from
        // Utils.setStringIcons.
        if (module_name.equals("CheckList")) {
            tvIcon.setText("");
            Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_tasks_solid);
            tvIcon.setScaleX(0.8f);
            tvIcon.setScaleY(0.8f);
            tvIcon.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            tvIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvIcon.setText(Utils.setStringIcons(module_name));
        }

        if (db.numberOfRows("dashboard") > 0)
            dashboardList = db.getDashBoard();
        else
            dashboardList = new ArrayList<>();

        // dashboardModuleName becomes non-empty only if some saved row has this module_name, so
        // this loop works as an existence check.
        if (dashboardList != null) {
            for (int i = 0; i < dashboardList.size(); i++) {
                HashMap<String, String> hashMap = dashboardList.get(i);
                if (module_name.equals(hashMap.get("module_name")))
                    dashboardModuleName = hashMap.get("module_name");
            }
        }

        // Only the on state is set here; otherwise the switch keeps the state it was inflated
        // with.
        if (dashboardModuleName != null && !dashboardModuleName.isEmpty()) {
            switchEnable.setContentDescription(getResources().getString(R.string.on));
            switchEnable.setLabelOn("ON");
            switchEnable.setOn(true);
        }

        presentShowCaseView = PresentShowCaseView.getInstance(this);
        // With the switch off, only the switch-area hint is shown. The field-group hints come
        // later, from the toggle handler.
        if (!switchEnable.isOn()) {
            presentShowCaseView.showcase(this, rl_module, getResources().getString(R.string.rl_module_Title),
                    getResources().getString(R.string.rl_module_Message), SHOWCASE_ID, () -> {

                    }
            );
        }

        // Call and Message have no field lists. Enabling either writes a fixed date field
        // (start_date or message_date), with empty label and dropdown values, to both the DB_*
        // preferences and the dashboard table. For other modules this branch only builds the field
        // lists and starts the group hints; it writes nothing to the table.
        switchEnable.setOnToggledListener((toggleableView, isOn) -> {
            if (isOn) {
                switchEnable.setContentDescription(getResources().getString(R.string.on));
                switchEnable.setLabelOn("ON");
                switchEnable.setOn(true);
                if (!module_name.equals("Call") && !module_name.equals("Message")) {
                    get_module_list();
                    PrimarySecondaryShowcase();
                } else {
                    String date_field;
                    if (module_name.equals("Call"))
                        date_field = "start_date";
                    else
                        date_field = "message_date";

                    myPreference.saveData("DB_MODULE_NAME", module_name);
                    myPreference.saveData("DB_DATE_FIELD", date_field);
                    myPreference.saveData("DB_DATE_LABEL_FIELD", "");
                    myPreference.saveData("DB_DROPDOWN_FIELD", "");

                    ToastMsgCustom.ShowSuccessMsg(this, "Dashboard for " + db.getModuleName(module_name, "module_name", "module_plural") + " is Enabled...");
                    db.updateDashBoard(module_name, date_field, "", "", "", "");
                }
            } else {
                // Disabling hides both field groups, deletes the module's dashboard row and blanks
                // all four DB_* preference keys.
                switchEnable.setContentDescription(getResources().getString(R.string.off));
                switchEnable.setLabelOff("OFF");
                switchEnable.setOn(false);
                llDate.setVisibility(View.GONE);
                llDropDown.setVisibility(View.GONE);
                db.deleteRowDashboard(module_name);

                myPreference.saveData("DB_MODULE_NAME", "");
                myPreference.saveData("DB_DATE_FIELD", "");
                myPreference.saveData("DB_DATE_LABEL_FIELD", "");
                myPreference.saveData("DB_DROPDOWN_FIELD", "");
            }
        });

        // For a module that is already enabled, the field lists are built and the switch-area hint
        // chains into PrimarySecondaryShowcase through its callback.
        if (switchEnable.isOn()) {
            switchEnable.setOn(true);
            switchEnable.setContentDescription(getResources().getString(R.string.on));
            switchEnable.setLabelOn("ON");
            presentShowCaseView.showcase(this, rl_module, getResources().getString(R.string.rl_module_Title),
                    getResources().getString(R.string.rl_module_Message), SHOWCASE_ID, () ->
                            PrimarySecondaryShowcase()
            );
            get_module_list();
        } else {
            switchEnable.setContentDescription(getResources().getString(R.string.off));
            switchEnable.setLabelOff("OFF");
            switchEnable.setOn(false);
            llDate.setVisibility(View.GONE);
            llDropDown.setVisibility(View.GONE);
        }

        // This runs after get_module_list, so for Call and Message it also hides any group that
        // the enabled branch above made visible.
        if (module_name.equals("Call") || module_name.equals("Message")) {
            llDate.setVisibility(View.GONE);
            llDropDown.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the primary-group hint and then, in its callback, the secondary-group hint. If the
     * date group is not shown, it goes straight to the secondary hint. A group that is not shown
     * gets no hint, and Call and Message get none at all.
     */
    private void PrimarySecondaryShowcase() {
        if (!module_name.equals("Call") && !module_name.equals("Message")) {
            if (llDate.isShown()) {
                presentShowCaseView.showcase(this, ll_primary_grp, getResources().getString(R.string.ll_primary_grp_Title),
                        getResources().getString(R.string.ll_primary_grp_Message), SHOWCASE_ID1, () -> {
                            if (llDropDown.isShown())
                                presentShowCaseView.showcase(this, ll_secondary_grp, getResources().getString(R.string.ll_secondary_grp_Title),
                                        getResources().getString(R.string.ll_secondary_grp_Message), SHOWCASE_ID2, () -> {
                                        });
                        }
                );
            } else {
                if (llDropDown.isShown())
                    presentShowCaseView.showcase(this, ll_secondary_grp, getResources().getString(R.string.ll_secondary_grp_Title),
                            getResources().getString(R.string.ll_secondary_grp_Message), SHOWCASE_ID2, () -> {
                            });
            }
        }
    }

    /**
     * Sorts in place by label_value, trimmed and ignoring case. A missing key sorts as an empty
     * string, and a null value compares equal to anything. Example: " due Date" and "Close date"
     * compare as "due date" against "close date", so "Close date" comes first.
     */
    private static void sortByValue(List<HashMap<String, String>> list) {
        Collections.sort(list, (lhs, rhs) -> {

            String s1 = "", s2 = "";
            if (lhs.containsKey("label_value"))
                s1 = lhs.get("label_value");

            if (rhs.containsKey("label_value"))
                s2 = rhs.get("label_value");

            return s1 != null && s2 != null ? s1.trim().compareToIgnoreCase(s2.trim()) : 0;
        });
    }

    /**
     * Rebuilds both field lists from scratch and rereads the dashboard rows, so the new adapters
     * receive the currently saved state.
     */
    private void get_module_list() {

        if (db.numberOfRows("dashboard") > 0)
            dashboardList = db.getDashBoard();
        else
            dashboardList = new ArrayList<>();

        allDateFieldList = new ArrayList<>();
        allDropDownFieldList = new ArrayList<>();

        String module_label, module_type, module_dom, module_vname;
        ArrayList<HashMap<String, Object>> fieldDefs = db.getFieldDef(module_name);
        for (int i = 0; i < fieldDefs.size(); i++) {
            module_type = "";
            module_dom = "";
            module_vname = "";
            module_label = "";

            // A key present with a null value makes requireNonNull throw; an absent key leaves the
            // value as an empty string.
            if (fieldDefs.get(i).containsKey("type"))
                module_type = Objects.requireNonNull(fieldDefs.get(i).get("type")).toString();

            if (fieldDefs.get(i).containsKey("options"))
                module_dom = Objects.requireNonNull(fieldDefs.get(i).get("options")).toString();

            if (fieldDefs.get(i).containsKey("name"))
                module_vname = Objects.requireNonNull(fieldDefs.get(i).get("name")).toString();

            // display_label is stored as label_value, the text that sortByValue orders the lists
            // by.
            if (fieldDefs.get(i).containsKey("display_label"))
                module_label = Objects.requireNonNull(fieldDefs.get(i).get("display_label")).toString();

            HashMap<String, String> hashMap = new HashMap<>();
            // A field lands in at most one list, since select and the date types are distinct. Its
            // name, display label, type and options are copied into the entry.
            if (module_type.equals("select")) {
                hashMap.put("name", module_vname);
                hashMap.put("label_value", module_label);
                hashMap.put("type", module_type);
                hashMap.put("dom", module_dom);
                allDropDownFieldList.add(hashMap);
            }

            if (module_type.equals("datetime") || module_type.equals("date") || module_type.equals("time")) {
                // created_at and updated_at are excluded from the date candidates, the same rule
                // the module list screen applies when it filters modules.
                if (!module_vname.equals("created_at") && !module_vname.equals("updated_at")) {
                    hashMap.put("name", module_vname);
                    hashMap.put("label_value", module_label);
                    hashMap.put("type", module_type);
                    hashMap.put("dom", module_dom);
                    allDateFieldList.add(hashMap);
                }
            }
        }

        sortByValue(allDateFieldList);
        sortByValue(allDropDownFieldList);

        // Each group is shown only when it has candidates, and its adapter is built with the mode
        // string "date" or "dropdown".
        if (allDateFieldList.size() > 0) {
            llDate.setVisibility(View.VISIBLE);
            mAdapterDate = new DynamicDashboardFieldSetAdapter(this, module_name, allDateFieldList, dashboardList, "date");
            lv_date_fields.setAdapter(mAdapterDate);
            Utils.setListViewHeightBasedOnItems(lv_date_fields);
        } else {
            llDate.setVisibility(View.GONE);
        }

        if (allDropDownFieldList.size() > 0) {
            llDropDown.setVisibility(View.VISIBLE);
            mAdapterDropdown = new DynamicDashboardFieldSetAdapter(this, module_name, allDropDownFieldList, dashboardList, "dropdown");
            lv_dropdown_fields.setAdapter(mAdapterDropdown);
            Utils.setListViewHeightBasedOnItems(lv_dropdown_fields);
        } else {
            llDropDown.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out undoes an enable that was never completed. This happens when the preferences
        // still name this module, the date and dropdown fields are both empty and the switch is
        // on. The switch is then turned off, the keys are blanked and the module's dashboard row
        // is deleted. Call and Message are not affected, because enabling them stores a date
        // field.
        if (myPreference != null) {
            String db_dropdown_field = myPreference.getData("DB_DROPDOWN_FIELD");
            String db_date_field = myPreference.getData("DB_DATE_FIELD");
            String db_module_name = myPreference.getData("DB_MODULE_NAME");

            if (module_name.equals(db_module_name) && db_date_field.isEmpty() && db_dropdown_field.isEmpty() && switchEnable.isOn()) {
                switchEnable.setOn(false);
                myPreference.saveData("DB_MODULE_NAME", "");
                myPreference.saveData("DB_DATE_FIELD", "");
                myPreference.saveData("DB_DATE_LABEL_FIELD", "");
                myPreference.saveData("DB_DROPDOWN_FIELD", "");
                db.deleteRowDashboard(module_name);
            }
        }
        // The parent handler runs last, so the cleanup above finishes before the activity closes.
        super.onBackPressed();
    }


}
