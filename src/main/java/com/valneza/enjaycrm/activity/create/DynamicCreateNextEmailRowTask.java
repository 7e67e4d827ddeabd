/*
 * Defers the adding of a further email row. The row's position and field details are captured at
 * construction and, when run, passed to the activity's addNextEmailRow in the order they are
 * stored. The flag and entry maps are held by reference, so the activity sees their contents at
 * run time, not at construction.
 */
package com.valneza.enjaycrm.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

public final class DynamicCreateNextEmailRowTask implements Runnable {
    public final DynamicCreateActivity activity;
    /**
     * index comes first here but last in DynamicCreateFirstEmailRowTask, so the two constructors
     * take their arguments in different orders.
     */
    public final int index;
    public final String fieldName;
    public final String viewType;
    public final boolean isEnabled;
    public final LinearLayout container;
    public final HashMap flags;
    public final String email;
    public final String id;
    public final String status;
    public final String verified;
    public final String from;
    public final HashMap entry;

    public DynamicCreateNextEmailRowTask(DynamicCreateActivity activity, int index, String fieldName,
            String viewType, boolean isEnabled, LinearLayout container, HashMap flags, String email, String id,
            String status, String verified, String from, HashMap entry) {
        this.activity = activity;
        this.index = index;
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
    }

    @Override
    public final void run() {
        activity.addNextEmailRow(index, fieldName, viewType, isEnabled, container, flags, email, id, status,
                verified, from, entry);
    }
}
