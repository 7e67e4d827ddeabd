/*
 * Binds one click handler to a tag-creation control: the constructor captures the tag's name and
 * value, a list, the chip and its group, an edit field and two layouts, and onClick hands all of
 * them, plus the clicked view, to the activity's onCreateAddTagClick. The handler keeps no state
 * beyond these final references, so every click replays the same captured arguments.
 */
package com.valneza.enjaycrm.advanceSearch;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

public final class AdvanceSearchActivityCreateTagClickListener implements View.OnClickListener {
    public final AdvanceSearchActivity activity;
    public final String name;
    public final String value;
    public final ArrayList list;
    public final Chip chip;
    public final ChipGroup chipGroup;
    public final EditText editText;
    public final LinearLayout linearLayout;
    public final RelativeLayout relativeLayout;

    public AdvanceSearchActivityCreateTagClickListener(AdvanceSearchActivity activity, String name, String value, ArrayList list, Chip chip, ChipGroup chipGroup, EditText editText, LinearLayout linearLayout, RelativeLayout relativeLayout) {
        this.activity = activity;
        this.name = name;
        this.value = value;
        this.list = list;
        this.chip = chip;
        this.chipGroup = chipGroup;
        this.editText = editText;
        this.linearLayout = linearLayout;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public final void onClick(View view) {
        // Argument order must match onCreateAddTagClick's parameter list, with the clicked view
        // going last.
        this.activity.onCreateAddTagClick(this.name, this.value, this.list, this.chip, this.chipGroup, this.editText, this.linearLayout, this.relativeLayout, view);
    }
}
