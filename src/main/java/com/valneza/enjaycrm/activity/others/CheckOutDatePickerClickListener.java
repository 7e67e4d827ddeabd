/*
 * Turns a click on a date field into one call to the activity's date handler. It replays nine
 * values captured when the listener was built and appends the clicked view. Nothing is checked or
 * computed here.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class CheckOutDatePickerClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final TextInputLayout inputLayout;
    public final EditText dateField;
    public final LinearLayout row;
    /**
     * fieldName, viewType, backDate, maxDate and maxDateRange are five adjacent Strings. The call
     * passes them in declaration order, and any swap among them would still compile while sending
     * the wrong limit or name.
     */
    public final String fieldName;
    public final String viewType;
    public final String backDate;
    public final String maxDate;
    public final String maxDateRange;

    public CheckOutDatePickerClickListener(CheckOutActivity activity, TextInputLayout inputLayout,
                                             EditText dateField, LinearLayout row, String fieldName, String viewType,
                                             String backDate, String maxDate, String maxDateRange) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.dateField = dateField;
        this.row = row;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.backDate = backDate;
        this.maxDate = maxDate;
        this.maxDateRange = maxDateRange;
    }

    @Override
    public void onClick(View view) {
        activity.onDateFieldClick(inputLayout, dateField, row, fieldName, viewType, backDate, maxDate, maxDateRange, view);
    }
}
