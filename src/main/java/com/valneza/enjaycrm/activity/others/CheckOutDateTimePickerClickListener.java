package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler for the date-time field. It keeps two separate edit texts, editText before
 * editText2, and the target reads them by position.
 */
public final class CheckOutDateTimePickerClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final TextInputLayout inputLayout;
    public final EditText editText;
    public final EditText editText2;
    public final LinearLayout layout;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;

    public CheckOutDateTimePickerClickListener(CheckOutActivity activity, TextInputLayout inputLayout,
                                                 EditText editText, EditText editText2, LinearLayout layout,
                                                 String text1, String text2, String text3, String text4,
                                                 String text5) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.editText = editText;
        this.editText2 = editText2;
        this.layout = layout;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
    }

    /**
     * Argument order matches the constructor exactly, with the clicked view appended. Swapping
     * editText and editText2, or any of the five strings, would compile and silently mix up
     * fields.
     */
    @Override
    public void onClick(View view) {
        activity.onDateTimeDateClick(inputLayout, editText, editText2, layout, text1, text2, text3, text4, text5, view);
    }
}
