/*
 * Handles the yes and no buttons of the enable-chat prompt opened from HelpSettingActivity: yes
 * closes the dialog, stores true, shows the launcher and in-app messages and opens the messenger,
 * while no only closes it.
 */
package com.valneza.enjaycrm.activity.settings;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

import io.intercom.android.sdk.Intercom;

class EnableIntercomListener implements AlertDialogCustom.VolleyResponseListener{
    final HelpSettingActivity activity;

    EnableIntercomListener(HelpSettingActivity helpSettingActivity) {
        activity = helpSettingActivity;
    }

    @Override
    public void positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity);
        // Storing true makes the activity offer the disable prompt on the next tap of the chat
        // row.
        activity.myPreference.saveBooleanData("INTERCOM_DISABLE",true);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().displayMessenger();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }
}
