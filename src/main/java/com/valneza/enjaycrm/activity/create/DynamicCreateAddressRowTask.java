package com.valneza.enjaycrm.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable that carries one field's details, two maps and its index to the activity. It adds no
 * threading of its own.
 */
public final class DynamicCreateAddressRowTask implements Runnable {
    public final DynamicCreateActivity activity;
    public final String fieldName;
    public final String fieldType;
    public final boolean isRequired;
    public final LinearLayout container;
    public final HashMap valueMap;
    public final String key;
    public final String label;
    public final HashMap optionMap;
    public final String hint;
    public final HashMap extraMap;
    public final int index;

    public DynamicCreateAddressRowTask(DynamicCreateActivity activity, String fieldName, String fieldType,
            boolean isRequired, LinearLayout container, HashMap valueMap, String key, String label,
            HashMap optionMap, String hint, HashMap extraMap, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.isRequired = isRequired;
        this.container = container;
        this.valueMap = valueMap;
        this.key = key;
        this.label = label;
        this.optionMap = optionMap;
        this.hint = hint;
        this.extraMap = extraMap;
        this.index = index;
    }

    @Override
    public final void run() {
        // Here index goes last and optionMap comes before hint. The order must follow this
        // activity method, not the other tasks.
        activity.addAddressRow(fieldName, fieldType,
                isRequired, container, valueMap, key, label, optionMap, hint, extraMap, index);
    }
}
