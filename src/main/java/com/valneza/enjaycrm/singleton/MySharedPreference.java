/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, with typed
 * save and read helpers. Saves use apply, and reads fall back to fixed defaults when a key is
 * missing. Two bulk operations reset the advance-search and filter keys or wipe the whole file.
 */
package com.valneza.enjaycrm.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneza.enjaycrm.activity.R;

import java.util.Map;

public class MySharedPreference {
    private final SharedPreferences sharedPreferences;
    private static MySharedPreference myPreference;
    private MySharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("YourCustomNamedPreference", Context.MODE_PRIVATE);
    }
    /**
     * The first caller's context opens the file; later calls return the same instance and ignore
     * their context.
     */
    public static MySharedPreference getInstance(Context context) {
        if (myPreference == null) {
            myPreference = new MySharedPreference(context);
        }
        return myPreference;
    }

    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        // apply writes in the background, so the value is readable at once from memory but not yet
        // certain to be on disk.
        editor.apply();
    }

    public long getLong(String key) {
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    public void saveData(String key, String value) {
        SharedPreferences.Editor tPreference = sharedPreferences.edit();
        tPreference.putString(key, value);
        tPreference.apply();
    }

    public String getData(String key) {
        if (sharedPreferences != null)
            return sharedPreferences.getString(key, "");
        else
            return "";
    }

    public void saveDataInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getDataInt(String key) {
        if(sharedPreferences != null) {
            // Theme and THEME_COLOR_PRIMARY default to the app theme and the blue colour resource
            // instead of 0, so callers can pass the result straight to resource lookups.
            if(key.equals("Theme")) {
                return sharedPreferences.getInt(key, R.style.AppTheme);
            } else if(key.equals("THEME_COLOR_PRIMARY")){
                return sharedPreferences.getInt(key, R.color.colorPrimaryBlue);
            }
        }
        if(sharedPreferences != null) {
            return sharedPreferences.getInt(key, 0);
        }
        return 0;
    }

    public void saveBooleanData(String key, Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanData(String key) {
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(key, false);
        else
            return false;
    }

    /**
     * Same as getBooleanData, except that a missing key reads as true.
     */
    public boolean getBooleanDataTrue(String key) {
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(key, true);
        else
            return true;
    }

    public void removeSharedPreference(String key) {
        // LOGIN_USER_ID is never removed through this method.
        if (sharedPreferences != null && !key.equals("LOGIN_USER_ID")) {
            if (sharedPreferences != null) {
                sharedPreferences.edit().remove(key).apply();
            }
        }
    }

    /**
     * Works from a snapshot taken by getAll. Keys containing Advance Search are removed, while
     * keys containing MAIN_FILTER are kept but set to an empty string. A key containing both is
     * removed and then written back as empty.
     */
    public void ClearAdvanceSearchData() {
        Map<String, ?> allEntries = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().contains("Advance Search")) {
                removeSharedPreference(entry.getKey());
            }
        }
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().contains("MAIN_FILTER")) {
                myPreference.saveData(entry.getKey(), "");
            }
        }
    }

    public boolean clearSharedPreference() {
        // commit writes synchronously and returns whether it succeeded; clear removes every key,
        // LOGIN_USER_ID included.
        return sharedPreferences.edit().clear().commit();
    }
}
