package com.valneza.enjaycrm.activity.details;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;

/**
 * Same flow as ContactDetailCheckOutConfirmListener, but for the pending-check-out view handed in
 * when the listener was built.
 */
class ContactDetailPendingCheckOutConfirmListener implements AlertDialogCustom.VolleyResponseListener {

    final ContactDetailActivity activity;
    final RelativeLayout rlCheckOutPending;

    @Override
    public void positiveClickListener() {
        // Acts on the captured view, not a field, so it always targets the view the dialog was
        // raised for.
        GeofenceClass.Companion.EnableORdisableClick(rlCheckOutPending, "disabled");
        activity.startActivity(new Intent(activity, CheckOutActivity.class));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }

    ContactDetailPendingCheckOutConfirmListener(ContactDetailActivity activity, RelativeLayout rlCheckOutPending) {
        this.activity = activity;
        this.rlCheckOutPending = rlCheckOutPending;
    }
}
