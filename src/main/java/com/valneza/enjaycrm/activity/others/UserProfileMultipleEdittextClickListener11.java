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
public final class UserProfileMultipleEdittextClickListener11 implements View.OnClickListener {
    public final UserProfileActivity activity;
    public final IconicsTextView iconView;
    public final LinearLayout layout;
    public final PopupMenu menu;
    public final ArrayList list;
    public final String text;
    public final HashMap map;
    public final EditText editText;
    public final LinearLayout layout2;

    public UserProfileMultipleEdittextClickListener11(UserProfileActivity activity, IconicsTextView iconView,
                                                      LinearLayout layout, PopupMenu menu, ArrayList list,
                                                      String text, HashMap map, EditText editText, LinearLayout layout2) {
        this.activity = activity;
        this.iconView = iconView;
        this.layout = layout;
        this.menu = menu;
        this.list = list;
        this.text = text;
        this.map = map;
        this.editText = editText;
        this.layout2 = layout2;
    }

    /**
     * The clicked view is appended after the captured values.
     */
    @Override
    public void onClick(View view) {
        activity._lambda$createMultipleEdittextField$11$UserProfileActivity(iconView, layout, menu, list, text, map, editText, layout2, view);
    }
}
