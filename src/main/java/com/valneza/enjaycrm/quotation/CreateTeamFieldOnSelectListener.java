package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

/**
 * Binds eighteen captured arguments to a click and forwards them to createTeamFieldOnSelect.
 */
public final class CreateTeamFieldOnSelectListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    public final boolean isEnabled;
    public final LinearLayout layout;
    public final String key1;
    public final String key2;
    public final String key3;
    public final String key4;
    public final String key5;
    public final boolean flag;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final LinearLayout layout2;
    public final List items;
    public final ImageView icon;
    public final TextInputLayout inputLayout;
    public final RadioButton radio;

    public CreateTeamFieldOnSelectListener(BasicDetailsFragment fragment, boolean isEnabled, LinearLayout layout, String key1, String key2, String key3, String key4, String key5, boolean flag, String value1, String value2, String value3, String value4, LinearLayout layout2, List items, ImageView icon, TextInputLayout inputLayout, RadioButton radio) {
        this.fragment = fragment;
        this.isEnabled = isEnabled;
        this.layout = layout;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        // flag sits between key5 and value1 in both the constructor and the call. Swapping it with
        // isEnabled still compiles but passes the wrong boolean.
        this.flag = flag;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.layout2 = layout2;
        // items is shared by reference with the caller.
        this.items = items;
        this.icon = icon;
        this.inputLayout = inputLayout;
        this.radio = radio;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last, after the captured radio button.
        this.fragment.createTeamFieldOnSelect(this.isEnabled, this.layout, this.key1, this.key2, this.key3, this.key4, this.key5, this.flag, this.value1, this.value2, this.value3, this.value4, this.layout2, this.items, this.icon, this.inputLayout, this.radio, view);
    }
}
