/*
 * Composes an email and fills it from one of three sources: the launch extras, an existing email
 * record fetched from the server, or content shared into the app. It then sends the mail, saves it
 * as a draft or schedules it through one API call. onCreate wires the recipient token fields, the
 * related-module spinner and the session check, then hands the record data to SetRecordsDetails,
 * which sets the compose mode (Normal, Tag or Mass), recipients, subject, quoted body and editor
 * toolbar. Attachments from the file picker, camera, result code 333, templates and shared intents
 * all pass through the two Base64 encode helpers into the static attachmentList, which sendMail
 * reads and onBackPressed clears. The nested dialog fragments chain a date pick into a time pick
 * that writes the schedule text, and GetIntentFiles does the shared-file work off the main thread.
 */
package com.valneza.enjaycrm.Actions;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.InstantAutoCompleteDomain;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.adapter.AttachmentListAdapter;
import com.valneza.enjaycrm.adapter.DynamicDomainSelectionAdapter;
import com.valneza.enjaycrm.adapter.FileNotAttachAdapter;
import com.valneza.enjaycrm.adapter.NavigationMenuListAdapter;
import com.valneza.enjaycrm.adapter.SearchFilterAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.EmailCompletionView;
import com.valneza.enjaycrm.custom.EmailTagCompletionView;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.model.NavigationMenuList;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.Contacts;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.FilePath;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.NoteAttachment;
import com.valneza.enjaycrm.webservices.SendEmailAPI;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.valneza.enjaycrm.webservices.WhatsAppSMSEmailTemplate;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;
import com.tokenautocomplete.TokenCompleteTextView;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are written by more than one flow and read later. composeType, record_id and
 * relate_module_name are set by SetRecordsDetails, the record picker result and the user dialog,
 * and sendMail reads them once at send time. template_id stays set after a template is chosen, so
 * a later related-record pick can reload that template for the new record.
 */
public class EmailComposeActivity extends AppCompatActivity {
    /**
     * Static, so it outlives a single screen instance; onCreate replaces it with a new list and
     * onBackPressed clears it. Each entry is a string map that may carry filename, from
     * ("attachment", "template" or "draft"), file_value (the Base64 body), fileId, path and
     * fileSize. sendMail and AttachmentListAdapter both work on this same list object.
     */
    public static ArrayList<HashMap<String, String>> attachmentList = new ArrayList<>();
    MySharedPreference myPreference;
    RichEditor mEditor;
    EditText et_subject;
    public AndroidDataStorage storageActions;
    /**
     * Request code for the contact picker started by SelectEmailContacts; onActivityResult matches
     * it to route the picked contact into a recipient field.
     */
    public final int PICK_CONTACT = 10;
    private String selected_file_path, url;
    private String filename; // attachment
    private String assigned_user_id;
    private AskPermission askPermission;
    private GetEntry getEntry;
    private SendEmailAPI sendEmail;
    private ListView lvAttachment;
    private DBDynamicForm db;
    private EmailCompletionView completionView_to, completionView_cc, completionView_bcc;
    private EmailTagCompletionView completionView_tag;
    /**
     * Source labels for the related-module spinner. onCreate turns each one into its singular
     * label from the local module table and leaves out labels the table returns nothing for, while
     * "Select Module" and "User" are always kept.
     */
    private final String[] related_modules = new String[]{"Select Module", "Account", "Lead", "Contact", "Ticket", "User", "Quotation"};
    private final ArrayList<String> relatedModuleSpinnerList = new ArrayList<>();
    private LinearLayout ll_to_expand;
    private IconicsImageView to_expand;
    /**
     * These become link_id and link_module in the send payload; they are set from the loaded
     * record, from the record picker result and from the user dialog.
     */
    private String record_id, relate_module_name;
    private List<String> domain_list = new ArrayList<>();
    /**
     * composeType is one of "Normal", "Tag" or "Mass"; it decides which recipient fields are
     * visible and the is_mass flag sent to the server.
     */
    private String composeType = "Normal", module_name = "", module_id = "", module_relate_text = "", template_id = "", mass_ids;
    /**
     * While false, the next spinner selection event keeps the prefilled related record instead of
     * clearing it, and sets the flag back to true so later user picks clear it again.
     */
    private boolean flag_from_linkify = true;
    private PresentShowCaseView presentShowCaseView;
    private static final String SHOWCASE_ID = "spinnerRelatedModule";
    private static final String SHOWCASE_ID1 = "tvRelatedRecord";
    private AwesomeValidation formValidation;
    private Spinner spinnerRelatedModule;
    private TextView tvRelatedRecord;
    private View view_textcolor, view_textBackgroundColor;

    private String template_type;
    private String Type;
    private MenuItem deviceContactMenuItem;
    private MenuItem scheduleMenuItem;
    /**
     * Attachments read from the loaded draft's related notes; they are appended to attachmentList
     * when the draft is shown.
     */
    private ArrayList<HashMap<String, String>> draft_attachment_list;
    private RelativeLayout email_formate_option_rl;
    private CardView card_recyclerView;
    private RecyclerView recyclerView_colorPicker;
    private IconicsTextView discard;
    private Spinner no_of_days;
    private CheckBox ch_notify_on_open, ch_if_not_open;
    private AlertDialog alertDialog;
    private ListView numberList;
    private EditText inputSearch;
    private TextView txtEmpty;
    private ImageView email_temp_sync;
    /**
     * Number of templates last loaded; GetEmailFromDatabase and openEMailTemplatesDialog both
     * overwrite it and use it to show or hide the empty message.
     */
    private int count = 0;
    public SearchFilterAdapter searchFilterAdapter;
    private WhatsAppSMSEmailTemplate whatsAppSMSEmailTemplate;
    public List<Map<String, String>> AllEmailTemplateList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> arrayListAccounts = new ArrayList<>();
    private ArrayList<HashMap<String, String>> arrayListRelateNotes = new ArrayList<>();
    private String mCurrentPhotoPath;
    private String email_record_id;
    /**
     * File name to size for files refused for being too large; showError lists them and then
     * replaces the map with an empty one, so each refusal is reported once.
     */
    private HashMap<String, Double> map_fileLimitation = new HashMap<>();
    private AttachmentListAdapter mAdapter;

    /**
     * The date fragment calls this first to replace the field text with the formatted date;
     * populateSetTime then appends the time after a space, so the field ends as "<date> <time>".
     */
    public static void populateSetDate(EditText dateTime, String s) {
        dateTime.setText(s);
    }

    /**
     * Appends rather than replaces, so it has to run after populateSetDate has written the date
     * for the result to read as one date-time.
     */
    public static void populateSetTime(EditText dateTime, String s) {
        dateTime.setText(dateTime.getText() + " " + s);
    }

    /**
     * Sizes the ListView to the summed height of all its rows plus dividers, so it shows every
     * attachment at full height instead of scrolling inside its own bounds. Nothing happens when
     * no adapter is set. Example: padding 10 + 10, three rows measured at 60 px and divider height
     * 10 give 20 + 180 + 2 × 10 = 220 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The spec pairs the list's current width with UNSPECIFIED mode, so each row is measured
        // to its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        View item = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter can reuse
            // one view for measuring instead of inflating one per row.
            item = listAdapter.getView(i, item, listView);
            if (i == 0)
                item.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            item.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count − 1; with a single row no divider height is
        // added.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Builds the screen in a fixed order: theme before layout, session check before any data load,
     * token field setup before SetRecordsDetails adds tokens, and the spinner adapter filled
     * before a record's module is selected in it. The "Type" extra picks the data source:
     * "CREATE_RECORD" uses the launch extras directly, any other non-null value fetches a stored
     * email, and null leaves the form empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme has to be applied before setContentView so the inflated views pick it up.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_compose);

        // Block screenshots when screen security is enabled
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Hides the Intercom UI while composing; onResume hides it again and onDestroy shows it
        // once the screen is gone.
        Utils.intercomObjectVisibility(false, this);
        storageActions = new AndroidDataStorage().getInstance(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Sent as user_id with every mail, draft and schedule.
        assigned_user_id = myPreference.getData("LOGIN_USER_ID");

        // An empty or missing token means there is no session; the else branch further down sends
        // the user to login before any data is loaded.
        String token = myPreference.getData("LOGIN_TOKEN");
        url = myPreference.getData("LOGIN_URL");

        Toolbar detailToolbar = findViewById(R.id.toolbar_detail);
        setSupportActionBar(detailToolbar);
        detailToolbar.setTitle("Compose Email");
        detailToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        detailToolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        detailToolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Launch extras; the ones that may be missing are replaced by empty strings further down,
        // before any of them are compared.
        email_record_id = getIntent().getStringExtra("record_id");
        module_name = getIntent().getStringExtra("module_name");
        module_id = getIntent().getStringExtra("parent_id");
        module_relate_text = getIntent().getStringExtra("field_text");
        composeType = getIntent().getStringExtra("compose_type");
        mass_ids = getIntent().getStringExtra("mass_ids");
        Type = getIntent().getStringExtra("Type");
        String name = getIntent().getStringExtra("name");

        String tags = getIntent().getStringExtra("email_tag");
        String to_email = getIntent().getStringExtra("to_email");
        String from_email = getIntent().getStringExtra("from_email");


        getEntry = GetEntry.getInstance(this);
        sendEmail = SendEmailAPI.getInstance(this);
        db = DBDynamicForm.getInstance(this);
        askPermission = AskPermission.getInstance();
        whatsAppSMSEmailTemplate = WhatsAppSMSEmailTemplate.getInstance(this);

        ll_to_expand = findViewById(R.id.ll_to_expand);
        to_expand = findViewById(R.id.to_expand);
        et_subject = findViewById(R.id.et_subject);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        spinnerRelatedModule = findViewById(R.id.spinner_related_module);
        tvRelatedRecord = findViewById(R.id.tv_related_record);
        view_textcolor = findViewById(R.id.view_textcolor);
        view_textBackgroundColor = findViewById(R.id.view_textBackgroundColor);
        email_formate_option_rl = findViewById(R.id.email_formate_option_rl);

        recyclerView_colorPicker = findViewById(R.id.recyclerView);
        card_recyclerView = findViewById(R.id.card_recyclerView);
        mEditor = findViewById(R.id.editor);
        discard = findViewById(R.id.discard);
        no_of_days = findViewById(R.id.spinner);
        ch_notify_on_open = findViewById(R.id.ch_notify_on_open);
        ch_if_not_open = findViewById(R.id.ch_if_not_open);
        lvAttachment = findViewById(R.id.attachmentList);

        completionView_to = findViewById(R.id.autoCompleteTo);
        completionView_cc = findViewById(R.id.autoCompleteCC);
        completionView_bcc = findViewById(R.id.autoCompleteBCC);
        completionView_tag = findViewById(R.id.autoCompleteTag);

        // Set Spinner with related modules
        for (String item : related_modules) {
            // Looks up the module table entry for this label; an empty result means the module is
            // not available, and it is left out of the spinner.
            String text = db.getModuleName(item, "module_name", "module_name");

            // The hint entry is stored with a trailing space; the related-record click handler
            // trims the label before comparing it with "Select Module".
            if (item.equals("Select Module"))
                relatedModuleSpinnerList.add("Select Module ");
            // "User" is always offered, whatever the module table returns for it.
            if (item.equals("User"))
                relatedModuleSpinnerList.add("User");

            // Other modules are listed by their singular label; onActivityResult, the
            // related-record click and GetEmailFromDatabase turn that label back into a module
            // name with the reverse lookup.
            if (!text.equals("Select Module")) {
                if (!text.equals(""))
                    relatedModuleSpinnerList.add(db.getModuleName(item, "module_name", "module_singular"));
            }
        }
        // Position 0 works as a hint: it is drawn gray in the drop-down and isEnabled returns
        // false for it, so it cannot be picked from the list, only selected from code.
        ArrayAdapter<String> relatedModuleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, relatedModuleSpinnerList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

        };
        relatedModuleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRelatedModule.setAdapter(relatedModuleAdapter);

        spinnerRelatedModule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A user-driven selection clears the related record, so the related text and ids
                // never belong to a different module than the one shown. When SetRecordsDetails
                // selects the item itself the flag is false, and the prefilled relation survives
                // that one event.
                if (flag_from_linkify) {
                    module_id = "";
                    module_relate_text = "";
                    module_name = "";
                    tvRelatedRecord.setText("");
                } else
                    flag_from_linkify = true;

                // The selected view gets the same coloring as the drop-down rows: gray for the
                // hint and black for a module.
                TextView mTextview = (TextView) view;
                if (position == 0) {
                    mTextview.setTextColor(Color.GRAY);
                } else {
                    mTextview.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tag recipients are offered only when the paid subscription flag is stored;
        // composeTypePopupForTagOrNormalEmail and SetRecordsDetails can change this visibility
        // again later.
        if (myPreference.getBooleanData("SENDGRID_PAID_SUBSCRIPTION")) {
            completionView_tag.setVisibility(View.VISIBLE);
        } else {
            completionView_tag.setVisibility(View.GONE);
        }

        char[] splittingCharacters = {',', ';'};
        completionView_to.setSplitChar(splittingCharacters);
        completionView_cc.setSplitChar(splittingCharacters);
        completionView_bcc.setSplitChar(splittingCharacters);
        completionView_tag.setSplitChar(splittingCharacters);

        completionView_to.setPrefix("To: ");
        completionView_cc.setPrefix("CC: ");
        completionView_bcc.setPrefix("BCC: ");
        completionView_tag.setPrefix("Tag: ");

        // Stops a view from holding an identical object twice; the token listeners below also
        // compare email_address values, which catches two maps holding the same address.
        completionView_to.allowDuplicates(false);
        completionView_cc.allowDuplicates(false);
        completionView_bcc.allowDuplicates(false);
        completionView_tag.allowDuplicates(false);

        // Resets the static list so attachments from an earlier compose screen are not carried
        // into this one.
        attachmentList = new ArrayList<>();
        if (token != null && !token.equals("")) {
            Intent intent = getIntent();
            // A launch without a compose_type extra defaults to normal recipients.
            if (composeType == null) composeType = "Normal";

            // Content shared into the app arrives as clip data; GetIntentFiles starts on
            // construction and adds the shared text and files in the background.
            if (intent.getClipData() != null && !intent.getClipData().equals("")) {
                new GetIntentFiles(this, intent.getClipData());
            }

            if (draft_attachment_list == null || draft_attachment_list.size() <= 0) {
                draft_attachment_list = new ArrayList<>();
            }

            // The attachment list view is built only when something is already attached; list_id,
            // the first related note's id, is handed to the adapter.
            if (draft_attachment_list.size() > 0 || attachmentList.size() > 0) {
                String list_id = "";
                if (arrayListRelateNotes.get(0).containsKey("id"))
                    list_id = arrayListRelateNotes.get(0).get("id");

                attachmentList.addAll(draft_attachment_list);
                mAdapter = new AttachmentListAdapter(this, attachmentList, list_id, lvAttachment);
                lvAttachment.setAdapter(mAdapter);
                lvAttachment.setVisibility(View.VISIBLE);
                setListViewHeightBasedOnChildren(lvAttachment);
            }

        } else {
            // Without a session the login screen is opened, every activity in the task is finished
            // and the process exits.
            Intent intent = new Intent(EmailComposeActivity.this, LoginActivity.class);
            intent.putExtra("LoginFrom", "NoSession");
            startActivity(intent);
            finishAffinity();
            System.exit(0);
        }

        // Tapping the related-record text opens a picker for the chosen module: the records list
        // for ordinary modules, whose result is handled under request code 1 in onActivityResult,
        // or the user dialog for "User". The hint entry only shows a warning.
        tvRelatedRecord.setOnClickListener(view -> {
            String item = spinnerRelatedModule.getSelectedItem().toString();
            if (spinnerRelatedModule.getSelectedItem() != null) {
                if (!item.isEmpty() && !item.trim().equals("Select Module")) {
                    if (!item.equals("User")) {
                        Intent intent1 = new Intent(getApplicationContext(), RecordsListActivity.class);
                        intent1.putExtra("LIST_TYPE", "RELATE_LIST");
                        // The spinner shows singular labels, so the label is mapped back to the
                        // module name the records list expects.
                        intent1.putExtra("relate_module", db.getModuleName(spinnerRelatedModule.getSelectedItem().toString(), "module_singular", "module_name"));
                        intent1.putExtra("field_id", "");
                        intent1.putExtra("record_id", "");
                        // onActivityResult ignores results whose field_text equals this marker,
                        // which is also the starting value handed to the list.
                        intent1.putExtra("field_text", "No__Record__Selected");
                        startActivityForResult(intent1, 1);
                    } else
                        openSelectedUserDialog();
                } else {
                    ToastMsgCustom.ShowWarningMsg(this, getString(R.string.Select_at_list_one_Module));
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(this, getString(R.string.Select_at_list_one_Module));
            }
        });

        // Keeps To recipients unique by address and throws away empty tokens.
        completionView_to.setTokenListener(new TokenCompleteTextView.TokenListener<HashMap<String, String>>() {
            @Override
            public void onTokenAdded(HashMap<String, String> token) {
                Log.e("Added", "" + token);
                // A token with no entries carries no address and is removed at once.
                if (!token.equals(new HashMap<String, String>())) {
                    List<HashMap<String, String>> toEmails = completionView_to.getObjects();
                    // The bound size() − 1 leaves out the last object in the list, so only the
                    // earlier entries are compared with the new token's email_address. On a match,
                    // removeObject is called with the new token, a notice is shown and the method
                    // returns.
                    for (int i = 0; i < toEmails.size() - 1; i++) {
                        if (Objects.equals(token.get("email_address"), toEmails.get(i).get("email_address"))) {
                            completionView_to.removeObject(token);
                            ToastMsgCustom.ShowInfoMsg(EmailComposeActivity.this, "Email address already added.");
                            return;
                        }
                    }
                } else {
                    completionView_to.removeObject(token);
                }
            }

            @Override
            public void onTokenRemoved(HashMap<String, String> token) {
                Log.e("Removed", "" + token);
            }
        });

        // Same uniqueness and empty-token rule as for To, applied to CC.
        completionView_cc.setTokenListener(new TokenCompleteTextView.TokenListener<HashMap<String, String>>() {
            @Override
            public void onTokenAdded(HashMap<String, String> token) {
                Log.e("Added", "" + token);
                if (!token.equals(new HashMap<String, String>())) {
                    List<HashMap<String, String>> toEmails = completionView_cc.getObjects();
                    for (int i = 0; i < toEmails.size() - 1; i++) {
                        if (Objects.equals(token.get("email_address"), toEmails.get(i).get("email_address"))) {
                            completionView_cc.removeObject(token);
                            ToastMsgCustom.ShowInfoMsg(EmailComposeActivity.this, "Email address already added.");
                            return;
                        }
                    }
                } else {
                    completionView_cc.removeObject(token);
                }
            }

            @Override
            public void onTokenRemoved(HashMap<String, String> token) {
                Log.e("Removed", "" + token);
            }
        });

        // Same rule for BCC, except that a duplicate is removed without a notice.
        completionView_bcc.setTokenListener(new TokenCompleteTextView.TokenListener<HashMap<String, String>>() {
            @Override
            public void onTokenAdded(HashMap<String, String> token) {
                Log.e("Added", "" + token);
                if (!token.equals(new HashMap<String, String>())) {
                    List<HashMap<String, String>> toEmails = completionView_bcc.getObjects();
                    for (int i = 0; i < toEmails.size() - 1; i++) {
                        if (Objects.equals(token.get("email_address"), toEmails.get(i).get("email_address"))) {
                            completionView_bcc.removeObject(token);
                            return;
                        }
                    }
                } else {
                    completionView_bcc.removeObject(token);
                }
            }

            @Override
            public void onTokenRemoved(HashMap<String, String> token) {
                Log.e("Removed", "" + token);
            }
        });

        // Tag tokens are not checked for duplicates here; only empty tokens are removed.
        completionView_tag.setTokenListener(new TokenCompleteTextView.TokenListener<HashMap<String, String>>() {
            @Override
            public void onTokenAdded(HashMap<String, String> token) {
                Log.e("Added", "" + token);
                if (token.equals(new HashMap<String, String>()))
                    completionView_tag.removeObject(token);
            }

            @Override
            public void onTokenRemoved(HashMap<String, String> token) {
                Log.e("Removed", "" + token);
            }
        });

        lvAttachment = findViewById(R.id.attachmentList);
        lvAttachment.setDividerHeight(10);
        lvAttachment.setPadding(10, 10, 10, 10);
        lvAttachment.setDivider(null);

        // The open-tracking checkboxes are hidden for the "SMTP" provider and shown for any other
        // one; sendMail reads ch_notify_on_open whether it is shown or not.
        if ("SMTP".equals(myPreference.getData("email_provider"))) {
            ch_notify_on_open.setVisibility(View.GONE);
            ch_if_not_open.setVisibility(View.GONE);
        } else {
            ch_notify_on_open.setVisibility(View.VISIBLE);
            ch_if_not_open.setVisibility(View.VISIBLE);
        }

        // Missing extras become empty strings so the equals and isEmpty calls below and in
        // SetRecordsDetails do not meet null.
        if (module_name == null) {
            module_name = "";
        }
        if (module_id == null) {
            module_id = "";
        }
        if (name == null) {
            name = "";
        }
        if (mass_ids == null) {
            mass_ids = "";
        }
        if (tags == null) {
            tags = "";
        }
        if (module_relate_text == null) {
            module_relate_text = "";
        }
        if (to_email == null) {
            to_email = "";
        }
        if (from_email == null) {
            from_email = "";
        }

        // Allowed sender domains are stored comma-separated; domain_validator compares against
        // these entries, so an entry only matches if it includes the "@".
        domain_list = new ArrayList<>(Arrays.asList(myPreference.getData("email_allow_domain").split(",")));

        // The settings dialog opens straight away when the SendGrid provider is used with a login
        // email outside the allowed domains, or when no login email is stored for any provider.
        if (("SendGrid".equals(myPreference.getData("email_provider")) && !domain_validator(myPreference.getData("LOGIN_EMAIL"))) || myPreference.getData("LOGIN_EMAIL").equals("")) {
            getUserDetails("invalid");
        }

        // A new mail started from another screen: the extras are packed into one map shaped like a
        // fetched record, so SetRecordsDetails fills the form the same way it does for a stored
        // email.
        if ("CREATE_RECORD".equals(Type)) {

            arrayListAccounts = new ArrayList<>();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("name", name);
            hashMap.put("field_text", module_relate_text);
            hashMap.put("related_name", module_relate_text);
            hashMap.put("mass_id", mass_ids);
            hashMap.put("email_tag", tags);
            hashMap.put("tag_emails", tags);
            hashMap.put("to_email", to_email);
            hashMap.put("from_email", from_email);
            hashMap.put("link_id", module_id);
            hashMap.put("link_module", module_name);
            arrayListAccounts.add(hashMap);

            // Picks the compose mode from the extras. Without mass-mail access the chooser dialog
            // decides. With access, tags and no To address go straight to Tag, a To address and no
            // tags go straight to Normal, and both or neither show the chooser.
            if (!Utils.MassEmailAccessOrNot(this) || tags == null || to_email == null) {
                composeTypePopup();
            } else {
                if (!tags.isEmpty() && to_email.isEmpty())
                    composeTypePopupForTagOrNormalEmail("Tag");
                else if (tags.isEmpty() && !to_email.isEmpty())
                    composeTypePopupForTagOrNormalEmail("Normal");
                else
                    composeTypePopup();
            }

            SetRecordsDetails(arrayListAccounts);

        } else {
            // Any other non-null Type, such as an edit, reply or forward, loads the stored email
            // first; SetRecordsDetails then runs from the response.
            if (Type != null)
                getRecordDetails();
        }
    }

    /**
     * Lists active users in a dialog so that a user can be linked as the related record. Picking
     * one sets record_id and relate_module_name to "User", which sendMail sends as link_id and
     * link_module.
     */
    public void openSelectedUserDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.opportunity_call, null);
        ListView userListView = mView.findViewById(R.id.number_list);
        EditText userSearch = mView.findViewById(R.id.inputSearch);
        TextView userEmpty = mView.findViewById(R.id.txtEmpty);
        ImageView userSync = mView.findViewById(R.id.email_temp_sync);
        userSearch.setVisibility(View.VISIBLE);
        userSearch.setHint(getResources().getString(R.string.search_With_arg, "User"));
        userSync.setVisibility(View.VISIBLE);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Select User");
        mBuilder.setIcon(R.mipmap.ic_launcher);
        mBuilder.setView(mView);
        mBuilder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        alertDialog = mBuilder.create();

        ArrayList<String> idList = new ArrayList<>();
        ArrayList<NavigationMenuList> userList = new ArrayList<>();

        DBDynamicForm db = DBDynamicForm.getInstance(EmailComposeActivity.this);
        int numberOfRows = db.numberOfRows("active_user_list");
        ArrayList<HashMap<String, String>> list_users;
        // Users come from the shared LRU cache when present, otherwise from the local table, which
        // then seeds the cache; an empty table gives an empty list.
        if (Cache.getInstance().getLru().get("cache_users") != null)
            list_users = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
        else if (numberOfRows > 0) {
            list_users = db.getUserList(false);
            Cache.getInstance().getLru().put("cache_users", list_users);
        } else {
            list_users = new ArrayList<>();
        }

        // Each row shows "first last" with the designation as subtitle when there is one; the id
        // travels with the row for the click handler.
        for (int i = 0; i < list_users.size(); i++) {
            String designation = list_users.get(i).get("designation");
            if (designation != null && !designation.isEmpty())
                userList.add(new NavigationMenuList(list_users.get(i).get("first_name") + " " + list_users.get(i).get("last_name"), designation, list_users.get(i).get("id")));
            else
                userList.add(new NavigationMenuList(list_users.get(i).get("first_name") + " " + list_users.get(i).get("last_name"), "", list_users.get(i).get("id")));
            idList.add(list_users.get(i).get("id"));
        }

        // The dialog is shown first; the adapter is then attached to the list inside the already
        // visible dialog.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

        // The sync button starts a background user sync; this handler does not rebuild the open
        // list.
        userSync.setOnClickListener(view -> {
            ToastMsgCustom.ShowInfoMsg(this, getString(R.string.Notify_completed));
            Utils.SyncDataInBackgroundServices(this, "BACKGROUND_USER_SYNC", "Show");
        });

        if (list_users.size() > 0) {
            NavigationMenuListAdapter adapter = new NavigationMenuListAdapter(getApplicationContext(), userList, "mail");
            userListView.setAdapter(adapter);
            userListView.setOnItemClickListener((adapterView, view, i, l) -> {
                userSearch.getText().clear();
                NavigationMenuList clickItem = (NavigationMenuList) adapterView.getItemAtPosition(i);
                String name = String.valueOf(clickItem.getName());
                String id = String.valueOf(clickItem.getId());

                // The chosen name is shown as the related record. The value "User" in
                // relate_module_name is also what SetRecordsDetails checks to select the "User"
                // entry when a draft is reloaded.
                tvRelatedRecord.setText(name);
                alertDialog.dismiss();

                record_id = id;
                relate_module_name = "User";

            });

            userSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Filters the rows in place as the search text changes.
                    adapter.getFilter().filter(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }

            });
        } else {
            // With no users stored, the list stays empty and the message asks for a user sync.
            userEmpty.setVisibility(View.VISIBLE);
            userEmpty.setText(getString(R.string.user_data_not_found) + ", Please Sync User.");

        }
    }

    /**
     * Switches the form between tag mailing and normal recipients. "Tag" hides the related-record
     * controls, the To field and the CC/BCC section, along with the schedule and device-contact
     * menu items. Any other value returns to "Normal", shows the open-tracking box and hides the
     * tag field.
     */
    private void composeTypePopupForTagOrNormalEmail(String type) {
        if (type.equals("Tag")) {

            // Menu items stay null until onCreateOptionsMenu has run, which can be after this is
            // called from onCreate, so each use is guarded.
            if (scheduleMenuItem != null)
                scheduleMenuItem.setVisible(false);

            composeType = "Tag";
            ch_notify_on_open.setVisibility(View.GONE);
            tvRelatedRecord.setVisibility(View.GONE);
            spinnerRelatedModule.setVisibility(View.GONE);
            completionView_tag.setVisibility(View.VISIBLE);
            completionView_to.setVisibility(View.GONE);
            ll_to_expand.setVisibility(View.GONE);
            to_expand.setVisibility(View.GONE);

            if (scheduleMenuItem != null)
                scheduleMenuItem.setVisible(false);
            if (deviceContactMenuItem != null)
                deviceContactMenuItem.setVisible(false);
        } else {
            ch_notify_on_open.setVisibility(View.VISIBLE);
            composeType = "Normal";
            completionView_tag.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the stored email named by email_record_id with the listed fields and its related
     * notes. Both are flattened into string maps, and the email map is passed to
     * SetRecordsDetails, which fills the form.
     */
    private void getRecordDetails() {
        List<String> nameValueModuleFields = new ArrayList<>();
        nameValueModuleFields.add("id");
        nameValueModuleFields.add("name");
        nameValueModuleFields.add("description");
        nameValueModuleFields.add("from_email");
        nameValueModuleFields.add("to_email");
        nameValueModuleFields.add("cc");
        nameValueModuleFields.add("bcc");
        nameValueModuleFields.add("tag_emails");
        nameValueModuleFields.add("email_date");
        nameValueModuleFields.add("send_status");
        nameValueModuleFields.add("schedule_time");
        nameValueModuleFields.add("notify_me_on_open");
        nameValueModuleFields.add("last_status");
        nameValueModuleFields.add("notify_me_if_not_open");
        nameValueModuleFields.add("remind_me_no_of_days");
        nameValueModuleFields.add("link_module");
        nameValueModuleFields.add("link_id");
        nameValueModuleFields.add("mass_id");
        nameValueModuleFields.add("related_name");
        nameValueModuleFields.add("compose_type");

        ArrayList<HashMap<String, Object>> select_fields = new ArrayList<>();
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait));

        // Editing reads from the "Email" module; other types read from the module_name passed in
        // the launch extras.
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), url, Type.equals("EDIT_RECORD") ? "Email" : module_name, email_record_id, nameValueModuleFields, select_fields, new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                Utils.ErrorHandling(EmailComposeActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                    Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");

                } else {
                    try {
                        arrayListAccounts = new ArrayList<>();
                        arrayListRelateNotes = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        // Compares against the Integer 200, so the status has to arrive as a JSON
                        // number; a string "200" takes the error branch.
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                                Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                JSONObject entryObjectList = jsonObject.getJSONObject("entry_list");
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("id", entryObjectList.getString("id"));
                                hashMap.put("module_name", entryObjectList.getString("module_name"));

                                // Each field arrives as an object of attributes. Parsing an
                                // attribute as a JSONObject succeeds only for nested objects,
                                // which are skipped. Plain attributes fall into the catch, where
                                // "value" is kept and any other attribute only makes sure the
                                // field key exists. Example: {"name":{"name":"name","value":"Hi"}}
                                // gives name = "Hi", and a field without "value" maps to "".
                                if (entryObjectList.getJSONObject("name_value_list").length() > 0) {
                                    JSONObject jsonNameValueObj = new JSONObject(entryObjectList.getString("name_value_list"));
                                    Iterator<?> iterator = jsonNameValueObj.keys();
                                    while (iterator.hasNext()) {
                                        String moduleField = (String) iterator.next();
                                        try {
                                            JSONObject jsonObjectField = new JSONObject(jsonNameValueObj.getString(moduleField));
                                            Iterator<?> iteratorJsonObjectField = jsonObjectField.keys();
                                            while (iteratorJsonObjectField.hasNext()) {
                                                String fieldValue = (String) iteratorJsonObjectField.next();
                                                try {
                                                    JSONObject jsonObjectSubField = new JSONObject(jsonObjectField.getString(fieldValue));
                                                } catch (Exception e) {
                                                    if (fieldValue.equals("value")) {
                                                        hashMap.put(moduleField, jsonObjectField.getString(fieldValue));
                                                    } else if (!hashMap.containsKey(moduleField)) {
                                                        hashMap.put(moduleField, "");
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    arrayListAccounts.add(hashMap);
                                }

                                // Only the "notes" relationship is read. Each note record is
                                // flattened with the same attribute rule into
                                // arrayListRelateNotes, where SetRecordsDetails finds the
                                // attachment file name and the attachment adapters get the first
                                // note's id.
                                JSONArray jsonRelationOBJECTArray = entryObjectList.getJSONArray("relationship_list");
                                for (int i = 0, size = jsonRelationOBJECTArray.length(); i < size; i++) {
                                    JSONObject objectInArray = jsonRelationOBJECTArray.getJSONObject(i);
                                    if (objectInArray.get("name").equals("notes")) {
                                        JSONArray jsonArrayList = objectInArray.getJSONArray("records");
                                        for (int j = 0; j < jsonArrayList.length(); j++) {
                                            HashMap<String, String> relateRecordArrayMap = new HashMap<>();
                                            JSONObject jsonObj = jsonArrayList.getJSONObject(j);
                                            Iterator<?> iteratorFields = jsonObj.keys();
                                            while (iteratorFields.hasNext()) {
                                                String moduleField = (String) iteratorFields.next();
                                                try {
                                                    JSONObject jsonObjectField = new JSONObject(jsonObj.getString(moduleField));
                                                    Iterator<?> iteratorJsonObjectField = jsonObjectField.keys();
                                                    while (iteratorJsonObjectField.hasNext()) {
                                                        String fieldValue = (String) iteratorJsonObjectField.next();
                                                        try {
                                                            JSONObject jsonObjectSubField = new JSONObject(jsonObjectField.getString(fieldValue));
                                                        } catch (Exception e) {
                                                            if (fieldValue.equals("value")) {
                                                                relateRecordArrayMap.put(moduleField, jsonObjectField.getString(fieldValue));
                                                            } else if (!relateRecordArrayMap.containsKey(moduleField)) {
                                                                relateRecordArrayMap.put(moduleField, "");
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            arrayListRelateNotes.add(relateRecordArrayMap);
                                        }
                                    }
                                }

                                // The dialog is dismissed only while the activity is alive; the
                                // form is filled in either case.
                                if (!isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                                }
                                SetRecordsDetails(arrayListAccounts);

                            }

                        } else {
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                            Utils.showAlertDialog(EmailComposeActivity.this, jsonObject.get("status") + "", getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                        Utils.showAlertDialog(EmailComposeActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                }
            }

        });

    }

    /**
     * Returns the attachment details of the first note that has a "filename" key, using
     * Utils.getAttachmentFilenameDetail. The loop stops at that note even if its file name is
     * empty, and with no such note the returned list is empty.
     */
    private ArrayList<HashMap<String, String>> GetFileValueOnly(ArrayList<HashMap<String, String>> arrayList) {
        int M_List = arrayList.size();
        ArrayList<HashMap<String, String>> array = new ArrayList<>();
        for (int i = 0; i < M_List; i++) {
            HashMap<String, String> map = arrayList.get(i);

            if (map.containsKey("filename")) {
                String filename = "";
                if (map.containsKey("filename")) {
                    filename = map.get("filename");
                }

                if (!filename.isEmpty()) {
                    array = Utils.getAttachmentFilenameDetail(filename, "noteEdit");
                }
                break;
            }
        }
        return array;
    }

    /**
     * Shows the Intercom UI again once the compose screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.intercomObjectVisibility(true, this);
    }


    /**
     * Fills every form control from record maps: recipients, subject, body with quote header and
     * signature, tracking options, reminder days and the related module and record. It then wires
     * the editor toolbar, discard button and change listeners. Callers pass a single map, built
     * from the launch extras or fetched by getRecordDetails. After the loop, a draft's note
     * attachments are added unless the mail is a reply.
     */
    private void SetRecordsDetails(ArrayList<HashMap<String, String>> arrayList) {
        // Stays true unless Type is "Reply" or "Reply All", so draft attachments are restored for
        // edits and forwards but not for replies.
        boolean FromCache = true;
        for (int i = 0; i < arrayList.size(); i++) {

            HashMap<String, String> map = arrayList.get(i);

            String subject = "";
            if (map.containsKey("name")) {
                subject = map.get("name");
            }

            String description = "";
            if (map.containsKey("description")) {
                description = map.get("description");
            }

            String to_email = "";
            if (map.containsKey("to_email")) {
                to_email = map.get("to_email");
            }

            String bcc_mail = "";
            if (map.containsKey("bcc")) {
                bcc_mail = map.get("bcc");
            }

            String email_tags = "";
            if (map.containsKey("tag_emails")) {
                email_tags = map.get("tag_emails");
            }

            String cc_mail = "";
            if (map.containsKey("cc")) {
                cc_mail = map.get("cc");
            }

            String remindMeNoOfDays = "";
            if (map.containsKey("remind_me_no_of_days")) {
                remindMeNoOfDays = map.get("remind_me_no_of_days");
            }

            String notifyMeOnOpen = "";
            if (map.containsKey("notify_me_on_open")) {
                notifyMeOnOpen = map.get("notify_me_on_open");
            }

            String notifyMeIfNotOpen = "";
            if (map.containsKey("notify_me_if_not_open")) {
                notifyMeIfNotOpen = map.get("notify_me_if_not_open");
            }

            String sendStatus = "";
            if (map.containsKey("send_status")) {
                sendStatus = map.get("send_status");
            }

            // Reset for each map, so a record without link fields does not keep a relation from an
            // earlier call.
            record_id = "";
            if (map.containsKey("link_id")) {
                record_id = map.get("link_id");
            }

            relate_module_name = "";
            if (map.containsKey("link_module")) {
                relate_module_name = map.get("link_module");
            }

            String relatedRecordName = "";
            if (map.containsKey("related_name")) {
                relatedRecordName = map.get("related_name");
            }

            String fromEmail = "";
            if (map.containsKey("from_email")) {
                fromEmail = map.get("from_email");
            }
            String emailDate = "";
            if (map.containsKey("email_date")) {
                emailDate = map.get("email_date");
            }

            if (module_name != null) {
                if (composeType == null || composeType.equals("")) {
                    composeType = "Normal";
                }
            }

            // Tags on the record make it a tag mailing; without mass-mail access, a warning
            // appears whose confirm button closes the screen. A record with no tags but a To
            // address becomes Normal; otherwise composeType keeps its earlier value.
            if (email_tags != null && !email_tags.isEmpty()) {
                composeType = "Tag";
                if (!Utils.MassEmailAccessOrNot(this)) {
                    AlertDialogCustom.showWarningDialog(this, "Ok", "", getString(R.string.warning), getString(R.string.massEmail_notAllowed_msg), false, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                            finish();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                        }
                    });
                }
            } else if (email_tags.isEmpty() && !to_email.isEmpty()) {
                composeType = "Normal";
            }


            if (module_name == null && composeType == null) {
                composeType = "";
            }

            if (module_relate_text == null) {
                module_relate_text = "";
            }
            // A prefilled related record has to survive the spinner selection made below, so the
            // spinner listener is told to keep it once.
            if (!module_id.equals("")) {
                flag_from_linkify = false;
            }
            if (Type == null) {
                Type = "";
            }
            // Finds the spinner entry whose label is the singular label of module_name, selects it
            // and shows the related text, preferring related_name over field_text when both exist.
            // "User" is not looked up, because the spinner lists it under that literal label.
            if (module_name != null && !module_name.equals("") && !module_id.equals("")) {
                String moduleRelatedName = db.getModuleName(module_name, "module_name", "module_singular");

                if (module_name.equals("User")) {
                    // Users are listed as "User" in the spinner
                    moduleRelatedName = "User";
                }
                for (int j = 0; j < spinnerRelatedModule.getCount(); j++) {
                    if (spinnerRelatedModule.getItemAtPosition(j).equals(moduleRelatedName)) {
                        spinnerRelatedModule.setSelection(j);

                        tvRelatedRecord.setText(FromHtml.getText(module_relate_text));

                        if (relatedRecordName != null && !relatedRecordName.equals("")) {
                            tvRelatedRecord.setText(relatedRecordName);
                        }
                    }
                }
            } else {
                // Without a prefilled relation, the spinner goes back to the hint entry.
                spinnerRelatedModule.setSelection(0);
            }

            // A link_module stored on the record also selects its spinner entry. For "User" the
            // entry is found by its label, and the stored related name is shown.
            if (!relate_module_name.equals("")) {
                if (!relate_module_name.equals("User")) {
                    String relate_module_names = db.getModuleName(relate_module_name, "module_name", "module_singular");
                    for (int j = 0; j < spinnerRelatedModule.getCount(); j++) {
                        if (!spinnerRelatedModule.getItemAtPosition(j).equals(relate_module_names))
                            continue;

                        flag_from_linkify = false;
                        spinnerRelatedModule.setSelection(j);
                        break;
                    }
                } else {
                    spinnerRelatedModule.setSelection(relatedModuleSpinnerList.indexOf("User"));
                    tvRelatedRecord.setText(relatedRecordName);
                }
            }

            if (email_record_id == null) {
                email_record_id = "";
            }

            if (mass_ids == null) {
                mass_ids = "";
            }

            // Sets which recipient controls are shown for the compose mode; Mass and Tag hide the
            // To field, the CC/BCC section, the related-record controls and the schedule and
            // device-contact menu items.
            switch (composeType) {
                case "Mass": {
                    completionView_tag.setVisibility(View.GONE);
                    tvRelatedRecord.setVisibility(View.GONE);
                    spinnerRelatedModule.setVisibility(View.GONE);
                    completionView_tag.setVisibility(View.GONE);
                    completionView_to.setVisibility(View.GONE);
                    ll_to_expand.setVisibility(View.GONE);
                    to_expand.setVisibility(View.GONE);
                    TextView mass_count = findViewById(R.id.tv_mass_count);
                    // The count shown is the number of comma-separated mass ids: "a,b,c" gives 3,
                    // and an empty string still splits into one element, giving 1.
                    String emails[] = mass_ids.split(",");

                    mass_count.setVisibility(View.VISIBLE);
                    mass_count.setText(getString(R.string.compose_mass_selected_record, emails.length));
                    if (scheduleMenuItem != null)
                        scheduleMenuItem.setVisible(false);
                    if (deviceContactMenuItem != null)
                        deviceContactMenuItem.setVisible(false);
                    break;
                }
                case "Normal": {
                    completionView_tag.setVisibility(View.GONE);
                    completionView_to.requestFocus();

                    break;
                }
                case "Tag": {
                    tvRelatedRecord.setVisibility(View.GONE);
                    spinnerRelatedModule.setVisibility(View.GONE);
                    completionView_tag.setVisibility(View.VISIBLE);
                    completionView_to.setVisibility(View.GONE);
                    ll_to_expand.setVisibility(View.GONE);
                    to_expand.setVisibility(View.GONE);
                    if (scheduleMenuItem != null)
                        scheduleMenuItem.setVisible(false);
                    if (deviceContactMenuItem != null)
                        deviceContactMenuItem.setVisible(false);
                    break;
                }
                // For any other mode with a To address, the tag field and the schedule and
                // device-contact items are hidden.
                default:

                    if (!to_email.equals("")) {

                        completionView_tag.setVisibility(View.GONE);
                        if (scheduleMenuItem != null)
                            scheduleMenuItem.setVisible(false);
                        if (deviceContactMenuItem != null)
                            deviceContactMenuItem.setVisible(false);
                    }

                    break;
            }

            // Checking the email type and set the subject
            switch (Type) {
                // A reply drops CC and BCC, and FromCache false keeps the draft's attachments out.
                case "Reply":
                    et_subject.setText("Re: " + subject);
                    bcc_mail = "";
                    cc_mail = "";
                    FromCache = false;
                    break;
                // A forward keeps the subject on one line and, further down, gets no recipients at
                // all.
                case "Forward":
                    et_subject.setText("Fwd: " + subject);
                    et_subject.setMaxLines(1);
                    break;
                // Reply All keeps CC and BCC and opens the CC/BCC section with the arrow pointing
                // up.
                case "Reply All":
                    et_subject.setText("Re: " + subject);
                    ll_to_expand.setVisibility(View.VISIBLE);
                    to_expand.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_up).colorRes(R.color.gray_text_disabled).sizeDp(15).toBitmap());
                    FromCache = false;
                    break;
                default:
                    et_subject.setText(subject);
                    break;
            }
            // Get mail ids for to,cc,bcc,tag to add to object when Type is not Forward
            // Forwarded mail does not have any recipients
            if (!Type.equals("Forward")) {
                // Each comma-separated address becomes a token holding the display text in
                // email_address and the raw address in original_email_address. sendMail sends only
                // the raw one, so masking affects display only.
                if (to_email != null && to_email.length() > 0) {
                    String[] SCHEDULE = to_email.split(",");
                    for (String s : SCHEDULE) {
                        HashMap<String, String> map_email = new HashMap<>();
                        try {
                            // Display text comes from the masking helper, given the trimmed length
                            // and the "MASK_EMAIL_ADDRESS" preference key; if it throws, the raw
                            // address is shown instead.
                            map_email.put("email_address", Utils.ApplyMaskingIfConfigured(this, s.trim().length(), s, "MASK_EMAIL_ADDRESS"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            map_email.put("email_address", s);
                        }
                        map_email.put("original_email_address", s);
                        completionView_to.addObject(map_email);
                    }
                }

                if (cc_mail != null && cc_mail.length() > 0) {
                    String[] SCHEDULEcc = cc_mail.split(",");
                    for (String s : SCHEDULEcc) {
                        HashMap<String, String> map_cc = new HashMap<>();
                        try {
                            map_cc.put("email_address", Utils.ApplyMaskingIfConfigured(this, s.trim().length(), s, "MASK_EMAIL_ADDRESS"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            map_cc.put("email_address", s);
                        }
                        map_cc.put("original_email_address", s);
                        completionView_cc.addObject(map_cc);
                    }
                }

                if (bcc_mail != null && bcc_mail.length() > 0) {
                    String[] SCHEDULEbcc = bcc_mail.split(",");
                    for (String s : SCHEDULEbcc) {
                        HashMap<String, String> map_bcc = new HashMap<>();
                        try {
                            map_bcc.put("email_address", Utils.ApplyMaskingIfConfigured(this, s.trim().length(), s, "MASK_EMAIL_ADDRESS"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            map_bcc.put("email_address", s);
                        }
                        map_bcc.put("original_email_address", s);
                        completionView_bcc.addObject(map_bcc);
                    }
                }


                // Tags are stored by name only; sendMail joins the names back with commas.
                if (email_tags != null && email_tags.length() > 0) {
                    String[] SCHEDULETAG = email_tags.split(",");
                    for (String s : SCHEDULETAG) {
                        HashMap<String, String> map_tag = new HashMap<>();
                        map_tag.put("name", s);
                        completionView_tag.addObject(map_tag);
                    }
                }
            }

            // Converts the stored timestamp with UTC as the source zone and LOGIN_TIMEZONE as the
            // target, so the quote header shows the user's own format and zone.
            emailDate = Utility.getDateTime(getApplicationContext(), emailDate, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");

            // concatenating the description with mail signature for User
            if (description != null) {
                // The signature is added to empty bodies and to records whose status is empty,
                // Sent, reply, reply_all or forward. A record with another status and a non-empty
                // body loads its body unchanged. Example: status "Draft" with body "Hi" keeps "Hi"
                // as it is.
                if (description.isEmpty() || sendStatus.equals("") || sendStatus.equals("Sent") || sendStatus.equals("reply") || sendStatus.equals("reply_all") || sendStatus.equals("forward")) {
                    if (Type.equals("Forward")) {
                        if (cc_mail != null && !cc_mail.isEmpty()) {
                            // The forward header lists From, Date, Subject and To, plus a Cc line
                            // only when the original had CC; the old body and then the signature
                            // follow.
                            description = "<br />---------- Forwarded message ---------" +
                                    "<br />From: " + fromEmail + "<br />Date: " + emailDate +
                                    "<br />Subject: " + subject + "<br />To: " + to_email +
                                    "<br />Cc: " + cc_mail +
                                    "<br /><br /><br />" + description +
                                    "<br/>--<br/>" + myPreference.getData("LOGIN_EMAIL_SIGNATURE");
                        } else {
                            description = "<br />---------- Forwarded message ---------" +
                                    "<br />From: " + fromEmail + "<br />Date: " + emailDate +
                                    "<br />Subject: " + subject + "<br />To: " + to_email +
                                    "<br /><br /><br />" + description +
                                    "<br/>--<br/>" + myPreference.getData("LOGIN_EMAIL_SIGNATURE");
                        }
                    } else if (Type.equals("Reply") || Type.equals("Reply All")) {
                        // The reply header names the logged-in user, the original sender address
                        // and the date; the old body and then the signature follow.
                        String userDetail = String.format("%s %s", myPreference.getData("LOGIN_FNAME"), myPreference.getData("LOGIN_LNAME"));
                        description = "On " + emailDate + ", " + userDetail + " (" + fromEmail + ") Wrote:" + "\n" + "<br />" + description + "<br/>--<br/>" + myPreference.getData("LOGIN_EMAIL_SIGNATURE");
                    } else {
                        description = description + "<br/>--<br/>" + myPreference.getData("LOGIN_EMAIL_SIGNATURE");
                    }
                }
            }

            // Set Description in Rich Editor Text
            mEditor.setHtml(description);

            // Clears recipients, subject, body and attachments after confirmation; with an empty
            // subject and body the click shows nothing.
            discard.setOnClickListener(view -> {
                String subject2 = et_subject.getText().toString();
                String emailBody2 = mEditor.getHtml();

                if (subject2.length() > 0 || emailBody2.length() > 0) {
                    AlertDialogCustom.showWarningDialog(EmailComposeActivity.this, getString(R.string.yes), getString(R.string.no), getResources().getString(R.string.warning), "Do you want to clear Subject and Email body ?", true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                            if (completionView_tag != null)
                                completionView_tag.clear();
                            if (completionView_bcc != null)
                                completionView_bcc.clear();
                            if (completionView_cc != null)
                                completionView_cc.clear();
                            if (completionView_to != null)
                                completionView_to.clear();
                            if (et_subject != null)
                                et_subject.setText("");
                            if (mEditor != null)
                                mEditor.setHtml("");
                            // Attachments are cleared only when an adapter exists, that is, when
                            // the list had been shown.
                            if (mAdapter != null) {
                                attachmentList.clear();
                                mAdapter.notifyDataSetChanged();
                                lvAttachment.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);

                        }
                    });
                }
            });

            // The if-not-open box is checked only for "1". The on-open box below is checked for
            // anything but "0", so a record without that field opens with on-open tracking turned
            // on.
            if (Objects.equals(notifyMeIfNotOpen, "1")) {
                ch_if_not_open.setChecked(true);
            } else {
                ch_if_not_open.setChecked(false);
            }

            if (Objects.equals(notifyMeOnOpen, "0")) {
                ch_notify_on_open.setChecked(false);
            } else {
                ch_notify_on_open.setChecked(true);
            }

            // Reminder choices are the strings "1" to "99". A stored value selects index value −
            // 1, so "7" selects index 6, and a value outside that range leaves the first entry
            // selected.
            String[] day_arr = new String[99];
            for (int day = 0; day < 99; ++day)
                day_arr[day] = String.valueOf(day + 1);

            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, day_arr);
            no_of_days.setAdapter(adapter);
            if (!Objects.equals(remindMeNoOfDays, "")) {
                for (int j = 0; j < 99; j++) {
                    if (day_arr[j].equals(remindMeNoOfDays)) {
                        no_of_days.setSelection(j);
                        break;
                    }
                }
            }

            // Toggles the CC/BCC section and swaps the arrow between down (closed) and up (open).
            to_expand.setOnClickListener(view -> {
                if (ll_to_expand.getVisibility() == View.VISIBLE) {
                    ll_to_expand.setVisibility(View.GONE);
                    to_expand.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_down).colorRes(R.color.gray_text_disabled).sizeDp(15).toBitmap());
                } else {
                    ll_to_expand.setVisibility(View.VISIBLE);
                    to_expand.setImageBitmap(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_up).colorRes(R.color.gray_text_disabled).sizeDp(15).toBitmap());
                }
            });

            no_of_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            //set Rich editor properties
            mEditor.setEditorHeight(200);
            // The editor is set to height 200, font size 14 and black text, with a placeholder
            // shown while the body is empty.
            mEditor.setEditorFontSize(14);
            mEditor.setEditorFontColor(Color.BLACK);
            mEditor.setPadding(7, 7, 7, 7);
            mEditor.setPlaceholder("Email body ...");

            // Listening for focus on Rich editor text
            mEditor.setOnFocusChangeListener((view, b) -> {
                // The format toolbar and color picker are shown only while the editor has focus.
                if (b) {
                    card_recyclerView.setVisibility(View.VISIBLE);
                    email_formate_option_rl.setVisibility(View.VISIBLE);
                } else {
                    email_formate_option_rl.setVisibility(View.GONE);
                    card_recyclerView.setVisibility(View.GONE);
                }
            });

            // Listening for long click on rich editor edit text
            mEditor.setOnLongClickListener(view -> {
                // A long press reopens the toolbar if it was closed with cancel; returning false
                // lets the editor's own long-press handling continue.
                if (email_formate_option_rl.getVisibility() == View.GONE) {
                    card_recyclerView.setVisibility(View.VISIBLE);
                    email_formate_option_rl.setVisibility(View.VISIBLE);
                }
                return false;
            });

            // Default text and background colors
            if (myPreference.getDataInt("textBackgroundColor") == 0) {
                // A stored 0 means no color has been chosen yet, so the first color of each
                // palette is saved as the default.
                String[] colors1 = getResources().getStringArray(R.array.color_picker_light);
                myPreference.saveDataInt("textBackgroundColor", Color.parseColor(colors1[0]));
            }

            if (myPreference.getDataInt("textcolor") == 0) {
                String[] colors1 = getResources().getStringArray(R.array.color_picker);
                myPreference.saveDataInt("textcolor", Color.parseColor(colors1[0]));
            }

            // −1 is the signed int of opaque white, 0xFFFFFFFF; for the background swatch that
            // value is drawn in the view_line color instead.
            int textBackgroundColor = myPreference.getDataInt("textBackgroundColor");
            if (textBackgroundColor != -1)
                view_textBackgroundColor.setBackgroundColor(textBackgroundColor);
            else
                view_textBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));

            view_textcolor.setBackgroundColor(myPreference.getDataInt("textcolor"));

            // Click Listener for Email format options
            // Undo , Redo, Bold, Italic, Underline, Insert Bullets, Insert numbers, text color, Link
            findViewById(R.id.action_undo).setOnClickListener(v -> {
                // Each format button first hides the color picker, so it does not stay open over
                // the editor after another action.
                card_recyclerView.setVisibility(View.GONE);
                mEditor.undo();
            });

            findViewById(R.id.action_redo).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.redo();
            });

            findViewById(R.id.action_bold).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.setBold();
            });

            findViewById(R.id.action_italic).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.setItalic();
            });

            findViewById(R.id.action_underline).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.setUnderline();
            });

            findViewById(R.id.action_insert_bullets).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.setBullets();
            });

            findViewById(R.id.action_insert_numbers).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.setNumbers();
            });

            // Opens the shared color picker for the text color; the chosen color is applied to the
            // editor selection and shown in the swatch.
            findViewById(R.id.action_textcolor).setOnClickListener(v -> Utils.ColorPickerpop("textcolor", card_recyclerView, recyclerView_colorPicker, EmailComposeActivity.this, color -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.setTextColor(color);
                view_textcolor.setBackgroundColor(color);
            }));

            // Same as above for the highlight color, with −1 drawn as the line color in the
            // swatch.
            findViewById(R.id.action_action_textBackgroundColor).setOnClickListener(v -> Utils.ColorPickerpop("textBackgroundColor", card_recyclerView, recyclerView_colorPicker, EmailComposeActivity.this, color -> {
                card_recyclerView.setVisibility(View.GONE);
                mEditor.setTextBackgroundColor(color);
                if (color != -1)
                    view_textBackgroundColor.setBackgroundColor(color);
                else
                    view_textBackgroundColor.setBackgroundColor(getResources().getColor(R.color.view_line));
            }));

            // Link insertion goes through OpenDialog, which accepts only text matching a web URL.
            findViewById(R.id.action_insert_link).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                OpenDialog();
            });

            findViewById(R.id.action_cancel).setOnClickListener(v -> {
                card_recyclerView.setVisibility(View.GONE);
                email_formate_option_rl.setVisibility(View.GONE);
            });

            // Attaches address and tag suggestions to the token fields, taken from the cache or
            // from the local tables.
            saveEmailAddressToCache();

            // Sets the discard button for the prefilled subject and body; the two listeners below
            // keep it in step with later edits.
            String subject2 = et_subject.getText().toString();
            String message = mEditor.getHtml();

            if (subject2.length() > 0 || message.length() > 0) {
                discard.setVisibility(View.VISIBLE);
            } else {
                discard.setVisibility(View.GONE);
            }

            et_subject.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // no processing required in this section
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (et_subject.getText().length() > 0 || mEditor.getHtml().length() > 0) {
                        discard.setVisibility(View.VISIBLE);
                    } else {
                        discard.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // no processing required in this section
                }
            });

            mEditor.setOnTextChangeListener(s -> {
                if (et_subject.getText().length() > 0 || mEditor.getHtml().length() > 0) {
                    discard.setVisibility(View.VISIBLE);
                } else {
                    discard.setVisibility(View.GONE);
                }
            });

            // Shows the walkthrough of the module spinner and then of the related-record field,
            // keyed by SHOWCASE_ID and SHOWCASE_ID1; the second starts from the first one's
            // completion callback.
            presentShowCaseView = PresentShowCaseView.getInstance(this);
            presentShowCaseView.showcase(this, spinnerRelatedModule, getResources().getString(R.string.spinnerRelatedModule_Title), getResources().getString(R.string.spinnerRelatedModule_Message), SHOWCASE_ID, () -> presentShowCaseView.showcase(EmailComposeActivity.this, tvRelatedRecord, getResources().getString(R.string.tvRelatedRecord_Title), getResources().getString(R.string.tvRelatedRecord_Message), SHOWCASE_ID1, () -> {
                //no processing
            }));
        }

        // Restores the draft's note attachments once the fields are filled; entries already in
        // attachmentList stay, and the draft entries are appended after them.
        if (FromCache && arrayListRelateNotes.size() > 0) {
            ArrayList<HashMap<String, String>> draft_attachment_listss = GetFileValueOnly(arrayListRelateNotes);
            draft_attachment_list = draft_attachment_listss;
            if (draft_attachment_list == null || draft_attachment_list.size() <= 0) {
                draft_attachment_list = new ArrayList<>();
            }

            if (draft_attachment_list.size() > 0 || attachmentList.size() > 0) {
                String list_id = "";
                if (arrayListRelateNotes.get(0).containsKey("id"))
                    list_id = arrayListRelateNotes.get(0).get("id");

                attachmentList.addAll(draft_attachment_list);
                mAdapter = new AttachmentListAdapter(this, attachmentList, list_id, lvAttachment);
                lvAttachment.setAdapter(mAdapter);
                lvAttachment.setVisibility(View.VISIBLE);
                setListViewHeightBasedOnChildren(lvAttachment);
            }

        }
    }

    /**
     * Supplies the suggestion adapters: address rows show email_address, name and module_name, and
     * tag rows show count and name. The lists come from the LRU cache when "cache_email" is
     * present; otherwise they are read from the local tables after 100 ms and then cached.
     */
    public void saveEmailAddressToCache() {
        if (Cache.getInstance().getLru().get("cache_email") != null) {
            ArrayList<HashMap<String, String>> hashMapArrayList = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_email");
            ArrayList<HashMap<String, String>> tags = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_tags");
            if (tags == null) {
                tags = new ArrayList<>();
            }

            if (hashMapArrayList == null) {
                hashMapArrayList = new ArrayList<>();
            }

            SimpleAdapter adapter = new SimpleAdapter(this, hashMapArrayList, R.layout.spinner_rows_email, new String[]{"email_address", "name", "module_name"}, new int[]{R.id.subHeader, R.id.headerView, R.id.count});
            SimpleAdapter simpleAdapter = new SimpleAdapter(this, tags, R.layout.spinner_rows_tag, new String[]{"count", "name"}, new int[]{R.id.count, R.id.headerView});

            completionView_to.setAdapter(adapter);
            completionView_cc.setAdapter(adapter);
            completionView_bcc.setAdapter(adapter);
            completionView_tag.setAdapter(simpleAdapter);
        } else {
            // Load email addresses and tags after a short delay and cache them
            new Handler().postDelayed(() -> {
                // Empty tables give empty lists, which are cached as well, so the tables are not
                // read again while the cache entry lives.
                DBEmailList instance = DBEmailList.getInstance(EmailComposeActivity.this);
                ArrayList<HashMap<String, String>> hashMapArrayList;
                ArrayList<HashMap<String, String>> tags;
                if (instance.numberOfRows("email_list") > 0)
                    hashMapArrayList = instance.getEmailList(this, "");
                else
                    hashMapArrayList = new ArrayList<>();

                if (instance.numberOfRows("email_tag") > 0)
                    tags = instance.getEmailTag("");
                else
                    tags = new ArrayList<>();

                Cache.getInstance().getLru().put("cache_email", hashMapArrayList);
                Cache.getInstance().getLru().put("cache_tags", tags);

                SimpleAdapter adapter = new SimpleAdapter(this, hashMapArrayList, R.layout.spinner_rows_email, new String[]{"email_address", "name", "module_name"}, new int[]{R.id.subHeader, R.id.headerView, R.id.count});
                SimpleAdapter simpleAdapter = new SimpleAdapter(this, tags, R.layout.spinner_rows_tag, new String[]{"count", "name"}, new int[]{R.id.count, R.id.headerView});

                completionView_to.setAdapter(adapter);
                completionView_cc.setAdapter(adapter);
                completionView_bcc.setAdapter(adapter);
                completionView_tag.setAdapter(simpleAdapter);

                // Closes any progress dialog from AlertDialogCustom that is still open once the
                // suggestions are attached.
                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
            }, 100);
        }
    }

    /**
     * Lists the files refused for size in a dialog. The UI work goes through runOnUiThread because
     * GetIntentFiles calls this from its background step.
     */
    public void showError(Map<String, Double> attachmentError) {
        runOnUiThread(() -> {
            View mView = LayoutInflater.from(this).inflate(R.layout.file_not_attched, null);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(EmailComposeActivity.this).setView(mView).setTitle("Not Attached File").setCancelable(false).setIcon(R.mipmap.ic_launcher).setNegativeButton("OK", null);

            final AlertDialog alertDialog = mBuilder.create();

            final ListView attachmentError_List = mView.findViewById(R.id.list_fileNotAttached);
            FileNotAttachAdapter adapter = new FileNotAttachAdapter(EmailComposeActivity.this, attachmentError);
            attachmentError_List.setAdapter(adapter);

            if (!alertDialog.isShowing())
                alertDialog.show();
            else {
                adapter.notifyDataSetChanged();
            }
            // The map is replaced after the dialog is built; the adapter was given the previous
            // map object, so the next refusal starts a fresh list.
            map_fileLimitation = new HashMap<>();
        });
    }

    /**
     * Asks for Normal or Tag mode only when tag mailing is possible, which means SendGrid with a
     * "Paid" licence or SMTP; && binds tighter than ||. Otherwise Normal is used without asking.
     * Cancel closes the whole compose screen.
     */
    private void composeTypePopup() {
        if ("SendGrid".equals(myPreference.getData("email_provider")) && "Paid".equals(myPreference.getData("email_licence")) || "SMTP".equals(myPreference.getData("email_provider"))) {
            View promptsView = LayoutInflater.from(this).inflate(R.layout.prompt_outmail, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptsView);
            TextView tv_comp = promptsView.findViewById(R.id.tv_compose);
            TextView tv_comp_tag = promptsView.findViewById(R.id.tv_compose_tag);

            alertDialogBuilder.setCancelable(false).setTitle("Select Compose Type").setNegativeButton(R.string.cancel, (dialog, id) -> {
                finish();
            });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Skipped while the activity is finishing, since its window is going away.
            if (!isFinishing()) {
                alertDialog.show();
            }

            tv_comp.setOnClickListener(v -> {
                alertDialog.dismiss();
                composeTypePopupForTagOrNormalEmail("Normal");
            });
            tv_comp_tag.setOnClickListener(v -> alertDialog.dismiss());

            // The tag choice switches the form to Tag mode and then closes the chooser.
            tv_comp_tag.setOnClickListener(v -> {
                composeTypePopupForTagOrNormalEmail("Tag");
                alertDialog.dismiss();
            });
        } else {
            composeTypePopupForTagOrNormalEmail("Normal");
        }
    }

    boolean domain_validator(String email) {
        if (!email.isEmpty()) {
            if (email.contains("@")) {
                int indexAt = email.indexOf("@");
                String email_domain = email.substring(indexAt);

                for (int i = 0; i < domain_list.size(); i++) {
                    if (email_domain.equals(domain_list.get(i))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Prompts for a URL and display text and inserts a link into the editor. OK stays disabled
     * until the URL field matches Patterns.WEB_URL, and an empty display text falls back to the
     * URL.
     */
    private void OpenDialog() {

        View promptsView = LayoutInflater.from(this).inflate(R.layout.prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final EditText dispayname = promptsView.findViewById(R.id.et_display_name);
        final EditText linkname = promptsView.findViewById(R.id.et_link_name);
        linkname.setVisibility(View.VISIBLE);
        dispayname.setVisibility(View.VISIBLE);
        alertDialogBuilder.setCancelable(false).setTitle("Edit Link").setPositiveButton("OK", (dialog, id) -> {
            if (dispayname.getText().length() == 0) {
                dispayname.setText(linkname.getText().toString());
            }
            mEditor.insertLink(linkname.getText().toString(), dispayname.getText().toString());
        }).setNegativeButton(R.string.cancel, (dialog, id) -> {
            dialog.cancel();
            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (!isFinishing()) {
            alertDialog.show();
        }
        // Dialog buttons exist only after show(), so this lookup has to come after it.
        final Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setEnabled(false);

        linkname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checked again on each change, so editing a valid URL into an invalid one
                // disables OK again.
                okButton.setEnabled(Patterns.WEB_URL.matcher(linkname.getText()).matches());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Dialog for the sender email address saved to the user record. Passing "invalid" marks the
     * current address's domain before the user edits it. Save checks format and domain and only
     * then calls saveUserDetails; cancel closes the screen when no address is stored at all.
     */
    private void getUserDetails(String email_address) {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.prompt, null);

        formValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Save gets a null listener here; its real listener is set in the show listener below, so
        // a failed check leaves the dialog open instead of letting the builder dismiss it.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this).setTitle("Email Settings").setView(promptsView).setPositiveButton("Save", null).setNegativeButton(R.string.cancel, null);

        final AlertDialog myDialog = mBuilder.create();

        final InstantAutoCompleteDomain etEmailAddress = promptsView.findViewById(R.id.etEmailAddress);

        ArrayList<String> temp_list = new ArrayList<>();
        for (int j = 0; j < domain_list.size(); j++) {
            temp_list.add(domain_list.get(j));
        }
        DynamicDomainSelectionAdapter domainSelectionAdapter = new DynamicDomainSelectionAdapter(this, temp_list);
        etEmailAddress.setAdapter(domainSelectionAdapter);
        etEmailAddress.setOnFocusChangeListener((view, b) -> {
            if (!b)
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        });
        etEmailAddress.setOnItemClickListener((adapterView, view, i, l) -> {
            String userName = domainSelectionAdapter.getItem(i);
        });

        etEmailAddress.setVisibility(View.VISIBLE);
        etEmailAddress.setText(FromHtml.getText(myPreference.getData("LOGIN_EMAIL")));

        formValidation.addValidation(etEmailAddress, Patterns.EMAIL_ADDRESS, "Enter valid Email Address.");
        if (email_address.equals("invalid")) {
            validation(etEmailAddress);
        }

        // Buttons are wired in onShow because they exist only once the dialog is on screen.
        myDialog.setOnShowListener(dialog -> {
            AlertDialog alertDialog = (AlertDialog) dialog;
            Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            ok.setOnClickListener(view -> {
                // Both checks have to pass: the email pattern rule registered with
                // AwesomeValidation and the allowed-domain check.
                if (formValidation.validate()) {
                    if (validation(etEmailAddress)) {
                        AlertDialogCustom.showProgressDialog(EmailComposeActivity.this, "Saving user Details...");

                        saveUserDetails(etEmailAddress.getText().toString());
                        dialog.dismiss();
                    }
                }

            });

            cancel.setOnClickListener(view -> {
                dialog.dismiss();
                if (myPreference.getData("LOGIN_EMAIL").equals("")) {
                    ToastMsgCustom.ShowWarningMsg(EmailComposeActivity.this, "Please configure your email address for using this feature..");
                    finish();
                }
            });
        });

        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();

    }

    /**
     * Returns whether the address is non-empty and in an allowed domain. When the domain check
     * fails, the field is rewritten with the domain part in bold red.
     */
    private boolean validation(InstantAutoCompleteDomain email_address) {
        boolean status = false;

        String email = email_address.getText().toString();

        if (email.equals("")) {
            ToastMsgCustom.ShowWarningMsg(EmailComposeActivity.this, getString(R.string.configure_your_email));
            return false;
        }

        String domain_name = email.substring(email.indexOf("@") + 1);
        String email_prefix = email.substring(0, email.indexOf("@") + 1);

        status = domain_validator(email);

        if (!status) {
            ToastMsgCustom.ShowWarningMsg(EmailComposeActivity.this, getString(R.string.domain_not_allowed));
            email_address.setText(Html.fromHtml(email_prefix + getColoredSpanned(domain_name, "#ff0000")));
        }

        return status;
    }

    /**
     * Wraps the text in bold font markup of the given color, e.g. "<font
     * color=#ff0000><b>x.org</b></font>", which Html.fromHtml turns into a styled span.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + "><b>" + text + "</b></font>";

    }

    /**
     * Writes the new email onto the logged-in user's record. LOGIN_EMAIL is updated locally only
     * on a 200 response without error_message, so later domain checks use the saved value.
     */
    private void saveUserDetails(String user_email) {
        Map<String, Object> editPeople = new LinkedHashMap<>();
        editPeople.put("email", user_email);
        SetEntry setEntry = SetEntry.getInstance(EmailComposeActivity.this);
        setEntry.set_entry(url, "setentry-update", myPreference.getData("LOGIN_USER_ID"), "", "User", editPeople, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                Utils.ErrorHandling(EmailComposeActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                    Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                                Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {

                                myPreference.saveData("LOGIN_EMAIL", user_email);
                                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);

                                ToastMsgCustom.ShowSuccessMsg(EmailComposeActivity.this, getString(R.string.profile_saved_successfully));
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                            Utils.showAlertDialog(EmailComposeActivity.this, jsonObject.get("status") + "", getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(EmailComposeActivity.this);

                    }
                }
            }

        });
    }

    /**
     * Keeps the schedule and device-contact items in fields so the mode switches can hide them;
     * the settings item is shown only for the SendGrid provider.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compose_menu, menu);
        scheduleMenuItem = menu.findItem(R.id.send_later);
        deviceContactMenuItem = menu.findItem(R.id.device_contact);
        MenuItem sendItem = menu.findItem(R.id.action_send);
        sendItem.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_send).colorRes(R.color.colorWhite).sizeDp(18));
        MenuItem attachItem = menu.findItem(R.id.action_attach);
        attachItem.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_attachment).colorRes(R.color.colorWhite).sizeDp(18));

        if (myPreference.getData("email_provider").equals("SendGrid")) {
            menu.findItem(R.id.setting).setVisible(true);
        }

        MenuItem templateItem = menu.findItem(R.id.sync_email_template);
        templateItem.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_send).colorRes(R.color.colorWhite).sizeDp(18));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes menu actions: attach goes through the permission flow, while send, draft and schedule
     * all end in sendMail with a matching mail_type.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_attach:
                getReadWritePermission();
                break;
            case R.id.action_send:
                sendMail("Sent", "");
                break;

            // Adds an address from the device contacts, asking for the contacts permission first.
            case R.id.device_contact:
                if (!askPermission.CheckPermission(this, Constant.PERMISSION_CONTACT))
                    askPermission.TakePermission(this, Constant.PERMISSION_CONTACT);
                else
                    SelectEmailContacts();
                break;

            case R.id.sync_email:
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_EMAIL_SYNC", "Show");
                break;

            case R.id.action_template:
                getEmailTemplate();
                break;

            case R.id.draft:
                sendMail("Draft", "");
                break;

            case R.id.send_later:

                // Scheduling needs at least one To recipient. The date picker opens on top of the
                // dialog straight away and leads into the time picker, which fills the field.
                if (completionView_to.getObjects().size() > 0) {
                    View mView = LayoutInflater.from(this).inflate(R.layout.prompt, null);
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this).setTitle("Schedule Date/Time").setView(mView)
                            // Add action buttons
                            .setPositiveButton("Schedule", null)
                            .setNegativeButton(R.string.cancel, (dialog, id) -> {
                                dialog.dismiss();
                            });
                    final AlertDialog alertDialog = mBuilder.create();
                    final EditText dateTime = mView.findViewById(R.id.editTextDialogCallInput);
                    dateTime.setVisibility(View.VISIBLE);

                    // Schedule's listener is set on show so the dialog does not close by itself;
                    // it stays open while sendMail runs.
                    alertDialog.setOnShowListener(dialog -> {
                        AlertDialog alertDialog1 = (AlertDialog) dialog;
                        Button ok = alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE);

                        ok.setOnClickListener(view -> {
                            String date_cache = dateTime.getText().toString();
                            // Converts the picked text from CRM_DATETIME_FORMAT in LOGIN_TIMEZONE
                            // to "yyyy-MM-dd HH:mm:ss" in UTC before it is sent as schedule_time.
                            String SelectedDate = Utility.getDateTime(this, date_cache, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "");
                            sendMail("Schedule", SelectedDate);
                        });
                    });
                    alertDialog.show();
                    SelectDateFragment dialog = new SelectDateFragment(this, dateTime);
                    dialog.show(getSupportFragmentManager(), "DatePicker");

                    // The field takes no typing; tapping it reopens the date and time pickers,
                    // which replace the text.
                    dateTime.setInputType(InputType.TYPE_NULL);
                    dateTime.setOnClickListener(view -> {
                        SelectDateFragment dialog1 = new SelectDateFragment(EmailComposeActivity.this, dateTime);
                        dialog1.show(getSupportFragmentManager(), "DatePicker");
                    });
                } else {
                    Utils.showAlertDialog(this, getString(R.string.warning), "Please specify at least one recipient.", "MESSAGE_WARNING_TYPE");
                }
                break;

            case R.id.setting:
                getUserDetails("");
                break;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Opens the file chooser once storage and camera permission are held; otherwise it asks for
     * them, and onRequestPermissionsResult opens the chooser after a grant.
     */
    public void getReadWritePermission() {
        AskPermission askPermission = AskPermission.getInstance();
        if (!askPermission.CheckPermission(this, Constant.PERMISSION_STORAGE_CAMERA)) {
            askPermission.TakePermission(this, Constant.PERMISSION_STORAGE_CAMERA);
        } else {
            showFileChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constant.PERMISSION_STORAGE_CAMERA:
                if (askPermission.CheckPermission(this, Constant.PERMISSION_STORAGE_CAMERA)) {
                    // For the combined request, both the first and the second result have to be
                    // granted, so the request needs at least two permissions.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        showFileChooser();
                    }
                }
                break;

            case Constant.PERMISSION_CAMERA:
                if (askPermission.CheckPermission(this, Constant.PERMISSION_CAMERA)) {
                    showFileChooser();
                }
                break;

            case Constant.PERMISSION_STORAGE:
                if (askPermission.CheckPermission(this, Constant.PERMISSION_STORAGE)) {
                    showFileChooser();
                }
                break;
        }
    }

    // Builds the email payload, then sends, saves as draft or schedules it
    private void sendMail(String mail_type, String schedule_date) {

        // Sending is blocked under SendGrid while the stored sender address is outside the allowed
        // domains, and the settings dialog is opened instead.
        if (myPreference.getData("email_provider").equals("SendGrid") && !domain_validator(myPreference.getData("LOGIN_EMAIL"))) {
            getUserDetails("invalid");
            return;
        } else {
            if (mail_type.equals("Draft"))
                AlertDialogCustom.showProgressDialog(EmailComposeActivity.this, "Saving Draft ...");
            else
                AlertDialogCustom.showProgressDialog(EmailComposeActivity.this, "Sending ...");

            // Joins the raw addresses, not the masked display text, with commas: tokens for a and
            // b give "a,b".
            List<HashMap<String, String>> toEmails = completionView_to.getObjects();
            StringBuilder sbTo = new StringBuilder();
            for (int i = 0; i < toEmails.size(); i++) {
                if (sbTo.toString().equals(""))
                    sbTo.append(toEmails.get(i).get("original_email_address"));
                else {
                    sbTo.append(",");
                    sbTo.append(toEmails.get(i).get("original_email_address"));
                }
            }

            List<HashMap<String, String>> ccEmails = completionView_cc.getObjects();
            StringBuilder sbCC = new StringBuilder();
            for (int i = 0; i < ccEmails.size(); i++) {
                if (sbCC.toString().equals(""))
                    sbCC.append(ccEmails.get(i).get("original_email_address"));
                else {
                    sbCC.append(",");
                    sbCC.append(ccEmails.get(i).get("original_email_address"));
                }
            }

            List<HashMap<String, String>> bccEmails = completionView_bcc.getObjects();
            StringBuilder sbBCC = new StringBuilder();
            for (int i = 0; i < bccEmails.size(); i++) {
                if (sbBCC.toString().equals(""))
                    sbBCC.append(bccEmails.get(i).get("original_email_address"));
                else {
                    sbBCC.append(",");
                    sbBCC.append(bccEmails.get(i).get("original_email_address"));
                }
            }

            List<HashMap<String, String>> tagEmails = completionView_tag.getObjects();
            StringBuilder sbTags = new StringBuilder();
            for (int i = 0; i < tagEmails.size(); i++) {
                if (sbTags.toString().equals(""))
                    sbTags.append(tagEmails.get(i).get("name"));
                else {
                    sbTags.append(",");
                    sbTags.append(tagEmails.get(i).get("name"));
                }
            }

            // Each list may come back with every address Base64-encoded; see GetEncodedStringList.
            String toEmail = this.GetEncodedStringList(sbTo.toString());
            String ccEmail = this.GetEncodedStringList(sbCC.toString());
            String bccEmail = this.GetEncodedStringList(sbBCC.toString());
            String tagEmail = this.GetEncodedStringList(sbTags.toString());

            // Line breaks in the subject become HTML breaks, e.g. "Hi\nall" becomes "Hi<br />all".
            String subject = et_subject.getText().toString().replaceAll("\\n", "<br />");

            // Only Normal mode requires a To recipient; Tag and Mass mails go out without one.
            if (composeType.equals("Normal") && (toEmail.equals("") || toEmail.isEmpty())) {
                Utils.showAlertDialog(this, getString(R.string.warning), "Please specify at least one recipient.", "MESSAGE_WARNING_TYPE");
                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                return;
            }

            if (subject.equals("") || subject.isEmpty()) {
                Utils.showAlertDialog(this, getString(R.string.warning), "Please specify subject.", "MESSAGE_WARNING_TYPE");
                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                return;
            }

            String notify_on_open = "0";
            if (ch_notify_on_open.isChecked()) {
                notify_on_open = "1";
            }

            // Insertion-ordered map of the form fields the send API receives; drafts and schedules
            // use the same payload with a different mail_type.
            Map<String, Object> email_details = new LinkedHashMap<>();

            email_details.put("to_email", toEmail);
            email_details.put("cc", ccEmail);
            email_details.put("bcc", bccEmail);
            email_details.put("mail_type", mail_type);

            // is_mass is 1 for Mass and Tag and 0 otherwise; only Mass carries the selected record
            // ids.
            switch (composeType) {
                case "Mass":
                    email_details.put("mass_ids", mass_ids);
                    email_details.put("is_mass", 1);
                    break;
                case "Tag":
                    email_details.put("is_mass", 1);
                    break;
                default:
                    email_details.put("is_mass", 0);
                    break;
            }

            email_details.put("tag_emails", tagEmail);

            email_details.put("bcc_me", "0");
            email_details.put("user_id", assigned_user_id);
            email_details.put("draft_id", email_record_id);
            email_details.put("from_latitude", "1");
            email_details.put("link_module", relate_module_name);
            email_details.put("link_id", record_id);
            email_details.put("template_id", template_id);

            email_details.put("notify_me_on_open", notify_on_open);
            email_details.put("notify_me_if_not_open", "0");
            email_details.put("remind_me_no_of_days", "");
            email_details.put("schedule_time", schedule_date);

            // Subject and body are sent as Base64 of their UTF-8 bytes.
            email_details.put("subject", Base64.encodeToString(subject.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));

            String HtmlText = mEditor.getHtml();
            // An empty or null body is sent as "", so the encode call always gets a string.
            String description = HtmlText != null && !HtmlText.isEmpty() ? mEditor.getHtml().replaceAll("\n", "<br />") : "";
            email_details.put("description", Base64.encodeToString(description.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));

            // Attachments that did not come from the draft itself
            ArrayList<JSONObject> attachments = new ArrayList<>();
            for (int i = 0; i < attachmentList.size(); i++) {
                // Entries that came from the loaded draft are skipped. Template entries are sent
                // with an empty body and their fileId, and picked files with their Base64
                // file_value.
                if (!Objects.equals(attachmentList.get(i).get("from"), "draft")) {
                    HashMap<String, String> attachment = new HashMap<>();
                    attachment.put("attachment_name", attachmentList.get(i).get("filename"));
                    String fileId = attachmentList.get(i).get("fileId");
                    if (fileId != null && !fileId.isEmpty()) {
                        attachment.put("fileId", attachmentList.get(i).get("fileId"));
                    }
                    if (!attachmentList.get(i).get("from").equals("template")) {
                        String fileValue = attachmentList.get(i).get("file_value");
                        if (fileValue == null) {
                            fileValue = "";
                        }
                        attachment.put("attachment_body", fileValue);
                    } else {
                        attachment.put("attachment_body", "");
                    }
                    attachments.add(new JSONObject(attachment));
                }
            }
            email_details.put("attachment", attachments);

            // The callback needs effectively final values for the fallback send path.
            String finalSubject = subject;
            String finalDescription = HtmlText;
            String finalToEmail = toEmail;
            String finalBccEmail = bccEmail;
            String finalCcEmail = ccEmail;
            sendEmail.get_sendEmailAPI(url, email_details, new SendEmailAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                    Utils.ErrorHandling(EmailComposeActivity.this, message);
                }

                @Override
                public void onResponse(String response) {
                    Background.deleteCache(EmailComposeActivity.this);
                    if (response == null || response.isEmpty()) {
                        AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                        Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                            // A 200 status with a non-empty error_message is a refusal. The
                            // not-authorized text offers to send through the mail-app helper with
                            // the same recipients and text and then closes the screen; any other
                            // message is just shown.
                            if (jsonObject.get("status").equals(200)) {
                                if (jsonObject.has("error_message") && !jsonObject.getString("error_message").isEmpty()) {
                                    if (jsonObject.getString("error_message").equals(getString(R.string.not_Authorized_error_message))) {
                                        AlertDialogCustom.showErrorDialog(EmailComposeActivity.this, getString(R.string.warning), getString(R.string.not_authorized_want_to_send_mail_gmail), false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                                            @Override
                                            public void positiveClickListener() {
                                                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                                                Utils.SendMailUsingGmailAPP(EmailComposeActivity.this, finalToEmail, finalBccEmail, finalCcEmail, finalSubject, finalDescription);
                                                finish();
                                            }
                                        });
                                    } else {
                                        Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                    }
                                } else {
                                    // Sent, Draft, Schedule and Queued open the saved email's
                                    // detail screen and close this one. Not_Sent shows the
                                    // server's message first. Any other status only shows a
                                    // generic warning and keeps the form.
                                    String mail_status = jsonObject.has("mail_status") ? jsonObject.getString("mail_status") : "";
                                    email_record_id = jsonObject.has("record_id") ? jsonObject.getString("record_id") : "";

                                    switch (mail_status) {
                                        case "Sent":
                                        case "Draft":
                                        case "Schedule":
                                        case "Queued":
                                            Intent intent = new Intent(EmailComposeActivity.this, EmailDetailActivity.class);
                                            intent.putExtra("record_id", email_record_id);
                                            intent.putExtra("module_name", "Email");
                                            // After an edit, CLEAR_TOP removes the screens above
                                            // an existing detail screen in the task, so going back
                                            // does not pass through a second detail screen.
                                            if (Type != null) {
                                                if (Type.equals("EDIT_RECORD")) {
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                }
                                            }
                                            startActivity(intent);
                                            finish();
                                            break;
                                        // A Not_Sent reply still names a saved record; after the
                                        // message is confirmed, its detail screen opens the same
                                        // way.
                                        case "Not_Sent":
                                            AlertDialogCustom.showErrorDialog(EmailComposeActivity.this, "Email Not Sent", jsonObject.getString("error_message"), false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                                                @Override
                                                public void positiveClickListener() {
                                                    Intent intent = new Intent(EmailComposeActivity.this, EmailDetailActivity.class);
                                                    intent.putExtra("record_id", email_record_id);
                                                    intent.putExtra("module_name", "Email");
                                                    if (Type != null) {
                                                        if (Type.equals("EDIT_RECORD")) {
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        }
                                                    }
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            break;
                                        default:
                                            Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.generic_error), "MESSAGE_WARNING_TYPE");
                                            break;
                                    }
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                                Utils.showAlertDialog(EmailComposeActivity.this, jsonObject.get("status") + "", getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                            Utils.showAlertDialog(EmailComposeActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                    }
                }
            });
        }

    }

    private String GetEncodedStringList(String StringList) {
        if (StringList == null || StringList.isEmpty())
            return "";

        if (!myPreference.getData("IS_USER_ADMIN").equals("1")) {
            if (myPreference.getData("MASK_EMAIL_ADDRESS") != null && !myPreference.getData("MASK_EMAIL_ADDRESS").isEmpty()) {
                List<String> strList = Utils.ConvertStringToList(StringList.trim(), ",");
                for (int i = 0; i < strList.size(); i++) {
                    strList.set(i, Base64.encodeToString(strList.get(i).trim().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
                }
                return TextUtils.join(",", strList);
            } else
                return StringList;
        } else
            return StringList;
    }

    /**
     * Builds the template picker dialog around the list, search and sync views kept in fields,
     * then fills and shows it through openEMailTemplatesDialog.
     */
    private void getEmailTemplate() {
        View mView = LayoutInflater.from(this).inflate(R.layout.opportunity_call, null);
        numberList = mView.findViewById(R.id.number_list);
        inputSearch = mView.findViewById(R.id.inputSearch);
        txtEmpty = mView.findViewById(R.id.txtEmpty);
        email_temp_sync = mView.findViewById(R.id.email_temp_sync);
        inputSearch.setVisibility(View.VISIBLE);
        email_temp_sync.setVisibility(View.VISIBLE);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("Select Templates");
        mBuilder.setIcon(R.mipmap.ic_launcher);
        mBuilder.setView(mView);
        mBuilder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
        });

        alertDialog = mBuilder.create();

        openEMailTemplatesDialog();
    }

    /**
     * Loads the email templates for the selected module into the dialog, shows it and wires
     * search, selection and sync. Selecting a template fetches its body through getSMSActualBody.
     */
    public void openEMailTemplatesDialog() {

        AllEmailTemplateList = GetEmailFromDatabase();

        count = AllEmailTemplateList.size();
        searchFilterAdapter = new SearchFilterAdapter(this, AllEmailTemplateList);
        numberList.setAdapter(searchFilterAdapter);
        if (count == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            numberList.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }
        // If the dialog is already showing, the list is reloaded and the title shows the new
        // count; otherwise it is just shown.
        if (!isFinishing()) {
            if (!alertDialog.isShowing()) {
                alertDialog.show();

            } else {

                AllEmailTemplateList = GetEmailFromDatabase();
                if (alertDialog != null) {
                    if (AllEmailTemplateList != null && AllEmailTemplateList.size() > 0) {
                        alertDialog.setTitle("Select Templates (" + AllEmailTemplateList.size() + ")");
                    } else {
                        alertDialog.setTitle("Select Templates");
                    }
                }
                ToastMsgCustom.ShowSuccessMsg(this, getString(R.string.template_updated));
                searchFilterAdapter = new SearchFilterAdapter(this, AllEmailTemplateList);
                numberList.setAdapter(searchFilterAdapter);
                count = AllEmailTemplateList.size();
                if (count == 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                    numberList.setEmptyView(txtEmpty);
                } else {
                    txtEmpty.setVisibility(View.GONE);
                }
            }
        }

        if (count == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            numberList.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        // The search action and every text change both apply the filter; after each change the
        // title shows the filtered count.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFilterAdapter.getFilter().filter(inputSearch.getText().toString());
                return true;
            }
            return false;
        });

        // Items come from the adapter, so positions refer to the filtered list.
        numberList.setOnItemClickListener((adapterView, view, i, l) -> {
            Map<String, String> clickItem = searchFilterAdapter.getItem(i);
            template_id = clickItem.get("id");
            template_type = clickItem.get("template_type");
            getSMSActualBody(template_id);

            alertDialog.dismiss();

        });

        email_temp_sync.setOnClickListener(view -> {
            ToastMsgCustom.ShowInfoMsg(this, getString(R.string.Notify_completed));
            Utils.SyncDataInBackgroundServices(this, "BACKGROUND_TEMPLATES_SYNC", "Show");
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                EmailComposeActivity.this.searchFilterAdapter.getFilter().filter(EmailComposeActivity.this.inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (EmailComposeActivity.this.alertDialog != null) {
                    if (EmailComposeActivity.this.searchFilterAdapter != null && EmailComposeActivity.this.searchFilterAdapter.returnArraySize() > 0) {
                        EmailComposeActivity.this.alertDialog.setTitle("Select Templates (" + EmailComposeActivity.this.searchFilterAdapter.returnArraySize() + ")");
                    } else {
                        EmailComposeActivity.this.alertDialog.setTitle("Select Templates");
                    }
                }
            }
        });
    }

    /**
     * Reads email templates for the module behind the spinner label from the local table and
     * renames keys for the list adapter: template_id to id, name to title and email_description to
     * subtitle, while the other keys keep their names. Missing keys become "".
     */
    private List<Map<String, String>> GetEmailFromDatabase() {
        String module_name = db.getModuleName(spinnerRelatedModule.getSelectedItem().toString(), "module_singular", "module_name");

        DBHandler dbHandler = new DBHandler(EmailComposeActivity.this);
        List<Map<String, String>> userList = new ArrayList<>();

        ArrayList<HashMap<String, String>> hashMapList = dbHandler.getAllTemplates(module_name, "EMAIL");
        if (hashMapList == null)
            hashMapList = new ArrayList<>();

        count = hashMapList.size();
        if (count > 0) {

            for (int i = 0; i < count; i++) {
                HashMap<String, String> map = hashMapList.get(i);
                String template_id = "";
                if (map.containsKey("template_id"))
                    template_id = map.get("template_id");

                String temp_name = "";
                if (map.containsKey("name"))
                    temp_name = map.get("name");

                String temp_subtitle = "";
                if (map.containsKey("email_description"))
                    temp_subtitle = map.get("email_description");

                String type = "";
                if (map.containsKey("template_type"))
                    type = map.get("template_type");

                String targetModule = "";
                if (map.containsKey("target_model"))
                    targetModule = map.get("target_model");

                String email_subject = "";
                if (map.containsKey("email_subject"))
                    email_subject = map.get("email_subject");

                Map<String, String> template_data = new HashMap<>();
                template_data.put("id", template_id);
                template_data.put("title", temp_name);
                template_data.put("subtitle", temp_subtitle);
                template_data.put("email_subject", email_subject);
                template_data.put("template_type", type);
                template_data.put("target_model", targetModule);
                if (!template_data.isEmpty()) {
                    userList.add(template_data);
                }
            }
        } else
            userList = new ArrayList<>();


        return userList;
    }

    /**
     * Fetches a template's subject, body and attachments and puts them into the form. Module-wise
     * templates are requested with the related module and record id, others with empty ones.
     * Earlier template attachments are removed before the new ones are added, and the attachment
     * list view is rebuilt after every response.
     */
    private void getSMSActualBody(String temp_id) {
        template_id = temp_id;
        // template_type is looked up again in the loaded list, because onActivityResult also calls
        // this with only the saved id.
        if (AllEmailTemplateList != null) {
            for (int i = 0; i < AllEmailTemplateList.size(); i++) {
                Map<String, String> map = AllEmailTemplateList.get(i);
                if (map.get("id").equals(temp_id)) {
                    template_type = map.get("template_type");
                }
            }
        }

        String templateModuleName;
        String templateModuleId;
        // Only "module_wise" templates receive the related module name and record id; all others
        // are fetched without them.
        if (template_type.equals("module_wise")) {
            templateModuleName = module_name;
            templateModuleId = module_id;
        } else {
            templateModuleName = "";
            templateModuleId = "";
        }

        AlertDialogCustom.showProgressDialog(this, "Getting template body ...");
        whatsAppSMSEmailTemplate.getTemplateDescription(url, "getemailtemplate-list", temp_id, templateModuleName, templateModuleId, "", Request.Priority.HIGH, new WhatsAppSMSEmailTemplate.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                Utils.ErrorHandling(EmailComposeActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                Background.deleteCache(EmailComposeActivity.this);
                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                    Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                                Utils.showAlertDialog(EmailComposeActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                AlertDialogCustom.dismissDialog(EmailComposeActivity.this);

                                JSONObject jsonObjectTemplate = jsonObject.getJSONObject("template_details");

                                String email_subject = String.valueOf(jsonObjectTemplate.get("email_subject"));
                                String email_text = String.valueOf(jsonObjectTemplate.get("email_description"));

                                Map<String, Object> userReponse = new HashMap<>();
                                userReponse.put("template_id", template_id);
                                userReponse.put("subject", email_subject);
                                userReponse.put("parent_id", record_id);
                                // Logs the template choice to Intercom with the template id,
                                // subject and related record id.
                                Intercom.client().logEvent("Lat-Email-Template", userReponse);

                                try {
                                    et_subject.setText(Html.fromHtml(email_subject));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // The template replaces the whole body, followed by the
                                    // signature.
                                    mEditor.setHtml(email_text + "<br/>--<br/>" + myPreference.getData("LOGIN_EMAIL_SIGNATURE"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                JSONArray attachments = jsonObjectTemplate.getJSONArray("attachments");

                                // Removes the entries whose from is "template", walking the saved
                                // positions from the end so earlier indices stay valid; intValue
                                // selects remove(int) rather than remove(Object). Example:
                                // template entries at 1 and 3 are removed as 3 and then 1.
                                if (attachmentList != null && attachmentList.size() > 0) {
                                    ArrayList<Integer> attachmentListPosition = new ArrayList<>();
                                    for (int i = 0; i < attachmentList.size(); i++) {
                                        HashMap<String, String> getData = attachmentList.get(i);

                                        if (getData.containsKey("from")) {
                                            if ("template".equals(getData.get("from")))
                                                attachmentListPosition.add(i);
                                        }
                                    }

                                    if (attachmentListPosition.size() > 0) {
                                        for (int i = attachmentListPosition.size() - 1; i >= 0; i--) {
                                            attachmentList.remove(attachmentListPosition.get(i).intValue());
                                        }
                                    }
                                }

                                // Each template attachment is stored by name and fileId without a
                                // body; sendMail sends these with the fileId and an empty
                                // attachment_body.
                                if (attachments.length() > 0) {
                                    for (int index = 0; index < attachments.length(); index++) {
                                        JSONObject jObject = attachments.getJSONObject(index);
                                        String fileName = jObject.getString("fileName");
                                        String fileId = jObject.getString("fileId");

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("from", "template");
                                        map.put("filename", fileName);
                                        map.put("fileId", fileId);
                                        map.put("id", fileId);
                                        map.put("template_id", fileName);
                                        attachmentList.add(map);
                                    }
                                }

                            }
                        } else {
                            AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                            Utils.showAlertDialog(EmailComposeActivity.this, jsonObject.get("status") + "", getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(EmailComposeActivity.this);
                        Utils.showAlertDialog(EmailComposeActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }

                }

                // Runs after success and failure alike, so the list view always matches
                // attachmentList.
                if (attachmentList.size() > 0) {
                    String list_id = "";
                    if (arrayListRelateNotes != null && arrayListRelateNotes.size() > 0) {
                        if (arrayListRelateNotes.get(0).containsKey("id"))
                            list_id = arrayListRelateNotes.get(0).get("id");
                    }
                    mAdapter = new AttachmentListAdapter(EmailComposeActivity.this, attachmentList, list_id, lvAttachment);
                    lvAttachment.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    lvAttachment.setVisibility(View.VISIBLE);
                    setListViewHeightBasedOnChildren(lvAttachment);
                } else
                    lvAttachment.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Opens the chooser only while the attached total is under Constant.FILE_SIZE_LIMITS; each
     * file is checked again when it is added.
     */
    private void showFileChooser() {
        if (Utils.getSizeAttachedFile(attachmentList) < Constant.FILE_SIZE_LIMITS) {
            storageActions.openIntentChooser(this, "");
        } else {
            ToastMsgCustom.ShowErrorMsg(this, getString(R.string.file_size_25mb_limitation_msg));
        }
    }

    /**
     * Starts the system picker over contact email entries; the result comes back under
     * PICK_CONTACT.
     */
    private void SelectEmailContacts() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    /**
     * Handles each returning flow in turn: related record (code 1), picked files, contact address,
     * result code 333 and the camera. The checks are independent, and the attachment list view is
     * rebuilt at the end whenever attachmentList has entries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Relate record
        if (requestCode == 1 && data != null) {
            String rel_id = data.getStringExtra("record_id");
            String rel_text = data.getStringExtra("field_text");
            String rel_module = data.getStringExtra("module_name");
            HashMap<String, String> emails = (HashMap<String, String>) data.getSerializableExtra("field_list");

            // The marker text means no record was chosen, so the current relation is kept.
            if (!Objects.equals(rel_text, "No__Record__Selected")) {
                module_id = rel_id;
                record_id = rel_id;
                module_name = rel_module;
                relate_module_name = rel_module;

                module_relate_text = rel_text;

                // A template chosen earlier is reloaded, so a module-wise template is filled for
                // the new record.
                if (!template_id.isEmpty()) {
                    getSMSActualBody(template_id);
                }

                tvRelatedRecord.setText(FromHtml.getText(module_relate_text));

                if (emails != null && !emails.isEmpty()) {
                    String mappingEmail = "";
                    if (emails.containsKey("email_json"))
                        mappingEmail = emails.get("email_json");

                    String primaryEmail = "";
                    if (emails.containsKey("email_primary"))
                        primaryEmail = emails.get("email_primary");

                    // Builds an ordered map from the record's email mapping. Its values are the
                    // addresses offered, and for the chosen value the matching key is stored as
                    // original_email_address.
                    LinkedHashMap<String, String> hashMap = Utils.GetMultiFieldDataOnSingleArrayList(EmailComposeActivity.this, Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(mappingEmail, "", this), "email_address");
                    ArrayList<String> mArrayList = new ArrayList<>(hashMap.values());

                    // With no mapped addresses, the primary address is added to To, masked for
                    // display as elsewhere.
                    if (mArrayList.size() == 0) {
                        if (!primaryEmail.isEmpty()) {
                            HashMap<String, String> map = new HashMap<>();
                            try {
                                map.put("email_address", Utils.ApplyMaskingIfConfigured(this, primaryEmail.trim().length(), primaryEmail, "MASK_EMAIL_ADDRESS"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                map.put("email_address", primaryEmail);
                            }
                            map.put("original_email_address", primaryEmail);
                            completionView_to.addObject(map);
                        }
                    }

                    try {
                        if (mArrayList.size() > 0) {
                            // One address goes straight into To; several open a chooser.
                            if (mArrayList.size() == 1) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("email_address", mArrayList.get(0));
                                map.put("original_email_address", Utils.GetKeyFromValueInMap(mArrayList.get(0), hashMap));
                                completionView_to.addObject(map);
                            } else {
                                // The chooser returns the chosen addresses joined by commas; each
                                // becomes a masked token in To.
                                Utils.SelectEmailPOP(EmailComposeActivity.this, mArrayList, hashMap, emails_s -> {
                                    String SCHEDULEto[] = emails_s.split(",");

                                    for (String s : SCHEDULEto) {
                                        HashMap<String, String> map = new HashMap<>();
                                        try {
                                            map.put("email_address", Utils.ApplyMaskingIfConfigured(this, s.trim().length(), s, "MASK_EMAIL_ADDRESS"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            map.put("email_address", s);
                                        }
                                        map.put("original_email_address", s);
                                        completionView_to.addObject(map);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Attachment file
        if (requestCode == Constant.PICK_FILE_REQUEST) {
            // A null result means the picker was cancelled.
            if (data == null) {
                //no file selected
                return;
            } else if (data.getClipData() == null) {
                AttachSingleFilefromFileManager(data);
            } else {
                ClipData clipData = data.getClipData();
                //loop through files
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    // Android 6 resolves the URI's path through FilePath; other versions go
                    // through storageActions.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        selected_file_path = FilePath.getPath(this, uri);
                    } else {
                        selected_file_path = storageActions.getFilePathForN(this, uri);
                    }

                    // Without a path, the content is copied into the app's own external files
                    // folder under the URI's last path segment. The substring keeps the leading
                    // "/": "doc/a.pdf" gives "/a.pdf", and new File(dir, "/a.pdf") still names
                    // a.pdf inside dir.
                    if (selected_file_path == null) {
                        String fileName = uri.getLastPathSegment();
                        if (fileName != null) {
                            if (fileName.contains("/"))
                                fileName = fileName.substring(fileName.lastIndexOf("/"));
                        } else
                            fileName = "";
                        ContentResolver resolver = getContentResolver();
                        try {
                            InputStream inputStream = resolver.openInputStream(uri);
                            File appDirectory = this.getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(this, " Files"));
                            File copyFile = new File(appDirectory, fileName);
                            FileOutputStream outputStream = new FileOutputStream(copyFile);
                            byte[] buffer = new byte[256];
                            int length;
                            if (inputStream != null) {
                                while ((length = inputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, length);
                                }
                                inputStream.close();
                            }
                            outputStream.close();
                            // selected_file_path becomes the path part of the provider URI for the
                            // copy.
                            selected_file_path = FileProvider.getUriForFile(this, "com.valneza.enjaycrm.activity.provider", copyFile).getPath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (selected_file_path != null) {
                        File selectedFile = new File(selected_file_path);
                        // Sizes here are in kilobytes: 1,572,864 bytes gives 1536.0. Files at or
                        // over the limit are recorded in map_fileLimitation instead of being
                        // attached.
                        double FileSize = selectedFile.length() / 1024d;
                        if (FileSize < Constant.FILE_SIZE_LIMITS) {
                            try {
                                String getExtension = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension);
                                String fileName = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);

                                if (mime == null)
                                    mime = "";

                                // Images are copied again, decoded and rewritten as JPEG at
                                // quality 90 before encoding; other types are encoded as they are.
                                if (mime.contains("image")) {
                                    try {
                                        ContentResolver resolver = getContentResolver();
                                        File appDirectory = this.getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(this, " Files"));
                                        File copyFile = new File(appDirectory, fileName);
                                        try (InputStream inputStream = resolver.openInputStream(uri);
                                             FileOutputStream outputStream = new FileOutputStream(copyFile)) {
                                            byte[] buffer = new byte[256];
                                            int length;
                                            if (inputStream != null) {
                                                while ((length = inputStream.read(buffer)) > 0) {
                                                    outputStream.write(buffer, 0, length);
                                                }
                                            }
                                        }
                                        Uri path = FileProvider.getUriForFile(this, "com.valneza.enjaycrm.activity.provider", copyFile);
                                        selected_file_path = path.getPath();

                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                        Bitmap originalImage;
                                        try (InputStream inputStream2 = getContentResolver().openInputStream(path)) {
                                            originalImage = BitmapFactory.decodeStream(inputStream2);
                                        }

                                        try {
                                            FileOutputStream out = new FileOutputStream(copyFile);
                                            if (originalImage != null)
                                                originalImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                            out.flush();
                                            out.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The size passed on is taken from the copy after
                                        // recompression.
                                        encodeImageToBase64String(selected_file_path, true, storageActions.getFileSize(copyFile.length()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        storageActions.getFileNotAttachedError(this, selectedFile.getName());
                                    }
                                } else {
                                    encodeFileToBase64String(selected_file_path, true, storageActions.getFileSize(selected_file_path));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                storageActions.getFileNotAttachedError(this, selectedFile.getName());
                            }
                        } else {
                            // Oversized files are remembered by name and size so they can be
                            // listed together after the loop.
                            String selected_file_path_name = selectedFile.getName();
                            map_fileLimitation.put(selected_file_path_name, FileSize);
                        }
                    } else {
                        storageActions.getFileNotAttachedError(this, "");
                    }

                }

                // All files refused for size in this pick are shown in one dialog.
                if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                    // Show file which is not attached if the size is more than 25mb we not provide option to attached
                    showError(map_fileLimitation);
                }

            }
        }

        // Select Contact
        if (requestCode == PICK_CONTACT && data != null) {
            // Addresses from the chosen contact arrive comma-separated; each becomes a token in
            // the field that has focus.
            String emails = Contacts.retrieveOutmailsEmail(this, data.getData());

            if (emails.length() > 0) {
                String[] SCHEDULE = emails.split(",");
                for (String s : SCHEDULE) {
                    HashMap<String, String> temp_map = new HashMap<>();
                    temp_map.put("email_address", s);
                    temp_map.put("original_email_address", s);

                    // The focused view's toString includes its resource id name, so
                    // "autoCompleteCC" or "autoCompleteBCC" picks that field and anything else
                    // falls back to To; with no focused view, requireNonNull throws.
                    View currentFocus = getWindow().getCurrentFocus();
                    Objects.requireNonNull(currentFocus);
                    if (currentFocus.toString().contains("autoCompleteCC")) {
                        completionView_cc.addObject(temp_map);
                    } else if (getWindow().getCurrentFocus().toString().contains("autoCompleteBCC")) {
                        completionView_bcc.addObject(temp_map);
                    } else {
                        completionView_to.addObject(temp_map);
                    }

                }
            }
        }

        // Result with a stored file path
        if (resultCode == 333 && data != null && !data.equals("")) {
            // For result code 333 with a file name, the stored path is turned into a "file:" URI
            // in mCurrentPhotoPath, which attachSignatureAudioFile reads below.
            String filename_result = data.getStringExtra("filename");
            if (filename_result != null && !filename_result.equals("")) {
                try {
                    String stored_path = data.getStringExtra("stored_path");
                    Intent intent = new Intent();
                    mCurrentPhotoPath = "file:" + stored_path;
                    intent.putExtra("output", mCurrentPhotoPath);
                    startActivityForResult(intent, 333);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Camera results are handled only when the capture succeeded.
        if (requestCode == Constant.CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
            attachCameraImage();
        }

        if (resultCode == 333) {
            attachSignatureAudioFile();
        }

        // Rebuilds the list view from attachmentList after any of the flows; list_id is the first
        // related note's id when there is one.
        if (attachmentList.size() > 0) {
            String list_id = "";
            if (arrayListRelateNotes != null && arrayListRelateNotes.size() > 0) {
                if (arrayListRelateNotes.get(0).containsKey("id"))
                    list_id = arrayListRelateNotes.get(0).get("id");
            }

            mAdapter = new AttachmentListAdapter(this, attachmentList, list_id, lvAttachment);
            lvAttachment.setAdapter(mAdapter);
            lvAttachment.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(lvAttachment);
            if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                // Show file which is not attached if the size is more than 25mb we not provide option to attached
                showError(map_fileLimitation);
            }
        }
    }

    /**
     * Attaches the photo whose path storageActions saved when the camera was started. The photo is
     * compressed through NoteAttachment, then encoded and added; an error toast follows when
     * selected_file_path ends up null or empty.
     */
    private void attachCameraImage() {
        mCurrentPhotoPath = storageActions.returnCapturedImagePath();
        Uri path;
        try {
            if (!mCurrentPhotoPath.equals("")) {
                path = Uri.parse(mCurrentPhotoPath);

                if (path != null && path.getPath() != null && !path.getPath().equals("")) {
                    selected_file_path = path.getPath();
                    File file = new File(selected_file_path);
                    NoteAttachment.getInstance(this);
                    // The captured file is compressed in place by name before it is encoded.
                    NoteAttachment.compressImageOrSignature(selected_file_path, file.getName());

                    if (selected_file_path != null && !selected_file_path.equals("")) {
                        encodeImageToBase64String(selected_file_path, false, storageActions.getFileSize(selected_file_path));
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(this, "Cannot upload file to server");
        }
    }

    /**
     * Same steps as the camera flow, but for the path set in mCurrentPhotoPath from result code
     * 333.
     */
    private void attachSignatureAudioFile() {
        Uri path;
        try {
            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                path = Uri.parse(mCurrentPhotoPath);
                if (path.getPath() != null && !path.getPath().equals("")) {
                    selected_file_path = path.getPath();
                    File file = new File(selected_file_path);
                    NoteAttachment.getInstance(this);
                    NoteAttachment.compressImageOrSignature(selected_file_path, file.getName());
                    if (selected_file_path != null && !selected_file_path.equals("")) {
                        encodeImageToBase64String(selected_file_path, false, storageActions.getFileSize(selected_file_path));
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (selected_file_path == null || selected_file_path.equals("")) {
            ToastMsgCustom.ShowErrorMsg(this, "Cannot upload file to server");
        }
    }

    /**
     * Single-file version of the multi-file branch in onActivityResult: it resolves or copies the
     * file, recompresses images to JPEG at quality 90, then encodes. Here the size limit is
     * applied only inside the encode helpers, against the running total.
     */
    private void AttachSingleFilefromFileManager(Intent data) {
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            selected_file_path = FilePath.getPath(this, uri);
        } else {
            selected_file_path = storageActions.getFilePathForN(this, uri);
        }
        if (selected_file_path == null) {
            String fileName = uri.getLastPathSegment();
            if (fileName != null) {
                if (fileName.contains("/"))
                    fileName = fileName.substring(fileName.lastIndexOf("/"));
            } else
                fileName = "";

            ContentResolver resolver = getContentResolver();
            try {
                InputStream inputStream = resolver.openInputStream(uri);
                File appDirectory = this.getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(this, " Files"));
                File copyFile = new File(appDirectory, fileName);
                FileOutputStream outputStream = new FileOutputStream(copyFile);
                byte[] buffer = new byte[256];
                int length;
                if (inputStream != null) {
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    inputStream.close();
                }
                outputStream.close();
                selected_file_path = FileProvider.getUriForFile(this, "com.valneza.enjaycrm.activity.provider", copyFile).getPath();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (selected_file_path != null) {
            File selectedFile = new File(selected_file_path);
            String getExtension = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension);
            String fileName = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);

            if (mime == null)
                mime = "";

            // Images are copied into the app folder under their own name before recompression,
            // which is where encodeImageToBase64String reads them.
            if (mime.contains("image")) {
                try {
                    ContentResolver resolver = getContentResolver();
                    InputStream inputStream = resolver.openInputStream(uri);
                    File appDirectory = this.getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(this, " Files"));
                    File copyFile = new File(appDirectory, fileName);
                    FileOutputStream outputStream = new FileOutputStream(copyFile);
                    byte[] buffer = new byte[256];
                    int length;
                    if (inputStream != null) {
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                        inputStream.close();
                    }
                    outputStream.close();
                    Uri path = FileProvider.getUriForFile(this, "com.valneza.enjaycrm.activity.provider", copyFile);
                    selected_file_path = path.getPath();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    InputStream inputStream2 = getContentResolver().openInputStream(path);
                    Bitmap originalImage = BitmapFactory.decodeStream(inputStream2);
                    if (inputStream2 != null)
                        inputStream2.close();

                    try {
                        FileOutputStream out = new FileOutputStream(copyFile);
                        if (originalImage != null)
                            originalImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    encodeImageToBase64String(selected_file_path, true, storageActions.getFileSize(copyFile.length()));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Attachment==>", " IOException === " + e.getMessage());
                    storageActions.getFileNotAttachedError(this, selectedFile.getName());
                }
            } else {
                try {
                    encodeFileToBase64String(selected_file_path, true, storageActions.getFileSize(selected_file_path));
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Attachment==>", " IOException1 === " + e.getMessage());

                    storageActions.getFileNotAttachedError(this, selectedFile.getName());
                }
            }
        } else {
            storageActions.getFileNotAttachedError(this, "");
        }

    }

    /**
     * Reads the whole file, Base64-encodes it and adds it to attachmentList when it fits the
     * remaining allowance and its path is not already attached. A refusal records the name and
     * rounded size in map_fileLimitation and shows a toast.
     */
    private void encodeFileToBase64String(String imagePath, boolean decodeFlag, double fileSize) throws IOException {

        File selected_File_Path = new File(imagePath);
        // encodeBase64 from commons-codec produces Base64 without line breaks.
        byte[] buffer = org.apache.commons.codec.binary.Base64.encodeBase64(NoteAttachment.loadFile(selected_File_Path));
        String encoded_buffer = new String(buffer);

        filename = selected_File_Path.getName();

        if (!filename.equals("") && !encoded_buffer.equals("")) {
            // Only add the file while the total stays within the 25MB limit
            if (Constant.FILE_SIZE_LIMITS - Utils.getSizeAttachedFile(attachmentList) > fileSize) {
                // Reached when the remaining allowance exceeds this file: with limit L and
                // attached total T, a file of size F is added only if L − T > F.
                HashMap<String, String> tmp = new HashMap<>();
                tmp.put("file_value", encoded_buffer);
                tmp.put("filename", filename);
                tmp.put("from", "attachment");
                tmp.put("path", imagePath);
                tmp.put("fileSize", String.valueOf(fileSize));
                boolean addFile = true;

                // Do not add file if file already exists
                for (int i = 0; i < attachmentList.size(); i++) {
                    // Duplicates are found by path; the loop runs to the end, and one match is
                    // enough to skip the add.
                    HashMap<String, String> existMap = attachmentList.get(i);
                    if (existMap.get("path") != null && existMap.get("path").equals(imagePath)) {
                        ToastMsgCustom.ShowInfoMsg(getBaseContext(), getString(R.string.file_aready_attached));
                        addFile = false;
                    }
                }
                if (addFile)
                    attachmentList.add(tmp);
            } else {
                // Example: 30720 divided by 1024 and rounded gives 30.
                long file_size = Math.round(fileSize / 1024d);
                map_fileLimitation.put(filename, (double) file_size);
                ToastMsgCustom.ShowErrorMsg(this, "You can't attached this file " + filename + " because it exceeds limit of 25MB.");
            }


        }
    }

    /**
     * Like encodeFileToBase64String, but the bytes come from the file with the same name in the
     * app's external files folder rather than from img_path itself. path still records img_path
     * for the duplicate check.
     */
    private void encodeImageToBase64String(String img_path, boolean DecodeFlag, double fileSize) throws IOException {
        String fileName = img_path.substring(img_path.lastIndexOf('/') + 1);
        File appDirectory = this.getExternalFilesDir(storageActions.getStorageFolders(this, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(this, " Files"));
        File selected_file_path = new File(appDirectory, fileName);
        byte[] buffer = org.apache.commons.codec.binary.Base64.encodeBase64(NoteAttachment.loadFile(selected_file_path));
        String encoded_buffer = new String(buffer);

        filename = selected_file_path.getName();

        if (!filename.equals("") && !encoded_buffer.equals("")) {

            if (Constant.FILE_SIZE_LIMITS - Utils.getSizeAttachedFile(attachmentList) > fileSize) {
                HashMap<String, String> tmp = new HashMap<>();
                tmp.put("file_value", encoded_buffer);
                tmp.put("filename", filename);
                tmp.put("from", "attachment");
                tmp.put("path", img_path);
                tmp.put("fileSize", String.valueOf(fileSize));
                boolean addFile = true;

                // Do not add file if file already exists
                for (int i = 0; i < attachmentList.size(); i++) {
                    HashMap<String, String> existMap = attachmentList.get(i);
                    if (existMap.get("path") != null && existMap.get("path").equals(img_path)) {
                        ToastMsgCustom.ShowInfoMsg(getBaseContext(), getString(R.string.file_aready_attached));
                        addFile = false;
                    }
                }
                if (addFile)
                    attachmentList.add(tmp);

            } else {
                long file_size = Math.round(fileSize / 1024d);
                map_fileLimitation.put(filename, (double) file_size);
                ToastMsgCustom.ShowErrorMsg(this, "You can't attached this file " + filename + " because it exceeds limit of 25MB.");
            }
        }
    }


    /**
     * Clears the static attachment list so the next compose screen starts empty, and hides the
     * color picker.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        attachmentList.clear();
        if (card_recyclerView != null)
            card_recyclerView.setVisibility(View.GONE);
        finish();
    }

    /**
     * Closes an open dialog and cancels the pending requests of the three API helpers when the
     * screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (alertDialog != null) {
            alertDialog.dismiss();
            AlertDialogCustom.dismissDialog(this);
        }
        getEntry.cancelRequest(this);
        sendEmail.cancelRequest(this);
        whatsAppSMSEmailTemplate.cancelRequest(this);
    }

    /**
     * Hides the Intercom UI again each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.intercomObjectVisibility(false, this);
    }

    /**
     * Time picker for scheduling. When the picked date is today, a time less than three minutes
     * ahead is refused and the picker reopens; times on other days are accepted as picked and
     * appended to the field.
     */
    public static class SelectTimeFragment extends DialogFragment {
        MySharedPreference myPreference;
        final Calendar selected_calender;
        EmailComposeActivity emailComposeActivity;
        private final EditText edit;
        int today;

        public SelectTimeFragment(EmailComposeActivity emailComposeActivity, EditText edittext, Calendar calendar) {
            edit = edittext;
            selected_calender = calendar;
            this.emailComposeActivity = emailComposeActivity;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The earliest allowed time is now plus three minutes: at 10:58 it is 11:01, so 11:00
            // is refused and 11:01 is accepted.
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.add(Calendar.MINUTE, 3);

            int min_hour = newCalendar.get(Calendar.HOUR_OF_DAY);
            int min_minute = newCalendar.get(Calendar.MINUTE);

            // Day key year × 1000 + day of year; the day of year never exceeds 366, so each day
            // gets its own key, e.g. year Y, day 45 gives Y × 1000 + 45.
            today = newCalendar.get(Calendar.YEAR) * 1000 + newCalendar.get(Calendar.DAY_OF_YEAR);

            newCalendar.add(Calendar.DATE, 3);

            // Compares the picked date's key with today's; only picks for today are tested against
            // the earliest hour and minute.
            TimePickerDialog.OnTimeSetListener callBack = (view, hour, minute) -> {
                if (selected_calender.get(Calendar.YEAR) * 1000 + selected_calender.get(Calendar.DAY_OF_YEAR) == today) {
                    if (hour > min_hour) {
                        onTimeSetx(view, hour, minute);
                    } else if (min_hour == hour) {
                        if (minute >= min_minute) {
                            onTimeSetx(view, hour, minute);
                        } else {
                            ToastMsgCustom.ShowWarningMsg(getActivity(), "Cannot choose a time that has already passed.");
                            SelectTimeFragment dialog = new SelectTimeFragment(emailComposeActivity, edit, selected_calender);
                            dialog.show(emailComposeActivity.getSupportFragmentManager(), "TimePicker");
                        }
                    } else {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), "Cannot choose a time that has already passed.");
                        SelectTimeFragment dialog = new SelectTimeFragment(emailComposeActivity, edit, selected_calender);
                        dialog.show(emailComposeActivity.getSupportFragmentManager(), "TimePicker");
                    }
                } else {
                    // Any other day accepts the time as picked; the date picker does not offer
                    // days before today.
                    onTimeSetx(view, hour, minute);
                }
            };

            // Return a new instance of TimePickerDialog
            return new TimePickerDialog(getActivity(), callBack, min_hour, min_minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Formats the picker's time with the TIME_FORMAT preference in the login timezone and
         * appends it to the field.
         */
        public void onTimeSetx(TimePicker view, int hour, int minute) {
            myPreference = MySharedPreference.getInstance(getActivity());
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"));
            outputFormat.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
            // read in the zone it is written in, so the picked time stays as picked (the schedule reads it in the user's zone)
            dateFormat.setTimeZone(outputFormat.getTimeZone());
            String time;
            // Hour and minute are not zero-padded, so 9 and 5 give "9:5:00", which the "HH:mm:ss"
            // parser still reads as 09:05.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                time = view.getHour() + ":" + view.getMinute() + ":00";
            else
                //noinspection deprecation
                time = view.getCurrentHour() + ":" + view.getCurrentMinute() + ":00";

            Date date = null;
            String output = null;
            try {
                date = dateFormat.parse(time);
                if (date != null)
                    output = outputFormat.format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            populateSetTime(edit, output);

        }
    }

    /**
     * Date picker for scheduling; it writes the formatted date into the field and then opens
     * SelectTimeFragment for the same day.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private final EditText edit;
        private final EmailComposeActivity emailComposeActivity;
        private MySharedPreference myPreference;

        public SelectDateFragment(EmailComposeActivity emailComposeActivity, EditText edittext) {
            edit = edittext;
            this.emailComposeActivity = emailComposeActivity;
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            myPreference = MySharedPreference.getInstance(getActivity());

            DatePickerDialog dialog = new DatePickerDialog(emailComposeActivity, this, year, month, day);
            // The earliest selectable date is one second before now, so today is the first day
            // offered.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, hence the +1: month 0, day 5 gives "Y-1-5", which
            // "yyyy-MM-dd" parses as month 1, day 5.
            String inputDate = year + "-" + (month + 1) + "-" + day;
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
            Date date = null;
            String output = null;
            try {
                date = inputFormat.parse(inputDate);
                if (date != null) {
                    output = outputFormat.format(date);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            populateSetDate(edit, output);

            // The picked day is passed on so the time picker can tell whether it is today.
            final Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            SelectTimeFragment dialog = new SelectTimeFragment(emailComposeActivity, edit, c);
            dialog.show(emailComposeActivity.getSupportFragmentManager(), "TimePicker");
        }
    }

    /**
     * Handles content shared into the app. execute runs in the constructor, the background step
     * puts shared text into the editor and copies and encodes allowed files, and onPostExecute
     * rebuilds the attachment list on the main thread.
     */
    public class GetIntentFiles extends AsyncTaskCoroutine<String, String, String> {
        private final EmailComposeActivity mContext;
        private ProgressDialog progressDialog;

        public GetIntentFiles(EmailComposeActivity context, ClipData clipData) {
            this.mContext = context;
            // Construction starts the task, so callers only need new.
            execute();
        }

        @Override
        public void onPreExecute() {
            // The progress dialog is created on the main thread before the background work begins.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle("Adding Attachments ");
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            // Works from the activity's launch intent: its action, MIME type and clip data.
            Intent intent = mContext.getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            String subject = "";
            String link = "";
            try {
                // The first clip item's text becomes the body; items that carry only a file have
                // no text, so the exception is caught and the body is left alone.
                subject = intent.getClipData().getItemAt(0).getText().toString();

                if (intent.getClipData() != null) {
                    String encodedSubject = TextUtils.htmlEncode(subject);
                    // The text is HTML-escaped so it appears literally; when it contains the
                    // SITE_URL preference, it is wrapped as a link to itself.
                    if (subject.contains(myPreference.getData("SITE_URL")))
                        link = "<a href=\"" + encodedSubject + "\">" + encodedSubject + "</a>";
                    else
                        link = encodedSubject;
                }

                String html = link;
                // The editor is a view, so it is updated through runOnUiThread from this
                // background step.
                runOnUiThread(() -> mEditor.setHtml(html));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Files are taken only from ACTION_SEND or ACTION_SEND_MULTIPLE shares that declare a
            // type.
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (type != null) {
                    ArrayList<String> fileType = new ArrayList<>();
                    fileType.add("image/*");
                    fileType.add("image/jpeg");
                    fileType.add("text/plain");
                    fileType.add("video/mp4");
                    fileType.add("video/mpeg");
                    fileType.add("audio/mpeg");
                    fileType.add("audio/*");
                    fileType.add("video/*");
                    fileType.add("audio/aac");
                    fileType.add("application/apk");
                    fileType.add("application/pdf");
                    fileType.add("application/txt");
                    fileType.add("application/octet-stream");
                    fileType.add("application/vnd.android.package-archive");
                    fileType.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    fileType.add("application/msword");
                    fileType.add("application/*");
                    fileType.add("*/*");

                    if (fileType.contains(type)) {
                        ClipData clipData = intent.getClipData();
                        try {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                // The same resolve, copy, size check, recompress and encode steps
                                // as the multi-file pick in onActivityResult.
                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                    selected_file_path = FilePath.getPath(mContext, uri);
                                } else {
                                    selected_file_path = storageActions.getFilePathForN(mContext, uri);
                                }
                                if (selected_file_path == null) {
                                    String fileName = uri.getLastPathSegment();
                                    if (fileName != null) {
                                        if (fileName.contains("/"))
                                            fileName = fileName.substring(fileName.lastIndexOf("/"));
                                    } else
                                        fileName = "";
                                    ContentResolver resolver = mContext.getContentResolver();
                                    try {
                                        InputStream inputStream = resolver.openInputStream(uri);
                                        File appDirectory = getExternalFilesDir(storageActions.getStorageFolders(mContext, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(mContext, " Files"));
                                        File copyFile = new File(appDirectory, fileName);
                                        FileOutputStream outputStream = new FileOutputStream(copyFile);
                                        byte[] buffer = new byte[256];

                                        int length;
                                        if (inputStream != null) {
                                            while ((length = inputStream.read(buffer)) > 0) {
                                                outputStream.write(buffer, 0, length);
                                            }
                                            inputStream.close();
                                        }
                                        outputStream.close();
                                        Uri path = FileProvider.getUriForFile(mContext, "com.valneza.enjaycrm.activity.provider", copyFile);
                                        selected_file_path = path.getPath();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (selected_file_path != null) {
                                    File selectedFile = new File(selected_file_path);
                                    // Sizes in kilobytes, compared with the limit as in
                                    // onActivityResult.
                                    double FileSize = selectedFile.length() / 1024d;
                                    if (FileSize < Constant.FILE_SIZE_LIMITS) {
                                        try {
                                            String getExtension = MimeTypeMap.getFileExtensionFromUrl(selected_file_path);
                                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension);
                                            String fileName = selected_file_path.substring(selected_file_path.lastIndexOf('/') + 1);

                                            if (mime == null) {
                                                mime = "";
                                            }
                                            if (mime.contains("image")) {
                                                try {
                                                    ContentResolver resolver = getContentResolver();
                                                    InputStream inputStream = resolver.openInputStream(uri);
                                                    File appDirectory = getExternalFilesDir(storageActions.getStorageFolders(mContext, "Sangam Mobile CRM") + "/" + storageActions.getStorageFolders(mContext, " Files"));
                                                    File copyFile = new File(appDirectory, fileName);
                                                    FileOutputStream outputStream = new FileOutputStream(copyFile);
                                                    byte[] buffer = new byte[256];
                                                    int length;

                                                    if (inputStream != null) {
                                                        while ((length = inputStream.read(buffer)) > 0) {
                                                            outputStream.write(buffer, 0, length);
                                                        }
                                                        inputStream.close();
                                                    }
                                                    outputStream.close();
                                                    Uri path = FileProvider.getUriForFile(mContext, "com.valneza.enjaycrm.activity.provider", copyFile);
                                                    selected_file_path = path.getPath();

                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                                    InputStream inputStream2 = getContentResolver().openInputStream(path);
                                                    Bitmap originalImage = BitmapFactory.decodeStream(inputStream2);
                                                    if (inputStream2 != null)
                                                        inputStream2.close();

                                                    try {
                                                        FileOutputStream out = new FileOutputStream(copyFile);
                                                        if (originalImage != null)
                                                            originalImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                        out.flush();
                                                        out.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    encodeImageToBase64String(selected_file_path, true, storageActions.getFileSize(copyFile.length()));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    storageActions.getFileNotAttachedError(mContext, selectedFile.getName());
                                                }
                                            } else {
                                                encodeFileToBase64String(selected_file_path, true, storageActions.getFileSize(selected_file_path));
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        String selected_file_path_name = selectedFile.getName();
                                        map_fileLimitation.put(selected_file_path_name, FileSize);
                                    }
                                } else {
                                    storageActions.getFileNotAttachedError(mContext, "");
                                }
                            }
                            // showError moves to the main thread itself, so it can be called from
                            // this background step.
                            if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                                // Show file which is not attached if the size is more than 25mb we not provide option to attached
                                showError(map_fileLimitation);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs after the background step; the progress dialog is closed first.
            progressDialog.dismiss();
            try {
                if (attachmentList.size() > 0) {
                    String list_id = "";
                    if (arrayListRelateNotes != null && arrayListRelateNotes.size() > 0) {
                        if (arrayListRelateNotes.get(0).containsKey("id"))
                            list_id = arrayListRelateNotes.get(0).get("id");
                    }
                    // Draft attachments are appended to whatever the share added; the catch
                    // repeats the rebuild with an empty note id if anything above throws.
                    attachmentList.addAll(draft_attachment_list);
                    mAdapter = new AttachmentListAdapter(mContext, attachmentList, list_id, lvAttachment);
                    lvAttachment.setAdapter(mAdapter);
                    lvAttachment.setVisibility(View.VISIBLE);
                    setListViewHeightBasedOnChildren(mContext.lvAttachment);
                    ToastMsgCustom.ShowSuccessMsg(mContext, "Attachment Added Successfully");
                    if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                        // Show file which is not attached if the size is more than 25mb we not provide option to attached
                        showError(map_fileLimitation);
                    }

                }
            } catch (Exception e) {
                if (attachmentList.size() > 0) {
                    attachmentList.addAll(draft_attachment_list);
                    mAdapter = new AttachmentListAdapter(EmailComposeActivity.this, attachmentList, "", lvAttachment);
                    lvAttachment.setAdapter(mAdapter);
                    lvAttachment.setVisibility(View.VISIBLE);
                    setListViewHeightBasedOnChildren(EmailComposeActivity.this.lvAttachment);
                    ToastMsgCustom.ShowSuccessMsg(EmailComposeActivity.this, "Attachment Added Successfully");
                    if (map_fileLimitation != null && map_fileLimitation.size() > 0) {
                        // Show file which is not attached if the size is more than 25mb we not provide option to attached
                        showError(map_fileLimitation);
                    }
                }
            }
        }
    }
}
