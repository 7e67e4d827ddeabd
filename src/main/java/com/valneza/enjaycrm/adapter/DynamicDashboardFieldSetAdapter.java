/*
 * Shows one switch row per field of a module and records which fields feed the dashboard, as date
 * fields or as dropdown fields depending on type ("date" or "dropdown"). The working selection
 * lives in shared preferences under DB_MODULE_NAME, DB_DATE_FIELD, DB_DATE_LABEL_FIELD and
 * DB_DROPDOWN_FIELD, with the field names comma-joined. Each toggle rereads those keys and adds or
 * removes the field name. It then writes the result to the dashboard table through DBDynamicForm
 * and saves it back to preferences before redrawing, so rows and later toggles start from the
 * stored state.
 */
package com.valneza.enjaycrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.github.angads25.toggle.widget.LabeledSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DynamicDashboardFieldSetAdapter extends BaseAdapter {
    private final MySharedPreference myPreference;
    final Activity activity;
    final List<HashMap<String, String>> moduleList;
    final List<HashMap<String, String>> dashboardList;
    private final DBDynamicForm db;
    private LayoutInflater inflater;
    private final String module_name;
    final String type;
    /**
     * Parsed copies of the stored lists. getView reads them to set each switch, and the toggle
     * listener reloads them first so a change made from another row is kept.
     */
    private List<String> db_date_field;
    private List<String> db_dropdown_fields;

    private String db_module_name;
    private String db_date_label_field;

    /**
     * module_name names the dashboard row to update. moduleList supplies one map per field with
     * "name" and "label_value". dashboardList is touched only by clear.
     */
    public DynamicDashboardFieldSetAdapter(Activity activity,String module_name,List<HashMap<String, String>> moduleList,List<HashMap<String, String>> dashboardList,String type) {
        this.activity = activity;
        this.moduleList = moduleList;
        this.dashboardList = dashboardList;
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);
        this.module_name = module_name;
        this.type = type;

        db_module_name = myPreference.getData("DB_MODULE_NAME");
        db_date_label_field = myPreference.getData("DB_DATE_LABEL_FIELD");
        db_dropdown_fields = getArrayListFromString(myPreference.getData("DB_DROPDOWN_FIELD"));
        db_date_field = getArrayListFromString(myPreference.getData("DB_DATE_FIELD"));


        // Missing preference values become empty strings, so the saves and table updates below get
        // a string rather than null.
        if(db_module_name==null)
            db_module_name="";
        if(db_date_label_field==null)
            db_date_label_field="";
    }
    @Override
    public int getCount() {
        return moduleList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return moduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // inflating the row layout
        if(inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view == null)
            if(inflater != null)
                view = inflater.inflate(R.layout.dynamic_dashboard_field_row, parent, false);

        if(myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Throws at once if no view could be inflated, instead of failing inside findViewById.
        TextView moduleNameView = Objects.requireNonNull(view).findViewById(R.id.module_name);
        LabeledSwitch switch_module = view.findViewById(R.id.switch_module);
        switch_module.setClickable(false);
        HashMap<String, String> hashMap = getItem(position);

        final String name = hashMap.get("name");
        final String main_module_name = hashMap.get("module_name");
        String label = hashMap.get("label_value");
        // Strips the trailing colon for display. replace removes every colon, so "Due: Date:"
        // becomes "Due Date".
        if(label.endsWith(":"))
            label = label.replace(":","");
        moduleNameView.setText(FromHtml.getText(label));

        // A switch is on only when the field is in the list matching this adapter's type, so a
        // date field shown in a dropdown adapter appears off.
        if (db_dropdown_fields.contains(name) && type.equals("dropdown")){
            switch_module.setContentDescription(activity.getResources().getString(R.string.on));
            switch_module.setOn(true);
            switch_module.setLabelOn("ON");
        } else if(db_date_field.contains(name) && type.equals("date")) {
            switch_module.setContentDescription(activity.getResources().getString(R.string.on));
            switch_module.setOn(true);
            switch_module.setLabelOn("ON");
        } else{
            switch_module.setContentDescription(activity.getResources().getString(R.string.off));
            switch_module.setOn(false);
            switch_module.setLabelOff("OFF");
        }

        switch_module.setOnToggledListener((toggleableView, isOn) -> {
            // The displayed label, with its colon already stripped, becomes the stored date label
            // when a date field is switched on.
            String label1 = moduleNameView.getText().toString();

            db_module_name = myPreference.getData("DB_MODULE_NAME");
            db_date_field = getArrayListFromString(myPreference.getData("DB_DATE_FIELD"));
            db_dropdown_fields = getArrayListFromString(myPreference.getData("DB_DROPDOWN_FIELD"));
            db_date_label_field = myPreference.getData("DB_DATE_LABEL_FIELD");

            if(db_module_name== null)
                db_module_name="";
            if(db_date_label_field==null)
                db_date_label_field="";
            if(db_dropdown_fields==null)
                db_dropdown_fields=new ArrayList<>();

            if (!isOn) {
                switch_module.setContentDescription(activity.getResources().getString(R.string.off));
                switch_module.setLabelOff("OFF");
                switch_module.setOn(false);
                // Switching off a date field deletes the module's dashboard row and clears the
                // module name when no dropdown fields remain. Otherwise the row is rewritten with
                // the date label cleared.
                if (type.equals("date")) {
                    db_date_field.remove(name);
                    if(db_dropdown_fields.isEmpty()) {
                        db.deleteRowDashboard(module_name);
                        db_module_name="";
                    } else {
                        db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()), "",
                                removeSpaceAndBracket(db_dropdown_fields.toString()),"","");
                    }
                }
                else if (type.equals("dropdown")) {
                     db_dropdown_fields.remove(name);
                    // Dropdown changes keep the current date list and date label.
                    db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()), db_date_label_field,
                            removeSpaceAndBracket(db_dropdown_fields.toString()),"","");
                }
            } else {
                switch_module.setContentDescription(activity.getResources().getString(R.string.on));
                switch_module.setLabelOn("ON");
                switch_module.setOn(true);
                if (type.equals("date")) {
                    // Date fields accumulate, and the label of the newest field switched on
                    // replaces the stored date label. For example, list "a" plus field "b" is
                    // stored as "a,b".
                    db_date_field.add(hashMap.get("name"));
                    db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()), label1,
                            removeSpaceAndBracket(db_dropdown_fields.toString()),"","");
                    db_date_label_field=label1;
                } else if (type.equals("dropdown")) {
                     db_dropdown_fields.add(hashMap.get("name"));
                    db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()), db_date_label_field,
                            removeSpaceAndBracket(db_dropdown_fields.toString()),"","");
                }
            }

            // Saving back keeps the preferences in step with the table write above. The redraw
            // then resets each row's switch from the updated lists.
            myPreference.saveData("DB_MODULE_NAME",db_module_name);
            myPreference.saveData("DB_DATE_FIELD", removeSpaceAndBracket(db_date_field.toString()));
            myPreference.saveData("DB_DROPDOWN_FIELD", removeSpaceAndBracket(db_dropdown_fields.toString()));
            myPreference.saveData("DB_DATE_LABEL_FIELD",db_date_label_field);

            notifyDataSetChanged();

        });

        // returns the view for the current row
        return view;
    }

    private String removeSpaceAndBracket(String value){
        // Turns List.toString output into the stored form, so "[a, b]" becomes "a,b". It also
        // drops any spaces inside names.
        return value.replace("[","").replace("]","").replace(" ","");
    }

    public void clear() {
        // Both lists are the caller's own instances, so this empties them for the caller too.
        moduleList.clear();
        dashboardList.clear();
        notifyDataSetChanged();
    }

    private List<String> getArrayListFromString(String values){
        List<String> valueArrayList;
        // values must not be null, since equals is called on it. "[]" and "" give an empty list,
        // while "[a, b]" and "a,b" both split into [a, b]. Wrapping in a new ArrayList lets the
        // toggle listener add and remove entries.
        if(values.equals("[]") || values.equals("")){
            valueArrayList = new ArrayList<>();
        }
        else {
            values = values.replace("[", "").replace("]", "").replace(", ", ",");
            valueArrayList = new ArrayList<>(Arrays.asList(values.split(",")));
        }
        return valueArrayList;
    }
}
