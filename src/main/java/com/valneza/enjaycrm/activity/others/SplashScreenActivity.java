/*
 * Launch screen that picks the first real screen from stored login state and any push-notification
 * payload. onCreate applies the saved theme and refreshes the rating reminder time when the stored
 * upgrade marker differs. If there is no token, no marker match, or the main screen was never
 * reached, it stamps the marker and version, resolves the theme, and goes to login. Otherwise,
 * after 500 ms, IsFromNotification reads the "data" extra and opens a detail screen, a layout-sync
 * prompt or the logout screen. Any failure, or a payload matching none of these, falls back to the
 * main screen or to login. Both fallback paths log an event to Intercom.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.webservices.SyncMobileLayouts;

import io.intercom.android.sdk.Intercom;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    MySharedPreference myPreference;
    /**
     * The login token as read once in onCreate. IsFromNotification uses this copy for its
     * detail-screen check.
     */
    String Session;
    private PackageInfo pi;
    /**
     * Stored version string read in onCreate, before any save. The fallback routes compare it with
     * "64".
     */
    private String version_code;
    SyncMobileLayouts syncMobileLayouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(SplashScreenActivity.this);

        final int theme = myPreference.getDataInt("Theme");
        setTheme(theme);

        // requestWindowFeature must come before setContentView, otherwise the framework rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        syncMobileLayouts = SyncMobileLayouts.getInstance(SplashScreenActivity.this);
        Session = myPreference.getData("LOGIN_TOKEN");

        String version_upgrade= myPreference.getData("version_upgrade");
        version_code = myPreference.getData("version_code");

        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When the stored marker is not "8.0.3", the next rating reminder time is reset. It
        // becomes today's date at 00:00:00 plus seven days: a launch on any day at 15:30 stores
        // midnight one week later.
        if (!version_upgrade.equals("8.0.3")) {
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date());
            rightNow.set(Calendar.HOUR_OF_DAY, 0);
            rightNow.set(Calendar.MINUTE, 0);
            rightNow.set(Calendar.SECOND, 0);
            rightNow.add(Calendar.DATE, 7);
            myPreference.saveLong("RATING_FIRSTLOGIN", rightNow.getTimeInMillis());
        }

        // The token is read again from preferences here rather than from Session. Any one failing
        // condition sends the user to login, including a marker mismatch right after an upgrade.
        if(myPreference.getData("LOGIN_TOKEN") == null || myPreference.getData("LOGIN_TOKEN").isEmpty() || !version_upgrade.equals("8.0.3") || !myPreference.getBooleanDataTrue("MainActivity rich first time")){

            // Writing the marker and version here means the next launch passes the marker check.
            // The user still needs a token and the first-time flag before the delayed routing path
            // is taken.
            myPreference.saveData("version_upgrade", "8.0.3");
            myPreference.saveData("version_code", String.valueOf(64));
            myPreference.saveData("emailtimestamp", "0");
            // Resolves the stored theme name into the style and colour ids that later activities
            // read. This activity has already set its own theme above.
            changeTheme();

            Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
        else{
            // Routing is delayed 500 ms on the main looper so the splash layout is visible briefly
            // before another activity starts.
            new Handler(Looper.getMainLooper()).postDelayed(() -> IsFromNotification(), 500);
        }
    }

    @Override
    public void onBackPressed() {
        // The explicit finish follows the default back handling, so the splash never stays in the
        // back stack.
        super.onBackPressed();
        finish();
    }

    /**
     * Maps the stored theme name to a style resource and an accent colour and saves both as ints.
     * Any name other than the eight listed, including empty, gets the default AppTheme and
     * colorAccent.
     */
    private void changeTheme()
    {
        String ThemeName = myPreference.getData("ThemeName");

        switch (ThemeName)
        {
            case "Orange":
                myPreference.saveDataInt("Theme", R.style.AppThemeOrange);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentOrange);
                break;

            case "Violet":
                myPreference.saveDataInt("Theme", R.style.AppThemeViolet);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentViolet);
                break;

            case "Pink":
                myPreference.saveDataInt("Theme", R.style.AppThemePink);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentPink);
                break;

            case "Red":
                myPreference.saveDataInt("Theme", R.style.AppThemeRed);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentRed);
                break;

            case "Grey":
                myPreference.saveDataInt("Theme", R.style.AppThemeGrey);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentGrey);
                break;

            case "Green":
                myPreference.saveDataInt("Theme", R.style.AppThemeGreen);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentGreen);
                break;

            case "LightBlue":
                myPreference.saveDataInt("Theme", R.style.AppThemeLightBlue);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentLightBlue);
                break;

            case "Blue":
                myPreference.saveDataInt("Theme", R.style.AppThemeBlue);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentBlue);
                break;

            default:
                myPreference.saveDataInt("Theme", R.style.AppTheme);
                myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccent);
                break;
        }

    }

    /**
     * Called only from the delayed post in onCreate. Without extras it routes on token and stored
     * version. With extras, the JSON in "data" decides the screen, and every exception, including
     * the deliberate one below, lands in the catch fallback.
     */
    private void IsFromNotification(){
        Map<String, Object> map = new HashMap<>();

        if (getIntent().getExtras() != null) {
            try {
                // If the extras have no "data" entry, toString is called on null and the resulting
                // exception goes to the catch fallback.
                String SendData = getIntent().getExtras().get("data").toString();
                JSONObject jsonMsgDataObject = new JSONObject(SendData);

                // Missing keys become empty strings, so the equals checks below never see null.
                String title = jsonMsgDataObject.has("title") ? jsonMsgDataObject.getString("title") : "";
                String Msg = jsonMsgDataObject.has("message") ? jsonMsgDataObject.getString("message") : "";
                String moduleName = jsonMsgDataObject.has("module_name") ? jsonMsgDataObject.getString("module_name") : "";
                String recordId = jsonMsgDataObject.has("id") ? jsonMsgDataObject.getString("id") : "";

                // Opening a record needs a non-empty id, a non-empty session token, and a title
                // that is not the layout-update title. A layout-update payload with an id
                // therefore still gets the sync prompt.
                if (!recordId.equals("") && Session != null && !Session.isEmpty() && !title.equals(getString(R.string.Layout_Update))) {

                    Intent i;
                    // Call and Message share one screen, the six contact-like modules share
                    // another, and any other name, including empty, opens the generic details
                    // screen.
                    switch (moduleName) {
                        case "Call":
                        case "Message":
                            i = new Intent(SplashScreenActivity.this, CallDetailActivity.class);
                            i.putExtra("module_name", moduleName);
                            i.putExtra("record_id", recordId);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                        case "Email":
                            i = new Intent(SplashScreenActivity.this, EmailDetailActivity.class);
                            i.putExtra("module_name", moduleName);
                            i.putExtra("record_id", recordId);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;

                        case "Account":
                        case "Contact":
                        case "RefreshMart":
                        case "Bulk":
                        case "B2c":
                        case "Lead":
                            i = new Intent(SplashScreenActivity.this, ContactDetailActivity.class);
                            i.putExtra("module_name", moduleName);
                            i.putExtra("record_id", recordId);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;

                        default:
                            i = new Intent(SplashScreenActivity.this, DynamicDetailsActivity.class);
                            i.putExtra("module_name", moduleName);
                            i.putExtra("record_id", recordId);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                    }

                    finish();

                } else if (title.equals(getString(R.string.Layout_Update))) {
                    // The activity stays open while this prompt is shown. Both buttons clear
                    // FIRST_TIME_LOGIN_SYNC and open the main screen, but only "Sync now" first
                    // saves the layout structure with the "Notification" source.
                    AlertDialogCustom.showConfirmationDialog(this, title, Msg, "Sync now", "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {

                        @Override
                        public void positiveClickListener() {
                            syncMobileLayouts.saveLayoutStructure("Notification");
                            AlertDialogCustom.dismissDialog(SplashScreenActivity.this);
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(SplashScreenActivity.this);
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);
                            startActivity(intent);
                            finish();
                        }
                        });
                    } else if (title.equals("Logout")) {
                        // Clearing the token and the first-time flag makes the next onCreate take
                        // the login branch.
                        myPreference.saveBooleanData("IS_LOGGED_IN", false);
                        myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);

                        myPreference.saveData("DB_MODULE_NAME", "");
                        myPreference.saveData("DB_DATE_FIELD", "");
                        myPreference.saveData("DB_DATE_LABEL_FIELD", "");
                        myPreference.saveData("DB_DROPDOWN_FIELD", "");

                        myPreference.removeSharedPreference("LOGIN_TOKEN");

                        myPreference.saveBooleanData("MainActivity rich first time", false);

                        Intent intent = new Intent(SplashScreenActivity.this, LogoutActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // Thrown on purpose so a payload with no usable id and no recognised title
                        // takes the same fallback route as a parse error.
                        throw new JSONException("neither a record id nor a known title");
                    }
            } catch (Exception e) {
                e.printStackTrace();

                map.put("catch",e.getMessage());
                map.put("version_code",version_code);
                map.put("pi.versionCode",64);
                Intercom.client().logEvent("Sangam-splashScreen-error", map);

                String TokenSession = myPreference.getData("LOGIN_TOKEN");
                // version_code is the value read in onCreate. For example, a stored "63" sends the
                // user to login even with a valid token.
                if (TokenSession != null && !TokenSession.isEmpty() && version_code.equals(String.valueOf(64))) {
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);
                    startActivity(i);

                } else {
                    Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }

                finish();
            }
        } else {

            String string = myPreference.getData("LOGIN_TOKEN");
            // data is true only for a non-empty token together with stored version "64". Otherwise
            // the login screen opens.
            boolean data = (string == null || string.isEmpty() || !version_code.equals(String.valueOf(64)) ) ? false : true;
            if ( data ) {

                Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);
                startActivity(i);

            } else {

                Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            // finish only schedules the close, so the logging below still runs in this call.
            finish();

            // This path logs under the same event name as the catch block, with an "else" entry in
            // place of "catch" to tell the two apart.
            map.put("else","else in getIntent().getExtras() is null");
            map.put("version_code",version_code);
            map.put("pi.versionCode",64);
            Intercom.client().logEvent("Sangam-splashScreen-error", map);
        }

    }

}
