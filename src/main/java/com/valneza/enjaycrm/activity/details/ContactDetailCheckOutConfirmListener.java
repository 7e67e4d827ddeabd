/*
 * Handles the buttons of a check-out confirmation dialog on ContactDetailActivity. Confirming
 * passes the activity's rlCheckOut control to GeofenceClass with "disabled" and then opens
 * CheckOutActivity; cancelling only dismisses the dialog.
 */
package com.valneza.enjaycrm.activity.details;

import android.content.Intent;

import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;

class ContactDetailCheckOutConfirmListener implements AlertDialogCustom.VolleyResponseListener {

    final ContactDetailActivity activity;

    @Override
    public void positiveClickListener() {
        // The control is disabled before CheckOutActivity starts, and this path makes no
        // dismissDialog call.
        GeofenceClass.Companion.EnableORdisableClick(activity.rlCheckOut, "disabled");
        activity.startActivity(new Intent(activity, CheckOutActivity.class));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }

    ContactDetailCheckOutConfirmListener(ContactDetailActivity activity) {
        this.activity = activity;
    }
}
