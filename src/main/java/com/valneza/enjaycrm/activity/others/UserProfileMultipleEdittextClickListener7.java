package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Click handler for the user profile's multiple-edit-text field, built the same way as the
 * check-out one: two icon views, two strings, a flag and the container.
 */
public final class UserProfileMultipleEdittextClickListener7 implements View.OnClickListener {
    public final UserProfileActivity activity;
    public final IconicsTextView iconView;
    public final String text1;
    public final String text2;
    public final boolean flag;
    public final LinearLayout layout;
    public final IconicsTextView iconView2;

    public UserProfileMultipleEdittextClickListener7(UserProfileActivity activity, IconicsTextView iconView,
                                                     String text1, String text2, boolean flag, LinearLayout layout,
                                                     IconicsTextView iconView2) {
        this.activity = activity;
        this.iconView = iconView;
        this.text1 = text1;
        this.text2 = text2;
        this.flag = flag;
        this.layout = layout;
        this.iconView2 = iconView2;
    }

    /**
     * Keep iconView before iconView2, since they share a type; the clicked view goes last.
     */
    @Override
    public void onClick(View view) {
        activity._lambda$createMultipleEdittextField$7$UserProfileActivity(iconView, text1, text2, flag, layout, iconView2, view);
    }
}
