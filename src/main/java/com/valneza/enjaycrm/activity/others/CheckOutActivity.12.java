package com.valneza.enjaycrm.activity.others;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.util.ValidateDependentFields;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds check-out form fields at runtime into layout1. Every field's outer view is tagged with
 * R.id.name, R.id.fieldAccess and usually R.id.view_type, then added to allViews, so
 * ValidateDependentFields can find fields by these tags.
 */
public class CheckOutActivity extends AppCompatActivity {
    private String Module_name;

    private DBDynamicForm db;
    String time;
    private LinearLayout layout1;
    private LinearLayout.LayoutParams params;
    private String RecordAssignedUserID;
    /**
     * Spinner label to a value the spinner is forced to once, when its parent_dependent tag is
     * "true". The entry is removed after use.
     */
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<>();
    /**
     * Spinner label to a map from each shown item to the key passed to CheckDependencyOnCreate. A
     * spinner or item missing here triggers no dependency check.
     */
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private final List<View> allViews = new ArrayList<>();
    private String parent_id;

    private HashMap<String, Double> map;

    /**
     * Adds two alternative inputs for one relate field: a typed text box (tillayout1) and a
     * read-only picker (tillayout2). The checkbox shows exactly one of them; both share the same
     * name, relate_module and table_name tags.
     */
    private void createTextRelationshipLayout(String column_name, String column_label, String view_type, boolean EDITABLE, String relate_module, String dbName, String visibility) {
        LinearLayout hiddenLayout = new LinearLayout(this);
        hiddenLayout.setOrientation(LinearLayout.VERTICAL);
        hiddenLayout.setTag(R.id.name, column_name);
        hiddenLayout.setTag(R.id.fieldAccess, visibility);
        hiddenLayout.setTag(R.id.view_type, view_type);
        hiddenLayout.setTag(R.id.relate_module, relate_module);

        CheckBox cb = new CheckBox(this);
        cb.setId(View.generateViewId());
        cb.setText(FromHtml.getText("Select Existing " + db.getModuleName(relate_module, "module_name", "module_singular")));
        cb.setTag(R.id.name, column_name);
        cb.setTag(R.id.fieldAccess, visibility);
        cb.setEnabled(EDITABLE);


        EditText existingET = new EditText(this);
        existingET.setId(View.generateViewId());

        existingET.setTag(R.id.view_type, view_type);
        existingET.setTag(R.id.name, column_name);
        existingET.setTag(R.id.fieldAccess, visibility);
        // The click listener reads this tag back with toString(), so parent_id must be non-null by
        // the time the picker is tapped.
        existingET.setTag(R.id.record_id, parent_id);
        existingET.setTag(R.id.relate_module, relate_module);
        existingET.setTag(R.id.table_name, dbName);
        existingET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        existingET.setTextSize(16);


        SetColorOnEdittextPlat(existingET);

        EditText et = new EditText(this);
        et.setId(View.generateViewId());
        et.setTag(R.id.name, column_name);
        et.setTag(R.id.fieldAccess, visibility);
        et.setTag(R.id.view_type, view_type);

        et.setTag(R.id.record_id,parent_id);
        et.setTag(R.id.relate_module, relate_module);
        et.setTag(R.id.table_name, dbName);
        // No keyboard and no focus: the only way to fill this box is the click listener, which
        // opens the records list.
        et.setInputType(InputType.TYPE_NULL);
        et.setFocusable(false);
        et.setTextSize(16);

        SetColorOnEdittextPlat(et);

        et.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10), null);


        TextInputLayout tillayout1 = new TextInputLayout(this);
        tillayout1.setId(View.generateViewId());

        tillayout1.setTag(R.id.name, column_name);
        tillayout1.setTag(R.id.fieldAccess, visibility);
        tillayout1.setTag(R.id.view_type, view_type);
        tillayout1.setTag(R.id.table_name, dbName);
        tillayout1.setTag(R.id.record_id,parent_id);
        tillayout1.setTag(R.id.relate_module, relate_module);

        // Required flags are read from the module's check-in/check-out table, e.g. Module_name
        // "Calls" reads "Callscheckin_checkout". The result is compared with equals, so it must be
        // non-null.
        String required = db.getQueryResult(Module_name+"checkin_checkout", "required", column_name);
        if (required.equals("1")) {
            tillayout1.setHint(column_label + " *");
        } else {
            tillayout1.setHint(column_label);

        }

        tillayout1.addView(existingET);
        tillayout1.setEnabled(EDITABLE);


        TextInputLayout tillayout2 = new TextInputLayout(this);
        tillayout2.setId(View.generateViewId());

        tillayout2.setTag(R.id.name, column_name);
        tillayout2.setTag(R.id.fieldAccess, visibility);
        tillayout2.setTag(R.id.table_name, dbName);
        tillayout2.setTag(R.id.record_id,parent_id);
        tillayout2.setTag(R.id.relate_module, relate_module);

        if (required.equals("1")) {
            tillayout2.setHint(column_label + " *");
        } else {
            tillayout2.setHint(column_label);

        }

        tillayout2.addView(et);
        tillayout2.setEnabled(EDITABLE);


        hiddenLayout.addView(cb);
        hiddenLayout.addView(tillayout1);
        hiddenLayout.addView(tillayout2);
        // Checked: pick an existing related record; unchecked: type a new value
        if (cb.isChecked()) {
            existingET.setVisibility(View.GONE);
            tillayout1.setVisibility(View.GONE);
            et.setVisibility(View.VISIBLE);
            tillayout2.setVisibility(View.VISIBLE);
        } else {
            et.setVisibility(View.GONE);
            tillayout2.setVisibility(View.GONE);
            existingET.setVisibility(View.VISIBLE);
            tillayout1.setVisibility(View.VISIBLE);
        }


        // Same visibility switch as above, kept in step with later toggles.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                existingET.setVisibility(View.GONE);
                tillayout1.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tillayout2.setVisibility(View.VISIBLE);
            } else {
                et.setVisibility(View.GONE);
                tillayout2.setVisibility(View.GONE);
                existingET.setVisibility(View.VISIBLE);
                tillayout1.setVisibility(View.VISIBLE);
            }
        });

        et.setOnClickListener(v -> {
            String column_name1 = et.getTag(R.id.name).toString();
            String record_id = et.getTag(R.id.record_id).toString();
            String relate_module1 = et.getTag(R.id.relate_module).toString();
            String field_text = et.getText().toString();

            Intent intent = new Intent(getApplicationContext(), RecordsListActivity.class);
            intent.putExtra("relate_module", relate_module1);
            intent.putExtra("name", column_name1);
            intent.putExtra("record_id", record_id);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE","RELATE_LIST");

            // On return, the platform delivers the result to onActivityResult with request code
            // 123.
            startActivityForResult(intent, 123);

        });

        allViews.add(hiddenLayout);
        layout1.addView(hiddenLayout, params);
    }

    /**
     * Adds a read-only time box with a clear button. label becomes the name tag and column_name
     * the view_type tag, as the parameters stand.
     */
    public void createTimePicker(String label, String column_name, boolean fieldvalue, String required, String type, String time1, String datetime, String visibility) {
        LinearLayout timelayout = new LinearLayout(this);
        timelayout.setOrientation(LinearLayout.HORIZONTAL);
        timelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        timelayout.setWeightSum(2);

        timelayout.setTag(R.id.name, label);
        timelayout.setTag(R.id.fieldAccess, visibility);
        timelayout.setTag(R.id.view_type, column_name);

        EditText timepicker = new EditText(this);
        timepicker.setId(View.generateViewId());
        timepicker.setFocusable(false);
        timepicker.setClickable(true);
        timepicker.setEnabled(fieldvalue);
        timepicker.setTag(R.id.name, label);
        timepicker.setTag(R.id.fieldAccess, visibility);
        timepicker.setTag(R.id.view_type, column_name);
        timepicker.setTextSize(16);

        SetColorOnEdittextPlat(timepicker);

        // Pre-fills from the field time, not from time1, and only when required is non-null and
        // non-empty.
        if (required != null && !required.isEmpty()) {
            timepicker.setText(Utility.getTime(this, time, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }

        ImageView buttoncancel = new ImageView(this);
        buttoncancel.setId(View.generateViewId());

        buttoncancel.setTag(R.id.name, "button_cancel");
        buttoncancel.setTag(R.id.fieldAccess, visibility);
        buttoncancel.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(15).toBitmap());

        TextInputLayout tillayout1 = new TextInputLayout(this);

        tillayout1.setTag(R.id.name, label);
        tillayout1.setTag(R.id.fieldAccess, visibility);
        tillayout1.setTag(R.id.view_type, column_name);
        tillayout1.setId(View.generateViewId());
        tillayout1.setHint("Time:");
        // With weightSum 2 and weight 2f, the input takes all leftover width and the clear button
        // keeps only its own width.
        tillayout1.setLayoutParams(new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));


        timepicker.setOnClickListener(v -> {
            // Clear any validation error before the user picks a new time, so a stale message does
            // not stay under the field.
            tillayout1.setErrorEnabled(false);
            tillayout1.setError(null);
            new Utils.SelectTimeFragment(CheckOutActivity.this, timepicker, timelayout, label, type, time1, datetime).show(getSupportFragmentManager(), "TimePicker");
        });

        tillayout1.addView(timepicker);

        timelayout.addView(tillayout1);
        timelayout.addView(buttoncancel);

        // The clear button is shown only while there is text; the watcher below keeps this in sync
        // after every change.
        if (timepicker.getText().toString().trim().isEmpty()) {
            buttoncancel.setVisibility(View.GONE);
        }
        timepicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timepicker.getText().toString().trim().isEmpty()) {
                    buttoncancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (timepicker.getText().toString().trim().isEmpty()) {
                    buttoncancel.setVisibility(View.GONE);
                } else {
                    buttoncancel.setVisibility(View.VISIBLE);
                }

            }
        });
        buttoncancel.setOnClickListener(v -> {
            if (timepicker.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(CheckOutActivity.this, "No Time Selected.");
            } else {

                // Clearing asks for confirmation first; choosing no leaves the time unchanged.
                AlertDialogCustom.showConfirmationDialog(CheckOutActivity.this, "Confirmation", "Do you want to clear the selected time ?", getString(R.string.yes), getString(R.string.no), true,
                        new AlertDialogCustom.AlertDialogInterface() {
                            @Override
                            public void onYesButtonClick() {
                                timepicker.setText("");
                                buttoncancel.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNoButtonClick() {
                            }
                        });
            }

        });

        tillayout1.setEnabled(fieldvalue);
        allViews.add(timelayout);
        layout1.addView(timelayout, params);
    }

    /**
     * label is the field name and column_name the shown hint. required holds the field type, which
     * picks the keyboard, and is also stored as the view_type tag.
     */
    public void createTextInputLayout(String label, String column_name, String required, boolean fieldvalue, String visibility) {
        EditText et = new EditText(this);
        et.setId(View.generateViewId());
        et.setTag(R.id.name, label);
        et.setTag(R.id.fieldAccess, visibility);
        et.setTag(R.id.view_type, required);
        et.setTag(R.id.display_label, column_name);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        et.setTextSize(16);

        SetColorOnEdittextPlat(et);


        // Every branch, including default, overwrites the input type set above. A null type throws
        // here.
        switch (required) {
            case "number":
            case "currency":
            case "decimal":
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "date":
            case "time":
                et.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            case "email":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "phone":
                et.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "url":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                break;
            case "address":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "password":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "text":
                // A "text" field named postal_code gets a numeric keyboard; other text fields get
                // capitalised name input.
                if (label.equalsIgnoreCase("postal_code")) {
                    et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
                break;
            default:
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        }

        TextInputLayout tillayout = new TextInputLayout(this);
        tillayout.setTag(R.id.name, label);
        tillayout.setTag(R.id.fieldAccess, visibility);
        tillayout.setTag(R.id.view_type, required);
        tillayout.setTag(R.id.display_label, column_name);
        tillayout.setId(View.generateViewId());
        String required1 = db.getQueryResult(Module_name+"checkin_checkout", "required", label);
        if (required1.equals("1")) {
            tillayout.setHint(column_name + " *");
        } else {
            tillayout.setHint(column_name);
        }


        et.setEnabled(fieldvalue);
        tillayout.setEnabled(fieldvalue);


            tillayout.addView(et);


        allViews.add(tillayout);
        layout1.addView(tillayout, params);
    }

    /**
     * Label text shown above a field. A label like "status_label" looks up the required flag of
     * "status".
     */
    public void createTextView(String label, String column_name, String visibility) {
          TextView tv = new TextView(this);
        tv.setId(View.generateViewId());
        // replace removes every occurrence of "_label", not only a trailing one.
        String label1 = label.replace("_label", "");
        tv.setTag(R.id.view_type, "0");
        tv.setTag(R.id.display_label, column_name);
        String required = db.getQueryResult(Module_name+"checkin_checkout", "required", label1);

        if (required.equals("1")) {
            tv.setText(FromHtml.getText(column_name) + " *");
        } else {
            tv.setText(FromHtml.getText(column_name));
        }
        tv.setTag(R.id.fieldAccess, visibility);
        tv.setPadding(10, 0, 0, 0);
        tv.setTextSize(12);
        tv.setTag(R.id.name, label);
        allViews.add(tv);
        layout1.addView(tv, params);

    }
    /**
     * Here required holds the stored value, not a flag. When it is non-empty, it is converted with
     * GetkeyBasedOnDomValue and the matching list item is selected, if present.
     */
    public void CreateSearchableSpinner(String label, String column_name, List<String> getspinnerval, boolean fieldvalue, String required, String type, String dependVisible, String fieldAccess) {
        CustomSearchableSpinner spin = new CustomSearchableSpinner(this);
        spin.setId(View.generateViewId());
        spin.setTag(R.id.name, label);
        spin.setTag(R.id.fieldAccess, fieldAccess);
        spin.setTag(R.id.view_type, "select");
        spin.setTag(R.id.dom_name, type);
        // Starts as "false", so the SpinnerFieldAndValues override in the listener applies only
        // after this tag is set to "true".
        spin.setTag(R.id.parent_dependent, "false");
        spin.setTag(R.id.function, dependVisible);

        spin.setTitle("Select " + column_name);
        spin.setBackgroundResource(R.drawable.shape_line);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getspinnerval);

        spin.setAdapter(adapter);
        spin.setEnabled(fieldvalue);

        if (!required.isEmpty()) {
            // Seed the selection with the item equal to label. This holds when the stored value
            // has no matching item.
            spin.setSelection(adapter.getPosition(label));

            int i = getspinnerval.indexOf(Utils.GetkeyBasedOnDomValue(CheckOutActivity.this, type, required));
            if (i != -1) {
                String s = getspinnerval.get(i);
                selectSpinnerValue(spin, s);

            }
        } else
            spin.setSelection(adapter.getPosition(label));

        allViews.add(spin);
        layout1.addView(spin, params);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {


                // A pending value for a dependent spinner is applied once and then removed. Later
                // user picks are then not forced back to it.
                if(SpinnerFieldAndValues!=null && !SpinnerFieldAndValues.isEmpty()){
                    if(SpinnerFieldAndValues.containsKey(label)){
                        if(spin.getTag(R.id.parent_dependent).toString()!=null){
                            String is_Dependent = spin.getTag(R.id.parent_dependent).toString();
                            if(is_Dependent != null && is_Dependent.equals("true")){
                                selectSpinnerValue(spin,SpinnerFieldAndValues.get(label));
                                SpinnerFieldAndValues.remove(label);
                            }
                        }
                    }
                }
                String s=spin.getSelectedItem().toString();
                // Maps the shown item to its key and re-evaluates which dependent fields show.
                // Items with no key do nothing.
                if(s!=null && spinnerHashmap!=null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(label)){
                    HashMap<String, String> temp = spinnerHashmap.get(label);
                    if(temp!=null && !temp.isEmpty()){
                        String teststr = temp.get(s);
                        if(teststr!=null){
                            ValidateDependentFields.CheckDependencyOnCreate(CheckOutActivity.this,allViews,Module_name,label,teststr,RecordAssignedUserID);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }
    /**
     * Selects the item whose text equals column_name. The loop has no break, so with duplicates
     * the last match wins. With no match the selection stays as it was.
     */
    private void selectSpinnerValue(CustomSearchableSpinner spin, String column_name) {
        for (int i = 0; i < spin.getCount(); i++) {
            if (spin.getItemAtPosition(i).toString().equals(column_name)) {
                spin.setSelection(i);
            }
        }
    }

    /**
     * required is the checkbox text and column_name goes to the view_type tag. The box starts
     * unchecked.
     */
    public void createCheckBox(String label, String required, boolean fieldvalue, String column_name, String visibility) {
        CheckBox cb = new CheckBox(this);
        cb.setId(View.generateViewId());
        cb.setText(FromHtml.getText(required));
        cb.setTag(R.id.name, label);
        cb.setTag(R.id.fieldAccess, visibility);
        cb.setTag(R.id.view_type, column_name);
        cb.setEnabled(fieldvalue);
        cb.setPadding(0, 6, 0, 6);
        allViews.add(cb);
        layout1.addView(cb, params);

    }

    /**
     * column_name holds the option texts in display order. Only the group carries the tags, its
     * buttons have none, and no option starts checked.
     */
    public void createRadioGroup(String label, String required, ArrayList<String> column_name, boolean fieldvalue, String visibility) {

        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(LinearLayout.VERTICAL);
        rg.setId(View.generateViewId());
        rg.setTag(R.id.name, label);
        rg.setTag(R.id.fieldAccess, visibility);
        rg.setTag(R.id.view_type, required);
        for (int i = 0; i < column_name.size(); i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(FromHtml.getText(column_name.get(i)));

            rg.addView(rb);
        }

        rg.setEnabled(fieldvalue);
        allViews.add(rg);
        layout1.addView(rg, params);

    }
}
