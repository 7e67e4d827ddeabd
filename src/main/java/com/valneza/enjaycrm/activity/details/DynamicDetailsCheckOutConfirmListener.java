/*
 * Handles the buttons of a check-out confirmation dialog on DynamicDetailsActivity. Confirming
 * passes the activity's rlCheckOut control to GeofenceClass with "disabled" and then opens
 * CheckOutActivity; cancelling only dismisses the dialog.
 */
package com.valneza.enjaycrm.activity.details;

import android.content.Intent;

import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;

class DynamicDetailsCheckOutConfirmListener implements AlertDialogCustom.VolleyResponseListener {

    final DynamicDetailsActivity activity;

    @Override
    public void positiveClickListener() {
        // This targets rlCheckOut, unlike the pending variant, and the dialog is not dismissed on
        // this path.
        GeofenceClass.Companion.EnableORdisableClick(activity.rlCheckOut, "disabled");
        activity.startActivity(new Intent(activity, CheckOutActivity.class));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }

    DynamicDetailsCheckOutConfirmListener(DynamicDetailsActivity activity) {
        this.activity = activity;
    }
}
