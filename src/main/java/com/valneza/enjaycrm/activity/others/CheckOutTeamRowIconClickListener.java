package com.valneza.enjaycrm.activity.others;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Click handler for a team row's plus or close icon, carrying thirteen values: two booleans,
 * seven strings and four views. The booleans are fixed when the listener is built, so a later
 * change at the call site does not reach a listener that is already registered.
 */
public final class CheckOutTeamRowIconClickListener implements View.OnClickListener {
    public final CheckOutActivity activity;
    public final boolean isPrimary;
    public final LinearLayout teamRow;
    public final String fieldName;
    public final String displayLabel;
    public final String fieldType;
    public final String relateModule;
    public final String domName;
    public final boolean enabled;
    public final String relate;
    public final String fieldAccess;
    public final ImageView imageView;
    public final TextInputLayout inputLayout;
    public final RadioButton radioButton;

    public CheckOutTeamRowIconClickListener(CheckOutActivity activity, boolean isPrimary, LinearLayout teamRow,
                                            String fieldName, String displayLabel, String fieldType, String relateModule, String domName,
                                            boolean enabled, String relate, String fieldAccess, ImageView imageView,
                                            TextInputLayout inputLayout, RadioButton radioButton) {
        this.activity = activity;
        this.isPrimary = isPrimary;
        this.teamRow = teamRow;
        this.fieldName = fieldName;
        this.displayLabel = displayLabel;
        this.fieldType = fieldType;
        this.relateModule = relateModule;
        this.domName = domName;
        this.enabled = enabled;
        this.relate = relate;
        this.fieldAccess = fieldAccess;
        this.imageView = imageView;
        this.inputLayout = inputLayout;
        this.radioButton = radioButton;
    }

    /**
     * Forwards everything in constructor order, with the clicked view last. isPrimary and
     * enabled, and the seven strings, can be swapped without a compile error.
     */
    @Override
    public void onClick(View view) {
        activity.onTeamRowIconClick(isPrimary, teamRow, fieldName, displayLabel, fieldType, relateModule, domName, enabled, relate, fieldAccess, imageView, inputLayout, radioButton, view);
    }
}
