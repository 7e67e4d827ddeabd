/*
 * Captures one email row's field name, view type, enabled flag, container, flag map, email, id,
 * status, verified value, source, entry map and position at construction. When run, it passes them
 * unchanged to the activity's addFirstEmailRow. The fields are final, so each run of the same task
 * makes the same call.
 */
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
    public final String viewType;
    public final boolean isEnabled;
    public final LinearLayout container;
    public final HashMap flags;
    public final String email;
    public final String id;
    /**
     * email and id sit next to each other, as do status, verified and from, and all are Strings. A
     * slip in their order here or in run() would still compile but give the activity the wrong
     * values.
     */
    public final String status;
    public final String verified;
    public final String from;
    public final HashMap entry;
    public final int index;

    public DynamicCreateFirstEmailRowTask(DynamicCreateActivity activity, String fieldName, String viewType,
            boolean isEnabled, LinearLayout container, HashMap flags, String email, String id, String status,
            String verified, String from, HashMap entry, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.isEnabled = isEnabled;
        this.container = container;
        this.flags = flags;
        this.email = email;
        this.id = id;
        this.status = status;
        this.verified = verified;
        this.from = from;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.addFirstEmailRow(fieldName, viewType, isEnabled, container, flags, email, id, status, verified,
                from, entry, index);
    }
}
