package com.valneza.enjaycrm.activity.details;

import android.content.Intent;

import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;

/**
 * Confirmation-dialog callbacks: confirming moves on to check-out, declining only closes the
 * dialog.
 */
class ContactDetailActivity$1 implements AlertDialogCustom.VolleyResponseListener {

    final ContactDetailActivity this$0;

    @Override
    public void positiveClickListener() {
        // Passed "disabled" before the check-out screen starts, so the button cannot start a
        // second check-out meanwhile.
        GeofenceClass.Companion.EnableORdisableClick(this$0.rlCheckOut, "disabled");
        this$0.startActivity(new Intent(this$0, CheckOutActivity.class));
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(this$0);
    }

    ContactDetailActivity$1(ContactDetailActivity activity) {
        this.this$0 = activity;
    }
}
