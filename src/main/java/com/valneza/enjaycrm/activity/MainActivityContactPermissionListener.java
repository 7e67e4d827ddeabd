package com.valneza.enjaycrm.activity;

import android.content.Intent;

import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.ImportContact;
import com.valneza.enjaycrm.singleton.Constant;

///////////////////////////////////////////////////////////////////////////////
// MainActivityContactPermissionListener class implements the VolleyResponseListener interface.
// This class is used to handle button click events for contact permission dialog in
// the MainActivity class.
///////////////////////////////////////////////////////////////////////////////
class MainActivityContactPermissionListener implements AlertDialogCustom.VolleyResponseListener {


    // A reference to the MainActivity class.
    MainActivity activity;

    // Constructor for the MainActivityContactPermissionListener class.
    // Parameters:
    // - activity: A reference to the MainActivity class.
    MainActivityContactPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    // This method is called when the positive button (such as "OK" or "Yes") in the dialog is clicked.
    // Param: None
    // Return value: This method does not return any value.
    @Override
    public void positiveClickListener() {
        // The dialog is closed first, on both paths, so it is gone before the permission prompt or
        // the import screen appears.
        AlertDialogCustom.dismissDialog(activity);
        // One code serves both the check and the request, so both calls refer to the same
        // permission entry.
        if(!activity.askPermission.CheckPermission(activity,Constant.PERMISSION_CONTACT))
        {
            activity.askPermission.TakePermission(activity,Constant.PERMISSION_CONTACT);

        } else {
            // The import screen starts only once the permission is already held; otherwise this
            // click just triggers the request.
            Intent intent = new Intent(activity, ImportContact.class);
            activity.importContact.callImportContact(intent,activity);
        }
    }

    // This method is called when the negative button (such as "Cancel" or "No") in the dialog is clicked.
    // Param: None
    // Return value: This method does not return any value.
    @Override
    public void negativeClickListener() {

        // Save a boolean value to shared preferences to indicate that the user has been asked for contact permission.
        MainActivity.myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
        // Dismiss the contact permission dialog.
        AlertDialogCustom.dismissDialog(activity);
    }

}
