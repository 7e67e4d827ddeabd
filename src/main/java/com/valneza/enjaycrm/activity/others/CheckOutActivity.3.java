package com.valneza.enjaycrm.activity.others;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Check-out form whose fields are generated at run time. Each field container is added to layout1
 * and also appended to allViews in the same order.
 */
public class CheckOutActivity extends AppCompatActivity {

    /**
     * Holds one entry per generated field container, in the order it was added to layout1.
     */
    private final List<View> allViews = new ArrayList<>();

    private LinearLayout layout1;
    private LinearLayout.LayoutParams params;

    /**
     * Created with the activity, so posted tasks run on the thread that built the activity.
     */
    private final Handler handler = new Handler();
    private DBDynamicForm db;

    private String Module_name, parent_id;

    private ArrayList<HashMap<String, String>> multiTag;

    private ArrayList<HashMap<String, Object>> ArrayhashMapEmailEdit;
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhoneEdit;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddressEdit;

    private MySharedPreference myPreference;
    private GetEntry getEntry;
    private String url;
    private HashMap<String, Double> map;

    /**
     * Builds a relate row with two halves: a module picker on the left and a record picker on the
     * right. Both halves and the wrapping TextInputLayout carry the same tag set so click handlers
     * and later readers can recover the field's metadata from any of them.
     */
    @SuppressLint("SetTextI18n")
    private void createFlexRelateTextInputLayout(@NonNull String name, @NonNull String record_id, @NonNull String display_label, @NonNull String required,
                                                 @NonNull String view_type, @NonNull String relate_module, @NonNull String dom_name, boolean isActive,
                                                 @Nullable String filter_fields, @Nullable String default_value, @Nullable String tag) {

        @SuppressLint("RtlHardcoded")
        LinearLayout horizontalTableLayout = new LinearLayout(CheckOutActivity.this);
        horizontalTableLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
        // The weight sum of 2 matches the two children of weight 1 each, so each picker takes half
        // the row width.
        horizontalTableLayout.setWeightSum(2);
        horizontalTableLayout.setLayoutParams(layoutParams);
        horizontalTableLayout.setTag(R.id.name, name);
        horizontalTableLayout.setTag(R.id.view_type, view_type);
        horizontalTableLayout.setTag(R.id.fieldAccess, filter_fields);

        TextView textViewModuleSelect = new TextView(CheckOutActivity.this);
        textViewModuleSelect.setId(View.generateViewId());
        textViewModuleSelect.setTag(R.id.view_type, view_type);
        textViewModuleSelect.setTag(R.id.name, name);
        textViewModuleSelect.setTag(R.id.table_name, "");
        textViewModuleSelect.setTag(R.id.record_id, record_id);
        textViewModuleSelect.setTag(R.id.relate_module, relate_module);
        textViewModuleSelect.setTag(R.id.relate, tag);
        textViewModuleSelect.setTag(R.id.dom_name, dom_name);
        textViewModuleSelect.setTag(R.id.display_label, display_label);
        textViewModuleSelect.setTag(R.id.fieldAccess, filter_fields);
        textViewModuleSelect.setHint("Select Module");
        textViewModuleSelect.setFocusable(false);
        textViewModuleSelect.setClickable(true);
        textViewModuleSelect.setEnabled(isActive);
        textViewModuleSelect.setMaxLines(1);
        textViewModuleSelect.setSingleLine(true);
        textViewModuleSelect.setEllipsize(TextUtils.TruncateAt.END);
        textViewModuleSelect.setPadding(0, 8, 0, 8);

        // The preference stores a color resource id, not a color value, so it is resolved through
        // getResources() first.
        int getColorFromTheme = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        // Uses the primary theme color at alpha 50 of 255, which is about 20% opacity. For
        // example, primary 0xFF3F51B5 gives argb(50, 63, 81, 181).
        textViewModuleSelect.setBackground(Utils.setDrawableColor(this,
                R.drawable.simple_border_primary_light, Color.argb(50, Color.red(getColorFromTheme),
                        Color.green(getColorFromTheme), Color.blue(getColorFromTheme))));
        textViewModuleSelect.setTextSize(14);
        textViewModuleSelect.setGravity(Gravity.CENTER_HORIZONTAL);
        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight of 1 still
        // applies inside the horizontal row.
        AppBarLayout.LayoutParams viewString = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 1f);
        textViewModuleSelect.setLayoutParams(viewString);

        EditText textViewRecordId = new EditText(CheckOutActivity.this);
        textViewRecordId.setId(View.generateViewId());
        textViewRecordId.setTag(R.id.view_type, view_type);
        textViewRecordId.setTag(R.id.name, name);
        textViewRecordId.setTag(R.id.table_name, "");
        textViewRecordId.setTag(R.id.record_id, record_id);
        textViewRecordId.setTag(R.id.relate_module, relate_module);
        textViewRecordId.setTag(R.id.relate, tag);
        textViewRecordId.setHint("Select Record");
        textViewRecordId.setTag(R.id.dom_name, dom_name);
        textViewRecordId.setTag(R.id.display_label, display_label);
        textViewRecordId.setTag(R.id.fieldAccess, filter_fields);
        // Not focusable, so a tap goes to the click listener and opens a picker instead of the
        // keyboard.
        textViewRecordId.setFocusable(false);
        textViewRecordId.setClickable(true);
        textViewRecordId.setSingleLine(true);
        textViewRecordId.setEnabled(isActive);
        textViewRecordId.setMaxLines(1);
        textViewRecordId.setEllipsize(TextUtils.TruncateAt.END);
        textViewRecordId.setTextSize(16);
        textViewRecordId.setLayoutParams(new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        Drawable imageDrawable = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_right)
                .colorRes(R.color.cardview_separator)
                .sizeDp(10);
        textViewRecordId.setCompoundDrawablesWithIntrinsicBounds(null, null, imageDrawable, null);
        textViewRecordId.setCompoundDrawablePadding(4);

        TextInputLayout textInputLayoutRow = new TextInputLayout(CheckOutActivity.this);
        textInputLayoutRow.setTag(R.id.name, name);
        textInputLayoutRow.setTag(R.id.view_type, view_type);
        textInputLayoutRow.setTag(R.id.relate_module, relate_module);
        textInputLayoutRow.setTag(R.id.table_name, "");
        textInputLayoutRow.setTag(R.id.record_id, record_id);
        textInputLayoutRow.setTag(R.id.relate, tag);
        textInputLayoutRow.setTag(R.id.display_label, display_label);
        textInputLayoutRow.setTag(R.id.fieldAccess, filter_fields);
        textInputLayoutRow.setId(View.generateViewId());

        // Long click is off, so no text selection or paste menu can put free text into the record
        // field.
        textViewRecordId.setLongClickable(false);

        horizontalTableLayout.addView(textViewModuleSelect);
        horizontalTableLayout.addView(textViewRecordId);
        textInputLayoutRow.addView(horizontalTableLayout);
        textInputLayoutRow.setEnabled(isActive);

        allViews.add(textInputLayoutRow);
        layout1.addView(textInputLayoutRow, params);

        // A non-empty default value fills the record text and disables the whole row. Null and ""
        // both leave the row editable.
        if (default_value != null && !default_value.equals("")) {
            textViewRecordId.setText(FromHtml.getText(default_value));
            textInputLayoutRow.setEnabled(false);
            Utils.SetValue_Flex_Field(textInputLayoutRow, default_value, relate_module, record_id);
        }

        textViewModuleSelect.setOnClickListener(v -> {

            // Values are read from the view tags at click time, not from the method parameters, so
            // any tag update made after creation is used.
            String nameString = textViewRecordId.getTag(R.id.name).toString();
            String record_idString = textViewRecordId.getTag(R.id.record_id).toString();
            String relate_moduleString = textViewRecordId.getTag(R.id.relate_module).toString();
            String dom_nameString = textViewRecordId.getTag(R.id.dom_name).toString();
            String field_text = textViewRecordId.getText().toString();
            Intent intent = new Intent(getApplicationContext(), DynamicModuleSelectActivity.class);
            intent.putExtra("relate_module", relate_moduleString);
            intent.putExtra("name", nameString);
            intent.putExtra("record_id", record_idString);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            intent.putExtra("dom_name", dom_nameString);
            // Both pickers start with request code 1, so the result cannot be told apart by
            // request code alone.
            startActivityForResult(intent, 1);
        });

        textViewRecordId.setOnClickListener(v -> {

            // If the relate module has a singular name in the local table, the record list opens
            // directly. Otherwise the module picker opens, and only that path passes dom_name.
            String value = db.getModuleName(textInputLayoutRow.getTag(R.id.relate_module).toString(), "module_singular", "module_name");
            Intent intent;
            String nameString = textViewRecordId.getTag(R.id.name).toString();
            String record_idString = textViewRecordId.getTag(R.id.record_id).toString();
            String relate_moduleString = textViewRecordId.getTag(R.id.relate_module).toString();
            String dom_nameString = textViewRecordId.getTag(R.id.dom_name).toString();
            String field_text = textViewRecordId.getText().toString();
            if (!value.isEmpty()) {
                intent = new Intent(getApplicationContext(), RecordsListActivity.class);
                intent.putExtra("relate_module", relate_moduleString);
                intent.putExtra("name", nameString);
                intent.putExtra("record_id", record_idString);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
            } else {
                intent = new Intent(getApplicationContext(), DynamicModuleSelectActivity.class);
                intent.putExtra("relate_module", relate_moduleString);
                intent.putExtra("name", nameString);
                intent.putExtra("record_id", record_idString);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                intent.putExtra("dom_name", dom_nameString);
            }
            startActivityForResult(intent, 1);
        });
    }

    /**
     * Builds a tag field that starts as a single "add" chip. A non-empty multi-choice selection
     * replaces the chip with the chosen tags. An empty selection leaves the chip as it is.
     */
    private void createTagLayout(@NonNull String name, @NonNull String display_label, boolean isActive,
                                 @Nullable String view_type) {

        LinearLayout linearLayoutCB = new LinearLayout(CheckOutActivity.this);
        linearLayoutCB.setOrientation(LinearLayout.VERTICAL);
        linearLayoutCB.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutCB.setTag(R.id.name, name);
        linearLayoutCB.setTag(R.id.view_type, view_type);
        linearLayoutCB.setTag(R.id.display_label, display_label);
        linearLayoutCB.setPadding(1, 0, 0, 0);
        Chip chip = new Chip(CheckOutActivity.this);
        // Converts 4 dp to pixels. On a density of 2.0 this gives 8 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        chip.setPadding(pixels, pixels, pixels, pixels);

        chip.setText(FromHtml.getText(getString(R.string.add_tag, display_label)));
        chip.setTextSize(14);
        chip.setEnabled(isActive);
        chip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        chip.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeWidth(2);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        linearLayoutCB.addView(chip);

        chip.setOnClickListener(v -> {
            linearLayoutCB.requestFocus();
            linearLayoutCB.setFocusable(true);

            TagModuleConcept.TagSelectedListPOP(CheckOutActivity.this, "multi-choice", display_label, Module_name, parent_id, new ArrayList<>(),
                    tagModulesArray -> {
                        int tagModulesArraySize = tagModulesArray.size();
                        if (tagModulesArraySize > 0) {
                            linearLayoutCB.removeAllViews();

                            // multiTag is a single field shared by every tag layout, so it always
                            // holds the most recent selection from any of them.
                            multiTag = new ArrayList<>();
                            for (int i = 0; i < tagModulesArraySize; i++) {
                                HashMap<String, String> tagHashMap = tagModulesArray.get(i);
                                multiTag.add(tagHashMap);
                            }
                            linearLayoutCB.requestFocus();
                            linearLayoutCB.setFocusable(true);
                            DisplayTag(linearLayoutCB, display_label, multiTag, false);
                        }
                    }, true, false, false);
        });
        allViews.add(linearLayoutCB);
        layout1.addView(linearLayoutCB, params);
    }


    /**
     * Requests the record's field values and fills the form with them. The progress dialog shown
     * here is dismissed on every exit path of the callback.
     */
    private void getRecordDetails(@NonNull String record_id, @NonNull ArrayList<HashMap<String, Object>> fields) {
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false);
        List<String> field_name_list = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            String fullFilledData, fieldNameString, fieldTypeString;
            if (fields.get(i).containsKey("name")) {
                fieldNameString = fields.get(i).get("name").toString();
            } else fieldNameString = "";

            if (fields.get(i).containsKey("type")) {
                fieldTypeString = fields.get(i).get("type").toString();
            } else fieldTypeString = "";

            if (fields.get(i).containsKey("checkout_mapping")) {
                fullFilledData = fields.get(i).get("checkout_mapping").toString();
            } else fullFilledData = "";

            // The match is case-insensitive, so a mapping such as "Append_Text" also keeps the
            // field out of the request.
            if (fullFilledData.toLowerCase().contains("append") || fullFilledData.toLowerCase().contains("rollup_sum")) {
                continue;
            }

            // A relate field named team_id is requested as team_set_id. File and custom-file
            // fields are never requested.
            if ("relate".equals(fieldTypeString) && "team_id".equals(fieldNameString)) {
                field_name_list.add("team_set_id");
            } else if (!fieldTypeString.equals("file") && !fieldTypeString.equals("custom-file")) {
                field_name_list.add(fieldNameString);
            }
        }
        if (Module_name.equals("Note")) {
            field_name_list.add("module_id");
            field_name_list.add("module_name");
        }

        // address is always requested. When geofencing applies it is added a second time below.
        field_name_list.add("address");

        if (Module_name.equals("Ticket")) {
            // List.remove(Object) drops only the first "resolution" entry and does nothing if none
            // is present.
            field_name_list.remove("resolution");
        }
        // Geofence columns are added only when geofencing is on and this module is one of the
        // check-in modules.
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED")) {
            if (GeofenceClass.Companion_2.getGeoFencingCheckInModules(this).contains(Module_name)) {
                field_name_list.add("address");
                field_name_list.add("geofence_latitude");
                field_name_list.add("geofence_longitude");
                field_name_list.add("geofence_radius");
            }
        }
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), url, record_id, parent_id, field_name_list, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                Utils.ErrorHandling(CheckOutActivity.this, message);
            }

            @Override
            public void onResponse(String response) {

                if (response != null && !response.isEmpty()) {

                    ArrayList<HashMap<String, String>> RecordList;

                    // Create Dynamic Array
                    RecordList = new ArrayList<>();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // The check compares boxed numbers. A numeric 200 parses as Integer and
                        // matches, but a string "200" or a Long would not match and falls to the
                        // status error branch.
                        if (jsonObject.get("status").equals(200)) {

                            // A 200 response that carries error_message is shown as a warning, and
                            // the form is not filled.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                return;
                            }
                            // Without entry_list, RecordList stays empty and setRecordDetails is
                            // still called with the empty list.
                            if (jsonObject.has("entry_list")) {
                                JSONObject entry_list_obj = jsonObject.getJSONObject("entry_list");
                                JSONObject name_value_list;
                                JSONObject name_value_list_JsonObj;
                                HashMap<String, String> hashMap = new HashMap<>();
                                // A field called module_name in name_value_list, which is
                                // requested for Note, overwrites this entry.
                                hashMap.put("id", entry_list_obj.getString("id"));
                                hashMap.put("module_name", entry_list_obj.getString("module_name"));
                                name_value_list = new JSONObject(entry_list_obj.getString("name_value_list"));


                                // Each field's entry is a JSON object string. Keys whose own value
                                // is a JSON object are ignored. The "value" key stores the field's
                                // value, and any other plain key stores "". All of these write the
                                // same map key, so the last plain key visited decides the result.
                                for (Iterator<String> index_id = name_value_list.keys(); index_id.hasNext(); ) {
                                    String index = index_id.next();
                                    // A field whose entry is not a JSON object is skipped and gets
                                    // no key in hashMap.
                                    try {
                                        name_value_list_JsonObj = new JSONObject(name_value_list.getString(index));
                                        for (Iterator<String> name_field_value_loop = name_value_list_JsonObj.keys(); name_field_value_loop.hasNext(); ) {
                                            String nameFieldValueLoopString = name_field_value_loop.next();
                                            // entries that are not JSON objects hold the field's plain value
                                            try {
                                                new JSONObject(name_value_list_JsonObj.getString(nameFieldValueLoopString));

                                            } catch (Exception e) {
                                                if (nameFieldValueLoopString.equals("value")) {
                                                    hashMap.put(index, name_value_list_JsonObj.getString(nameFieldValueLoopString));
                                                } else hashMap.put(index, "");
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                RecordList.add(hashMap);

                                if (entry_list_obj.has("multi_fields")) {

                                    // The three lists are reset only when multi_fields is present.
                                    // A missing array then leaves its list empty. Without
                                    // multi_fields, all three keep whatever they held before.
                                    ArrayhashMapEmailEdit = new ArrayList<>();
                                    ArrayhashMapPhoneEdit = new ArrayList<>();
                                    ArrayhashMapAddressEdit = new ArrayList<>();

                                    JSONObject multi_fields_data = entry_list_obj.getJSONObject("multi_fields");
                                    JSONArray jsonArray;
                                    if (multi_fields_data.has("hiddenEmail")) {
                                        jsonArray = multi_fields_data.getJSONArray("hiddenEmail");
                                        ArrayhashMapEmailEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                    }

                                    if (multi_fields_data.has("hiddenPhone")) {
                                        jsonArray = multi_fields_data.getJSONArray("hiddenPhone");
                                        ArrayhashMapPhoneEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                    }
                                    if (multi_fields_data.has("hiddenAddress")) {
                                        jsonArray = multi_fields_data.getJSONArray("hiddenAddress");
                                        ArrayhashMapAddressEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                        // The coordinate update runs only when at least one
                                        // address row exists. It is called before the form is
                                        // filled.
                                        if (ArrayhashMapAddressEdit.size() > 0) {
                                            getCordsAndUpdateInCRM(RecordList, ArrayhashMapAddressEdit);
                                        }
                                    }
                                }
                            }

                            try {
                                setRecordDetails(RecordList);
                                // The dialog closes 500 ms after setRecordDetails returns.
                                handler.postDelayed(() -> {
                                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                }, 500);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");

                            }

                        } else {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            // A non-200 status is shown as the alert title.
                            Utils.showAlertDialog(CheckOutActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    // A null or empty response ends with the empty response error.
                    Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }

            }
        });

    }
}
