/*
 * Lets the user write a WhatsApp or SMS message to a number passed in the launching intent,
 * optionally filling the body from a locally stored template, and then hands the message to
 * WhatsApp or an SMS gateway helper. onCreate copies the intent extras into static fields, adjusts
 * the number for the channel and splits it into a country code and a national part. The country
 * picker and the unmasked national number together build mobileNumberWithCountryCode, which the
 * WhatsApp send path reads. Tapping the template card builds a dialog that
 * CallSelectTemplateDialog fills from DBHandler; picking an entry fetches the body over the
 * network into messageView. The send menu item routes on From and type, and the WhatsApp path
 * requests an outbound record through SetEntry before launching the app.
 */
package com.valneza.enjaycrm.Actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.SearchFilterAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.valneza.enjaycrm.webservices.WhatsAppSMSEmailTemplate;
import com.hbb20.CountryCodePicker;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsAppComposeActivity extends AppCompatActivity {

    private EditText messageView;
    private TextView countView;
    private CountryCodePicker ccp;
    private TextView tvTemplate;

    private AlertDialog.Builder builder1;
    private View subView1;
    private Map<String, String> selected_item;
    private ListView lv;
    private ImageView sms_temp_sync;
    private EditText inputSearch;
    private SearchFilterAdapter searchFilterAdapter;
    private List<Map<String, String>> items = new ArrayList<>();
    /**
     * Row count from the last GetEmailFromDatabase call; CallSelectTemplateDialog reads it to
     * decide whether the empty-list text is shown.
     */
    private int count=0;
    private TextView txtEmpty;
    private AlertDialog alertDialog;
    private ImageView spinner_image;

    private WhatsAppSMSEmailTemplate whatsAppSMSEmailTemplate;
    private String URL;

    private MySharedPreference myPreference;

    /**
     * These static fields are overwritten by every onCreate, so the most recently created instance
     * decides their values for all instances.
     */
    private static String From;
    private static String mobile_number;
    private static String mobileNumberWithCountryCode;
    private static String type;
    private SetEntry setEntry;
    private static String module_name;
    private String record_id;
    private String record_name;
    /**
     * Unmasked national part of the number; sending reads this value and never the text in the
     * number field, which may hold a masked copy.
     */
    String OriginalFinalNumber = "";

    /**
     * Parses with an empty default region, so a number is expected to parse only when it carries a
     * leading "+" country code; for example "+919876543210" gives countryCode "+91" and number
     * "9876543210". Any parse failure falls back to "+91" and the raw input unchanged, so both
     * keys are present on every return.
     */
    public static HashMap<String, String> getCountryCodeNumber(Context mContext, String phoneNumber) {
        HashMap<String, String> output = new HashMap<>();

        String countryCode = "";
        String number = "";

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(mContext);
            Phonenumber.PhoneNumber phNumber = phoneUtil.parse(phoneNumber, "");
            countryCode = "+" + phNumber.getCountryCode();
            number = String.valueOf(phNumber.getNationalNumber());
            output.put("countryCode", countryCode);
            output.put("number", number);
        } catch (NumberParseException e) {
            countryCode = "+91";
            number = String.valueOf(phoneNumber);
            output.put("countryCode", countryCode);
            output.put("number", number);
        }
        return output;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        int theme = myPreference.getDataInt("Theme");
        // The theme id comes from preferences and is applied before setContentView so that the
        // inflated views pick it up.
        setTheme(theme);
        setContentView(R.layout.activity_open_smsdialog);

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view when
        // the user has turned screen security on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // do it for secure
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setTitle("Send Message");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        URL = myPreference.getData("LOGIN_URL");

        whatsAppSMSEmailTemplate = WhatsAppSMSEmailTemplate.getInstance(this);
        setEntry = SetEntry.getInstance(this);

        messageView = (EditText) findViewById(R.id.getMessageDetails);
        countView = (TextView) findViewById(R.id.sms_count);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);

        final EditText mobileNumberView = (EditText) findViewById(R.id.etMobileNoDetails);

        CardView card_template = (CardView) findViewById(R.id.card_template);
        CardView card_view1 = (CardView) findViewById(R.id.card_view1);
        tvTemplate = (TextView) findViewById(R.id.tvTemplate);

        spinner_image = (ImageView) findViewById(R.id.spinner_image);

        Intent intent = getIntent();
        // Missing module, record and number extras default to empty strings below; type is not
        // defaulted, so callers must always supply it.
        From = intent.getStringExtra("From");
        mobile_number = intent.getStringExtra("mobile_number");
        type = intent.getStringExtra("type");
        module_name = intent.getStringExtra("module_name");
        record_id = intent.getStringExtra("record_id");
        record_name = intent.getStringExtra("record_name");

        if(module_name == null) {
            module_name = "";
        }

        if(record_id == null) {
            record_id = "";
        }

        if(mobile_number == null) {
            mobile_number = "";
        }

        if (type.equals("SMS")) {
            // An SMS number gets a leading zero unless it already starts with "+" or "0", e.g.
            // "98765" becomes "098765"; WhatsApp numbers are left alone and the country-code card
            // is shown instead.
            if ((!mobile_number.startsWith("+")) &&(!mobile_number.startsWith("0"))) {
                mobile_number = "0" + mobile_number.trim();
            }
        } else if (type.equals("WhatsApp")) {
            card_view1.setVisibility(View.VISIBLE);
        }

        mobile_number = Utils.GetNumberVerification(mobile_number,type);
        final String mobileNumber = mobile_number;

        HashMap<String, String> output = getCountryCodeNumber(WhatsAppComposeActivity.this, mobile_number);
        if(output!=null && output.containsKey("countryCode")) {
            // Integer.parseInt accepts the leading plus sign, so "+91" yields 91 for the picker.
            ccp.setCountryForPhoneCode(Integer.parseInt(output.get("countryCode")));
            OriginalFinalNumber = output.containsKey("number") ? output.get("number") : "";

            if(OriginalFinalNumber==null) {
                OriginalFinalNumber = "";
            }

            try {
                // Masking is applied only to what is displayed; if the masking helper throws, the
                // raw national number is shown instead.
                String number = Utils.ApplyMaskingIfConfigured(WhatsAppComposeActivity.this, OriginalFinalNumber.trim().length(), OriginalFinalNumber, "MASK_PHONE_NUMBER");
                mobileNumberView.setText(number);
            } catch (Exception e) {
                mobileNumberView.setText(OriginalFinalNumber);
                e.printStackTrace();
            }
        }

        // Initial full number, e.g. picker "+91" and "9876543210" give "+919876543210"; the
        // listener on the next line rebuilds it whenever the user picks another country.
        mobileNumberWithCountryCode = ccp.getSelectedCountryCodeWithPlus() + OriginalFinalNumber;

        ccp.setOnCountryChangeListener(() -> mobileNumberWithCountryCode = ccp.getSelectedCountryCodeWithPlus() + OriginalFinalNumber);

        // Each tap inflates a fresh layout and builder, so lv, inputSearch, txtEmpty,
        // sms_temp_sync and alertDialog always refer to the newest dialog;
        // CallSelectTemplateDialog needs these fields set first. Cancel turns the arrow back from
        // the 180 degree rotation applied when the dialog opens.
        card_template.setOnClickListener(v -> {
            subView1 = LayoutInflater.from(WhatsAppComposeActivity.this).inflate(R.layout.sms_template_list, null);
            lv = subView1.findViewById(R.id.list_view);
            inputSearch = subView1.findViewById(R.id.inputSearch);
            txtEmpty = subView1.findViewById(R.id.txtEmpty);

            sms_temp_sync = subView1.findViewById(R.id.sms_temp_sync);
            sms_temp_sync.setVisibility(View.VISIBLE);

            builder1 = new AlertDialog.Builder(WhatsAppComposeActivity.this);
            builder1.setTitle("Select Templates");
            builder1.setIcon(R.mipmap.ic_launcher);
            builder1.setView(subView1);
            builder1.setNegativeButton(R.string.cancel, (dialog, which) -> spinner_image.animate().rotation(0).start());

            //Creating dialog box
            alertDialog = builder1.create();

            CallSelectTemplateDialog();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sms_send, menu);

        // Only the send action is visible; the template action is hidden because templates are
        // chosen through the card on the screen.
        MenuItem attachment = menu.findItem(R.id.send_sms);
        attachment.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_send).colorRes(R.color.colorWhite).sizeDp(18));

        MenuItem attachment1 = menu.findItem(R.id.action_template);
        attachment1.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.send_sms) {
            // Trimmed unmasked number; an empty value blocks both the SMS and the WhatsApp
            // branches further down.
            String CheckRule = OriginalFinalNumber.trim();
            String smsText = messageView.getText().toString();

            // From a record-creation caller no number is needed: the text is shared through
            // ACTION_SEND to a WhatsApp package, with Business chosen when both preference flags
            // are set, and the settings prompt is shown when neither is set.
            if (From.equals("CreateRecordAdapter")) {
                if(myPreference.getBooleanData("WHATSAPP_BUSINESS")==false && myPreference.getBooleanData("WHATSAPP_MESSENGER")==false) {
                    Utils.ShowWhatsappSetting(WhatsAppComposeActivity.this);
                } else {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, smsText);
                    share.setType("text/plain");
                    if(myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                        share.setPackage("com.whatsapp.w4b");
                    } else {
                        share.setPackage("com.whatsapp");
                    }
                    startActivity(share);
                    finish();
                }
            } else {
                if (!CheckRule.equals("")) {
                    try {
                        // SMS needs non-empty text, whereas WhatsApp is sent even with empty text;
                        // an SMS with empty text, or any other type, ends in the body-empty alert.
                        if (!smsText.equals("") && type.equals("SMS")) {
                            Utils.sendSMSThoughSMSGateway(WhatsAppComposeActivity.this, module_name, CheckRule, smsText, mobile_number);
                        } else if (type.equals("WhatsApp")) {
                            String finalMobileNumber = mobileNumberWithCountryCode;
                            try {
                                if(myPreference.getBooleanData("WHATSAPP_BUSINESS")==false && myPreference.getBooleanData("WHATSAPP_MESSENGER")==false) {
                                    Utils.ShowWhatsappSetting(WhatsAppComposeActivity.this);
                                } else {
                                    SendWhatsAppMsg(finalMobileNumber, smsText);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastMsgCustom.ShowErrorMsg(WhatsAppComposeActivity.this, "Whatsapp App not found.");
                            }
                        } else {
                            if (!isDestroyed()) {
                                Utils.showAlertDialog(WhatsAppComposeActivity.this, getResources().getString(R.string.sms_not_send), getResources().getString(R.string.sms_body_empty), "");
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while sending also clears the stored call-log module name
                        // and id before the error toast.
                        myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_NAME", "");
                        myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_ID", "");
                        ToastMsgCustom.ShowErrorMsg(WhatsAppComposeActivity.this, "Sending failed, please try again later!");
                        e.printStackTrace();
                    }
                } else {
                    ToastMsgCustom.ShowWarningMsg(WhatsAppComposeActivity.this, getString(R.string.phone_number_not_available));
                }
            }
        }
        // Every menu item, send included, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void SendWhatsAppMsg(String whatsapp_number, String whatsappMessage) {
        // NO_HISTORY keeps the launched screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK open it in a task of its own.
        final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            String encodedText = URLEncoder.encode(whatsappMessage, "UTF-8");
            String url = "https://api.whatsapp.com/send?phone=" + whatsapp_number + "&text=" + encodedText;
            if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                sendIntent.setPackage("com.whatsapp.w4b");
                sendIntent.setData(Uri.parse(url));
                try {
                    // The record request goes out before startActivity; if the launch throws, the
                    // catch shows the not-installed toast and the screen stays open.
                    Create_Entry_record(whatsapp_number, whatsappMessage);
                    startActivity(sendIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastMsgCustom.ShowErrorMsg(WhatsAppComposeActivity.this, "Whatsapp Business not installed.");
                }
            } else {
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setData(Uri.parse(url));
                try {
                    Create_Entry_record(whatsapp_number, whatsappMessage);
                    startActivity(sendIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastMsgCustom.ShowErrorMsg(WhatsAppComposeActivity.this, "Whatsapp Messenger not installed.");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ToastMsgCustom.ShowErrorMsg(WhatsAppComposeActivity.this, "Something went wrong..");
        }
    }

    /**
     * Builds the fields of an outbound, user-sent WhatsApp record and submits it through SetEntry
     * as a "setentry-create" call for the "Whatsapp" module, using the stored login URL and user
     * id.
     */
    private void Create_Entry_record(String to_mobile_number, String sms_message) {

        String Date = "", UpdateDate = "";
        try {
            // The current time is formatted as yyyy-MM-dd HH:mm:ss and passed through
            // Utility.getDateTime; if parsing throws, sending_date stays an empty string.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date = df.format(new Date());
            df.parse(Date);
            UpdateDate = Utility.getDateTime(WhatsAppComposeActivity.this, Date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Map<String, Object> value = new HashMap<>();
        value.put("name", record_name);
        value.put("direction", "outbound");
        value.put("sent_via", "User");
        value.put("status", "Sent");
        value.put("sending_date", UpdateDate);
        value.put("description", sms_message);
        value.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));
        value.put("whatsapp_number", to_mobile_number);

        Map<String, String> flex_relate = new LinkedHashMap<>();
        flex_relate.put("moduleName", module_name);
        flex_relate.put("moduleId", record_id);

        // The related-record link is added only when both module name and record id are non-empty;
        // since onCreate turns missing extras into "", a launch without them creates an unlinked
        // record.
        if(module_name !=null && !module_name.isEmpty()) {
            if(record_id !=null && !record_id.isEmpty()) {
                value.put("flex_relate", flex_relate);
            }
        }

        setEntry.set_entry(myPreference.getData("LOGIN_URL"), "setentry-create", "", "", "Whatsapp", value, new ArrayList<String>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // A response is parsed only when it is non-empty and does not start with a
                // database-failure or access-denied body.
                if (response != null && !response.isEmpty() && !response.trim().startsWith("Database failure") && !response.startsWith("{\"name\":\"Access Denied\"")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Rotates the arrow to 180 degrees, reloads templates from the database and sets the title
     * with their count, e.g. three rows give "Select Templates (3)". When count is zero, txtEmpty
     * becomes the list's empty view.
     */
    public void CallSelectTemplateDialog() {
        spinner_image.animate().rotation(180).start();

        items = GetEmailFromDatabase();

        if (alertDialog != null) {
            if (items != null && items.size() > 0) {
                alertDialog.setTitle("Select Templates (" + items.size() + ")");
            } else {
                alertDialog.setTitle("Select Templates");
            }
        }

        searchFilterAdapter = new SearchFilterAdapter(WhatsAppComposeActivity.this, items);
        lv.setAdapter(searchFilterAdapter);
        if (count == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            lv.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        // The dialog is shown only while the activity is not finishing; if it is already showing,
        // the list and title are loaded again and a template-updated toast appears.
        if (!isFinishing()) {
            if (!alertDialog.isShowing())
                alertDialog.show();
            else {
                items = GetEmailFromDatabase();

                if (alertDialog != null) {
                    if (items != null && items.size() > 0) {
                        alertDialog.setTitle("Select Templates (" + items.size() + ")");
                    }
                }

                ToastMsgCustom.ShowSuccessMsg(WhatsAppComposeActivity.this, getString(R.string.template_updated));
                searchFilterAdapter = new SearchFilterAdapter(WhatsAppComposeActivity.this, items);
                lv.setAdapter(searchFilterAdapter);

                if (count == 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                    lv.setEmptyView(txtEmpty);
                } else {
                    txtEmpty.setVisibility(View.GONE);
                }
            }
        }

        // The search key on the keyboard filters the list; the text watcher below also filters on
        // every keystroke.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFilterAdapter.getFilter().filter(inputSearch.getText().toString());
                return true;
            }
            return false;
        });

        // The position refers to the adapter's current, possibly filtered, list, so the item is
        // taken from the adapter rather than from items; its id drives the body request and its
        // title is shown on the card.
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            spinner_image.animate().rotation(0).start();
            alertDialog.dismiss();
            selected_item = searchFilterAdapter.getItem(i);
            String selected_template = selected_item.get("title");
            String selected_template_id = selected_item.get("id");
            getSMSActualBody(selected_template_id, messageView);
            tvTemplate.setText(selected_template);
        });

        // Starts the background template sync; this handler does not refresh the open list, and
        // reopening the dialog reads the database again.
        sms_temp_sync.setOnClickListener(v -> {
            ToastMsgCustom.ShowInfoMsg(WhatsAppComposeActivity.this, getString(R.string.Notify_completed));
            Utils.SyncDataInBackgroundServices(WhatsAppComposeActivity.this,"BACKGROUND_TEMPLATES_SYNC","Show");
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start,
                                      int before, int count) {
                searchFilterAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // After each edit the title shows the filtered size from the adapter, or the plain
            // title when nothing matches.
            @Override
            public void afterTextChanged(Editable arg0) {
                if (alertDialog != null) {
                    if (searchFilterAdapter != null && searchFilterAdapter.returnArraySize() > 0) {
                        alertDialog.setTitle("Select Templates (" + searchFilterAdapter.returnArraySize() + ")");
                    } else {
                        alertDialog.setTitle("Select Templates");
                    }
                }
            }
        });

        onResume();
    }

    /**
     * Shows a progress dialog and requests the template body for the given id, module and record
     * on the "Whatsapp" channel at high priority. Every outcome, including errors, dismisses the
     * progress dialog before showing a result or alert.
     */
    private void getSMSActualBody(String sms_template_id, EditText messageView) {
        AlertDialogCustom.showProgressDialog(WhatsAppComposeActivity.this, "Getting template body ...");
        whatsAppSMSEmailTemplate.getTemplateDescription(URL, "get-template", sms_template_id, module_name, record_id,"Whatsapp", Request.Priority.HIGH, new WhatsAppSMSEmailTemplate.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(WhatsAppComposeActivity.this);
                Utils.ErrorHandling(WhatsAppComposeActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                Background.deleteCache(WhatsAppComposeActivity.this);
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // org.json reads a bare 200 as an Integer, so only a numeric status
                        // matches; a status sent as the string "200" falls into the empty-template
                        // warning.
                        if (jsonObject.get("status").equals(200)) {
                            // A status of 200 with an error_message still counts as a failure and
                            // shows that message as a warning.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(WhatsAppComposeActivity.this);
                                Utils.showAlertDialog(WhatsAppComposeActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                AlertDialogCustom.dismissDialog(WhatsAppComposeActivity.this);

                                JSONObject jsonObject1 = jsonObject.getJSONObject("template_details");
                                // A missing whatsapp_description clears the message field rather
                                // than leaving earlier text.
                                String description = jsonObject1.has("whatsapp_description") ? jsonObject1.getString("whatsapp_description") : "";
                                messageView.setText(description);
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(WhatsAppComposeActivity.this);
                            Utils.showAlertDialog(WhatsAppComposeActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.empty_template), "MESSAGE_WARNING_TYPE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(WhatsAppComposeActivity.this);
                        Utils.showAlertDialog(WhatsAppComposeActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(WhatsAppComposeActivity.this);
                    Utils.showAlertDialog(WhatsAppComposeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Replaces items with a new list built from the WhatsApp templates stored for module_name and
     * sets count to the raw row count. Non-empty results are also cached in the LRU cache under
     * "cache_whatsapp_template" plus the module name, e.g. "cache_whatsapp_templateLeads".
     */
    private List<Map<String, String>> GetEmailFromDatabase() {
        DBHandler dbHandler = new DBHandler(this);

        items = new ArrayList<>();
        ArrayList SetValues = dbHandler.getAllTemplates(module_name, "WhatsApp");
        count = SetValues.size();
        if (count > 0) {
            Cache.getInstance().getLru().put("cache_whatsapp_template" + module_name, SetValues);

            for (int i = 0; i < count; i++) {
                // Each row is a map of strings; any of the five keys read below that is absent
                // becomes an empty string.
                HashMap<String, String> hashMap = (HashMap<String, String>) SetValues.get(i);
                String text;
                String name;
                String id1;
                String template_type;
                String target_model;

                if (hashMap.containsKey("template_id")) {
                    id1 = hashMap.get("template_id");
                } else {
                    id1 = "";
                }

                if (hashMap.containsKey("name")) {
                    name = hashMap.get("name");
                } else {
                    name = "";
                }

                if (hashMap.containsKey("whatsapp_description")) {
                    text = hashMap.get("whatsapp_description");
                } else {
                    text = "";
                }

                if (hashMap.containsKey("template_type")) {
                    template_type = hashMap.get("template_type");
                } else {
                    template_type = "";
                }

                if (hashMap.containsKey("target_model")) {
                    target_model = hashMap.get("target_model");
                } else {
                    target_model = "";
                }

                // Each row becomes one entry keyed title, subtitle, id, template_type and
                // target_model, which the list adapter and the item click handler read; every
                // value except the title is passed through FromHtml.getText.
                Map<String, String> map = new HashMap<>();
                map.put("title", name);
                map.put("subtitle", FromHtml.getText(text));
                map.put("id", FromHtml.getText(id1));
                map.put("template_type", FromHtml.getText(template_type));
                map.put("target_model", FromHtml.getText(target_model));
                if (map.size() > 0) {
                    items.add(map);
                }
            }
        }
        return items;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Cancels pending template requests tied to this activity and empties the template list when
     * the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        whatsAppSMSEmailTemplate.cancelRequest(this);
        if (items != null) {
            items.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the character count of the message on each change, e.g. "Hello" shows 5.
        messageView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countView.setText(FromHtml.getText("" + s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
