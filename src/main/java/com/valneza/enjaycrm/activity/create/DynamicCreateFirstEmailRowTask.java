package com.valneza.enjaycrm.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable like DynamicCreateNextEmailRowTask, but with index last. The same values go to a
 * different activity method in a different order.
 */
public final class DynamicCreateFirstEmailRowTask implements Runnable {
    public final DynamicCreateActivity activity;
    public final String fieldName;
    public final String fieldType;
    public final boolean isRequired;
    public final LinearLayout container;
    public final HashMap valueMap;
    public final String key;
    public final String label;
    public final String hint;
    public final String defaultValue;
    public final String extra;
    public final HashMap optionMap;
    public final int index;

    public DynamicCreateFirstEmailRowTask(DynamicCreateActivity activity, String fieldName, String fieldType,
            boolean isRequired, LinearLayout container, HashMap valueMap, String key, String label, String hint,
            String defaultValue, String extra, HashMap optionMap, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.isRequired = isRequired;
        this.container = container;
        this.valueMap = valueMap;
        this.key = key;
        this.label = label;
        this.hint = hint;
        this.defaultValue = defaultValue;
        this.extra = extra;
        this.optionMap = optionMap;
        this.index = index;
    }

    @Override
    public final void run() {
        // There are several String parameters in a row here, so a swapped pair would still
        // compile. Check the order against the activity method when editing.
        activity.addFirstEmailRow(fieldName, fieldType,
                isRequired, container, valueMap, key, label, hint, defaultValue, extra, optionMap, index);
    }
}
