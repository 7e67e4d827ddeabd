/*
 * Runs sign-in to a CRM server whose address the user types in, and prepares local state for the
 * account that signs in. The login button normalises the address and goes through loginClick,
 * which clears tables and preferences (more of them when the user or server changes) and then
 * calls HttpLoginCall. HttpLoginCall posts JSON credentials with OkHttp and, on success, writes
 * the user profile and feature flags to MySharedPreference. It then chains getMobileModules
 * (Volley), which syncs module layouts, calls callAbutUs and may schedule a phone-book sync. A
 * separate dialog sends forgot-password requests, and the fields USER, PASS, lastSavedUser and
 * lastSavedUrl carry state between these steps.
 */
package com.valneza.enjaycrm.activity.others;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.callsync.SyncCallHistorySelectedService;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.dialer.ContactsSyncingService;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.services.SaveEmail;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.AboutUs;
import com.valneza.enjaycrm.webservices.ForgotPassword;
import com.valneza.enjaycrm.webservices.SyncMobileLayouts;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.intercom.android.sdk.Intercom;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The screen cleans up its progress dialog and pending queue work in onStop, and onBackPressed
 * closes the whole task instead of returning to an earlier screen.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Id given to the MaterialShowcaseSequence built in onCreate; all three tour steps are added
     * under this one sequence.
     */
    private static final String SHOWCASE_ID = "tooltip example";
    private AndroidDataStorage storageActions;
    private CheckBox chkRemMe;
    /**
     * Holds the token read from the login response's data block; it is written to LOGIN_TOKEN,
     * which getMobileModules later reads back to build its Bearer header.
     */
    String User_token;
    private TextInputLayout login_password_layout, user_name_layout;
    /**
     * Static, so one Volley queue is shared across instances of this activity. It is created
     * lazily from the application context in getMobileModules, so it does not keep a destroyed
     * activity alive, and it is cancelled against in onStop.
     */
    private static RequestQueue requestQueue;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private EditText editTextLoginUrl;
    private StringBuilder module_list;
    /**
     * USER and PASS are re-read from the trimmed text fields in the click listener, in loginClick
     * and in HttpLoginCall. The asynchronous success handler reads PASS later when it decides
     * whether to store the password.
     */
    private String USER;
    private String PASS;
    Context mContext;
    private TextView tv, forgot_password;
    /**
     * lastSavedUser comes from the LOGIN_USERNAME preference when the screen opens, and loginClick
     * compares it with the typed user to decide whether data from the previous account must be
     * wiped.
     */
    private String lastSavedUser, enteredUrl;
    /**
     * The server address saved at the last successful login. loginClick compares it with the
     * entered address to trigger the per-server wipe. The DNS-failure branch in HttpLoginCall also
     * uses it to tell a network problem from a mistyped address.
     */
    String lastSavedUrl;
    private DBEmailList dbEmailList;
    private DBHandler dbHandler;
    DBDynamicForm db;
    private SyncMobileLayouts syncMobileLayouts;
    /**
     * Shared preference wrapper used as the main store for login results, feature flags and
     * cleanup markers throughout this class.
     */
    MySharedPreference myPreference;
    private TextInputLayout login_url_layout;
    private AboutUs aboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        setContentView(R.layout.activity_login);
        // Logs out the Intercom SDK client each time this screen is created, so no messaging
        // identity from an earlier session stays active while nobody is signed in.
        Intercom.client().logout();


        // When the APP_SCREEN_SECURED preference is set, FLAG_SECURE keeps the window content out
        // of screenshots and non-secure displays. It is applied before any view is shown.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set, and the translucent flag cleared, for
        // setStatusBarColor to take effect. The status bar then uses the login theme's dark
        // colour.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_log_theme_color_dark));
        syncMobileLayouts = SyncMobileLayouts.getInstance(this);
        aboutUs = AboutUs.getInstance(this);

        mContext = this;
        login_password_layout = findViewById(R.id.login_password_layout);
        user_name_layout = findViewById(R.id.user_name_layout);
        login_url_layout = findViewById(R.id.login_url_layout);
        forgot_password = findViewById(R.id.forgot_password);
        // The storage helper is used later by loginClick to delete the " Files" directory when the
        // account or server changes.
        storageActions = new AndroidDataStorage().getInstance(this);

        db = DBDynamicForm.getInstance(this);
        dbEmailList = new DBEmailList(this);
        dbHandler = DBHandler.getInstance(this);

        editTextUsername = (EditText) findViewById(R.id.user_name);
        editTextPassword = (EditText) findViewById(R.id.login_password);
        editTextLoginUrl = (EditText) findViewById(R.id.login_url);

        Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
        chkRemMe = (CheckBox) findViewById(R.id.checkBox);
        // Any sync services still running from a previous session are stopped as soon as the login
        // screen opens.
        StopBackgroundServices();

        // Check Last saved login credentials
        lastSavedUser = myPreference.getData("LOGIN_USERNAME");
        // This holds a non-empty value only if REMEMBER_ME was on at the last successful login
        // (see the success branch of HttpLoginCall); otherwise it was saved as an empty string.
        String lastSavedPass = myPreference.getData("LOGIN_PASSWORD");
        lastSavedUrl = myPreference.getData("LOGIN_URL");

        // Callers may pass LoginFrom; the value NoSession means another part of the app sent the
        // user here because no session existed for sharing files, so an explanatory alert is shown
        // first.
        String key = getIntent().getStringExtra("LoginFrom");
        if (key != null&&!key.equals("")) {
            if (key.equals("NoSession")) {
                AlertDialogCustom.showErrorDialog(this, "Alert", "Please Login into the App first for sharing files through Enjay Emails and try again..",true, new AlertDialogCustom.VolleyResponseListener1Btn() {
                    @Override
                    public void positiveClickListener() {

                    }
                });
            }
        }

        if (myPreference.getBooleanData("SESSION_INVALID")){ // On session invalid, show alert dialog of invalid session and clear SESSION_INVALID pref.
            Utils.showAlertDialog(LoginActivity.this, "Invalid Session ID", getResources().getString(R.string.invalid_session), "MESSAGE_ERROR_TYPE");
            myPreference.saveBooleanData("SESSION_INVALID", false);
        }

        // Prefill happens only when a username was saved and the user chose Remember me. Username
        // and URL are passed through FromHtml.getText, while the password is set as stored. Focus
        // then moves to the login button so a returning user can sign in with one tap.
        if (lastSavedUser != null && myPreference.getBooleanData("REMEMBER_ME")) {
            editTextUsername.setText(FromHtml.getText(lastSavedUser));
            editTextPassword.setText(lastSavedPass);
            editTextLoginUrl.setText(FromHtml.getText(lastSavedUrl));
            buttonLogin.requestFocus();
        }

        // This literal is shown only if the package manager cannot find this app's own package;
        // normally it is replaced by the installed versionName.
        String versionName = "8.0.3";
        try {
            PackageInfo packageInfo1 = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo1.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tv = findViewById(R.id.tv_app_version);
        tv.setText("Version " + versionName);
        // The three-step tour (URL field, Remember me box, version label) is started only when the
        // URL field is empty, which happens when no remembered credentials were prefilled above.
        if (editTextLoginUrl.getText().toString().equals("")) {
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(200);
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);
            sequence.setConfig(config);

            // Each step uses the same rectangle highlight, a 200-alpha dark mask and a GOT IT
            // dismiss label. Only the target view and the title and content strings differ between
            // steps.
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(login_url_layout)
                    .setDismissText(Html.fromHtml("<H2>GOT IT</H2>"))
                    .setDismissTextColor(getResources().getColor(R.color.AppTourSkip))
                    .setTitleText(R.string.login_url_layout_Title)
                    .setContentText(R.string.login_url_layout_Message)
                    .withRectangleShape()
                    .setMaskColour(Color.argb(200, 30, 30, 30))
                    .build());

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(chkRemMe)
                    .setDismissText(Html.fromHtml("<H2>GOT IT</H2>"))
                    .setDismissTextColor(getResources().getColor(R.color.AppTourSkip))
                    .setTitleText(R.string.chkRemMe_Title)
                    .setContentText(R.string.chkRemMe_Message)
                    .withRectangleShape()
                    .setMaskColour(Color.argb(200, 30, 30, 30))
                    .build());


            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(tv)
                    .setDismissText(Html.fromHtml("<H2>GOT IT</H2>"))
                    .setDismissTextColor(getResources().getColor(R.color.AppTourSkip))
                    .setTitleText(R.string.tv_Title)
                    .setContentText(R.string.tv_Message)
                    .withRectangleShape()
                    .setMaskColour(Color.argb(200, 30, 30, 30))
                    .build());

            // Starts the tour after the 200 ms delay set on the config, which lets the target
            // views be laid out before they are highlighted.
            sequence.start();
        }

        // Keeps the keyboard closed when the screen opens, even if a text field would otherwise
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Builds a fresh dialog on each tap, so the fields are prefilled again from preferences
        // every time it opens. Setting it non-cancelable means only the close icon or a successful
        // reset dismisses it.
        forgot_password.setOnClickListener(view -> {
            // Forgot password dialog
            LayoutInflater li1 = LayoutInflater.from(LoginActivity.this);
            final View promptsView = li1.inflate(R.layout.activity_forget_password, null);

            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(LoginActivity.this, R.style.RoundedCornersDialog);

            alertDialogBuilder.setView(promptsView);

            // Set the AlertDialog is not cancelable/not ignored
            alertDialogBuilder.setCancelable(false);

            // Set Username value - TextInputEditText
            TextInputEditText username = promptsView.findViewById(R.id.forgotpass_username);
            // LOGIN_USERNAME is written by HttpLoginCall before its request is sent. The username
            // last tried here is therefore offered even if that login failed.
            username.setText(myPreference.getData("LOGIN_USERNAME"));

            // Set Email Id input type - TextInputEditText
            TextInputEditText email = promptsView.findViewById(R.id.forgotpass_email);
            email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // Set CRM Url value - TextInputEditText
            TextInputEditText url = promptsView.findViewById(R.id.forgotpass_url);
            url.setText(myPreference.getData("LOGIN_URL"));

            // Get Reset Button
            Button buttonReset = promptsView.findViewById(R.id.buttonReset);

            // Set Dialog Close Button
            IconicsTextView close = promptsView.findViewById(R.id.close);

            // create alert dialog
            android.app.AlertDialog alertDialog3 = alertDialogBuilder.create();
            alertDialog3.getWindow().setSoftInputMode(512);
            alertDialog3.show();

            // Close button functionality
            close.setOnClickListener(view1 -> alertDialog3.dismiss());

            // Reset button functionality
            buttonReset.setOnClickListener(view1 -> {
                // Checks run in order and stop at the first failure: empty username, then an email
                // not matching Patterns.EMAIL_ADDRESS, then a URL not matching Patterns.WEB_URL.
                // Only when all pass and a network is available is the request sent.
                if (username.getText().toString().isEmpty()) {
                    username.setError(getResources().getString(R.string.err_required));
                    username.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    email.setError(getResources().getString(R.string.email_address_not_available));
                    email.requestFocus();
                } else if (!(Patterns.WEB_URL.matcher(url.getText().toString().trim()).matches())) {
                    url.setError(getResources().getString(R.string.err_weburl));
                    url.requestFocus();
                } else if (Utility.isNetworkAvailable(this)) {

                    // The dialog is passed along so forgotPassword's callbacks can close it on
                    // success or on errors that end the flow.
                    forgotPassword(username.getText().toString().trim(), email.getText().toString().trim(), url.getText().toString().trim(), alertDialog3);
                } else {
                    Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");

                }
            });
        });


        // Normalises the URL here only to validate it; loginClick reads the fields again and
        // repeats the same normalisation before sending anything.
        buttonLogin.setOnClickListener(view -> {
            // perform the user login attempt.

            USER = editTextUsername.getText().toString().trim();
            PASS = editTextPassword.getText().toString().trim();
            enteredUrl = editTextLoginUrl.getText().toString().trim();


            String adjustedURL;
            if (!enteredUrl.startsWith("http")) {
                adjustedURL = "https://" + enteredUrl;
            } else {
                adjustedURL = enteredUrl;
            }
            if (adjustedURL.endsWith("/login")) {
                adjustedURL = adjustedURL.replace("/login", "");
            }
            if (adjustedURL.endsWith("/")) {
                adjustedURL = adjustedURL.substring(0, adjustedURL.length() - 1);
            }

            if (!(Patterns.WEB_URL.matcher(adjustedURL).matches())) {
                editTextLoginUrl.setError(getResources().getString(R.string.invalid_url));
                editTextLoginUrl.requestFocus();
            } else {
                if (Utility.isNetworkAvailable(this)) {
                    // The network check here and the one inside HttpLoginCall both lead to the
                    // same no-internet dialog if connectivity is missing.
                    loginClick();
                } else {
                    Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");

                }
            }
        }); // end of onClick for login button
    }


    /**
     * Stops the three services only when DBService is found running. If DBService is stopped but
     * SaveEmail or the call-history service is still running, they are left alone.
     */
    private void StopBackgroundServices() {
        // stop background services
        if (Utils.isMyServiceRunning(DBService.class, this)) {
            // Stopping the services means no background sync writes to tables that loginClick is
            // about to clear.
            stopService(new Intent(this, DBService.class));
            stopService(new Intent(this, SaveEmail.class));
            stopService(new Intent(this, SyncCallHistorySelectedService.class));
        }
    }

    /**
     * Normalises the URL the same way as the click listener, clears per-login tables, wipes
     * account data when the user or server changed, and then starts HttpLoginCall. Any exception
     * in these steps produces a generic error dialog and skips the REMEMBER_ME save.
     */
    private void loginClick() {
        try {
            USER = editTextUsername.getText().toString().trim();
            PASS = editTextPassword.getText().toString().trim();
            String adjustedLoginURL = editTextLoginUrl.getText().toString().trim();
            if (!adjustedLoginURL.startsWith("http")) {
                adjustedLoginURL = "https://" + adjustedLoginURL;
            }
            if (adjustedLoginURL.endsWith("/login")) {
                adjustedLoginURL = adjustedLoginURL.replace("/login", "");
            }
            if (adjustedLoginURL.endsWith("/")) {
                adjustedLoginURL = adjustedLoginURL.substring(0, adjustedLoginURL.length() - 1);
            }
            // These four tables and the real-estate flag are reset on every login attempt, before
            // validation, whether or not the account changed.
            if (db.numberOfRows("status_legend") > 0)
                db.deleteTable("status_legend");
            if (db.numberOfRows("users_team") > 0)
                db.deleteTable("users_team");
            if (dbEmailList.numberOfRows("email_tag") > 0)
                dbEmailList.deleteTable("email_tag");
            if (dbHandler.numberOfRows("product_list") > 0)
                dbHandler.deleteTable("product_list");
            myPreference.saveBooleanData("IS_REAL_ESTATE_CRM", false);


            // Error text here differs from the click listener's invalid_url string, although with
            // the same input the two checks agree.
            if (!(Patterns.WEB_URL.matcher(adjustedLoginURL).matches())) {
                editTextLoginUrl.setError("Please check your URL.");
                editTextLoginUrl.requestFocus();
            } else {
                // NullValidation flags each empty field on its layout; the request is sent only
                // when all three raw fields are non-empty.
                if (NullValidation()) {

                    // Clear data left from the previous account when the URL or the user changes.
                    if (lastSavedUrl == null)
                        lastSavedUrl = "";
                    if (lastSavedUser == null)
                        lastSavedUser = "";
                    if (!adjustedLoginURL.equals(lastSavedUrl) || !USER.equals(lastSavedUser)) {
                        // delete dashboard table data
                        if (db.numberOfRows("dashboard") > 0) {
                            db.deleteTable("dashboard");
                        }

                        // Resets the stored dashboard selections and the GET_ALL, ATTEND_DASH and
                        // KEY_ATTEND_REPORT counters, so the next account starts from defaults
                        // instead of inheriting the last user's choices.
                        Utils.ClearDBTable(this);
                        Background.deleteCache(this);
                        myPreference.saveData("db_module_name", "");
                        myPreference.saveData("db_date_field", "");
                        myPreference.saveData("db_date_label_field", "");
                        myPreference.saveData("db_dropdown_field", "");
                        myPreference.saveData("db_dropdown_label_field", "");
                        myPreference.saveData("db_dom_field", "");
                        myPreference.saveDataInt("GET_ALL", 0);
                        myPreference.saveDataInt("ATTEND_DASH", 1);
                        myPreference.saveDataInt("KEY_ATTEND_REPORT", 1);

                        // Add Preference values for First time login execution
                        myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", true);

                        myPreference.saveData("SPECIFIC_DASHBOARD_USER_LIST", "");
                        myPreference.saveData("SPECIFIC_DASHBOARD_TEAM_LIST", "");
                        myPreference.saveData("ATTENDANCE_DASHBOARD_TEAM_LIST", "");
                        myPreference.saveData("ATTENDANCE_DASHBOARD_USER_LIST", "");
                        myPreference.saveData("ATTENDANCE_REPORT_USER_LIST", "");
                        myPreference.saveData("ATTENDANCE_REPORT_TEAM_LIST", "");

                        // Call directing is switched back on for the new account; the success
                        // handler may later switch calling features off based on server flags.
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);

                        myPreference.saveData("OTP_VERIFICATION_CONFIG", "");
                        // Delete all Internal data folder files and Sub files
                        storageActions.deleteDirAndFiles(this, " Files");

                        myPreference.ClearAdvanceSearchData(); // Remove all Advance search preferences

                        // The three selection tables hold user and team picks for the dashboard
                        // and attendance screens, and they are cleared along with their list
                        // preferences above.
                        if (db.numberOfRows("selected_users_team") > 0)
                            db.deleteTable("selected_users_team");

                        if (db.numberOfRows("selected_attendance_users_team") > 0)
                            db.deleteTable("selected_attendance_users_team");

                        if (db.numberOfRows("selected_attendance_report_user_team") > 0)
                            db.deleteTable("selected_attendance_report_user_team");
                    }

                    // This applies to a server change only, not a user change on the same server:
                    // sync services are stopped again and server-specific reference tables are
                    // dropped.
                    if (!adjustedLoginURL.equals(lastSavedUrl)) {
                        myPreference.saveBooleanData("FIRST_TIME_LOGIN_SYNC", true);

                        if (Utils.isMyServiceRunning(DBService.class, this)) {
                            stopService(new Intent(this, DBService.class));
                            stopService(new Intent(this, SaveEmail.class));
                        }
                        if (dbHandler.TableExists("start_screen"))
                            dbHandler.deleteTable("start_screen");

                        // Row counts are taken before any deletion, so each table is dropped only
                        // if it held data at this point.
                        int emailCount = dbEmailList.numberOfRows("email_list");
                        int emailTagCount = dbEmailList.numberOfRows("email_tag");
                        int templateCount = dbHandler.numberOfRows("templates");
                        int activeUserListCount = db.numberOfRows("active_user_list");
                        int activeTeamListCount = db.numberOfRows("active_team_list");
                        int userTeamCount = db.numberOfRows("users_team");
                        int productListCount = dbHandler.numberOfRows("product_list");


                        if (userTeamCount > 0)
                            db.deleteTable("users_team");
                        if (db.TableExists("convertLead_fields")) {
                            db.deleteTable("convertLead_fields");
                        }
                        if (dbHandler.TableExists("general_terms")) {
                            dbHandler.deleteTable("general_terms");
                        }
                        if (dbHandler.TableExists("payment_terms")) {
                            dbHandler.deleteTable("payment_terms");
                        }
                        if (dbHandler.TableExists("bank_details")) {
                            dbHandler.deleteTable("bank_details");
                        }
                        if (dbHandler.TableExists("taxes")) {
                            dbHandler.deleteTable("taxes");
                        }
                        if (dbEmailList.TableExists("domain_list")) {
                            dbEmailList.deleteTable("domain_list");
                        }
                        // Resetting emailtimestamp to "0" makes the next email sync start from the
                        // beginning for the new server.
                        myPreference.saveData("emailtimestamp", "0");
                        if (emailCount > 0)
                            dbEmailList.deleteTable("email_list");
                        if (emailTagCount > 0)
                            dbEmailList.deleteTable("email_tag");
                        if (templateCount > 0)
                            dbHandler.deleteTable("templates");
                        if (activeUserListCount > 0)
                            db.deleteTable("active_user_list");
                        if (activeTeamListCount > 0)
                            db.deleteTable("active_team_list");
                        if (productListCount > 0)
                            dbHandler.deleteTable("product_list");
                    }
                    // Clears the in-memory LRU cache so objects loaded from the previous session
                    // are not served after this login.
                    Cache.getInstance().getLru().evictAll();
                    // Runs only after validation passes; the adjusted URL is sent, not the raw
                    // field text.
                    HttpLoginCall(adjustedLoginURL);
                } // Null Validation
            } // End of else of URL Validation
            // Saved right after the asynchronous request is enqueued, so by the time the response
            // arrives the success handler sees the checkbox state from this attempt.
            myPreference.saveBooleanData("REMEMBER_ME", chkRemMe.isChecked());
        } catch (Exception e) {
            // Any runtime failure during the table cleanup or the request setup ends in this
            // single generic dialog.
            AlertDialogCustom.showErrorDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.generic_error), true, new AlertDialogCustom.VolleyResponseListener1Btn() {
                @Override
                public void positiveClickListener() {

                }
            });
        }
    }

    /**
     * Shows or clears an error on each of the three layouts separately. Focus is requested in
     * field order, so the last empty field ends up focused.
     */
    public boolean NullValidation() {
        String username = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();
        String login_url = editTextLoginUrl.getText().toString();

        if (editTextUsername.getText().toString().isEmpty()) {
            user_name_layout.setErrorEnabled(true);
            user_name_layout.setError("Please enter valid username");
            editTextUsername.requestFocus();
        } else {
            user_name_layout.setErrorEnabled(false);
        }

        if (editTextPassword.getText().toString().isEmpty()) {
            login_password_layout.setErrorEnabled(true);
            login_password_layout.setError("Please enter valid password");
            editTextPassword.requestFocus();
        } else {
            login_password_layout.setErrorEnabled(false);
        }

        // A URL containing bit.ly is marked with an error on its layout, but the boolean result
        // below depends only on whether the three raw texts are empty.
        if (editTextLoginUrl.getText().toString().isEmpty() || editTextLoginUrl.getText().toString().contains("bit.ly")) {
            login_url_layout.setErrorEnabled(true);
            login_url_layout.setError("Please enter valid url");
            editTextLoginUrl.requestFocus();
        } else {
            login_url_layout.setErrorEnabled(false);
        }

        // Uses the untrimmed texts, so a field holding only spaces counts as filled here even
        // though the trimmed value sent later is empty.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(login_url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results, including request code 5 issued for phone state in the 5001 branch,
        // are passed on to Utils.
        Utils.onRequestPermissionsResult(LoginActivity.this, requestCode, permissions, grantResults);
    }

    //Http login Request
    public void HttpLoginCall(String adjustedURL) {

        editTextLoginUrl.setText(adjustedURL);

        // The progress dialog opened here is dismissed by each outcome branch below, including
        // before every https retry, which reopens it.
        AlertDialogCustom.showProgressDialog(this, "Getting Details ...", false);
        USER = editTextUsername.getText().toString().trim();
        PASS = editTextPassword.getText().toString().trim();
        // The API path is appended to the already normalised base URL, so host/ and host produce
        // the same endpoint.
        String login_url = adjustedURL + "/api/v1/login";

        // The username is stored before the server replies, so it persists even when the login
        // fails.
        myPreference.saveData("LOGIN_USERNAME", USER);

        // All three timeouts are 100 seconds, so a server that never replies holds the progress
        // dialog for up to that long before onFailure runs.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(100, TimeUnit.SECONDS); // connect timeout
        client.setReadTimeout(100, TimeUnit.SECONDS);    // socket timeout
        client.setWriteTimeout(100, TimeUnit.SECONDS);   // timeout while making POST call

        // The body is a JSON object holding only user_name and password. A JSONException from put
        // is just printed, which would leave the body without those fields.
        JSONObject postData = new JSONObject();

        try {
            postData.put("user_name", USER);
            postData.put("password", PASS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType myMediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(myMediaType, postData.toString());

        Request request = new Request.Builder()
                .url(login_url)
                .post(body)
                .build();

        Log.e("Login", " REQUEST = " + request.body());

        // If the network dropped after the click, the no-internet dialog is shown instead and no
        // request is queued.
        if (Utils.isNetworkAvailable(this))
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    //Called when the request could not be executed due to cancellation, a connectivity problem or timeout. Because networks can fail during an exchange, it is possible that the remote server accepted the request before the failure.
                    Log.e("Login", " ERROR = " + e.toString());

                    // OkHttp calls this on a background thread, so each dialog below is posted
                    // with runOnUiThread. The isDestroyed checks keep dialogs from being attached
                    // to an activity that has already gone away.
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                    // IOException.toString() gives the class name followed by the message, which
                    // is why the branches below match strings such as java.net.ConnectException:
                    // or javax.net.ssl. inside it.
                    String VolleyCallText = e.toString();

                    // The branches are tried in order and only the first match applies: server
                    // error, DNS failure, unreachable network, failed connect, aborted or
                    // timed-out connection, socket timeout, TLS failures, a Redirected URL
                    // message, and finally a fallback.
                    if (!VolleyCallText.equals("") && !VolleyCallText.equals("null")) {
                        if (VolleyCallText.equals(getString(R.string.server_Error))) {
                            Utils.showAlertDialog(LoginActivity.this, getString(R.string.server_Error), getString(R.string.generic_server_down), "MESSAGE_WARNING_TYPE");
                        } else if (VolleyCallText.endsWith("No address associated with hostname")) {
                            if (isDestroyed()) {

                            } else {
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    if (lastSavedUrl.equals(adjustedURL))
                                        Utils.showAlertDialog(LoginActivity.this, "Network is Unreachable", "Seems like you do not have proper Internet Connection.", "MESSAGE_WARNING_TYPE");
                                    else
                                        Utils.showAlertDialog(LoginActivity.this, "Wrong URL", "Please check your CRM Url", "MESSAGE_WARNING_TYPE");
                                });
                            }
                        } else if (VolleyCallText.contains("java.net.ConnectException: Network is unreachable")) {
                            if (isDestroyed()) {

                            } else {
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    Utils.showAlertDialog(LoginActivity.this, "Network is Unreachable", "Seems like you do not have proper Internet Connection.", "MESSAGE_WARNING_TYPE");
                                });
                            }
                        } else if (VolleyCallText.contains("java.net.ConnectException: failed to connect to")) {
                            if (isDestroyed()) {

                            } else {
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    Utils.showAlertDialog(LoginActivity.this, "Network is Unreachable", "Seems like you do not have proper Internet Connection.", "MESSAGE_WARNING_TYPE");
                                });
                            }
                        } else if (VolleyCallText.contains("Software caused connection abort") || VolleyCallText.contains("Connection timed out")) {
                            if (isDestroyed()) {

                            } else {
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    Utils.showAlertDialog(LoginActivity.this, "No Internet", "Seems like you do not have proper Internet Connection.", "MESSAGE_WARNING_TYPE");
                                });
                            }
                        } else if (VolleyCallText.contains("java.net.SocketTimeoutException") || VolleyCallText.contains("SocketTimeoutException")) {
                            if (isDestroyed()) {

                            } else {
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    Utils.showAlertDialog(LoginActivity.this, "No Internet", "Seems like you do not have proper Internet Connection.", "MESSAGE_WARNING_TYPE");
                                });
                            }
                        } else if (VolleyCallText.contains("javax.net.ssl.SSLHandshakeException") || VolleyCallText.contains("javax.net.ssl.SSLPeerUnverifiedException")) {
                            if (isDestroyed()) {

                            } else {
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    Utils.showAlertDialog(LoginActivity.this, "Wrong URL", "Please check your CRM Url", "MESSAGE_WARNING_TYPE");
                                });
                            }
                        } else if (VolleyCallText.trim().equals("Redirected URL")) {
                            if (isDestroyed()) {

                            } else {
                                // retry the login over https
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    String url = adjustedURL.replace("http://", "https://");
                                    HttpLoginCall(url);
                                });
                            }
                        } else {
                            if (isDestroyed()) {

                            } else {
                                // The last branch compares the whole exception text with the
                                // generic_server_down string, shows it as a 500 error on a match,
                                // and shows the generic error otherwise.
                                AlertDialogCustom.dismissDialog(LoginActivity.this);
                                if (VolleyCallText.equals(getResources().getString(R.string.generic_server_down)))
                                    runOnUiThread(() -> {
                                        Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.error_500), VolleyCallText, "MESSAGE_ERROR_TYPE");
                                    });
                                else
                                    runOnUiThread(() -> {
                                        Utils.showAlertDialog(LoginActivity.this, getString(R.string.error), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                    });
                            }
                        }
                    } else {
                        // This is reached when the exception text is empty or the literal null,
                        // and it is reported as a server that did not respond.
                        if (isDestroyed()) {

                        } else {
                            AlertDialogCustom.dismissDialog(LoginActivity.this);
                            runOnUiThread(() -> {
                                Utils.showAlertDialog(LoginActivity.this, "Server Error", getString(R.string.Seems_like_Serve_is_not_Responding), "MESSAGE_ERROR_TYPE");
                            });
                        }
                    }
                }

                // Branches first on HTTP status. With 200 OK, the body is read and checked for
                // redirect text, a database failure, an access-denied object, emptiness, and
                // finally the JSON status field. Any other code closes the body and is mapped to a
                // retry or a dialog.
                @Override
                public void onResponse(Response response) {

                    String company = "";

                    Log.e("Dev==>", "Login RESPONSE = " + response.toString());
                    if (!response.toString().isEmpty()) {
                        // Both the 200 code and the exact reason phrase OK are required; a 200
                        // with any other reason phrase goes to the error branch.
                        if ((response.code() == 200) && (response.message().equals("OK"))) {
                            // check the "data" status code
                            try {
                                // An OkHttp response body can be read only once, so it is kept in
                                // this local and used by every check that follows.
                                String body = response.body().string();
                                // Retries over https only when the server answers Redirected URL
                                // and the current URL is plain http. The progress dialog is closed
                                // first because the retried HttpLoginCall opens a new one.
                                if (body.trim().equals("Redirected URL") && adjustedURL.startsWith("http://")) {
                                    // retry the login over https
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    runOnUiThread(() -> {
                                        String url = adjustedURL.replace("http://", "https://");
                                        HttpLoginCall(url);
                                    });
                                } else {

                                    // A body starting with Database failure is shown under a 401
                                    // title with the generic server-down message, and processing
                                    // stops here.
                                    if (body.trim().startsWith("Database failure")) {

                                        if (isDestroyed()) {

                                        } else {
                                            runOnUiThread(() -> {
                                                AlertDialogCustom.dismissDialog(LoginActivity.this);
                                                Utils.showAlertDialog(LoginActivity.this, "Error 401", getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                                            });
                                        }
                                        return;
                                    }

                                    // Matches the raw start of a JSON object whose name is Access
                                    // Denied, without parsing it, and shows a permission toast.
                                    if (body.startsWith("{\"name\":\"Access Denied\"")) {
                                        runOnUiThread(() -> {
                                            AlertDialogCustom.dismissDialog(LoginActivity.this);
                                            ToastMsgCustom.ShowErrorMsg(LoginActivity.this, R.string.permission_denied);
                                        });
                                        return;
                                    }

                                    // An empty body or the literal null is reported as a server
                                    // that did not respond, before any JSON parsing is attempted.
                                    if (body.equals("") || body.equals("null")) {
                                        AlertDialogCustom.dismissDialog(LoginActivity.this);
                                        runOnUiThread(() -> {
                                            Utils.showAlertDialog(LoginActivity.this, getString(R.string.Server_Error), getString(R.string.Seems_like_Serve_is_not_Responding), "MESSAGE_ERROR_TYPE");
                                        });
                                    } else {
                                        try {

                                            AlertDialogCustom.dismissDialog(LoginActivity.this);
                                            // Parsing failures on this body are handled by the
                                            // JSONException catch further down, which shows
                                            // catch_error.
                                            JSONObject Login_Data = new JSONObject(body);
                                            Log.e("Dev==>", "Login_Data status = " + Login_Data.opt("status"));
                                            HashMap<String, String> data_map = new HashMap<>();

                                            // org.json stores integer literals as Integer, so
                                            // equals(200) matches a numeric 200 only. A string
                                            // status "200" would fall to the final else, while the
                                            // 5001 branch below compares against a string.
                                            if (Login_Data.get("status").equals(200)) {
                                                //Login succeeded

                                                myPreference.saveData("LOGIN_URL", adjustedURL);
                                                // The password is kept only if REMEMBER_ME is on;
                                                // loginClick saved that flag right after queuing
                                                // this request.
                                                myPreference.saveData("LOGIN_PASSWORD", myPreference.getBooleanData("REMEMBER_ME") ? PASS : "");
                                                JSONObject userData = Login_Data.getJSONObject("data");

                                                // Populate data map with the values
                                                Iterator iterator = userData.keys();
                                                // Each value in the data object is copied as text;
                                                // getString turns numbers, booleans and nested
                                                // objects into strings, so dashboard_configuration
                                                // reaches Utility.getUserDashboard as JSON text.
                                                while (iterator.hasNext()) {
                                                    String key = (String) iterator.next();
                                                    data_map.put(key, userData.getString(key));
                                                }

                                                try {
                                                    // The phone, email and call-log sync time from the
                                                    // previous login are removed first, so an account
                                                    // missing these fields does not inherit the old
                                                    // values.
                                                    myPreference.removeSharedPreference("LOGIN_PHONE_MOBILE");
                                                    myPreference.removeSharedPreference("LOGIN_EMAIL");
                                                    myPreference.removeSharedPreference("CALLLOGGED_SYNC_TIME");

                                                    // Each profile field falls back to an empty string
                                                    // when its key is missing, so later screens read ""
                                                    // rather than a value left from an earlier user.
                                                    myPreference.saveData("LOGIN_USER_ID", data_map.containsKey("id") ? data_map.get("id") : "");
                                                    myPreference.saveData("LOGIN_FNAME", data_map.containsKey("first_name") ? data_map.get("first_name") : "");
                                                    myPreference.saveData("LOGIN_LNAME", data_map.containsKey("last_name") ? data_map.get("last_name") : "");
                                                    myPreference.saveData("LOGIN_FULL_NAME", data_map.containsKey("name") ? data_map.get("name") : "");
                                                    myPreference.saveData("LOGIN_EMAIL", data_map.containsKey("email") ? data_map.get("email") : "");
                                                    myPreference.saveData("status", data_map.containsKey("status") ? data_map.get("status") : "");


                                                    String user_type = data_map.containsKey("user_type") ? data_map.get("user_type") : "";
                                                    boolean isAdmin;
                                                    // Only the exact user_type Administrator gives
                                                    // IS_USER_ADMIN "1"; any other value, including a
                                                    // missing key, gives "0".
                                                    if ("Administrator".equals(user_type))
                                                        isAdmin = true;
                                                    else
                                                        isAdmin = false;
                                                    if (isAdmin) {
                                                        myPreference.saveData("IS_USER_ADMIN", "1");
                                                    } else {
                                                        myPreference.saveData("IS_USER_ADMIN", "0");
                                                    }

                                                    myPreference.saveData("LOGIN_BRANCH", data_map.containsKey("branch") ? data_map.get("branch") : "");
                                                    myPreference.saveData("LOGIN_DESIGNATION", data_map.containsKey("designation") ? data_map.get("designation") : "");
                                                    myPreference.saveData("LOGIN_DEPARTMENT", data_map.containsKey("department") ? data_map.get("department") : "");
                                                    myPreference.saveData("LOGIN_BIRTH_DATE", data_map.containsKey("birth_date") ? data_map.get("birth_date") : "");
                                                    myPreference.saveData("LOGIN_ANNIVERSARY", data_map.containsKey("anniversary") ? data_map.get("anniversary") : "");
                                                    // When the server omits them, the default team is a
                                                    // one-element JSON array and the check-in modules
                                                    // default to a fixed list of eight module names.
                                                    myPreference.saveData("USER_DEFAULT_TEAM", data_map.containsKey("default_team") ? data_map.get("default_team") : "[\"1\"]");
                                                    myPreference.saveData("CHECKIN_MODULES", data_map.containsKey("checkin_modules") ? data_map.get("checkin_modules") : "[\"Account\",\"Contact\",\"Lead\",\"Ticket\",\"Task\",\"Opportunity\",\"ProjectTask\",\"Project\"]");

                                                    // If the data has no token key, null is stored as
                                                    // LOGIN_TOKEN, and getMobileModules then builds its
                                                    // Bearer header from that stored value.
                                                    String u_token = data_map.get("token");
                                                    User_token = u_token;
                                                    myPreference.saveData("LOGIN_TOKEN", User_token);
                                                    myPreference.saveData("SITE_URL", adjustedURL);

                                                    myPreference.saveData("de_duplication_modules", data_map.containsKey("de_duplication_modules") ? data_map.get("de_duplication_modules") : "");

                                                    boolean isAutoCallLoggingPermitted = false;
                                                    try {
                                                        // auto_call_log must be exactly "1"; anything else,
                                                        // or a missing key, leaves auto call logging off.
                                                        isAutoCallLoggingPermitted = (data_map.containsKey("auto_call_log") ? data_map.get("auto_call_log") : "0").equals("1");
                                                    } catch (Exception e) {
                                                    }
                                                    myPreference.saveBooleanData("AUTO_CALL_LOGGING_ENABLED", isAutoCallLoggingPermitted);
                                                    // Both flags default to true when their keys are
                                                    // absent. So a server that omits demo_crm is treated
                                                    // as a demo CRM, and a server that sends demo_crm
                                                    // false is not.
                                                    myPreference.saveBooleanData("IS_DEMO_CRM", !userData.has("demo_crm") || userData.getBoolean("demo_crm") ? true : false);
                                                    myPreference.saveBooleanData("tally_configured", !userData.has("tally_configured") || userData.getBoolean("tally_configured") ? true : false);

                                                    try {
                                                        // A non-empty synapse_call_enabled switches synapse
                                                        // calling on and stores its services in bracket
                                                        // form. For example, a,b becomes [a, b] through
                                                        // List.toString, and a single a becomes [a]. An
                                                        // empty or missing value switches it off and clears
                                                        // the service list.
                                                        String synapse_call_enable = data_map.containsKey("synapse_call_enabled") ? data_map.get("synapse_call_enabled") : "";
                                                        if (!synapse_call_enable.equals("")) {
                                                            myPreference.saveBooleanData("IS_SYNAPSE_CALLING_ENABLED", true);
                                                            if (synapse_call_enable.contains(",")) {
                                                                List<String> service_type = Arrays.asList(synapse_call_enable.split(","));
                                                                myPreference.saveData("CALLING_SERVICES_TYPE", String.valueOf(service_type));
                                                            } else
                                                                myPreference.saveData("CALLING_SERVICES_TYPE", "[" + synapse_call_enable + "]");
                                                        } else {
                                                            myPreference.saveBooleanData("IS_SYNAPSE_CALLING_ENABLED", false);
                                                            myPreference.saveData("CALLING_SERVICES_TYPE", "");
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                    try {
                                                        // When device calling is disabled, the three
                                                        // call-log and suggestion switches are turned off
                                                        // too. If reading the flag throws, device calling is
                                                        // assumed enabled.
                                                        boolean isDeviceCallingEnabled = (data_map.containsKey("device_call_enable") ? data_map.get("device_call_enable") : "0").equals("1");
                                                        myPreference.saveBooleanData("IS_DEVICE_CALLING_ENABLED", isDeviceCallingEnabled);
                                                        if (!isDeviceCallingEnabled) {
                                                            myPreference.saveBooleanData("CALL_LOG", false);
                                                            myPreference.saveBooleanData("CALL_LOG_AUTO", false);
                                                            myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", false);
                                                        }
                                                    } catch (Exception e) {
                                                        myPreference.saveBooleanData("IS_DEVICE_CALLING_ENABLED", true);
                                                    }
                                                    // Auto call logging, when permitted, switches
                                                    // CALL_LOG and CALL_LOG_AUTO back on. It runs after
                                                    // the device-calling block, so it overrides the
                                                    // false values that block may have written.
                                                    if (myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED")) {
                                                        myPreference.saveBooleanData("CALL_LOG", true);
                                                        myPreference.saveBooleanData("CALL_LOG_AUTO", true);
                                                    }

                                                    if (userData.has("user_preference")) {
                                                        JSONObject preferenceData = userData.getJSONObject("user_preference");
                                                        // Preference fields fall back to fixed defaults:
                                                        // currency 1, two significant digits, display
                                                        // currency 2, language en and timezone Asia/Kolkata.
                                                        myPreference.saveData("LOGIN_CURRENCY", preferenceData.has("currency") ? preferenceData.getString("currency") : "1");
                                                        myPreference.saveData("LOGIN_CURRENCY_SIGNIFICANT_DIGITS", preferenceData.has("currency_significant_digits") ? preferenceData.getString("currency_significant_digits") : "2");
                                                        myPreference.saveData("LOGIN_DISPLAY_CURRENCY", preferenceData.has("display_currency") ? preferenceData.getString("display_currency") : "2");
                                                        myPreference.saveData("LOGIN_LANGUAGE", preferenceData.has("language") ? preferenceData.getString("language") : "en");
                                                        myPreference.saveData("LOGIN_TIMEZONE", preferenceData.has("timezone") ? preferenceData.getString("timezone") : "Asia/Kolkata");
                                                        // The server's formats are PHP-style pattern
                                                        // strings. If a format is present but empty, the
                                                        // fallback pair d/m/Y and h:i A is applied through
                                                        // Utility.TimeDateFormat.
                                                        String timeFormat = preferenceData.has("time_format") ? preferenceData.getString("time_format") : "h:i A";
                                                        String dateFormat = preferenceData.has("date_format") ? preferenceData.getString("date_format") : "d/m/Y";
                                                        myPreference.saveData("LOGIN_CRM_TIME_FORMAT", timeFormat);
                                                        myPreference.saveData("LOGIN_CRM_DATE_FORMAT", dateFormat);
                                                        // Saved date-filter results are removed when new
                                                        // formats are applied, because they were stored in
                                                        // the previous format.
                                                        if (!dateFormat.isEmpty() && !timeFormat.isEmpty()) {
                                                            Utility.TimeDateFormat(dateFormat, timeFormat, LoginActivity.this);
                                                            myPreference.removeSharedPreference("DATE_CUSTOM_START_DATE_RESULT");
                                                            myPreference.removeSharedPreference("DATE_CUSTOM_END_DATE_RESULT");
                                                            myPreference.removeSharedPreference("SELECTED_DATE_FILTER_RESULT");
                                                            myPreference.removeSharedPreference("SELECTED_DATE_FILTER_PERIODIC");
                                                            myPreference.removeSharedPreference("DATE_CUSTOM_START_DATE_PERIODIC");
                                                            myPreference.removeSharedPreference("DATE_CUSTOM_END_DATE_PERIODIC");
                                                        } else {
                                                            Utility.TimeDateFormat("d/m/Y", "h:i A", LoginActivity.this);
                                                        }
                                                        String blacklist = preferenceData.has("blacklist") ? preferenceData.getString("blacklist") : "";
                                                        String whitelist = preferenceData.has("whitelist") ? preferenceData.getString("whitelist") : "";
                                                        // Clear the block list table
                                                        if (db.numberOfRows("block_list_table") > 0)
                                                            db.deleteTable("block_list_table");


                                                        // Splitting on commas with surrounding spaces turns
                                                        // "a , b,c" into [a, b, c]. An empty list string
                                                        // still gives a single empty element, which is
                                                        // passed to saveBlackWhiteList as it is.
                                                        List<String> Black_list = new ArrayList<String>(Arrays.asList(blacklist.split("\\s*,\\s*")));
                                                        List<String> White_list = new ArrayList<String>(Arrays.asList(whitelist.split("\\s*,\\s*")));

                                                        db.saveBlackWhiteList(Black_list, White_list);
                                                        // The app tour flag defaults to true when app_tour
                                                        // is absent, in the same way as the demo and tally
                                                        // flags above.
                                                        myPreference.saveBooleanData("APP_TOUR_DISPLAY", !preferenceData.has("app_tour") || preferenceData.getBoolean("app_tour") ? true : false);
                                                    }

                                                    // Decode the Base64 email signature
                                                    try {
                                                        // The signature arrives as Base64 and is decoded to
                                                        // UTF-8 text. A missing or malformed value throws
                                                        // here, and the catch leaves LOGIN_EMAIL_SIGNATURE
                                                        // unchanged.
                                                        String encodedEmailSign = data_map.get("email_signature");
                                                        byte[] decodeEmailSign = Base64.decode(encodedEmailSign, Base64.DEFAULT);
                                                        String emailSign = new String(decodeEmailSign, StandardCharsets.UTF_8);
                                                        myPreference.saveData("LOGIN_EMAIL_SIGNATURE", emailSign);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    //Geofencing
                                                    boolean isGeofencingEnable = false;
                                                    try {
                                                        // Geofencing is on only for the exact value "1".
                                                        // Radius, title, message and module list are stored
                                                        // as text, with empty strings when missing.
                                                        isGeofencingEnable = (data_map.containsKey("geofencing_enable") ?
                                                                data_map.get("geofencing_enable") : "0").equals("1");
                                                    } catch (Exception e) {
                                                    }
                                                    myPreference.saveBooleanData("IS_GEOFENCING_ENABLED", isGeofencingEnable);

                                                    String geofence_radius = data_map.containsKey("geofence_radius") ?
                                                            data_map.get("geofence_radius") : "";
                                                    myPreference.saveData("GEOFENCING_RADIUS", geofence_radius);

                                                    String geofence_title = data_map.containsKey("geofence_title") ?
                                                            data_map.get("geofence_title") : "";
                                                    myPreference.saveData("GEOFENCING_ERROR_TITLE", geofence_title);

                                                    String geofence_message = data_map.containsKey("geofence_message") ?
                                                            data_map.get("geofence_message") : "";
                                                    myPreference.saveData("GEOFENCING_ERROR_MESSAGE", geofence_message);

                                                    String geofence_modules = data_map.containsKey("geofence_modules") ?
                                                            data_map.get("geofence_modules") : "";
                                                    myPreference.saveData("GEOFENCING_MODULES", geofence_modules);

                                                    // Both mask settings are cleared first, so they keep
                                                    // a value only if this response carries a non-empty
                                                    // masking object.
                                                    myPreference.saveData("MASK_PHONE_NUMBER", "");
                                                    myPreference.saveData("MASK_EMAIL_ADDRESS", "");

                                                    // The OTP config is saved only when the value is a
                                                    // non-empty JSON object. loginClick cleared
                                                    // OTP_VERIFICATION_CONFIG on an account change;
                                                    // otherwise a value from the previous login on the
                                                    // same account and server remains.
                                                    if (userData.has("OTP Authentication") && userData.get("OTP Authentication") instanceof JSONObject) {

                                                        JSONObject otp_auth = userData.getJSONObject("OTP Authentication");
                                                        Log.e("Dev==>", " OTPAuthentication = " + otp_auth);
                                                        if (otp_auth.length() > 0)
                                                            myPreference.saveData("OTP_VERIFICATION_CONFIG", String.valueOf(otp_auth));
                                                    }

                                                    // Phone and email masking are read separately, and
                                                    // each is stored as JSON text only if it is a
                                                    // non-empty object.
                                                    if (userData.has("masking") && userData.get("masking") instanceof JSONObject) {
                                                        JSONObject mask_data = userData.getJSONObject("masking");

                                                        if (mask_data.has("masking_phone") && mask_data.get("masking_phone") instanceof JSONObject) {
                                                            JSONObject masking_phone = mask_data.getJSONObject("masking_phone");
                                                            if (masking_phone.length() > 0) {
                                                                myPreference.saveData("MASK_PHONE_NUMBER", String.valueOf(masking_phone));
                                                            }
                                                        }

                                                        if (mask_data.has("masking_email") && mask_data.get("masking_email") instanceof JSONObject) {
                                                            JSONObject masking_email = mask_data.getJSONObject("masking_email");
                                                            if (masking_email.length() > 0) {
                                                                myPreference.saveData("MASK_EMAIL_ADDRESS", String.valueOf(masking_email));
                                                            }
                                                        }
                                                    }

                                                    if (userData.has("hiddenPhone")) {
                                                        try {
                                                            JSONArray userPhoneArray = userData.getJSONArray("hiddenPhone");
                                                            for (int i = 0; i < userPhoneArray.length(); i++) {
                                                                JSONObject phoneObject = userPhoneArray.getJSONObject(i);
                                                                // Each hiddenPhone entry whose primary flag
                                                                // Utils.IntToBoolean accepts overwrites
                                                                // LOGIN_PHONE_MOBILE, so with several primary
                                                                // entries the last one wins.
                                                                if (Utils.IntToBoolean(phoneObject.has("primary") ? phoneObject.getString("primary") : "0")) {
                                                                    String phoneNumber = phoneObject.has("phone_number") ? phoneObject.getString("phone_number") : "";
                                                                    myPreference.saveData("LOGIN_PHONE_MOBILE", phoneNumber);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        // Without a hiddenPhone array, the mobile number
                                                        // comes from phone_primary, or an empty string if it
                                                        // is missing.
                                                        myPreference.saveData("LOGIN_PHONE_MOBILE", data_map.containsKey("phone_primary") ? data_map.get("phone_primary") : "");
                                                    }
                                                    // The dashboard configuration is passed on only when
                                                    // present and non-empty.
                                                    if (data_map.containsKey("dashboard_configuration"))
                                                        company = data_map.get("dashboard_configuration");
                                                    if (company != null && !company.isEmpty()) {
                                                        Utility.getUserDashboard(LoginActivity.this, data_map.get("dashboard_configuration"), false);
                                                    }
                                                } catch (Exception e) {
                                                    // An exception in this block stops writing any later
                                                    // preferences, but the flow still continues to
                                                    // getMobileModules below.
                                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                                    e.printStackTrace();
                                                }

                                                AlertDialogCustom.dismissDialog(LoginActivity.this);
                                                // The module sync starts only after a status-200
                                                // login. It reads LOGIN_URL and LOGIN_TOKEN, which
                                                // were written above.
                                                getMobileModules();

                                            } else if (Login_Data.get("status").equals(401)) {

                                                // A 401 status shows its error_message. If
                                                // error_message is absent, nothing is shown, but the
                                                // progress dialog was already closed before parsing.
                                                if (Login_Data.has("error_message")) {
                                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                                    runOnUiThread(() -> {

                                                        try {
                                                            Utils.showAlertDialog(LoginActivity.this, String.valueOf(Login_Data.get("status")), Login_Data.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                                }

                                            } else if (Login_Data.get("status").equals("5001")) {
                                                // The string status 5001 asks for phone-state
                                                // permission when it is missing. If the permission
                                                // is already granted, the server's name and
                                                // description are shown instead.
                                                AlertDialogCustom.dismissDialog(LoginActivity.this);
                                                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                                    // Show dialog box
                                                    runOnUiThread(() -> {
                                                        try {
                                                            // The server's name is used as the dialog title.
                                                            // Pressing the button requests READ_PHONE_STATE with
                                                            // code 5 if it is still not granted, and then closes
                                                            // the dialog.
                                                            AlertDialogCustom.showErrorDialog(LoginActivity.this, Login_Data.getString("name"), "Please provide Phone permission to fetch IMEI number of your device for getting Logged in Latitude Application", false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                                                                @Override
                                                                public void positiveClickListener() {
                                                                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                                                        // permissions

                                                                        if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                                                                            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                                                                        } else {
                                                                            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
                                                                        }
                                                                    }
                                                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                                                }
                                                            });
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });

                                                    return;
                                                }

                                                // Reached only when phone-state permission is
                                                // already granted.
                                                runOnUiThread(() -> {
                                                    try {
                                                        Utils.showAlertDialog(LoginActivity.this, Login_Data.getString("name"), Login_Data.getString("description"), "MESSAGE_ERROR_TYPE");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                });

                                            } else {
                                                // For any other status, the server's name and
                                                // description are shown when name exists. A missing
                                                // description throws, and that lands in the
                                                // server_not_responding fallback.
                                                runOnUiThread(() -> {
                                                    try {
                                                        if (Login_Data.has("name")) {
                                                            Utils.showAlertDialog(LoginActivity.this, Login_Data.getString("name"), Login_Data.getString("description"), "MESSAGE_ERROR_TYPE");
                                                        } else {
                                                            Utils.showAlertDialog(LoginActivity.this, "", getString(R.string.server_not_responding), "MESSAGE_WARNING_TYPE");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Utils.showAlertDialog(LoginActivity.this, "", getString(R.string.server_not_responding), "MESSAGE_WARNING_TYPE");
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            // Invalid JSON in a 200 OK body closes the progress
                                            // dialog and shows catch_error.
                                            runOnUiThread(() -> {
                                                AlertDialogCustom.dismissDialog(LoginActivity.this);
                                                Utils.showAlertDialog(LoginActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                            });
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any other exception while handling the body, such as a failure
                                // reading it, is written with a timestamp to the app log file
                                // through Logger before the error dialog appears.
                                runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    Logger.addRecordToLog(LoginActivity.this, Calendar.getInstance().getTime() + "Login Exception : " + e.getMessage() + "\r\n");
                                    Utils.showAlertDialog(LoginActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                });
                            }
                        } else { // is not 200 OK
                            try {
                                // The unread body is closed here so the connection is released,
                                // since these branches do not read it.
                                response.body().close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            AlertDialogCustom.dismissDialog(LoginActivity.this);

                            // A 405 Method Not Allowed on a plain http URL is retried once over
                            // https; the https attempt cannot take this branch again.
                            if ((response.code() == 405) && (response.message().contains("Method Not Allowed")) && adjustedURL.startsWith("http://")) {
                                runOnUiThread(() -> {
                                    String url = adjustedURL.replace("http://", "https://");
                                    HttpLoginCall(url);
                                });
                            } else if ((response.code() == 500) && (response.message().contains(getString(R.string.server_Error)))) {
                                // Checks both the 500 code and that the reason phrase contains the
                                // server_Error string; a 500 with another phrase falls to the last
                                // branch.
                                runOnUiThread(() -> {
                                    Utils.showAlertDialog(LoginActivity.this, getString(R.string.server_Error), getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                                });
                            } else if ((response.code() == 401) && (response.message().contains("Unauthorized"))) {
                                // HTTP-level 401 Unauthorized is reported as wrong credentials,
                                // unlike the 401 status carried inside a JSON body, which shows
                                // the server's own message.
                                runOnUiThread(() -> {
                                    Utils.showAlertDialog(LoginActivity.this, getString(R.string.Invalid_Login_Credentials), getString(R.string.check_username_password), "MESSAGE_ERROR_TYPE");
                                });
                            } else if ((response.code() == 403) || (response.code() == 404) || (response.message().contains("Not Found"))) {
                                // A 403 or 404, or any reason phrase containing Not Found, is
                                // treated as a wrong CRM URL.
                                runOnUiThread(() -> {
                                    Utils.showAlertDialog(LoginActivity.this, "Wrong URL", "Please check your CRM Url", "MESSAGE_WARNING_TYPE");
                                });
                            }
                            else {
                                runOnUiThread(() -> {
                                    Utils.showAlertDialog(LoginActivity.this, getString(R.string.Server_Error), getString(R.string.Seems_like_Serve_is_not_Responding), "MESSAGE_ERROR_TYPE");
                                });
                            }
                        }
                    } else {
                        // Unlike the other branches, this one does not dismiss the progress dialog
                        // before showing its error.
                        runOnUiThread(() -> Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE"));
                    }
                }
            });
        else {
            // Reached when the network disappeared between validation and sending; a plain call
            // with no OkHttp work queued.
            if (isDestroyed()) {

            } else {
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                    Utils.showAlertDialog(LoginActivity.this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE");
                });
            }
        }
    }

    /**
     * Posts to module-list with the stored token. On status 200 without an error it replaces the
     * module_list table, saves layouts, then calls callAbutUs and possibly the phone-book sync.
     * Volley delivers both callbacks on the main thread.
     */
    public void getMobileModules() {
        // Wrapped in runOnUiThread because this method is called from the OkHttp success callback,
        // which runs on a background thread.
        runOnUiThread(() -> AlertDialogCustom.showProgressDialog(LoginActivity.this, "Sync Layouts ...", false));
        // The base URL comes from the preference saved moments earlier by the login success
        // branch, not from the text field.
        String module_list_url = myPreference.getData("LOGIN_URL") + "/api/v1/module-list";

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                module_list_url, response -> {

            module_list = new StringBuilder();
            // Cached files are deleted when the response arrives, before it is parsed, so the old
            // layout data is gone even if parsing fails.
            Background.deleteCache(this);
            Log.e("MobileModules", " Resp = " + response);

            try {
                if (!(response == null || response.isEmpty())) {

                    JSONObject jsonObject = new JSONObject(response);

                    // The same Integer comparison as in the login response applies, so a string
                    // "200" status matches neither branch and nothing is shown.
                    if (jsonObject.get("status").equals(200)) {

                        if (jsonObject.has("error_message")) {
                            runOnUiThread(() -> {
                                try {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            // optJSONArray returns null when module_list is missing or not an
                            // array. In that case the existing table is kept and the layout save
                            // still runs.
                            JSONArray moduleNameArray = jsonObject.optJSONArray("module_list");

                            if (moduleNameArray != null) {
                                if (db.numberOfRows("module_list") > 0)
                                    db.deleteTable("module_list");

                                // A stored selection count means global search was configured
                                // against the old module list, so its four keys are removed
                                // together to keep them consistent with the new modules.
                                String moduleSelectedCout = myPreference.getData("global_search_module_selected_Count");
                                if (moduleSelectedCout !=null && !moduleSelectedCout.isEmpty()) {
                                    myPreference.removeSharedPreference("global_search_module_key");
                                    myPreference.removeSharedPreference("global_search_module_title");
                                    myPreference.removeSharedPreference("global_search_selected_module");
                                    myPreference.removeSharedPreference("global_search_module_selected_Count");
                                }
                                db.insertModuleListLayout(moduleNameArray);
                            }

                            myPreference.saveData("module_list", module_list.toString());

                            myPreference.saveData("fromForNotification", "Not_show");
                            // The Login argument identifies the caller to SyncMobileLayouts; this
                            // screen does not wait for the layout save to complete.
                            syncMobileLayouts.saveLayoutStructure("Login");

                            Log.e("TAG", "getMobileModules: "+myPreference.getData("crm_name"));
                            // callAbutUs runs alongside the layout save and fills in the CRM name,
                            // logo, description and password rules.
                            callAbutUs();
                            // The phone-book fetch and its daily alarm are set up only when a call
                            // module exists and the login response enabled synapse calling.
                            if (Utils.CheckIfCallModuleExists(this)
                                    && myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED"))
                                FetchPhoneBookContacts(this);

                        }
                    } else if (jsonObject.get("status").equals(401)) {
                        // A 401 shows a dialog only when its error_message equals the
                        // Unauthenticated_Request string; any other message just leaves the
                        // progress dialog open.
                        if (jsonObject.has("error_message"))
                            runOnUiThread(() -> {
                                try {
                                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                                    if (jsonObject.getString("error_message").equals(getString(R.string.Unauthenticated_Request)))
                                        Utils.showAlertDialog(LoginActivity.this, getString(R.string.invalid_Session), getString(R.string.Unauthenticated_Request_message), "MESSAGE_ERROR_TYPE");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                    }

                } else {

                    // An empty response is reported as such, and no module or layout work is done.
                    runOnUiThread(() -> {
                        AlertDialogCustom.dismissDialog(LoginActivity.this);
                        Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    });
                }
            } catch (JSONException e) {
                // Malformed JSON only closes the progress dialog, with no message to the user.
                runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                });
            }
        }, error -> {
            // Volley failures are turned into text by VolleyErrorHelper and passed on to
            // Utils.ErrorHandling.
            runOnUiThread(() -> {
                AlertDialogCustom.dismissDialog(LoginActivity.this);
                Utils.ErrorHandling(LoginActivity.this, VolleyErrorHelper.getMessage(error, LoginActivity.this));
            });

        }) {

            // A LinkedHashMap keeps the header order: content type, accept, then authorization.
            // Only the key set is logged, so the token does not appear in the log.
            @Override
            public Map<String, String> getHeaders() {

                // Read each time headers are built, so the request uses the token stored at login
                // rather than one captured when this method started.
                String auth = "Bearer " + myPreference.getData("LOGIN_TOKEN");

                Map<String, String> params = new LinkedHashMap<>();

                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("Authorization", auth);
                String dbParams = new GsonBuilder().disableHtmlEscaping().create().toJson(params);
                Log.e("MobileModules", "getHeaders Req =  " + params.keySet());

                return params;
            }

        };
        // Allows a 90-second timeout, one retry and a backoff multiplier of 1.0, so the retry also
        // waits 90 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

        // The queue is created on first use and then reused by later logins on any instance of
        // this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        requestQueue.add(strReq);
        // The tag is set after the request has been added; Volley reads tags only when cancelling,
        // so the order does not matter here.
        strReq.setTag("Login");
    }


    /**
     * Fetches CRM branding and password rules for SITE_URL. Errors are ignored, and status 200
     * with an error_message, or a 401, clears the three branding keys.
     */
    private void callAbutUs() {

        aboutUs.about_us(myPreference.getData("SITE_URL"), new AboutUs.VolleyResponseListener() {
             @Override
             public void onError(String message, VolleyError error) {

             }

             @Override
             public void onResponse(String response) {

                 // An empty response shows an error dialog, while a Volley error through onError
                 // shows nothing.
                 if (!(response == null || response.isEmpty())) {
                     try {
                         JSONObject jsonObject = new JSONObject(response);

                         // String.valueOf writes a missing-but-null value as the text null rather
                         // than an empty string. A missing key, though, throws from get and leads
                         // to the catch_error dialog.
                         if (jsonObject.get("status").equals(200)) {
                             if (jsonObject.has("error_message")) {
                                 myPreference.saveData("crm_name", "");
                                 myPreference.saveData("crm-logo", "");
                                 myPreference.saveData("crm_description", "");
                             } else {
                                 myPreference.saveData("crm_name", String.valueOf(jsonObject.get("crm_name")));
                                 myPreference.saveData("crm-logo", String.valueOf(jsonObject.get("crm_logo")));
                                 myPreference.saveData("crm_description", String.valueOf(jsonObject.get("crm_description")));

                                 if (jsonObject.has("password_requirement")){
                                     JSONObject password_requirement = jsonObject.getJSONObject("password_requirement");

                                     // Defaults apply per missing key: minimum length 1, maximum
                                     // length 5, and 0 for each character-class rule. Keys are
                                     // stored under the same names the server uses.
                                     myPreference.saveDataInt("minimum_length", password_requirement.optInt("minimum_length", 1));
                                     myPreference.saveDataInt("maxmimum_length", password_requirement.optInt("maxmimum_length", 5));
                                     myPreference.saveDataInt("contain_one_upper_case", password_requirement.optInt("contain_one_upper_case", 0));
                                     myPreference.saveDataInt("contain_one_lower_case", password_requirement.optInt("contain_one_lower_case", 0));
                                     // The cointain_ spelling is checked first and the contain_
                                     // spelling used otherwise. For example,
                                     // {"contain_one_number":1} has no cointain_one_number, so
                                     // optInt on contain_one_number gives 1.
                                     myPreference.saveDataInt("contain_one_special_character", password_requirement.has("cointain_one_special_character")?password_requirement.optInt("cointain_one_special_character", 0):password_requirement.optInt("contain_one_special_character", 0));
                                     myPreference.saveDataInt("contain_one_number", password_requirement.has("cointain_one_number")?password_requirement.optInt("cointain_one_number", 0):password_requirement.optInt("contain_one_number", 0));

                                 }
                             }
                         } else if (jsonObject.get("status").equals(401)) {
                             myPreference.saveData("crm_name", "");
                             myPreference.saveData("crm-logo", "");
                             myPreference.saveData("crm_description", "");
                         }
                     } catch (JSONException e) {
                         // Shown directly without runOnUiThread, relying on AboutUs to call back
                         // on the main thread.
                         Utils.showAlertDialog(LoginActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                         e.printStackTrace();
                     }

                 } else {
                         Utils.showAlertDialog(LoginActivity.this,getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                     }

             }
         }
         );
     }

    private void forgotPassword(String str_username, String str_email, String str_url, android.app.AlertDialog alertDialog3) {
        ForgotPassword forgotPassword = ForgotPassword.getInstance(this);

        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait));

        HashMap<String, String> forgot_pass_map = new HashMap<>();
        // The request always names the User module and carries the email and username from the
        // dialog.
        forgot_pass_map.put("module_name", "User");
        forgot_pass_map.put("email", str_email);
        forgot_pass_map.put("user_name", str_username);

        String adjustedURL;
        if (!str_url.startsWith("http")) {
            adjustedURL = "https://" + str_url;
        } else {
            adjustedURL = str_url;
        }
        if (adjustedURL.endsWith("/")) {
            adjustedURL = adjustedURL.substring(0, adjustedURL.length() - 1);
        }

        String finalURL = adjustedURL;
        // finalURL is an effectively-final copy of adjustedURL so the anonymous listener can build
        // the https retry from it.
        forgotPassword.forgot_password(adjustedURL, forgot_pass_map, new ForgotPassword.VolleyResponseListener() {
            @Override
            public void onError(String message, VolleyError error) {

                // DNS failures and TLS errors are shown as a wrong URL. The other checks call
                // error.toString(), so they assume onError receives a non-null error.
                if (String.valueOf(error).endsWith("No address associated with hostname") || error.toString().contains("javax.net.ssl.SSLHandshakeException") || error.toString().contains("javax.net.ssl.SSLPeerUnverifiedException")) {
                    Utils.showAlertDialog(LoginActivity.this, "Wrong URL", "Please check your URL", "MESSAGE_WARNING_TYPE");
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                } else if (message.equals("Redirected URL")) {
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                    String url = finalURL.replace("http://", "https://");
                    forgotPassword(str_username, str_email, url, alertDialog3);
                } else {
                    // Other errors are passed on to Utils.ErrorHandling using the message text
                    // provided by ForgotPassword.
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                    Utils.ErrorHandling(LoginActivity.this, message);
                }
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        // The integer comparison works as in the login handler. Status 200 without
                        // an error_message closes the reset dialog and shows the server's message
                        // in a snackbar.
                        if (jsonobject.get("status").equals(200)) {

                            // When the server returns status 200 with an error_message, the reset
                            // dialog stays open so the user can correct the input.
                            if (jsonobject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(LoginActivity.this);
                                Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.warning), jsonobject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                // The keyboard is hidden before the dialog is dismissed, while the
                                // dialog's field still holds focus.
                                hideKeyboard();
                                alertDialog3.dismiss();
                                Utils.Call_Snackbar(LoginActivity.this, findViewById(android.R.id.content), (jsonobject.getString("message")));

                            }
                            AlertDialogCustom.dismissDialog(LoginActivity.this);
                        } else if (jsonobject.get("status").equals(401)) {
                            // A 401 shows a dialog only for the Unauthenticated_Request message,
                            // and the reset dialog stays open.
                            if (jsonobject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(LoginActivity.this);
                                if (jsonobject.get("error_message").equals(getString(R.string.Unauthenticated_Request)))
                                    Utils.showAlertDialog(LoginActivity.this, getString(R.string.invalid_Session), getString(R.string.Unauthenticated_Request_message), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            // Any other status closes the reset dialog and shows the status value
                            // as the alert title with a generic error.
                            alertDialog3.dismiss();
                            AlertDialogCustom.dismissDialog(LoginActivity.this);
                            Utils.showAlertDialog(LoginActivity.this, String.valueOf(jsonobject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing message key closes the reset dialog and shows
                        // catch_error.
                        alertDialog3.dismiss();
                        AlertDialogCustom.dismissDialog(LoginActivity.this);
                        e.printStackTrace();
                        Utils.showAlertDialog(LoginActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    // An empty response also closes the reset dialog, unlike the error_message
                    // cases above.
                    alertDialog3.dismiss();
                    AlertDialogCustom.dismissDialog(LoginActivity.this);
                    Utils.showAlertDialog(LoginActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Does nothing once the activity is finishing or destroyed, since its window is no longer
     * usable.
     */
    private void hideKeyboard() {
        try {
            if (isDestroyed() || isFinishing()) {

            } else {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus may return null when no view has focus; the resulting exception
                // is caught and printed below.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stopping the screen, for example when the next screen opens, closes any progress dialog and
     * cancels queued Volley requests tagged with this activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AlertDialogCustom.dismissDialog(this);
        // The queue is static and may still be null if getMobileModules never ran.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    /**
     * finishAffinity closes every activity in this task, so going back from login leaves the app
     * instead of returning to a screen that needs a session.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(this);
        finishAffinity();
    }
    /**
     * Background job that reloads the local contacts table from the device phone book.
     */
    private class ContactAsyncTask extends AsyncTaskCoroutine<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            // The table is dropped only when it has rows, before Utils.getAllContactsFromPhoneBook
            // loads the phone book again.
            if (dbHandler.getContactCount() > 0)
                dbHandler.deleteTable("contacts");
            // The activity is passed as the context, so the job depends on this instance while it
            // runs.
            Utils.getAllContactsFromPhoneBook(LoginActivity.this);

            return null;
        }
    }

    /**
     * Starts an immediate contact load and schedules a one-shot alarm that fires
     * ContactsSyncingService at the next 6:00 local time.
     */
    private void FetchPhoneBookContacts(Context context) {

         // The contact load starts before the alarm is set up and is not awaited.
         new ContactAsyncTask().execute();

        // Replaces the activity's preference field with the instance for the given context, which
        // here is this activity itself.
        myPreference = MySharedPreference.getInstance(context);
        // cal holds the current moment and is the reference for deciding whether 6:00 today has
        // already passed.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Schedule the contacts sync for 6 A.M.
        Calendar calendar = Calendar.getInstance();
        // Starts from the current time and moves it to 6:00:00.000 on the same day.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // If 6:00 today is already past it moves to tomorrow. At 09:30 the alarm is set for 06:00
        // the next day; at 05:00 it stays at 06:00 today.
        if (calendar.before(cal)) {
            calendar.add(Calendar.DATE, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ContactsSyncingService.class);

        PendingIntent pendingIntent;
        // From Android S a PendingIntent must state its mutability, so FLAG_MUTABLE is used there
        // and FLAG_UPDATE_CURRENT before that. Request code 0 with the same intent class returns
        // the same PendingIntent slot each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        } else {
            pendingIntent =
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (alarmManager != null) {
            // set() schedules a single wake-up at that time rather than a repeating alarm, and a
            // later call with the same PendingIntent replaces it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
