package com.valneza.enjaycrm.fragment;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.util.ValidateDependentFields;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the convert-lead form one field at a time into linear_create. Every field view carries
 * its field name, fieldAccess, view_type and mapping as tags, so the form can be read back from
 * the views alone. Each field's outer view is also added to allViews, the list that dependency
 * checks walk.
 */
public class ConvertLeadFragment extends Fragment {

    private DBDynamicForm db;

    private LinearLayout linear_create;
    private String Module_key;
    private LinearLayout.LayoutParams params;
    private HashMap<String, Double> map;

    /**
     * Keyed by spinner field id. Each entry maps a trimmed option label to the value passed to the
     * dependency check. A field with no entry, or a label with no match, triggers no dependency
     * check.
     */
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();

    /**
     * Preset values for dependent spinners, keyed by field id. Each entry is applied once and then
     * removed.
     */
    private final HashMap<String, String> SpinnerFieldAndValues;
    private AccountDataSet account_data_interface;
    private List<View> allViews;
    private String RecordAssignedUserID;

    MySharedPreference myPreference;

    String time;

    /**
     * Shows the date picker dialog for a date field
     */

      public void showDateSelectFragment(EditText birthdate, EditText editText, LinearLayout parent, String field_name, String type, String left_days, String right_days, String parent_field, View view){

          Utils.SelectDateFragment date = new Utils.SelectDateFragment(getActivity(), birthdate, editText,parent,field_name,Module_key,type,left_days,right_days,parent_field);
          date.show(getActivity().getSupportFragmentManager(), "DatePicker");
     }

    /**
     * Adds a read-only time field with a clear icon. field_value only decides whether text is
     * shown. The shown text itself is built from the time member as an HH:mm:ss value, so time
     * must hold a value whenever field_value is non-empty.
     */
    public void createTimePicker(String title, String field_type, final boolean is_open_editable, String field_value, String left_days, String right_days, String parent_field, String mapping, String field_access) {

        final LinearLayout linear_date_create_field = new LinearLayout(getActivity());
        linear_date_create_field.setOrientation(LinearLayout.HORIZONTAL);
        linear_date_create_field.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear_date_create_field.setWeightSum(2);
        linear_date_create_field.setTag(R.id.name, title);
        linear_date_create_field.setTag(R.id.fieldAccess, field_access);
        linear_date_create_field.setTag(R.id.view_type, field_type);
        linear_date_create_field.setTag(R.id.mapping,mapping);
        final EditText date = new EditText(getActivity());
        date.setId(View.generateViewId());

        // Not focusable, so the soft keyboard never opens. Text changes only through the picker or
        // the clear icon.
        date.setFocusable(false);
        date.setClickable(true);
        date.setEnabled(is_open_editable);
        date.setTag(R.id.name, title);
        date.setTag(R.id.fieldAccess, field_access);
        date.setTag(R.id.view_type, field_type);

        date.setTag(R.id.mapping, mapping);
        date.setTextSize(16);
        SetColorOnEdittextPlat(date);

        if (field_value != null && !field_value.isEmpty()) {
            date.setText(Utility.getTime(getActivity(), time, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }

        final ImageView date_cancel = new ImageView(getActivity());
        date_cancel.setId(View.generateViewId());
        date_cancel.setTag(R.id.name, "button_cancel");
        date_cancel.setTag(R.id.fieldAccess, field_access);
        date_cancel.setImageBitmap(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(),"colorPrimary"))
                .sizeDp(15)
                .toBitmap());

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name, title);

        inputLayout.setTag(R.id.fieldAccess, field_access);
        inputLayout.setTag(R.id.view_type, field_type);
        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setId(View.generateViewId());
        inputLayout.setHint("Time:");

        // The cancel icon has no weight. With weight 2 and weightSum 2, the input takes all the
        // width the icon leaves free.
        inputLayout.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        date.setOnClickListener(v -> {
            Utils.SelectTimeFragment select = new Utils.SelectTimeFragment(getActivity(),date,linear_date_create_field,title,left_days,right_days,parent_field);
            select.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });
        inputLayout.addView(date);
        linear_date_create_field.addView(inputLayout);
        linear_date_create_field.addView(date_cancel);
        // The watcher below is attached after the initial text is set, so it never sees that text.
        // The icon's first visibility has to be set here by hand.
        if (date.getText().toString().trim().isEmpty()) {
            date_cancel.setVisibility(View.GONE);
        }

        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so the icon stays hidden for it.
                if (date.getText().toString().trim().isEmpty() )
                {
                    date_cancel.setVisibility(View.GONE);

                } else
                {
                    date_cancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        date_cancel.setOnClickListener(view -> {
            if (date.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Time Selected.");
            } else {
                // Clearing needs confirmation. Cancel leaves the value and the icon as they are.
                AlertDialogCustom.showConfirmationDialog(getActivity(),"Confirmation","Do you want to clear the selected time ?",getString(R.string.yes),getString(R.string.no),true, new AlertBtnCallback() {
                    @Override
                    public void clickedOkBtn() {
                        date.setText("");
                        date_cancel.setVisibility(View.GONE);
                    }

                    @Override
                    public void clickedCancelBtn() {

                    }
                });
            }
        });

        inputLayout.setEnabled(is_open_editable);
        // Added to allViews before it is attached, so dependency checks can find this row.
        allViews.add(linear_date_create_field);
        linear_create.addView(linear_date_create_field, params);

    }

    /**
     * Creates a new date picker for the activity
     * @param field_value The date shown in the picker
     * @param is_open_editable If true, dates can be picked
     */
    public void createDatePicker(String title, String field_type, final boolean is_open_editable, String field_value, String left_days, String right_days, String parent_field, String mapping, String field_access) {

        final LinearLayout linear_date_create_field = new LinearLayout(getActivity());
        linear_date_create_field.setOrientation(LinearLayout.HORIZONTAL);
        linear_date_create_field.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear_date_create_field.setWeightSum(2);
        linear_date_create_field.setTag(R.id.name, title);
        linear_date_create_field.setTag(R.id.fieldAccess, field_access);
        linear_date_create_field.setTag(R.id.mapping,mapping);
        linear_date_create_field.setTag(R.id.view_type, field_type);


        final EditText date = new EditText(getActivity());
        date.setId(View.generateViewId());
        date.setFocusable(false);
        date.setClickable(true);
        date.setEnabled(is_open_editable);
        date.setTag(R.id.name, title);
        date.setTag(R.id.fieldAccess, field_access);
        date.setTag(R.id.view_type, field_type);
        date.setTag(R.id.mapping,mapping);
        date.setTextSize(16);
        SetColorOnEdittextPlat(date);

        if (field_value != null && !field_value.isEmpty()) {
            date.setText(Utility.Default_date_Format(getActivity(), field_value));
        }

        final ImageView date_cancel = new ImageView(getActivity());
        date_cancel.setId(View.generateViewId());
        date_cancel.setTag(R.id.name, "button_cancel");
        date_cancel.setTag(R.id.fieldAccess, field_access);

        date_cancel.setImageBitmap(new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(),"colorPrimary"))
                .sizeDp(15)
                .toBitmap());

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name, title);

        inputLayout.setTag(R.id.fieldAccess, field_access);
        inputLayout.setTag(R.id.view_type, field_type);

        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setId(View.generateViewId());
        inputLayout.setHint("Date:");

        inputLayout.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        date.setOnClickListener(v -> {

            // The same EditText goes in both date slots of the picker, so the picked date is
            // written back into this field.
            Utils.SelectDateFragment date1 = new Utils.SelectDateFragment(getActivity(),date,date,linear_date_create_field,title,  Module_key, field_type,left_days,right_days,parent_field);
            date1.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });

        inputLayout.addView(date);
        linear_date_create_field.addView(inputLayout);
        linear_date_create_field.addView(date_cancel);
        // The watcher is attached after the initial text, so visibility for a prefilled date is
        // set here.
        if (date.getText().toString().trim().isEmpty()) {
            date_cancel.setVisibility(View.GONE);
        }

        date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (date.getText().toString().trim().isEmpty() )
                {
                    date_cancel.setVisibility(View.GONE);

                } else
                {
                    date_cancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        date_cancel.setOnClickListener(view -> {
            if (date.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date Selected.");
            } else {
                AlertDialogCustom.showConfirmationDialog(getActivity(),"Confirmation","Do you want to clear the selected date ?",getString(R.string.yes),getString(R.string.no),true, new AlertBtnCallback() {
                    @Override
                    public void clickedOkBtn() {
                        date.setText("");
                        date_cancel.setVisibility(View.GONE);
                    }

                    @Override
                    public void clickedCancelBtn() {

                    }
                });
            }
        });

        inputLayout.setEnabled(is_open_editable);
        allViews.add(linear_date_create_field);
        linear_create.addView(linear_date_create_field, params);
    }

      /**
       * Used to create the types of inputs in a layout
       * */

      public void createTextInputLayout(String Field_id, String label_Name, String Field_Type,
                                       boolean editable_Flag, String Field_value, String max_length, String mapping, String field_access) {
        final EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name,Field_id);

        editText.setTag(R.id.fieldAccess,field_access);
        editText.setTag(R.id.mapping,mapping);
        editText.setTag(R.id.view_type,Field_Type);
        editText.setTag(R.id.display_label,label_Name);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setTextSize(16);
        SetColorOnEdittextPlat(editText);
        if (!Field_value.isEmpty() && !Field_value.equals("0")) {
            editText.setText(FromHtml.getText(Field_value));
        }

        // Any Field_Type not listed falls back to multi-line sentence text.
        switch (Field_Type) {
            case "text":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case "phone":
                editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            case "address":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "url":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                break;
            case "number":
            case "currency":
            case "decimal":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // A length limit applies only to number, currency and decimal fields. max_length
                // must then parse as an int, or Integer.parseInt throws.
                if (max_length != null && !max_length.isEmpty()) {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(max_length))});
                }
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "time":
            case "date":
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
        }

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name,Field_id);

        inputLayout.setTag(R.id.fieldAccess,field_access);
        inputLayout.setTag(R.id.view_type,Field_Type);

        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setId(View.generateViewId());
        inputLayout.setTag(R.id.display_label,label_Name);

        // The lookup key is the module key with "convert_lead" appended, e.g. "Account" gives
        // "Accountconvert_lead". The result must be non-null. Only exactly "1" marks the field
        // required.
        String required  = db.getQueryResult(Module_key+"convert_lead","required",Field_id);
            if (required.equals("1"))
            {
                inputLayout.setHint(label_Name + " *");
            } else {
                inputLayout.setHint(label_Name );
            }
        editText.setEnabled(editable_Flag);
        inputLayout.setEnabled(editable_Flag);
        // Attached after the initial setText, so a prefilled value never reaches
        // account_data_interface; only later edits do.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the Account module's "name" field is forwarded. Each change sends the full
                // current text with an empty second argument.
                if (Field_id.equals("name") && Module_key.equals("Account"))
                    account_data_interface.Account_Data(editText.getText().toString(), "");
            }
        });
        inputLayout.addView(editText);

        allViews.add(inputLayout);
        linear_create.addView(inputLayout, params);
    }


    private void SetColorOnEdittextPlat(EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(getResources().getColor(R.color.faint)));
    }



    /**
     * Creates a searchable spinner with the given options
     *
     * */
    public void CreateSearchableSpinner(String Field_id, List<String> Field_optionsList, boolean editable_Flag, String Field_value, String mapping, String dom_name, String function, String field_access) {

        final CustomSearchableSpinner custom_Spinner = new CustomSearchableSpinner(getActivity());
        custom_Spinner.setId(View.generateViewId());
        custom_Spinner.setTag(R.id.name,Field_id);

        custom_Spinner.setTag(R.id.fieldAccess,field_access);
        custom_Spinner.setTag(R.id.mapping,mapping);
        custom_Spinner.setTag(R.id.function,function);
        custom_Spinner.setTag(R.id.dom_name, dom_name);
        // Starts as "false". The preset from SpinnerFieldAndValues is applied only while this tag
        // reads "true".
        custom_Spinner.setTag(R.id.parent_dependent,"false");
        custom_Spinner.setFocusable(false);
        custom_Spinner.setClickable(true);
        custom_Spinner.setEnabled(editable_Flag);

        custom_Spinner.setBackgroundResource(R.drawable.shape_line);

        // Added to allViews and the layout before the adapter is set, so the spinner's position in
        // the form does not depend on its options.
        allViews.add(custom_Spinner);
        linear_create.addView(custom_Spinner, params);

        ArrayAdapter<String> adp1 = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, Field_optionsList);

        custom_Spinner.setAdapter(adp1);

        if (!Field_value.isEmpty()) {
            custom_Spinner.setSelection(adp1.getPosition(Field_id));
            // If the value resolved through dom_name is not among the options, the selection made
            // on the line above stays.
            int valuePosition = Field_optionsList.indexOf(Utils.GetkeyBasedOnDomValue(getActivity(),dom_name,Field_value));
            if(valuePosition != -1){
                selectSpinnerValue(custom_Spinner,Field_optionsList.get(valuePosition));
            }
        } else {
            custom_Spinner.setSelection(adp1.getPosition(Field_id));
        }

        custom_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected_val = "";

                // checks whether the spinner is a dependent field any will select a value based on given parent field value
                if (SpinnerFieldAndValues != null && !SpinnerFieldAndValues.isEmpty()) {
                    if(SpinnerFieldAndValues.containsKey(Field_id)) {
                        if(custom_Spinner.getTag(R.id.parent_dependent).toString() !=null) {
                            String select = custom_Spinner.getTag(R.id.parent_dependent).toString();

                            if (select != null && select.equals("true")) {
                                selectSpinnerValue(custom_Spinner, SpinnerFieldAndValues.get(Field_id));
                                // Removed once applied, so later user selections are not forced
                                // back to the preset.
                                SpinnerFieldAndValues.remove(Field_id);
                            }
                        }
                    }

                }

                String value = custom_Spinner.getSelectedItem().toString();


                if (value != null && spinnerHashmap != null && !spinnerHashmap.isEmpty()) {

                    if (spinnerHashmap.containsKey(Field_id)) {

                        HashMap<String, String> map = spinnerHashmap.get(Field_id);

                        if (map != null) {
                            if (!map.isEmpty()) {
                                // Labels are trimmed before lookup, so the stored map keys must be
                                // trimmed too. A label with no mapping skips the dependency check.
                                selected_val = map.get(value.trim());
                                if(selected_val != null) {
                                    ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews,Module_key,Field_id,selected_val,RecordAssignedUserID);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Selects by label text. There is no early exit, so with duplicate labels the last match wins.
     * If nothing matches, the selection is unchanged.
     */
    private void selectSpinnerValue(CustomSearchableSpinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Creates a relate field in the form
     * */
    private void createFlexRelateTextInputLayout(String relate, String relate_id, String displayName, String relate_fieldValue, String Field_Type, String module, String associate_Account, boolean editable_Flag, String field_access, String user_details, String relate_field, String mapping) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // weightSum 2 with weight 1 on each child gives the label and the text field half the row
        // each.
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        linearLayout.setWeightSum(2);
        linearLayout.setLayoutParams(textLayoutParam);

        linearLayout.setTag(R.id.name,relate);
        linearLayout.setTag(R.id.view_type,Field_Type);

        linearLayout.setTag(R.id.fieldAccess,field_access);

        final TextView textView = new TextView(getActivity());
        textView.setId(View.generateViewId());
        textView.setTag(R.id.view_type,Field_Type);
        textView.setTag(R.id.name,relate);
        textView.setTag(R.id.table_name,"");
        textView.setTag(R.id.record_id,"");

        textView.setTag(R.id.relate_module,module);
        textView.setTag(R.id.relate,relate_field);
        textView.setTag(R.id.dom_name,associate_Account);
        textView.setTag(R.id.display_label,displayName);
        textView.setTag(R.id.mapping,mapping);
        textView.setTag(R.id.fieldAccess,field_access);
        textView.setFocusable(false);
        textView.setClickable(true);
        textView.setEnabled(editable_Flag);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, 8, 0, 8);




        int currentColor = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        // The alpha runs 0 to 255, so 50 is about 20% opacity. For example, an opaque primary
        // 0xFF3366CC becomes 0x323366CC.
        int alpha = 50; // Adjust this value to control the brightness
        int lighterColor = Color.argb(alpha, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor));

        textView.setBackground(Utils.setDrawableColor(getActivity(),R.drawable.simple_border_primary_light,lighterColor));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);


        textView.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        final EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.view_type,Field_Type);
        editText.setTag(R.id.name,relate);
        editText.setTag(R.id.table_name,"");
        editText.setTag(R.id.record_id,"");
        editText.setTag(R.id.relate_module,module);
        editText.setTag(R.id.relate,relate_field);
        editText.setHint("Select Record");
        editText.setTag(R.id.dom_name,associate_Account);
        editText.setTag(R.id.display_label,displayName);
        editText.setTag(R.id.fieldAccess,field_access);
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setSingleLine(true);
        editText.setEnabled(editable_Flag);
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(16);
        editText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_angle_right)
                .colorRes(R.color.cardview_separator)
                .sizeDp(10), null);
        editText.setCompoundDrawablePadding(4);

        final TextInputLayout inputLayout = new TextInputLayout(getActivity());
        inputLayout.setTag(R.id.name,relate);
        inputLayout.setTag(R.id.view_type,Field_Type);
        inputLayout.setTag(R.id.relate_module, module);
        inputLayout.setTag(R.id.table_name,"");
        inputLayout.setTag(R.id.record_id,"");
        inputLayout.setTag(R.id.relate,relate_field);
        inputLayout.setTag(R.id.display_label,displayName);
        inputLayout.setTag(R.id.mapping,mapping);
        inputLayout.setTag(R.id.fieldAccess,field_access);
        inputLayout.setId(View.generateViewId());
        // Long-press is off, so the text can't be selected or pasted into. The field only changes
        // through the pickers and the clear tap.
        editText.setLongClickable(false);

        editText.setOnTouchListener((v, event) -> {// Clears the selected record when the right-hand icon is tapped
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the arrow icon
            // set above.
            final int Right_Side = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap counts as on the icon when its raw X lies within the icon's width of the
                // view's right edge.
                if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[Right_Side].getBounds().width())) {
                    if (!editText.getText().toString().isEmpty()) {
                        // Clearing resets the label text and the layout's relate_module and
                        // record_id tags. The EditText's own tags are left as they were.
                        textView.setText("");
                        inputLayout.setTag(R.id.relate_module, "");
                        inputLayout.setTag(R.id.record_id, "");
                    } else {
                        ToastMsgCustom.ShowWarningMsg(getActivity(),getString(R.string.select_record_warning_message));
                    }
                    // Returning true consumes the touch, so a tap on the icon does not also fire
                    // the click listener that opens a record list.
                    return true;
                }
            }
            return false;
        });

        linearLayout.addView(textView);
        linearLayout.addView(editText);
        inputLayout.addView(linearLayout);
        inputLayout.setEnabled(editable_Flag);
        allViews.add(inputLayout);
        linear_create.addView(inputLayout, params);

        // Edit Record

        if (relate_fieldValue != null && !relate_fieldValue.equals("")) {

            editText.setText(FromHtml.getText(relate_fieldValue));
            // A prefilled relate is locked. Its layout is disabled right after the value is set.
            inputLayout.setEnabled(false);
            Utils.SetValue_Flex_Field(inputLayout, relate_fieldValue, module, relate_id);

        }

        textView.setOnClickListener(v -> {

            Intent intent;

            // The picker is opened from the EditText's tags, which the clear tap does not reset.
            String relateField = editText.getTag(R.id.name).toString();
            String recordId = editText.getTag(R.id.record_id).toString();
            String relateModule = editText.getTag(R.id.relate_module).toString();
            String dom_name = editText.getTag(R.id.dom_name).toString();
            String field_text = editText.getText().toString();
            intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
            intent.putExtra("relate_module", relateModule);
            intent.putExtra("name", relateField);
            intent.putExtra("record_id", recordId);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            intent.putExtra("dom_name", dom_name);


            // Both relate pickers use request code 1.
            startActivityForResult(intent, 1);
        });

        // Actions on clicking on Edittext

        editText.setOnClickListener(v -> {
            Intent intent;

            // Reads relate_module from the layout's tag, which the clear tap sets to "". The
            // intent extras below read the EditText's tag instead.
            String name = db.getModuleName(inputLayout.getTag(R.id.relate_module).toString(), "module_singular", "module_name");

            String relateField = editText.getTag(R.id.name).toString();
            String recordId = editText.getTag(R.id.record_id).toString();
            String relateModule = editText.getTag(R.id.relate_module).toString();
            String dom_name = editText.getTag(R.id.dom_name).toString();
            String field_text = editText.getText().toString();

            // A module with a non-empty singular name opens the record list directly. Otherwise
            // the module picker opens, and only it receives dom_name.
            if (!name.isEmpty()) {

                intent = new Intent(getActivity(), RecordsListActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", relateField);
                intent.putExtra("record_id", recordId);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");

            } else {
                intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                intent.putExtra("relate_module", relateModule);
                intent.putExtra("name", relateField);
                intent.putExtra("record_id", recordId);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                intent.putExtra("dom_name", dom_name);
            }
            startActivityForResult(intent, 1);

        });

    }

}
