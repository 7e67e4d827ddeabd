package com.valneza.enjaycrm.scopeStorage;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The app's own log file, which the Help screen mails to support. It lives in the app-specific
 * external files directory, in the folder and under the name AndroidDataStorage gives for
 * " Log" and " Log.txt", so reading it back needs no storage permission.
 */
public class Logger {

    private static final String TAG = "Logger";
    /**
     * Written by UnexpectedCrashSaver with openFileOutput, so it sits in the private files
     * directory and holds only the latest crash.
     */
    private static final String CRASH_FILE = "stack.trace";

    private Logger() {
    }

    /**
     * Appends text to the log file. Callers mostly end their text with "\r\n"; a line break is
     * added when it is missing, so every record starts on its own line. Synchronized because
     * services and worker threads log too.
     */
    public static synchronized void addRecordToLog(Context context, String text) {
        if (context == null) {
            return;
        }
        File logFile = getLogFile(context);
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.append(text);
            if (text == null || !text.endsWith("\n")) {
                writer.append("\r\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "addRecordToLog: " + e.getMessage());
        }
    }

    /**
     * Moves a crash report left by the previous run into the log file and deletes it, so each
     * crash is recorded once and goes to support with the next log mail.
     */
    public static void checkForCrash(Context context) {
        File crashFile = context.getFileStreamPath(CRASH_FILE);
        if (!crashFile.exists()) {
            return;
        }
        StringBuilder report = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(CRASH_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                report.append(line).append("\r\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "checkForCrash: " + e.getMessage());
            return;
        }
        addRecordToLog(context, Calendar.getInstance().getTime() + " Crash report of the last run :\r\n" + report);
        context.deleteFile(CRASH_FILE);
    }

    /**
     * Null when external storage is not available.
     */
    private static File getLogFile(Context context) {
        AndroidDataStorage storage = new AndroidDataStorage();
        File dir = context.getExternalFilesDir(storage.getStorageFolders(context, "Sangam Mobile CRM") + "/" + storage.getStorageFolders(context, " Log"));
        if (dir == null) {
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, storage.getStorageFolders(context, " Log.txt"));
    }
}
