package com.valneza.enjaycrm.quotation;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds the date, time and date-time rows of the quotation form. Every row is tagged with the
 * field name, view type, field access, mapping and mapping relationship, then added to both the
 * caller's list and the form.
 */
public class BasicDetailsFragment extends Fragment {

    /**
     * Checked against "EDIT_RECORD" to lock the quotation date. The Type parameter of the create
     * methods shadows this field, and only that parameter is passed on to the pickers.
     */
    private final String Type;
    /**
     * Passed to form.addView for every row. Layout params given to addView replace any set on the
     * row earlier.
     */
    private LinearLayout.LayoutParams params;
    /**
     * The selected validity period. When it is null or "custom", the valid-until field stays
     * editable; any other value locks it and recomputes it from the date.
     */
    private String spinnerSelectedDays;
    /**
     * Set only when the user taps a date-only field and never reset in this class. Until then,
     * text changes on a date field leave the valid-until value alone.
     */
    private boolean ChangeValidDate;
    /**
     * Supplies DATE_FORMAT for SetCurrentDateInitially, so it must be set before a quotation_date
     * field is built.
     */
    MySharedPreference myPreference;
    /**
     * A field rather than a local, so it keeps the last default time across calls. It is only
     * assigned when a default string is given.
     */
    String  time;


    /**
     * Adds a row holding a date field and a time field, each weighted 1.0 of a sum of 2.0, plus a
     * clear icon. defString is "date" or "date,time".
     */
    public void createDateTimePicker(String name, String Viewtype, boolean enabled, String fieldAccess, String defString, String strings, String Type, String Editinviewmode, String mappings, String mappingrel, LinearLayout form, List<View> list) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);

        LinearLayout dateTimeLayout = new LinearLayout(getActivity());
        dateTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateTimeLayout.setLayoutParams(params);
        dateTimeLayout.setWeightSum(2.0f);

        // The same tags go on the row, both EditTexts and both TextInputLayouts, so any of these
        // views can be traced back to its field.
        dateTimeLayout.setTag(R.id.name, name);
        dateTimeLayout.setTag(R.id.view_type, Viewtype);
        dateTimeLayout.setTag(R.id.fieldAccess, fieldAccess);
        dateTimeLayout.setTag(R.id.mapping, mappings);
        dateTimeLayout.setTag(R.id.mapping_relationship, mappingrel);


        EditText dateEditText = new EditText(getActivity());
        dateEditText.setId(View.generateViewId());
        // Not focusable, so the keyboard never opens; values come only from the picker dialogs
        // opened by the click listeners.
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);
        dateEditText.setTag(R.id.name, name);
        dateEditText.setEnabled(enabled);
        dateEditText.setTag(R.id.view_type, Viewtype);
        dateEditText.setTag(R.id.fieldAccess, fieldAccess);
        dateEditText.setTag(R.id.mapping, mappings);
        dateEditText.setTag(R.id.mapping_relationship, mappingrel);
        dateEditText.setTextSize(16);
        SetColorOnEdittextPlat(dateEditText);



        TextInputLayout til_date = new TextInputLayout(getActivity());
        til_date.setTag(R.id.name, name);
        til_date.setTag(R.id.view_type, Viewtype);
        til_date.setTag(R.id.mapping, mappings);
        til_date.setTag(R.id.fieldAccess, fieldAccess);
        til_date.setTag(R.id.mapping_relationship, mappingrel);
        til_date.setId(View.generateViewId());
        til_date.setHint("Date:");
        til_date.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 1.0f));



        EditText timeEditText = new EditText(getActivity());
        timeEditText.setId(View.generateViewId());
        timeEditText.setFocusable(false);
        timeEditText.setClickable(true);
        timeEditText.setEnabled(enabled);
        timeEditText.setTag(R.id.name, name);
        timeEditText.setTag(R.id.view_type, Viewtype);
        timeEditText.setTag(R.id.fieldAccess, fieldAccess);
        timeEditText.setTag(R.id.mapping, mappings);
        timeEditText.setTag(R.id.mapping_relationship, mappingrel);
        timeEditText.setTextSize(16);

        SetColorOnEdittextPlat(timeEditText);

        if (defString != null && !defString.isEmpty()) {
            List<String> defStrings = Utils.ConvertStringToList(defString, ",");
            // With no time part, the time falls back to the current clock as 24-hour HH:mm:ss, for
            // example "14:05:09", formatted in the default locale.
            if (defStrings.size() > 1) {
                time = defStrings.get(1);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss"); //setting format
                Date currenttime = Calendar.getInstance().getTime(); //getting current time
                time = simpleDateFormat.format(currenttime.getTime());
            }

            dateEditText.setText(Utility.Default_date_Format(getActivity(), defStrings.get(0)));
            timeEditText.setText(Utility.getTime(getActivity(), time, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }
        TextInputLayout tilTime = new TextInputLayout(getActivity());
        tilTime.setTag(R.id.name, name);
        tilTime.setTag(R.id.view_type, Viewtype);
        tilTime.setTag(R.id.mapping, mappings);
        tilTime.setTag(R.id.fieldAccess, fieldAccess);
        tilTime.setTag(R.id.mapping_relationship, mappingrel);
        tilTime.setId(View.generateViewId());
        tilTime.setHint("Time:");
        tilTime.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        ImageView button_icon = new ImageView(getActivity());
        button_icon.setId(View.generateViewId());
        button_icon.setTag(R.id.name, "button_cancel");
        // The tag "button_cancel" sets the icon apart from the field views, which carry the field
        // name.
        button_icon.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());

        dateEditText.setOnClickListener(view -> {
            Utils.SelectDateFragment datePickerFragment = new Utils.SelectDateFragment(getActivity(), dateEditText, timeEditText, dateTimeLayout, name, "Quotation", Viewtype, strings, Type, Editinviewmode);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });
        timeEditText.setOnClickListener(view -> {
            Utils.SelectTimeFragment timePickerFragment = new Utils.SelectTimeFragment(getActivity(), timeEditText, dateTimeLayout, name, strings, Type, Editinviewmode);
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });

        //Add edittext to linear layout
        til_date.addView(dateEditText);
        tilTime.addView(timeEditText);
        dateTimeLayout.addView(til_date);
        dateTimeLayout.addView(tilTime);
        dateTimeLayout.addView(button_icon);


        // The icon is hidden at first only when both fields are empty. Afterwards each watcher
        // looks only at its own field, so visibility follows whichever field changed last.
        if (dateEditText.getText().toString().trim().isEmpty() && timeEditText.getText().toString().trim().isEmpty()) {
            button_icon.setVisibility(View.GONE);
        }

        dateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });
        //Add Textchagning Listener
        timeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });

        button_icon.setOnClickListener(v -> {
            // Compares against "" without trimming, so whitespace-only text counts as a selection.
            if (dateEditText.getText().toString().equals("") && timeEditText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(),"No Date and Time Selected.");
            } else {
                //Show alert dialog for removing data
                AlertDialogCustom.showConfirmationDialog(getActivity(), "Confirmation", "Do you want to clear the selected date and time ?", getString(R.string.yes), getString(R.string.no), true, () -> {
                    // Each setText("") fires the watchers. The explicit GONE afterwards keeps the
                    // icon hidden whatever order they ran in.
                    dateEditText.setText("");
                    timeEditText.setText("");
                    // Clears any validation error left on the fields along with their values.
                    dateEditText.setError(null);
                    timeEditText.setError(null);
                    button_icon.setVisibility(View.GONE);
                });
            }
        });
        // Applied to the TextInputLayouts after the children are added, alongside the enabled
        // state already set on each EditText.
        til_date.setEnabled(enabled);
        tilTime.setEnabled(enabled);
        // Rows in the list are what the date watcher scans to find the valid-until row.
        list.add(dateTimeLayout);
        form.addView(dateTimeLayout, this.params);
    }

    /**
     * Time-only row. The single field takes the full weight of 2.0, and defString must be
     * HH:mm:ss.
     */
    public void createTimePicker(String name, String Viewtype, boolean enabled, String fieldAccess, String defString, String strings, String Type, String Editinviewmode, String mappings, String mappingrel, LinearLayout form, List<View> list) {
        LinearLayout timeLayout = new LinearLayout(getActivity());
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timeLayout.setWeightSum(2.0f);
        timeLayout.setTag(R.id.name, name);
        timeLayout.setTag(R.id.view_type, Viewtype);
        timeLayout.setTag(R.id.fieldAccess, fieldAccess);
        timeLayout.setTag(R.id.mapping, mappings);
        timeLayout.setTag(R.id.mapping_relationship, mappingrel);

        //Time EditText
        EditText timeEditText = new EditText(getActivity());
        timeEditText.setId(View.generateViewId());
        timeEditText.setFocusable(false);
        timeEditText.setClickable(true);
        timeEditText.setEnabled(enabled);
        timeEditText.setTag(R.id.name, name);
        timeEditText.setTag(R.id.view_type, Viewtype);
        timeEditText.setTag(R.id.mapping, mappings);
        timeEditText.setTag(R.id.fieldAccess, fieldAccess);
        timeEditText.setTag(R.id.mapping_relationship, mappingrel);
        timeEditText.setTextSize(16);
        SetColorOnEdittextPlat(timeEditText);

        if (defString != null && !defString.isEmpty()) {
            timeEditText.setText(Utility.getTime(getActivity(), defString, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }


        ImageView button_icon = new ImageView(getActivity());
        button_icon.setId(View.generateViewId());
        button_icon.setTag(R.id.name, "button_cancel");
        button_icon.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());

        //TextInputLayout
        TextInputLayout tilTime = new TextInputLayout(getActivity());
        tilTime.setTag(R.id.name, name);
        tilTime.setTag(R.id.view_type, Viewtype);
        tilTime.setTag(R.id.mapping, mappings);
        tilTime.setTag(R.id.fieldAccess, fieldAccess);
        tilTime.setTag(R.id.mapping_relationship, mappingrel);
        tilTime.setId(View.generateViewId());
        tilTime.setHint("Time:");
        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight is honoured
        // inside the horizontal row.
        tilTime.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 2.0f));

        timeEditText.setOnClickListener(v -> {
            Utils.SelectTimeFragment timePickerFragment = new Utils.SelectTimeFragment(getActivity(), timeEditText, timeLayout, name, strings, Type, Editinviewmode);
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });



        tilTime.addView(timeEditText);
        timeLayout.addView(tilTime);
        timeLayout.addView(button_icon);
        if (timeEditText.getText().toString().trim().isEmpty()) {
            button_icon.setVisibility(View.GONE);
        }
        timeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (timeEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });

        button_icon.setOnClickListener(v -> {
            if (timeEditText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(),"No Time Selected.");
            } else {
                //Show alert dialog for removing data
                AlertDialogCustom.showConfirmationDialog(getActivity(), "Confirmation", "Do you want to clear the selected time ?", getString(R.string.yes), getString(R.string.no), true, () -> {
                    timeEditText.setText("");
                    timeEditText.setError(null);
                    button_icon.setVisibility(View.GONE);
                });
            }
        });
        tilTime.setEnabled(enabled);
        list.add(timeLayout); //added to list
        form.addView(timeLayout, params);
    }

    /**
     * Date-only row. defString is a single date, and the quotation_date field is also prefilled
     * with today.
     */
    public void createDatePicker(String name, String Viewtype, boolean enabled, String fieldAccess, String defString, String strings, String Type, String Editinviewmode, String mappings, String mappingrel, LinearLayout form, List<View> list) {

        LinearLayout dateLayout = new LinearLayout(getActivity());
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateLayout.setWeightSum(2.0f);
        dateLayout.setTag(R.id.name, name);
        dateLayout.setTag(R.id.view_type, Viewtype);
        dateLayout.setTag(R.id.fieldAccess, fieldAccess);
        dateLayout.setTag(R.id.mapping, mappings);
        dateLayout.setTag(R.id.mapping_relationship, mappingrel);

        //Date EditText
        EditText dateEditText = new EditText(getActivity());
        dateEditText.setId(View.generateViewId());
        dateEditText.setFocusable(false);
        dateEditText.setClickable(true);
        dateEditText.setEnabled(enabled);
        dateEditText.setTag(R.id.name, name);
        dateEditText.setTag(R.id.view_type, Viewtype);
        dateEditText.setTag(R.id.fieldAccess, fieldAccess);
        dateEditText.setTag(R.id.mapping, mappings);
        dateEditText.setTag(R.id.mapping_relationship, mappingrel);
        dateEditText.setTextSize(16);
        SetColorOnEdittextPlat(dateEditText);

        if (defString != null && !defString.isEmpty()) {

            dateEditText.setText(Utility.Default_date_Format(getActivity(), defString));
        }


        ImageView button_icon = new ImageView(getActivity());
        button_icon.setId(View.generateViewId());
        button_icon.setTag(R.id.name, "button_cancel");
        button_icon.setImageBitmap(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15).toBitmap());

        TextInputLayout tilDate = new TextInputLayout(getActivity());
        tilDate.setTag(R.id.name, name);
        tilDate.setTag(R.id.view_type, Viewtype);
        tilDate.setTag(R.id.mapping, mappings);
        tilDate.setTag(R.id.fieldAccess, fieldAccess);
        tilDate.setTag(R.id.mapping_relationship, mappingrel);
        tilDate.setId(View.generateViewId());
        tilDate.setHint("Date:");
        tilDate.setLayoutParams(new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 2.0f));

        dateEditText.setOnClickListener(view -> {
            ChangeValidDate = true;
            // A date-only row has no time field, so the date field fills both field slots of the
            // picker.
            Utils.SelectDateFragment datePickerFragment = new Utils.SelectDateFragment(getActivity(), dateEditText, dateEditText, dateLayout, name, "Quotation", Viewtype, strings, Type, Editinviewmode);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });

        tilDate.addView(dateEditText);
        dateLayout.addView(tilDate);
        dateLayout.addView(button_icon);
        if (dateEditText.getText().toString().trim().isEmpty()) {
            button_icon.setVisibility(View.GONE);
        }
        dateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else {
                    button_icon.setVisibility(View.VISIBLE);
                    // Lock or unlock the valid-until field depending on the selected period
                    for (View view : list) {
                        // Only rows whose runtime class is exactly LinearLayout are checked. Every
                        // row built here is one.
                        if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {

                            LinearLayout ValidDateLayout = (LinearLayout) view;
                            // Matches when the row name is a substring of "valid_until", including
                            // the full name itself.
                            if ("valid_until".contains(ValidDateLayout.getTag(R.id.name).toString())) {
                                if (spinnerSelectedDays != null && !spinnerSelectedDays.equalsIgnoreCase("custom")) {
                                    // Child 0 is the TextInputLayout added first to every row,
                                    // which is what makes the cast below hold.
                                    ValidDateLayout.getChildAt(0).setEnabled(false);
                                    // Recomputes the valid-until date only after a user-driven
                                    // pick. The initial prefill does not overwrite it.
                                    if (ChangeValidDate) {
                                        setValidUntilDate(spinnerSelectedDays, (TextInputLayout) ValidDateLayout.getChildAt(0), dateEditText.getText().toString());
                                    }
                                } else {
                                    ValidDateLayout.getChildAt(0).setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (dateEditText.getText().toString().trim().isEmpty()) {
                    button_icon.setVisibility(View.GONE);
                } else
                    button_icon.setVisibility(View.VISIBLE);

            }
        });
        // Runs after the watcher is attached, so the prefill still updates the icon and scans the
        // list. It only reaches rows already added before this one. Today's date also replaces any
        // default set above.
        if (name.equals("quotation_date")) {
            SetCurrentDateInitially(dateEditText, name);
            // On edit the quotation date is locked to its existing value.
            if (this.Type != null && this.Type.equals("EDIT_RECORD"))
                tilDate.setEnabled(false);
        }

        button_icon.setOnClickListener(v -> {
            if (dateEditText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(),"No Date Selected.");
            } else {
                //Show alert dialog for removing data
                AlertDialogCustom.showConfirmationDialog(getActivity(), "Confirmation", "Do you want to clear the selected date ?", getString(R.string.yes), getString(R.string.no), true, () -> {
                    dateEditText.setText("");
                    dateEditText.setError(null);
                    button_icon.setVisibility(View.GONE);
                });
            }
        });
        list.add(dateLayout); //added layout to list
        form.addView(dateLayout, params);
    }

    /**
     * Writes today's date in the user's DATE_FORMAT. Calendar.MONTH is zero-based, hence the +1.
     */
    private void SetCurrentDateInitially(EditText editText, String name) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Month and day are not zero-padded. SimpleDateFormat parsing ignores the letter count for
        // numbers, so single digits still parse as yyyy-MM-dd.
        String currentDate = year + "-" + month + "-" + dayOfMonth;

        //Convert currentDate
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat spf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));


        try {
            Date newDate = simpleDateFormat.parse(currentDate);
            if (newDate != null) {
                editText.setText(spf.format(newDate));
            }
        } catch (ParseException e) {
            // On a parse failure the field is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Gives every picker field the same faint underline tint, whether or not it is enabled.
     */
    private void SetColorOnEdittextPlat(EditText editText) {
        //Set Default Color
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(getResources().getColor(R.color.faint)));
    }
}
