package com.valneza.enjaycrm.activity;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

import io.intercom.android.sdk.Intercom;

class MainActivityIntercomOffListener implements AlertDialogCustom.VolleyResponseListener {
    // A reference to the MainActivity class.
    MainActivity activity;

    // Constructor for the MainActivityIntercomOffListener class.
    // Parameters:
    // - activity: A reference to the MainActivity class.
    MainActivityIntercomOffListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity);
        // This listener stores false under INTERCOM_DISABLE, and the On listener stores true.
        MainActivity.myPreference.saveBooleanData("INTERCOM_DISABLE", false);
        // The launcher, the open messenger and in-app messages are all hidden, so no chat surface
        // stays visible.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);/* To Hide Intercom chat icon */
        Intercom.client().hideIntercom();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }

}
