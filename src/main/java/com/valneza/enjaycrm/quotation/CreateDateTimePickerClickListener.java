/*
 * Turns a click into a call to BasicDetailsFragment.createDateTimePickerOnClick. It passes the
 * start and end EditTexts, a LinearLayout and five strings captured when the listener is built,
 * then the clicked view. Nothing is computed here, and every field is final and set once, so each
 * click passes the same values.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class CreateDateTimePickerClickListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    public final EditText startText;
    public final EditText endText;
    public final LinearLayout layout;
    /**
     * The five keys are passed in declaration order, key1 first. They are all String, so swapping
     * two of them still compiles.
     */
    public final String key1;
    public final String key2;
    public final String key3;
    public final String key4;
    public final String key5;

    public CreateDateTimePickerClickListener(BasicDetailsFragment fragment, EditText startText, EditText endText, LinearLayout layout, String key1, String key2, String key3, String key4, String key5) {
        this.fragment = fragment;
        this.startText = startText;
        this.endText = endText;
        this.layout = layout;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.createDateTimePickerOnClick(this.startText, this.endText, this.layout, this.key1, this.key2, this.key3, this.key4, this.key5, view);
    }
}
