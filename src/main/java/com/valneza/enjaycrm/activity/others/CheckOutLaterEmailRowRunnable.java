package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Runnable for a detail-API multi-field step. Unlike the neighbouring runnables, index comes first
 * in both the constructor and the call. Moving it to the end would break the match with the
 * activity's parameter order.
 */
public final class CheckOutLaterEmailRowRunnable implements Runnable {
    public final CheckOutActivity activity;
    public final int index;
    public final String fieldName;
    public final String viewType;
    public final boolean enabled;
    public final LinearLayout fieldLayout;
    public final HashMap flags;
    public final String email;
    public final String emailId;
    public final String emailStatus;
    public final String verifiedAt;
    public final HashMap emailEntry;

    public CheckOutLaterEmailRowRunnable(CheckOutActivity activity, int index, String fieldName, String viewType,
                                        boolean enabled, LinearLayout fieldLayout, HashMap flags, String email, String emailId,
                                        String emailStatus, String verifiedAt, HashMap emailEntry) {
        this.activity = activity;
        this.index = index;
        this.fieldName = fieldName;
        this.viewType = viewType;
        this.enabled = enabled;
        this.fieldLayout = fieldLayout;
        this.flags = flags;
        this.email = email;
        this.emailId = emailId;
        this.emailStatus = emailStatus;
        this.verifiedAt = verifiedAt;
        this.emailEntry = emailEntry;
    }

    @Override
    public void run() {
        activity.addRowForLaterEmail(index, fieldName, viewType, enabled, fieldLayout, flags, email, emailId, emailStatus, verifiedAt, emailEntry);
    }
}
