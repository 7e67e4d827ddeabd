package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.util.ValidateDependentFields;
import com.google.android.material.textfield.TextInputLayout;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

public class BasicDetailsFragment extends Fragment {

    /**
     * Shared by every instance of this fragment. It is keyed by field id, and each inner map takes
     * the text shown in that field's spinner to its stored value. Each listener below reads it on
     * every selection.
     */
    private static final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap();
    /**
     * Pending value per field id, applied once by the default listener to spinners whose
     * parent_dependent tag is "true". The entry is then removed, so later selections are not
     * overridden.
     */
    private final HashMap<String, String> SpinnerFieldAndValues;
    private DBDynamicForm db;
    private DBHandler dbHandler;
    private LinearLayout.LayoutParams params;
    private boolean ChangeValidDate;
    /**
     * Its lists are merged by the payment_terms and terms_and_conditions listeners, so they can
     * reach description editors outside the allViews list passed to this method.
     */
    private final HashMap<String, List<View>> allViewsHashMap;
    MySharedPreference myPreference;

    private String QuoteDateValue;
    private String spinnerSelectedDays;
    private ArrayList<String> lostList;
    private ArrayList<String> confirmList;
    private ArrayList<String> lostReasonList;

    /**
     * Builds a searchable spinner, tags it, adds it to allViews and linearLayout, sets the
     * starting selection, then attaches the listener chosen by Field_id. Listeners scan allViews
     * when they fire, so they also see views added after this call.
     */
    public void CreateSearchableSpinner(String label, String Field_id, List<String> mapped_dom_array,
                                        boolean fieldAccess, String defaultKey, String defaultValue, String domName,
                                        String mapping, String mappingRelationship,
                                        LinearLayout linearLayout, List<View> allViews) {

        List<String> iterableKeyList = mapped_dom_array;

        final CustomSearchableSpinner searchableSpinner = new CustomSearchableSpinner(getActivity());
        searchableSpinner.setId(View.generateViewId());
        searchableSpinner.setTag(R.id.name, Field_id);
        searchableSpinner.setTag(R.id.dom_name, domName);
        searchableSpinner.setTag(R.id.mapping, mapping);
        // The fieldAccess tag holds defaultKey; the boolean fieldAccess only decides whether the
        // spinner is enabled.
        searchableSpinner.setTag(R.id.fieldAccess, defaultKey);
        searchableSpinner.setTitle("Select " + label);

        searchableSpinner.setTag(R.id.mapping_relationship, mappingRelationship);
        // Starts as "false"; the default listener applies SpinnerFieldAndValues only once this tag
        // reads "true".
        searchableSpinner.setTag(R.id.parent_dependent, "false");

        searchableSpinner.setFocusable(false);
        searchableSpinner.setClickable(true);
        searchableSpinner.setEnabled(fieldAccess);
        searchableSpinner.setBackgroundResource(R.drawable.shape_line);

        allViews.add(searchableSpinner);
        linearLayout.addView(searchableSpinner, params);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, iterableKeyList);
        searchableSpinner.setAdapter(spinnerArrayAdapter);

        if (!defaultValue.isEmpty()) {
            // The selection first goes to the item equal to the field id, then moves to the item
            // whose key matches defaultValue.
            int selectedPosition = spinnerArrayAdapter.getPosition(Field_id);
            searchableSpinner.setSelection(selectedPosition);
            // get key from dom names of domName by defaultValue
            String spinnerValue = Utils.GetkeyBasedOnDomValue(getActivity(), domName, defaultValue);
            int pos = iterableKeyList.indexOf(spinnerValue);
            if (pos != -1) {
                selectSpinnerValue(searchableSpinner, iterableKeyList.get(pos));
            }
        } else {
            searchableSpinner.setSelection(spinnerArrayAdapter.getPosition(Field_id));
        }

        // The starting selection above is set before any listener is attached.
        switch (Field_id) {
            case "valid_until_days":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        spinnerSelectedDays = spinnerArrayAdapter.getItem(position);
                        //Gets 0, custom values for selected items in order to put corresponding value inside valid_until Field.
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                // The stored value is a day count, "custom", or absent. Absent or
                                // empty unlocks valid_until.
                                String selectedValue = map.get(spinnerSelectedDays);
                                if (selectedValue != null && !selectedValue.equals("")) {
                                    for (View view1 : allViews) {
                                        if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                            LinearLayout linear = (LinearLayout) view1;
                                            // Every LinearLayout in allViews must carry an
                                            // R.id.name tag, or toString throws here.
                                            String tag_name = linear.getTag(R.id.name).toString();
                                            if (linear.getChildAt(0) instanceof TextInputLayout) {
                                                TextInputLayout child = (TextInputLayout) linear.getChildAt(0);
                                                //Receives current value of quotation_date field in order to add / subtract days if required.
                                                if (tag_name.equals("quotation_date")) {
                                                    if (child.getEditText() != null) {
                                                        QuoteDateValue = child.getEditText().getText().toString();

                                                    }
                                                }
                                                //Checks for the field id of valid_until
                                                if ("valid_until".contains(tag_name)) {
                                                    //If value selected is custom, or "" then unlocks the valid_until field;
                                                    if (selectedValue.equalsIgnoreCase("custom") || selectedValue.equals("")) {
                                                        linear.getChildAt(0).setEnabled(true);
                                                    }
                                                    // if value is a numerical then we add the days to quotation date so to get valid_until value
                                                    // and then prevents editing for the valid_until field
                                                    else {
                                                        // A numeric day count locks the field, so the
                                                        // computed date cannot be edited by hand.
                                                        linear.getChildAt(0).setEnabled(false);
                                                        setValidUntilDate(selectedValue, (TextInputLayout) linear.getChildAt(0), QuoteDateValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                //In case no value is mapped release the valid_until field for editing
                                else {
                                    for (View view1 : allViews) {
                                        if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                            LinearLayout linear = (LinearLayout) view1;
                                            String tag_name = linear.getTag(R.id.name).toString();
                                            //Checks for the field id of valid_until
                                            if ("valid_until".contains(tag_name)) {
                                                linear.getChildAt(0).setEnabled(true);
                                            }
                                        }
                                    }
                                }
                                // Runs on both branches, so dependent fields follow every change
                                // of valid_until_days.
                                ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews, "Quotation", Field_id, selectedValue, "");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "quotation_stage":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty() && map.containsKey(items)) {
                                //Contains the current value of quotation_stage
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    // "Lost" leaves lostReasonList as it is; the lost_reason
                                    // spinner decides it. "Confirmed" and any other stage hide
                                    // every lost field.
                                    switch (selectedValue) {
                                        case "Lost":
                                            ShowHideFields(lostList, View.VISIBLE, allViews);
                                            ShowHideFields(confirmList, View.GONE, allViews);
                                            break;
                                        case "Confirmed":
                                            ShowHideFields(confirmList, View.VISIBLE, allViews);
                                            ShowHideFields(lostList, View.GONE, allViews);
                                            ShowHideFields(lostReasonList, View.GONE, allViews);
                                            break;
                                        default:
                                            ShowHideFields(confirmList, View.GONE, allViews);
                                            ShowHideFields(lostList, View.GONE, allViews);
                                            ShowHideFields(lostReasonList, View.GONE, allViews);
                                            break;
                                    }
                                } else {
                                    ShowHideFields(confirmList, View.GONE, allViews);
                                    ShowHideFields(lostList, View.GONE, allViews);
                                    ShowHideFields(lostReasonList, View.GONE, allViews);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "lost_reason":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty() && map.containsKey(items)) {
                                //Contains the current value of lost_reason
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    // Only the exact value "Other" shows the extra lost-reason
                                    // fields.
                                    if (selectedValue.equals("Other")) {
                                        ShowHideFields(lostReasonList, View.VISIBLE, allViews);
                                    } else {
                                        ShowHideFields(lostReasonList, View.GONE, allViews);
                                    }
                                } else {
                                    ShowHideFields(lostReasonList, View.GONE, allViews);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "payment_terms":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    // A missing "description" entry gives null. The editor is then
                                    // set with null and the character count is left unchanged.
                                    HashMap<String, String> tempMap = dbHandler.getPaymentTerms(selectedValue);
                                    String description = tempMap.get("description");

                                    List<View> newList = new ArrayList<>();
                                    // Every section's views are searched, not only this spinner's
                                    // allViews.
                                    Collection<List<View>> collection = allViewsHashMap.values();
                                    // Any exception while scanning, such as a child at index 2
                                    // that is not a TextView, is logged and ends the scan without
                                    // updating.
                                    try {
                                        for (List<View> list : collection) {
                                            newList.addAll(list);
                                        }
                                        if (!newList.isEmpty()) {
                                            for (View view1 : newList) {
                                                if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                                    LinearLayout linearLayout1 = (LinearLayout) view1;
                                                    String linearTagName = linearLayout1.getTag(R.id.name).toString();
                                                    if (linearLayout1.getChildAt(0) instanceof RichEditor) {
                                                        if (linearLayout1.getChildAt(0) != null && linearTagName.equals("payment_terms_description")) {
                                                            final RichEditor richTextEditor2 = (RichEditor) linearLayout1.getChildAt(0);
                                                            // Wrappers hold the editor at index 0 and the
                                                            // character counter at index 2.
                                                            final TextView mPreview2 = (TextView) linearLayout1.getChildAt(2);
                                                            // "payment_terms_description" contains
                                                            // "payment_terms", so the tag test matches. The loop
                                                            // stops at the first editor updated.
                                                            if (richTextEditor2.getTag(R.id.name).toString().contains(Field_id)) {
                                                                richTextEditor2.setHtml(description);
                                                                if (description != null) {
                                                                    // The count is the length of the HTML string, markup
                                                                    // included.
                                                                    mPreview2.setText("Characters : " + description.length());
                                                                }
                                                                break;
                                                            }
                                                        }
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
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "bank_details":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String bankId = map.get(items);
                                HashMap<String, String> tempMap = dbHandler.getBankDetailsFromID(bankId);
                                String description = tempMap.get("description");
                                // Unlike the other description listeners, this scans only allViews
                                // and updates every matching editor, with no early break.
                                for (View view1 : allViews) {
                                    if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                        LinearLayout linearLayout = (LinearLayout) view1;
                                        String linearTagName = linearLayout.getTag(R.id.name).toString();
                                        if (linearLayout.getChildAt(0) != null && linearLayout.getChildAt(0) instanceof RichEditor) {
                                            final RichEditor richTextEditor1 = (RichEditor) linearLayout.getChildAt(0);
                                            final TextView mPreview1 = (TextView) linearLayout.getChildAt(2);
                                            if (richTextEditor1.getTag(R.id.name).toString().equals("bank_details_description")) {
                                                richTextEditor1.setHtml(description);
                                                if (description != null) {
                                                    mPreview1.setText("Characters : " + description.length());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            case "terms_and_conditions":
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        String items = spinnerArrayAdapter.getItem(position);
                        if (spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    HashMap<String, String> tempMap = dbHandler.getGeneralTerms(selectedValue);
                                    String description = tempMap.get("description");


                                    List<View> newList = new ArrayList<>();
                                    Collection<List<View>> collection = allViewsHashMap.values();
                                    try {
                                        for (List<View> list : collection) {
                                            newList.addAll(list);
                                        }
                                        if (!newList.isEmpty()) {
                                            for (View view1 : newList) {
                                                if (Utils.getClassName(view1.getClass()).equalsIgnoreCase("LinearLayout")) {
                                                    LinearLayout linearLayout1 = (LinearLayout) view1;
                                                    String linearTagName = linearLayout1.getTag(R.id.name).toString();
                                                    if (linearLayout1.getChildAt(0) instanceof RichEditor) {
                                                        if (linearLayout1.getChildAt(0) != null && linearTagName.equals("terms_n_conditions_description")) {
                                                            final RichEditor richTextEditor2 = (RichEditor) linearLayout1.getChildAt(0);
                                                            final TextView mPreview2 = (TextView) linearLayout1.getChildAt(2);
                                                            // "terms_n_conditions_description" does not contain
                                                            // "terms_and_conditions", so the second test is the
                                                            // one that matches when the editor and wrapper carry
                                                            // the same tag.
                                                            if (richTextEditor2.getTag(R.id.name).toString().contains(Field_id) || richTextEditor2.getTag(R.id.name).equals("terms_n_conditions_description")) {
                                                                richTextEditor2.setHtml(description);
                                                                if (description != null) {
                                                                    mPreview2.setText("Characters : " + description.length());
                                                                }
                                                                break;
                                                            }
                                                        }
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
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            default:
                searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                        // A pending value is applied once, then removed, so the user's later
                        // choices are kept.
                        if (SpinnerFieldAndValues != null && !SpinnerFieldAndValues.isEmpty() && SpinnerFieldAndValues.containsKey(Field_id)) {
                            if (searchableSpinner.getTag(R.id.parent_dependent).toString() != null) {
                                String parentDependent = searchableSpinner.getTag(R.id.parent_dependent).toString();
                                if (parentDependent != null && parentDependent.equals("true")) {
                                    String SearchableVal = SpinnerFieldAndValues.get(Field_id);
                                    selectSpinnerValue(searchableSpinner, SearchableVal);
                                    SpinnerFieldAndValues.remove(Field_id);
                                }
                            }
                        }
                        // The selection is read after any reselection above, so the dependency
                        // check sees the pending value rather than the item at position.
                        String items = searchableSpinner.getSelectedItem().toString();
                        if (items != null && spinnerHashmap != null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(Field_id)) {
                            HashMap<String, String> map = spinnerHashmap.get(Field_id);
                            if (map != null && !map.isEmpty()) {
                                String selectedValue = map.get(items);
                                if (selectedValue != null) {
                                    ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews, "Quotation", Field_id, selectedValue, "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
        }
    }

    /**
     * Sets the valid_until field to quotationDate plus selectedValue days, using the DATE_FORMAT
     * preference for both reading and writing. For example, "30" moves the date 30 days forward,
     * rolling over month and year ends. quotationDate must not be null. If either value does not
     * parse, the field is left unchanged.
     */
    private void setValidUntilDate(String selectedValue, TextInputLayout child, String quotationDate) {
        SimpleDateFormat sdf_external = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
        try {
            Date mQuoteDate = sdf_external.parse(quotationDate);
            final Calendar c = Calendar.getInstance();
            if (mQuoteDate != null) {
                c.setTime(mQuoteDate);
            }

            // NumberFormat uses the default locale and parses only the leading number: "15 days"
            // gives 15. In a locale that uses '.' as the decimal point, "7.5" gives 7 after
            // intValue. A negative count moves the date back.
            Number valid_until_days = NumberFormat.getInstance().parse(selectedValue);
            int valid_days = valid_until_days.intValue();
            c.add(Calendar.DAY_OF_MONTH, valid_days);

            String valid_until = sdf_external.format(c.getTime());

            if (child.getEditText() != null) {
                // Cleared before setText, so anything reading it during the text change sees
                // false.
                ChangeValidDate = false;
                child.getEditText().setText(valid_until);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a checkbox for fieldname, marks its label when the form marks the field required,
     * tags it, and adds it to allViews and linearLayout.
     */
    public void createCheckBox(String fieldname, String label,
                               boolean mandatory, String type,
                               String Checkbox_Copy_value,
                               String Checkbox_values,
                               String mapping, String mappingRelationship,
                               LinearLayout linearLayout, List<View> allViews) {

        //Creating Checkbox field
        final CheckBox checkBoxs = new CheckBox(getActivity());
        checkBoxs.setId(View.generateViewId());
        // Only "1" marks the field required and adds " *" to the label. getQueryResult must not
        // return null here.
        String fieldRequired = db.getQueryResult("Quotationedit", "required", fieldname);
        if (fieldRequired.equals("1")) {
            checkBoxs.setText(com.valneza.enjaycrm.singleton.FromHtml.getText(label + " *"));
        } else {
            checkBoxs.setText(com.valneza.enjaycrm.singleton.FromHtml.getText(label));
        }

        // Padding values are pixels, not dp.
        checkBoxs.setPadding(0, 6, 0, 6);

        //Sets tags to access it values later
        checkBoxs.setTag(R.id.name, fieldname);
        checkBoxs.setTag(R.id.display_label, label);
        // The fieldAccess tag holds type, not an access flag.
        checkBoxs.setTag(R.id.fieldAccess, type);
        checkBoxs.setTag(R.id.mapping, mapping);
        checkBoxs.setTag(R.id.mapping_relationship, mappingRelationship);

        //Enables or disables the checkbox
        checkBoxs.setEnabled(mandatory);

        // Only the exact value "1" starts the box checked; anything else leaves it unchecked.
        if (!Checkbox_values.isEmpty() && Checkbox_values.equals("1")) {
            checkBoxs.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so a pre-checked box does not
        // copy billing to shipping when built.
        if (fieldname.equals("billing_address_checkbox")) {
            checkBoxs.setOnCheckedChangeListener((buttonView, isChecked) -> CopyBillingToShipping(isChecked));
        }
        allViews.add(checkBoxs);
        linearLayout.addView(checkBoxs, params);
    }

}
