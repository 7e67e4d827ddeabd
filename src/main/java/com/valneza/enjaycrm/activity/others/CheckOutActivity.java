package com.valneza.enjaycrm.activity.others;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.kotlinRoom.GeofenceClass;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.GpsUtils;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.CheckoutAPI;
import com.valneza.enjaycrm.webservices.EmailVerificationAPI;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mumayank.com.airlocationlibrary.AirLocation;

/**
 * Check-out screen for the current user's open check-in. It fills the form from the stored
 * check-in row, and it runs a geofence gate before submitting through getDetails().
 */
public class CheckOutActivity extends AppCompatActivity {

    private AlertDialog dialog;
    private final Handler handler = new Handler();
    private EmailVerificationAPI emailVerificationAPI;
    private CheckoutAPI checkoutAPI;
    private GetEntry getEntry;
    private NoteAttachment noteAttachment;
    private AskPermission askPermission;
    public AndroidDataStorage storageActions;
    private MySharedPreference myPreference;
    private DBHandler db_handler;
    /**
     * Only record_name gets the "" initialiser; the other strings in this list stay null until
     * onCreate assigns them.
     */
    private String user_id, Module_name, parent_id, isAdmin, url, assigned_user_name, assigned_user_id, record_name = "";
    /**
     * Static, so the list outlives any one activity instance; onCreate replaces it with an empty
     * list each time the screen is created.
     */
    public static ArrayList<HashMap<String, String>> attachmentList = new ArrayList<HashMap<String, String>>();
    private String notes_field_name;
    private CompressImages compressImages;
    private ListView lvAttach;
    private AttachmentListAdapter mAdapter;
    public static String upload_file, selected_file_path;
    private String mCurrentPhotoPath;

    private static final int MULTI_SELECT_ADDRESS = 786;
    private List<ClipData> MultipleFileAttacheList;
    private DBDynamicForm db;
    private String checkin_date;

    private EditText etRecordName;

    private AwesomeValidation formValidation;

    private static final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String GeoFenceLocRadius, GeoFenceRecordLatitude, GeoFenceRecordLongitude;
    private String checkin_type, checkin_response_id;
    private Map<String, Object> name_value_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme must be applied before setContentView, otherwise the inflated views keep the
        // manifest theme.
        int theme = myPreference.getDataInt("Theme"); // application theme
        setTheme(theme);
        setContentView(R.layout.check_out);
        storageActions = new AndroidDataStorage().getInstance(this);

        // When this preference is set, FLAG_SECURE keeps the window out of screenshots and the
        // recent-apps preview.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The AirLocation callback is registered here so it already exists when getLocation()
        // later starts a fetch.
        InitializeAirLocation();

        // This installs a VM policy with no detectors, replacing any earlier one, so VM-level
        // StrictMode violations are no longer reported for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        assigned_user_name = myPreference.getData("LOGIN_FNAME") + " "
                + myPreference.getData("LOGIN_LNAME");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        toolbar.setTitle("Check Out");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });


        emailVerificationAPI = EmailVerificationAPI.getInstance(this);

        user_id = myPreference.getData("LOGIN_USER_ID");
        isAdmin = myPreference.getData("IS_USER_ADMIN");
        url = myPreference.getData("LOGIN_URL");
        askPermission = AskPermission.getInstance();
        noteAttachment = NoteAttachment.getInstance(this);
        Intent intent = getIntent();
        Module_name = intent.getStringExtra("module_name");
        parent_id = intent.getStringExtra("record_id");
        db = DBDynamicForm.getInstance(CheckOutActivity.this);
        db_handler = new DBHandler(this);
        // Saved state takes precedence over the launching intent when the activity is recreated.
        if (savedInstanceState != null) {

            Module_name = savedInstanceState.getString("module_name");
            parent_id = savedInstanceState.getString("record_id");
        }
        // Null extras become "" so the later isEmpty() and equals() calls cannot throw.
        if (Module_name == null) {
            Module_name = "";
        }
        if (parent_id == null) {
            parent_id = "";
        }

        TextInputLayout layTaskName = (TextInputLayout) findViewById(R.id.txtIL_name);
        layTaskName.setHint(db.getModuleName("Task","module_name", "module_singular") + " Name ");
        checkoutAPI = CheckoutAPI.getInstance(this);
        getEntry = GetEntry.getInstance(this);


        EditText etAttachmentDetails = (EditText) findViewById(R.id.etAttachmentDetails);

        etRecordName = (EditText)findViewById(R.id.etRecordName);

        EditText etCheckInTime = (EditText)findViewById(R.id.etCheckInTime);

        EditText etCheckOutTime = (EditText)findViewById(R.id.etCheckOutTime);

        Button buttonSave = toolbar.findViewById(R.id.buttonSave);

        // The stored check-in row for this user drives the form. Its parent_id overwrites the
        // value from the intent or saved state, and any value read here is null if the map lacks
        // that key.
        db_handler = new DBHandler(this);
        HashMap<String, String> checkincheckoutDetails = db_handler.getRecordsCheckInOut(user_id);

        record_name = checkincheckoutDetails.get("record_name");
        checkin_date = checkincheckoutDetails.get("checkin_date");
        checkin_response_id= checkincheckoutDetails.get("response_id");
        checkin_type= checkincheckoutDetails.get("parent_type");
        parent_id = checkincheckoutDetails.get("parent_id");
        String check_in_status = checkincheckoutDetails.get("check_in_status");

        attachmentList = new ArrayList<HashMap<String, String>>();

        // When no module was passed in, the check-in's own parent type is used.
        if(Module_name.isEmpty()) {
            Module_name = checkin_type;
        }

        // Null becomes "" before conversion. The stored value is read as yyyy-MM-dd HH:mm:ss in
        // UTC and shown in the CRM format and the login timezone.
        if(checkin_date == null) {
            checkin_date = "";
        }

        checkin_date =  Utility.getDateTime(this, checkin_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");

        etCheckInTime.setText(FromHtml.getText(checkin_date));
        // The check-out time is the device clock now, formatted with the user's DATE_FORMAT and
        // TIME_FORMAT in the device's default timezone.
        etCheckOutTime.setText(new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT")).format(Calendar.getInstance().getTime()));
        // Task records show their stored name as is. Other modules get "Activity for (<singular
        // module name>) <name>" unless the name already contains that prefix, which stops the
        // prefix being doubled.
        if("Task".equals(Module_name)) {
            if(record_name != null) {
                etRecordName.setText(FromHtml.getText(record_name));
            }
        }
        else {
            if(record_name != null && (record_name.contains("Activity for (") || record_name.startsWith("Activity for (") ) )
            {
                etRecordName.setText(record_name);
            }
            else {
                etRecordName.setText(FromHtml.getText("Activity for (" + db.getModuleName(Module_name,"module_name", "module_singular")  + ") " + record_name));
            }
        }

        buttonSave.setOnClickListener(v -> {
            // The gate keys on checkin_type, not Module_name. Saving is blocked with an error
            // dialog while the record's geofence coordinates are null or empty, and nothing is
            // submitted in that case.
            if(myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(checkin_type)){
                if( GeoFenceRecordLatitude == null || GeoFenceRecordLatitude.equals("") || GeoFenceRecordLongitude == null || GeoFenceRecordLongitude.equals("")){
                    AlertDialogCustom.showErrorDialog(this,"CheckOut Error","Unable to fetch Geo-Fencing Coordinates from "
                            + "Check-in Record " + record_name +"( " + db.getModuleName(Module_name,"module_name", "module_singular") + " ). "+
                            "Please try again once if still issue persist please connect to administrator. ",false,
                            new AlertDialogCustom.VolleyResponseListener(){
                                @Override
                                public void positiveClickListener() {}
                                @Override
                                public void negativeClickListener() {}
                            });
                    return;
                }
            }
            getDetails();
        });

        // Tapping the attachment field starts with the storage permission request rather than
        // opening a picker directly.
        etAttachmentDetails.setOnClickListener(v -> getReadWritePermission());

        // One shared params object for generated form rows; setMargins takes pixels, so this is 5
        // px on each side.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        layout1 = (LinearLayout) findViewById(R.id.layout1);

        // These collections must exist before createForm() runs, because form building fills them.
        mTeamCollection = new ArrayList<>();
        genratedVisibleTo = new ArrayList<>();

        createForm();

        setFormValidationStyle();

        Utils.intercomObjectVisibility(false, this);
    }

    public static void populateSetTime(EditText time, String str){
        time.setText(str);
    }

    /**
     * The keys must match the ones read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("module_name", Module_name);
        savedInstanceState.putString("record_id", parent_id);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns "now" as yyyy-MM-dd HH:mm:ss from the device clock. The utility gets the same
     * pattern and the same zone key for both source and target.
     */
    public String getDateTime(){
        Calendar calander = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = Utility.getDateTime(this, simpleDateFormat.format(calander.getTime()), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "LOGIN_TIMEZONE", "");

        return date;
    }

    private final int TEXT_RELATIONSHIP_LAYOUT = 123;
    private final String teamPrefix = "team_set_id";
    private final String required_table = "checkin_checkout";
    private final boolean IsshowError = false;
    private boolean isGPS = false;
    private int attempts = 0;

    private HashMap<String, String> addressHashMap;

    /**
     * Permissions are requested, with request code 2, only when neither fine nor coarse location
     * is granted; holding either one proceeds to the GPS check.
     */
    public void getLocation()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    2);
        }
        else {
            GpsUtils gpsUtils = new GpsUtils(this);
            gpsUtils.turnGPSOn(isGPSEnable -> {
                isGPS = isGPSEnable;
                if (isGPS) {
                    // The attempt counter restarts for every new fetch once GPS is confirmed on.
                    attempts = 0;
                    FetchingLocation();
                }
                else {
                    // When the user declines GPS, the progress dialog is closed before the
                    // settings prompt is shown.
                    AlertDialogCustom.dismissDialog(this);
                    Utils.showSettingsAlert(this);
                }
            });
        }
    }

    private String Latitude, Longitude;

    private AirLocation airLocation;

    private void InitializeAirLocation() {

        airLocation = new AirLocation(this, new AirLocation.Callback() {
            @Override
            public void onSuccess(ArrayList<Location> locations) {
                // Every location in the list is handled in turn, so each non-null real fix runs
                // its own geofence check.
                if (locations.size() > 0) {
                    for (Location location : locations) {
                        if (location != null) {
                            // Mock-provider fixes are never used; the user is warned instead.
                            if(location.isFromMockProvider()) {
                                // The callback can arrive after the activity is gone, so dialogs
                                // are shown only while it is alive.
                                if(!isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                    AlertDialogCustom.showWarningDialog(CheckOutActivity.this, "OK", "", getResources().getString(R.string.warning), "Seems like your fake location is on. Please disable fake location to fetch location.",true, new AlertDialogCustom.VolleyResponseListener() {
                                        @Override
                                        public void positiveClickListener() {
                                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                        }

                                        @Override
                                        public void negativeClickListener() {
                                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                        }
                                    });
                                }
                            }
                            else {
                                Latitude = String.valueOf(location.getLatitude());
                                Longitude = String.valueOf(location.getLongitude());
                                // A coordinate that formats exactly as "0.0" counts as a failed
                                // fix. For example, a latitude of 0.0 with any longitude goes to
                                // the three-button prompt instead of the geofence check.
                                if (Latitude.equals("0.0") || Longitude.equals("0.0")) {
                                    if(!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                        AlertDialogCustom.showWarningDialogFor3Btn(CheckOutActivity.this, getResources().getString(R.string.warning),
                                                getResources().getString(R.string.latlngfailed), "Open Google Map",
                                                "Cancel", "Location Settings",
                                                new AlertDialogCustom.VolleyResponseListenerFor3Btn() {

                                                    @Override
                                                    public void positiveClickListener() {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                                        startActivity(intent);
                                                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                                    }

                                                    @Override
                                                    public void negativeClickListener() {
                                                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                                    }

                                                    @Override
                                                    public void noneClickListener() {
                                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        startActivity(intent);
                                                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                                    }
                                                });
                                    }
                                } else {
                                    if(!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                    }
                                    // The check-in row is read again so the name and response id
                                    // are current when the fix arrives. checkin_type still comes
                                    // from onCreate.
                                    HashMap<String, String> checkincheckoutDetails = db_handler.getRecordsCheckInOut(user_id);
                                    record_name = checkincheckoutDetails.get("record_name");
                                    checkin_response_id = checkincheckoutDetails.get("response_id");
                                    // Accuracy is passed as the String form of
                                    // Location.getAccuracy(), in meters.
                                    CheckForGeoFencingCheckOUT(Latitude, Longitude, String.valueOf(location.getAccuracy()),checkin_response_id,checkin_type,record_name);
                                }
                            }
                        } else {
                            // A null entry gets the same three-button prompt as a zero fix: open
                            // maps, cancel, or open location settings.
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                AlertDialogCustom.showWarningDialogFor3Btn(CheckOutActivity.this, getResources().getString(R.string.warning),
                                        getResources().getString(R.string.latlngfailed), "Open Google Map",
                                        "Cancel", "Location Settings",
                                        new AlertDialogCustom.VolleyResponseListenerFor3Btn() {

                                            @Override
                                            public void positiveClickListener() {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                                                startActivity(intent);
                                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                            }

                                            @Override
                                            public void negativeClickListener() {
                                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                            }

                                            @Override
                                            public void noneClickListener() {
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(intent);
                                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                            }
                                        });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(AirLocation.LocationFailedEnum locationFailedEnum) {
                if (!isDestroyed()){
                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    AlertDialogCustom.showWarningDialog(CheckOutActivity.this,"Retry","Cancel", getResources().getString(R.string.warning), getResources().getString(R.string.latlngfailed),true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            // Retry goes through getLocation() again, so permissions and GPS state
                            // are re-checked before fetching.
                            getLocation();
                        }
                         @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        }
                    });
                }
            }
        },true, 0L, "Please Grant Permissions in App Settings to proceed");
    }

       private LinearLayout layout1;
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<String, String>();
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private final List<View> allViews = new ArrayList<>();
    private Map<String, Object> parent_fields;
    private String start_date = "", due_date = "";
    private final ArrayList<RadioButton> BtnPrimaryVisibleTo = new ArrayList<>();
    private final ArrayList<RadioButton> radioCollection = new ArrayList<>();
    boolean RequestFlagForTeamField = false;
    private ArrayList<String> mTeamCollection;
    private ArrayList<TextInputLayout> genratedVisibleTo;
    private LinearLayout.LayoutParams params;
    private int multi_fields_count_phone = 0;
    private int multi_fields_count_email = 0;
    private int multi_fields_count_address = 0;

    private ArrayList<HashMap<String, String>> commentTypeFieldArrayMap = new ArrayList<>();
    /**
     * Chained assignment: field initialisers run before onCreate, so isAdmin is "" until onCreate
     * reads IS_USER_ADMIN, and RecordAssignedUserID starts as "".
     */
    private String RecordAssignedUserID = this.isAdmin = "";
    private HashMap<String, Double> map = new HashMap<>();
    private int hour = 0, minute = 0, seconds = 0;
    String time = "";
    private int teamCount = 0;
    private boolean primaryFlag, InValidFlag;

    private int PhoneCount = 0, EmailCount = 0, AddressCount = 0, GeneralCountMultiField = 0;
    private boolean UnsubscribeFlag = false, CommentEmprtyFlag = false, RichEmprtyFlag = false;
    private ArrayList<HashMap<String, String>> multiTag = new ArrayList<>();
    private LinearLayout linearMultifieldLayoutPhone, linearMultifieldLayoutEmail,
            linearMultifieldLayoutAddress,linearTeamLayout;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress, ArrayhashMapEmail, ArrayhashMapPhone,
            ArrayhashMapPhoneEdit, ArrayhashMapEmailEdit, ArrayhashMapAddressEdit;
}
