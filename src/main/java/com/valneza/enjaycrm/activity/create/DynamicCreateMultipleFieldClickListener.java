package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one multiple-value row's widgets, popup menu and data, and passes them with the clicked
 * view to the activity.
 */
public final class DynamicCreateMultipleFieldClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final IconicsTextView iconView;
    public final LinearLayout container;
    public final PopupMenu menu;
    /**
     * The list and map are stored as given, not copied, so changes the activity makes to them stay
     * visible to later clicks and to anyone else holding them.
     */
    public final ArrayList items;
    public final String fieldName;
    public final HashMap valueMap;
    public final EditText editText;
    public final LinearLayout row;
    public final String label;

    public DynamicCreateMultipleFieldClickListener(DynamicCreateActivity activity,
            IconicsTextView iconView, LinearLayout container, PopupMenu menu, ArrayList items, String fieldName,
            HashMap valueMap, EditText editText, LinearLayout row, String label) {
        this.activity = activity;
        this.iconView = iconView;
        this.container = container;
        this.menu = menu;
        this.items = items;
        this.fieldName = fieldName;
        this.valueMap = valueMap;
        this.editText = editText;
        this.row = row;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        activity._lambda$createMultipleEdittextField$33$DynamicCreateActivity(iconView, container, menu, items,
                fieldName, valueMap, editText, row, label, view);
    }
}
