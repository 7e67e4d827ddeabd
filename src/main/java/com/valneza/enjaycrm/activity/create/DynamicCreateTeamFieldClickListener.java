package com.valneza.enjaycrm.activity.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds everything one team-field option needs: two flags, the field's label, type, module, names
 * and team value, the container and the image, layout and radio button views. All of them are fixed
 * at creation.
 */
public final class DynamicCreateTeamFieldClickListener implements View.OnClickListener {
    public final DynamicCreateActivity activity;
    public final boolean isPrimary;
    public final String fieldName;
    public final LinearLayout container;
    public final String displayLabel;
    public final String fieldType;
    public final String relateModule;
    public final String domName;
    public final String nameForTeamId;
    /**
     * isEnabled is final, so it keeps its value from creation. A click does not see a later
     * change unless a new listener is set.
     */
    public final boolean isEnabled;
    public final String relate;
    public final String fieldAccess;
    public final String teamValue;
    public final String unused;
    public final ImageView imageView;
    public final TextInputLayout inputLayout;
    public final RadioButton radioButton;

    public DynamicCreateTeamFieldClickListener(DynamicCreateActivity activity, boolean isPrimary,
            String fieldName, LinearLayout container, String displayLabel, String fieldType, String relateModule,
            String domName, String nameForTeamId, boolean isEnabled, String relate, String fieldAccess, String teamValue,
            String unused, ImageView imageView, TextInputLayout inputLayout, RadioButton radioButton) {
        this.activity = activity;
        this.isPrimary = isPrimary;
        this.fieldName = fieldName;
        this.container = container;
        this.displayLabel = displayLabel;
        this.fieldType = fieldType;
        this.relateModule = relateModule;
        this.domName = domName;
        this.nameForTeamId = nameForTeamId;
        this.isEnabled = isEnabled;
        this.relate = relate;
        this.fieldAccess = fieldAccess;
        this.teamValue = teamValue;
        this.unused = unused;
        this.imageView = imageView;
        this.inputLayout = inputLayout;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View view) {
        // isEnabled sits between nameForTeamId and relate in the call, matching its place among the
        // fields.
        activity.onTeamFieldClicked(isPrimary, fieldName, container, displayLabel, fieldType, relateModule, domName,
                nameForTeamId, isEnabled, relate, fieldAccess, teamValue, unused, imageView, inputLayout, radioButton,
                view);
    }
}
