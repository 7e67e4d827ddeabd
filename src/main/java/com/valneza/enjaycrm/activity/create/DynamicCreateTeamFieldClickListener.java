package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds everything one team-field option needs: two flags, nine keys, the field name, the
 * container and the image, layout and radio button views. All of them are fixed at creation.
 */
public final class DynamicCreateTeamFieldClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final boolean isMultiple;
    public final String fieldName;
    public final LinearLayout container;
    public final String key1;
    public final String key2;
    public final String key3;
    public final String key4;
    public final String key5;
    /**
     * isSelected is final, so it keeps its value from creation. A click does not see a later
     * change unless a new listener is set.
     */
    public final boolean isSelected;
    public final String key6;
    public final String key7;
    public final String key8;
    public final String key9;
    public final ImageView imageView;
    public final TextInputLayout inputLayout;
    public final RadioButton radioButton;

    public DynamicCreateTeamFieldClickListener(DynamicCreateActivity activity, boolean isMultiple,
            String fieldName, LinearLayout container, String key1, String key2, String key3, String key4, String key5,
            boolean isSelected, String key6, String key7, String key8, String key9, ImageView imageView,
            TextInputLayout inputLayout, RadioButton radioButton) {
        this.activity = activity;
        this.isMultiple = isMultiple;
        this.fieldName = fieldName;
        this.container = container;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.key5 = key5;
        this.isSelected = isSelected;
        this.key6 = key6;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.imageView = imageView;
        this.inputLayout = inputLayout;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View view) {
        // isSelected sits between key5 and key6 in the call, matching its place among the fields.
        activity._lambda$createTeamField$37$DynamicCreateActivity(isMultiple, fieldName, container, key1, key2, key3,
                key4, key5, isSelected, key6, key7, key8, key9, imageView, inputLayout, radioButton, view);
    }
}
