package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler for the team field carrying thirteen values: two booleans, seven strings and four
 * views. The booleans are fixed when the listener is built, so a later change at the call site
 * does not reach a listener that is already registered.
 */
public final class CheckOutTeamRowIconClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final boolean flag;
    public final LinearLayout layout;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;
    public final boolean flag2;
    public final String text6;
    public final String text7;
    public final ImageView imageView;
    public final TextInputLayout inputLayout;
    public final RadioButton radioButton;

    public CheckOutTeamRowIconClickListener(CheckOutActivity activity, boolean flag, LinearLayout layout,
                                            String text1, String text2, String text3, String text4, String text5,
                                            boolean flag2, String text6, String text7, ImageView imageView,
                                            TextInputLayout inputLayout, RadioButton radioButton) {
        this.activity = activity;
        this.flag = flag;
        this.layout = layout;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.flag2 = flag2;
        this.text6 = text6;
        this.text7 = text7;
        this.imageView = imageView;
        this.inputLayout = inputLayout;
        this.radioButton = radioButton;
    }

    /**
     * Forwards everything in constructor order, with the clicked view last. flag and flag2, and
     * the seven strings, can be swapped without a compile error.
     */
    @Override
    public void onClick(View view) {
        activity.onTeamRowIconClick(flag, layout, text1, text2, text3, text4, text5, flag2, text6, text7, imageView, inputLayout, radioButton, view);
    }
}
