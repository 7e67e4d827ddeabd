package com.valneza.enjaycrm.activity.details;

import android.content.Intent;

import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;

/**
 * Confirming disables rlCheckOutPending before opening check-out; declining only closes the
 * dialog.
 */
class DynamicDetailsActivity$2 implements AlertDialogCustom.VolleyResponseListener {

    final DynamicDetailsActivity this$0;

    @Override
    public void positiveClickListener() {
        // Disabled first so a repeat tap cannot start another check-out.
        GeofenceClass.Companion.EnableORdisableClick(this$0.rlCheckOutPending, "disabled");
        this$0.startActivity(new Intent(this$0, CheckOutActivity.class));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this$0);
    }

    DynamicDetailsActivity$2(DynamicDetailsActivity activity) {
        this.this$0 = activity;
    }
}
