package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ConvertLeadFragment extends Fragment {

    private String Module_key;
    private DBDynamicForm db;

    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private int teamCount;


    private HashMap<String, String> spinner_list;


    private LinearLayout linearTeamLayout;

    private List<View> allViews;
    MySharedPreference myPreference;


    /*
     * Builds the convert-lead form: reads the layout rows (from cache or database)
     * and creates the matching view for each row.
     */
    private void createForm() {
        try {

            // This list starts over on every call, so views from an earlier build are not carried
            // into this one.
            allViews = new ArrayList<>();

            String table_name;
            String id;
            String label;
            String type;
            String required;
            String options;
            String function;
            String value;
            String back_date;
            String max_date;
            String max_date_range;
            String maxlength;
            String alignMent;
            String relate;
            String readonly;
            boolean editable;
           String module;

            ArrayList<HashMap<String, Object>> FieldData;

            // The cache key is Module_key plus "convert_lead", so each module keeps its own layout
            // list. A cache hit returns the stored list itself, and later calls reuse it as is.
            if (Cache.getInstance().getLru().get(Module_key +"convert_lead") != null) {
                FieldData = (ArrayList) Cache.getInstance().getLru().get(Module_key + "convert_lead");
            } else {
                // On a miss the rows come from the database and are cached. Every later call for
                // this module skips the database until the cache drops the entry.
                FieldData = db.getConvertLeadLayout(Module_key, "");
                Cache.getInstance().getLru().put(Module_key + "convert_lead", FieldData);
            }
            for (int i = 0; i < FieldData.size(); i++) {

                // Each variable first holds its key name and is then overwritten with that key's
                // value. A missing key gives "". A key that is present with a null value throws,
                // and the outer catch then stops the whole form at this row.
                if (FieldData.get(i).containsKey(table_name = "table_name")) {
                    table_name = Objects.requireNonNull(FieldData.get(i).get(table_name)).toString();
                } else {
                    table_name = "";
                }
                if (FieldData.get(i).containsKey(id = "name")) {
                    id = Objects.requireNonNull(FieldData.get(i).get(id)).toString();
                } else {
                    id = "";
                }
                if (FieldData.get(i).containsKey(type = "type")) {
                    type = Objects.requireNonNull(FieldData.get(i).get(type)).toString();
                } else {
                    type = "";
                }
                if (FieldData.get(i).containsKey(label = "display_label")) {
                    label = Objects.requireNonNull(FieldData.get(i).get(label)).toString();
                } else {
                    label = "";
                }
                if (FieldData.get(i).containsKey(required = "required")) {
                    required = Objects.requireNonNull(FieldData.get(i).get(required)).toString();
                } else {
                    required = "";
                }
                if (FieldData.get(i).containsKey(module = "module")) {
                    module = Objects.requireNonNull(FieldData.get(i).get(module)).toString();
                } else {
                    module = "";
                }

                if (FieldData.get(i).containsKey(options = "options")) {
                    options = Objects.requireNonNull(FieldData.get(i).get(options)).toString();
                } else {
                    options = "";
                }
                if (FieldData.get(i).containsKey(readonly = "readonly")) {
                    readonly = Objects.requireNonNull(FieldData.get(i).get(readonly)).toString();
                } else {
                    readonly = "";
                }
                if (FieldData.get(i).containsKey(function = "function")) {
                    function = Objects.requireNonNull(FieldData.get(i).get(function)).toString();
                } else {
                    function = "";
                }
                if (FieldData.get(i).containsKey(value = "value")) {
                    value = Objects.requireNonNull(FieldData.get(i).get(value)).toString();
                } else {
                    value = "";
                }
                if (FieldData.get(i).containsKey(back_date = "back_date")) {
                    back_date = Objects.requireNonNull(FieldData.get(i).get(back_date)).toString();
                } else {
                    back_date = "";
                }
                if (FieldData.get(i).containsKey(max_date = "max_date")) {
                    max_date = Objects.requireNonNull(FieldData.get(i).get(max_date)).toString();
                } else {
                    max_date = "";
                }
                if (FieldData.get(i).containsKey(max_date_range = "max_date_range")) {
                    max_date_range = Objects.requireNonNull(FieldData.get(i).get(max_date_range)).toString();
                } else {
                    max_date_range = "";
                }
                if (FieldData.get(i).containsKey(maxlength = "maxlength")) {
                    maxlength = Objects.requireNonNull(FieldData.get(i).get(maxlength)).toString();
                } else {
                    maxlength = "";
                }
                // alignMent is read from the "convert_lead_mapping" key.
                if (FieldData.get(i).containsKey(alignMent = "convert_lead_mapping")) {
                    alignMent = Objects.requireNonNull(FieldData.get(i).get(alignMent)).toString();
                } else {
                    alignMent = "";
                }
                if (FieldData.get(i).containsKey(relate = "relate")) {
                    relate = Objects.requireNonNull(FieldData.get(i).get(relate)).toString();
                } else {
                    relate = "";
                }
                String access;
                if (FieldData.get(i).containsKey(access = "access")) {
                    access = Objects.requireNonNull(FieldData.get(i).get(access)).toString();
                } else {
                    access = "";
                }
                // A field is read-only only when readonly is exactly "1". Any other value,
                // including "", leaves it editable.
                if (!readonly.equals("1")) {

                    editable = true;
                } else {
                    editable = false;
                }

                // "Select" in any letter case is treated as no mapping.
                if (alignMent.equalsIgnoreCase("Select")) {

                    alignMent = "";
                }
                // This rename must happen before insertCreateLayout and the switch, because the
                // "relate" case picks the team field by the id "team_set_id".
                if (("relate").equals(type) && "team_id".equals(id)) {
                    id = "team_set_id";
                }
                // Every row is written to the create layout, whatever its type, before its view is
                // built.
                db.insertCreateLayout(type, id, label, required, module, "", "");
                // Reset for each row, so a row with no options or function gets an empty choice
                // list rather than the previous row's list.
                spinner_list = new HashMap<>();


                // Options are used only when function is empty, and function only when options is
                // empty. If both are set, neither branch runs and the list stays empty.
                if (!options.isEmpty() && function.isEmpty()) {
                    if (!options.equals("undefined")) {
                        spinner_list = db.getDomListValueKey(options);
                    }
                } else if (options.isEmpty() && !function.isEmpty()) {
                    options = Utils.GetFunctionToOptionName(function);
                    spinner_list = db.getDomListValueKey(options);
                }

                // For flex-relate rows, the fixed "flex_relate_dom" list replaces anything chosen
                // above.
                if (type.equals("flex-relate")) {
                    options = "flex_relate_dom";
                    spinner_list = db.getDomListValueKey("flex_relate_dom");
                }


                // The choices come from a HashMap key set, so their order is not guaranteed to
                // match the stored order.
                ArrayList<String> stringArrayList = new ArrayList<>(spinner_list.keySet());
                switch (type) {
                    case "select": {
                        createTextView(id + "_label", label, "", alignMent, access);
                        CreateSearchableSpinner(id, stringArrayList, editable, value, alignMent, options,function,access);
                        // Only "select" rows record their value map here, keyed by the field id.
                        // Multi-select rows pass the map directly instead.
                        spinnerHashmap.put(id, spinner_list);
                        break;

                    }

                    case "multi-select":
                        createMultiSelect(id, stringArrayList, label, options, editable, value, alignMent, function,access, spinner_list);
                        break;
                    case "text":
                    case "textarea":
                    case "currency":
                    case "number":
                    case "url":
                    case "decimal":
                    case "phone":
                    case "email":
                    case "address":
                    case "password": {
                        createTextInputLayout(id, label, type, editable, value, maxlength, alignMent, access);
                        break;
                    }
                    case "label": {
                        createTextView(id, label, value, alignMent, access);
                        break;
                    }
                    case "comment":
                    case "multi-phone":
                    case "multi-address": {
                        createMultipleEdittextField(id, label, type, editable, value, alignMent, access);
                        break;

                    }
                    case "multi-email": {
                        createMultipleEdittextField(id, label, type, editable, value, alignMent, access);
                        break;
                    }

                    case "text-relationship": {
                        createTextRelationshipLayout(id, label, type, editable, module, table_name, "", "", "parent_module", value, alignMent, relate, access);
                        break;

                    }
                    case "relate":
                        if (id.equals("team_set_id")) {
                            // A new team container is made each time a team row is seen. The field
                            // id gets teamCount appended, so a teamCount of 0 gives
                            // "team_set_id0".
                            linearTeamLayout = new LinearLayout(getActivity());
                            linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                            // The user's default team is passed as both the team value and the
                            // team display text.
                            createTeamField("team_set_id" + teamCount, "", myPreference.getData("USER_DEFAULT_TEAM"), label, myPreference.getData("USER_DEFAULT_TEAM"), type, module, "", editable,
                                    true, teamCount, value, alignMent, relate, access);
                        } else {
                            createRelateTextInputLayout(id, table_name, "", label, "", type, module, "", editable, value, alignMent, relate, access);
                        }
                        break;
                    case "date":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createDatePicker(id, type, editable, value, back_date, max_date, max_date_range, alignMent, access);
                        break;
                    case "time":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createTimePicker(id, type, editable, value, back_date, max_date, max_date_range, alignMent, access);
                        break;
                    case "datetime":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createDateTimePicker(id, type, editable, value, back_date, max_date, max_date_range, alignMent, access);
                        break;
                    case "radio":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createRadioGroup(id, stringArrayList, editable, value, alignMent, access);
                        break;
                    case "flex-relate":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createFlexRelateTextInputLayout(id, "", label, "", type, module, options, editable, access, value, relate, alignMent);
                        break;
                    case "checkbox":
                        createCheckBox(id, label, editable, type, value, alignMent, access);
                        break;
                    case "file":
                    case "custom-file": {
                        createButtonWithListView(id, label, type, alignMent, access);
                        break;
                    }
                    case "rich-text":
                        createTextView(id + "_label", label, "", alignMent, access);
                        createRichText(id, type, editable, label, value, alignMent, access);
                        break;
                    default:
                        // Any type not listed above falls back to a plain text input.
                        createTextInputLayout(id, label, type, editable, value, maxlength, alignMent, access);
                        break;
                }

            }

        } catch (Exception e) {
            // Any failure ends the loop. Views built for earlier rows stay in place, and later
            // rows are not built.
            e.printStackTrace();
        }
    }
}
