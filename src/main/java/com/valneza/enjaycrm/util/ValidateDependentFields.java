/*
 * Drives field dependencies on dynamically built CRM forms: when a trigger field takes a value,
 * rules read from the DBDynamicForm store decide which other form views are shown, hidden, marked
 * required or refilled with drop-down choices. Views are matched to a field name through their
 * R.id.name tag, and a field's caption is the TextView tagged with the field name plus "_label".
 * CheckDependencyOnCreate and CheckDependencyOnDetailView are the entry points. The create path
 * runs through ValidateVisibility, SetSpinnerDomValues and SetFieldsRequired, then ends in
 * ValidateIfNoDependencyFound and HandleRequireFields, which hide and un-require whatever the
 * rules did not keep; hiding a spinner cascades through RemoveDependencyAndRequired. All methods
 * share the static db and myPreference fields, and two of them read db without fetching it first.
 */
package com.valneza.enjaycrm.util;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and works on the shared static fields, so an instance from getInstance
 * matters only because creating it fills those fields.
 */
public class ValidateDependentFields {
    /**
     * Created lazily by getInstance, which is the only place that assigns it; it is never cleared
     * afterwards.
     */
    public static ValidateDependentFields sInstance;
    /**
     * Shared form-metadata store. Most methods reassign it from their context on entry, but
     * RemoveDependencyAndRequired and ValidateIfNoDependencyFound read it as it stands, so
     * getInstance or another method must have set it before they run.
     */
    public static DBDynamicForm db;
    /**
     * Supplies the logged-in user id and the admin flag; CheckDependencyOnCreate refreshes it
     * before reading either value.
     */
    public static MySharedPreference myPreference;
    /**
     * The context argument is not kept, and the constructor does no work.
     */
    public ValidateDependentFields(Context context) {

    }
    /**
     * Creates the instance on the first call and fills db and myPreference from that first
     * context. Later calls return the same instance and leave both fields as they are, even when
     * they pass a different context.
     */
    public static ValidateDependentFields getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ValidateDependentFields(context);
            db= DBDynamicForm.getInstance(context);
            myPreference=MySharedPreference.getInstance(context);
        }
        return sInstance;
    }
    /**
     * Shows or hides each view whose R.id.name tag equals field_name, both trimmed, together with
     * its "_label" caption. Unlike ShowAndHideFields, it keeps entered text. A searchable spinner
     * gets extra work: showing it reloads its choices for the trigger layout_name at value
     * parent_key_value, and hiding it cascades through RemoveDependencyAndRequired to the
     * spinner's own dependents. module, layout_name and parent_key_value only matter for spinners.
     */
    public static void ValidateVisibility(Context context,String field_name,int visibility,List<View>views,String module,String layout_name,String parent_key_value){
        // Refreshed on each call because GetSpinnerDropDownVlaues and the hide cascade read the
        // shared store.
        db= DBDynamicForm.getInstance(context);
        for(View view:views){
            // Dispatch is on the class name string from Utils.getClassName, compared without
            // regard to case; a view whose name matches no branch is left untouched.
            String class_name = Utils.getClassName(view.getClass());
            if (class_name.equalsIgnoreCase("EditText")){
                EditText edit_text_field = (EditText) view;
                // getTag returns null when the tag is absent, and toString on null throws, so
                // every view of these kinds in the list is expected to carry R.id.name.
                String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                if(field_name.trim().equals(layout_view_name.trim())){
                    edit_text_field.setVisibility(visibility);
                }
            }else if(class_name.equalsIgnoreCase("TextView")){
                TextView textView = (TextView) view;
                String layout_view_name = textView.getTag(R.id.name).toString();
                // Caption naming rule: for a field tagged "city", the caption TextView is tagged
                // "city_label".
                String label_name = layout_view_name + "_label";
                if(field_name.trim().equals(layout_view_name.trim())){
                    textView.setVisibility(visibility);
                    // Second pass over the whole list to find the caption, so each match costs a
                    // full scan of views.
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("CustomSearchableSpinner")){
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                String layout_view_name = spinner.getTag(R.id.name).toString();
                // dom_name names the value list the spinner draws from. It is read before the name
                // comparison, so every spinner in the list needs this tag, not just the matched
                // one.
                String dom_name = spinner.getTag(R.id.dom_name).toString();
                String label_name = layout_view_name + "_label";
                if(field_name.trim().equals(layout_view_name.trim())){
                    spinner.setVisibility(visibility);
                    // Captures the current choice before the adapter is replaced so it can be
                    // restored afterwards; stays null when nothing is selected.
                    String selectedValue = spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : null;
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);
                            }
                        }
                    }
                    if(visibility==View.VISIBLE){
                        // Marks the spinner as filled by a parent drop-down. The tag is set on
                        // every show and is not removed when the spinner is hidden.
                        spinner.setTag(R.id.parent_dependent,"true");
                        // Choices come from the rule that links the trigger layout_name to this
                        // field, filtered by the trigger's value parent_key_value;
                        // GetSpinnerDropDownVlaues covers the case with no rule and the cases that
                        // give an empty list.
                        ArrayList<String> dropDownVlaues =  GetSpinnerDropDownVlaues(context,dom_name,module,field_name,layout_name,parent_key_value);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,dropDownVlaues);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        // Restores the earlier choice by label. Example: if "Pune" was selected
                        // and the new list is [Mumbai, Pune], position 1 is reselected. If the
                        // label is gone, or selectedValue is null, the adapter's default position
                        // stays.
                        for ( int i = 0; i < spinner.getCount(); i++) {
                            String spinnerData = spinner.getItemAtPosition(i).toString();
                            if (spinnerData.equals(selectedValue)) {
                                spinner.setSelection(i);
                                break;
                            }
                        }
                    }else {
                        // Hiding a spinner also hides and un-requires the fields that depend on
                        // it, so a hidden parent leaves no visible children behind.
                        RemoveDependencyAndRequired(context,views,module,field_name);
                    }
                }
            }else if (class_name.equalsIgnoreCase("CheckBox")){
                CheckBox cb = (CheckBox) view;
                String layout_view_name = cb.getTag(R.id.name).toString();
                // The view_type tag is read before the name comparison, so every CheckBox in the
                // list must carry it.
                String view_type = cb.getTag(R.id.view_type).toString();
                if(field_name.trim().equals(layout_view_name.trim())){
                    cb.setVisibility(visibility);
                    // A box is ticked only when it is shown and only for these four view types;
                    // hiding never unticks it.
                    if(visibility==View.VISIBLE) {
                        switch (view_type) {
                            case "comment":
                            case "multi-address":
                            case "multi-phone":
                            case "multi-email":
                                cb.setChecked(true);
                                break;
                        }
                    }
                }
            }else if (class_name.equalsIgnoreCase("TextInputLayout")){
                TextInputLayout textInputLayout = (TextInputLayout) view;
                // The name and view_type tags live on the inner EditText, not on the
                // TextInputLayout; a layout without an EditText is skipped.
                if(textInputLayout.getEditText()!=null) {
                    String layout_text_input_view_name = textInputLayout.getEditText().getTag(R.id.name).toString();
                    String view_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                    String label_name = layout_text_input_view_name + "_label";
                    if(field_name.trim().equals(layout_text_input_view_name.trim())){
                        textInputLayout.setVisibility(visibility);
                        for (View v : views) {
                            String name = Utils.getClassName(v.getClass());
                            if(name.equalsIgnoreCase("TextView")){
                                TextView tv = (TextView)v;
                                String layout_name_label = tv.getTag(R.id.name).toString();
                                if(label_name.equals(layout_name_label)){
                                    tv.setVisibility(visibility);
                                }
                            }else if(name.equalsIgnoreCase("ImageView")){
                                ImageView imageView = (ImageView)v;
                                String image_name = imageView.getTag(R.id.name).toString();
                                String delete_btn_name = layout_text_input_view_name.trim()+"_delete_button";
                                // Images are changed only when the field's view_type is "12"; for
                                // every other type they keep their visibility.
                                if(view_type.equals("12")){
                                    if(delete_btn_name.equals(image_name)){
                                        // The delete button is visible only when the request is
                                        // VISIBLE and the field holds non-empty text; every other
                                        // combination sets it to GONE.
                                        if(textInputLayout.getEditText().getText()!=null && !textInputLayout.getEditText().getText().toString().equals("")){
                                            if(visibility==View.VISIBLE){
                                                imageView.setVisibility(visibility);
                                            }else {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        }else {
                                            imageView.setVisibility(View.GONE);
                                        }
                                    }else if(imageView.getTag(R.id.name).equals("button_attachment")){
                                        imageView.setVisibility(visibility);
                                    }
                                }
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("LinearLayout")){
                LinearLayout linearLayout = (LinearLayout) view;
                String layout_ll_view_name = linearLayout.getTag(R.id.name).toString();
                String label_name = layout_ll_view_name + "_label";
                // A field built as a LinearLayout changes visibility together with its caption.
                if(field_name.trim().equals(layout_ll_view_name.trim())){
                    linearLayout.setVisibility(visibility);
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);

                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("ImageButton")){
                ImageButton imageButton = (ImageButton)view;
                String layout_view_name = imageButton.getTag(R.id.name).toString();
                // Image buttons have no caption, so only the button itself changes.
                if(field_name.trim().equals(layout_view_name.trim())) {
                    imageButton.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Applies the rules for trigger field_name at value field_value on a create or edit form.
     * Dependency rows are tried in order until one parses fully. Then every parent drop-down rule
     * of the trigger is applied. Finally, dependent fields that neither step made visible or
     * required are hidden and un-required. owner_id is compared with the logged-in user for fields
     * whose access is "owner_read_owner_write", and admins (IS_USER_ADMIN "1") skip that check. A
     * null name or value is treated as an empty string.
     */
    public static void CheckDependencyOnCreate(Context context,List<View>views,String module,String field_name,String field_value,String owner_id){
        myPreference =MySharedPreference.getInstance(context);
        db= DBDynamicForm.getInstance(context);
        // Both values are compared with equals below, so they must be present in the preferences
        // for the session.
        String loginUserId = myPreference.getData("LOGIN_USER_ID");
        String isAdmin = myPreference.getData("IS_USER_ADMIN");
        if(field_name==null){
            field_name = "";
        }
        if(field_value==null){
            field_value = "";
        }
        // Names shown during this call; ValidateIfNoDependencyFound hides each dependent field
        // missing from it.
        ArrayList<String> visibility_fieldset = new ArrayList<>();
        // Names made required during this call; HandleRequireFields un-requires each candidate
        // missing from it.
        ArrayList<String> fields_required = new ArrayList<>();
        // Fetched by the trigger name alone, without the value; used at the end to find the fields
        // to hide.
        ArrayList<String> fields = db.GetAllDependentFields(module,field_name.trim());
        // Rows fetched for this trigger and its trimmed value; each row holds the JSON lists
        // applied below.
        ArrayList<HashMap<String,String>> list = db.GetFieldDependencies(module,field_name.trim(),field_value.trim());
        if(!list.isEmpty()) {
            for (int x = 0; x < list.size(); x++) {
                boolean field_visibility = false;
                HashMap<String, String> dependency_values = list.get(x);
                // Passed on to ValidateVisibility as the trigger's name and value, so that
                // dependent spinners load the choices for this value.
                String layout_name = dependency_values.get("trigger_field_name");
                String parent_key_value = dependency_values.get("trigger_field_value");
                // validate_fields is a JSON array of objects with optional field_name and
                // visibility keys, e.g. [{"field_name":"city","visibility":true}]; fields_required
                // is a JSON array of field names.
                String validate_fields = dependency_values.get("validate_fields");
                String required_fields = dependency_values.get("fields_required");
                JSONArray validate_fields_array;
                JSONArray required_fields_ary;
                JSONObject validate_fields_object;
                String field_name_validate;
                int visibility = 0;
                try {
                    validate_fields_array = new JSONArray(validate_fields);
                    for (int i = 0; i < validate_fields_array.length(); i++) {
                        validate_fields_object = validate_fields_array.getJSONObject(i);
                        // A missing field_name leaves an empty name, which only matches a view
                        // whose name tag is also empty.
                        field_name_validate = "";
                        if (validate_fields_object.has("field_name")) {
                            field_name_validate = validate_fields_object.getString("field_name");
                        }
                        // A missing visibility key means the field is hidden.
                        field_visibility = false;
                        if (validate_fields_object.has("visibility")) {
                            field_visibility = validate_fields_object.getBoolean("visibility");
                        }
                        visibility = field_visibility ? 1 : 0;
                        // Access level stored for the target field. For non-admins, only an empty
                        // value or "owner_read_owner_write" leads to any visibility change.
                        String fieldAccess = db.getLayoutFieldAccess(module,field_name_validate);
                        if (visibility == 0) {
                            ValidateVisibility(context, field_name_validate, View.GONE, views, module, layout_name, parent_key_value);
                        } else {
                            // Access check for showing. Example: a non-admin with access
                            // "owner_read_owner_write" and owner_id "7" gets the field only when
                            // LOGIN_USER_ID is "7", and otherwise it is hidden. Any other
                            // non-empty access value does nothing here and the name is not
                            // recorded, so ValidateIfNoDependencyFound later hides it if it is a
                            // dependent field.
                            if (!isAdmin.equals("1")) {
                                if (!fieldAccess.equals("")) {
                                    if (fieldAccess.equals("owner_read_owner_write")) {
                                        if (!loginUserId.equals(owner_id)) {
                                            ValidateVisibility(context, field_name_validate, View.GONE, views, module, layout_name, parent_key_value);
                                        } else {
                                            visibility_fieldset.add(field_name_validate);
                                            ValidateVisibility(context, field_name_validate, View.VISIBLE, views, module, layout_name, parent_key_value);
                                        }
                                    }
                                } else {
                                    visibility_fieldset.add(field_name_validate);
                                    ValidateVisibility(context, field_name_validate, View.VISIBLE, views, module, layout_name, parent_key_value);
                                }
                            } else {
                                visibility_fieldset.add(field_name_validate);
                                ValidateVisibility(context, field_name_validate, View.VISIBLE, views, module, layout_name, parent_key_value);
                            }
                        }
                    }
                    // Required fields are parsed after the visibility loop. If this parse throws,
                    // the visibility changes already made stay in place and the catch moves on to
                    // the next row.
                    required_fields_ary = new JSONArray(required_fields);
                    for (int i = 0; i < required_fields_ary.length(); i++) {
                        String field = required_fields_ary.get(i).toString();
                        fields_required.add(field);
                        // Marks each listed field as required, both in the stored layout and in
                        // the view's label or hint.
                        SetFieldsRequired(context, module, field, 1, views);
                    }
                    // stop after the first dependency that was applied without errors
                    break;
                } catch (JSONException e) {
                    // A malformed row is skipped and the next fetched row is tried.
                    e.printStackTrace();
                }
            }
        }
        // Second source of rules: parent drop-down rows in which this trigger feeds a child
        // spinner. They run for every row, whether or not a dependency row was applied above.
        ArrayList<HashMap<String,String>> parent_drop_down = db.GetParentDropDowns(module,field_name.trim(),"");
        if(parent_drop_down.size()>0){
            for(HashMap<String,String> keyValue:parent_drop_down){
                // The child field; it is also the layout name handed to SetSpinnerDomValues.
                String field_name_drop_down_trigger = keyValue.get("dependent_field_name");
                String fieldAccess = db.getLayoutFieldAccess(module,field_name_drop_down_trigger);
                if(field_name_drop_down_trigger==null)
                {
                    field_name_drop_down_trigger="";
                }
                String layout_name = field_name_drop_down_trigger;
                // dependent_values maps each trigger value to the child's allowed keys. Example:
                // with {"IN":["MH","KA"],"US":["CA"]} and field_value "IN", the list is [MH, KA]
                // and the child is shown with those choices. With field_value "FR" the list is
                // empty and the child is hidden.
                String dependent_values=keyValue.get("dependent_values");
                if(dependent_values!=null) {
                    try {
                        JSONObject object = new JSONObject(dependent_values);
                        // With an empty object the body never runs, so the child keeps its current
                        // state and is not recorded as visible.
                        for (int i = 0; i < object.length(); i++) {
                            JSONArray jsonArray;
                            if(object.has(field_value.trim())) {
                                jsonArray = object.getJSONArray(field_value.trim());
                            }else{
                                jsonArray = new JSONArray();
                            }
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int a = 0; a < jsonArray.length(); a++) {
                                arrayList.add(jsonArray.getString(a));
                            }
                            // Same access check as for dependency rows. Non-admins see an
                            // owner-only child only when they own the record, and any other
                            // non-empty access value leaves the child untouched and unrecorded.
                            if (!arrayList.isEmpty()){
                                if (!isAdmin.equals("1")) {
                                    if (!fieldAccess.equals("")) {
                                        if (fieldAccess.equals("owner_read_owner_write")) {
                                            if (!loginUserId.equals(owner_id)) {
                                                SetSpinnerDomValues(context, layout_name, View.GONE, arrayList, views,module);
                                            } else {
                                                visibility_fieldset.add(layout_name);
                                                SetSpinnerDomValues(context, layout_name, View.VISIBLE, arrayList, views,module);
                                            }
                                        }
                                    } else {
                                        visibility_fieldset.add(layout_name);
                                        SetSpinnerDomValues(context, layout_name, View.VISIBLE, arrayList, views,module);
                                    }
                                } else {
                                    visibility_fieldset.add(layout_name);
                                    SetSpinnerDomValues(context, layout_name, View.VISIBLE, arrayList, views,module);
                                }
                            }else{
                                // No allowed keys for this value, so the child is hidden; this
                                // also cascades to the child's own dependents through
                                // RemoveDependencyAndRequired.
                                SetSpinnerDomValues(context, layout_name, View.GONE, arrayList, views,module);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed dependent_values also skips this row's required rules.
                        continue;
                    }
                }
                // fields_required maps a field name to the trigger values that make that field
                // required.
                String required_values = keyValue.get("fields_required");
                JSONObject field_ary_required;
                if(required_values!=null) {
                    try {
                        field_ary_required = new JSONObject(required_values);
                        for (int x = 0; x < field_ary_required.length(); x++) {
                            // Example: with {"city":["A","B"]} and field_value "B", "A" does not
                            // match and city is un-required; then "B" matches, so city is
                            // recorded, made required, and the scan of its values stops. With
                            // field_value "C", city is un-required twice and never recorded.
                            Iterator<String> sIterator = field_ary_required.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                JSONArray value = field_ary_required.getJSONArray(key);
                                for (int y = 0; y < value.length(); y++) {
                                    String field_value_dd = value.get(y).toString();
                                    if(field_value_dd==null){
                                        field_value_dd = "";
                                    }
                                    if(field_value_dd.trim().equals(field_value.trim())) {
                                        fields_required.add(key);
                                        SetFieldsRequired(context, module, key, 1, views);
                                        // The break only ends the scan of this key's values; later
                                        // keys are still checked.
                                        break;
                                    }else {
                                        SetFieldsRequired(context, module, key, 0, views);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed fields_required object stops this row's required rules at
                        // the point of failure, keeping changes already made.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs last so that it sees every name recorded by both rule sources above.
        ValidateIfNoDependencyFound(context,module,visibility_fieldset,fields,field_name.trim(),field_value.trim(),fields_required,views);
    }
    /**
     * Shows or hides the child field layout_name. When a searchable spinner is made visible, its
     * choices are replaced with the labels of the keys in arrayList, looked up in the dom list
     * named by the spinner's dom_name tag; keys without a label are dropped. Hiding a spinner
     * cascades through RemoveDependencyAndRequired. Other view kinds are handled as in
     * ValidateVisibility, except that check boxes are never ticked.
     */
    public static void SetSpinnerDomValues(Context context,String layout_name,int visibility,ArrayList<String>arrayList,List<View>views,String module){
        db= DBDynamicForm.getInstance(context);
        for(View view:views){
            String class_name = Utils.getClassName(view.getClass());
            if (class_name.equalsIgnoreCase("EditText")){
                EditText edit_text_field = (EditText) view;
                String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                if(layout_name.trim().equals(layout_view_name.trim())){
                    edit_text_field.setVisibility(visibility);
                }
            }else if(class_name.equalsIgnoreCase("TextView")){
                TextView textView = (TextView) view;
                String layout_view_name = textView.getTag(R.id.name).toString();
                String label_name = layout_view_name + "_label";
                if(layout_name.trim().equals(layout_view_name.trim())){
                    textView.setVisibility(visibility);
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("CustomSearchableSpinner")){
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                String layout_view_name = spinner.getTag(R.id.name).toString();
                String dom_name = spinner.getTag(R.id.dom_name).toString();
                String label_name = layout_view_name + "_label";
                if(layout_name.trim().equals(layout_view_name.trim())){
                    spinner.setVisibility(visibility);
                    // The current label is captured before the adapter changes so the choice can
                    // be restored afterwards.
                    String selectedValue = spinner.getSelectedItem().toString();
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);
                            }
                        }
                    }
                    if(visibility==View.VISIBLE){
                        spinner.setTag(R.id.parent_dependent,"true");
                        // Keyed by label, so keys sharing a label collapse into one entry, and
                        // insertion order follows arrayList. Example: keys [MH, KA] whose dom list
                        // entries are MH→Maharashtra and KA→Karnataka give [Maharashtra,
                        // Karnataka].
                        LinkedHashMap<String,String>sortedList = new LinkedHashMap<>();
                        // Without a usable dom_name ("" or "undefined") the spinner keeps its old
                        // adapter, although it has already been made visible above.
                        if(!dom_name.equals("")&&!dom_name.equals("undefined")){
                            HashMap<String, String> dom_list = db.getDomList(dom_name);
                            for(String s:arrayList){
                                String match_value = dom_list.get(s);
                                if(match_value!=null){
                                    sortedList.put(match_value,s);
                                }

                            }
                            Set<String> keys = sortedList.keySet();
                            ArrayList<String>values = new ArrayList<>(keys);
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,values);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            for ( int i = 0; i < spinner.getCount(); i++) {
                                String spinnerData = spinner.getItemAtPosition(i).toString();
                                if (spinnerData.equals(selectedValue)) {
                                    spinner.setSelection(i);
                                    break;
                                }
                            }
                        }

                    }else {
                        // Passes the child's name, so the child's own dependents are hidden and
                        // un-required.
                        RemoveDependencyAndRequired(context,views,module,layout_name);
                    }
                }
            }else if (class_name.equalsIgnoreCase("CheckBox")){
                CheckBox cb = (CheckBox) view;
                String layout_view_name = cb.getTag(R.id.name).toString();
                if(layout_name.trim().equals(layout_view_name.trim())){
                    cb.setVisibility(visibility);
                }
            }else if (class_name.equalsIgnoreCase("TextInputLayout")){
                TextInputLayout textInputLayout = (TextInputLayout) view;
                if(textInputLayout.getEditText()!=null) {
                    String layout_text_input_view_name = textInputLayout.getEditText().getTag(R.id.name).toString();
                    String view_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                    String label_name = layout_text_input_view_name + "_label";
                    if(layout_name.trim().equals(layout_text_input_view_name.trim())){
                        textInputLayout.setVisibility(visibility);
                        for (View v : views) {
                            String name = Utils.getClassName(v.getClass());
                            if(name.equalsIgnoreCase("TextView")){
                                TextView tv = (TextView)v;
                                String layout_name_label = tv.getTag(R.id.name).toString();
                                if(label_name.equals(layout_name_label)){
                                    tv.setVisibility(visibility);
                                }
                            }else if(name.equalsIgnoreCase("ImageView")){
                                ImageView imageView = (ImageView)v;
                                String image_name = imageView.getTag(R.id.name).toString();
                                String delete_btn_name = layout_text_input_view_name.trim()+"_delete_button";
                                if(view_type.equals("12")){
                                    if(delete_btn_name.equals(image_name)){
                                        if(textInputLayout.getEditText().getText()!=null && !textInputLayout.getEditText().getText().toString().equals("")){
                                            if(visibility==View.VISIBLE){
                                                imageView.setVisibility(visibility);
                                            }else {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        }else {
                                            imageView.setVisibility(View.GONE);
                                        }
                                    }else if(imageView.getTag(R.id.name).equals("button_attachment")){
                                        imageView.setVisibility(visibility);
                                    }
                                }
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("LinearLayout")){
                LinearLayout linearLayout = (LinearLayout) view;
                String layout_ll_view_name = linearLayout.getTag(R.id.name).toString();
                String label_name = layout_ll_view_name + "_label";
                if(layout_name.trim().equals(layout_ll_view_name.trim())){
                    linearLayout.setVisibility(visibility);
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("ImageButton")){
                ImageButton imageButton = (ImageButton)view;
                String layout_view_name = imageButton.getTag(R.id.name).toString();
                if(layout_name.trim().equals(layout_view_name.trim())) {
                    imageButton.setVisibility(visibility);
                }
            }
        }

    }
    /**
     * Un-requires each candidate in fields_required_fields that is not in fields_required and
     * leaves recorded ones untouched. Example: candidates [city, zip, city] with recorded [city]
     * call SetFieldsRequired with flag 0 for zip only. A candidate that appears twice and is not
     * recorded is processed twice.
     */
    public static void HandleRequireFields(Context context, ArrayList<String> fields_required, ArrayList<String> fields_required_fields, String module, List<View> views){

        db=DBDynamicForm.getInstance(context);
        if(!fields_required_fields.isEmpty()){
            for(String element:fields_required_fields) {
                // A null candidate becomes "" and is un-required unless "" was recorded.
                if(element==null){
                    element ="";
                }
                if (!fields_required.contains(element)) {
                    SetFieldsRequired(context,module,element,0,views);
                }
            }

        }
    }
    /**
     * Clean-up step at the end of CheckDependencyOnCreate. It hides and un-requires each dependent
     * field of field_name that was not recorded as visible, then un-requires each candidate
     * required field that was not recorded as required. It reads the shared db without refreshing
     * it, so it relies on an earlier assignment.
     */
    public static void ValidateIfNoDependencyFound(Context context, String module, ArrayList<String> visibility_array, ArrayList<String> dependent_fields, String field_name, String field_value, ArrayList<String> fields_required, List<View>views){
        // Candidate required fields: those fetched for the drop-down rules with the trigger's name
        // and value, appended to those fetched for the trigger's dependency rows by name alone.
        ArrayList<String> field_sh2o = db.GetAllDropDownFieldsRequired(module, field_name.trim(), field_value.trim());
        ArrayList<String> fields_required_fields = db.GetAllDependenciesFieldsRequired(module,field_name.trim());
        fields_required_fields.addAll(field_sh2o);
        if(!dependent_fields.isEmpty()){
            int len = dependent_fields.size();
            for(int i=0;i<len;i++) {
                String array_fields = dependent_fields.get(i);
                if(array_fields==null){
                    array_fields ="";
                }
                // The trigger itself is never hidden, even if it is listed among its own
                // dependents.
                if (!array_fields.trim().equals(field_name.trim())) {
                    if(!visibility_array.contains(array_fields)) {
                        // ShowAndHideFields also clears matching EditTexts, so a hidden field
                        // loses its entry.
                        ShowAndHideFields(context,array_fields,View.GONE,views);
                        SetFieldsRequired(context,module,array_fields,0,views);
                    }
                }
            }
        }
        HandleRequireFields(context, fields_required, fields_required_fields, module, views);
    }
    /**
     * Read-only counterpart of the create path. It shows or hides the dependents of field_name for
     * value field_value through ShowAndHideFields only, with no access checks, no required marking
     * and no spinner reload. Every fetched dependency row is applied, not just the first. Parent
     * drop-down children are shown when the value maps to at least one allowed key.
     */
    public static void CheckDependencyOnDetailView(Context context,String module,String field_name,String field_value,List<View>views){
        db= DBDynamicForm.getInstance(context);
        if(field_name==null){
            field_name = "";
        }
        if(field_value==null){
            field_value = "";
        }
        ArrayList<HashMap<String,String>> list = db.GetFieldDependencies(module,field_name.trim(),field_value.trim());
        ArrayList<String> fields = db.GetAllDependentFields(module,field_name.trim());
        if(list.size()>0) {
            for (int x = 0; x < list.size(); x++) {
                HashMap<String, String> dependency_values = list.get(x);
                // Kept per row: each row hides the dependents it did not show, so when two rows
                // are fetched the second can hide a field that the first showed.
                ArrayList<String> visibility_array = new ArrayList<>();
                String validate_fields = dependency_values.get("validate_fields");
                JSONArray validate_fields_array;
                JSONObject validate_fields_object;
                String field_name_validate;
                int visibility ;
                try {
                    validate_fields_array = new JSONArray(validate_fields);
                    for (int i = 0; i < validate_fields_array.length(); i++) {
                        validate_fields_object = validate_fields_array.getJSONObject(i);
                        field_name_validate = "";
                        if (validate_fields_object.has("field_name")) {
                            field_name_validate = validate_fields_object.getString("field_name");
                        }
                        boolean field_visibility = false;
                        if (validate_fields_object.has("visibility")) {
                            field_visibility = validate_fields_object.getBoolean("visibility");
                        }
                        visibility = field_visibility ? 1 : 0;
                        if (visibility == 0) {
                            ShowAndHideFields(context, field_name_validate, View.GONE, views);
                        } else {
                            visibility_array.add(field_name_validate);
                            ShowAndHideFields(context, field_name_validate, View.VISIBLE, views);
                        }
                    }
                } catch (JSONException e) {
                    // A row that fails part-way still runs the hide pass below, using whatever it
                    // had shown before the error.
                    e.printStackTrace();
                }
                // Hide pass after each row: dependents other than the trigger that this row did
                // not show are hidden.
                if (!fields.isEmpty()) {
                    int len = fields.size();
                    for (int i = 0; i < len; i++) {
                        String array_fields = fields.get(i);
                        if(array_fields==null){
                            array_fields = "";
                        }
                        if (!array_fields.trim().equals(field_name.trim())) {
                            if (!visibility_array.contains(array_fields)) {
                                ShowAndHideFields(context,array_fields,View.GONE, views);
                            }
                        }
                    }
                }
            }
        }else{
            // No row was fetched for this value, so every dependent field except the trigger is
            // hidden.
            if(!fields.isEmpty()) {
                int len = fields.size();
                for(int i=0;i<len;i++) {
                    String array_fields = fields.get(i);
                    if(array_fields==null){
                        array_fields = "";
                    }
                    if (!array_fields.trim().equals(field_name.trim())) {
                        ShowAndHideFields(context, array_fields,View.GONE, views);
                    }
                }

            }
        }
        // Visibility only; the child's choices are not changed here.
        ArrayList<HashMap<String, String>> parent_drop_downs = db.GetParentDropDowns(module, field_name.trim(), "");
        if (parent_drop_downs.size() > 0) {
            for (HashMap<String, String> keyValue : parent_drop_downs) {
                String dependent_values=keyValue.get("dependent_values");
                String layout_name = keyValue.get("dependent_field_name");
                if(dependent_values!=null) {
                    try {
                        JSONObject object = new JSONObject(dependent_values);
                        for (int i = 0; i < object.length(); i++) {
                            JSONArray jsonArray;
                            if(object.has(field_value.trim())) {
                                jsonArray = object.getJSONArray(field_value.trim());
                            }else{
                                jsonArray = new JSONArray();
                            }
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int a = 0; a < jsonArray.length(); a++) {
                                arrayList.add(jsonArray.getString(a));
                            }
                            // Shown when the trigger value lists at least one key and hidden
                            // otherwise; an empty dependent_values object leaves the child as it
                            // is.
                            if (!arrayList.isEmpty()) {
                                ShowAndHideFields(context, layout_name, View.VISIBLE, views);
                            } else {
                                ShowAndHideFields(context, layout_name, View.GONE, views);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Sets the visibility of the views named field_name and of their captions. Names are compared
     * exactly, without trimming, except for searchable spinners. EditTexts also have their text
     * cleared on both show and hide. Spinner choices and delete or attachment images are not
     * touched.
     */
    public static void ShowAndHideFields(Context context,String field_name,int visibility,List<View>views){
        for(View view:views){
            String class_name = Utils.getClassName(view.getClass());
            if (class_name.equalsIgnoreCase("EditText")){
                EditText edit_text_field = (EditText) view;
                String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                if(field_name.equals(layout_view_name)){
                    // The text is cleared whichever way the visibility changes, so showing a field
                    // also empties it.
                    edit_text_field.setText("");
                    edit_text_field.setVisibility(visibility);
                }
            }else if(class_name.equalsIgnoreCase("TextView")){
                TextView textView = (TextView) view;
                String layout_view_name = textView.getTag(R.id.name).toString();
                String label_name = layout_view_name + "_label";
                if(field_name.equals(layout_view_name)){
                    textView.setVisibility(visibility);
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            String display_label = String.valueOf(tv.getTag(R.id.display_label));
                            // The caption's own tag is trimmed before the comparison here, while
                            // the field name is not.
                            if(label_name.equals(layout_name_label.trim())){
                                tv.setVisibility(visibility);
                            }
                        }else if(name.equalsIgnoreCase("View")){
                            String view_tag_name = v.getTag(R.id.name).toString();
                            if(field_name.equals(view_tag_name)) {
                                v.setVisibility(visibility);
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("CustomSearchableSpinner")){
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                String layout_view_name = spinner.getTag(R.id.name).toString();
                String label_name = layout_view_name + "_label";
                if(field_name.trim().equals(layout_view_name.trim())){
                    spinner.setVisibility(visibility);
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);
                            }
                        }
                    }
                }
            }else if (class_name.equalsIgnoreCase("CheckBox")){
                CheckBox cb = (CheckBox) view;
                String layout_view_name = cb.getTag(R.id.name).toString();
                // Check boxes keep their checked state; only their visibility changes.
                if(field_name.equals(layout_view_name)){
                    cb.setVisibility(visibility);
                }
            }else if (class_name.equalsIgnoreCase("TextInputLayout")){
                TextInputLayout textInputLayout = (TextInputLayout) view;
                if(textInputLayout.getEditText()!=null) {
                    String layout_text_input_view_name = textInputLayout.getEditText().getTag(R.id.name).toString();
                    String view_type = textInputLayout.getEditText().getTag(R.id.view_type).toString();
                    String label_name = layout_text_input_view_name + "_label";
                    // As elsewhere, the name tag comes from the inner EditText; only the layout
                    // and its caption change.
                    if(field_name.equals(layout_text_input_view_name)){
                        textInputLayout.setVisibility(visibility);
                        for (View v : views) {
                            String name = Utils.getClassName(v.getClass());
                            if(name.equalsIgnoreCase("TextView")){
                                TextView tv = (TextView)v;
                                String layout_name_label = tv.getTag(R.id.name).toString();
                                if(label_name.equals(layout_name_label)){
                                    tv.setVisibility(visibility);
                                }
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("LinearLayout")){
                LinearLayout linearLayout = (LinearLayout) view;
                String layout_ll_view_name = linearLayout.getTag(R.id.name).toString();
                String label_name = layout_ll_view_name + "_label";
                if(field_name.equals(layout_ll_view_name)){
                    linearLayout.setVisibility(visibility);
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                tv.setVisibility(visibility);
                            }
                        }
                    }
                }else{
                    label_name=field_name+"_label";
                    if(label_name.equals(layout_ll_view_name)) {
                        linearLayout.setVisibility(visibility);
                        for (View v : views) {
                            String name = Utils.getClassName(v.getClass());
                            if (name.equalsIgnoreCase("TextView")) {
                                TextView tv = (TextView) v;
                                String layout_name_label = tv.getTag(R.id.name).toString();
                                if ((layout_ll_view_name + "_label").equals(layout_name_label)) {
                                    tv.setVisibility(visibility);
                                }
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("ImageButton")){
                ImageButton imageButton = (ImageButton)view;
                String layout_view_name = imageButton.getTag(R.id.name).toString();
                if(field_name.equals(layout_view_name)) {
                    imageButton.setVisibility(visibility);
                }
            }
        }
    }
    /**
     * Builds the label list for a dependent spinner. If parent drop-down rules link the trigger
     * layout_fields_spinner to field_name, the first rule whose JSON parses and is non-empty
     * supplies the keys listed for parent_key_value, and their labels are returned. If no rule is
     * fetched, every label of the dom list is returned. The result is empty when the dom name is
     * "" or "undefined", when the value lists nothing, or when every rule is empty or malformed.
     */
    public static ArrayList<String> GetSpinnerDropDownVlaues(Context context, String dom_name, String module, String field_name, String layout_fields_spinner, String parent_key_value){
        db=DBDynamicForm.getInstance(context);
        if(field_name==null){
            field_name = "";
        }
        if(layout_fields_spinner==null)
        {
            layout_fields_spinner = "";
        }
        if(parent_key_value==null){
            parent_key_value = "";
        }

        // Here the third argument is the child field name, whereas the other callers in this class
        // pass an empty string there.
        ArrayList<HashMap<String,String>> parent_drop_down = db.GetParentDropDowns(module,layout_fields_spinner.trim(),field_name.trim());
        if(parent_drop_down.size()>0){
            for(HashMap<String,String> keyValue:parent_drop_down){
                String dependent_values=keyValue.get("dependent_values");
                try {
                    JSONObject object = new JSONObject(dependent_values);
                    // An empty object falls through to the next rule instead of returning.
                    if (object.length() > 0) {
                        JSONArray jsonArray;
                        if(object.has(parent_key_value.trim())) {
                            jsonArray = object.getJSONArray(parent_key_value.trim());
                        }else{
                            jsonArray = new JSONArray();
                        }
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int a = 0; a < jsonArray.length(); a++) {
                            arrayList.add(jsonArray.getString(a));
                        }
                        // Example: parent_key_value "IN" with {"IN":["MH","KA","XX"]}, and a dom
                        // list that holds MH and KA but not XX, gives the labels of MH and KA in
                        // that order; XX is dropped.
                        LinkedHashMap<String,String>sortedList = new LinkedHashMap<>();
                        if(!dom_name.equals("")&&!dom_name.equals("undefined")){
                            HashMap<String, String> dom_list = db.getDomList(dom_name);
                            for(String s:arrayList){
                                String match_value = dom_list.get(s);
                                if(match_value!=null){
                                    sortedList.put(match_value,s);
                                }
                            }
                        }

                        Set<String> keys = sortedList.keySet();
                        // Returns from inside the loop, so once one rule yields a result, later
                        // rules are never consulted.
                        return new ArrayList<>(keys);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
           // Reached only when every fetched rule is empty or fails to parse.
           return new ArrayList<>();
        }else {

            ArrayList<String>arrayList = new ArrayList<>();
            if(!dom_name.equals("")&&!dom_name.equals("undefined")){
                HashMap<String, String> dom_list = db.getDomList(dom_name);
                // No rule restricts this field, so all labels are offered, in the iteration order
                // of the HashMap returned by getDomList.
                arrayList = new ArrayList<>(dom_list.values());
            }
            return new ArrayList<>(arrayList);
        }
    }
    /**
     * Marks field_name as required (flag 1) or not required (flag 0) in two places: the stored
     * layout row, and the on-screen hint or caption. A required field gets " *" after its display
     * label, e.g. "Email" becomes "Email *". Callers in this class pass only 0 and 1.
     */
    public static void SetFieldsRequired(Context context, String module, String field_name, int flag, List<View>views){
        db= DBDynamicForm.getInstance(context);
        // Looks up the field's stored layout row by name; an empty map means nothing is written to
        // the store, but the views are still updated below.
        HashMap<String, Object> hashMap = db.getLayoutFieldType(module, field_name, "name");
        // With flag 0 the row is written back with the required value it already had; with flag 1
        // that value becomes "1". The other columns are copied as read, and any missing key
        // becomes an empty string.
        if (flag==0) {
            if (hashMap.size() > 0) {
                String name_temp = "";
                String type = "";
                String display_label = "";
                String module_temp = "";
                String required = "";
                if (hashMap.containsKey("name")) {
                    name_temp = hashMap.get("name").toString();
                }
                if (hashMap.containsKey("type")) {
                    type = hashMap.get("type").toString();
                }
                if (hashMap.containsKey("display_label")) {
                    display_label = hashMap.get("display_label").toString();
                }
                if (hashMap.containsKey("required")) {
                    required = hashMap.get("required").toString();
                }
                if (hashMap.containsKey("module")) {
                    module_temp = hashMap.get("module").toString();
                }
                db.insertCreateLayout(type, name_temp, display_label, required, module_temp, "", "");
            }
        }else {
            if (hashMap.size() > 0) {
                String name_temp = "";
                String type = "";
                String display_label = "";
                String module_temp = "";
                String required = "";
                if (hashMap.containsKey("name")) {
                    name_temp = hashMap.get("name").toString();
                }
                if (hashMap.containsKey("type")) {
                    type = hashMap.get("type").toString();
                }
                if (hashMap.containsKey("display_label")) {
                    display_label = hashMap.get("display_label").toString();
                }
                if (hashMap.containsKey("required")) {
                    required = hashMap.get("required").toString();
                }
                if (hashMap.containsKey("module")) {
                    module_temp = hashMap.get("module").toString();
                }
                db.insertCreateLayout(type, name_temp, display_label, "1", module_temp, "", "");
            }
        }
        // Screen update: each matching view has its hint or text rebuilt from its
        // R.id.display_label tag and its error cleared, so a field that stops being required also
        // loses any error it was showing.
        for(View view:views){
            String class_name = Utils.getClassName(view.getClass());
            if (class_name.equalsIgnoreCase("EditText")){
                EditText edit_text_field = (EditText) view;
                String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                // Views without a display_label tag are skipped, because the label text is rebuilt
                // only from that tag.
                if(edit_text_field.getTag(R.id.display_label)!=null) {
                    String display_label = edit_text_field.getTag(R.id.display_label).toString();
                    if (field_name.equals(layout_view_name)) {
                        if (flag == 1) {
                            edit_text_field.setHint(display_label + " *");
                        }else {
                            edit_text_field.setHint(display_label);
                        }
                        edit_text_field.setError(null);
                    }
                }
            }else if(class_name.equalsIgnoreCase("TextView")){
                TextView textView = (TextView) view;
                String layout_view_name = textView.getTag(R.id.name).toString();
                if(textView.getTag(R.id.display_label)!=null) {
                    String display_label = textView.getTag(R.id.display_label).toString();
                    if (field_name.equals(layout_view_name)) {
                        if(flag ==1 ){
                            textView.setText(display_label+" *");
                        }else {
                            textView.setText(display_label);
                        }
                        textView.setError(null);
                    }else {
                        String label_name = field_name+"_label";
                        if(label_name.equals(layout_view_name.trim())){
                            if(flag ==1 ){
                                textView.setText(display_label+" *");
                            }else {
                                textView.setText(display_label);
                            }
                            textView.setError(null);
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("CustomSearchableSpinner")){
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                String layout_view_name = spinner.getTag(R.id.name).toString();
                String label_name = layout_view_name + "_label";
                // Spinners have no text of their own, so only their caption TextView is
                // relabelled.
                if(field_name.trim().equals(layout_view_name.trim())){
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(label_name.equals(layout_name_label)){
                                if(tv.getTag(R.id.display_label)!=null) {
                                    String display_label = tv.getTag(R.id.display_label).toString();
                                    if (flag == 1) {
                                        tv.setText(display_label + " *");
                                    }else {
                                        tv.setText(display_label);
                                    }
                                    tv.setError(null);
                                }
                            }
                        }
                    }
                }

            }else if (class_name.equalsIgnoreCase("CheckBox")){
                CheckBox cb = (CheckBox) view;
                String layout_view_name = cb.getTag(R.id.name).toString();
                if(cb.getTag(R.id.display_label)!=null && field_name.equals(layout_view_name)) {
                    String display_label = cb.getTag(R.id.display_label).toString();
                    if (flag == 1) {
                        cb.setText(display_label + " *");
                    } else {
                        cb.setText(display_label);
                    }
                    cb.setError(null);
                }
            }else if (class_name.equalsIgnoreCase("TextInputLayout")){
                TextInputLayout textInputLayout = (TextInputLayout) view;
                if(textInputLayout.getEditText()!=null) {
                    String layout_text_input_view_name = textInputLayout.getEditText().getTag(R.id.name).toString();
                    if(field_name.equals(layout_text_input_view_name)) {
                        // For a TextInputLayout the display_label tag is read from the outer
                        // layout, while the name tag comes from its EditText.
                        if (textInputLayout.getTag(R.id.display_label) != null) {
                            String display_label = textInputLayout.getTag(R.id.display_label).toString();
                            if (flag == 1) {
                                textInputLayout.setHint(display_label + " *");
                            } else {
                                textInputLayout.setHint(display_label);
                            }
                            textInputLayout.getEditText().setError(null);
                        }
                        for (View v : views) {
                            String name = Utils.getClassName(v.getClass());
                            if(name.equalsIgnoreCase("TextView")){
                                TextView tv = (TextView)v;
                                String layout_name_label = tv.getTag(R.id.name).toString();
                                if(tv.getTag(R.id.display_label)!=null) {
                                    String display_label = tv.getTag(R.id.display_label).toString();
                                    String label_name = layout_text_input_view_name + "_label";
                                    if (label_name.equals(layout_name_label)) {
                                        if (flag == 1) {
                                            tv.setText(display_label + " *");
                                        } else {
                                            tv.setText(display_label);
                                        }
                                        tv.setError(null);
                                    }
                                }
                            }
                        }
                    }
                }
            }else if(class_name.equalsIgnoreCase("LinearLayout")){
                LinearLayout linearLayout = (LinearLayout) view;
                String layout_ll_view_name = linearLayout.getTag(R.id.name).toString();
                // A LinearLayout named after the field is a composite field. The walk relabels its
                // caption, any EditText or TextInputLayout with the same name, and a
                // TextInputLayout nested three levels down inside this layout.
                if(field_name.equals(layout_ll_view_name)){
                    for(View v:views){
                        String name = Utils.getClassName(v.getClass());
                        if(name.equalsIgnoreCase("TextView")){
                            TextView tv = (TextView)v;
                            String layout_name_label = tv.getTag(R.id.name).toString();
                            if(tv.getTag(R.id.display_label)!=null) {
                                String display_label = tv.getTag(R.id.display_label).toString();
                                String label_name = layout_ll_view_name + "_label";
                                if (label_name.equals(layout_name_label)) {
                                    if (flag == 1) {
                                        tv.setText(display_label + " *");
                                    } else {
                                        tv.setText(display_label);
                                    }
                                    tv.setError(null);
                                }
                            }
                        }else if (name.equalsIgnoreCase("EditText")){
                            EditText edit_text_field = (EditText) v;
                            String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                            if(edit_text_field.getTag(R.id.display_label)!=null) {
                                String display_label = edit_text_field.getTag(R.id.display_label).toString();
                                if (field_name.equals(layout_view_name)) {
                                    if (flag == 1) {
                                        edit_text_field.setHint(display_label + " *");
                                    }else {
                                        edit_text_field.setHint(display_label);
                                    }
                                    edit_text_field.setError(null);
                                }
                            }
                        }else if (name.equalsIgnoreCase("TextInputLayout")){
                            TextInputLayout textInputLayout = (TextInputLayout) v;
                            if(textInputLayout.getEditText()!=null) {
                                String layout_text_input_view_name = textInputLayout.getEditText().getTag(R.id.name).toString();
                                if (field_name.equals(layout_text_input_view_name)) {
                                    if (textInputLayout.getTag(R.id.display_label) != null) {
                                        String display_label = textInputLayout.getTag(R.id.display_label).toString();
                                        if (flag == 1) {
                                            textInputLayout.setHint(display_label + " *");
                                        } else {
                                            textInputLayout.setHint(display_label);
                                        }
                                        textInputLayout.getEditText().setError(null);
                                    }
                                    for (View vx : views) {
                                        String name_vx = Utils.getClassName(vx.getClass());
                                        if(name_vx.equalsIgnoreCase("TextView")){
                                            TextView tv = (TextView)vx;
                                            String layout_name_label = tv.getTag(R.id.name).toString();
                                            if(tv.getTag(R.id.display_label)!=null) {
                                                String display_label = tv.getTag(R.id.display_label).toString();
                                                String label_name = layout_text_input_view_name + "_label";
                                                if (label_name.equals(layout_name_label)) {
                                                    if (flag == 1) {
                                                        tv.setText(display_label + " *");
                                                    } else {
                                                        tv.setText(display_label);
                                                    }
                                                    tv.setError(null);
                                                }
                                            }
                                        }else if (class_name.equalsIgnoreCase("EditText")){
                                            EditText edit_text_field = (EditText) view;
                                            String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                                            if(edit_text_field.getTag(R.id.display_label)!=null) {
                                                String display_label = edit_text_field.getTag(R.id.display_label).toString();
                                                if (field_name.equals(layout_view_name)) {
                                                    if (flag == 1) {
                                                        edit_text_field.setHint(display_label + " *");
                                                    }else {
                                                        edit_text_field.setHint(display_label);
                                                    }
                                                    edit_text_field.setError(null);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else if(name.equalsIgnoreCase("LinearLayout")){
                            // Runs once for each LinearLayout met in views and always inspects the
                            // matched field layout. It expects the first child, that child's first
                            // child, and that one's first child to be a LinearLayout, a
                            // LinearLayout and a TextInputLayout whose name tag equals the
                            // layout's name. Any cast or null failure in this walk is caught and
                            // printed, so the remaining views are still processed.
                            if (linearLayout.getChildCount() > 0) {
                                try {
                                    LinearLayout tempLayout = (LinearLayout) linearLayout.getChildAt(0);
                                    if (tempLayout != null && tempLayout.getChildCount() > 0) {
                                        LinearLayout tempLayoutChild = (LinearLayout) tempLayout.getChildAt(0);
                                        if (tempLayoutChild != null && tempLayoutChild.getChildCount() > 0) {
                                            TextInputLayout textInputLayout = (TextInputLayout) tempLayoutChild.getChildAt(0);
                                            if (textInputLayout.getTag(R.id.display_label) != null) {
                                                String display_label = textInputLayout.getTag(R.id.display_label).toString();
                                                String textInputLayName = textInputLayout.getTag(R.id.name).toString();
                                                if (textInputLayName.equals(layout_ll_view_name)) {
                                                    if (flag == 1) {
                                                        textInputLayout.setHint(display_label + " *");
                                                    } else {
                                                        textInputLayout.setHint(display_label);
                                                    }
                                                    textInputLayout.getEditText().setError(null);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }else{
                    // Layout that carries the caption name instead. For field "notes", a layout
                    // tagged "notes_label" has its TextView tagged "notes_label_label" relabelled,
                    // along with the EditTexts and TextInputLayouts named "notes".
                    String label_name = field_name+"_label";
                    if(label_name.equals(layout_ll_view_name)){
                        for(View v:views){
                            String name = Utils.getClassName(v.getClass());
                            if(name.equalsIgnoreCase("TextView")){
                                TextView tv = (TextView)v;
                                String layout_name_label = tv.getTag(R.id.name).toString();
                                if(tv.getTag(R.id.display_label)!=null) {
                                    String display_label = tv.getTag(R.id.display_label).toString();
                                    String label_name_inner = layout_ll_view_name + "_label";
                                    if (label_name_inner.equals(layout_name_label)) {
                                        if (flag == 1) {
                                            tv.setText(display_label + " *");
                                        } else {
                                            tv.setText(display_label);
                                        }
                                        tv.setError(null);
                                    }
                                }
                            }else if (name.equalsIgnoreCase("EditText")){
                                EditText edit_text_field = (EditText) v;
                                String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                                if(edit_text_field.getTag(R.id.display_label)!=null) {
                                    String display_label = edit_text_field.getTag(R.id.display_label).toString();
                                    if (field_name.equals(layout_view_name)) {
                                        if (flag == 1) {
                                            edit_text_field.setHint(display_label + " *");
                                        }else {
                                            edit_text_field.setHint(display_label);
                                        }
                                        edit_text_field.setError(null);
                                    }
                                }
                            }else if (name.equalsIgnoreCase("TextInputLayout")){
                                TextInputLayout textInputLayout = (TextInputLayout) v;
                                if(textInputLayout.getEditText()!=null) {
                                    String layout_text_input_view_name = textInputLayout.getEditText().getTag(R.id.name).toString();
                                    if (field_name.equals(layout_text_input_view_name)) {
                                        if (textInputLayout.getTag(R.id.display_label) != null) {
                                            String display_label = textInputLayout.getTag(R.id.display_label).toString();
                                            if (flag == 1) {
                                                textInputLayout.setHint(display_label + " *");
                                            } else {
                                                textInputLayout.setHint(display_label);
                                            }
                                            textInputLayout.getEditText().setError(null);
                                        }
                                        for (View vx : views) {
                                            String name_vx = Utils.getClassName(vx.getClass());
                                            if(name_vx.equalsIgnoreCase("TextView")){
                                                TextView tv = (TextView)vx;
                                                String layout_name_label = tv.getTag(R.id.name).toString();
                                                if(tv.getTag(R.id.display_label)!=null) {
                                                    String display_label = tv.getTag(R.id.display_label).toString();
                                                    String label_name_inner = layout_text_input_view_name + "_label";
                                                    if (label_name_inner.equals(layout_name_label)) {
                                                        if (flag == 1) {
                                                            tv.setText(display_label + " *");
                                                        } else {
                                                            tv.setText(display_label);
                                                        }
                                                        tv.setError(null);
                                                    }
                                                }
                                            }else if (class_name.equalsIgnoreCase("EditText")){
                                                EditText edit_text_field = (EditText) view;
                                                String layout_view_name = edit_text_field.getTag(R.id.name).toString();
                                                if(edit_text_field.getTag(R.id.display_label)!=null) {
                                                    String display_label = edit_text_field.getTag(R.id.display_label).toString();
                                                    if (field_name.equals(layout_view_name)) {
                                                        if (flag == 1) {
                                                            edit_text_field.setHint(display_label + " *");
                                                        }else {
                                                            edit_text_field.setHint(display_label);
                                                        }
                                                        edit_text_field.setError(null);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }else if(name.equalsIgnoreCase("LinearLayout")){
                                // The same three-level walk as above, applied to the caption-named
                                // layout.
                                if (linearLayout.getChildCount() > 0) {
                                    LinearLayout tempLayout = (LinearLayout) linearLayout.getChildAt(0);
                                    if (tempLayout != null && tempLayout.getChildCount() > 0) {
                                        LinearLayout tempLayoutChild = (LinearLayout) tempLayout.getChildAt(0);
                                        if (tempLayoutChild != null && tempLayoutChild.getChildCount() > 0) {
                                            TextInputLayout textInputLayout = (TextInputLayout) tempLayoutChild.getChildAt(0);
                                            if (textInputLayout.getTag(R.id.display_label) != null) {
                                                String display_label = textInputLayout.getTag(R.id.display_label).toString();
                                                String textInputLayName = textInputLayout.getTag(R.id.name).toString();
                                                if (textInputLayName.equals(layout_ll_view_name)) {
                                                    if (flag == 1) {
                                                        textInputLayout.setHint(display_label + " *");
                                                    } else {
                                                        textInputLayout.setHint(display_label);
                                                    }
                                                    textInputLayout.getEditText().setError(null);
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
    /**
     * Cascade used when a spinner is hidden. It hides each field that depends on field_name and
     * each child of the field's parent drop-down rules, then un-requires every field those rules
     * can require. It reads the shared db without refreshing it, so a caller must have assigned it
     * first, as ValidateVisibility and SetSpinnerDomValues do.
     */
    public static void RemoveDependencyAndRequired(Context context,List<View>views,String module,String field_name){

        if(field_name==null){
            field_name = "";
        }
        ArrayList<String> fields = db.GetAllDependentFields(module,field_name.trim());
        if(!fields.isEmpty()) {
            int len = fields.size();
            for(int i=0;i<len;i++){
                String element = fields.get(i);
                // Hiding goes through ShowAndHideFields, so dependent EditTexts are also emptied.
                ShowAndHideFields(context,element,View.GONE,views);
            }
        }
        ArrayList<HashMap<String,String>> parent_drop_down = db.GetParentDropDowns(module,field_name.trim(),"");
        if(parent_drop_down.size()>0){
            for(HashMap<String,String> keyValue:parent_drop_down){
                String field_name_drop_down_trigger = keyValue.get("dependent_field_name");
                if(field_name_drop_down_trigger==null)
                {
                    field_name_drop_down_trigger="";
                }
                // Children are hidden directly; this step does not go on to visit their own
                // dependents.
                ShowAndHideFields(context,field_name_drop_down_trigger,View.GONE,views);
            }
        }
        ArrayList<String> fields_required_fields = db.GetAllDependenciesFieldsRequired(module,field_name.trim());
        // Passes null as the value, where the create path passes the trigger's current value.
        ArrayList<String> field_sh2o = db.GetAllDropDownFieldsRequired(module, field_name.trim(),null);
        fields_required_fields.addAll(field_sh2o);
        // Nothing is recorded as required, so HandleRequireFields un-requires every candidate.
        ArrayList<String> fields_required = new ArrayList<>();
        HandleRequireFields(context, fields_required, fields_required_fields, module, views);
    }
}
