package com.valneza.enjaycrm.activity.others;

import java.util.HashMap;

/**
 * Runnable bound to a UserProfileStoredPhoneRowAdder rather than to the activity. It holds six
 * values from that response for a later call.
 */
public final class UserProfileResponseRunnable implements Runnable {
    public final UserProfileStoredPhoneRowAdder rowAdder;
    public final String fieldValue;
    public final HashMap flags;
    public final String recordId;
    public final String viewType;
    public final HashMap multiFieldData;
    public final int index;

    public UserProfileResponseRunnable(UserProfileStoredPhoneRowAdder rowAdder, String fieldValue, HashMap flags,
                                       String recordId, String viewType, HashMap multiFieldData, int index) {
        this.rowAdder = rowAdder;
        this.fieldValue = fieldValue;
        this.flags = flags;
        this.recordId = recordId;
        this.viewType = viewType;
        this.multiFieldData = multiFieldData;
        this.index = index;
    }

    /**
     * Forwards them in constructor order, with index last.
     */
    @Override
    public void run() {
        rowAdder.addRow(fieldValue, flags, recordId, viewType, multiFieldData, index);
    }
}
