package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds fixed arguments to a click so setRecordDetailsAfterClick receives them.
 */
public final class SetRecordDetailsAfterClickListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    public final TextInputLayout layout;
    public final String key1;
    public final String key2;
    public final String key3;
    public final TextView view;

    public SetRecordDetailsAfterClickListener(BasicDetailsFragment fragment, TextInputLayout layout, String key1, String key2, String key3, TextView view) {
        this.fragment = fragment;
        this.layout = layout;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // this.view is the captured TextView, while the bare view is the one that was clicked.
        this.fragment.setRecordDetailsAfterClick(this.layout, this.key1, this.key2, this.key3, this.view, view);
    }
}
