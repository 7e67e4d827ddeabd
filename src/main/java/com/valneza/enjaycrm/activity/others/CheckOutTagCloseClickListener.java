package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

/**
 * Click handler for a tag chip's close icon. It holds the chip group, its container and a list
 * that is shared with the caller rather than copied.
 */
public final class CheckOutTagCloseClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final String tagName;
    public final ArrayList tags;
    public final ChipGroup chipGroup;
    public final LinearLayout tagLayout;
    public final String displayLabel;
    public final boolean readMoreClicked;

    public CheckOutTagCloseClickListener(CheckOutActivity activity, String tagName, ArrayList tags, ChipGroup chipGroup,
                                      LinearLayout tagLayout, String displayLabel, boolean readMoreClicked) {
        this.activity = activity;
        this.tagName = tagName;
        this.tags = tags;
        this.chipGroup = chipGroup;
        this.tagLayout = tagLayout;
        this.displayLabel = displayLabel;
        this.readMoreClicked = readMoreClicked;
    }

    /**
     * Captured values go first in constructor order, then the clicked view.
     */
    @Override
    public void onClick(View view) {
        activity.onTagCloseClick(tagName, tags, chipGroup, tagLayout, displayLabel, readMoreClicked, view);
    }
}
