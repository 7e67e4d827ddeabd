package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Binds a text field, two layouts, five keys and four values to a click for
 * createTeamFieldOnClick.
 */
public final class CreateTeamFieldOnClickListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    public final EditText text;
    public final LinearLayout layout;
    public final String key1;
    public final String key2;
    public final String key3;
    public final String key4;
    public final String key5;
    public final boolean isEnabled;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final LinearLayout layout2;
    public final List items;

    public CreateTeamFieldOnClickListener(BasicDetailsFragment fragment, EditText text, LinearLayout layout, String key1, String key2, String key3, String key4, String key5, boolean isEnabled, String value1, String value2, String value3, String value4, LinearLayout layout2, List items) {
        this.fragment = fragment;
        this.text = text;
        this.layout = layout;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        // Unlike CreateTeamFieldOnSelectListener, this class has one boolean, placed between key5
        // and value1.
        this.isEnabled = isEnabled;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.layout2 = layout2;
        // items is shared by reference with whoever built the listener.
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last. value1 to value4 must stay in order, because the compiler
        // cannot check it.
        this.fragment.createTeamFieldOnClick(this.text, this.layout, this.key1, this.key2, this.key3, this.key4, this.key5, this.isEnabled, this.value1, this.value2, this.value3, this.value4, this.layout2, this.items, view);
    }
}
