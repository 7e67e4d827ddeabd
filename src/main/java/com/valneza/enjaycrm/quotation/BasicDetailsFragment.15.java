package com.valneza.enjaycrm.quotation;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic details page of the quotation form. Its input views are generated elsewhere and reached
 * through allViewsHashMap and their tags. The static fields are shared by every instance.
 */
public class BasicDetailsFragment extends Fragment {
    /**
     * Format of stored datetime values, parsed before time-zone conversion.
     */
    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Per field name, a map from spinner key to stored value; selection matches on the value.
     */
    private static final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    /**
     * Filter list updated by ChangeInitialFilter whenever a relate field receives a record id.
     */
    private static final ArrayList<HashMap<String,String>> initial_filter_array = new ArrayList<>();
    /**
     * Static, so the four address lists outlive each call and each fragment instance. They are
     * created only while the map is empty, and every later edit appends to the same lists.
     */
    private static LinkedHashMap<String,Object> addressMapdata = new LinkedHashMap<>();
    private final String Type;
    private String parent_name;
    private String parent_id;
    private String parent_module;
    private final HashMap<String,List<View>> allViewsHashMap;
    /**
     * Field name to the spinner key selected while loading.
     */
    private final HashMap<String, String> SpinnerFieldAndValues;
    private AttachmentListAdapter mAdapter;
    private ListView lvAttach;
    private ArrayList<HashMap<String,String>> ArrayMapNoteAttachment;
    private ArrayList<HashMap<String,String>> commentTypeFieldArrayMap;
    private DBDynamicForm db;
    MySharedPreference myPreference;
    private ArrayList<HashMap<String,Object>> ArrayhashMapEmailEdit,ArrayhashMapPhoneEdit;
    private final ArrayList<HashMap<String,Object>> ArrayhashMapAddressEdit;
    private HashMap<String,Double> map_fileLimitation;
    /**
     * Fills every generated form view, either from the record being edited in map_Records (Type
     * "EDIT_RECORD") or from parent data in map_Data when isMappingRecord is set. The field type
     * is chosen by the view's class name and its view_type tag. Values the source lacks, marked
     * "Mapping_Not_match", leave the view unchanged. parentField names the field that links to the
     * parent, and parent_module_from_other names the parent's module.
     */
    private void setRecordDetails(ArrayList<HashMap<String, Object>> map_Records, String parentField, boolean isMappingRecord, ArrayList<LinkedHashMap> map_Data, String parent_module_from_other){
        List<View> allViewsFlattenList = new ArrayList<>();
        Collection<List<View>> collection = allViewsHashMap.values();
        try {
            for (List<View> viewList : collection) {

                allViewsFlattenList.addAll(viewList);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no views, nothing runs, including the team data step and the delayed pass.
        if (!allViewsFlattenList.isEmpty()) {
            // Read before the loop; SetTeamData uses it after all fields are filled.
            String records_team_set_idValue = GetMapRecords(map_Records, "team_set_id");
            for (View view : allViewsFlattenList) {
                // The branches compare exact class names, so a view whose class name matches none
                // of them is left untouched.
                String viewName = Utils.getClassName(view.getClass());
                if (viewName.equalsIgnoreCase("EditText")) {

                    EditText edt = (EditText) view;

                    // Every view must carry the name, mapping and mapping_relationship tags, or
                    // toString throws NullPointerException. An empty mapping tag means the field
                    // has no mapping source, and it is skipped while mapping.
                    String edt_field_name = edt.getTag(R.id.name).toString();
                    String edt_prefill_field = edt.getTag(R.id.mapping).toString();
                    String mapping_relationship = edt.getTag(R.id.mapping_relationship).toString();

                    String field_value;
                    // A new record that is not being mapped keeps the content the form was built
                    // with.
                    if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                        if (isMappingRecord) {
                            if (edt_prefill_field == null || edt_prefill_field.isEmpty()) {
                                continue;
                            }
                            field_value = GetMappingData(map_Data, edt_prefill_field, edt_field_name, mapping_relationship, map_Records);
                            // "Mapping_Not_match" from GetMappingData means the source has no
                            // value for this field. The view then keeps its current content
                            // instead of being cleared.
                            if(field_value.equals("Mapping_Not_match")){
                                continue;
                            }
                        }else{
                            field_value = GetMapRecords(map_Records, edt_field_name);
                        }
                        // null, "false" and "-1" are treated as no value and shown blank.
                        if(field_value == null || field_value.equals("false")|| field_value.equals("-1")){
                            field_value ="";
                        }
                        edt.setText(FromHtml.getText(field_value));

                    }


                } else if (viewName.equalsIgnoreCase("TextView")) {

                    TextView txt_View = (TextView) view;

                    String txt_View_field_name = txt_View.getTag(R.id.name).toString();
                    // Views named with a "_label" suffix are captions, not values.
                    if (txt_View_field_name.endsWith("_label")) {
                        continue;
                    }

                    String txt_View_view_type = txt_View.getTag(R.id.view_type).toString();
                    String txt_View_prefill_field = txt_View.getTag(R.id.mapping).toString();
                    String mapping_relationship = txt_View.getTag(R.id.mapping_relationship).toString();

                    String field_value;
                    // Multi-select values are filled through their LinearLayout container, not
                    // through this TextView.
                    if (!txt_View_view_type.equals("multi-select")) {
                        if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                            if (isMappingRecord) {
                                if (txt_View_prefill_field == null || txt_View_prefill_field.isEmpty()) {
                                    continue;
                                }
                                field_value = GetMappingData(map_Data, txt_View_prefill_field, txt_View_field_name, mapping_relationship, map_Records);
                                if(field_value.equals("Mapping_Not_match")){
                                    continue;
                                }
                            }else{
                                field_value = GetMapRecords(map_Records, txt_View_field_name);
                            }
                            if(field_value == null || field_value.equals("false")|| field_value.equals("-1")){
                                field_value ="";
                            }
                            txt_View.setText(FromHtml.getText(field_value));

                        }
                    }
                } else if (viewName.equalsIgnoreCase("CustomSearchableSpinner")) {
                    CustomSearchableSpinner spn = (CustomSearchableSpinner) view;

                    String spn_field_name = spn.getTag(R.id.name).toString();

                    String spn_prefill_field = spn.getTag(R.id.mapping).toString();
                    String mapping_relationship = spn.getTag(R.id.mapping_relationship).toString();
                    String field_value;
                    if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                        if (isMappingRecord) {
                            if (spn_prefill_field == null || spn_prefill_field.isEmpty()) {
                                continue;
                            }
                            field_value = GetMappingData(map_Data, spn_prefill_field, spn_field_name, mapping_relationship, map_Records);
                            if(field_value.equals("Mapping_Not_match")){
                                continue;
                            }
                        }else{
                            field_value = GetMapRecords(map_Records, spn_field_name);
                        }
                        // The spinner selects the key whose stored value equals field_value. With
                        // no match, the spinner and SpinnerFieldAndValues stay unchanged. If
                        // several keys share the value, each is selected in turn, and the last one
                        // in HashMap iteration order wins.
                        if (field_value == null) {
                            field_value = "";
                        }
                        HashMap<String, String> map_spinner = spinnerHashmap.get(spn_field_name);
                        if (map_spinner != null) {
                            for (Map.Entry<String, String> entry : map_spinner.entrySet()) {
                                if (field_value.equals(entry.getValue())) {
                                    selectSpinnerValue(spn, entry.getKey());
                                    SpinnerFieldAndValues.put(spn_field_name,entry.getKey());
                                }
                            }
                        }


                    }
                } else if (viewName.equalsIgnoreCase("CheckBox")) {

                    CheckBox chk_box = (CheckBox) view;

                    String chk_box_name = chk_box.getTag(R.id.name).toString();
                    String chk_box_prefill_field = chk_box.getTag(R.id.mapping).toString();
                    String mapping_relationship = chk_box.getTag(R.id.mapping_relationship).toString();

                    String field_value;
                    if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                        if (isMappingRecord) {
                            if (chk_box_prefill_field == null || chk_box_prefill_field.isEmpty()) {
                                continue;
                            }
                            field_value = GetMappingData(map_Data, chk_box_prefill_field, chk_box_name, mapping_relationship, map_Records);
                            if(field_value.equals("Mapping_Not_match")){
                                continue;
                            }
                        }else{
                            field_value = GetMapRecords(map_Records, chk_box_name);
                        }

                        if (field_value == null) {
                            field_value = "";
                        }
                        // Only the exact text "1" checks the box; anything else, blank included,
                        // clears it.
                        chk_box.setChecked(field_value.equals("1"));


                    }
                } else if (viewName.equalsIgnoreCase("TextInputLayout")) {

                    TextInputLayout txt_input_layout = (TextInputLayout) view;

                    if (txt_input_layout != null) {
                        String txt_input_view_type = txt_input_layout.getTag(R.id.view_type).toString();
                        String txt_input_field_name = txt_input_layout.getTag(R.id.name).toString();
                        if (txt_input_view_type.equals("relate") || txt_input_view_type.equals("flex-relate")) {
                            EditText relate_EditText = null;
                            if (txt_input_view_type.equals("flex-relate")) {
                                // For flex-relate, the record text box is the child returned for
                                // "Record", not the layout's own EditText.
                                relate_EditText = (EditText) Utils.Flex_Field_edt_return(txt_input_layout, "Record");

                            }else{
                                relate_EditText = txt_input_layout.getEditText();
                            }

                            String txt_edt_prefill_field = txt_input_layout.getTag(R.id.mapping).toString();
                            String mapping_relationship = txt_input_layout.getTag(R.id.mapping_relationship).toString();

                            // Mapping from an Opportunity through opportunity_id, or from an
                            // Account through account_id. In that case account_id is taken from
                            // the first record of the first map_Data entry whose module_name is
                            // "Account". Then field and address values are set from the parent,
                            // and the general relate handling is skipped. With no such entry or no
                            // records, empty text and an empty id are set.
                            if(isMappingRecord && map_Data!=null && txt_input_field_name.equals("account_id") && ((parentField.equals("opportunity_id") && parent_module_from_other.equals("Opportunity")) || (parentField.equals("account_id") && parent_module_from_other.equals("Account")))){
                                String mapRes_Account_id = "";
                                String mapRes_Account_name = "";
                                for (int i = 0; i < map_Data.size(); i++) {
                                    HashMap<String, Object> dataHashMap = map_Data.get(i);
                                    if(dataHashMap.containsKey("module_name") && dataHashMap.get("module_name").equals("Account")){
                                        // Only the first "Account" entry and only its first record
                                        // are used; later ones are ignored.
                                        ArrayList<HashMap<String,String>> result = (ArrayList<HashMap<String,String>>) dataHashMap.get("records");
                                        if(result ==null){
                                            break;
                                        }
                                        if(result.size()<=0){
                                            break;
                                        }
                                        HashMap<String,String> map_Ids = result.get(0);
                                        mapRes_Account_id = map_Ids.get("id");
                                        mapRes_Account_name = map_Ids.get("name");

                                        break;
                                    }
                                }
                                relate_EditText.setText(FromHtml.getText(mapRes_Account_name));
                                relate_EditText.setTag(R.id.record_id,mapRes_Account_id);
                                ChangeInitialFilter(initial_filter_array,mapRes_Account_id,txt_input_field_name);
                                SetFieldValueAndAddress(parentField,map_Data);
                                continue;
                            }

                            // While mapping, the field that is the link to the parent itself is
                            // not overwritten. On edit, every relate field is filled.
                            if ((!parentField.equals(txt_input_field_name) && isMappingRecord) || Type.equals("EDIT_RECORD")) {
                                String field_value_name = "";
                                String field_value_relate_module = "";
                                String field_value_record_id ="";
                                if (!isMappingRecord) {
                                    if (txt_input_view_type.equals("flex-relate")) {
                                        field_value_relate_module = GetMapRecords(map_Records, "parent_module");
                                        field_value_name  = GetMapRecords(map_Records, "parent_type");
                                        field_value_record_id = GetMapRecords(map_Records, "parent_id");

                                    }else{
                                        // A relate field keeps its id under its own name and its
                                        // display name under the name plus "_name", for example
                                        // account_id and account_id_name.
                                        String field_value_name_withoutFlex = txt_input_field_name + "_name";
                                        field_value_record_id = GetMapRecords(map_Records, txt_input_field_name);
                                        field_value_name = GetMapRecords(map_Records, field_value_name_withoutFlex);
                                    }

                                } else {

                                    String ModuleField_name = txt_edt_prefill_field;
                                    String getvalueOfField = getValueOfField(ModuleField_name, parent_name);
                                    // account_id is handled as a relate field even when the parent
                                    // module reports no type for it.
                                    if(getvalueOfField.isEmpty() && ModuleField_name.equals("account_id")){
                                        //exceptional case
                                        getvalueOfField = "relate";
                                    }

                                    if ((getvalueOfField.equals("relate") || getvalueOfField.equals("text-relationship"))) {
                                        String ModuleField_name_withoutFlex = txt_edt_prefill_field + "_name";
                                        field_value_record_id = GetMappingData(map_Data, txt_edt_prefill_field, txt_input_field_name, mapping_relationship, map_Records);
                                        field_value_name = GetMappingData(map_Data, ModuleField_name_withoutFlex, txt_input_field_name, mapping_relationship, map_Records);
                                        // team_set_id may lack a matching name entry, so for it
                                        // only a missing id skips the field.
                                        if(field_value_record_id.equals("Mapping_Not_match") || (field_value_name.equals("Mapping_Not_match") && !ModuleField_name.equals("team_set_id"))){
                                            continue;
                                        }
                                    } else if (getvalueOfField.equals("flex-relate")) {
                                        field_value_relate_module = GetMappingData(map_Data, "parent_module", txt_input_field_name, mapping_relationship, map_Records);
                                        field_value_name = GetMappingData(map_Data, "parent_type", txt_input_field_name, mapping_relationship, map_Records);
                                        field_value_record_id = GetMappingData(map_Data, "parent_id", txt_input_field_name, mapping_relationship, map_Records);
                                        if (field_value_record_id.equals("Mapping_Not_match")) {
                                            continue;
                                        }
                                        if (field_value_name.equals("Mapping_Not_match") && !ModuleField_name.equals("team_set_id")) {
                                            continue;
                                        }
                                    }  else {

                                        if (ModuleField_name.contains("parent_")) {
                                            field_value_relate_module = GetMappingData(map_Data, "parent_module", txt_input_field_name, mapping_relationship, map_Records);
                                            field_value_name = GetMappingData(map_Data, "parent_type", txt_input_field_name, mapping_relationship, map_Records);
                                            field_value_record_id = GetMappingData(map_Data, "parent_id", txt_input_field_name, mapping_relationship, map_Records);
                                        } else {
                                            String ModuleField_name_withoutFlex = ModuleField_name + "_name";
                                            field_value_record_id = GetMappingData(map_Data, ModuleField_name, txt_input_field_name, mapping_relationship, map_Records);
                                            field_value_name = GetMappingData(map_Data, ModuleField_name_withoutFlex, txt_input_field_name, mapping_relationship, map_Records);
                                        }
                                        if (field_value_record_id.equals("Mapping_Not_match") || (field_value_name.equals("Mapping_Not_match") && !ModuleField_name.equals("team_set_id"))) {
                                            continue;
                                        }
                                    }
                                }
                                if (field_value_name == null) {
                                    field_value_name = "";
                                }
                                if (field_value_record_id == null) {
                                    field_value_record_id = "";
                                }
                                if (field_value_relate_module == null) {
                                    field_value_relate_module = "";
                                }
                                // When the parent link is a shipping contact, the account_id field
                                // is left untouched. When it is a billing contact, the
                                // shipping_account field is left untouched.
                                if (parentField.contains("shipping_contact") && txt_input_field_name.equals("account_id")){
                                    continue;
                                }
                                if (parentField.contains("billing_contact") && txt_input_field_name.equals("shipping_account")){
                                    continue;
                                }
                                if (txt_input_field_name.equals("assigned_user_id")) {

                                    String assigned_id;
                                    if (isMappingRecord) {
                                        if (txt_edt_prefill_field == null || txt_edt_prefill_field.isEmpty()) {
                                            continue;

                                        }
                                        assigned_id = GetMappingData(map_Data, txt_edt_prefill_field, txt_input_field_name, mapping_relationship, map_Records);
                                        if(assigned_id.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }else{
                                        assigned_id = GetMapRecords(map_Records, txt_input_field_name);
                                    }
                                    // The shown name comes from the local user table, and the id
                                    // is kept in the record_id tag. In mapping mode the id is read
                                    // again from the mapping source, and a field without a source
                                    // is skipped.
                                    relate_EditText.setText(FromHtml.getText(db.getUserFullName(assigned_id)));

                                    relate_EditText.setTag(R.id.record_id,assigned_id);
                                }else if (!isMappingRecord && parent_module != null && !field_value_record_id.isEmpty()) {
                                    relate_EditText.setText(FromHtml.getText(field_value_name));
                                    relate_EditText.setTag(R.id.record_id,field_value_record_id);
                                    ChangeInitialFilter(initial_filter_array,field_value_record_id,txt_input_field_name);
                                    if(txt_input_view_type.equals("flex-relate")){
                                        relate_EditText.setTag(R.id.relate_module, field_value_relate_module);

                                    }
                                } else {

                                    // Covers mapping, and editing with no stored id. Values are
                                    // written only for fields that have a mapping source.
                                    if (txt_edt_prefill_field != null && !txt_edt_prefill_field.isEmpty()) {
                                        relate_EditText.setText(FromHtml.getText(field_value_name));
                                        relate_EditText.setTag(R.id.record_id,field_value_record_id);
                                        ChangeInitialFilter(initial_filter_array,field_value_record_id,txt_input_field_name);
                                        if(txt_input_view_type.equals("flex-relate")){
                                            relate_EditText.setTag(R.id.relate_module, field_value_relate_module);

                                        }
                                        if(!GetFieldIsReadonlyOrNot(txt_input_field_name)) {
                                            // A field that is not read-only stays enabled on edit.
                                            // When mapping, it is locked once a name was mapped
                                            // and left open when the mapped name is empty.
                                            txt_input_layout.setEnabled(!isMappingRecord || (field_value_name == null || field_value_name.isEmpty()));
                                        }
                                    }
                                }

                            }

                        } else {

                            EditText editText = txt_input_layout.getEditText();
                            String txt_input_layout_prefill_field = txt_input_layout.getTag(R.id.mapping).toString();
                            String mapping_relationship = txt_input_layout.getTag(R.id.mapping_relationship).toString();

                            String field_value =null;
                            if(isMappingRecord){
                                if(txt_input_layout_prefill_field == null || txt_input_layout_prefill_field.isEmpty()){
                                    continue;
                                }
                                field_value = GetMappingData(map_Data, txt_input_layout_prefill_field, txt_input_field_name, mapping_relationship, map_Records);
                                if(field_value.equals("Mapping_Not_match")){
                                    continue;
                                }
                            }else{
                                field_value = GetMapRecords(map_Records, txt_input_field_name);
                            }
                            if (field_value == null) {
                                field_value = "";
                            }


                            if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                                if (txt_input_view_type.equals("currency")) {
                                    // Currency text is read from map_Records by the field's own
                                    // name, in mapping mode too. A numeric amount is reformatted
                                    // by Utils.StringConversion, any other text is shown as
                                    // stored, and a blank amount leaves the field unchanged.
                                    String get_amount = GetMapRecords(map_Records, txt_input_field_name).trim();
                                    if(!get_amount.equals("")){
                                        if(Utils.isNumeric(get_amount)){
                                            double amount = Double.parseDouble(get_amount);
                                            String values = Utils.StringConversion(amount);
                                            editText.setText(FromHtml.getText(values));

                                        }else{
                                            editText.setText(FromHtml.getText(GetMapRecords(map_Records, txt_input_field_name)));

                                        }
                                    }

                                } else {
                                    if(Type.equals("EDIT_RECORD") && (txt_input_field_name.equals("billing_address") || txt_input_field_name.equals("shipping_address"))){
                                        // Only the first address field seen while the map is empty
                                        // creates the lists. The other of billing_address and
                                        // shipping_address, and any later call, reuses them.
                                        if(addressMapdata.size()<=0) {
                                            addressMapdata.put("Account_SHIPPING_ADDRESSES", new ArrayList<HashMap<String, Object>>());
                                            addressMapdata.put("Contact_SHIPPING_ADDRESSES", new ArrayList<HashMap<String, Object>>());
                                            addressMapdata.put("Account_BILLING_ADDRESSES", new ArrayList<HashMap<String, Object>>());
                                            addressMapdata.put("Contact_BILLING_ADDRESSES", new ArrayList<HashMap<String, Object>>());


                                        }
                                        if(!addressMapdata.isEmpty() && !map_Records.isEmpty()) {
                                            String account_id = null;
                                            String contact_id = null;
                                            // Billing addresses belong to account_id or
                                            // billing_contact, and shipping ones to
                                            // shipping_account or shipping_contact. String.valueOf
                                            // turns a missing key into the text "null".
                                            if (txt_input_field_name.equals("billing_address")) {
                                                account_id = String.valueOf(map_Records.get(0).get("account_id"));
                                                contact_id = String.valueOf(map_Records.get(0).get("billing_contact"));
                                            }else{
                                                account_id = String.valueOf(map_Records.get(0).get("shipping_account"));
                                                contact_id = String.valueOf(map_Records.get(0).get("shipping_contact"));

                                            }
                                            String fieldValue_name = "";

                                            if(map_Records.get(0).containsKey(txt_input_field_name + "_name")){
                                                fieldValue_name = String.valueOf(map_Records.get(0).get(txt_input_field_name + "_name"));
                                            }
                                            String Combine_address_name = String.valueOf(map_Records.get(0).get("combine_address_name"));
                                            try {
                                                // sorts the record's addresses into the account and contact lists
                                                JSONArray jsonArray = new JSONArray(Combine_address_name);
                                                if (jsonArray.length() > 0) {
                                                    ArrayList<HashMap<String, Object>> AddressArrayMap = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                                    if (AddressArrayMap.size() > 0) {
                                                        for (int i = 0; i < AddressArrayMap.size(); i++) {
                                                            HashMap<String, Object> mapData = AddressArrayMap.get(i);
                                                            String module_name = "";
                                                            if (mapData.containsKey("module_name")) {
                                                                module_name = String.valueOf(mapData.get("module_name"));
                                                            }
                                                            String module_id = "";
                                                            if (mapData.containsKey("module_id")) {
                                                                module_id = String.valueOf(mapData.get("module_id"));
                                                            }

                                                            String keyField = "";
                                                            // The field name decides shipping or billing. Any
                                                            // module_name containing "Account" goes to an
                                                            // Account list, and every other name, empty
                                                            // included, goes to a Contact list.
                                                            if (txt_input_field_name.contains("shipping")) {

                                                                if (module_name.contains("Account") || module_name.equals("Account")) {
                                                                    keyField = "Account_SHIPPING_ADDRESSES";
                                                                } else {
                                                                    keyField = "Contact_SHIPPING_ADDRESSES";
                                                                }
                                                            } else {
                                                                if (module_name.contains("Account") || module_name.equals("Account")) {
                                                                    keyField = "Account_BILLING_ADDRESSES";
                                                                } else {
                                                                    keyField = "Contact_BILLING_ADDRESSES";
                                                                }
                                                            }
                                                            if (addressMapdata.size() > 0) {
                                                                // An address is kept only if its module_id equals
                                                                // the account or contact id chosen above. Both
                                                                // branches append to the list picked by keyField, so
                                                                // the id only filters and never chooses the list.
                                                                if (module_id.equals(account_id)) {
                                                                    ArrayList AddressesArray = (ArrayList) addressMapdata.get(keyField);
                                                                    AddressesArray.add(mapData);
                                                                } else if (module_id.equals(contact_id)) {
                                                                    ArrayList AddressesArray = (ArrayList) addressMapdata.get(keyField);
                                                                    AddressesArray.add(mapData);
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                                // The field name plus "_name" holds the currently
                                                // selected address as a JSON object. The flags
                                                // primary, invalid and unsubscribed are stored as
                                                // booleans: a JSON boolean is used directly, and any
                                                // other value is converted through
                                                // Utils.IntToBoolean from its string form. All other
                                                // keys are copied unchanged.
                                                if(fieldValue_name!= null && !fieldValue_name.isEmpty()) {
                                                    JSONObject jsonObject = new JSONObject(fieldValue_name);
                                                    HashMap<String, Object> mapData = new HashMap<>();

                                                    Iterator<String> keys = jsonObject.keys();
                                                    while (keys.hasNext()) {
                                                        String key = keys.next();
                                                        if(key.contains("primary")) {
                                                            boolean value = false;
                                                            try {
                                                                value = (boolean) jsonObject.get("primary");
                                                            } catch (Exception e) {
                                                                e.getMessage();
                                                                value = Utils.IntToBoolean(String.valueOf(jsonObject.get("primary")));
                                                            }
                                                            mapData.put("primary", value);

                                                        }  else if(key.contains("invalid")) {
                                                            boolean value = false;
                                                            try {
                                                                value = (boolean) jsonObject.get("invalid");
                                                            } catch (Exception e) {
                                                                e.getMessage();
                                                                value = Utils.IntToBoolean(String.valueOf(jsonObject.get("invalid")));
                                                            }
                                                            mapData.put("invalid", value);

                                                        }  else if(key.contains("unsubscribed")) {
                                                            boolean value = false;
                                                            try {
                                                                value = (boolean) jsonObject.get("unsubscribed");
                                                            } catch (Exception e) {
                                                                e.getMessage();
                                                                value = Utils.IntToBoolean(String.valueOf(jsonObject.get("unsubscribed")));
                                                            }
                                                            mapData.put("unsubscribed", value);

                                                        }else{
                                                            mapData.put(key, jsonObject.get(key));

                                                        }
                                                    }
                                                    String type = "";
                                                    if (jsonObject.has("module_name")) {
                                                        type = jsonObject.getString("module_name");
                                                    }
                                                    String type_ = "";
                                                    if (jsonObject.has("type")) {
                                                        type_ = jsonObject.getString("type");
                                                    }
                                                    String id_ = "";
                                                    if (jsonObject.has("id")) {
                                                        id_ = jsonObject.getString("id");
                                                    }



                                                    if (addressMapdata.size() > 0) {
                                                        ArrayList AddressesArray = null;
                                                        if (txt_input_field_name.contains("shipping")) {

                                                            AddressesArray = (ArrayList) addressMapdata.get(jsonObject.getString("module_name") + "_SHIPPING_ADDRESSES");

                                                        } else {
                                                            AddressesArray = (ArrayList) addressMapdata.get(jsonObject.getString("module_name") + "_BILLING_ADDRESSES");

                                                        }
                                                        ArrayList<Boolean> booleanArray = new ArrayList<>();

                                                        // The current address is added only when its list
                                                        // already holds at least one entry and none of them
                                                        // has the same id. An empty list stays empty. The
                                                        // list key is module_name plus the suffix, so only
                                                        // "Account" or "Contact" find a list; any other name
                                                        // gives null and nothing is added. A missing
                                                        // module_name makes getString throw JSONException,
                                                        // caught below, which also skips the text update.
                                                        if (AddressesArray != null && AddressesArray.size()>0) {
                                                            for (int j = 0; j < AddressesArray.size(); j++) {
                                                                booleanArray.add(id_.equals(((HashMap<String, Object>)AddressesArray.get(j)).get("id")));
                                                            }
                                                            if(!booleanArray.contains(true)) {
                                                                AddressesArray.add(mapData);
                                                            }
                                                        }
                                                    }
                                                    // Shows the singular module name from the local
                                                    // table, with the address type in brackets when one
                                                    // is present. For example, type "Office" gives
                                                    // "<singular name> (Office)". Without a type only
                                                    // the module name is shown.
                                                    field_value = "";
                                                    if(!type_.isEmpty()) {
                                                        field_value = db.getModuleName(type,"module_name","module_singular")+" ("+type_+")";
                                                    }else{
                                                        field_value = db.getModuleName(type,"module_name","module_singular");
                                                    }
                                                    editText.setText(FromHtml.getText(field_value));
                                                    // The address id is kept in the record_id tag, next
                                                    // to the display text.
                                                    editText.setTag(R.id.record_id,id_);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    }else {
                                        editText.setText(FromHtml.getText(field_value));
                                    }
                                }

                            }


                        }
                    }


                } else if (viewName.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    String LinearLayout_field_name = linearLayout.getTag(R.id.name).toString();
                    String LinearLayout_view_type = linearLayout.getTag(R.id.view_type).toString();
                    // The team set row is filled by SetTeamData after the loop.
                    if (LinearLayout_field_name.equals("team_set_id0")) {
                        continue;
                    }
                    switch (LinearLayout_view_type) {
                        case "rich-text":

                            if (linearLayout.getChildAt(0) != null && linearLayout.getChildAt(0) instanceof RichEditor) {
                                RichEditor mEditor = (RichEditor) linearLayout.getChildAt(0);
                                // Child 0 is the editor and child 2 is the character counter.
                                TextView txt_count_description_ = (TextView) linearLayout.getChildAt(2);
                                // These three description fields are not filled here; the delayed
                                // pass after the loop sets them. Every other rich-text field is
                                // loaded from map_Records in every mode, new and mapped records
                                // included, because this case has no Type check.
                                if (!LinearLayout_field_name.equals("terms_n_conditions_description")
                                    && !LinearLayout_field_name.equals("payment_terms_description")
                                    && !LinearLayout_field_name.equals("bank_details_description")) {
                                    String get_data  = GetMapRecords(map_Records, LinearLayout_field_name);

                                    mEditor.setHtml(get_data);
                                    if(get_data!= null ){
                                        // The count is the length of the stored HTML string with
                                        // its markup, so "<b>Hi</b>" shows "Characters : 9".
                                        txt_count_description_.setText("Characters : "+get_data.length());
                                    }

                                }
                            }
                            break;
                        case "file":
                        case "custom-file": {
                            String mapping_edt = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship = linearLayout.getTag(R.id.mapping_relationship).toString();
                            if (isMappingRecord || Type.equals("EDIT_RECORD")) {
                                String field_value;
                                String view_name = linearLayout.getTag(R.id.name).toString();
                                if(isMappingRecord){
                                    if (mapping_edt == null || mapping_edt.isEmpty()) {
                                        continue;
                                    }
                                     field_value = GetMappingData(map_Data, mapping_edt, view_name, mapping_relationship, map_Records);
                                    if(field_value.equals("Mapping_Not_match")){
                                        continue;
                                    }
                                }else{
                                    field_value = GetMapRecords(map_Records, view_name);
                                }

                                // The value is a JSON array of file objects, and a missing
                                // filename, fileId or fileSize becomes "". Entries are marked
                                // "noteEdit" with empty base64 content. Each file field with a
                                // value replaces ArrayMapNoteAttachment and the adapter on the
                                // single lvAttach, so the last such field decides what the list
                                // shows.
                                if (!field_value.isEmpty()) {
                                    ArrayMapNoteAttachment = new ArrayList<>();

                                    try {
                                        JSONArray jsonArray = new JSONArray(field_value);
                                        for(int i= 0;i<jsonArray.length();i++) {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            hashMap.put("filename",jsonObject.has("filename")?jsonObject.getString("filename"):"");
                                            hashMap.put("fileId",jsonObject.has("fileId")?jsonObject.getString("fileId"):"");
                                            hashMap.put("fileSize",jsonObject.has("fileSize")?jsonObject.getString("fileSize"):"");
                                            hashMap.put("from", "noteEdit");
                                            hashMap.put("base64_string", "");
                                            ArrayMapNoteAttachment.add(hashMap);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (ArrayMapNoteAttachment.size() > 0) {

                                        mAdapter = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, parent_id,lvAttach);
                                        lvAttach.setAdapter(mAdapter);
                                        lvAttach.setVisibility(View.VISIBLE);
                                        // Sizes the list to the height of its rows.
                                        EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                        mAdapter.notifyDataSetChanged();


                                    }
                                    // File limits are reported every time stored files are loaded,
                                    // if any limits are set.
                                    if(map_fileLimitation!=null && map_fileLimitation.size() >0){
                                        showError(map_fileLimitation);
                                    }

                                }
                            }
                        }

                            break;
                        case "multi-select":

                            String dom_name = linearLayout.getTag(R.id.dom_name).toString();
                            String mapping_edt = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship = linearLayout.getTag(R.id.mapping_relationship).toString();
                            String order = linearLayout.getTag(R.id.function).toString();
                            linearLayout.getTag(R.id.display_label).toString();
                            String view_name = linearLayout.getTag(R.id.name).toString();
                            String value;

                            if(isMappingRecord){
                                if(mapping_edt == null || mapping_edt.isEmpty()){
                                    continue;
                                }
                                value =   GetMappingData(map_Data, mapping_edt, view_name, mapping_relationship, map_Records);
                                if(value.equals("Mapping_Not_match")){
                                    continue;
                                }
                            }else {
                                 value = GetMapRecords(map_Records, view_name);
                            }
                            // The value is read before this check, but a new record that is not
                            // being mapped is still skipped.
                            if(!(isMappingRecord || Type.equals("EDIT_RECORD"))){
                                continue;
                            }
                            // The raw stored value stays in the record_id tag. Only the display
                            // text is translated through dom_name and the order taken from the
                            // function tag.
                            linearLayout.setTag(R.id.record_id,value);

                            DisplayMultiSelectField(linearLayout,Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, value, order).toString(),false);


                            break;
                        case "date":

                            String mapping_dfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_dfield = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if (!isMappingRecord && !Type.equals("EDIT_RECORD")) {
                                continue;
                            }

                            if(linearLayout.getChildAt(0) instanceof TextInputLayout){
                                TextInputLayout child_layout_date = (TextInputLayout) linearLayout.getChildAt(0);

                                String date;
                                if (!isMappingRecord) {
                                     date = GetMapRecords(map_Records, LinearLayout_field_name);
                                } else {
                                    if (mapping_dfield == null || mapping_dfield.isEmpty()) {
                                        continue;
                                    }
                                    date = GetMappingData(map_Data, mapping_dfield, LinearLayout_field_name, mapping_relationship_dfield, map_Records);
                                    if(date.equals("Mapping_Not_match")){
                                        continue;
                                    }

                                }
                                if (date == null || date.equals("false")|| date.equals("-1")) {
                                    date = "";
                                }

                                // Dates are stored as yyyy-MM-dd and shown in CRM_DATE_FORMAT.
                                String set_date = Utility.getDate(getActivity(), FromHtml.getText(date), "yyyy-MM-dd" , "CRM_DATE_FORMAT", "");
                                child_layout_date.getEditText().setText(set_date);
                            }


                            break;

                        case "time":
                            String mapping_tfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_tfield = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if (!isMappingRecord && !Type.equals("EDIT_RECORD")) {
                                continue;
                            }
                            if(linearLayout.getChildAt(0) instanceof TextInputLayout) {
                                TextInputLayout child_layout_time = (TextInputLayout) linearLayout.getChildAt(0);
                                String time;
                                if (!isMappingRecord) {
                                    time = GetMapRecords(map_Records, LinearLayout_field_name);

                                } else {
                                    if (mapping_tfield == null || mapping_tfield.isEmpty()) {
                                        continue;
                                    }
                                    time = GetMappingData(map_Data, mapping_tfield, LinearLayout_field_name, mapping_relationship_tfield, map_Records);
                                    if(time.equals("Mapping_Not_match")){
                                        continue;
                                    }

                                }

                                if (time == null || time.equals("false")|| time.equals("-1")) {
                                    time = "";
                                }
                                // Times are stored as HH:mm:ss and shown in CRM_TIME_FORMAT.
                                String set_time = Utility.getTime(getActivity(), FromHtml.getText(time),"HH:mm:ss","CRM_TIME_FORMAT","");
                                child_layout_time.getEditText().setText(set_time);
                            }
                            break;

                        case "datetime":

                            String mapping_dtfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_dtfield = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if ((isMappingRecord || Type.equals("EDIT_RECORD"))) {
                                if(linearLayout.getChildAt(0) instanceof TextInputLayout){

                                    TextInputLayout date_layout = (TextInputLayout) linearLayout.getChildAt(0);
                                    TextInputLayout time_layout = (TextInputLayout) linearLayout.getChildAt(1);
                                    String fieldValue;
                                    if (!isMappingRecord) {
                                        fieldValue = GetMapRecords(map_Records, LinearLayout_field_name);

                                    } else {
                                        if (mapping_dtfield == null || mapping_dtfield.isEmpty()) {
                                            continue;
                                        }
                                        fieldValue = GetMappingData(map_Data, mapping_dtfield, LinearLayout_field_name, mapping_relationship_dtfield, map_Records);
                                        if(fieldValue.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }
                                    if (fieldValue == null || fieldValue.equals("false")|| fieldValue.equals("-1")) {
                                        fieldValue = "";
                                    }
                                    // The stored value is parsed as yyyy-MM-dd HH:mm:ss.
                                    // Utility.getDateTime then converts it from UTC to
                                    // LOGIN_TIMEZONE in CRM_DATETIME_FORMAT, and cf parses the
                                    // result again using DATE_FORMAT + " " + TIME_FORMAT from
                                    // preferences. These two formats must agree, or cf.parse
                                    // throws and both fields keep their old text. Because of the
                                    // zone shift, the shown date can differ by one day from the
                                    // stored date.
                                    SimpleDateFormat dsdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
                                    SimpleDateFormat tsdf = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
                                    SimpleDateFormat cf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));

                                    Date dateObj;
                                    try {

                                        // An empty value, including one normalised from null,
                                        // "false" or "-1", fails to parse here, so both fields are
                                        // left as they were.
                                        dateObj = sourceFormat.parse(fieldValue);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(dateObj);
                                        String formattedDateTime = sourceFormat.format(calendar.getTime());
                                        String changed_datetime = Utility.getDateTime(getActivity(), formattedDateTime, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                        Date modify_calendar = cf.parse(changed_datetime);
                                        calendar.setTime(modify_calendar);
                                        final String strDate = dsdf.format(calendar.getTime());
                                        final String strTime = tsdf.format(calendar.getTime());
                                        date_layout.getEditText().setText(strDate);
                                        time_layout.getEditText().setText(strTime);

                                    } catch (ParseException e) {

                                        e.printStackTrace();
                                    }
                                }

                            }
                            break;

                        case "text-relationship":

                            String mapping_rfield = linearLayout.getTag(R.id.mapping).toString();
                            String mapping_relationship_relationship = linearLayout.getTag(R.id.mapping_relationship).toString();

                            if ((!parentField.equals(LinearLayout_field_name) && isMappingRecord) || Type.equals("EDIT_RECORD")) {

                                String field_name_withoutFlex;
                                String field_name_;
                                String field_record_id;

                                if (!isMappingRecord) {
                                    if (LinearLayout_field_name.contains("parent_")) {
                                        GetMapRecords(map_Records, "parent_module");
                                        field_name_ = GetMapRecords(map_Records, "parent_type");
                                        field_record_id = GetMapRecords(map_Records, "parent_id");
                                    } else {
                                        field_name_withoutFlex = LinearLayout_field_name+"_name";
                                        field_record_id = GetMapRecords(map_Records, LinearLayout_field_name);
                                        field_name_ = GetMapRecords(map_Records, field_name_withoutFlex);
                                    }
                                } else {
                                     String fieldType = getValueOfField(mapping_rfield, parent_name);
                                    if (fieldType.equals("relate") || fieldType.equals("text-relationship") ) {
                                        field_name_withoutFlex = mapping_rfield + "_name";
                                        field_record_id = GetMappingData(map_Data, mapping_rfield, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        field_name_ = GetMappingData(map_Data, field_name_withoutFlex, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        if(field_record_id.equals("Mapping_Not_match") || field_name_.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }
                                    else if (fieldType.equals("flex-relate")) {
                                        GetMappingData(map_Data, "parent_module", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        field_name_ = GetMappingData(map_Data, "parent_type", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        field_record_id = GetMappingData(map_Data, "parent_id", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        if(field_record_id.equals("Mapping_Not_match") || field_name_.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }
                                    else {
                                        if (mapping_rfield.contains("parent_")) {
                                            GetMappingData(map_Data, "parent_module", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                            field_name_ = GetMappingData(map_Data, "parent_type", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                            field_record_id = GetMappingData(map_Data, "parent_id", LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        } else {
                                            field_name_withoutFlex = mapping_rfield + "_name";
                                            field_record_id = GetMappingData(map_Data, mapping_rfield, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                            field_name_ = GetMappingData(map_Data, field_name_withoutFlex, LinearLayout_field_name, mapping_relationship_relationship, map_Records);
                                        }
                                        if(field_record_id.equals("Mapping_Not_match") || field_name_.equals("Mapping_Not_match")){
                                            continue;
                                        }
                                    }

                                }

                                // Child 0 is the checkbox, child 1 the free-text input and child 2
                                // the related-record input. A name with no id is free text: the
                                // box is cleared and the name goes to child 1. A name with an id
                                // is a linked record: the box is checked, and the name and id go
                                // to child 2.
                                CheckBox chk_box = (CheckBox) linearLayout.getChildAt(0);
                                TextInputLayout text_input_edt =  (TextInputLayout) linearLayout.getChildAt(1);
                                TextInputLayout text_input_edt_id =  (TextInputLayout) linearLayout.getChildAt(2);
                                if(field_record_id.isEmpty() && !field_name_.isEmpty()){
                                    chk_box.setChecked(false);
                                    text_input_edt.getEditText().setText(FromHtml.getText(field_name_));
                                }
                                else if(field_name_!= null && !field_name_.isEmpty() &&  field_record_id !=null && !field_record_id.isEmpty() ){
                                    chk_box.setChecked(true);
                                    ChangeInitialFilter(initial_filter_array,field_record_id,LinearLayout_field_name);
                                    text_input_edt_id.getEditText().setText(FromHtml.getText(field_name_));
                                    text_input_edt_id.getEditText().setTag(R.id.record_id,field_record_id);
                                }
                                // For a read-only field filled by mapping, the part that was
                                // filled is locked together with the checkbox. When neither case
                                // applied, all three children stay enabled.
                                if(isMappingRecord && GetFieldIsReadonlyOrNot(LinearLayout_field_name)) {

                                    if (field_record_id.isEmpty() && !field_name_.isEmpty()) {
                                        chk_box.setEnabled(false);
                                        text_input_edt.setEnabled(false);
                                    } else if (field_name_ != null && !field_name_.isEmpty() && field_record_id != null && !field_record_id.isEmpty()) {
                                        chk_box.setEnabled(false);
                                        text_input_edt_id.setEnabled(false);

                                    } else {
                                        chk_box.setEnabled(true);
                                        text_input_edt.setEnabled(true);
                                        text_input_edt_id.setEnabled(true);
                                    }
                                }


                            }



                            break;

                        case "comment":

                            if(linearLayout.getChildAt(0) instanceof TextInputLayout){

                                TextInputLayout textInputLayout = (TextInputLayout) linearLayout.getChildAt(0);
                                TextView txt_view = (TextView) linearLayout.getChildAt(1);
                                String mapping_cfield = linearLayout.getTag(R.id.mapping).toString();
                                String mapping_relationship_cfield = linearLayout.getTag(R.id.mapping_relationship).toString();
                                if(isMappingRecord || Type.equals("EDIT_RECORD")){
                                    String LabelName = linearLayout.getTag(R.id.display_label).toString();

                                    String comment ;
                                    commentTypeFieldArrayMap = new ArrayList<>();
                                    String parentName = "";
                                    if (!isMappingRecord) {
                                         comment = GetMapRecords(map_Records, LinearLayout_field_name);
                                         parentName = GetMapRecords(map_Records, "name");
                                        if(parentName.isEmpty()) {
                                            parentName = GetMapRecords(map_Records, "first_name") + " " + GetMapRecords(map_Records, "last_name");
                                        }
                                    } else {
                                        if (isMappingRecord) {
                                            if (mapping_cfield == null || mapping_cfield.isEmpty()) {
                                                continue;
                                            }
                                        }
                                        comment = "";
                                        if ( !mapping_cfield.isEmpty()) {
                                            comment = GetMappingData(map_Data, mapping_cfield, LinearLayout_field_name, mapping_relationship_cfield, map_Records);
                                            if(comment.equals("Mapping_Not_match")){
                                                continue;
                                            }
                                        }

                                    }
                                    // Only the first entry of the comment list is shown, with its
                                    // author's name from the local user table and its time given
                                    // relative to now.
                                    commentTypeFieldArrayMap = Utils.GetCommentArray(comment);
                                    if(commentTypeFieldArrayMap.size()>=1){
                                        txt_view.setVisibility(View.VISIBLE);
                                        textInputLayout.setVisibility(View.GONE);

                                        HashMap<String, String> commentHashMap = commentTypeFieldArrayMap.get(0);
                                        String comment_txt = "";
                                        if(commentHashMap.containsKey("comment")){
                                            comment_txt = commentHashMap.get("comment");
                                        }
                                        String comment_updated_at = "";
                                        if(commentHashMap.containsKey("updated_at")){
                                            comment_updated_at = commentHashMap.get("updated_at");
                                        }
                                        String user_id = "";
                                        if(commentHashMap.containsKey("updated_by")){
                                            user_id = commentHashMap.get("updated_by");
                                        }
                                        String comment_updated_by = db.getUserFullName(user_id);
                                        String comment_timeAgo = Utils.GetRelativeTimeSpanToString(comment_updated_at, getActivity());
                                        String txt_view_label = txt_view.getTag(R.id.display_label).toString();

                                        // The label gets " *" when the Quotationedit form marks
                                        // this field as required.
                                        String CommentText = "<small>"+(db.getQueryResult("Quotationedit","required", LinearLayout_field_name).equals("1") ? "<font color='#a9a9a9'>"+txt_view_label+" *</font>" : "<font color='#a9a9a9'>"+txt_view_label+"</font>") + "</small> <br /> " +
                                                comment_txt + "<br /> " + "Commented by: <b>" + comment_updated_by + "</b> at <b>" + comment_timeAgo + "</b>" +
                                                "<br /> <b> Add/View " + LabelName + "</b>";

                                        Spanned ss = Html.fromHtml(CommentText);

                                        txt_view.setText(ss);

                                        IconicsDrawable iconicsDrawable = new IconicsDrawable(getActivity())
                                                .icon(CommunityMaterial.Icon.cmd_comment_plus_outline)
                                                .sizeDp(28)
                                                .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
                                        txt_view.setCompoundDrawablesWithIntrinsicBounds(null, null, iconicsDrawable, null);
                                        txt_view.setCompoundDrawablePadding(4);

                                        if(textInputLayout !=null && textInputLayout.getEditText()!=null){
                                            IconicsDrawable editIconicsDrawable = new IconicsDrawable(getActivity())
                                                    .icon(CommunityMaterial.Icon.cmd_comment_plus_outline)
                                                    .sizeDp(28)
                                                    .colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
                                            textInputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, editIconicsDrawable, null);
                                            textInputLayout.getEditText().setCompoundDrawablePadding(6);
                                        }

                                        // opens the field so that a new comment can be entered
                                        txt_view.setOnClickListener(v -> {
                                            textInputLayout.setHint(LabelName);
                                            txt_view.setVisibility(View.GONE);
                                            textInputLayout.setVisibility(View.VISIBLE);
                                        });
                                        // Tapping the input, like tapping the summary, shows the
                                        // input with the label as its hint and hides the summary.
                                        textInputLayout.getEditText().setOnClickListener(v -> {
                                            textInputLayout.setHint(LabelName);
                                            txt_view.setVisibility(View.GONE);
                                            textInputLayout.setVisibility(View.VISIBLE);
                                        });
                                    }
                                    else {
                                        // With no stored comment, the plain multi-line input is
                                        // shown.
                                        txt_view.setVisibility(View.GONE);
                                        textInputLayout.setVisibility(View.VISIBLE);
                                        textInputLayout.getEditText().setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                        textInputLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);



                                    }

                                }


                            }


                            break;

                        default:
                            if(isMappingRecord || Type.equals("EDIT_RECORD")) {
                                if (!LinearLayout_field_name.equals("team_set_id0") && map_Records.size() > 0) {
                                    if (LinearLayout_view_type.equals("multi-email") || LinearLayout_view_type.equals("multi-address") || LinearLayout_view_type.equals("multi-phone")) {

                                        // Tells the multi-field loader whether this is a mapped or
                                        // an edited quotation.
                                        String relatedModuleName = (isMappingRecord) ? "RELATE_RECORD:Quotation" : "EDIT_RECORD:Quotation";

                                        HashMap<String, Object> map = map_Records.get(0);
                                        if (LinearLayout_view_type.equals("multi-phone")) {



                                            String phone_json ="";
                                            if(map.containsKey("phone_json")) {
                                                phone_json = map.get("phone_json").toString();
                                            }
                                            // The phone and email lists are rebuilt from the first
                                            // record's JSON, and an absent key gives an empty
                                            // string. The address list is passed as it stands.
                                            ArrayhashMapPhoneEdit = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(phone_json, "", getActivity());
                                        } else if (LinearLayout_view_type.equals("multi-email")) {
                                            String email_json ="";
                                            if(map.containsKey("email_json")) {
                                                email_json = map.get("email_json").toString();
                                            }
                                            ArrayhashMapEmailEdit = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(email_json, "", getActivity());
                                        }

                                        // The whole flattened view list is passed along with this
                                        // row.
                                        Get_MultiField_Value_From_Detail_API(LinearLayout_view_type, linearLayout, ArrayhashMapEmailEdit, ArrayhashMapPhoneEdit, ArrayhashMapAddressEdit, map_Records, isMappingRecord, map_Data, relatedModuleName, allViewsFlattenList);
                                    }
                                }
                            }

                            break;

                    }


                }
            }

            // Copied to a final variable so that the delayed lambda can capture it.
            final List<View> allViewsList = allViewsFlattenList;


            // Team data is applied after all other fields, and only when the record has a
            // non-empty team_set_id.
            if(records_team_set_idValue!=null && !records_team_set_idValue.equals("")) {

                SetTeamData(map_Records, parentField, isMappingRecord, map_Data);

            }

            if (map_Records.size() > 0) {

                // This second pass runs once, 1000 ms after the main loop, on the Looper of the
                // calling thread. The method must therefore be called on a thread that has one,
                // normally the main thread. It fills the three description editors that the main
                // loop skips, and it may lock the account field.
                new Handler().postDelayed(() -> {

                    for (View view : allViewsList) {
                        String viewName = Utils.getClassName(view.getClass());
                        if (viewName.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearLayout = (LinearLayout) view;
                            String LinearLayout_field_name = linearLayout.getTag(R.id.name).toString();

                            // && binds tighter than ||, so the null test on child 0 guards only
                            // terms_n_conditions_description. For payment_terms_description and
                            // bank_details_description, the instanceof test below is what rejects
                            // a missing child, since instanceof is false for null.
                            if (linearLayout.getChildAt(0) != null && LinearLayout_field_name.equals("terms_n_conditions_description")
                                    || LinearLayout_field_name.equals("payment_terms_description")
                                    || LinearLayout_field_name.equals("bank_details_description")) {
                                if(linearLayout.getChildAt(0) instanceof RichEditor) {
                                    RichEditor mEditor = (RichEditor) linearLayout.getChildAt(0);
                                    TextView txt_count_description_ = (TextView) linearLayout.getChildAt(2);
                                    String get_data = GetMapRecords(map_Records, LinearLayout_field_name);
                                    mEditor.setHtml(get_data);
                                    if(get_data!= null ){
                                        txt_count_description_.setText("Characters : "+get_data.length());
                                    }

                                }
                            }
                        } else if (viewName.equalsIgnoreCase("TextInputLayout")) {

                            TextInputLayout txt_input_layout = (TextInputLayout) view;

                            if (txt_input_layout.getEditText() != null) {
                                String txt_input_view_type = txt_input_layout.getEditText().getTag(R.id.view_type).toString();
                                String txt_input_field_name = txt_input_layout.getEditText().getTag(R.id.name).toString();
                                // Here the tags are read from the inner EditText, not from the
                                // layout as in the main loop.
                                if (txt_input_field_name.equals("account_id") && txt_input_view_type != null && txt_input_view_type.equals("relate")) {

                                    String account_id = GetMapRecords(map_Records, "account_id");
                                    String opportunity_id = GetMapRecords(map_Records, "Opportunity_id");
                                    // The account box is disabled when the record has a non-empty
                                    // account_id and an Opportunity_id of exactly "".
                                    if (opportunity_id != null && opportunity_id.equals("") && account_id != null && !account_id.equals("")) {
                                        txt_input_layout.getEditText().setEnabled(false);
                                    }
                                }
                            }
                        }
                    }

                }, 1000);
            }
        }
    }
}
