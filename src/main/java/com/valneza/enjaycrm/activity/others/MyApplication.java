/*
 * Sets up app-wide services once when the application process starts. It overrides the SERIF font,
 * initialises Intercom, turns on Crashlytics collection, registers three icon fonts with Iconics,
 * and installs UnexpectedCrashSaver as the default handler for uncaught exceptions.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.Application;

import com.valneza.enjaycrm.CrashReport.UnexpectedCrashSaver;
import com.valneza.enjaycrm.custom.FontCustom;
import com.valneza.enjaycrm.custom.FontCustom5;
import com.valneza.enjaycrm.util.TypefaceUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;

import io.intercom.android.sdk.Intercom;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/NunitoSans-Regular.ttf");
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
// Initialize Firebase Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new FontCustom());
        Iconics.registerFont(new FontCustom5());
        Iconics.registerFont(new FontAwesome());
        // Installed last, so exceptions thrown during the setup above are not passed to
        // UnexpectedCrashSaver.
        Thread.setDefaultUncaughtExceptionHandler(new UnexpectedCrashSaver(this));
    }
}
