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
import com.valneza.enjaycrm.singleton.Constant;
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
import android.location.LocationManager;
import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.adapter.FileNotAttachAdapter;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.util.GPSTracker;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.chip.Chip;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import android.text.Html;
import android.text.InputType;
import android.widget.CheckBox;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import java.text.ParseException;
import java.util.Date;
import org.json.JSONException;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.mikepenz.iconics.view.IconicsTextView;
import com.google.android.gms.maps.model.LatLng;
import io.intercom.android.sdk.Intercom;
import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import jp.wasabeef.richeditor.RichEditor;
import android.widget.Spinner;
import com.google.android.material.chip.ChipGroup;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.RadioGroup;
import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import java.util.Objects;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.valneza.enjaycrm.util.ValidateDependentFields;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import com.valneza.enjaycrm.adapter.DynamicUserSelectionAdapter;
import com.valneza.enjaycrm.custom.CustomDialogClickListener;
import com.valneza.enjaycrm.model.Users;
import com.google.android.material.snackbar.Snackbar;
import android.content.Context;
import android.widget.NumberPicker;
import com.valneza.enjaycrm.singleton.ItemsSelectedListPOP;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import com.valneza.enjaycrm.util.FilePath;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Check-out screen for the current user's open check-in. It fills the form from the stored
 * check-in row, and it runs a geofence gate before submitting through getDetails().
 */
public class CheckOutActivity extends AppCompatActivity {

    private AlertDialog dialog;
    /**
     * Created with the activity, so posted tasks run on the thread that built the activity.
     */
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

    //FORM VALIDATION VARIABLE
    private AwesomeValidation formValidation;

	/**
	 * Raw record datetimes use this pattern in both directions. It is parsed before conversion and
	 * formatted again as the input to Utility.getDateTime.
	 */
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
                            new AlertDialogCustom.VolleyResponseListener1Btn(){
                                @Override
                                public void positiveClickListener() {}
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
    /**
     * Spinner label to a value the spinner is forced to once, when its parent_dependent tag is
     * "true". The entry is removed after use.
     */
    private final HashMap<String, String> SpinnerFieldAndValues = new HashMap<String, String>();
    /*Spinner values by field name*/
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    /**
     * Holds one entry per generated field container, in the order it was added to layout1.
     */
    private final List<View> allViews = new ArrayList<>();
    /*Map of parent fields*/
    private Map<String, Object> parent_fields;
    private String start_date = "", due_date = "";
    private final ArrayList<RadioButton> BtnPrimaryVisibleTo = new ArrayList<>();
    private final ArrayList<RadioButton> radioCollection = new ArrayList<>();
    boolean RequestFlagForTeamField = false;
    private ArrayList<String> mTeamCollection;
    private ArrayList<TextInputLayout> genratedVisibleTo;
    private LinearLayout.LayoutParams params;
    private int multi_fields_count_phone = 0;
    /**
     * Per type, the index in the edit list of the last extra row created. A delayed row is only
     * created when its index is above this value.
     */
    private int multi_fields_count_email = 0;
    private int multi_fields_count_address = 0;

    private ArrayList<HashMap<String, String>> commentTypeFieldArrayMap = new ArrayList<>();
    /**
     * Chained assignment: field initialisers run before onCreate, so isAdmin is "" until onCreate
     * reads IS_USER_ADMIN, and RecordAssignedUserID starts as "".
     */
    private String RecordAssignedUserID = this.isAdmin = "";
    /**
     * Maps a file name to its size divided by 1024 and rounded, for files refused because they
     * exceed what is left of the 25000 budget.
     */
    private HashMap<String, Double> map = new HashMap<>();
    //TIME PICKER VARIABLE
    private int hour = 0, minute = 0, seconds = 0;
    String time = "";
    private int teamCount = 0;
    private boolean primaryFlag, InValidFlag;

    private int PhoneCount = 0, EmailCount = 0, AddressCount = 0, GeneralCountMultiField = 0;
    private boolean UnsubscribeFlag = false, CommentEmprtyFlag = false, RichEmprtyFlag = false;
    /*Tag listing in Multiple tag field*/
    private ArrayList<HashMap<String, String>> multiTag = new ArrayList<>();
    //MULTI-EMAIL FILED
    private LinearLayout linearMultifieldLayoutPhone, linearMultifieldLayoutEmail,
            linearMultifieldLayoutAddress,linearTeamLayout;
    /**
     * Source data for filling the rows. A null list leaves that field untouched; an empty list
     * clears the first row.
     */
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress, ArrayhashMapEmail, ArrayhashMapPhone,
            ArrayhashMapPhoneEdit, ArrayhashMapEmailEdit, ArrayhashMapAddressEdit;


    /**
     * Starts fetching the location when GPS is enabled with high accuracy mode,
     * otherwise asks the user to change the location settings.
     */
    private void FetchingLocation() {
        // A null LocationManager makes this method do nothing, with no message to the user.
        LocationManager locationManager = (LocationManager) getSystemService("location");
        if (locationManager != null) {
            // The high-accuracy mode check is only made when the GPS provider is on.
            if (locationManager.isProviderEnabled("gps")) {
                // location mode 3 is high accuracy
                if (Utils.getLocationMode(this) == 3) {
                    // No progress dialog is shown on a destroyed activity, since it would have no
                    // live window. Location fetching still starts.
                    if (!isDestroyed()) {
                        AlertDialogCustom.showProgressDialog(this, "Getting Location..", false);
                    }
                    airLocation.start();
                } else {
                    showHighAccuracyWarning();
                }
            } else if (Utils.getLocationMode(this) == 2) {
                showHighAccuracyWarning();
            } else {
                new GPSTracker(this).showSettingsAlert();
            }
        }
    }

    /**
     * The Settings button opens the system location source settings. Cancel only dismisses the
     * dialog, so no location is fetched.
     */
    private void showHighAccuracyWarning() {
        AlertDialogCustom.showWarningDialog(this, "Settings", "Cancel", "Location Accuracy",
                "Please set accuracy mode to 'HIGH ACCURACY' mode", false,
                new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        CheckOutActivity.this.startActivity(intent);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    }
                });
    }

    /**
     * Shows a file chooser dialog to select a file for attachments.
     */
    private void showFileChooser() {
        // The chooser opens only while the summed "fileSize" of current attachments is under 25000, in
        // whatever unit those entries carry. The check runs before a file is picked, so one pick
        // can take the total past the limit; after that, only the error toast appears.
        if (getSizeAttachedFile(attachmentList) < Constant.FILE_SIZE_LIMITS) {
            storageActions.openIntentChooser(this,notes_field_name);
        } else {
            ToastMsgCustom.ShowErrorMsg(this,getString(R.string.file_size_25mb_limitation_msg));
        }
    }

    /**
     * Calculates the total file size of the attachments.
     *
     * @param arrayList The list of attachments with file sizes.
     * @return The total file size, rounded.
     */
    public double getSizeAttachedFile(ArrayList<HashMap<String, String>> arrayList) {
        double size = 0;
        for (HashMap<String, String> document : arrayList) {
            for (Map.Entry<String, String> entry : document.entrySet()) {
                // Only entries keyed "fileSize" (the key attachments are stored under) are counted;
                // an empty size (a stored attachment the server sent without one) counts 0. Example:
                // sizes "1200.4" and "300.3" sum to 1500.7, which is returned as 1501.0.
                size += entry.getKey().equals("fileSize") && !entry.getValue().isEmpty() ? Double.parseDouble(entry.getValue()) : 0;
            }
        }
        // Math.round gives a long, which widens back to double for the return value.
        return Math.round(size);
    }

    /**
     * Called when the activity is destroyed.
     * Makes the Intercom object visible again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This restores the Intercom visibility that onResume turned off.
        Utils.intercomObjectVisibility(true, this);
    }

    /**
     * Handles the result of permission requests.
     * Permissions are checked and appropriate actions are taken based on the result.
     *
     * @param requestCode  The request code used to identify the permission request.
     * @param permissions  The requested permissions.
     * @param grantResults The results of permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The shared permission handling in Utils runs for every request code before the
        // screen-specific handling below.
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (requestCode == Constant.PERMISSION_STORAGE_CAMERA) {
            if (askPermission.CheckPermission(this, Constant.PERMISSION_STORAGE_CAMERA)) {
                // Request PERMISSION_STORAGE_CAMERA opens the chooser only when CheckPermission
                // passes and the first two results are both granted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    showFileChooser();
                }
            }
        }else if (requestCode == Constant.PERMISSION_CAMERA) {
            if (askPermission.CheckPermission(this, Constant.PERMISSION_CAMERA)) {
               showFileChooser();
            }
        }else if (requestCode == Constant.PERMISSION_STORAGE) {
                if (askPermission.CheckPermission(this, Constant.PERMISSION_STORAGE)) {
                  showFileChooser();
                }
        }
    }

    /**
     * Displays a "file not attached" dialog with the list of files that could not be uploaded.
     *
     * @param errorFileUpload A map of the files that were not attached.
     */
    public void showError(final Map<String, Double> errorFileUpload) {
        // Posted to the UI thread, so this can be called from upload callbacks running on other
        // threads.
        runOnUiThread(() -> {
            View view = LayoutInflater.from(CheckOutActivity.this).inflate(R.layout.file_not_attched, null);
            // A new dialog is built on every call, each with its own adapter over errorFileUpload.
            dialog = new AlertDialog.Builder(CheckOutActivity.this).setView(view)
                    .setTitle("Not Attached File ").setCancelable(false).setIcon(R.mipmap.ic_launcher)
                    .setNegativeButton("OK", null).create();

            ListView listView = view.findViewById(R.id.list_fileNotAttached);
            FileNotAttachAdapter adapter = new FileNotAttachAdapter(CheckOutActivity.this, errorFileUpload);
            listView.setAdapter(adapter);
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                adapter.notifyDataSetChanged();
            }


            map.clear();
        });
    }

    /**
     * Requests permission to read and write external storage.
     * If permission is not granted, it initiates a permission request.
     * If permission is granted, it opens a file chooser intent.
     */
    // Permission to access Internal and External Storage
    public void getReadWritePermission() {
        // Request code PERMISSION_STORAGE_CAMERA is the storage and camera permission. The chooser
        // opens at once when it is already held, or from onRequestPermissionsResult after a grant.
        if (!askPermission.CheckPermission(this, Constant.PERMISSION_STORAGE_CAMERA)) {
            askPermission.TakePermission(this, Constant.PERMISSION_STORAGE_CAMERA);
        } else {
            showFileChooser();
        }
    }

    /**
     * Sets the form validation style to basic.
     */
    public void setFormValidationStyle() {
        formValidation = new AwesomeValidation(ValidationStyle.BASIC);
    }

    /**
     * Handles the back button press event.
     * Finishes the current activity and triggers the FinishActivity method.
     */
    @Override
    public void onBackPressed() {

        // super.onBackPressed already finishes this screen. FinishActivity still starts the parent
        // detail screen afterwards, so back always leads to the record's details.
        super.onBackPressed();
        FinishActivity();
    }

    /**
     * Finishes the current activity and starts the appropriate activity based on the checkin_type.
     */
    // Intent to ContactDetailActivity,DynamicActivityDetails,CallDetailActivity
    final void FinishActivity() {

        if (attachmentList != null && !attachmentList.isEmpty()) {
            attachmentList.clear();
        }

        // checkin_type must not be null here, because a switch on a null String throws
        // NullPointerException. It is only set in onResume from the stored check-in row.
        switch (checkin_type) {
            case "Contact":
            case "B2c":
            case "Bulk":
            case "Lead":
            case "RefreshMart":
            case "Account": {
                Intent intent = new Intent(CheckOutActivity.this, ContactDetailActivity.class);
                intent.putExtra("record_id", parent_id);
                intent.putExtra("module_name", checkin_type);
                // With CLEAR_TOP, an existing detail screen in the task is brought forward and the
                // activities above it are removed, rather than a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case "Call": {
                Intent intent = new Intent(CheckOutActivity.this, CallDetailActivity.class);
                intent.putExtra("record_id", parent_id);
                intent.putExtra("module_name", checkin_type);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            default: {
                Intent intent = new Intent(CheckOutActivity.this, DynamicDetailsActivity.class);
                intent.putExtra("record_id", parent_id);
                intent.putExtra("module_name", checkin_type);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    /**
     * Called when the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AlertDialogCustom.dismissDialog(this);
        // Pending email-verification requests are cancelled so their responses do not reach a
        // stopped screen.
        emailVerificationAPI.cancelRequest(this);
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Location and the open check-in are reloaded on every resume, including a return from the
        // location settings screen.
        InitializeAirLocation();
        myPreference = MySharedPreference.getInstance(this);
        user_id = myPreference.getData("LOGIN_USER_ID");

        db_handler = new DBHandler(this);
        // The open check-in row for the logged-in user supplies the parent record. Missing keys
        // leave these fields null.
        HashMap<String, String> recordDetailsCI_CO = db_handler.getRecordsCheckInOut(user_id);
        record_name = recordDetailsCI_CO.get("record_name");
        checkin_date = recordDetailsCI_CO.get("checkin_date");
        checkin_response_id = recordDetailsCI_CO.get("response_id");
        checkin_type = recordDetailsCI_CO.get("parent_type");
        parent_id = recordDetailsCI_CO.get("parent_id");
        // Intercom is hidden while this screen is in front and shown again only in onDestroy.
        Utils.intercomObjectVisibility(false,this);

    }

    /**
     * Creates the dynamic form layout with fields and inserts layout data into the database.
     * This method is responsible for dynamically generating the UI based on the form layout.
     */
    private void createForm() {
        DBDynamicForm db_dynamic_form = DBDynamicForm.getInstance(this);

        ArrayList<HashMap<String, Object>> layoutlist;
        // The cache key uses "checkin-checkout" while the database layout and table use
        // "checkin_checkout". Keep both spellings as they are, or lookups miss.
        if (Cache.getInstance().getLru().get(Module_name + "checkin-checkout") != null) {
            layoutlist = new ArrayList<>((ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name + "checkin-checkout"));
        } else {
            layoutlist = db_dynamic_form.getLayout(Module_name, "checkin_checkout");
        }

        // An Attachment field is always appended last, so every check-out form ends with a file
        // picker whatever the stored layout holds.
        HashMap<String, Object> FileAttachmentItem = new HashMap<>();
        FileAttachmentItem.put("type", "file");
        FileAttachmentItem.put("name", "filename");
        FileAttachmentItem.put("table_name", "");
        FileAttachmentItem.put("display_label", "Attachment");
        FileAttachmentItem.put("required", "0");
        FileAttachmentItem.put("module", "");
        FileAttachmentItem.put("options", "");
        FileAttachmentItem.put("readonly", "0");
        layoutlist.add(FileAttachmentItem);

        // The table name joins the module name and "checkin_checkout" with no separator.
        db_dynamic_form.createTable(Module_name + "checkin_checkout");
        for (int i = 0; i < layoutlist.size(); i++) {
            String type = layoutlist.get(i).containsKey("type") ? String.valueOf(layoutlist.get(i).get("type")) : "";
            String itemname = layoutlist.get(i).containsKey("name") ? String.valueOf(layoutlist.get(i).get("name")) : "";
            String table_name = layoutlist.get(i).containsKey("table_name") ? String.valueOf(layoutlist.get(i).get("table_name")) : "";
            String display_label = layoutlist.get(i).containsKey("display_label") ? String.valueOf(layoutlist.get(i).get("display_label")) : "";
            String required = layoutlist.get(i).containsKey("required") ? String.valueOf(layoutlist.get(i).get("required")) : "";
            String module = layoutlist.get(i).containsKey("module") ? String.valueOf(layoutlist.get(i).get("module")) : "";
            String options = layoutlist.get(i).containsKey("options") ? String.valueOf(layoutlist.get(i).get("options")) : "";
            String readonly = layoutlist.get(i).containsKey("readonly") ? String.valueOf(layoutlist.get(i).get("readonly")) : "";
            String value = layoutlist.get(i).containsKey("value") ? String.valueOf(layoutlist.get(i).get("value")) : "";
            String back_date = layoutlist.get(i).containsKey("back_date") ? String.valueOf(layoutlist.get(i).get("back_date")) : "";
            String max_date = layoutlist.get(i).containsKey("max_date") ? String.valueOf(layoutlist.get(i).get("max_date")) : "";
            String max_date_range = layoutlist.get(i).containsKey("max_date_range") ? String.valueOf(layoutlist.get(i).get("max_date_range")) : "";
            String module_name = layoutlist.get(i).containsKey("table_name") ? String.valueOf(layoutlist.get(i).get("table_name")) : "";
            String relate = layoutlist.get(i).containsKey("relate") ? String.valueOf(layoutlist.get(i).get("relate")) : "";
            String function = layoutlist.get(i).containsKey("function") ? String.valueOf(layoutlist.get(i).get("function")) : "";
            String access = layoutlist.get(i).containsKey("access") ? String.valueOf(layoutlist.get(i).get("access")) : "";
            // A field is editable unless readonly is exactly "1". A missing readonly key gives ""
            // and so stays editable.
            boolean isEdit = !readonly.equals("1");
            // A relate field named team_id is renamed before the layout row is inserted. Both the
            // stored layout and the views then use team_set_id.
            if ("relate".equals(type) && "team_id".equals(itemname)) {
                itemname = "team_set_id";
            }
            // The layout row is inserted before the switch. Types that match no case below still
            // get a stored row but no view.
            db_dynamic_form.insertCreateLayout(type, itemname, display_label, required, module, "", "");
            HashMap<String, String> dataMap = new HashMap<>();

            // flex-relate fields always take their options from flex_relate_dom, replacing any
            // options given in the layout.
            if (type.equals("flex-relate")) {
                options = "flex_relate_dom";
            }

            // Blank or "undefined" options fall back to a dom key derived from the function name.
            // If both options and function are empty, dataMap stays empty and select and radio
            // fields get no choices.
            if (options == null || options.equals("") || options.equals("undefined")) {
                if (options.isEmpty() && !function.isEmpty()) {
                    String value_key = Utils.GetFunctionToOptionName(function);
                    options = value_key;
                    dataMap = db_dynamic_form.getDomListValueKey(value_key);
                }
            } else {
                dataMap = db_dynamic_form.getDomListValueKey(options);
            }

            // keyList follows HashMap iteration order, which is unspecified, so choice order in
            // spinners and radio groups is not guaranteed.
            ArrayList<String> keyList = new ArrayList<>(dataMap.keySet());

            switch (type) {
                case "text":
                case "url":
                case "number":
                case "decimal":
                case "currency":
                case "textarea":
                case "password":
                case "address":
                case "email":
                case "phone":
                    createTextInputLayout(itemname, display_label, type, isEdit, access);
                    break;
                case "text-relationship":
                    createTextRelationshipLayout(itemname, display_label, type, isEdit, module, module_name,access);
                    break;
                case "comment":
                    createCommentView(itemname, display_label, type);
                    break;
                case "datetime":
                    /*------------ Label is added to date field so keep transparent with id text and assign to label-------------- */
                    createTextView(itemname + "_label", display_label, access);
                    createDateTimePicker(itemname, type, isEdit, back_date, max_date, max_date_range,access);
                    break;
                case "date":
                    /*------------ Label is added to date field so keep transparent with id text and assign to label-------------- */
                    createTextView(itemname + "_label", display_label, access);
                    createDatePicker(itemname, type, isEdit, value, back_date, max_date, max_date_range,access);
                    break;
                case "time":
                    /*------------ Label is added to date field so keep transparent with id text and assign to label-------------- */
                    createTextView(itemname + "_label", display_label, access);
                    createTimePicker(itemname, type, isEdit, value, back_date, max_date, max_date_range,access);
                    break;
                case "relate":
                    String relate_user_id;
                    String relate_user_name;
                    // Only the assigned_user_name relate field is prefilled, with the assigned
                    // user. Every other relate field starts empty.
                    if ("assigned_user_name".equals(itemname)) {
                        relate_user_id = assigned_user_id;
                        relate_user_name = assigned_user_name;
                    } else {
                        relate_user_id = "";
                        relate_user_name = "";
                    }
                    /* ------------------   Team_set_id field ( multiple relate field with tage) -----------------
                    All other relate fields are work in else block (single select only)
                    * ------------------------------------------------------------------------------------------- */
                    if (itemname.equals("team_set_id")) {
                        linearTeamLayout = new LinearLayout(this);
                        linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                        createTextView(itemname + "_label", display_label, access);
                        // The team field id carries teamCount as a suffix so each added team row
                        // gets its own id.
                        createTeamField("team_set_id" + teamCount, "","",display_label,type,module,"",isEdit,true,relate,access);
                    } else {
                        createRelateTextInputLayout(itemname, table_name, relate_user_id, display_label, relate_user_name, type, module, "", isEdit, relate, access);
                    }
                    break;
                case "select":
                    /*------------ Label is added to dropdown so keep transparent with id text_ and assign to label-------------- */
                    createTextView(itemname + "_label", display_label, access);
                    CreateSearchableSpinner(itemname, display_label, keyList, isEdit, value, options, function, access);
                    // The key-to-label map is kept per field name so selected spinner values can
                    // be mapped back later.
                    spinnerHashmap.put(itemname, dataMap);
                    break;
                case "flex-relate":
                    createTextView(itemname + "_label", display_label, access);
                    createFlexRelateTextInputLayout(itemname, "", display_label, "", type, module, options, isEdit, access, value, relate);
                    break;
                case "multi-select":
                    createMultiSelect(itemname, display_label, options, isEdit, value, function, access, required, dataMap);
                    break;
                case "radio":
                    createTextView(itemname + "_label", display_label, access);
                    createRadioGroup(itemname, type, keyList, isEdit, access);
                    break;
                case "checkbox":
                    createCheckBox(itemname, display_label, isEdit, type, access);
                    break;
                case "file":
                case "custom-file":
                    createButtonWithListView(itemname, display_label, type, access);
                    break;
                case "multi-tag":
                    createTextView(itemname + "_label", display_label, access);
                    createTagLayout(itemname, display_label, isEdit, type);
                    break;
                case "multi-phone":
                    // Each multi-field case makes a fresh container and list. A second field of
                    // the same type in one layout replaces the earlier references.
                    linearMultifieldLayoutPhone = new LinearLayout(this);
                    linearMultifieldLayoutPhone.setOrientation(LinearLayout.VERTICAL);
                    ArrayhashMapPhone = new ArrayList<>();
                    createTextView(itemname + "_label", display_label, access);
                    createMultipleEdittextField(itemname,  type, isEdit, true, linearMultifieldLayoutPhone, ArrayhashMapPhone, new HashMap<>(),value,"", new HashMap<>(),"","","CREATE_RECORD",new HashMap<>());
                    break;
                case "multi-email":
                    linearMultifieldLayoutEmail = new LinearLayout(this);
                    linearMultifieldLayoutEmail.setOrientation(LinearLayout.VERTICAL);
                    ArrayhashMapEmail = new ArrayList<>();
                    createTextView(itemname + "_label", display_label, access);
                    createMultipleEdittextField(itemname,  type, isEdit, true, linearMultifieldLayoutEmail, ArrayhashMapEmail, new HashMap<>(),value,"", new HashMap<>(),"","","CREATE_RECORD",new HashMap<>());
                    break;
                case "multi-address":
                    linearMultifieldLayoutAddress = new LinearLayout(this);
                    linearMultifieldLayoutAddress.setOrientation(LinearLayout.VERTICAL);
                    ArrayhashMapAddress = new ArrayList<>();
                    createTextView(itemname + "_label", display_label, access);
                    createMultipleEdittextField(itemname, type, isEdit, true, linearMultifieldLayoutAddress, ArrayhashMapAddress, new HashMap<>(),value,"",new HashMap<>(),"","","CREATE_RECORD",new HashMap<>());
                    break;
                case "label":
                    createTextView(itemname, display_label, access);
                    break;
                case "rich-text":
                    createTextView(itemname + "_label", display_label, access);
                    createRichText(itemname, type, isEdit, access);
                    break;
            }
        }
            // Record details are requested only after every view exists, so fetched values have
            // views to fill.
            if(layoutlist.size()>0){
                getRecordDetails(Module_name,layoutlist);
            }
    }

    /**
     * Check-out form whose fields are generated at run time. Each field container is added to layout1
     * and also appended to allViews in the same order.
     */

    /**
     * Builds a relate row with two halves: a module picker on the left and a record picker on the
     * right. Both halves and the wrapping TextInputLayout carry the same tag set so click handlers
     * and later readers can recover the field's metadata from any of them.
     */
    @SuppressLint("SetTextI18n")
    private void createFlexRelateTextInputLayout(@NonNull String name, @NonNull String record_id, @NonNull String display_label, @NonNull String required,
                                                 @NonNull String view_type, @NonNull String relate_module, @NonNull String dom_name, boolean isActive,
                                                 @Nullable String filter_fields, @Nullable String default_value, @Nullable String tag) {

        @SuppressLint("RtlHardcoded")
        LinearLayout horizontalTableLayout = new LinearLayout(CheckOutActivity.this);
        horizontalTableLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
        // The weight sum of 2 matches the two children of weight 1 each, so each picker takes half
        // the row width.
        horizontalTableLayout.setWeightSum(2);
        horizontalTableLayout.setLayoutParams(layoutParams);
        horizontalTableLayout.setTag(R.id.name, name);
        horizontalTableLayout.setTag(R.id.view_type, view_type);
        horizontalTableLayout.setTag(R.id.fieldAccess, filter_fields);

        TextView textViewModuleSelect = new TextView(CheckOutActivity.this);
        textViewModuleSelect.setId(View.generateViewId());
        textViewModuleSelect.setTag(R.id.view_type, view_type);
        textViewModuleSelect.setTag(R.id.name, name);
        textViewModuleSelect.setTag(R.id.table_name, "");
        textViewModuleSelect.setTag(R.id.record_id, record_id);
        textViewModuleSelect.setTag(R.id.relate_module, relate_module);
        textViewModuleSelect.setTag(R.id.relate, tag);
        textViewModuleSelect.setTag(R.id.dom_name, dom_name);
        textViewModuleSelect.setTag(R.id.display_label, display_label);
        textViewModuleSelect.setTag(R.id.fieldAccess, filter_fields);
        textViewModuleSelect.setHint("Select Module");
        textViewModuleSelect.setFocusable(false);
        textViewModuleSelect.setClickable(true);
        textViewModuleSelect.setEnabled(isActive);
        textViewModuleSelect.setMaxLines(1);
        textViewModuleSelect.setSingleLine(true);
        textViewModuleSelect.setEllipsize(TextUtils.TruncateAt.END);
        textViewModuleSelect.setPadding(0, 8, 0, 8);

        // The preference stores a color resource id, not a color value, so it is resolved through
        // getResources() first.
        int getColorFromTheme = getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        // Uses the primary theme color at alpha 50 of 255, which is about 20% opacity. For
        // example, primary 0xFF3F51B5 gives argb(50, 63, 81, 181).
        textViewModuleSelect.setBackground(Utils.setDrawableColor(this,
                R.drawable.simple_border_primary_light, Color.argb(50, Color.red(getColorFromTheme),
                        Color.green(getColorFromTheme), Color.blue(getColorFromTheme))));
        textViewModuleSelect.setTextSize(14);
        textViewModuleSelect.setGravity(Gravity.CENTER_HORIZONTAL);
        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight of 1 still
        // applies inside the horizontal row.
        AppBarLayout.LayoutParams viewString = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.WRAP_CONTENT, AppBarLayout.LayoutParams.WRAP_CONTENT, 1f);
        textViewModuleSelect.setLayoutParams(viewString);

        EditText textViewRecordId = new EditText(CheckOutActivity.this);
        textViewRecordId.setId(View.generateViewId());
        textViewRecordId.setTag(R.id.view_type, view_type);
        textViewRecordId.setTag(R.id.name, name);
        textViewRecordId.setTag(R.id.table_name, "");
        textViewRecordId.setTag(R.id.record_id, record_id);
        textViewRecordId.setTag(R.id.relate_module, relate_module);
        textViewRecordId.setTag(R.id.relate, tag);
        textViewRecordId.setHint("Select Record");
        textViewRecordId.setTag(R.id.dom_name, dom_name);
        textViewRecordId.setTag(R.id.display_label, display_label);
        textViewRecordId.setTag(R.id.fieldAccess, filter_fields);
        // Not focusable, so a tap goes to the click listener and opens a picker instead of the
        // keyboard.
        textViewRecordId.setFocusable(false);
        textViewRecordId.setClickable(true);
        textViewRecordId.setSingleLine(true);
        textViewRecordId.setEnabled(isActive);
        textViewRecordId.setMaxLines(1);
        textViewRecordId.setEllipsize(TextUtils.TruncateAt.END);
        textViewRecordId.setTextSize(16);
        textViewRecordId.setLayoutParams(new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        Drawable imageDrawable = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_right)
                .colorRes(R.color.cardview_separator)
                .sizeDp(10);
        textViewRecordId.setCompoundDrawablesWithIntrinsicBounds(null, null, imageDrawable, null);
        textViewRecordId.setCompoundDrawablePadding(4);

        TextInputLayout textInputLayoutRow = new TextInputLayout(CheckOutActivity.this);
        textInputLayoutRow.setTag(R.id.name, name);
        textInputLayoutRow.setTag(R.id.view_type, view_type);
        textInputLayoutRow.setTag(R.id.relate_module, relate_module);
        textInputLayoutRow.setTag(R.id.table_name, "");
        textInputLayoutRow.setTag(R.id.record_id, record_id);
        textInputLayoutRow.setTag(R.id.relate, tag);
        textInputLayoutRow.setTag(R.id.display_label, display_label);
        textInputLayoutRow.setTag(R.id.fieldAccess, filter_fields);
        textInputLayoutRow.setId(View.generateViewId());

        // Long click is off, so no text selection or paste menu can put free text into the record
        // field.
        textViewRecordId.setLongClickable(false);

        horizontalTableLayout.addView(textViewModuleSelect);
        horizontalTableLayout.addView(textViewRecordId);
        textInputLayoutRow.addView(horizontalTableLayout);
        textInputLayoutRow.setEnabled(isActive);

        allViews.add(textInputLayoutRow);
        layout1.addView(textInputLayoutRow, params);

        // A non-empty default value fills the record text and disables the whole row. Null and ""
        // both leave the row editable.
        if (default_value != null && !default_value.equals("")) {
            textViewRecordId.setText(FromHtml.getText(default_value));
            textInputLayoutRow.setEnabled(false);
            Utils.SetValue_Flex_Field(textInputLayoutRow, default_value, relate_module, record_id);
        }

        textViewModuleSelect.setOnClickListener(v -> {

            // Values are read from the view tags at click time, not from the method parameters, so
            // any tag update made after creation is used.
            String nameString = textViewRecordId.getTag(R.id.name).toString();
            String record_idString = textViewRecordId.getTag(R.id.record_id).toString();
            String relate_moduleString = textViewRecordId.getTag(R.id.relate_module).toString();
            String dom_nameString = textViewRecordId.getTag(R.id.dom_name).toString();
            String field_text = textViewRecordId.getText().toString();
            Intent intent = new Intent(getApplicationContext(), DynamicModuleSelectActivity.class);
            intent.putExtra("relate_module", relate_moduleString);
            intent.putExtra("name", nameString);
            intent.putExtra("record_id", record_idString);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            intent.putExtra("dom_name", dom_nameString);
            // Both pickers start with request code 1, so the result cannot be told apart by
            // request code alone.
            startActivityForResult(intent, 1);
        });

        textViewRecordId.setOnClickListener(v -> {

            // If the relate module has a singular name in the local table, the record list opens
            // directly. Otherwise the module picker opens, and only that path passes dom_name.
            String value = db.getModuleName(textInputLayoutRow.getTag(R.id.relate_module).toString(), "module_singular", "module_name");
            Intent intent;
            String nameString = textViewRecordId.getTag(R.id.name).toString();
            String record_idString = textViewRecordId.getTag(R.id.record_id).toString();
            String relate_moduleString = textViewRecordId.getTag(R.id.relate_module).toString();
            String dom_nameString = textViewRecordId.getTag(R.id.dom_name).toString();
            String field_text = textViewRecordId.getText().toString();
            if (!value.isEmpty()) {
                intent = new Intent(getApplicationContext(), RecordsListActivity.class);
                intent.putExtra("relate_module", relate_moduleString);
                intent.putExtra("name", nameString);
                intent.putExtra("record_id", record_idString);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
            } else {
                intent = new Intent(getApplicationContext(), DynamicModuleSelectActivity.class);
                intent.putExtra("relate_module", relate_moduleString);
                intent.putExtra("name", nameString);
                intent.putExtra("record_id", record_idString);
                intent.putExtra("field_text", field_text);
                intent.putExtra("LIST_TYPE", "RELATE_LIST");
                intent.putExtra("dom_name", dom_nameString);
            }
            startActivityForResult(intent, 1);
        });
    }

    /**
     * Builds a tag field that starts as a single "add" chip. A non-empty multi-choice selection
     * replaces the chip with the chosen tags. An empty selection leaves the chip as it is.
     */
    private void createTagLayout(@NonNull String name, @NonNull String display_label, boolean isActive,
                                 @Nullable String view_type) {

        LinearLayout linearLayoutCB = new LinearLayout(CheckOutActivity.this);
        linearLayoutCB.setOrientation(LinearLayout.VERTICAL);
        linearLayoutCB.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutCB.setTag(R.id.name, name);
        linearLayoutCB.setTag(R.id.view_type, view_type);
        linearLayoutCB.setTag(R.id.display_label, display_label);
        linearLayoutCB.setPadding(1, 0, 0, 0);
        Chip chip = new Chip(CheckOutActivity.this);
        // Converts 4 dp to pixels. On a density of 2.0 this gives 8 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        chip.setPadding(pixels, pixels, pixels, pixels);

        chip.setText(FromHtml.getText(getString(R.string.add_tag, display_label)));
        chip.setTextSize(14);
        chip.setEnabled(isActive);
        chip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        chip.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip.setChipStrokeWidth(2);
        chip.setChipBackgroundColorResource(android.R.color.transparent);
        linearLayoutCB.addView(chip);

        chip.setOnClickListener(v -> {
            linearLayoutCB.requestFocus();
            linearLayoutCB.setFocusable(true);

            TagModuleConcept.TagSelectedListPOP(CheckOutActivity.this, "multi-choice", display_label, Module_name, parent_id, new ArrayList<>(),
                    tagModulesArray -> {
                        int tagModulesArraySize = tagModulesArray.size();
                        if (tagModulesArraySize > 0) {
                            linearLayoutCB.removeAllViews();

                            // multiTag is a single field shared by every tag layout, so it always
                            // holds the most recent selection from any of them.
                            multiTag = new ArrayList<>();
                            for (int i = 0; i < tagModulesArraySize; i++) {
                                HashMap<String, String> tagHashMap = tagModulesArray.get(i);
                                multiTag.add(tagHashMap);
                            }
                            linearLayoutCB.requestFocus();
                            linearLayoutCB.setFocusable(true);
                            DisplayTag(linearLayoutCB, display_label, multiTag, false);
                        }
                    }, true, false, false);
        });
        allViews.add(linearLayoutCB);
        layout1.addView(linearLayoutCB, params);
    }


    /**
     * Requests the record's field values and fills the form with them. The progress dialog shown
     * here is dismissed on every exit path of the callback.
     */
    private void getRecordDetails(@NonNull String record_id, @NonNull ArrayList<HashMap<String, Object>> fields) {
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false);
        List<String> field_name_list = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            String fullFilledData, fieldNameString, fieldTypeString;
            if (fields.get(i).containsKey("name")) {
                fieldNameString = fields.get(i).get("name").toString();
            } else fieldNameString = "";

            if (fields.get(i).containsKey("type")) {
                fieldTypeString = fields.get(i).get("type").toString();
            } else fieldTypeString = "";

            if (fields.get(i).containsKey("checkout_mapping")) {
                fullFilledData = fields.get(i).get("checkout_mapping").toString();
            } else fullFilledData = "";

            // The match is case-insensitive, so a mapping such as "Append_Text" also keeps the
            // field out of the request.
            if (fullFilledData.toLowerCase().contains("append") || fullFilledData.toLowerCase().contains("rollup_sum")) {
                continue;
            }

            // A relate field named team_id is requested as team_set_id. File and custom-file
            // fields are never requested.
            if ("relate".equals(fieldTypeString) && "team_id".equals(fieldNameString)) {
                field_name_list.add("team_set_id");
            } else if (!fieldTypeString.equals("file") && !fieldTypeString.equals("custom-file")) {
                field_name_list.add(fieldNameString);
            }
        }
        if (Module_name.equals("Note")) {
            field_name_list.add("module_id");
            field_name_list.add("module_name");
        }

        // address is always requested. When geofencing applies it is added a second time below.
        field_name_list.add("address");

        if (Module_name.equals("Ticket")) {
            // List.remove(Object) drops only the first "resolution" entry and does nothing if none
            // is present.
            field_name_list.remove("resolution");
        }
        // Geofence columns are added only when geofencing is on and this module is one of the
        // check-in modules.
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED")) {
            if (GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(Module_name)) {
                field_name_list.add("address");
                field_name_list.add("geofence_latitude");
                field_name_list.add("geofence_longitude");
                field_name_list.add("geofence_radius");
            }
        }
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), url, record_id, parent_id, field_name_list, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                Utils.ErrorHandling(CheckOutActivity.this, message);
            }

            @Override
            public void onResponse(String response) {

                if (response != null && !response.isEmpty()) {

                    ArrayList<HashMap<String, String>> RecordList;

                    // Create Dynamic Array
                    RecordList = new ArrayList<>();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // The check compares boxed numbers. A numeric 200 parses as Integer and
                        // matches, but a string "200" or a Long would not match and falls to the
                        // status error branch.
                        if (jsonObject.get("status").equals(200)) {

                            // A 200 response that carries error_message is shown as a warning, and
                            // the form is not filled.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                return;
                            }
                            // Without entry_list, RecordList stays empty and setRecordDetails is
                            // still called with the empty list.
                            if (jsonObject.has("entry_list")) {
                                JSONObject entry_list_obj = jsonObject.getJSONObject("entry_list");
                                JSONObject name_value_list;
                                JSONObject name_value_list_JsonObj;
                                HashMap<String, String> hashMap = new HashMap<>();
                                // A field called module_name in name_value_list, which is
                                // requested for Note, overwrites this entry.
                                hashMap.put("id", entry_list_obj.getString("id"));
                                hashMap.put("module_name", entry_list_obj.getString("module_name"));
                                name_value_list = new JSONObject(entry_list_obj.getString("name_value_list"));


                                // Each field's entry is a JSON object string. Keys whose own value
                                // is a JSON object are ignored. The "value" key stores the field's
                                // value, and any other plain key stores "" only while the field
                                // holds nothing yet.
                                for (Iterator<String> index_id = name_value_list.keys(); index_id.hasNext(); ) {
                                    String index = index_id.next();
                                    // A field whose entry is not a JSON object is skipped and gets
                                    // no key in hashMap.
                                    try {
                                        name_value_list_JsonObj = new JSONObject(name_value_list.getString(index));
                                        for (Iterator<String> name_field_value_loop = name_value_list_JsonObj.keys(); name_field_value_loop.hasNext(); ) {
                                            String nameFieldValueLoopString = name_field_value_loop.next();
                                            // entries that are not JSON objects hold the field's plain value
                                            try {
                                                new JSONObject(name_value_list_JsonObj.getString(nameFieldValueLoopString));

                                            } catch (Exception e) {
                                                if (nameFieldValueLoopString.equals("value")) {
                                                    hashMap.put(index, name_value_list_JsonObj.getString(nameFieldValueLoopString));
                                                } else if (!hashMap.containsKey(index)) hashMap.put(index, "");
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                RecordList.add(hashMap);

                                if (entry_list_obj.has("multi_fields")) {

                                    // The three lists are reset only when multi_fields is present.
                                    // A missing array then leaves its list empty. Without
                                    // multi_fields, all three keep whatever they held before.
                                    ArrayhashMapEmailEdit = new ArrayList<>();
                                    ArrayhashMapPhoneEdit = new ArrayList<>();
                                    ArrayhashMapAddressEdit = new ArrayList<>();

                                    JSONObject multi_fields_data = entry_list_obj.getJSONObject("multi_fields");
                                    JSONArray jsonArray;
                                    if (multi_fields_data.has("hiddenEmail")) {
                                        jsonArray = multi_fields_data.getJSONArray("hiddenEmail");
                                        ArrayhashMapEmailEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                    }

                                    if (multi_fields_data.has("hiddenPhone")) {
                                        jsonArray = multi_fields_data.getJSONArray("hiddenPhone");
                                        ArrayhashMapPhoneEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                    }
                                    if (multi_fields_data.has("hiddenAddress")) {
                                        jsonArray = multi_fields_data.getJSONArray("hiddenAddress");
                                        ArrayhashMapAddressEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArray);
                                    }
                                }
                                // The record's geofence coordinates are read whether or not it
                                // has address rows (the address is only needed to geocode them).
                                // It is called before the form is filled.
                                getCordsAndUpdateInCRM(RecordList, ArrayhashMapAddressEdit);
                            }

                            try {
                                setRecordDetails(RecordList);
                                // The dialog closes 500 ms after setRecordDetails returns.
                                handler.postDelayed(() -> {
                                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                }, 500);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");

                            }

                        } else {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            // A non-200 status is shown as the alert title.
                            Utils.showAlertDialog(CheckOutActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    // A null or empty response ends with the empty response error.
                    Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }

            }
        });

    }

    /**
     * Check-out form whose fields are built dynamically and collected in allViews. setRecordDetails
     * fills them from a record's key/value list.
     */

	/**
	 * Each view is matched to a record key by its R.id.name tag and handled by its simple class
	 * name. Assigned-user access is applied last, after every field is set.
	 */
	private void setRecordDetails(ArrayList<HashMap<String, String>> RecordArray) {
		for (View view : allViews) {
			String getname = Utils.getClassName(view.getClass());
			if (getname.equalsIgnoreCase("EditText")) {
				final EditText getset = (EditText) view;
				String getSetValue = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
				// "false" and "-1" count as empty for text fields. Spinners and check boxes below
				// only treat null as empty.
				if (getSetValue == null || getSetValue.equals("false") || getSetValue.equals("-1")) {
					getSetValue = "";
				}
				getset.setText(FromHtml.getText(getSetValue));
			} else if (getname.equalsIgnoreCase("TextView")) {
				final TextView getset = (TextView) view;
				String strTag = getset.getTag(R.id.name).toString();
				String viewType = getset.getTag(R.id.view_type).toString();
				String getSetValue = GetMapRecords(RecordArray, strTag);
				if (getSetValue == null || getSetValue.equals("false") || getSetValue.equals("-1")) {
					getSetValue = "";
				}
				// Label views and multi-select text views keep their text. Multi-select values are
				// rendered by the LinearLayout branch.
				if (!strTag.endsWith("_label") && !viewType.equals("multi-select")) {
					getset.setText(FromHtml.getText(getSetValue));
				}

			} else if (getname.equalsIgnoreCase("CustomSearchableSpinner")) {
				CustomSearchableSpinner getset = (CustomSearchableSpinner) view;
				String tag = getset.getTag(R.id.name).toString();
				String getSetValue = GetMapRecords(RecordArray, tag);
				if (getSetValue == null) {
					getSetValue = "";
				}
				HashMap<String, String> get = spinnerHashmap.get(tag);
				// The spinner map runs from key to stored value, so the record value is matched
				// against the values. If several keys share that value, the last one iterated
				// stays in SpinnerFieldAndValues. With no match the spinner is left as it was.
				for (Map.Entry<String, String> entry : get.entrySet()) {
					if (getSetValue.equals(entry.getValue())) {
						selectSpinnerValue(getset, entry.getKey());
						SpinnerFieldAndValues.put(tag, entry.getKey());
					}
				}


			} else if (getname.equalsIgnoreCase("CheckBox")) {
				CheckBox getset = (CheckBox) view;
				String getSetValue = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
				if (getSetValue == null) {
					getSetValue = "";
				}
				// Only the exact string "1" checks the box. Anything else, including "true",
				// unchecks it.
				getset.setChecked(getSetValue.equals("1"));
			} else if (getname.equalsIgnoreCase("TextInputLayout")) {
				TextInputLayout getset = (TextInputLayout) view;
				String viewType = getset.getTag(R.id.view_type).toString();
				String tagName = getset.getTag(R.id.name).toString();
				switch (viewType) {
					case "flex-relate":
					case "relate":
						EditText edt;
						String type, id = "", strparent_module = "";
						// Flex-relate reads its own field for the text and the shared parent_module
						// and parent_id keys. A plain relate reads "<name>_name" for the text and
						// "<name>" for the id.
						if (viewType.equals("flex-relate")) {
							edt = (EditText) Utils.Flex_Field_edt_return(getset, "Record");
						} else {
							edt = getset.getEditText();
						}

						String name_Mapkey = getset.getTag(R.id.name).toString();

						if (viewType.equals("flex-relate")) {
							strparent_module = GetMapRecords(RecordArray, "parent_module");
							type = GetMapRecords(RecordArray, name_Mapkey);
							id = GetMapRecords(RecordArray, "parent_id");
						} else {
							type = GetMapRecords(RecordArray, name_Mapkey + "_name");
							id = GetMapRecords(RecordArray, name_Mapkey);
						}

						if (type == null) type = "";
						if (id == null) id = "";
						if (strparent_module == null) strparent_module = "";


						// The id is stored on the layout as well as on the inner edit text, so
						// either can be read back later.
						getset.setTag(R.id.record_id, id);
						// The assigned user is shown by the full name from the local table rather
						// than by the record's "_name" text.
						if (tagName.equals("assigned_user_id")) {
							edt.setText(FromHtml.getText(db.getUserFullName(id)));
							edt.setTag(R.id.record_id, id);
						} else {
							edt.setText(FromHtml.getText(type));
							if (viewType.equals("flex-relate")) {
								Utils.SetValue_Flex_Field(getset, type, strparent_module, id);
							} else {
								edt.setTag(R.id.record_id, id);
							}
						}
						break;
					default:
						String value = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
						if (value == null) {
							value = "";
						}
						getset.getEditText().setText(FromHtml.getText(value));
						// Numeric currency values are reformatted through StringConversion.
						// Non-numeric text is shown unchanged, and an empty value keeps the blank
						// set above.
						if (viewType.equals("currency")) {
							if (GetMapRecords(RecordArray, getset.getTag(R.id.name).toString()) != null) {
								String val = GetMapRecords(RecordArray, getset.getTag(R.id.name).toString());
								if (!val.equals("")) {
									if (Utils.isNumeric(val)) {
										double d = Double.parseDouble(val);
										getset.getEditText().setText(FromHtml.getText(Utils.StringConversion(d)));
									} else {
										getset.getEditText().setText(FromHtml.getText(GetMapRecords(RecordArray, getset.getTag(R.id.name).toString())));
									}
								}
							}

						}
						break;
				}
			} else if (getname.equalsIgnoreCase("LinearLayout")) {
				String date_value, time_val, datetime_val;
				LinearLayout getset = (LinearLayout) view;
				String strTag = getset.getTag(R.id.name).toString();
				String viewType = getset.getTag(R.id.view_type).toString();
				String fieldAccess;
				if (getset.getTag(R.id.fieldAccess) != null)
					fieldAccess = getset.getTag(R.id.fieldAccess).toString();
				else fieldAccess = "";

				switch (viewType) {
					case "multi-phone":
					case "multi-email":
					case "multi-address":
						// The multi-field helper gets a status of "EDIT_RECORD:" plus the module
						// name.
						String record_status = "EDIT_RECORD:" + Module_name;
						Get_MultiField_Value_From_Detail_API(viewType, getset, ArrayhashMapEmailEdit, ArrayhashMapPhoneEdit, ArrayhashMapAddressEdit, RecordArray, record_status);
						break;
					case "comment":
						// Comment layouts hold the input at child 0 and the read-only summary at
						// child 1.
						TextInputLayout comment_field_edt = (TextInputLayout) getset.getChildAt(0);
						TextView comment_field_txt = (TextView) getset.getChildAt(1);
						String display_label = getset.getTag(R.id.display_label).toString();
						commentTypeFieldArrayMap = new ArrayList<>();
						commentTypeFieldArrayMap = Utils.GetCommentArray(GetMapRecords(RecordArray, strTag));
						// With stored comments only the first entry is summarised and the input is
						// hidden. With none, the input is shown as a multi-line field.
						if (commentTypeFieldArrayMap.size() >= 1) {
							comment_field_txt.setVisibility(View.VISIBLE);
							comment_field_edt.setVisibility(View.GONE);

							HashMap<String, String> comment_map = commentTypeFieldArrayMap.get(0);
							String comment_val = "", comment_timeStamp = "", user_id = "";
							if (comment_map.containsKey("comment")) {
								comment_val = comment_map.get("comment");
							}
							if (comment_map.containsKey("updated_at")) {
								comment_timeStamp = comment_map.get("updated_at");
							}
							if (comment_map.containsKey("updated_by")) {
								user_id = comment_map.get("updated_by");
							}
							String UserName = db.getUserFullName(user_id);

							String getDateDiff = Utils.GetRelativeTimeSpanToString(comment_timeStamp, this);

							String strName = comment_field_txt.getTag(R.id.display_label).toString();
							// The required flag comes from the module's "checkin_checkout" table.
							// "1" adds an asterisk to the label.
							String requiredLabel = db.getQueryResult(Module_name+"checkin_checkout", "required", strTag);
							if (requiredLabel.equals("1")) {
								requiredLabel = "<font color='#a9a9a9'>" + strName + " *" + "</font>";
							} else {
								requiredLabel = "<font color='#a9a9a9'>" + strName + "</font>";
							}

							comment_field_txt.setText(Html.fromHtml("<small>"
									+ requiredLabel + "</small>"
									+ " <br /> " + comment_val
									+ "<br /> Commented by: <b>"
									+ UserName
									+ "</b> at <b>" + getDateDiff + "</b>"));

							Drawable mIcon = new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
							comment_field_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, mIcon, null);
							comment_field_txt.setCompoundDrawablePadding(4);

							if (comment_field_edt != null && comment_field_edt.getEditText() != null) {
								comment_field_edt.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
								comment_field_edt.getEditText().setCompoundDrawablePadding(6);
							}

							// Both listeners open the comment dialog in "Create" mode. Tapping the
							// summary switches to the input only when the returned text is
							// non-empty.
							comment_field_txt.setOnClickListener(v -> {
								String comment_edtTxt = FromHtml.getText(comment_field_edt.getEditText().getText().toString());
								Utils.CommentTypeFieldMethod(this, display_label,
										"Create", comment_edtTxt, strTag,
										etRecordName.getText().toString(),
										commentTypeFieldArrayMap, "", "",
										(commentText, oldValue_edtTxt, newValue_edtTxtupdate, result) -> {
											if (!commentText.isEmpty()) {
												comment_field_edt.setVisibility(View.VISIBLE);
												comment_field_txt.setVisibility(View.GONE);
												comment_field_edt.setFocusable(true);
												comment_field_edt.getEditText().requestFocus();
												comment_field_edt.getEditText().setText(commentText);
											} else {
												comment_field_txt.requestFocus();
												comment_field_txt.setFocusable(true);
											}
										});
							});
							// Tapping the input always keeps the input visible, even when the
							// returned text is empty.
							comment_field_edt.getEditText().setOnClickListener(v -> {
								String comment_edtTxt = FromHtml.getText(comment_field_edt.getEditText().getText().toString());
								Utils.CommentTypeFieldMethod(this, display_label,
										"Create", comment_edtTxt, strTag,
										etRecordName.getText().toString(),
										commentTypeFieldArrayMap, "", "",
										(commentText, oldValue_edtTxt, newValue_edtTxtupdate, result) -> {
											comment_field_edt.setVisibility(View.VISIBLE);
											comment_field_txt.setVisibility(View.GONE);
											comment_field_edt.getEditText().requestFocus();
											comment_field_edt.getEditText().setText(commentText);
										});
							});
						} else {
							comment_field_txt.setVisibility(View.GONE);
							comment_field_edt.setVisibility(View.VISIBLE);
							comment_field_edt.getEditText().setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							comment_field_edt.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						}
						break;
					case "time":
						TextInputLayout time_type_edt = (TextInputLayout) getset.getChildAt(0);
						time_val = GetMapRecords(RecordArray, strTag);
						String time = "";
						if (time_val == null || time_val.equals("false") || time_val.equals("-1")) {
							time_val = "";
						}
						// Stored times are "HH:mm:ss" and are shown in the CRM_TIME_FORMAT
						// preference.
						time = Utility.getTime(CheckOutActivity.this, FromHtml.getText(time_val), "HH:mm:ss", "CRM_TIME_FORMAT", "");
						time_type_edt.getEditText().setText(time);
						break;

					case "date":
						TextInputLayout date_type_edt = (TextInputLayout) getset.getChildAt(0);
						date_value = GetMapRecords(RecordArray, strTag);
						String dateFormat = "";
						if (date_value == null || date_value.equals("false") || date_value.equals("-1")) {
							date_value = "";
						}
						// Stored dates are "yyyy-MM-dd" and are shown in the CRM_DATE_FORMAT
						// preference.
						dateFormat = Utility.getDate(CheckOutActivity.this, FromHtml.getText(date_value), "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
						date_type_edt.getEditText().setText(dateFormat);
						break;
					case "file":
					case "custom-file":
						String option = getset.getTag(R.id.name).toString();
						String result = GetMapRecords(RecordArray, option);
						// The value is a JSON array of objects. A missing filename, fileId or
						// fileSize becomes "". On a parse error, entries read before the error are
						// kept.
						if (!result.isEmpty()) {
							attachmentList = new ArrayList<>();
							try {
								JSONArray fileArray = new JSONArray(result);
								for (int j = 0; j < fileArray.length(); j++) {
									HashMap<String, String> attach_map = new HashMap<>();
									JSONObject fileObject = fileArray.getJSONObject(j);
									String filename = fileObject.has("filename") ? fileObject.getString("filename") : "";
									String fileId = fileObject.has("fileId") ? fileObject.getString("fileId") : "";
									String fileSize = fileObject.has("fileSize") ? fileObject.getString("fileSize") : "";
									attach_map.put("filename", filename);
									attach_map.put("fileId", fileId);
									attach_map.put("fileSize", fileSize);
									attach_map.put("from", "noteEdit");
									attach_map.put("base64_string", "");
									attachmentList.add(attach_map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The adapter is attached only when at least one file was read.
							// Otherwise the list view is left as it was.
							if (attachmentList.size() > 0) {
								mAdapter = new AttachmentListAdapter(this, attachmentList, parent_id, lvAttach);
								lvAttach.setAdapter(mAdapter);
								lvAttach.setVisibility(View.VISIBLE);
								Utils.setListViewHeightBasedOnChildren(lvAttach);
								mAdapter.notifyDataSetChanged();
							}

							if (map != null && map.size() > 0)
								showError(map);
						}
						break;
					case "multi-select":
						String dom_name = getset.getTag(R.id.dom_name).toString();
						String function = getset.getTag(R.id.function).toString();
						String strLabel = getset.getTag(R.id.display_label).toString();
						String val_option = GetMapRecords(RecordArray, strTag);
						// The raw option keys are kept as record_id, and the display text is built
						// from the dom list.
						getset.setTag(R.id.record_id, val_option);
						Utils.MultiSelectValues vLinearMultiSelect = Utils.GetMultiSelectValueBasedOnKey(this, dom_name, val_option, function);
						DisplayMultiSelectField(getset, vLinearMultiSelect.toString(), false);
						break;
					case "multi-tag":
						strLabel = getset.getTag(R.id.display_label).toString();
						String tag_val = GetMapRecords(RecordArray, strTag);
						multiTag = new ArrayList<>();
						if (tag_val != null) {
							multiTag = Utils.getTagDetail(tag_val);
						}
						// Existing tag views are removed first so that refilling does not
						// duplicate tags.
						getset.removeAllViews();
						DisplayTag(getset, strLabel, multiTag, false);
						break;
					case "datetime":
						date_type_edt = (TextInputLayout) getset.getChildAt(0);
						TextInputLayout time_type_edt11 = (TextInputLayout) getset.getChildAt(1);
						datetime_val = GetMapRecords(RecordArray, strTag);


						if (datetime_val == null || datetime_val.equals("false") || datetime_val.equals("-1")) {
							datetime_val = "";
						}
						try {
							// The value is converted from UTC to LOGIN_TIMEZONE in
							// CRM_DATETIME_FORMAT, then reparsed with DATE_FORMAT plus " " plus
							// TIME_FORMAT. Those preferences must describe that same output. Any
							// ParseException, including an empty value, leaves both fields
							// unchanged.
							SimpleDateFormat spf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
							SimpleDateFormat tpf = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
							SimpleDateFormat dtpf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"));

							Date newDate = sourceFormat.parse(datetime_val);

							String date11;
							String time11;

							Calendar cal = Calendar.getInstance();
							cal.setTime(newDate);

							String DateTime = Utility.getDateTime(this, sourceFormat.format(cal.getTime()), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
							Date newdate = dtpf.parse(DateTime);

							cal.setTime(newdate);

							//Convert to get Date
							date11 = spf.format(cal.getTime());

							//Convert to get Time
							time11 = tpf.format(cal.getTime());

							date_type_edt.getEditText().setText(date11);
							time_type_edt11.getEditText().setText(time11);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
					case "relate":
						// Team rows hold a LinearLayout whose child 1 is the team input. Only the
						// first row, "team_set_id0", drives the rebuild.
						TextInputLayout team_field_txt = (TextInputLayout) ((LinearLayout) getset.getChildAt(0)).getChildAt(1);
						String name_team = team_field_txt.getEditText().getTag(R.id.name).toString();
						if (name_team.equals("team_set_id0")) {
							// ClearPreviousSetTeam is called before the record's teams are
							// applied.
							ClearPreviousSetTeam();
							String team_ids = GetMapRecords(RecordArray, "team_set_id");
							if (team_ids == null) {
								team_ids = "";
							}
							// The user's default team is combined with the record's team ids. The
							// first id fills the existing field and restarts mTeamCollection. Each
							// later id adds a new row.
							ArrayList<String> arrayListTeam_id = AppendDefaultTeamWithResponseTeam(myPreference.getData("USER_DEFAULT_TEAM"), team_ids);
							if (arrayListTeam_id != null && arrayListTeam_id.size() > 0) {
								for (int i1 = 0; i1 < arrayListTeam_id.size(); i1++) {
									String team_id = arrayListTeam_id.get(i1);
									if (i1 == 0) {
										team_field_txt.getEditText().setText(db.getTeamName(team_id));
										team_field_txt.getEditText().setTag(R.id.record_id, team_id);
										mTeamCollection.clear();
										mTeamCollection.add(0, team_id);
									} else {
										String name1 = team_field_txt.getEditText().getTag(R.id.table_name).toString();
										String module1 = team_field_txt.getEditText().getTag(R.id.relate_module).toString();
										String dom_name1 = team_field_txt.getEditText().getTag(R.id.dom_name).toString();
										String relate = team_field_txt.getEditText().getTag(R.id.relate).toString();
										String display_label1 = team_field_txt.getEditText().getTag(R.id.display_label).toString();

										teamCount++;
										// Names continue from teamCount. For example, at 0, two
										// extra teams become "team_set_id1" and "team_set_id2".
										String tag_Name = "team_set_id" + teamCount;
										boolean isEnabled = team_field_txt.getEditText().isEnabled();
										String fieldValue = team_id;
										createTeamField(tag_Name, name1, fieldValue, display_label1,
												viewType, module1, dom_name1, isEnabled,
												false, relate, fieldAccess);
									}
								}
							}
						}
						break;
					// Flex-relate layouts are filled by the TextInputLayout branch, so nothing is
					// set here.
					case "flex-relate":

						break;
					case "text-relationship":
						// Children are the link check box, the free-text field and the
						// related-record field, in that order.
						CheckBox cb = (CheckBox) getset.getChildAt(0);
						TextInputLayout tivType = (TextInputLayout) getset.getChildAt(1);
						TextInputLayout tiv = (TextInputLayout) getset.getChildAt(2);
						String text_Mapkey = strTag + "_name";
						String entry_id_val = GetMapRecords(RecordArray, strTag);
						String textvalue = GetMapRecords(RecordArray, text_Mapkey);
						// Text without an id is shown as free text with the box unchecked. Text
						// with an id checks the box and fills the related field, keeping the id.
						if (entry_id_val.isEmpty() && !textvalue.isEmpty()) {
							cb.setChecked(false);
							tivType.getEditText().setText(FromHtml.getText(textvalue));
						} else if (textvalue != null && !textvalue.isEmpty()) {
							if (entry_id_val != null && !entry_id_val.isEmpty()) {
								cb.setChecked(true);
								tiv.getEditText().setText(FromHtml.getText(textvalue));
								tiv.getEditText().setTag(R.id.record_id, entry_id_val);
							}
						}
						break;

				}
			}
		}
		// Field access depends on the record's assigned user, so it is applied only after every
		// field has been filled.
		RecordAssignedUserID = GetMapRecords(RecordArray, "assigned_user_id");
		FieldsAccessibility(RecordAssignedUserID);
	}

    /**
     * Activity fragment that fills the multi-email, multi-phone and multi-address rows of a form from
     * edit data, one row per usable entry.
     */

    /**
     * First reset the field's state when it already holds more than one entry, then, if a layout
     * is given, fill its rows from the matching edit list. With a null tag only the reset runs.
     */
    private void Get_MultiField_Value_From_Detail_API(String viewtype, LinearLayout tag , ArrayList<HashMap<String,Object>> arrayHashMapEmail , ArrayList<HashMap<String,Object>> arrayHashMapPhone,
                                                      ArrayList<HashMap<String, Object>> arrayHashMapLocation, ArrayList<HashMap<String, String>> ArrayList_map_Value, String from ) {

        switch (viewtype) {
            case "multi-email":
                // Only lists with more than one entry are reset. Otherwise the counter keeps its
                // old value, and later rows whose index is not above it are skipped.
                if (ArrayhashMapEmail.size() > 1) {
                    // Resetting to 0 lets every entry from index 1 up pass the "i_ > count" check
                    // in the delayed callbacks again.
                    multi_fields_count_email = 0;
                    ArrayhashMapEmail = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapEmail,Module_name,false);
                    MultiFieldSingletonUI.Companion.removePreviousView(tag, ArrayhashMapEmail, viewtype,false,Module_name);
                }
                break;

            case "multi-phone":
                if (ArrayhashMapPhone.size() > 1) {
                    multi_fields_count_phone = 0;
                    ArrayhashMapPhone = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapPhone,Module_name,false);
                    MultiFieldSingletonUI.Companion.removePreviousView(tag, ArrayhashMapPhone, viewtype,false,Module_name);
                }
                break;

            case "multi-address":
                if (ArrayhashMapAddress.size() > 1) {
                    multi_fields_count_address = 0;
                    ArrayhashMapAddress = MultiFieldSingletonUI.Companion.checkPreviousData(ArrayhashMapAddress,Module_name,false);
                    MultiFieldSingletonUI.Companion.removePreviousView(tag, ArrayhashMapAddress, viewtype,false,Module_name);
                }
                break;
        }
        // The tag must carry both R.id.name and R.id.view_type tags. toString() on a missing tag
        // throws a NullPointerException.
        if (tag != null) {

            String _key = tag.getTag(R.id.name).toString();
            // the caller's view type is still used for masking
            final String _field_viewtype = viewtype;
            // From here the switch follows the layout's own view type, not the caller's argument.
            viewtype = tag.getTag(R.id.view_type).toString();
            // The first child must be the LinearLayout that holds the row's EditText, RadioButton
            // and the two icon views.
            LinearLayout ll_inflate_multi = (LinearLayout) tag.getChildAt(0);
            EditText et_multiField = (EditText) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "Edittext");
            RadioButton rb_multi_Field = (RadioButton) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "RadioButton");
            IconicsTextView pop_menu_multi_field =(IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "POP_MENU");
            IconicsTextView ADD_Remove_view =(IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(ll_inflate_multi, "ADD_Remove_view");

            // This flag is what setEnabled receives for the text field and both icon views in
            // every branch below.
            boolean _readonly_status = GetFieldIsReadonlyOrNot(_key);
            /* Filling the multi-email, multi-phone or multi-address rows from the edit data */
            switch (viewtype) {

                case "multi-email":
                    if (ArrayhashMapEmailEdit != null) {
                        int _emailArraySize = ArrayhashMapEmailEdit.size();
                        if (_emailArraySize > 0) {
                            for (int i = 0; i < _emailArraySize; i++) {
                                final HashMap<String, Object> hashMapEmail =  ArrayhashMapEmailEdit.get(i);
                                String _email = "";
                                // String.valueOf turns a stored null into "null", which is why
                                // that text is rejected next along with the empty string.
                                if (hashMapEmail.containsKey("email_address"))
                                    _email = String.valueOf(hashMapEmail.get("email_address"));

                                String _email_id = "";
                                if (hashMapEmail.containsKey("id"))
                                    _email_id = String.valueOf(hashMapEmail.get("id"));

                                // Unusable entries are skipped, but i still advances. The counters
                                // therefore record edit-list indexes, not row counts; with valid
                                // entries 0 and 2 only, the counter ends at 2.
                                if (!_email.isEmpty() && !_email.equals("null")) {

                                    boolean _email_primary = false;
                                    if (hashMapEmail.containsKey("primary"))
                                        _email_primary = (Boolean) hashMapEmail.get("primary");

                                    String _email_at;
                                    if (hashMapEmail.containsKey("status"))
                                        _email_at = String.valueOf(hashMapEmail.get("status"));
                                    else
                                        _email_at = "notverified";

                                    // A stored null, false or empty status all become
                                    // "notverified". For example, status false yields
                                    // "notverified".
                                    if (_email_at == null || _email_at.equals("null") || _email_at.equals("false") || _email_at.isEmpty())
                                        _email_at = "notverified";

                                    String _email_verify_timestamp = "";
                                    if (hashMapEmail.containsKey("verified_at"))
                                        _email_verify_timestamp = String.valueOf(hashMapEmail.get("verified_at"));

                                    HashMap<String,Boolean> Map_of_flag = new HashMap<>();
                                    if (hashMapEmail.containsKey("invalid"))
                                        Map_of_flag.put("invalid",((Boolean) hashMapEmail.get("invalid")).booleanValue());
                                    else
                                        Map_of_flag.put("invalid",false);

                                    Map_of_flag.put("primary",_email_primary);

                                    if (hashMapEmail.containsKey("unsubscribed"))
                                        Map_of_flag.put("unsubscribed",((Boolean) hashMapEmail.get("unsubscribed")).booleanValue());
                                    else
                                        Map_of_flag.put("unsubscribed",false);


                                    // The raw value is read with the pattern yyyy-MM-dd HH:mm:ss
                                    // as UTC. The converted text goes on the view tag, while the
                                    // raw value is what createMultipleEdittextField receives.
                                    final String _email_verify_timestamp_ = Utility.getDateTime(CheckOutActivity.this,_email_verify_timestamp,"yyyy-MM-dd HH:mm:ss","CRM_DATETIME_FORMAT","UTC","LOGIN_TIMEZONE","");
                                    // Final copies are needed because the delayed lambdas can only
                                    // capture effectively final locals. Both _email and the loop
                                    // index i are reassigned.
                                    final String _email_ = _email;
                                    final String _email_verified_at_ = _email_verify_timestamp;
                                    final String _email_at_ = _email_at;
                                    final String _email_id_ = _email_id;
                                    final int i_ = i;
                                    final HashMap<String,Boolean> Map_of_flag_  = Map_of_flag;
                                    // Only a primary entry at index 0 is written into the existing
                                    // first row. A non-primary first entry, or a missing EditText,
                                    // gets a new row instead.
                                    if (i == 0) {
                                        if (_email_primary && et_multiField != null) {
                                            et_multiField.setText(_email);
                                            // The first-position state must be updated before
                                            // setText_EdiText_MultiField, which receives the
                                            // returned list.
                                            ArrayhashMapEmail = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(viewtype, ArrayhashMapEmail, ArrayhashMapEmailEdit, Map_of_flag,new HashMap<>(),Module_name,_email_id,_email_at,hashMapEmail);

                                            et_multiField.setEnabled(_readonly_status);
                                            et_multiField.setTag(R.id.email_status_verify_time, _email_verify_timestamp_);
                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(CheckOutActivity.this,et_multiField,Utils.GetFlagForEditTextMultiField(viewtype,Map_of_flag_),viewtype,_email_at_,pop_menu_multi_field,rb_multi_Field,ArrayhashMapEmail);

                                            EdittextEnableForMasking(et_multiField,_field_viewtype);

                                            pop_menu_multi_field.setEnabled(_readonly_status);
                                            ADD_Remove_view.setEnabled(_readonly_status);

                                        } else {

                                            final String finalViewtype = viewtype;
                                            // The row is created 500 ms later on the handler,
                                            // after this method has returned. The counter records
                                            // index 0 so that later entries pass the check.
                                            this.handler.postDelayed(new CheckOutFirstEmailRowRunnable(CheckOutActivity.this, _key, finalViewtype, _readonly_status, tag, Map_of_flag_, _email_, _email_id_, _email_at_, _email_verified_at_, hashMapEmail, i_), 500);
                                        }
                                    } else {

                                        final String finalViewtype = viewtype;
                                        this.handler.postDelayed(new CheckOutLaterEmailRowRunnable(CheckOutActivity.this, i_, _key, finalViewtype, _readonly_status, tag, Map_of_flag_, _email_, _email_id_, _email_at_, _email_verified_at_, hashMapEmail), 500);
                                    }
                                }
                            }
                        } else {

                            // An empty edit list clears the first row and marks entry 0 of
                            // ArrayhashMapEmail as a new record. That list must hold at least one
                            // entry, or get(0) throws.
                            if (et_multiField != null) {
                                et_multiField.setText("");
                                et_multiField.setTag(R.id.record_id, "");
                                et_multiField.setEnabled(_readonly_status);
                                pop_menu_multi_field.setEnabled(_readonly_status);
                                ADD_Remove_view.setEnabled(_readonly_status);

                                HashMap<String, Object> hashMapEmail = ArrayhashMapEmail.get(0);
                                String record_id = "CREATE_RECORD";
                                hashMapEmail.put("from",record_id);
                                ArrayhashMapEmail.set(0,hashMapEmail);
                            }
                        }
                    }
                        break;
                case "multi-phone":
                    // Same flow as the email branch, except that phones carry no status or
                    // verification time, so empty strings are passed in their place.
                    if (ArrayhashMapPhoneEdit != null) {
                        int _phoneArraySize = ArrayhashMapPhoneEdit.size();
                        if (_phoneArraySize > 0) {
                            for (int i = 0; i < _phoneArraySize; i++) {

                                final HashMap<String, Object> hashMapPhone = ArrayhashMapPhoneEdit.get(i);
                                String _primary_phone;
                                if (hashMapPhone.containsKey("phone_number")) {
                                    _primary_phone = String.valueOf(hashMapPhone.get("phone_number"));
                                } else {
                                    _primary_phone = "";
                                }

                                String _id_phone = "";
                                if (hashMapPhone.containsKey("id"))
                                    _id_phone = String.valueOf(hashMapPhone.get("id"));

                                // A stored null phone number reaches here as "null" through
                                // String.valueOf and is skipped like an empty one.
                                if (!_primary_phone.isEmpty() && !_primary_phone.equals("null")) {

                                    boolean primary = false;

                                    if (hashMapPhone.containsKey("primary"))
                                        primary = (Boolean) hashMapPhone.get("primary");

                                    HashMap<String,Boolean> Map_of_flag = new HashMap<>();
                                    if (hashMapPhone.containsKey("invalid"))
                                        Map_of_flag.put("invalid",((Boolean) hashMapPhone.get("invalid")).booleanValue());
                                    else
                                        Map_of_flag.put("invalid",false);

                                    Map_of_flag.put("primary",primary);

                                    if (hashMapPhone.containsKey("unsubscribed"))
                                        Map_of_flag.put("unsubscribed",((Boolean) hashMapPhone.get("unsubscribed")).booleanValue());
                                    else
                                        Map_of_flag.put("unsubscribed",false);


                                    final boolean primary_boolean = primary;
                                    final String id_phone = _id_phone;
                                    final String primary_phone = _primary_phone;
                                    final HashMap<String, Boolean> Map_of_flag_1 = Map_of_flag;
                                    final int i_ = i;
                                    final HashMap<String,Boolean> Map_of_flag_  = Map_of_flag;
                                    if (i == 0) {
                                        // Only a primary phone at index 0 fills the existing row.
                                        // Otherwise every entry, including index 0, becomes a
                                        // delayed new row.
                                        if (primary_boolean && et_multiField != null) {

                                            et_multiField.setText(primary_phone);
                                            ArrayhashMapPhone = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(viewtype, ArrayhashMapPhone, ArrayhashMapPhoneEdit, Map_of_flag,new HashMap<>(),Module_name,id_phone,"",hashMapPhone);

                                            et_multiField.setEnabled(_readonly_status);
                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(CheckOutActivity.this,et_multiField,Utils.GetFlagForEditTextMultiField(viewtype,Map_of_flag_),viewtype,"",pop_menu_multi_field,rb_multi_Field,ArrayhashMapPhone);

                                            EdittextEnableForMasking(et_multiField,_field_viewtype);

                                            pop_menu_multi_field.setEnabled(_readonly_status);
                                            ADD_Remove_view.setEnabled(_readonly_status);


                                        } else {

                                            final String finalViewtype1 = viewtype;
                                            this.handler.postDelayed(new CheckOutFirstPhoneRowRunnable(CheckOutActivity.this, _key, finalViewtype1, _readonly_status, tag, Map_of_flag_1, primary_phone, id_phone, hashMapPhone, i_), 500);
                                        }
                                    } else {

                                        final String finalViewtype1 = viewtype;
                                        this.handler.postDelayed(() -> {
                                            // Entries at or below the last created index are
                                            // skipped, so rows already created are not repeated.
                                            if (i_ != multi_fields_count_phone && i_ > multi_fields_count_phone) {
                                                InceDecreCountMultiSelect(finalViewtype1, ArrayhashMapPhone);
                                                createMultipleEdittextField(_key, finalViewtype1, _readonly_status, false, tag, ArrayhashMapPhone, Map_of_flag_1, primary_phone, id_phone, new HashMap<>(), "", "",Module_name,hashMapPhone);
                                                multi_fields_count_phone = i_;
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {

                            // An empty edit list clears the first row and marks ArrayhashMapPhone
                            // entry 0 as a new record. That list must not be empty.
                            if (et_multiField != null) {
                                et_multiField.setText("");
                                et_multiField.setTag(R.id.record_id, "");
                                et_multiField.setEnabled(_readonly_status);
                                pop_menu_multi_field.setEnabled(_readonly_status);
                                ADD_Remove_view.setEnabled(_readonly_status);

                                HashMap<String, Object> hashMap = ArrayhashMapPhone.get(0);
                                String record_id = "CREATE_RECORD";
                                hashMap.put("from",record_id);
                                ArrayhashMapPhone.set(0,hashMap);

                            }
                        }
                    }
                        break;
                case "multi-address":
                    // Same flow again. The row text comes from Utils.GetAddress_Combo instead of a
                    // single key, and the detail map carries the address parts.
                    if (ArrayhashMapAddressEdit != null) {
                        int _addressArraySize = ArrayhashMapAddressEdit.size();
                        if (_addressArraySize > 0) {

                            for (int i = 0; i < _addressArraySize; i++) {
                                final HashMap<String, Object> hashMap = ArrayhashMapAddressEdit.get(i);

                                String _address_type_value = Utils.GetAddress_Combo(this,ArrayhashMapAddressEdit,i,"type");
                                String _id_address = "";
                                if (hashMap.containsKey("id"))
                                    _id_address = String.valueOf(hashMap.get("id"));

                                final String _address = _address_type_value;
                                // An empty or "null" address text skips the entry. Its index is
                                // still consumed, as in the other branches.
                                if (_address.equals("") || _address.equals("null")) {
                                } else {

                                    boolean PrimaryAddress = false;
                                    if (hashMap.containsKey("primary"))
                                        PrimaryAddress = (Boolean) hashMap.get("primary");

                                    HashMap<String,String> hashMapDetail1 = new HashMap<>();
                                    HashMap<String,Boolean> flagForMulti = new HashMap<>();

                                    if (hashMap.containsKey("invalid"))
                                        flagForMulti.put("invalid",((Boolean) hashMap.get("invalid")).booleanValue());
                                    else
                                        flagForMulti.put("invalid",false);
                                    flagForMulti.put("primary",PrimaryAddress);

                                    // A missing key gives "", but a present null value becomes the
                                    // text "null" through String.valueOf.
                                    hashMapDetail1.put("type",hashMap.containsKey("type") ? String.valueOf(hashMap.get("type")) : "");
                                    hashMapDetail1.put("street",hashMap.containsKey("street") ? String.valueOf(hashMap.get("street")) : "");
                                    hashMapDetail1.put("country",hashMap.containsKey("country") ? String.valueOf(hashMap.get("country")): "");
                                    hashMapDetail1.put("state",hashMap.containsKey("state") ? String.valueOf(hashMap.get("state")) : "");
                                    hashMapDetail1.put("city",hashMap.containsKey("city") ? String.valueOf(hashMap.get("city")) : "");
                                    hashMapDetail1.put("area",hashMap.containsKey("area") ? String.valueOf(hashMap.get("area")) : "");
                                    hashMapDetail1.put("postal_code",hashMap.containsKey("postal_code") ? String.valueOf(hashMap.get("postal_code")): "");


                                    final String id_address = _id_address;
                                    final String Address = _address;
                                    final boolean primary_address = PrimaryAddress;
                                    final HashMap<String, String> hashMapDetail = hashMapDetail1;
                                    final HashMap<String,Boolean> Map_of_flag_  = flagForMulti;
                                    final int i_ = i;
                                    if (i == 0) {
                                        if (primary_address && et_multiField != null) {

                                            et_multiField.setText(Address);
                                            ArrayhashMapAddress = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap(viewtype, ArrayhashMapAddress, ArrayhashMapAddressEdit, Map_of_flag_,hashMapDetail,Module_name,id_address,"",hashMap);
                                            // Only the address branch runs InitializeArrayOfMap
                                            // after updating the first position. It runs before
                                            // the list is handed to setText_EdiText_MultiField.
                                            InitializeArrayOfMap(viewtype, ArrayhashMapAddress);
                                            et_multiField.setEnabled(_readonly_status);
                                            MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(CheckOutActivity.this,et_multiField,Utils.GetFlagForEditTextMultiField(viewtype,Map_of_flag_),viewtype,"",pop_menu_multi_field,rb_multi_Field,ArrayhashMapAddress);

                                            EdittextEnableForMasking(et_multiField,_field_viewtype);

                                            pop_menu_multi_field.setEnabled(_readonly_status);
                                            ADD_Remove_view.setEnabled(_readonly_status);
                                        } else {

                                            final String finalViewtype2 = viewtype;
                                            this.handler.postDelayed(new CheckOutFirstAddressRowRunnable(CheckOutActivity.this, _key, finalViewtype2, _readonly_status, tag, Map_of_flag_, Address, id_address, hashMapDetail, hashMap, i_), 500);
                                        }
                                    } else {

                                        final String finalViewtype2 = viewtype;
                                        this.handler.postDelayed(() -> {
                                            // Same guard as email and phone: an entry is only
                                            // created when its index is above the last created
                                            // address index.
                                            if (i_ != multi_fields_count_address && i_ > multi_fields_count_address) {
                                                InceDecreCountMultiSelect(finalViewtype2, ArrayhashMapAddress);
                                                createMultipleEdittextField(_key, finalViewtype2, _readonly_status, false, tag, ArrayhashMapAddress, Map_of_flag_, Address, id_address, hashMapDetail,"","",Module_name,hashMap);
                                                multi_fields_count_address = i_;
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {
                            // An empty edit list clears the first row and marks
                            // ArrayhashMapAddress entry 0 as a new record. get(0) throws if that
                            // list is empty.
                            if (et_multiField != null) {
                                et_multiField.setText("");

                                et_multiField.setEnabled(_readonly_status);
                                et_multiField.setTag(R.id.record_id, "");
                                pop_menu_multi_field.setEnabled(_readonly_status);
                                ADD_Remove_view.setEnabled(_readonly_status);

                                HashMap<String, Object> hashMap = ArrayhashMapAddress.get(0);
                                String record_id = "CREATE_RECORD";
                                hashMap.put("from",record_id);
                                ArrayhashMapAddress.set(0,hashMap);
                            }

                        }
                    }
                        break;
            }
        }
    }

    public void addRowForFirstAddress(String _key, String finalViewtype2, boolean _readonly_status, LinearLayout tag, HashMap<String, Boolean> Map_of_flag_, String Address, String id_address, HashMap<String, String> hashMapDetail, HashMap<String, Object> hashMap, int i_) {
        InceDecreCountMultiSelect(finalViewtype2, ArrayhashMapAddress);

        createMultipleEdittextField(_key, finalViewtype2, _readonly_status, false, tag, ArrayhashMapAddress, Map_of_flag_, Address, id_address, hashMapDetail,"","",Module_name,hashMap);
        multi_fields_count_address = i_;
    }

    public void addRowForFirstPhone(String _key, String finalViewtype1, boolean _readonly_status, LinearLayout tag, HashMap<String, Boolean> Map_of_flag_1, String primary_phone, String id_phone, HashMap<String, Object> hashMapPhone, int i_) {
        InceDecreCountMultiSelect(finalViewtype1, ArrayhashMapPhone);
        createMultipleEdittextField(_key, finalViewtype1, _readonly_status, false, tag, ArrayhashMapPhone, Map_of_flag_1, primary_phone, id_phone, new HashMap<>(), "", "",Module_name,hashMapPhone);
        multi_fields_count_phone = i_;
    }

    public void addRowForLaterEmail(int i_, String _key, String finalViewtype, boolean _readonly_status, LinearLayout tag, HashMap<String, Boolean> Map_of_flag_, String _email_, String _email_id_, String _email_at_, String _email_verified_at_, HashMap<String, Object> hashMapEmail) {

        // Rows are created in posting order, so the counter
        // only rises. The check stops an entry from being
        // added again when its index is not above the last one
        // created.
        if (i_ != multi_fields_count_email && i_ > multi_fields_count_email) {
            InceDecreCountMultiSelect(finalViewtype, ArrayhashMapEmail);
            createMultipleEdittextField(_key, finalViewtype, _readonly_status, false, tag, ArrayhashMapEmail, Map_of_flag_,
                    _email_, _email_id_, new HashMap<>(), _email_at_, _email_verified_at_,Module_name,hashMapEmail);
            multi_fields_count_email = i_;
        }
    }

    public void addRowForFirstEmail(String _key, String finalViewtype, boolean _readonly_status, LinearLayout tag, HashMap<String, Boolean> Map_of_flag_, String _email_, String _email_id_, String _email_at_, String _email_verified_at_, HashMap<String, Object> hashMapEmail, int i_) {
        InceDecreCountMultiSelect(finalViewtype, ArrayhashMapEmail);
        createMultipleEdittextField(_key, finalViewtype, _readonly_status, false, tag, ArrayhashMapEmail, Map_of_flag_,
                _email_, _email_id_, new HashMap<>(),_email_at_,_email_verified_at_,Module_name,hashMapEmail);
        multi_fields_count_email = i_;
    }
    private ArrayList<String> AppendDefaultTeamWithResponseTeam(String key, String teamList)
    {
        // A null team list is passed on as an empty string, so GetDefaultTeamList never receives
        // null from here.
        return Utils.GetDefaultTeamList(this,teamList == null ? "" : teamList);
    }


    private void getCordsAndUpdateInCRM(ArrayList<HashMap<String, String>> record_list, ArrayList<HashMap<String, Object>> address_fields_list) {

        // Each record that yields coordinates overwrites the shared GeoFence fields, so the last
        // such record in the list decides the check.
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(Module_name)) {
            for (int k = 0; k < record_list.size(); k++) {

                String latitude = "", longitude = "", radius = "";

                HashMap<String, String> hashMap = record_list.get(k);

                if (hashMap.containsKey("geofence_latitude")) {
                    latitude = hashMap.get("geofence_latitude");
                }
                if (hashMap.containsKey("geofence_longitude")) {
                    longitude = hashMap.get("geofence_longitude");
                }
                if (hashMap.containsKey("geofence_radius")) {
                    radius = hashMap.get("geofence_radius");
                }

                // A key can be present with a null value, so nulls become "" before the equals
                // calls below.
                if (latitude == null) {
                    latitude = "";
                }
                if (longitude == null) {
                    longitude = "";
                }
                if (radius == null) {
                    radius = "";
                }

                // Geocoding runs only when both coordinates are blank. If just one is blank, the
                // else branch stores it as is, and the check-out step then stops at the address
                // error.
                if (latitude.equals("") && longitude.equals("")) {
                    String address = Utils.GetAddress_Combo(CheckOutActivity.this, address_fields_list, 0, "");

                    if (address != null && !address.equals("")) {

                        LatLng latLng = GeofenceClass.Companion.getLatLongFromAddress(CheckOutActivity.this, address);

                        if (latLng != null && !latLng.equals("")) {

                            GeoFenceRecordLatitude = String.valueOf(latLng.latitude);
                            GeoFenceRecordLongitude = String.valueOf(latLng.longitude);
                            if (!radius.equals("")) {
                                GeoFenceLocRadius = radius;
                            } else {
                                GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                            }

                            // UPDATE LATITUDE AND LONGITUDE IN CRM
                            new GeofenceClass.Companion.UpdateGeoCordsInWeb(CheckOutActivity.this, Module_name, parent_id, GeoFenceRecordLatitude, GeoFenceRecordLongitude, GeoFenceLocRadius).execute();
                        }
                    }
                } else {
                    GeoFenceRecordLatitude = latitude;
                    GeoFenceRecordLongitude = longitude;
                    if (!radius.equals("")) {
                        GeoFenceLocRadius = radius;
                    } else {
                        GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                    }
                }
            }
        }
    }

    private void CheckForGeoFencingCheckOUT(String latitude, String longitude, String location_accuracy, String now_record_id, String module_name, String record_name) {
        if (myPreference.getBooleanData("IS_GEOFENCING_ENABLED") && GeofenceClass.Companion.getGeoFencingCheckInModules(this).contains(module_name)) {

            // The progress dialog is shown only while the activity is alive. Every exit path of
            // the save dismisses it.
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(this, "Please wait..", false);
            }
            // Record coordinates come from getCordsAndUpdateInCRM. If either one is blank, no
            // distance check runs: the address error is shown and nothing is saved.
            if (GeoFenceRecordLatitude != null && !GeoFenceRecordLatitude.equals("") && GeoFenceRecordLongitude != null && !GeoFenceRecordLongitude.equals("")) {
                Location currentLocation = new Location("currentLocation");
                Location recordLocation = new Location("recordLocation");
                // parseDouble throws NumberFormatException on an empty or non-numeric string.
                // latitude and longitude must already be filled in.
                currentLocation.setLatitude(Double.parseDouble(latitude));
                currentLocation.setLongitude(Double.parseDouble(longitude));
                recordLocation.setLatitude(Double.parseDouble(GeoFenceRecordLatitude));
                recordLocation.setLongitude(Double.parseDouble(GeoFenceRecordLongitude));

                double distance = currentLocation.distanceTo(recordLocation);

                // A record's own radius takes priority. The preference is the fallback.
                // parseDouble below throws if both are empty or not numeric.
                if (GeoFenceLocRadius == null || GeoFenceLocRadius.equals("")) {
                    GeoFenceLocRadius = myPreference.getData("GEOFENCING_RADIUS");
                }

                // distanceTo returns metres, so the radius is read as metres. For example, a
                // distance of 180.5 with radius "200" saves the check-out, and 250.0 counts as a
                // miss.
                if (distance <= Double.parseDouble(GeoFenceLocRadius)) {
                    // SAVE CHECKOUT DETAILS
                    saveCheckoutDetails(latitude, longitude, location_accuracy, getDateTime(), now_record_id);
                } else {
                    // Only readings outside the radius count here. On the third miss the error
                    // dialog shows. Before that, a new location fix is requested instead of
                    // saving.
                    attempts++;

                    if(attempts == 3) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            GeofenceClass.Companion.DisplayGeofenceErrorDialog(CheckOutActivity.this, Latitude, Longitude, distance, module_name, record_name);
                        }
                    } else {
                        // Fetch the location again and retry
                        airLocation.start();
                    }

                }
            } else {
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.address_error_title), getResources().getString(R.string.address_error_msg), "MESSAGE_ERROR_TYPE");
                }
            }
        } else {
            // When geofencing is off or the module is not listed, the check-out is saved with no
            // distance check.
            if (!isDestroyed()) {
                AlertDialogCustom.showProgressDialog(CheckOutActivity.this, "Please wait..", false);
            }
            saveCheckoutDetails(latitude, longitude, location_accuracy, getDateTime(), now_record_id);
        }
    }

    private void saveCheckoutDetails(String latitude, String longitude, String location_accuracy, String date_time, String now_record_id) {

        String taskName = FromHtml.getText(etRecordName.getText().toString());

        name_value_list.put("checkout_latitude", latitude);
        name_value_list.put("checkout_longitude", longitude);
        // The server gets the accuracy with a unit suffix, for example "12.0 Meters", while the
        // Intercom events log the bare value.
        name_value_list.put("checkout_accuracy", location_accuracy + " Meters");
        name_value_list.put("end_date", date_time);
        name_value_list.put("name", taskName);
        name_value_list.put("status", "Completed");
        name_value_list.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));

        // Only for Task are the parent fields merged into name_value_list. The map is then
        // emptied, so checkout_api receives an empty parent_fields in that case.
        if ("Task".equals(Module_name)) {
            if (parent_fields != null) {
                name_value_list.putAll(parent_fields);
                parent_fields.clear();
            }
        }

        // The updated record is always in module "Task". Module_name and parent_id describe the
        // parent record it belongs to.
        checkoutAPI.checkout_api(url, "Task", now_record_id, name_value_list, parent_id, Module_name, parent_fields, new CheckoutAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                Utils.ErrorHandling(CheckOutActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The status must be the JSON number 200. equals compares against an
                        // Integer, so a string "200" or a long would count as a failure and show
                        // the generic error.
                        if (!object.get("status").equals(200)) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            Utils.showAlertDialog(CheckOutActivity.this, String.valueOf(object.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            return;
                        }

                        // A response with status 200 can still carry error_message. It is treated
                        // as a failed check-out: a warning is shown, a Lat-Checkout-Error event is
                        // logged, and the local check-in rows are kept.
                        if(object.has("error_message")) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);

                            Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.warning), object.getString("error_message"), "MESSAGE_WARNING_TYPE");

                            Map<String,String> intercom_map = new HashMap<>();
                            intercom_map.put("Name", taskName);
                            intercom_map.put("ID", now_record_id);
                            intercom_map.put("error_message", object.getString("error_message"));
                            intercom_map.put("Latitude", latitude);
                            intercom_map.put("Longitude", longitude);
                            intercom_map.put("Accuracy", location_accuracy);
                            Intercom.client().logEvent("Lat-Checkout-Error", intercom_map);
                            return;
                        }
                    } catch (IllegalStateException illegal) {
                        illegal.printStackTrace();
                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        return;
                    } catch (Exception e) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                        return;
                    }

                    try {
                        AlertDialogCustom.dismissDialog(CheckOutActivity.this);

                        /// DELETE ALL RECORDS FROM CHECK IN OUT TABLE
                        db_handler.deleteRecordCheckInOut(user_id);

                        ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), "Checked Out Successfully ...");
                        // upload_file is static, so clearing it here also affects other screens
                        // that read it.
                        upload_file = "";
                        FinishActivity();

                        Map<String,String> intercom_map = new HashMap<>();
                        intercom_map.put("Name", taskName);
                        intercom_map.put("ID", now_record_id);
                        intercom_map.put("Latitude", latitude);
                        intercom_map.put("Longitude", longitude);
                        intercom_map.put("Accuracy", location_accuracy);
                        Intercom.client().logEvent("Lat-Checkout", intercom_map);

                        // Tag sync runs in the background only when at least one tag was picked.
                        if(multiTag.size() > 0) {
                            Utils.SyncDataInBackgroundServices(CheckOutActivity.this, "BACKGROUND_TAG_TERMS_SYNC", "Not_show");
                        }
                    } catch (IllegalStateException illegal) {
                        // If dismissing or finishing fails again, the nested catches keep the
                        // exception from escaping the response callback.
                        try {
                            illegal.printStackTrace();
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            FinishActivity();
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        } catch (Exception exception) {
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    } catch (Exception e) {
                        // The server has already accepted the check-out, so after logging the
                        // error the static file is still cleared and the activity is still closed.
                        try {
                            e.printStackTrace();
                            Map<String,String> intercom_map = new HashMap<>();
                            intercom_map.put("Name", taskName);
                            intercom_map.put("Error", e.getMessage());
                            intercom_map.put("Latitude", latitude);
                            intercom_map.put("Longitude", longitude);
                            intercom_map.put("Accuracy", location_accuracy);
                            Intercom.client().logEvent("Lat-Checkout-Error", intercom_map);

                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                            if (!isDestroyed()) {
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                            upload_file = "";
                            FinishActivity();
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                        } catch (Exception exception) {
                            if (!isDestroyed()) {
                                AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                                Utils.showAlertDialog(CheckOutActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    }
                } else {
                    AlertDialogCustom.dismissDialog(CheckOutActivity.this);
                    Utils.showAlertDialog(CheckOutActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }


    /*Create parent fields from field views
     * */
    private void getDetails() {
        // parent_fields and name_value_list are rebuilt on each call. CommentEmprtyFlag and
        // RichEmprtyFlag are fields and are not reset here.
        parent_fields = new HashMap<>();
        /*Set validation style*/
        setFormValidationStyle();
        HashMap<String, Object> relate_fields_main_hashmap = new HashMap<>();
        ArrayList<Boolean> multiEmailDuplicateFieldArray = new ArrayList<>(), multiEmailInValidFieldArray = new ArrayList<>();
        name_value_list = new LinkedHashMap<>();
        boolean phoneDuplicateMain = false, phoneInvalidMain = false, emailDuplicateMain = false, emailInvalidMain = false;

        ArrayList<Boolean> required_field_flag = new ArrayList<>();
        ArrayList<String> required_fields = new ArrayList<>();

        String team_set_ids = "";

        /* Reading values from EditText, TextView, Spinner, CheckBox and layout fields
         * using the view tags */
        for (View view_field : allViews) {
            // Every view in allViews must carry the tags read below, since each tag is converted
            // with toString without a null check.
            String className_view_field = Utils.getClassName(view_field.getClass());
            //gets values from edittext
            if (className_view_field.equalsIgnoreCase("EditText")) {
                EditText view = (EditText) view_field;
                String name = view.getTag(R.id.name).toString();
                String value = view.getText().toString();
                value = FromHtml.getText(value);
                value = FromHtml.saveText(value);
                parent_fields.put(name, value);
                //gets values from textview
            } else if (className_view_field.equalsIgnoreCase("TextView")) {
                TextView view = (TextView) view_field;
                String name = view.getTag(R.id.name).toString();
                String view_type = view.getTag(R.id.view_type).toString();
                // Label TextViews and multi-select TextViews are skipped, because the multi-select
                // value is read from its LinearLayout.
                if (!name.endsWith("_label") && !view_type.equals("multi-select")) {
                    String value = view.getText().toString();
                    value = FromHtml.getText(value);
                    parent_fields.put(name, value);
                }

                //gets values from spinner
            } else if (className_view_field.equalsIgnoreCase("CustomSearchableSpinner")) {
                CustomSearchableSpinner view = (CustomSearchableSpinner) view_field;
                String name = view.getTag(R.id.name).toString();
                String dom_name = view.getTag(R.id.dom_name).toString();
                // With nothing selected, string concatenation yields "null".
                String s_value = view.getSelectedItem() + "";
                // A hidden spinner always stores "". A visible one stores a value only when
                // spinnerHashmap has options for its name. The stored value is the dom key looked
                // up from the selected label.
                if (view.getVisibility() == View.VISIBLE) {
                    HashMap<String, String> hashMap = spinnerHashmap.get(name);
                    if (hashMap != null) {
                        String value = Utils.GetValueBasedOnDomKey(this, dom_name, s_value);
                        parent_fields.put(name, value);

                        if (view.isEnabled())
                            addFormValidation1(view, name, value);
                    }
                } else parent_fields.put(name, ""); //spinner default key passed as blank
                //gets values from checkbox
            } else if (className_view_field.equalsIgnoreCase("CheckBox")) {
                CheckBox view = (CheckBox) view_field;
                String name = view.getTag(R.id.name).toString();
                String value = view.isChecked() ? "1" : "0";
                parent_fields.put(name, value);

                CheckFieldIsRequiredOrNot(name, value, required_field_flag, view, required_fields);

            } else if (className_view_field.equalsIgnoreCase("TextInputLayout")) {

                TextInputLayout layout = (TextInputLayout) view_field;
                String view_type = layout.getTag(R.id.view_type).toString();
                String name = layout.getTag(R.id.name).toString();
                String value = "";
                EditText editText;

                // value stays "" when the layout has no EditText.
                if (layout.getEditText() != null) {
                    value = layout.getEditText().getText().toString();
                    value = FromHtml.getText(value);
                }

                switch (view_type) {
                    case "flex-relate":
                    case "relate":

                        String record_id = layout.getTag(R.id.record_id).toString();
                        String relate_module_name = layout.getTag(R.id.relate_module).toString();
                        String action = layout.getTag(R.id.relate).toString();
                        if (view_type.equals("flex-relate")) {
                            editText = (EditText) Utils.Flex_Field_edt_return(layout, "Record");
                            // flex_relate is written only when both a record id and a module are
                            // set. The break skips the plain relate branch.
                            if (name != null && !record_id.equals("") && !relate_module_name.isEmpty()) {
                                String relate_module = layout.getTag(R.id.relate_module).toString();
                                Map<String, Object> flexRelateMap = new LinkedHashMap<>();
                                flexRelateMap.put("moduleName", relate_module);
                                flexRelateMap.put("moduleId", record_id);
                                parent_fields.put("flex_relate", flexRelateMap);
                            }
                            break;
                        } else {
                            editText = layout.getEditText();
                            String table_name = layout.getEditText().getTag(R.id.table_name).toString();
                            // With action "default", the record id is stored directly under the
                            // field name rather than in related_modules.
                            if (action != null && !action.isEmpty() && action.equals("default")) {
                                parent_fields.put(name, record_id);
                            } else if (!record_id.isEmpty()) {
                                LinkedHashMap<String, Object> related_fields_child_hashmap = new LinkedHashMap<>();
                                related_fields_child_hashmap.put("id", record_id);
                                related_fields_child_hashmap.put("module_name", relate_module_name);
                                related_fields_child_hashmap.put("table_name", table_name);
                                related_fields_child_hashmap.put("current_module", Module_name);


                                // The first relation seen for a field name wins, and later ones
                                // with the same name are ignored. related_modules is rebuilt as a
                                // one-element list around this shared map, so the last write
                                // carries every relation collected so far.
                                if (!relate_fields_main_hashmap.containsKey(name))
                                    relate_fields_main_hashmap.put(name, related_fields_child_hashmap);


                                ArrayList<HashMap<String, Object>> array_relate_module = new ArrayList<>();
                                array_relate_module.add(relate_fields_main_hashmap);
                                parent_fields.put("related_modules", array_relate_module);
                            }

                        }
                        break;

                    default:
                        editText = layout.getEditText();

                        //Only visible fields are saved
                        if (layout.getVisibility() == View.VISIBLE) {
                            parent_fields.put(name, value);
                        }
                        break;
                }

                /*Add Form Validation*/
                if (editText.isEnabled())
                    addFormValidation(editText, name, value, view_type);
            } else if (className_view_field.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linearLayout = (LinearLayout) view_field;
                String name = linearLayout.getTag(R.id.name).toString();
                String view_type = linearLayout.getTag(R.id.view_type).toString();
                switch (view_type) {
                    case "custom-file":
                    case "file":

                        ArrayList<LinkedHashMap<String, String>> web_service_value_name = new ArrayList<>();

                        for (int countAttachment = 0; attachmentList.size() > countAttachment; countAttachment++) {
                            HashMap<String, String> attach_file = attachmentList.get(countAttachment);
                            LinkedHashMap<String, String> child = new LinkedHashMap<>();
                            child.put("filename", attach_file.get("filename"));

                            String base64 = "";
                            if (attach_file.containsKey("base64_string"))
                                base64 = attach_file.get("base64_string");

                            // A non-empty base64 payload is sent for new files. Otherwise only the
                            // fileId is sent, which refers to an existing file.
                            if (base64 != null && !base64.isEmpty()) {
                                child.put("base64_string", attach_file.get("base64_string"));
                            } else
                                child.put("fileId", attach_file.get("fileId"));

                            web_service_value_name.add(child);
                            // Attachments go into name_value_list, not parent_fields. With an
                            // empty attachmentList, the key is never written.
                            name_value_list.put(name, web_service_value_name);
                        }
                        break;
                    case "multi-phone":
                        // The table name is the module name with "checkin_checkout" appended and
                        // no separator. Example: "Call" gives "Callcheckin_checkout".
                        String selectedTableName = Module_name + "checkin_checkout";
                        HashMap<String, Boolean> MultiPhonevalidation = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this, ArrayhashMapPhone, "multi-phone", selectedTableName);
                        // A key missing from the result map counts as false.
                        phoneInvalidMain = MultiPhonevalidation.containsKey("Invalid") ? MultiPhonevalidation.get("Invalid") : false;
                        multiEmailInValidFieldArray.add(phoneInvalidMain);
                        phoneDuplicateMain = MultiPhonevalidation.containsKey("Duplicate") ? MultiPhonevalidation.get("Duplicate") : false;
                        multiEmailDuplicateFieldArray.add(phoneDuplicateMain);
                        parent_fields.put("hiddenPhone", MultiFieldSingletonUI.Companion.getMultiPhoneSaveData(ArrayhashMapPhone, false, "EDIT_RECORD"));
                        break;
                    case "multi-address":
                        String selectedTableNameAddress = Module_name + "checkin_checkout";
                        HashMap<String, Boolean> MultiAddressvalidation = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this, ArrayhashMapAddress, "multi-address", selectedTableNameAddress);
                        boolean multiAddressDuplicate = MultiAddressvalidation.containsKey("Duplicate") ? MultiAddressvalidation.get("Duplicate") : false;
                        multiEmailDuplicateFieldArray.add(multiAddressDuplicate);
                        // The same local is reused here to hold the Invalid result, after the
                        // Duplicate result was already added.
                        multiAddressDuplicate = MultiAddressvalidation.containsKey("Invalid") ? MultiAddressvalidation.get("Invalid") : false;
                        multiEmailInValidFieldArray.add(multiAddressDuplicate);
                        parent_fields.put("hiddenAddress", MultiFieldSingletonUI.Companion.getMultiAddressSaveData(ArrayhashMapAddress, false, "EDIT_RECORD"));
                        break;
                    case "multi-email":
                        String selectedTableNameEmail = Module_name + "checkin_checkout";
                        HashMap<String, Boolean> MultiEmailvalidation = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this, ArrayhashMapEmail, "multi-email", selectedTableNameEmail);
                        emailInvalidMain = MultiEmailvalidation.containsKey("Invalid") ? MultiEmailvalidation.get("Invalid") : false;
                        multiEmailInValidFieldArray.add(emailInvalidMain);
                        emailDuplicateMain = MultiEmailvalidation.containsKey("Duplicate") ? MultiEmailvalidation.get("Duplicate") : false;
                        multiEmailDuplicateFieldArray.add(emailDuplicateMain);
                        parent_fields.put("hiddenEmail", MultiFieldSingletonUI.Companion.getMultiEmailSaveData(ArrayhashMapEmail, false, "EDIT_RECORD", this));
                        break;
                    case "comment":
                        TextInputLayout CommentLayout = (TextInputLayout) linearLayout.getChildAt(0);
                        EditText editText_comment = null;
                        if (CommentLayout.getEditText() != null) {
                            editText_comment = CommentLayout.getEditText();
                            String value = editText_comment.getText().toString();
                            value = FromHtml.getText(value);
                            if (!value.isEmpty()) {
                                ArrayList<HashMap<String, String>> array_comment = new ArrayList<>();
                                HashMap<String, String> hashmap_child = new HashMap<>();
                                hashmap_child.put("description", value);
                                array_comment.add(hashmap_child);
                                parent_fields.put(name, array_comment);
                            }
                            // CommentEmprtyFlag is set only when the comment layout has an
                            // EditText. Otherwise it keeps the value from an earlier call.
                            CommentEmprtyFlag = addFormValidationView(editText_comment, name, value, view_type);
                        }
                        break;
                    case "rich-text":
                        RichEditor richEditor = (RichEditor) linearLayout.getChildAt(0);
                        String value = richEditor.getHtml();
                        // Newlines become <br /> before encoding, so line breaks survive as HTML.
                        // Base64.DEFAULT itself wraps its output with line breaks.
                        value = value.replaceAll("\n", "<br />");
                        if (!value.isEmpty()) {
                            String encodedString = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                            parent_fields.put(name, encodedString);
                        }
                        // The emptiness check runs even when nothing was stored. The returned flag
                        // blocks the save further down.
                        RichEmprtyFlag = addFormValidationView(richEditor, name, value, view_type);
                        break;
                    case "multi-select":

                        StringBuilder selectedItems = new StringBuilder();

                        // The record_id tag holds the current selection, which is converted to
                        // keys through the dom name. An empty tag stores "" and is checked as an
                        // empty required value.
                        if (!linearLayout.getTag(R.id.record_id).equals("")) {
                            String getMultiDomName = linearLayout.getTag(R.id.dom_name).toString();
                            String fun = linearLayout.getTag(R.id.function).toString();
                            selectedItems = Utils.GetMultiSelectKeyBasedOnValue(this, getMultiDomName,
                                    linearLayout.getTag(R.id.record_id).toString(), fun);
                        }

                        CheckFieldIsRequiredOrNot(name, selectedItems.toString(), required_field_flag, linearLayout, required_fields);
                        parent_fields.put(name, selectedItems.toString());
                        break;
                    case "text-relationship":
                        // Child 0 is the checkbox that chooses the mode. When checked, the related
                        // record in child 2 is used. Otherwise the free text in child 1 is used.
                        // Each pass reads the same fixed children, so repeated passes write the
                        // same entries.
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
                            if (checkBox.isChecked()) {
                                TextInputLayout textInputLayout1 = (TextInputLayout) linearLayout.getChildAt(2);
                                String table_name = textInputLayout1.getEditText().getTag(R.id.table_name).toString();
                                String moduleName = textInputLayout1.getEditText().getTag(R.id.name).toString();
                                String id = textInputLayout1.getEditText().getTag(R.id.record_id).toString();
                                String moduleType = textInputLayout1.getEditText().getTag(R.id.relate_module).toString();

                                if (!id.isEmpty()) {
                                    LinkedHashMap<String, Object> related_fields_child_hashmap = new LinkedHashMap<>();
                                    related_fields_child_hashmap.put("id", id);
                                    related_fields_child_hashmap.put("module_name", moduleType);
                                    related_fields_child_hashmap.put("table_name", table_name);
                                    related_fields_child_hashmap.put("current_module", Module_name);


                                    // Same first-wins rule as for relate fields, keyed here by the
                                    // edit text's name tag. The result shares
                                    // relate_fields_main_hashmap with them.
                                    if (!relate_fields_main_hashmap.containsKey(moduleName))
                                        relate_fields_main_hashmap.put(moduleName, related_fields_child_hashmap);


                                    ArrayList<HashMap<String, Object>> array_relate_module = new ArrayList<>();
                                    array_relate_module.add(relate_fields_main_hashmap);
                                    parent_fields.put("related_modules", array_relate_module);
                                }
                            } else {
                                TextInputLayout textInputLayout = (TextInputLayout) linearLayout.getChildAt(1);
                                String mFiledName = "";
                                if (textInputLayout.getEditText() != null) {
                                    mFiledName = textInputLayout.getEditText().getTag(R.id.name).toString();
                                }
                                String value_textview_textrelation = textInputLayout.getEditText().getText().toString();
                                value_textview_textrelation = FromHtml.getText(value_textview_textrelation);
                                if (!value_textview_textrelation.isEmpty()) {
                                    // Free text is stored under the edit text's name plus "_name".
                                    // Example: "account" becomes "account_name". Empty text stores
                                    // nothing.
                                    parent_fields.put(mFiledName + "_name", value_textview_textrelation);
                                }
                            }
                        }
                        break;

                    case "multi-tag":
                        // An empty tag list is not sent.
                        if (multiTag.size() > 0)
                            parent_fields.put(name, multiTag);
                        break;

                    default:
                        /*Team set field: the primary team id goes first*/
                        if (name.contains("team_set_id")) {
                            if (linearTeamLayout != null && linearTeamLayout.getChildCount() > 0) {

                                for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                                    String team_record_id;
                                    boolean primary = false;
                                    LinearLayout linearLayouttemp = (LinearLayout) linearTeamLayout.getChildAt(i);
                                    TextInputLayout layouttemp = (TextInputLayout) linearLayouttemp.getChildAt(1);
                                    team_record_id = layouttemp.getEditText().getTag(R.id.record_id).toString();

                                    if (layouttemp.getEditText().getTag(R.id.primary) != null) {
                                        primary = (boolean) layouttemp.getEditText().getTag(R.id.primary);
                                    }
                                    try {
                                        // A record id that looks like a JSON array is replaced by
                                        // its last element, since each pass of the inner loop
                                        // overwrites it. Example: ["x","y"] becomes "y". An empty
                                        // array "[]" parses to length 0 and is left as the literal
                                        // "[]".
                                        if (team_record_id.contains("[") && team_record_id.contains("]")) {
                                            JSONArray data = new JSONArray(team_record_id);
                                            for (int j = 0; j < data.length(); j++) {
                                                team_record_id = data.getString(j);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The primary team's id goes to the front and the others are
                                    // appended, so the primary is always first whatever its
                                    // position. Example: children A, B (primary), C give "A", then
                                    // "B,A", then "B,A,C".
                                    if (!primary) {
                                        if (!team_set_ids.equals("")) {
                                            team_set_ids = team_set_ids + "," + team_record_id;
                                        } else {
                                            team_set_ids = team_record_id;
                                        }
                                    } else {
                                        if (primary) {
                                            if (!team_set_ids.equals("")) {
                                                team_set_ids = team_record_id + "," + team_set_ids;
                                            } else {
                                                team_set_ids = team_record_id;
                                            }
                                        }
                                    }
                                    // A lone "[]" left over from an empty JSON array is treated as
                                    // no team.
                                    if (team_set_ids.equals("[]")) {
                                        team_set_ids = "";
                                    }
                                    // teamsSet is rewritten on every child, so after the loop it
                                    // holds the full joined list. If the result is still empty,
                                    // teamsSet is not written at all.
                                    if (!team_set_ids.equals(""))
                                        parent_fields.put("teamsSet", team_set_ids);
                                }
                            }
                            break;
                        }

                        String value_textview_text = "";
                        String currentDate = "", currentTime = "";
                        String field_type = "";
                        boolean date_time = false;
                        TextInputLayout textInputLayout = (TextInputLayout) linearLayout.getChildAt(0);
                        EditText editText = (EditText) textInputLayout.getEditText();
                        switch (view_type) {
                            case "date":
                                currentDate = editText.getText() + "";
                                field_type = "date";
                                break;
                            case "time":
                                currentTime = editText.getText() + "";
                                field_type = "time";
                                break;
                            case "datetime":
                                TextInputLayout textInputLayoutTime = (TextInputLayout) linearLayout.getChildAt(1);
                                currentDate = editText.getText() + "";
                                currentTime = textInputLayoutTime.getEditText().getText() + "";
                                date_time = true;
                                field_type = "";
                                break;
                        }
                        // A datetime is joined as "date time" and converted from the user's format
                        // and login timezone to UTC "yyyy-MM-dd HH:mm:ss". A date converts to
                        // "yyyy-MM-dd". Every other view type falls through to the time
                        // conversion, with an empty time for types other than "time".
                        if (date_time) {
                            value_textview_text = currentDate + " " + currentTime;
                            value_textview_text = Utility.getDateTime(this, value_textview_text, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
                        } else if (field_type.equals("date")) {
                            value_textview_text = Utility.getDate(this, currentDate, "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create");
                        } else {
                            value_textview_text = Utility.getTime(this, currentTime, "CRM_TIME_FORMAT", "HH:mm:ss", "Create");
                        }

                        // Validation is attached only when the converted value is blank.
                        if (value_textview_text.trim().equals("")) {
                            addFormValidation(editText, name, value_textview_text, view_type);
                        }
                        // Only these modules keep start and end values for the duration
                        // calculation. Every module still stores the converted value under its
                        // field name.
                        if (Module_name.equals("Meeting") || Module_name.equals("Call") || Module_name.equals("Message")) {
                            switch (name) {
                                case "start_date":
                                    parent_fields.put(name, value_textview_text);
                                    start_date = value_textview_text;
                                    break;
                                case "end_date":
                                    due_date = value_textview_text;
                                    parent_fields.put(name, value_textview_text);
                                    break;
                                default:
                                    parent_fields.put(name, value_textview_text);
                                    break;
                            }
                        } else parent_fields.put(name, value_textview_text);
                }

            }
        }


        // start_date and due_date are fields set only for Meeting, Call and Message. Duration is
        // derived only when both are set and neither is the literal "null".
        if (start_date != null && due_date != null && !start_date.equals("null") && !due_date.equals("null"))
            getHoursMinutes(start_date, due_date, parent_fields);


        /*Check Form Validation*/
        if (formValidation.validate()) {

            // Phone, address and email results share these two lists, so a single true from any of
            // them blocks the save.
            boolean invalidMultiEmail = multiEmailInValidFieldArray.contains(true);
            boolean duplicateMultiEmail = multiEmailDuplicateFieldArray.contains(true);

            /*Check Internet Connection*/
            if (Utils.isNetworkAvailable(this)) {
                if (!invalidMultiEmail) {
                    if (!duplicateMultiEmail) {
                        if (!RichEmprtyFlag && !CommentEmprtyFlag) {
                            // With no checkbox or multi-select fields, nothing is required here
                            // and the save goes ahead.
                            if (required_field_flag.size() > 0) {
                                if (required_field_flag.contains(false)) { // Alert_for_Required_fields
                                    if (!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(this);
                                        // The names of all failing required fields are joined with
                                        // commas. Example: "Status,Type" followed by the
                                        // required-fields text.
                                        String Req_fie = TextUtils.join(",", required_fields);
                                        Utils.showAlertDialog(this,
                                                getString(R.string.Required_Fields_alert),
                                                Req_fie + " "
                                                        + getString(R.string.required_fields),
                                                "MESSAGE_WARNING_TYPE");
                                    }
                                } else { // Upload_fields
                                    getLocation();
                                }
                            } else {// Upload_fields
                                getLocation();
                            }
                        } else {
                            if (!isDestroyed()) { // userDismissed_custom_alert_dialog
                                AlertDialogCustom.dismissDialog(this);
                                Utils.showAlertDialog(this,
                                        getString(R.string.Required_Fields_alert),
                                        getString(R.string.missing_required_fields),
                                        "MESSAGE_WARNING_TYPE");
                            }
                        }
                    } else {
                        /*Fields have Duplicate Records*/
                        AlertDialogCustom.dismissDialog(this); // userDismissed_custom_alert_dialog
                        Utils.showAlertDialog(this, "Alert",
                                getString(R.string.err_duplicate), "MESSAGE_WARNING_TYPE"); // User alert Fields_have_Duplicate_Records
                    }
                } else {
                    /*Invalid Field*/
                    AlertDialogCustom.dismissDialog(this); // userDismissed_custom_alert_dialog
                    Utils.showAlertDialog(this, "Alert",
                            getString(R.string.err_common), "MESSAGE_WARNING_TYPE"); // User alert Invalid Field found
                }
            } else {
                AlertDialogCustom.dismissDialog(this); // userDismissed_custom_alert_dialog
                Utils.showAlertDialog(this, getString(R.string.no_internet_title), getString(R.string.no_internet_desc), "MESSAGE_ERROR_TYPE");
            }
        } else {/*Form Validation Failed*/
            AlertDialogCustom.dismissDialog(this); // Dismiss_custom_alert_dialog
            Utils.showAlertDialog(this,
                    getString(R.string.Required_Fields_alert),
                    getString(R.string.missing_required_fields),
                    "MESSAGE_WARNING_TYPE");
        }
    }


    /**
     * Fills duration_hours and duration_minutes in asMap from two datetimes in the
     * yyyy-MM-dd HH:mm:ss pattern. For 09:00 to 10:30 the difference is 5,400,000 ms, which gives 5400 s, then 90,
     * so hours is "1" and minutes is "30".
     */
    private void getHoursMinutes(String checkIn_time, String checkOut_Time, Map<String, Object> asMap) {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        final Date dateObj1;
        final Date dateObj2;
        try {
            dateObj1 = sdf.parse(checkIn_time);
            dateObj2 = sdf.parse(checkOut_Time);

            // A time that parses to null counts as 0 ms here rather than failing.
            final long diff = (dateObj2 != null ? dateObj2.getTime() : 0) - (dateObj1 != null ? dateObj1.getTime() : 0);
            long diffSeconds = diff / 1000;
            // A checkout at or before check-in, or less than a second after it, records a zero
            // duration.
            if (diffSeconds <= 0) {
                asMap.put("duration_hours", "0");
                asMap.put("duration_minutes", "0");
                return;
            }
            // Despite its name, this holds whole minutes (seconds / 60). Leftover seconds are
            // dropped.
            final long milliseconds = diffSeconds / 60;
            final int minutes = (int) (milliseconds % 60);
            final int hours = (int) (milliseconds / 60);

            asMap.put("duration_hours", String.valueOf(hours));
            asMap.put("duration_minutes", String.valueOf(minutes));

        } catch (final ParseException e) {
            // unparsable times leave the duration unset
        }
    }

    /**
     * Returns true only when the field is required for checkin_checkout, is visible, and has no
     * value. Hidden or optional fields always pass.
     */
    private boolean addFormValidationView(View view, String fieldname, String value, String field_type) {
        boolean isEmpty = false;
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", fieldname).equals("1")) {
            if (view.getVisibility() == View.VISIBLE || view.isShown()) {
                // Focus moves to every required visible field checked, not only to empty ones.
                view.requestFocus();
                // Comment fields are judged by their EditText text and ignore the value argument.
                // Other types are judged by value alone.
                if (field_type.equals("comment")) {
                    EditText comment = (EditText) view;
                    if (comment.getText().toString().isEmpty()) {
                        isEmpty = true;
                        comment.setError(getString(R.string.err_required));
                        comment.requestFocus();
                    } else {
                        comment.setError(null);
                    }
                } else {
                    if (value == null || value.isEmpty()) {
                        isEmpty = true;
                    }
                }
            }
        }
        return isEmpty;
    }

    /**
     * Clearing first only takes the error marks off; every rule added before this call stays, and
     * this spinner's rule is added to them.
     */
    private void addFormValidation1(CustomSearchableSpinner spinner, String fieldname, String value) {
        formValidation.clear();
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", fieldname).equals("1")) {
            final CustomSearchableSpinner mSpinner = spinner;

            //create custom rule
            formValidation.addValidation(this, mSpinner.getId(), holder -> {
                if (holder.getView() != null) {
                    String value1 = ((Spinner) holder.getView()).getSelectedItem() != null ? ((Spinner) holder.getView()).getSelectedItem().toString() : "";
                    // Fails if the spinner has no selection or if value, captured when the rule
                    // was added, is null or empty.
                    if (value1.equals("") || value == null || value.equals("")) {
                        final TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                        if (errorText != null) {
                            errorText.setError(holder.getErrMsg());
                            errorText.setTextColor(Color.RED);//just to highlight that this is an error
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
                return true;
            }, holder -> {
                final TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(holder.getErrMsg());
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                }
            }, holder -> {
                final TextView errorText = (TextView) ((Spinner) holder.getView()).getSelectedView();
                if (errorText != null) {
                    errorText.setError(null);
                    errorText.setTextColor(Color.BLACK);
                }
            }, R.string.err_required);
        }
    }

    /**
     * Appends exactly one flag per call, so Flags stays parallel to the calls made. Only failing
     * required fields add their display label to msg.
     */
    private void CheckFieldIsRequiredOrNot(String key, String value, ArrayList<Boolean> Flags, View view, ArrayList<String> msg) {
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", key).equals("1")) {
            String field_type = Utils.GetModuleNameBasedOnField(CheckOutActivity.this, Module_name, key, "name", "type");
            String display_label = Utils.GetModuleNameBasedOnField(CheckOutActivity.this, Module_name, key, "name", "display_label");
            if (value == null || value.isEmpty()) {
                Flags.add(false);
                msg.add(display_label);
                view.requestFocus();
            } else if (field_type.equals("checkbox") && value.equals("0")) {
                Flags.add(false);
                msg.add(display_label);
                view.requestFocus();
            } else {
                Flags.add(true);
            }
        } else {
            Flags.add(true);
        }
    }

    public void FieldsAccessibility(String calref) {

        // Views are matched by exact simple class name. A subclass with a different name is
        // skipped, and so is any view without a fieldAccess tag.
        for (final View v : allViews) {
            String className = Utils.getClassName(v.getClass());

            if (className.equalsIgnoreCase("EditText")) {
                final EditText mView = (EditText) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("TextView")) {
                final TextView mView = (TextView) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("CustomSearchableSpinner")) {
                final CustomSearchableSpinner mView = (CustomSearchableSpinner) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("CheckBox")) {
                final CheckBox mView = (CheckBox) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("TextInputLayout")) {
                final TextInputLayout mView = (TextInputLayout) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            } else if (className.equalsIgnoreCase("LinearLayout")) {
                final LinearLayout mView = (LinearLayout) v;
                if (mView.getTag(R.id.fieldAccess) != null) {
                    if (mView.getTag(R.id.fieldAccess) != null)
                        RestrictFieldsAccess(mView, calref, mView.getTag(R.id.fieldAccess).toString());
                }
            }
        }
    }

    /**
     * Returns the value from the first map that contains key. Returns "" when no map has it.
     */
    private String GetMapRecords(ArrayList<HashMap<String, String>> multiTag, String key) {
        String value = "";
        if (multiTag.size() > 0) {
            for (int i = 0; i < multiTag.size(); i++) {
                HashMap<String, String> data = multiTag.get(i);

                if (data.containsKey(key)) {
                    value = data.get(key);
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Removes every child except the first and the last. With 5 children, indices 3, 2 and 1 are
     * removed. Going downward keeps the remaining indices valid.
     */
    private void ClearPreviousSetTeam() {
        if (linearTeamLayout != null) {
            for (int i = (linearTeamLayout.getChildCount() - 2); i > 0; i--) {
                // Each removed child must be a LinearLayout. Its own children are removed before
                // it is detached.
                for (int j = ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildCount() - 1; j >= 0; j--) {
                    ((LinearLayout) linearTeamLayout.getChildAt(i)).removeViewAt(j);
                }
                linearTeamLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Returns true when the field may be edited. It returns false only when the layout metadata
     * marks readonly as "1". A field with no metadata counts as editable.
     */
    private boolean GetFieldIsReadonlyOrNot(String key) {
        //Start To Get Read Only Values
        HashMap<String, Object> objectmap = db.getLayoutFieldType(Module_name, key, "name");
        if (objectmap.size() > 0) {
            String strreadonly = (objectmap.containsKey("readonly")) ? objectmap.get("readonly").toString() : "";
            if (!strreadonly.isEmpty() && strreadonly.equals("1")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a new ChipGroup to linearLayout: the tag chips, then an add chip, then a read-more or
     * read-less chip. Collapsed, at most two tags show. With 5 tags, 2 chips are shown and the
     * read-more text reports 3.
     */
    private void DisplayTag(LinearLayout linearLayout, String key, ArrayList<HashMap<String, String>> multiTag, boolean isReadMoreClicked) {
        int i;
        int size = multiTag.size();
        final ChipGroup cp = new ChipGroup(this);
        cp.setClipToOutline(true);

        int LengthOfChips = !isReadMoreClicked && size > 2 ? 2 : size;
        for (i = 0; i < LengthOfChips; i++) {
            final HashMap<String, String> m = multiTag.get(i);
            final String tag_name = m.get("name");
            final String tag_id = m.get("id");
            Chip chip = new Chip(this);

            int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            chip.setText(FromHtml.getText(tag_name));
            chip.setCloseIconResource(R.drawable.ic_close);
            chip.setChipStartPadding(2);
            chip.setChipEndPadding(20);
            chip.setCloseIconEndPadding(2);
            chip.setCloseIconVisible(true);
            chip.setTextSize(14);
            chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            // Removes the tag by name from the shared list, then rebuilds with the same expanded
            // state.
            chip.setOnCloseIconClickListener(new CheckOutTagCloseClickListener(CheckOutActivity.this, tag_name, multiTag, cp, linearLayout, key, isReadMoreClicked));
            cp.addView(chip);
        }
        Chip add_chip = new Chip(this);
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        add_chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        add_chip.setText(FromHtml.getText(getString(R.string.add_tag, key)));
        add_chip.setTextSize(14);
        add_chip.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        add_chip.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        add_chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        add_chip.setChipStrokeWidth(2);
        add_chip.setChipBackgroundColorResource(android.R.color.transparent);
        cp.addView(add_chip);
        add_chip.setOnClickListener(v -> {
            linearLayout.requestFocus();
            linearLayout.setFocusable(true);
            // An empty selection leaves the current tags unchanged. Otherwise the list is refilled
            // in place, so callers holding the same list see the new tags.
            TagModuleConcept.TagSelectedListPOP(this, "multi-choice", key, Module_name, parent_id, multiTag, multiTags -> {
                int size1 = multiTags.size();
                if (size1 > 0) {
                    cp.removeAllViews();
                    multiTag.clear();
                    for (int k = 0; k < size1; k++) {
                        multiTag.add(k, multiTags.get(k));
                    }
                    linearLayout.requestFocus();
                    DisplayTag(linearLayout, key, multiTag, isReadMoreClicked);
                }
            }, true, false, false);
        });

        Chip readmore_chip = new Chip(this);
        // The toggle chip is hidden whenever there are two or fewer tags, in both states.
        if (!isReadMoreClicked) {
            if (size > 2) {
                readmore_chip.setText(FromHtml.getText(getString(R.string.tag_readMore_text, size - 2)));
                readmore_chip.setVisibility(View.VISIBLE);
            } else {
                readmore_chip.setVisibility(View.GONE);
            }
        } else {
            if (size > 2) {
                readmore_chip.setVisibility(View.VISIBLE);
                readmore_chip.setText(R.string.read_less);
            } else {
                readmore_chip.setVisibility(View.GONE);
            }
        }

        readmore_chip.setTextColor(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        readmore_chip.setChipStartPadding(2);
        readmore_chip.setTextSize(14);
        readmore_chip.setChipBackgroundColorResource(android.R.color.transparent);
        cp.addView(readmore_chip);
        readmore_chip.setOnClickListener(v -> {
            final String getReadMoreText = readmore_chip.getText().toString();
            cp.removeAllViews();
            // The next state comes from the chip's own text. Text ending in the read-more string
            // expands, and any other text collapses.
            final boolean readMoreClicked = getReadMoreText.endsWith(getString(R.string.readMore));
            DisplayTag(linearLayout, key, multiTag, readMoreClicked);
        });
        // Keeps the field pointing at the list that was last displayed.
        this.multiTag = multiTag;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        linearLayout.addView(cp, layoutParams);
    }

    public void onTagCloseClick(String tag_name, ArrayList<HashMap<String, String>> multiTag, ChipGroup cp, LinearLayout linearLayout, String key, boolean isReadMoreClicked, View v) {
        multiTag.remove(TagModuleConcept.indexForTagName(tag_name, multiTag));
        cp.removeAllViews();
        DisplayTag(linearLayout, key, multiTag, isReadMoreClicked);
    }

    /**
     * Activity that builds repeatable email, phone and address rows. Each row's state is kept as a map
     * in the list for its type, so the view tree and the lists must be changed together.
     */

    /**
     * Builds one row and registers its state map. The first row is built with isadd true and gets
     * the plus button. Rows added later get the close button. improtMuliField_map must be
     * non-null, because its size is read without a check below.
     */
    private void createMultipleEdittextField(String headerName, final String viewType, final boolean value, boolean isadd,
                                             final LinearLayout mLayout, final ArrayList<HashMap<String, Object>> fieldList, HashMap<String, Boolean> valueMap,
                                             String editTextName, String editText_id_from_api, HashMap<String, String> baseAddressMap, String readStatus,
                                             String reason, String from, HashMap<String, Object> improtMuliField_map) {

        LinearLayout mView = MultiFieldSingletonUI.Companion.createMultiFieldFieldUI(this, Module_name, headerName, mLayout);

        mView.setId(SetIDonView(viewType));

        mLayout.addView(mView);
        // The container and each row carry different checkTag values so the two kinds of view can
        // be told apart.
        mLayout.setTag(R.id.checkTag, "1");
        mView.setTag(R.id.checkTag, "2");

        // Only the first row attaches mLayout to layout1. Later rows pass false, because adding a
        // view that already has a parent throws IllegalStateException.
        if (isadd) {
            allViews.add(mLayout);
            layout1.addView(mLayout);
        }

        // Imported entries are copied in first, so any extra keys travel with the row. The keys
        // set at the end of this method overwrite imported ones with the same name.
        HashMap<String, Object> hashMap = new HashMap<>();
        if (improtMuliField_map != null && improtMuliField_map.size() > 0) {
            for (Map.Entry<String, Object> item : improtMuliField_map.entrySet()) {
                hashMap.put(item.getKey(), item.getValue());
            }
        }
        String editText_id_init = editText_id_from_api;
        String readStatus_init = readStatus;

        // When a non-empty imported map is given, its id and status replace the API arguments. A
        // key missing from it gives an empty string; the argument is not kept.
        if (improtMuliField_map.size() > 0) {
            if (improtMuliField_map.containsKey("id")) {
                editText_id_init = String.valueOf(improtMuliField_map.get("id"));
            } else {
                editText_id_init = "";
            }

            if (improtMuliField_map.containsKey("status")) {
                readStatus_init = String.valueOf(improtMuliField_map.get("status"));
            } else {
                readStatus_init = "";
            }
        }

        addressHashMap = new HashMap<>();
        final EditText mEdt = mView.findViewById(R.id.edt);

        mEdt.setTag(R.id.email_status, readStatus_init);
        mEdt.setTag(R.id.record_id, editText_id_init);

        final EditText finalMEdt1 = mEdt;
        mEdt.setTextSize(17);

        mEdt.setEnabled(value);

        // Listeners below look rows up by getId() of the row, edit text, plus view or menu view.
        // Each id must match this row's index in the list.
        mEdt.setId(SetIDonView(viewType));

        SetColorOnEdittextPlat(mEdt);

        switch (viewType) {
            case "multi-email":
                mEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;

            case "multi-phone":
                mEdt.setInputType(InputType.TYPE_CLASS_PHONE);
                mEdt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;

            case "multi-address":
                // Address text is never typed. With TYPE_NULL and no focus, a tap goes to the
                // click listener, which opens the picker.
                mEdt.setInputType(InputType.TYPE_NULL);
                mEdt.setFocusable(false);
                break;
        }

        if (!editTextName.equals("")) {
            mEdt.setText(editTextName);
        }

        if (SetIDonView(viewType) != 0) {
            mEdt.requestFocus();
        }

        final RadioButton mRadioButton = mView.findViewById(R.id.primary_radio_btn);
        mRadioButton.setScaleX(0.8f);
        mRadioButton.setScaleY(0.8f);
        mRadioButton.setEnabled(value);
        mRadioButton.setId(SetIDonView(viewType));

        final ProgressBar progressBar = mView.findViewById(R.id.progress_bar);

        final IconicsTextView plus_text_view = mView.findViewById(R.id.add_remove_view);
        plus_text_view.setTag(R.id.view, "ADD_Remove_view");
        plus_text_view.setId(SetIDonView(viewType));
        plus_text_view.setEnabled(value);

        final IconicsTextView pop_menu_text_view = mView.findViewById(R.id.pop_menu);
        MultiFieldSingletonUI.Companion.applyTagOnView(pop_menu_text_view, readStatus_init, R.id.email_status);
        pop_menu_text_view.setTag(R.id.view, "POP_MENU");
        pop_menu_text_view.setId(SetIDonView(viewType));
        pop_menu_text_view.setEnabled(value);

        PopupMenu popupMenu = new PopupMenu(this, pop_menu_text_view);

        // Only emails that arrive with a verification reason start grey and have their
        // verification state recorded.
        if (viewType.equals("multi-email") && !reason.isEmpty()) {
            hashMap.put("Email_Status", readStatus_init);
            MultiFieldSingletonUI.Companion.edittextPlatColorChange(this, mEdt, ColorStateList.valueOf(Color.GRAY));
            if (mEdt != null)
                finalMEdt1.setTag(R.id.email_status_verify_time, reason);
            mEdt.setTag(R.id.email_status_verify_time, reason);
            InitializeArrayOfMap("multi-email", MultiFieldSingletonUI.Companion.setEmailVerifyViewData(mEdt, mEdt.getId(), readStatus_init, GetArrayListBasedOnViewType(viewType), pop_menu_text_view));
        } else {
            hashMap.put("Email_Status", "");
        }

        // A row built with isadd starts as primary. Rows added later start non-primary. The
        // primary tag is an Integer 1 or 0 here and is compared as text later.
        if (isadd) {
            plus_text_view.setText(R.string.cmd_plus);
            plus_text_view.setTextColor(ContextCompat.getColor(CheckOutActivity.this, Utils.getAttr(this, "colorPrimary")));
            plus_text_view.setTag(R.id.record_id, "add");
            mRadioButton.setChecked(true);
            mRadioButton.setTag(R.id.primary, 1);
            if (viewType.equals("multi-email")) {
                pop_menu_text_view.setTag(R.id.primary, "1");
                pop_menu_text_view.setVisibility(View.GONE);
            } else {
                pop_menu_text_view.setVisibility(View.VISIBLE);
            }
        } else {
            plus_text_view.setText(R.string.cmd_close);
            plus_text_view.setTextColor(ContextCompat.getColor(CheckOutActivity.this, Utils.getAttr(this, "colorPrimary")));
            plus_text_view.setTag(R.id.record_id, "remove");
            mRadioButton.setChecked(false);
            mRadioButton.setTag(R.id.primary, 0);

            if (viewType.equals("multi-email")) {
                pop_menu_text_view.setVisibility(View.GONE);
                pop_menu_text_view.setTag(R.id.primary, "0");
            } else {
                pop_menu_text_view.setVisibility(View.VISIBLE);
            }
        }

        final EditText finalMEdt = mEdt;
        mEdt.setOnClickListener(v -> {
            finalMEdt.requestFocus();
            finalMEdt.setFocusable(true);
            if (viewType.equals("multi-address")) {
                Intent intent = new Intent(CheckOutActivity.this, MultiSelectedAddress.class);
                intent.putExtra("FieldArray", MultiFieldSingletonUI.Companion.addressFieldMap());
                intent.putExtra("addressOfmap",
                        MultiFieldSingletonUI.Companion.getAddressOfMapForMultiSelect(finalMEdt.getId(), GetArrayListBasedOnViewType(viewType)));
                intent.putExtra("viewID", finalMEdt.getId());
                intent.putExtra("Type", "CREATE_RECORD");
                // MULTI_SELECT_ADDRESS is the request code the picker result arrives under. viewID
                // tells which row the result belongs to.
                startActivityForResult(intent, MULTI_SELECT_ADDRESS);
            }
        });

        final EditText finalMEdt5 = mEdt;
        finalMEdt5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The map is updated on every keystroke only when phone masking is on. Any
                    // failure is printed and ignored, so typing never crashes.
                    if (Utils.CheckIfMasking(CheckOutActivity.this, "MASK_PHONE_NUMBER")) {
                        Utils.UpdateMapValueBasedOnEdittext(fieldList, mEdt.getId(), viewType, s, start, CheckOutActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (viewType.equals("multi-email") && s.length() == 0) {
                    pop_menu_text_view.setVisibility(View.GONE);
                }
                // Re-checked after every edit. Once the text holds '*' under masking, the field
                // becomes read-only.
                EdittextEnableForMasking(mEdt, viewType);
            }
        });

        final EditText finalMEdt3 = mEdt;
        mEdt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                HashMap<String, Object> mMap = fieldList.get(v.getId());
                String from_class = String.valueOf(mMap.get("from"));

                String text = finalMEdt3.getText().toString().trim();

                // Created rows, imported rows and all address rows check the displayed text. Other
                // rows check the stored email_address or phone_number instead. A missing key gives
                // an empty string.
                if (from_class.contains("CREATE_RECORD") || from_class.contains("IMPORT_RECORD") || viewType.equals("multi-address")) {
                    text = text;
                } else {
                    switch (viewType) {
                        case "multi-email":
                            if (mMap.containsKey("email_address")) {
                                text = String.valueOf(mMap.get("email_address"));
                            } else {
                                text = "";
                            }
                            break;

                        case "multi-phone":
                            if (mMap.containsKey("phone_number")) {
                                text = String.valueOf(mMap.get("phone_number"));
                            } else {
                                text = "";
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (viewType.equals("multi-email")) {
                    if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                        finalMEdt3.setError(null);
                        MultiFieldSingletonUI.Companion.emailVerification(CheckOutActivity.this, finalMEdt3, GetArrayListBasedOnViewType(viewType), progressBar, pop_menu_text_view, text);
                    } else {
                        // Empty text sets no error and starts no verification.
                        if (!text.isEmpty())
                            finalMEdt3.setError(getString(R.string.valid_data));
                    }
                }
            }
        });

        plus_text_view.setOnClickListener(new CheckOutAddRemoveRowClickListener(CheckOutActivity.this, plus_text_view, viewType, headerName, value, mLayout, pop_menu_text_view));

        popupMenu.setOnMenuItemClickListener(item -> {
            pop_menu_text_view.setTag(R.id.email_status, item.getTitle());
            // Matched against the literal title, so the menu text must read exactly this for
            // force-valid to apply.
            if (item.getTitle().equals("Click to Force Valid")) {
                InitializeArrayOfMap("multi-email", MultiFieldSingletonUI.Companion.setEmailVerifyViewData(finalMEdt5, finalMEdt5.getId(), "forcevalid", GetArrayListBasedOnViewType(viewType), pop_menu_text_view));
            }
            return true;
        });

        pop_menu_text_view.setOnClickListener(new CheckOutRowMenuClickListener(CheckOutActivity.this, pop_menu_text_view, mView, popupMenu, fieldList, viewType, hashMap, finalMEdt3, mLayout));

        // State is tracked in the primary tag rather than isChecked(), because clicking a checked
        // RadioButton leaves it checked.
        mRadioButton.setOnClickListener(v -> {
            if (mRadioButton.getTag(R.id.primary).toString().equals("1")) {
                mRadioButton.setTag(R.id.primary, 0);
                mRadioButton.setChecked(false);
                primaryFlag = false;
            } else {
                mRadioButton.setTag(R.id.primary, 1);
                mRadioButton.setChecked(true);
                primaryFlag = true;
            }

            // Called before this row's new primary flag is written into the list.
            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(viewType));
            HashMap<String, Boolean> update_map = new HashMap<>();
            update_map.put("primary", primaryFlag);
            InitializeArrayOfMap(mView.getTag(R.id.view_type).toString(),
                    MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(viewType), finalMEdt3, mView, update_map,
                            MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList)));
            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
        });

        // With no flags given, the row is primary only when the count is 0. Invalid and
        // unsubscribed copy the current activity fields. With a partial map, the missing flags
        // default to false.
        if (valueMap == null) {
            valueMap = new HashMap<>();
        }
        if (valueMap.size() == 0) {
            valueMap.put("primary", GeneralCountMultiField == 0);
            valueMap.put("invalid", InValidFlag);
            valueMap.put("unsubscribed", UnsubscribeFlag);
        } else {
            if (!valueMap.containsKey("primary")) {
                valueMap.put("primary", false);
            }
            if (!valueMap.containsKey("invalid")) {
                valueMap.put("invalid", false);
            }
            if (!valueMap.containsKey("unsubscribed")) {
                valueMap.put("unsubscribed", false);
            }
        }

        hashMap.put("Value", valueMap);
        hashMap.put("EditText", finalMEdt3);
        hashMap.put("Index", mView.getId());
        hashMap.put("type", viewType);
        // New rows start with Deleted set to 0.
        hashMap.put("Deleted", 0);
        hashMap.put("from", from);

        // relation_id is stored only for rows built from a non-empty imported map.
        if (improtMuliField_map != null && improtMuliField_map.size() > 0) {
            String relation_id_init;
            if (improtMuliField_map.containsKey("relation_id")) {
                relation_id_init = String.valueOf(improtMuliField_map.get("relation_id"));
            } else {
                relation_id_init = "";
            }
            hashMap.put("relation_id", relation_id_init);
        }

        if (viewType.equals("multi-address")) {
            hashMap.put("addressOfmap", baseAddressMap);
        }

        hashMap.put("edit_id", editText_id_init);
        // List.add(index, ...) shifts later rows up and throws IndexOutOfBoundsException if the id
        // is greater than the list size. Ids must therefore stay within 0..size.
        GetArrayListBasedOnViewType(viewType).add(mView.getId(), hashMap);
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
        // Applies the masking lock to prefilled text, which the text watcher does not see.
        EdittextEnableForMasking(mEdt, viewType);
        InitializeArrayOfMap(viewType, fieldList);
    }

    public void onRowMenuClick(IconicsTextView pop_menu_text_view, LinearLayout mView, PopupMenu popupMenu, ArrayList<HashMap<String, Object>> fieldList, String viewType, HashMap<String, Object> hashMap, EditText finalMEdt3, LinearLayout mLayout, View v) {
        // Emails use the popup menu. Phones and addresses use a dialog built from the row's
        // current state.
        if (pop_menu_text_view.getTag(R.id.view_type).equals("multi-email")) {
            String status = pop_menu_text_view.getTag(R.id.email_status).toString();
            MultiFieldSingletonUI.Companion.get_Only_email_pop_menuList(CheckOutActivity.this, mView.getId(), pop_menu_text_view, popupMenu, status);
            popupMenu.show();

            HashMap<String, Boolean> map1 = MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList);
            primaryFlag = map1.get("primary");

            for (Object o : map1.entrySet()) {
                Map.Entry mapElement = (Map.Entry) o;
                switch ((String) mapElement.getKey()) {
                    case "primary":
                        primaryFlag = (Boolean) mapElement.getValue();
                        MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(viewType));
                        break;

                    case "invalid":
                        InValidFlag = (Boolean) mapElement.getValue();
                        break;

                    case "unsubscribed":
                        UnsubscribeFlag = (Boolean) mapElement.getValue();
                        break;
                }
            }

            HashMap<String, Boolean> update_map = new HashMap<>();
            update_map.put("primary", primaryFlag);
            InitializeArrayOfMap(mView.getTag(R.id.view_type).toString(),
                    MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(viewType), finalMEdt3, mView, update_map,
                            MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList)));
            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);

        } else {
            ArrayList<String> pop_items = new ArrayList<>();
            MultiFieldSingletonUI.Companion.get_Phone_Address_pop_menuList(mView.getId(), GetArrayListBasedOnViewType(viewType), pop_items, v.getTag(R.id.view_type).toString());

            new AlertDialog.Builder(CheckOutActivity.this)
                    .setCancelable(false)
                    .setItems(pop_items.toArray(new String[pop_items.size()]), (dialog, which) -> {
                        String status = pop_items.get(which);
                        pop_menu_text_view.setTag(R.id.email_status, status);
                        HashMap<String, Boolean> map1 = MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList);
                        primaryFlag = map1.get("primary");

                        // InValidFlag and UnsubscribeFlag are activity fields. An item that
                        // does not touch them carries forward the last value set by any row.
                        if ("primary".equalsIgnoreCase(status)) {
                            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(viewType));
                            primaryFlag = true;
                        } else if ("invalid".equalsIgnoreCase(status)) {
                            InValidFlag = true;
                        } else if ("unsubscribed".equalsIgnoreCase(status)) {
                            UnsubscribeFlag = true;
                        } else if ("Valid".equalsIgnoreCase(status)) {
                            InValidFlag = false;
                        } else if ("Subscribed".equalsIgnoreCase(status)) {
                            UnsubscribeFlag = false;
                        }

                        HashMap<String, Boolean> update_map = new HashMap<>();
                        update_map.put("primary", primaryFlag);
                        update_map.put("invalid", InValidFlag);
                        update_map.put("unsubscribed", UnsubscribeFlag);
                        // Boolean.valueOf is true only for the text "true" in any letter case.
                        // Any other item title, such as "Primary", stores false.
                        update_map.put("status", Boolean.valueOf(status));

                        InitializeArrayOfMap(mView.getTag(R.id.view_type).toString(),
                                MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(viewType), finalMEdt3, mView, update_map,
                                        MultiFieldSingletonUI.Companion.hashMapFlagValue(mView.getId(), fieldList)));
                        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        }
    }

    public void onAddRemoveRowClick(IconicsTextView plus_text_view, String viewType, String headerName, boolean value, LinearLayout mLayout, IconicsTextView pop_menu_text_view, View v) {
        if (plus_text_view.isEnabled()) {
            if (plus_text_view.getTag(R.id.record_id).equals("add")) {
                // A new row is added only when this check returns false. The count is changed
                // before the row is built, because the primary default below reads it.
                final boolean emtyFlag = MultiFieldSingletonUI.Companion.checkAllEdittextEmptyOrNot(CheckOutActivity.this, GetArrayListBasedOnViewType(viewType), viewType);

                if (!emtyFlag) {
                    InceDecreCountMultiSelect(viewType, GetArrayListBasedOnViewType(viewType));
                    createMultipleEdittextField(headerName, viewType, value, false, mLayout, GetArrayListBasedOnViewType(viewType), new HashMap<>(), "", "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>());
                }
            } else {
                // Order matters: the row is dropped from the list, primary is re-checked, the
                // list is republished, and then the views are redrawn from it.
                MultiFieldSingletonUI.Companion.updateArrayListAfterRemove(GetArrayListBasedOnViewType(viewType), plus_text_view.getId());
                MultiFieldSingletonUI.Companion.checkPrimaryExistsOrNot(GetArrayListBasedOnViewType(viewType), plus_text_view.getId());
                InitializeArrayOfMap(viewType, GetArrayListBasedOnViewType(viewType));
                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(viewType, mLayout, GetArrayListBasedOnViewType(viewType), pop_menu_text_view);
            }
        }
    }

    /**
     * Only ever disables a field, never re-enables one. Masking is judged by a '*' anywhere in the
     * text.
     */
    private void EdittextEnableForMasking(EditText editText, String viewType) {
        if (viewType.equals("multi-phone")) {
            if (Utils.CheckIfMasking(this, "MASK_PHONE_NUMBER") && editText.getText().toString().contains("*")) {
                editText.setEnabled(false);
            }
        } else if (viewType.equals("multi-email")) {
            if (Utils.CheckIfMasking(this, "MASK_EMAIL_ADDRESS") && editText.getText().toString().contains("*")) {
                editText.setEnabled(false);
            }
        }
    }

    private ArrayList<HashMap<String, Object>> GetArrayListBasedOnViewType(String viewType) {
        switch (viewType) {
            case "multi-email":
                return ArrayhashMapEmail;

            case "multi-phone":
                return ArrayhashMapPhone;

            case "multi-address":
                return ArrayhashMapAddress;

            // An unknown type gets a fresh empty list on every call. Anything added to it is lost,
            // and adding at an index above 0 throws.
            default:
                return new ArrayList<>();
        }
    }


    /**
     * The status match ignores case. "notverified" and unknown statuses only colour the text; the
     * icon's image, visibility and tag are left as they were. A null status throws.
     */
    private String GetEmailStatusBasedColor(final String strVal, String text, @NonNull final ImageView icon) {
        String dataColorRGBCode;
        switch (strVal.toLowerCase()) {
            case "valid":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_valid)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_check_circle).colorRes(R.color.email_valid).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "forcevalid":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_Force_Valid)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_check_circle).colorRes(R.color.email_Force_Valid).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "invalid":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_Invalid)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_Invalid).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "notverified":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_notverified)));
                break;

            case "unknown":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_Unknown)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_Unknown).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;

            case "unsubscribed":
            case "dnd":
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_UnSubscribe_DND)));
                icon.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(R.color.email_UnSubscribe_DND).sizeDp(16).toBitmap());
                icon.setVisibility(View.VISIBLE);
                icon.setTag(R.id.name, strVal);
                break;
            default:
                dataColorRGBCode = getColoredSpanned(text, String.valueOf(getResources().getColor(R.color.email_notverified)));
                break;
        }
        return dataColorRGBCode;
    }

    /**
     * color is the decimal form of the ARGB int from getColor, which is negative for opaque
     * colours (for example -16711936).
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Reads the current counter for dom_name, adds one and stores it back. For any other dom_name
     * the result is 1 and no counter is stored.
     */
    private void InceDecreCountMultiSelect(String dom_name, ArrayList<HashMap<String, Object>> ArrayhashMap) {
        GeneralCountMultiField = SetIDonView(dom_name);
        GeneralCountMultiField = GeneralCountMultiField + 1;
        if ("multi-phone".equals(dom_name)) PhoneCount = GeneralCountMultiField;
        else if ("multi-address".equals(dom_name)) AddressCount = GeneralCountMultiField;
        else if ("multi-email".equals(dom_name)) EmailCount = GeneralCountMultiField;
        InitializeArrayOfMap(dom_name, ArrayhashMap);
    }

    /**
     * Returns the current counter for the three multi field names and 0 for anything else.
     */
    private int SetIDonView(String dom_name) {
        if ("multi-phone".equals(dom_name)) return PhoneCount;
        else if ("multi-address".equals(dom_name)) return AddressCount;
        else if ("multi-email".equals(dom_name)) return EmailCount;
        else return 0;
    }

    /**
     * Resets all three flags whatever the type. The list is stored by reference, so later changes
     * through either reference are shared.
     */
    private void InitializeArrayOfMap(String dom_name, ArrayList<HashMap<String, Object>> ArrayhashMap) {
        InValidFlag = false;
        primaryFlag = false;
        UnsubscribeFlag = false;
        if ("multi-phone".equals(dom_name)) ArrayhashMapPhone = ArrayhashMap;
        else if ("multi-address".equals(dom_name)) ArrayhashMapAddress = ArrayhashMap;
        else if ("multi-email".equals(dom_name)) ArrayhashMapEmail = ArrayhashMap;
    }

    /**
     * Looks up the entry whose "Index" equals index but writes the new map at list position index,
     * so an entry's Index must equal its position in the list. The list is changed in place and
     * returned; when no entry matches, an empty new list is returned and the argument is left
     * untouched. Deleted is always reset to 0.
     */
    private ArrayList<HashMap<String, Object>> MultiAddressValueUpdate(HashMap<String, String> addressOfmap, int index, ArrayList<HashMap<String, Object>> arrayOfMap) {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (int i = 0; i < arrayOfMap.size(); i++) {
            // Objects.equals boxes index to Integer, so a stored Index of any other numeric type
            // never matches.
            if (Objects.equals(arrayOfMap.get(i).get("Index"), index)) {
                hashMap.put("EditText", arrayOfMap.get(i).get("EditText"));
                hashMap.put("Value", arrayOfMap.get(i).get("Value"));
                hashMap.put("Index", arrayOfMap.get(i).get("Index"));
                hashMap.put("addressOfmap", addressOfmap);
                hashMap.put("Deleted", 0);
                arrayOfMap.set(index, hashMap);
                return arrayOfMap;
            }
        }
        return new ArrayList<>();
    }

    private void createTeamField(String nameForTeamId, String fieldName, String team_value, String display_label, String fieldType, String relateModule, String dom_name, boolean isenabled, boolean isPrimary, String relate, String fieldAccess) {
        linearTeamLayout.setTag(R.id.name, nameForTeamId);
        linearTeamLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearTeamLayout.setTag(R.id.view_type, fieldType);
        linearTeamLayout.setTag(R.id.display_label, display_label);
        ArrayList<String> defaultTeamList = Utils.GetDefaultTeamList(this, team_value);
        // When a default team list exists for team_value, its first entry replaces the given
        // value.
        if (defaultTeamList != null && defaultTeamList.size() > 0) team_value = defaultTeamList.get(0);
        EditText textField = new EditText(this);
        textField.setId(View.generateViewId());
        textField.setTag(R.id.view_type, fieldType);
        textField.setTag(R.id.name, nameForTeamId);
        textField.setTag(R.id.fieldAccess, fieldAccess);
        textField.setTag(R.id.table_name, fieldName);
        textField.setTag(R.id.display_label, display_label);
        textField.setTag(R.id.record_id, team_value);
        textField.setTag(R.id.relate_module, relateModule);
        textField.setTag(R.id.relate, relate);
        textField.setTag(R.id.dom_name, dom_name);
        textField.setClickable(true);
        textField.setEnabled(isenabled);
        // TYPE_NULL keeps the keyboard from opening; a value is chosen only through the click
        // listener that opens the picker.
        textField.setInputType(InputType.TYPE_NULL);
        // With an empty team value the field text stays blank and no team-name lookup is made.
        if (!team_value.isEmpty()) {
            String stringName = db.getTeamName(team_value);
            textField.setText(stringName);
            textField.setTag(R.id.record_id, team_value);
        }
        ImageView image = new ImageView(this);
        image.setId(View.generateViewId());
        image.setTag(R.id.name, nameForTeamId);
        image.setPadding(5, 5, 5, 5);

        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.topMargin = 15;

        RadioGroup radio = new RadioGroup(this);
        radio.setLayoutParams(llParam);
        radio.setTag(R.id.view_type, fieldType);
        // Unless fieldType is one of the three multi names, SetIDonView returns 0 and these ids
        // are 0.
        radio.setId(SetIDonView(fieldType));
        radio.setTag(R.id.name, display_label);
        RadioButton Rbtn = new RadioButton(this);
        Rbtn.setScaleX(0.8f);
        Rbtn.setScaleY(0.8f);
        Rbtn.setId(SetIDonView(fieldType));
        Rbtn.setTag(R.id.name, display_label);
        Rbtn.setChecked(false);
        radio.addView(Rbtn, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        SetColorOnEdittextPlat(textField);
        if (RequestFlagForTeamField) textField.requestFocus();
        else textField.setFocusable(false);
        TextInputLayout editLayout = new TextInputLayout(this);
        editLayout.setTag(R.id.name, nameForTeamId);
        editLayout.setTag(R.id.fieldAccess, fieldAccess);
        editLayout.setTag(R.id.display_label, display_label);
        editLayout.setTag(R.id.view_type, fieldType);
        editLayout.setId(View.generateViewId());
        TextView tvErrorMsg = new TextView(this);
        tvErrorMsg.setTextColor(getResources().getColor(R.color.gray_text));
        tvErrorMsg.setTextSize(12);
        editLayout.setTag(R.id.display_label, display_label);
        editLayout.setEnabled(isenabled);

        // Clears the primary flag on every row, then sets it on this one. This relies on
        // genratedVisibleTo and BtnPrimaryVisibleTo being index-aligned: both are appended once
        // per row and removed together.
        Rbtn.setOnClickListener(v -> {
            for (int i1 = 0; i1 < genratedVisibleTo.size(); i1++) {
                genratedVisibleTo.get(i1).getEditText().setTag(R.id.primary, false);
                BtnPrimaryVisibleTo.get(i1).setChecked(false);
            }
            textField.setTag(R.id.primary, true);
            Rbtn.setChecked(true);
        });

        // The primary row shows a plus icon that reopens the picker; other rows show a close icon
        // that removes the row.
        if (isPrimary) {
            image.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_plus).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(18).toBitmap());
            Rbtn.setChecked(true);
            Rbtn.setTag(R.id.name, "primary");
            textField.setTag(R.id.primary, true);
        } else {
            image.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(15).toBitmap());
            Rbtn.setChecked(false);
            Rbtn.setTag(R.id.name, "");
            textField.setTag(R.id.primary, false);
        }

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setTag(R.id.view_type, fieldType);
        linearLayout.setTag(R.id.name, nameForTeamId);
        linearLayout.setTag(R.id.display_label, display_label);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setId(SetIDonView(fieldType)); //coustome Id Set
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams EdittextFieldTeam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        EdittextFieldTeam.weight = 1f;
        editLayout.setLayoutParams(EdittextFieldTeam);
        editLayout.addView(textField);

        linearLayout.addView(radio);
        linearLayout.addView(editLayout);
        linearLayout.addView(image);

        BtnPrimaryVisibleTo.add(Rbtn);

        linearTeamLayout.addView(linearLayout);
        boolean firstPrimary = isPrimary && linearTeamLayout.getParent() == null;
        // The team container is attached to layout1 and recorded in allViews only once, on the
        // first primary row while it has no parent.
        if (firstPrimary) {
            layout1.addView(linearTeamLayout);
            allViews.add(linearTeamLayout);
        }
        genratedVisibleTo.add(editLayout);

        textField.setOnClickListener(new CheckOutTeamFieldClickListener(CheckOutActivity.this, textField, linearLayout, display_label, fieldType, dom_name, isenabled, relate, fieldAccess));

        if (firstPrimary) {
            // Only the first primary row, built with the form, triggers createTeams with the
            // user's stored teams.
            createTeams(textField, fieldAccess, myPreference.getData("USER_TEAMS"), display_label, relate);
        }

        // On the primary row this opens the picker. On any other row it removes that row and drops
        // its team id from mTeamCollection.
        image.setOnClickListener(new CheckOutTeamRowIconClickListener(CheckOutActivity.this, isPrimary, linearLayout, fieldName, display_label, fieldType, relateModule, dom_name, isenabled, relate, fieldAccess, image, editLayout, Rbtn));
    }

    public void onTeamFieldClick(EditText textField, LinearLayout linearLayout, String display_label, String fieldType, String dom_name, boolean isenabled, String relate, String fieldAccess, View view) {
        createMultiselectPopup(linearLayout, textField.getTag(R.id.name).toString(), display_label, fieldType, textField.getTag(R.id.relate_module).toString(), dom_name, isenabled, relate, fieldAccess);
    }

    public void onTeamRowIconClick(boolean isPrimary, LinearLayout linearLayout, String fieldName, String display_label, String fieldType, String relateModule, String dom_name, boolean isenabled, String relate, String fieldAccess, ImageView image, TextInputLayout editLayout, RadioButton Rbtn, View view) {
        if (isPrimary) {
            createMultiselectPopup(linearLayout, fieldName, display_label, fieldType, relateModule, dom_name, isenabled, relate, fieldAccess);
        } else {
            RequestFlagForTeamField = false;
            if (linearTeamLayout != null) {
                for (int i = 0; i < linearTeamLayout.getChildCount(); i++) {
                    LinearLayout childlinearlayout = (LinearLayout) linearTeamLayout.getChildAt(i);
                    // Rows are matched by their name tag, which is the nameForTeamId shared by
                    // the row and its image.
                    if (childlinearlayout.getTag(R.id.name).toString().equals(image.getTag(R.id.name).toString())) {
                        // Each row holds its children in the order radio group, input layout,
                        // image, so child 1 is the input layout and child 0 of the group is
                        // the button.
                        TextInputLayout TeamContainer = (TextInputLayout) ((LinearLayout) linearTeamLayout.getChildAt(i)).getChildAt(1);
                        // If the removed row was primary, the primary flag goes back to the
                        // row whose radio button carries the "primary" name tag. That tag is
                        // set only when a row is created as primary; later radio clicks never
                        // change it.
                        if (TeamContainer.getEditText().getTag(R.id.primary) != null && (boolean) TeamContainer.getEditText().getTag(R.id.primary)) {

                            for (int i1 = 0; i1 < linearTeamLayout.getChildCount(); i1++) {
                                LinearLayout linear = (LinearLayout) linearTeamLayout.getChildAt(i1);
                                RadioGroup radioGroup = (RadioGroup) linear.getChildAt(0);
                                TextInputLayout Input_lay = (TextInputLayout) linear.getChildAt(1);
                                RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
                                if (rb.getTag(R.id.name).equals("primary")) {
                                    Input_lay.getEditText().setTag(R.id.primary, true);
                                    rb.setChecked(true);
                                }
                            }
                        }
                        linearTeamLayout.removeView(childlinearlayout);
                        break;
                    }
                }
            }
            genratedVisibleTo.remove(editLayout);
            BtnPrimaryVisibleTo.remove(Rbtn);
            mTeamCollection.remove(editLayout.getEditText().getTag(R.id.record_id));
        }
    }

    /**
     * Builds the picker from the stored teams and pre-selects the positions whose ids are already
     * in mTeamCollection.
     */
    private void createMultiselectPopup(LinearLayout linearLayout, String fieldName, String display_label, String fieldType, String relateModule, String dom_name, boolean isenabled, String relate, String fieldAccess) {
        List<Map<String, String>> temp;
        ArrayList<MultiSelectModel> teams;
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> selectedIndex = new ArrayList<>();
        teams = new ArrayList<>();
        temp = DBDynamicForm.getInstance(this).getTeams();
        for (int i = 0; i < temp.size(); i++) {
            teams.add(new MultiSelectModel(i, temp.get(i).get("name")));
            ids.add(temp.get(i).get("id"));
        }

        for (int i = 0; i < ids.size(); i++) {
            if (mTeamCollection.contains(ids.get(i))) {
                // indexOf returns the first occurrence, which equals i unless the team list holds
                // a duplicate id.
                selectedIndex.add(ids.indexOf(ids.get(i)));
            }
        }

        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select " + display_label) //setting title for dialog
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(teams.size())
                .preSelectIDsList(selectedIndex) //List of ids that you need to be selected
                .multiSelectList(teams) // the multi select model list with ids and name
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {

                        // On a non-empty selection every existing row is dropped. teamCount is
                        // decremented once per entry in genratedVisibleTo, which brings it back to
                        // its value before those rows were added.
                        if (selectedIds.size() > 0) {
                            for (int i = 0; i < genratedVisibleTo.size(); i++) {
                                RequestFlagForTeamField = false;
                                linearTeamLayout.removeView(linearLayout);
                                linearTeamLayout.removeAllViewsInLayout();
                                allViews.remove(genratedVisibleTo.get(i));
                                teamCount--;
                            }
                        }

                        boolean primaryExists = false;

                        // The first selected team becomes the primary row and the rest are
                        // secondary. For example, with teamCount at 0 and three picks, the rows
                        // are named team_set_id1, team_set_id2 and team_set_id3.
                        if (selectedIds.size() > 0) {
                            mTeamCollection.clear();
                            for (int i = 0; i < selectedIds.size(); i++) {
                                // selectedIds are positions in the getTeams list, because each
                                // MultiSelectModel was given its loop index as id. ids maps those
                                // positions back to team ids.
                                String team_id = ids.get(selectedIds.get(i));
                                teamCount++;
                                if (primaryExists == false) {
                                    createTeamField("team_set_id" + teamCount, fieldName, team_id, display_label, fieldType, relateModule, dom_name, isenabled, true, relate, fieldAccess);
                                    primaryExists = true;
                                } else
                                    createTeamField("team_set_id" + teamCount, fieldName, team_id, display_label, fieldType, relateModule, dom_name, isenabled, false, relate, fieldAccess);

                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        multiSelectDialog.show(getSupportFragmentManager(), "multiSelectDialog");
    }

    /**
     * Builds check-out form fields at runtime into layout1, and records each added container in
     * allViews.
     */

    /**
     * Adds one team field per entry in the JSON array moduleTeamCount. The edit text must already
     * carry view_type, table_name, relate_module and dom_name tags, since each is read with
     * toString().
     */
    private void createTeams(final EditText editText, String table_name, String moduleTeamCount, String display_label, String field_access) {
        // Null, empty or "[]" means no teams, and nothing is created.
        if (moduleTeamCount != null && !moduleTeamCount.equals("") && !moduleTeamCount.equals("[]")) {
            try {

                JSONArray jsonTeamCounts = new JSONArray(moduleTeamCount);
                String view_type = editText.getTag(R.id.view_type).toString();
                String dbcolumn_name = editText.getTag(R.id.table_name).toString();
                String relate_module = editText.getTag(R.id.relate_module).toString();
                String dom_name = editText.getTag(R.id.dom_name).toString();
                // The source edit text stops taking focus once it has been expanded into team
                // fields.
                editText.setFocusable(false);
                for (int i = 0; i < jsonTeamCounts.length(); i++) {
                    String val = jsonTeamCounts.getString(i);
                    // Double quotes are stripped from each entry before it is used as the field
                    // value.
                    val = val.replace("\"", "");
                    // teamCount is a field, not a local, and it is incremented before use. Names
                    // therefore start at team_set_id1 and keep counting across calls: two calls of
                    // two entries each give team_set_id1 to team_set_id4.
                    teamCount++;
                    createTeamField("team_set_id" + teamCount, dbcolumn_name, val, display_label, view_type, relate_module, dom_name, editText.isEnabled(), false, field_access, table_name);
                }
            } catch (JSONException e) {
                // A malformed array is only logged. Team fields created before the failing entry
                // stay in the form.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a comment field: a hinted multi-line input, plus a text view holding the comment
     * icon, both inside one tagged vertical layout.
     */
    private void createCommentView(String name, String display_label, String view_type) {

        final LinearLayout newLayout = new LinearLayout(this);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        newLayout.setTag(R.id.name, name);
        newLayout.setTag(R.id.view_type, view_type);
        newLayout.setTag(R.id.display_label, display_label);
        newLayout.setPadding(1, 0, 0, 0);

        // creating editText

        final EditText edittext = new EditText(this);
        edittext.setTag(R.id.name, name);
        edittext.setTag(R.id.display_label, display_label);
        edittext.setTag(R.id.view_type, view_type);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edittext.setTextSize(16);
        edittext.setMaxLines(6);

        // text input layout
        TextInputLayout textInputLayout = new TextInputLayout(this);
        textInputLayout.setTag(R.id.name, name);
        textInputLayout.setTag(R.id.view_type, view_type);
        textInputLayout.setId(View.generateViewId());
        // Only a stored "required" value of exactly "1" marks the field as required, shown by the
        // trailing " *" on the hint.
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", name).equals("1"))
            textInputLayout.setHint(display_label + " *");
        else
            textInputLayout.setHint(display_label);
        textInputLayout.addView(edittext);
        SetColorOnEdittextPlat(edittext);

        //adding textview and setting onCLick functionality to show comments on top

        final TextView textView = new TextView(this);
        textView.setTag(R.id.name, name);
        textView.setTag(R.id.display_label, display_label);
        textView.setTag(R.id.view_type, view_type);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setBackgroundResource(R.drawable.underline_textview);
        final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.setMargins(5, 5, 6, 5);
        textView.setPadding(2, 2, 0, 5);
        textView.setLayoutParams(layout);
        textView.setTextSize(16);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_comment_plus_outline).sizeDp(28).colorRes(R.color.colorAccent), null);
        textView.setCompoundDrawablePadding(4);


        // With no text, the input is shown and the text view is hidden. With text, the reverse
        // applies and tapping the input opens the comment editor.
        if (edittext.getText().toString().isEmpty()) {
            textView.setVisibility(View.GONE);
            textInputLayout.setVisibility(View.VISIBLE);
            // This replaces the input type set above and drops the sentence-capitalisation flag.
            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            edittext.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textInputLayout.setVisibility(View.GONE);

            edittext.setOnClickListener(v -> {

                String oldValue = edittext.getText().toString();
                // The edited value from the comment editor is written back, and focus returns to
                // the field.
                Utils.CommentTypeFieldMethod(this, display_label, "Create", oldValue, name, etRecordName.getText().toString(), new ArrayList<>(), "", "", (editedValue, editedId, editedDisplayName, teas_name) -> {
                    edittext.setText(editedValue);
                    edittext.setFocusable(true);
                    edittext.requestFocus();
                });
            });
        }
        // adding view to the newly created layout

        newLayout.addView(textInputLayout);
        newLayout.addView(textView);
        // adding newly created linear layout to the dynamic linear layout

        allViews.add(newLayout);
        layout1.addView(newLayout, params);
    }


    /**
     * Builds a rich text field: the editor, a divider, a character counter, a colour picker card
     * and a formatting toolbar. The toolbar appears only while the editor has focus.
     */
    private void createRichText(String name, String view_type, boolean show_hide, String field_access) {

        LinearLayout richTextLayout = new LinearLayout(this);

        richTextLayout.setTag(R.id.name, name);
        richTextLayout.setTag(R.id.fieldAccess, field_access);
        richTextLayout.setTag(R.id.view_type, view_type);
        richTextLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.card_background));
        richTextLayout.setOrientation(LinearLayout.VERTICAL);
        richTextLayout.setPadding(6, 6, 6, 6);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        richTextLayout.setLayoutParams(linearParams);

        final CardView cardView = new CardView(this);
        LinearLayout.LayoutParams params_card = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(params_card);
        cardView.setRadius(8);
        cardView.setCardElevation(5);
        cardView.setPadding(5, 5, 5, 5);
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.addView(recyclerView);


        final LinearLayout formatterLayout = new LinearLayout(this);
        formatterLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        formatterLayout.setLayoutParams(params_layout);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        LinearLayout formatterSubLayout = new LinearLayout(this);
        formatterSubLayout.setOrientation(LinearLayout.HORIZONTAL);
        formatterSubLayout.setGravity(Gravity.CENTER_VERTICAL);
        formatterSubLayout.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params_format = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        formatterSubLayout.setLayoutParams(params_format);
        View popup = getLayoutInflater().inflate(R.layout.email_format_option_item, null);
        formatterSubLayout.addView(popup);
        horizontalScrollView.addView(formatterSubLayout);


        IconicsTextView cancelText = new IconicsTextView(this);
        cancelText.setText(R.string.cmd_close);
        cancelText.setTextSize(24);
        cancelText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        cancelText.setPadding(10, 14, 10, 0);
        cancelText.setTextColor(getResources().getColor(R.color.Black));

        cancelText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params_scroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the toolbar scroll view take the spare width, so the close icon stays at
        // the end of the row.
        params_scroll.weight = 1;
        horizontalScrollView.setLayoutParams(params_scroll);

        formatterLayout.addView(horizontalScrollView);
        formatterLayout.addView(cancelText);
        // The toolbar starts hidden. Focus on the editor shows it, and losing focus or pressing
        // close hides it together with the colour card.
        formatterLayout.setVisibility(View.GONE);
        cancelText.setOnClickListener(view -> {
            formatterLayout.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
        });

        // Rich Text Editor
        final RichEditor editor = new RichEditor(CheckOutActivity.this);
        editor.setEditorHeight(200);
        editor.setEditorFontSize(14);
        editor.setEditorFontColor(Color.BLACK);
        // show_hide decides whether the editor accepts input.
        editor.setEnabled(show_hide);
        editor.setPlaceholder("Insert text here...");
        editor.setPadding(10, 10, 0, 10);

        editor.setOnFocusChangeListener((view, b) -> {
            if (b) {
                formatterLayout.setVisibility(View.VISIBLE);
            } else {
                formatterLayout.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
            }
        });
        View setColor = popup.findViewById(R.id.view_textcolor);
        View setBackgroundColor = popup.findViewById(R.id.view_textBackgroundColor);
        // The swatches start from the colours saved under "textcolor" and "textBackgroundColor".
        setColor.setBackgroundColor(myPreference.getDataInt("textcolor"));
        int textBackgroundColor = myPreference.getDataInt("textBackgroundColor");
        // A background colour of -1 is treated as none and drawn with the view_line colour. The
        // picker callback below follows the same rule.
        if (textBackgroundColor != -1)
            setBackgroundColor.setBackgroundColor(textBackgroundColor);
        else
            setBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));


        IconicsTextView actioncolor = popup.findViewById(R.id.action_textcolor);
        actioncolor.setOnClickListener(new CheckOutTextColorClickListener(CheckOutActivity.this, cardView, recyclerView, editor, setColor));

        IconicsTextView textBackgroundColor_ = popup.findViewById(R.id.action_action_textBackgroundColor);
        textBackgroundColor_.setOnClickListener(view -> {
            cardView.setVisibility(View.VISIBLE);
            Utils.ColorPickerpop("textBackgroundColor", cardView, recyclerView, CheckOutActivity.this, color -> {
                cardView.setVisibility(View.GONE);
                editor.setTextBackgroundColor(color);
                if (color != -1)
                    setBackgroundColor.setBackgroundColor(color);
                else
                    setBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));

            });
        });
        IconicsTextView action_undo = popup.findViewById(R.id.action_undo);
        action_undo.setOnClickListener(view -> {
            // Every formatting action hides the colour card before it runs.
            cardView.setVisibility(View.GONE);
            editor.undo();
        });
        IconicsTextView action_redo = popup.findViewById(R.id.action_redo);
        action_redo.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.redo();
        });
        IconicsTextView action_bold = popup.findViewById(R.id.action_bold);
        action_bold.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setBold();
        });
        IconicsTextView action_italic = popup.findViewById(R.id.action_italic);
        action_italic.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setItalic();
        });
        // This button, action_underline, applies underline.
        IconicsTextView action_Strikethrough = popup.findViewById(R.id.action_underline);
        action_Strikethrough.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setUnderline();
        });

        IconicsTextView action_InsertBullets = popup.findViewById(R.id.action_insert_bullets);
        action_InsertBullets.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setBullets();
        });

        IconicsTextView action_InsertNumbers = popup.findViewById(R.id.action_insert_numbers);
        action_InsertNumbers.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            editor.setNumbers();
        });
        IconicsTextView action_Link = popup.findViewById(R.id.action_insert_link);
        action_Link.setOnClickListener(view -> {
            cardView.setVisibility(View.GONE);
            OpenDialog(editor);

        });

        View line = new View(CheckOutActivity.this);
        line.setBackgroundColor(getResources().getColor(R.color.view_line));
        LinearLayout.LayoutParams lineparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lineparam.setMargins(0, 20, 0, 20);
        line.setLayoutParams(lineparam);

        TextView footer = new TextView(CheckOutActivity.this);
        footer.setTextSize(14);
        footer.setText("Characters : 0 ");
        footer.setGravity(Gravity.END);
        footer.setPadding(0, 0, 20, 4);
        // Long click is turned off on the editor.
        editor.setLongClickable(false);


        editor.setOnTextChangeListener(text -> {
            // The counter shows the length of the string the editor reports on each change.
            footer.setText("Characters : " + text.length());
        });


        richTextLayout.addView(editor);
        richTextLayout.addView(line);
        richTextLayout.addView(footer);
        // Add order sets the on-screen order: editor, divider, counter, colour card, then the
        // toolbar at the bottom.
        richTextLayout.addView(cardView);
        richTextLayout.addView(formatterLayout);


        allViews.add(richTextLayout);
        layout1.addView(richTextLayout, params);
    }

    public void onTextColorClick(CardView cardView, RecyclerView recyclerView, RichEditor editor, View setColor, View view) {
        // The card is shown first so the picker can fill its recycler view. Picking a colour
        // hides it again.
        cardView.setVisibility(View.VISIBLE);
        Utils.ColorPickerpop("textcolor", cardView, recyclerView, CheckOutActivity.this, color -> {
            cardView.setVisibility(View.GONE);
            editor.setTextColor(color);
            setColor.setBackgroundColor(color);
        });
    }

    /**
     * Asks for a link and display text, then inserts the link into the given editor.
     */
    private void OpenDialog(RichEditor editor) {
        View alertLayout = LayoutInflater.from(CheckOutActivity.this).inflate(R.layout.prompt, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(CheckOutActivity.this);
        alert.setView(alertLayout);

        EditText et_display_name = alertLayout.findViewById(R.id.et_display_name);
        EditText et_link_name = alertLayout.findViewById(R.id.et_link_name);
        et_link_name.setVisibility(View.VISIBLE);
        et_display_name.setVisibility(View.VISIBLE);
        alert.setCancelable(false).setTitle("Edit Link").setPositiveButton("OK", (dialog, whichButton) -> {
            // An empty display name falls back to the link text itself.
            if (et_display_name.getText().length() == 0)
                et_display_name.setText(et_link_name.getText().toString());
            if (editor != null)
                editor.insertLink(et_link_name.getText().toString(), et_display_name.getText().toString());
        }).setNegativeButton("Cancel", (dialog, whichButton) -> {
            dialog.cancel();
            AlertDialogCustom.dismissDialog(CheckOutActivity.this);
        });


        AlertDialog alertDialog = alert.create();

        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing())
            alertDialog.show();

        // Dialog buttons exist only after show(), so OK is disabled here. It stays off until the
        // link text is valid.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        et_link_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // matches() requires the whole link text to be a web URL; a URL embedded in other
                // text does not enable OK.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(Patterns.WEB_URL.matcher(et_link_name.getText()).matches());

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Builds check-out form fields at runtime into layout1. Every field's outer view is tagged with
     * R.id.name, R.id.fieldAccess and usually R.id.view_type, then added to allViews, so
     * ValidateDependentFields can find fields by these tags.
     */

    /**
     * Adds two alternative inputs for one relate field: a typed text box (tillayout1) and a
     * read-only picker (tillayout2). The checkbox shows exactly one of them; both share the same
     * name, relate_module and table_name tags.
     */
    private void createTextRelationshipLayout(String column_name, String column_label, String view_type, boolean EDITABLE, String relate_module, String dbName, String visibility) {
        LinearLayout hiddenLayout = new LinearLayout(this);
        hiddenLayout.setOrientation(LinearLayout.VERTICAL);
        hiddenLayout.setTag(R.id.name, column_name);
        hiddenLayout.setTag(R.id.fieldAccess, visibility);
        hiddenLayout.setTag(R.id.view_type, view_type);
        hiddenLayout.setTag(R.id.relate_module, relate_module);

        CheckBox cb = new CheckBox(this);
        cb.setId(View.generateViewId());
        cb.setText(FromHtml.getText("Select Existing " + db.getModuleName(relate_module, "module_name", "module_singular")));
        cb.setTag(R.id.name, column_name);
        cb.setTag(R.id.fieldAccess, visibility);
        cb.setEnabled(EDITABLE);


        EditText existingET = new EditText(this);
        existingET.setId(View.generateViewId());

        existingET.setTag(R.id.view_type, view_type);
        existingET.setTag(R.id.name, column_name);
        existingET.setTag(R.id.fieldAccess, visibility);
        // The click listener reads this tag back with toString(), so parent_id must be non-null by
        // the time the picker is tapped.
        existingET.setTag(R.id.record_id, parent_id);
        existingET.setTag(R.id.relate_module, relate_module);
        existingET.setTag(R.id.table_name, dbName);
        existingET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        existingET.setTextSize(16);


        SetColorOnEdittextPlat(existingET);

        EditText et = new EditText(this);
        et.setId(View.generateViewId());
        et.setTag(R.id.name, column_name);
        et.setTag(R.id.fieldAccess, visibility);
        et.setTag(R.id.view_type, view_type);

        et.setTag(R.id.record_id,parent_id);
        et.setTag(R.id.relate_module, relate_module);
        et.setTag(R.id.table_name, dbName);
        // No keyboard and no focus: the only way to fill this box is the click listener, which
        // opens the records list.
        et.setInputType(InputType.TYPE_NULL);
        et.setFocusable(false);
        et.setTextSize(16);

        SetColorOnEdittextPlat(et);

        et.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10), null);


        TextInputLayout tillayout1 = new TextInputLayout(this);
        tillayout1.setId(View.generateViewId());

        tillayout1.setTag(R.id.name, column_name);
        tillayout1.setTag(R.id.fieldAccess, visibility);
        tillayout1.setTag(R.id.view_type, view_type);
        tillayout1.setTag(R.id.table_name, dbName);
        tillayout1.setTag(R.id.record_id,parent_id);
        tillayout1.setTag(R.id.relate_module, relate_module);

        // Required flags are read from the module's check-in/check-out table, e.g. Module_name
        // "Calls" reads "Callscheckin_checkout". The result is compared with equals, so it must be
        // non-null.
        String required = db.getQueryResult(Module_name+"checkin_checkout", "required", column_name);
        if (required.equals("1")) {
            tillayout1.setHint(column_label + " *");
        } else {
            tillayout1.setHint(column_label);

        }

        tillayout1.addView(existingET);
        tillayout1.setEnabled(EDITABLE);


        TextInputLayout tillayout2 = new TextInputLayout(this);
        tillayout2.setId(View.generateViewId());

        tillayout2.setTag(R.id.name, column_name);
        tillayout2.setTag(R.id.fieldAccess, visibility);
        tillayout2.setTag(R.id.table_name, dbName);
        tillayout2.setTag(R.id.record_id,parent_id);
        tillayout2.setTag(R.id.relate_module, relate_module);

        if (required.equals("1")) {
            tillayout2.setHint(column_label + " *");
        } else {
            tillayout2.setHint(column_label);

        }

        tillayout2.addView(et);
        tillayout2.setEnabled(EDITABLE);


        hiddenLayout.addView(cb);
        hiddenLayout.addView(tillayout1);
        hiddenLayout.addView(tillayout2);
        // Checked: pick an existing related record; unchecked: type a new value
        if (cb.isChecked()) {
            existingET.setVisibility(View.GONE);
            tillayout1.setVisibility(View.GONE);
            et.setVisibility(View.VISIBLE);
            tillayout2.setVisibility(View.VISIBLE);
        } else {
            et.setVisibility(View.GONE);
            tillayout2.setVisibility(View.GONE);
            existingET.setVisibility(View.VISIBLE);
            tillayout1.setVisibility(View.VISIBLE);
        }


        // Same visibility switch as above, kept in step with later toggles.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                existingET.setVisibility(View.GONE);
                tillayout1.setVisibility(View.GONE);
                et.setVisibility(View.VISIBLE);
                tillayout2.setVisibility(View.VISIBLE);
            } else {
                et.setVisibility(View.GONE);
                tillayout2.setVisibility(View.GONE);
                existingET.setVisibility(View.VISIBLE);
                tillayout1.setVisibility(View.VISIBLE);
            }
        });

        et.setOnClickListener(v -> {
            String column_name1 = et.getTag(R.id.name).toString();
            String record_id = et.getTag(R.id.record_id).toString();
            String relate_module1 = et.getTag(R.id.relate_module).toString();
            String field_text = et.getText().toString();

            Intent intent = new Intent(getApplicationContext(), RecordsListActivity.class);
            intent.putExtra("relate_module", relate_module1);
            intent.putExtra("name", column_name1);
            intent.putExtra("record_id", record_id);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE","RELATE_LIST");

            // On return, the platform delivers the result to onActivityResult with request code
            // TEXT_RELATIONSHIP_LAYOUT.
            startActivityForResult(intent, TEXT_RELATIONSHIP_LAYOUT);

        });

        allViews.add(hiddenLayout);
        layout1.addView(hiddenLayout, params);
    }

    /**
     * Adds a read-only time box with a clear button. label becomes the name tag and column_name
     * the view_type tag, as the parameters stand.
     */
    public void createTimePicker(String label, String column_name, boolean fieldvalue, String required, String type, String time1, String datetime, String visibility) {
        LinearLayout timelayout = new LinearLayout(this);
        timelayout.setOrientation(LinearLayout.HORIZONTAL);
        timelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        timelayout.setWeightSum(2);

        timelayout.setTag(R.id.name, label);
        timelayout.setTag(R.id.fieldAccess, visibility);
        timelayout.setTag(R.id.view_type, column_name);

        EditText timepicker = new EditText(this);
        timepicker.setId(View.generateViewId());
        timepicker.setFocusable(false);
        timepicker.setClickable(true);
        timepicker.setEnabled(fieldvalue);
        timepicker.setTag(R.id.name, label);
        timepicker.setTag(R.id.fieldAccess, visibility);
        timepicker.setTag(R.id.view_type, column_name);
        timepicker.setTextSize(16);

        SetColorOnEdittextPlat(timepicker);

        // Pre-fills from required, which carries the layout's default value, only when it is
        // non-null and non-empty.
        if (required != null && !required.isEmpty()) {
            timepicker.setText(Utility.getTime(this, required, "HH:mm:ss", "CRM_TIME_FORMAT", "Create"));
        }

        ImageView buttoncancel = new ImageView(this);
        buttoncancel.setId(View.generateViewId());

        buttoncancel.setTag(R.id.name, "button_cancel");
        buttoncancel.setTag(R.id.fieldAccess, visibility);
        buttoncancel.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(15).toBitmap());

        TextInputLayout tillayout1 = new TextInputLayout(this);

        tillayout1.setTag(R.id.name, label);
        tillayout1.setTag(R.id.fieldAccess, visibility);
        tillayout1.setTag(R.id.view_type, column_name);
        tillayout1.setId(View.generateViewId());
        tillayout1.setHint("Time:");
        // With weightSum 2 and weight 2f, the input takes all leftover width and the clear button
        // keeps only its own width.
        tillayout1.setLayoutParams(new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));


        timepicker.setOnClickListener(v -> {
            // Clear any validation error before the user picks a new time, so a stale message does
            // not stay under the field.
            tillayout1.setErrorEnabled(false);
            tillayout1.setError(null);
            new Utils.SelectTimeFragment(CheckOutActivity.this, timepicker, timelayout, label, type, time1, datetime).show(getSupportFragmentManager(), "TimePicker");
        });

        tillayout1.addView(timepicker);

        timelayout.addView(tillayout1);
        timelayout.addView(buttoncancel);

        // The clear button is shown only while there is text; the watcher below keeps this in sync
        // after every change.
        if (timepicker.getText().toString().trim().isEmpty()) {
            buttoncancel.setVisibility(View.GONE);
        }
        timepicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timepicker.getText().toString().trim().isEmpty()) {
                    buttoncancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (timepicker.getText().toString().trim().isEmpty()) {
                    buttoncancel.setVisibility(View.GONE);
                } else {
                    buttoncancel.setVisibility(View.VISIBLE);
                }

            }
        });
        buttoncancel.setOnClickListener(v -> {
            if (timepicker.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(CheckOutActivity.this, "No Time Selected.");
            } else {

                // Clearing asks for confirmation first; choosing no leaves the time unchanged.
                AlertDialogCustom.showConfirmationDialog(CheckOutActivity.this, "Confirmation", "Do you want to clear the selected time ?", getString(R.string.yes), getString(R.string.no), true,
                        new ClearTimeListener(CheckOutActivity.this, timepicker, buttoncancel));
            }

        });

        tillayout1.setEnabled(fieldvalue);
        allViews.add(timelayout);
        layout1.addView(timelayout, params);
    }

    /**
     * label is the field name and column_name the shown hint. required holds the field type, which
     * picks the keyboard, and is also stored as the view_type tag.
     */
    public void createTextInputLayout(String label, String column_name, String required, boolean fieldvalue, String visibility) {
        EditText et = new EditText(this);
        et.setId(View.generateViewId());
        et.setTag(R.id.name, label);
        et.setTag(R.id.fieldAccess, visibility);
        et.setTag(R.id.view_type, required);
        et.setTag(R.id.display_label, column_name);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        et.setTextSize(16);

        SetColorOnEdittextPlat(et);


        // Every branch, including default, overwrites the input type set above. A null type throws
        // here.
        switch (required) {
            case "number":
            case "currency":
            case "decimal":
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "date":
            case "time":
                et.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            case "email":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "phone":
                et.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "url":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case "address":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "password":
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "text":
                // A "text" field named postal_code gets a numeric keyboard; other text fields get
                // capitalised name input.
                if (label.equalsIgnoreCase("postal_code")) {
                    et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
                break;
            default:
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        }

        TextInputLayout tillayout = new TextInputLayout(this);
        tillayout.setTag(R.id.name, label);
        tillayout.setTag(R.id.fieldAccess, visibility);
        tillayout.setTag(R.id.view_type, required);
        tillayout.setTag(R.id.display_label, column_name);
        tillayout.setId(View.generateViewId());
        String required1 = db.getQueryResult(Module_name+"checkin_checkout", "required", label);
        if (required1.equals("1")) {
            tillayout.setHint(column_name + " *");
        } else {
            tillayout.setHint(column_name);
        }


        et.setEnabled(fieldvalue);
        tillayout.setEnabled(fieldvalue);


            tillayout.addView(et);


        allViews.add(tillayout);
        layout1.addView(tillayout, params);
    }

    /**
     * Label text shown above a field. A label like "status_label" looks up the required flag of
     * "status".
     */
    public void createTextView(String label, String column_name, String visibility) {
          TextView tv = new TextView(this);
        tv.setId(View.generateViewId());
        // replace removes every occurrence of "_label", not only a trailing one.
        String label1 = label.replace("_label", "");
        tv.setTag(R.id.view_type, "0");
        tv.setTag(R.id.display_label, column_name);
        String required = db.getQueryResult(Module_name+"checkin_checkout", "required", label1);

        if (required.equals("1")) {
            tv.setText(FromHtml.getText(column_name) + " *");
        } else {
            tv.setText(FromHtml.getText(column_name));
        }
        tv.setTag(R.id.fieldAccess, visibility);
        tv.setPadding(10, 0, 0, 0);
        tv.setTextSize(12);
        tv.setTag(R.id.name, label);
        allViews.add(tv);
        layout1.addView(tv, params);

    }
    /**
     * Here required holds the stored value, not a flag. When it is non-empty, it is converted with
     * GetkeyBasedOnDomValue and the matching list item is selected, if present.
     */
    public void CreateSearchableSpinner(String label, String column_name, List<String> getspinnerval, boolean fieldvalue, String required, String type, String dependVisible, String fieldAccess) {
        CustomSearchableSpinner spin = new CustomSearchableSpinner(this);
        spin.setId(View.generateViewId());
        spin.setTag(R.id.name, label);
        spin.setTag(R.id.fieldAccess, fieldAccess);
        spin.setTag(R.id.view_type, "select");
        spin.setTag(R.id.dom_name, type);
        // Starts as "false", so the SpinnerFieldAndValues override in the listener applies only
        // after this tag is set to "true".
        spin.setTag(R.id.parent_dependent, "false");
        spin.setTag(R.id.function, dependVisible);

        spin.setTitle("Select " + column_name);
        spin.setBackgroundResource(R.drawable.shape_line);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getspinnerval);

        spin.setAdapter(adapter);
        spin.setEnabled(fieldvalue);

        if (!required.isEmpty()) {
            // Seed the selection with the item equal to label. This holds when the stored value
            // has no matching item.
            spin.setSelection(adapter.getPosition(label));

            int i = getspinnerval.indexOf(Utils.GetkeyBasedOnDomValue(CheckOutActivity.this, type, required));
            if (i != -1) {
                String s = getspinnerval.get(i);
                selectSpinnerValue(spin, s);

            }
        } else
            spin.setSelection(adapter.getPosition(label));

        allViews.add(spin);
        layout1.addView(spin, params);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {


                // A pending value for a dependent spinner is applied once and then removed. Later
                // user picks are then not forced back to it.
                if(SpinnerFieldAndValues!=null && !SpinnerFieldAndValues.isEmpty()){
                    if(SpinnerFieldAndValues.containsKey(label)){
                        if(spin.getTag(R.id.parent_dependent).toString()!=null){
                            String is_Dependent = spin.getTag(R.id.parent_dependent).toString();
                            if(is_Dependent != null && is_Dependent.equals("true")){
                                selectSpinnerValue(spin,SpinnerFieldAndValues.get(label));
                                SpinnerFieldAndValues.remove(label);
                            }
                        }
                    }
                }
                String s=spin.getSelectedItem().toString();
                // Maps the shown item to its key and re-evaluates which dependent fields show.
                // Items with no key do nothing.
                if(s!=null && spinnerHashmap!=null && !spinnerHashmap.isEmpty() && spinnerHashmap.containsKey(label)){
                    HashMap<String, String> temp = spinnerHashmap.get(label);
                    if(temp!=null && !temp.isEmpty()){
                        String teststr = temp.get(s);
                        if(teststr!=null){
                            ValidateDependentFields.CheckDependencyOnCreate(CheckOutActivity.this,allViews,Module_name,label,teststr,RecordAssignedUserID);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }
    /**
     * Selects the item whose text equals column_name. The loop has no break, so with duplicates
     * the last match wins. With no match the selection stays as it was.
     */
    private void selectSpinnerValue(CustomSearchableSpinner spin, String column_name) {
        for (int i = 0; i < spin.getCount(); i++) {
            if (spin.getItemAtPosition(i).toString().equals(column_name)) {
                spin.setSelection(i);
            }
        }
    }

    /**
     * required is the checkbox text and column_name goes to the view_type tag. The box starts
     * unchecked.
     */
    public void createCheckBox(String label, String required, boolean fieldvalue, String column_name, String visibility) {
        CheckBox cb = new CheckBox(this);
        cb.setId(View.generateViewId());
        cb.setText(FromHtml.getText(required));
        cb.setTag(R.id.name, label);
        cb.setTag(R.id.fieldAccess, visibility);
        cb.setTag(R.id.view_type, column_name);
        cb.setEnabled(fieldvalue);
        cb.setPadding(0, 6, 0, 6);
        allViews.add(cb);
        layout1.addView(cb, params);

    }

    /**
     * column_name holds the option texts in display order. Only the group carries the tags, its
     * buttons have none, and no option starts checked.
     */
    public void createRadioGroup(String label, String required, ArrayList<String> column_name, boolean fieldvalue, String visibility) {

        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(LinearLayout.VERTICAL);
        rg.setId(View.generateViewId());
        rg.setTag(R.id.name, label);
        rg.setTag(R.id.fieldAccess, visibility);
        rg.setTag(R.id.view_type, required);
        for (int i = 0; i < column_name.size(); i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(FromHtml.getText(column_name.get(i)));

            rg.addView(rb);
        }

        rg.setEnabled(fieldvalue);
        allViews.add(rg);
        layout1.addView(rg, params);

    }


    /**
     * Builds one relate field. User relations get an autocomplete over the local user list, and
     * every other module gets a read-only input that opens a picker screen. Field metadata is kept
     * in view tags on both the input and its TextInputLayout.
     */
    public void createRelateTextInputLayout(String Name, String table_name, String Relate_id, String Label, String value, String FieldType, String Relate_Module, String dom_name, boolean isEditable, String relate, String fieldAccess) {
        if (Relate_Module.equals("User")) {
            // This count drives both the sync warning and whether users are read from the local
            // table when the cache is empty.
            int userCount = db.numberOfRows("active_user_list");

            if (userCount == 0) {
                Utils.CallSnakbarForOptimization(this, layout1, getString(R.string.sync_user_warning_msg), getString(R.string.sync_users), ContextCompat.getColor(this, R.color.red_app), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white), false);
            }
            final InstantAutoComplete atv = new InstantAutoComplete(this);
            atv.setId(View.generateViewId());
            atv.setTag(R.id.view_type, FieldType);
            atv.setTag(R.id.name, Name);
            atv.setTag(R.id.fieldAccess, fieldAccess);
            atv.setTag(R.id.table_name, table_name);
            atv.setTag(R.id.record_id, Relate_id);
            atv.setTag(R.id.display_label, Label);
            atv.setTag(R.id.relate_module, Relate_Module);
            atv.setTag(R.id.dom_name, dom_name);
            atv.setTag(R.id.relate, relate);
            atv.setFocusable(true);
            atv.setClickable(true);
            atv.setEnabled(isEditable);
            atv.setSingleLine(true);
            atv.setTextSize(16);
            atv.setHintTextColor(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            ViewCompat.setBackgroundTintList(atv, ColorStateList.valueOf(getResources().getColor(R.color.faint)));

            final TextInputLayout linearone = new TextInputLayout(this);
            linearone.setTag(R.id.name, Name);
            linearone.setTag(R.id.fieldAccess, fieldAccess);
            linearone.setTag(R.id.view_type, FieldType);

            linearone.setTag(R.id.relate, relate);
            linearone.setTag(R.id.display_label, Label);
            linearone.setTag(R.id.relate_module, Relate_Module);

            linearone.setId((View.generateViewId()));
            // Only the exact value "1" marks the field as required, which adds " *" to the hint.
            if (db.getQueryResult(Module_name + "checkin_checkout", "required", Name).equals("1")) {
                linearone.setHint(Label + " *");
            } else {
                linearone.setHint(Label);
            }

            linearone.setEnabled(isEditable);

            // allViews keeps the field containers in the same order they are added to layout1.
            allViews.add(linearone);
            layout1.addView(linearone, params);

            // The prefill below must come after this addView. getEditText() returns the child edit
            // text only once it has been added to the TextInputLayout.
            linearone.addView(atv);
            if (linearone.getEditText() != null && value != null && !value.equals("")) {
                linearone.getEditText().setText(FromHtml.getText(value));
                // The record id is copied onto both views only when a value is prefilled.
                // Otherwise the layout gets no record_id tag until a user is picked from the list.
                linearone.getEditText().setTag(R.id.record_id, Relate_id);
                linearone.setTag(R.id.record_id, Relate_id);
            }


            // Users come from the cache when present, otherwise from the local table
            ArrayList<HashMap<String, String>> list = new ArrayList<>();

            if (Cache.getInstance().getLru().get("cache_users") != null) {
                list = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
            } else if (userCount > 0) {
                list = db.getUserList(false);
                // Filling the shared cache means later User fields skip the database read while
                // the entry lasts. When the table is empty nothing is cached, so the next field
                // checks again.
                Cache.getInstance().getLru().put("cache_users", list);
            }
            ArrayList<Users> listUser = new ArrayList<>();
            // Each user row is read by the keys first_name, last_name, id and designation. A row
            // missing a key gives null for that part.
            for (int i = 0; i < list.size(); i++) {
                listUser.add(new Users(list.get(i).get("first_name"), list.get(i).get("last_name"), list.get(i).get("id"), list.get(i).get("designation")));
            }
            DynamicUserSelectionAdapter userAutoAdapter = new DynamicUserSelectionAdapter(this, listUser);
            atv.setAdapter(userAutoAdapter);

            try {
                // This copy exists because the lambda below needs an effectively final reference,
                // and list may be reassigned above.
                ArrayList<HashMap<String, String>> finalList = list;
                atv.setOnFocusChangeListener((view, b) -> {

                    // Losing focus hides the soft keyboard.
                    if (!b) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }

                    // With no users loaded, every focus change, whether gaining or losing focus,
                    // shows the notice and starts another background user sync.
                    if (finalList == null || finalList.size() <= 0) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                        Utils.SyncDataInBackgroundServices(CheckOutActivity.this,"BACKGROUND_USER_SYNC","show");
                    }
                });
                atv.setOnItemClickListener((parent, view, position, id) -> {
                    // The position is looked up through the adapter, so it refers to the visible
                    // filtered entry. The id is stored on both the input and its layout, so either
                    // view can supply the chosen user.
                    String user_id = userAutoAdapter.getItem(position).getId();
                    atv.setTag(R.id.record_id, user_id);
                    linearone.setTag(R.id.record_id, user_id);
                });
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                Utils.SyncDataInBackgroundServices(CheckOutActivity.this,"BACKGROUND_USER_SYNC","show");
            }

            // An empty user list adds a red notice inside the field. Tapping it starts the same
            // background user sync as focusing the field.
            if (list == null || list.size() <= 0) {
                String title = getString(R.string.user_data_not_sync);
                TextView textView = new TextView(this);
                textView.setTextColor(Color.RED);
                textView.setTextSize(12);

                Drawable img = Utils.setDrawableColor(this, R.drawable.ic_info_outline_black_24dp, Color.RED);
                textView.setCompoundDrawables(img, null, null, null);
                textView.setCompoundDrawablePadding(10);
                textView.setOnClickListener(view -> {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                    Utils.SyncDataInBackgroundServices(CheckOutActivity.this,"BACKGROUND_USER_SYNC","show");
                });
                textView.setText(title);
                linearone.addView(textView);
            }

        } else {

            final EditText ic_edit = new EditText(this);
            ic_edit.setId(View.generateViewId());

            ic_edit.setTag(R.id.view_type, FieldType);
            ic_edit.setTag(R.id.name, Name);
            ic_edit.setTag(R.id.fieldAccess, fieldAccess);
            ic_edit.setTag(R.id.table_name, table_name);
            ic_edit.setTag(R.id.record_id, Relate_id);
            ic_edit.setTag(R.id.display_label, Label);
            ic_edit.setTag(R.id.relate_module, Relate_Module);
            ic_edit.setTag(R.id.dom_name, dom_name);
            ic_edit.setTag(R.id.relate, relate);
            // Not focusable, so the keyboard never opens. The value can only be set through the
            // picker started on click.
            ic_edit.setFocusable(false);
            ic_edit.setClickable(true);
            ic_edit.setEnabled(isEditable);

            ic_edit.setTextSize(16);
            Drawable drawable_2 = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
            ic_edit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_2, null);
            ic_edit.setCompoundDrawablePadding(4);

            final TextInputLayout linearone = new TextInputLayout(this);
            linearone.setTag(R.id.name, Name);
            linearone.setTag(R.id.fieldAccess, fieldAccess);
            linearone.setTag(R.id.view_type, FieldType);
            linearone.setTag(R.id.view_type, FieldType);
            linearone.setTag(R.id.record_id, Relate_id);
            linearone.setTag(R.id.relate_module, Relate_Module);
            linearone.setTag(R.id.display_label, Label);
            linearone.setTag(R.id.relate, relate);

            linearone.setId((View.generateViewId()));
            if (db.getQueryResult(Module_name + "checkin_checkout", "required", Name).equals("1")) {
                linearone.setHint(Label + " *");
            } else {
                linearone.setHint(Label);
            }

            linearone.setEnabled(isEditable);

            allViews.add(linearone);
            layout1.addView(linearone, params);

            linearone.addView(ic_edit);
            // A prefilled relate value disables the whole layout, so a record already linked
            // cannot be changed from this form.
            if (linearone.getEditText() != null && value != null && !value.equals("")) {
                linearone.getEditText().setText(FromHtml.getText(value));
                linearone.setEnabled(false);
            }


            // Opens the record list (relate) or the module picker (flex-relate)
            ic_edit.setOnClickListener(v -> {

                // Tags are read when the field is clicked, not when it is built. Any record_id or
                // text set afterwards is what gets sent to the picker.
                String Tag_view_type = ic_edit.getTag(R.id.view_type).toString();
                String Tag_Name = ic_edit.getTag(R.id.name).toString();
                String Tag_RelateID = ic_edit.getTag(R.id.record_id).toString();
                String Tag_Relate_Module = ic_edit.getTag(R.id.relate_module).toString();
                String Tag_dom_name = ic_edit.getTag(R.id.dom_name).toString();
                String Tag_edit_value = ic_edit.getText().toString();

                // Field types other than relate and flex-relate open nothing on click.
                if (Tag_view_type.equals("relate")) {
                    Intent myIntent = new Intent(getApplicationContext(), RecordsListActivity.class);
                    myIntent.putExtra("relate_module", Tag_Relate_Module);
                    myIntent.putExtra("name", Tag_Name);
                    myIntent.putExtra("record_id", Tag_RelateID);
                    myIntent.putExtra("field_text", Tag_edit_value);
                    myIntent.putExtra("LIST_TYPE", "RELATE_LIST");
                    // Both pickers use request code 1, so the result handler has to tell relate
                    // and flex-relate answers apart by their extras.
                    startActivityForResult(myIntent, 1);


                } else if (Tag_view_type.equals("flex-relate")) {
                    Intent myIntent = new Intent(getApplicationContext(), DynamicModuleSelectActivity.class);
                    myIntent.putExtra("relate_module", Tag_Relate_Module);
                    myIntent.putExtra("name", Tag_Name);
                    myIntent.putExtra("record_id", Tag_RelateID);
                    myIntent.putExtra("field_text", Tag_edit_value);
                    myIntent.putExtra("LIST_TYPE", "RELATE_LIST");
                    myIntent.putExtra("dom_name", Tag_dom_name);
                    startActivityForResult(myIntent, 1);

                }
            });
        }
    }

    /**
     * Builds a file field as a card holding a title, an upload button and a list for attachments.
     */
    private void createButtonWithListView(String name, String label, String viewType, String fieldAccess) {

        final LinearLayout linerlayout = new LinearLayout(this);
        linerlayout.setOrientation(LinearLayout.VERTICAL);

        linerlayout.setTag(R.id.name, name);
        linerlayout.setTag(R.id.fieldAccess, fieldAccess);

        linerlayout.setPadding(4, 4, 4, 4);

        linerlayout.setBackground(ContextCompat.getDrawable(this, R.drawable.card_background_square));

        linerlayout.setTag(R.id.view_type, viewType);

        TextView title = new TextView(this);

        if (db.getQueryResult(Module_name + "checkin_checkout", "required", name).equals("1")) {
            title.setText(label + " *");
        } else {
            title.setText(label);
        }
        title.setTextSize(16);
        int tint_color = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        TextView uploadBtn = new TextView(this);
        // THEME_COLOR_PRIMARY is stored as a color resource id. It is passed to colorRes here and
        // to ContextCompat.getColor for the User field hint.
        Drawable imgCapture = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_upload).sizeDp(20).colorRes(tint_color);
        uploadBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCapture, null);
        uploadBtn.setCompoundDrawablePadding(8);
        uploadBtn.setPadding(12, 12, 12, 12);
        uploadBtn.setTag(R.id.view_type, viewType);
        uploadBtn.setTag(R.id.name, name);
        uploadBtn.setTag(R.id.fieldAccess, fieldAccess);
        uploadBtn.setTextSize(16);
        title.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        title.setPadding(12, 12, 10, 10);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        uploadBtn.setLayoutParams(layoutParams);
        // The margin is set after setLayoutParams on the same object, so it still applies at the
        // next layout pass.
        layoutParams.setMargins(0, 0, 6, 0);
        uploadBtn.setPadding(14, 14, 18, 14);

        LinearLayout secondRow = new LinearLayout(this);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setGravity(Gravity.CENTER_VERTICAL);
        secondRow.addView(title);
        secondRow.addView(uploadBtn);

        linerlayout.addView(secondRow);

        final LinearLayout.LayoutParams params_list = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params_list.setMargins(5, 10, 5, 10);
        // lvAttach is replaced on each call, so the activity keeps the attachment list of the last
        // file field built.
        lvAttach = new ListView(this);
        lvAttach.setId(View.generateViewId());
        lvAttach.setDivider(null);
        lvAttach.setDividerHeight(10);
        lvAttach.setPadding(2, 2, 2, 2);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linerlayout.setLayoutParams(params);
        linerlayout.setPadding(10, 10, 10, 10);
        linerlayout.addView(lvAttach);

        layout1.addView(linerlayout, params_list);

        allViews.add(linerlayout);

        // File fields remember which field is being filled, then ask for storage access
        uploadBtn.setOnClickListener(view -> {

            String Tag_view_type = uploadBtn.getTag(R.id.view_type).toString();

            if (Tag_view_type.equals("file") || Tag_view_type.equals("custom-file")) {
                // A single field is shared by every file field, so only the most recently tapped
                // one is remembered.
                notes_field_name = name;
                getReadWritePermission();
            }

        });

    }



    /**
     * Builds a date field and a time field side by side with a button that clears both after
     * confirmation. The picker fragments receive both inputs and the row.
     */
    public void createDateTimePicker(String Name, String FieldType, boolean isEditable, String Relate_id, String Label, String value, String fieldAccess) {


        LinearLayout.LayoutParams params_date = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        final LinearLayout linerlayout = new LinearLayout(this);
        linerlayout.setOrientation(LinearLayout.HORIZONTAL);
        linerlayout.setWeightSum(2);
        linerlayout.setLayoutParams(params_date);

        linerlayout.setTag(R.id.name, Name);
        linerlayout.setTag(R.id.fieldAccess, fieldAccess);
        linerlayout.setTag(R.id.view_type, FieldType);

        final EditText ic_edit = new EditText(this);
        ic_edit.setId(View.generateViewId());
        ic_edit.setFocusable(false);
        ic_edit.setClickable(true);
        ic_edit.setTag(R.id.name, Name);
        ic_edit.setTag(R.id.fieldAccess, fieldAccess);
        ic_edit.setEnabled(isEditable);
        ic_edit.setTag(R.id.view_type, FieldType);

        final TextInputLayout layout_date = new TextInputLayout(this);
        layout_date.setId((View.generateViewId()));
        layout_date.setHint("Date:");


        // AppBarLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight of 1 still
        // applies inside this horizontal row. The date and time inputs split the spare width
        // evenly under the weight sum of 2, and the clear button gets no weight.
        layout_date.setLayoutParams(new AppBarLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final EditText ic_edit_time = new EditText(this);
        ic_edit_time.setId(View.generateViewId());
        ic_edit_time.setFocusable(false);
        ic_edit_time.setClickable(true);
        ic_edit_time.setEnabled(isEditable);
        ic_edit_time.setTag(R.id.name, Name);
        ic_edit_time.setTag(R.id.fieldAccess, fieldAccess);
        ic_edit_time.setTag(R.id.view_type, FieldType);

        final TextInputLayout layout_time = new TextInputLayout(this);
        layout_time.setId((View.generateViewId()));
        layout_time.setHint("Time:");

        layout_time.setLayoutParams(new AppBarLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final ImageView button_cancel = new ImageView(this);
        button_cancel.setId(View.generateViewId());
        button_cancel.setTag(R.id.name, "button_cancel");
        button_cancel.setTag(R.id.fieldAccess, fieldAccess);
        button_cancel.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_close).colorRes(Utils.getAttr(this, "colorPrimary")).sizeDp(15).toBitmap());

        ic_edit.setOnClickListener(new CheckOutDateTimePickerClickListener(CheckOutActivity.this, layout_date, ic_edit, ic_edit_time, linerlayout, Name, FieldType, Relate_id, Label, value));
        ic_edit_time.setOnClickListener(view -> {
            layout_time.setErrorEnabled(false);
            layout_time.setError(null);

            DialogFragment newFragment = new Utils.SelectTimeFragment(this, ic_edit_time, linerlayout, Name, Module_name, Label, value);
            newFragment.show(getSupportFragmentManager(), "TimePicker");

        });
        // The clear button starts visible even when both fields are empty. The watchers only run
        // on a text change, so it is hidden no earlier than the first edit that leaves a field
        // blank.
        layout_date.addView(ic_edit);
        layout_time.addView(ic_edit_time);


        linerlayout.addView(layout_date);
        linerlayout.addView(layout_time);
        linerlayout.addView(button_cancel);

        // The clear button is shown only while a value is set
        ic_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ic_edit.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ic_edit.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);

                } else {
                    button_cancel.setVisibility(View.VISIBLE);
                }
            }
        });

        ic_edit_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ic_edit_time.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ic_edit_time.getText().toString().trim().isEmpty()) {
                    button_cancel.setVisibility(View.GONE);

                } else {
                    button_cancel.setVisibility(View.VISIBLE);
                }
            }
        });

        button_cancel.setOnClickListener(view -> {

            // A confirmation is asked for when either field holds text. The warning is shown only
            // when both are empty.
            if (ic_edit.getText().toString().equals("") && ic_edit_time.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(this, "No Date and Time Selected.");
            } else {
                // Clearing the date fires its watcher, which hides the clear button before the time
                // is emptied.
                AlertDialogCustom.showConfirmationDialog(this, "Clear date and time ?", "Want to clear the selected date and time ?", getString(R.string.yes), getString(R.string.no), true,
                        new ClearTwoFieldsListener(this, ic_edit, ic_edit_time));

            }

        });

        // Disabling the layouts as well as the inputs keeps hint and style consistent with a
        // read-only field.
        layout_date.setEnabled(isEditable);
        layout_time.setEnabled(isEditable);
        allViews.add(linerlayout);
        layout1.addView(linerlayout, params);


    }

    public void onDateTimeDateClick(TextInputLayout layout_date, EditText ic_edit, EditText ic_edit_time, LinearLayout linerlayout, String Name, String FieldType, String Relate_id, String Label, String value, View v) {

        // Opening the picker clears any earlier validation error on the date, and the time
        // listener does the same for the time.
        layout_date.setErrorEnabled(false);
        layout_date.setError(null);

        DialogFragment newFragment = new Utils.SelectDateFragment(this, ic_edit, ic_edit_time, linerlayout, Name, Module_name, FieldType, Relate_id, Label, value);
        newFragment.show(getSupportFragmentManager(), "DatePicker");
    }


    // Date picker dialog
    @SuppressLint("MissingInflatedId")
    public void createDatePicker(String name, String view_type, boolean isEnabled, String defaultvalue, String required, String domName, String displayLabel, String fieldAccess) {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        linearLayout.setWeightSum(2);
        // name, fieldAccess and view_type are set on the row, the input layout and the EditText,
        // so the field can be identified from any of them.
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, view_type);

        //CREATE EDIT-TEXT INSTANCE
        EditText edit_app = new EditText(this);
        edit_app.setId(View.generateViewId());
        // The field is not focusable but stays clickable, so a tap opens the date picker instead
        // of the keyboard.
        edit_app.setFocusable(false);
        edit_app.setClickable(true);
        edit_app.setEnabled(isEnabled);
        edit_app.setTag(R.id.name, name);
        edit_app.setTag(R.id.fieldAccess, fieldAccess);
        edit_app.setTag(R.id.view_type, view_type);
        edit_app.setTextSize(16);
        SetColorOnEdittextPlat(edit_app);

        if (defaultvalue != null && !defaultvalue.isEmpty()) {
            edit_app.setText(Utility.Default_date_Format(this, defaultvalue));
        }

        //CREATE CANCEL BUTTON
        ImageView button = new ImageView(this);
        button.setId(View.generateViewId());
        // The cancel icon carries a fixed name rather than the field name, so it is not taken for
        // the field itself.
        button.setTag(R.id.name, "button_cancel");
        button.setTag(R.id.fieldAccess, fieldAccess);
        button.setImageBitmap(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(this, "colorPrimary"))
                .sizeDp(15)
                .toBitmap());

        //TEXTINPUTLAYOUT
        TextInputLayout tifl = new TextInputLayout(this);
        tifl.setTag(R.id.name, name);
        tifl.setTag(R.id.fieldAccess, fieldAccess);
        tifl.setTag(R.id.view_type, view_type);
        tifl.setId(View.generateViewId());
        tifl.setHint("Date:");
        // Weight 2 of a sum of 2 gives the input all the spare width; the cancel icon takes only
        // its own size.
        tifl.setLayoutParams(new AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.WRAP_CONTENT,
                AppBarLayout.LayoutParams.WRAP_CONTENT,
                2f));

        edit_app.setOnClickListener(new CheckOutDatePickerClickListener(CheckOutActivity.this, tifl, edit_app, linearLayout, name, view_type, required, domName, displayLabel));

        tifl.addView(edit_app);

        linearLayout.addView(tifl);
        linearLayout.addView(button);

        //CANCEL BUTTON HIDE WHEN NO VALUE PRESENT
        if (edit_app.getText().toString().trim().isEmpty())
            button.setVisibility(View.GONE);

        edit_app.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edit_app.getText().toString().trim().isEmpty())
                    button.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged handles both directions, so typing or clearing always syncs the
                // icon.
                if (edit_app.getText().toString().trim().isEmpty())
                    button.setVisibility(View.GONE);
                else
                    button.setVisibility(View.VISIBLE);
            }
        });

        button.setOnClickListener(v -> {
            // This compares untrimmed text, while the icon visibility uses trimmed text.
            if (edit_app.getText().toString().equals(""))
                ToastMsgCustom.ShowWarningMsg(this, "No Date Selected.");
            else {
                AlertDialogCustom.showConfirmationDialog(this, "Confirmation", "Do you want to clear the selected date ?",
                        getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.OnDialogInteractionListener() {
                            @Override
                            public void OnPositiveButton() {
                                // Clearing the text also hides the icon through the watcher, and
                                // the explicit GONE repeats that.
                                edit_app.setText("");
                                edit_app.setError(null);
                                button.setVisibility(View.GONE);
                            }

                            @Override
                            public void OnNegativeButton() {
                            }
                        });
            }
        });
        tifl.setEnabled(isEnabled);
        // allViews keeps the same order in which rows are added to layout1.
        allViews.add(linearLayout);
        layout1.addView(linearLayout, params);
    }

    public void onDateFieldClick(TextInputLayout tifl, EditText edit_app, LinearLayout linearLayout, String name, String view_type, String required, String domName, String displayLabel, View v) {

        // Clears any earlier validation error before a new date is chosen.
        tifl.setErrorEnabled(false);
        tifl.setError(null);

        Utils.SelectDateFragment newFragment = new Utils.SelectDateFragment(this, edit_app, edit_app,
                linearLayout, name, Module_name, view_type, required, domName, displayLabel);
        newFragment.show(getSupportFragmentManager(), "DatePicker");
    }

    @SuppressLint("MissingInflatedId")
    public void createMultiSelect(String name, String display_label, String dom_name, boolean isEnabled,
                                  String defaultvalue, String domains, String fieldAccess, String required, HashMap<String, String> map) {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, "multi-select");
        linearLayout.setTag(R.id.name, name);
        linearLayout.setTag(R.id.dom_name, dom_name);
        linearLayout.setTag(R.id.display_label, display_label);
        linearLayout.setTag(R.id.function, domains);
        linearLayout.setTag(R.id.record_id, defaultvalue);
        linearLayout.setEnabled(isEnabled);
        linearLayout.setPadding(1, 0, 0, 0);

        final LinearLayout linearLayout_sub = linearLayout;

        Chip chip1 = new Chip(this);
        // 4dp is converted to pixels for the current density, e.g. 8px at density 2.0.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        chip1.setPadding(padding, padding, padding, padding);

        // A required field gets " *" appended to its label.
        if (required.equals("1"))
            chip1.setText(FromHtml.getText(getString(R.string.add_tag, display_label + " *")));
        else
            chip1.setText(FromHtml.getText(getString(R.string.add_tag, display_label)));

        chip1.setTextSize(14);
        chip1.setEnabled(isEnabled);
        chip1.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // THEME_COLOR_PRIMARY holds a color resource id, which is resolved through getColor, not a
        // raw color value.
        chip1.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip1.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip1.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        chip1.setChipStrokeWidth(2f);
        chip1.setChipBackgroundColorResource(android.R.color.transparent);

        linearLayout.addView(chip1);

        chip1.setOnClickListener(v -> {
            ArrayList<String> selectedList = new ArrayList<>();

            // The record_id tag holds the current selection as one comma-joined string, seeded
            // from defaultvalue. It preselects items in the popup.
            if (linearLayout_sub.getTag(R.id.record_id) != null && !linearLayout_sub.getTag(R.id.record_id).toString().isEmpty()) {
                selectedList = (ArrayList<String>) Utils.ConvertStringToList(linearLayout_sub.getTag(R.id.record_id).toString(), ",");
            }

            ItemsSelectedListPOP.Items_Selected_List_POP(this, "multi-choice",
                    linearLayout_sub.getTag(R.id.display_label).toString(),
                    Utils.GetListFromMap(map), selectedList, selectedItems -> {

                        linearLayout_sub.requestFocus();

                        // An empty selection leaves the record_id tag and the shown chips
                        // unchanged, so the popup cannot clear the field.
                        if (selectedItems.size() > 0) {
                            String joined = TextUtils.join(",", selectedItems);
                            // The tag is updated before redrawing so the next popup opens with
                            // this selection.
                            linearLayout_sub.setTag(R.id.record_id, joined);
                            DisplayMultiSelectField(linearLayout_sub, joined, false);
                        }
                    });
        });

        allViews.add(linearLayout);
        layout1.addView(linearLayout, params);
    }

    private void DisplayMultiSelectField(LinearLayout linearLayout, String defaultvalue, boolean isReadMore) {

        List<String> list = Utils.ConvertStringToList(defaultvalue, ",");
        int totalLenght = list.size();
        ChipGroup chipGroup = new ChipGroup(this);
        chipGroup.setClipToOutline(true);

        int length;
        // The collapsed view shows at most two chips. For "a,b,c,d,e" it shows a and b, and the
        // trailing chip offers the remaining 3.
        if (!isReadMore && totalLenght > 2)
            length = 2;
        else
            length = totalLenght;

        //CLEAR PREVIOUS CHIP FILLED VIEW
        if (length > 0) {
            // Child 0 is the add chip created in createMultiSelect and is always kept; only the
            // chip group from an earlier display, at index 1 and after, is removed. With an empty
            // list nothing is removed.
            for (int i = linearLayout.getChildCount() - 1; i > 0; i--) {
                linearLayout.removeViewAt(i);
            }
        }

        //CHIP CREATION START
        for (int i = 0; i < length; i++) {

            String name = list.get(i);

            Chip chip = new Chip(this);
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            chip.setPadding(padding, padding, padding, padding);

            chip.setText(FromHtml.getText(name));
            chip.setChipStartPadding(2);
            chip.setChipEndPadding(20);
            chip.setCloseIconEndPadding(2);
            chip.setCloseIconVisible(false);
            chip.setTextSize(14);
            chip.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2f);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip);

        }
        //CHIP CREATION END

        Chip chip2 = new Chip(this);
        if (!isReadMore) {
            if (totalLenght > 2) {
                chip2.setText(FromHtml.getText(getString(R.string.tag_readMore_text, totalLenght - 2)));
                chip2.setVisibility(View.VISIBLE);
            } else
                chip2.setVisibility(View.GONE);
        } else {
            if (totalLenght > 2) {
                chip2.setVisibility(View.VISIBLE);
                chip2.setText(R.string.read_less);
            } else
                chip2.setVisibility(View.GONE);
        }

        chip2.setTextColor(ContextCompat.getColor(this, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        chip2.setChipStartPadding(2);
        chip2.setTextSize(14);
        chip2.setChipBackgroundColorResource(android.R.color.transparent);

        chipGroup.addView(chip2);

        chip2.setOnClickListener(v -> {
            String value = chip2.getText().toString();
            chipGroup.removeAllViews();
            // The expanded state is decided by the current label. A label ending in the read-more
            // text expands the view, and any other label ("read less") collapses it again. The
            // same comma-joined value is redrawn each time.
            DisplayMultiSelectField(linearLayout, defaultvalue, value.endsWith(getString(R.string.readMore)));
        });

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp1.setMargins(0, 0, 0, 0);
        linearLayout.addView(chipGroup, lp1);
    }

    /*FORM VALIDATION */
    public void addFormValidation(EditText editText, String domName, String requiredlabel, String verify_type) {

        // clear() only takes the error marks off the fields checked so far; their rules stay for
        // the validate() call in getDetails.
        formValidation.clear();

        // The required flag is read from the module's checkin_checkout form definition. Format
        // rules plus a non-empty rule apply only while the field is visible or shown.
        if (db.getQueryResult(Module_name + "checkin_checkout", "required", domName).equals("1") && (editText.getVisibility() == View.VISIBLE || editText.isShown())) {

            if (verify_type.equals("email")) {
                formValidation.addValidation(this, editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (verify_type.equals("phone")) {
                formValidation.addValidation(this, editText.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (domName.equals("website")) {
                formValidation.addValidation(this, editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }

            if (domName.equals("zipcode")) {
                // Digits only, at least one, e.g. "400001" passes and "40 001" fails.
                formValidation.addValidation(this, editText.getId(), "\\d+", R.string.err_zipcode);
            }

            if (domName.equals("name") || domName.equals("first_name") || domName.equals("last_name"))
                editText.setSingleLine(true);

            // "[\s\S]+" needs at least one character of any kind, newlines and spaces included, so
            // it only rejects an empty field.
            formValidation.addValidation(this, editText.getId(), "[\\s\\S]+", R.string.err_required);

        } else if (requiredlabel != null && !requiredlabel.equals("")) {

            if (verify_type.equals("email")) {
                formValidation.addValidation(this, editText.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (verify_type.equals("phone")) {
                formValidation.addValidation(this, editText.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (domName.equals("website")) {
                formValidation.addValidation(this, editText.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }

            if (domName.equals("zipcode")) {
                formValidation.addValidation(this, editText.getId(), "\\d+", R.string.err_zipcode);
            }
        }
    }

    //COLOR STATE LIST
    private void SetColorOnEdittextPlat(EditText editText_plant) {
        // Tints the EditText background with the faint color so form inputs look the same.
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.faint));
        ViewCompat.setBackgroundTintList(editText_plant, colorStateList);
    }

    /*TIME PICKER IMPLEMENTATION*/
    public void TimePickerDialog(EditText edit_view, String defaultvalue) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.time_picker_dialog, null);
        builder.setView(mView);

        NumberPicker hourPicker = mView.findViewById(R.id.hour);
        // Hours run on a 24-hour scale. Unlike minutes and seconds, this picker has no formatter,
        // so 5 shows as "5".
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);

        NumberPicker minutePicker = mView.findViewById(R.id.minute);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // The formatter changes only how the picker shows values, e.g. 5 shows as "05". The stored
        // value stays an int.
        minutePicker.setFormatter(value -> String.format("%02d", value));

        NumberPicker secondPicker = mView.findViewById(R.id.seconds);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setFormatter(value -> String.format("%02d", value));

        TextView txt_time = mView.findViewById(R.id.txtTime);

        // A non-empty default must be three colon-separated integers, "HH:mm:ss". Fewer parts or
        // non-numeric parts throw while parsing.
        if (!defaultvalue.isEmpty()) {
            String[] inputTimeList = defaultvalue.split(":");
            hour = Integer.parseInt(inputTimeList[0]);
            minute = Integer.parseInt(inputTimeList[1]);
            seconds = Integer.parseInt(inputTimeList[2]);
            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
            secondPicker.setValue(seconds);

            CallSetText(txt_time, hour, minute, seconds);
        }

        //ListenerTime Listener for Hour picker
        hourPicker.setOnValueChangedListener((numberPicker, i, i1) -> {
            hour = i1;
            CallSetText(txt_time, hour, minute, seconds);
        });

        //ListenerTime Listener for Minute picker
        minutePicker.setOnValueChangedListener((numberPicker, i, i1) -> {
            minute = i1;
            CallSetText(txt_time, hour, minute, seconds);
        });

        //ListenerTime Listener for Second picker
        secondPicker.setOnValueChangedListener((numberPicker, i, i1) -> {
            seconds = i1;
            CallSetText(txt_time, hour, minute, seconds);
        });

        builder.setPositiveButton("OK", (dialog, which) -> {
            // Each part is zero-padded to two digits, e.g. hour 9, minute 5, seconds 0 gives
            // "09:05:00".
            time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds);
            populateSetTime(edit_view, time);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.create();
        builder.show();
    }

    @SuppressLint("SetTextI18n")
    private void CallSetText(TextView txt_time, int hour, int minute, int seconds) {
        txt_time.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
    }

    /*=========================RESTRICTING FIELDS ACCESS TO USER=========================*/
    private void RestrictFieldsAccess(View view, String currentUser, String fieldRestriction) {
        // With no current user, no restriction is applied at all.
        if (currentUser == null) return;

        fieldRestriction = fieldRestriction != null ? fieldRestriction : "";
        // A record with no owner is compared as "", so any user with a non-blank id counts as a
        // non-owner.
        assigned_user_id = assigned_user_id != null ? assigned_user_id : "";

        // isAdmin must be set before this runs. Admins and fields with no restriction keep full
        // access.
        if (isAdmin.equals("1") || fieldRestriction.equals(""))
            return;

        String view_type = Utils.getClassName(view.getClass());

        // Non-owners can still see the field but cannot edit it.
        if (fieldRestriction.trim().equals("read_owner_write")) {
            if (!currentUser.trim().equals(assigned_user_id.trim())) {
                if (view_type.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    // Every LinearLayout passed here must carry a view_type tag; a missing tag
                    // throws.
                    String tag = linearLayout.getTag(R.id.view_type).toString();
                    switch (tag) {
                        case "multi-phone":
                            // Multi-value fields disable their stored multi-field layout, not the
                            // view passed in.
                            if (linearMultifieldLayoutPhone != null)
                                linearMultifieldLayoutPhone.setEnabled(false);
                            break;
                        case "multi-email":
                            if (linearMultifieldLayoutEmail != null)
                                linearMultifieldLayoutEmail.setEnabled(false);
                            break;
                        case "multi-address":
                            if (linearMultifieldLayoutAddress != null)
                                linearMultifieldLayoutAddress.setEnabled(false);
                            break;
                        case "text-relationship":
                            // This case expects a checkbox at child 0 and TextInputLayouts at
                            // children 1 and 2.
                            if (linearLayout.getChildCount() > 0) {
                                CheckBox cb = (CheckBox) linearLayout.getChildAt(0);
                                TextInputLayout til = (TextInputLayout) linearLayout.getChildAt(1);
                                TextInputLayout til2 = (TextInputLayout) linearLayout.getChildAt(2);
                                cb.setEnabled(false);
                                til.setEnabled(false);
                                til2.setEnabled(false);
                            } else {
                                linearLayout.setEnabled(false);
                            }
                            break;
                        default:
                            // Only the container and its direct children are disabled, not deeper
                            // descendants.
                            linearLayout.setEnabled(false);
                            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                linearLayout.getChildAt(i).setEnabled(false);
                            }
                            break;
                    }
                } else {
                    view.setEnabled(false);
                }
            }

        } else if (fieldRestriction.equals("owner_read_owner_write")) {
            if (!currentUser.equals(assigned_user_id.trim())) {
                if (view_type.equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    view.setVisibility(View.GONE);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        linearLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Puts values returned from picker, address, camera, signature and file screens into the views in
     * allViews. Attachments are kept as Base64 entries within a 25000 size budget.
     */

    /**
     * The branches are independent ifs, so one call can run several of them. The attachment list
     * and size errors are refreshed at the end, except when request PICK_FILE_REQUEST returns early
     * on null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A signature result (request DIGITAL_SIGNATURE) with a file name passes the stored path on
        // as EXTRA_OUTPUT. mCurrentPhotoPath is set here because the shared 333/444 handling below
        // reads it.
        if (requestCode == Constant.DIGITAL_SIGNATURE) {
            if (data != null) {
                String filename = data.getStringExtra("filename");
                if (filename != null && !filename.equals("")) {
                    try {

                        notes_field_name = data.getStringExtra("field_name");
                        String path = data.getStringExtra("stored_path");
                        // The "file:" scheme lets Uri.parse return the bare path through getPath()
                        // in attachSignatureAudioFile.
                        mCurrentPhotoPath = "file:" + path;
                        Intent selectedImageIntent = new Intent();
                        selectedImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        selectedImageIntent.putExtra("filename", filename);
                        startActivityForResult(selectedImageIntent, 333);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // This is the same hand-off as the 333 result, relaunched under request code 444. Unlike
        // that branch, it does not test the file name for null or empty.
        if (requestCode == 9 && data != null) {
            String filename = data.getStringExtra("filename");
            try {

                notes_field_name = data.getStringExtra("field_name");
                String path = data.getStringExtra("stored_path");
                mCurrentPhotoPath = "file:" + path;
                Intent selectedImageIntent = new Intent();
                selectedImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                selectedImageIntent.putExtra("filename", filename);
                startActivityForResult(selectedImageIntent, 444);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Fills a "text-relationship" field with the picked record's text, id and module. The
        // target is the field whose R.id.name tag equals the returned "name". A missing name
        // becomes "", which matches only a field named "".
        if (requestCode == TEXT_RELATIONSHIP_LAYOUT && data != null) {
            EditText textRelationshipValue;
            String name;
            String _id = data.getStringExtra("record_id");
            String value = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");
            String fieldNameValue = data.getStringExtra("name");
            if (fieldNameValue == null) {
                fieldNameValue = "";
            }
            for (View view : allViews) {
                if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                    LinearLayout linLayout = (LinearLayout) view;
                    if (linLayout.getTag(R.id.view_type).toString().equals("text-relationship")) {
                        int count = linLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // Each text-relationship row is expected to hold its relate field's
                            // TextInputLayout as the third child (index 2).
                            TextInputLayout textRelatedRelationshipValue = (TextInputLayout) linLayout.getChildAt(2);
                            name = textRelatedRelationshipValue.getEditText().getTag(R.id.name).toString();
                            if (name.equals(fieldNameValue)) {
                                textRelationshipValue = textRelatedRelationshipValue.getEditText();
                                textRelationshipValue.setText(FromHtml.getText(value));
                                textRelationshipValue.setTag(R.id.record_id, _id);
                                textRelationshipValue.setTag(R.id.relate_module, module_name);

                            }


                        }
                    }

                }
            }
        }

        // Only the EditText whose id equals the returned viewID gets the joined address. viewID is
        // 0 when the extra is absent.
        if (requestCode == MULTI_SELECT_ADDRESS && data != null) {

            TextInputLayout textInputLayout;

            String street;
            String country;
            String state;
            String city;
            String area;
            String postal_code;
            int resultIntent = data.getIntExtra("viewID", 0);
            addressHashMap = (HashMap<String, String>) data.getSerializableExtra("addressOfmap");
            for (View view : allViews) {
                if (Utils.getClassName(view.getClass()).equals("LinearLayout")) {
                    LinearLayout linearAddressLayout = (LinearLayout) view;
                    if (linearAddressLayout.getTag(R.id.view_type).toString().equals("multi-address")) {
                        int count = linearAddressLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // Each row of a multi-address layout keeps its fields inside its first
                            // child LinearLayout.
                            LinearLayout addLayout = (LinearLayout) ((LinearLayout) linearAddressLayout.getChildAt(i)).getChildAt(0);

                            int view_count = addLayout.getChildCount();
                            for (int j = 0; j < view_count; j++) {
                                textInputLayout = (TextInputLayout) addLayout.getChildAt(0);

                                street = "";
                                country = "";
                                state = "";
                                city = "";
                                area = "";
                                postal_code = "";


                                // A key that is present with a null value becomes the text "null"
                                // through String.valueOf.
                                if (addressHashMap.containsKey("street")) {
                                    street = String.valueOf(addressHashMap.get("street"));
                                }
                                if (addressHashMap.containsKey("country")) {
                                    country = String.valueOf(addressHashMap.get("country"));
                                }
                                if (addressHashMap.containsKey("state")) {
                                    state = String.valueOf(addressHashMap.get("state"));
                                }
                                if (addressHashMap.containsKey("city")) {
                                    city = String.valueOf(addressHashMap.get("city"));
                                }
                                if (addressHashMap.containsKey("area")) {
                                    area = String.valueOf(addressHashMap.get("area"));
                                }
                                if (addressHashMap.containsKey("postal_code")) {
                                    postal_code = String.valueOf(addressHashMap.get("postal_code"));
                                }

                                // Empty parts are skipped, and the order is street, area, city,
                                // state, country, postal code, joined with ", ". For example,
                                // street "12 Main St", city "Pune" and postal code "411001" give
                                // "12 Main St, Pune, 411001".
                                List<String> strings = new ArrayList<>();
                                if (!street.isEmpty()) {
                                    strings.add(street);
                                }
                                if (!area.isEmpty()) {
                                    strings.add(area);
                                }
                                if (!city.isEmpty()) {
                                    strings.add(city);
                                }
                                if (!state.isEmpty()) {
                                    strings.add(state);
                                }
                                if (!country.isEmpty()) {
                                    strings.add(country);
                                }
                                if (!postal_code.isEmpty()) {
                                    strings.add(postal_code);
                                }

                                final String Joined = TextUtils.join(", ", strings);
                                if (textInputLayout.getEditText().getId() == resultIntent) {
                                    textInputLayout.getEditText().setText(Joined);
                                    ArrayhashMapAddress = MultiAddressValueUpdate(addressHashMap, resultIntent, ArrayhashMapAddress);

                                }

                            }

                        }
                    }

                }
            }

        }
        // A multi-select result arrives as ClipData and goes to CompressImages; a single pick
        // arrives through getData(). Null data returns before the list refresh below.
        if (requestCode == Constant.PICK_FILE_REQUEST) {
            if (data == null)
                return;
            if (data.getClipData() == null)
                AttachSingleFilefromFileManager(data);
            else {
                ClipData clipData = data.getClipData();
                compressImages = new CompressImages(CheckOutActivity.this, clipData, storageActions);
                compressImages.execute();
            }


        }
        // For relate fields, record_id is tagged on the matching TextInputLayout itself.
        // Flex-relate fields are filled through Utils rather than through the inner EditText.
        if (requestCode == 1 && data != null) {
            EditText profile_no_value_text;
            String name;
            String viewTag;
            String _id = data.getStringExtra("record_id");
            String value = data.getStringExtra("field_text");
            String module_name = data.getStringExtra("module_name");

            String nameValue = data.getStringExtra("name");
            if (nameValue == null) {
                nameValue = "";
            }
            for (View view : allViews) {
                if (Utils.getClassName(view.getClass()).equalsIgnoreCase("TextInputLayout")) {
                    TextInputLayout linearRelatedLayout = (TextInputLayout) view;
                    name = linearRelatedLayout.getTag(R.id.name).toString();
                    viewTag = linearRelatedLayout.getTag(R.id.view_type).toString();

                    if (nameValue.equals(name)) {
                        linearRelatedLayout.setTag(R.id.record_id, _id);
                        if (viewTag.equals("flex-relate")) {
                            Utils.SetValue_Flex_Field(linearRelatedLayout, value, module_name, _id);
                        } else {
                            profile_no_value_text = linearRelatedLayout.getEditText();
                            profile_no_value_text.setText(FromHtml.getText(value));
                            profile_no_value_text.setTag(R.id.record_id, _id);
                        }
                    }


                }
            }
        }

        // Camera capture. The image path comes from storageActions, not from the result intent.
        if (requestCode == Constant.CAMERA_PIC_REQUEST) {
            if (resultCode == RESULT_OK) {
                attachCameraImage();
            }
        }

        // This must stay after the 333 and request-9 branches, because they set the
        // mCurrentPhotoPath that this call reads.
        if (resultCode == 333 || resultCode == 444) {
            attachSignatureAudioFile(resultCode);
        }

        // attachmentList outlives this instance, so the adapter is rebuilt on every result while
        // the list has any entries.
        if (attachmentList.size() > 0) {
            mAdapter = new AttachmentListAdapter(CheckOutActivity.this, attachmentList, "", lvAttach);
            lvAttach.setAdapter(mAdapter);
            lvAttach.setVisibility(View.VISIBLE);
            Utils.setListViewHeightBasedOnChildren(lvAttach);
            mAdapter.notifyDataSetChanged();
        }
        if (map != null && map.size() > 0) {
            showError(map);
        }
    }

    /**
     * The captured image is run through compressImageOrSignature before it is sized and encoded.
     */
    private void attachCameraImage() {
        String capturedImagePath = storageActions.returnCapturedImagePath();
        mCurrentPhotoPath = capturedImagePath;
        try {
            if (!capturedImagePath.equals("")) {


                Uri intentOutputPath = Uri.parse(mCurrentPhotoPath);
                if (intentOutputPath != null && intentOutputPath.getPath() != null && !intentOutputPath.getPath().equals("")) {
                    selected_file_path = intentOutputPath.getPath();
                    File file_actual = new File(selected_file_path);

                    NoteAttachment.getInstance(CheckOutActivity.this);
                    NoteAttachment.compressImageOrSignature(selected_file_path, file_actual.getName());
                    // This runs once per "file" view. After the first pass, the path check in
                    // encodeImageToBase64String keeps a second entry out of the list and shows the
                    // already-attached notice instead.
                    for (View view : allViews) {

                        if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearAttachLayout = (LinearLayout) view;
                            String attachmentName = linearAttachLayout.getTag(R.id.name).toString();
                            String attachmentViewTag = linearAttachLayout.getTag(R.id.view_type).toString();

                            if ("file".equals(attachmentViewTag)) {
                                if (selected_file_path != null && !selected_file_path.equals("")) {
                                    double file_size = storageActions.getFileSize(selected_file_path);
                                    encodeImageToBase64String(selected_file_path, file_size);
                                }
                            }
                        }
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The error is shown only when no path was obtained. An IOException raised after the path
        // is set is only logged.
        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(CheckOutActivity.this, "Cannot upload file to server");
        }
    }

    /**
     * Attaches the file at mCurrentPhotoPath. Only result 333 goes through
     * compressImageOrSignature; a 444 result is sized and attached unchanged.
     */
    private void attachSignatureAudioFile(int result) {

        try {
            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                Uri intentOutputPath = Uri.parse(mCurrentPhotoPath);

                if (intentOutputPath.getPath() != null && !intentOutputPath.getPath().equals("")) {
                    selected_file_path = intentOutputPath.getPath();
                    File file_actual = new File(selected_file_path);

                    if (result == 333) {
                        NoteAttachment.getInstance(CheckOutActivity.this);
                        NoteAttachment.compressImageOrSignature(selected_file_path, file_actual.getName());
                    }

                    for (View view : allViews) {

                        if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                            LinearLayout linearAttachLayout = (LinearLayout) view;
                            String attachmentViewTag = linearAttachLayout.getTag(R.id.view_type).toString();

                            if ("file".equals(attachmentViewTag)) {
                                if (selected_file_path != null && !selected_file_path.equals("")) {
                                    double file_size = storageActions.getFileSize(selected_file_path);
                                    encodeImageToBase64String(selected_file_path, file_size);
                                }
                            }


                        }


                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(CheckOutActivity.this, "Cannot upload file to server");
        }
    }

    /**
     * On Android 6.0 (M) exactly, the path comes from FilePath; on every other version it comes
     * from getFilePathForN. When no path results, the content is copied into the app storage
     * folder and the FileProvider URI path is used. Only its last segment matters later, because
     * encodeImageToBase64String looks the file up by name in that folder.
     */
    private void AttachSingleFilefromFileManager(Intent data) {
        Uri selectedImageUri = data.getData();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            selected_file_path = FilePath.getPath(CheckOutActivity.this, selectedImageUri);
        } else {
            selected_file_path = storageActions.getFilePathForN(CheckOutActivity.this, selectedImageUri);
        }

        if (selected_file_path == null) {
            String filename = "";
            filename = selectedImageUri.getLastPathSegment();
            if (filename != null) {
                if (filename.contains("/")) {
                    // This keeps the leading "/" of the last segment. resolveInFolder still places
                    // the file under dir.
                    filename = filename.substring(filename.lastIndexOf("/"));
                }
            } else {
                filename = "";
            }
            try {


                String path = storageActions.getStorageFolders(CheckOutActivity.this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(CheckOutActivity.this, " Files");
                File dir = getExternalFilesDir(path);
                File mFile = resolveInFolder(dir, filename);

                try (InputStream in = getContentResolver().openInputStream(selectedImageUri);
                     FileOutputStream fileOutputStream = new FileOutputStream(mFile)) {
                    byte[] buffer = new byte[256];
                    int bufferLength = 0;
                    if (in != null) {
                        // Copies in 256-byte chunks until read returns 0 or -1.
                        while ((bufferLength = in.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, bufferLength);
                        }
                    }
                }

                // The authority must match a FileProvider declared for the app. getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths.
                Uri uriPhoto = FileProvider.getUriForFile(CheckOutActivity.this, "com.valneza.enjaycrm.activity.provider", mFile);

                selected_file_path = uriPhoto.getPath();


            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (selected_file_path != null) {
            File file = new File(selected_file_path);

            // Size in whole KB; for example, 3,145,728 bytes gives 3072. Both this value and the
            // running total must stay under 25000 before the file is considered.
            long file_size_kb = Integer.parseInt(String.valueOf(file.length() / 1024));
            double size = getSizeAttachedFile(attachmentList);
            if (size < Constant.FILE_SIZE_LIMITS && file_size_kb < Constant.FILE_SIZE_LIMITS) {
                for (View view : allViews) {
                    if (Utils.getClassName(view.getClass()).equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearAttachLayout = (LinearLayout) view;
                        String attachmentViewTag = linearAttachLayout.getTag(R.id.view_type).toString();
                        if ("file".equals(attachmentViewTag)) {
                            // Extension and MIME type come from the path text alone. An unknown
                            // type becomes "" and takes the non-image branch.
                            String Extension = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Extension);
                            String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                            try {
                                if (mime == null) {
                                    mime = "";
                                }
                                String path = storageActions.getStorageFolders(CheckOutActivity.this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(CheckOutActivity.this, " Files");
                                File dir = getExternalFilesDir(path);
                                File mFile = resolveInFolder(dir, filename);

                                // The content is copied into the app folder again so that
                                // encodeImageToBase64String can find it by name.
                                try (InputStream in = getContentResolver().openInputStream(selectedImageUri);
                                     FileOutputStream fileOutputStream = new FileOutputStream(mFile)) {
                                    byte[] buffer = new byte[256];
                                    int bufferLength = 0;
                                    if (in != null) {
                                        while ((bufferLength = in.read(buffer)) > 0) {
                                            fileOutputStream.write(buffer, 0, bufferLength);
                                        }
                                    }
                                }


                                Uri photoURI = FileProvider.getUriForFile(CheckOutActivity.this, "com.valneza.enjaycrm.activity.provider", mFile);

                                selected_file_path = photoURI.getPath();

                                // Images are re-encoded as JPEG at quality 90 over the copied
                                // file. The size passed on is that of the rewritten file.
                                if (mime.contains("image")) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    Bitmap bitmap;
                                    try (InputStream decodeIn = getContentResolver().openInputStream(photoURI)) {
                                        bitmap = BitmapFactory.decodeStream(decodeIn);
                                    }
                                    try {
                                        try (FileOutputStream out = new FileOutputStream(mFile)) {
                                            if (bitmap != null)
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                            out.flush();
                                        }
                                        double file_size = storageActions.getFileSize(mFile.length());
                                        encodeImageToBase64String(selected_file_path, file_size);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        storageActions.getFileNotAttachedError(CheckOutActivity.this, file.getName());
                                    }
                                } else {
                                    try {
                                        double file_size = storageActions.getFileSize(selected_file_path);
                                        encodeImageToBase64String(selected_file_path, file_size);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        storageActions.getFileNotAttachedError(CheckOutActivity.this, file.getName());
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                storageActions.getFileNotAttachedError(CheckOutActivity.this, file.getName());
                            }

                        }

                    }
                }
            } else {
                // When the file is too large on its own or by total, nothing is attached and only
                // the size errors collected so far are shown.
                if (map != null && map.size() > 0) {
                    showError(map);
                }
            }
        } else {
            // No path could be resolved or copied, so failure is reported with an empty file name.
            storageActions.getFileNotAttachedError(CheckOutActivity.this, "");
        }
    }

    /**
     * Builds dir/filename and throws IOException for any name whose canonical path leaves dir,
     * such as one containing "../". The separator appended to the base stops a sibling folder
     * whose name only starts with the same text from passing the prefix test. With a null dir, the
     * check is made against the canonical current directory.
     */
    private static File resolveInFolder(File dir, String filename) throws IOException {
        File file = new File(dir, filename);
        File base = dir != null ? dir : new File("");
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + filename);
        }
        return file;
    }

    /**
     * Reads the file by its last path segment from the app storage folder, not from
     * selected_file_path itself. Callers must have written it there under that name first. The
     * Base64 text is also left in the static upload_file.
     */
    private void encodeImageToBase64String(String selected_file_path, double size) throws IOException {
        String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
        String path = storageActions.getStorageFolders(CheckOutActivity.this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(CheckOutActivity.this, " Files");
        File dir = this.getExternalFilesDir(path);
        File mFile = new File(dir, filename);

        String attachmentName = "";
        String base64string = "";
        String filePath = "";
        double totalSize = 0;

        byte[] bytes = NoteAttachment.loadFile(mFile);
        byte[] encoded = org.apache.commons.codec.binary.Base64.encodeBase64(bytes);

        base64string = new String(encoded);
        upload_file = base64string;
        attachmentName = mFile.getName();
        if (!attachmentName.equals("") && !base64string.equals("")) {

            // What is left of the budget must be strictly greater than the file size. For example,
            // with 24000.0 already attached, a file of 1000.0 is refused and goes into map
            // instead.
            totalSize = Constant.FILE_SIZE_LIMITS - getSizeAttachedFile(attachmentList);
            if (totalSize > size) {
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("filename", attachmentName);
                hashMap.put("from", "checkout");
                hashMap.put("fileSize", String.valueOf(size));
                hashMap.put("path", selected_file_path);
                hashMap.put("base64_string", base64string);

                boolean flag = false;
                // Duplicates are found by exact path. A match shows the notice, the loop still
                // finishes, and flag keeps the new entry out of the list.
                for (int j = 0; j < attachmentList.size(); j++) {
                    HashMap<String, String> hashMap1 = attachmentList.get(j);
                    if (hashMap1.containsKey("path")) {
                        filePath = hashMap1.get("path");
                    } else {
                        filePath = "";
                    }
                    if (filePath != null && filePath.equals(selected_file_path)) {
                        // Posted with runOnUiThread so the toast shows on the main thread
                        // whichever thread this method runs on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastMsgCustom.ShowInfoMsg(CheckOutActivity.this.getBaseContext(), getString(R.string.file_aready_attached));
                            }
                        });
                        flag = true;
                    }
                }
                if (!flag) {
                    attachmentList.add(hashMap);
                }
            } else {
                // Records the refused size divided by 1024 and rounded; for example, 3584 becomes
                // 4.
                long outputValue = Math.round(size / 1024);
                map.put(attachmentName, (double) outputValue);
            }
        }
    }


    /**
     * Runs the task on the UI thread and waits for it, so shared attachment state is only
     * changed there.
     */
    private void runOnUiThreadAndWait(Callable<Void> task) throws IOException {
        FutureTask<Void> future = new FutureTask<>(task);
        runOnUiThread(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        }
    }

    private static class CompressImages extends AsyncTaskCoroutine<String, String, String> {

        private final AndroidDataStorage storageActions;
        private final ClipData clipdata;
        private final WeakReference<CheckOutActivity> mContext;

        public CompressImages(CheckOutActivity context, ClipData clipData, AndroidDataStorage storageActions) {
            mContext = new WeakReference<>(context);
            clipdata = clipData;
            this.storageActions = storageActions;
        }

        @Override
        public void onPreExecute() {
            AlertDialogCustom.showProgressDialog(mContext.get(), "Compressing Image..", false);
            mContext.get().map = new HashMap<>();
        }

        @Override
        public String doInBackground(String... sUrl) {

            mContext.get().MultipleFileAttacheList = new ArrayList<>();
            try {
                for (int j = 0; j < clipdata.getItemCount(); j++) {
                    Uri uri = clipdata.getItemAt(j).getUri();
                    try {

                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                            selected_file_path = FilePath.getPath(mContext.get(), uri);
                        } else {
                            selected_file_path = storageActions.getFilePathForN(mContext.get(), uri);
                        }

                        if (j == 0) {
                            mContext.get().MultipleFileAttacheList.add(j, clipdata);
                        }

                        // No direct path: copy the content into the app's files folder and use that copy
                        if (selected_file_path == null) {
                            String filemanagerstring = uri.getLastPathSegment();
                            if (filemanagerstring != null) {
                                if (filemanagerstring.contains("/")) {
                                    filemanagerstring = filemanagerstring.substring(filemanagerstring.lastIndexOf("/"));
                                }
                            } else {
                                filemanagerstring = "";
                            }

                            try {
                                File file = new File(mContext.get().getExternalFilesDir(storageActions.getStorageFolders(mContext.get(), "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(mContext.get(), " Files")), filemanagerstring);
                                try (InputStream ins = mContext.get().getContentResolver().openInputStream(uri);
                                     FileOutputStream fos = new FileOutputStream(file)) {
                                    byte buf[] = new byte[256];
                                    if (ins != null) {
                                        do {
                                            int numread = ins.read(buf);
                                            if (numread <= 0)
                                                break;
                                            fos.write(buf, 0, numread);
                                        } while (true);
                                    }
                                }
                                Uri selectedPhotoURI = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", file);
                                selected_file_path = selectedPhotoURI.getPath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        if (selected_file_path == null) {
                            storageActions.getFileNotAttachedError(mContext.get(), "");
                        } else {
                            File file = new File(selected_file_path);
                            double fileSize = file.length() / 1024.0;
                            if (fileSize < Constant.FILE_SIZE_LIMITS) {

                                for (View view : mContext.get().allViews) {
                                    String view_name = Utils.getClassName(view.getClass());
                                    if (view_name.equalsIgnoreCase("LinearLayout")) {
                                        LinearLayout linearLayout = (LinearLayout) view;
                                        String linearView_name = linearLayout.getTag(R.id.name).toString();
                                        if (mContext.get().notes_field_name.equals(linearView_name)) {
                                            String mimeType = "";
                                            String url = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url);
                                            String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);
                                            if (mimeType == null) {
                                                mimeType = "";
                                            }
                                            if (!mimeType.contains("image")) {
                                                String encodePath = selected_file_path;
                                                double encodeSize = mContext.get().storageActions.getFileSize(selected_file_path);
                                                mContext.get().runOnUiThreadAndWait(() -> {
                                                    mContext.get().encodeFileToBase64String(encodePath, encodeSize);
                                                    return null;
                                                });
                                            } else {
                                                try {
                                                    File fileOutPut = new File(mContext.get().getExternalFilesDir(storageActions.getStorageFolders(mContext.get(), "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(mContext.get(), " Files")), filename);
                                                    try (InputStream in = mContext.get().getContentResolver().openInputStream(uri);
                                                         FileOutputStream fos = new FileOutputStream(fileOutPut)) {
                                                        byte buf[] = new byte[256];
                                                        if (in != null) {
                                                            do {
                                                                int numread = in.read(buf);
                                                                if (numread <= 0)
                                                                    break;
                                                                fos.write(buf, 0, numread);
                                                            } while (true);
                                                        }
                                                    }
                                                    Uri selectedPhotoURI = FileProvider.getUriForFile(mContext.get(), "com.valneza.enjaycrm.activity.provider", fileOutPut);
                                                    selected_file_path = selectedPhotoURI.getPath();
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                                    Bitmap actuallyUsableBitmap;
                                                    try (InputStream in2 = mContext.get().getContentResolver().openInputStream(selectedPhotoURI)) {
                                                        actuallyUsableBitmap = BitmapFactory.decodeStream(in2);
                                                    }

                                                    // Re-save the copied image as JPEG at quality 90
                                                    try (FileOutputStream out = new FileOutputStream(fileOutPut)) {
                                                        if (actuallyUsableBitmap != null) {
                                                            actuallyUsableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                        }
                                                        out.flush();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    String encodePath = selected_file_path;
                                                    double encodeSize = storageActions.getFileSize(fileOutPut.length());
                                                    mContext.get().runOnUiThreadAndWait(() -> {
                                                        mContext.get().encodeImageToBase64String(encodePath, encodeSize);
                                                        return null;
                                                    });
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    storageActions.getFileNotAttachedError(mContext.get(), file.getName());
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                String file_name = file.getName();
                                mContext.get().runOnUiThreadAndWait(() -> {
                                    mContext.get().map.put(file_name, fileSize);
                                    return null;
                                });

                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                mContext.get().runOnUiThreadAndWait(() -> {
                    if (!mContext.get().map.isEmpty()) {
                        mContext.get().showError(mContext.get().map);
                    }
                    return null;
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String selected_file_path) {
            AlertDialogCustom.dismissDialog(mContext.get());

            if (CheckOutActivity.attachmentList.size() > 0) {
                mContext.get().mAdapter = new AttachmentListAdapter(mContext.get(), CheckOutActivity.attachmentList, "", mContext.get().lvAttach);
                mContext.get().lvAttach.setAdapter(mContext.get().mAdapter);
                mContext.get().lvAttach.setVisibility(View.VISIBLE);
                Utils.setListViewHeightBasedOnChildren(mContext.get().lvAttach);
                mContext.get().mAdapter.notifyDataSetChanged();
                ToastMsgCustom.ShowSuccessMsg(mContext.get(), "File Attached Successfully");
            }
            if (mContext.get().map != null && mContext.get().map.size() > 0) {
                mContext.get().showError(mContext.get().map);
            }
        }
    }


    private void encodeFileToBase64String(String selected_file_path, double file_path) throws IOException {
        String filename = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);

        File direct = getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(this, " Files"));

        File original_file = new File(direct, filename);
        byte[] attachment = NoteAttachment.loadFile(original_file);
        byte[] encodedFile = org.apache.commons.codec.binary.Base64.encodeBase64(attachment, false);
        upload_file = new String(encodedFile);
        String file_name = original_file.getName();

        if (!file_name.equals("") && !upload_file.equals("")) {
            double remaining_file_size = Constant.FILE_SIZE_LIMITS - getSizeAttachedFile(attachmentList);
            if (remaining_file_size > file_path) {
                HashMap<String, String> attachmentData = new HashMap<>();
                attachmentData.put("filename", file_name);
                attachmentData.put("from", "checkout");
                attachmentData.put("fileSize", String.valueOf(file_path));
                attachmentData.put("path", selected_file_path);
                attachmentData.put("base64_string", upload_file);

                boolean is_file_exist = false;
                for (int k = 0; k < attachmentList.size(); k++) {
                    HashMap<String, String> itemAtList = attachmentList.get(k);
                    String path = itemAtList.containsKey("path") ? itemAtList.get("path") : "";
                    if (path != null && path.equals(selected_file_path)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastMsgCustom.ShowInfoMsg(getBaseContext(), getString(R.string.file_aready_attached));
                            }
                        });
                        is_file_exist = true;
                    }
                }
                if (!is_file_exist) {
                    attachmentList.add(attachmentData);
                }
            } else {
                this.map.put(file_name, (double) Math.round(file_path / 1024));
            }
        }
    }
}
