/*
 * Handles the yes and no buttons of the disable-chat prompt opened from HelpSettingsFragment: yes
 * closes the dialog, stores false and hides the Intercom launcher, messenger and in-app messages,
 * while no only closes the dialog.
 */
package com.valneza.enjaycrm.activity.settings;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

import io.intercom.android.sdk.Intercom;

class DisableIntercomFragmentListener implements AlertDialogCustom.VolleyResponseListener{
    final HelpSettingsFragment fragment;

    DisableIntercomFragmentListener(HelpSettingsFragment helpSettingsFragment) {
        fragment = helpSettingsFragment;
    }

    @Override
    public void positiveClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
        // Storing false makes the fragment offer the enable prompt on the next tap of the chat
        // row.
        fragment.myPreference.saveBooleanData("INTERCOM_DISABLE",false);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        Intercom.client().hideIntercom();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
