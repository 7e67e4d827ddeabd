package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler for the date picker field. The input layout, edit text, container and five strings
 * are all fixed when it is created.
 */
public final class CheckOutDatePickerClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final TextInputLayout inputLayout;
    public final EditText editText;
    public final LinearLayout layout;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;

    public CheckOutDatePickerClickListener(CheckOutActivity activity, TextInputLayout inputLayout,
                                             EditText editText, LinearLayout layout, String text1, String text2,
                                             String text3, String text4, String text5) {
        this.activity = activity;
        this.inputLayout = inputLayout;
        this.editText = editText;
        this.layout = layout;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
    }

    /**
     * Passes the captured values in constructor order, then the clicked view. The five String
     * slots can be swapped without a compile error.
     */
    @Override
    public void onClick(View view) {
        activity.onDateFieldClick(inputLayout, editText, layout, text1, text2, text3, text4, text5, view);
    }
}
