/*
 * Lists modules, each with a switch showing whether it already has a dashboard entry in
 * dashboardList, matched on "module_name". Tapping a row or switching a module on copies that
 * module's stored field choices into the shared DB_* preferences and opens
 * DashboardSettingFieldsActivity for it. Switching a module off deletes its dashboard row, drops
 * its entries from dashboardList and blanks the field preferences. DynamicDashboardFieldSetAdapter
 * reads and writes these same preference keys, so this class fills them before the field screen
 * opens.
 */
package com.valneza.enjaycrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.DashboardSettingFieldsActivity;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.github.angads25.toggle.widget.LabeledSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicDashboardModuleSetAdapter extends BaseAdapter {
    final Activity activity;
    final ArrayList<HashMap<String, String>> moduleList;
    private final DBDynamicForm db;
    final List<HashMap<String, String>> dashboardList;
    private LayoutInflater inflater;
    private final MySharedPreference myPreference;

    public DynamicDashboardModuleSetAdapter(Activity activity, ArrayList<HashMap<String, String>> moduleList,List<HashMap<String, String>> dashboardList) {
        this.activity = activity;
        this.moduleList = moduleList;
        this.dashboardList = dashboardList;
        db = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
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
        if(inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view == null)
            if(inflater != null)
                view = inflater.inflate(R.layout.dynamic_dashboard_module_row, parent, false);

        if(myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView module_name = view.findViewById(R.id.module_name);
        LabeledSwitch switch_enable_module = view.findViewById(R.id.switch_enable_module);

        HashMap<String, String> hashMap = getItem(position);
        String module = hashMap.get("module_name");
        String name = hashMap.get("module_plural");

        module_name.setText(name);

        // Scans every entry, with no early exit. A map without "module_name" compares against ""
        // and so does not match a real module name.
        boolean found = false;
        if (dashboardList != null) {
            for (int j = 0; j < dashboardList.size(); j++) {
                HashMap<String, String> hashMap1 = dashboardList.get(j);
                String module_name1 = "";
                if (hashMap1.containsKey("module_name"))
                    module_name1 = hashMap1.get("module_name");
                if (module.equals(module_name1)) {
                    found = true;
                }
            }
        }
        if(found){
            switch_enable_module.setLabelOff("ON");
            switch_enable_module.setOn(true);
        }else{
            switch_enable_module.setLabelOff("OFF");
            switch_enable_module.setOn(false);
        }

        // Captured at bind time, so a row tap passes the state as drawn, not as toggled later.
        boolean finalFound = found;
        ((RelativeLayout)view.findViewById(R.id.rlView)).setOnClickListener(v -> {
            RedirectInsideModuleFieldSelection(module,finalFound);
        });

        switch_enable_module.setOnToggledListener((toggleableView, isOn) -> {
            // Switching on writes nothing to the table here. It only loads preferences and opens
            // the field screen.
            if (isOn) {
                switch_enable_module.setLabelOff("ON");
                switch_enable_module.setOn(true);
                RedirectInsideModuleFieldSelection(module,isOn);
            }else{
                switch_enable_module.setLabelOff("OFF");
                switch_enable_module.setOn(false);
                // Deletes the table row first, then removes matching entries from the in-memory
                // list so a later redraw shows the switch off.
                db.deleteRowDashboard(module);
                if (dashboardList != null) {
                    // Walks backwards so that removing index j does not shift entries not yet
                    // visited.
                    for (int j = dashboardList.size() - 1; j >= 0; j--) {
                        if (module.equals(dashboardList.get(j).get("module_name")))
                            dashboardList.remove(j);
                    }
                }
                // The module name stays set while its field lists are blanked.
                myPreference.saveData("DB_MODULE_NAME",module);
                myPreference.saveData("DB_DATE_FIELD","");
                myPreference.saveData("DB_DATE_LABEL_FIELD","");
                myPreference.saveData("DB_DROPDOWN_FIELD","");
            }
        });
        // returns the view for the current row
        return view;
    }

    private void RedirectInsideModuleFieldSelection(String module_name,boolean isExist){
        // Each non-matching entry before a match blanks the preferences, and the match then
        // overwrites them and stops. For example, with entries X and Y and module Y, X's step
        // clears the keys and Y's step loads them. With no match the keys end blank, and with an
        // empty or null list they are left unchanged.
        if (dashboardList != null) {
            for (int j = 0; j < dashboardList.size(); j++) {
                HashMap<String, String> hashMap = dashboardList.get(j);
                final String module_name1 = hashMap.get("module_name");
                if(module_name.equals(module_name1)) {
                    myPreference.saveData("DB_MODULE_NAME", hashMap.get("module_name"));
                    myPreference.saveData("DB_DATE_FIELD", hashMap.get("date_field"));
                    myPreference.saveData("DB_DATE_LABEL_FIELD", hashMap.get("date_label_field"));
                    myPreference.saveData("DB_DROPDOWN_FIELD", hashMap.get("dropdown_field"));
                    break;
                }else{
                    myPreference.saveData("DB_MODULE_NAME","");
                    myPreference.saveData("DB_DATE_FIELD","");
                    myPreference.saveData("DB_DATE_LABEL_FIELD","");
                    myPreference.saveData("DB_DROPDOWN_FIELD","");
                }
            }
        }
        Intent intent = new Intent(activity, DashboardSettingFieldsActivity.class);
        // The activity receives the module through the "module_name" extra.
        intent.putExtra("module_name",module_name);
        activity.startActivity(intent);
    }

    public void clear() {
        // Empties the caller's own lists, since both are held by reference.
        moduleList.clear();
        dashboardList.clear();
        notifyDataSetChanged();
    }
}
