/*
 * Carries the settings for one date/time field pair to
 * ConvertLeadFragment.handleDateTimePickerClick. The constructor stores the from and to fields,
 * container, date, time, label, format and suffix in final fields. Each click passes exactly those
 * values, plus the clicked view, so the handler sees what was captured when the listener was made.
 */
package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class ConvertLeadDateTimeClickListener implements View.OnClickListener {
    public ConvertLeadDateTimeClickListener(ConvertLeadFragment fragment, EditText fromField, EditText toField,
                                             LinearLayout container, String date, String time, String label, String format, String suffix)
    {
        this.fragment = fragment;
        this.fromField = fromField;
        this.toField = toField;
        this.container = container;
        this.date = date;
        this.time = time;
        this.label = label;
        this.format = format;
        this.suffix = suffix;
    }

    @Override
    public final void onClick(View view) {
        // Argument order must match the handler's parameters, and a swap of two String values here
        // would still compile.
        fragment.handleDateTimePickerClick(fromField, toField, container, date, time, label, format,suffix, view);
    }

    public final ConvertLeadFragment fragment;
    public final EditText fromField;
    public final EditText toField;
    public final LinearLayout container;
    public final String date;
    public final String time;
    public final String label;
    public final String format;
    public final String suffix;
}
