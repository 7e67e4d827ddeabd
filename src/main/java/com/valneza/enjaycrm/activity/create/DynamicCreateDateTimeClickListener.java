package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds one date/time row's layout, fields, container and five keys at creation, so each click
 * reaches the activity with that row's values.
 */
public final class DynamicCreateDateTimeClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final TextInputLayout inputLayout;
    public final EditText dateField;
    public final EditText timeField;
    public final LinearLayout container;
    public final String key1;
    public final String key2;
    public final String key3;
    public final String key4;
    public final String key5;

    public DynamicCreateDateTimeClickListener(DynamicCreateActivity activity,
            TextInputLayout inputLayout, EditText dateField, EditText timeField, LinearLayout container, String key1,
            String key2, String key3, String key4, String key5) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.dateField = dateField;
        this.timeField = timeField;
        this.container = container;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
    }

    @Override
    public final void onClick(View view) {
        // key1 to key5 are forwarded in numbered order after the container. Reordering them would
        // still compile but would hand different strings to each parameter.
        activity._lambda$createDateTimePicker$50$DynamicCreateActivity(inputLayout, dateField, timeField, container,
                key1, key2, key3, key4, key5, view);
    }
}
