/*
 * Lets the signed-in user load, edit and save their own profile record, including a list of phone
 * numbers. onCreate sets up the toolbar and fields, adds one empty phone row and starts
 * getRecordDetails. When the response arrives, getRecordDetails fills the text fields, copies key
 * values into shared preferences and rebuilds the phone rows, adding later rows through delayed
 * posts. Each phone row is built by createMultipleEdittextField, which stores one map per row in
 * ArrayhashMapPhone at the index equal to the row's view id; add/remove, menu and primary-radio
 * clicks edit that list. The save button validates the names and the phone rows, and
 * SetUserDetails then sends the values and finishes the activity on success.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MultiFieldSingletonUI;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for the logged-in user. The static form-value fields below are written by the
 * save click and read by SetUserDetails. Because they are static, they belong to the class rather
 * than to one screen instance.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Rebuilt on every save click. addFormValidation adds its rules to this object, so it must be
     * assigned before addFormValidation runs and before validate() is called.
     */
    private AwesomeValidation formValidation;
    private String url;
    /**
     * Field names requested from the server by getRecordDetails. They are filled in onCreate just
     * before that request starts.
     */
    final ArrayList<String> select_fields = new ArrayList<>();
    private final ArrayList<String> required_fields = new ArrayList<>();
    private GetEntry getEntry;
    private SetEntry setEntry;
    private LinearLayout llverticale;
    /**
     * Each list is recreated per save click and receives one entry from the phone-row check. The
     * save goes ahead only when neither list contains true.
     */
    private ArrayList<Boolean> booleansInvalid;
    private ArrayList<Boolean> booleansDuplicate;
    /**
     * btn_remove_date clears the birthday and btn_remove_date1 clears the anniversary.
     * SetVisibleOrNot shows each one only while its date field has text.
     */
    private IconicsImageView btn_remove_date, btn_remove_date1;

    /**
     * Phone entries parsed from the server's multi_fields.hiddenPhone array. The list is replaced
     * on every load, and the row-building loop in getRecordDetails reads it.
     */
    private static ArrayList<HashMap<String, Object>> ArrayhashMapPhoneEdit = new ArrayList<>();

    /**
     * One map per phone row, kept at the list position equal to that row's view id. Row ids and
     * list positions must stay in step. InitializeArrayOfMap may replace this reference with the
     * list it is given.
     */
    private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;

    /**
     * Module name passed to the helper that inflates each multi-field row.
     */
    private final String Module_name = "User";
    private final int PhoneCount = 0;
    /**
     * Request body for the save. Being a LinkedHashMap, it keeps insertion order: hiddenPhone is
     * put in by the click handler first, and SetUserDetails then adds the text fields.
     */
    private Map<String, Object> name_value_list;
    private EditText etFirstNameDetails, etLastNameDeatils, etEmailDeatils, etDesignationDetails, etDepartmentDetails,
                     etdescription;
    EditText etbirthday, etanniversary;
    private MySharedPreference myPreference;

    /**
     * Next row id and list index for multi-field rows. The seed row gets 0, and
     * InceDecreCountMultiSelect increments the counter before each further row. Because of that,
     * the new row's id equals the next free index in ArrayhashMapPhone.
     */
    private int GeneralCountMultiField = 0;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that built the
     * activity. getRecordDetails uses it to add stored phone rows after a 500 ms delay.
     */
    private final Handler handler = new Handler();

    /**
     * Scratch flags shared by all rows. The listeners set them just before building a flag map,
     * and InitializeArrayOfMap resets all three to false afterwards.
     */
    private boolean primaryFlag = false, InValidFlag = false, UnsubscribeFlag = false;

    /**
     * Index of the last stored phone entry turned into a row. The delayed row builders in
     * getRecordDetails create a row only for an index greater than this value.
     */
    private int multi_fields_count_phone = 0;

    /**
     * Form values captured on each save click and read by SetUserDetails. The id is taken from
     * LOGIN_USER_ID in onCreate and used by both the load and save requests.
     */
    public static String anniversary;
    public static String birth_date;
    public static String description;
    public static String department;
    public static String designation;
    public static String email_address;
    public static String first_name;
    public static String last_name;
    public static String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme has to be applied before setContentView so the layout is inflated with it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_user_profile);
        // When the APP_SCREEN_SECURED preference is true, FLAG_SECURE stops screenshots and screen
        // recording of this window.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_edit_create);
        toolbar.setTitle("Edit User Details");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));
        // The toolbar back arrow goes through onBackPressed, so it also dismisses any custom
        // dialog.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        required_fields.add("first_name");
        required_fields.add("last_name");
        required_fields.add("phone");

        // Registers the Useredit form layout with first name, last name and a multi-phone field,
        // each with required status "1". The save click checks the phone rows against the same
        // Useredit name.
        DBDynamicForm DBHelper = DBDynamicForm.getInstance(this);
        DBHelper.createTable("Useredit");
        DBHelper.insertCreateLayout("text", "first_name", "First Name", "1", "", "", "");
        DBHelper.insertCreateLayout("text", "last_name", "Last Name", "1", "", "", "");
        DBHelper.insertCreateLayout("multi-phone", "phone", "Phone", "1", "", "", "");

        // The user id and server URL come from preferences saved at login. Both getRecordDetails
        // and SetUserDetails depend on them.
        id = myPreference.getData("LOGIN_USER_ID");
        url = myPreference.getData("LOGIN_URL");
        setEntry = SetEntry.getInstance(this);
        getEntry = GetEntry.getInstance(this);
        etFirstNameDetails = findViewById(R.id.etFirstNameDetails);
        etLastNameDeatils = findViewById(R.id.getLastNameDetails);
        etDepartmentDetails = findViewById(R.id.etDepartmentDetails);
        etDesignationDetails = findViewById(R.id.etDesignationDetails);
        etEmailDeatils = findViewById(R.id.etEmailDetails);
        etbirthday = findViewById(R.id.et_birthday);
        etanniversary = findViewById(R.id.etanniversary);
        etdescription = findViewById(R.id.etdescription);

        llverticale = findViewById(R.id.ll_main_phone);

        btn_remove_date = findViewById(R.id.btn_remove_date);
        btn_remove_date1 = findViewById(R.id.btn_remove_date1);
        // Both clear buttons start out visible. The SetVisibleOrNot calls after getRecordDetails
        // starts then hide each one whose date field is still empty.
        btn_remove_date.setVisibility(View.VISIBLE);
        btn_remove_date1.setVisibility(View.VISIBLE);

        Button button_save = toolbar.findViewById(R.id.buttonSave);
        // The save flow builds a fresh validator, request map and flag lists, reads every field
        // into the static values, and checks the phone rows. It then stores the phone data and
        // decides the outcome in this order: required fields, then invalid phones, then
        // duplicates.
        button_save.setOnClickListener(view -> {
            formValidation = new AwesomeValidation(ValidationStyle.BASIC);

            name_value_list = new LinkedHashMap<>();

            booleansDuplicate = new ArrayList<>();
            booleansInvalid = new ArrayList<>();

            first_name = etFirstNameDetails.getText().toString();
            last_name = etLastNameDeatils.getText().toString();
            // Only the two name fields get rules. With field_type "", addFormValidation adds just
            // the non-empty name rule for these.
            addFormValidation(etFirstNameDetails, "first_name", first_name, "");
            addFormValidation(etLastNameDeatils, "last_name", last_name, "");

            email_address = etEmailDeatils.getText().toString();
            designation = etDesignationDetails.getText().toString();
            department = etDepartmentDetails.getText().toString();
            birth_date = etbirthday.getText().toString();
            anniversary = etanniversary.getText().toString();
            description = etdescription.getText().toString();

            // Checks the current phone rows against the Useredit form definition. The result map
            // may leave out a key, and the containsKey checks below treat a missing key as false.
            HashMap<String, Boolean> duplicateAndDeletedOrNot = MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(UserProfileActivity.this, ArrayhashMapPhone, "multi-phone", "Useredit");

            boolean InvalidOrNot = duplicateAndDeletedOrNot.containsKey("Invalid") && duplicateAndDeletedOrNot.get("Invalid");
            booleansInvalid.add(InvalidOrNot);

            boolean Duplicate = duplicateAndDeletedOrNot.containsKey("Duplicate") && duplicateAndDeletedOrNot.get("Duplicate");
            booleansDuplicate.add(Duplicate);

            // Phone rows are collected in EDIT_RECORD mode and stored under hiddenPhone before
            // validation. This way the data is already in name_value_list when SetUserDetails adds
            // the remaining fields.
            ArrayList<HashMap<String, Object>> getMultiPhoneSaveData = MultiFieldSingletonUI.Companion.getMultiPhoneSaveData(ArrayhashMapPhone, false, "EDIT_RECORD");
            name_value_list.put("hiddenPhone", getMultiPhoneSaveData);

            boolean lead_common_error = booleansInvalid.contains(true);
            // Example: a blank first name fails here and shows the required-fields alert even if
            // the phones are fine. If the names pass but a phone is flagged invalid, the
            // common-error alert shows. Only when no check fails does SetUserDetails run.
            if (formValidation.validate()) {
                if (!lead_common_error) {
                    if (!booleansDuplicate.contains(true)) {
                        SetUserDetails();
                    } else {
                        // Any open custom dialog is dismissed before the warning so the two do not
                        // stack.
                        AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                        Utils.showAlertDialog(UserProfileActivity.this,
                                "Alert",
                                getString(R.string.err_duplicate),
                                "MESSAGE_WARNING_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                    Utils.showAlertDialog(UserProfileActivity.this,
                            "Alert",
                            getString(R.string.err_common),
                            "MESSAGE_WARNING_TYPE");
                }
            } else {
                // A warning dialog needs a live window, so it is skipped once the activity is
                // destroyed.
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                    Utils.showAlertDialog(UserProfileActivity.this,
                            getString(R.string.Required_Fields_alert),
                            getString(R.string.missing_required_fields),
                            "MESSAGE_WARNING_TYPE");
                }
            }
        });

        select_fields.add("id");
        select_fields.add("first_name");
        select_fields.add("last_name");
        select_fields.add("department");
        select_fields.add("designation");
        select_fields.add("email");
        select_fields.add("phone");
        select_fields.add("birth_date");
        select_fields.add("anniversary");
        select_fields.add("description");
        select_fields.add("picture");
        select_fields.add("user_default_timezone");
        select_fields.add("email_signature_c");
        // Starts the load and returns. The text fields and phone rows are filled later, in the
        // response callback.
        getRecordDetails();

        // These calls run just after the request starts. getRecordDetails repeats them once it has
        // written the dates.
        SetVisibleOrNot(etbirthday.getText().toString(), btn_remove_date);
        SetVisibleOrNot(etanniversary.getText().toString(), btn_remove_date1);

        // The seed phone row is created with counter 0, so its map lands at index 0 and it is
        // marked primary. The response handler later fetches child 0 of llverticale, which is this
        // row, to fill in a primary stored number.
        ArrayhashMapPhone = new ArrayList<>();
        createMultipleEdittextField("phone", "multi-phone", true, true, llverticale, ArrayhashMapPhone, new HashMap<>(), "", "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>());


        LinearLayout ll_birthday = findViewById(R.id.ll_birthday);
        // Clears any earlier error mark, then opens the date picker, which writes into the same
        // field.
        etbirthday.setOnClickListener(view -> {
            etbirthday.setError(null);
            new Utils.SelectDateFragment(UserProfileActivity.this, etbirthday, etbirthday, ll_birthday, "birth_date", "User", "date", "", "", "").show(getSupportFragmentManager(), "DatePicker");
        });

        LinearLayout ll_anniversary = findViewById(R.id.ll_anniversary);
        etanniversary.setOnClickListener(view -> {
            etanniversary.setError(null);
            new Utils.SelectDateFragment(UserProfileActivity.this, etanniversary, etanniversary, ll_anniversary, "anniversary", "User", "date", "", "", "").show(getSupportFragmentManager(), "DatePicker");
        });

        // Clears the anniversary only after confirmation. If the field is already empty, a warning
        // toast shows instead of the dialog. Tapping also refreshes the static anniversary value.
        btn_remove_date1.setOnClickListener(view -> {
            anniversary = etanniversary.getText().toString();
            if (anniversary.equals("")) {
                ToastMsgCustom.ShowWarningMsg(UserProfileActivity.this, "No Date Selected.");
            } else {
                AlertDialogCustom.showConfirmationDialog(
                        UserProfileActivity.this,
                        "Confirmation",
                        "Do you want to clear the selected date ?",
                        getString(R.string.yes),
                        getString(R.string.no),
                        true,
                        new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                etanniversary.setText("");
                                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                            }
                        });
            }
        });

        // Same flow as the anniversary clear button, but for the birthday field and the static
        // birth_date value.
        btn_remove_date.setOnClickListener(view -> {
            birth_date = etbirthday.getText().toString();
            if (birth_date.equals("")) {
                ToastMsgCustom.ShowWarningMsg(UserProfileActivity.this, "No Date Selected.");
            } else {
                AlertDialogCustom.showConfirmationDialog(
                        UserProfileActivity.this,
                        "Confirmation",
                        "Do you want to clear the selected date ?",
                        getString(R.string.yes),
                        getString(R.string.no),
                        true,
                        new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                etbirthday.setText("");
                                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                            }
                        });
            }
        });
    }

    /**
     * Builds one multi-field row and appends it to ll_for_multi_text. It tags the row's controls,
     * wires their listeners, and stores the row's map in the list at index GeneralCountMultiField.
     * isLastView true gives the add button and a checked radio; false gives a remove button.
     * phone_details pre-fills the text. edit_record_id and status_value are used only when
     * arrayOfMap is empty. from marks whether the row was typed in or loaded.
     */
    private void createMultipleEdittextField(String fieldName,
                                             String view_type,
                                             boolean enable,
                                             boolean isLastView,
                                             LinearLayout ll_for_multi_text,
                                             ArrayList<HashMap<String, Object>> finalhashMapField,
                                             HashMap<String, Boolean> hashMapFlag,
                                             String phone_details,
                                             String edit_record_id,
                                             HashMap<String, String> addressOfMap,
                                             String status_value,
                                             String email_verification,
                                             String from,
                                             HashMap<String, Object> arrayOfMap) {

        LinearLayout custom_view_for_multiField = MultiFieldSingletonUI.Companion.createMultiFieldFieldUI(this, Module_name, fieldName, ll_for_multi_text);

        // The same counter value becomes the id of the row, its EditText, radio button and both
        // icon buttons. Any of them can then find its row map with getId().
        custom_view_for_multiField.setId(GeneralCountMultiField);
        ll_for_multi_text.addView(custom_view_for_multiField);

        ll_for_multi_text.setTag(R.id.checkTag, "1");
        custom_view_for_multiField.setTag(R.id.checkTag, "2");

        HashMap<String, Object> hashMap = new HashMap<>();

        // Copies the server fields of a stored entry, such as phone_number and id, into the row
        // map. Later code can then read the stored value back from the row.
        if (arrayOfMap != null && arrayOfMap.size() > 0) {
            for (Map.Entry<String, Object> entries : arrayOfMap.entrySet()) {
                hashMap.put(entries.getKey(), entries.getValue());
            }
        }

        String record_id = "", email_status = "";
        // Example: a stored entry {id: "7", status: "x"} gives record_id "7" and email_status "x".
        // A new empty row falls back to the passed edit_record_id and status_value, which are ""
        // for created rows.
        if (arrayOfMap.size() > 0) {
            if (arrayOfMap.containsKey("id")) {
                record_id = String.valueOf(arrayOfMap.get("id"));
            }
            if (arrayOfMap.containsKey("status")) {
                email_status = String.valueOf(arrayOfMap.get("status"));
            }
        } else {
            record_id = edit_record_id;
            email_status = status_value;
        }
        EditText editText = custom_view_for_multiField.findViewById(R.id.edt);

        // These tags travel with the EditText so the helper methods can read the row's record id
        // and status from the view itself.
        editText.setTag(R.id.email_status, email_status);
        editText.setTag(R.id.record_id, record_id);

        editText.setTextSize(17);
        editText.setEnabled(enable);
        editText.setId(GeneralCountMultiField);
        SetColorOnEdittextPlat(editText);

        // This activity only builds multi-phone rows, but the switch also sets up email and
        // read-only address rows. An unknown view_type keeps the layout's input settings.
        switch (view_type) {
            case "multi-email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "multi-phone":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "multi-address":
                editText.setInputType(InputType.TYPE_NULL);
                editText.setFocusable(false);
                break;
        }

        if (!phone_details.equals("")) {
            editText.setText(phone_details);
        }

        // Only rows added after the seed row (counter above 0) take focus.
        if (GeneralCountMultiField != 0) {
            editText.requestFocus();
        }

        RadioButton radioButton = custom_view_for_multiField.findViewById(R.id.primary_radio_btn);
        radioButton.setScaleX(0.8f);
        radioButton.setScaleY(0.8f);
        radioButton.setEnabled(enable);
        radioButton.setId(GeneralCountMultiField);
        ProgressBar progress_bar = custom_view_for_multiField.findViewById(R.id.progress_bar);


        final IconicsTextView add_remove_view = custom_view_for_multiField.findViewById(R.id.add_remove_view);
        add_remove_view.setTag(R.id.view, "ADD_Remove_view");
        add_remove_view.setId(GeneralCountMultiField);
        add_remove_view.setEnabled(enable);

        final IconicsTextView pop_menu = custom_view_for_multiField.findViewById(R.id.pop_menu);
        MultiFieldSingletonUI.Companion.applyTagOnView(pop_menu, email_status, R.id.email_status);
        pop_menu.setTag(R.id.view, "POP_MENU");
        pop_menu.setId(GeneralCountMultiField);
        pop_menu.setEnabled(enable);

        // The popup is anchored on the menu icon. Its items are filled when an email row's menu is
        // opened.
        PopupMenu popup = new PopupMenu(this, pop_menu);
        // Email verification data applies only to email rows that have a verification value. Every
        // other row stores an empty Email_Status.
        if (view_type.equals("multi-email") && !email_verification.isEmpty()) {
            hashMap.put("Email_Status", email_status);
            MultiFieldSingletonUI.Companion.edittextPlatColorChange(this, editText, ColorStateList.valueOf(Color.GRAY));
            if (editText != null) {
                editText.setTag(R.id.email_status_verify_time, email_verification);
            }
            editText.setTag(R.id.email_status_verify_time, email_verification);

            ArrayList<HashMap<String, Object>> getArrayData = GetArrayListBasedOnViewType(view_type);
            ArrayList<HashMap<String, Object>> phoneArrayHashMap = MultiFieldSingletonUI.Companion.setEmailVerifyViewData(editText, editText.getId(), email_status, getArrayData, pop_menu);

            InitializeArrayOfMap("multi-email", phoneArrayHashMap);
        } else {
            hashMap.put("Email_Status", "");
        }

        // The seed row shows the add icon, a checked radio and primary tag 1. Every later row
        // shows the remove icon, an unchecked radio and tag 0. Phone rows keep their menu icon
        // visible in both cases.
        if (isLastView) {
            add_remove_view.setText(R.string.cmd_plus);
            add_remove_view.setTextColor(ContextCompat.getColor(UserProfileActivity.this, Utils.getAttr(UserProfileActivity.this, "colorPrimary")));

            add_remove_view.setTag(R.id.record_id, "add");
            radioButton.setChecked(true);
            radioButton.setTag(R.id.primary, 1);
            if (view_type.equals("multi-email")) {
                pop_menu.setTag(R.id.primary, "1");
                pop_menu.setVisibility(View.GONE);
            } else {
                pop_menu.setVisibility(View.VISIBLE);
            }

        } else {
            add_remove_view.setText(R.string.cmd_close);
            add_remove_view.setTextColor(ContextCompat.getColor(UserProfileActivity.this, Utils.getAttr(UserProfileActivity.this, "colorPrimary")));
            add_remove_view.setTag(R.id.record_id, "remove");

            radioButton.setChecked(false);
            radioButton.setTag(R.id.primary, 0);
            if (view_type.equals("multi-email")) {
                pop_menu.setVisibility(View.GONE);
                pop_menu.setTag(R.id.primary, "0");
            } else {
                pop_menu.setVisibility(View.VISIBLE);
            }
        }

        final EditText edittext = editText;
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With phone masking enabled, each edit is copied into the row map by view id. Any
                // exception is printed and does not stop typing.
                try {
                    if (Utils.CheckIfMasking(UserProfileActivity.this, "MASK_PHONE_NUMBER")) {
                        Utils.UpdateMapValueBasedOnEdittext(finalhashMapField, editText.getId(), view_type, s, start, UserProfileActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editData) {

                if (view_type.equals("multi-email")) {
                    if (editData.length() == 0) {
                        pop_menu.setVisibility(View.GONE);
                    }
                }
                // Re-checked after every change, so a row whose text still contains the mask
                // character gets disabled.
                EdittextEnableForMasking(editText, view_type);
            }
        });

        // On focus loss the row map is found by using the view id as the list index. Rows whose
        // from value is not CREATE_RECORD or IMPORT_RECORD use their stored number or address
        // instead of the typed text. Only email rows are then checked, so phone rows do nothing
        // further here.
        edittext.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                HashMap<String, Object> hashMap1 = finalhashMapField.get(view.getId());

                String from1 = String.valueOf(hashMap1.get("from"));
                String entered_text = edittext.getText().toString().trim();

                // records loaded from the server keep their stored value instead of the typed text
                if (!from1.contains("CREATE_RECORD") && !from1.contains("IMPORT_RECORD") && !view_type.equals("multi-address")) {

                    switch (view_type) {
                        case "multi-email":
                            entered_text = hashMap1.containsKey("email_address") ? String.valueOf(hashMap1.get("email_address")) : "";
                            break;
                        case "multi-phone":
                            entered_text = hashMap1.containsKey("phone_number") ? String.valueOf(hashMap1.get("phone_number")) : "";
                            break;
                    }

                }

                if (view_type.equals("multi-email")) {
                    // A matching address clears the error and starts verification. A non-matching,
                    // non-empty address gets an error mark. Empty text is left alone.
                    if (Patterns.EMAIL_ADDRESS.matcher(entered_text).matches()) {
                        edittext.setError(null);
                        MultiFieldSingletonUI.Companion.emailVerification(UserProfileActivity.this, edittext, GetArrayListBasedOnViewType(view_type), progress_bar, pop_menu, entered_text);
                    } else {
                        if (!entered_text.isEmpty()) {
                            edittext.setError(getString(R.string.valid_data));
                        }
                    }
                }
            }
        });

        // The listener object receives this activity and the row's controls, and the click is
        // handled by onMultipleEdittextAddRemoveClick.
        add_remove_view.setOnClickListener(new UserProfileMultipleEdittextAddRemoveClickListener(this, add_remove_view, view_type, fieldName, enable, ll_for_multi_text, pop_menu));

        // Stores the chosen item's title as the menu's status tag. Only the Click to Force Valid
        // item also rewrites the email row as forcevalid.
        popup.setOnMenuItemClickListener(item -> {
            pop_menu.setTag(R.id.email_status, item.getTitle());

            if ((item.getTitle()).equals("Click to Force Valid")) {
                ArrayList<HashMap<String, Object>> forceValid = MultiFieldSingletonUI.Companion.setEmailVerifyViewData(editText, editText.getId(), "forcevalid", GetArrayListBasedOnViewType(view_type), pop_menu);
                InitializeArrayOfMap("multi-email", forceValid);
            }

            return true;
        });

        // Handled by onMultipleEdittextMenuClick, which gets the same row map and controls that
        // were built here.
        pop_menu.setOnClickListener(new UserProfileMultipleEdittextMenuClickListener(this, pop_menu, custom_view_for_multiField, popup, finalhashMapField, view_type, hashMap, edittext, ll_for_multi_text));

        // Toggles this row's primary mark using the radio's tag: "1" turns it off and anything
        // else turns it on. The previous primary flag is then reset, the row map is rewritten with
        // the new primary value, and the row views are refreshed from the list.
        radioButton.setOnClickListener( v -> {
            if (radioButton.getTag(R.id.primary).toString().equals("1")) {
                radioButton.setTag(R.id.primary, 0);
                radioButton.setChecked(false);
                primaryFlag = false;
            } else {
                radioButton.setTag(R.id.primary, 1);
                radioButton.setChecked(true);
                primaryFlag = true;
            }
            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(view_type));
            HashMap<String, Boolean> hashMapFlag1 = new HashMap<>();
            hashMapFlag1.put("primary", primaryFlag);
            ArrayList<HashMap<String, Object>> hashMap2 = MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(view_type), edittext, custom_view_for_multiField, hashMapFlag1, MultiFieldSingletonUI.Companion.hashMapFlagValue(custom_view_for_multiField.getId(), finalhashMapField));
            InitializeArrayOfMap(custom_view_for_multiField.getTag(R.id.view_type).toString(), hashMap2);
            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(view_type, ll_for_multi_text, GetArrayListBasedOnViewType(view_type), pop_menu);
        });

        // An empty flag map gets defaults: primary is true only for row 0, and invalid and
        // unsubscribed take the current shared flags. A non-empty map only fills in missing keys
        // with false. Example: a stored {primary: true} becomes {primary: true, invalid: false,
        // unsubscribed: false}.
        if (hashMapFlag == null) {
            hashMapFlag = new HashMap<>();
        }

        if (hashMapFlag.size() == 0) {

            hashMapFlag.put("primary", GeneralCountMultiField == 0);
            hashMapFlag.put("invalid", InValidFlag);
            hashMapFlag.put("unsubscribed", UnsubscribeFlag);
        } else {
            if (!hashMapFlag.containsKey("primary")) {
                hashMapFlag.put("primary", false);
            }
            if (!hashMapFlag.containsKey("invalid")) {
                hashMapFlag.put("invalid", false);
            }
            if (!hashMapFlag.containsKey("unsubscribed")) {
                hashMapFlag.put("unsubscribed", false);
            }
        }

        // The row map records the flags, the EditText, its index, its type, a Deleted mark of 0
        // and its origin. Other methods look rows up by these keys.
        hashMap.put("Value", hashMapFlag);
        hashMap.put("EditText", editText);
        hashMap.put("Index", custom_view_for_multiField.getId());
        hashMap.put("type", view_type);
        hashMap.put("Deleted", 0);
        hashMap.put("from", from);

        // Only stored entries carry relation_id. A non-empty map without that key stores "".
        if (arrayOfMap != null) {
            if (arrayOfMap.size() > 0) {
                hashMap.put("relation_id", arrayOfMap.containsKey("relation_id") ? String.valueOf(arrayOfMap.get("relation_id")) : "");
            }
        }

        if (view_type.equals("multi-address")) {
            hashMap.put("addressOfmap", addressOfMap);
        }

        hashMap.put("edit_id", record_id);

        // ArrayList.add(index, element) throws IndexOutOfBoundsException when the row id is larger
        // than the list size. Rows must therefore be created in counter order with no gaps.
        // Example: with two maps at 0 and 1, the next row must have id 2.
        GetArrayListBasedOnViewType(view_type).add(custom_view_for_multiField.getId(), hashMap);
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(view_type, ll_for_multi_text, GetArrayListBasedOnViewType(view_type), pop_menu);
        EdittextEnableForMasking(editText, view_type);
        // Resets the shared flags and points ArrayhashMapPhone at the list that was just updated.
        InitializeArrayOfMap(view_type, finalhashMapField);
    }

    /**
     * Click on a row's add/remove button (UserProfileMultipleEdittextAddRemoveClickListener).
     */
    void onMultipleEdittextAddRemoveClick(IconicsTextView add_remove_view, String view_type, String fieldName, boolean enable, LinearLayout ll_for_multi_text, IconicsTextView pop_menu, View v) {
            // Disabled buttons ignore clicks. The add icon creates a new row only when
            // checkAllEdittextEmptyOrNot returns false. The counter is raised first so the new
            // row's id is the next free index. The remove icon updates the row's entry in the
            // list, re-checks which row is primary, and refreshes the views.
            if (add_remove_view.isEnabled()) {
                if (add_remove_view.getTag(R.id.record_id).equals("add")) {
                    boolean edit_text_empty_or_Not = MultiFieldSingletonUI.Companion.checkAllEdittextEmptyOrNot(UserProfileActivity.this, GetArrayListBasedOnViewType(view_type), view_type);
                    if (!edit_text_empty_or_Not) {
                        InceDecreCountMultiSelect(view_type, GetArrayListBasedOnViewType(view_type));
                        createMultipleEdittextField(fieldName, view_type, enable, false, ll_for_multi_text, GetArrayListBasedOnViewType(view_type), new HashMap<>(), "", "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>());
                    }
                } else {
                    MultiFieldSingletonUI.Companion.updateArrayListAfterRemove(GetArrayListBasedOnViewType(view_type), add_remove_view.getId());
                    MultiFieldSingletonUI.Companion.checkPrimaryExistsOrNot(GetArrayListBasedOnViewType(view_type), add_remove_view.getId());
                    InitializeArrayOfMap(view_type, GetArrayListBasedOnViewType(view_type));
                    MultiFieldSingletonUI.Companion.multiField_getValue_from_array(view_type, ll_for_multi_text, GetArrayListBasedOnViewType(view_type), pop_menu);
                }
            }
    }

    /**
     * Click on a row's menu button (UserProfileMultipleEdittextMenuClickListener).
     */
    void onMultipleEdittextMenuClick(IconicsTextView pop_menu, LinearLayout custom_view_for_multiField, PopupMenu popup, ArrayList<HashMap<String, Object>> finalhashMapField, String view_type, HashMap<String, Object> hashMap, EditText edittext, LinearLayout ll_for_multi_text, View v) {
            // Email rows fill and show the popup menu. Phone and address rows show a list dialog
            // built from the row's current state.
            if (pop_menu.getTag(R.id.view_type).equals("multi-email")) {
                String emailStatus = pop_menu.getTag(R.id.email_status).toString();
                MultiFieldSingletonUI.Companion.get_Only_email_pop_menuList(UserProfileActivity.this, custom_view_for_multiField.getId(), pop_menu, popup, emailStatus);
                popup.show();

                // The primary flag is read from the row's stored flags, and the loop copies all
                // three flags into the shared fields. Only primary is passed on in the new flag
                // map below.
                HashMap<String, Boolean> hashMapFlagValue = MultiFieldSingletonUI.Companion.hashMapFlagValue(custom_view_for_multiField.getId(), finalhashMapField);
                primaryFlag = hashMapFlagValue.get("primary");

                for (HashMap.Entry<String, Boolean> entry1 : hashMapFlagValue.entrySet()) {
                    switch (entry1.getKey()) {
                        case "primary":
                            primaryFlag = entry1.getValue();
                            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(view_type));
                            break;
                        case "invalid":
                            InValidFlag = entry1.getValue();
                            break;
                        case "unsubscribed":
                            UnsubscribeFlag = entry1.getValue();
                            break;
                    }
                }

                HashMap<String, Boolean> hashMapFlag1 = new HashMap<>();
                hashMapFlag1.put("primary", primaryFlag);

                ArrayList<HashMap<String, Object>> hashMap2 = MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(view_type), edittext, custom_view_for_multiField, hashMapFlag1, MultiFieldSingletonUI.Companion.hashMapFlagValue(custom_view_for_multiField.getId(), finalhashMapField));
                InitializeArrayOfMap(custom_view_for_multiField.getTag(R.id.view_type).toString(), hashMap2);

                MultiFieldSingletonUI.Companion.multiField_getValue_from_array(view_type, ll_for_multi_text, GetArrayListBasedOnViewType(view_type), pop_menu);
            } else {
                // Builds the menu options for this row. Picking one changes only the flag it
                // names, and primary keeps its stored value unless Primary was picked. Example:
                // choosing Invalid on a primary row gives {primary: true, invalid: true,
                // unsubscribed: false}, assuming the shared flags were false.
                ArrayList<String> popup_arr = new ArrayList<>();
                MultiFieldSingletonUI.Companion.get_Phone_Address_pop_menuList(custom_view_for_multiField.getId(), GetArrayListBasedOnViewType(view_type), popup_arr, v.getTag(R.id.view_type).toString());

                new AlertDialog.Builder(UserProfileActivity.this).setCancelable(false)
                        .setItems(popup_arr.toArray(new String[0]), (dialog, which) -> {
                            String selected = popup_arr.get(which);
                            pop_menu.setTag(R.id.email_status, selected);
                            HashMap<String, Boolean> hashMapFlagValue = MultiFieldSingletonUI.Companion.hashMapFlagValue(custom_view_for_multiField.getId(), finalhashMapField);
                            primaryFlag = hashMapFlagValue.get("primary");
                            // Case is ignored, so menu text such as Primary or INVALID still
                            // matches.
                            if ("primary".equalsIgnoreCase(selected)) {
                                MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(view_type));
                                primaryFlag = true;
                            } else if ("invalid".equalsIgnoreCase(selected)) {
                                InValidFlag = true;
                            } else if ("unsubscribed".equalsIgnoreCase(selected)) {
                                UnsubscribeFlag = true;
                            } else if ("Valid".equalsIgnoreCase(selected)) {
                                InValidFlag = false;
                            } else if ("Subscribed".equalsIgnoreCase(selected)) {
                                UnsubscribeFlag = false;
                            }

                            HashMap<String, Boolean> hashMapFlag1 = new HashMap<>();
                            hashMapFlag1.put("primary", primaryFlag);
                            hashMapFlag1.put("invalid", InValidFlag);
                            hashMapFlag1.put("unsubscribed", UnsubscribeFlag);
                            hashMapFlag1.put("status", Boolean.valueOf(selected));
                            ArrayList<HashMap<String, Object>> hashMap2 = MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(hashMap, GetArrayListBasedOnViewType(view_type), edittext, custom_view_for_multiField, hashMapFlag1, MultiFieldSingletonUI.Companion.hashMapFlagValue(custom_view_for_multiField.getId(), finalhashMapField));
                            InitializeArrayOfMap(custom_view_for_multiField.getTag(R.id.view_type).toString(), hashMap2);

                            MultiFieldSingletonUI.Companion.multiField_getValue_from_array(view_type, ll_for_multi_text, GetArrayListBasedOnViewType(view_type), pop_menu);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
            }
    }

    /**
     * Adds a row for a number stored on the user record, after the rows already shown
     * (UserProfileStoredPhoneRowAdder, posted from getRecordDetails).
     */
    void addStoredMultiFieldRow(String field_value, HashMap<String, Boolean> hashMapFlag, String record_id, String view_type, HashMap<String, Object> multi_field_data, int index) {
        // The counter is raised before the row is built so the stored row takes the next free
        // index. The from value User marks it as loaded, which makes focus loss use the stored
        // number.
        InceDecreCountMultiSelect(view_type, ArrayhashMapPhone);
        createMultipleEdittextField("phone", view_type, true, false, llverticale, ArrayhashMapPhone, hashMapFlag, field_value, record_id, new HashMap<>(), "", "", "User", multi_field_data);
        // Recording the index makes the later delayed builders skip entries at or below it.
        multi_fields_count_phone = index;
    }

    /**
     * Only multi-phone has a backing list here. Any other type gets a fresh empty list on each
     * call, so changes made through it are not kept.
     */
    private ArrayList<HashMap<String, Object>> GetArrayListBasedOnViewType(String view_type) {
        if (view_type.equals("multi-phone")) {
            return ArrayhashMapPhone;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Moves the counter to the next row id and resets the shared flags.
     */
    private void InceDecreCountMultiSelect(String view_type, ArrayList<HashMap<String, Object>> finalhashMapField) {
        GeneralCountMultiField++;
        InitializeArrayOfMap(view_type, finalhashMapField);
    }

    /**
     * On masked phone rows the field is disabled when its text contains the asterisk mask, so the
     * masked number cannot be edited.
     */
    private void EdittextEnableForMasking(EditText editText, String view_type) {
        if (view_type.equals("multi-phone")) {
            if (Utils.CheckIfMasking(this, "MASK_PHONE_NUMBER")) {
                String text = editText.getText().toString();
                if (text.contains("*")) {
                    editText.setEnabled(false);
                }
            }
        }
    }

    /**
     * Every call clears the three shared flags. Only multi-phone also replaces the
     * ArrayhashMapPhone reference, so for other types the call is just a flag reset.
     */
    private void InitializeArrayOfMap(String view_type, ArrayList<HashMap<String, Object>> finalhashMapField) {
        InValidFlag = false;
        primaryFlag = false;
        UnsubscribeFlag = false;
        if ("multi-phone".equals(view_type)) {
            ArrayhashMapPhone = finalhashMapField;
        }
    }

    /**
     * Gives the row's EditText underline the faint colour.
     */
    private void SetColorOnEdittextPlat(EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(getResources().getColor(R.color.faint)));
    }

    public void addFormValidation(EditText field_title, String fieldName, String fieldValue, String field_type) {
        // The save handler makes a new AwesomeValidation per click and calls this once per field,
        // so the rules of every field stay until validate().

        if ((field_title.getVisibility() == View.VISIBLE) || field_title.isShown()) {

            if (field_type.equals("email")) {
                formValidation.addValidation(this, field_title.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (field_type.equals("phone")) {
                formValidation.addValidation(this, field_title.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (fieldName.equals("website")) {
                formValidation.addValidation(this, field_title.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }
            if (fieldName.equals("zipcode")) {
                formValidation.addValidation(this, field_title.getId(), "\\d+", R.string.err_zipcode);
            }

            if (fieldName.equals("name") || fieldName.equals("first_name") || fieldName.equals("last_name")) {
                field_title.setSingleLine(true);
                // The character class covers whitespace and non-whitespace and must repeat one or
                // more times. A full match of any text therefore passes, and only empty text
                // fails.
                formValidation.addValidation(this, field_title.getId(), "[\\s*\\S*]+", R.string.err_required);
            }

            if ("comment".equals(field_type)) {
                formValidation.addValidation(this, field_title.getId(), "^\\\\s*", R.string.err_required);
            }

        } else if (fieldValue != null && !fieldValue.equals("")) {

            if (field_type.equals("email")) {
                formValidation.addValidation(this, field_title.getId(), Patterns.EMAIL_ADDRESS, R.string.err_email);
            }

            if (field_type.equals("phone")) {
                formValidation.addValidation(this, field_title.getId(), Patterns.PHONE, R.string.err_tel);
            }

            if (fieldName.equals("website")) {
                formValidation.addValidation(this, field_title.getId(), Patterns.WEB_URL, R.string.err_weburl);
            }
            if (fieldName.equals("zipcode")) {
                formValidation.addValidation(this, field_title.getId(), "\\d+", R.string.err_zipcode);
            }
        }
    }

    /**
     * Builds a label row for a field and appends it to the container. Its map goes into the list
     * at index GeneralCountMultiField, so it follows the same rule as other rows: its id must be
     * at most the current list size.
     */
    public void createTextView(String fieldName, String displayLabel, String requiredStatus, LinearLayout ll_for_multi_text, String fieldAccess, ArrayList<HashMap<String, Object>> finalhashMapField) {
        HashMap<String, Object> hashMap = new HashMap<>();
        TextView textView = new TextView(this);
        textView.setId(View.generateViewId());
        fieldName.replace("_label", "");
        // View-type tag "0" and the name tag label on the wrapper mark this child as a label
        // rather than an input row.
        textView.setTag(R.id.view_type, "0");
        textView.setTag(R.id.display_label, displayLabel);
        textView.setText(FromHtml.getText(displayLabel));
        textView.setTag(R.id.fieldAccess, fieldAccess);
        textView.setPadding(10, 0, 0, 0);
        textView.setTextSize(12);
        textView.setTag(R.id.name, fieldName);

        View view = new LinearLayout(this);
        ((LinearLayout) view).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ((LinearLayout) view).addView(textView);

        view.setId(GeneralCountMultiField);
        view.setTag(R.id.name, "label");
        ll_for_multi_text.addView(view);

        hashMap.put("textView", textView);
        hashMap.put("Deleted", 0);
        hashMap.put("Index", view.getId());
        finalhashMapField.add(view.getId(), hashMap);
    }

    //get record details
    private void getRecordDetails() {
        // Non-cancellable progress dialog. Every response path below dismisses it.
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false);

        // Requests the selected fields of the logged-in user's record, sending the saved token.
        // Either onError or onResponse receives the result.
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), url, "User", id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String error) {
                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                Utils.ErrorHandling(UserProfileActivity.this, error);
            }

            @Override
            public void onResponse(String response) {
                // The cache is cleared before the response is parsed, on every response.
                Background.deleteCache(getApplicationContext());
                if (!(response == null || response.isEmpty())) {
                    try {

                        JSONObject data_array = new JSONObject(response);

                        // get returns the raw JSON value, and equals(200) compares it with an
                        // Integer. A numeric status of 200 passes, but a string "200" does not.
                        if (data_array.get("status").equals(200)) {
                            JSONObject object_entry_list;
                            if (data_array.has("error_message")) {
                                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                                Utils.showAlertDialog(UserProfileActivity.this, getResources().getString(R.string.warning), data_array.getString("error_message"), "MESSAGE_ERROR_TYPE");
                            } else {
                                ArrayList<HashMap<String, Object>> recordHashMap = new ArrayList<>();
                                HashMap<String, Object> hashMap = new HashMap<>();
                                // entry_list holds the id, the module name and name_value_list.
                                // name_value_list is read as a string and parsed into its own
                                // object.
                                object_entry_list = data_array.getJSONObject("entry_list");

                                hashMap.put("id", object_entry_list.getString("id"));
                                hashMap.put("module_name", object_entry_list.getString("module_name"));

                                JSONObject object = new JSONObject(object_entry_list.getString("name_value_list"));

                                // Flattens each field object into one map value. Example:
                                // first_name {name: "first_name", value: "Ann"} becomes first_name
                                // = "Ann". A field whose value is not a JSON object fails to
                                // parse, is printed, and is skipped.
                                for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
                                    String key = iterator.next();

                                    try {
                                        JSONObject object1 = new JSONObject(object.getString(key));
                                        // Each plain key of a field object writes that field:
                                        // "value" stores its text and any other key stores "" only
                                        // while the field holds nothing yet.
                                        for (Iterator<String> iterator11 = object1.keys(); iterator11.hasNext(); ) {
                                            String key1 = iterator11.next();

                                            try {
                                                // only plain (non-object) values are taken over
                                                new JSONObject(object1.getString(key1));
                                            } catch (Exception e) {
                                                if (key1.equals("value")) {
                                                    hashMap.put(key, object1.getString(key1));
                                                } else if (!hashMap.containsKey(key)) {
                                                    hashMap.put(key, "");
                                                }
                                            }
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                                recordHashMap.add(hashMap);
                                // Cleared before the multi_fields check, so a stale list from an
                                // earlier load is never reused.
                                ArrayhashMapPhoneEdit = new ArrayList<>();
                                if (object_entry_list.has("multi_fields")) {
                                    // ArrayhashMapPhoneEdit is static and is reset on every load.
                                    // Without the multi_fields key, it stays empty.
                                    ArrayhashMapPhoneEdit = new ArrayList<>();
                                    JSONObject jsonObject = object_entry_list.getJSONObject("multi_fields");
                                    if (jsonObject.has("hiddenPhone")) {
                                        ArrayhashMapPhoneEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonObject.getJSONArray("hiddenPhone"));
                                    }

                                }

                                // The list always holds the single record built above. Its values
                                // are saved to preferences and written to the fields. The local id
                                // shadows the static id inside this block.
                                for (int i = 0; i < recordHashMap.size(); i++) {
                                    HashMap<String, Object> field_details = recordHashMap.get(i);

                                    String id = field_details.containsKey("id") ? (String) field_details.get("id") : "";
                                    myPreference.saveData("LOGIN_USER_ID", id);
                                    String first_name = field_details.containsKey("first_name") ? (String) field_details.get("first_name") : "";
                                    myPreference.saveData("LOGIN_FNAME", first_name);
                                    String last_name = field_details.containsKey("last_name") ? (String) field_details.get("last_name") : "";
                                    myPreference.saveData("LOGIN_LNAME", last_name);
                                    String picture = field_details.containsKey("picture") ? (String) field_details.get("picture") : "";
                                    myPreference.saveData("LOGIN_PICTURE_ID", picture);
                                    String designation = field_details.containsKey("designation") ? (String) field_details.get("designation") : "";
                                    myPreference.saveData("LOGIN_DESIGNATION", designation);
                                    String department = field_details.containsKey("department") ? (String) field_details.get("department") : "";
                                    myPreference.saveData("LOGIN_DEPARTMENT", department);
                                    String email = field_details.containsKey("email") ? (String) field_details.get("email") : "";
                                    myPreference.saveData("LOGIN_EMAIL", email);
                                    etFirstNameDetails.setText(FromHtml.getText(field_details.containsKey("first_name") ? (String) field_details.get("first_name") : ""));
                                    etLastNameDeatils.setText(FromHtml.getText(field_details.containsKey("last_name") ? (String) field_details.get("last_name") : ""));
                                    etEmailDeatils.setText(FromHtml.getText(field_details.containsKey("email") ? (String) field_details.get("email") : ""));
                                    etDepartmentDetails.setText(FromHtml.getText(field_details.containsKey("department") ? (String) field_details.get("department") : ""));
                                    etDesignationDetails.setText(FromHtml.getText(field_details.containsKey("designation") ? (String) field_details.get("designation") : ""));

                                    // Stored dates arrive as yyyy-MM-dd and are shown in the
                                    // format named by CRM_DATE_FORMAT. SetUserDetails converts
                                    // them back before saving.
                                    etbirthday.setText(Utility.getDate(UserProfileActivity.this, FromHtml.getText(field_details.containsKey("birth_date") ? (String) field_details.get("birth_date") : ""), "yyyy-MM-dd", "CRM_DATE_FORMAT", ""));
                                    etanniversary.setText(Utility.getDate(UserProfileActivity.this, FromHtml.getText(field_details.containsKey("anniversary") ? (String) field_details.get("anniversary") : ""), "yyyy-MM-dd", "CRM_DATE_FORMAT", ""));
                                    etdescription.setText(FromHtml.getText(field_details.containsKey("description") ? (String) field_details.get("description") : ""));
                                    // Now that the dates are set, each clear button is shown or
                                    // hidden to match its field.
                                    SetVisibleOrNot(etbirthday.getText().toString(), btn_remove_date);
                                    SetVisibleOrNot(etanniversary.getText().toString(), btn_remove_date1);


                                    // Each stored number becomes a row. Every iteration fetches
                                    // the controls of child 0, the seed row. A primary first entry
                                    // fills the seed row directly. Any other entry becomes a new
                                    // row built 500 ms later.
                                    for (int y = 0; y < ArrayhashMapPhoneEdit.size(); y++) {

                                        LinearLayout firsView = (LinearLayout) llverticale.getChildAt(0);
                                        EditText editText = (EditText) MultiFieldSingletonUI.Companion.getViewReturn(firsView, "Edittext");
                                        RadioButton radioButton = (RadioButton) MultiFieldSingletonUI.Companion.getViewReturn(firsView, "RadioButton");
                                        IconicsTextView popup_menu = (IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(firsView, "POP_MENU");
                                        IconicsTextView add_remove_check = (IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(firsView, "ADD_Remove_view");

                                        HashMap<String, Object> multi_field_data = ArrayhashMapPhoneEdit.get(y);

                                        String field_value = multi_field_data.containsKey("phone_number") ? String.valueOf(multi_field_data.get("phone_number")) : "";
                                        String record_id = multi_field_data.containsKey("id") ? String.valueOf(multi_field_data.get("id")) : "";

                                        // Blank entries are skipped, and so are entries whose
                                        // number is the text null, which String.valueOf gives for
                                        // a null value.
                                        if (!(field_value.isEmpty()) && !(field_value.equals("null"))) {

                                            // These casts assume the stored flags are Boolean
                                            // values. A missing key counts as false.
                                            boolean primary = multi_field_data.containsKey("primary") ? (boolean) multi_field_data.get("primary") : false;

                                            boolean Invalid1 = multi_field_data.containsKey("invalid") ? (boolean) multi_field_data.get("invalid") : false;

                                            boolean unsubscribe = multi_field_data.containsKey("unsubscribed") ? (boolean) multi_field_data.get("unsubscribed") : false;

                                            HashMap<String, Boolean> hashMapFlag = new HashMap<>();
                                            hashMapFlag.put("invalid", Invalid1);
                                            hashMapFlag.put("primary", primary);
                                            hashMapFlag.put("unsubscribed", unsubscribe);


                                            // Only the first entry can reuse the seed row, and
                                            // only when it is primary. The shared row map at index
                                            // 0 is updated in place instead of adding a new row.
                                            if (y == 0) {
                                                if (primary && !(editText == null)) {

                                                    editText.setText(field_value);

                                                    //Update the First Position of the Multifield Array.
                                                    ArrayhashMapPhone = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap("multi-phone", ArrayhashMapPhone, ArrayhashMapPhoneEdit, hashMapFlag, new HashMap<>(), "User", record_id, "", multi_field_data);
                                                    editText.setEnabled(true);

                                                    String flagForEditText = Utils.GetFlagForEditTextMultiField("multi-phone", hashMapFlag);
                                                    // The flag string derived from the stored flags sets
                                                    // how the seed row's text, menu and radio appear.
                                                    MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(UserProfileActivity.this, editText, flagForEditText, "multi-phone", "", popup_menu, radioButton, ArrayhashMapPhone);
                                                    EdittextEnableForMasking(editText, "multi-phone");
                                                    popup_menu.setEnabled(true);
                                                    add_remove_check.setEnabled(true);

                                                } else {

                                                    int finalI = y;
                                                    String finalField_value = field_value;
                                                    String finalRecord_id = record_id;

                                                    // A non-primary first entry is handed to a runnable
                                                    // that adds a new row after the seed row. That
                                                    // runnable records index 0 in
                                                    // multi_fields_count_phone.
                                                    handler.postDelayed(new UserProfileResponseRunnable(new UserProfileStoredPhoneRowAdder(UserProfileActivity.this), finalField_value, hashMapFlag, finalRecord_id, "multi-phone", multi_field_data, finalI), 500);

                                                }
                                            } else {

                                                String finalField_value2 = field_value;
                                                String finalRecord_id1 = record_id;
                                                int finalI1 = y;
                                                HashMap<String, Object> finalMulti_field_data = multi_field_data;
                                                // Callbacks posted with the same delay run in the
                                                // order they were posted. Each one builds a row only
                                                // when its index is greater than the last one
                                                // recorded. Example: three entries with the first
                                                // one primary give rows for indexes 1 and 2, and the
                                                // count ends at 2.
                                                handler.postDelayed(() -> {
                                                    if (finalI1 != multi_fields_count_phone) {
                                                        if (finalI1 > multi_fields_count_phone) {

                                                            InceDecreCountMultiSelect("multi-phone", ArrayhashMapPhone);
                                                            createMultipleEdittextField("phone", "multi-phone", true, false, llverticale, ArrayhashMapPhone, hashMapFlag, finalField_value2, finalRecord_id1, new HashMap<>(), "", "", "User", finalMulti_field_data);
                                                            multi_fields_count_phone = finalI1;

                                                        }
                                                    }
                                                }, 500);

                                            }
                                        }
                                    }
                                }
                                // The progress dialog is dismissed only while the activity is
                                // alive. This happens before the delayed rows are built.
                                if (!UserProfileActivity.this.isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                                }
                            }
                        } else {
                            // Any status other than an Integer 200 shows the generic error.
                            AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                            if (!isDestroyed()) {
                                Utils.showAlertDialog(UserProfileActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON anywhere outside the inner per-field catches ends here
                        // and shows the server-error title.
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                        if (!isDestroyed()) {
                            Utils.showAlertDialog(UserProfileActivity.this, getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    }
                } else {
                    // A null or empty body shows the empty-response message.
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                    if (!isDestroyed()) {
                        Utils.showAlertDialog(UserProfileActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });
    }

    /**
     * Shows a clear button only when its date text is non-empty. A null button is ignored.
     */
    private void SetVisibleOrNot(String nextdate, IconicsImageView btn_remove_date) {
        if (!(btn_remove_date == null)) {
            if (!nextdate.isEmpty()) {
                btn_remove_date.setVisibility(View.VISIBLE);
            } else {
                btn_remove_date.setVisibility(View.GONE);
            }
        }
    }

    //update details
    private void SetUserDetails() {
        // Uses the static values and the hiddenPhone entry that the save click stored just before,
        // so it must run only after that handler.
        AlertDialogCustom.showProgressDialog(this, "Saving...", false);

        name_value_list.put("first_name", FromHtml.saveText(first_name));
        name_value_list.put("last_name", FromHtml.saveText(last_name));

        // Dates go back from the displayed format to yyyy-MM-dd, mirroring the conversion in
        // getRecordDetails.
        name_value_list.put("birth_date", FromHtml.saveText(Utility.getDate(this, birth_date, "CRM_DATE_FORMAT", "yyyy-MM-dd", "Create")));
        name_value_list.put("anniversary", FromHtml.saveText(Utility.getDate(UserProfileActivity.this,anniversary,"CRM_DATE_FORMAT","yyyy-MM-dd","Create")));

        name_value_list.put("description", FromHtml.saveText(description));
        name_value_list.put("email", FromHtml.saveText(email_address));
        name_value_list.put("department", FromHtml.saveText(department));
        name_value_list.put("designation", FromHtml.saveText(designation));


        // Sends an update of the User record with this id, using the map that already holds the
        // phone data.
        setEntry.set_entry(url, "setentry-update", id, "", "User", name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String error) {
                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                // An authentication failure goes to the shared error handler. Any other error text
                // is shown as is.
                if ((error).equals(getResources().getString(R.string.auth_failed))) {
                    Utils.ErrorHandling(UserProfileActivity.this, error);
                } else {
                    Utils.showAlertDialog(UserProfileActivity.this, "Error !", error, "MESSAGE_ERROR_TYPE");
                }
            }

            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                if (!(response == null || response.isEmpty())) {
                    try {
                        JSONObject response_data = new JSONObject(response);
                        // The body must be a non-empty object whose status is the Integer 200.
                        // Otherwise the generic error is shown.
                        if (response_data.length() > 0 && response_data.get("status").equals(200)) {
                            if (response_data.has("error_message")) {
                                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                                Utils.showAlertDialog(UserProfileActivity.this, getResources().getString(R.string.warning), response_data.getString("error_message"), "MESSAGE_ERROR_TYPE");
                            } else {
                                // The saved values returned in entry_list refresh the login
                                // preferences, and a missing key stores "". The toast uses the
                                // application context so it still shows after finish().
                                JSONObject jsonObject = response_data.getJSONObject("entry_list");
                                String getFirstName = jsonObject.has("first_name") ? jsonObject.getString("first_name") : "";
                                myPreference.saveData("LOGIN_FNAME", getFirstName);
                                String getLastName = jsonObject.has("last_name") ? jsonObject.getString("last_name") : "";
                                myPreference.saveData("LOGIN_LNAME", getLastName);

                                String getUserEmail = jsonObject.has("email") ? jsonObject.getString("email") : "";
                                myPreference.saveData("LOGIN_EMAIL", getUserEmail);
                                String getBranch = jsonObject.has("branch") ? jsonObject.getString("branch") : "";
                                myPreference.saveData("LOGIN_BRANCH", getBranch);
                                String getDesignation = jsonObject.has("designation") ? jsonObject.getString("designation") : "";
                                myPreference.saveData("LOGIN_DESIGNATION", getDesignation);
                                String getDept = jsonObject.has("department") ? jsonObject.getString("department") : "";
                                myPreference.saveData("LOGIN_DEPARTMENT", getDept);
                                String getBDate = jsonObject.has("birth_date") ? jsonObject.getString("birth_date") : "";
                                myPreference.saveData("LOGIN_BIRTH_DATE", getBDate);
                                String getADate = jsonObject.has("anniversary") ? jsonObject.getString("anniversary") : "";
                                myPreference.saveData("LOGIN_ANNIVERSARY", getADate);
                                String getDteam = jsonObject.has("default_team") ? jsonObject.getString("default_team") : "";
                                myPreference.saveData("USER_DEFAULT_TEAM", getDteam);

                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.profile_saved_successfully));
                                finish();
                            }
                        } else {
                            Utils.showAlertDialog(UserProfileActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                        if (!isDestroyed()) {
                            Utils.showAlertDialog(UserProfileActivity.this, getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    }
                } else {
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                    Utils.showAlertDialog(UserProfileActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Dismisses any dialog and asks both web-service helpers to cancel requests for this activity
     * whenever the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AlertDialogCustom.dismissDialog(this);
        getEntry.cancelRequest(this);
        setEntry.cancelRequest(this);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then dismisses any custom dialog and finishes the
        // activity.
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(UserProfileActivity.this);
        finish();
    }
}
