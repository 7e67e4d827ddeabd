/*
 * Callback for a one-button dialog on the check-out screen. Pressing the button closes the dialog
 * and then calls FinishActivity on that screen.
 */
package com.valneza.enjaycrm.activity.others;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

class FinishActivityListener implements AlertDialogCustom.VolleyResponseListener1Btn {
    final CheckOutActivity activity;
    FinishActivityListener(CheckOutActivity activity){
        this.activity=activity;
    }
    @Override
    public void positiveClickListener() {
        // The dialog is dismissed first, so it does not stay attached to an activity that is being
        // closed.
        AlertDialogCustom.dismissDialog(activity);
        activity.FinishActivity();
    }
}
