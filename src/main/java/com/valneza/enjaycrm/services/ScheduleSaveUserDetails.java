package com.valneza.enjaycrm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

/**
 * Periodic save of the user's details. MainActivity arms a repeating alarm (every 2 h) that
 * broadcasts to ScheduleSaveUserDetails_broadcast with the extra "602", the key under which the
 * time of the last save is kept.
 */
public class ScheduleSaveUserDetails {

    private ScheduleSaveUserDetails() {
    }

    /**
     * Sends the same saveuser-data request as the home screen does on start, so the server keeps
     * the device statistics and the notification id current and the app gets the user's settings
     * back. Nothing is sent without a session: after sign-out the alarm may still fire.
     */
    public static class ScheduleSaveUserDetails_broadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.hasExtra("602")) {
                return;
            }
            MySharedPreference myPreference = MySharedPreference.getInstance(context);
            String token = myPreference.getData("LOGIN_TOKEN");
            if (token == null || token.isEmpty()) {
                return;
            }
            Utils.saveRegistrationId(context, "ScheduleSaveUserDetails");
        }
    }
}
