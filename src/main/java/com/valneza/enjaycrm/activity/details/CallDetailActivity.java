/*
 * Shows one Call or Message record from the CRM server and lets the user call, text, message on
 * WhatsApp, email or map its contact. onCreate sets up the toolbar, the favourite toggle, the
 * header, the action rows and two tabs, then starts the load. get_fields rebuilds select_fields
 * from the module's cached detail layout, and getRecordDetails appends fixed fields and fetches
 * the entry. Its response flattens the entry into a row map, fills the header, the phone, email
 * and address lists and the pager. onClick and onRequestPermissionsResult later read phone_mobile,
 * name and those lists, so they only act on data once a response has arrived.
 */
package com.valneza.enjaycrm.activity.details;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.adapter.ContactPagerAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.fragment.ContactInformationFragment;
import com.valneza.enjaycrm.other.CircleTransform;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.DeleteRecord;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.valneza.enjaycrm.webservices.SetRelationship;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen for one record. It is its own click listener for the five action rows. It also
 * implements the fragment callback CallShowcaseAndPermission, whose CallMethod runs the one-time
 * showcase over the action bar.
 */
public class CallDetailActivity extends AppCompatActivity implements View.OnClickListener, ContactInformationFragment.CallShowcaseAndPermission  {

    /**
     * Local form database, used for the module's singular title and, on a cache miss, for its
     * detail layout.
     */
    DBDynamicForm db;
    MySharedPreference myPreference;
    GetEntry getEntry;
    SetEntry setEntry;
    DeleteRecord deleteRecord;
    SetRelationship setRelationship;
    PresentShowCaseView presentShowCaseView;
    /**
     * Field names sent with the entry request. get_fields recreates the list and getRecordDetails
     * only appends to it, so every load must call them in that order.
     */
    List<String> select_fields;
    /**
     * Rebuilt on every response and given at most one row, the flattened entry. It stays empty
     * when the server answers with an error_message.
     */
    ArrayList<HashMap<String, String>> arrayListAccounts;

    private TableLayout rl_call_SMS_WhatsAPP;
    private TextView iconFavorite;
    private RelativeTimeTextView tvTimestamp;
    private ImageView smsImageView;
    TextView accountView;
    TextView nameView;
    /**
     * The call, SMS and WhatsApp rows are kept as fields; the email and map rows are looked up
     * only to attach the click listener.
     */
    RelativeLayout relativeLayoutCall, relativeLayoutSMS, relativeLayoutWhatsApp, enjaytruenumber;
    private TextView tvdescription, tvtruename;
    TabLayout tabLayout;
    ViewPager simpleViewPager;
    /**
     * Key passed to PresentShowCaseView along with the preference flag, so the walkthrough is
     * tracked per screen.
     */
    private static final String SHOWCASE_ID = "Call_SMS_WhatsAPP";

    CircleImageView profileView;

    /**
     * Static store targets chosen in the WhatsApp branch of onClick just before the install dialog
     * opens, and read when the user confirms. Being static, they are shared by every instance of
     * this screen.
     */
    private static String WhatsAppMarket;
    private static String WhatsAppPlayMarket;
    /**
     * record_id and module_name come from the launching intent; Session and url are the login
     * token and server address read from preferences and passed to each request.
     */
    private String record_id, primary_address = "", Session, url;

    /**
     * Mirrors the server's isfavorite value. The toggle flips it only after Utility.setFavorite
     * reports success, so a failed request leaves both the flag and the star unchanged.
     */
    private boolean favorite = false;
    /**
     * The string fields start as empty strings so the app bar listener can call isEmpty on name
     * before the first response arrives. The response handler overwrites them and replaces any
     * null with "".
     */
    private String title, phone_mobile = "", account_name = "", name = "", callBack, module_name, ETN_Name ="";


    /**
     * These lists belong to this instance of the screen, and each loaded record replaces them.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_address = new ArrayList<>();
    /**
     * Filled from phone_json in the response and turned into the pick-a-number list in onClick.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_phone = new ArrayList<>();
    /**
     * Filled from email_json in the response; the email row in onClick turns it into the address
     * list.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_email = new ArrayList<>();

    /**
     * Set true just before the entry request and false at the start of both callbacks. If onStop
     * cancels the request before either callback runs, it stays true and onRestart loads the
     * record again.
     */
    private boolean recordPending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(this);
        // The stored theme must be applied before setContentView, because the theme is read when
        // the layout is inflated.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_calls_detail);

        // With APP_SCREEN_SECURED on, FLAG_SECURE keeps the window out of screenshots and off
        // non-secure displays.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Each of these four request helpers is cancelled in onStop, with this activity as the
        // tag.
        getEntry = GetEntry.getInstance(this);
        setEntry = SetEntry.getInstance(this);
        db = DBDynamicForm.getInstance(this);
        deleteRecord = DeleteRecord.getInstance(this);
        setRelationship = SetRelationship.getInstance(this);


        // Both values come from the saved login and go with every request; deleteContact passes
        // only url.
        Session = myPreference.getData("LOGIN_TOKEN");
        url = myPreference.getData("LOGIN_URL");

        Intent intent = getIntent();
        // Both extras identify the record and drive every request, the layout lookup and the icon
        // and date choices below.
        record_id = intent.getStringExtra("record_id");
        module_name = intent.getStringExtra("module_name");

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The expanded title is the module's singular name plus " Details". The app bar listener
        // restores this same string whenever the bar is not fully collapsed.
        toolbar.setTitle(db.getModuleName(module_name, "module_name", "module_singular") + " Details");


        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the toolbar arrow also dismisses any open
                // dialog before the screen finishes.
                onBackPressed();
            }
        });

        // get_fields must come first: it recreates select_fields, and getRecordDetails then
        // appends to that list and sends the request.
        get_fields();

        getRecordDetails();

        iconFavorite = findViewById(R.id.favoriteIconView);
        final ProgressBar bar = findViewById(R.id.progress_bar);
        Utils.SetTextToView(this, iconFavorite, getResources().getString(R.string.favourites));
        // The icon is swapped for a progress bar while the request runs. It sends 0 to remove the
        // favourite when favorite is set and 1 to add it otherwise. The callback's boolean reports
        // success; only then do the star glyph and the flag change. The icon comes back on either
        // outcome.
        iconFavorite.setOnClickListener(v -> {
            bar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);
            if (favorite) {
                Utility.setFavorite(this, module_name, record_id, 0, isfavorite -> {
                    if (isfavorite) {
                        favorite = false;
                        iconFavorite.setText(R.string.faw_star_o);
                    }
                    bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(this, module_name, record_id, 1, isfavorite -> {
                    if (isfavorite) {
                        iconFavorite.setText(R.string.faw_star);
                        favorite = true;
                    }

                    bar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            }
        });
        profileView = findViewById(R.id.civProfilePic);
        View headerView = findViewById(R.id.photoHeader);

        // translationZ exists only from API 21, so the header is raised only on those versions and
        // redrawn right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerView.setTranslationZ(6);
            headerView.invalidate();
        }

        // Default header icon, a phone-log glyph in accent colour, shown until the response picks
        // an icon from the module, status and direction.
        Glide.with(this)
                .load("")
                .thumbnail(0.5f)
                .placeholder(new IconicsDrawable(this)
                        .icon(CommunityMaterial.Icon.cmd_phone_log)
                        .colorRes(R.color.colorAccent)
                        .sizeDp(40)
                        .paddingDp(10))
                .transform(new CircleTransform(this))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(profileView);


        // The pager has no adapter until a response arrives; it is built there with the record
        // data.
        simpleViewPager = findViewById(R.id.simpleViewPager); // Initiate a pager
        tabLayout = findViewById(R.id.simpleTabLayout); // Initiate a tab layout


        relativeLayoutCall = findViewById(R.id.relativeLayoutCall);
        Utils.SetTextToView(this, relativeLayoutCall, getResources().getString(R.string.call));
        relativeLayoutSMS = findViewById(R.id.relativeLayoutSMS);
        Utils.SetTextToView(this, relativeLayoutSMS, getResources().getString(R.string.sms));
        relativeLayoutWhatsApp = findViewById(R.id.relativeLayoutWhatsApp);
        Utils.SetTextToView(this, relativeLayoutWhatsApp, getResources().getString(R.string.whatsApp));

        rl_call_SMS_WhatsAPP = findViewById(R.id.rl_call_SMS_WhatsAPP);
        smsImageView = findViewById(R.id.smsImageView);
        smsImageView.setImageDrawable(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_message_text)
                .colorRes(R.color.colorOrange)
                .sizeDp(20));

        nameView = findViewById(R.id.tvName);
        tvdescription = findViewById(R.id.tvdescription);
        accountView = findViewById(R.id.tvAddress);

        Utils.setTextIsSelectable(nameView, true, null);
        Utils.setTextIsSelectable(tvdescription, true, null);
        Utils.setTextIsSelectable(accountView, true, null);
        tvtruename = (TextView) findViewById(R.id.truename);
        enjaytruenumber = findViewById(R.id.enjaytruenumber);

        tvTimestamp = findViewById(R.id.dateView);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // When the absolute offset equals the total scroll range, the bar is fully collapsed. For
        // example, a range of 300 and an offset of -300 gives 0, so the title becomes the name, or
        // the phone number when name is empty, passed through the masking helper. Any other offset
        // restores the module title.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            if (Math.abs(verticalOffset) - appBarLayout1.getTotalScrollRange() == 0) {
                if (name.isEmpty()) {
                    toolbar.setTitle(Utils.SetSubjectFieldValueAfterMasking(CallDetailActivity.this, new SpannableString(phone_mobile), phone_mobile));
                } else {
                    toolbar.setTitle(Utils.SetSubjectFieldValueAfterMasking(CallDetailActivity.this, new SpannableString(name), name));
                }

            } else {
                toolbar.setTitle(db.getModuleName(module_name, "module_name", "module_singular") + " Details");
            }
        });

        // The pencil button in the toolbar opens the dynamic form in EDIT_RECORD mode for this
        // record. On return, onRestart reloads only if a load was still pending, so otherwise the
        // refresh menu item shows the saved values.
        Button buttonSave = (Button) toolbar.findViewById(R.id.buttonSave);
        buttonSave.setBackground(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_pencil).color(Color.WHITE).sizeDp(10));

        // The button is resized to 20 dp on each side, converted to pixels, to match the 10 dp
        // pencil icon drawn as its background.
        buttonSave.getLayoutParams().height = Utility.convertDpToPixel(20);
        buttonSave.getLayoutParams().width = Utility.convertDpToPixel(20);
        Utils.SetTextToView(this, buttonSave, getResources().getString(R.string.edit_record));

        buttonSave.setVisibility(View.VISIBLE);

        buttonSave.setOnClickListener(v -> {

            Intent intent1 = new Intent(CallDetailActivity.this, DynamicCreateActivity.class);
            intent1.putExtra("record_id", record_id);
            intent1.putExtra("module_name", module_name);
            intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
            startActivity(intent1);

        });


        // All five action rows share onClick, which tells them apart by view id.
        relativeLayoutCall.setOnClickListener(this);
        relativeLayoutSMS.setOnClickListener(this);
        relativeLayoutWhatsApp.setOnClickListener(this);
        findViewById(R.id.relativeLayoutEmail).setOnClickListener(this);
        findViewById(R.id.relativeLayoutMap).setOnClickListener(this);

        // Add Tabs
        TabLayout.Tab tab1 = tabLayout.newTab();
        // The tab count, 2, is later passed to ContactPagerAdapter. The tab-to-pager direction is
        // wired here; the pager-to-tab direction is added when the adapter is set in the response.
        tab1.setText("Details");
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("Related");
        tabLayout.addTab(tab2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                simpleViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    /**
     * Runs when the fragment calls CallMethod. The walkthrough over the action bar appears only
     * while the preference is false, and its dismiss callback sets it true, so each install shows
     * it once.
     */
    public void ShowCaseView() {
        presentShowCaseView = PresentShowCaseView.getInstance(this);
        if (!myPreference.getBooleanData("Customer Interaction Tools")) {
            presentShowCaseView.showcase(this, rl_call_SMS_WhatsAPP, getResources().getString(R.string.rl_call_SMS_WhatsAPP_Title), getResources().getString(R.string.rl_call_SMS_WhatsAPP_Title), SHOWCASE_ID, () -> myPreference.saveBooleanData("Customer Interaction Tools", true));
        }
    }

    /**
     * Builds select_fields from the module's detail layout, taken from the LRU cache under
     * module_name + "detail", or loaded from the database and cached on a miss. Each layout entry
     * adds its "name", or "" when it has none. A relate field named team_id is requested as
     * team_set_id. For example, [{type:relate,name:team_id}, {type:varchar,name:name}] gives
     * [team_set_id, name].
     */
    private void get_fields() {
        select_fields = new ArrayList<>();

        ArrayList<HashMap<String, Object>> layoutFieldsList;

        if (Cache.getInstance().getLru().get(module_name + "detail") != null) {
            layoutFieldsList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(module_name + "detail");
        } else {
            layoutFieldsList = db.getLayout(module_name, "detail");
            Cache.getInstance().getLru().put(module_name + "detail", layoutFieldsList);
        }

        // The list is recreated here, so a repeated call starts from the layout again and is not
        // appended to an older list.
        select_fields = new ArrayList<>();

        for (int i = 0; i < layoutFieldsList.size(); i++) {

            String field_name = "";
            String field_type = "";

            if (layoutFieldsList.get(i).containsKey("type")) {
                Object objects = layoutFieldsList.get(i).get("type");
                // A missing key leaves field_type as "", which fails the relate test below and
                // keeps the name unchanged.
                field_type = objects.toString();
            }
            if (layoutFieldsList.get(i).containsKey("name")) {
                Object objects = layoutFieldsList.get(i).get("name");
                field_name = objects.toString();
            }

            if (field_type.equals("relate") && "team_id".equals(field_name)) {
                field_name = "team_set_id";
            }

            select_fields.add(field_name);
        }
    }

    /**
     * Appends fixed fields, sends the entry request and handles the reply. It assumes get_fields
     * has just run, because it only appends. A name already in the layout is added again, so the
     * list can hold duplicates. For a Call layout [name, phone], the list becomes name, phone, id,
     * assigned_user_id, name, start_date and the other call fields, then phone_json.
     */
    private void getRecordDetails() {
        select_fields.add("id");
        select_fields.add("assigned_user_id");
        if (module_name.equals("Call")) {
            select_fields.add("name");
            select_fields.add("start_date");
            select_fields.add("parent_type");
            select_fields.add("direction");
            select_fields.add("source_number");
            select_fields.add("destination_number");
            select_fields.add("duration");
            select_fields.add("call_status");
            select_fields.add("may_be_name");
            select_fields.add("call_back_done");
        } else if (module_name.equals("Message")) {
            select_fields.add("name");
            select_fields.add("parent_type");
            select_fields.add("description");
            select_fields.add("status");
            select_fields.add("direction");
            select_fields.add("source_number");
            select_fields.add("destination_number");
            select_fields.add("message_date");
            select_fields.add("may_be_name");
        }

        // The JSON companions are requested only when the layout itself lists phone or email;
        // otherwise phone_json and email_json are absent and the lists below are built from "".
        if (select_fields.contains("phone")) {
            select_fields.add("phone_json");
        }
        if (select_fields.contains("email")) {
            select_fields.add("email_json");
        }

        // A dialog cannot be shown for a destroyed activity, so the progress dialog is skipped in
        // that case.
        if (!isDestroyed())
            AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait));


        recordPending = true;
        // The reply arrives in one of the two callbacks below. Both clear recordPending first, so
        // onRestart will not reload a request that completed.
        getEntry.get_entry(Session, url, module_name, record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // A transport error only dismisses the progress dialog and hands the message to
                // Utils.ErrorHandling; the pager is not built.
                recordPending = false;
                AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                Utils.ErrorHandling(CallDetailActivity.this, message);
            }

            @Override
            public void onResponse(String data) {
                recordPending = false;
                // A null or empty body skips parsing and the pager and shows the empty-response
                // alert in the final else.
                if (data != null && !data.isEmpty()) {
                    try {
                        arrayListAccounts = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(data);

                        // get returns a boxed Integer for a numeric 200, which equals the
                        // autoboxed 200 here. A quoted "200" or any other status goes to the
                        // generic-error branch below.
                        if (jsonObject.get("status").equals(200)) {
                            // Even with status 200, an error_message means no record. The row list
                            // stays empty, so the display loop below does nothing. Tapping OK
                            // closes the screen only when the message contains the not-authorized
                            // text.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                final String error = jsonObject.getString("error_message");
                                AlertDialogCustom.showAlertDialog(CallDetailActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), getResources().getString(R.string.ok), "MESSAGE_WARNING_TYPE", false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                                    @Override
                                    public void positiveClickListener() {
                                        if (error.contains(getString(R.string.not_authorized))) {
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                // entry_list holds one record. name_value_list is read as a string
                                // and parsed again. Each of its keys is a field whose value is
                                // itself an object, iterated key by key below.
                                JSONObject jsonResult = jsonObject.getJSONObject("entry_list");
                                HashMap<String, String> row = new HashMap<>();
                                row.put("id", jsonResult.getString("id"));
                                row.put("module_name", jsonResult.getString("module_name"));
                                String value = jsonResult.getString("name_value_list");
                                JSONObject jsonObject_name_value_list = new JSONObject(value);

                                Iterator<String> iterator1 = jsonObject_name_value_list.keys();

                                while (iterator1.hasNext()) {
                                    String key1 = iterator1.next();

                                    // If a field's value is not a JSON object, this outer catch
                                    // dismisses the dialog and skips only that field; the loop
                                    // goes on with the next key.
                                    try {
                                        String arrayvalue = jsonObject_name_value_list.getString(key1);
                                        JSONObject jsonObjectarray = new JSONObject(arrayvalue);

                                        Iterator<String> iterator = jsonObjectarray.keys();

                                        while (iterator.hasNext()) {

                                            String key = iterator.next();

                                            // Only entries that are not nested JSON objects are stored
                                            try {
                                                String object = jsonObjectarray.getString(key);
                                                JSONObject jsonObject1 = new JSONObject(object);

                                            } catch (Exception e) {
                                                // Only the "value" entry of a field carries its
                                                // content; any other plain entry stores an empty
                                                // string under the same field name while it has none.
                                                if (key.equals("value")) {
                                                    // The row is keyed by the field name (key1), not the
                                                    // inner key, so for example phone_json maps to the
                                                    // text of its "value" entry.
                                                    row.put(key1, jsonObjectarray.getString(key));
                                                } else if (!row.containsKey(key1)) {
                                                    row.put(key1, "");
                                                }

                                                // Each plain entry of the isfavorite field sets the
                                                // flag again, and parseBoolean yields true only for
                                                // "true", ignoring case. The last entry iterated
                                                // decides the result. Only the filled star is set
                                                // here.
                                                if (key1.equals("isfavorite")) {
                                                    favorite = Boolean.parseBoolean(jsonObjectarray.getString(key));
                                                    if (favorite)
                                                        iconFavorite.setText(R.string.faw_star);
                                                }
                                            }

                                        }

                                    } catch (Exception e) {
                                        AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                        e.printStackTrace();
                                    }
                                }
                                // The single flattened record. Later code reads it as
                                // arrayListAccounts.get(0) and in the loop below.
                                arrayListAccounts.add(row);

                                // The lists are replaced on every response, so data from a
                                // previously shown record never leaks into the action buttons.
                                arrayList_multi_fields_address = new ArrayList<>();
                                // The multi_fields object supplies only hiddenAddress; the phone
                                // and email lists are rebuilt below from the row.
                                arrayList_multi_fields_email = new ArrayList<>();
                                arrayList_multi_fields_phone = new ArrayList<>();

                                if (jsonResult.has("multi_fields")) {
                                    JSONObject jsonObjectMulti_Fields = jsonResult.getJSONObject("multi_fields");

                                    if (jsonObjectMulti_Fields.has("hiddenAddress")) {
                                        JSONArray jsonArrayHiddenAddress = jsonObjectMulti_Fields.getJSONArray("hiddenAddress");
                                        arrayList_multi_fields_address = Utils.Get_MultiField_JSONData_To_ArrayMap(jsonArrayHiddenAddress);
                                    }
                                }

                                // The row added just above; get(0) holds because exactly one row
                                // was added in this branch.
                                HashMap<String, String> mapAccount = arrayListAccounts.get(0);

                                // Both lists were emptied above, so this branch and the phone one
                                // both build their list from the row's JSON text, or from "" when
                                // the field was not requested.
                                if (arrayList_multi_fields_email.size() > 0) {
                                } else {
                                    String emailValue;
                                    if (mapAccount.containsKey("email_json")) {
                                        emailValue = mapAccount.get("email_json");
                                    } else {
                                        emailValue = "";
                                    }
                                    arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(emailValue, "", CallDetailActivity.this);
                                }

                                if (arrayList_multi_fields_phone.size() > 0) {
                                } else {
                                    String phoneValue;
                                    if (mapAccount.containsKey("phone_json")) {
                                        phoneValue = mapAccount.get("phone_json");
                                    } else {
                                        phoneValue = "";
                                    }
                                    arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(phoneValue, "", CallDetailActivity.this);
                                }


                                // Schedules one more dismissal two seconds later, as well as the
                                // one at the end of the status-200 branch.
                                final Handler handler = new Handler();
                                handler.postDelayed(() -> AlertDialogCustom.dismissDialog(CallDetailActivity.this), 2000);
                            }
                            String dateIntiatedDisplayformat;
                            // Runs once when a record was parsed and not at all after an
                            // error_message, since the list then has no rows.
                            for (int i = 0; i < arrayListAccounts.size(); i++) {

                                HashMap<String, String> mapAccount = arrayListAccounts.get(i);

                                // Fields absent from the row come back null from get; the checks
                                // below turn them into "", so later isEmpty calls and
                                // concatenation do not see null.
                                title = mapAccount.get("enjay_call_caller_info");
                                account_name = mapAccount.get("parent_name");
                                callBack = mapAccount.get("call_back_done");
                                try {
                                    ETN_Name = mapAccount.get("may_be_name");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                if(title==null){
                                    title ="";
                                }

                                if(phone_mobile==null){
                                    phone_mobile ="";
                                }
                                if(account_name==null){
                                    account_name ="";
                                }
                                if(ETN_Name==null){
                                    ETN_Name ="";
                                }
                                // For an Inbound record the other party's number is source_number;
                                // for Outbound, or any other or missing direction, it is
                                // destination_number. For example, Inbound with source_number 9876
                                // and destination_number 1234 gives phone_mobile 9876.
                                if ("Inbound".equals(mapAccount.get("direction"))) {
                                    phone_mobile = ReturnStringFromMap("source_number", mapAccount);
                                } else {
                                    phone_mobile = ReturnStringFromMap("destination_number", mapAccount);
                                }
                                String ParentType;
                                // A missing parent_type counts as no parent, so name stays "" and
                                // the number is shown instead.
                                if (mapAccount.get("parent_type") == null) {
                                    ParentType = "";
                                } else {
                                    ParentType = mapAccount.get("parent_type");
                                }

                                // A linked parent (non-empty parent_type) gives the display
                                // name, its parent_name, which takes precedence over the number.
                                name = "";
                                if (ParentType != null && !ParentType.isEmpty()) {
                                    name = account_name;
                                }

                                if(phone_mobile==null) {
                                    phone_mobile ="";
                                }
                                if(name ==null){
                                    name ="";
                                }

                                // With neither a parent nor a number, the record's own name field
                                // is used, and "Unknown" when that is empty too.
                                // ReturnStringFromMap yields "" for an absent key, which also ends
                                // in "Unknown".
                                if (name.isEmpty() && phone_mobile.isEmpty()) {
                                    name = ReturnStringFromMap("name", mapAccount);
                                    if (name != null && name.isEmpty())
                                        name = "Unknown";
                                }
                                String CallStatus, Direction, CallBack;

                                // Missing keys become "" so the equals checks in the switch fall
                                // through to the default icon.
                                if (mapAccount.containsKey("call_status"))
                                    CallStatus = mapAccount.get("call_status");
                                else
                                    CallStatus = "";

                                if (mapAccount.containsKey("direction"))
                                    Direction = mapAccount.get("direction");
                                else
                                    Direction = "";

                                if (mapAccount.containsKey("call_back_done"))
                                    CallBack = mapAccount.get("call_back_done");
                                else
                                    CallBack = "";

                                // Picks the header icon. For Call, Planned gives a calendar clock,
                                // Held gives a green incoming or outgoing phone and Not Held gives
                                // a red one, with the arrow set by Direction; anything else gets
                                // the block glyph. Message also recolours the SMS row icon.
                                // whatsapp uses one glyph for both directions. Any other module
                                // gets the block glyph.
                                switch (module_name) {

                                    case "Call":

                                        if ("Planned".equals(CallStatus)) {
                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_calendar_clock)
                                                            .colorRes(R.color.colorAccent)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);
                                        } else if ("Inbound".equals(Direction) && "Held".equals(CallStatus)) {

                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_phone_incoming)
                                                            .colorRes(R.color.colorGreen)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);
                                        } else if ("Outbound".equals(Direction) && "Held".equals(CallStatus)) {

                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_phone_outgoing)
                                                            .colorRes(R.color.colorGreen)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);
                                        } else if ("Inbound".equals(Direction) && "Not Held".equals(CallStatus)) {

                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_phone_incoming)
                                                            .colorRes(R.color.colorRed)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);
                                        } else if ("Outbound".equals(Direction) && "Not Held".equals(CallStatus)) {

                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_phone_outgoing)
                                                            .colorRes(R.color.colorRed)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);
                                        } else {

                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_block_helper)
                                                            .colorRes(R.color.colorAccent)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);
                                        }
                                        break;

                                    case "Message":
                                        // Message records are tested against call_status, which is
                                        // requested only for Call, so a Message normally goes to
                                        // the direction-based icons.
                                        if ("Planned".equals(CallStatus)) {

                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_calendar_clock)
                                                            .colorRes(R.color.colorAccent)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);

                                            smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
                                                    .icon(CommunityMaterial.Icon.cmd_calendar_clock)
                                                    .colorRes(R.color.colorAccent)
                                                    .sizeDp(20));

                                        } else {

                                            if ("Inbound".equals(Direction)) {

                                                Glide.with(CallDetailActivity.this)
                                                        .load("")
                                                        .thumbnail(0.5f)
                                                        .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                                .icon(CommunityMaterial.Icon.cmd_message_text)
                                                                .colorRes(R.color.colorGreen)
                                                                .sizeDp(40)
                                                                .paddingDp(10))
                                                        .transform(new CircleTransform(CallDetailActivity.this))
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .into(profileView);
                                                smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
                                                        .icon(CommunityMaterial.Icon.cmd_message_text)
                                                        .colorRes(R.color.colorGreen)
                                                        .sizeDp(20));

                                            } else if ("Outbound".equals(Direction)) {

                                                Glide.with(CallDetailActivity.this)
                                                        .load("")
                                                        .thumbnail(0.5f)
                                                        .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                                .icon(CommunityMaterial.Icon.cmd_message_reply_text)
                                                                .colorRes(R.color.colorOrange)
                                                                .sizeDp(40)
                                                                .paddingDp(10))
                                                        .transform(new CircleTransform(CallDetailActivity.this))
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .into(profileView);
                                                smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
                                                        .icon(CommunityMaterial.Icon.cmd_message_reply_text)
                                                        .colorRes(R.color.colorOrange)
                                                        .sizeDp(20));

                                            } else {

                                                Glide.with(CallDetailActivity.this)
                                                        .load("")
                                                        .thumbnail(0.5f)
                                                        .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                                .icon(CommunityMaterial.Icon.cmd_block_helper)
                                                                .colorRes(R.color.colorAccent)
                                                                .sizeDp(40)
                                                                .paddingDp(10))
                                                        .transform(new CircleTransform(CallDetailActivity.this))
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .into(profileView);

                                                smsImageView.setImageDrawable(new IconicsDrawable(CallDetailActivity.this)
                                                        .icon(CommunityMaterial.Icon.cmd_block_helper)
                                                        .colorRes(R.color.colorAccent)
                                                        .sizeDp(20));
                                            }
                                        }

                                        break;
                                    case "whatsapp":
                                        if ("Planned".equals(CallStatus)) {

                                            Glide.with(CallDetailActivity.this)
                                                    .load("")
                                                    .thumbnail(0.5f)
                                                    .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                            .icon(CommunityMaterial.Icon.cmd_calendar_clock)
                                                            .colorRes(R.color.colorAccent)
                                                            .sizeDp(40)
                                                            .paddingDp(10))
                                                    .transform(new CircleTransform(CallDetailActivity.this))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(profileView);
                                        } else {
                                            if ("Inbound".equals(Direction)) {

                                                Glide.with(CallDetailActivity.this)
                                                        .load("")
                                                        .thumbnail(0.5f)
                                                        .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                                .icon(CommunityMaterial.Icon.cmd_whatsapp)
                                                                .colorRes(R.color.colorWhatsApp)
                                                                .sizeDp(40)
                                                                .paddingDp(10))
                                                        .transform(new CircleTransform(CallDetailActivity.this))
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .into(profileView);
                                            } else if ("Outbound".equals(Direction)) {
                                                Glide.with(CallDetailActivity.this)
                                                        .load("")
                                                        .thumbnail(0.5f)
                                                        .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                                .icon(CommunityMaterial.Icon.cmd_whatsapp)
                                                                .colorRes(R.color.colorWhatsApp)
                                                                .sizeDp(40)
                                                                .paddingDp(10))
                                                        .transform(new CircleTransform(CallDetailActivity.this))
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .into(profileView);
                                            } else {
                                                Glide.with(CallDetailActivity.this)
                                                        .load("")
                                                        .thumbnail(0.5f)
                                                        .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                                .icon(CommunityMaterial.Icon.cmd_block_helper)
                                                                .colorRes(R.color.colorAccent)
                                                                .sizeDp(40)
                                                                .paddingDp(10))
                                                        .transform(new CircleTransform(CallDetailActivity.this))
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .into(profileView);
                                            }
                                        }

                                        break;
                                    default:
                                        Glide.with(CallDetailActivity.this)
                                                .load("")
                                                .thumbnail(0.5f)
                                                .placeholder(new IconicsDrawable(CallDetailActivity.this)
                                                        .icon(CommunityMaterial.Icon.cmd_block_helper)
                                                        .colorRes(R.color.colorAccent)
                                                        .sizeDp(40)
                                                        .paddingDp(10))
                                                .transform(new CircleTransform(CallDetailActivity.this))
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(profileView);
                                        break;
                                }
                                // Call records take start_date and every other module takes
                                // message_date. A missing field yields "" and the timestamp text
                                // is cleared below.
                                if ("Call".equals(module_name)) {
                                    if (mapAccount.containsKey("start_date")) {
                                        dateIntiatedDisplayformat = mapAccount.get("start_date");
                                    } else {
                                        dateIntiatedDisplayformat = "";
                                    }
                                } else  {
                                    if (mapAccount.containsKey("message_date")) {
                                        dateIntiatedDisplayformat = mapAccount.get("message_date");
                                    } else {
                                        dateIntiatedDisplayformat = "";
                                    }
                                }
                                if (dateIntiatedDisplayformat == null || dateIntiatedDisplayformat.isEmpty())
                                    dateIntiatedDisplayformat = "";

                                // This format reads the stored value in UTC. If parsing fails,
                                // convertedDate stays 0.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Parsing with UTC means the timestamp shown is the stored
                                // instant, displayed relative to now by RelativeTimeTextView.
                                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                long convertedDate = 0;
                                try {
                                    // The stored value is in UTC, so parsing it gives the epoch
                                    // milliseconds directly.
                                    Date date = format.parse(dateIntiatedDisplayformat);
                                    if (date != null) {
                                        convertedDate = date.getTime();
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                                // The "(May be)" caller guess from may_be_name appears only when
                                // no parent name is known. This block never hides the row again.
                                if (name.isEmpty() && !ETN_Name.isEmpty()){
                                    enjaytruenumber.setVisibility(View.VISIBLE);
                                    tvtruename.setText("(May be) "+ETN_Name);
                                }

                                // With no parent name, the header shows the number through the
                                // masking helper, and name is then set to the record's name field.
                                // That name goes to the pager, SMS templates and email. For
                                // example, an Inbound call from 9876 with no parent shows masked
                                // 9876 and keeps name as the call's name field.
                                if (name.isEmpty()) {
                                    addCallBack(true, phone_mobile, CallBack);
                                    name = ReturnStringFromMap("name", mapAccount);
                                    // This branch checks the row's module_name returned by the
                                    // server; the else branch below checks the intent's
                                    // module_name. Both show the HTML description only for
                                    // Message.
                                    if ("Message".equals(mapAccount.get("module_name"))) {
                                        tvdescription.setVisibility(View.VISIBLE);
                                        tvdescription.setText(FromHtml.getText(mapAccount.get("description")));
                                    } else {
                                        tvdescription.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A parent name is shown as-is, without phone masking.
                                    addCallBack(false, name, CallBack);
                                    if (module_name.equals("Message")) {
                                        tvdescription.setVisibility(View.VISIBLE);
                                        tvdescription.setText(FromHtml.getText(mapAccount.get("description")));
                                    } else {
                                        tvdescription.setVisibility(View.GONE);
                                    }
                                }
                                // RelativeTimeTextView keeps its text relative to now once given
                                // the epoch milliseconds parsed above.
                                if (!dateIntiatedDisplayformat.isEmpty()) {
                                    tvTimestamp.setReferenceTime(convertedDate);
                                } else {
                                    tvTimestamp.setText("");
                                }
                            }

                            // An empty account name leaves the address view untouched, so it keeps
                            // whatever it last showed.
                            if (!account_name.isEmpty()) {
                                accountView.setText(FromHtml.getText(account_name));
                            }
                            AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                        } else {
                            AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                            // Shows the returned status as the alert title, for example "500",
                            // with the generic error text.
                            Utils.showAlertDialog(CallDetailActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                        if (!isDestroyed())
                            Utils.showAlertDialog(CallDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }

                    // The pager is built after every parsed reply, including the error branches.
                    // The adapter receives the raw response text, the tab count and the final
                    // name, so the Details and Related pages read from data itself.
                    FragmentManager manager = getSupportFragmentManager();
                    ContactPagerAdapter contactPagerAdapter;
                    contactPagerAdapter = new ContactPagerAdapter(manager, tabLayout.getTabCount(), record_id, module_name, name, data);

                    // Set the adapter onto the view pager
                    simpleViewPager.setAdapter(contactPagerAdapter);

                    int offscreenpagelimit1;
                    // Keeps every page but the visible one alive. For example, 2 pages give a
                    // limit of 1, and a single page also gives 1.
                    offscreenpagelimit1 = contactPagerAdapter.getCount() > 1 ? contactPagerAdapter.getCount() - 1 : 1;
                    simpleViewPager.setOffscreenPageLimit(offscreenpagelimit1);

                    // Clearing first stops each refresh from stacking another pager-to-tab
                    // listener on top of the last.
                    simpleViewPager.clearOnPageChangeListeners();
                    simpleViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                } else {
                    AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                    Utils.showAlertDialog(CallDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Returns "" when the key is absent. A key present with a null value returns null, which is
     * why callers still check for null.
     */
    private String ReturnStringFromMap(String Key, HashMap<String, String> mapCallDetails) {
        String Value;
        if (mapCallDetails.containsKey(Key))
            Value = mapCallDetails.get(Key);
        else
            Value = "";
        return Value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing before inflating keeps repeated menu creation from adding items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);

        // delete_record1 is made visible on the line above, so the check always hides the other
        // delete item. Duplicate and more are hidden too, leaving delete, refresh and share.
        MenuItem delete_record1 = menu.findItem(R.id.delete_record1);
        delete_record1.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(R.color.white)
                .sizeDp(18)).setVisible(true);
        if (delete_record1.isVisible()) {
            menu.findItem(R.id.delete_record).setVisible(false);
        }

        menu.findItem(R.id.share_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share_variant)
                .colorRes(Utils.getAttr(this, "colorAccent"))
                .sizeDp(18));

        menu.findItem(R.id.refresh_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_refresh)
                .colorRes(R.color.white)
                .sizeDp(18));

        menu.findItem(R.id.create_duplicate).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_content_copy)
                .colorRes(Utils.getAttr(this, "colorAccent"))
                .sizeDp(18)).setVisible(false);

        menu.findItem(R.id.action_more).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_dots_vertical)
                .colorRes(R.color.white)
                .sizeDp(18)).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share falls through to super rather than returning true, and does no more than call
        // Utils.shareLink with the module and id.
        if (id == R.id.share_record) {
            Utils.getInstance(this).shareLink(module_name, record_id, this);
        } else if (id == R.id.delete_record1) {
            // Nothing is deleted until the user confirms; either choice dismisses the dialog.
            AlertDialogCustom.showConfirmationDialog(this, "Confirmation", "Are you sure you want to delete ? ",
                    getString(R.string.yes), getString(R.string.no), false, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            deleteContact();
                            AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                        }
                    });
            return true;
        } else if (id == R.id.refresh_record) {
            // Same order as onCreate: get_fields resets the field list before getRecordDetails
            // appends to it and fetches again.
            get_fields();
            getRecordDetails();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the delete request for this record. A status-200 reply without an error_message shows
     * a success toast and closes the screen. A reply with an error_message only warns, and the
     * screen stays open.
     */
    private void deleteContact() {
        deleteRecord.deleteRecord(url, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                Utils.ErrorHandling(CallDetailActivity.this, message);
            }

            @Override
            public void onResponse(String data) {
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                String msg = jsonObject.getString("error_message");
                                AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                ToastMsgCustom.ShowWarningMsg(CallDetailActivity.this, msg);
                            } else {
                                AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                // The toast uses the application context because finish() follows
                                // at once.
                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                finish();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                            Utils.showAlertDialog(CallDetailActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                        Utils.showAlertDialog(CallDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                    Utils.showAlertDialog(CallDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }


    /**
     * Works out the contact targets when an action row is tapped. Phones come from the phone list
     * as a map; from the put below, each key is a raw number and each value its display text, and
     * the list holds the display values. The record's own number is added masked, or raw if
     * masking throws. For example, one phone_json entry plus phone_mobile 9876 gives two entries
     * and a picker dialog.
     */
    @Override
    public void onClick(View v) {

        String category;
        LinkedHashMap<String, String> linkedHashMap_phone = Utils.GetMultiFieldDataOnSingleArrayList(this, arrayList_multi_fields_phone, "phone_number");
        Collection<String> values;
        values = linkedHashMap_phone.values();
        ArrayList<String> listOfPhoneNumber = new ArrayList<>(values);


        if (phone_mobile != null && !phone_mobile.isEmpty()) {

            String maskeddata = "";
            String phone = phone_mobile;
            try {
                maskeddata = Utils.ApplyMaskingIfConfigured(this, phone.trim().length(), phone_mobile, "MASK_PHONE_NUMBER");

                linkedHashMap_phone.put(phone_mobile, maskeddata);
                listOfPhoneNumber.add(maskeddata);
            } catch (Exception e) {
                e.printStackTrace();
                listOfPhoneNumber.add(phone_mobile);
                linkedHashMap_phone.put(phone_mobile, phone_mobile);
            }
        }

        int id = v.getId();

        if (id == R.id.relativeLayoutCall) {

            if (listOfPhoneNumber.size() == 1) {
                category = listOfPhoneNumber.get(0);
                // The picked display value is mapped back to its raw number; ClickToDialPhone gets
                // both, along with the module and id of the record.
                String keyFromValueInMap = Utils.GetKeyFromValueInMap(category, linkedHashMap_phone);
                Utils.ClickToDialPhone(CallDetailActivity.this, category, keyFromValueInMap, module_name, record_id);
            } else if (listOfPhoneNumber.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CallDetailActivity.this);
                builder.setTitle("Pick a Number");
                builder.setItems(listOfPhoneNumber.toArray(new String[listOfPhoneNumber.size()]), (dialog, which) -> {

                    String phone = listOfPhoneNumber.get(which);
                    String keyFromValueInMap = Utils.GetKeyFromValueInMap(phone, linkedHashMap_phone);
                    Utils.ClickToDialPhone(CallDetailActivity.this, phone, keyFromValueInMap, module_name, record_id);
                });
                builder.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(CallDetailActivity.this, getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutSMS) {

            if (listOfPhoneNumber.size() == 1) {
                category = listOfPhoneNumber.get(0);
                // The display value is turned back into the raw number before it reaches the
                // template helper, so masking never affects the number that is sent.
                category = Utils.GetKeyFromValueInMap(category, linkedHashMap_phone);

                Utils.getSMSTemplate(this, module_name, record_id, category, "SMS", name);

            } else if (listOfPhoneNumber.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CallDetailActivity.this);
                builder.setTitle("Pick a Number");
                builder.setItems(listOfPhoneNumber.toArray(new String[listOfPhoneNumber.size()]), (dialog, which) -> {

                    String phone = listOfPhoneNumber.get(which);
                    phone = Utils.GetKeyFromValueInMap(phone, linkedHashMap_phone);

                    Utils.getSMSTemplate(this, module_name, record_id, phone, "SMS", name);

                });
                builder.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(CallDetailActivity.this, getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutEmail) {

            // The phone list is not used for email; addresses come from their own map, built the
            // same way with raw addresses as keys.
            listOfPhoneNumber.clear();
            LinkedHashMap<String, String> linkedHashMap_email = Utils.GetMultiFieldDataOnSingleArrayList(this, arrayList_multi_fields_email, "email");
            Collection<String> values_email = linkedHashMap_email.values();
            ArrayList<String> listOfEmail = new ArrayList<>(values_email);


            if (listOfEmail.size() > 0) {
                if (listOfEmail.size() == 1) {
                    String email_address = listOfEmail.get(0);
                    email_address = Utils.GetKeyFromValueInMap(email_address, linkedHashMap_email);
                    // A single address opens the in-app composer, linked to this record through
                    // parent_id, when ISEMPTY is true; otherwise it goes to
                    // Utils.SendMailUsingGmailAPP with only the address. When there are several
                    // addresses, the chosen one always opens the in-app composer.
                    if (myPreference.getBooleanData("ISEMPTY")) {
                        Intent intent = new Intent(this, EmailComposeActivity.class);
                        intent.putExtra("to_email", email_address);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("parent_id", record_id);
                        intent.putExtra("field_text", name);
                        intent.putExtra("Type", "CREATE_RECORD");
                        startActivity(intent);
                    } else {
                        Utils.SendMailUsingGmailAPP(this, email_address, "", "", "", "");
                    }
                } else {
                    Utils.SelectEmailPOP(this, listOfEmail, linkedHashMap_email, key -> {

                        Intent intent = new Intent(this, EmailComposeActivity.class);
                        intent.putExtra("to_email", key);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("parent_id", record_id);
                        intent.putExtra("field_text", name);
                        intent.putExtra("Type", "CREATE_RECORD");
                        startActivity(intent);

                    });
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.email_address_not_available));
            }

        } else if (id == R.id.relativeLayoutWhatsApp) {

            String title, msg;
            boolean WhatsApp_App_installed;
            // WhatsApp needs at least one number, the record's own number included.
            // WHATSAPP_BUSINESS picks which app package is checked, and which store pages and
            // dialog text are used.
            if (listOfPhoneNumber.size() > 0) {
                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                    WhatsApp_App_installed = Utility.appInstalledOrNot("com.whatsapp.w4b", this);
                    WhatsAppMarket = "market://details?id=com.whatsapp.w4b";
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp.w4b";
                    title = "WhatsApp Business not installed";
                    msg = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                } else {
                    WhatsApp_App_installed = Utility.appInstalledOrNot("com.whatsapp", this);
                    WhatsAppMarket = "market://details?id=com.whatsapp";
                    WhatsAppPlayMarket = "https://play.google.com/store/apps/details?id=com.whatsapp";
                    title = "WhatsApp Messenger not installed";
                    msg = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                }

                // When the app is installed, one number opens the template flow directly and
                // several open a picker. The number passed is always the raw key.
                if (WhatsApp_App_installed) {

                    if (listOfPhoneNumber.size() == 1) {
                        category = listOfPhoneNumber.get(0);
                        category = Utils.GetKeyFromValueInMap(category, linkedHashMap_phone);
                        Utils.getSMSTemplate(this, module_name, record_id, category, "WhatsApp", name);
                    } else if (listOfPhoneNumber.size() > 1) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(CallDetailActivity.this);
                        builder.setTitle("Pick a Number");
                        builder.setItems(listOfPhoneNumber.toArray(new String[listOfPhoneNumber.size()]), (dialog, which) -> {

                            String phone = listOfPhoneNumber.get(which);
                            phone = Utils.GetKeyFromValueInMap(phone, linkedHashMap_phone);
                            Utils.getSMSTemplate(CallDetailActivity.this, module_name, record_id, phone, "WhatsApp", name);
                        });
                        builder.show();
                    }
                } else {

                    AlertDialogCustom.showConfirmationDialog(this, title, msg, getString(R.string.yes),
                            getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                                @Override
                                public void positiveClickListener() {
                                    // The store app link is tried first; if no activity can handle
                                    // it, the web store page is opened instead.
                                    Uri uri = Uri.parse(WhatsAppMarket);
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e2) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WhatsAppPlayMarket)));
                                    }
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(CallDetailActivity.this);
                                }
                            });
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.phone_number_not_available));
            }

        } else if (id == R.id.relativeLayoutMap) {
            // Addresses come from the hiddenAddress list only. Each is passed through
            // Utils.separateWithColon, URL-encoded and sent as a geo query to the maps app
            // package; several addresses open a picker first.
            listOfPhoneNumber.clear();
            ArrayList<String> listOfAddress = Utils.GetAddressMultiFieldDataOnSingleArrayList(this, arrayList_multi_fields_address);

            if (listOfAddress.size() == 1) {

                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(Utils.separateWithColon(listOfAddress.get(0), ":")));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            } else if (listOfAddress.size() >= 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CallDetailActivity.this);
                builder.setTitle("Pick an Address");
                builder.setItems(listOfAddress.toArray(new String[listOfAddress.size()]), (dialog, which) -> {

                    String address = listOfAddress.get(which);
                    address = Utils.separateWithColon(address, ":");
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);

                });
                builder.show();
            } else {
                ToastMsgCustom.ShowWarningMsg(getApplicationContext(), getString(R.string.Address_not_available));
            }
        }
    }

    /**
     * Writes the header name. When masking is true, the value is treated as a phone number and
     * passed through the masking helper, and a failure keeps it unmasked. The name parameter
     * shadows the field, so masking changes only the shown text. A call_back_done of "1" adds a
     * bold check mark before the name.
     */
    public void addCallBack(boolean masking, String name, String CallBack) {
        if (masking) {
            try {
                name = Utils.ApplyMaskingIfConfigured(this, name.trim().length(), name, "MASK_PHONE_NUMBER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (CallBack.equals("1")) {
            nameView.setText(Html.fromHtml(getColoredSpanned() + FromHtml.getText(name)));
        } else {
            nameView.setText(FromHtml.getText(name));
        }
    }

    /**
     * HTML fragment: a bold check mark and space in the green colour, which Html.fromHtml turns
     * into styled text ahead of the name.
     */
    private String getColoredSpanned() {
        String green = "#25a904";
        return "<font color=" + green + "><b>" + "✓ " + "</b></font>";
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed after super so that no progress or alert dialog stays attached
        // to the finishing activity.
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(this);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending requests tagged with this activity are cancelled once it stops being visible.
        // A record load cut off here is started again in onRestart.
        getEntry.cancelRequest(this);
        // Every helper cancels by the same activity tag, so leaving the screen stops loads, saves,
        // deletes and relationship calls started here alike.
        setEntry.cancelRequest(this);
        deleteRecord.cancelRequest(this);
        setRelationship.cancelRequest(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Utils handles every request code first. This screen then adds its own handling for code
        // 2 when the first permission is granted.
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        if (requestCode == 2) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (phone_mobile != null) {
                    // Before dialling, the number from Utility.getLast10Digit is saved with
                    // APP_LOG_CALL set true and both flex module entries empty. The masked number
                    // is shown and the raw one is dialled; a masking failure shows the raw number.
                    myPreference.saveBooleanData("APP_LOG_CALL", true);

                    String dialNumber = Utility.getLast10Digit(phone_mobile, this);

                    myPreference.saveData("APP_LOG_CALL_NUMBER", dialNumber);
                    myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_NAME", "");
                    myPreference.saveData("APP_LOG_CALL_FLEX_MODULE_ID", "");
                    String category = phone_mobile;
                    String maskeddata = "";
                    String phone = category;
                    try {


                        maskeddata = Utils.ApplyMaskingIfConfigured(this, phone.trim().length(), phone_mobile, "MASK_PHONE_NUMBER");

                        category = maskeddata;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utils.ClickToDialPhone(this, category, phone_mobile, module_name, record_id);
                }
            }
        }
    }


    @Override
    public void CallMethod() {
        // Called from ContactInformationFragment through the CallShowcaseAndPermission interface.
        ShowCaseView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only a request that onStop cancelled before it answered. The old progress dialog
        // is dismissed first, and get_fields runs before getRecordDetails so the field list starts
        // over.
        if (recordPending) {
            AlertDialogCustom.dismissDialog(this);
            get_fields();
            getRecordDetails();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
