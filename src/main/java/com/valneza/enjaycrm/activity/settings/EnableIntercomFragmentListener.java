/*
 * Handles the yes and no buttons of the enable-chat prompt opened from HelpSettingsFragment: yes
 * closes the dialog, stores true, shows the Intercom launcher and in-app messages and opens the
 * messenger, while no only closes it.
 */
package com.valneza.enjaycrm.activity.settings;

import com.valneza.enjaycrm.custom.AlertDialogCustom;

import io.intercom.android.sdk.Intercom;

class EnableIntercomFragmentListener implements AlertDialogCustom.VolleyResponseListener{
    final HelpSettingsFragment fragment;

    EnableIntercomFragmentListener(HelpSettingsFragment helpSettingsFragment) {
        fragment = helpSettingsFragment;
    }

    @Override
    public void positiveClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
        // Storing true makes the fragment offer the disable prompt on the next tap of the chat
        // row.
        fragment.myPreference.saveBooleanData("INTERCOM_DISABLE",true);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().displayMessenger();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void negativeClickListener() {
        AlertDialogCustom.dismissDialog(fragment.getActivity());
    }
}
