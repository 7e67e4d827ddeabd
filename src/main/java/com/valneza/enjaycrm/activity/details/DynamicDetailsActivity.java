/*
 * Shows one CRM record of any module as a detail screen and runs location-based check-in and
 * check-out for it. onCreate reads the record id and module from the intent. get_fields then
 * builds the field list from the detail layout, and getRecordDetails fetches the record. The
 * parsed record map feeds SetRecordDetails, the geofence setup and a ContactInformationFragment.
 * Check-in is a chain: a click checks the local check-in row, permission and network, then runs
 * getLocation, FetchingLocation, the AirLocation callback, CheckForGeoFencingCheckIN and finally
 * check_in, which stores the server result locally. Expanding the sliding panel loads
 * related-module counts, and the options menu offers share, duplicate, delete, refresh and
 * quotation revisions.
 */
package com.valneza.enjaycrm.activity.details;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.activity.others.MapsActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.adapter.DynamicSubpanelAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.fragment.ContactInformationFragment;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;
import com.valneza.enjaycrm.model.SubpanelList;
import com.valneza.enjaycrm.quotation.QuotationClassRoom;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Cache;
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
import com.valneza.enjaycrm.webservices.SetEntryRemoveCampaign;
import com.valneza.enjaycrm.webservices.SetRelationship;
import com.valneza.enjaycrm.webservices.SubPanel;
import com.google.android.gms.maps.model.LatLng;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mumayank.com.airlocationlibrary.AirLocation;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsActivity extends AppCompatActivity {
    private RelativeLayout myFirstView;
    private TextView emptyText , iconFavorite;
    private IconicsImageView iconicsImageView;
    /**
     * record_id and Module_name come from the intent and become "" when missing, so the many
     * equals checks never meet null. Session, user_id and url are read from preferences once at
     * creation and reused by every request. check_in_status is set from sales_stage for
     * Opportunity and from status for Ticket. Campaign_id and CheckList_status are set only for
     * CheckList records, so all three stay null for other modules.
     */
    private String record_id, record_name, Module_name, check_in_status, Session, user_id, url,Campaign_id ,CheckList_status;
    /**
     * Description of a Task record, filled in SetRecordDetails and passed into the local check-in
     * row on success. It starts as "", so check-ins for other modules store an empty description.
     */
    private String task_description = "";
    private SetEntry setEntry;
    private GetEntry getEntry;
    /**
     * Attachment list parsed from the layout's file-type field in SetRecordDetails. It stays null
     * when the layout has no such field, and then a tap on the download icon does nothing for
     * non-quotation modules.
     */
    ArrayList<HashMap<String, String>> arrayNoteAttach;
    private boolean isGPS;
    private Shimmer shimmer;
    /**
     * Counts geofence misses within one check-in try. getLocation resets it to 0 when GPS is on,
     * and CheckForGeoFencingCheckIN stops retrying with an error dialog when it reaches 3.
     */
    private int attempts = 0;
    private TextView txt_Initials;
    private ListView listView;
    public  FrameLayout fl_empty;
    /**
     * Name of the last layout field typed file or custom-file, found by get_fields. Empty means
     * SetRecordDetails has no attachment field to parse.
     */
    private String File_type_field_name = "";
    private TextView locationIconView, PdfDownloadIconView;
    private IconicsTextView moduleIconView;
    private ShimmerTextView tv;
    private SlidingUpPanelLayout mLayout;
    private DeleteRecord deleteRecord;
    private ViewSwitcher viewSwitcher;
    private Button btn_edit;

    private ArrayList<HashMap<String, String>> arrayListAccounts;

    private SetRelationship setRelationship;
    private SubPanel SubpanelRecord;
    private AskPermission askPermission;
    /**
     * Request code for location prompts whose grant continues straight into getLocation in
     * onRequestPermissionsResult. The other prompts in this class use 1 and 3, so a grant from
     * them does not resume a check-in.
     */
    private static final int REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE = 35;

    /**
     * True while the sliding panel is expanded. onResume then reloads the related counts, because
     * records may have been added on a screen opened from the panel.
     */
    private boolean swipe_flag = false;
    private List<String> select_fields;
    /**
     * Becomes 1 after the first expansion has loaded the related counts, so later expansions skip
     * the request. onResume sets it back to 0 only when the panel is collapsed.
     */
    private int x = 0;
    /**
     * Last device fix from the AirLocation callback, kept as strings. They stay null until a fix
     * arrives, which the Task map button checks before using them.
     */
    public String LocationAccuracy,Latitude,Longitude;

    private RelativeLayout rlCheckIn;
    /**
     * Stored check-in and check-out coordinates of a Task record, turned into "" in
     * SetRecordDetails when absent. All four empty means no visit was recorded on the server, and
     * the map button then falls back to the current fix.
     */
    private String checkin_latitude,checkin_longitude,checkout_latitude,checkout_longitude;
    private FrameLayout ll2;
    private DBHandler db_handler;
    /**
     * Fence centre and radius as strings. getCordsAndUpdateInCRM sets them from the record or from
     * a geocoded address, and CheckForGeoFencingCheckIN reads them. An empty radius falls back to
     * the GEOFENCING_RADIUS preference in both places.
     */
    private String GeoFenceRecordLatitude,GeoFenceRecordLongitude ,GeoFenceLocRadius;
    /**
     * Mirrors the record's isfavorite flag. It decides whether the next star tap sends 0 (remove)
     * or 1 (add).
     */
    private boolean favorite = false;

    private static final String SHOWCASE_ID = "checkIN/OUT";
    private static final String SHOWCASE_ID2 = "details of Checkin/Checkout";
    private static final String SHOWCASE_ID3 = "Download Notes";
    private PresentShowCaseView presentShowCaseView;
    private String parentModule;
    private AirLocation airLocation;
    private DBDynamicForm db;
    /**
     * The parsed Email record, kept so the edit button can pass its id, name and addresses on. It
     * is set only when the module is Email.
     */
    private HashMap<String, String> hashmap_mail;

    // Always try to use the arrayList_multi_fields variable call multi field (Address/Email/Phone)
    static ArrayList<HashMap<String, Object>> arrayList_multi_fields_address = new ArrayList<>();
    /**
     * The three multi-field lists are static, so every instance of this screen and other classes
     * share them. Each successful fetch replaces them, and refresh or a line-item return clears
     * them before fetching again.
     */
    static ArrayList<HashMap<String, Object>> arrayList_multi_fields_phone = new ArrayList<>();
    static ArrayList<HashMap<String, Object>> arrayList_multi_fields_email = new ArrayList<>();
    /**
     * Parent id of the shown quotation, public and static. It is reset before each parse and then
     * used by the revise and revision-history menu items.
     */
    public static String QUOTATION_PARENT_ID = "";
    MySharedPreference myPreference;
    RelativeLayout rlCheckOut;
    RelativeLayout rlCheckOutPending;

    /**
     * Sets up the views, fetches the record and wires every click handler. Everything below
     * depends on Module_name, which selects which icons, buttons and flows appear.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme from preferences must be applied before setContentView, so that the layout
        // inflates with its colours.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_detail_dynamic);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the
        // APP_SCREEN_SECURED preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The AirLocation must exist before any check-in click can call airLocation.start().
        // onResume builds it again.
        InitializeAirLocation(); //  Initialize AirLocation

        Intent intent = getIntent();
        record_id = intent.getStringExtra("record_id");
        parentModule = intent.hasExtra("parent_module_name") ? intent.getStringExtra("parent_module_name") : "";
        Module_name = intent.getStringExtra("module_name");
        // Missing extras become "" so that later equals calls never see null. parentModule is read
        // only by the Note rules in onCreateOptionsMenu.
        record_id = record_id != null ? record_id : "";
        Module_name = Module_name != null ? Module_name : "";
        getEntry = GetEntry.getInstance(this);
        setEntry = SetEntry.getInstance(this);
        deleteRecord = DeleteRecord.getInstance(this);
        setRelationship = SetRelationship.getInstance(this);
        SubpanelRecord = SubPanel.getInstance(this);
        user_id = myPreference.getData("LOGIN_USER_ID");
        Session = myPreference.getData("LOGIN_TOKEN");
        url = myPreference.getData("LOGIN_URL");

        askPermission = AskPermission.getInstance();

        Toolbar mToolbar = findViewById(R.id.toolbar);

        db = DBDynamicForm.getInstance(this);
        // The title is the module's singular label followed by " Details", e.g. singular Task
        // gives "Task Details". The panel listener puts this title back on collapse and shows the
        // record name on expand.
        mToolbar.setTitle(db.getModuleName(Module_name, "module_name", "module_singular") + " Details");

        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        mToolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        moduleIconView = findViewById(R.id.moduleIconView);
        iconicsImageView = findViewById(R.id.iconicImageView);
        txt_Initials = findViewById(R.id.txt_Initials);
        rlCheckOutPending=findViewById(R.id.rlCheckOutOther);
        rlCheckOut=findViewById(R.id.rlCheckOutX);
        rlCheckIn=findViewById(R.id.rlCheckInX);
        moduleIconView.setVisibility(View.VISIBLE);

        // CheckList records use the image icon in place of the text-based module icon. Other
        // modules get a text icon chosen by Utils.setStringIcons from the module name.
        if (Module_name.equals("CheckList")) {
            iconicsImageView.setVisibility(View.VISIBLE);
            moduleIconView.setVisibility(View.INVISIBLE);
        } else {
            iconicsImageView.setVisibility(View.GONE);
            moduleIconView.setText(Utils.setStringIcons(Module_name));
        }

        listView = findViewById(R.id.subPanel);
        emptyText = findViewById(R.id.empty_text_view);
        listView.setEmptyView(emptyText);
        emptyText.setText(R.string.please_wait);

        locationIconView = findViewById(R.id.locationIconView);
        PdfDownloadIconView = findViewById(R.id.PdfDownloadIconView);
        Utils.SetTextToView(this,locationIconView,getResources().getString(R.string.locations_in_map));
        Utils.SetTextToView(this,PdfDownloadIconView,getResources().getString(R.string.download_Quote_pdf));

        locationIconView.setText(R.string.faw_map_o);
        PdfDownloadIconView.setText(R.string.faw_download);
        PdfDownloadIconView.setTextSize(20);
        // Only Task records show the map icon. Its click listener is attached later, in
        // SetRecordDetails, once the stored coordinates are known.
        if (Module_name.equals("Task")) {locationIconView.setVisibility(View.VISIBLE); }

        tv = findViewById(R.id.shimmer_tv);
        mLayout = findViewById(R.id.sliding_layout);
        viewSwitcher = findViewById(R.id.ViewSwitcher);
        // myFirstView is the same rlCheckInX view as rlCheckIn. The ViewSwitcher click compares
        // its current child with it to tell the check-in state from the check-out state.
        myFirstView = findViewById(R.id.rlCheckInX);
        ll2 = findViewById(R.id.ll2);

        btn_edit = mToolbar.findViewById(R.id.buttonSave);
        iconFavorite = findViewById(R.id.favoriteIconView);
        btn_edit.setVisibility(View.VISIBLE);

        // get_fields must run first: it fills select_fields and shows the download icon for
        // layouts with a file field. getRecordDetails then appends module extras to that list and
        // sends it.
        get_fields();
        getRecordDetails();

        // Quotations fetch a generated PDF through QuotationClassRoom. Other modules download only
        // after SetRecordDetails has parsed attachments. While arrayNoteAttach is still null (no
        // file field, or details not loaded yet) a tap does nothing, and an empty list gives an
        // attachment-not-found toast.
        PdfDownloadIconView.setOnClickListener(v -> {
            if (Module_name.equals("Quotation")) {
                QuotationClassRoom.getQuotationPDF(this, record_id);
            } else {
                if (arrayNoteAttach != null) {
                    if (arrayNoteAttach.size() > 0) {
                        Utils.downloadAttachmentAPI(this, "",record_id);
                    } else {
                        ToastMsgCustom.ShowInfoMsg(this, getString(R.string.Attachment_not_found));
                    }
                }
            }
        });

        if (Module_name.equals("Whatsapp") || Module_name.equals("CheckList")) {
            btn_edit.setVisibility(View.GONE);
        }

        btn_edit.setBackground(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_pencil).color(Color.WHITE).sizeDp(10));
        btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
        btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);

        Utils.SetTextToView(this,btn_edit,getResources().getString(R.string.edit_record));

        // These modules get neither the edit nor the favorite button. For Email, SetRecordDetails
        // shows the edit button again with a send icon when the mail is Draft or Not_Sent.
        if ("Email".equals(Module_name) || "CheckList".equals(Module_name) || Module_name.equals("Whatsapp") || "QuotationLineItem".equals(Module_name) || "OpportunityLineItem".equals(Module_name)) {
            btn_edit.setVisibility(View.GONE);
            iconFavorite.setVisibility(View.GONE);
        }

        btn_edit.setOnClickListener(v -> {
            if ("Email".equals(Module_name)) {
                // This branch reads hashmap_mail, which SetRecordDetails sets, and for Email the
                // button stays hidden until then. With ISEMPTY true the mail opens in
                // EmailComposeActivity as EDIT_RECORD, with its HTML name turned into text.
                // Otherwise Utils.SendMailUsingGmailAPP gets only the to address.
                if (myPreference.getBooleanData("ISEMPTY")) {

                        Intent i = new Intent(this, EmailComposeActivity.class);
                        i.putExtra("parent_id", hashmap_mail.get("id"));
                        i.putExtra("Type", "EDIT_RECORD");
                        String emailContent = FromHtml.getText(hashmap_mail.get("name"));
                        i.putExtra("field_text", emailContent);
                        i.putExtra("from_email", hashmap_mail.get("from_email"));
                        i.putExtra("to_email", hashmap_mail.get("to_email"));
                        startActivity(i);

                } else {
                    Utils.SendMailUsingGmailAPP(this, hashmap_mail.get("to_email"), "", "", "", "");
                }
            } else if("Quotation".equals(Module_name)){

                Intent i = new Intent(this,QuotationMainActivity.class);
                i.putExtra("record_id", record_id);
                i.putExtra("module_name", Module_name);
                i.putExtra("CREATE_TYPE", "EDIT_RECORD");
                startActivity(i);

            }
            else {
                Intent editIntent = new Intent(this, DynamicCreateActivity.class);
                editIntent.putExtra("record_id", record_id);
                editIntent.putExtra("module_name", Module_name);
                editIntent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                startActivity(editIntent);
            }
        });

        db_handler = new DBHandler(this);

        //CheckOut Work
        HashMap<String, String> recordsCheckInOutDetails = db_handler.getRecordsCheckInOut(user_id);
        // The starting button state comes from the local check-in row for this user, read once
        // here. A stored parent_id equal to this record shows Check-Out, a different one shows the
        // pending Check-Out that points to the other visit, and none shows Check-In. The db_record
        // values captured here are reused by the handlers below, so they describe the row as it
        // was when the screen opened.
        String db_recordId = recordsCheckInOutDetails.get("parent_id");
       String db_record_name = recordsCheckInOutDetails.get("record_name");
        String db_parent_type = recordsCheckInOutDetails.get("parent_type");
        String db_record_plural = db.getModuleName(db_parent_type, "module_name", "module_plural");
        // Whichever button is shown is also passed "enabled" to EnableORdisableClick. The Check-In
        // button is passed "disabled" whenever a check-in is stored.
        if (db_recordId != null && !db_recordId.equals("")) {
            if (db_recordId.equals(record_id)) {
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
            GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
            rlCheckIn.setVisibility(View.VISIBLE);
            rlCheckOut.setVisibility(View.GONE);
            rlCheckOutPending.setVisibility(View.GONE);
        }

        // Each of the three handlers passes "disabled" for its own button first and "enabled"
        // again on every path that stops before a request. This keeps a second tap from starting a
        // parallel check-in.
        rlCheckIn.setOnClickListener(v -> {
            GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");

            // The local row is read again here because a check-in may have been stored since
            // onCreate, for example by check_in on this screen.
            HashMap<String, String> recordsCheckInOutDetails1 = db_handler.getRecordsCheckInOut(user_id);
            Map<String, Object> eventValueMap = new HashMap<String, Object>();
            eventValueMap.put("Time", getDateTime());
            // With no stored check-in, the flow goes through the permission and network checks to
            // getLocation, which leads on to check_in. The Intercom event records the click time
            // with an empty CheckInRecord.
            if (recordsCheckInOutDetails1 == null || recordsCheckInOutDetails1.isEmpty()) {
                eventValueMap.put("CheckInRecord", "");
                Intercom.client().logEvent("Lat-CheckIn-Click", eventValueMap);


                // Permission counts as missing only when both fine and coarse location are denied,
                // so either one granted is enough. Both request branches ask for the same pair
                // with code 35, so a grant resumes the flow in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        ActivityCompat.requestPermissions(
                                this,
                                new String[]
                                        {
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                        },
                                REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    }
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");

                    return;
                } else {// Permission already Granted
                    // Without a network there is nothing to check in against, so the button is
                    // passed "enabled" again and an alert is shown. The alert appears only while
                    // the activity is not destroyed.
                    if (Utility.isNetworkAvailable(this)) {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");
                        getLocation();
                    } else {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                        if (!isDestroyed()) {
                            Utils.showAlertDialog(this, "No Internet Connection", "Please check your internet connectivity", "MESSAGE_ERROR_TYPE");
                        }
                    }
                }
            } else {

                // A check-in already exists, so nothing is sent. If it is this record, an info
                // toast is shown. If it is another record, a warning names it, using the name and
                // plural label from the row read in onCreate.
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                String db_recordId1 = recordsCheckInOutDetails1.get("parent_id");

                eventValueMap.put("CheckInRecord", db_recordId1);
                Intercom.client().logEvent("Lat-CheckIn-Click", eventValueMap);

                if (db_recordId1 != null) {
                    if (db_recordId1.equals(record_id)) {
                        ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-In is already Successfully done.");
                    } else {
                        if (!isDestroyed()) {
                            Utils.showAlertDialog(this, "Check In Found ", "Your have check-In on  \"" + db_record_name + "\" (" + db_record_plural + ")", "MESSAGE_WARNING_TYPE");
                        }
                    }

                }
            }

        });
        // An empty row means the visit is already closed, so only a toast is shown. Otherwise
        // location permission must be held, and CheckOutActivity opens only when the stored
        // parent_id equals this record.
        rlCheckOut.setOnClickListener(v -> {
            GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "disabled");

            HashMap<String, String> recordsCheckInOutDetails2 = db_handler.getRecordsCheckInOut(user_id);
            Map<String, Object> eventValueMap = new HashMap<String, Object>();
            eventValueMap.put("Time", getDateTime());
            if (recordsCheckInOutDetails2 == null || recordsCheckInOutDetails2.isEmpty()) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                eventValueMap.put("CheckInRecord", "");
                Intercom.client().logEvent("Lat-CheckOut-Click", eventValueMap);
                ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-Out is already Successfully done.");
            } else {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        ActivityCompat.requestPermissions(
                                this,
                                new String[]
                                        {
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                        },
                                REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    }
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");
                    return;
                }

                // The stored parent id is logged with the Intercom click event before it is
                // compared, so the event is sent even when no screen opens.
                String db_recordId2 = recordsCheckInOutDetails2.get("parent_id");
                eventValueMap.put("CheckInRecord", db_recordId2);
                Intercom.client().logEvent("Lat-CheckOut-Click", eventValueMap);
                if (db_recordId2 != null && !db_recordId2.equals("")) {
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "disabled");

                    if (db_recordId2.equals(record_id)) {

                        Intent i = new Intent(this, CheckOutActivity.class);
                        i.putExtra("module_name", Module_name);
                        i.putExtra("record_id", record_id);
                        startActivity(i);
                    }

                } else {
                    // A row without a parent_id counts as a pending check-out elsewhere. YES opens
                    // the HomeCheckIn list in HOME_CHECK_IN mode with an empty record id, where
                    // the earlier visit can be closed.
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOut, "enabled");

                    if (!isDestroyed()) {
                        AlertDialogCustom.showQuestionDialog(this, "Yes", "No", "Check-Out Pending", "Check Out from \"" + db_record_name + "\" (" + db_record_plural + "). \n\n Please click on YES to checkout from previous Check In.", new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);

                                Intent intent = new Intent(getApplicationContext(), RecordsListActivity.class);
                                intent.putExtra("record_id", "");
                                intent.putExtra("module_name", "HomeCheckIn");
                                intent.putExtra("LIST_TYPE", "HOME_CHECK_IN");
                                startActivity(intent);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            }
                        });
                    }
                }
            }

        });

        // This handler runs the same row and permission checks as Check-Out but never opens
        // CheckOutActivity. After permission it always asks whether to open the HomeCheckIn list.
        // The event and the dialog use db_recordId and db_record_name captured in onCreate, not
        // the fresh row.
        rlCheckOutPending.setOnClickListener(v -> {
            GeofenceClass.Companion.EnableORdisableClick(rlCheckOutPending, "disabled");

            HashMap<String, String> recordsCheckInOutDetails3 = db_handler.getRecordsCheckInOut(user_id);
            Map<String, Object> eventValueMap = new HashMap<String, Object>();
            eventValueMap.put("Time", getDateTime());
            if (recordsCheckInOutDetails3 == null || recordsCheckInOutDetails3.isEmpty()) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckOutPending, "enabled");
                eventValueMap.put("CheckInRecord", "");
                Intercom.client().logEvent("Lat-CheckOutOther-Click", eventValueMap);
                ToastMsgCustom.ShowInfoMsg(getApplicationContext(), " Check-Out is already Successfully done.");
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        ActivityCompat.requestPermissions(
                                this,
                                new String[]
                                        {
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                        },
                                REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                    }
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckOutPending, "enabled");
                    return;
                }

                eventValueMap.put("CheckInRecord", db_recordId);
                Intercom.client().logEvent("Lat-CheckOutOther-Click", eventValueMap);
                GeofenceClass.Companion.EnableORdisableClick(rlCheckOutPending, "enabled");

                if (!isDestroyed()) {
                    AlertDialogCustom.showQuestionDialog(this, "Yes", "No", "Check-Out Pending", "Check Out from \"" + db_record_name + "\" (" + db_record_plural + "). \n\n Please click on YES to checkout from previous Check In.", new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);

                            Intent intent = new Intent(getApplicationContext(), RecordsListActivity.class);
                            intent.putExtra("record_id", "");
                            intent.putExtra("module_name", "HomeCheckIn");
                            intent.putExtra("LIST_TYPE", "HOME_CHECK_IN");
                            startActivity(intent);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        }
                    });
                }
            }


        });
        // ll2 holds the check-in controls. bringToFront draws it above its sibling views so that
        // its clicks reach it.
        ll2.bringToFront();

        // avoidDoubleClicks guards against repeated taps. Only coarse location is requested here,
        // with code 35, so a grant continues into getLocation.
        viewSwitcher.setOnClickListener(v -> {

            Utils.avoidDoubleClicks(viewSwitcher);

            if (ActivityCompat.checkSelfPermission(DynamicDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(DynamicDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(DynamicDetailsActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE);
                return;
            } else {// Permission already Granted
                // Once check_in has called showNext, the switcher no longer shows myFirstView. A
                // tap then opens CheckOutActivity and closes this screen; otherwise it starts a
                // location fetch if the network is up.
                if (viewSwitcher.getCurrentView() != myFirstView) {

                    Intent i = new Intent(this, CheckOutActivity.class);
                    i.putExtra("module_name", Module_name);
                    i.putExtra("record_id", record_id);
                    startActivity(i);
                    finish();
                } else {
                    if (Utility.isNetworkAvailable(this)) {
                        getLocation();
                    } else {
                        if (!isDestroyed()) {
                            Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                        }
                    }
                }

            }
        });

        // The check-in bar shows only for modules listed by Utils.getCheckInModules.
        // LocationPermission and the Task status in SetRecordDetails can change this again after
        // the fetch.
        if (Utils.getCheckInModules(this).contains(Module_name)) {
            ll2.setVisibility(View.VISIBLE);
        } else {
            ll2.setVisibility(View.GONE);
        }
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // States are matched by the enum's name text. Collapse restores the hint, the
                // module title and the chat launcher. Expand shows the record name and hides the
                // launcher, and once per expansion cycle, guarded by x, it dismisses any dialog
                // and loads the related counts.
                if ("COLLAPSED".equals(newState.toString())) {
                    tv.setText(R.string.swipe_up);
                    swipe_flag = false;
                    Utils.intercomObjectVisibility(true, DynamicDetailsActivity.this);
                    mToolbar.setTitle(db.getModuleName(Module_name, "module_name", "module_singular") + " Details");
                } else if ("EXPANDED".equals(newState.toString())) {

                    if (mToolbar != null) {
                        mToolbar.setTitle(Html.fromHtml(record_name != null ? record_name : ""));
                    }
                    Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
                    tv.setText(R.string.swipe_down);
                    swipe_flag = true;
                    if (x == 0) {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        get_relationship_count();
                        x = 1;
                    }
                }
            }
        });
        // A tap on the faded area behind the expanded panel collapses it, which runs the collapse
        // branch above.
        mLayout.setFadeOnClickListener(v -> mLayout.setPanelState(PanelState.COLLAPSED));
        // Called once here while shimmer is still null, so it always starts the animation on the
        // swipe hint.
        toggleAnimation();

        //favorite Click
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        Utils.SetTextToView(this,iconFavorite,getResources().getString(R.string.favourites));
        // The star is swapped for the progress bar during the request. 1 marks the record as
        // favorite and 0 clears it. The flag and the icon change only on success, but the icon
        // view comes back in both cases, so a failed call leaves the old state showing.
        iconFavorite.setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);
            if (favorite) {
                Utility.setFavorite(DynamicDetailsActivity.this, Module_name, record_id, 0, success -> {
                    if (success) {
                        favorite = false;
                        iconFavorite.setText(R.string.faw_star_o);
                    }
                    progressBar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(DynamicDetailsActivity.this, Module_name, record_id, 1, success -> {
                    if (success) {
                        iconFavorite.setText(R.string.faw_star);
                        favorite = true;
                    }
                    progressBar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Checks permission again because several paths reach this method. The prompt here uses
     * request code 1, so a grant from it does not restart the fetch.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(DynamicDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(DynamicDetailsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DynamicDetailsActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }

        // GpsUtils reports whether GPS is on. If it is, the geofence retry counter is reset and
        // FetchingLocation continues. If not, the check-in button is passed "enabled" and the
        // system settings alert is shown.
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            isGPS = isGPSEnable;
            if (isGPS) {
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

    /**
     * Builds the AirLocation whose callback finishes a fetch started by airLocation.start(). It is
     * rebuilt on each onResume. Success hands the first usable fix to CheckForGeoFencingCheckIN,
     * and failure offers a Retry that calls getLocation.
     */
    private void InitializeAirLocation() {
        airLocation = new AirLocation(this, new AirLocation.Callback() {
            @Override
            public void onSuccess(@NotNull ArrayList<Location> arrayList) {
                // An empty result list does nothing: no dialog is dismissed, and the check-in
                // button keeps whatever state it had.
                if (arrayList.size() > 0) {

                    // Each location in the list is handled in turn until the first valid one,
                    // which calls CheckForGeoFencingCheckIN.
                    for (Location location : arrayList) {
                        if (location != null) {

                            //Cheking For FAKE LOCATION
                            if (location.isFromMockProvider()) {
                                // A fix from a mock provider is refused with a warning and the
                                // loop moves on to the next location, if any. No coordinates are
                                // stored from such a fix.
                                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                                if (!isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    AlertDialogCustom.showWarningDialog(DynamicDetailsActivity.this, "OK", "", getResources().getString(R.string.warning), "Seems like your fake location is on. Please disable fake location to fetch location.", true, new AlertDialogCustom.VolleyResponseListener() {
                                        @Override
                                        public void positiveClickListener() {
                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                        }

                                        @Override
                                        public void negativeClickListener() {
                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                        }
                                    });
                                }
                            } else {
                                // The coordinates are stored before they are checked, so Latitude
                                // and Longitude keep the last non-mock fix even when it is then
                                // rejected as zero.
                                Latitude = String.valueOf(location.getLatitude());
                                Longitude = String.valueOf(location.getLongitude());
                                LocationAccuracy = String.valueOf(location.getAccuracy());
                                // String.valueOf(0.0) is "0.0", so an exact zero in either
                                // coordinate counts as no fix. For example, latitude 12.5 with
                                // longitude 0.0 goes to the three-button warning instead of
                                // check-in.
                                if (!Latitude.equals("0.0") && !Longitude.equals("0.0")) {
                                    if (!isDestroyed())
                                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);

                                    // Only this path continues the check-in. The break keeps later
                                    // locations in the list from starting a second one.
                                    CheckForGeoFencingCheckIN();
                                    break;

                                } else {
                                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                                    if (!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                        // The three buttons open the map web page, cancel, or open
                                        // the system location settings. Each of them dismisses the
                                        // dialog afterwards.
                                        AlertDialogCustom.showWarningDialogFor3Btn(DynamicDetailsActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.latlngfailed), "Open Google Map", "Cancel", "Location Settings", new AlertDialogCustom.VolleyResponseListenerFor3Btn() {
                                            @Override
                                            public void positiveClickListener() {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                                startActivity(browserIntent);
                                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                            }

                                            @Override
                                            public void negativeClickListener() {
                                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                            }

                                            @Override
                                            public void noneClickListener() {
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(intent);
                                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                            }
                                        });
                                    }

                                }
                            }
                        } else {
                            // A null entry gets the same three-button warning as a zero fix, and
                            // the loop continues with the next location.
                            GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                AlertDialogCustom.showWarningDialogFor3Btn(DynamicDetailsActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.latlngfailed), "Open Google Map", "Cancel", "Location Settings", new AlertDialogCustom.VolleyResponseListenerFor3Btn() {
                                    @Override
                                    public void positiveClickListener() {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                        startActivity(browserIntent);
                                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    }

                                    @Override
                                    public void negativeClickListener() {
                                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    }

                                    @Override
                                    public void noneClickListener() {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                    }
                                });
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(@NotNull AirLocation.LocationFailedEnum locationFailedEnum) {
                // On failure the check-in button is passed "enabled" before the dialog, so the
                // user can also tap it again instead of using Retry.
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    AlertDialogCustom.showWarningDialog(DynamicDetailsActivity.this, "Retry", "Cancel", getResources().getString(R.string.warning), getResources().getString(R.string.latlngfailed), true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            // Retry goes through getLocation, which checks permission and GPS
                            // again and resets the retry counter before starting.
                            getLocation();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        }
                    });
                }
            }
        }, true, 0, "Please Grant Permissions in App Settings to proceed");
    }


    /**
     * Starts the fix only when the GPS provider is enabled and Utils.getLocationMode returns 3;
     * the dialog text for other modes asks for high-accuracy mode. With GPS off, mode 2 gets the
     * same accuracy prompt and any other mode the GPSTracker settings alert. Every refusal passes
     * "enabled" for the check-in button, and a null LocationManager does nothing at all.
     */
    private  void FetchingLocation() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gps_enabled) {
                int locationMode = Utils.getLocationMode(this);
                if (locationMode == 3) {
                    if (!isDestroyed()) {
                        // The progress dialog is shown before the fix starts and is dismissed by
                        // whichever AirLocation callback path follows.
                        AlertDialogCustom.showProgressDialog(this, "Getting Location..", false);
                        airLocation.start();
                    }
                } else {
                    GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                    AlertDialogCustom.showWarningDialog(this, "Settings", "Cancel", "Location Accuracy", "Please set accuracy mode to 'HIGH ACCURACY' mode", false, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        }
                    });
                }

            } else if (Utils.getLocationMode(this) == 2) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                AlertDialogCustom.showWarningDialog(this, "Settings", "Cancel", "Location Accuracy", "Please set accuracy mode to 'HIGH ACCURACY' mode", false, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    }
                });

            } else {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                GPSTracker gpsTracker = new GPSTracker(this);
                gpsTracker.showSettingsAlert();
            }
        }
    }

    /**
     * Reads the detail layout from the LRU cache under Module_name plus "detail" (e.g. "Task"
     * gives "Taskdetail"). On a miss it reads it from the database and caches it. The select list
     * starts with id and name and then adds each layout field name in layout order; a field with
     * no name adds "".
     */
    private void get_fields() {
        ArrayList<HashMap<String, Object>> arrayList;
        if (Cache.getInstance().getLru().get(Module_name + "detail") != null) {
            arrayList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name + "detail");
        } else {
            arrayList = db.getLayout(Module_name, "detail");
            Cache.getInstance().getLru().put(Module_name + "detail", arrayList);
        }

        select_fields = new ArrayList<>();
        select_fields.add("id");
        select_fields.add("name");

        for (int j = 0; j < arrayList.size(); j++) {
            String field_type = "";
            String field_name = "";

            if (arrayList.get(j).containsKey("type")) {
                field_type = arrayList.get(j).get("type").toString();
            }
            if (arrayList.get(j).containsKey("name")) {
                field_name = arrayList.get(j).get("name").toString();
            }
            // A relate field named team_id is requested as team_set_id.
            if ("relate".equals(field_type)) {
                if (field_name.equals("team_id")) {
                    field_name = "team_set_id";
                }
            }
            select_fields.add(field_name);

            // Any file-typed field shows the download icon. When there are several, only the last
            // one's name is kept in File_type_field_name.
            if (field_type.equals("file") || field_type.equals("custom-file")) {
                PdfDownloadIconView.setVisibility(View.VISIBLE);
                File_type_field_name = field_name;
            }
        }

        // Quotations always get the icon, because their download is a generated PDF rather than a
        // stored field.
        if (Module_name.equals("Quotation")) {
            PdfDownloadIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * select_fields is built once in get_fields, and each call here appends the module extras to
     * that same list. Refresh and line-item returns call this again without calling get_fields.
     */
    final void getRecordDetails() {
        if (!isDestroyed()) {
            AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait));
        }

        if (Module_name.equals("Opportunity")) select_fields.add("sales_stage");

        if (Module_name.equals("Quotation")) select_fields.add("quotation_parent_id");

        // Fence fields are requested only when geofencing is on and this module is listed for
        // geofenced check-in. getCordsAndUpdateInCRM checks the same condition before it reads
        // them.
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(Module_name)) {
            select_fields.add("address");
            select_fields.add("geofence_latitude");
            select_fields.add("geofence_longitude");
            select_fields.add("geofence_radius");
        }
        // phone_json and email_json are requested only when the layout already asks for phone or
        // email. The multi-field mappers below read them back.
        if(select_fields.contains("phone")) select_fields.add("phone_json");
        if(select_fields.contains("email")) select_fields.add("email_json");

        // The second list is empty. The response drives the record map, the multi-field lists, the
        // geofence setup and the information fragment below.
        getEntry.get_entry(Session, url, Module_name, record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String responseError) {
                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                Utils.ErrorHandling(DynamicDetailsActivity.this, responseError);
                // On a request error the check-in bar and the first-time permission prompt are
                // still set up, so check-in still works without the details.
                LocationPermission();
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success needs status to be the number 200. {"status":200} passes, but
                        // {"status":"200"} does not, because Integer.equals rejects a String.
                        String ss = jsonObject.get("status").equals(200) ? "success" : "failed";
                        if (ss.equals("success")) {

                            // An error message with status 200 is shown as a warning. If it
                            // contains the not-authorized text, the screen closes when OK is
                            // tapped.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                String error_message = jsonObject.getString("error_message");

                                AlertDialogCustom.showAlertDialog(DynamicDetailsActivity.this, DynamicDetailsActivity.this.getResources().getString(R.string.warning), error_message, getResources().getString(R.string.ok), "MESSAGE_WARNING_TYPE", false, () -> {
                                    if (error_message.contains(getString(R.string.not_authorized))) {
                                        finish();
                                    }
                                });
                            } else {

                                arrayListAccounts = new ArrayList<>();
                                JSONObject JSONAccounts = jsonObject.getJSONObject("entry_list");

                                HashMap<String, String> hashMapAccounts = new HashMap<>();
                                hashMapAccounts.put("id", JSONAccounts.getString("id"));
                                hashMapAccounts.put("module_name", JSONAccounts.getString("module_name"));
                                // name_value_list arrives as a string and is parsed again. Each of
                                // its keys holds an object whose entries the loop below scans.
                                JSONObject JSONAccountslist = new JSONObject(JSONAccounts.getString("name_value_list"));
                                // A quotation without the field keeps no earlier quotation's parent.
                                QUOTATION_PARENT_ID = "";

                                // An empty name_value_list skips all mapping, the multi-field
                                // updates and SetRecordDetails. Only the dismiss below and the
                                // fragment still run.
                                if (JSONAccountslist.length() > 0) {
                                    Iterator<?> key1 = JSONAccountslist.keys();
                                    while (key1.hasNext()) {
                                        String keyStr1 = (String) key1.next();
                                        try {
                                            JSONObject ModuleRecord_id = new JSONObject(JSONAccountslist.getString(keyStr1));
                                            Iterator<?> key2 = ModuleRecord_id.keys();

                                            // For each field, an inner value that parses as a JSON
                                            // object is stored raw under the field name. Otherwise
                                            // only the value entry is stored, and other inner
                                            // entries add "" only when nothing is stored yet.
                                            // Example: "name":{"name":"name","value":"Alpha"}
                                            // gives name → "Alpha", in either entry order.
                                            while (key2.hasNext()) {
                                                String keyStr2 = (String) key2.next();

                                                // Values that are themselves JSON objects (e.g. multi phone maps) are kept as raw strings
                                                try {
                                                    new JSONObject(ModuleRecord_id.getString(keyStr2));
                                                    hashMapAccounts.put(keyStr1, ModuleRecord_id.getString(keyStr2));
                                                } catch (Exception ignored) {
                                                    if (keyStr2.equals("value")) {
                                                        hashMapAccounts.put(keyStr1, ModuleRecord_id.getString(keyStr2));
                                                        if (Module_name.equals("Quotation")) {
                                                            if (keyStr1.equals("quotation_parent_id")) {
                                                                QUOTATION_PARENT_ID = ModuleRecord_id.getString(keyStr2);
                                                            }
                                                        }
                                                    } else if (!hashMapAccounts.containsKey(keyStr1)) {
                                                        hashMapAccounts.put(keyStr1, "");
                                                    }

                                                    // For isfavorite, each inner entry's text goes
                                                    // through Boolean.parseBoolean. Only a true result
                                                    // fills the star; nothing here empties it again.
                                                    if(keyStr1.equals("isfavorite")){
                                                        favorite = Boolean.parseBoolean(ModuleRecord_id.getString(keyStr2));
                                                        if(favorite){
                                                            iconFavorite.setText(R.string.faw_star);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A field that fails to parse shows the server-error
                                            // alert, but the loop continues with the remaining
                                            // fields and the record is still shown.
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                            Utils.showAlertDialog(DynamicDetailsActivity.this, getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                    // The list always holds exactly one map, the fetched record.
                                    // The static multi-field lists are replaced with new empty
                                    // ones before they are filled again.
                                    arrayListAccounts.add(hashMapAccounts);
                                    arrayList_multi_fields_address = new ArrayList<>();
                                    arrayList_multi_fields_email = new ArrayList<>();
                                    arrayList_multi_fields_phone = new ArrayList<>();

                                    if(JSONAccounts.has("multi_fields")) {
                                        JSONObject multi_field = JSONAccounts.getJSONObject("multi_fields");
                                        if (multi_field.has("hiddenAddress")) {
                                            arrayList_multi_fields_address = Utils.Get_MultiField_JSONData_To_ArrayMap(multi_field.getJSONArray("hiddenAddress"));
                                        }
                                    }
                                    // The record's fence coordinates are read whether or not it has
                                    // address rows (the address is only needed to geocode them).
                                    getCordsAndUpdateInCRM(arrayListAccounts);

                                    // email_json and phone_json exist only when the layout had
                                    // email or phone. A missing key passes "" to the mapper.
                                    HashMap<String, String> hashM = arrayListAccounts.get(0);
                                    String s = hashM.containsKey("email_json") ? hashM.get("email_json") : "";
                                    arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(s, "", DynamicDetailsActivity.this);

                                    String s1 = hashM.containsKey("phone_json") ? hashM.get("phone_json") : "";
                                    arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(s1, "", DynamicDetailsActivity.this);

                                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);

                                    // CheckLocationPermission prompts at most once, guarded by
                                    // LOCATION_PERMISSION_ASKED. SetRecordDetails then fills the
                                    // header and the per-module state.
                                    CheckLocationPermission();
                                    DynamicDetailsActivity.this.SetRecordDetails(arrayListAccounts);
                                }
                            }
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        }
                        // The fragment is replaced whenever the response parsed as JSON, even for
                        // a failed status or an error message, and it gets the raw response to
                        // render. commitAllowingStateLoss avoids an exception when the callback
                        // arrives after the state was saved.
                        if (!DynamicDetailsActivity.this.isFinishing()) {
                            ContactInformationFragment contactInformationFragment = ContactInformationFragment.newInstance(DynamicDetailsActivity.this.record_id, DynamicDetailsActivity.this.Module_name, response);
                            FragmentTransaction ft = DynamicDetailsActivity.this.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            ft.replace(R.id.frame, contactInformationFragment);
                            ft.commitAllowingStateLoss();
                        }

                    } catch (JSONException jsonException) {
                        // Malformed JSON still sets up the check-in bar through LocationPermission
                        // before the error alert, as the other failure paths do.
                        jsonException.printStackTrace();
                        LocationPermission();
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            Utils.showAlertDialog(DynamicDetailsActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                    }
                } else {
                    if (!isDestroyed()) {
                        LocationPermission();
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        Utils.showAlertDialog(DynamicDetailsActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });

    }

    /**
     * Used on the failure paths of the fetch. It shows the check-in bar for check-in modules and
     * asks for permission only if it was never asked before. Other modules hide the bar.
     */
    private void LocationPermission() {
        if (Utils.getCheckInModules(this).contains(Module_name)) {
            ll2.setVisibility(View.VISIBLE);
            if (!myPreference.getBooleanData("LOCATION_PERMISSION_ASKED")) {
                CheckLocationPermission();
            }
        } else {
            ll2.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once per successful fetch with the single-record list. The parameter shadows the field
     * of the same name but is the same list, and the Task map listener keeps a reference to it.
     */
    private void SetRecordDetails(ArrayList<HashMap<String, String>> arrayListAccounts) {

        presentShowCaseView = PresentShowCaseView.getInstance(this);
        Utils.getInitialFilterForRelationshipList(this, arrayListAccounts);

        for (int i = 0; i < arrayListAccounts.size(); i++) {
            HashMap<String, String> hashMap = arrayListAccounts.get(i);
            // The assigned user decides, through Utils.ApplyFieldsAccess, how the name header is
            // treated for this module.
            String assign_user_id = ReturnMapValue(hashMap, "assigned_user_id");

            if (Module_name.equals("Email")) {
                String send_status = ReturnMapValue(hashMap, "send_status");
                send_status = send_status == null ? "" : send_status;

                // hashmap_mail ends up as the record map itself, not a copy, so the edit button
                // reads the parsed values.
                hashmap_mail = new HashMap<>();
                hashmap_mail = hashMap;

               // Only draft or unsent mail gets the edit button back, drawn with a send icon at 25
               // dp instead of the 20 dp pencil.
               if(send_status.equals("Draft") || send_status.equals("Not_Sent")){
                   btn_edit.setVisibility(View.VISIBLE);
                   btn_edit.setCompoundDrawablesWithIntrinsicBounds( null,
                           new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_send).sizeDp(20).colorRes(R.color.white),
                           null,
                           null);
                   btn_edit.getLayoutParams().height = Utility.convertDpToPixel(25);
                   btn_edit.getLayoutParams().width = Utility.convertDpToPixel(25);
                }

            }

            if (Module_name.equals("CheckList")) {
                Campaign_id = ReturnMapValue(hashMap, "campaign_id");
                CheckList_status = ReturnMapValue(hashMap, "status");
            }

            record_name = ReturnMapValue(hashMap, "name");
            record_name = record_name == null ? "" : record_name;

                TextView textView = findViewById(R.id.txt_header);
            Utils.ApplyFieldsAccess(this,textView,assign_user_id,"name",Module_name);

            textView.setText(FromHtml.getText(record_name));

            // Whenever the record has a name, the module icons are hidden and the name's initials
            // are shown instead.
            if (this.record_name != null && !this.record_name.isEmpty()) {
                iconicsImageView.setVisibility(View.GONE);
                moduleIconView.setVisibility(View.GONE);
                txt_Initials.setVisibility(View.VISIBLE);
                Utils.SetBackgroundOnInitials(this, txt_Initials, record_name);
            }

            switch (Module_name) {
                case "Opportunity":
                    check_in_status = ReturnMapValue(hashMap, "sales_stage");
                    // The Opportunity_sales_stage preference is true only for Closed Lost or
                    // Closed Won, e.g. Prospecting stores false.
                    myPreference.saveBooleanData("Opportunity_sales_stage", check_in_status.equals("Closed Lost") || check_in_status.equals("Closed Won"));

                    presentShowCaseView.showcase(this, myFirstView, getResources().getString(R.string.rlCheckIn_Title), getResources().getString(R.string.rlCheckIn_Message), SHOWCASE_ID, () -> { });
                    break;
                case "Task":
                    String status = ReturnMapValue(hashMap, "status");
                    status = status == null ? "" : status;
                    

                    // A completed task hides the check-in bar and shows only the map hint. Any
                    // other status chains the map hint to the check-in hint and shows the bar.
                    if("Completed".equals(status)){
                        presentShowCaseView.showcase(this, locationIconView, getResources().getString(R.string.locationIconView_Title), getResources().getString(R.string.locationIconView_Message), SHOWCASE_ID2, () -> { });
                        ll2.setVisibility(View.GONE);
                    }else {
                        presentShowCaseView.showcase(this, locationIconView, getResources().getString(R.string.locationIconView_Title), getResources().getString(R.string.locationIconView_Message), SHOWCASE_ID2, () -> presentShowCaseView.showcase(this, myFirstView, getResources().getString(R.string.rlCheckIn_Title), getResources().getString(R.string.rlCheckIn_Message), SHOWCASE_ID, () -> {
                        }));
                        ll2.setVisibility(View.VISIBLE);
                    }

                    task_description = ReturnMapValue(hashMap,"description");
                    task_description = task_description == null ? "" : task_description;
                    checkin_latitude = ReturnMapValue(hashMap, "checkin_latitude");
                    checkin_longitude = ReturnMapValue(hashMap, "checkin_longitude");
                    checkout_latitude = ReturnMapValue(hashMap, "checkout_latitude");
                    checkout_longitude = ReturnMapValue(hashMap, "checkout_longitude");

                    checkin_latitude = checkin_latitude == null ? "" : checkin_latitude;
                    checkin_longitude = checkin_longitude == null ? "" : checkin_longitude;
                    checkout_latitude = checkout_latitude == null ? "" : checkout_latitude;
                    checkout_longitude = checkout_longitude == null ? "" : checkout_longitude;
                    // When all four stored coordinates are empty, the map opens only if a fix was
                    // taken on this screen. The checkin keys present in the record are then
                    // overwritten with that fix before the list is sent to MapsActivity. If any
                    // coordinate is stored, the record is sent unchanged.
                    locationIconView.setOnClickListener(v -> {
                        if (checkin_latitude.isEmpty() && checkin_longitude.isEmpty() && checkout_latitude.isEmpty() && checkout_longitude.isEmpty()) {
                            if (Latitude == null ||  Longitude == null || Latitude.equals("") || Longitude.equals("")) {

                                ToastMsgCustom.ShowWarningMsg(DynamicDetailsActivity.this, getString(R.string.checkin_checkout_not_performed_msg));
                            } else {
                                for (int j = 0; j < arrayListAccounts.size(); j++) {
                                    HashMap<String, String> hashMap1 = arrayListAccounts.get(j);
                                    if (hashMap1.containsKey("checkin_longitude")) {
                                        hashMap1.put("checkin_longitude", Longitude);
                                    }
                                    if (hashMap1.containsKey("checkin_latitude")) {
                                        hashMap1.put("checkin_latitude", Latitude);
                                    }
                                    // set(0, ...) writes the map back into the first slot, and
                                    // with a single-record list that is the same map.
                                    arrayListAccounts.set(0, hashMap1);
                                }
                                Intent intent = new Intent(DynamicDetailsActivity.this, MapsActivity.class);
                                intent.putExtra("record_details", arrayListAccounts);
                                intent.putExtra("from","DetailView");
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(DynamicDetailsActivity.this, MapsActivity.class);
                            intent.putExtra("record_details", arrayListAccounts);
                            intent.putExtra("from","DetailView");
                            startActivity(intent);
                        }

                    });

                    break;
                case "Note":

                    if(PdfDownloadIconView.getVisibility() == View.VISIBLE)
                        presentShowCaseView.showcase(this, PdfDownloadIconView, getResources().getString(R.string.NotesDownloadIconView_Title), getResources().getString(R.string.NotesDownloadIconView_Message), SHOWCASE_ID3, () -> { });

                    break;

                case "Ticket":
                    check_in_status = ReturnMapValue(hashMap, "status");
                    presentShowCaseView.showcase(this, myFirstView, getResources().getString(R.string.rlCheckIn_Title), getResources().getString(R.string.rlCheckIn_Message), SHOWCASE_ID, () -> { });
                    break;

                case "Meeting":
                    presentShowCaseView.showcase(this, myFirstView, getResources().getString(R.string.rlCheckIn_Title), getResources().getString(R.string.rlCheckIn_Message), SHOWCASE_ID, () -> { });
                    break;
            }

            // The file field's stored value is parsed into the attachment list that the download
            // icon checks.
            if (!File_type_field_name.isEmpty()) {
                if (hashMap.containsKey(File_type_field_name)) {
                    arrayNoteAttach = Utils.getAttachmentFilenameDetail((String) hashMap.get(File_type_field_name), "");
                }
            }

        }

    }

    /**
     * Returns "" for a null map or a missing key. A key that maps to null still returns null,
     * which is why several callers guard against null afterwards.
     */
    private String ReturnMapValue(HashMap<String, String> map, String key_name) {
        if (map != null) {
            if (map.containsKey(key_name)) {
                return map.get(key_name);
            }
        }

        return "";
    }

    /**
     * Does nothing unless geofencing is on for this module. It must run after
     * arrayList_multi_fields_address is filled, because a record without fence coordinates is
     * geocoded from the first address row and the result is written back through
     * UpdateGeoCordsInWeb.
     */
    private void getCordsAndUpdateInCRM(ArrayList<HashMap<String, String>> arrayList) {

        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(Module_name)) {
            for (int i = 0; i < arrayList.size(); i++) {
                HashMap<String, String> hashMap = arrayList.get(i);
                String Cords_Lat = "";
                String Cords_Lng = "";
                String Cords_Radius = "";

                if (hashMap.containsKey("geofence_latitude")) {
                    Cords_Lat = hashMap.get("geofence_latitude");
                }
                if (hashMap.containsKey("geofence_longitude")) {
                    Cords_Lng = hashMap.get("geofence_longitude");
                }
                if (hashMap.containsKey("geofence_radius")) {
                    Cords_Radius = hashMap.get("geofence_radius");
                }

                Cords_Lat = Cords_Lat == null ? "" : Cords_Lat;
                Cords_Lng = Cords_Lng == null ? "" : Cords_Lng;
                Cords_Radius = Cords_Radius == null ? "" : Cords_Radius;

                // Both coordinates must be empty before the address is geocoded. With only one of
                // them empty, the else branch takes them as they are.
                if (Cords_Lat.equals("") && Cords_Lng.equals("")) {
                    String address = Utils.GetAddress_Combo(this, arrayList_multi_fields_address, 0,"");
                    if (address != null && !address.equals("")) {
                        LatLng latLng = GeofenceClass.Companion.getLatLongFromAddress(this, address);
                        if (latLng != null && !latLng.equals("")) {
                            GeoFenceRecordLatitude = String.valueOf(latLng.latitude);
                            GeoFenceRecordLongitude = String.valueOf(latLng.longitude);

                            // The record's own radius wins, and the GEOFENCING_RADIUS preference
                            // is used only when the record has none.
                            if (!Cords_Radius.equals("")) {
                                GeoFenceLocRadius = Cords_Radius;
                            } else {
                                GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                            }

                            // The geocoded centre is sent back for this record, so the server
                            // keeps it alongside the address.
                            new GeofenceClass.Companion.UpdateGeoCordsInWeb(this, Module_name, record_id, GeoFenceRecordLatitude, GeoFenceRecordLongitude, GeoFenceLocRadius).execute();
                        }
                    }
                }else{
                    GeoFenceRecordLatitude = Cords_Lat;
                    GeoFenceRecordLongitude = Cords_Lng;

                    if (!Cords_Radius.equals("")) {
                        GeoFenceLocRadius = Cords_Radius;
                    } else {
                        GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                    }
                }
            }
        }
    }

    private void CheckForGeoFencingCheckIN() {

        // Name for a new check-in record, built as "Activity for (" plus the singular label plus
        // ") " plus the record name. For example, singular Meeting and record Kickoff give
        // "Activity for (Meeting) Kickoff".
        String module_name_singular = "Activity for (" + db.getModuleName(Module_name, "module_name", "module_singular");
        String check_in_name_custom = module_name_singular + ") " + record_name;

        // With geofencing on for this module, the device must be inside the fence before the
        // stored-row check and check_in run. Otherwise those two steps run directly in the else
        // branch.
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(Module_name)) {
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(DynamicDetailsActivity.this, "Please wait..", false);
            }

            // Missing fence coordinates mean no usable centre was found for the record, so an
            // address error is shown and the check-in stops here.
            if (GeoFenceRecordLatitude == null || GeoFenceRecordLatitude.equals("") || GeoFenceRecordLongitude == null || GeoFenceRecordLongitude.equals("")) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    Utils.showAlertDialog(DynamicDetailsActivity.this, getResources().getString(R.string.address_error_title), getResources().getString(R.string.address_error_msg), "MESSAGE_ERROR_TYPE");
                }
            } else {
                Location UserLocation = new Location("currentLocation");
                Location RecordLocation = new Location("recordLocation");
                UserLocation.setLatitude(Double.parseDouble(Latitude));
                UserLocation.setLongitude(Double.parseDouble(Longitude));
                RecordLocation.setLatitude(Double.parseDouble(GeoFenceRecordLatitude));
                RecordLocation.setLongitude(Double.parseDouble(GeoFenceRecordLongitude));

                // distanceTo gives metres, and the result is compared with the radius string
                // parsed as a number. For example, 120 m against radius "100" is outside, and
                // against "150" it is inside.
                double distanceToGeo = UserLocation.distanceTo(RecordLocation);
                if (GeoFenceLocRadius == null || GeoFenceLocRadius.equals("")) {
                    GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                }

                if (distanceToGeo <= Double.parseDouble(GeoFenceLocRadius)) {
                    // Even inside the fence the local row is checked again. An existing check-in
                    // only warns and switches the buttons, as in onCreate.
                    HashMap<String, String> recordsCheckInOutDetails = db_handler.getRecordsCheckInOut(user_id);
                    String db_recordId = recordsCheckInOutDetails.get("parent_id");
                    String db_record_name = recordsCheckInOutDetails.get("record_name");
                    String db_parent_type = recordsCheckInOutDetails.get("parent_type");
                    String db_record_singular = db.getModuleName(db_parent_type, "module_name", "module_singular");

                    if (db_recordId != null && !db_recordId.equals("")) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            Utils.showAlertDialog(DynamicDetailsActivity.this, "Check In Found ", "Your have check-In on  \"" + db_record_name + "\" (" + db_record_singular + ")", "MESSAGE_WARNING_TYPE");
                        }

                        if (db_recordId.equals(record_id)) {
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
                        check_in(check_in_name_custom, Latitude, Longitude, getDateTime(), LocationAccuracy);
                    }

                } else {
                    // Outside the fence the fix is retried. attempts going 0→1 and 1→2 restart
                    // airLocation, and the third miss (2→3) shows the geofence error with the
                    // distance. getLocation resets the counter before the next manual try.
                    attempts++;
                    if (attempts == 3) {
                        GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            GeofenceClass.Companion.DisplayGeofenceErrorDialog(DynamicDetailsActivity.this, Latitude, Longitude, distanceToGeo, Module_name, record_name);
                        }
                    } else {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            airLocation.start();
                        }
                    }
                }
            }
        }
        else {
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(DynamicDetailsActivity.this, "Please wait..", false);
            }

            HashMap<String, String> recordsCheckInOutDetails = db_handler.getRecordsCheckInOut(user_id);
            String db_recordId = recordsCheckInOutDetails.get("parent_id");
            String db_record_name = recordsCheckInOutDetails.get("record_name");
            String db_parent_type = recordsCheckInOutDetails.get("parent_type");
            String db_record_singular = db.getModuleName(db_parent_type, "module_name", "module_singular");
            if (db_recordId != null && !db_recordId.equals("")) {
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    Utils.showAlertDialog(DynamicDetailsActivity.this, "Check In Found ", "Your have check-In on  \"" + db_record_name + "\" (" + db_record_singular + ")", "MESSAGE_WARNING_TYPE");
                }

                if (db_recordId.equals(record_id)) {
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
                check_in(check_in_name_custom, Latitude, Longitude, getDateTime(), LocationAccuracy);
            }
        }
    }

    /**
     * Sends the check-in to the server. Task records are updated in place with setentry-update,
     * while other modules create a new record with setentry-create.
     */
    private void check_in(String check_in_name_custom, String Latitude, String Longitude, String date_time, String location_accuracy) {
        String get_Name;
        Map<String, Object> fieldValueMap = new HashMap<>();

        String method_name_tmp;
        if (Module_name.equals("Task")) {
            method_name_tmp = "setentry-update";
            // A Task keeps its own name. With no parsed record the name stays null and is left out
            // of the map, and only the location, time, user and status fields are sent.
            get_Name = arrayListAccounts != null && !arrayListAccounts.isEmpty() ? arrayListAccounts.get(0).get("name") : null;
        } else {
            method_name_tmp = "setentry-create";
            get_Name = check_in_name_custom;
        }

        if (get_Name != null) fieldValueMap.put("name", get_Name);
        fieldValueMap.put("checkin_latitude", Latitude);
        fieldValueMap.put("checkin_longitude", Longitude);
        // Accuracy is sent as text with a unit, e.g. an accuracy of 12.0 becomes "12.0 Meters".
        // start_date comes from getDateTime, and status is always Inprocess.
        fieldValueMap.put("checkin_accuracy", location_accuracy + " Meters");
        fieldValueMap.put("start_date", date_time);
        fieldValueMap.put("check_in", true);
        fieldValueMap.put("assigned_user_id", user_id);
        fieldValueMap.put("status", "Inprocess");

        setEntry.set_entry(url, method_name_tmp, record_id, Module_name, "Task", fieldValueMap, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String error) {
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                Utils.ErrorHandling(DynamicDetailsActivity.this, error);
            }

            @Override
            public void onResponse(String response) {
                // The button is passed "enabled" first, so every outcome frees it. Success passes
                // "disabled" again after the Check-Out button has been swapped in.
                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "enabled");
                if (response != null && !response.isEmpty()) {
                    response = response.trim();
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);
                        String ss = jsonRootObject.get("status").equals(200) ? "success" : "failed";
                        if (ss.equals("success")) {
                            if (jsonRootObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                String error_message = jsonRootObject.getString("error_message");
                                Utils.showAlertDialog(DynamicDetailsActivity.this, DynamicDetailsActivity.this.getResources().getString(R.string.warning), error_message, "MESSAGE_WARNING_TYPE");

                                Map<String, Object> eventMap = new HashMap<String, Object>();
                                eventMap.put("Name", check_in_name_custom);
                                eventMap.put("Error_message", error_message);
                                eventMap.put("Latitude", Latitude);
                                eventMap.put("Longitude", Longitude);
                                eventMap.put("Accuracy", location_accuracy);
                                Intercom.client().logEvent("Lat-Checkin-Erro", eventMap);
                            } else {
                                rlCheckIn.setVisibility(View.GONE);
                                rlCheckOut.setVisibility(View.VISIBLE);
                                rlCheckOutPending.setVisibility(View.GONE);

                                GeofenceClass.Companion.EnableORdisableClick(rlCheckIn, "disabled");
                                // The new id and the server's start_date ("" when absent) go to
                                // insertRecordCheckInOut together with the login URL, user, this
                                // record, the task description, the module and check_in_status.
                                String id = jsonRootObject.getString("id");
                                JSONObject obj = jsonRootObject.getJSONObject("entry_list");
                                String start_date = obj.has("start_date") ? obj.getString("start_date") : "";

                                db_handler.insertRecordCheckInOut(myPreference.getData("LOGIN_URL"),user_id, record_name, record_id, start_date, id,task_description,Module_name,check_in_status);

                                // showNext moves the ViewSwitcher off myFirstView, so its next tap
                                // opens CheckOutActivity.
                                viewSwitcher.showNext();

                                Map<String, Object> eventMap = new HashMap<String, Object>();
                                eventMap.put("Name", check_in_name_custom);
                                eventMap.put("ID", id);
                                eventMap.put("Latitude", Latitude);
                                eventMap.put("Longitude", Longitude);
                                eventMap.put("Accuracy", location_accuracy);
                                Intercom.client().logEvent("Lat-Checkin", eventMap);

                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.check_in_success);
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            }
                        } else {
                            // A failed status logs the whole raw response in the Intercom error
                            // event, together with the name and the fix.
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            ToastMsgCustom.ShowErrorMsg(getApplicationContext(), R.string.check_in_failed);
                            Map<String, Object> eventMap = new HashMap<String, Object>();

                            eventMap.put("Name", check_in_name_custom);
                            eventMap.put("Error Message", response);
                            eventMap.put("Latitude", Latitude);
                            eventMap.put("Longitude", Longitude);
                            eventMap.put("Accuracy", location_accuracy);
                            Intercom.client().logEvent("Lat-Checkin-Error", eventMap);
                        }

                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        Utils.showAlertDialog(DynamicDetailsActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        e.printStackTrace();
                        Map<String, Object> eventMap = new HashMap<String, Object>();
                        eventMap.put("Name", check_in_name_custom);
                        eventMap.put("Error Message", e.getMessage());
                        eventMap.put("Latitude", Latitude);
                        eventMap.put("Longitude", Longitude);
                        eventMap.put("Accuracy", location_accuracy);
                        Intercom.client().logEvent("Lat-Checkin-Error", eventMap);
                    }
                } else {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    Utils.showAlertDialog(DynamicDetailsActivity.this, DynamicDetailsActivity.this.getResources().getString(R.string.error), DynamicDetailsActivity.this.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Loads the related-module rows for the sliding panel. Tag records read relationship_list from
     * get_entry, and every other module asks SubPanel. Both show failures as text in the list's
     * empty view instead of rows.
     */
    private void get_relationship_count() {

        if (!Module_name.equals("Tag")) {

            SubpanelRecord.get_subPanel(Module_name, record_id, new SubPanel.VolleyResponseListener() {
                @Override
                public void onError(String responseError) {
                    emptyText.setText(responseError);
                    // Matched against the auth_failed text. The token is removed and the login
                    // screen opened with CLEAR_TOP and NEW_TASK only while a token is still
                    // stored, so a repeated failure does not open login again.
                    if (responseError.equals(getString(R.string.auth_failed))) {
                        Utils.showAlertDialog(DynamicDetailsActivity.this, "", getString(R.string.authenticated_error), "MESSAGE_WARNING_TYPE");
                        String session = myPreference.getData("LOGIN_TOKEN");
                        if (session != null && !session.isEmpty()) {
                            myPreference.removeSharedPreference("LOGIN_TOKEN");
                            myPreference.saveBooleanData("MainActivity rich first time", false);
                            Intent intent = new Intent(DynamicDetailsActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        // Plain-text answers are caught before JSON parsing: a database-failure
                        // message (after trimming) and an Access Denied object prefix (untrimmed).
                        if (response.trim().startsWith("Database failure")) {
                            emptyText.setText(getResources().getString(R.string.generic_server_down));
                        } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                            emptyText.setText(R.string.permission_denied);
                        } else {
                            try {
                                List<SubpanelList> subpanelLists = new ArrayList<>();
                                JSONObject rootObject = new JSONObject(response);
                                String ss = rootObject.get("status").equals(200) ? "success" : "failed";
                                if (ss.equals("success")) {
                                    String module_name;
                                    if (rootObject.has("error_message")) {
                                        emptyText.setText(rootObject.getString("error_message"));
                                    } else {
                                        JSONArray jsonArray = rootObject.getJSONArray("subpanel_layout");
                                        // Rows are sorted by module_label before they are built,
                                        // so the panel lists modules by label.
                                        jsonArray = Utils.sortJsonArray(jsonArray, "module_label");
                                        int jsonLength = jsonArray.length();
                                        if (jsonLength > 0) {
                                            for (int i = 0; i < jsonLength; i++) {
                                                JSONObject subPanelJSONObject = jsonArray.getJSONObject(i);
                                                String module_label;
                                                String count;
                                                module_name = subPanelJSONObject.has("module_name")
                                                        ? subPanelJSONObject.getString("module_name") : "";
                                                String table_name = subPanelJSONObject.has("table_name")
                                                        ? subPanelJSONObject.getString("table_name") : "";
                                                module_label = subPanelJSONObject.has("module_label")
                                                        ? subPanelJSONObject.getString("module_label") : "";
                                                // Missing keys fall back to defaults: create and
                                                // select buttons "false", count "0", and "" for
                                                // names and labels.
                                                String create_button = subPanelJSONObject.has("create_button")
                                                        ? subPanelJSONObject.getString("create_button") : "false";
                                                String select_button = subPanelJSONObject.has("select_button")
                                                        ? subPanelJSONObject.getString("select_button") : "false";
                                                count = subPanelJSONObject.has("count")
                                                        ? subPanelJSONObject.getString("count") : "0";
                                                String parent_field_name = subPanelJSONObject.has("parent_field_name")
                                                        ? subPanelJSONObject.getString("parent_field_name")
                                                        : "";
                                                String relate_field_name = subPanelJSONObject.has("relate_field_name")
                                                        ? subPanelJSONObject.getString("relate_field_name")
                                                        : "";
                                                String relationship_name = subPanelJSONObject.has("relationship_name")
                                                        ? subPanelJSONObject.getString("relationship_name")
                                                        : "";
                                                String related_module = "";
                                                // custom_property is found by searching the object's
                                                // text and is then read as an object for
                                                // related_module.
                                                if (subPanelJSONObject.toString().contains("custom_property")) {
                                                    JSONObject custom_property = subPanelJSONObject.getJSONObject("custom_property");
                                                    if (custom_property.has("related_module")) {
                                                        related_module = custom_property.getString("related_module");
                                                    }
                                                }

                                                subpanelLists.add(new SubpanelList(record_id, Module_name, module_name, table_name, module_label, create_button, select_button, count, relate_field_name, parent_field_name, relationship_name, related_module,""));
                                            }
                                        } else {
                                            emptyText.setText(R.string.no_result);
                                        }
                                    }
                                    // The adapter is set even when the list is empty, so the empty
                                    // view keeps the message written above.
                                    DynamicSubpanelAdapter adapter = new DynamicSubpanelAdapter(DynamicDetailsActivity.this, subpanelLists, record_name);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    emptyText.setText(getResources().getString(R.string.generic_error));
                                }
                            } catch (JSONException e) {
                                emptyText.setText(getString(R.string.catch_error));
                                e.printStackTrace();
                            }
                        }
                    } else {
                        emptyText.setText(getString(R.string.empty_response));
                        if (!isDestroyed()) {
                            Utils.showAlertDialog(DynamicDetailsActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }
                }
            });
        } else {

            // Empty field and link lists ask only for the record's relationship data.
            getEntry.get_entry(Session, url, Module_name, record_id, new ArrayList<>(), new ArrayList<>(), new GetEntry.VolleyResponseListener() {
                @Override
                public void onError(String responseError) {
                    emptyText.setText(responseError);
                    if (responseError.equals(getString(R.string.auth_failed))) {
                        Utils.showAlertDialog(DynamicDetailsActivity.this, "", getString(R.string.authenticated_error), "MESSAGE_WARNING_TYPE");
                        String session = myPreference.getData("LOGIN_TOKEN");
                        if (session != null && !session.isEmpty()) {
                            myPreference.removeSharedPreference("LOGIN_TOKEN");
                            myPreference.saveBooleanData("MainActivity rich first time", false);
                            Intent intent = new Intent(DynamicDetailsActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        if (response.trim().startsWith("Database failure")) {
                            emptyText.setText(getResources().getString(R.string.generic_server_down));
                        } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                            emptyText.setText(R.string.permission_denied);
                        } else {
                            try {
                                List<SubpanelList> subpanelLists = new ArrayList<>();
                                JSONObject rootObject = new JSONObject(response);
                                String ss = rootObject.get("status").equals(200) ? "success" : "failed";
                                if (ss.equals("success")) {
                                    String module_name;
                                    if (rootObject.has("error_message")) {
                                        emptyText.setText(rootObject.getString("error_message"));
                                    } else {

                                        JSONObject jSONModuleRecord_id = rootObject.getJSONObject("entry_list");
                                        JSONArray subPanelJSONObject = jSONModuleRecord_id.getJSONArray("relationship_list");
                                        int jsonLength = subPanelJSONObject.length();

                                        if (jsonLength > 0) {
                                            for (int i = 0; i < jsonLength; i++) {
                                                // Each object in relationship_list maps module names
                                                // to objects holding count and query. The label is
                                                // the module's plural, or the key itself when none
                                                // is known. A non-object entry stops the loop with a
                                                // no-result message, but rows already added stay.
                                                if (subPanelJSONObject.get(i) instanceof JSONObject) {
                                                    String module_label;
                                                    String count;

                                                    JSONObject jSONModuleRecord_idSub = subPanelJSONObject.getJSONObject(i);
                                                    Iterator<?> key = jSONModuleRecord_idSub.keys();
                                                    while (key.hasNext()) {
                                                        String keyStr = (String) key.next();

                                                        try {
                                                            JSONObject ModuleRecord_id = new JSONObject(jSONModuleRecord_idSub.getString(keyStr));

                                                            count = ModuleRecord_id.has("count") ? ModuleRecord_id.getString("count") : "0";
                                                            String query = ModuleRecord_id.has("query") ? ModuleRecord_id.getString("query") : "";
                                                            module_label = db.getModuleName(keyStr, "module_name", "module_plural");

                                                            module_label = module_label == null || module_label.equals("") ? keyStr : module_label;

                                                            module_name = keyStr;
                                                            String table_name = "";
                                                            String parent_field_name = "";
                                                            String relate_field_name = "";
                                                            String relationship_name = "";
                                                            String related_module = "";
                                                            String create_button = "false";
                                                            String select_button = "false";

                                                            subpanelLists.add(new SubpanelList(record_id, Module_name, module_name, table_name, module_label, create_button, select_button, count, relate_field_name, parent_field_name, relationship_name, related_module,query));
                                                        } catch (Exception e) {
                                                            // A key whose value is not an object is skipped, and
                                                            // the other keys are still read.
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                } else {
                                                    emptyText.setText(R.string.no_result);
                                                    break;
                                                }
                                            }
                                        } else {
                                            emptyText.setText(R.string.no_result);
                                        }

                                    }
                                    DynamicSubpanelAdapter adapter = new DynamicSubpanelAdapter(DynamicDetailsActivity.this, subpanelLists, record_name);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                } else {
                                    // A failed status sets the server's error_message in the empty
                                    // view. A missing message throws JSONException, which the
                                    // catch shows as the generic parse error.
                                    emptyText.setText(rootObject.getString("error_message"));
                                    if (!isDestroyed()) {
                                        Utils.showAlertDialog(DynamicDetailsActivity.this, "Something went wrong", "Please try again...", "MESSAGE_ERROR_TYPE");
                                    }
                                }
                            } catch (JSONException e) {
                                emptyText.setText(getString(R.string.catch_error));
                                e.printStackTrace();
                            }
                        }
                    } else {
                        emptyText.setText(getString(R.string.empty_response));
                        if (!isDestroyed()) {
                            Utils.showAlertDialog(DynamicDetailsActivity.this, "Something went wrong", "Please try again...", "MESSAGE_ERROR_TYPE");
                        }
                    }

                }
            });
        }
    }

    /**
     * Deletes this record on the server. On success the screen closes and the isSaved preference
     * is set to true; an error message with status 200 becomes a warning toast and the screen
     * stays open.
     */
    private void deleteRecord() {
        if (!isDestroyed()) {
            AlertDialogCustom.showProgressDialog(DynamicDetailsActivity.this, getString(R.string.please_wait), false);
        }
        deleteRecord.deleteRecord(url, Module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String error) {
                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                Utils.ErrorHandling(DynamicDetailsActivity.this, error);
            }

            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                if (response != null && !response.isEmpty()) {
                    try {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        JSONObject rootObject = new JSONObject(response);
                        String ss = rootObject.get("status").equals(200) ? "success" : "failed";
                        if (ss.equals("success")) {
                            if (rootObject.has("error_message")) {
                                String error_message = rootObject.getString("error_message");
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                ToastMsgCustom.ShowWarningMsg(DynamicDetailsActivity.this, error_message);
                            } else {
                                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                finish();

                                myPreference.saveBooleanData("isSaved", true);
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                            ToastMsgCustom.ShowErrorMsg(getApplicationContext(), DynamicDetailsActivity.this.getResources().getString(R.string.generic_error));
                        }

                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        Utils.showAlertDialog(DynamicDetailsActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    Utils.showAlertDialog(DynamicDetailsActivity.this, DynamicDetailsActivity.this.getResources().getString(R.string.error), DynamicDetailsActivity.this.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Menu rules are applied in order, and later rules override earlier ones. Note hides
     * duplicate, and when opened from an Email it also hides delete, edit and more. Attendance
     * keeps delete for admins and clears the whole menu for everyone else.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);
        menu.findItem(R.id.share_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share_variant)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(18));
       menu.findItem(R.id.delete_record).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(Utils.getAttr(this,"colorAccent"))  .sizeDp(18));

        menu.findItem(R.id.action_more)
                .setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_dots_vertical).colorRes(R.color.white) .sizeDp(18));
        menu.findItem(R.id.refresh_record).
                setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_refresh).colorRes(R.color.white) .sizeDp(18));

        menu.findItem(R.id.create_duplicate).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_content_copy)
                .colorRes(Utils.getAttr(this,"colorAccent"))  .sizeDp(18));

        // For these modules the plain delete and duplicate items are hidden, and delete_record1
        // starts hidden.
        if (Module_name.equals("CheckList") || Module_name.equals("Whatsapp") || Module_name.equals("QuotationLineItem") || Module_name.equals("OpportunityLineItem")) {
            menu.findItem(R.id.delete_record).setVisible(false);
            menu.findItem(R.id.create_duplicate).setVisible(false);
            menu.findItem(R.id.action_more).setVisible(true);

         menu.findItem(R.id.delete_record1).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_delete).colorRes(R.color.white) .sizeDp(18)).setVisible(false);

        }if (Module_name.equals("CheckList") ){
         // CheckList shows delete_record1 again with a minus icon, which overrides the block
         // above. It is used for campaign removal.
         menu.findItem(R.id.delete_record1).setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_minus_circle).colorRes(R.color.white) .sizeDp(18)).setVisible(true);

        }
        if (Module_name.equals("Note")) {
            menu.findItem(R.id.create_duplicate).setVisible(false);
            if(parentModule.equals("Email")) {
                menu.findItem(R.id.delete_record).setVisible(false);
                btn_edit.setVisibility(View.GONE);
                menu.findItem(R.id.action_more).setVisible(false);
            }
            menu.findItem(R.id.create_duplicate).setVisible(false);
        }
        if (Module_name.equals("Attendance")) {
            if (myPreference.getBooleanData("attendance_admin")) {
                menu.findItem(R.id.create_duplicate).setVisible(false);
                menu.findItem(R.id.delete_record1).setShowAsAction(2);
            } else {
                btn_edit.setVisibility(View.GONE);
                menu.clear();
            }
        }

        // Only quotations get the revise and revision-history items.
        if (Module_name.equals("Quotation")) {
            menu.findItem(R.id.revise_quotation).setIcon(new IconicsDrawable(this)
                    .icon(CommunityMaterial.Icon.cmd_file_document).colorRes(Utils.getAttr(this,"colorAccent"))
                    .sizeDp(18));
            menu.findItem(R.id.revise_quotation).setVisible(true);

            menu.findItem(R.id.revision_history).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_history)
                    .colorRes(Utils.getAttr(this,"colorAccent")).sizeDp(18));
            menu.findItem(R.id.revision_history).setVisible(true);

        }
        return true;
    }

    /**
     * share_record does not return early, so it also falls through to super and returns its
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.share_record) {
            Utils.getInstance(this).shareLink(Module_name, record_id, this);

        }  else if (i == R.id.create_duplicate) {

                // Duplicate opens the editor in EDIT_RECORD mode with create_duplicate set.
                // Quotations use their own editor, as in the edit button.
                if(Module_name.equals("Quotation")){
                    Intent intent1 = new Intent(getApplicationContext(), QuotationMainActivity.class);
                    intent1.putExtra("record_id", record_id);
                    intent1.putExtra("module_name", Module_name);
                    intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
                    intent1.putExtra("create_duplicate", true);
                    startActivity(intent1);
                }else {
                    Intent intent1 = new Intent(getApplicationContext(), DynamicCreateActivity.class);
                    intent1.putExtra("record_id", record_id);
                    intent1.putExtra("module_name", Module_name);
                    intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
                    intent1.putExtra("create_duplicate", true);
                    startActivity(intent1);
                }
                return true;

        } else if (i == R.id.delete_record1 || i == R.id.delete_record) {
            // For a CheckList, delete means removal from the campaign. A null or Sent status only
            // shows a warning, and any other status opens RemoveCampaign.
            if (!Module_name.equals("CheckList")) {
                AlertDialogCustom.showConfirmationDialog(this, "Confirmation", "Are you sure you want to delete ? ", DynamicDetailsActivity.this.getString(R.string.yes), DynamicDetailsActivity.this.getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        deleteRecord();

                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                    }
                });
            } else {

                if(CheckList_status == null || CheckList_status.equals("Sent")){
                    Utils.showAlertDialog(this, "Alert", getString(R.string.checklist_status_sent_msg), "MESSAGE_WARNING_TYPE");

                }
                else{
                    DynamicDetailsActivity.this.RemoveCampaign();
                }
            }
            return true;
        } else if (i == R.id.refresh_record) {
                // Refresh clears the static lists and the attachment list before fetching again.
                // The panel's related counts are not reloaded.
                arrayList_multi_fields_address.clear();
                arrayList_multi_fields_email.clear();
                arrayList_multi_fields_phone.clear();
                if (arrayNoteAttach != null) arrayNoteAttach.clear();
                getRecordDetails();
                return true;
        } else if (i == R.id.revision_history) {
            Intent intent1 = new Intent(getApplicationContext(), RecordsListActivity.class);
            intent1.putExtra("record_id", QUOTATION_PARENT_ID);
            intent1.putExtra("module_name", Module_name);
            // The revision list filters on the parent id, e.g. id q1 gives
            // quotations.quotation_parent_id = 'q1'.
            intent1.putExtra("query", "quotations.quotation_parent_id = '" + QUOTATION_PARENT_ID + "'");
            intent1.putExtra("LIST_TYPE", "QUOTATION_REVISION_LIST");
            startActivity(intent1);
            return true;
        } else if (i == R.id.revise_quotation) {
            Intent intent1 = new Intent(getApplicationContext(), QuotationMainActivity.class);
            intent1.putExtra("record_id", record_id);
            intent1.putExtra("quotation_parent_id", QUOTATION_PARENT_ID);
            intent1.putExtra("module_name", Module_name);
            intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
            intent1.putExtra("create_revise", true);
            startActivity(intent1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user remove this CheckList record from its campaign, for now or permanently. The
     * progress dialog is shown before the request, and the choice dialog is dismissed right after
     * the call.
     */
    private void RemoveCampaign(){

        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.whatsApp_remove_list));
        list.add(getResources().getString(R.string.whatsApp_remove_list_permanently));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                list);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "<font color='#000'><b> Select your choice</b> ";
        builder.setTitle(Html.fromHtml(title));

        builder.setSingleChoiceItems(arrayAdapter, 0, (dialog, which) -> {
            AlertDialogCustom.showProgressDialog(this, "Loading Records ...");

            // ArrayAdapter.getItemId returns the position, so the second option sends
            // permanent_disable and the first sends temp_disable.
            String disable_type = ((arrayAdapter).getItemId(which) == 1) ?"permanent_disable":"temp_disable";

            SetEntryRemoveCampaign.getInstance(this).remove_whatsapp("Campaign", Campaign_id, record_id, disable_type, Request.Priority.HIGH, new DynamicDetailsRemoveFromCampaignListener(this));
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Brings back the chat launcher, which was hidden while the panel was expanded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.intercomObjectVisibility(true,this);
    }


    // Toggles the shimmer animation of the swipe hint text
    public void toggleAnimation() {
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.start(tv);
        }
    }

    /**
     * Formats the current device time as yyyy-MM-dd HH:mm:ss and passes it to Utility.getDateTime
     * with LOGIN_TIMEZONE for both keys. The result is the start_date sent by check_in and the
     * Time in the click events.
     */
    public String getDateTime() {
        Calendar calendar = Calendar.getInstance();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        String currentDate = sdf.format(calendar.getTime());

        return Utility.getDateTime(this, currentDate, "yyyy-MM-dd HH:mm:ss", dateFormat, "LOGIN_TIMEZONE", "LOGIN_TIMEZONE", "");
    }

    /**
     * Utils sees every result first. Only code 35 goes on into getLocation, and only when the
     * first entry, fine location in the paired requests, is granted. Prompts with code 1 or 3 end
     * after the Utils call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(this,requestCode,permissions,grantResults);


        if (requestCode == REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE) {

            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (Utility.isNetworkAvailable(this)) {
                    getLocation();
                } else {
                    if (!isDestroyed()) {
                        Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
                    }
                }

            }

        }
    }

    /**
     * A new AirLocation is made on each resume. The Is_QuotationLineItem preference makes the
     * screen fetch again once and then resets itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        InitializeAirLocation();

        if (myPreference.getBooleanData("Is_QuotationLineItem")) {
            arrayList_multi_fields_address.clear();
            arrayList_multi_fields_email.clear();
            arrayList_multi_fields_phone.clear();
                if (arrayNoteAttach != null) arrayNoteAttach.clear();
                getRecordDetails();
                myPreference.saveBooleanData("Is_QuotationLineItem", false);
            }

        // An expanded panel reloads the related counts. A collapsed one resets x, so the next
        // expansion loads them.
        if (swipe_flag) {
            if (!isDestroyed()){
                AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
            }
            get_relationship_count();
        } else {
            x = 0;
        }
    }

    /**
     * The dialog is dismissed after super, so a progress or alert dialog does not stay attached to
     * a closing window.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(this);
        finish();
    }



    /**
     * Cancels the pending set-entry, delete and relationship requests for this activity when it
     * stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setEntry.cancelRequest(this);
        deleteRecord.cancelRequest(this);
        setRelationship.cancelRequest(this);
    }

    /**
     * Shows the explanation dialog only when both permissions are missing and it has never been
     * shown. Either button sets LOCATION_PERMISSION_ASKED, so it appears at most once. OK requests
     * both with code 3, which onRequestPermissionsResult does not act on.
     */
    private void CheckLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!myPreference.getBooleanData("LOCATION_PERMISSION_ASKED")) {
                AlertDialogCustom.showQuestionDialog(this, "OK", "Cancel", getString(R.string.Location_Permission), getString(R.string.Location_permission_message), new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        myPreference.saveBooleanData("LOCATION_PERMISSION_ASKED", true);
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);

                        if (ActivityCompat.checkSelfPermission(DynamicDetailsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(DynamicDetailsActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(DynamicDetailsActivity.this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                                    3);
                        }
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(DynamicDetailsActivity.this);
                        myPreference.saveBooleanData("LOCATION_PERMISSION_ASKED", true);
                    }
                });
            }
        }
    }

    /**
     * Only delegates to super. No request in this class is started for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is emptied after super has written to it, so a recreated screen gets no saved
        // view or fragment state and rebuilds from its intent and a new fetch.
        outState.clear();
    }
}
