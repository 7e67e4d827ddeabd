package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler for the date-time field. It keeps two separate edit texts, dateField before
 * timeField, and the target reads them by position.
 */
public final class CheckOutDateTimePickerClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final TextInputLayout inputLayout;
    public final EditText dateField;
    public final EditText timeField;
    public final LinearLayout row;
    public final String fieldName;
    public final String viewType;
    public final String backDate;
    public final String maxDate;
    public final String maxDateRange;

    public CheckOutDateTimePickerClickListener(CheckOutActivity activity, TextInputLayout inputLayout,
                                                 EditText dateField, EditText timeField, LinearLayout row,
                                                 String fieldName, String viewType, String backDate, String maxDate,
                                                 String maxDateRange) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.dateField = dateField;
        this.timeField = timeField;
        this.row = row;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.backDate = backDate;
        this.maxDate = maxDate;
        this.maxDateRange = maxDateRange;
    }

    /**
     * Argument order matches the constructor exactly, with the clicked view appended. Swapping
     * dateField and timeField, or any of the five strings, would compile and silently mix up
     * fields.
     */
    @Override
    public void onClick(View view) {
        activity.onDateTimeDateClick(inputLayout, dateField, timeField, row, fieldName, viewType, backDate, maxDate, maxDateRange, view);
    }
}
