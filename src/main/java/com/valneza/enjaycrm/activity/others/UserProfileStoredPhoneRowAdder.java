package com.valneza.enjaycrm.activity.others;

import java.util.HashMap;

/**
 * The profile's getentry-detail answer, for the stored phone numbers that need a row of their own:
 * UserProfileActivity.getRecordDetails posts a UserProfileResponseRunnable with the number's
 * values, and the runnable hands them back here on the main thread.
 */
public class UserProfileStoredPhoneRowAdder {
    private final UserProfileActivity activity;

    public UserProfileStoredPhoneRowAdder(UserProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds the row: the number, its flags (primary, invalid, unsubscribed), its record id, the
     * field's view type, the stored values of the number and its index in the stored list.
     */
    @SuppressWarnings("unchecked")
    void addRow(String field_value, HashMap hashMapFlag, String record_id, String view_type, HashMap multi_field_data, int index) {
        activity.addStoredMultiFieldRow(field_value, hashMapFlag, record_id, view_type, multi_field_data, index);
    }
}
