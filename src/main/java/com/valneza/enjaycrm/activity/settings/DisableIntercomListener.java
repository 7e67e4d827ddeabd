/*
 * Handles the yes and no buttons of the disable-chat prompt opened from HelpSettingActivity: yes
 * closes the dialog, stores false and hides the Intercom launcher, messenger and in-app messages,
 * while no only closes it.
 */
package com.valneza.enjaycrm.activity.settings;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

import io.intercom.android.sdk.Intercom;

class DisableIntercomListener implements AlertDialogCustom.VolleyResponseListener{
    final HelpSettingActivity activity;

    DisableIntercomListener(HelpSettingActivity helpSettingActivity) {
        activity = helpSettingActivity;
    }

    @Override
    public void positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity);
        // Storing false makes the activity offer the enable prompt on the next tap of the chat
        // row.
        activity.myPreference.saveBooleanData("INTERCOM_DISABLE",false);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        Intercom.client().hideIntercom();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity);
    }
}
