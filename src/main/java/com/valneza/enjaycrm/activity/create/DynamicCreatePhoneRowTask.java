package com.valneza.enjaycrm.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable that forwards one field's details and index to the activity. The maps are stored as
 * given, so the activity sees and may change the caller's own maps.
 */
public final class DynamicCreatePhoneRowTask implements Runnable {
    public final DynamicCreateActivity activity;
    public final String fieldName;
    public final String fieldType;
    public final boolean isRequired;
    public final LinearLayout container;
    public final HashMap valueMap;
    public final String key;
    public final String label;
    public final String hint;
    public final HashMap optionMap;
    public final int index;

    public DynamicCreatePhoneRowTask(DynamicCreateActivity activity, String fieldName, String fieldType,
            boolean isRequired, LinearLayout container, HashMap valueMap, String key, String label, String hint,
            HashMap optionMap, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.isRequired = isRequired;
        this.container = container;
        this.valueMap = valueMap;
        this.key = key;
        this.label = label;
        this.hint = hint;
        this.optionMap = optionMap;
        this.index = index;
    }

    @Override
    public final void run() {
        // Here hint comes before optionMap, the reverse of DynamicCreateAddressRowTask.
        activity.addPhoneRow(fieldName, fieldType,
                isRequired, container, valueMap, key, label, hint, optionMap, index);
    }
}
