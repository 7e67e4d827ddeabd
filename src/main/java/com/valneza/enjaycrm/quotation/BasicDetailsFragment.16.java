package com.valneza.enjaycrm.quotation;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class BasicDetailsFragment extends Fragment {

    private final List<RelativeLayout> ExpandableViews;
    private DBDynamicForm db;
    private final LinearLayout linearTeamLayout;
    private final ArrayList<String> mTeamCollection;
    private boolean TeamFlag;
    private static final ArrayList<HashMap<String, String>> initial_filter_array = new ArrayList<>();
    private static LinkedHashMap<String, Object> addressMapdata = new LinkedHashMap<>();
    private ArrayList<HashMap<String, String>> commentTypeFieldArrayMap;
    private final Handler handler;
    private final HashMap<String, List<View>> allViewsHashMap;
    private final String Type;

    public void _lambda$setRecordDetails$67$BasicDetailsFragment(TextInputLayout textInputLayout,
                                                 String name, String parent_module, String parent_record_id, TextView textView, View view) {
        String message = textInputLayout.getEditText().getText().toString();
        Utils.CommentTypeFieldMethod(getActivity(), name, "Create", message,
                parent_module, parent_record_id, commentTypeFieldArrayMap, "", "",
                (PreviousComment, modifiedComment, InputType, OptionValueList) -> {
                    // The input is shown and filled only when the dialog returned a non-empty
                    // comment. Otherwise the read-only text view stays and takes focus.
                    if (!PreviousComment.isEmpty()) {
                        textInputLayout.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                        /** to set focus while enabling virtual keyboard */
                        textInputLayout.setFocusable(true);
                        textInputLayout.getEditText().requestFocus();
                        textInputLayout.getEditText().setText(PreviousComment);
                    } else {
                        textView.requestFocus();
                        textView.setFocusable(true);
                    }
                });

    }

    /** Comment Type field Method */
    public void _lambda$setRecordDetails$69$BasicDetailsFragment(TextInputLayout textInputLayout,
                                         String name, String parent_module, String parent_record_id, TextView textView,
                                         View view
    ) {
        String message = textInputLayout.getEditText().getText().toString();
        Utils.CommentTypeFieldMethod(getActivity(), name, "Create", message,
                parent_module, parent_record_id, commentTypeFieldArrayMap, "", "",
                (PreviousComment, modifiedComment, InputType, OptionValueList) -> {
                    // Unlike the handler above, the input is revealed even when the returned
                    // comment is empty.
                    textInputLayout.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    textInputLayout.getEditText().requestFocus();
                    textInputLayout.getEditText().setText(PreviousComment);
                });

    }

    /**
     * @param Fieldname field whose records were selected; stores their addresses, clears the
     *                  matching billing or shipping address and fills account_id from an Opportunity
     */
    private void SetFieldValueAndAddress(String Fieldname, ArrayList<LinkedHashMap> Module_Data) {
        // addressMapdata is static, so these four lists are shared by every instance. They are
        // seeded only while the map is empty.
        if (addressMapdata.size() <= 0) {
            addressMapdata.put("Account_SHIPPING_ADDRESSES", new ArrayList<>());
            addressMapdata.put("Contact_SHIPPING_ADDRESSES", new ArrayList<>());
            addressMapdata.put("Account_BILLING_ADDRESSES", new ArrayList<>());
            addressMapdata.put("Contact_BILLING_ADDRESSES", new ArrayList<>());
        }
        // These are declared outside the loops, so the last Opportunity record processed decides
        // what fills account_id further down.
        String KEY = "",
                id_name = "", ID = "";

        if (Module_Data != null && Module_Data.size() > 0) {
            for (int i = 0; i < Module_Data.size(); i++) {
                HashMap<String, Object> obj = Module_Data.get(i);
                if (obj != null) {
                    String module_name = String.valueOf(obj.get("module_name"));
                    // "records" may hold "" instead of a list. Any other non-list value fails the
                    // cast and is swallowed by the catch.
                    if (obj.containsKey("records") && !obj.get("records").equals("")) {
                        try {
                            ArrayList<HashMap<String, Object>> modulerecordsArray = ((ArrayList<HashMap<String, Object>>) obj.get("records"));
                            if (modulerecordsArray != null && modulerecordsArray.size() > 0) {

                                for (HashMap<String, Object> records_OBJ : modulerecordsArray) {
                                    String table_name;
                                    if (records_OBJ.containsKey("table_name")) {
                                        table_name = (String) records_OBJ.get("table_name");
                                    }


                                    if (Fieldname.contains("shipping")) {
                                        if (module_name.contains("Account") || module_name.equals("Account")) {
                                            KEY = "Account_SHIPPING_ADDRESSES";

                                        } else {
                                            KEY = "Contact_SHIPPING_ADDRESSES";
                                        }


                                    } else if (Fieldname.contains("billing")) {
                                        if (module_name.contains("Account") || module_name.equals("Account")) {
                                            KEY = "Account_BILLING_ADDRESSES";

                                        } else {
                                            KEY = "Contact_BILLING_ADDRESSES";
                                        }

                                    } else if ("opportunity_id".equals(Fieldname) && module_name.equals("Opportunity")) {
                                        String account_id_name = "";
                                        String account_id = "";

                                        if (records_OBJ.containsKey("account_id_name")) {
                                            account_id_name = (String) records_OBJ.get("account_id_name");
                                        }

                                        if (records_OBJ.containsKey("account_id")) {
                                            account_id = (String) records_OBJ.get("account_id");
                                        }

                                        ID = account_id;
                                        id_name = account_id_name;
                                        KEY = "Account_BILLING_ADDRESSES";
                                    } else if ("opportunity_id".equals(Fieldname) && module_name.equals("Account") || "account_id".equals(Fieldname)) {
                                        KEY = "Account_BILLING_ADDRESSES";
                                    }


                                    if (!KEY.equals("") && records_OBJ != null && records_OBJ.containsKey("hiddenAddress")) {
                                        String hiddenJson = (String) records_OBJ.get("hiddenAddress");
                                        ArrayList<LinkedHashMap<String, String>> DATA_arraylist = Utils
                                                .Get_MappingData_For_MultiField_String_To_ArrayMap(hiddenJson, "", getActivity());

                                        // put replaces the list under KEY, so the last record with
                                        // a hiddenAddress wins for that key.
                                        addressMapdata.put(KEY, DATA_arraylist);
                                    }

                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        List<View> allViewsList = new ArrayList<>();

        Collection<List<View>> collection = allViewsHashMap.values();

        try {
            for (List<View> list : collection) {
                allViewsList.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In RELATE_RECORD mode no input is rewritten, but the checkbox listener still runs.
        if (!Type.equals("RELATE_RECORD")) {
            for (View child : allViewsList) {
                String class_name_LAST = Utils.getClassName(child.getClass());
                if (class_name_LAST.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout input = (TextInputLayout) child;
                    // Every TextInputLayout here must have an EditText tagged with R.id.name.
                    // Otherwise this throws.
                    String name = Objects.requireNonNull(input.getEditText()).getTag(R.id.name).toString();
                    EditText setInputText = input.getEditText();

                    // Choosing an opportunity fills account_id with that opportunity's account and
                    // locks it. The initial filter changes only when an account id was found.
                    if (!Fieldname.equals(name) && Fieldname.equals("opportunity_id") && name.equals("account_id")) {
                        setInputText.setText(FromHtml.getText(id_name));
                        setInputText.setTag(R.id.record_id, ID);
                        if (ID != null && !ID.isEmpty()) {
                            ChangeInitialFilter(initial_filter_array, ID, name);
                        }
                        setInputText.setEnabled(false);

                    } else {
                        // Choosing a new account or billing contact clears the billing address, so
                        // an address from the previous choice cannot stay.
                        if ((Fieldname.equals("account_id") || Fieldname.equals("billing_contact")) && name.equals("billing_address")) {
                            setInputText.setText("");
                            setInputText.setTag(R.id.record_id, "");
                        } else if ((Fieldname.equals("shipping_contact") || Fieldname.equals("shipping_account")) && name.equals("shipping_address")) {
                            setInputText.setText("");
                            setInputText.setTag(R.id.record_id, "");

                        }
                    }
                }
            }
        }
        CallCheckBoxListener();

    }

    private void SetTeamData(ArrayList<HashMap<String, Object>> TeamSetList, String fieldname, boolean set_team_selected,
                             ArrayList<LinkedHashMap> moduleData_DATA_arraylist) {

        // Extra team rows from an earlier selection are removed before the primary team is chosen
        // again.
        ClearPreviousSetTeam();
        if (!TeamFlag) {
            for (final RelativeLayout child : ExpandableViews) {
                String class_Name = Utils.getClassName(child.getClass());

                if (class_Name.equalsIgnoreCase("RelativeLayout")) {

                    // This assumes each expandable panel is CardView > title LinearLayout > a
                    // second child holding linear_expanded_view. A different layout throws
                    // ClassCastException here.
                    CardView cardview_Panel_View = (CardView) child.getChildAt(0);
                    LinearLayout TITIE_PANEL = (LinearLayout) cardview_Panel_View.getChildAt(0);
                    View LINEAR_VISIBILITY_PANEL = TITIE_PANEL.getChildAt(1);
                    final LinearLayout linear_expanded_view = LINEAR_VISIBILITY_PANEL.findViewById(R.id.linear_expanded_view);
                    String group_countName = child.getTag(R.id.name).toString();


                    if (!TeamFlag && !allViewsHashMap.isEmpty() && allViewsHashMap.containsKey(group_countName)) {

                        List<View> child_list_view = allViewsHashMap.get(group_countName);
                        if (child_list_view != null && !child_list_view.isEmpty()) {

                            for (View view_child_away_child : child_list_view) {

                                String class_name_last = Utils.getClassName(view_child_away_child.getClass());


                                if (class_name_last.equalsIgnoreCase("LinearLayout")) {
                                    LinearLayout linearLayout = (LinearLayout) view_child_away_child;
                                    String name = linearLayout.getTag(R.id.name).toString();
                                    String viewType = linearLayout.getTag(R.id.view_type).toString();

                                    if ("relate".equals(viewType)
                                            && name.equals("team_set_id0")) {

                                        // Inside a relate row the TextInputLayout is expected at
                                        // index 1 of its first child panel.
                                        if (linearLayout.getChildAt(0) instanceof LinearLayout) {

                                            LinearLayout linear_relate_panel = (LinearLayout) linearLayout.getChildAt(0);
                                            TextInputLayout textInputLayout = (TextInputLayout) linear_relate_panel.getChildAt(1);
                                            if (textInputLayout.getEditText() != null) {

                                                String relate_field_name = textInputLayout.getEditText()
                                                        .getTag(R.id.name).toString();
                                                String get_mapping_field_names = textInputLayout.getTag(R.id.mapping).toString();
                                                String mapping_relate_hidden_field = textInputLayout.getTag(R.id.mapping_relationship).toString();

                                                // Parsed as (other field && team selected) ||
                                                // EDIT_RECORD, so in edit mode the team field is
                                                // always refilled, whichever field triggered the
                                                // call.
                                                if (!fieldname.equals(relate_field_name) && set_team_selected || Type.equals("EDIT_RECORD")) {
                                                    String Team_set_id = !set_team_selected ?
                                                            /** Without a selected team, take the Team_Set_Id
                                                             * from the record's team set list
                                                             * */
                                                            (GetMapRecords(TeamSetList, "team_set_id")) :
                                                            /** Set teams based on the selected records and
                                                             * the mapped team id of the relate field
                                                             * */
                                                            GetMappingData(moduleData_DATA_arraylist,
                                                                    get_mapping_field_names,
                                                                    name,
                                                                    mapping_relate_hidden_field, TeamSetList);

                                                    // "Mapping_Not_match" means the mapped module was
                                                    // not among the selected records. This entry is
                                                    // skipped and TeamFlag stays false, so a later team
                                                    // field can still be filled.
                                                    if (set_team_selected && Team_set_id.equals("Mapping_Not_match")) {

                                                        continue;
                                                    }

                                                    if (Team_set_id == null) {
                                                        Team_set_id = "";
                                                    }
                                                    if (!Team_set_id.equals("") && !Team_set_id.isEmpty()) {

                                                        if (Team_set_id.contains(",")) {
                                                            // Team_set_id is read as a bracketed list of quoted
                                                            // ids. For ["t1","t2"] the comma is at 5, so
                                                            // substring(2, 4) gives t1 and the rest is "t2"],
                                                            // which is passed on below as ["t2"].
                                                            String primary_team_id = Team_set_id.substring(2, Team_set_id.indexOf(",") - 1);
                                                            String next_team_id = Team_set_id.substring(Team_set_id.indexOf(",") + 1);

                                                            textInputLayout.getEditText().setText(getTeamName(primary_team_id));
                                                            textInputLayout.getEditText().setTag(R.id.record_id, primary_team_id);

                                                            textInputLayout.getEditText().setTag(R.id.primary, true);

                                                            // The collection is reset so the primary team always
                                                            // sits at index 0.
                                                            mTeamCollection.clear();
                                                            mTeamCollection.add(0, primary_team_id);

                                                            if (!next_team_id.isEmpty()) {
                                                                // Only the primary team is set at once. The
                                                                // remaining ids are turned into extra team rows 500
                                                                // ms later on the handler, so they come after this
                                                                // pass has finished.
                                                                handler.postDelayed(() -> createTeams(
                                                                        textInputLayout.getEditText(), "", "[" + next_team_id,
                                                                        textInputLayout.getTag(R.id.display_label).toString(),
                                                                        textInputLayout.getEditText().getTag(R.id.relate).toString(),
                                                                        mapping_relate_hidden_field,
                                                                        linear_expanded_view,
                                                                        child_list_view), 500);
                                                            }
                                                        } else {
                                                            textInputLayout.getEditText().
                                                                    setText(Utils.GetTeamName(getActivity(), Team_set_id));
                                                            textInputLayout.getEditText().setTag(R.id.record_id, Team_set_id);
                                                            mTeamCollection.clear();
                                                            // The collection gets the value from
                                                            // getTeamValueBasedOnIndex, while the field's
                                                            // record_id tag keeps the raw id.
                                                            mTeamCollection.add(0, Utils.getTeamValueBasedOnIndex(getActivity(), Team_set_id));
                                                        }
                                                    }

                                                    // Setting the flag stops the loops above from
                                                    // touching any other group, so at most one team
                                                    // field is filled per call.
                                                    TeamFlag = true;

                                                    break;
                                                }
                                            }
                                        }
                                    }


                                }
                            }
                        }
                    }


                }
            }
        }
    }

    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {
            // Child 0 is kept and every later row is removed. The loop runs backwards so the
            // indexes of the rows still to be removed do not shift.
            for (int i = linearTeamLayout.getChildCount() - 1; i > 0; i--) {

                LinearLayout linearLayout = (LinearLayout) linearTeamLayout.getChildAt(i);
                for (int j = linearLayout.getChildCount() - 1; j >= 0; j--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(i)).removeViewAt(j);
                }

                linearTeamLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Returns the value of the first map that has the key, or "" when none has it. The value must
     * be a String or the cast throws.
     */
    private String GetMapRecords(ArrayList<HashMap<String, Object>> teamSetList, String team_set_id) {
        String mapping_data = "";
        if (teamSetList.size() > 0) {
            for (int i = 0; i < teamSetList.size(); i++) {
                HashMap<String, Object> map = teamSetList.get(i);
                if (map.containsKey(team_set_id)) {
                    Object value = map.get(team_set_id);
                    mapping_data = (String) value;
                    break;
                }
            }

        }
        return mapping_data;
    }

    /**
     * Returns the value of the mapped field from the selected records or the team set list,
     * "" when that value is missing, or "Mapping_Not_match" when no record has the field.
     */
    private String GetMappingData(ArrayList<LinkedHashMap> moduleData_DATA_arraylist, String GET_MAPPING,
                                  String relate_field_name, String mapping_relate_hidden_field, ArrayList<HashMap<String, Object>> TeamSetList) {

        // This sentinel stays the result unless a record of the mapped module has the field.
        String mappingData = "Mapping_Not_match";
        String get_relate_hidden_module_name = Utils.GetModuleNameBasedOnField(getActivity(), "Quotation", mapping_relate_hidden_field, "name", "module");

        switch (GET_MAPPING) {
            // Team mapping names are normalised to team_set_id, the key used by the records and
            // the team set list.
            case "team_id":
            case "team_set_id0":
                GET_MAPPING = "team_set_id";
                break;
        }

        /**
         * account fields fall back to the Contact module
         */
        switch (relate_field_name) {
            case "shipping_account":
            case "account_id":
                // The account fields fall back to Contact only when the field lookup gives no
                // module.
                if (get_relate_hidden_module_name.isEmpty()) {
                    get_relate_hidden_module_name = "Contact";
                }
                break;
        }
        if (moduleData_DATA_arraylist.size() > 0) {

            for (int i = 0; i < moduleData_DATA_arraylist.size(); i++) {
                HashMap<String, Object> obj = moduleData_DATA_arraylist.get(i);
                String module_name = String.valueOf(obj.get("module_name"));
                String table_name = String.valueOf(obj.get("table_name"));

                if (get_relate_hidden_module_name.equals(module_name)) {
                    if (obj.containsKey("records")) {
                        try {
                            ArrayList<HashMap<String, Object>> modulerecordsArray = (ArrayList<HashMap<String, Object>>) obj.get("records");
                            if (modulerecordsArray != null) {
                                for (HashMap<String, Object> records_OBJ : modulerecordsArray) {
                                    /**
                                     * assign field name email to email_json
                                     */
                                    switch (GET_MAPPING) {
                                        case "email":
                                            GET_MAPPING = "email_json";
                                            break;
                                        case "phone":
                                            GET_MAPPING = "phone_json";
                                            break;
                                    }
                                    // The first record holding the key decides the result. A null
                                    // or the text "null" gives "", so the caller treats it as "no
                                    // team" rather than "no match".
                                    if (records_OBJ.containsKey(GET_MAPPING)) {
                                        mappingData = (String) records_OBJ.get(GET_MAPPING);
                                        if (mappingData != null && !mappingData.equals("null")) {
                                            return mappingData;
                                        }
                                        return "";
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } else {
                    mappingData = "Mapping_Not_match";
                }
            }



        } else {

            // With no selected records, the team set list is searched instead. String.valueOf
            // turns a null value into "null", which is why that text is checked.
            for (int i = 0; i < TeamSetList.size(); i++) {
                HashMap<String, Object> obj = TeamSetList.get(i);
                if (obj.containsKey(GET_MAPPING)) {
                    Object value = obj.get(GET_MAPPING);
                    String teamValue = String.valueOf(value);
                    if (teamValue != null && !teamValue.equals("null")) {
                        return teamValue;
                    }
                    return "";
                }
            }

        }
        return mappingData;
    }


    /**
     * Returns the type of a field of the given module from the local sqlite storage.
     */
    private String getValueOfField(String field_name, String module_name) {
        String type = "";
        // Both null and the text "null" are treated as no module.
        module_name = module_name == null || module_name.equals("null") ? "" : module_name;
        HashMap<String, Object> alertedit_panel_field_map = db.getLayoutFieldType(module_name, field_name
                , "name");
        if (alertedit_panel_field_map.size() > 0) {
            type = String.valueOf(alertedit_panel_field_map.get("type"));
        }
        // An empty lookup result gives "". When the layout row has no "type", String.valueOf
        // yields "null".
        return type != null && !type.isEmpty() ? type : "";
    }

    private boolean GetFieldIsReadonlyOrNot(String FieldName) {

        HashMap<String, Object> alertedit_panel_field_map = db.getLayoutFieldType("Quotation", FieldName, "name");
        String readonly = "";
        if (alertedit_panel_field_map.size() > 0) {
            if (alertedit_panel_field_map.containsKey("readonly")) {
                readonly = alertedit_panel_field_map.get("readonly").toString();
            }
        }

        // Returns true when the field is editable: a missing field, a missing flag or any value
        // other than "1" counts as not read-only.
        return readonly.isEmpty() || !readonly.equals("1");
    }
}
