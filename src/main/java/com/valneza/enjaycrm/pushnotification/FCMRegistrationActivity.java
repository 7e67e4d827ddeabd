/*
 * Acts as a screen with no layout of its own that notification taps open. It reads the extras
 * "message", "title", "module_name" and "record_id" from its launching intent and decides where to
 * go. A record with a module and id opens a detail screen, but only while a login token is stored.
 * Otherwise the title picks one of three paths: a sync prompt for layouts, a local logout, or the
 * main screen. On every path except the sync prompt it finishes right after starting the next
 * screen, so it does not stay in the back stack.
 */
package com.valneza.enjaycrm.pushnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.LogoutActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.webservices.SyncMobileLayouts;

/*
 * Entry point for notification taps: routes to the matching detail screen,
 * a layout sync prompt, a logout, or the main screen.
 */

public class FCMRegistrationActivity extends Activity {
    /**
     * Shared preference store holding the theme, the login token and the session flags cleared on
     * logout.
     */
    private MySharedPreference myPreference;
    SyncMobileLayouts syncMobileLayouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme id is read from preferences, so the confirmation dialog follows the user's
        // chosen theme.
        setTheme(myPreference.getDataInt("Theme"));
        syncMobileLayouts = SyncMobileLayouts.getInstance(this);
        displayRecordDetails();
    }

    private void displayRecordDetails() {
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String module_name = intent.getStringExtra("module_name");
        String record_id = intent.getStringExtra("record_id");
        // All three must hold to open a record: a record id, a module name and a stored login
        // token. A record notification tapped while logged out falls through to the title checks
        // and usually lands on the main screen.
        if(record_id != null && !record_id.equals("") && module_name != null && !module_name.equals("") && !myPreference.getData("LOGIN_TOKEN").isEmpty()){
            // Module names are matched exactly. "Lead" opens ContactDetailActivity, "Message"
            // opens CallDetailActivity, and any name not listed goes to DynamicDetailsActivity.
            switch (module_name) {
                case "Email": {
                    Intent intent1 = new Intent(this, EmailDetailActivity.class);
                    intent1.putExtra("module_name", module_name);
                    intent1.putExtra("record_id", record_id);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                }
                case "B2c":
                case "Lead":
                case "Contact":
                case "Account":
                case "RefreshMart":
                case "Bulk": {
                    Intent intent1 = new Intent(this, ContactDetailActivity.class);
                    intent1.putExtra("module_name", module_name);
                    intent1.putExtra("record_id", record_id);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                }
                case "Call":
                case "Message": {
                    Intent intent1 = new Intent(this, CallDetailActivity.class);
                    intent1.putExtra("module_name", module_name);
                    intent1.putExtra("record_id", record_id);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                }
                default: {
                    Intent intent1 = new Intent(this, DynamicDetailsActivity.class);
                    intent1.putExtra("module_name", module_name);
                    intent1.putExtra("record_id", record_id);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
            }
            // Runs after any of the switch branches, so this screen closes once the detail screen
            // is started.
            finish();
        }else{
            // The title is compared with the localized string resource, so the sender must send
            // the same text for this prompt to appear.
            if(getString(R.string.Layout_Update).equals(title)) {
                AlertDialogCustom.showConfirmationDialog(this, title, message, "Sync now", "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        // The flag is stored before the sync starts, and the sync is told it came
                        // from a notification.
                        myPreference.saveData("fromForNotification", "Not_show");
                        syncMobileLayouts.saveLayoutStructure("Notification");
                        // The screen finishes before the dialog is dismissed. Tapping either
                        // button closes this screen.
                        finish();
                        AlertDialogCustom.dismissDialog(FCMRegistrationActivity.this);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(FCMRegistrationActivity.this);
                        finish();
                    }
                });
            }else if("Logout".equals(title)){
                // Clears the session flags and the stored module or field choices, and removes the
                // login token. This takes effect before LogoutActivity starts.
                myPreference.saveBooleanData("IS_LOGGED_IN", false);
                myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", false);
                myPreference.saveData("DB_MODULE_NAME", "");
                myPreference.saveData("DB_DATE_FIELD", "");
                myPreference.saveData("DB_DATE_LABEL_FIELD", "");
                myPreference.saveData("DB_DROPDOWN_FIELD", "");
                myPreference.removeSharedPreference("LOGIN_TOKEN");
                myPreference.saveBooleanData("MainActivity rich first time", false);
                Intent intent1 = new Intent(this, LogoutActivity.class);
                startActivity(intent1);
                finish();
            }else{
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                finish();
            }
        }
    }
}
