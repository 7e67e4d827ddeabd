package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Forwards one multiple-value row's add/remove and menu views, edit text, unused text view and
 * field details to the activity on click.
 */
public final class DynamicCreateMultipleEdittextClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final IconicsTextView addRemoveView;
    public final String fieldName;
    public final String viewType;
    public final boolean isEnabled;
    public final LinearLayout container;
    /**
     * addRemoveView and menuView share a type, so swapping them at construction or in the call
     * would still compile.
     */
    public final IconicsTextView menuView;
    public final EditText editText;
    public final TextView unused;

    public DynamicCreateMultipleEdittextClickListener(DynamicCreateActivity activity,
            IconicsTextView addRemoveView, String fieldName, String viewType, boolean isEnabled, LinearLayout container,
            IconicsTextView menuView, EditText editText, TextView unused) {
        this.activity = activity;
        this.addRemoveView = addRemoveView;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.isEnabled = isEnabled;
        this.container = container;
        this.menuView = menuView;
        this.editText = editText;
        this.unused = unused;
    }

    @Override
    public final void onClick(View view) {
        activity.onMultiFieldAddRemoveClicked(addRemoveView, fieldName, viewType, isEnabled, container, menuView,
                editText, unused, view);
    }
}
