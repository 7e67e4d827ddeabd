package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Click handler for the user profile's multiple-edit-text field, built the same way as the
 * check-out one: two icon views, two strings, a flag and the container.
 */
public final class UserProfileMultipleEdittextAddRemoveClickListener implements View.OnClickListener {
    public final UserProfileActivity activity;
    public final IconicsTextView addRemoveView;
    public final String viewType;
    public final String fieldName;
    public final boolean enable;
    public final LinearLayout multiTextLayout;
    public final IconicsTextView popMenu;

    public UserProfileMultipleEdittextAddRemoveClickListener(UserProfileActivity activity, IconicsTextView addRemoveView,
                                                     String viewType, String fieldName, boolean enable, LinearLayout multiTextLayout,
                                                     IconicsTextView popMenu) {
        this.activity = activity;
        this.addRemoveView = addRemoveView;
        this.viewType = viewType;
        this.fieldName = fieldName;
        this.enable = enable;
        this.multiTextLayout = multiTextLayout;
        this.popMenu = popMenu;
    }

    /**
     * Keep addRemoveView before popMenu, since they share a type; the clicked view goes last.
     */
    @Override
    public void onClick(View view) {
        activity.onMultipleEdittextAddRemoveClick(addRemoveView, viewType, fieldName, enable, multiTextLayout, popMenu, view);
    }
}
