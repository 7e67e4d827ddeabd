package com.valneza.enjaycrm.calllogs;

import android.app.Application;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;
import com.valneza.enjaycrm.custom.FontCustom;
import com.valneza.enjaycrm.custom.FontCustom5;

import io.intercom.android.sdk.Intercom;

/**
 * Stands in for MyApplication on a build without the google-services config: the same start-up (Intercom, icon
 * fonts) without Firebase Crashlytics, whose components come from that config and the merged library manifests.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new FontCustom());
        Iconics.registerFont(new FontCustom5());
        Iconics.registerFont(new FontAwesome());
    }
}
