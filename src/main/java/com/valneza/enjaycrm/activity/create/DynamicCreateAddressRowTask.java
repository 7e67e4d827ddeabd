/*
 * Defers the building of one address row. The constructor captures the field's name, view type,
 * enabled flag, container, flag map, address, id, detail map, source, entry map and position, and
 * run() hands them all to the activity's addAddressRow. The HashMaps are kept by reference, so the
 * activity receives whatever they hold when run() executes.
 */
package com.valneza.enjaycrm.activity.create;

import android.widget.LinearLayout;

import java.util.HashMap;

public final class DynamicCreateAddressRowTask implements Runnable {
    public final DynamicCreateActivity activity;
    public final String fieldName;
    public final String viewType;
    public final boolean isEnabled;
    public final LinearLayout container;
    public final HashMap flags;
    public final String address;
    public final String id;
    /**
     * flags, addressDetail and entry are all raw HashMaps, so the compiler cannot catch them being
     * swapped here or in the call.
     */
    public final HashMap addressDetail;
    public final String from;
    public final HashMap entry;
    public final int index;

    public DynamicCreateAddressRowTask(DynamicCreateActivity activity, String fieldName, String viewType,
            boolean isEnabled, LinearLayout container, HashMap flags, String address, String id,
            HashMap addressDetail, String from, HashMap entry, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.isEnabled = isEnabled;
        this.container = container;
        this.flags = flags;
        this.address = address;
        this.id = id;
        this.addressDetail = addressDetail;
        this.from = from;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public final void run() {
        // Here index goes last and addressDetail comes before from. The order must follow this
        // activity method, not the other tasks.
        activity.addAddressRow(fieldName, viewType, isEnabled, container, flags, address, id, addressDetail, from,
                entry, index);
    }
}
