package com.valneza.enjaycrm.activity;

import android.content.Intent;

import com.valneza.enjaycrm.activity.others.LogoutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;

///////////////////////////////////////////////////////////////////////////////
// MainActivityLogoutListener class implements the VolleyResponseListener interface.
// This class is used to handle button click events for logout dialog in
// the MainActivity class.
///////////////////////////////////////////////////////////////////////////////
class MainActivityLogoutListener implements AlertDialogCustom.VolleyResponseListener {
    // A reference to the MainActivity class.
    MainActivity activity;

    // Constructor for the MainActivityLogoutListener class.
    // Parameters:
    // - activity: A reference to the MainActivity class.
    MainActivityLogoutListener(MainActivity activity) {
        this.activity = activity;
    }

    // This method is called when the positive button (such as "OK" or "Yes") in the dialog is clicked.
    // Param: None
    // Return value: This method does not return any value.
    @Override
    public void positiveClickListener() {
        // Confirming opens the logout screen and then finishes this activity, so Back cannot
        // return to the logged-in screen.
        AlertDialogCustom.dismissDialog(activity);
        Intent intent = new Intent(activity, LogoutActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    // This method is called when the negative button (such as "Cancel" or "No") in the dialog is clicked.
    // Param: None
    // Return value: This method does not return any value.
    @Override
    public void negativeClickListener() {
        // Cancelling only closes the dialog; the session stays as it is.
        AlertDialogCustom.dismissDialog(activity);

    }
}
