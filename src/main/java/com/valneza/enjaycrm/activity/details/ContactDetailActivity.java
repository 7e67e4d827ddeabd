/*
 * Shows one CRM record, chosen by the record_id and module_name intent extras, and lets the user
 * act on it. The screen has a header with name, title line and address, a favourite star, Details
 * and Related tabs, call, SMS, email, WhatsApp, map and export buttons, a location
 * check-in/check-out bar and a menu with optional tally print entries. onCreate builds
 * select_fields (get_fields, then getRecordDetails) and requests the record; the response fills
 * mapAccounts, the phone, email and address lists and the fence fields, which the buttons, menu
 * and check-in code read later. A check-in runs getLocation → GpsUtils → FetchingLocation →
 * AirLocation callback → CheckForGeoFencingCheckIN → check_in, which creates a Task on the server
 * and stores a local row. DBHandler.getRecordsCheckInOut(user_id) reads that row back to decide
 * which check-in or check-out button applies.
 */
package com.valneza.enjaycrm.activity.details;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.ConvertLeadActivity;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.adapter.ContactPagerAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.fragment.ContactInformationFragment;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;
import com.valneza.enjaycrm.other.CircleTransform;
import com.valneza.enjaycrm.quotation.QuotationClassRoom;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.Contacts;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.GPSTracker;
import com.valneza.enjaycrm.util.GpsUtils;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.DeleteRecord;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.valneza.enjaycrm.webservices.SetRelationship;
import com.valneza.enjaycrm.webservices.TallyPdfApi;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mumayank.com.airlocationlibrary.AirLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailActivity extends AppCompatActivity implements View.OnClickListener, ContactInformationFragment.CallShowcaseAndPermission {
    /**
     * Held by each instance of this screen. Each record load
     * replaces them, and the map, export and action buttons read whatever the last load left.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_address = new ArrayList<>();
    /**
     * Rebuilt on every successful load from the record's phone_json text by
     * Utils.Get_MappingData_For_MultiField_String_To_ArrayMap. onClick flattens it by the
     * "phone_number" key into the numbers offered for call, SMS and WhatsApp, and ExportContact
     * hands it to Contacts.createContact.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_phone = new ArrayList<>();
    /**
     * Rebuilt on every successful load from email_json, or from an empty string when the response
     * lacks that key. The email button flattens it by the "email" key, and ExportContact passes it
     * on together with the address and phone lists.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_email = new ArrayList<>();

    /**
     * Showcase keys passed to PresentShowCaseView.showcase in ShowCaseView. The check-in step uses
     * the first, the action-button row the second and the tab strip the third, and they run in
     * that order.
     */
    private static final String SHOWCASE_ID1 = "Check-in/Checkout";
    private static final String SHOWCASE_ID2 = "Calls_SMS_Email_map_WhatsApp_Export_Message";
    private static final String SHOWCASE_ID3 = " 2";

    /**
     * One request code shared by the check-in, check-out, check-out-other and ViewSwitcher taps
     * and by getLocation. onRequestPermissionsResult acts on this code alone, so a grant here
     * always goes on to fetch a location. Codes 2 (contacts export) and 5
     * (CheckLocationPermission) reach only Utils.onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE = 35;

    /**
     * Static, so every instance of the screen shares the two store links. The WhatsApp branch of
     * onClick sets them just before it shows the install dialog whose positive button reads them,
     * so they match the app variant chosen by the WHATSAPP_BUSINESS preference at that tap.
     */
    private static String WhatsAppMarket, WhatsAppPlayMarket;
    /**
     * Counts out-of-range fixes in the geofence check. getLocation resets it to 0 once GPS is
     * confirmed on. CheckForGeoFencingCheckIN increments it on each miss, asks for a fresh fix on
     * the first two misses and shows the geofence error on the third.
     */
    private int attempts = 0;
    /**
     * Created in onCreate and again in every onResume with the callback that drives the check-in.
     * FetchingLocation and the geofence retry call start() on whichever instance is current.
     */
    private AirLocation airLocation;
    /**
     * Holds the single parsed record map once a load succeeds, or an empty list if the first load
     * failed before any map was built. The tally menu, the tally print handler and the email
     * fallback name read it, so each guards against null before the first response.
     */
    ArrayList<HashMap<String, String>> arrayListAccounts;
    /**
     * Field names sent to get_entry. get_fields creates it afresh and getRecordDetails then
     * appends to it, so the two must be called together and in that order, as onCreate and the
     * refresh menu item do.
     */
    private List<String> select_fields;
    TextView nameView, addressView;
    TextView titleView;
    DeleteRecord deleteRecord;
    GetEntry getEntry;
    SetEntry setEntry;
    DBDynamicForm db;
    DBHandler db_handler;
    SetRelationship setRelationship;
    private AskPermission askPermission;

    PresentShowCaseView presentShowCaseView;
    CircleImageView profileView;
    ViewPager simpleViewPager;
    TabLayout tabLayout;
    RelativeLayout relativeLayoutCall, relativeLayoutEmail, relativeLayoutSMS, relativeLayoutMap, relativeLayoutWhatsApp, relativeLayoutExport;
    RelativeLayout rlCheckOut;
    private boolean isGPS;
    /**
     * Session, url, user_id and isAdmin come from preferences in onCreate; the rest are filled
     * from each record response. The name, email and account fields start as empty strings, so the
     * header and export code can call string methods on them before a load finishes.
     */
    private String
            Session,
            isAdmin,
            url,
            user_id,
            first_name = "",
            last_name = "",
            email1 = "",
            phone_mobile = "",
            account_name = "",
            customer_type = "",
            title = "", LocationAccuracy,
            primary_address = "",
            assigned_user_id,
            created_by_user_id,
            assigned_user_name,
            record_id,
            module_name;

    /**
     * Star glyph for the favourite toggle. Its text switches between R.string.faw_star and
     * R.string.faw_star_o only when the server confirms the change.
     */
    private TextView iconFavorite;
    /**
     * Mirrors the record's isfavorite value from the last load and flips only when
     * Utility.setFavorite reports success. It decides whether the next tap sends 0 (remove) or 1
     * (add).
     */
    private boolean favorite = false;
    private RelativeLayout rlCheckIn, rlCheckOutPending, rl_Calls_SMS_Email_map_WhatsApp_Export;
    /**
     * The record's "name" value, set after each response. It feeds the collapsed toolbar title,
     * the initials badge, the check-in task name, the local check-in row, ContactPagerAdapter and
     * the SMS and WhatsApp templates. It stays empty until a response arrives, and it is null when
     * the response has no name.
     */
    private String record_name = "";
    /**
     * Holds the record's "status" field from the last load, not a check-in state. It decides the
     * Convert Lead item's visibility and the convert guard, and check_in stores it with the local
     * check-in row.
     */
    private String checkin_in_status = "";
    /**
     * Field map of the current record. Each key from name_value_list maps to its value text or to
     * an empty string, and id and module_name come from entry_list.
     */
    private HashMap<String, String> mapAccounts = new HashMap<>();
    private TableLayout ll2;
    private Menu MoreOptionSubmenu_for_tally_pdf;

    /**
     * Label-to-value pairs from the tally_dom_list dom list, loaded once in onCreate when
     * tally_configured is true. Each key becomes a print entry title, and onOptionsItemSelected
     * finds the pressed entry by comparing its title with the keys, so the keys must differ from
     * other menu titles. Insertion order keeps the menu order stable.
     */
    private LinkedHashMap<String, String> tally_pdf_dom_list = new LinkedHashMap<>();
    private ViewSwitcher viewSwitcher;
    private TextView txt_Initials;
    /**
     * Set only for the Lead module in onCreateOptionsMenu and null otherwise, which is why the
     * response handler checks it before changing its visibility.
     */
    private MenuItem item_convert_lead;
    /**
     * Current fix as strings, written by the AirLocation callback. The check-in payload and the
     * geofence distance use them, and "0.0" in either one marks an unusable fix.
     */
    private String Latitude, Longitude;
    MySharedPreference myPreference;
    /**
     * Fence centre and radius for this record, written only by getCordsAndUpdateInCRM. They stay
     * null until a geofenced load supplies or geocodes them, and a later load that sets nothing
     * leaves the earlier values. CheckForGeoFencingCheckIN refuses to check in while either
     * coordinate is null or empty, and it falls back to the GEOFENCING_RADIUS preference when the
     * radius is empty.
     */
    private String GeoFenceRecordLatitude, GeoFenceRecordLongitude, GeoFenceLocRadius;

    /**
     * Applies the theme, starts the record load, then wires the header, the check-in and check-out
     * buttons, the edit button, the action buttons and the two tabs. The check-in and check-out
     * button visibility comes from the local check-in row. The record request starts before the
     * views below are looked up, and its callback uses iconFavorite, nameView, titleView,
     * addressView, profileView, tabLayout and simpleViewPager, all assigned later in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(this);
        // The theme id saved under "Theme" is applied before setContentView so the inflated layout
        // picks up its attributes.
        int color_code = myPreference.getDataInt("Theme");
        setTheme(color_code);
        setContentView(R.layout.activity_contact_detail);

        // AirLocation must exist before any check-in tap can reach FetchingLocation or
        // CheckForGeoFencingCheckIN, both of which call airLocation.start().
        InitializeAirLocation();

        // With APP_SCREEN_SECURED set, FLAG_SECURE keeps the window's contents out of screenshots
        // and off non-secure displays.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        db = DBDynamicForm.getInstance(this);
        getEntry = GetEntry.getInstance(this);
        setEntry = SetEntry.getInstance(this);
        deleteRecord = DeleteRecord.getInstance(this);
        setRelationship = SetRelationship.getInstance(this);
        askPermission = AskPermission.getInstance();

        // Read once per screen. Session and url go with every request, user_id keys the local
        // check-in row and the owner checks, and isAdmin decides whether the designation line
        // ignores field access; the header code calls equals on isAdmin, so it must be non-null.
        isAdmin = myPreference.getData("IS_USER_ADMIN");
        user_id = myPreference.getData("LOGIN_USER_ID");
        Session = myPreference.getData("LOGIN_TOKEN");
        url = myPreference.getData("LOGIN_URL");

        Intent get_User = getIntent();
        // Both extras are required. getRecordDetails calls module_name.equals, and record_id
        // identifies the record in every request and in the check-in comparisons.
        record_id = get_User.getStringExtra("record_id");
        module_name = get_User.getStringExtra("module_name");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is the module's singular label plus " Details"; the app-bar listener below
        // swaps it for the record name while the bar is collapsed.
        toolbar.setTitle(db.getModuleName(module_name, "module_name", "module_singular") + " Details");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).
                icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // get_fields must come first because it creates select_fields, which getRecordDetails then
        // extends before it sends the request.
        get_fields();
        getRecordDetails();

        iconFavorite = findViewById(R.id.favoriteIconView);
        profileView = findViewById(R.id.civProfilePic);
        txt_Initials = findViewById(R.id.txt_Initials);
        final ProgressBar bar = findViewById(R.id.progress_bar);
        Utils.SetTextToView(this, iconFavorite, getResources().getString(R.string.favourites));
        // While the request runs, a progress bar replaces the star. A tap on a favourite sends 0,
        // otherwise it sends 1. Only a true result flips favorite and the glyph, and both outcomes
        // restore the star, so a failed call leaves the state unchanged. Example: favorite is
        // false, the tap sends 1, and a true result gives the filled star with favorite true.
        iconFavorite.setOnClickListener(view -> {
            bar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);
            if (favorite) {
                Utility.setFavorite(this, module_name, record_id, 0,
                        value -> {
                            if (value) {
                                favorite = false;
                                iconFavorite.setText(R.string.faw_star_o);
                            }
                            bar.setVisibility(View.GONE);
                            iconFavorite.setVisibility(View.VISIBLE);
                        });
            } else {
                Utility.setFavorite(this, module_name, record_id, 1,
                        value -> {
                            if (value) {
                                iconFavorite.setText(R.string.faw_star);
                                favorite = true;
                            }
                            bar.setVisibility(View.GONE);
                            iconFavorite.setVisibility(View.VISIBLE);
                        });
            }
        });


        View elevationView = findViewById(R.id.photoHeader);
        // translationZ exists only from API 21, so older devices keep the header flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevationView.setTranslationZ(6.0f);
            elevationView.invalidate();
        }

        // Sets up a circular user-icon placeholder in the profile view, tinted with
        // THEME_COLOR_PRIMARY at 100dp. The response later hides the profile view and shows
        // initials whenever the record has a non-blank name.
        Glide.with(this).
                load("").thumbnail(0.5f).
                placeholder(new IconicsDrawable(this).
                        icon(FontAwesome.Icon.faw_user_circle_o).
                        colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).
                        sizeDp(100)).
                transform(new CircleTransform(this)).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(profileView);

        simpleViewPager = findViewById(R.id.simpleViewPager);
        tabLayout = findViewById(R.id.simpleTabLayout);
        relativeLayoutCall = findViewById(R.id.relativeLayoutCall);
        relativeLayoutEmail = findViewById(R.id.relativeLayoutEmail);
        relativeLayoutSMS = findViewById(R.id.relativeLayoutSMS);
        relativeLayoutExport = findViewById(R.id.relativeLayoutExport);
        relativeLayoutMap = findViewById(R.id.relativeLayoutMap);
        relativeLayoutWhatsApp = findViewById(R.id.relativeLayoutWhatsApp);
        ll2 = findViewById(R.id.ll2);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // Shows the record name only when the bar is fully collapsed, which is when the absolute
        // offset minus the scroll range is zero. Example: range 300 and offset -300 give 0, so the
        // name shows; offset -120 gives -180 and the module title returns. record_name is rendered
        // as HTML here.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            int maxScroll = appBarLayout1.getTotalScrollRange();

            if (Math.abs(verticalOffset) - maxScroll == 0) {
                if (toolbar != null)
                    toolbar.setTitle(Html.fromHtml(record_name));
            } else {
                toolbar.setTitle(db.getModuleName(module_name, "module_name", "module_singular") + " Details");
            }
        });

        rlCheckOutPending = findViewById(R.id.rlCheckOutOther);
        rlCheckOut = findViewById(R.id.rlCheckOutX);
        rlCheckIn = findViewById(R.id.rlCheckInX);
        nameView = findViewById(R.id.tvName);
        titleView = findViewById(R.id.tvTitle);
        addressView = findViewById(R.id.tvAddress);
        // Looks up the same view id as rlCheckOutPending, so the click handler set here and the
        // visibility changes made through rlCheckOutPending in CheckForGeoFencingCheckIN act on
        // one view.
        final RelativeLayout rlCheckOutOther = findViewById(R.id.rlCheckOutOther);
        viewSwitcher = findViewById(R.id.ViewSwitcher);

        Utils.setTextIsSelectable(nameView, true, null);
        Utils.setTextIsSelectable(titleView, true, null);
        Utils.setTextIsSelectable(addressView, true, null);
        Button buttonSave = toolbar.findViewById(R.id.buttonSave);

        buttonSave.setBackground(new IconicsDrawable(this).
                icon(FontAwesome.Icon.faw_pencil)
                .color(Color.WHITE));
        Utils.SetTextToView(this, buttonSave, getResources().getString(R.string.edit_record));
        buttonSave.getLayoutParams().height = Utility.convertDpToPixel(20.0f);
        buttonSave.getLayoutParams().width = Utility.convertDpToPixel(20.0f);

        rl_Calls_SMS_Email_map_WhatsApp_Export = findViewById(R.id.rl_Calls_SMS_Email_map_WhatsApp_Export);

        // Reads this user's open check-in row from the local database once to pick the starting
        // button. The click handlers read it again at each tap, because the row can change after
        // onCreate.
        db_handler = new DBHandler(this);
        HashMap<String, String> mapInOut = db_handler.getRecordsCheckInOut(user_id);

        String Record_id = mapInOut.get("parent_id");
        String parent_name = mapInOut.get("record_name");
        String parent_type = mapInOut.get("parent_type");
        // Holds the module_plural label of the open check-in's module; the check-out-other dialog
        // below shows it.
        String get_Singular_Module_Name = db.getModuleName(parent_type, "module_name", "module_plural");


        // Chooses one of three buttons. If the open row's parent_id equals this record_id,
        // Check-Out shows; if it names another record, the check-out-other button shows; if it is
        // null or empty, only Check-In shows. The hidden buttons are also disabled through
        // EnableORdisableClick.
        if (Record_id != null && !Record_id.equals("")) {
            if (Record_id.equals(record_id)) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                rlCheckOut.setVisibility(View.VISIBLE);
                rlCheckOutOther.setVisibility(View.GONE);
            } else {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckOutOther, "enabled");
                rlCheckOutOther.setVisibility(View.VISIBLE);
                rlCheckOut.setVisibility(View.GONE);
            }
            rlCheckIn.setVisibility(View.GONE);
            GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");
        } else {
            GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
            rlCheckIn.setVisibility(View.VISIBLE);
            rlCheckOut.setVisibility(View.GONE);
            rlCheckOutOther.setVisibility(View.GONE);
        }

        // Check-in tap. The button is disabled at once to block double taps and re-enabled on
        // every path that stops before fetching a location. When the fetch goes ahead, the button
        // stays disabled until getLocation, the AirLocation callback, CheckForGeoFencingCheckIN or
        // check_in enables it again. A non-empty local row means a check-in already exists, here
        // or on another record, and the tap only reports it.
        rlCheckIn.setOnClickListener(view -> {

            GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");
            HashMap<String, String> mapInOut1 = db_handler.getRecordsCheckInOut(user_id);
            Map<String, Object> analytics = new HashMap<>();
            String currentDate = getDateTime();
            analytics.put("Time", currentDate);
            // A row whose parent_id is null or empty still counts as non-empty here, so the tap
            // ends with the button re-enabled, the event logged and no message.
            if (mapInOut1 != null && !mapInOut1.isEmpty()) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                String Record_id1 = mapInOut1.get("parent_id");
                analytics.put("CheckInRecord", Record_id1);
                Intercom.client().logEvent("Lat-CheckIn-Click", analytics);
                if (Record_id1 != null && !Record_id1.equals(""))
                    if (Record_id1.equals(record_id)) {
                        ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-In is already Successfully done.");
                    } else if (!isDestroyed()) {
                        Utils.showAlertDialog(ContactDetailActivity.this, "Check In Found ", "Your have check-In on " + " \"" + parent_name + "\" " + "(" + get_Singular_Module_Name + ")", "MESSAGE_WARNING_TYPE");
                    }
            } else {
                analytics.put("CheckInRecord", "");
                Intercom.client().logEvent("Lat-CheckIn-Click", analytics);
                // Permission is requested only when both fine and coarse location are denied;
                // either grant alone lets the tap go on. Both inner branches make the same request
                // with code 35, and its result handler starts the location fetch on a grant.
                if (ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(ContactDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    }
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                } else {
                    // The network check comes before the fetch because check_in sends the task to
                    // the server as soon as a fix is accepted.
                    if (Utility.isNetworkAvailable(this)) {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");
                        getLocation();
                    } else {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                        if (!isDestroyed())
                            Utils.showAlertDialog(this, "No Internet Connection", "Please check your internet connectivity", "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });

        // Check-out tap. With a local row and location permission, the row's parent_id picks one
        // of three paths. A value equal to this record opens CheckOutActivity for it and closes
        // this screen, leaving the button disabled. A null or empty value reports the check-out as
        // done, and any other value asks to check out the open record instead. No row at all also
        // reports the check-out as done.
        rlCheckOut.setOnClickListener(view -> {

            GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "disabled");

            HashMap<String, String> mapInOut1 = db_handler.getRecordsCheckInOut(user_id);
            Map<String, Object> analytics = new HashMap<>();
            String currentDate = getDateTime();
            analytics.put("Time", currentDate);
            if (mapInOut1 != null && !mapInOut1.isEmpty()) {

                if (ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(ContactDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    }
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                } else {

                    String Record_id1 = mapInOut1.get("parent_id");
                    analytics.put("CheckInRecord", Record_id1);
                    Intercom.client().logEvent("Lat-CheckOut-Click", analytics);
                    if (Record_id1 != null && Record_id1.equals(record_id)) {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "disabled");
                        if (Record_id1.equals(record_id)) {

                            Intent intent = new Intent(this, CheckOutActivity.class);
                            intent.putExtra("module_name", module_name);
                            intent.putExtra("record_id", record_id);
                            startActivity(intent);
                            finish();
                        }
                    } else if (Record_id1 == null || Record_id1.equals("")) {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                        ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-Out is already Successfully done.");
                    } else {
                        if (!isDestroyed()) {
                            GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                            // The dialog names the open record and its module_plural label, both
                            // taken from the row read at this tap.
                            AlertDialogCustom.showQuestionDialog(ContactDetailActivity.this, "Yes", "No",
                                    "Check-Out Pending", "Check Out from " + "\"" + mapInOut1.get("record_name") + "\" " + "(" + db.getModuleName(mapInOut1.get("parent_type"), "module_name", "module_plural") + "). \n\n Please click on YES to checkout from previous Check In.", new AlertDialogCustom.VolleyResponseListener() {

                                        @Override
                                        public void positiveClickListener() {
                                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                            Intent intent = new Intent(getApplicationContext(), CheckOutActivity.class);
                                            intent.putExtra("module_name", mapInOut1.get("parent_type"));
                                            // Uses the parent id read at this tap, together with
                                            // that check-in's module in plural form.
                                            intent.putExtra("record_id", Record_id1);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void negativeClickListener() {
                                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                        }
                                    }
                            );
                        }
                    }
                }
            } else {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                analytics.put("CheckInRecord", "");
                Intercom.client().logEvent("Lat-CheckOut-Click", analytics);
                ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-Out is already Successfully done.");
            }
        });
        // Check-out-other tap. The fresh read only decides whether a row still exists. The dialog
        // text and the CheckOutActivity extras use Record_id, parent_name, parent_type and the
        // label captured when onCreate ran.
        rlCheckOutOther.setOnClickListener(view -> {
            GeofenceClass.Companion.EnableORdisableClick(rlCheckOutOther, "disabled");
            HashMap<String, String> mapInOut12 = db_handler.getRecordsCheckInOut(user_id);
            Map<String, Object> analytics = new HashMap<>();
            String currentDate = getDateTime();
            analytics.put("Time", currentDate);
            if (mapInOut12 != null && !mapInOut12.isEmpty()) {
                if (ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(ContactDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    }
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOutOther, "enabled");

                } else {
                    analytics.put("CheckInRecord", Record_id);
                    Intercom.client().logEvent("Lat-CheckOutOther-Click", analytics);

                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOutOther, "enabled");
                    if (!isDestroyed())
                        AlertDialogCustom.showQuestionDialog(ContactDetailActivity.this, "Yes", "No",
                                "Check-Out Pending", "Check Out from " + "\"" + parent_name + "\" " + "(" + get_Singular_Module_Name + "). \n\n Please click on YES to checkout from previous Check In.", new AlertDialogCustom.VolleyResponseListener() {

                                    @Override
                                    public void positiveClickListener() {
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                        Intent intent = new Intent(getApplicationContext(), CheckOutActivity.class);
                                        intent.putExtra("module_name", parent_type);
                                        intent.putExtra("record_id", Record_id);
                                        startActivity(intent);
                                        finish();
                                        rlCheckOutOther.setEnabled(true);
                                    }

                                    @Override
                                    public void negativeClickListener() {
                                        rlCheckOutOther.setEnabled(true);
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                    }
                                }
                        );
                }
            } else {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckOutOther, "enabled");
                analytics.put("CheckInRecord", "");
                Intercom.client().logEvent("Lat-CheckOutOther-Click", analytics);
                ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-Out is already Successfully done.");
            }
        });

        // The check-in bar shows only for modules listed by Utils.getCheckInModules.
        // CheckLocationPermission tests the same list and this visibility before it asks for
        // location access.
        if (Utils.getCheckInModules(this).contains(module_name)) ll2.setVisibility(View.VISIBLE);
        else ll2.setVisibility(View.GONE);

        // Raises the bar above its siblings so overlapping header views do not cover it.
        ll2.bringToFront();


        // ViewSwitcher tap. After the same permission test, any shown child other than rlCheckIn
        // opens CheckOutActivity for this record and closes the screen, while rlCheckIn runs
        // getLocation when online. Unlike the rlCheckIn listener, this handler neither disables a
        // button nor reads the local row first; CheckForGeoFencingCheckIN still checks for an open
        // row before it creates a task.
        viewSwitcher.setOnClickListener(view -> {
            if (ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
            } else {

                if (viewSwitcher.getCurrentView() != rlCheckIn) {
                    Intent intent = new Intent(this, CheckOutActivity.class);
                    intent.putExtra("module_name", module_name);
                    intent.putExtra("record_id", record_id);
                    startActivity(intent);
                    finish();
                } else {
                    if (Utility.isNetworkAvailable(this)) {
                        getLocation();
                    } else {
                        if (!isDestroyed())
                            Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });

        // Opens the dynamic form on this record in EDIT_RECORD mode. The Duplicate menu item opens
        // the same form with create_duplicate set.
        buttonSave.setOnClickListener((v) -> {

            Intent get_User1 = new Intent(this, DynamicCreateActivity.class);
            get_User1.putExtra("record_id", record_id);
            get_User1.putExtra("module_name", module_name);
            get_User1.putExtra("CREATE_TYPE", "EDIT_RECORD");
            startActivity(get_User1);

        });

        // The six action buttons share onClick, which dispatches on the view id.
        relativeLayoutCall.setOnClickListener(this);
        relativeLayoutEmail.setOnClickListener(this);
        relativeLayoutSMS.setOnClickListener(this);
        relativeLayoutWhatsApp.setOnClickListener(this);
        relativeLayoutExport.setOnClickListener(this);
        relativeLayoutMap.setOnClickListener(this);

        // Tab positions 0 and 1 map to ContactPagerAdapter pages by index. The response sizes the
        // adapter from tabLayout.getTabCount(), so both tabs must exist before any response is
        // handled.
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText("Details"); // set the Text
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText("Related"); // set the Text
        tabLayout.addTab(secondTab);

        // Keeps the pager and tabs in step, and hides the Intercom widget on every tab except
        // Related (position 1); onDestroy shows it again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                simpleViewPager.setCurrentItem(tab.getPosition());
                boolean hide = true;
                if (tab.getPosition() == 1) {
                    hide = false;
                }
                Utils.intercomObjectVisibility(hide, ContactDetailActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Loaded only here, so the refresh menu item does not reload the print list, and
        // AddTallyPrintEntries reads whatever this call left.
        if (myPreference.getBooleanData("tally_configured")) {
            tally_pdf_dom_list = db.getDomListValueKey("tally_dom_list");
        }

    }

    /**
     * Runs the guided tour as a chain of callbacks. For check-in modules it starts at the check-in
     * bar, then shows the action-button row only while the "Customer Interaction Tools" flag is
     * false, then the tab strip. That step's callback sets the flag true, so later tours go from
     * the first step straight to the tabs. For modules without check-in, the same flag decides
     * whether the tour starts at the action row or at the tabs.
     */
    public void ShowCaseView() {
        if (Utils.getCheckInModules(this).contains(module_name)) {
            presentShowCaseView = PresentShowCaseView.getInstance(this);
            presentShowCaseView.showcase(ContactDetailActivity.this, rlCheckIn, getResources().getString(R.string.rlCheckIn_Title), getResources().getString(R.string.rlCheckIn_Message), SHOWCASE_ID1, () -> {
                if (!myPreference.getBooleanData("Customer Interaction Tools")) {
                    presentShowCaseView.showcase(ContactDetailActivity.this, rl_Calls_SMS_Email_map_WhatsApp_Export, getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Title), getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Message), SHOWCASE_ID2, () -> {
                        myPreference.saveBooleanData("Customer Interaction Tools", true);
                        presentShowCaseView.showcase(ContactDetailActivity.this, tabLayout, getResources().getString(R.string.tabLayout_Title), getResources().getString(R.string.tabLayout_Message), SHOWCASE_ID3, () -> {
                        });
                    });
                } else {
                    presentShowCaseView.showcase(ContactDetailActivity.this, tabLayout, getResources().getString(R.string.tabLayout_Title), getResources().getString(R.string.tabLayout_Message), SHOWCASE_ID3, () -> {
                    });
                }
            });
        } else {
            presentShowCaseView = PresentShowCaseView.getInstance(this);
            if (!myPreference.getBooleanData("Customer Interaction Tools")) {
                presentShowCaseView.showcase(ContactDetailActivity.this, rl_Calls_SMS_Email_map_WhatsApp_Export, getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Title), getResources().getString(R.string.rl_Calls_SMS_Email_map_WhatsApp_Export_Message), SHOWCASE_ID2, () -> {
                    myPreference.saveBooleanData("Customer Interaction Tools", true);
                    presentShowCaseView.showcase(ContactDetailActivity.this, tabLayout, getResources().getString(R.string.tabLayout_Title), getResources().getString(R.string.tabLayout_Message), SHOWCASE_ID3, () -> {
                    });
                });
            } else {
                presentShowCaseView.showcase(ContactDetailActivity.this, tabLayout, getResources().getString(R.string.tabLayout_Title), getResources().getString(R.string.tabLayout_Message), SHOWCASE_ID3, () -> {
                });
            }
        }
    }

    /**
     * Entry point of the location fetch. Without either location permission, it only requests both
     * with code 35, and the result handler calls back here on a grant. Otherwise GpsUtils asks to
     * turn GPS on. On success, attempts is reset to 0 so the geofence gets three fresh tries, and
     * FetchingLocation starts; on refusal, the check-in button is re-enabled and the settings
     * prompt appears.
     */
    private void getLocation() {
        if ((ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
        } else {
            new GpsUtils(this).turnGPSOn(isGPSEnable -> {
                // turn on GPS
                isGPS = isGPSEnable;
                if (isGPSEnable) {
                    attempts = 0;
                    FetchingLocation();
                } else {
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(this);
                        Utils.showSettingsAlert(this);
                    }
                }
            });
        }
    }

    /**
     * Builds the AirLocation instance and its callback. Every fix it delivers leads either to
     * CheckForGeoFencingCheckIN or to a warning. onFailure re-enables check-in and offers Retry,
     * which starts again from getLocation.
     */
    private void InitializeAirLocation() {
        airLocation = new AirLocation(this, new AirLocation.Callback() {
            @Override
            public void onSuccess(@NonNull ArrayList<Location> locations) {
                if (locations.size() > 0) {
                    // Each location in the list is handled in turn until the first valid one,
                    // which runs the check.
                    for (Location location : locations) {
                        if (location != null) {
                            // A mock fix shows the fake-location warning and re-enables check-in
                            // but does not break the loop, so a later real fix in the same list
                            // can still proceed.
                            if (location.isFromMockProvider()) {
                                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                                if (!isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                    AlertDialogCustom.showWarningDialog(ContactDetailActivity.this,
                                            "OK", "", getResources().getString(R.string.warning),
                                            "Seems like your fake location is on. Please disable fake location to fetch location.",
                                            true, new AlertDialogCustom.VolleyResponseListener() {
                                                @Override
                                                public void positiveClickListener() {
                                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                }

                                                @Override
                                                public void negativeClickListener() {
                                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                }
                                            });
                                }
                            } else {
                                // Stored as strings because check_in sends them as text and
                                // CheckForGeoFencingCheckIN parses them back.
                                Latitude = String.valueOf(location.getLatitude());
                                Longitude = String.valueOf(location.getLongitude());
                                LocationAccuracy = String.valueOf(location.getAccuracy());

                                // String.valueOf(0.0) is "0.0", so a coordinate of exactly zero in
                                // either axis counts as no fix. Example: latitude 12.97 with
                                // longitude 0.0 goes to the failure dialog and does not check in.
                                if (!Latitude.equals("0.0") && !Longitude.equals("0.0")) {
                                    if (!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                        CheckForGeoFencingCheckIN();
                                    }
                                    // Stops after the first accepted fix, so one delivery starts
                                    // at most one check-in.
                                    break;
                                } else {
                                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                                    if (!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                        AlertDialogCustom.showWarningDialogFor3Btn(ContactDetailActivity.this, getResources().getString(R.string.warning),
                                                getResources().getString(R.string.latlngfailed), "Open Google Map", "Cancel", "Location Settings", new AlertDialogCustom.VolleyResponseListenerFor3Btn() {
                                                    // The three buttons open the maps site, cancel, or
                                                    // open the system location settings, and each one
                                                    // closes the dialog.
                                                    @Override
                                                    public void positiveClickListener() {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                                        startActivity(intent);
                                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                    }

                                                    @Override
                                                    public void negativeClickListener() {
                                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                    }

                                                    @Override
                                                    public void noneClickListener() {
                                                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        startActivity(myIntent);
                                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                    }
                                                });
                                    }
                                }
                            }
                        } else {
                            // A null entry gets the same three-button failure dialog as a zero
                            // fix, and the loop moves on to the next entry.
                            GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                AlertDialogCustom.showWarningDialogFor3Btn(ContactDetailActivity.this, getResources().getString(R.string.warning),
                                        getResources().getString(R.string.latlngfailed), "Open Google Map", "Cancel", "Location Settings", new AlertDialogCustom.VolleyResponseListenerFor3Btn() {
                                            @Override
                                            public void positiveClickListener() {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                                startActivity(intent);
                                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                            }

                                            @Override
                                            public void negativeClickListener() {
                                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                            }

                                            @Override
                                            public void noneClickListener() {
                                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(myIntent);
                                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                            }
                                        });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull AirLocation.LocationFailedEnum locationFailedEnum) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    AlertDialogCustom.showWarningDialog(ContactDetailActivity.this, "Retry", "Cancel", getResources().getString(R.string.warning),
                            getResources().getString(R.string.latlngfailed), true, new AlertDialogCustom.VolleyResponseListener() {

                                // Retry goes back through getLocation, so permission and GPS are
                                // checked again and attempts restarts at 0.
                                @Override
                                public void positiveClickListener() {
                                    getLocation();
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                }
                            });
                }
            }
        }, true, 0, "Please Grant Permissions in App Settings to proceed");
    }

    /**
     * Starts a fix only when the GPS provider is on and the location mode is high accuracy,
     * showing a progress dialog that the callback dismisses. GPS on in another mode, or GPS off in
     * battery-saving mode, asks for high accuracy. GPS off in any other mode shows GPSTracker's
     * settings alert, and without a LocationManager nothing happens.
     */
    private void FetchingLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsStatus) {
                if (Utils.getLocationMode(this) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    if (!isDestroyed()) {
                        AlertDialogCustom.showProgressDialog(this, "Getting Location..", false);
                        airLocation.start();
                    }
                } else {
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                    AlertDialogCustom.showWarningDialog(ContactDetailActivity.this, "Settings", "Cancel",
                            "Location Accuracy", "Please set accuracy mode to 'HIGH ACCURACY' mode", false,
                            new AlertDialogCustom.VolleyResponseListener() {
                                @Override
                                public void positiveClickListener() {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    ContactDetailActivity.this.startActivity(intent);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                }
                            });
                }
            } else {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                if (Utils.getLocationMode(this) == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                    AlertDialogCustom.showWarningDialog(ContactDetailActivity.this, "Settings", "Cancel",
                            "Location Accuracy", "Please set accuracy mode to 'HIGH ACCURACY' mode", false,
                            new AlertDialogCustom.VolleyResponseListener() {
                                @Override
                                public void positiveClickListener() {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    ContactDetailActivity.this.startActivity(intent);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                }
                            });
                } else {
                    new GPSTracker(this).showSettingsAlert();
                }
            }
        }
    }

    /**
     * Builds the base select_fields from the module's detail layout. The layout comes from the
     * shared LRU cache under module_name + "detail", or on a miss from the database, which then
     * fills the cache. The list starts with "id", then adds each layout entry's name in layout
     * order. An entry without a name adds an empty string, and a relate field named team_id is
     * requested as team_set_id. Example: entries {type relate, name team_id} and {type phone, name
     * phone_work} give [id, team_set_id, phone_work].
     */
    private void get_fields() {
        ArrayList<HashMap<String, Object>> list = null;
        if (Cache.getInstance().getLru().get(module_name + "detail") != null) {
            list = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(module_name + "detail");
        } else {
            list = db.getLayout(module_name, "detail");
            Cache.getInstance().getLru().put(module_name + "detail", list);
        }

        select_fields = new ArrayList<>();
        select_fields.add("id");

        for (int i = 0; i < list.size(); i++) {
            String field_type = "";
            String field_name = "";
            if (list.get(i).containsKey("type")) {
                // requireNonNull throws if the layout holds the key with a null value; a missing
                // key keeps the empty default.
                field_type = Objects.requireNonNull(list.get(i).get("type")).toString();
            }
            if (list.get(i).containsKey("name")) {
                field_name = Objects.requireNonNull(list.get(i).get("name")).toString();
            }
            if ("relate".equals(field_type) && field_name.equals("team_id")) {
                field_name = "team_set_id";
            }
            select_fields.add(field_name);
        }

    }

    /**
     * Appends the fields that the header, actions, tally menu and geofence need, then requests the
     * record. Names may repeat across the layout and these additions, and the list is sent as it
     * stands. Account gets website, customer_type and industry; every other module gets the person
     * fields, and Lead also gets its conversion fields.
     */
    private void getRecordDetails() {
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("assigned_user_id");
        select_fields.add("email");
        select_fields.add("phone");
        select_fields.add("address");
        select_fields.add("created_by");
        if (module_name.equals("Account")) {
            select_fields.add("website");
            select_fields.add("customer_type");
            select_fields.add("industry");
        } else {
            select_fields.add("designation");
            select_fields.add("department");
            select_fields.add("first_name");
            select_fields.add("last_name");
            if (module_name.equals("Lead")) {
                select_fields.add("status");
                select_fields.add("contact_id");
                select_fields.add("opportunity_id");
                select_fields.add("account_id");
                select_fields.add("converted");
            }
        }

        // email and phone are appended unconditionally just above, so both conditions hold on
        // every call and the two json fields are always requested.
        if (select_fields.contains("phone"))
            select_fields.add("phone_json");

        if (select_fields.contains("email"))
            select_fields.add("email_json");

        // tally_master_id and linked_status are the per-row values that AddTallyPrintEntries and
        // the tally print handler test.
        if (myPreference.getBooleanData("tally_configured")) {
            select_fields.add("tally_master_id");
            select_fields.add("linked_status");
        }

        // The fence fields are requested only when geofencing is on and the module is a geofenced
        // check-in module, the same test getCordsAndUpdateInCRM applies before it reads them.
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED")) {
            if (GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(module_name)) {
                select_fields.add("address");
                select_fields.add("geofence_latitude");
                select_fields.add("geofence_longitude");
                select_fields.add("geofence_radius");
            }
        }
        // Every branch of the response and error paths below dismisses this dialog.
        AlertDialogCustom.showProgressDialog(ContactDetailActivity.this, getString(R.string.please_wait));
        getEntry.get_entry(Session, url, module_name, record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                Utils.ErrorHandling(ContactDetailActivity.this, message);
            }

            @Override
            public void onResponse(String json) {
                // Parses the response into mapAccounts, the multi-field lists and the header
                // texts. Whenever the body is non-empty, it then builds the pager, even after an
                // error status, an error_message or a parse failure, because that code sits
                // outside the try.
                if (json != null && !json.isEmpty()) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        JSONObject jo1;
                        // jo.get returns the parsed value, so this matches only when the server
                        // sends status as the bare number 200. A quoted "200" fails equals and
                        // is reported as an error.
                        if (jo.get("status").equals(200)) {
                            if (!jo.has("error_message")) {
                                arrayListAccounts = new ArrayList<>();
                                // entry_list supplies id and module_name directly. name_value_list
                                // is read as a string and parsed again, so it may arrive either as
                                // an object or as JSON text.
                                jo1 = jo.getJSONObject("entry_list");
                                mapAccounts = new HashMap<>();
                                mapAccounts.put("id", jo1.getString("id"));
                                mapAccounts.put("module_name", jo1.getString("module_name"));

                                JSONObject jo2 = new JSONObject(jo1.getString("name_value_list"));
                                // Each field maps to an object whose plain members are examined.
                                // Example:
                                // {"name":{"value":"Alpha"},"isfavorite":{"value":"true"}} puts
                                // name=Alpha and isfavorite=true in mapAccounts and sets favorite
                                // with the filled star.
                                Iterator iter_name_value_list = jo2.keys();
                                while (iter_name_value_list.hasNext()) {
                                    String field_name = (String) iter_name_value_list.next();
                                    try {
                                        JSONObject jo3 = new JSONObject(jo2.getString(field_name));
                                        Iterator iter_name_value_list1 = jo3.keys();
                                        while (iter_name_value_list1.hasNext()) {
                                            String field_key = (String) iter_name_value_list1.next();
                                            try {
                                                // nested objects are skipped, plain values are stored
                                                new JSONObject(jo3.getString(field_key));
                                            } catch (Exception e) {
                                                // A plain member named value gives the field's text.
                                                // Any other plain member records the field with an
                                                // empty string while it has no text, so each field
                                                // ends up in mapAccounts.
                                                if (field_key.equals("value")) {
                                                    mapAccounts.put(field_name, jo3.getString(field_key));
                                                } else if (!mapAccounts.containsKey(field_name)) {
                                                    mapAccounts.put(field_name, "");
                                                }
                                                // The favourite flag is parsed from every plain
                                                // member of isfavorite, so with several members the
                                                // last one read decides. "true" in any letter case
                                                // gives true, and anything else gives false.
                                                if (field_name.equals("isfavorite")) {
                                                    favorite = Boolean.parseBoolean(jo3.getString(field_key));
                                                    if (favorite)
                                                        iconFavorite.setText(R.string.faw_star);
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                    }
                                }
                                // The list holds just this one map, and the loops below iterate
                                // over it.
                                arrayListAccounts.add(mapAccounts);

                                // When multi_fields is absent, the address list and
                                // primary_address keep what the previous load left; the email and
                                // phone lists are rebuilt below in every case.
                                if (jo1.has("multi_fields")) {
                                    arrayList_multi_fields_address = new ArrayList<>();
                                    arrayList_multi_fields_email = new ArrayList<>();
                                    arrayList_multi_fields_phone = new ArrayList<>();

                                    JSONObject jo_multi_fields = jo1.getJSONObject("multi_fields");
                                    if (jo_multi_fields.has("hiddenAddress")) {
                                        JSONArray jArray = jo_multi_fields.getJSONArray("hiddenAddress");
                                        arrayList_multi_fields_address = Utils.Get_MultiField_JSONData_To_ArrayMap(jArray);

                                        //region Save address, Latitude and Longitude
                                        if (arrayList_multi_fields_address.size() > 0) {
                                            // primary_address is the combined text of the first
                                            // address row only, and both the header and the
                                            // single-address map button use it.
                                            primary_address = Utils.GetAddress_Combo(ContactDetailActivity.this, arrayList_multi_fields_address, 0, "");
                                        }
                                        //endregion
                                    }
                                }
                                // Must run after arrayList_multi_fields_address is filled above,
                                // because geocoding reads the address from that list; the stored
                                // fence coordinates are read whether or not there are address rows.
                                getCordsAndUpdateInCRM(arrayListAccounts);
                                Utils.getInitialFilterForRelationshipList(ContactDetailActivity.this, arrayListAccounts);

                                HashMap<String, String> map = arrayListAccounts.get(0);
                                arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(map.containsKey("email_json") ? map.get("email_json") : "", "", ContactDetailActivity.this);
                                arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(map.containsKey("phone_json") ? map.get("phone_json") : "", "", ContactDetailActivity.this);

                            } else {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                String myErrorMessage = jo.getString("error_message");
                                AlertDialogCustom.showAlertDialog(ContactDetailActivity.this,
                                        ContactDetailActivity.this.getResources().getString(R.string.warning),
                                        jo.getString("error_message"),
                                        ContactDetailActivity.this.getResources().getString(R.string.ok),
                                        "MESSAGE_WARNING_TYPE", false, new AlertDialogCustom.VolleyResponseListener1Btn() {

                                            @Override
                                            public void positiveClickListener() {
                                                if (myErrorMessage.contains(getString(R.string.not_authorized))) {
                                                    ContactDetailActivity.this.finish();
                                                }
                                            }
                                        });
                            }

                            // After a first load that ended in error_message, the list is still
                            // null. An empty list here lets the loop and AddTallyPrintEntries run
                            // without a null check, and mapAccounts stays as it was.
                            if (arrayListAccounts == null) {
                                arrayListAccounts = new ArrayList<>();
                            }

                            // The submenu exists only once onCreateOptionsMenu has run. If the
                            // response arrives first, onCreateOptionsMenu adds the entries.
                            AddTallyPrintEntries();

                            // Copies the loaded map into the string fields used by the header,
                            // email, export and permission checks. With the single map, this runs
                            // once, and absent keys become empty strings.
                            for (int ledger_index = 0; ledger_index < arrayListAccounts.size(); ledger_index++) {
                                mapAccounts = arrayListAccounts.get(ledger_index);

                                checkin_in_status = mapAccounts.containsKey("status") ? mapAccounts.get("status") : "";

                                if (item_convert_lead != null) {
                                    // Convert Lead stays visible only for a Lead whose status is
                                    // not "Converted". onOptionsItemSelected repeats the test at
                                    // tap time against the current status.
                                    item_convert_lead.setVisible("Lead".equals(module_name) && !"Converted".equals(checkin_in_status));
                                }

                                account_name = mapAccounts.containsKey("account_id_name") ? mapAccounts.get("account_id_name") : "";
                                assigned_user_id = mapAccounts.containsKey("assigned_user_id") ? mapAccounts.get("assigned_user_id") : "";
                                created_by_user_id = mapAccounts.containsKey("created_by") ? mapAccounts.get("created_by") : "";
                                email1 = mapAccounts.containsKey("email_primary") ? mapAccounts.get("email_primary") : "";
                                customer_type = mapAccounts.containsKey("customer_type") ? mapAccounts.get("customer_type") : "";
                                // An Account has no person name, so its name fills first_name and
                                // last_name is blank. The email composer and the export then
                                // receive the name followed by a trailing space.
                                if (module_name.equals("Account")) {
                                    first_name = mapAccounts.containsKey("name") ? mapAccounts.get("name") : "";
                                    last_name = "";
                                } else {
                                    first_name = mapAccounts.containsKey("first_name") ? mapAccounts.get("first_name") : "";
                                    last_name = mapAccounts.containsKey("last_name") ? mapAccounts.get("last_name") : "";
                                }

                                // The owner's name comes from the local user table first, and
                                // falls back to the response's assigned_user_name when that lookup
                                // is empty. With no assigned_user_id, the previous value stays.
                                if (assigned_user_id != null && !assigned_user_id.isEmpty()) {
                                    assigned_user_name = db.getUserFullName(assigned_user_id);
                                    if (assigned_user_name.isEmpty()) {
                                        assigned_user_name = mapAccounts.containsKey("assigned_user_name") ? mapAccounts.get("assigned_user_name") : "";
                                    }
                                }

                                // Keeps every header string non-null for the isEmpty, equals and
                                // concatenation calls below and in onClick and ExportContact.
                                if (first_name == null)
                                    first_name = "";

                                if (last_name == null)
                                    last_name = "";

                                if (email1 == null)
                                    email1 = "";

                                if (phone_mobile == null)
                                    phone_mobile = "";

                                if (account_name == null)
                                    account_name = "";

                                if (customer_type == null)
                                    customer_type = "";

                                if (assigned_user_name == null)
                                    assigned_user_name = "";

                                if (assigned_user_id == null)
                                    assigned_user_id = "";
                            }
                            // Taken from the last map the loop visited. With no name key it is
                            // null, and the test below then shows the profile icon.
                            record_name = mapAccounts.get("name");

                            Utils.ApplyFieldsAccess(ContactDetailActivity.this, nameView, assigned_user_id, "name", module_name);
                            nameView.setText(FromHtml.getText(record_name));

                            // A non-blank name replaces the profile icon with an initials badge
                            // built from that name.
                            if (record_name != null && !record_name.trim().equals("")) {
                                profileView.setVisibility(View.GONE);
                                txt_Initials.setVisibility(View.VISIBLE);

                                Utils.SetBackgroundOnInitials(ContactDetailActivity.this, txt_Initials, record_name);

                            } else {
                                profileView.setVisibility(View.VISIBLE);
                            }


                            // Account header line. The industry key is turned into its dom label
                            // using the layout field's options; when that is empty, the line falls
                            // back to the primary email and then to customer_type. Each choice
                            // applies the access rules of the field it shows. Example: with an
                            // empty industry and a non-empty email, the email is shown under the
                            // email field's rules.
                            if (module_name.equals("Account")) {
                                HashMap<String, Object> field_info = db.getLayoutFieldType(module_name, "industry", "name");
                                String dom = (field_info.size() > 0) ? String.valueOf(field_info.get("options")) : "";
                                title = mapAccounts.containsKey("industry") ? mapAccounts.get("industry") : "";
                                title = Utils.GetkeyBasedOnDomValue(ContactDetailActivity.this, dom, title);
                                if (title == null)
                                    title = "";
                                if (!title.isEmpty()) {
                                    titleView.setText(FromHtml.getText(title));
                                    Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "industry", module_name);
                                } else if (!email1.isEmpty()) {
                                    titleView.setText(FromHtml.getText(email1));
                                    Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "email", module_name);
                                } else {
                                    titleView.setText(FromHtml.getText(customer_type));
                                    Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "customer_type", module_name);
                                }
                            } else {
                                // Person header line. With both designation and account name
                                // present, it shows "designation at account" unless field access
                                // narrows it. For a non-admin who is not the owner: when both
                                // fields are owner-only the line is hidden, when only designation
                                // is owner-only just the account shows, and when only the account
                                // is owner-only just the designation shows. Example: "CTO" and
                                // "Alpha Ltd" for an admin give "CTO at Alpha Ltd".
                                title = mapAccounts.containsKey("designation") ? mapAccounts.get("designation") : "";
                                if (title == null)
                                    title = "";
                                if (!title.equals("") && !account_name.equals("")) {

                                    String designation_fields_access = db.getLayoutFieldAccess(module_name, "designation");
                                    String account_id_fields_access = db.getLayoutFieldAccess(module_name, "account_id");
                                    // An admin, or any user when the designation field has no
                                    // access rule, sees the full line.
                                    if (isAdmin.equals("1") || designation_fields_access.equals("")) {
                                        titleView.setText(FromHtml.getText(title + " at " + account_name));
                                    } else {
                                        if (designation_fields_access.equals("owner_read_owner_write") && account_id_fields_access.equals("owner_read_owner_write")) {
                                            if (!assigned_user_id.equals(user_id)) {
                                                titleView.setVisibility(View.INVISIBLE);
                                            } else {
                                                titleView.setText(FromHtml.getText(title + " at " + account_name));
                                            }
                                        } else if (designation_fields_access.equals("owner_read_owner_write") && !assigned_user_id.equals(user_id)) {
                                            titleView.setText(FromHtml.getText(account_name));
                                        } else if (account_id_fields_access.equals("owner_read_owner_write") && !assigned_user_id.equals(user_id)) {
                                            titleView.setText(FromHtml.getText(title));

                                        } else {
                                            titleView.setText(FromHtml.getText(title + " at " + account_name));
                                        }
                                    }
                                } else {
                                    // Reached when the designation or the account name is empty.
                                    // An empty designation shows the account name, which may
                                    // itself be empty; otherwise the designation shows.
                                    if (title.equals("")) {
                                        titleView.setText(FromHtml.getText(account_name));
                                        Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "account_id", module_name);
                                    } else if (!title.isEmpty()) {
                                        titleView.setText(FromHtml.getText(title));
                                        Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "designation", module_name);
                                    } else {
                                        Utils.ApplyFieldsAccess(ContactDetailActivity.this, titleView, assigned_user_id, "email", module_name);
                                        titleView.setText(FromHtml.getText(email1));
                                    }
                                }

                            }


                            // The address line shows primary_address, which keeps the previous
                            // load's value when the response has no address rows.
                            Utils.ApplyFieldsAccess(ContactDetailActivity.this, addressView, assigned_user_id, "address", module_name);
                            addressView.setText(FromHtml.getText(primary_address));

                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);

                        } else {
                            // A status other than the number 200 shows the generic error, and the
                            // header keeps its previous contents.
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            Utils.showAlertDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        Utils.showAlertDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }

                    // The pager is rebuilt on each non-empty response and receives the raw json,
                    // so its pages can read the record themselves. The offscreen limit is the page
                    // count minus one, at least 1; with the two tabs it is 1, which keeps both
                    // pages alive. Clearing the page listeners first stops a refresh from stacking
                    // a second tab-sync listener.
                    PagerAdapter adapter = new ContactPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), record_id, module_name, record_name, json);
                    simpleViewPager.setAdapter(adapter);
                    int limit = (adapter.getCount() > 1 ? adapter.getCount() - 1 : 1);
                    simpleViewPager.setOffscreenPageLimit(limit);
                    simpleViewPager.clearOnPageChangeListeners();
                    simpleViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                } else {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    Utils.showAlertDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Decides whether a fix may check in. check_in_name is "Activity for (" + singular label + ")
     * " + record_name, for example "Activity for (Contact) Alpha". With geofencing on for this
     * module, the fix must lie within the fence radius. In both branches, an open local check-in
     * is reported and switches the buttons to check-out instead of creating a new task.
     */
    private void CheckForGeoFencingCheckIN() {
        String check_in_name = "Activity for " + "(" + db.getModuleName(module_name, "module_name", "module_singular") + ") " + record_name;
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(module_name)) {
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(ContactDetailActivity.this, "Please wait..", false);
            }

            // Without fence coordinates there is nothing to measure against. The check-in is
            // refused with the address error and the button is re-enabled, for example when the
            // record has no stored point and no address to geocode.
            if (GeoFenceRecordLatitude == null || GeoFenceRecordLatitude.equals("") || GeoFenceRecordLongitude == null || GeoFenceRecordLongitude.equals("")) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(this);
                    Utils.showAlertDialog(ContactDetailActivity.this, getResources().getString(R.string.address_error_title), getResources().getString(R.string.address_error_msg), "MESSAGE_ERROR_TYPE");
                }
                return;
            }

            // distanceTo gives the distance in metres between the fix and the fence centre, and
            // all four coordinate strings must parse as doubles.
            Location start = new Location("currentLocation");
            Location end = new Location("recordLocation");
            start.setLatitude(Double.parseDouble(Latitude));
            start.setLongitude(Double.parseDouble(Longitude));
            end.setLatitude(Double.parseDouble(GeoFenceRecordLatitude));
            end.setLongitude(Double.parseDouble(GeoFenceRecordLongitude));
            double distance = start.distanceTo(end);

            // An empty fence radius falls back to the GEOFENCING_RADIUS preference, which must
            // then hold a number, or parseDouble throws.
            if (GeoFenceLocRadius == null || GeoFenceLocRadius.equals(""))
                GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");

            // Example: a distance of 140.5 m with radius "200" passes, while radius "100" counts
            // as a miss.
            if (distance <= Double.parseDouble(GeoFenceLocRadius)) {
                //Your Are near to \"Record Name\" (zone)
                HashMap<String, String> mapInOut1 = db_handler.getRecordsCheckInOut(user_id);
                String Record_id = mapInOut1.get("parent_id");
                String parent_name = mapInOut1.get("record_name");
                String parent_type = mapInOut1.get("parent_type");
                String get_Singular_Module_Name = db.getModuleName(parent_type, "module_name", "module_singular");

                // An open check-in found after the fix is reported, and the buttons switch as in
                // onCreate: Check-Out for this record, or the check-out-other button for another
                // record.
                if (Record_id != null && !Record_id.equals("")) {

                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(this);
                        Utils.showAlertDialog(ContactDetailActivity.this, "Check In Found ", "Your have check-In on " + " \"" + parent_name + "\" " + "(" + get_Singular_Module_Name + ")", "MESSAGE_WARNING_TYPE");
                    }
                    if (Record_id.equals(record_id)) {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                        rlCheckOut.setVisibility(View.VISIBLE);
                        rlCheckOutPending.setVisibility(View.GONE);
                    } else {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckOutPending, "enabled");
                        rlCheckOutPending.setVisibility(View.VISIBLE);
                        rlCheckOut.setVisibility(View.GONE);
                    }
                    rlCheckIn.setVisibility(View.GONE);
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");
                } else {
                    check_in(check_in_name, Latitude, Longitude, getDateTime(), LocationAccuracy);
                }
            } else {
                //Your are not in range
                attempts++;
                if (attempts == 3) {
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(this);
                        GeofenceClass.Companion.DisplayGeofenceErrorDialog(this, Latitude, Longitude, distance, module_name, record_name);
                    }
                } else {
                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(this);
                        airLocation.start();
                    }
                }
            }
        } else {
            // Without geofencing, the same open-check-in test runs, and when no row is open the
            // task is created straight from the fix.
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(ContactDetailActivity.this, "Please wait..", false);
            }
            HashMap<String, String> mapInOut1 = db_handler.getRecordsCheckInOut(user_id);
            String Record_id = mapInOut1.get("parent_id");
            String parent_name = mapInOut1.get("record_name");
            String parent_type = mapInOut1.get("parent_type");
            String get_Singular_Module_Name = db.getModuleName(parent_type, "module_name", "module_singular");
            if (Record_id != null && !Record_id.equals("")) {
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(this);
                    Utils.showAlertDialog(ContactDetailActivity.this, "Check In Found ", "Your have check-In on " + " \"" + parent_name + "\" " + "(" + get_Singular_Module_Name + ")", "MESSAGE_WARNING_TYPE");
                }
                if (Record_id.equals(record_id)) {
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                    rlCheckOut.setVisibility(View.VISIBLE);
                    rlCheckOutPending.setVisibility(View.GONE);

                } else {
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOutPending, "enabled");
                    rlCheckOutPending.setVisibility(View.VISIBLE);
                    rlCheckOut.setVisibility(View.GONE);
                }

                rlCheckIn.setVisibility(View.GONE);
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");
            } else {
                check_in(check_in_name, Latitude, Longitude, getDateTime(), LocationAccuracy);
            }
        }
    }

    /**
     * Sets the fence fields from the loaded record. Stored coordinates are used when either one is
     * non-empty. When both are empty and the first address row gives a non-empty address, that
     * address is geocoded, stored here and also sent to the server by UpdateGeoCordsInWeb, so
     * later loads read stored values. A radius from the record wins over the GEOFENCING_RADIUS
     * preference. If only one stored coordinate is empty, both are copied as they are, and
     * CheckForGeoFencingCheckIN later refuses the check-in.
     */
    private void getCordsAndUpdateInCRM(ArrayList<HashMap<String, String>> arrayList) {
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(module_name)) {
            for (int i = 0; i < arrayList.size(); i++) {
                HashMap<String, String> hashMap = arrayList.get(i);
                String lat = hashMap.containsKey("geofence_latitude") ? hashMap.get("geofence_latitude") : "";
                String lng = hashMap.containsKey("geofence_longitude") ? hashMap.get("geofence_longitude") : "";
                String radius = hashMap.containsKey("geofence_radius") ? hashMap.get("geofence_radius") : "";

                if (lat == null) lat = "";
                if (lng == null) lng = "";
                if (radius == null) radius = "";

                if (lat.equals("") && lng.equals("")) {

                    String address = Utils.GetAddress_Combo(this, arrayList_multi_fields_address, 0, "");
                    if (address != null && !address.equals("")) {
                        LatLng latLng = GeofenceClass.Companion.getLatLongFromAddress(this, address);
                        if (latLng != null && !latLng.equals("")) {
                            GeoFenceRecordLatitude = String.valueOf(latLng.latitude);
                            GeoFenceRecordLongitude = String.valueOf(latLng.longitude);

                            if (!radius.equals("")) GeoFenceLocRadius = radius;
                            else GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");

                            // The local fence fields are set before the server update starts, so a
                            // check-in in this session uses the geocoded point whatever that
                            // update returns.
                            GeofenceClass.Companion.UpdateGeoCordsInWeb task = new GeofenceClass.Companion.UpdateGeoCordsInWeb(this, module_name,
                                    record_id, GeoFenceRecordLatitude, GeoFenceRecordLongitude, GeoFenceLocRadius);
                            task.execute();
                        }
                    }
                } else {
                    GeoFenceRecordLatitude = lat;
                    GeoFenceRecordLongitude = lng;
                    if (!radius.equals("")) GeoFenceLocRadius = radius;
                    else GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");

                }
            }
        }
    }

    /**
     * Creates a Task linked to this record through set_entry with the fix and the time, then
     * records it locally. The accuracy "12.5" is sent as "12.5 Meters"; the status is "Inprocess",
     * and the task is assigned to the signed-in user. The check-in button is re-enabled as soon as
     * any response arrives.
     */
    private void check_in(String check_in_name, String latitude, String longitude, String start_date, String location_accuracy) {
        Map<String, Object> checkInOut = new HashMap<>();
        checkInOut.put("name", check_in_name);
        checkInOut.put("checkin_latitude", latitude);
        checkInOut.put("checkin_longitude", longitude);
        checkInOut.put("check_in", true);
        checkInOut.put("checkin_accuracy", location_accuracy + " Meters");
        checkInOut.put("start_date", start_date);
        checkInOut.put("assigned_user_id", user_id);
        checkInOut.put("status", "Inprocess");

        setEntry.set_entry(url, "setentry-create", record_id, module_name, "Task", checkInOut, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                Utils.ErrorHandling(ContactDetailActivity.this, message);
            }

            @Override
            public void onResponse(String json) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                if (json != null && !json.isEmpty()) {
                    json = json.trim();
                    try {
                        JSONObject jo = new JSONObject(json);
                        JSONObject jo1;
                        if (jo.get("status").equals(200)) {
                            if (jo.has("error_message")) {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                Utils.showAlertDialog(ContactDetailActivity.this, getResources().getString(R.string.warning), jo.getString("error_message"), "MESSAGE_WARNING_TYPE");

                                // The server's own refusal is logged under error_message, while
                                // the other two failure paths below log under Error.
                                Map<String, Object> analytics = new HashMap<>();
                                analytics.put("Name", check_in_name);
                                analytics.put("error_message", jo.getString("error_message"));
                                analytics.put("Latitude", latitude);
                                analytics.put("Longitude", longitude);
                                analytics.put("Accuracy", location_accuracy);
                                Intercom.client().logEvent("Lat-Checkin-Error", analytics);

                            } else {
                                // On success, the returned id and start_date go into the local
                                // check-in row together with the record's name, id, module and
                                // status. That row is what getRecordsCheckInOut later returns to
                                // the check-in and check-out buttons. start_date is empty when
                                // entry_list lacks it.
                                String task_id = jo.getString("id");
                                jo1 = jo.getJSONObject("entry_list");

                                String start_date1 = "";
                                if (jo1.has("start_date"))
                                    start_date1 = jo1.getString("start_date");

                                db_handler.insertRecordCheckInOut(myPreference.getData("LOGIN_URL"),
                                        user_id,
                                        record_name,
                                        record_id,
                                        start_date1, task_id, "", module_name, checkin_in_status);

                                Map<String, Object> analytics = new HashMap<>();
                                analytics.put("Name", check_in_name);
                                analytics.put("ID", task_id);
                                analytics.put("Time", start_date1);
                                analytics.put("Latitude", latitude);
                                analytics.put("Longitude", longitude);
                                analytics.put("Accuracy", location_accuracy);
                                Intercom.client().logEvent("Lat-Checkin", analytics);

                                // Moves the ViewSwitcher to its next child; its click handler
                                // takes the check-out path whenever the shown child is not
                                // rlCheckIn.
                                viewSwitcher.showNext();
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.check_in_success);

                            }
                        } else {
                            // A status other than the number 200 logs the whole response text
                            // under "Error".
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            ToastMsgCustom.ShowErrorMsg(getApplicationContext(), R.string.check_in_failed);
                            Map<String, Object> analytics = new HashMap<>();
                            analytics.put("Name", check_in_name);
                            analytics.put("Error", json);
                            analytics.put("Latitude", latitude);
                            analytics.put("Longitude", longitude);
                            analytics.put("Accuracy", location_accuracy);
                            Intercom.client().logEvent("Lat-Checkin-Error", analytics);
                        }
                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        Utils.showAlertDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        e.printStackTrace();

                        Map<String, Object> analytics = new HashMap<>();
                        analytics.put("Name", check_in_name);
                        analytics.put("Error", e.getMessage());
                        analytics.put("Latitude", latitude);
                        analytics.put("Longitude", longitude);
                        analytics.put("Accuracy", location_accuracy);
                        Intercom.client().logEvent("Lat-Checkin-Error", analytics);
                    }

                } else {
                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        Utils.showAlertDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });
    }

    /**
     * Sets the icons for share, delete, more, refresh and duplicate. The Convert Lead item is
     * configured only for the Lead module, and its reference is kept for the response handler. The
     * more-options submenu reference is kept for the tally print entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);

        MenuItem menu_duplicate = menu.findItem(R.id.share_record);
        menu_duplicate.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share_variant)
                .colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent"))
                .sizeDp(18));

        MenuItem item = menu.findItem(R.id.delete_record);
        item.setIcon(new IconicsDrawable(this).
                icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent"))
                .sizeDp(16));
        item.setVisible(true);

        MenuItem item_more_option = menu.findItem(R.id.action_more);
        item_more_option.setIcon(new IconicsDrawable(this).
                icon(CommunityMaterial.Icon.cmd_dots_vertical)
                .colorRes(R.color.white)
                .sizeDp(18));
        item_more_option.setVisible(true);

        MenuItem item_refresh_more_option = menu.findItem(R.id.refresh_record);
        item_refresh_more_option.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_refresh)
                .colorRes(R.color.white)
                .sizeDp(18));

        MenuItem item_duplicate = menu.findItem(R.id.create_duplicate);
        item_duplicate.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_content_copy)
                .colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent"))
                .sizeDp(18));

        if (module_name.equals("Lead")) {
            item_convert_lead = menu.findItem(R.id.convert_Lead);
            MenuItem item1 = menu.findItem(R.id.convert_Lead);
            item1.setIcon(new IconicsDrawable(this).
                    icon(CommunityMaterial.Icon.cmd_open_in_new)
                    .colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent"))
                    .sizeDp(18));
            item_convert_lead.setTitle("Convert " + db.getModuleName(module_name, "module_name", "module_singular"));
            item_convert_lead.setVisible(true);
        }

        // Tally print entries are added to this submenu by the record response, or here when the
        // record came first.
        MoreOptionSubmenu_for_tally_pdf = item_more_option.getSubMenu();
        if (MoreOptionSubmenu_for_tally_pdf != null && MoreOptionSubmenu_for_tally_pdf.size() == 0) {
            AddTallyPrintEntries();
        }

        return true;
    }

    /**
     * Adds a print entry per tally_dom_list key to the more-options submenu for each ledger-linked
     * account row. Runs when the record arrives and when the menu is made, whichever comes last,
     * so a response that beats the menu still gets its entries.
     */
    private void AddTallyPrintEntries() {
        if (myPreference.getBooleanData("tally_configured") && arrayListAccounts != null && MoreOptionSubmenu_for_tally_pdf != null) {
            // Clearing first stops repeated calls from the response, the menu and refresh from
            // doubling the entries.
            MoreOptionSubmenu_for_tally_pdf.clear();
            if (arrayListAccounts.size() > 0) {
                for (int ledger_index = 0; ledger_index < arrayListAccounts.size(); ledger_index++) {
                    HashMap<String, String> map = arrayListAccounts.get(ledger_index);
                    // A row without linked_status counts as "0" and gets no entries; only "1"
                    // qualifies.
                    String tally_linked_status = map.containsKey("linked_status") ? map.get("linked_status") : "0";
                    if ("1".equals(tally_linked_status)) {
                        try {

                            for (Map.Entry<String, String> entry : tally_pdf_dom_list.entrySet()) {
                                // Each entry uses the row index as its group id, item id 0 and
                                // order 100, with the dom key as its title. All entries share id
                                // 0, so onOptionsItemSelected identifies them by title. Example:
                                // keys "A" and "B" on a linked row add two print entries titled A
                                // and B.
                                MenuItem subMenuItem = MoreOptionSubmenu_for_tally_pdf.add(ledger_index, 0, 100, entry.getKey());
                                subMenuItem.setIcon(new IconicsDrawable(ContactDetailActivity.this).
                                        icon(FontAwesome.Icon.faw_print)
                                        .colorRes(Utils.getAttr(ContactDetailActivity.this, "colorAccent"))
                                        .sizeDp(18)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

            }
        }
    }

    /**
     * Dispatches by item id. Any other item, once a record list exists, is treated as a possible
     * tally print entry and matched by title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        String title = String.valueOf(item.getTitle());

        if (id == R.id.share_record) {
            Utils.getInstance(ContactDetailActivity.this).shareLink(module_name, record_id, ContactDetailActivity.this);
        } else if (id == R.id.create_duplicate) {
            Intent get_User = new Intent(getApplicationContext(), DynamicCreateActivity.class);
            get_User.putExtra("record_id", record_id);
            get_User.putExtra("module_name", module_name);
            get_User.putExtra("CREATE_TYPE", "EDIT_RECORD");
            get_User.putExtra("create_duplicate", true);
            startActivity(get_User);
        } else if (id == R.id.convert_Lead) {
            // Checks the current status at tap time; a converted lead shows a message instead of
            // opening the conversion screen.
            if (module_name != null && checkin_in_status != null && "Lead".equals(module_name) && !"Converted".equals(checkin_in_status)) {
                Intent get_User = new Intent(getApplicationContext(), ConvertLeadActivity.class);
                get_User.putExtra("record_id", record_id);
                get_User.putExtra("module_name", module_name);
                get_User.putExtra("CREATE_TYPE", "EDIT_RECORD");
                startActivity(get_User);
            } else {
                ToastMsgCustom.ShowInfoMsg(this, getString(R.string.lead_already_converted_msg));
            }
        } else if (id == R.id.delete_record) {
            AlertDialogCustom.showWarningDialog(ContactDetailActivity.this, getString(R.string.yes), getString(R.string.no), " Are you sure you want to delete ?", "", true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    // deleteContact shows its own progress dialog over the confirmation.
                    deleteContact();
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                }
            });
        } else if (id == R.id.refresh_record) {
            // Reloads the record. get_fields must run first so that getRecordDetails appends to a
            // fresh list and not to the previous one.
            get_fields();
            getRecordDetails();
        } else if (arrayListAccounts != null) {
            // A title equal to a dom key selects that entry's value as the print type once the
            // overlay permission is granted; without it, the permission is requested and nothing
            // prints. Every row of arrayListAccounts is sent to TallyPdfAPI, which skips rows that
            // are not linked. Example: title "B" mapped to value v calls
            // TallyPdfAPI(linked_status, master id, "B", v).
            for (Map.Entry<String, String> entry : tally_pdf_dom_list.entrySet()) {
                if (title.equals(entry.getKey())) {
                    if (askPermission.CheckPermission(ContactDetailActivity.this, Constant.PERMISSION_DISPLAYOVER)) {
                        for (int ledger_index = 0; ledger_index < arrayListAccounts.size(); ledger_index++) {
                            HashMap<String, String> map = arrayListAccounts.get(ledger_index);
                            String tally_master_id = map.containsKey("tally_master_id") ? map.get("tally_master_id") : "";
                            String tally_linked_status = map.containsKey("linked_status") ? map.get("linked_status") : "0";
                            TallyPdfAPI(tally_linked_status, tally_master_id, title, entry.getValue());
                        }
                    } else
                        askPermission.TakePermission(ContactDetailActivity.this, Constant.PERMISSION_DISPLAYOVER);

                }
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Requests a ledger document for one row and downloads it. Only a linked row ("1") makes the
     * call, and other rows get a warning toast.
     */
    private void TallyPdfAPI(String tally_linked, String tally_master_id, String title_str, final String tally_pdf_dom_type) {
        if ("1".equals(tally_linked)) {
            try {
                ToastMsgCustom.ShowInfoMsg(ContactDetailActivity.this, getString(R.string.document_downloading));
                TallyPdfApi.getInstance(ContactDetailActivity.this).get_complete_ledger_tally(tally_pdf_dom_type, record_id, tally_master_id,
                        new TallyPdfApi.VolleyResponseListener() {
                            @Override
                            public void onError(String message, VolleyError error) {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                Utils.showAlertDialog(ContactDetailActivity.this, "", message, "MESSAGE_ERROR_TYPE");
                            }

                            @Override
                            public void onResponse(String json) {
                                if (json != null && !json.isEmpty()) {
                                    try {
                                        JSONObject jo = new JSONObject(json);
                                        if (jo.get("status").equals(200)) {
                                            if (!jo.has("error_message")) {

                                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);

                                                // data arrives as JSON text inside the response and
                                                // is parsed again, and extension defaults to ".pdf".
                                                // Both ledger_name and ledger_pdf must be non-empty
                                                // and must not be the text "null" before a download
                                                // starts.
                                                String data = jo.getString("data");
                                                JSONObject jo_data = new JSONObject(data);

                                                String extension = jo_data.has("extension") ? jo_data.getString("extension") : ".pdf";
                                                String pdfLink = jo_data.has("ledger_pdf") ? jo_data.getString("ledger_pdf") : "";
                                                String ledgerName = jo_data.has("ledger_name") ? jo_data.getString("ledger_name") : "";

                                                if (!ledgerName.equals("null") && !ledgerName.equals("") && !pdfLink.equals("null") && !pdfLink.equals("")) {
                                                    // The file name is the title, an underscore, the
                                                    // trimmed ledger name and the extension. Example:
                                                    // title "B", ledger " Alpha Ltd " and extension
                                                    // ".pdf" give "B_Alpha Ltd.pdf". The async task
                                                    // receives the name and the link.
                                                    String fileName = title_str + "_" + ledgerName.trim() + extension;
                                                    QuotationClassRoom.DownloadQuotationFileAsync task = new QuotationClassRoom.DownloadQuotationFileAsync(ContactDetailActivity.this);
                                                    task.execute(fileName, pdfLink);
                                                } else {
                                                    ToastMsgCustom.ShowErrorMsg(ContactDetailActivity.this, "No Attachment Found");
                                                }
                                            } else {
                                                String myErrorMessage = jo.getString("error_message");
                                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                                ToastMsgCustom.ShowWarningMsg(ContactDetailActivity.this, myErrorMessage);
                                            }
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(ContactDetailActivity.this, R.string.generic_error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Utils.showAlertDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    }

                                } else {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                    Utils.showAlertDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                }
                            }
                        });
            } catch (Exception e) {
                // Catches exceptions raised while starting the request; failures in the response
                // arrive through the callbacks above.
                Utils.showAlertDialog(ContactDetailActivity.this, "Technical Error Found", "Quote Pdf Downloading Type not Found...", "MESSAGE_ERROR_TYPE");
            }
        } else {
            ToastMsgCustom.ShowWarningMsg(ContactDetailActivity.this, "Tally does not linked...!");
        }

    }

    /**
     * Deletes this record on the server. The body is checked for a "Database failure" prefix, then
     * for an Access Denied object, before any JSON parsing. Success closes the screen and saves
     * isSaved as true.
     */
    private void deleteContact() {
        if (!isDestroyed()) {
            AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false);
        }

        deleteRecord.deleteRecord(url, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String errMsg) {
                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                Utils.ErrorHandling(ContactDetailActivity.this, errMsg);
            }

            @Override
            public void onResponse(String json) {
                if (json != null && !json.isEmpty()) {
                    // Checked on the trimmed body before parsing, and such a body is reported as a
                    // server-down error.
                    if (json.trim().startsWith("Database failure")) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            Utils.showAlertDialog(ContactDetailActivity.this, "Error 401", getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                        }
                    } else {
                        // Matched on the exact opening text of the untrimmed body, so a denial
                        // with different key order or spacing goes on to JSON parsing.
                        if (json.startsWith("{\"name\":\"Access Denied\"")) {
                            /**
                             * Permission denied error
                             */
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                            ToastMsgCustom.ShowErrorMsg(ContactDetailActivity.this, R.string.permission_denied);

                        } else {
                            try {
                                JSONObject jo = new JSONObject(json);
                                if (jo.get("status").equals(200)) {
                                    if (!jo.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                        ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                        ContactDetailActivity.this.finish();
                                        // finish() does not return early, so the flag is still
                                        // stored after it.
                                        myPreference.saveBooleanData("isSaved", true);
                                    } else {
                                        String myErrorMessage = jo.getString("error_message");
                                        AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                        ToastMsgCustom.ShowWarningMsg(ContactDetailActivity.this, myErrorMessage);
                                    }
                                } else {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                    ToastMsgCustom.ShowErrorMsg(getApplicationContext(), R.string.generic_error);
                                }
                            } catch (JSONException e) {
                                AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                Utils.showAlertDialog(ContactDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    Utils.showAlertDialog(ContactDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Handles the six action buttons. The phone list is rebuilt from arrayList_multi_fields_phone
     * on each tap, so it reflects the last load. The number type, a phone_map key, is found again
     * from the chosen number through GetKeyFromValueInMap. One number acts at once, several open a
     * picker, and none shows a warning.
     */
    @Override
    public void onClick(View view) {
        LinkedHashMap<String, String> phone_map;
        phone_map = Utils.GetMultiFieldDataOnSingleArrayList(this, arrayList_multi_fields_phone, "phone_number");
        Collection<String> values = phone_map.values();
        ArrayList<String> phone_list = new ArrayList<String>(values);

        int id = view.getId();
        if (id == R.id.relativeLayoutCall) {
            if (phone_list.size() == 1) {
                String phone = phone_list.get(0);
                String num_type = Utils.GetKeyFromValueInMap(phone, phone_map);
                Utils.ClickToDialPhone(this, phone, num_type, module_name, record_id);
            } else if (phone_list.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailActivity.this);
                builder.setTitle("Pick a Number");

                builder.setItems(
                        phone_list.toArray(new String[0]),
                        (di, i) -> {
                            String phone = phone_list.get(i);
                            String num_type = Utils.GetKeyFromValueInMap(phone, phone_map);
                            Utils.ClickToDialPhone(this, phone, num_type, module_name, record_id);
                        });
                builder.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(this, getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutSMS) {
            if (phone_list.size() == 1) {
                String phone = phone_list.get(0);
                String num_type = Utils.GetKeyFromValueInMap(phone, phone_map);
                Utils.getSMSTemplate(this, module_name, record_id, num_type, "SMS", record_name);
            } else if (phone_list.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailActivity.this);
                builder.setTitle("Pick a Number");

                builder.setItems(
                        phone_list.toArray(new String[0]), // Convert ArrayList to Array
                        (di, i) -> {
                            String phone = phone_list.get(i);
                            String num_type = Utils.GetKeyFromValueInMap(phone, phone_map);
                            Utils.getSMSTemplate(this, module_name, record_id, num_type, "SMS", record_name);
                        });
                builder.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(this, getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutEmail) {
            // Email tap. One address opens the in-app composer when the ISEMPTY preference is
            // true, and the mail app otherwise. Several addresses go through SelectEmailPOP to the
            // composer. With one address, the map key found for it is passed on; with several, the
            // string SelectEmailPOP returns is passed.
            LinkedHashMap<String, String> email_map = new LinkedHashMap<>();
            phone_list.clear();
            email_map = Utils.GetMultiFieldDataOnSingleArrayList(this, arrayList_multi_fields_email, "email");
            values = email_map.values();
            ArrayList<String> email_list = new ArrayList<String>(values);
            if (email_list.size() > 0) {
                if (email_list.size() == 1) {
                    if (myPreference.getBooleanData("ISEMPTY")) {
                        String email = email_list.get(0);
                        String email_type = Utils.GetKeyFromValueInMap(email, email_map);
                        Intent intent = new Intent(ContactDetailActivity.this, EmailComposeActivity.class);
                        intent.putExtra("to_email", email_type);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("parent_id", record_id);
                        String field_text = "";
                        // The contact's display name, or the record's name when both name parts
                        // are blank. Example: empty first and last names give " ", which is empty
                        // once spaces are removed, so the record's name is used.
                        field_text = first_name + " " + last_name;
                        if (field_text.replace(" ", "").isEmpty()) {
                            if (arrayListAccounts != null)
                                field_text = arrayListAccounts.get(0).get("name");
                        }
                        intent.putExtra("field_text", field_text);
                        intent.putExtra("Type", "CREATE_RECORD");
                        startActivity(intent);
                    } else Utils.SendMailUsingGmailAPP(this,
                            Utils.GetKeyFromValueInMap(email_list.get(0), email_map),
                            "",
                            "",
                            "",
                            "");

                } else {
                    Utils.SelectEmailPOP(this, email_list, email_map, new Utils.ReturnSelectedEmail() {
                        @Override
                        public void selectedEmail(String email) {
                            //if email is selected.
                            Intent intent = new Intent(ContactDetailActivity.this, EmailComposeActivity.class);
                            intent.putExtra("to_email", email);
                            intent.putExtra("module_name", module_name);
                            intent.putExtra("parent_id", record_id);
                            String field_text = first_name + " " + last_name;
                            if (field_text.replace(" ", "").isEmpty() && arrayListAccounts != null)
                                field_text = arrayListAccounts.get(0).get("name");
                            intent.putExtra("field_text", field_text);
                            intent.putExtra("Type", "CREATE_RECORD");
                            startActivity(intent);
                        }
                    });
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.email_address_not_available));
            }

        } else if (id == R.id.relativeLayoutWhatsApp) {
            // WhatsApp tap. The WHATSAPP_BUSINESS preference picks which package to check and
            // which store links to offer. If the app is installed, one number opens the template
            // at once and several open a picker. If not, confirming opens the market link and
            // falls back to the web store page when no app handles it.
            if (phone_list.size() > 0) {
                String title_;
                String message_;
                boolean Appinstalled;

                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                    Appinstalled = Utility.appInstalledOrNot("com.whatsapp.w4b", this);
                    WhatsAppMarket = "market://details?id=com.whatsapp.w4b";
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp.w4b";
                    title_ = "WhatsApp Business not installed";
                    message_ = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                } else {
                    Appinstalled = Utility.appInstalledOrNot("com.whatsapp", this);
                    WhatsAppMarket = "market://details?id=com.whatsapp";
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp";
                    title_ = "WhatsApp Messenger not installed";
                    message_ = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                }
                if (Appinstalled) {
                    if (phone_list.size() == 1) {
                        String phone = phone_list.get(0);
                        String num_type = Utils.GetKeyFromValueInMap(phone, phone_map);
                        Utils.getSMSTemplate(this, module_name, record_id, num_type, "WhatsApp", record_name);

                    } else if (phone_list.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailActivity.this);
                        builder.setTitle("Pick a Number");

                        builder.setItems(
                                phone_list.toArray(new String[0]), // Convert ArrayList to Array
                                (di, i) -> {
                                    String phone = phone_list.get(i);
                                    String num_type = Utils.GetKeyFromValueInMap(phone, phone_map);
                                    Utils.getSMSTemplate(this, module_name, record_id, num_type, "WhatsApp", record_name);
                                });
                        builder.show();
                    }
                } else {
                    AlertDialogCustom.showConfirmationDialog(this, title_, message_,
                            getString(R.string.yes), getString(R.string.no),
                            true, new AlertDialogCustom.VolleyResponseListener() {
                                @Override
                                public void positiveClickListener() {
                                    Uri uri = Uri.parse(WhatsAppMarket);
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(WhatsAppPlayMarket)));
                                    }
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                                }
                            });
                }

            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutExport) {
            // Export asks for confirmation, then needs WRITE_CONTACTS; if it is missing, it is
            // requested with code 2 and the export is not retried. The module's rights decide the
            // rest: empty or "all" exports; "both" needs the user to be the creator or the
            // assignee; "created_by" or "assigned_to" needs that role; any other value refuses.
            // Example: rights "both" with created_by equal to user_id and another assignee
            // exports.
            AlertDialogCustom.showConfirmationDialog(ContactDetailActivity.this,
                    getString(R.string.confirmation),
                    "Do you want to Export this Contact ?",
                    getString(R.string.yes), getString(R.string.no), true,
                    new AlertDialogCustom.VolleyResponseListener() {

                        @Override
                        public void positiveClickListener() {
                            if (ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, 2);
                            } else {
                                String rights = db.getRights(module_name);
                                if (rights.equals("") || rights.equals("all")) {
                                    ExportContact();
                                } else if (rights.equals("both")) {
                                    if ((created_by_user_id != null && created_by_user_id.equals(user_id)) || (assigned_user_id != null && assigned_user_id.equals(user_id)))
                                        ExportContact();
                                    else
                                        ToastMsgCustom.ShowInfoMsg(getApplicationContext(), "You don't have rights to export this Record");
                                } else if (rights.equals("created_by")) {
                                    if (created_by_user_id != null && created_by_user_id.equals(user_id))
                                        ExportContact();
                                    else
                                        ToastMsgCustom.ShowInfoMsg(getApplicationContext(), "You don't have rights to export this Record");
                                } else if (rights.equals("assigned_to")) {
                                    if (assigned_user_id != null && assigned_user_id.equals(user_id))
                                        ExportContact();
                                    else
                                        ToastMsgCustom.ShowInfoMsg(getApplicationContext(), "You don't have rights to export this Record");
                                } else
                                    ToastMsgCustom.ShowInfoMsg(getApplicationContext(), "You don't have rights to export this Record");
                            }
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                        }
                    });

        } else if (id == R.id.relativeLayoutMap) {
            // Map tap. Exactly one address opens a map search on primary_address, and zero
            // addresses show a warning. Two or more open a picker, and the chosen entry goes
            // through Utils.separateWithColon before the search. The geo URI with 0,0 and q=
            // searches for the encoded text.
            phone_list.clear();
            ArrayList<String> address_list = Utils.GetAddressMultiFieldDataOnSingleArrayList(this, arrayList_multi_fields_address);
            if (address_list.size() == 1) {
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(primary_address));

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } else if (address_list.size() < 2) {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.Address_not_available));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailActivity.this);
                builder.setTitle("Pick an Address");

                builder.setItems(
                        address_list.toArray(new String[0]), // Convert ArrayList to Array
                        (di, i) -> {
                            String map_address = address_list.get(i);
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(Utils.separateWithColon(map_address, ":")));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        });
                builder.show();
            }
        }
    }

    /**
     * The null guards keep the text "null" out of the saved contact. The display name is the first
     * and last name joined by a space, so an Account is saved under its name followed by a space.
     */
    private void ExportContact() {
        if (first_name == null)
            first_name = "";
        if (last_name == null)
            last_name = "";
        if (account_name == null)
            account_name = "";
        if (title == null)
            title = "";

        Contacts.createContact(this, first_name + " " + last_name, account_name, title, arrayList_multi_fields_address, arrayList_multi_fields_phone, arrayList_multi_fields_email);

    }

    /**
     * Formats the current time in the device's default zone as yyyy-MM-dd HH:mm:ss, then passes it
     * to Utility.getDateTime with the same pattern for input and output and LOGIN_TIMEZONE as both
     * zone keys. The result feeds the analytics events and the check-in start_date.
     */
    public String getDateTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String get_DateTime = dateFormat.format(cal.getTime());
        get_DateTime = Utility.getDateTime(this, get_DateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "LOGIN_TIMEZONE", "");
        return get_DateTime;
    }

    /**
     * Asks for location access only while the screen is alive, the check-in bar is visible, the
     * module supports check-in and both location permissions are denied. Both answers set
     * LOCATION_PERMISSION_ASKED, so CallMethod asks only once. The grant request uses code 5, so
     * the code-35 branch of onRequestPermissionsResult does not run for it. Cancel starts the tour
     * directly.
     */
    public void CheckLocationPermission() {
        if (!isDestroyed() &&
                ll2.getVisibility() == View.VISIBLE &&
                Utils.getCheckInModules(this).contains(module_name) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            AlertDialogCustom.showQuestionDialog(this, "OK", "Cancel", getString(R.string.Location_Permission), getString(R.string.Location_permission_message), new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    myPreference.saveBooleanData("LOCATION_PERMISSION_ASKED", true);
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    if (ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ContactDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5);
                    }
                }

                @Override
                public void negativeClickListener() {
                    myPreference.saveBooleanData("LOCATION_PERMISSION_ASKED", true);
                    AlertDialogCustom.dismissDialog(ContactDetailActivity.this);
                    ShowCaseView();
                }
            });
        }
    }

    /**
     * Every result goes to Utils.onRequestPermissionsResult first. For code 35, the first result
     * is fine location, which comes first in every request made here. A grant starts the tour and,
     * when online, the location fetch, whichever button asked; a denial starts the tour only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ShowCaseView();
                if (Utility.isNetworkAvailable(this)) {
                    getLocation();
                } else {
                    if (!isDestroyed())
                        Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                }
            } else {
                ShowCaseView();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds AirLocation on every resume. Record loads are cancelled only in onDestroy.
        InitializeAirLocation();
    }

    /**
     * Dismisses any dialog held by AlertDialogCustom together with the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(this);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The set, delete and relationship services are asked to cancel their requests for this
        // activity when it stops.
        setEntry.cancelRequest(this);
        deleteRecord.cancelRequest(this);
        setRelationship.cancelRequest(this);
    }

    /**
     * Shows the Intercom widget again, undoing the hide that applies on every tab except Related.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getEntry.cancelRequest(this);
        Utils.intercomObjectVisibility(true, this);
    }

    /**
     * Called from ContactInformationFragment through CallShowcaseAndPermission. It asks for
     * location only while the LOCATION_PERMISSION_ASKED flag is unset, then starts the tour at
     * once, even while that permission dialog is open.
     */
    @Override
    public void CallMethod() {
        if (!myPreference.getBooleanData("LOCATION_PERMISSION_ASKED")) {
            CheckLocationPermission();
        }
        ShowCaseView();
    }

}
