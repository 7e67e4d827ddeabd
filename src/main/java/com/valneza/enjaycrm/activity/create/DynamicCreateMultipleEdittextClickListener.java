package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Forwards one multiple-value row's icon and remove views, edit text, text view and field details
 * to the activity on click.
 */
public final class DynamicCreateMultipleEdittextClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final IconicsTextView iconView;
    public final String fieldName;
    public final String fieldType;
    public final boolean isRequired;
    public final LinearLayout container;
    /**
     * iconView and removeView share a type, so swapping them at construction or in the call would
     * still compile.
     */
    public final IconicsTextView removeView;
    public final EditText editText;
    public final TextView textView;

    public DynamicCreateMultipleEdittextClickListener(DynamicCreateActivity activity,
            IconicsTextView iconView, String fieldName, String fieldType, boolean isRequired, LinearLayout container,
            IconicsTextView removeView, EditText editText, TextView textView) {
        this.activity = activity;
        this.iconView = iconView;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.isRequired = isRequired;
        this.container = container;
        this.removeView = removeView;
        this.editText = editText;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        activity._lambda$createMultipleEdittextField$29$DynamicCreateActivity(iconView, fieldName, fieldType,
                isRequired, container, removeView, editText, textView, view);
    }
}
