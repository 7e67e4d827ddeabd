package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BasicDetailsFragment extends Fragment {
    private LinearLayout.LayoutParams params;
    private final HashMap<String, List<View>> allViewsHashMap;
    private AwesomeValidation formValidation;
    private DBDynamicForm db;

    public void addFormValidation(Activity context, EditText edit, String field_id, String edtName, String edit_view_type) {
        // A field whose own visibility is not VISIBLE is skipped, since isShown() is then false
        // too; a VISIBLE field under a hidden parent still gets past this check.
        if (edit.getVisibility() != View.VISIBLE && !edit.isShown()) {
            return;
        }
        // The required flag comes from the "Quotationedit" table and only the string "1" counts; a
        // required field that is not currently shown falls through to the optional branch.
        if (db.getQueryResult("Quotationedit", "required", field_id).equals("1") && edit.isShown() == true) {
            // In the required branch the first match wins, and view type is tested before field
            // id, so an "email" field named "website" gets only the email rule.
            if (edit_view_type.equals("email")) {

                formValidation.addValidation(context, edit.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            } else if (edit_view_type.equals("phone")) {
                formValidation.addValidation(context, edit.getId(), Patterns.PHONE, R.string.err_tel);
            } else if (field_id.equals("website")) {
                formValidation.addValidation(context, edit.getId(), Patterns.WEB_URL, R.string.err_weburl);
            } else if (field_id.equals("zipcode")) {
                formValidation.addValidation(context, edit.getId(), "\\d+", R.string.err_zipcode);
            }  else if (field_id.equals("name") || field_id.equals("first_name") || field_id.equals("last_name")) {
                // Name fields are forced onto one line before their rule is added.
                edit.setSingleLine(true);
                formValidation.addValidation(context, edit.getId(), "[\\s*\\S*]+", R.string.err_name);
            } else {
                if("comment".equals(edit_view_type)){
                    formValidation.addValidation(context, edit.getId(), "^\\\\s*", R.string.err_required);
                }else {
                    formValidation.addValidation(context, edit.getId(), "[\\s*\\S*]+", R.string.err_required);
                    Log.e("Kavya==>", " edit.getVisibility() = " + edit.getVisibility());
                    Log.e("Kavya==>", " field_id = " + field_id);
                    Log.e("Kavya==>", " view_type = " + edit_view_type);
                }
            }
        } else if (edtName != null && !edtName.equals("")) {
            if (field_id.equals("name")) {
                formValidation.addValidation(getActivity(), edit.getId(), "[\\s*\\S*]+", R.string.err_name);
            }
            if (edit_view_type.equals("email")) {
                formValidation.addValidation(context, edit.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }
            if (edit_view_type.equals("phone")) {
                formValidation.addValidation(context, edit.getId(), Patterns.PHONE, R.string.err_tel);
            }
            if (field_id.equals("website")) {
                formValidation.addValidation(context, edit.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }
            if (field_id.equals("zipcode")) {
                formValidation.addValidation(context, edit.getId(), "\\d+", R.string.err_zipcode);
            }

        }
    }

    public void createTextInputLayout(String edit_field_id, String edt_label, String edt_view_type, boolean f_flag,
                                      String fieldAccess, String edt_value, String strlength,
                                      String mapping, String mapping_relationship,
                                      LinearLayout mEdittextContainer, List<View> views) {

        EditText edit = new EditText(getActivity());
        // Validation rules are keyed by view id, so each generated field needs its own id.
        edit.setId(View.generateViewId());
        // The EditText and its wrapper carry identical tags, so reading field metadata from either
        // view gives the same result.
        edit.setTag(R.id.name, edit_field_id);
        edit.setTag(R.id.view_type, edt_view_type);
        edit.setTag(R.id.mapping, mapping);
        edit.setTag(R.id.fieldAccess, fieldAccess);
        edit.setTag(R.id.display_label, edt_label);
        edit.setTag(R.id.mapping_relationship, mapping_relationship);

        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edit.setTextSize(16);
        SetColorOnEdittextPlat(edit);

        // A stored value of "0" is treated like an empty one and leaves the field blank.
        if (!edt_value.isEmpty() && !edt_value.equals("0")) {
            edit.setText(FromHtml.getText(edt_value));
        }
        // Each case replaces the input type set above; default catches only unmatched types,
        // whatever its position among the cases.
        switch (edt_view_type) {
            case "decimal":
            case "number":
            case "currency":
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The length limit applies only to numeric types; a strlength that is not an
                // integer makes parseInt throw.
                if (strlength != null && !strlength.isEmpty())
                    edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(strlength))});
                break;

            case "password":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            case "address":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                break;
            case "time":
            case "date":
                edit.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            case "url":
                edit.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                break;
            case "phone":
            case "whatsapp-number":
                edit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;

            default:
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                break;
            case "text":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;

            case "email":
                edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }


        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, edit_field_id);
        textInputLayout.setTag(R.id.view_type, edt_view_type);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.display_label, edt_label);
        textInputLayout.setTag(R.id.mapping_relationship, mapping_relationship);
        textInputLayout.setId(View.generateViewId());

        // Required fields show an asterisk after the hint.
        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {

            textInputLayout.setHint(edt_label + " *");
        } else {
            textInputLayout.setHint(edt_label);
        }
        // Both the EditText and the wrapper follow f_flag, so a read-only field cannot be edited
        // or focused.
        edit.setEnabled(f_flag);
        textInputLayout.setEnabled(f_flag);
        textInputLayout.addView(edit);
        // Callers receive the TextInputLayout wrapper, not the inner EditText.
        views.add(textInputLayout);
        mEdittextContainer.addView(textInputLayout, params);
    }

    public void createAddressInputLayout(String edit_field_id, String edt_label, String edt_view_type, boolean f_flag,
                                         String fieldAccess, String edt_value, String strlength,
                                         String mapping, String mapping_relationship,
                                         LinearLayout mEdittextContainer, List<View> views) {

        EditText editAddress = new EditText(getActivity());
        editAddress.setId(View.generateViewId());
        editAddress.setTag(R.id.view_type, edt_view_type);
        editAddress.setTag(R.id.name, edit_field_id);
        editAddress.setTag(R.id.display_label, edt_label);
        editAddress.setTag(R.id.fieldAccess, fieldAccess);
        editAddress.setTag(R.id.mapping, mapping);
        editAddress.setTag(R.id.mapping_relationship, mapping_relationship);

        // The field is not focusable, so no keyboard opens; a tap opens the address picker
        // instead.
        editAddress.setFocusable(false);
        editAddress.setClickable(true);
        editAddress.setEnabled(f_flag);
        editAddress.setTextSize(16);

        editAddress.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new IconicsDrawable(getActivity())
                        .icon(FontAwesome.Icon.faw_angle_right)
                        .colorRes(R.color.cardview_separator)
                        .sizeDp(10)
                , null);
        editAddress.setCompoundDrawablePadding(4);

        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.view_type, edt_view_type);
        textInputLayout.setTag(R.id.name, edit_field_id);
        textInputLayout.setTag(R.id.display_label, edt_label);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.mapping, mapping);
        textInputLayout.setTag(R.id.mapping_relationship, mapping_relationship);
        textInputLayout.setId(View.generateViewId());

        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {
            textInputLayout.setHint(edt_label + " *");
        } else {
            textInputLayout.setHint(edt_label);
        }
        textInputLayout.setEnabled(f_flag);
        textInputLayout.addView(editAddress);
        views.add(textInputLayout);
        // The wrapper is added before the click listener is attached; the listener opens the
        // address list for this field.
        mEdittextContainer.addView(textInputLayout, params);

        //Add Address
        editAddress.setOnClickListener(view -> AddressSelectionLists(edit_field_id, editAddress, edt_label));
    }

    private void AddressSelectionLists(String edt_field_id, EditText editAddress, String view_label) {

        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.address_dialog_list, null);
        ListView list_view = view1.findViewById(R.id.list_view);
        EditText inputSearch = view1.findViewById(R.id.inputSearch);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(view_label);

        // Set the custom icon for the AlertDialog
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setView(view1);

        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        inputSearch.setHint("Search Address...");

        final AlertDialog dialog = builder.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(1024);
        }

        // Each entry carries "address_type", shown as text, and "address_id", stored on the field.
        ArrayList<HashMap<String, String>> dArray = GetSpinnerLabels(edt_field_id);
        AddressListAdapter adapter = new AddressListAdapter(getActivity(), dArray);
        list_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list_view.setDivider(null);

        list_view.setOnItemClickListener((adapterView, view2, position, id) -> {
            editAddress.setText(dArray.get(position).get("address_type"));
            // The chosen address id is kept in the record_id tag, separate from the displayed
            // text.
            editAddress.setTag(R.id.record_id, dArray.get(position).get("address_id"));

            dialog.dismiss();
            // A newly picked address is copied again to shipping when the billing checkbox is
            // ticked.
            CallCheckBoxListener();

        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

    }

    /**
     * Scans every view in every group for the billing checkbox and copies billing to shipping only
     * when it is ticked.
     */
    public void CallCheckBoxListener() {
        List<View> AllViewsList = new ArrayList<>();

        Collection<List<View>> values = allViewsHashMap.values();
        try {
            for (List<View> s : values) {
                AllViewsList.addAll(s);
            }

            for (View view : AllViewsList) {
                // The class is matched by its simple name, ignoring case.
                if (Utils.getClassName(view.getClass()).equalsIgnoreCase("Checkbox")) {
                    CheckBox checkBox = (CheckBox) view;

                    if (checkBox.getTag(R.id.name).toString().equals("billing_address_checkbox") && checkBox.isChecked()) {
                        CopyBillingToShipping(checkBox.isChecked());
                        // Only the first ticked billing checkbox triggers a copy.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createTextView(String name, String f_access, String type, String label, String mapping, String mapping_relationship, LinearLayout mEdittextContainer, List<View> views) {
        // ~~~~~Text View
        TextView mLabel = new TextView(getActivity());
        mLabel.setId(View.generateViewId());
        // The required flag is stored under the field id without the label suffix, e.g.
        // "amount_label" looks up "amount"; replace() strips every occurrence, not just a trailing
        // one.
        String edit_field_id = name.replace("_label", "");
        // Labels carry view type "0" so they are not treated as input fields.
        mLabel.setTag(R.id.view_type, "0");
        mLabel.setTag(R.id.mapping, mapping);
        mLabel.setTag(R.id.fieldAccess, f_access);
        // The display label tag and the shown text both come from type; the label argument is not
        // read.
        mLabel.setTag(R.id.display_label, type);
        mLabel.setTag(R.id.mapping_relationship, mapping_relationship);

        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {
            mLabel.setText(FromHtml.getText(type) + " *");
        } else {
            mLabel.setText(FromHtml.getText(type));
        }

        mLabel.setTextSize(12);
        mLabel.setPadding(10, 6, 0, 2);
        // The name tag keeps the full name with its suffix, unlike the id used for the required
        // lookup.
        mLabel.setTag(R.id.name, name);

        views.add(mLabel);
        mEdittextContainer.addView(mLabel, params);
    }

    public void createRichTextView(String name, String f_access, String type, String label, String mapping, String mapping_relationship, LinearLayout mEdittextContainer, List<View> views) {
        // ~~~~~Text View
        TextView mLabel = new TextView(getActivity());
        mLabel.setId(View.generateViewId());
        String edit_field_id = name.replace("_label", "");
        mLabel.setTag(R.id.view_type, "0");
        mLabel.setTag(R.id.mapping, mapping);
        mLabel.setTag(R.id.fieldAccess, f_access);
        mLabel.setTag(R.id.display_label, type);
        mLabel.setTag(R.id.mapping_relationship, mapping_relationship);

        if (db.getQueryResult("Quotationedit", "required", edit_field_id).equals("1")) {
            mLabel.setText(FromHtml.getText(type) + " *");
        } else {
            mLabel.setText(FromHtml.getText(type));
        }

        // Rich text labels get larger vertical padding than plain labels.
        mLabel.setPadding(10, 20, 0, 15);
        mLabel.setTextSize(12);
        mLabel.setTag(R.id.name, name);

        views.add(mLabel);
        mEdittextContainer.addView(mLabel, params);
    }
}
