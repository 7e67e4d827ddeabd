package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

/**
 * Click handler for the multiple-edit-text field. It holds two icon views, two strings, a flag and
 * the container.
 */
public final class CheckOutAddRemoveRowClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final IconicsTextView iconView;
    public final String text1;
    public final String text2;
    public final boolean flag;
    public final LinearLayout layout;
    public final IconicsTextView iconView2;

    public CheckOutAddRemoveRowClickListener(CheckOutActivity activity, IconicsTextView iconView,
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
     * iconView and iconView2 share a type, so their order here must match the handler's
     * parameters. The clicked view goes last.
     */
    @Override
    public void onClick(View view) {
        activity.onAddRemoveRowClick(iconView, text1, text2, flag, layout, iconView2, view);
    }
}
