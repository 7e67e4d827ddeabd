package com.valneza.enjaycrm.activity.others;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.ItemsSelectedListPOP;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckOutActivity extends AppCompatActivity {

    private LinearLayout layout1;
    private String Module_name;
    private final List<View> allViews = new ArrayList<>();
    private LinearLayout.LayoutParams params;

    //TIME PICKER VARIABLE
    private int hour, minute, seconds;
    String time;

    //FORM VALIDATION VARIABLE
    private AwesomeValidation formValidation;
    private DBDynamicForm db;

    //MULTI-EMAIL FILED
    private LinearLayout linearMultifieldLayoutEmail;
    //MULTI-ADDRESS FILED
    private LinearLayout linearMultifieldLayoutAddress;
    //MULTI-PHONE FILED
    private LinearLayout linearMultifieldLayoutPhone;

    // Date picker dialog
    @SuppressLint("MissingInflatedId")
    public void createDatePicker(String name, String view_type, boolean isEnabled, String defaultvalue, String required, String domName, String displayLabel, String fieldAccess) {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.setWeightSum(2);
        // name, fieldAccess and view_type are set on the row, the input layout and the EditText,
        // so the field can be identified from any of them.
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, view_type);

        //CREATE EDIT-TEXT INSTANCE
        EditText edit_app = new EditText(this);
        edit_app.setId(View.generateViewId());
        // The field is not focusable but stays clickable, so a tap opens the date picker instead
        // of the keyboard.
        edit_app.setFocusable(false);
        edit_app.setClickable(true);
        edit_app.setEnabled(isEnabled);
        edit_app.setTag(R.id.name, name);
        edit_app.setTag(R.id.fieldAccess, fieldAccess);
        edit_app.setTag(R.id.view_type, view_type);
        edit_app.setTextSize(16);
        SetColorOnEdittextPlat(edit_app);

        if (defaultvalue != null && !defaultvalue.isEmpty()) {
            edit_app.setText(Utility.Default_date_Format(this, defaultvalue));
        }

        //CREATE CANCEL BUTTON
        ImageView button = new ImageView(this);
        button.setId(View.generateViewId());
        // The cancel icon carries a fixed name rather than the field name, so it is not taken for
        // the field itself.
        button.setTag(R.id.name, "button_cancel");
        button.setTag(R.id.fieldAccess, fieldAccess);
        button.setImageBitmap(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(this, "colorPrimary"))
                .sizeDp(15)
                .toBitmap());

        //TEXTINPUTLAYOUT
        TextInputLayout tifl = new TextInputLayout(this);
        tifl.setTag(R.id.name, name);
        tifl.setTag(R.id.fieldAccess, fieldAccess);
        tifl.setTag(R.id.view_type, view_type);
        tifl.setId(View.generateViewId());
        tifl.setHint("Date:");
        // Weight 2 of a sum of 2 gives the input all the spare width; the cancel icon takes only
        // its own size.
        tifl.setLayoutParams(new AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.WRAP_CONTENT,
                AppBarLayout.LayoutParams.WRAP_CONTENT,
                2f));

        edit_app.setOnClickListener(v -> {

            // Clears any earlier validation error before a new date is chosen.
            tifl.setErrorEnabled(false);
            tifl.setError(null);

            Utils.SelectDateFragment newFragment = new Utils.SelectDateFragment(this, edit_app, edit_app,
                    linearLayout, name, Module_name, view_type, required, domName, displayLabel);
            newFragment.show(getSupportFragmentManager(), "DatePicker");
        });

        tifl.addView(edit_app);

        linearLayout.addView(tifl);
        linearLayout.addView(button);

        //CANCEL BUTTON HIDE WHEN NO VALUE PRESENT
        if (edit_app.getText().toString().trim().isEmpty())
            button.setVisibility(View.GONE);

        edit_app.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edit_app.getText().toString().trim().isEmpty())
                    button.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged handles both directions, so typing or clearing always syncs the
                // icon.
                if (edit_app.getText().toString().trim().isEmpty())
                    button.setVisibility(View.GONE);
                else
                    button.setVisibility(View.VISIBLE);
            }
        });

        button.setOnClickListener(v -> {
            // This compares untrimmed text, while the icon visibility uses trimmed text.
            if (edit_app.getText().toString().equals(""))
                ToastMsgCustom.ShowWarningMsg(this, "No Date Selected.");
            else {
                AlertDialogCustom.showConfirmationDialog(this, "Confirmation", "Do you want to clear the selected date ?",
                        getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.OnDialogInteractionListener() {
                            @Override
                            public void OnPositiveButton() {
                                // Clearing the text also hides the icon through the watcher, and
                                // the explicit GONE repeats that.
                                edit_app.setText("");
                                edit_app.setError(null);
                                button.setVisibility(View.GONE);
                            }

                            @Override
                            public void OnNegativeButton() {
                            }
                        });
            }
        });
        tifl.setEnabled(isEnabled);
        // allViews keeps the same order in which rows are added to layout1.
        allViews.add(linearLayout);
        layout1.addView(linearLayout, params);
    }

    @SuppressLint("MissingInflatedId")
    public void createMultiSelect(String name, String display_label, String dom_name, boolean isEnabled,
                                  String defaultvalue, String domains, String fieldAccess, String required, HashMap<String, String> map) {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, "multi-select");
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.dom_name, dom_name);
        linearLayout.setTag(R.id.display_label, display_label);
        linearLayout.setTag(R.id.function, domains);
        linearLayout.setTag(R.id.record_id, defaultvalue);
        linearLayout.setEnabled(isEnabled);
        linearLayout.setPadding(1, 0, 0, 0);

        final LinearLayout linearLayout_sub = linearLayout;

        Chip chip1 = new Chip(this);
        // 4dp is converted to pixels for the current density, e.g. 8px at density 2.0.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        chip1.setPadding(padding, padding, padding, padding);

        // A required field gets " *" appended to its label.
        if (required.equals("1"))
            chip1.setText(FromHtml.getText(getString(R.string.add_tag, display_label + " *")));
        else
            chip1.setText(FromHtml.getText(getString(R.string.add_tag, display_label)));

        chip1.setTextSize(14);
        chip1.setEnabled(isEnabled);
        chip1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // THEME_COLOR_PRIMARY holds a color resource id, which is resolved through getColor, not a
        // raw color value.
        chip1.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip1.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip1.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip1.setChipStrokeWidth(2f);
        chip1.setChipBackgroundColorResource(android.R.color.transparent);

        linearLayout.addView(chip1);

        chip1.setOnClickListener(v -> {
            ArrayList<String> selectedList = new ArrayList<>();

            // The record_id tag holds the current selection as one comma-joined string, seeded
            // from defaultvalue. It preselects items in the popup.
            if (linearLayout_sub.getTag(R.id.record_id) != null && !linearLayout_sub.getTag(R.id.record_id).toString().isEmpty()) {
                selectedList = (ArrayList<String>) Utils.ConvertStringToList(linearLayout_sub.getTag(R.id.record_id).toString(), ",");
            }

            ItemsSelectedListPOP.Items_Selected_List_POP(this, "multi-choice",
                    linearLayout_sub.getTag(R.id.display_label).toString(),
                    Utils.GetListFromMap(map), selectedList, selectedItems -> {

                        linearLayout_sub.requestFocus();

                        // An empty selection leaves the record_id tag and the shown chips
                        // unchanged, so the popup cannot clear the field.
                        if (selectedItems.size() > 0) {
                            String joined = TextUtils.join(",", selectedItems);
                            // The tag is updated before redrawing so the next popup opens with
                            // this selection.
                            linearLayout_sub.setTag(R.id.record_id, joined);
                            DisplayMultiSelectField(linearLayout_sub, joined, false);
                        }
                    });
        });

        allViews.add(linearLayout);
        layout1.addView(linearLayout, params);
    }

    private void DisplayMultiSelectField(LinearLayout linearLayout, String defaultvalue, boolean isReadMore) {

        List<String> list = Utils.ConvertStringToList(defaultvalue, ",");
        int totalLenght = list.size();
        ChipGroup chipGroup = new ChipGroup(this);
        chipGroup.setClipToOutline(true);

        int length;
        // The collapsed view shows at most two chips. For "a,b,c,d,e" it shows a and b, and the
        // trailing chip offers the remaining 3.
        if (!isReadMore && totalLenght > 2)
            length = 2;
        else
            length = totalLenght;

        //CLEAR PREVIOUS CHIP FILLED VIEW
        if (length > 0) {
            // Child 0 is the add chip created in createMultiSelect and is always kept; only the
            // chip group from an earlier display, at index 1 and after, is removed. With an empty
            // list nothing is removed.
            for (int i = linearLayout.getChildCount() - 1; i > 0; i--) {
                linearLayout.removeViewAt(i);
            }
        }

        //CHIP CREATION START
        for (int i = 0; i < length; i++) {

            String name = list.get(i);

            Chip chip = new Chip(this);
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            chip.setPadding(padding, padding, padding, padding);

            chip.setText(FromHtml.getText(name));
            chip.setChipStartPadding(2);
            chip.setChipEndPadding(20);
            chip.setCloseIconEndPadding(2);
            chip.setCloseIconVisible(false);
            chip.setTextSize(14);
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2f);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip);

        }
        //CHIP CREATION END

        Chip chip2 = new Chip(this);
        if (!isReadMore) {
            if (totalLenght > 2) {
                chip2.setText(FromHtml.getText(getString(R.string.tag_readMore_text, totalLenght - 2)));
                chip2.setVisibility(View.VISIBLE);
            } else
                chip2.setVisibility(View.GONE);
        } else {
            if (totalLenght > 2) {
                chip2.setVisibility(View.VISIBLE);
                chip2.setText(R.string.read_less);
            } else
                chip2.setVisibility(View.GONE);
        }

        chip2.setTextColor(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        chip2.setChipStartPadding(2);
        chip2.setTextSize(14);
        chip2.setChipBackgroundColorResource(android.R.color.transparent);

        chipGroup.addView(chip2);

        chip2.setOnClickListener(v -> {
            String value = chip2.getText().toString();
            chipGroup.removeAllViews();
            // The expanded state is decided by the current label. A label ending in the read-more
            // text expands the view, and any other label ("read less") collapses it again. The
            // same comma-joined value is redrawn each time.
            DisplayMultiSelectField(linearLayout, defaultvalue, value.endsWith(getString(R.string.readMore)));
        });

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp1.setMargins(0, 0, 0, 0);
        linearLayout.addView(chipGroup, lp1);
    }

    /*FORM VALIDATION */
    public void addFormValidation(EditText editText, String domName, String requiredlabel, String verify_type) {

        // clear() drops every rule added so far, so after this call only the rules for this
        // EditText remain registered.
        formValidation.clear();

        // The required flag is read from the module's checkin_checkout form definition. Format
        // rules plus a non-empty rule apply only while the field is visible or shown.
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", domName).equals("1") && (editText.getVisibility() == View.VISIBLE || editText.isShown())) {

            if (verify_type.equals("email")) {
                formValidation.addValidation(this, editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (verify_type.equals("phone")) {
                formValidation.addValidation(this, editText.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (domName.equals("website")) {
                formValidation.addValidation(this, editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }

            if (domName.equals("zipcode")) {
                // Digits only, at least one, e.g. "400001" passes and "40 001" fails.
                formValidation.addValidation(this, editText.getId(), "\\d+", R.string.err_zipcode);
            }

            if (domName.equals("name") || domName.equals("first_name") || domName.equals("last_name"))
                editText.setSingleLine(true);

            // "[\s\S]+" needs at least one character of any kind, newlines and spaces included, so
            // it only rejects an empty field.
            formValidation.addValidation(this, editText.getId(), "[\\s\\S]+", R.string.err_required);

        } else if (requiredlabel != null && !requiredlabel.equals("")) {

            if (verify_type.equals("email")) {
                formValidation.addValidation(this, editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (verify_type.equals("phone")) {
                formValidation.addValidation(this, editText.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (domName.equals("website")) {
                formValidation.addValidation(this, editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }

            if (domName.equals("zipcode")) {
                formValidation.addValidation(this, editText.getId(), "\\d+", R.string.err_zipcode);
            }
        }
    }

    //COLOR STATE LIST
    private void SetColorOnEdittextPlat(EditText editText_plant) {
        // Tints the EditText background with the faint color so form inputs look the same.
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.faint));
        ViewCompat.setBackgroundTintList(editText_plant, colorStateList);
    }

    /*TIME PICKER IMPLEMENTATION*/
    public void TimePickerDialog(EditText edit_view, String defaultvalue) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.time_picker_dialog, null);
        builder.setView(mView);

        NumberPicker hourPicker = mView.findViewById(R.id.hour);
        // Hours run on a 24-hour scale. Unlike minutes and seconds, this picker has no formatter,
        // so 5 shows as "5".
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        NumberPicker minutePicker = mView.findViewById(R.id.minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // The formatter changes only how the picker shows values, e.g. 5 shows as "05". The stored
        // value stays an int.
        minutePicker.setFormatter(value -> String.format("%02d", value));

        NumberPicker secondPicker = mView.findViewById(R.id.seconds);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setFormatter(value -> String.format("%02d", value));

        TextView txt_time = mView.findViewById(R.id.txtTime);

        // A non-empty default must be three colon-separated integers, "HH:mm:ss". Fewer parts or
        // non-numeric parts throw while parsing.
        if (!defaultvalue.isEmpty()) {
            String[] inputTimeList = defaultvalue.split(":");
            hour = Integer.parseInt(inputTimeList[0]);
            minute = Integer.parseInt(inputTimeList[1]);
            seconds = Integer.parseInt(inputTimeList[2]);
            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
            secondPicker.setValue(seconds);

            CallSetText(txt_time, hour, minute, seconds);
        }

        //ListenerTime Listener for Hour picker
        hourPicker.setOnValueChangedListener((numberPicker, i, i1) -> {
            hour = i1;
            CallSetText(txt_time, hour, minute, seconds);
        });

        //ListenerTime Listener for Minute picker
        minutePicker.setOnValueChangedListener((numberPicker, i, i1) -> {
            minute = i1;
            CallSetText(txt_time, hour, minute, seconds);
        });

        //ListenerTime Listener for Second picker
        secondPicker.setOnValueChangedListener((numberPicker, i, i1) -> {
            seconds = i1;
            CallSetText(txt_time, hour, minute, seconds);
        });

        builder.setPositiveButton("OK", (dialog, which) -> {
            // Each part is zero-padded to two digits, e.g. hour 9, minute 5, seconds 0 gives
            // "09:05:00".
            time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds);
            populateSetTime(edit_view, time);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.create();
        builder.show();
    }

    @SuppressLint("SetTextI18n")
    private void CallSetText(TextView txt_time, int hour, int minute, int seconds) {
        txt_time.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
    }

    /*=========================RESTRICTING FIELDS ACCESS TO USER=========================*/

    private MySharedPreference myPreference;

    private String assigned_user_id;
    private String isAdmin;
    private HashMap<String, Double> map;

    private void RestrictFieldsAccess(View view, String currentUser, String fieldRestriction) {
        // With no current user, no restriction is applied at all.
        if (currentUser == null) return;

        fieldRestriction = fieldRestriction != null ? fieldRestriction : "";
        // A record with no owner is compared as "", so any user with a non-blank id counts as a
        // non-owner.
        assigned_user_id = assigned_user_id != null ? assigned_user_id : "";

        // isAdmin must be set before this runs. Admins and fields with no restriction keep full
        // access.
        if (isAdmin.equals("1") || fieldRestriction.equals(""))
            return;

        String view_type = Utils.getClassName(view.getClass());

        // Non-owners can still see the field but cannot edit it.
        if (fieldRestriction.trim().equals("read_owner_write")) {
            if (!currentUser.trim().equals(assigned_user_id.trim())) {
                if (view_type.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    // Every LinearLayout passed here must carry a view_type tag; a missing tag
                    // throws.
                    String tag = linearLayout.getTag(R.id.view_type).toString();
                    switch (tag) {
                        case "multi-phone":
                            // Multi-value fields disable their stored multi-field layout, not the
                            // view passed in.
                            if (linearMultifieldLayoutPhone != null)
                                linearMultifieldLayoutPhone.setEnabled(false);
                            break;
                        case "multi-email":
                            if (linearMultifieldLayoutEmail != null)
                                linearMultifieldLayoutEmail.setEnabled(false);
                            break;
                        case "multi-address":
                            if (linearMultifieldLayoutAddress != null)
                                linearMultifieldLayoutAddress.setEnabled(false);
                            break;
                        case "text-relationship":
                            // This case expects a checkbox at child 0 and TextInputLayouts at
                            // children 1 and 2.
                            if (linearLayout.getChildCount() > 0) {
                                CheckBox cb = (CheckBox) linearLayout.getChildAt(0);
                                TextInputLayout til = (TextInputLayout) linearLayout.getChildAt(1);
                                TextInputLayout til2 = (TextInputLayout) linearLayout.getChildAt(2);
                                cb.setEnabled(false);
                                til.setEnabled(false);
                                til2.setEnabled(false);
                            } else {
                                linearLayout.setEnabled(false);
                            }
                            break;
                        default:
                            // Only the container and its direct children are disabled, not deeper
                            // descendants.
                            linearLayout.setEnabled(false);
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                linearLayout.getChildAt(i).setEnabled(false);
                            }
                            break;
                    }
                } else {
                    view.setEnabled(false);
                }
            }

        } else if (fieldRestriction.equals("owner_read_owner_write")) {
            if (!currentUser.equals(assigned_user_id.trim())) {
                if (view_type.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    view.setVisibility(View.GONE);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        linearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
