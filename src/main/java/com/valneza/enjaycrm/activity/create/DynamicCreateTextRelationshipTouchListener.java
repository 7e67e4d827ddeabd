/*
 * Sends each touch on a relationship field to the activity. With it go the new and existing edit
 * texts, the checkbox, the field name and the related module captured at construction.
 */
package com.valneza.enjaycrm.activity.create;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public final class DynamicCreateTextRelationshipTouchListener implements View.OnTouchListener {
    public final DynamicCreateActivity activity;
    public final EditText newField;
    public final EditText existingField;
    public final CheckBox checkBox;
    public final String fieldName;
    public final String relateModule;

    public DynamicCreateTextRelationshipTouchListener(DynamicCreateActivity activity, EditText newField,
            EditText existingField, CheckBox checkBox, String fieldName, String relateModule) {
        this.activity = activity;
        this.newField = newField;
        this.existingField = existingField;
        this.checkBox = checkBox;
        this.fieldName = fieldName;
        this.relateModule = relateModule;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The activity's boolean becomes onTouch's result, which Android reads as whether the
        // touch was consumed.
        return activity.onRelationshipRecordTouched(newField, existingField, checkBox, fieldName, relateModule, view,
                event);
    }
}
