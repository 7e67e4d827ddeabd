package com.valneza.enjaycrm.CrashReport;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Catches uncaught exceptions, writes a report with user info, stack trace
 * and cause to the private file "stack.trace", then hands the exception
 * on to the previous default handler.
 **/

public class UnexpectedCrashSaver implements Thread.UncaughtExceptionHandler {

    private final Context app;
    /**
     * This is whatever handler was the default when this object was built. Create this object
     * before installing it as the default, so the chain does not end at itself.
     */
    private final Thread.UncaughtExceptionHandler defaultUEH;
    MySharedPreference mySharedPreference;


    public UnexpectedCrashSaver(Context app) {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.app = app;
        mySharedPreference = MySharedPreference.getInstance(app);
    }

    public void uncaughtException(Thread t, Throwable e) {
        final StackTraceElement[] stackTrace = e.getStackTrace();
        String errorReport = e + "\n\n";
        // Used only if the package lookup fails.
        String appVersion = "8.0.3";
        try {
            appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        errorReport += "--------- User info ---------\n\n";
        errorReport += "User ID : " + mySharedPreference.getData("LOGIN_USER_ID") + "\n";
        errorReport += "User Name : " + mySharedPreference.getData("LOGIN_USERNAME") + "\n";
        errorReport += "User Contact : " + mySharedPreference.getData("LOGIN_PHONE_MOBILE") + "\n";
        errorReport += "CRM Url : " + mySharedPreference.getData("LOGIN_URL") + "\n";
        errorReport += "App Version : " + appVersion + "\n\n";
        errorReport += "--------- Stack trace ---------\n\n";
        for (int i = 0; i < stackTrace.length; i++) {
            errorReport += "    " + stackTrace[i].toString() + "\n";
        }
        errorReport += "-------------------------------\n\n";

        // Any report is appended after this point.
        // The crashing thread may have no Looper, so the toast is shown from the main one.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, "Saving", Toast.LENGTH_SHORT).show());

        // Append the underlying cause, if any, with its own stack trace
        errorReport += "--------- Cause ---------\n\n";
        Throwable cause = e.getCause();
        if (cause != null) {
            errorReport += cause.toString() + "\n\n";
            final StackTraceElement[] causeStackTrace = cause.getStackTrace();
            for (int i = 0; i < causeStackTrace.length; i++) {
                errorReport += "    " + causeStackTrace[i].toString() + "\n";
            }
        }
        errorReport += "-----------E-N-D------------------\n\n";
        try {
            // MODE_PRIVATE without MODE_APPEND replaces the file, so only the latest crash report
            // is kept.
            try (FileOutputStream trace = app.openFileOutput(
                    "stack.trace", Context.MODE_PRIVATE)) {
                trace.write(errorReport.getBytes());
            }
        } catch (IOException ioe) {
            Logger.addRecordToLog(app, "Crasher Failed");
        }
        // Called last so the usual crash handling still runs after the report is saved, even when
        // writing failed.
        defaultUEH.uncaughtException(t, e);
    }
}
