/*
 * Captures the arguments for a validation click on fields below a search row and, on click, passes
 * them with the clicked view to the activity's onValidateBelowFieldsClick. The final fields are
 * set once in the constructor, so each click replays the same edit field, list, map, name and
 * layouts.
 */
package com.valneza.enjaycrm.advanceSearch;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class AdvanceSearchActivityValidateClickListener implements View.OnClickListener {
    public final AdvanceSearchActivity activity;
    public final EditText editText;
    public final ArrayList list;
    public final LinkedHashMap map;
    public final String name;
    public final RelativeLayout relativeLayout;
    public final LinearLayout secondLayout;
    public final LinearLayout fourthLayout;
    public final LinearLayout thirdLayout;

    /**
     * The layouts arrive in the order fourth, second, third, and onClick forwards them in that
     * same order, so callers must keep that sequence.
     */
    public AdvanceSearchActivityValidateClickListener(AdvanceSearchActivity activity, EditText editText, ArrayList list, LinkedHashMap map, String name, RelativeLayout relativeLayout, LinearLayout fourthLayout, LinearLayout secondLayout, LinearLayout thirdLayout) {
        this.activity = activity;
        this.editText = editText;
        this.list = list;
        this.map = map;
        this.name = name;
        this.relativeLayout = relativeLayout;
        this.fourthLayout = fourthLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onValidateBelowFieldsClick(this.editText, this.list, this.map, this.name, this.relativeLayout, this.fourthLayout, this.secondLayout, this.thirdLayout, view);
    }
}
