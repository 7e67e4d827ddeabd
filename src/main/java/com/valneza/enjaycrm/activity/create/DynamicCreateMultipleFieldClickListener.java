/*
 * Routes a click on a multiple-value field's menu icon to the activity. It hands over the icon,
 * its row, the popup menu, the item list, view type, row map, edit text, container and field name
 * bound when the listener was made. The popup menu and list are stored by reference, so the
 * activity works on the same objects the caller built.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class DynamicCreateMultipleFieldClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final IconicsTextView menuView;
    public final LinearLayout row;
    public final PopupMenu menu;
    public final ArrayList items;
    public final String viewType;
    public final HashMap rowMap;
    public final EditText editText;
    public final LinearLayout container;
    public final String fieldName;

    public DynamicCreateMultipleFieldClickListener(DynamicCreateActivity activity,
            IconicsTextView menuView, LinearLayout row, PopupMenu menu, ArrayList items, String viewType,
            HashMap rowMap, EditText editText, LinearLayout container, String fieldName) {
        this.activity = activity;
        this.menuView = menuView;
        this.row = row;
        this.menu = menu;
        this.items = items;
        this.viewType = viewType;
        this.rowMap = rowMap;
        this.editText = editText;
        this.container = container;
        this.fieldName = fieldName;
    }

    @Override
    public final void onClick(View view) {
        // row and container are both LinearLayouts, so the compiler would accept them swapped.
        activity.onMultiFieldMenuClicked(menuView, row, menu, items, viewType, rowMap, editText, container,
                fieldName, view);
    }
}
