package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Click handler for the multiple-edit-text field. It keeps a popup menu, a list, a map and two
 * containers. The list and map are the caller's own objects, not copies, so edits made elsewhere
 * before a click are seen here.
 */
public final class CheckOutRowMenuClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final IconicsTextView iconView;
    public final LinearLayout layout;
    public final PopupMenu menu;
    public final ArrayList list;
    public final String text;
    public final HashMap map;
    public final EditText editText;
    public final LinearLayout layout2;

    public CheckOutRowMenuClickListener(CheckOutActivity activity, IconicsTextView iconView,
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
     * The clicked view is appended after the eight captured values.
     */
    @Override
    public void onClick(View view) {
        activity.onRowMenuClick(iconView, layout, menu, list, text, map, editText, layout2, view);
    }
}
