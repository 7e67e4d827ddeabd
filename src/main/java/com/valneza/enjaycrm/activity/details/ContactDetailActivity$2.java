package com.valneza.enjaycrm.activity.details;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;

/**
 * Same flow as the first listener, but for the pending-check-out view handed in when the listener
 * was built.
 */
class ContactDetailActivity$2 implements AlertDialogCustom.VolleyResponseListener {

    final ContactDetailActivity this$0;
    final RelativeLayout val$rlCheckOutPending;

    @Override
    public void positiveClickListener() {
        // Acts on the captured view, not a field, so it always targets the view the dialog was
        // raised for.
        GeofenceClass.Companion.EnableORdisableClick(val$rlCheckOutPending, "disabled");
        this$0.startActivity(new Intent(this$0, CheckOutActivity.class));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this$0);
    }

    ContactDetailActivity$2(ContactDetailActivity activity, RelativeLayout rlCheckOutPending) {
        this.this$0 = activity;
        this.val$rlCheckOutPending = rlCheckOutPending;
    }
}
