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
    public final String viewType;
    public final boolean isEnabled;
    public final LinearLayout container;
    public final HashMap flags;
    public final String phone;
    public final String id;
    public final String from;
    public final HashMap entry;
    public final int index;

    public DynamicCreatePhoneRowTask(DynamicCreateActivity activity, String fieldName, String viewType,
            boolean isEnabled, LinearLayout container, HashMap flags, String phone, String id, String from,
            HashMap entry, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.isEnabled = isEnabled;
        this.container = container;
        this.flags = flags;
        this.phone = phone;
        this.id = id;
        this.from = from;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public final void run() {
        // Here from follows id directly; DynamicCreateAddressRowTask has addressDetail between them.
        activity.addPhoneRow(fieldName, viewType, isEnabled, container, flags, phone, id, from, entry, index);
    }
}
