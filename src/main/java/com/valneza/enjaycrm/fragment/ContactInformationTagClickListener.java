/*
 * Binds one tag chip's context to a click so that ContactInformationFragment.handleAddTagClick
 * receives it. The constructor captures the chip, tag name, tag list, value map, chip group,
 * container, category and selected flag in final fields. onClick forwards them unchanged, with the
 * clicked view last, so each listener keeps the values it was created with.
 */
package com.valneza.enjaycrm.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactInformationTagClickListener implements View.OnClickListener {
    public ContactInformationTagClickListener(ContactInformationFragment fragment, Chip chip, String tagName, ArrayList tags, HashMap values, ChipGroup chipGroup, LinearLayout container, String category, boolean selected)
    {
        this.fragment = fragment;
        this.chip = chip;
        this.tagName = tagName;
        this.tags = tags;
        this.values = values;
        this.chipGroup = chipGroup;
        this.container = container;
        this.category = category;
        this.selected = selected;
    }

    @Override
    public final void onClick(View view) {
        fragment.handleAddTagClick(chip, tagName, tags, values, chipGroup, container, category,selected, view);
    }

    public final ContactInformationFragment fragment;
    public final Chip chip;
    public final String tagName;
    /**
     * These are raw ArrayList and HashMap types, so element types are not checked here; the
     * objects are only passed through to the handler.
     */
    public final ArrayList tags;
    public final HashMap values;
    public final ChipGroup chipGroup;
    public final LinearLayout container;
    public final String category;
    public final boolean selected;
}
