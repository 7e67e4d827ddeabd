package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Captures one record field's input layout, name, type, key and text view, and forwards them with
 * the clicked view to the activity.
 */
public final class DynamicCreateRecordDetailsClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final TextInputLayout inputLayout;
    public final String fieldName;
    public final String fieldType;
    public final String fieldKey;
    public final TextView textView;

    public DynamicCreateRecordDetailsClickListener(DynamicCreateActivity activity,
            TextInputLayout inputLayout, String fieldName, String fieldType, String fieldKey, TextView textView) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldKey = fieldKey;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // fieldName, fieldType and fieldKey are all Strings, so the compiler does not check their
        // order.
        activity._lambda$setRecordDetails$77$DynamicCreateActivity(inputLayout, fieldName, fieldType, fieldKey,
                textView, view);
    }
}
