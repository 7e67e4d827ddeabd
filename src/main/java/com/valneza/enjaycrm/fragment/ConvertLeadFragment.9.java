package com.valneza.enjaycrm.fragment;
import android.text.Editable;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * The ConvertLeadFragment class provides methods for creating and collecting data from convert lead form. It contains methods for creating various UI views such as text views, buttons, relate
       views, etc., and methods for handling validation of the data entered in the form.
 */

public class ConvertLeadFragment extends Fragment {

    private LinearLayout.LayoutParams params;
    private LinearLayout linear_create;
    private String start_date, due_date, Module_key;
    private DBDynamicForm db;
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;
    private List<View> allViews;
    private CheckBox checkBox_main;
    private AwesomeValidation formValidation;
    MySharedPreference myPreference;
    private GetSaveData getsaveDataInterface;
    private Map<String, Object> name_value_list;
    private boolean RichEmprtyFlag;


    /**
     * Adds a label for a form field. The "_label" suffix is stripped to find the field's required
     * flag, and required fields get " *" appended. Tags keep the name, label, access and mapping
     * for later reading.
     */
    public void createTextView(String item_name, String display_label, String view, String mapping, String fieldAccess){

        TextView txtView = new TextView(getActivity());
        txtView.setId(View.generateViewId());
        String table_field = item_name.replace("_label", "");
        txtView.setTag(R.id.view_type,"0");
        if(db.getQueryResult(Module_key +"convert_lead", "required", table_field).equals("1")){
            String required_label = FromHtml.getText(display_label)+" *";
            txtView.setText(required_label);
        }else {
            txtView.setText(FromHtml.getText(display_label));
        }
        txtView.setPadding(10,0,0,0);
        txtView.setTextSize(12);
        txtView.setTag(R.id.name,item_name);
        txtView.setTag(R.id.display_label, display_label);
        txtView.setTag(R.id.fieldAccess, fieldAccess);
        txtView.setTag(R.id.mapping,mapping);
        allViews.add(txtView);
        this.linear_create.addView(txtView,params);

    }

    /**
     * Replaces the validator, discarding every rule added so far.
     */
    public void setFormValidationStyle(){
        this.formValidation = new AwesomeValidation(ValidationStyle.BASIC);
    }

    /**
     * Builds the request map from two view lists. allViews holds the convert-lead controls:
     * "_create" checkboxes, copy checkboxes and relate fields. editAllViews holds the new-record
     * form. Keys from the form are mostly prefixed with "<moduleName>_". validate() is applied
     * only when Required is "1".
     */
    public Map<String,Object> Get_Save_Data(String moduleName, List<View> editAllViews, List<View> allViews, String Required) {
        // A fresh validator is made for every call, so rules from a previous save never carry
        // over.
        setFormValidationStyle();
        Map<String, Object> name_value_list = new LinkedHashMap<>();

        boolean flag_data = false;
        if (allViews.size() > 0) {
            for (View view : allViews) {
                String class_name = Utils.getClassName(view.getClass());
                if (class_name.equalsIgnoreCase("CheckBox")) {
                    CheckBox checkBox = (CheckBox) view;
                    String checkBoxTag_createNew = checkBox.getTag(R.id.name).toString();

                    if (checkBoxTag_createNew.endsWith("_create")) {
                        checkBox_main = checkBox;
                        String value;
                        if (!checkBox.isChecked()) {
                            flag_data = true;
                            value = "off";
                        } else {
                            value = "on";
                        }

                        String main_Key = "";
                        // The key swaps the first two underscore parts of the tag and lowercases
                        // the result. For example, "Contacts_create" splits into ["Contacts",
                        // "create"] and becomes "create_contacts". Any further parts are dropped,
                        // and a tag without "_" gives an empty key.
                        if (checkBoxTag_createNew.contains("_")) {
                            String[] name = checkBoxTag_createNew.split("_");
                            main_Key = name[1] + "_" + name[0];
                        }
                        name_value_list.put(main_Key.toLowerCase(), value);

                    } else {

                        String checkBoxValue = (checkBox.isChecked()) ? "1" : "0";
                        String main_Key = moduleName + "_copy_" + checkBoxTag_createNew;
                        name_value_list.put(main_Key, checkBoxValue);
                    }
                } else if (flag_data && class_name.equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout textInputLayout = (TextInputLayout) view;
                    if (Objects.requireNonNull(textInputLayout.getEditText()).getTag(R.id.view_type).toString().equals("relate")) {
                        String relate_module = textInputLayout.getEditText().getTag(R.id.relate_module).toString();
                        String main_Key = "search_" + relate_module.toLowerCase();
                        String record_id_name = textInputLayout.getEditText().getText().toString();
                        String record_id = textInputLayout.getEditText().getTag(R.id.record_id).toString();
                        if (textInputLayout.getVisibility() == View.VISIBLE) {
                            name_value_list.put(main_Key + "_name", record_id_name);
                            name_value_list.put(main_Key, record_id);

                            boolean err_flag = false;
                            if (textInputLayout.getVisibility() == View.VISIBLE && Required.equals("1")) {
                                // A record id that is null, empty or the text "null" counts as
                                // missing.
                                if (record_id == null || record_id.equals("null") || record_id.isEmpty()) {
                                    textInputLayout.getEditText().setError(getString(R.string.err_required));
                                    err_flag = true;
                                }
                            }
                            if (!(record_id == null) && !(record_id.isEmpty()) && !(record_id.equals("null"))) {
                                textInputLayout.getEditText().setError(null);
                            }

                            // This is called once per visible relate field in the first pass.
                            getsaveDataInterface.CheckValidation(err_flag, moduleName);
                        }
                    }
                }
            }

        }

        // The full form is collected only when no "_create" checkbox was unchecked. It also needs
        // the create area to be visible and checkBox_main checked. checkBox_main holds the last
        // "_create" checkbox seen, which may come from an earlier call.
        if (!flag_data) {
            if (editAllViews.size() > 0) {
                if (linear_create.getVisibility() == View.VISIBLE && checkBox_main.isChecked()) {
                    String moduleName1 = moduleName + "_";

                    setFormValidationStyle();
                    ArrayList<Boolean> requiredFieldChecks = new ArrayList<>();
                    HashMap<String, Map<String, String>> related_modules = new HashMap<>();
                    ArrayList<String> requiredFields = new ArrayList<>();

                    String teams_set_id = "";
                    for (View view : editAllViews) {
                        String class_name = Utils.getClassName(view.getClass());
                        if (class_name.equalsIgnoreCase("EditText")) {
                            EditText editText = (EditText) view;
                            String tag = editText.getTag(R.id.name).toString();
                            String text = FromHtml.getText(editText.getText().toString());

                            // The account name EditText is never sent from this form.
                            if (editText.getVisibility() == View.VISIBLE && !tag.equals("account_name")) {
                                name_value_list.put(moduleName1 + tag, text);
                            }

                        } else if (class_name.equalsIgnoreCase("TextView")) {
                            TextView textView = (TextView) view;
                            String tag = textView.getTag(R.id.name).toString();
                            String view_type = textView.getTag(R.id.view_type).toString();
                            // Labels and multi-select displays are skipped here. Multi-select
                            // values are read from their LinearLayout.
                            if (!tag.endsWith("_label") && !view_type.equals("multi-select")) {
                                String text = FromHtml.getText(textView.getText().toString());
                                name_value_list.put(moduleName1 + tag, text);
                            }

                        } else if (class_name.equalsIgnoreCase("CustomSearchableSpinner")) {
                            CustomSearchableSpinner searchableSpinner = (CustomSearchableSpinner) view;
                            String tag = searchableSpinner.getTag(R.id.name).toString();
                            String dom_name = searchableSpinner.getTag(R.id.dom_name).toString();
                            String spinner_value = String.valueOf(searchableSpinner.getSelectedItem());
                            if (searchableSpinner.getVisibility() == View.VISIBLE) {
                                // The spinner shows a display value. It is mapped back to its
                                // dropdown key before being stored.
                                String getValueBasedOnDomKey = Utils.GetValueBasedOnDomKey(getActivity(), dom_name, spinner_value);
                                name_value_list.put((moduleName1 + tag), getValueBasedOnDomKey);
                                // Disabled spinners are stored but get no validation rule.
                                if (searchableSpinner.isEnabled()) {
                                    addFormValidation1(searchableSpinner, tag, moduleName, getValueBasedOnDomKey);
                                }
                            } else {
                                // A hidden spinner is stored with an empty value under the bare
                                // tag, without the module prefix.
                                name_value_list.put(tag, "");
                            }
                        }

                        else if (class_name.equalsIgnoreCase("CheckBox")) {
                            CheckBox checkBox = (CheckBox) view;
                            String tag = checkBox.getTag(R.id.name).toString();
                            String view_type = checkBox.getTag(R.id.view_type).toString();
                            String main_tag;
                            // Multi-email, multi-phone and multi-address checkboxes use
                            // "<module>_copy_<tag>". Comment checkboxes add an "s" to the tag. All
                            // other checkboxes use the normal "<module>_<tag>" key.
                            if (view_type.equals("multi-email") || view_type.equals("multi-phone") || view_type.equals("multi-address")) {
                                main_tag = moduleName + "_copy_" + tag;
                            } else if (view_type.equals("comment")) {
                                main_tag = moduleName + "_copy_" + tag + "s";
                            } else {
                                main_tag = moduleName1 + tag;
                            }

                            String checkBoxValue = (checkBox.isChecked()) ? "1" : "0";

                            name_value_list.put(main_tag, checkBoxValue);
                            // The required check is looked up with the full key, including the
                            // prefix or the copy form.
                            CheckFieldIsRequiredOrNot(main_tag, checkBoxValue, requiredFieldChecks, checkBox, requiredFields, moduleName);


                        } else if (class_name.equalsIgnoreCase("TextInputLayout")) {
                            String text = "";
                            TextInputLayout textInputLayout = (TextInputLayout) view;
                            String view_type = textInputLayout.getTag(R.id.view_type).toString();
                            String tag = textInputLayout.getTag(R.id.name).toString();
                            EditText editText = null;

                            switch (view_type) {
                                case "flex-relate":
                                case "relate":
                                    String relate_value = textInputLayout.getTag(R.id.relate).toString();
                                    String record_id1 = textInputLayout.getTag(R.id.record_id).toString();
                                    String relate_module = textInputLayout.getTag(R.id.relate_module).toString();
                                    // For relate fields the stored record id is what gets
                                    // validated, not the name shown in the box.
                                    text = record_id1;

                                    if (view_type.equals("flex-relate")) {
                                        editText = (EditText) Utils.Flex_Field_edt_return(textInputLayout, "Record");
                                        if (record_id1 != null && relate_module != null && !record_id1.equals("") && !relate_module.isEmpty()) {
                                            Map<String, String> name_value = new LinkedHashMap<>();
                                            name_value.put("moduleName", "" + relate_module);
                                            name_value.put("moduleId", "" + record_id1);
                                            // Only one "flex_relate" entry exists per result map.
                                            // A later flex-relate field overwrites an earlier one.
                                            name_value_list.put("flex_relate", name_value);
                                        }

                                    } else {
                                        editText = textInputLayout.getEditText();
                                        String tabName = textInputLayout.getEditText().getTag(R.id.table_name).toString();
                                        // A relate marked "default" stores its id under the bare
                                        // tag, without the module prefix. Other relates go through
                                        // related_modules.
                                        if (!relate_value.isEmpty() && relate_value.equals("default")) {
                                            name_value_list.put(tag, record_id1);
                                        } else if (!record_id1.isEmpty()) {
                                            Map<String, String> name_value1 = new LinkedHashMap<>();
                                            name_value1.put("id", "" + record_id1);
                                            name_value1.put("module_name", relate_module);
                                            name_value1.put("table_name", tabName);
                                            name_value1.put("current_module", moduleName);

                                            // The first relation stored for a tag wins, and later
                                            // ones for the same tag are ignored. The same
                                            // related_modules map object is stored under
                                            // "<module>_related_modules", so entries added later
                                            // also show up under that key.
                                            if (!related_modules.containsKey(tag)) {
                                                related_modules.put(tag, name_value1);
                                            }
                                            name_value_list.put((moduleName1 + "related_modules"), related_modules);
                                        }
                                    }
                                    break;
                                default:
                                    if (textInputLayout.getEditText() != null) {
                                        text = FromHtml.getText(textInputLayout.getEditText().getText().toString());
                                    }
                                    editText = textInputLayout.getEditText();
                                    if (textInputLayout.getVisibility() == View.VISIBLE) {
                                        name_value_list.put(moduleName1 + tag, text);
                                    }
                                    break;
                            }

                            if (editText.getVisibility() == View.VISIBLE) {
                                addFormValidation(editText, tag, text, view_type, moduleName);
                            }
                        } else if (class_name.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearLayout = (LinearLayout) view;
                            String tag = linearLayout.getTag(R.id.name).toString();
                            String view_type = linearLayout.getTag(R.id.view_type).toString();

                            switch (view_type) {
                                case "rich-text":
                                    RichEditor richEditor = (RichEditor) linearLayout.getChildAt(0);
                                    // Newlines become "<br />" before encoding. The HTML is then
                                    // sent as UTF-8 Base64. Base64.DEFAULT wraps lines, so the
                                    // result can contain newlines. Empty HTML is not stored but is
                                    // still validated.
                                    String getHtml = richEditor.getHtml().replaceAll("\n", "<br />");
                                    if (!getHtml.isEmpty()) {
                                        byte[] data = getHtml.getBytes(StandardCharsets.UTF_8);
                                        String saveiudata = Base64.encodeToString(data, Base64.DEFAULT);
                                        name_value_list.put((moduleName1 + tag), saveiudata);
                                    }
                                    // The flag is overwritten by every rich-text field. The value
                                    // left by the last one is what the final check reads.
                                    RichEmprtyFlag = addFormValidationView(richEditor, tag, getHtml, view_type, moduleName);
                                    break;
                                case "multi-select":
                                    StringBuilder old_value = new StringBuilder();
                                    // An empty record_id tag means nothing was selected, and the
                                    // empty string is stored. Selected display values are mapped
                                    // back to keys. The result goes under the bare tag.
                                    if (!linearLayout.getTag(R.id.record_id).equals("")) {
                                        String dom_name = linearLayout.getTag(R.id.dom_name).toString();
                                        String function = linearLayout.getTag(R.id.function).toString();
                                        String value = linearLayout.getTag(R.id.record_id).toString();
                                        old_value = Utils.GetMultiSelectKeyBasedOnValue(getActivity(), dom_name, value,function);
                                    }
                                    CheckFieldIsRequiredOrNot(tag, old_value.toString(),requiredFieldChecks,linearLayout,requiredFields,moduleName);
                                    name_value_list.put(tag, old_value.toString());
                                    break;
                                case "text-relationship":
                                    // Each row is expected to hold a checkbox at child 0, a
                                    // free-text input at child 1 and a relate input at child 2.
                                    // Checked rows store a relation. Unchecked rows store the
                                    // typed text as "<name>_name".
                                    int childCount = linearLayout.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        LinearLayout linearLayout1 = (LinearLayout) view;
                                        CheckBox checkBox = (CheckBox) linearLayout1.getChildAt(0);
                                        if (checkBox.isChecked()) {
                                            TextInputLayout inputLayout = (TextInputLayout) linearLayout1.getChildAt(2);
                                            String table_name = Objects.requireNonNull(inputLayout.getEditText()).getTag(R.id.table_name).toString();
                                            String name_relation = inputLayout.getEditText().getTag(R.id.name).toString();
                                            String record_id = inputLayout.getEditText().getTag(R.id.record_id).toString();
                                            String relate_module = inputLayout.getEditText().getTag(R.id.relate_module).toString();
                                            // Checked rows with no chosen record add nothing.
                                            if (record_id.isEmpty()) {
                                                continue;
                                            }
                                            Map<String, String> name_value1 = new LinkedHashMap<>();
                                            name_value1.put("id", "" + record_id);
                                            name_value1.put("module_name", relate_module);
                                            name_value1.put("table_name", table_name);
                                            name_value1.put("current_module", moduleName);

                                            if (!related_modules.containsKey(name_relation)) {
                                                related_modules.put(name_relation, name_value1);
                                            }
                                            name_value_list.put((moduleName1 + "related_modules"), related_modules);
                                        } else {
                                            TextInputLayout inputLayout = (TextInputLayout) linearLayout1.getChildAt(1);
                                            String inputlayout_name = "";
                                            if (inputLayout.getEditText() != null) {
                                                inputlayout_name = inputLayout.getEditText().getTag(R.id.name).toString();
                                            }
                                            String text_relation = FromHtml.getText(inputLayout.getEditText().getText().toString());
                                            if (!text_relation.isEmpty()) {
                                                name_value_list.put((inputlayout_name + "_name"), text_relation);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    // Each child is a team row whose input sits at index 1. The
                                    // primary team goes to the front of the comma list, and the
                                    // others are appended in order.
                                    if (tag.contains("team_set_id")) {
                                        if (linearLayout != null && linearLayout.getChildCount() > 0) {
                                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                                LinearLayout ll1 = (LinearLayout) linearLayout.getChildAt(i);

                                                TextInputLayout inputLayout1 = (TextInputLayout) ll1.getChildAt(1);
                                                String record_id = inputLayout1.getEditText().getTag(R.id.record_id).toString();
                                                boolean primary = false;
                                                if ((Boolean) inputLayout1.getEditText().getTag(R.id.primary) != null) {
                                                    primary = (boolean) inputLayout1.getEditText().getTag(R.id.primary);
                                                }
                                                try {
                                                    // Record ids that look like a JSON array keep only
                                                    // their last element. For example, ["t1","t2"]
                                                    // becomes "t2". If parsing fails, the raw text is
                                                    // kept as the id.
                                                    if (record_id.contains("[") && record_id.contains("]")) {
                                                        JSONArray jsonArray = new JSONArray(record_id);
                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                            record_id = jsonArray.getString(j);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The primary team is placed first in the list
                                                if (!primary) {
                                                    if (!teams_set_id.equals("")) {
                                                        teams_set_id = teams_set_id + "," + record_id;
                                                    } else {
                                                        teams_set_id = record_id;
                                                    }
                                                } else {
                                                    if (primary) {
                                                        if (!teams_set_id.equals("")) {
                                                            teams_set_id = record_id + "," + teams_set_id;
                                                        } else {
                                                            teams_set_id = record_id;
                                                        }
                                                    }
                                                }
                                                if (!teams_set_id.equals("")) {
                                                    name_value_list.put((moduleName1 + "teamsSet"), teams_set_id);
                                                }

                                            }
                                        }
                                        break;
                                    }
                                    TextInputLayout inputLayout1 = (TextInputLayout) linearLayout.getChildAt(0);
                                    Editable getText = null;
                                    Editable gettimetext = null;
                                    boolean datetime = false;
                                    String date_time_type = "";

                                    switch (view_type) {
                                        case "date":
                                            getText = Objects.requireNonNull(inputLayout1.getEditText()).getText();
                                            date_time_type = "date";
                                            break;
                                        case "time":
                                            gettimetext = inputLayout1.getEditText().getText();
                                            date_time_type = "time";
                                            break;
                                        case "datetime":
                                            TextInputLayout inputLayout2 = (TextInputLayout) linearLayout.getChildAt(1);
                                            getText = inputLayout1.getEditText().getText();
                                            gettimetext = inputLayout2.getEditText().getText();
                                            datetime = true;
                                            break;
                                    }

                                    // A missing date or time part becomes empty text. This lets
                                    // the datetime case always join them as "date time".
                                    if (getText == null) {
                                        getText = Editable.Factory.getInstance().newEditable("");
                                    }
                                    if (gettimetext == null) {
                                        gettimetext = Editable.Factory.getInstance().newEditable("");
                                    }

                                    String text_date = "";
                                    if (datetime) {
                                        getText = Editable.Factory.getInstance().newEditable(getText + " " + gettimetext);
                                        // The target pattern and zone are passed here: "yyyy-MM-dd
                                        // HH:mm:ss" in UTC for datetime, "yyyy-MM-dd" for date,
                                        // and "HH:mm:ss" for time.
                                        text_date = Utility.getDateTime(getActivity(), getText.toString(), "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                                    } else {
                                        if (date_time_type.equals("date")) {
                                            text_date = Utility.getDate(getActivity(), getText.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create");
                                        } else {
                                            text_date = Utility.getTime(getActivity(), gettimetext.toString(), "CRM_TIME_FORMAT", "HH:mm:ss", "Create");
                                        }
                                    }

                                    // A validation rule is added only when the converted value is
                                    // blank.
                                    if (text_date.trim().equals("")) {
                                        addFormValidation(inputLayout1.getEditText(), tag, text_date, view_type, moduleName);
                                    }

                                    // For these modules the start and end values are also kept in
                                    // fields, so the duration can be worked out after the loop.
                                    // These fields keep their values between calls.
                                    if (moduleName.equals("Meeting") || moduleName.equals("Call") || moduleName.equals("Message")) {
                                        switch (tag) {
                                            case "start_date":
                                                name_value_list.put(moduleName1 + tag, text_date);
                                                start_date = text_date;
                                                break;
                                            case "end_date":
                                                due_date = text_date;
                                                name_value_list.put(moduleName1 + tag, text_date);
                                                break;
                                            default:
                                                name_value_list.put(moduleName1 + tag, text_date);
                                                break;
                                        }
                                    } else {

                                        name_value_list.put(moduleName1 + tag, text_date);
                                    }

                                    break;
                            }
                        } else if (class_name.equalsIgnoreCase("Button")) {
                            Button btn_getFile = (Button) view;
                            String view_type = btn_getFile.getTag(R.id.view_type).toString();
                            String get_filename = btn_getFile.getTag(R.id.name).toString();

                            // For example, "filename_button" becomes the field "filename".
                            String field_name = get_filename.replace("_button", "");

                            ArrayList<Object> noteAttachment = new ArrayList<>();

                            // Each attachment carries its Base64 content when present and
                            // otherwise its fileId. The key is written even when the list is
                            // empty.
                            if (view_type.equals("file") || view_type.equals("custom-file")) {
                                if (ArrayMapNoteAttachment.size() > 0) {

                                    for (int i = 0; i < ArrayMapNoteAttachment.size(); i++) {
                                        HashMap<String, String> item = ArrayMapNoteAttachment.get(i);

                                        Map<String, String> fileAttachment = new LinkedHashMap<>();
                                        fileAttachment.put("filename", item.get("filename"));

                                        String base64_string = "";
                                        if (item.containsKey("base64_string")) {
                                            base64_string = item.get("base64_string");
                                        }

                                        if (base64_string != null && !base64_string.isEmpty()) {
                                            fileAttachment.put("base64_string", item.get("base64_string"));
                                        } else {
                                            fileAttachment.put("fileId", item.get("fileId"));
                                        }
                                        noteAttachment.add(fileAttachment);
                                    }
                                }
                                name_value_list.put((moduleName1 + field_name), noteAttachment);
                            }
                        }
                    }

                    /* Calculating number of hours and minutes based on start date and end date  for meeting and call module*/
                    if (start_date != null && due_date != null && !start_date.equals("null") && !due_date.equals("null")) {
                        getHoursMinutes(start_date, due_date);
                    }

                    // This checks for a bare "assigned_user_id" key. The fallback is the logged-in
                    // user's id, written under the module-prefixed key.
                    if (!name_value_list.containsKey("assigned_user_id")) {
                        name_value_list.put((moduleName1 + "assigned_user_id"), myPreference.getData("LOGIN_USER_ID"));
                    }

                    // When Required is not "1", no error is reported even if rules fail.
                    // CheckValidation is called once for the whole form.
                    boolean err_flag = false;
                    if (Required.equals("1")) {
                        if (!formValidation.validate() || RichEmprtyFlag) {
                            err_flag = true;
                        }
                    }
                    getsaveDataInterface.CheckValidation(err_flag, moduleName);

                }
            }
        }


        return name_value_list;
    }

    /**
     * Parses both "yyyy-MM-dd HH:mm:ss" strings in the device's default zone and writes into the
     * name_value_list field. If either parse fails, nothing is written. Seconds are truncated.
     * Example: 10:00:00 to 11:45:30 is 6330 s, which is 105 min, giving hours "1" and minutes
     * "45".
     */
    private void getHoursMinutes(String start, String end) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1;
        Date date2;
        try {
            date1 = simpleDateFormat.parse(start);
            date2 = simpleDateFormat.parse(end);
        } catch (ParseException e) {
            return;
        }


        long difference = date2.getTime() - date1.getTime();
        long totalSeconds = difference / 1000;

        // An end equal to or before the start gives 0 hours and 0 minutes, not negative values.
        if (totalSeconds <= 0) {
            name_value_list.put("duration_hours", "0");
            name_value_list.put("duration_minutes", "0");
            return;
        }

        long totalMinutes = totalSeconds / 60;

        int minutesPart = (int) (totalMinutes % 60);

        int hoursPart = (int) (totalMinutes / 60);

        name_value_list.put("duration_hours", String.valueOf(hoursPart));
        name_value_list.put("duration_minutes", String.valueOf(minutesPart));
    }

    /**
     * Reads the required flag from the Module_key form table. A required field fails when its
     * value is null or empty, or when it is a checkbox left at "0". Each failure records the
     * field's label and requests focus, so the last failing view keeps the focus. Fields that are
     * not required always add true.
     */
    private void CheckFieldIsRequiredOrNot(String fieldName, String value, ArrayList<Boolean> requiredFieldChecks, View view, ArrayList<String> requiredFields, String moduleName) {
        String required = db.getQueryResult(Module_key + "convert_lead", "required", fieldName);

        if (required.equals("1")) {
            String type = Utils.GetModuleNameBasedOnField(getActivity(), Module_key, fieldName, "name", "type");
            String label = Utils.GetModuleNameBasedOnField(getActivity(), Module_key, fieldName, "name", "display_label");
            if (value == null || value.isEmpty()) {
                requiredFieldChecks.add(false);
                requiredFields.add(label);
                view.requestFocus();
            } else {
                if (type.equals("checkbox") && value.equals("0")) {
                    requiredFieldChecks.add(false);
                    requiredFields.add(label);
                    view.requestFocus();

                } else {
                    requiredFieldChecks.add(true);
                }
            }


        } else {
            requiredFieldChecks.add(true);
        }

    }

    public void addFormValidation(EditText editText, String tag, String text, String view_type, String moduleName) {

        // clear() drops the rules added by earlier calls. The validate() call in Get_Save_Data
        // therefore sees only the rules set by the most recent call to this method. The required
        // flag is looked up under moduleName, not Module_key.
        formValidation.clear();
        String isRequired = db.getQueryResult(moduleName + "convert_lead", "required", tag);
        if (isRequired.equals("1")) {
            if (view_type.equals("email")) {
                formValidation.addValidation(getActivity(), editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (view_type.equals("phone")) {
                formValidation.addValidation(getActivity(), editText.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (tag.equals("website")) {
                formValidation.addValidation(getActivity(), editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }


            if (tag.equals("zipcode")) {
                formValidation.addValidation(getActivity(), editText.getId(), "\\d+", R.string.err_zipcode);
            }


            // Name fields are made single-line only when they are required.
            if (tag.equals("name") || tag.equals("first_name") || tag.equals("last_name")) {
                editText.setSingleLine(true);
            }

            if ("comment".equals(view_type)) {
                formValidation.addValidation(getActivity(), editText.getId(), "^\\\\s*", R.string.err_required);
            }
            // The character class matches any character, so this rule only demands a non-empty
            // value.
            formValidation.addValidation(getActivity(), editText.getId(), "[\\s*\\S*]+", R.string.err_required);
        }
        else {

                // Optional fields get format rules only when they hold text, so a blank optional
                // field always passes.
                if (text != null && !text.equals("")) {
                    if (tag.equals("name")) {
                        formValidation.addValidation(getActivity(), editText.getId(), "[\\s*\\S*]+", R.string.err_name);
                    }
                    if (view_type.equals("email")) {
                        formValidation.addValidation(getActivity(), editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
                    }

                    if (view_type.equals("phone")) {
                        formValidation.addValidation(getActivity(), editText.getId(), Patterns.PHONE, R.string.err_tel);
                    }

                    if (tag.equals("website")) {
                        formValidation.addValidation(getActivity(), editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
                    }


                    if (tag.equals("zipcode")) {
                        formValidation.addValidation(getActivity(), editText.getId(), "\\d+", R.string.err_zipcode);
                    }
                }


        }

    }

}
