/*
 * Packages eleven values for adding the first stored email row. It replays them into the
 * activity's first-email row method when run() is called, passing each argument exactly as
 * captured.
 */
package com.valneza.enjaycrm.activity.others;

import android.widget.LinearLayout;

import java.util.HashMap;

public final class CheckOutFirstEmailRowRunnable implements Runnable {
    public final CheckOutActivity activity;
    public final String fieldName;
    public final String viewType;
    public final boolean enabled;
    public final LinearLayout fieldLayout;
    public final HashMap flags;
    /**
     * email, emailId, emailStatus and verifiedAt are four adjacent Strings passed in declaration
     * order. Exchanging any two, here or at the call, compiles but mislabels the row's data.
     */
    public final String email;
    public final String emailId;
    public final String emailStatus;
    public final String verifiedAt;
    /**
     * emailEntry, like flags, is a map held by reference rather than copied.
     */
    public final HashMap emailEntry;
    public final int index;

    public CheckOutFirstEmailRowRunnable(CheckOutActivity activity, String fieldName, String viewType,
                                        boolean enabled, LinearLayout fieldLayout, HashMap flags, String email, String emailId,
                                        String emailStatus, String verifiedAt, HashMap emailEntry, int index) {
        this.activity = activity;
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
        this.index = index;
    }

    @Override
    public void run() {
        activity.addRowForFirstEmail(fieldName, viewType, enabled, fieldLayout, flags, email, emailId, emailStatus, verifiedAt, emailEntry, index);
    }
}
