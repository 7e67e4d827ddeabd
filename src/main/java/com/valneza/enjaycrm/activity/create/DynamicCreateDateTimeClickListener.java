package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds one date/time row's layout, fields, container, name, type and date limits at creation, so
 * each click reaches the activity with that row's values.
 */
public final class DynamicCreateDateTimeClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final TextInputLayout inputLayout;
    public final EditText dateField;
    public final EditText timeField;
    public final LinearLayout container;
    public final String name;
    public final String type;
    public final String backDate;
    public final String maxDate;
    public final String maxDateRange;

    public DynamicCreateDateTimeClickListener(DynamicCreateActivity activity,
            TextInputLayout inputLayout, EditText dateField, EditText timeField, LinearLayout container, String name,
            String type, String backDate, String maxDate, String maxDateRange) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.dateField = dateField;
        this.timeField = timeField;
        this.container = container;
        this.name = name;
        this.type = type;
        this.backDate = backDate;
        this.maxDate = maxDate;
        this.maxDateRange = maxDateRange;
    }

    @Override
    public final void onClick(View view) {
        // name to maxDateRange are forwarded in their stored order after the container. Reordering
        // them would still compile but would hand different strings to each parameter.
        activity.onDateTimeDateClicked(inputLayout, dateField, timeField, container, name, type, backDate, maxDate,
                maxDateRange, view);
    }
}
