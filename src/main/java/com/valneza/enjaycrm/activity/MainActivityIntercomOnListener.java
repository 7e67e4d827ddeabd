package com.valneza.enjaycrm.activity;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

import io.intercom.android.sdk.Intercom;

class MainActivityIntercomOnListener implements AlertDialogCustom.VolleyResponseListener {
    // A reference to the MainActivity class.
    MainActivity activity;
    // Constructor for the MainActivityIntercomOnListener class.
    // Parameters:
    // - activity: A reference to the MainActivity class.
    MainActivityIntercomOnListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity);
        // Stores true, the opposite of the Off listener's value.
        MainActivity.myPreference.saveBooleanData("INTERCOM_DISABLE", true);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);/* To Show Intercom chat icon */
        // The messenger opens right away, in addition to the launcher becoming visible.
        Intercom.client().displayMessenger();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }

}
