package com.valneza.enjaycrm.fragment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a generated form from fetched record data and, for non-admin users, applies per-field
 * access limits based on the record's assigned user.
 */
public class ConvertLeadFragment extends Fragment {

    private LinearLayout linearTeamLayout;
    private ArrayList<String> mTeamCollection;

    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String isAdmin, RecordAssignedUserID;
    private DBDynamicForm db;
    private HashMap<String, String> spinner_list;
    /**
     * Holds, for each spinner's name tag, the option key that was selected while loading the
     * record.
     */
    private final HashMap<String, String> SpinnerFieldAndValues;
    private String Module_key;

    private HashMap<String, Double> map;
    private String parent_module;

    // Why: listview displays existing file attachments
    private ListView lvAttach;
    private ArrayList<HashMap<String, String>> ArrayMapNoteAttachment;
    private final Handler handler;

    MySharedPreference myPreference;

    /**
     * Every view here must carry its R.id.name and R.id.mapping tags (and R.id.view_type where
     * read), because they are read with toString() without a null check.
     */
    private List<View> allViews;
    private CheckBox checkBox_main;

    public void setRecordDetails(ArrayList<HashMap<String, Object>> messages) {
        // This dismissal runs one second after the call. Another, immediate dismissal happens at
        // the end of this method.
        handler.postDelayed(() -> AlertDialogCustom.dismissDialog(getActivity()), 1000);
        int totalCount = messages.size();

        if (totalCount > 0) {
            // Check if record being edited already has a related Module_key record
            if (!"Opportunity".equals(Module_key)) {
                // The label lets the break below leave both loops once the first record key
                // matching "<module>_id" is handled. Later records are not checked.
                records:
                for (int j = 0; j < totalCount; j++) {
                    HashMap<String, Object> record = messages.get(j);
                    for (Map.Entry<String, Object> entry : record.entrySet()) {

                        String word = entry.getKey();
                        // The lookup key is lower-cased, e.g. Module_key "Contact" gives
                        // "contact_id". The match above ignores case, but containsKey is exact, so
                        // a key spelled "Contact_ID" leaves string empty.
                        String foundText = (Module_key + "_id").toLowerCase();
                        if (word.equalsIgnoreCase(foundText)) {
                            String string = "";
                            if (record.containsKey(foundText)) {
                                string = String.valueOf(record.get(foundText));
                            }

                            if (!string.isEmpty()) {
                                String person_name = "";
                                // Here string is non-empty, so this always unchecks the box. It is
                                // then disabled so the existing link cannot be re-enabled.
                                checkBox_main.setChecked(string.isEmpty());
                                if (!string.isEmpty()) {
                                    checkBox_main.setEnabled(false);
                                    if (record.containsKey(foundText + "_name")) {
                                        person_name = String.valueOf(record.get(foundText + "_name"));
                                    }
                                }
                                CreateOrSelect(person_name, string);
                            } else {
                                CreateOrSelect("","");
                            }
                            break records;
                        }
                    }
                }
            }

            // Every record is applied in list order, so a later record overwrites values written
            // by an earlier one for the same view.
            for (int i = 0; i < totalCount; i++) {
                HashMap<String, Object> record = messages.get(i);
                for (View view : allViews) {
                    // Views are matched on the name from Utils.getClassName, compared ignoring
                    // case.
                    String name = Utils.getClassName(view.getClass());
                    if (name.equalsIgnoreCase("EditText")) {
                        EditText edtText = (EditText) view;
                        String Tag = edtText.getTag(R.id.name).toString();
                        String Mapping = edtText.getTag(R.id.mapping).toString();

                        String result = GetDataBasedOnKey(Mapping, record);

                        // A field named "name" mapped to an "_id" key shows the related
                        // "<mapping>_name" value instead of the raw id.
                        if (Tag.equals("name") && Mapping.endsWith("_id")) {
                            result = GetDataBasedOnKey(Mapping + "_name", record);
                        }
                        // The values "false" and "-1" are shown as an empty field.
                        if ((result.equals("false")) || result.equals("-1")) {
                            result = "";
                        }

                        // Views with an empty mapping tag are left untouched.
                        if (!Mapping.isEmpty()) {
                            edtText.setText(FromHtml.getText(result));
                        }
                    } else if (name.equalsIgnoreCase("Button")) {
                        Button btnAttach = (Button) view;
                        String Tag = btnAttach.getTag(R.id.name).toString();
                        String Mapping = btnAttach.getTag(R.id.mapping).toString();
                        String result = GetDataBasedOnKey(Mapping, record);

                        if (!result.isEmpty()) {
                            if (!Mapping.isEmpty()) {
                                // The attachment list is rebuilt for each mapped button, so
                                // earlier entries are dropped. If the JSON fails partway, the
                                // entries parsed before the error are kept.
                                ArrayMapNoteAttachment = new ArrayList<>();
                                try {
                                    JSONArray jsonArray = new JSONArray(result);
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        HashMap<String, String> wordList = new HashMap<>();
                                        JSONObject jsonObject = jsonArray.getJSONObject(x);
                                        wordList.put("filename", jsonObject.has("filename") ? jsonObject.getString("filename") : "");
                                        wordList.put("fileId", jsonObject.has("fileId") ? jsonObject.getString("fileId") : "");
                                        wordList.put("fileSize", jsonObject.has("fileSize") ? jsonObject.getString("fileSize") : "");
                                        wordList.put("from", "noteEdit");
                                        wordList.put("base64_string", "");
                                        ArrayMapNoteAttachment.add(wordList);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The adapter is attached and the list shown only when at least
                                // one attachment was parsed. An empty or unparsable array leaves
                                // the list as it was.
                                if (ArrayMapNoteAttachment.size() > 0) {
                                    AttachmentListAdapter att = new AttachmentListAdapter(getActivity(), ArrayMapNoteAttachment, "", lvAttach);
                                    lvAttach.setAdapter(att);
                                    lvAttach.setVisibility(View.VISIBLE);
                                    // The height is recomputed from the rows so every attachment
                                    // is visible inside the outer scroll.
                                    EmailComposeActivity.setListViewHeightBasedOnChildren(lvAttach);
                                    att.notifyDataSetChanged();
                                }

                                // Stored errors are shown again only after the attachment list has
                                // been rebuilt.
                                if (map != null && map.size() > 0) {
                                    showError(map);
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("TextView")) {
                        TextView txt = (TextView) view;
                        String Tag = txt.getTag(R.id.name).toString();
                        // Label TextViews are skipped. Only value TextViews are filled.
                        if (!Tag.endsWith("_label")) {
                            String ViewType = txt.getTag(R.id.view_type).toString();
                            String Mapping = txt.getTag(R.id.mapping).toString();
                            String result = GetDataBasedOnKey(Mapping, record);

                            if (Tag.equals("name") && Mapping.endsWith("_id")) {
                                result = GetDataBasedOnKey(Mapping + "_name", record);
                            }
                            if ((result.equals("false")) || result.equals("-1")) {
                                result = "";
                            }

                            // Multi-select TextViews are not overwritten with the raw stored key.
                            if (!ViewType.equals("multi-select")) {
                                if (!Mapping.isEmpty()) {
                                    txt.setText(FromHtml.getText(result));
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("CustomSearchableSpinner")) {
                        CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                        String Tag = spinner.getTag(R.id.name).toString();
                        String Mapping = spinner.getTag(R.id.mapping).toString();
                        String dom_name = spinner.getTag(R.id.dom_name).toString();

                        if (!Mapping.isEmpty()) {
                            String result = GetDataBasedOnKey(Mapping, record);

                            // Set Spinner Values Mapping Start
                            if (!dom_name.isEmpty() && db != null) {
                                if (!dom_name.equals("undefined")) {
                                    spinner_list = db.getDomListValueKey(dom_name);
                                }
                            }

                            if (spinner_list != null) {
                                for (Map.Entry<String, String> entry : spinner_list.entrySet()) {
                                    // The record stores the option value. The matching key is
                                    // selected and saved. If several entries share that value,
                                    // each is applied in map order, and the last one applied
                                    // remains.
                                    if (result.equals(entry.getValue())) {
                                        selectSpinnerValue(spinner, entry.getKey());
                                        SpinnerFieldAndValues.put(Tag, entry.getKey());
                                    }
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("CheckBox")) {
                        CheckBox checkBox = (CheckBox) view;
                        String Tag = checkBox.getTag(R.id.name).toString();
                        String Mapping = checkBox.getTag(R.id.mapping).toString();
                        String ViewType = checkBox.getTag(R.id.view_type).toString();

                        // Checkboxes of the multi-email, multi-address, multi-phone and comment
                        // types are not bound to a record field here.
                        if (!ViewType.equals("multi-email")) {
                            if (!ViewType.equals("multi-address")) {
                                if (!ViewType.equals("multi-phone")) {
                                    if (!ViewType.equals("comment")) {
                                        if (!Mapping.isEmpty()) {
                                            String result = GetDataBasedOnKey(Mapping, record);
                                            // Only the exact string "1" counts as checked.
                                            checkBox.setChecked(result.equals("1"));
                                        }
                                    }
                                }
                            }
                        }
                    } else if (name.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout input_layout = (TextInputLayout) view;
                        EditText edt;

                        String Mapping = input_layout.getTag(R.id.mapping).toString();
                        String view_type = input_layout.getTag(R.id.view_type).toString();
                        String name_view = input_layout.getTag(R.id.name).toString();

                        switch (view_type) {
                            case "multi-select": {
                                String DomName = input_layout.getEditText().getTag(R.id.dom_name).toString();
                                String func_name = input_layout.getEditText().getTag(R.id.function).toString();
                                if (!Mapping.isEmpty()) {
                                    String results = GetDataBasedOnKey(Mapping, record);
                                    input_layout.getEditText().setText(Utils.GetMultiSelectValueBasedOnKey(getActivity(), DomName, results, func_name));
                                }
                                break;
                            }
                            case "relate":
                            case "flex-relate":
                                // For flex-relate fields the text box is the child marked
                                // "Record". Plain relate fields use the layout's own EditText.
                                if (view_type.equals("flex-relate")) {
                                    edt = (EditText) Utils.Flex_Field_edt_return(input_layout, "Record");
                                } else {
                                    edt = input_layout.getEditText();
                                }

                                if (!Mapping.isEmpty()) {
                                    String ids = "";
                                    String displayValue = "";
                                    String module = "";

                                    // If mapping key contains parent get parent_type, parent_module, parent_id keys from hashmap
                                    if (!Mapping.contains("parent")) {
                                        if (record.containsKey(Mapping)) {
                                            ids = String.valueOf(record.get(Mapping));
                                        }
                                        if (record.containsKey(Mapping + "_name")) {
                                            displayValue = String.valueOf(record.get(Mapping + "_name"));
                                        }
                                    } else {
                                        module = GetDataBasedOnKey("parent_module", record);
                                        displayValue = GetDataBasedOnKey("parent_type", record);
                                        ids = GetDataBasedOnKey("parent_id", record);
                                    }

                                    if (parent_module == null) {
                                        parent_module = "";
                                    }
                                    // The assigned user's name always comes from the local
                                    // database by id, whatever the record holds in
                                    // "<mapping>_name".
                                    if (name_view.equals("assigned_user_id")) {
                                        String user_id = "";
                                        if (record.containsKey(Mapping)) {
                                            user_id = String.valueOf(record.get(Mapping));
                                        }
                                        String user_name = db.getUserFullName(user_id);
                                        edt.setText(FromHtml.getText(user_name));
                                        edt.setTag(R.id.record_id, user_id);
                                    } else {
                                        // Both an id and a display value are needed before the
                                        // relation is shown and its id is stored.
                                        if (!ids.isEmpty() && !displayValue.isEmpty()) {
                                            edt.setText(FromHtml.getText(displayValue));
                                            edt.setTag(R.id.record_id, ids);
                                            input_layout.setTag(R.id.record_id, ids);

                                            if (view_type.equals("flex-relate")) {
                                                Utils.SetValue_Flex_Field(input_layout, displayValue, module, ids);
                                            } else {
                                                edt.setTag(R.id.record_id, ids);
                                            }
                                        } else if (name_view.equals("account_id")) {
                                            if (!Module_key.equals("Account")) {
                                                edt.setText(FromHtml.getText(displayValue));
                                                edt.setTag(R.id.record_id, "");
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                if (!Mapping.isEmpty()) {
                                    String result = GetDataBasedOnKey(Mapping, record);
                                    if (view_type.equals("currency")) {
                                        // Currency values are read by the field name, not by the
                                        // mapping. Numeric text is reformatted through
                                        // StringConversion. Other text is shown as is.
                                        String data = GetDataBasedOnKey(name_view, record);
                                        if (!data.equals("")) {
                                            if (Utils.isNumeric(data)) {
                                                double amt = Double.parseDouble(data);
                                                input_layout.getEditText().setText(FromHtml.getText(Utils.StringConversion(amt)));
                                            } else {
                                                input_layout.getEditText().setText(FromHtml.getText(data));
                                            }
                                        }
                                    } else {
                                        if (name_view.equals("name") && Mapping.endsWith("_id")) {
                                            result = GetDataBasedOnKey(Mapping + "_name", record);
                                        }

                                        input_layout.getEditText().setText(FromHtml.getText(result));
                                    }
                                }
                                break;
                        }
                    } else if (name.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearLayout = (LinearLayout) view;
                        final String tag_string = linearLayout.getTag(R.id.name).toString();
                        String view_type = linearLayout.getTag(R.id.view_type).toString();
                        String Mapping = linearLayout.getTag(R.id.mapping).toString();

                        if (!Mapping.isEmpty()) {
                            switch (view_type) {
                                case "date":
                                    TextInputLayout dateInput = (TextInputLayout) linearLayout.getChildAt(0);

                                    String result_date = GetDataBasedOnKey(Mapping, record);
                                    if ((result_date.equals("false")) || result_date.equals("-1")) {
                                        result_date = "";
                                    }
                                    // Stored dates arrive as yyyy-MM-dd and are shown in the
                                    // CRM_DATE_FORMAT preference.
                                    dateInput.getEditText().setText(Utility.getDate(getActivity(), FromHtml.getText(result_date), "yyyy-MM-dd", "CRM_DATE_FORMAT", ""));
                                    break;
                                case "time":
                                    TextInputLayout timeInput = (TextInputLayout) linearLayout.getChildAt(0);

                                    // Time fields look up the value by their name tag rather than
                                    // by the mapping. The value is converted from UTC "HH:mm:ss"
                                    // to the login timezone.
                                    String result_time = GetDataBasedOnKey(tag_string, record);
                                    if ((result_time.equals("false")) || result_time.equals("-1")) {
                                        result_time = "";
                                    }

                                    timeInput.getEditText().setText(Utility.getTimeWithTimeZone(getActivity(), FromHtml.getText(result_time), "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE"));
                                    break;
                                case "datetime":
                                    TextInputLayout dateInput1 = (TextInputLayout) linearLayout.getChildAt(0);
                                    TextInputLayout timeInput1 = (TextInputLayout) linearLayout.getChildAt(1);

                                    String date = GetDataBasedOnKey(Mapping, record);
                                    if ((date.equals("false")) || date.equals("-1")) {
                                        date = "";
                                    }

                                    SimpleDateFormat inputSdf;
                                    try {
                                        // The display patterns come from the DATE_FORMAT and
                                        // TIME_FORMAT preferences.
                                        SimpleDateFormat dateFormatter = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
                                        SimpleDateFormat time24Format = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
                                        inputSdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));

                                        // Get conversion here
                                        String server_timezone = "UTC";
                                        String phone_timezone = "LOGIN_TIMEZONE";
                                        String server_date = date;
                                        // An empty or malformed server value throws here. Both
                                        // inputs then keep their previous text.
                                        Date dates = sourceFormat.parse(server_date);
                                        Calendar cal_new = Calendar.getInstance();
                                        if (dates != null) {
                                            cal_new.setTime(dates);
                                        }
                                        // The value is converted from UTC to the login timezone.
                                        // It is then parsed back with DATE_FORMAT + " " +
                                        // TIME_FORMAT. Output in CRM_DATETIME_FORMAT that does not
                                        // fit that combined pattern ends in the catch below.
                                        Date conv_date = inputSdf.parse(Utility.getDateTime(getActivity(), sourceFormat.format(cal_new.getTime()), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", server_timezone, phone_timezone, ""));
                                        if (conv_date != null) {
                                            cal_new.setTime(conv_date);
                                        }
                                        String date_display = dateFormatter.format(cal_new.getTime());
                                        String time_display = time24Format.format(cal_new.getTime());
                                        dateInput1.getEditText().setText(date_display);
                                        timeInput1.getEditText().setText(time_display);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "multi-select":
                                    String dom_name = linearLayout.getTag(R.id.dom_name).toString();
                                    String function = linearLayout.getTag(R.id.function).toString();
                                    String display_label = linearLayout.getTag(R.id.display_label).toString();
                                    String res = GetDataBasedOnKey(Mapping, record);
                                    // The raw stored keys are kept on the layout. Only the
                                    // readable labels are shown.
                                    linearLayout.setTag(R.id.record_id, res);

                                    DisplayMultiSelectField(linearLayout, Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, res, function).toString(), false);
                                    break;
                                case "relate": // The Purpose of this is to Edit a saved Supp. Account Team Set & Team set
                                    // The layout is expected to hold a LinearLayout first, whose
                                    // second child is the team input.
                                    TextInputLayout edt = (TextInputLayout) ((LinearLayout) linearLayout.getChildAt(0)).getChildAt(1);
                                    String mapped_value = edt.getEditText().getTag(R.id.name).toString();

                                    String result_relate = GetDataBasedOnKey("team_set_id", record);
                                    if (result_relate == null) {
                                        result_relate = "";
                                    }

                                    if (!result_relate.isEmpty()) {
                                        // Extra team rows from a previous load are removed before
                                        // the saved set is shown again.
                                        ClearPreviousSetTeam();

                                        if (mapped_value.startsWith("team_set_id")) {
                                            String teamSetValue = GetDataBasedOnKey("team_set_id", record);
                                            if (!teamSetValue.equals("") && !teamSetValue.isEmpty()) {
                                                if (teamSetValue.contains(",")) {
                                                    // The first id sits between the opening
                                                    // bracket-quote and the quote before the first
                                                    // comma. For ["t1","t2"] the comma is at index 5, so
                                                    // substring(2, 4) gives "t1" and newString is "t2"]
                                                    // .
                                                    String firstValue = teamSetValue.substring(2, teamSetValue.indexOf(",") - 1);
                                                    String newString = teamSetValue.substring(teamSetValue.indexOf(",") + 1);
                                                    edt.getEditText().setText(getTeamName(firstValue));
                                                    edt.getEditText().setTag(R.id.record_id, firstValue);
                                                    // The first team in the stored set is shown as the
                                                    // primary team.
                                                    edt.getEditText().setTag(R.id.primary, true);

                                                    String read_only = edt.getTag(R.id.fieldAccess).toString();
                                                    // Index 0 of mTeamCollection holds the primary team
                                                    // id.
                                                    mTeamCollection.add(0, firstValue);

                                                    if (!newString.isEmpty()) {
                                                        // The remaining ids are re-wrapped as a JSON-style
                                                        // list, e.g. ["t2"], and their rows are created 500
                                                        // ms later.
                                                        handler.postDelayed(() -> createTeams(edt.getEditText(), read_only, "[" + newString, edt.getEditText().getTag(R.id.display_label).toString(), edt.getEditText().getTag(R.id.relate).toString()), 500);
                                                    }
                                                } else {
                                                    // A value without a comma is treated as a single
                                                    // team id.
                                                    edt.getEditText().setText(Utils.GetTeamName(getActivity(), teamSetValue));
                                                    edt.getEditText().setTag(R.id.record_id, teamSetValue);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case "text-relationship":
                                    CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                                    TextInputLayout parentName = (TextInputLayout) linearLayout.getChildAt(1);
                                    TextInputLayout parentValue = (TextInputLayout) linearLayout.getChildAt(2);
                                    String id_text = Mapping + "_name";
                                    String id_string = GetDataBasedOnKey(Mapping, record);
                                    String hashMapValue = GetDataBasedOnKey(id_text, record);

                                    // A non-empty related name ticks the checkbox and fills the
                                    // value field with the name and id. Otherwise the name field
                                    // gets the empty value.
                                    if (!hashMapValue.isEmpty()) {
                                        checkBox.setChecked(true);
                                        parentValue.getEditText().setText(FromHtml.getText(hashMapValue));
                                        parentValue.getEditText().setTag(R.id.record_id, id_string);
                                    } else {
                                        checkBox.setChecked(false);
                                        parentName.getEditText().setText(FromHtml.getText(hashMapValue));
                                    }

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Access limits are applied only when isAdmin is not "1". A null isAdmin throws here.
        if (!isAdmin.equals("1")) {
            FieldsAccessibility(messages);
        }

        AlertDialogCustom.dismissDialog(getActivity());
        // This runs after all fields have been filled, so the caller sees the loaded values.
        Return_data_activity();
    }

    /**
     * Takes the assigned user from the first record that has the key. If none has it, or it is
     * empty, no field is restricted.
     */
    public void FieldsAccessibility(ArrayList<HashMap<String, Object>> messages) {
        for (int j = 0; j < messages.size(); j++) {
            HashMap<String, Object> record = messages.get(j);
            if (record.containsKey("assigned_user_id")) {
                // If no record has the key, RecordAssignedUserID keeps the value from an earlier
                // call.
                RecordAssignedUserID = record.containsKey("assigned_user_id") ? record.get("assigned_user_id").toString() : "";
                break;
            }
        }

        if (RecordAssignedUserID == null || RecordAssignedUserID.equals("")) {
            return;
        }

        for (View view : allViews) {
            String name = Utils.getClassName(view.getClass());
            if (name.equalsIgnoreCase("EditText")) {
                EditText edtText = (EditText) view;
                // Views without a fieldAccess tag keep their current state.
                if (edtText.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = edtText.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(edtText, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("TextView")) {
                TextView txt = (TextView) view;
                String Tag = txt.getTag(R.id.name).toString();
                if (txt.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = txt.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(txt, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("CustomSearchableSpinner")) {
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) view;
                if (spinner.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = spinner.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(spinner, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("CheckBox")) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = checkBox.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(checkBox, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout input_layout = (TextInputLayout) view;
                if (input_layout.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = input_layout.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(input_layout, RecordAssignedUserID, fieldAccess);
                }
            } else if (name.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linearLayout = (LinearLayout) view;
                if (linearLayout.getTag(R.id.fieldAccess) != null) {
                    String fieldAccess = linearLayout.getTag(R.id.fieldAccess).toString();
                    RestrictFieldsAccess(linearLayout, RecordAssignedUserID, fieldAccess);
                }
            }
        }
    }

    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {
            // Rows are removed from the end so indexes stay valid. Row 0, the primary team row, is
            // always kept.
            for (int x = linearTeamLayout.getChildCount() - 1; x > 0; x--) {
                for (int y = ((LinearLayout) linearTeamLayout.getChildAt(x)).getChildCount() - 1; y >= 0; y--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(x)).removeViewAt(y);
                }
                linearTeamLayout.removeViewAt(x);
            }
        }
    }

    /**
     * Returns "" when the key is absent. A key mapped to null gives the text "null", because
     * String.valueOf turns a null Object into that word.
     */
    private String GetDataBasedOnKey(String Mapping, HashMap<String, Object> record) {
        String string = "";
        if (record.containsKey(Mapping)) {
            string = String.valueOf(record.get(Mapping));
        }

        if (string != null) {
            return string;
        } else {
            string = "";
        }
        return string;
    }
}
