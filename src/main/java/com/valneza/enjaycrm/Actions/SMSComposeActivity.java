/*
 * Composes an SMS for the recipients passed in the launching intent and hands each recipient's
 * number and the text to the system messaging app. onCreate turns the intent's smsto: data and its
 * "number" extra into recipient tokens. Each token keeps a masked number for display and the
 * original number for sending. Tapping the template button builds a dialog that
 * CallSelectTemplateDialog fills from an in-memory cache or the local database, and picking a
 * template fetches its rendered body from the server into the message box. The send menu item runs
 * SendSMSClick; a second send method goes directly through SmsManager, and a background task can
 * load device contacts into the suggestion list.
 */
package com.valneza.enjaycrm.Actions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.SearchFilterAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.MobileCompletionView;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.kotlinRoom.IntentActions;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.WhatsAppSMSEmailTemplate;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import com.tokenautocomplete.TokenCompleteTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Screen state lives in fields shared by onCreate, the template dialog and the send methods; the
 * dialog view fields are set on each template-button click and must exist before
 * CallSelectTemplateDialog runs.
 */
public class SMSComposeActivity extends AppCompatActivity {

    /**
     * Recipient field; each token is a map whose "mobile" entry is shown and whose
     * "original_mobile" entry is the number actually sent.
     */
    private MobileCompletionView completionView_tag;
    private EditText message;
    private String phoneNumber;
    /**
     * Contact suggestions as name/mobile maps; filled by myAsyncTask and read by the adapter
     * attached in onCreate.
     */
    private ArrayList<HashMap<String, String>> contactList;
    private AlertDialog alertDialog;
    /**
     * Template count from the last GetEmailFromDatabase call; zero makes the dialog show its empty
     * view.
     */
    private int count = 0;
    private View subView1;
    private TextView txtEmpty;
    private ListView lv;
    private EditText inputSearch;
    private AlertDialog.Builder builder1;
    private SearchFilterAdapter searchFilterAdapter;
    private List<Map<String, String>> items = new ArrayList<>();
    /**
     * URL is the server base from the LOGIN_URL preference; record_id and module_name come from
     * the intent and are sent with every template request.
     */
    private String URL, record_id, module_name;
    /**
     * Last template picked in the dialog; being static, it is shared by all instances of this
     * screen.
     */
    private static Map<String, String> selected_item;
    private ImageView sms_temp_sync;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference sharedPreference = MySharedPreference.getInstance(this);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(sharedPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_send_sms);
        if(sharedPreference.getBooleanData("APP_SCREEN_SECURED")){
            // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview when the
            // app setting asks for it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setTitle("Compose Message");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> {onBackPressed();});
        URL = sharedPreference.getData("LOGIN_URL");
        IconicsTextView iconicsTextView = findViewById(R.id.add_template);
        message = findViewById(R.id.message);
        contactList = new ArrayList<>();
        completionView_tag =  findViewById(R.id.autoCompleteTag);
        // Commas and semicolons split typed text into tokens, and duplicates are refused; the view
        // is disabled and not clickable here, so the recipients are the ones built from the
        // launching intent.
        completionView_tag.setSplitChar(new char[]{',', ';'});
        completionView_tag.setPrefix("To: ");
        completionView_tag.allowDuplicates(false);
        completionView_tag.setEnabled(false);
        completionView_tag.setClickable(false);
        // The suggestion adapter is attached 100 ms later and reads contactList by reference, so
        // it offers whatever that list holds; each row shows the name and mobile keys.
        new Handler().postDelayed(() -> {
            SimpleAdapter adapter = new SimpleAdapter(this,
                    contactList, R.layout.sms_tag,
                    new String[]{"name", "mobile"}, new int[]{R.id.headerView, R.id.count});
            completionView_tag.setAdapter(adapter);
        }, 100);
        Intent intent = getIntent();
        // Two recipient sources are read: the data URI in smsto: form and a comma-separated
        // "number" extra; missing module, record and number extras become empty strings so the
        // later equals calls and request parameters get non-null values.
        String recipient = intent.getDataString();
        String phones = intent.getStringExtra("number");
        module_name = intent.getStringExtra("module_name");
        record_id = intent.getStringExtra("record_id");
        if (module_name == null) {
            module_name = "";
        }
        if (record_id == null) {
            record_id = "";
        }
        if (phones == null) {
            phones = "";
        }
        if ((recipient!= null) && !recipient.equals("")) {
            // The data URI looks like "smsto:123,456", which becomes the tokens "123" and "456".
            // Numbers are trimmed for the mask length and for the stored original.
            String resultNo = recipient.replace("smsto:", "");
            String[] numbers = resultNo.trim().split(",");
            for (String number : numbers) {
                HashMap<String, String> item = new HashMap<>();
                try {
                    // If masking throws, the unmasked number is shown instead; sending still uses
                    // original_mobile either way.
                    item.put("mobile", Utils.ApplyMaskingIfConfigured(this, number.trim().length(), number, "MASK_PHONE_NUMBER"));
                } catch (Exception e) {
                    e.printStackTrace();
                    item.put("mobile", number);
                }
                item.put("original_mobile", number.trim());
                completionView_tag.addObject(item);
            }
        }
        if(!phones.equals("")){
            // Unlike the URI branch, numbers here are stored untrimmed, so "111, 222" yields an
            // original_mobile of " 222" with its leading space.
            String[] numbers = phones.split(",");
            for (String number : numbers) {
                HashMap<String, String> item = new HashMap<>();
                item.put("mobile", number);
                try {
                    item.put("mobile", Utils.ApplyMaskingIfConfigured(this, number.trim().length(), number, "MASK_PHONE_NUMBER"));
                } catch (Exception e) {
                    e.printStackTrace();
                    item.put("mobile", number);
                }
                item.put("original_mobile", number);
                completionView_tag.addObject(item);
            }
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> {onBackPressed();});
        // Any token that is an empty map is removed as soon as it is added, so every kept token
        // has at least one entry.
        completionView_tag.setTokenListener(new TokenCompleteTextView.TokenListener<HashMap<String, String>>() {
            @Override
            public void onTokenAdded(HashMap<String, String> token) {
                HashMap<String, String> item = new HashMap<>();
                if (token.equals(item)) {
                    completionView_tag.removeObject(token);
                }
            }

            @Override
            public void onTokenRemoved(HashMap<String, String> token) {
            }
        });
        // Each tap inflates a fresh dialog view and rebuilds the dialog, then fills it;
        // CallSelectTemplateDialog relies on the lv, txtEmpty, inputSearch, sms_temp_sync and
        // alertDialog fields set here.
        iconicsTextView.setOnClickListener(v -> {
            subView1 = LayoutInflater.from(SMSComposeActivity.this).inflate(R.layout.sms_template_list, null);
            lv = subView1.findViewById(R.id.list_view);
            txtEmpty = subView1.findViewById(R.id.txtEmpty);
            inputSearch = subView1.findViewById(R.id.inputSearch);
            sms_temp_sync = subView1.findViewById(R.id.sms_temp_sync);
            sms_temp_sync.setVisibility(View.VISIBLE);
            builder1 = new AlertDialog.Builder(SMSComposeActivity.this);
            builder1.setTitle("Select Templates");
            builder1.setIcon(R.mipmap.ic_launcher);
            builder1.setView(subView1);
            builder1.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            });
            alertDialog = builder1.create();
            CallSelectTemplateDialog();
        });
    }

    /**
     * Shows the SMS template picker dialog, or refreshes it when already showing.
     */
    public void CallSelectTemplateDialog() {
        // Reloading also updates count, which decides below whether the empty view is shown; the
        // title carries the template count, e.g. "Select Templates (3)" for three templates.
        items = GetEmailFromDatabase();
        if (alertDialog != null) {
            if (items != null && items.size() > 0) {
                alertDialog.setTitle("Select Templates" + " (" + items.size() + ")");
            } else {
                alertDialog.setTitle("Select Templates");
            }
        }
        searchFilterAdapter = new SearchFilterAdapter(SMSComposeActivity.this, items);
        lv.setAdapter(searchFilterAdapter);
        if (count == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            lv.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }
        // The dialog is shown or refreshed only while the activity is not finishing.
        if(!SMSComposeActivity.this.isFinishing()){
            if (!alertDialog.isShowing())
                alertDialog.show();
            else {
                // If the dialog is already showing, this call is a refresh: the list is reloaded
                // from the cache or the database, a success toast is shown and a new adapter
                // replaces the old one.
                items = GetEmailFromDatabase();
                if (alertDialog != null && items != null && items.size() > 0) {
                    alertDialog.setTitle("Select Templates" + " (" + items.size() + ")");
                }
                ToastMsgCustom.ShowSuccessMsg(SMSComposeActivity.this, getString(R.string.template_updated));
                searchFilterAdapter = new SearchFilterAdapter(SMSComposeActivity.this, items);
                lv.setAdapter(searchFilterAdapter);
                if (count == 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                    lv.setEmptyView(txtEmpty);
                } else {
                    txtEmpty.setVisibility(View.GONE);
                }
            }
        }
        // Search runs both on the keyboard's search action and on every text change, always
        // against the current adapter.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFilterAdapter.getFilter().filter(inputSearch.getText().toString());
                return true;
            }
            return false;
        });
        // The selected row's "id" is the template_id copied in GetEmailFromDatabase; its
        // server-rendered body replaces the message text.
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            alertDialog.dismiss();
            selected_item = searchFilterAdapter.getItem(i);
            getSMSActualBody(selected_item.get("id"), message);
        });
        sms_temp_sync.setOnClickListener(v -> {
            ToastMsgCustom.ShowInfoMsg(this, getString(R.string.Notify_completed));
            Utils.SyncDataInBackgroundServices(this, "BACKGROUND_TEMPLATES_SYNC", "Show");
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence ss, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence ss, int start, int before, int count) {
                searchFilterAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable ss) {
                // After filtering, the title shows the filtered count from the adapter, or the
                // bare title when nothing matches.
                if (alertDialog != null) {
                    if (searchFilterAdapter != null && searchFilterAdapter.returnArraySize() > 0) {
                        alertDialog.setTitle("Select Templates" + " (" + searchFilterAdapter.returnArraySize() + ")");
                    } else {
                        alertDialog.setTitle("Select Templates");
                    }
                }
            }
        });
    }

    /**
     * Fetches the template body for the current module and record from the server, showing a
     * progress dialog meanwhile, and writes the result into editText; every outcome path dismisses
     * the progress dialog.
     */
    private void getSMSActualBody(String tmp_id, EditText editText) {
        AlertDialogCustom.showProgressDialog(this, "Getting template body ...");
        WhatsAppSMSEmailTemplate.getInstance(this).getTemplateDescription(URL, "get-template", tmp_id, module_name, record_id, "Message", Request.Priority.HIGH, new WhatsAppSMSEmailTemplate.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(SMSComposeActivity.this);
                Utils.ErrorHandling(SMSComposeActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                Background.deleteCache(SMSComposeActivity.this);
                try {
                    JSONObject jObjTemplate = new JSONObject(response);
                    // Status must be the number 200: get returns an Integer for a numeric JSON
                    // value, so a string "200" does not equal 200 and falls through to the
                    // empty-template warning.
                    if (jObjTemplate.get("status").equals(200)) {
                        // A status of 200 with an error_message still counts as a failure, and
                        // that message is shown as a warning.
                        if (jObjTemplate.has("error_message")) {
                            AlertDialogCustom.dismissDialog(SMSComposeActivity.this);
                            Utils.showAlertDialog(SMSComposeActivity.this, getResources().getString(R.string.warning),
                                    jObjTemplate.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        } else {
                            AlertDialogCustom.dismissDialog(SMSComposeActivity.this);
                            JSONObject jObjTemp_details = jObjTemplate.getJSONObject("template_details");
                            String sms_description = "";
                            // A missing sms_description clears the message box instead of leaving
                            // the old text; a missing template_details object throws and lands in
                            // the catch below.
                            if (jObjTemp_details.has("sms_description")) {
                                sms_description = jObjTemp_details.getString("sms_description");
                            }
                            editText.setText(sms_description);
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(SMSComposeActivity.this);
                        Utils.showAlertDialog(SMSComposeActivity.this, getResources().getString(R.string.warning),
                                getResources().getString(R.string.empty_template), "MESSAGE_WARNING_TYPE");
                    }
                } catch (Exception ex) {
                    // Parse failures, such as a non-JSON body or a missing status key, end here
                    // with a generic error dialog.
                    ex.printStackTrace();
                    AlertDialogCustom.dismissDialog(SMSComposeActivity.this);
                    Utils.showAlertDialog(SMSComposeActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Builds the dialog rows from the cached template list for this module, falling back to the
     * database query for SMS templates; as side effects it resets the items field and sets count.
     */
    private List<Map<String, String>> GetEmailFromDatabase() {
        DBHandler db = new DBHandler(SMSComposeActivity.this);
        items = new ArrayList<>();
        ArrayList<HashMap<String, String>> templatelist;
        // The cache key joins a fixed prefix with module_name, so each module has its own entry;
        // with no module_name extra the key is just "cache_sms_template".
        if (Cache.getInstance().getLru().get("cache_sms_template" + module_name) != null) {
            templatelist = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_sms_template" + module_name);
        } else {
            templatelist = db.getAllTemplates(module_name, "SMS");
        }
        count = templatelist.size();
        if (count > 0) {
            // Only non-empty lists are cached, so an empty result queries the database again next
            // time.
            Cache.getInstance().getLru().put("cache_sms_template" + module_name, templatelist);
            for (int i = 0; i < count; i++) {
                HashMap<String, String> map = templatelist.get(i);
                // Missing keys default to empty strings so every row has all five entries; the
                // description, id, type and model go through FromHtml.getText, while the title is
                // kept as stored.
                String template_id = "", name = "", description = "", template_type = "", target_model = "";
                if (map.containsKey("template_id")) {
                    template_id = map.get("template_id");
                }
                if (map.containsKey("name")) {
                    name = map.get("name");
                }
                if (map.containsKey("sms_description")) {
                    description = map.get("sms_description");
                }
                if (map.containsKey("template_type")) {
                    template_type = map.get("template_type");
                }
                if (map.containsKey("target_model")) {
                    target_model = map.get("target_model");
                }
                Map<String, String> datum = new HashMap<>();
                datum.put("title", name);
                datum.put("subtitle", FromHtml.getText(description));
                datum.put("id", FromHtml.getText(template_id));
                datum.put("template_type", FromHtml.getText(template_type));
                datum.put("target_model", FromHtml.getText(target_model));
                if (datum.size() > 0) {
                    items.add(datum);
                }
            }
        }
        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sms_send, menu);
        MenuItem item = menu.findItem(R.id.send_sms);
        item.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_send).colorRes(R.color.colorWhite).sizeDp(18));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_sms) {
            SendSMSClick();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the messaging app once per recipient token, each time with the same message text, then
     * clears the message box.
     */
    public void SendSMSClick() {
        List<HashMap<String, String>> objects = completionView_tag.getObjects();
        if (!objects.isEmpty()) {
            for (int i = 0; i < objects.size(); i++) {
                String result = objects.get(i).get("original_mobile");
                phoneNumber = result;
                // Every token must carry original_mobile; a token without it throws
                // NullPointerException here.
                Objects.requireNonNull(phoneNumber);
                // Numbers without a leading + or 0 get a 0 prefix: "9876543210" becomes
                // "09876543210", while "+911234" and "0123" are unchanged.
                if (!phoneNumber.startsWith("+") && !phoneNumber.startsWith("0")) {
                    phoneNumber = "0" + phoneNumber;
                }
                String msg = message.getText().toString();
                // An empty message shows the validation snackbar once per recipient and opens
                // nothing.
                if (msg.length() > 0) {
                    IntentActions.Companion.OpenSMSView(SMSComposeActivity.this, phoneNumber, message.getText().toString());
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.Message_validation), Snackbar.LENGTH_LONG).show();
                }
            }
            // The message box is cleared after the loop whether or not anything was opened.
            message.setText("");
        } else {
            ToastMsgCustom.ShowWarningMsg(getBaseContext(), "Please add at least one recipient to send Message");
        }
    }

    /**
     * Sends the text through SmsManager instead of another app, splitting it into parts and
     * reporting the sent and delivered states through broadcasts.
     */
    public void SendSMSClickOld() {
        List<HashMap<String, String>> objects = completionView_tag.getObjects();
        if (!objects.isEmpty()) {
            for (int i = 0; i < objects.size(); i++) {
                String result = objects.get(i).get("original_mobile");
                phoneNumber = result;
                Objects.requireNonNull(phoneNumber);
                if (!phoneNumber.startsWith("+") && !phoneNumber.startsWith("0")) {
                    phoneNumber = "0" + phoneNumber;
                }
                String msg = message.getText().toString();
                if (msg.length() > 0) {
                    SmsManager smsManager = SmsManager.getDefault();
                    // divideMessage splits text that is too long for one SMS; the pending-intent
                    // lists below get one entry per part so their sizes match parts.
                    ArrayList<String> parts = smsManager.divideMessage(msg);
                    int numParts = parts.size();
                    ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                    ArrayList<PendingIntent> deliverIntents = new ArrayList<>();
                    PendingIntent sentPI = null;
                    PendingIntent deliveredPI = null;
                    // Android 12 and later require a PendingIntent's mutability to be declared, so
                    // FLAG_MUTABLE is passed there; older versions take 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_MUTABLE);
                        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_MUTABLE);
                    } else {
                        sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
                        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);
                    }
                    // Every part shares the same two pending intents, so the result of each part
                    // reaches the same receivers.
                    for (int j = 0; j < numParts; j++) {
                        deliverIntents.add(deliveredPI);
                        sentIntents.add(sentPI);
                    }
                    //---when the SMS has been sent---
                    registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context arg0, Intent arg1) {
                            // RESULT_OK means the part was sent; any other result code shows the
                            // not-sent toast.
                            if (getResultCode() == RESULT_OK) {
                                ToastMsgCustom.ShowSuccessMsg(getBaseContext(), "SMS sent");
                            } else {
                                ToastMsgCustom.ShowErrorMsg(getBaseContext(), "Message not sent....");
                            }
                        }
                    }, new IntentFilter("SMS_SENT"));
                    //---when the SMS has been delivered---
                    registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context arg0, Intent arg1) {
                            // Only RESULT_OK and RESULT_CANCELED are handled; other delivery codes
                            // show nothing.
                            switch (getResultCode()) {
                                case Activity.RESULT_OK:
                                    ToastMsgCustom.ShowSuccessMsg(getBaseContext(), "SMS delivered");
                                    break;
                                case Activity.RESULT_CANCELED:
                                    ToastMsgCustom.ShowSuccessMsg(getBaseContext(), "SMS not delivered");
                                    break;
                            }
                        }
                    }, new IntentFilter("SMS_DELIVERED"));
                    // A null service-centre address makes SmsManager use the default one.
                    smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliverIntents);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.Message_validation), Snackbar.LENGTH_LONG).show();
                }
            }
            message.setText("");
        } else {
            ToastMsgCustom.ShowWarningMsg(getBaseContext(), "Please add at least one recipient to send Message");
        }
    }

    /**
     * Requests READ_CONTACTS with request code 2 when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult.
     */
    public void getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to Utils after the superclass has handled them.
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Background task that reads phone contacts into the activity's contactList; it holds the
     * activity through a WeakReference so the task does not keep it alive.
     */
    public static class myAsyncTask extends AsyncTaskCoroutine<String, String, String> {
        private final WeakReference<SMSComposeActivity> mContext;

        public myAsyncTask(SMSComposeActivity context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public String doInBackground(String... urls) {
            // Without READ_CONTACTS, nothing is read and only the progress dialog is dismissed.
            if (ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                try {
                    ContentResolver cr = mContext.get().getContentResolver();
                    // A query on Phone rows returns one row per phone number, so a contact with
                    // two numbers gives two entries.
                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            try {
                                // A row whose columns are missing or fail to read is skipped by
                                // the inner catch, and the loop goes on to the next row.
                                String name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String phoneNumber = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (!phoneNumber.isEmpty()) {
                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("name", name);
                                    item.put("mobile", phoneNumber);
                                    mContext.get().contactList.add(item);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        phones.close();
                        // Removes adjacent duplicates only: on a match the index steps back, so
                        // the next item is compared with the same kept one; [A, A, B] becomes [A,
                        // B], but [A, B, A] keeps both A entries. Two maps match only when name
                        // and mobile are both equal.
                        for (int i = 1; i < mContext.get().contactList.size(); i++) {
                            HashMap<String, String> c1 = mContext.get().contactList.get(i);
                            HashMap<String, String> c2 = mContext.get().contactList.get(i - 1);
                            if (c1.equals(c2)) {
                                mContext.get().contactList.remove(i--);
                            }
                        }
                        // The progress dialog is dismissed once the list has been built and
                        // de-duplicated.
                        AlertDialogCustom.dismissDialog(mContext.get());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialogCustom.dismissDialog(mContext.get());
            }
            // The task returns null; its result is the filled contactList.
            return null;
        }
    }
}
