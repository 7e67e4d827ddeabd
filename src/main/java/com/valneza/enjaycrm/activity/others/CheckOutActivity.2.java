package com.valneza.enjaycrm.activity.others;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.adapter.FileNotAttachAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.GPSTracker;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.EmailVerificationAPI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mumayank.com.airlocationlibrary.AirLocation;

public class CheckOutActivity extends AppCompatActivity {

    private LinearLayout linearTeamLayout;
    /**
     * This list is static, so it outlives this activity and is shared by every instance.
     * FinishActivity clears it so the next check-out starts with no attachments.
     */
    public static ArrayList<HashMap<String, String>> attachmentList = new ArrayList<>();
    private AlertDialog dialog;
    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail;
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;
    private ArrayList<HashMap<String, Object>> ArrayhashMapAddress;
    private LinearLayout linearMultifieldLayoutAddress;
    private LinearLayout linearMultifieldLayoutEmail;
    private LinearLayout linearMultifieldLayoutPhone;
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private AwesomeValidation formValidation;
    private String record_name;
    private String checkin_date;
    private String checkin_response_id;
    private AirLocation airLocation;
    private HashMap<String, Double> map;
    public AndroidDataStorage storageActions;
    private AskPermission askPermission;
    private DBHandler db_handler;
    private MySharedPreference myPreference;
    private String user_id;
    private EmailVerificationAPI emailVerificationAPI;
    private int teamCount;
    private String checkin_type;
    private String assigned_user_id;
    private String assigned_user_name;

    private String notes_field_name;
    private String parent_id;

    private String Module_name;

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
        // The chooser opens only while the summed "size" of current attachments is under 25000, in
        // whatever unit those entries carry. The check runs before a file is picked, so one pick
        // can take the total past the limit; after that, only the error toast appears.
        if (getSizeAttachedFile(attachmentList) < 25000) {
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
                // Only entries keyed "size" are counted. A value that is not numeric throws
                // NumberFormatException, and a null value throws NullPointerException. Example:
                // sizes "1200.4" and "300.3" sum to 1500.7, which is returned as 1501.0.
                size += entry.getKey().equals("size") ? Double.parseDouble(entry.getValue()) : 0;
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
        if (requestCode == 8) {
            if (askPermission.CheckPermission(this, 8)) {
                // Request 8 opens the chooser only when CheckPermission passes and the first two
                // results are both granted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    showFileChooser();
                }
            }
        }else if (requestCode == 6) {
            if (askPermission.CheckPermission(this, 6)) {
               showFileChooser();
            }
        }else if (requestCode == 1) {
                if (askPermission.CheckPermission(this, 1)) {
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
        // Request code 8 is the storage permission. The chooser opens at once when it is already
        // held, or from onRequestPermissionsResult after a grant.
        if (!askPermission.CheckPermission(this, 8)) {
            askPermission.TakePermission(this, 8);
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
            layoutlist = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name + "checkin-checkout");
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
}
