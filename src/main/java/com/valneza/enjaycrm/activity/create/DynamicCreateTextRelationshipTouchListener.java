package com.valneza.enjaycrm.activity.create;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Passes a relationship row's two fields, checkbox and strings to the activity on each touch.
 */
public final class DynamicCreateTextRelationshipTouchListener implements View.OnTouchListener {
    public final DynamicCreateActivity activity;
    public final EditText fromField;
    public final EditText toField;
    public final CheckBox checkBox;
    public final String fieldKey;
    public final String fieldValue;

    public DynamicCreateTextRelationshipTouchListener(DynamicCreateActivity activity, EditText fromField,
            EditText toField, CheckBox checkBox, String fieldKey, String fieldValue) {
        this.activity = activity;
        this.fromField = fromField;
        this.toField = toField;
        this.checkBox = checkBox;
        this.fieldKey = fieldKey;
        this.fieldValue = fieldValue;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The activity's result is returned unchanged. If it is true, the touch counts as consumed
        // and the view's own touch handling is skipped.
        return activity._lambda$createTextRelationshipLayout$23$DynamicCreateActivity(fromField, toField, checkBox,
                fieldKey, fieldValue, view, event);
    }
}
