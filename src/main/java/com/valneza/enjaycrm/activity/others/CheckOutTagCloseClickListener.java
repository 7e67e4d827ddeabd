package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

/**
 * Click handler for a tag display. It holds the chip group, its container and a list that is
 * shared with the caller rather than copied.
 */
public final class CheckOutTagCloseClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final String text;
    public final ArrayList list;
    public final ChipGroup chipGroup;
    public final LinearLayout layout;
    public final String text2;
    public final boolean flag;

    public CheckOutTagCloseClickListener(CheckOutActivity activity, String text, ArrayList list, ChipGroup chipGroup,
                                      LinearLayout layout, String text2, boolean flag) {
        this.activity = activity;
        this.text = text;
        this.list = list;
        this.chipGroup = chipGroup;
        this.layout = layout;
        this.text2 = text2;
        this.flag = flag;
    }

    /**
     * Captured values go first in constructor order, then the clicked view.
     */
    @Override
    public void onClick(View view) {
        activity.onTagCloseClick(text, list, chipGroup, layout, text2, flag, view);
    }
}
