/*
 * Hosts the app's main screen: a drawer of module entries and a content frame whose fragment is
 * swapped when the user picks an entry, follows a deep link or answers an attendance prompt.
 * onCreate copies login values from the shared preference store into fields, registers the user
 * with Intercom and Crashlytics, checks for updates and posts user and device statistics to the
 * server. The server's reply rewrites many preference keys and the local check-in table. The
 * drawer is rebuilt from the local module tables whenever it opens or closes. Permission requests
 * run as a chain (call, contacts, display over other apps), each step moving to the next from its
 * dialog or from onRequestPermissionsResult.
 */
package com.valneza.enjaycrm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.Attendance.AttendanceMain;
import com.valneza.enjaycrm.Attendance.MarkAttendanceRemainder;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.activity.create.ConvertLeadActivity;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.activity.others.RateUsDialog;
import com.valneza.enjaycrm.activity.others.UpdateAvailable;
import com.valneza.enjaycrm.activity.others.UserProfileActivity;
import com.valneza.enjaycrm.activity.settings.CallSMSSettingActivity;
import com.valneza.enjaycrm.activity.settings.ChangePasswordActivity;
import com.valneza.enjaycrm.adapter.NavigationMenuListAdapter;
import com.valneza.enjaycrm.callsync.SyncCallHistorySelectedService;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.FontCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.fragment.AboutUsFragment;
import com.valneza.enjaycrm.fragment.AutoResponderFragment;
import com.valneza.enjaycrm.fragment.DashboardFragment;
import com.valneza.enjaycrm.fragment.GlobalSearchFragment;
import com.valneza.enjaycrm.fragment.ModuleListFragment;
import com.valneza.enjaycrm.fragment.RecentlyViewedFragment;
import com.valneza.enjaycrm.fragment.SettingNewFragment;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.kotlinRoom.ImportContact;
import com.valneza.enjaycrm.model.NavigationMenuList;
import com.valneza.enjaycrm.quotation.QuotationClassRoom;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.services.SaveEmail;
import com.valneza.enjaycrm.services.ScheduleSaveUserDetails;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.BackHandledFragment;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SaveUserDetails;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Company;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackHandlerInterface so a fragment can register itself through setSelectedFragment
 * and get the first chance at the back key in onBackPressed. Many fields are filled in onCreate
 * and read later by callbacks, so the order of steps there matters: module_list and
 * menuListAdapter must exist before addItemsRunTime runs, and the login fields must be read before
 * successfulLogin and logUserCrashlytics use them.
 */
public class MainActivity extends AppCompatActivity implements BackHandledFragment.BackHandlerInterface {
    /**
     * Request codes passed to the permission helper; PERMISSION_CALL and
     * PERMISSION_CONTACT_REQUEST_CODE have their own cases in onRequestPermissionsResult. That
     * switch also has cases for Constant.PERMISSION_DISPLAYOVER and Constant.PERMISSION_CONTACT,
     * and Java rejects duplicate case labels, so those two constants must differ from 20 and 40.
     */
    public static final int PERMISSION_CALL = 20;
    public static final int PERMISSION_CAMERA = 60;
    public static final int PERMISSION_CONTACT_REQUEST_CODE = 40;
    public static final int PERMISSION_DISPLAYOVER = 70;
    /**
     * Request code that onActivityResult accepts alongside PICK_CONTACT and PICK_LEAD; for this
     * code the import type stays an empty string.
     */
    private static final int PICK_IMPORT_CONTACT_OR_LEAD = 178;
    /**
     * Request code for the flexible Play update flow started in CheckGooglePlayAppUpdate;
     * onActivityResult does not branch on it, so progress is followed through
     * installStateUpdatedListener instead.
     */
    private static final int RC_APP_UPDATE = 11;

    /**
     * Static so WhatsApp_Business_Check can use it without an instance; it is assigned at the
     * start of onCreate, so that static method works only after a MainActivity has been created in
     * this process.
     */
    public static MySharedPreference myPreference;


    /**
     * Replaced by a new adapter on each addItemsRunTime call; the search watcher and drawer
     * callbacks read this field at call time, so they act on the current adapter rather than the
     * one that existed when they were created.
     */
    public NavigationMenuListAdapter menuListAdapter;
    public FrameLayout frame;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    public ListView module_list;
    /**
     * Not final, but compared by value in onActivityResult to decide whether a picked record is
     * imported as a Contact or a Lead.
     */
    public int PICK_CONTACT = 179, PICK_LEAD = 180;
    /**
     * Backing list for the drawer; addItemsRunTime swaps in a fresh list each time, so references
     * to an older list are not updated.
     */
    public ArrayList<NavigationMenuList> arrayOfMenu = new ArrayList<>();
    /**
     * Carries the delayed email-service check and the two-second back-press reset; onStop removes
     * both, so a check still pending when the screen stops is dropped.
     */
    private final Handler handler = new Handler();
    private DBHandler dbHandler;
    private DBDynamicForm dbDynamicForm;
    ImportContact importContact;
    private NavigationView navigationView;
    /**
     * Set by the current fragment through setSelectedFragment; when non-null, its onBackPressed
     * returning true consumes the back key.
     */
    private BackHandledFragment selectedFragment;
    AskPermission askPermission;
    private String url, site_url;
    private String Session;
    private String email1;
    private String LOGIN_USERNAME;
    private String Uid;
    private String FName;
    private String LName;
    /**
     * Label of the last drawer item tapped. It marks the matching navigation menu item when the
     * drawer opens, and onRequestPermissionsResult checks it for "Import Contact" to decide
     * whether a contacts grant should open the import.
     */
    private String selectedMenuItem;
    private String LOGIN_USER_FULL_NAME;
    /**
     * True for two seconds after the first back press; a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    private String phone_work;
    /**
     * Created lazily by appUpdater; onStop cancels requests tagged with this activity and
     * onDestroy stops the queue.
     */
    private RequestQueue requestQueue;
    private final String TYPE = "None";
    /**
     * Created in CheckGooglePlayAppUpdate; installStateUpdatedListener is registered on it there
     * and in onRestart, and unregistered in onStop and once an install completes.
     */
    private AppUpdateManager mAppUpdateManager;


    /**
     * Returns true only when the WHATSAPP_BUSINESS preference is on and the package id checked
     * here is installed. If the preference is on but the package is missing, the preference is
     * switched off as a side effect, so later calls return false without checking installed apps
     * until something turns it on again. With the preference off the method returns false straight
     * away.
     */
    public static boolean WhatsApp_Business_Check(Context context) {
        boolean is_whatsapp_installed = false;
        boolean has_whatsapp_business_enable = myPreference.getBooleanData("WHATSAPP_BUSINESS");
        if (has_whatsapp_business_enable) {
            is_whatsapp_installed = Utility.appInstalledOrNot("com.whatsapp.w4b", context);
            if (!is_whatsapp_installed) {
                myPreference.saveBooleanData("WHATSAPP_BUSINESS", false);
            }
        }

        return is_whatsapp_installed;
    }

    /**
     * Gives a ListView a fixed height equal to the sum of its rows so it can sit at full length
     * inside the drawer. Each row is obtained from the adapter, measured with an unspecified
     * height and added up; the dividers between rows are added at the end. With no adapter the
     * list is left unchanged.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;

        View view = null;
        int totalHeight = 0;

        // The width spec uses mode UNSPECIFIED with the list's current width as its size, so rows
        // measure at their preferred width rather than being constrained to the list.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, letting an adapter that
            // recycles views reuse a single view for the whole measuring loop.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first row gets explicit layout params; when the adapter hands the same
                // view back, later rows keep them.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, hence count minus one: 3 rows of 48 px with a 1 px divider
        // give 144 + 2 = 146 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * Splits head on delimiter and drops empty tokens; the delimiter is a regular expression, as
     * with String.split. Example: "/leads/42" split on "/" gives "", "leads", "42", and the result
     * is [leads, 42]. A null head throws inside the try and yields an empty list, which
     * showDeepLinkOffer treats as having no path.
     */
    public static List<String> ConvertStringToList(String head, String delimiter) {
        try {
            String[] token = head.split(delimiter);
            List<String> to = new ArrayList<>();
            for (String value : token) {
                if (value != null && value.length() > 0)
                    to.add(value);
            }
            return to;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    /**
     * Sets up the screen in a fixed order: preferences first, then the theme before the layout is
     * inflated, then login fields, server and analytics calls, the drawer and its listeners, and
     * finally the deep link in the launching intent and the repeating user-details alarm.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(this);

        // The theme id was written by ThemeIssueResoluation on an earlier launch; it must be
        // applied before setContentView so the inflated views use it. A change that
        // ThemeIssueResoluation makes later in this method therefore shows from the next onCreate.
        final int theme = myPreference.getDataInt("Theme");
        setTheme(theme);

        Iconics.registerFont(new FontAwesome());

        setContentView(R.layout.activity_main);

        // If allowed, prevent screen capture
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            MainActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The permission helper, contact importer and dynamic-form database are shared instances,
        // while dbHandler is a new instance for this activity.
        askPermission = AskPermission.getInstance();
        importContact = new ImportContact().getInstance(this);
        dbHandler = new DBHandler(this);
        dbDynamicForm = DBDynamicForm.getInstance(this);


        AndroidDataStorage androidDataStorage = new AndroidDataStorage().getInstance(MainActivity.this);
        // Remove all files from local directory
        androidDataStorage.deleteDirAndFiles(MainActivity.this, "Quotation");
        androidDataStorage.deleteDirAndFiles(MainActivity.this, " Files");

        // Login values stored at sign-in are copied into fields here; successfulLogin,
        // logUserCrashlytics, LogAllCallsInCRM, UpdateNumber and startReminderService read these
        // copies.
        Uid = myPreference.getData("LOGIN_USER_ID");
        FName = myPreference.getData("LOGIN_FNAME");
        LName = myPreference.getData("LOGIN_LNAME");
        LOGIN_USERNAME = myPreference.getData("LOGIN_USERNAME");
        LOGIN_USER_FULL_NAME = myPreference.getData("LOGIN_FULL_NAME");
        email1 = myPreference.getData("LOGIN_EMAIL");
        phone_work = myPreference.getData("LOGIN_PHONE_MOBILE");
        url = myPreference.getData("LOGIN_URL");
        site_url = myPreference.getData("SITE_URL");
        Session = myPreference.getData("LOGIN_TOKEN");

        // Check for crash error
        Logger.checkForCrash(this);

        // Sends user and device statistics to the server and applies the configuration in the
        // reply; the reply arrives asynchronously, so the settings it stores take effect after
        // this onCreate has finished.
        saveRegistrationId();

        // Written on each creation, whatever the server sends.
        myPreference.saveData("IS_USER_WISE_ENABLE", "1");

        // The two keys are written only when the package lookup succeeds; the looked-up info
        // itself is not read, and the stored values are the fixed strings here.
        String app_version = "8.0.3";

        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo(getPackageName(), 0);

            myPreference.saveData("version_upgrade", app_version);
            myPreference.saveData("version_code", String.valueOf(64));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Normalises ThemeName and rewrites the Theme and THEME_COLOR_PRIMARY ids; addItemsRunTime
        // colours the drawer icons with the stored primary colour.
        ThemeIssueResoluation();
        // Null values become empty strings so later isEmpty checks and the Intercom attributes get
        // a string.
        if (phone_work == null)
            phone_work = "";

        if (url == null)
            url = "";

        // Set Intercom live chat visible
        if (myPreference.getBooleanDataTrue("INTERCOM_DISABLE")) {
            // INTERCOM_DISABLE true means the chat launcher is shown here: startSupportChat sets
            // it true and the Support Chat disable branch sets it false. Demo CRMs keep the
            // launcher hidden.
            if (!myPreference.getBooleanData("IS_DEMO_CRM")) {
                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
            }
        }


        // Users with id "1" or "2", which the Support Chat branch also treats as system users, and
        // demo CRMs are not registered with Intercom.
        if (!Uid.equals("1") && !Uid.equals("2") && !myPreference.getBooleanData("IS_DEMO_CRM"))
            successfulLogin();

        //Set firebase user value
        logUserCrashlytics();

        // Both update paths run: appUpdater checks the app's own update endpoint, and
        // CheckGooglePlayAppUpdate asks Play for a flexible update.
        appUpdater();

        CheckGooglePlayAppUpdate();

        // The rating prompt opens once the date SplashScreenActivity stored has passed; the date
        // is then cleared, so it opens again only after Splash stores a new one.
        long ratingDate = myPreference.getLong(Constant.KEY_RATING_FIRSTLOGIN);
        if (ratingDate != 0 && System.currentTimeMillis() >= ratingDate) {
            myPreference.saveLong(Constant.KEY_RATING_FIRSTLOGIN, 0);
            startActivity(new Intent(this, RateUsDialog.class));
        }

        // The auto-responder group flag is reset on each creation, and the chatbot defaults are
        // reapplied unless the user set them by hand.
        myPreference.saveBooleanData("KEY_AUTO_RESPONDER_GROUP", false);
        Default_Config_Chatbat_WA_Notification_Setting();

        frame = findViewById(R.id.frame);
        drawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        TextView tvAppVersion = navigationView.findViewById(R.id.tvAppVersion);
        // Falls back to the fixed version string when the package lookup fails; otherwise the
        // drawer shows "v" followed by the manifest versionName.
        String version = "8.0.3";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvAppVersion.setText("v" + version);


        TextView tv_name = navigationView.findViewById(R.id.name);
        TextView tv_email = navigationView.findViewById(R.id.website);
        // Sets the clock in/out button from the attendance values stored by the previous server
        // reply; it is refreshed again after the new reply and in onResume.
        AttendanceView();
        tv_name.setText(FName + " " + LName);
        tv_email.setText(myPreference.getData("LOGIN_EMAIL"));

        IconicsTextView img_nav_profile = navigationView.findViewById(R.id.img_profile);


        final EditText module_search = navigationView.findViewById(R.id.module_search);

        module_list = navigationView.findViewById(R.id.navList);
        arrayOfMenu = new ArrayList<>();
        // A first, empty adapter so the search watcher has something to filter; addItemsRunTime
        // below replaces it with the populated one.
        menuListAdapter = new NavigationMenuListAdapter(MainActivity.this, arrayOfMenu, "main");

        module_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the current adapter by the full search text.
                menuListAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                menuListAdapter.notifyDataSetChanged();
                // When the filter leaves no rows, the adapter is set on the list again and
                // notified.
                if (menuListAdapter.getCount() == 0) {
                    module_list.setAdapter(menuListAdapter);
                    menuListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Clears the search first so the next drawer open starts unfiltered, closes the drawer,
        // then chooses the action by the tapped label. Labels are compared as display text, so
        // entries added in addItemsRunTime must use the same strings as the branches here.
        module_list.setOnItemClickListener((adapterView, view, position, arg3) -> {
            module_search.getText().clear();

            drawerLayout.closeDrawers();
            /*------Clicked item position data-----------*/
            NavigationMenuList menuList = (NavigationMenuList) adapterView.getItemAtPosition(position);
            // Reads the current check-in record so the label "Check out from: <singular module
            // name>" can be rebuilt the same way addItemsRunTime built it and compared with the
            // tapped label.
            HashMap<String, String> recordsCheckIn_Out = dbHandler.getRecordsCheckInOut(Uid);
            final String check_in_out_module_name = recordsCheckIn_Out.get("parent_type");

            String module_Name = String.valueOf(menuList.getMenuLabel());
            selectedMenuItem = String.valueOf(menuList.getMenuLabel());

            if (module_Name.equals("Check out from: " + dbDynamicForm.getModuleName(check_in_out_module_name, "module_name", "module_singular"))) {

                // Opens the check-out screen and logs the checked-in record's name, ids and parent
                // module as an Intercom event.
                startActivity(new Intent(MainActivity.this, CheckOutActivity.class));
                final String Name = recordsCheckIn_Out.get("record_name");
                final String ID = recordsCheckIn_Out.get("response_id");
                final String parentId = recordsCheckIn_Out.get("parent_id");
                //Log data
                Map<String, String> recordData = new HashMap<>();
                recordData.put("Name", Name);
                recordData.put("Id", ID);
                recordData.put("parent_type", check_in_out_module_name);
                recordData.put("parent_id", parentId);
                Intercom.client().logEvent("Lat-CheckOut-navigation", recordData);

            } else if (module_Name.equals("Import Contact")) {

                // Before the first contacts prompt an explanation dialog is shown; OK starts
                // CheckReadContactsPermission, whose grant returns to onRequestPermissionsResult
                // with selectedMenuItem still "Import Contact", so the import opens there.
                if (!myPreference.getBooleanData("CONTACT_PERMISSION_ASKED")) {
                    AlertDialogCustom.showQuestionDialog(MainActivity.this, "OK", "Cancel", "Read Contacts", "Contact permission is required for import contact in CRM from Mobile Contact book.", new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            CheckReadContactsPermission();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(MainActivity.this);
                        }
                    });
                } else {
                    // This code has its own case in onRequestPermissionsResult, which
                    // opens the import once permission is granted.
                    if (!askPermission.CheckPermission(MainActivity.this, Constant.PERMISSION_CONTACT)) {
                        askPermission.TakePermission(MainActivity.this, Constant.PERMISSION_CONTACT);
                    } else {

                        Intent in = new Intent(MainActivity.this, ImportContact.class);
                        in.putExtra("CREATE_TYPE", "IMPORT_RECORD");
                        importContact.callImportContact(in, MainActivity.this);
                    }
                }
            } else if (module_Name.equals("Sign-out")) {
                // Sign-out asks for confirmation; Yes hands off to Utility.LogoutCall with both
                // the application context and this activity.
                AlertDialogCustom.showQuestionDialog(MainActivity.this, getString(R.string.yes), getString(R.string.no), "Sign-Out", getString(R.string.sing_out_msg), new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        Utility.LogoutCall(getApplicationContext(), MainActivity.this);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(MainActivity.this);
                    }
                });

            } else if (module_Name.equals(getString(R.string.call_sync))) {
                // "from" = "main" tells the call/SMS settings screen where it was opened from.
                Intent in = new Intent(MainActivity.this, CallSMSSettingActivity.class);
                in.putExtra("from", "main");
                startActivity(in);
            } else if (module_Name.equals(getString(R.string.about_us))) {
                // About Us and Recently viewed replace the frame directly and use the tapped label
                // as toolbar title, without setToolbarTitle's plural lookup.
                Bundle args = new Bundle();
                args.putString("module_name", module_Name);

                Fragment fragment = getHomeFragment(getString(R.string.about_us));
                fragment.setArguments(args);

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                transaction.replace(R.id.frame, fragment);
                // commitAllowingStateLoss lets the replace go through even after state has been
                // saved, at the cost of the change being lost if the activity is later restored.
                transaction.commitAllowingStateLoss();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(module_Name);
                }

            } else if (module_Name.equals("Recently viewed")) {
                Bundle args = new Bundle();
                args.putString("module_name", module_Name);

                Fragment fragment = getHomeFragment("Recently viewed");

                fragment.setArguments(args);

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                transaction.replace(R.id.frame, fragment);
                transaction.commitAllowingStateLoss();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(module_Name);
                }

            } else if (module_Name.equals("Support Chat")) {

                // Ids "1" and "2" get an info message instead of the chat toggle. For others the
                // dialog offers the opposite of the current state: disabling hides the launcher
                // and clears INTERCOM_DISABLE, enabling calls startSupportChat, which sets it and
                // opens the messenger.
                String user_id = myPreference.getData("LOGIN_USER_ID");

                boolean is_system_user = (user_id.equals("1") || user_id.equals("2")) ? true : false;

                if (is_system_user) {
                    ToastMsgCustom.ShowInfoMsg(MainActivity.this, "This feature is not available for current logged in user");


                } else {
                    if (myPreference.getBooleanDataTrue("INTERCOM_DISABLE")) {
                        AlertDialogCustom.showWarningDialog(MainActivity.this, "Yes", "No", "Do you want to disable your support chat service ?", "", true, new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(MainActivity.this);

                                Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);

                                myPreference.saveBooleanData("INTERCOM_DISABLE", false);

                            }

                            @Override
                            public void negativeClickListener() {

                            }
                        });
                    } else {
                        AlertDialogCustom.showWarningDialog(MainActivity.this, "Yes", "No", "Do you want to enable your support chat service ?", "", true, new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(MainActivity.this);

                                startSupportChat();

                            }

                            @Override
                            public void negativeClickListener() {

                            }
                        });
                    }
                }
            } else {

                // Other labels are module plurals and are mapped back to the internal module name.
                // Attendance is refused with a warning unless the last server reply set
                // attendance_allowed.
                String module_name = dbDynamicForm.getModuleName(module_Name, "module_plural", "module_name");

                if (module_name.equals("Attendance") && !myPreference.getBooleanData("attendance_allowed"))
                    Utils.showAlertDialog(MainActivity.this, "", getString(R.string.not_authorized_to_this_feature), "MESSAGE_WARNING_TYPE");
                else {
                    // An empty lookup result means the label matched no module, and nothing is
                    // opened.
                    if (module_name != null && !module_name.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("module_name", module_name);

                        // Opening Attendance from the drawer records "navigation_list" both in the
                        // preference and in the fragment arguments, while MarkAttendance stores
                        // "In" or "Out" in the same places.
                        if (module_name.equals("Attendance")) {
                            myPreference.saveData("is_click_from_attendance", "navigation_list");
                            bundle.putString("Attendance_Flag", "navigation_list");
                        }

                        // getHomeFragment picks a dedicated fragment for the few names in its
                        // switch and ModuleListFragment otherwise; the module_name argument tells
                        // that list which module to show, and setToolbarTitle turns the name back
                        // into its plural.
                        Fragment fragment = getHomeFragment(dbDynamicForm.getModuleName(module_Name, "module_plural", "module_name"));
                        fragment.setArguments(bundle);

                        FragmentManager manager = getSupportFragmentManager();
                        FragmentTransaction ft = manager.beginTransaction();
                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        ft.replace(R.id.frame, fragment);

                        ft.commitAllowingStateLoss();

                        setToolbarTitle(module_name);

                    }
                }
            }

        });

        // MAX_RESULT is a global value read elsewhere; it is refreshed on each creation.
        Constant.MAX_RESULT = Utils.getMaxResultCount(MainActivity.this);

        // The email service check waits 3 s when GET_ALL is 0 and 5 s otherwise; because onStop
        // clears the handler, leaving the screen within that delay skips the check for this
        // creation.
        if (myPreference.getDataInt("GET_ALL") == 0) {

            handler.postDelayed(this::checkEmailService, 3 * 1000);
        } else {

            handler.postDelayed(this::checkEmailService, 5 * 1000);
        }

        // On recreation the fragment manager restores the previous fragment, so onCreate loads the
        // start screen only for a fresh start.
        if (savedInstanceState == null) {
            StartScreenPerform();

        }

        img_nav_profile.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, UserProfileActivity.class));
        });

        tv_name.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, UserProfileActivity.class));

        });

        // The token is stored in the ah_firebase preferences under regId, which saveRegistrationId
        // reads; since this completes asynchronously, the save earlier in onCreate sends the token
        // stored on a previous run, or an empty string the first time.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    final String token = task.getResult();
                    SharedPreferences mPref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPref.edit();
                    editor.putString("regId", token);
                    editor.apply();
                });

        // Fills the drawer now; this must come after module_list and menuListAdapter are set,
        // because it clears the old adapter and attaches a new one.
        addItemsRunTime();
        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            // Closing clears and unfocuses the search, hides the keyboard and rebuilds the menu,
            // so the list reflects the latest check-in record and module tables.
            public void onDrawerClosed(View view) {
                module_search.getText().clear();
                module_search.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(module_search.getWindowToken(), 0);
                addItemsRunTime();
                menuListAdapter.notifyDataSetChanged();
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                if (menuListAdapter != null) {
                    addItemsRunTime();
                }
                // Checks the NavigationView menu items whose title equals the last tapped label;
                // the drawer entries themselves live in module_list, so this touches only the
                // NavigationView's own menu.
                Menu menu = navigationView.getMenu();

                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getTitle().equals(selectedMenuItem)) {
                        menu.getItem(i).setChecked(true);
                    }
                }

                // A null tint list keeps the menu icons in their own colours instead of the
                // NavigationView tint.
                navigationView.setItemIconTintList(null);
                hideKeyboard();
                super.onDrawerOpened(drawerView);
            }

        };

        drawerLayout.setDrawerListener(mDrawerToggle);
        // syncState aligns the toolbar toggle icon with the drawer's current open or closed state.
        mDrawerToggle.syncState();
        // Pushes auto-responder rules for this user, handles a deep link in the launching intent
        // and schedules the repeating user-details broadcast.
        checkForSync();

        handleIntent(getIntent());
        ScheduleSaveUserDetails();
    }

    /**
     * Loads the user's chosen start screen into the frame. An empty, null or "Settings" choice
     * falls back to Dashboard; otherwise the stored name is resolved through the module table, so
     * a stored "Contact" opens the Contact list titled with its plural. Attendance is refused with
     * a warning when attendance_allowed is off, leaving the frame as it was.
     */
    private void StartScreenPerform() {
        String start_screen_module_name = dbHandler.getRecordsStartScreen(Uid);
        String module_Name = "Dashboard";
        if (start_screen_module_name != null && !start_screen_module_name.equals("") && !start_screen_module_name.equals("Settings")) {
            module_Name = dbDynamicForm.getModuleName(start_screen_module_name, "module_name", "module_name");
        }

        // module_name is looked up from the raw stored value even when Dashboard is chosen, and it
        // is what the fragment receives as its module_name argument.
        String module_name = dbDynamicForm.getModuleName(start_screen_module_name, "module_name", "module_name");
        if (module_name.equals("Attendance") && !myPreference.getBooleanData("attendance_allowed"))
            Utils.showAlertDialog(MainActivity.this, "", getString(R.string.not_authorized_to_mark), "MESSAGE_WARNING_TYPE");
        else {
            Bundle bundle = new Bundle();
            bundle.putString("module_name", module_name);

            Fragment fragment = getHomeFragment(module_Name);
            fragment.setArguments(bundle);

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(R.id.frame, fragment);

            ft.commitAllowingStateLoss();

            // The title uses the stored start-screen name, or Dashboard for the fallback cases,
            // matching the choice made above.
            if (start_screen_module_name != null && !start_screen_module_name.equals("") && !start_screen_module_name.equals("Settings")) {
                setToolbarTitle(start_screen_module_name);
            } else {
                setToolbarTitle("Dashboard");
            }
        }
    }

    /**
     * Displays the snackbar notification and allows user to restart app.
     */
    private void popupSnackbarForCompleteUpdate() {
        View mainView = findViewById(R.id.frame);
        Snackbar snackbar = Snackbar.make(mainView, "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        // completeUpdate asks Play to install the downloaded update, which restarts the app; the
        // snackbar stays until the user acts.
        snackbar.setAction("Install", view -> {
            if (mAppUpdateManager != null) {
                mAppUpdateManager.completeUpdate();
            }

        });

        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /* ========================================================= */
    // create listener instance for flexible update
    private final InstallStateUpdatedListener installStateUpdatedListener
            = new InstallStateUpdatedListener() {
        // Follows flexible-update progress: a finished download prompts the install snackbar, a
        // completed install removes this listener, and other states are only logged.
        @Override
        public void onStateUpdate(InstallState state) {

            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.unregisterListener(installStateUpdatedListener);
                }

            } else {
                Log.e("AppLog==>", "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };

    /**
     * Requests review info from Play and, if that succeeds, launches the review flow on this
     * activity. Failures at either step are ignored and the flow's completion listener does
     * nothing, so callers cannot tell whether a review was shown.
     */
    private void InAppGoogleReview() {

        ReviewManager manager = ReviewManagerFactory.create(this);

        // create one request for launch Google play In App Review dialog
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // after finishing In App Review dialog shown then go to the next step otherwise the user experience will be broken

                });
            }
        });
    }

    /**
     * Registers the install listener before querying, so a download started by the flexible flow
     * reports its progress. An available update that allows FLEXIBLE starts the flow; an update
     * already downloaded in an earlier session shows the install snackbar at once; otherwise a log
     * line is written.
     */
    private void CheckGooglePlayAppUpdate() {
        // Creates instance of the manager.
        mAppUpdateManager = AppUpdateManagerFactory.create(this);

        // Register listener
        mAppUpdateManager.registerListener(installStateUpdatedListener);

        Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                try {
                    mAppUpdateManager.startUpdateFlowForResult(
                            // Pass the intent that is returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            // The current activity making the update request.
                            this,
                            // Include a request code to later monitor this update request.
                            RC_APP_UPDATE);

                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            } else {
                Log.e("AppLog==>", " No Updates available.");
            }
        });

    }

    /**
     * Turns both chatbot switches on at each creation unless the settings screen recorded a manual
     * choice, so user changes survive restarts only once that flag is set.
     */
    private void Default_Config_Chatbat_WA_Notification_Setting() {
        boolean is_manual_from_setting_screen = myPreference.getBooleanData("WHATSAPP_CHATBOT_IS_MANUALLY_ENABLE");

        // Enable the chatbots by default unless the user changed them manually
        if (!is_manual_from_setting_screen) {
            myPreference.saveBooleanData("KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE", true);
            myPreference.saveBooleanData("WHATSAPP_MESSENGER_CHATBOT_ENABLE", true);
        }
    }

    /**
     * Asks the user to mark attendance. Yes opens the attendance screen with "Out" for the "out"
     * flag and "In" otherwise, and No only closes the dialog.
     */
    private void MarkAttendancePopup(final String Attendance_Flag) {

        AlertDialogCustom.dismissDialog(MainActivity.this);

        AlertDialogCustom.showConfirmationDialog(MainActivity.this, "", "Please mark your attendance", "Yes", "No", false, new AlertDialogCustom.VolleyResponseListener() {
            @Override
            public void positiveClickListener() {
                MarkAttendance("out".equals(Attendance_Flag) ? "Out" : "In");
            }

            @Override
            public void negativeClickListener() {
                AlertDialogCustom.dismissDialog(MainActivity.this);
            }
        });
    }

    /**
     * Opens AttendanceMain for the given flag ("In" or "Out", or the attendance_type extra from
     * onResume). It logs the flag, marks the employee as available, stores the flag in
     * is_click_from_attendance and passes it in the fragment arguments.
     * getHomeFragment("Attendance") then logs a second Intercom event with the stored attendance
     * values.
     */
    private void MarkAttendance(String Attendance_Flag) {
        final Map<String, String> attendance = new HashMap<>();
        attendance.put("Attendance_Flag", Attendance_Flag);
        Intercom.client().logEvent("Lat-Attendance-navigation", attendance);

        AlertDialogCustom.dismissDialog(MainActivity.this);

        myPreference.saveBooleanData("is_employee_available", true);

        final Bundle args = new Bundle();
        args.putString("module_name", "Attendance");
        args.putString("Attendance_Flag", Attendance_Flag);

        myPreference.saveData("is_click_from_attendance", Attendance_Flag);

        final Fragment fragment = getHomeFragment("Attendance");

        fragment.setArguments(args);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        transaction.replace(R.id.frame, fragment);
        transaction.commitAllowingStateLoss();

        setToolbarTitle("Attendance");
    }


    /**
     * Hides the soft keyboard for whichever view has focus; with nothing focused it does nothing,
     * and exceptions are printed and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View currentFocusedView = getCurrentFocus();
            if (currentFocusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void successfulLogin() {
        // Register the user with Intercom
        String baseUrl = site_url.replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "").toLowerCase();
        String userName = (LOGIN_USER_FULL_NAME + myPreference.getData("LOGIN_USER_ID") + baseUrl).toLowerCase();

        StringBuffer userHash = new StringBuffer();

        MessageDigest md = null;
        try {
            // If MD5 is unavailable md stays null, both byte arrays stay empty and both ids become
            // empty strings.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] userHashBytes = new byte[0];
        if (md != null)
            userHashBytes = md.digest(userName.getBytes());
        for (byte hashByte : userHashBytes) {
            int intVal = hashByte & 0xff;
            // Bytes below 0x10 get a leading zero so each byte is two hex digits: 0x0a becomes
            // "0a" rather than "a", keeping the id at 32 characters.
            if (intVal < 0x10) {
                userHash.append("0");
                userHash.append(Integer.toHexString(intVal));
            } else {
                userHash.append(Integer.toHexString(intVal));
            }

        }

        // Convert BaseUrl to MD5 HashCode for final CompanyId
        byte[] baseUrlByte = new byte[0];
        // MessageDigest.digest resets the digest after completing, so the same instance can hash
        // the host here without carrying over the user name.
        if (md != null)
            baseUrlByte = md.digest(baseUrl.getBytes());

        String temp = String.valueOf(userHash);
        StringBuffer compId = new StringBuffer();
        for (byte b : baseUrlByte) {
            int intVal = b & 0xff;
            if (intVal < 0x10) {
                compId.append("0");
                compId.append(Integer.toHexString(intVal));
            } else {
                compId.append(Integer.toHexString(intVal));
            }
        }

        final String company_id = String.valueOf(compId);

        Registration registration = Registration.create().withUserId(temp);
        Intercom.client().registerIdentifiedUser(registration);

        Company company = new Company.Builder()
                .withName(baseUrl)
                .withCustomAttribute("sangam_crm", true)
                .withCompanyId(company_id)
                .build();

        // User attributes carry the stored email and mobile number, the company built above, a
        // fixed marker attribute and the IS_USER_ADMIN preference as stored.
        UserAttributes attributes = new UserAttributes.Builder()
                .withName(LOGIN_USER_FULL_NAME + " - Sangam CRM")
                .withEmail(email1)
                .withPhone(phone_work)
                .withCompany(company)
                .withCustomAttribute("sangam_user", true)
                .withCustomAttribute("admin_user", myPreference.getData("IS_USER_ADMIN"))
                .build();

        Intercom.client().updateUser(attributes);
        // Collects permission states for the Lat-App-Start event. WRITE_EXTERNAL_STORAGE is sent
        // as the number 0, not a check, and DISPLAY_OVER_OTHER_APPS is present only on Android 6.0
        // and later.
        final Map<String, Object> app_Permission = new HashMap<>();
        app_Permission.put("CALL_PHONE", ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
        app_Permission.put("ACCESS_FINE_LOCATION", ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        app_Permission.put("READ_EXTERNAL_STORAGE", ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        app_Permission.put("WRITE_EXTERNAL_STORAGE", 0);
        app_Permission.put("CAMERA", ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        app_Permission.put("READ_CONTACTS", ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        app_Permission.put("WRITE_CONTACTS", ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);
        app_Permission.put("READ_CALL_LOG", ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            app_Permission.put("DISPLAY_OVER_OTHER_APPS", Settings.canDrawOverlays(MainActivity.this));
        // NewInstall is added once: the FreshInstall flag is cleared as soon as it is reported.
        if (myPreference.getBooleanData("FreshInstall")) {
            app_Permission.put("NewInstall", "True");
            myPreference.saveBooleanData("FreshInstall", false);
        }
        Intercom.client().logEvent("Lat-App-Start", app_Permission);


    }


    /**
     * Fetches the app's own update descriptor with Volley and opens UpdateAvailable when the
     * server's latestVersionCode exceeds the installed code. The installed code is taken as 64
     * when package info is found and 0 otherwise, so latestVersionCode 65 opens the update screen
     * and 64 does not. force_update is passed through, defaulting to false. The Volley cache is
     * cleared on success, parse error and network error, and the request itself is not cached.
     */
    private void appUpdater() {

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest =
                new StringRequest(
                        Request.Method.GET,
                        getResources().getString(R.string.update_url),
                        response -> {

                            Log.e("SiteGround_app_update", "response :: " + response);

                            try {

                                requestQueue.getCache().clear();

                                JSONObject responseObject = new JSONObject(response);

                                // getInt throws when latestVersionCode is missing or not a number;
                                // the catch below then skips the update screen.
                                int latestVersionCode = responseObject.getInt("latestVersionCode");

                                // The short update link is stored even when empty, replacing any
                                // earlier value.
                                String bitly_app_update_url = responseObject.has("bitly_app_update_url") ? responseObject.getString("bitly_app_update_url") : "";
                                myPreference.saveData("bitly_app_update_url", bitly_app_update_url);

                                PackageInfo pInfo = null;
                                try {
                                    if (getPackageManager() != null) {
                                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                int versionCode = pInfo != null ? 64 : 0;

                                if (versionCode < latestVersionCode) {
                                    Intent intent = new Intent(this, UpdateAvailable.class);

                                    if (responseObject.has("force_update"))
                                        intent.putExtra("force_update", responseObject.getBoolean("force_update"));
                                    else
                                        intent.putExtra("force_update", false);
                                    startActivity(intent);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                requestQueue.getCache().clear();
                            }
                        },
                        error -> requestQueue.getCache().clear()
                );

        stringRequest.setShouldCache(false); // disable cache
        requestQueue.add(stringRequest);

    }

    /**
     * Public entry for call logging. The call-permission chain starts only while
     * CALL_PERMISSION_ASKED is unset; LogAllCallsInCRM is called straight away without waiting for
     * the dialogs, so it acts on whatever permissions are granted at this moment.
     */
    public void callPermissionCode() {

        if (!myPreference.getBooleanData("CALL_PERMISSION_ASKED"))
            CallSettingsAlert();

        LogAllCallsInCRM();

    }

    /**
     * Starts SaveEmail only when Utils reports it is not already running, so repeated creations do
     * not start it twice.
     */
    private void checkEmailService() {
        Boolean isServiceRunning = Utils.isMyServiceRunning(SaveEmail.class, MainActivity.this);
        if (!isServiceRunning) {
            startEmailService();
        }
    }

    /**
     * fromForNotification tells the service whether users are already stored ("Not_show") or this
     * is the first sync ("first_sync"). From Android 8.0 the service is started in the foreground,
     * which requires it to call startForeground soon after starting.
     */
    private void startEmailService() {
        // Start email and mark as read service
        if (dbDynamicForm.numberOfRows("active_user_list") > 0) {
            myPreference.saveData("fromForNotification", "Not_show");
        } else {
            myPreference.saveData("fromForNotification", "first_sync");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, SaveEmail.class));
        } else {
            startService(new Intent(this, SaveEmail.class));
        }
    }

    /**
     * Attaches identity to crash reports: the user id joins site URL and name, and custom keys
     * hold email, name, username, site URL and user id.
     */
    private void logUserCrashlytics() {

        FirebaseCrashlytics.getInstance().setUserId(site_url + " " + FName + " " + LName);
        FirebaseCrashlytics.getInstance().setCustomKey("EmailID", email1);
        FirebaseCrashlytics.getInstance().setCustomKey("Name", FName + " " + LName);
        FirebaseCrashlytics.getInstance().setCustomKey("User Name", LOGIN_USERNAME);
        FirebaseCrashlytics.getInstance().setCustomKey(getString(R.string.hint_url), site_url);
        FirebaseCrashlytics.getInstance().setCustomKey("User ID", Uid);


    }

    /**
     * Turns an internal module name into its plural for the title, using whatever the module table
     * returns for that name.
     */
    private void setToolbarTitle(String module_name) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(dbDynamicForm.getModuleName(module_name, "module_name", "module_plural"));
        }

    }

    /**
     * Maps a title to the fragment for the content frame; unlisted titles, including ordinary
     * module names, get ModuleListFragment. title must not be null, since a switch on a null
     * String throws NullPointerException. The Attendance case also logs an Intercom event with the
     * stored attendance id, status and times.
     */
    private Fragment getHomeFragment(String title) {
        Map<String, String> attendanceMap = new HashMap<>();

        switch (title) {
            case "Dashboard":
                return new DashboardFragment();
            case "RuleEngine":
                return new AutoResponderFragment();
            case "Attendance":
                attendanceMap.put("from", "MainActivity");
                attendanceMap.put("id", myPreference.getData("id"));
                attendanceMap.put("status", myPreference.getData("attendance_status"));
                attendanceMap.put("in_time", myPreference.getData("in_time"));
                attendanceMap.put("out_time", myPreference.getData("out_time"));
                Intercom.client().logEvent("Lat-Attendance", attendanceMap);
                return new AttendanceMain();
            case "Settings":
                return new SettingNewFragment();
            case "Recently viewed":
                return new RecentlyViewedFragment();
            case "Global Search":
                return new GlobalSearchFragment();
            case "About Us":
                return new AboutUsFragment();
            default:
                return new ModuleListFragment();
        }
    }


    /**
     * Rebuilds the drawer entries from scratch and attaches a new adapter. Order: a check-out
     * entry when a check-in record exists, Dashboard, Property View for real-estate CRMs, Recently
     * viewed, Global Search, call sync, one entry per module in the local table except the four
     * excluded by name below, Others, Import Contact when a Contact or Lead module exists, Support
     * Chat outside demo CRMs, Settings, About Us and Sign-out.
     */
    private void addItemsRunTime() {

        // The old adapter is emptied first so the list shows nothing stale while the new entries
        // are built.
        menuListAdapter.clear();
        menuListAdapter.notifyDataSetChanged();
        arrayOfMenu = new ArrayList<>();

        HashMap<String, String> recordsCheckIn_Out = dbHandler.getRecordsCheckInOut(Uid);
        String check_in_out_module_name = recordsCheckIn_Out.get("parent_type");
        String ID = recordsCheckIn_Out.get("crm_url");

        if (arrayOfMenu == null)
            arrayOfMenu = new ArrayList<>();

        if (arrayOfMenu != null)
            arrayOfMenu.clear();

        // THEME_COLOR_PRIMARY holds a colour resource id written by ThemeIssueResoluation, which
        // is why it is passed to colorRes.
        int theme_color_primary = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        if (!arrayOfMenu.contains("Check out from:")) {
            String id = recordsCheckIn_Out.get("response_id");
            // A non-empty response_id means the user is checked in; the label built here is the
            // one the click handler compares against.
            if (id != null && !id.equals("")) {
                String module_name = dbDynamicForm.getModuleName(check_in_out_module_name, "module_name", "module_singular");
                arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_map_marker).colorRes(R.color.red_app).sizeDp(20), "Check out from: " + module_name));
            }
        }
        arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontCustom.Icon.fon_dashboard).colorRes(theme_color_primary).sizeDp(20), "Dashboard"));
        if (myPreference.getBooleanData("IS_REAL_ESTATE_CRM"))
            arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_building_o).colorRes(theme_color_primary).sizeDp(20), "Property View"));

        arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_history).sizeDp(20).colorRes(theme_color_primary), "Recently viewed"));

        arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_search).sizeDp(20).colorRes(theme_color_primary), "Global Search"));

        arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(CommunityMaterial.Icon.cmd_sync).colorRes(theme_color_primary).sizeDp(20), getString(R.string.call_sync)));
        // Module rows come from the local dynamic-form table; the drawer shows module_plural as
        // the label and picks an icon by module_name.
        ArrayList<HashMap<String, String>> tane = dbDynamicForm.getModuleNameAll(false);
        int one = tane.size();
        for (int i = 0; i < one; i++) {
            HashMap<String, String> single = tane.get(i);

            String moduleName = "", modulePlural = "";

            if (single.containsKey("module_name"))
                moduleName = single.get("module_name");
            if (single.containsKey("module_plural"))
                modulePlural = single.get("module_plural");


            // The line-item and email sub-record modules are left out; CheckList gets an empty
            // icon instead of the per-module icon lookup.
            if (moduleName != null && !moduleName.equals("OpportunityLineItem") && !moduleName.equals("QuotationLineItem") && !moduleName.equals("EmailEvent") && !moduleName.equals("EmailRecipient")) {
                if (moduleName.equals("CheckList"))
                    arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color_primary).sizeDp(20), modulePlural));
                else
                    arrayOfMenu.add(new NavigationMenuList(Utils.setFontAwesomeIcons(moduleName, theme_color_primary, MainActivity.this, 20), modulePlural));
            }
        }

        arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color_primary).sizeDp(20), "Others"));


        // A non-empty lookup means the module exists locally; either Contact or Lead is enough to
        // offer Import Contact.
        if (!dbDynamicForm.getModuleName("Contact", "module_name", "module_name").equals("") || !dbDynamicForm.getModuleName("Lead", "module_name", "module_name").equals("")) {
            arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_reply).colorRes(theme_color_primary).sizeDp(20), "Import Contact"));
        }

        if (!myPreference.getBooleanData("IS_DEMO_CRM"))
            arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color_primary).sizeDp(20), "Support Chat"));


        arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_cog).colorRes(theme_color_primary).sizeDp(20), "Settings"));

        // When crm_name is set, About Us gets an empty icon at 20 dp; otherwise the info icon at
        // 18 dp.
        if (!myPreference.getData("crm_name").isEmpty() && !myPreference.getData("crm_name").equals("")) {
            arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon("").colorRes(theme_color_primary).sizeDp(20), getString(R.string.about_us)));
        } else {
            arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(FontAwesome.Icon.faw_info_circle).colorRes(theme_color_primary).sizeDp(18), getString(R.string.about_us)));
        }
        arrayOfMenu.add(new NavigationMenuList(new IconicsDrawable(MainActivity.this).icon(CommunityMaterial.Icon.cmd_power_settings).colorRes(theme_color_primary).sizeDp(20), "Sign-out"));


        // The new adapter is assigned to the field before being attached, so the search watcher
        // and drawer callbacks use it; the height fix then sizes the list to its new rows.
        menuListAdapter = new NavigationMenuListAdapter(MainActivity.this, arrayOfMenu, "main");
        module_list.setAdapter(menuListAdapter);

        menuListAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(module_list);

    }

    /**
     * Maps ThemeName to a theme style and a primary colour resource and stores both. An empty,
     * null or unknown name becomes "Default".
     */
    private void ThemeIssueResoluation() {

        int theme;

        String ThemeName = myPreference.getData("ThemeName");

        // Each branch stores the normalised name and two resource ids: Theme, read by setTheme in
        // onCreate, and THEME_COLOR_PRIMARY, read when colouring the drawer icons. For example
        // "Pink" stores AppThemePink and colorAccentPink.
        if (ThemeName != null && !ThemeName.isEmpty()) {
            switch (ThemeName) {
                case "Default":
                default:
                    myPreference.saveData("ThemeName", "Default");
                    theme = R.style.AppTheme;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccent);
                    break;


                case "LightBlue":
                    myPreference.saveData("ThemeName", "LightBlue");
                    theme = R.style.AppThemeLightBlue;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentLightBlue);
                    break;

                case "Blue":
                    myPreference.saveData("ThemeName", "Blue");
                    theme = R.style.AppThemeBlue;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentBlue);
                    break;


                case "Violet":
                    myPreference.saveData("ThemeName", "Violet");
                    theme = R.style.AppThemeViolet;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentViolet);
                    break;

                case "Pink":
                    myPreference.saveData("ThemeName", "Pink");
                    theme = R.style.AppThemePink;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentPink);
                    break;

                case "Green":
                    myPreference.saveData("ThemeName", "Green");
                    theme = R.style.AppThemeGreen;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentGreen);
                    break;

                case "Red":
                    myPreference.saveData("ThemeName", "Red");
                    theme = R.style.AppThemeRed;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentRed);
                    break;

                case "Orange":
                    myPreference.saveData("ThemeName", "Orange");
                    theme = R.style.AppThemeOrange;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentOrange);
                    break;

                case "Grey":
                    myPreference.saveData("ThemeName", "Grey");
                    theme = R.style.AppThemeGrey;
                    myPreference.saveDataInt("Theme", theme);
                    myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccentGrey);
                    break;

            }
        } else {
            myPreference.saveData("ThemeName", "Default");
            theme = R.style.AppTheme;
            myPreference.saveDataInt("Theme", theme);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY", R.color.colorAccent);
        }
    }


    /**
     * Sends a User record update carrying app-tour state, white and black lists, dashboard
     * configuration, the push token and device statistics, then applies the server's reply to
     * preferences and the local check-in table. The reply arrives later through the listener;
     * UpdateNumber is called on a request error and, when the stored mobile number is empty, right
     * after the request is queued.
     */
    private void saveRegistrationId() {
        Context context = getApplicationContext();
        SharedPreferences mPref = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String gcmRegId = mPref.getString("regId", "");

        Map<String, Object> nvl_param = new LinkedHashMap<>();
        Map<String, Object> statistic_value_list = new LinkedHashMap<>();

        // app_tour is sent as false only once the tour has finished; otherwise the key is left
        // out.
        if (myPreference.getBooleanData("IS_APP_TOUR_FINISH")) {
            nvl_param.put("app_tour", false);
        }
        ArrayList<HashMap<String, StringBuilder>> list_blacklist_whiteList = Utils.BlackListWhiteListDataFromDB(this);
        // Index 0 holds the whitelist and index 1 the blacklist; their text form has the brackets
        // removed, so "[a, b]" becomes "a, b".
        String whiteList = list_blacklist_whiteList.get(0).get("enjay_whitelist_c").toString().replace("[", "").replace("]", "");
        String blackList = list_blacklist_whiteList.get(1).get("enjay_blacklist_c").toString().replace("[", "").replace("]", "");

        nvl_param.put("whitelist", whiteList);
        nvl_param.put("blacklist", blackList);


        nvl_param.put("dashboard_configuration", Utility.saveUserDashboard(this));

        nvl_param.put("notification_id", gcmRegId);

        String device_os = Build.VERSION.RELEASE;
        String device_platform = "Android";
        String device_name = Build.MANUFACTURER + " " + Build.MODEL;

        // Statistics are sent as "1"/"0" strings, except the two SMS counters, which are the
        // number 0.
        String call_permission = (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) ? "1" : "0";
        String location_permission = (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ? "1" : "0";
        String display_over_other_app = "1";
        String log_call_enable = "0";
        String auto_log_call_enable = "0";
        int log_sms_enable = 0;
        int auto_log_sms_enable = 0;
        String battery_setting = "1";

        // Below Android 6.0 there is no overlay permission check, so display_over_other_app stays
        // "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permission = Settings.canDrawOverlays(this);
            if (!permission) {
                display_over_other_app = "0";
            }

        }

        // log_call_enable follows CALL_LOG, and auto_log_call_enable is "1" only when
        // CALL_LOG_AUTO is also on.
        if (myPreference.getBooleanData("CALL_LOG")) {
            log_call_enable = log_call_enable.equals("0") ? "1" : log_call_enable;

            if (!myPreference.getBooleanData("CALL_LOG_AUTO")) {
                auto_log_call_enable = "0";
            } else {
                auto_log_call_enable = auto_log_call_enable.equals("0") ? "1" : auto_log_call_enable;
            }

        }

        // On Android 6.0 and later, an app exempt from battery optimisation stores
        // showOptimization true and keeps battery_setting "1". Otherwise showOptimization is
        // stored false, battery_setting becomes "0", and with CALL_LOG on and the call-log
        // permission granted a snackbar may offer to change the setting. A null PowerManager also
        // gives "0".
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (pm != null) {
                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    myPreference.saveBooleanData("showOptimization", true);
                } else {
                    myPreference.saveBooleanData("showOptimization", false);
                    if (myPreference.getBooleanData("CALL_LOG") && call_permission.equals("1") && !myPreference.getBooleanData("showOptimization"))
                        Utils.CallSnakbarForOptimization(MainActivity.this, navigationView, getString(R.string.optimization_notification), getString(R.string.optimize_now), ContextCompat.getColor(MainActivity.this, R.color.red_app), ContextCompat.getColor(MainActivity.this, R.color.white), ContextCompat.getColor(MainActivity.this, R.color.white), false);

                    battery_setting = "0";
                }
            } else {
                battery_setting = "0";
            }

        }

        String app_version = "8.0.3";
        try {
            PackageManager pm1 = getPackageManager();
            if (pm1 != null) {
                PackageInfo packageInfo = pm1.getPackageInfo(getPackageName(), 0);
                app_version = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        statistic_value_list.put("app_version", app_version);
        statistic_value_list.put("name", FName + "  " + LName);
        statistic_value_list.put("device_name", device_name);
        statistic_value_list.put("device_os", device_os + "");
        statistic_value_list.put("device_platform", device_platform);
        statistic_value_list.put("call_permission", call_permission);
        statistic_value_list.put("sms_permission", "0");
        statistic_value_list.put("location_permission", location_permission);
        statistic_value_list.put("display_over_other_app", display_over_other_app);
        statistic_value_list.put("log_call_enable", log_call_enable);
        statistic_value_list.put("auto_log_call_enable", auto_log_call_enable);
        statistic_value_list.put("log_sms_enable", log_sms_enable);
        statistic_value_list.put("auto_log_sms_enable", auto_log_sms_enable);
        statistic_value_list.put("battery_setting", battery_setting);


        nvl_param.put("statistic_value_list", statistic_value_list);

        // The body is {"module_name": "User", "name_value_list": {...}}, with the statistics
        // nested under statistic_value_list.
        LinkedHashMap<String, Object> finalResult = new LinkedHashMap<>();
        finalResult.put("module_name", "User");
        finalResult.put("name_value_list", nvl_param);


        SaveUserDetails saveUserDetails = SaveUserDetails.getInstance(MainActivity.this);
        // Sent for LOGIN_USER_ID at high priority. On a request error the message goes to
        // Utils.ErrorHandling and UpdateNumber may open the number prompt.
        saveUserDetails.save_user_details(myPreference.getData("LOGIN_USER_ID"), finalResult, Request.Priority.HIGH, new SaveUserDetails.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                Utils.ErrorHandling(MainActivity.this, message);
                UpdateNumber();
            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(MainActivity.this);
                    Utils.showAlertDialog(MainActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                } else {
                    try {
                        JSONObject jsonObject;
                        try {
                            // The raw reply is logged to Intercom before parsing; a failure there
                            // is printed and does not stop processing.
                            Map<String, String> saveuserrss = new HashMap<>();
                            saveuserrss.put("Context", "MainActivity.this");
                            saveuserrss.put("response", response);
                            Intercom.client().logEvent("Lat-App-SaveUser", saveuserrss);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        jsonObject = new JSONObject(response);

                        // get returns an Integer for a JSON number, so {"status": 200} matches
                        // while {"status": "200"} falls to the error dialog below.
                        if (jsonObject.get("status").equals(200)) {

                            // A 200 reply can still carry error_message; it is shown as a warning
                            // and logged, and no settings are applied.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(MainActivity.this);
                                Utils.showAlertDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                Map<String, String> saveuserdetail = new HashMap<>();
                                saveuserdetail.put("error_message", jsonObject.getString("error_message"));
                                Intercom.client().logEvent("Lat-App-SaveUser-ErrorMessage", saveuserdetail);
                            } else {
                                // getJSONObject throws when entry_list is missing or not an
                                // object; the outer JSONException catch then shows the generic
                                // error dialog.
                                JSONObject saveuser = jsonObject.getJSONObject("entry_list");

                                // An empty entry_list leaves the stored settings unchanged.
                                if (saveuser.length() > 0) {

                                    // An exception from here on is caught at the end of this
                                    // block, printed and reported to Intercom; settings after the
                                    // failing step are not written for this reply.
                                    try {
                                        // A missing key keeps the default format shown, and an
                                        // empty value for either one switches both to the
                                        // defaults.
                                        String time_format = "h:i A";
                                        if (saveuser.has("time_format")) {
                                            time_format = saveuser.getString("time_format");
                                        }

                                        String date_format = "d/m/Y";
                                        if (saveuser.has("date_format")) {
                                            date_format = saveuser.getString("date_format");
                                        }

                                        if (!date_format.isEmpty() && !time_format.isEmpty()) {
                                            Utility.TimeDateFormat(date_format, time_format, MainActivity.this);
                                        } else {
                                            Utility.TimeDateFormat("d/m/Y", "h:i A", MainActivity.this);
                                        }

                                        // Quotation, password and connector settings are stored as
                                        // sent, with an empty string when the key is absent.
                                        String quotation_config = "";
                                        if (saveuser.has("quotation_configuration"))
                                            quotation_config = saveuser.getString("quotation_configuration");

                                        QuotationClassRoom.SaveQuoteConfig(MainActivity.this, quotation_config);

                                        String password_config = "";
                                        if (saveuser.has("password_configuration"))
                                            password_config = saveuser.getString("password_configuration");

                                        myPreference.saveData("PASSWORD_CONFIGURATION", password_config);


                                        String tallyStatistics = "";
                                        if (saveuser.has("EnjayTallyConnector"))
                                            tallyStatistics = saveuser.getString("EnjayTallyConnector");

                                        myPreference.saveData("ENJAY_TALLY_STATISTICS", tallyStatistics);


                                        //Email check
                                        String Email_Provider = "", email_allow_domain = "", email_licence = "";

                                        if (saveuser.has("email_provider")) {
                                            Email_Provider = saveuser.getString("email_provider");
                                        }

                                        if (saveuser.has("email_allow_domain")) {
                                            email_allow_domain = saveuser.getString("email_allow_domain");
                                        }

                                        if (saveuser.has("email_licence")) {
                                            email_licence = saveuser.getString("email_licence");
                                        }

                                        myPreference.saveData("email_licence", email_licence);
                                        myPreference.saveData("email_allow_domain", email_allow_domain);
                                        myPreference.saveData("email_provider", Email_Provider);

                                        // ISEMPTY is true when a provider is set; the
                                        // paid-subscription flag is reset to false first and set
                                        // only when a provider exists and the licence is exactly
                                        // "Paid".
                                        myPreference.saveBooleanData("SENDGRID_PAID_SUBSCRIPTION", false);

                                        if (Email_Provider != null && !Email_Provider.isEmpty()) {
                                            myPreference.saveBooleanData("ISEMPTY", true);
                                            if (email_licence.equals("Paid")) {
                                                myPreference.saveBooleanData("SENDGRID_PAID_SUBSCRIPTION", true);
                                            }

                                        } else {
                                            myPreference.saveBooleanData("ISEMPTY", false);
                                        }

                                        // If allowed, prevent screen capture
                                        boolean screen_capture_prevent;

                                        // screen_capture_prevent is read from the top-level reply,
                                        // not entry_list, and a non-boolean value counts as false.
                                        // The secure window flag is applied in onCreate, so a
                                        // change takes effect on the next creation.
                                        try {
                                            screen_capture_prevent = jsonObject.has("screen_capture_prevent") && jsonObject.getBoolean("screen_capture_prevent");
                                        } catch (Exception e) {
                                            screen_capture_prevent = false;
                                        }

                                        myPreference.saveBooleanData("APP_SCREEN_SECURED", screen_capture_prevent);

                                        if (saveuser.has("default_team")) {
                                            String default_team = saveuser.getString("default_team");
                                            myPreference.saveData("USER_DEFAULT_TEAM", default_team);
                                        }
                                        // Defaults to 5 fields when the server sends no
                                        // listview_field_selection.
                                        int enabled = 5;
                                        if (saveuser.has("listview_field_selection")) {
                                            enabled = saveuser.getInt("listview_field_selection");

                                        }
                                        myPreference.saveDataInt("LISTVIEW_MAXIMUM_FIELDS", enabled);

                                        // The list layout definition is stored and then validated
                                        // by Utils.ValidateListConfiguration.
                                        String keyListConfig = "";
                                        if (saveuser.has("user_mobile_layout_defs"))
                                            keyListConfig = saveuser.getString("user_mobile_layout_defs");

                                        myPreference.saveData("KEY_LIST_CONFIGURATION", keyListConfig);

                                        Utils.ValidateListConfiguration(MainActivity.this);

                                        // Each module list is stored as its JSON array text, or as
                                        // an empty string when missing or empty.
                                        if (saveuser.has("global_search_modules") && saveuser.getJSONArray("global_search_modules").length() != 0) {
                                            JSONArray globalSearchModulesArray = saveuser.getJSONArray("global_search_modules");
                                            myPreference.saveData("global_search_module_list", globalSearchModulesArray.toString());
                                        } else {
                                            myPreference.saveData("global_search_module_list", "");
                                        }

                                        if (saveuser.has("result_dashboard_enabled_modules") && saveuser.getJSONArray("result_dashboard_enabled_modules").length() != 0) {
                                            JSONArray result_dashboard_enabled_modulesAray = saveuser.getJSONArray("result_dashboard_enabled_modules");
                                            myPreference.saveData("result_dashboard_enabled_modules", result_dashboard_enabled_modulesAray.toString());
                                        } else {
                                            myPreference.saveData("result_dashboard_enabled_modules", "");
                                        }

                                        if (saveuser.has("dashboard_enabled_modules") && saveuser.getJSONArray("dashboard_enabled_modules").length() != 0) {
                                            JSONArray dashboardenableModulesArray = saveuser.getJSONArray("dashboard_enabled_modules");
                                            myPreference.saveData("dashboard_enabled_modules", dashboardenableModulesArray.toString());
                                        } else {
                                            myPreference.saveData("dashboard_enabled_modules", "");
                                        }
                                        menuListAdapter.notifyDataSetChanged();
                                        //-------------------------------------------/Check out features/-----------------------------------------------------------

                                        if (saveuser.has("check_in_data")) {
                                            // The server's check_in_data replaces the local
                                            // check_in_out table with a single row; without it the
                                            // table is emptied. The drawer's check-out entry
                                            // reflects this the next time the menu is rebuilt.
                                            JSONObject check_in_data = saveuser.getJSONObject("check_in_data");
                                            if (check_in_data != null) {
                                                String record_id = "";
                                                if (check_in_data.has("record_id"))
                                                    record_id = check_in_data.getString("record_id");

                                                String start_date = "";
                                                if (check_in_data.has("start_date"))
                                                    start_date = check_in_data.getString("start_date");

                                                String record_name = "";
                                                if (check_in_data.has("record_name"))
                                                    record_name = check_in_data.getString("record_name");

                                                String parent_module_id = "";
                                                if (check_in_data.has("parent_module_id"))
                                                    parent_module_id = check_in_data.getString("parent_module_id");

                                                String parent_module_name = "";
                                                if (check_in_data.has("parent_module_name"))
                                                    parent_module_name = check_in_data.getString("parent_module_name");

                                                if (dbHandler.numberOfRows("check_in_out") > 0)
                                                    dbHandler.deleteTable("check_in_out");

                                                dbHandler.insertRecordCheckInOut(myPreference.getData("LOGIN_URL"), myPreference.getData("LOGIN_USER_ID"), record_name, parent_module_id, start_date, record_id, "", parent_module_name, "");

                                            }
                                        } else {
                                            if (dbHandler.numberOfRows("check_in_out") > 0) {

                                                dbHandler.deleteTable("check_in_out");

                                            }
                                        }
                                        // Attendance settings are applied only for users other
                                        // than "1" and "2".
                                        String user_id = myPreference.getData("LOGIN_USER_ID");

                                        if (!user_id.equals("1") && !user_id.equals("2")) {

                                            if (saveuser.has("attendance_config")) {

                                                JSONObject attendance_config = saveuser.getJSONObject("attendance_config");

                                                // Missing or non-boolean attendance_allowed and
                                                // is_holiday_today count as false.
                                                boolean attendance_allowed;

                                                try {
                                                    attendance_allowed = attendance_config.has("attendance_allowed") && attendance_config.getBoolean("attendance_allowed");
                                                } catch (Exception e) {
                                                    attendance_allowed = false;
                                                }

                                                boolean is_holiday_today;

                                                try {
                                                    is_holiday_today = attendance_config.has("is_holiday_today") && attendance_config.getBoolean("is_holiday_today");
                                                } catch (Exception e) {
                                                    is_holiday_today = false;
                                                }

                                                myPreference.saveBooleanData("attendance_allowed", attendance_allowed);

                                                String inTime = attendance_config.has("in_time") ? attendance_config.getString("in_time") : "";
                                                String outTime = attendance_config.has("out_time") ? attendance_config.getString("out_time") : "";
                                                String maxInTime = attendance_config.has("max_in_time") ? attendance_config.getString("max_in_time") : "";
                                                String maxOutTime = attendance_config.has("max_out_time") ? attendance_config.getString("max_out_time") : "";

                                                // The day name comes from the device locale, such as
                                                // "Sunday" in English; a weekly-off entry matches
                                                // only if its mapped label equals that text exactly.
                                                final String day = new SimpleDateFormat("EEEE").format(new Date());

                                                String week_off = attendance_config.has("week_off") ? attendance_config.getString("week_off") : "";

                                                // week_off is split into one list entry per day
                                                // ("saturday,sunday"). Each entry is replaced by its
                                                // display label when the weeks lookup returns one;
                                                // otherwise it stays as sent.
                                                List<String> weeks = new ArrayList<>(Utils.ConvertStringToList(week_off, ","));
                                                boolean getWeekOff;

                                                try {
                                                    if (!weeks.isEmpty()) {
                                                        for (int i = 0; i < weeks.size(); i++) {

                                                            String selected_week = Utils.GetMultiSelectValueBasedOnKey(MainActivity.this, "weeks", weeks.get(i), "").toString();
                                                            if (selected_week != null && !selected_week.isEmpty()) {
                                                                weeks.set(i, selected_week);
                                                            }
                                                        }
                                                        getWeekOff = weeks.contains(day);

                                                    } else {
                                                        getWeekOff = false;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    getWeekOff = false;
                                                }
                                                boolean attendance_admin;
                                                // getBoolean throws when attendance_admin is present
                                                // but not a boolean, which ends this block at the
                                                // outer catch and skips the remaining attendance
                                                // steps.
                                                attendance_admin = attendance_config.has("attendance_admin") && attendance_config.getBoolean("attendance_admin");

                                                myPreference.saveBooleanData("attendance_admin", attendance_admin);


                                                // A reminder alarm is set only on working days with
                                                // attendance allowed; startReminderService throws on
                                                // an empty or malformed in_time or max_in_time,
                                                // which the outer catch handles, skipping the steps
                                                // after it.
                                                if (attendance_allowed && !is_holiday_today && !getWeekOff) {
                                                    startReminderService(inTime, maxInTime);
                                                }

                                                // The in and out popups are checked one after
                                                // another, each opening only inside its own time
                                                // window.
                                                ShowClockAlert(inTime, maxInTime, attendance_allowed, is_holiday_today, "in", getWeekOff, outTime);
                                                ShowClockAlert(outTime, maxOutTime, attendance_allowed, is_holiday_today, "out", getWeekOff, outTime);

                                            }

                                            // The stored attendance values are cleared before
                                            // reading attendance_in_out, so a reply without that
                                            // object leaves them empty and the employee marked
                                            // unavailable.
                                            myPreference.saveData("id", "");
                                            myPreference.saveData("in_time", "");
                                            myPreference.saveData("out_time", "");
                                            myPreference.saveData("attendance_status", "");
                                            myPreference.saveBooleanData("is_employee_available", false);

                                            // The instanceof test treats a non-object value, such
                                            // as a JSON null or an array, as absent.
                                            if (saveuser.has("attendance_in_out") && saveuser.get("attendance_in_out") instanceof JSONObject) {

                                                JSONObject attendance_in_out = saveuser.getJSONObject("attendance_in_out");
                                                String id = attendance_in_out.has("id") ? attendance_in_out.getString("id") : "";
                                                String in_time = attendance_in_out.has("in_time") ? attendance_in_out.getString("in_time") : "";
                                                String out_time = attendance_in_out.has("out_time") ? attendance_in_out.getString("out_time") : "";

                                                String attendance_status = attendance_in_out.has("attendance_status") ? attendance_in_out.getString("attendance_status") : "";
                                                boolean is_employee_available;

                                                is_employee_available = attendance_in_out.has("is_employee_available") && attendance_in_out.getBoolean("is_employee_available");

                                                myPreference.saveData("id", id);
                                                myPreference.saveData("in_time", in_time);
                                                myPreference.saveData("out_time", out_time);
                                                myPreference.saveData("attendance_status", attendance_status);
                                                myPreference.saveBooleanData("is_employee_available", is_employee_available);

                                                // A recorded in time sets ATTENDANCE_REMINDER_IN and
                                                // cancels notification id KEY_ATTENDANCE_IN.
                                                // ShowClockAlert has already run above with the flag
                                                // from the previous response, so the suppression
                                                // applies from the next save onwards.
                                                if (!myPreference.getData("in_time").isEmpty()) {
                                                    myPreference.saveBooleanData("ATTENDANCE_REMINDER_IN", true);
                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    if (notificationManager != null)
                                                        notificationManager.cancel(Constant.KEY_ATTENDANCE_IN);
                                                }

                                                if (!myPreference.getData("out_time").isEmpty()) {
                                                    myPreference.saveBooleanData("ATTENDANCE_REMINDER_OUT", true);
                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    if (notificationManager != null)
                                                        notificationManager.cancel(Constant.KEY_ATTENDANCE_OUT);

                                                }
                                            }

                                            // Logs the attendance values now stored, whether or
                                            // not the reply had attendance_in_out.
                                            try {
                                                Map<String, Object> attendanceMap = new HashMap<>();
                                                attendanceMap.put("Save_User_Data", "MainActivity");
                                                if (saveuser != null) {
                                                    attendanceMap.put("has_attendance_in_out", saveuser.has("attendance_in_out"));
                                                }
                                                attendanceMap.put("id", myPreference.getData("id"));
                                                attendanceMap.put("clock_in_time", myPreference.getData("in_time"));
                                                attendanceMap.put("clock_out_time", myPreference.getData("out_time"));
                                                attendanceMap.put("attendance_status", myPreference.getData("attendance_status"));
                                                Intercom.client().logEvent("Lat-Attendance", attendanceMap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Refreshes the clock in/out button with the values
                                            // just stored.
                                            AttendanceView();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        Map<String, String> save_user_crash = new HashMap<>();
                                        save_user_crash.put("Error", e.getMessage());
                                        Intercom.client().logEvent("Sangam-App-SaveUser-Error", save_user_crash);
                                        Log.e("AppLog==>", " Exception = " + e.getMessage());
                                    }
                                }
                            }


                        } else {
                            // A non-200 status is shown as the dialog title with a generic error
                            // message.
                            AlertDialogCustom.dismissDialog(MainActivity.this);
                            Utils.showAlertDialog(MainActivity.this, String.valueOf(jsonObject.get("status")), MainActivity.this.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(MainActivity.this);
                        Utils.showAlertDialog(MainActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");

                        Map<String, String> save_user_crash = new HashMap<>();
                        save_user_crash.put("Error", e.getMessage());
                        Intercom.client().logEvent("Lat-App-SaveUser-Error-catch", save_user_crash);
                    }
                }
            }
        });

        // Runs right after the request is queued, without waiting for the reply.
        if (phone_work.isEmpty()) {
            UpdateNumber();
        }
    }

    /**
     * Asks for a mobile number when call logging is on and none is stored; an entered number is
     * saved to the user profile, while No turns CALL_LOG off.
     */
    private void UpdateNumber() {

        if (myPreference.getBooleanData("CALL_LOG") && myPreference.getBooleanDataTrue("CALL_LOG")) {

            String getNumber = myPreference.getData("LOGIN_PHONE_MOBILE");

            if (getNumber.isEmpty()) {
                Utils.EnterNumberForCallSMSLog(MainActivity.this, new Utils.Alertdialog_Click() {
                    @Override
                    public void ClickOnYes(String num, EditText et_number) {
                        Utils.saveUserDetails(MainActivity.this, url, num, new Utils.NumberSaveOnProfile() {
                            @Override
                            public void OnSaveEvent(String message) {

                                AlertDialogCustom.dismissDialog(MainActivity.this);

                            }

                            @Override
                            public void OnErrorEvent(String message) {

                            }
                        });
                    }

                    @Override
                    public void ClickOnNo() {
                        myPreference.saveBooleanData("CALL_LOG", false);
                    }
                });
            }
        }
    }


    /**
     * Shows the clock in/out button when an Attendance module exists and attendance_allowed is on,
     * hiding it once out_time is set and the status is "out". With status "in" it reads clock out
     * and calls MarkAttendance("Out"); other statuses read clock in and call MarkAttendance("In").
     * The status is read again on tap, not captured when the listener is set.
     */
    private void AttendanceView() {
        final TextView img_delete = findViewById(R.id.img_att_out);

        final String getModule_Name = dbDynamicForm.getModuleName("Attendance", "module_name", "module_singular");

        if (!getModule_Name.equals("")) {
            if (!myPreference.getBooleanData("attendance_allowed")) {
                img_delete.setVisibility(View.GONE);
            } else {
                img_delete.setVisibility(View.VISIBLE);

                if (!myPreference.getData("out_time").isEmpty() && myPreference.getData("attendance_status").equals("out")) {
                    img_delete.setVisibility(View.GONE);
                }

                if (myPreference.getData("attendance_status").equals("in"))
                    img_delete.setText(getString(R.string.clock_out));
                else
                    img_delete.setText(getString(R.string.clock_in));

                img_delete.setOnClickListener(v -> {
                    drawerLayout.closeDrawers();
                    if (myPreference.getData("attendance_status").equals("in"))
                        MarkAttendance("Out");
                    else
                        MarkAttendance("In");

                });
            }
        } else {
            img_delete.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the mark-attendance popup when now falls in the reminder window for flag "in" or
     * "out". The window opens 30 minutes (in) or 15 minutes (out) before time and closes at
     * maxTime, or 30 minutes after time when maxTime is empty. Example: in time "09:30" with no
     * max gives 09:00 to 10:00; out "18:00" with max "19:00" gives 17:45 to 19:00. An empty or
     * malformed time throws while parsing and is caught, so no popup opens.
     */
    private void ShowClockAlert(String time, String maxTime, boolean attendance_allowed, boolean is_holiday_today, String flag, boolean getWeekOff, String out_time) {

        if (time == null) {
            time = "";
        }

        if (maxTime == null) {
            maxTime = "";
        }

        try {
            String[] array = time.split(":");
            int hr = Integer.parseInt(array[0]);
            int mi = Integer.parseInt(array[1]);

            Calendar current_time = Calendar.getInstance();

            current_time.set(Calendar.HOUR_OF_DAY, hr);
            current_time.set(Calendar.MINUTE, mi);
            current_time.set(Calendar.SECOND, 0);

            // The reminder flags set when an in or out time is recorded stop the popup for that
            // side.
            if (flag.equals("in")) {
                current_time.add(Calendar.MINUTE, -30);

                if (myPreference.getBooleanData("ATTENDANCE_REMINDER_IN"))
                    return;

            } else {
                current_time.add(Calendar.MINUTE, -15);

                if (myPreference.getBooleanData("ATTENDANCE_REMINDER_OUT"))
                    return;
            }


            // Till time for the alert clock in/out alert - EndTime
            Calendar tillTime = Calendar.getInstance();

            if (!maxTime.isEmpty()) {
                String[] tillTimeArray = maxTime.split(":");
                int till_hr = Integer.parseInt(tillTimeArray[0]);
                int till_mi = Integer.parseInt(tillTimeArray[1]);

                tillTime.set(Calendar.HOUR_OF_DAY, till_hr);
                tillTime.set(Calendar.MINUTE, till_mi);
                tillTime.set(Calendar.SECOND, 0);
            } else {
                tillTime.set(Calendar.HOUR_OF_DAY, hr);
                tillTime.set(Calendar.MINUTE, mi);
                tillTime.set(Calendar.SECOND, 0);
                tillTime.add(Calendar.MINUTE, 30);
            }

            if (attendance_allowed && !is_holiday_today && !getWeekOff) {
                if (Calendar.getInstance().getTimeInMillis() >= current_time.getTimeInMillis() && Calendar.getInstance().getTimeInMillis() <= tillTime.getTimeInMillis())
                    MarkAttendancePopup(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the auto-responder rows that getAutoResponderDetails returns for this user and
     * uploads them one at a time, starting at index 0.
     */
    public void checkForSync() {
        ArrayList<HashMap<String, String>> autoResponderdata = dbDynamicForm.getAutoResponderDetails(Uid, "", "", "0");
        int count = autoResponderdata.size();

        if (count > 0) {
            syncData(autoResponderdata, 0);
        }

    }

    /**
     * Uploads row i as a RuleEngine update and, only after a successful reply, marks it synced and
     * recurses with i + 1. An error, a non-200 status or an error_message stops the chain, so the
     * later rows wait for the next checkForSync; an empty response also stops it, without any
     * dialog.
     */
    private void syncData(final ArrayList<HashMap<String, String>> all, final int i) {

        final int size = all.size();

        if (size > i) {

            String url = myPreference.getData("LOGIN_URL");

            Map<String, Object> entry = new LinkedHashMap<>();

            HashMap<String, String> autoResponder_data = all.get(i);

            // For Similar Pattern rules the name is left empty and the pattern text goes into
            // recieved_message instead.
            if (autoResponder_data.get("filter").equals("Similar Pattern")) {
                entry.put("name", "");
            } else {
                entry.put("name", autoResponder_data.get("message_receive_content"));
            }

            // The filter label is translated to the server's rule type through the
            // rule_engine_rule_type_list lookup.
            entry.put("rule_type", Utils.GetValueBasedOnDomKey(this, "rule_engine_rule_type_list", autoResponder_data.get("filter")));
            entry.put("message_sequence", autoResponder_data.get("autoresponder_message_sequence"));
            entry.put("rule_status", autoResponder_data.get("status"));

            if (autoResponder_data.get("similar_pattern_message") != null && !autoResponder_data.get("similar_pattern_message").equals("")) {
                entry.put("recieved_message", autoResponder_data.get("similar_pattern_message"));
            } else {
                entry.put("recieved_message", "");
            }
            entry.put("reply_message", autoResponder_data.get("message_send_content"));
            entry.put("assigned_user_id", autoResponder_data.get("user_id"));

            final String id = autoResponder_data.get("id");

            SetEntry setEntryObject = SetEntry.getInstance(MainActivity.this);
            setEntryObject.set_entry(url, "setentry-update", id, "", "RuleEngine", entry, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                @Override
                public void onError(final String message) {
                    AlertDialogCustom.dismissDialog(MainActivity.this);
                    Utils.ErrorHandling(MainActivity.this, message);
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        AlertDialogCustom.dismissDialog(MainActivity.this);
                        JSONObject resp;
                        try {
                            resp = new JSONObject(response);
                            if (resp.get("status").equals(200)) {
                                if (resp.has("error_message")) {
                                    Utils.showAlertDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.warning), resp.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                } else {
                                    AlertDialogCustom.dismissDialog(MainActivity.this);

                                    String autoresponder_id = resp.getString("id");

                                    // The id returned by the server, not the local row id, is used
                                    // to mark the row synced.
                                    dbDynamicForm.updateMessageStatus("autoresponder", autoresponder_id, "sync", "1");

                                    syncData(all, i + 1);
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(MainActivity.this);
                                Utils.showAlertDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.error_500), MainActivity.this.getResources().getString(R.string.generic_error), "MESSAGE_WARNING_TYPE");
                            }

                        } catch (JSONException e) {
                            AlertDialogCustom.dismissDialog(MainActivity.this);
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Schedules the MarkAttendanceRemainder broadcast one hour before startTime, moved to tomorrow
     * when endTime has already passed today. Example: start "09:30", end "10:00": at 07:00 the
     * alarm is 08:30 today; at 11:00 it is 08:30 tomorrow; at 09:45 it is 08:30 today, already
     * past, and AlarmManager delivers such an alarm at once. Without a session nothing is
     * scheduled; both times must be "HH:mm" or parsing throws.
     */
    private void startReminderService(String startTime, String endTime) {

        if (Session == null || Session.equals(""))
            return;

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String[] array = startTime.split(":");
        int hr = Integer.parseInt(array[0]);
        int mi = Integer.parseInt(array[1]);

        cal.set(Calendar.HOUR_OF_DAY, hr);
        cal.set(Calendar.MINUTE, mi);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.HOUR_OF_DAY, -1);

        Calendar current_time = Calendar.getInstance();
        current_time.setTime(date);


        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(date);

        String[] timeArray = endTime.split(":");
        int install_hr = Integer.parseInt(timeArray[0]);
        int install_mi = Integer.parseInt(timeArray[1]);

        endCalendar.set(Calendar.HOUR_OF_DAY, install_hr);
        endCalendar.set(Calendar.MINUTE, install_mi);
        endCalendar.set(Calendar.SECOND, 0);

        /*--------------------------------------------------------------------------------------------------------------------*/
        //Reminder time has ended in present time
        if (endCalendar.before(current_time)) {
            cal.add(Calendar.DATE, 1);
            Logger.addRecordToLog(this,
                    Calendar.getInstance().getTime() + "Attendance startReminderService : " + startTime + " || current time = " + cal.getTime() + "\r\n");
        }
        /*--------------------------------------------------------------------------------------------------------------------*/

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with this same intent yields the same PendingIntent, so a new call
        // replaces the earlier alarm instead of adding another.
        Intent intent = new Intent(this, MarkAttendanceRemainder.class);
        PendingIntent alarmIntent;
        // Android 12 and later require an explicit mutability flag on a PendingIntent; older
        // versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // On Android 6.0 and later setExactAndAllowWhileIdle lets the alarm run while the device
        // is idle; RTC alarms do not wake a sleeping device.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            /* ------------------------------------------------------------------------------- */
            if (alarm != null)
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC, cal.getTimeInMillis(), alarmIntent);

        } else if (alarm != null) {

            /* ------------------------------------------------------------------------------- */
            alarm.setExact(AlarmManager.RTC, cal.getTimeInMillis(), alarmIntent);
        }

    }


    /**
     * Registers a repeating RTC_WAKEUP alarm for the ScheduleSaveUserDetails broadcast, first due
     * now and then every two hours. Extras are not part of PendingIntent matching, so each
     * onCreate replaces the previous schedule with one restarting from the current time. Repeating
     * alarms are inexact on recent Android versions, so delivery can drift.
     */
    private void ScheduleSaveUserDetails() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, ScheduleSaveUserDetails.ScheduleSaveUserDetails_broadcast.class);
        intent.putExtra("602", "602");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        /* ------------------------------------------------------------------------------- */

        //7200 * 1000 = 2hr
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 2 * 60 * 60 * 1000, pendingIntent);

    }

    /**
     * The back key goes first to the registered fragment. If it does not consume it and the app
     * tour is finished or not displayed, an open drawer is closed; otherwise the first press shows
     * a snackbar and a second within 2 s exits. When the fragment consumed the key, or while the
     * tour is showing, back only closes the drawers.
     */
    @Override
    public void onBackPressed() {
        if ((selectedFragment == null || !selectedFragment.onBackPressed()) && (myPreference.getBooleanDataTrue("IS_APP_TOUR_FINISH") || !myPreference.getBooleanData("APP_TOUR_DISPLAY"))) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Utils.Call_Snackbar(MainActivity.this, findViewById(android.R.id.content), "Press again to exit");

                // Resets the exit flag after 2000 ms; onStop also clears it and removes this
                // pending reset.
                handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
        } else {
            drawerLayout.closeDrawers();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Utils handles shared permission results first; the switch then continues the permission
        // chain for the codes this screen started.
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        switch (requestCode) {
            // A call-permission answer marks the prompt as asked and stores the grant in CALL_LOG.
            // On a grant with network, calls are logged at once; without network an error dialog
            // shows. Either way the chain moves on to contacts.
            case PERMISSION_CALL:
                myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
                myPreference.saveBooleanData("CALL_LOG", (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    myPreference.saveBooleanData("CALL_LOG", true);
                    if (Utility.isNetworkAvailable(this)) {
                        LogAllCallsInCRM();
                    } else {
                        Utils.showAlertDialog(MainActivity.this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    myPreference.saveBooleanData("CALL_LOG", false);
                }
                CheckReadContactsPermission();

                break;

            // A contacts grant loads the phone book in the background when a call module exists
            // and calling is enabled. If the request came from the drawer's Import Contact, the
            // import opens; otherwise the chain moves on to the display-over-apps step.
            case PERMISSION_CONTACT_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utils.CheckIfCallModuleExists(MainActivity.this)) {
                        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
                            new ContactAsyncTask().execute();
                        }
                    }

                }
                myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
                // Asked from the drawer's Import Contact, a grant opens the import itself.
                if ("Import Contact".equals(selectedMenuItem) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent in = new Intent(MainActivity.this, ImportContact.class);
                    in.putExtra("CREATE_TYPE", "IMPORT_RECORD");
                    importContact.callImportContact(in, MainActivity.this);
                } else
                    DisplayOverPermission();
                break;

            case Constant.PERMISSION_DISPLAYOVER:

                myPreference.saveBooleanData("DISPLAYOVER_PERMISSION_ASKED", true);

                break;

            // This code comes from the drawer's Import Contact once contacts were asked before; a
            // grant opens the import, here without the CREATE_TYPE extra.
            case Constant.PERMISSION_CONTACT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent in = new Intent(MainActivity.this, ImportContact.class);
                    importContact.callImportContact(in, MainActivity.this);
                }
                break;

        }
    }

    /**
     * Passes results of the contact, lead and import pickers to redirectToDynamicCreate with type
     * "Contact", "Lead" or "" respectively; cancelled picks and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String type = "";

        if (requestCode == PICK_CONTACT) {
            type = "Contact";
        } else if (requestCode == PICK_LEAD) {
            type = "Lead";
        }

        if (requestCode == PICK_LEAD || requestCode == PICK_CONTACT || requestCode == PICK_IMPORT_CONTACT_OR_LEAD) {
            if (resultCode == Activity.RESULT_OK) {
                importContact.redirectToDynamicCreate(MainActivity.this, data, type);
            }
        }
    }

    /**
     * Second step of the call-logging setup. Without call permission it explains and requests it,
     * with the result handled in onRequestPermissionsResult; Cancel, or an existing grant, marks
     * the prompt asked and moves straight to contacts.
     */
    private void CheckCallPermission() {

        if (!askPermission.CheckPermission(MainActivity.this, Constant.PERMISSION_CALL)) {
            AlertDialogCustom.showQuestionDialog(MainActivity.this, "OK", "Cancel", "Log Calls", "Phone permission is required for initiate and log incoming and outgoing calls", new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(MainActivity.this);
                    askPermission.TakePermission(MainActivity.this, PERMISSION_CALL);
                }

                @Override
                public void negativeClickListener() {

                    myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
                    AlertDialogCustom.dismissDialog(MainActivity.this);
                    CheckReadContactsPermission();
                }
            });
        } else {
            myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
            CheckReadContactsPermission();
        }
    }

    /**
     * Last step of the chain. When the helper reports the overlay permission missing and the
     * system confirms it on Android 6.0 and later, a dialog offers to request it and Cancel marks
     * it asked. When the helper reports it granted, it is marked asked without a dialog.
     */
    private void DisplayOverPermission() {

        if (!askPermission.CheckPermission(MainActivity.this, Constant.PERMISSION_DISPLAYOVER)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean permission = Settings.canDrawOverlays(this);
                if (!permission) {
                    AlertDialogCustom.showQuestionDialog(MainActivity.this, "OK", "Cancel", "Display Over the App", "Display over the a app permission is required for the call logging feature to work", new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(MainActivity.this);
                            askPermission.TakePermission(MainActivity.this, PERMISSION_DISPLAYOVER);

                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(MainActivity.this);
                            myPreference.saveBooleanData("DISPLAYOVER_PERMISSION_ASKED", true);
                        }
                    });
                }
            }
        } else {
            myPreference.saveBooleanData("DISPLAYOVER_PERMISSION_ASKED", true);
        }

    }

    /**
     * Contacts step of the chain: without permission it explains and requests with
     * PERMISSION_CONTACT_REQUEST_CODE; Cancel, or an existing grant, marks the prompt asked and
     * goes on to DisplayOverPermission.
     */
    private void CheckReadContactsPermission() {
        if (!askPermission.CheckPermission(MainActivity.this, Constant.PERMISSION_CONTACT)) {
            AlertDialogCustom.showQuestionDialog(MainActivity.this, "OK", "Cancel", "Read Phone Contacts", "Phone Contacts permission is required for making calls through application itself.", new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {

                    AlertDialogCustom.dismissDialog(MainActivity.this);
                    askPermission.TakePermission(MainActivity.this, PERMISSION_CONTACT_REQUEST_CODE);

                }

                @Override
                public void negativeClickListener() {

                    myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
                    AlertDialogCustom.dismissDialog(MainActivity.this);
                    DisplayOverPermission();
                }
            });
        } else {
            myPreference.saveBooleanData("CONTACT_PERMISSION_ASKED", true);
            DisplayOverPermission();
        }
    }

    /**
     * First step of the call-logging setup: with no stored mobile number the user is asked for
     * one, and CheckCallPermission runs only after it is saved; No turns call logging and auto
     * logging off and marks the prompt asked. With a number already known it goes straight to
     * CheckCallPermission.
     */
    private void CallSettingsAlert() {

        if (phone_work == null || phone_work.equals("")) {
            Utils.EnterNumberForCallSMSLog(MainActivity.this, new Utils.Alertdialog_Click() {
                @Override
                public void ClickOnYes(String num, EditText et_number) {


                    // The number is read from the input field itself here, while the other prompts
                    // use the num argument.
                    Utils.saveUserDetails(MainActivity.this, url, et_number.getText().toString(), new Utils.NumberSaveOnProfile() {
                        @Override
                        public void OnSaveEvent(String message) {
                            CheckCallPermission();
                        }

                        @Override
                        public void OnErrorEvent(String message) {

                        }
                    });
                }

                @Override
                public void ClickOnNo() {
                    myPreference.saveBooleanData("CALL_LOG", false);
                    myPreference.saveBooleanData("CALL_LOG_AUTO", false);
                    myPreference.saveBooleanData("CALL_PERMISSION_ASKED", true);
                }
            });
        } else {
            CheckCallPermission();
        }

    }

    /**
     * Starts a full call-log sync in the sync service when READ_CALL_LOG is granted, a session
     * exists, the user id is not "1", a mobile number is stored and AUTO_CALL_LOGGING_ENABLED is
     * on, switching CALL_LOG and CALL_LOG_AUTO on as well. READ_PHONE_STATE alone passes the first
     * check but not the second. With no number stored it prompts for one instead of syncing.
     */
    private void LogAllCallsInCRM() {

        boolean READ_CALL_LOG = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        if (!READ_CALL_LOG)
            return;

        if (Session != null && !Session.equals("") && !Uid.equals("1")) {
            final boolean call = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
            if (!call)
                return;

            if (!myPreference.getData("LOGIN_PHONE_MOBILE").isEmpty()) {
                if (myPreference.getBooleanData("AUTO_CALL_LOGGING_ENABLED")) {
                    myPreference.saveBooleanData("CALL_LOG_AUTO", true);
                    myPreference.saveBooleanData("CALL_LOG", true);
                    Intent intent = new Intent(this, SyncCallHistorySelectedService.class);
                    intent.putExtra("from", getResources().getString(R.string.sync_All_call_log));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            } else {
                Utils.EnterNumberForCallSMSLog(MainActivity.this, new Utils.Alertdialog_Click() {
                    @Override
                    public void ClickOnYes(String num, EditText et_number) {
                        Utils.saveUserDetails(MainActivity.this, url, num, new Utils.NumberSaveOnProfile() {
                            @Override
                            public void OnSaveEvent(String message) {
                                AlertDialogCustom.dismissDialog(MainActivity.this);
                            }

                            @Override
                            public void OnErrorEvent(String message) {

                            }
                        });
                    }

                    @Override
                    public void ClickOnNo() {
                        myPreference.saveBooleanData("CALL_LOG", false);
                        myPreference.saveBooleanData("CALL_LOG_AUTO", false);
                    }
                });
            }

        }

    }


    /**
     * On Stop of activity, used to remove Handler listener.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Removes the pending email check and back-press reset, clears the exit flag and cancels
        // Volley requests whose tag is this activity. The install listener is unregistered here
        // and registered again in onRestart.
        handler.removeCallbacksAndMessages(null);
        doubleBackToExitPressedOnce = false;
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }

        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // A reminder launch carries attendance_remainder = "yes": with a session, MarkAttendance
        // opens with attendance_type and the extra is reset to "no" so a later resume does not
        // repeat it; without a session the user is sent to login and this screen finishes.
        if (getIntent().getExtras() != null && !getIntent().getExtras().getString("attendance_remainder", "").isEmpty() && getIntent().getExtras().getString("attendance_remainder").equals("yes")) {
            if (Session != null && !Session.isEmpty()) {
                String finishActivity = getIntent().getExtras().getString("attendance_remainder", "");

                if (!finishActivity.equals("") && finishActivity.equals("yes")) {
                    MarkAttendance(getIntent().getExtras().getString("attendance_type", ""));
                    getIntent().putExtra("attendance_remainder", "no");
                }
            } else {
                ToastMsgCustom.ShowInfoMsg(MainActivity.this, "Please Login to proceed.");
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        }


        AttendanceView();

        // The "602" preference holds the last date registration ran, as yyyy-MM-dd; an earlier
        // date than today runs Utils.saveRegistrationId. A missing or unparseable value throws and
        // nothing runs here. Both dates pass through the same format, so the time of day does not
        // affect the comparison.
        try {
            String last_executed_date = myPreference.getData("602");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date todays_date = sdf.parse(sdf.format(new Date()));
            Date savedDate = sdf.parse(last_executed_date);

            if (savedDate == null || savedDate.before(todays_date)) {
                Utils.saveRegistrationId(this, "MainActivity onResume");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a theme change the flag is cleared, the update listener is re-registered through
        // onRestart and the start screen is reloaded; the activity's own theme is set only in
        // onCreate.
        if (myPreference.getBooleanData("IS_THEME_CHANGE")) {
            myPreference.saveBooleanData("IS_THEME_CHANGE", false);
            onRestart();
            StartScreenPerform();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Unregistering first keeps the listener from being added twice.
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
            mAppUpdateManager.registerListener(installStateUpdatedListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in appUpdater.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Called by a fragment that wants the back key; it replaces any earlier registration.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }


    //----------------------------- Deep link -----------------------------------
    private void handleIntent(final Intent intent) {
        // A null intent is ignored; otherwise its action and data go to showDeepLinkOffer.
        if (intent == null) {
            return;
        }
        showDeepLinkOffer(intent.getAction(), intent.getData());
    }

    private void showDeepLinkOffer(String action, Uri uri) {
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            String path = uri.getPath();
            String host = uri.getHost();
            String scheme = uri.getScheme();
            String url = scheme + "://" + uri.getAuthority();
            String baseurl = myPreference.getData("SITE_URL");
            String session = myPreference.getData("LOGIN_TOKEN");

            if (session.isEmpty()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            } else {
                if (!url.equals(baseurl)) {
                    Utils.showAlertDialog(this, "", "Record does not exist because you are logged in other CRM", "MESSAGE_WARNING_TYPE");
                } else {
                    // contains checks all segments, so "create", "edit" or "convert" selects its
                    // screen wherever it appears in the path, including in the id position.
                    List<String> mainPath = ConvertStringToList(path, "/");

                    if (mainPath.size() > 0) {
                        String key = mainPath.get(0);

                        String id = "";
                        if (mainPath.size() > 1) {
                            id = mainPath.get(1);
                        }
                        String moduleName = dbDynamicForm.getDeepLinkRouteName("route_name", key);

                        if (moduleName == null || moduleName.isEmpty()) {
                            Utils.showAlertDialog(MainActivity.this, "", "This Module is not available in Mobile Layout", "MESSAGE_WARNING_TYPE");
                        } else {
                            if (mainPath.contains("create")) {
                                if ("Campaign".equals(moduleName)) {
                                    startActivity(MainActivity.this, CampaignCreateActivity.class, "", moduleName, "CREATE_RECORD");
                                } else if ("Quotation".equals(moduleName)) {
                                    startActivity(MainActivity.this, QuotationMainActivity.class, "", moduleName, "CREATE_RECORD");
                                } else if ("Email".equals(moduleName)) {
                                    startActivity(MainActivity.this, EmailComposeActivity.class, "", moduleName, "CREATE_RECORD");
                                } else {
                                    startActivity(MainActivity.this, DynamicCreateActivity.class, "", moduleName, "CREATE_RECORD");
                                }

                            } else if (mainPath.contains("edit")) {
                                switch (moduleName) {
                                    case "Campaign":
                                        startActivity(MainActivity.this, CampaignCreateActivity.class, id, moduleName, "EDIT_RECORD");
                                        break;
                                    case "Quotation":
                                        startActivity(MainActivity.this, QuotationMainActivity.class, id, moduleName, "EDIT_RECORD");
                                        break;
                                    // Email edit links open nothing.
                                    case "Email":
                                        break;
                                    default:
                                        startActivity(MainActivity.this, DynamicCreateActivity.class, id, moduleName, "EDIT_RECORD");
                                }

                            } else if (mainPath.contains("convert")) {
                                startActivity(MainActivity.this, ConvertLeadActivity.class, id, moduleName, "EDIT_RECORD");
                            } else {
                                finishActivity(key, id);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens the module list when the link has no id, or a detail screen when it has one. Call and
     * Message share CallDetailActivity, the contact-like modules share ContactDetailActivity, and
     * unlisted modules use DynamicDetailsActivity. With no id and an unknown route nothing opens.
     */
    private void finishActivity(String key, String id) {
        String moduleName = dbDynamicForm.getDeepLinkRouteName("route_name", key);
        if (moduleName.isEmpty() || id.isEmpty()) {
            if (key != null && !key.isEmpty() && !moduleName.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("module_name", moduleName);

                Fragment fragment = getHomeFragment(dbDynamicForm.getModuleName(moduleName, "module_plural", "module_name"));
                fragment.setArguments(args);

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                ft.replace(R.id.frame, fragment);
                ft.commitAllowingStateLoss();

                // The title is derived from the route key, not from moduleName.
                setToolbarTitle(key);
            }
        } else {
            switch (moduleName) {
                case "Call":
                case "Message":
                    startActivity(MainActivity.this, CallDetailActivity.class, id, moduleName, "");
                    break;
                case "Email":
                    startActivity(MainActivity.this, EmailDetailActivity.class, id, moduleName, "");
                    break;
                case "Contact":
                case "Account":
                case "Lead":
                case "B2c":
                case "RefreshMart":
                case "Bulk":
                    startActivity(MainActivity.this, ContactDetailActivity.class, id, moduleName, "");
                    break;
                case "Campaign":
                    startActivity(MainActivity.this, CampaignDetailActivity.class, id, moduleName, "");
                    break;
                default:
                    startActivity(MainActivity.this, DynamicDetailsActivity.class, id, moduleName, "");
            }
        }
    }

    /**
     * Email screens read the mode from "Type" and other screens from "CREATE_TYPE"; detail links
     * pass an empty mode.
     */
    private void startActivity(Activity activity, Class c, String id, String moduleName, String type) {
        Intent intent = new Intent(activity, c);
        intent.putExtra("record_id", id);
        intent.putExtra("module_name", moduleName);
        if (moduleName.equals("Email")) {
            intent.putExtra("Type", type);
        } else {
            intent.putExtra("CREATE_TYPE", type);
        }
        startActivity(intent);
    }

    /**
     * Set the new intent in activity.
     *
     * @param intent - Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onResume read the new extras, such as an attendance reminder, and
        // handleIntent processes a deep link delivered to the existing screen.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Open the change password screen for an expired password
     */
    private void passwordChangeAlert() {
        Intent intent = new Intent(MainActivity.this, ChangePasswordActivity.class);
        intent.putExtra("fromflag", "PasswordExpired");
        startActivity(intent);
        // Finishing here means back from the change-password screen does not return to this
        // screen.
        finish();
    }

    /**
     * Turns support chat on: the preference that onCreate reads to show the launcher is set, the
     * launcher and in-app messages are made visible and the messenger opens.
     */
    private void startSupportChat() {
        myPreference.saveBooleanData("INTERCOM_DISABLE", true);

        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().displayMessenger();
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    /**
     * Reads the phone book into local storage in the background, only when no contacts are stored
     * yet; it returns no result.
     */
    private class ContactAsyncTask extends AsyncTaskCoroutine<String, String, String> {

        @Override
        public String doInBackground(String... arg0) {
            if (dbHandler.getContactCount() == 0) {
                Utils.getAllContactsFromPhoneBook(MainActivity.this);
            }
            return null;
        }
    }

}
