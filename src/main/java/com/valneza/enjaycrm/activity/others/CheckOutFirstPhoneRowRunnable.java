/*
 * Delays adding the first stored phone row until run() is invoked. Every captured value is then
 * handed straight to the activity, with nothing computed or validated in this class.
 */
package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable holding nine values for one call into CheckOutActivity, with index last, as in the
 * constructor.
 */
public final class CheckOutFirstPhoneRowRunnable implements Runnable {
    public final CheckOutActivity activity;
    public final String fieldName;
    public final String viewType;
    public final boolean enabled;
    public final LinearLayout fieldLayout;
    public final HashMap flags;
    /**
     * phoneNumber and phoneId are both Strings. Exchanging them in the constructor or in the call
     * still compiles but sends the number where the id is expected.
     */
    public final String phoneNumber;
    public final String phoneId;
    /**
     * phoneEntry and flags are kept as references, so edits to those maps before run() are visible
     * to the activity.
     */
    public final HashMap phoneEntry;
    public final int index;

    public CheckOutFirstPhoneRowRunnable(CheckOutActivity activity, String fieldName, String viewType,
                                        boolean enabled, LinearLayout fieldLayout, HashMap flags, String phoneNumber, String phoneId,
                                        HashMap phoneEntry, int index) {
        this.activity = activity;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.enabled = enabled;
        this.fieldLayout = fieldLayout;
        this.flags = flags;
        this.phoneNumber = phoneNumber;
        this.phoneId = phoneId;
        this.phoneEntry = phoneEntry;
        this.index = index;
    }

    @Override
    public void run() {
        activity.addRowForFirstPhone(fieldName, viewType, enabled, fieldLayout, flags, phoneNumber, phoneId, phoneEntry, index);
    }
}
