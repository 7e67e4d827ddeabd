package com.valneza.enjaycrm.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable that hands the stored field details to the activity when run. It does no thread
 * switching, so the activity method runs on whichever thread calls run().
 */
public final class DynamicCreateNextEmailRowTask implements Runnable {
    public final DynamicCreateActivity activity;
    public final int index;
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

    public DynamicCreateNextEmailRowTask(DynamicCreateActivity activity, int index, String fieldName,
            String fieldType, boolean isRequired, LinearLayout container, HashMap valueMap, String key, String label,
            String hint, String defaultValue, String extra, HashMap optionMap) {
        this.activity = activity;
        this.index = index;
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
    }

    @Override
    public final void run() {
        // Unlike the other tasks, index is passed first here. Keep this order, because the many
        // String parameters would accept a misordered call without error.
        activity.addNextEmailRow(index, fieldName, fieldType,
                isRequired, container, valueMap, key, label, hint, defaultValue, extra, optionMap);
    }
}
