/*
 * Holds back the adding of the row for the first stored address until run() is invoked, rather
 * than doing it when the runnable is built. At that point the ten captured values go unchanged to
 * the activity's first-address row method.
 */
package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

public final class CheckOutFirstAddressRowRunnable implements Runnable {
    public final CheckOutActivity activity;
    public final String fieldName;
    public final String viewType;
    public final boolean enabled;
    public final LinearLayout fieldLayout;
    /**
     * flags, addressParts and addressEntry are raw HashMaps stored by reference. Any change made
     * to them between construction and run() is what the activity receives.
     */
    public final HashMap flags;
    public final String address;
    public final String addressId;
    public final HashMap addressParts;
    public final HashMap addressEntry;
    public final int index;

    public CheckOutFirstAddressRowRunnable(CheckOutActivity activity, String fieldName, String viewType,
                                        boolean enabled, LinearLayout fieldLayout, HashMap flags, String address, String addressId,
                                        HashMap addressParts, HashMap addressEntry, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.enabled = enabled;
        this.fieldLayout = fieldLayout;
        this.flags = flags;
        this.address = address;
        this.addressId = addressId;
        this.addressParts = addressParts;
        this.addressEntry = addressEntry;
        this.index = index;
    }

    /**
     * Same order as the constructor, with index last.
     */
    @Override
    public void run() {
        activity.addRowForFirstAddress(fieldName, viewType, enabled, fieldLayout, flags, address, addressId, addressParts, addressEntry, index);
    }
}
