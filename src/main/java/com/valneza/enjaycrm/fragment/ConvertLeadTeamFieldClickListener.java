/*
 * Holds the values for one team field of ConvertLeadFragment and forwards them to its
 * handleTeamFieldClick method on each click. The constructor copies the required and multiple
 * flags, the container, the field name, label, hint, value and type, the key, code and name, the
 * icon and the input layout into final fields. onClick passes all of them in that order, with the
 * clicked view appended. The stored Strings are fixed at creation, so a field whose values change
 * needs a new listener.
 */
package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

public final class ConvertLeadTeamFieldClickListener implements View.OnClickListener {
    public ConvertLeadTeamFieldClickListener(ConvertLeadFragment fragment, boolean required, LinearLayout container, String fieldName, String fieldLabel, String fieldHint, String fieldValue, String fieldType, boolean multiple, String key, String code, String name, ImageView icon, TextInputLayout inputLayout)
    {
        this.fragment = fragment;
        this.required = required;
        this.container = container;
        this.fieldName = fieldName;
        this.fieldLabel = fieldLabel;
        this.fieldHint = fieldHint;
        this.fieldValue = fieldValue;
        this.fieldType = fieldType;
        this.multiple = multiple;
        this.key = key;
        this.code = code;
        this.name = name;
        this.icon = icon;
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onClick(View view) {
        // Several String arguments sit side by side, so a swap still compiles; the order must
        // match the handler's parameter list.
        fragment.handleTeamFieldClick(required, container, fieldName, fieldLabel, fieldHint, fieldValue,fieldType, multiple, key, code, name, icon, inputLayout, view);
    }

    public final ConvertLeadFragment fragment;
    public final boolean required;
    public final LinearLayout container;
    public final String fieldName;
    public final String fieldLabel;
    public final String fieldHint;
    public final String fieldValue;
    public final String fieldType;
    public final boolean multiple;
    public final String key;
    public final String code;
    public final String name;
    public final ImageView icon;
    public final TextInputLayout inputLayout;
}
