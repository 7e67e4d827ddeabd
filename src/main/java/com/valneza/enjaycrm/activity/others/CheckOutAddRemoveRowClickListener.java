/*
 * Turns each click on a row's add or remove icon into one call to the activity's add/remove
 * handler. It replays six values captured when the listener was built and appends the clicked
 * view. The listener keeps a reference to the activity for as long as it stays registered on a
 * view.
 */
package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

public final class CheckOutAddRemoveRowClickListener implements View.OnClickListener {
    /**
     * All fields are final and set once, so reassigning the caller's variables later has no effect
     * here. The two views and the layout are references, though, so changes to their state are
     * still seen.
     */
    public final CheckOutActivity activity;
    public final IconicsTextView addRemoveView;
    public final String viewType;
    public final String fieldName;
    public final boolean enabled;
    public final LinearLayout fieldLayout;
    public final IconicsTextView menuView;

    public CheckOutAddRemoveRowClickListener(CheckOutActivity activity, IconicsTextView addRemoveView,
                                                   String viewType, String fieldName, boolean enabled, LinearLayout fieldLayout,
                                                   IconicsTextView menuView) {
        this.activity = activity;
        this.addRemoveView = addRemoveView;
        this.viewType = viewType;
        this.fieldName = fieldName;
        this.enabled = enabled;
        this.fieldLayout = fieldLayout;
        this.menuView = menuView;
    }

    /**
     * addRemoveView and menuView share a type, so their order here must match the handler's
     * parameters. The clicked view goes last.
     */
    @Override
    public void onClick(View view) {
        activity.onAddRemoveRowClick(addRemoveView, viewType, fieldName, enabled, fieldLayout, menuView, view);
    }
}
