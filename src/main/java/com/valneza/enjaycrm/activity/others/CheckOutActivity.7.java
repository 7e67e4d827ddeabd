package com.valneza.enjaycrm.activity.others;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckOutActivity extends AppCompatActivity{

    /*Spinner values by field name*/
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    /*This is list of all views*/
    private final List<View> allViews = new ArrayList<>();
    /*Map of parent fields*/
    private Map<String, Object> parent_fields;

    /*Tag listing in Multiple tag field*/
    private ArrayList<HashMap<String, String>> multiTag;
    /*Email listing in Multi email field*/
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail;
    /*Phone listing in Multi phone field*/
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;
    /*Address listing in Multiple address field*/
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;

    private AwesomeValidation formValidation;

    private Map<String, Object> name_value_list;

    public static ArrayList<HashMap<String, String>> attachmentList = new ArrayList<>();

    private LinearLayout linearTeamLayout;

    private String Module_name;
    private String start_date;
    private String due_date;

    private boolean CommentEmprtyFlag, RichEmprtyFlag;

    /*Create parent fields from field views
     * */
    private void getDetails() {
        // parent_fields and name_value_list are rebuilt on each call. CommentEmprtyFlag and
        // RichEmprtyFlag are fields and are not reset here.
        parent_fields = new HashMap<>();
        /*Set validation style*/
        setFormValidationStyle();
        HashMap<String, Object> relate_fields_main_hashmap = new HashMap<>();
        ArrayList<Boolean> multiEmailDuplicateFieldArray = new ArrayList<>(), multiEmailInValidFieldArray = new ArrayList<>();
        name_value_list = new LinkedHashMap<>();
        boolean phoneDuplicateMain = false, phoneInvalidMain = false, emailDuplicateMain = false, emailInvalidMain = false;

        ArrayList<Boolean> required_field_flag = new ArrayList<>();
        ArrayList<String> required_fields = new ArrayList<>();

        String team_set_ids = "";

        /* Reading values from EditText, TextView, Spinner, CheckBox and layout fields
         * using the view tags */
        for (View view_field : allViews) {
            // Every view in allViews must carry the tags read below, since each tag is converted
            // with toString without a null check.
            String className_view_field = Utils.getClassName(view_field.getClass());
            //gets values from edittext
            if (className_view_field.equalsIgnoreCase("EditText")) {
                EditText view = (EditText) view_field;
                String name = view.getTag(R.id.name).toString();
                String value = view.getText().toString();
                value = FromHtml.getText(value);
                value = FromHtml.saveText(value);
                parent_fields.put(name, value);
                //gets values from textview
            } else if (className_view_field.equalsIgnoreCase("TextView")) {
                TextView view = (TextView) view_field;
                String name = view.getTag(R.id.name).toString();
                String view_type = view.getTag(R.id.view_type).toString();
                // Label TextViews and multi-select TextViews are skipped, because the multi-select
                // value is read from its LinearLayout.
                if (!name.endsWith("_label") && !view_type.equals("multi-select")) {
                    String value = view.getText().toString();
                    value = FromHtml.getText(value);
                    parent_fields.put(name, value);
                }

                //gets values from spinner
            } else if (className_view_field.equalsIgnoreCase("CustomSearchableSpinner")) {
                CustomSearchableSpinner view = (CustomSearchableSpinner) view_field;
                String name = view.getTag(R.id.name).toString();
                String dom_name = view.getTag(R.id.dom_name).toString();
                // With nothing selected, string concatenation yields "null".
                String s_value = view.getSelectedItem() + "";
                // A hidden spinner always stores "". A visible one stores a value only when
                // spinnerHashmap has options for its name. The stored value is the dom key looked
                // up from the selected label.
                if (view.getVisibility() == View.VISIBLE) {
                    HashMap<String, String> hashMap = spinnerHashmap.get(name);
                    if (hashMap != null) {
                        String value = Utils.GetValueBasedOnDomKey(this, dom_name, s_value);
                        parent_fields.put(name, value);

                        if (view.isEnabled())
                            addFormValidation1(view, name, value);
                    }
                } else parent_fields.put(name, ""); //spinner default key passed as blank
                //gets values from checkbox
            } else if (className_view_field.equalsIgnoreCase("CheckBox")) {
                CheckBox view = (CheckBox) view_field;
                String name = view.getTag(R.id.name).toString();
                String value = view.isChecked() ? "1" : "0";
                parent_fields.put(name, value);

                CheckFieldIsRequiredOrNot(name, value, required_field_flag, view, required_fields);

            } else if (className_view_field.equalsIgnoreCase("TextInputLayout")) {

                TextInputLayout layout = (TextInputLayout) view_field;
                String view_type = layout.getTag(R.id.view_type).toString();
                String name = layout.getTag(R.id.name).toString();
                String value = "";
                EditText editText;

                // value stays "" when the layout has no EditText.
                if (layout.getEditText() != null) {
                    value = layout.getEditText().getText().toString();
                    value = FromHtml.getText(value);
                }

                switch (view_type) {
                    case "flex-relate":
                    case "relate":

                        String record_id = layout.getTag(R.id.record_id).toString();
                        String relate_module_name = layout.getTag(R.id.relate_module).toString();
                        String action = layout.getTag(R.id.relate).toString();
                        if (view_type.equals("flex-relate")) {
                            editText = (EditText) Utils.Flex_Field_edt_return(layout, "Record");
                            // flex_relate is written only when both a record id and a module are
                            // set. The break skips the plain relate branch.
                            if (name != null && !record_id.equals("") && !relate_module_name.isEmpty()) {
                                String relate_module = layout.getTag(R.id.relate_module).toString();
                                Map<String, Object> flexRelateMap = new LinkedHashMap<>();
                                flexRelateMap.put("moduleName", relate_module);
                                flexRelateMap.put("moduleId", record_id);
                                parent_fields.put("flex_relate", flexRelateMap);
                            }
                            break;
                        } else {
                            editText = layout.getEditText();
                            String table_name = layout.getEditText().getTag(R.id.table_name).toString();
                            // With action "default", the record id is stored directly under the
                            // field name rather than in related_modules.
                            if (action != null && !action.isEmpty() && action.equals("default")) {
                                parent_fields.put(name, record_id);
                            } else if (!record_id.isEmpty()) {
                                LinkedHashMap<String, Object> related_fields_child_hashmap = new LinkedHashMap<>();
                                related_fields_child_hashmap.put("id", record_id);
                                related_fields_child_hashmap.put("module_name", relate_module_name);
                                related_fields_child_hashmap.put("table_name", table_name);
                                related_fields_child_hashmap.put("current_module", Module_name);


                                // The first relation seen for a field name wins, and later ones
                                // with the same name are ignored. related_modules is rebuilt as a
                                // one-element list around this shared map, so the last write
                                // carries every relation collected so far.
                                if (!relate_fields_main_hashmap.containsKey(name))
                                    relate_fields_main_hashmap.put(name, related_fields_child_hashmap);


                                ArrayList<HashMap<String, Object>> array_relate_module = new ArrayList<>();
                                array_relate_module.add(relate_fields_main_hashmap);
                                parent_fields.put("related_modules", array_relate_module);
                            }

                        }
                        break;

                    default:
                        editText = layout.getEditText();

                        //Only visible fields are saved
                        if (layout.getVisibility() == View.VISIBLE) {
                            parent_fields.put(name, value);
                        }
                        break;
                }

                /*Add Form Validation*/
                if (editText.isEnabled())
                    addFormValidation(editText, name, value, view_type);
            } else if (className_view_field.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linearLayout = (LinearLayout) view_field;
                String name = linearLayout.getTag(R.id.name).toString();
                String view_type = linearLayout.getTag(R.id.view_type).toString();
                switch (view_type) {
                    case "custom-file":
                    case "file":

                        ArrayList<LinkedHashMap<String, String>> web_service_value_name = new ArrayList<>();

                        for (int countAttachment = 0; attachmentList.size() > countAttachment; countAttachment++) {
                            HashMap<String, String> attach_file = attachmentList.get(countAttachment);
                            LinkedHashMap<String, String> child = new LinkedHashMap<>();
                            child.put("filename", attach_file.get("filename"));

                            String base64 = "";
                            if (attach_file.containsKey("base64_string"))
                                base64 = attach_file.get("base64_string");

                            // A non-empty base64 payload is sent for new files. Otherwise only the
                            // fileId is sent, which refers to an existing file.
                            if (base64 != null && !base64.isEmpty()) {
                                child.put("base64_string", attach_file.get("base64_string"));
                            } else
                                child.put("fileId", attach_file.get("fileId"));

                            web_service_value_name.add(child);
                            // Attachments go into name_value_list, not parent_fields. With an
                            // empty attachmentList, the key is never written.
                            name_value_list.put(name, web_service_value_name);
                        }
                        break;
                    case "multi-phone":
                        // The table name is the module name with "checkin_checkout" appended and
                        // no separator. Example: "Call" gives "Callcheckin_checkout".
                        String selectedTableName = Module_name + "checkin_checkout";
                        HashMap<String, Boolean> MultiPhonevalidation = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this, ArrayhashMapPhone, "multi-phone", selectedTableName);
                        // A key missing from the result map counts as false.
                        phoneInvalidMain = MultiPhonevalidation.containsKey("Invalid") ? MultiPhonevalidation.get("Invalid") : false;
                        multiEmailInValidFieldArray.add(phoneInvalidMain);
                        phoneDuplicateMain = MultiPhonevalidation.containsKey("Duplicate") ? MultiPhonevalidation.get("Duplicate") : false;
                        multiEmailDuplicateFieldArray.add(phoneDuplicateMain);
                        parent_fields.put("hiddenPhone", MultiFieldSingletonUI.Companion.getMultiPhoneSaveData(ArrayhashMapPhone, false, "EDIT_RECORD"));
                        break;
                    case "multi-address":
                        String selectedTableNameAddress = Module_name + "checkin_checkout";
                        HashMap<String, Boolean> MultiAddressvalidation = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this, ArrayhashMapAddress, "multi-address", selectedTableNameAddress);
                        boolean multiAddressDuplicate = MultiAddressvalidation.containsKey("Duplicate") ? MultiAddressvalidation.get("Duplicate") : false;
                        multiEmailDuplicateFieldArray.add(multiAddressDuplicate);
                        // The same local is reused here to hold the Invalid result, after the
                        // Duplicate result was already added.
                        multiAddressDuplicate = MultiAddressvalidation.containsKey("Invalid") ? MultiAddressvalidation.get("Invalid") : false;
                        multiEmailInValidFieldArray.add(multiAddressDuplicate);
                        parent_fields.put("hiddenAddress", MultiFieldSingletonUI.Companion.getMultiAddressSaveData(ArrayhashMapAddress, false, "EDIT_RECORD"));
                        break;
                    case "multi-email":
                        String selectedTableNameEmail = Module_name + "checkin_checkout";
                        HashMap<String, Boolean> MultiEmailvalidation = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this, ArrayhashMapEmail, "multi-email", selectedTableNameEmail);
                        emailInvalidMain = MultiEmailvalidation.containsKey("Invalid") ? MultiEmailvalidation.get("Invalid") : false;
                        multiEmailInValidFieldArray.add(emailInvalidMain);
                        emailDuplicateMain = MultiEmailvalidation.containsKey("Duplicate") ? MultiEmailvalidation.get("Duplicate") : false;
                        multiEmailDuplicateFieldArray.add(emailDuplicateMain);
                        parent_fields.put("hiddenEmail", MultiFieldSingletonUI.Companion.getMultiEmailSaveData(ArrayhashMapEmail, false, "EDIT_RECORD", this));
                        break;
                    case "comment":
                        TextInputLayout CommentLayout = (TextInputLayout) linearLayout.getChildAt(0);
                        EditText editText_comment = null;
                        if (CommentLayout.getEditText() != null) {
                            editText_comment = CommentLayout.getEditText();
                            String value = editText_comment.getText().toString();
                            value = FromHtml.getText(value);
                            if (!value.isEmpty()) {
                                ArrayList<HashMap<String, String>> array_comment = new ArrayList<>();
                                HashMap<String, String> hashmap_child = new HashMap<>();
                                hashmap_child.put("description", value);
                                array_comment.add(hashmap_child);
                                parent_fields.put(name, array_comment);
                            }
                            // CommentEmprtyFlag is set only when the comment layout has an
                            // EditText. Otherwise it keeps the value from an earlier call.
                            CommentEmprtyFlag = addFormValidationView(editText_comment, name, value, view_type);
                        }
                        break;
                    case "rich-text":
                        RichEditor richEditor = (RichEditor) linearLayout.getChildAt(0);
                        String value = richEditor.getHtml();
                        // Newlines become <br /> before encoding, so line breaks survive as HTML.
                        // Base64.DEFAULT itself wraps its output with line breaks.
                        value = value.replaceAll("\n", "<br />");
                        if (!value.isEmpty()) {
                            String encodedString = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                            parent_fields.put(name, encodedString);
                        }
                        // The emptiness check runs even when nothing was stored. The returned flag
                        // blocks the save further down.
                        RichEmprtyFlag = addFormValidationView(richEditor, name, value, view_type);
                        break;
                    case "multi-select":

                        StringBuilder selectedItems = new StringBuilder();

                        // The record_id tag holds the current selection, which is converted to
                        // keys through the dom name. An empty tag stores "" and is checked as an
                        // empty required value.
                        if (!linearLayout.getTag(R.id.record_id).equals("")) {
                            String getMultiDomName = linearLayout.getTag(R.id.dom_name).toString();
                            String fun = linearLayout.getTag(R.id.function).toString();
                            selectedItems = Utils.GetMultiSelectKeyBasedOnValue(this, getMultiDomName,
                                    linearLayout.getTag(R.id.record_id).toString(), fun);
                        }

                        CheckFieldIsRequiredOrNot(name, selectedItems.toString(), required_field_flag, linearLayout, required_fields);
                        parent_fields.put(name, selectedItems.toString());
                        break;
                    case "text-relationship":
                        // Child 0 is the checkbox that chooses the mode. When checked, the related
                        // record in child 2 is used. Otherwise the free text in child 1 is used.
                        // Each pass reads the same fixed children, so repeated passes write the
                        // same entries.
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                            if (checkBox.isChecked()) {
                                TextInputLayout textInputLayout1 = (TextInputLayout) linearLayout.getChildAt(2);
                                String table_name = textInputLayout1.getEditText().getTag(R.id.table_name).toString();
                                String moduleName = textInputLayout1.getEditText().getTag(R.id.name).toString();
                                String id = textInputLayout1.getEditText().getTag(R.id.record_id).toString();
                                String moduleType = textInputLayout1.getEditText().getTag(R.id.relate_module).toString();

                                if (!id.isEmpty()) {
                                    LinkedHashMap<String, Object> related_fields_child_hashmap = new LinkedHashMap<>();
                                    related_fields_child_hashmap.put("id", id);
                                    related_fields_child_hashmap.put("module_name", moduleType);
                                    related_fields_child_hashmap.put("table_name", table_name);
                                    related_fields_child_hashmap.put("current_module", Module_name);


                                    // Same first-wins rule as for relate fields, keyed here by the
                                    // edit text's name tag. The result shares
                                    // relate_fields_main_hashmap with them.
                                    if (!relate_fields_main_hashmap.containsKey(moduleName))
                                        relate_fields_main_hashmap.put(moduleName, related_fields_child_hashmap);


                                    ArrayList<HashMap<String, Object>> array_relate_module = new ArrayList<>();
                                    array_relate_module.add(relate_fields_main_hashmap);
                                    parent_fields.put("related_modules", array_relate_module);
                                }
                            } else {
                                TextInputLayout textInputLayout = (TextInputLayout) linearLayout.getChildAt(1);
                                String mFiledName = "";
                                if (textInputLayout.getEditText() != null) {
                                    mFiledName = textInputLayout.getEditText().getTag(R.id.name).toString();
                                }
                                String value_textview_textrelation = textInputLayout.getEditText().getText().toString();
                                value_textview_textrelation = FromHtml.getText(value_textview_textrelation);
                                if (!value_textview_textrelation.isEmpty()) {
                                    // Free text is stored under the edit text's name plus "_name".
                                    // Example: "account" becomes "account_name". Empty text stores
                                    // nothing.
                                    parent_fields.put(mFiledName + "_name", value_textview_textrelation);
                                }
                            }
                        }
                        break;

                    case "multi-tag":
                        // An empty tag list is not sent.
                        if (multiTag.size() > 0)
                            parent_fields.put(name, multiTag);
                        break;

                    default:
                        /*Team set field: the primary team id goes first*/
                        if (name.contains("team_set_id")) {
                            if (linearTeamLayout != null && linearTeamLayout.getChildCount() > 0) {

                                for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                                    String team_record_id;
                                    boolean primary = false;
                                    LinearLayout linearLayouttemp = (LinearLayout) linearTeamLayout.getChildAt(i);
                                    TextInputLayout layouttemp = (TextInputLayout) linearLayouttemp.getChildAt(1);
                                    team_record_id = layouttemp.getEditText().getTag(R.id.record_id).toString();

                                    if (layouttemp.getEditText().getTag(R.id.primary) != null) {
                                        primary = (boolean) layouttemp.getEditText().getTag(R.id.primary);
                                    }
                                    try {
                                        // A record id that looks like a JSON array is replaced by
                                        // its last element, since each pass of the inner loop
                                        // overwrites it. Example: ["x","y"] becomes "y". An empty
                                        // array "[]" parses to length 0 and is left as the literal
                                        // "[]".
                                        if (team_record_id.contains("[") && team_record_id.contains("]")) {
                                            JSONArray data = new JSONArray(team_record_id);
                                            for (int j = 0; j < data.length(); j++) {
                                                team_record_id = data.getString(j);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The primary team's id goes to the front and the others are
                                    // appended, so the primary is always first whatever its
                                    // position. Example: children A, B (primary), C give "A", then
                                    // "B,A", then "B,A,C".
                                    if (!primary) {
                                        if (!team_set_ids.equals("")) {
                                            team_set_ids = team_set_ids + "," + team_record_id;
                                        } else {
                                            team_set_ids = team_record_id;
                                        }
                                    } else {
                                        if (primary) {
                                            if (!team_set_ids.equals("")) {
                                                team_set_ids = team_record_id + "," + team_set_ids;
                                            } else {
                                                team_set_ids = team_record_id;
                                            }
                                        }
                                    }
                                    // A lone "[]" left over from an empty JSON array is treated as
                                    // no team.
                                    if (team_set_ids.equals("[]")) {
                                        team_set_ids = "";
                                    }
                                    // teamsSet is rewritten on every child, so after the loop it
                                    // holds the full joined list. If the result is still empty,
                                    // teamsSet is not written at all.
                                    if (!team_set_ids.equals(""))
                                        parent_fields.put("teamsSet", team_set_ids);
                                }
                            }
                            break;
                        }

                        String value_textview_text = "";
                        String currentDate = "", currentTime = "";
                        String field_type = "";
                        boolean date_time = false;
                        TextInputLayout textInputLayout = (TextInputLayout) linearLayout.getChildAt(0);
                        EditText editText = (EditText) textInputLayout.getEditText();
                        switch (view_type) {
                            case "date":
                                currentDate = editText.getText() + "";
                                field_type = "date";
                                break;
                            case "time":
                                currentTime = editText.getText() + "";
                                field_type = "time";
                                break;
                            case "datetime":
                                TextInputLayout textInputLayoutTime = (TextInputLayout) linearLayout.getChildAt(1);
                                currentDate = editText.getText() + "";
                                currentTime = textInputLayoutTime.getEditText().getText() + "";
                                date_time = true;
                                field_type = "";
                                break;
                        }
                        // A datetime is joined as "date time" and converted from the user's format
                        // and login timezone to UTC "yyyy-MM-dd HH:mm:ss". A date converts to
                        // "yyyy-MM-dd". Every other view type falls through to the time
                        // conversion, with an empty time for types other than "time".
                        if (date_time) {
                            value_textview_text = currentDate + " " + currentTime;
                            value_textview_text = Utility.getDateTime(this, value_textview_text, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                        } else if (field_type.equals("date")) {
                            value_textview_text = Utility.getDate(this, currentDate, "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create");
                        } else {
                            value_textview_text = Utility.getTime(this, currentTime, "CRM_TIME_FORMAT", "HH:mm:ss", "Create");
                        }

                        // Validation is attached only when the converted value is blank.
                        if (value_textview_text.trim().equals("")) {
                            addFormValidation(editText, name, value_textview_text, view_type);
                        }
                        // Only these modules keep start and end values for the duration
                        // calculation. Every module still stores the converted value under its
                        // field name.
                        if (Module_name.equals("Meeting") || Module_name.equals("Call") || Module_name.equals("Message")) {
                            switch (name) {
                                case "start_date":
                                    parent_fields.put(name, value_textview_text);
                                    start_date = value_textview_text;
                                    break;
                                case "end_date":
                                    due_date = value_textview_text;
                                    parent_fields.put(name, value_textview_text);
                                    break;
                                default:
                                    parent_fields.put(name, value_textview_text);
                                    break;
                            }
                        } else parent_fields.put(name, value_textview_text);
                }

            }
        }


        // start_date and due_date are fields set only for Meeting, Call and Message. Duration is
        // derived only when both are set and neither is the literal "null".
        if (start_date != null && due_date != null && !start_date.equals("null") && !due_date.equals("null"))
            getHoursMinutes(start_date, due_date, parent_fields);


        /*Check Form Validation*/
        if (formValidation.validate()) {

            // Phone, address and email results share these two lists, so a single true from any of
            // them blocks the save.
            boolean invalidMultiEmail = multiEmailInValidFieldArray.contains(true);
            boolean duplicateMultiEmail = multiEmailDuplicateFieldArray.contains(true);

            /*Check Internet Connection*/
            if (Utils.isNetworkAvailable(this)) {
                if (!invalidMultiEmail) {
                    if (!duplicateMultiEmail) {
                        if (!RichEmprtyFlag && !CommentEmprtyFlag) {
                            // With no checkbox or multi-select fields, nothing is required here
                            // and the save goes ahead.
                            if (required_field_flag.size() > 0) {
                                if (required_field_flag.contains(false)) { // Alert_for_Required_fields
                                    if (!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(this);
                                        // The names of all failing required fields are joined with
                                        // commas. Example: "Status,Type" followed by the
                                        // required-fields text.
                                        String Req_fie = TextUtils.join(",", required_fields);
                                        Utils.showAlertDialog(this,
                                                getString(R.string.Required_Fields_alert),
                                                Req_fie + " "
                                                        + getString(R.string.required_fields),
                                                "MESSAGE_WARNING_TYPE");
                                    }
                                } else { // Upload_fields
                                    getLocation();
                                }
                            } else {// Upload_fields
                                getLocation();
                            }
                        } else {
                            if (!isDestroyed()) { // userDismissed_custom_alert_dialog
                                AlertDialogCustom.dismissDialog(this);
                                Utils.showAlertDialog(this,
                                        getString(R.string.Required_Fields_alert),
                                        getString(R.string.missing_required_fields),
                                        "MESSAGE_WARNING_TYPE");
                            }
                        }
                    } else {
                        /*Fields have Duplicate Records*/
                        AlertDialogCustom.dismissDialog(this); // userDismissed_custom_alert_dialog
                        Utils.showAlertDialog(this, "Alert",
                                getString(R.string.err_duplicate), "MESSAGE_WARNING_TYPE"); // User alert Fields_have_Duplicate_Records
                    }
                } else {
                    /*Invalid Field*/
                    AlertDialogCustom.dismissDialog(this); // userDismissed_custom_alert_dialog
                    Utils.showAlertDialog(this, "Alert",
                            getString(R.string.err_common), "MESSAGE_WARNING_TYPE"); // User alert Invalid Field found
                }
            } else {
                AlertDialogCustom.dismissDialog(this); // userDismissed_custom_alert_dialog
                Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
            }
        } else {/*Form Validation Failed*/
            AlertDialogCustom.dismissDialog(this); // Dismiss_custom_alert_dialog
            Utils.showAlertDialog(this,
                    getString(R.string.Required_Fields_alert),
                    getString(R.string.missing_required_fields),
                    "MESSAGE_WARNING_TYPE");
        }
    }

}
