package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Click handler for the user profile's multiple-edit-text field. It carries a popup menu, a list,
 * a map, an edit text and two containers. The list and map are stored as given, so the handler
 * sees their contents as they are at click time.
 */
public final class UserProfileMultipleEdittextMenuClickListener implements View.OnClickListener {
    public final UserProfileActivity activity;
    public final IconicsTextView popMenu;
    public final LinearLayout rowView;
    public final PopupMenu popup;
    public final ArrayList rowMaps;
    public final String viewType;
    public final HashMap rowMap;
    public final EditText editText;
    public final LinearLayout multiTextLayout;

    public UserProfileMultipleEdittextMenuClickListener(UserProfileActivity activity, IconicsTextView popMenu,
                                                      LinearLayout rowView, PopupMenu popup, ArrayList rowMaps,
                                                      String viewType, HashMap rowMap, EditText editText, LinearLayout multiTextLayout) {
        this.activity = activity;
        this.popMenu = popMenu;
        this.rowView = rowView;
        this.popup = popup;
        this.rowMaps = rowMaps;
        this.viewType = viewType;
        this.rowMap = rowMap;
        this.editText = editText;
        this.multiTextLayout = multiTextLayout;
    }

    /**
     * The clicked view is appended after the captured values.
     */
    @Override
    public void onClick(View view) {
        activity.onMultipleEdittextMenuClick(popMenu, rowView, popup, rowMaps, viewType, rowMap, editText, multiTextLayout, view);
    }
}
