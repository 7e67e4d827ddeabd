package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Captures one comment field's input layout, label, parent module, parent record id and text view,
 * and forwards them with the clicked view to the activity.
 */
public final class DynamicCreateRecordDetailsClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final TextInputLayout inputLayout;
    public final String label;
    public final String parentModule;
    public final String parentRecordId;
    public final TextView textView;

    public DynamicCreateRecordDetailsClickListener(DynamicCreateActivity activity,
            TextInputLayout inputLayout, String label, String parentModule, String parentRecordId, TextView textView) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.label = label;
        this.parentModule = parentModule;
        this.parentRecordId = parentRecordId;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // label, parentModule and parentRecordId are all Strings, so the compiler does not check
        // their order.
        activity.onCommentFieldClicked(inputLayout, label, parentModule, parentRecordId, textView, view);
    }
}
