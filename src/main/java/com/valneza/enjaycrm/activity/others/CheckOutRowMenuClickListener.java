/*
 * Routes a click on a row's menu icon to the activity's row-menu handler. It supplies a PopupMenu
 * built beforehand, together with the row's views and state captured at construction, followed by
 * the clicked view.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class CheckOutRowMenuClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final IconicsTextView menuView;
    public final LinearLayout row;
    /**
     * The same PopupMenu instance is handed over on every click instead of a new one per tap.
     */
    public final PopupMenu menu;
    /**
     * rowStates is a raw list and rowState a raw map, both held by reference, so the handler works
     * on the caller's objects.
     */
    public final ArrayList rowStates;
    public final String viewType;
    public final HashMap rowState;
    public final EditText editText;
    public final LinearLayout fieldLayout;

    public CheckOutRowMenuClickListener(CheckOutActivity activity, IconicsTextView menuView,
                                                   LinearLayout row, PopupMenu menu, ArrayList rowStates,
                                                   String viewType, HashMap rowState, EditText editText, LinearLayout fieldLayout) {
        this.activity = activity;
        this.menuView = menuView;
        this.row = row;
        this.menu = menu;
        this.rowStates = rowStates;
        this.viewType = viewType;
        this.rowState = rowState;
        this.editText = editText;
        this.fieldLayout = fieldLayout;
    }

    @Override
    public void onClick(View view) {
        activity.onRowMenuClick(menuView, row, menu, rowStates, viewType, rowState, editText, fieldLayout, view);
    }
}
