/*
 * Handles the buttons of the pending check-out confirmation on DynamicDetailsActivity. Confirming
 * passes rlCheckOutPending to GeofenceClass with "disabled" and opens CheckOutActivity; cancelling
 * only dismisses the dialog.
 */
package com.valneza.enjaycrm.activity.details;

import android.content.Intent;

import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;

class DynamicDetailsPendingCheckOutConfirmListener implements AlertDialogCustom.VolleyResponseListener {

    final DynamicDetailsActivity activity;

    @Override
    public void positiveClickListener() {
        // This disables rlCheckOutPending, not rlCheckOut, so the regular check-out control keeps
        // its current state.
        GeofenceClass.Companion.EnableORdisableClick(activity.rlCheckOutPending, "disabled");
        activity.startActivity(new Intent(activity, CheckOutActivity.class));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }

    DynamicDetailsPendingCheckOutConfirmListener(DynamicDetailsActivity activity) {
        this.activity = activity;
    }
}
