/*
 * Shows one email record from the CRM, fetched by the id and module passed in the launching
 * intent, and lets the user act on it. onCreate wires the views and listeners and then starts
 * getRecordDetails. Its asynchronous response is flattened into string maps and handed to
 * getRecordDetailsSetView. That method fills the header, recipients, status colours and HTML body,
 * and it sets the fields that later clicks read. Reply, reply-all, forward, edit, duplicate and
 * schedule cancel all use those fields, so they carry loaded values only after the first response.
 * Expanding the sliding panel loads related-record counts once, the options menu offers share,
 * refresh, delete and mail sync, and onStop and onRestart cancel and resume pending requests.
 */
package com.valneza.enjaycrm.activity.details;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.DynamicRelateRecordListActivity;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.adapter.DynamicSubpanelAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.SubpanelList;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.services.SaveEmail;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.DeleteRecord;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SendEmailAPI;
import com.valneza.enjaycrm.webservices.SetRelationship;
import com.valneza.enjaycrm.webservices.SubPanel;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and reused for every tap on the options icon; getRecordDetailsSetView
     * hides its second item when the record has no CC or uses the Tag compose type.
     */
    PopupMenu popup;
    Button botomreplay,bottomreplyall,bottomforward;
    LinearLayout bottomaction;
    /**
     * record_id and module_name come from intent extras, while user_id, Session and url come from
     * the login preferences. send_status is set on each load and decides what the toolbar button
     * does when tapped.
     */
    private String record_id, module_name, user_id, url, Session,send_status;
    /**
     * These stay null until the first record response. getRecordDetailsSetView then assigns them,
     * using "" for any key the response lacks, and the reply, edit and duplicate paths read them
     * at click time.
     */
    private String subject, description, EmailTag,compose_type,mass_ids;
    private String EmailFrom, EmailTo;
    /**
     * Mirrors the server's isfavorite flag and flips only after Utility.setFavorite reports
     * success, so it always matches the star icon shown.
     */
    private boolean favorite;
    private IconicsTextView iconFavorite,tv_attachment_icon, to_visible, optionView_ic;
    private TextView txtemailFrom, txtemailTo, txtemailCC, txtemailBCC, txtemailTag,txt_compose_type, txtemailStatus;
    private LinearLayout statusBG;
    private TextView emailSubject,txtemailFullDate;
    private RelativeTimeTextView tvTimestamp;
    private TableRow rel_to, rel_tag;
    private WebView wv_body;

    /**
     * All four lists are replaced by new lists on every successful load, so listeners that read
     * them later see the latest response. arrayListAccounts ends up with at most one map.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts = new ArrayList<>();
    private ArrayList<HashMap<String, String>> arrayListRelateNotes = new ArrayList<>();
    private ArrayList<HashMap<String, String>> arrayListRelateRecipient = new ArrayList<>();
    private ArrayList<HashMap<String, String>> arrayListRelateEvent = new ArrayList<>();

    private List<String> select_fields;
    private GetEntry getEntry;
    private DeleteRecord deleteRecord;
    private SetRelationship setRelationship;
    private SendEmailAPI sendEmailAPI;
    private MySharedPreference myPreference;
    private ListView listView;
    private TextView emptyText;
    private LinearLayout.LayoutParams params;
    private SubPanel subPanelRecord;
    private SlidingUpPanelLayout mLayout;
    private Shimmer shimmer;
    private ShimmerTextView tv;
    /**
     * Stays 0 until the sliding panel first expands and is then set to 1, so related-record counts
     * are fetched only once per activity instance.
     */
    private int x = 0;
    private Button btn_edit;
    /**
     * Epoch milliseconds of the scheduled send, parsed as UTC. It stays 0 unless the loaded
     * record's send_status is "Schedule", and cancelSchedule refuses to cancel while it is 0.
     */
    private long temp_schedule_time = 0;
    /**
     * Copied from the link_module, link_id and related_name fields of the record and passed to the
     * compose screen by the edit and duplicate paths.
     */
    private String related_module_name;
    private String related_record_id;
    private String related_name;
    /**
     * True from the moment getRecordDetails issues its request until either of its callbacks runs.
     */
    private boolean recordPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView because Android applies a theme only to views
        // inflated after it is set.
        myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_outmails_details);

        // With FLAG_SECURE the window content is kept out of screenshots and non-secure displays
        // whenever this preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // These singleton request helpers are the same instances whose pending requests onStop
        // cancels.
        getEntry = GetEntry.getInstance(this);
        setRelationship = SetRelationship.getInstance(this);
        deleteRecord = DeleteRecord.getInstance(this);
        subPanelRecord = SubPanel.getInstance(this);
        sendEmailAPI=SendEmailAPI.getInstance(this);
        user_id = myPreference.getData("LOGIN_USER_ID");
        Session = myPreference.getData("LOGIN_TOKEN");
        url = myPreference.getData("LOGIN_URL");

        Intent intent = getIntent();
        // No null check is made on these extras; module_name is compared with equals further down,
        // so callers must always supply it.
        record_id = intent.getStringExtra("record_id");
        module_name = intent.getStringExtra("module_name");

        // Setting toolbar as the ActionBar with setSupportActionBar() call
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is the module's singular name from DBDynamicForm plus " Details"; the panel
        // listener restores this same text when the panel collapses.
        mToolbar.setTitle(DBDynamicForm.getInstance(this).getModuleName(module_name, "module_name", "module_singular")+" Details");
        setSupportActionBar(mToolbar);

        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        mToolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());


        iconFavorite = findViewById(R.id.favoriteIconView);
        // While a favourite request is in flight, this progress bar takes the place of the star.
        ProgressBar mProgressBar = findViewById(R.id.progress_bar);//Progress Bar Loader

        Utils.SetTextToView(this,iconFavorite,getResources().getString(R.string.favourites));
        // A tap sends 0 to unfavourite when favorite is true and 1 otherwise. The flag and icon
        // change only on success, and the star is restored on both outcomes, so a failed request
        // leaves the previous state visible.
        iconFavorite.setOnClickListener(v -> {
            mProgressBar.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);
            if (favorite) {
                Utility.setFavorite(this, module_name, record_id, 0, success -> {
                    if (success) {
                        favorite = false;
                        iconFavorite.setText(R.string.faw_star_o);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(this, module_name, record_id, 1, success -> {
                    if (success) {
                        iconFavorite.setText(R.string.faw_star);
                        favorite = true;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    iconFavorite.setVisibility(View.VISIBLE);
                });
            }
        });

        // This request starts before the remaining views are looked up. Its response handler uses
        // those views and the popup built below, so it relies on the response arriving after
        // onCreate has finished.
        getRecordDetails();

        emailSubject= findViewById(R.id.TVEmailSubject);
        wv_body = findViewById(R.id.wv_body);
        txtemailFrom = findViewById(R.id.TVEmailFrom);
        txtemailTo = findViewById(R.id.TVEmailTo);
        txtemailCC = findViewById(R.id.TVEmailCC);
        txtemailBCC = findViewById(R.id.TVEmailBCC);
        txtemailTag = findViewById(R.id.TVEmailTag);
        txt_compose_type=findViewById(R.id.tv_compose_type);
        txtemailStatus = findViewById(R.id.TVEmailStatus);
        statusBG = findViewById(R.id.statusBG);
        txtemailFullDate = findViewById(R.id.TVEmaildate);
        tv_attachment_icon= findViewById(R.id.TVattachment_icon);
        optionView_ic= findViewById(R.id.optionView);
        tvTimestamp = findViewById(R.id.dateView);
        to_visible= findViewById(R.id.to_visible);
        rel_tag= findViewById(R.id.rl_tag);
        rel_to= findViewById(R.id.rel_to);
        // The pencil set here is only the initial look. getRecordDetailsSetView resets this
        // button's icon, text and visibility according to the loaded send status.
        btn_edit = mToolbar.findViewById(R.id.buttonSave);

        btn_edit.setBackground(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_pencil)
                .color(Color.WHITE)
                .sizeDp(10));
        btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
        btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);

        Utils.SetTextToView(this,btn_edit,getResources().getString(R.string.edit_record));

        btn_edit.setVisibility(View.VISIBLE);

        bottomaction = findViewById(R.id.bottomaction);
        botomreplay= findViewById(R.id.botomreplay);
        bottomreplyall= findViewById(R.id.bottomreplyall);
        bottomforward= findViewById(R.id.bottomforward);

        // The recipient and tag fields are made selectable so addresses can be copied out.
        Utils.setTextIsSelectable(txtemailTo, true, null);
        Utils.setTextIsSelectable(txtemailCC, true, null);
        Utils.setTextIsSelectable(txtemailBCC, true, null);
        Utils.setTextIsSelectable(txtemailTag, true, null);

        // For the "Email" module the button starts hidden. Draft, Not Sent and Schedule records
        // make it visible again once the record has loaded.
        if (module_name.equals("Email")) {
            btn_edit.setVisibility(View.GONE);
        }

        //sub panel
        listView = findViewById(R.id.subPanel);
        emptyText = findViewById(R.id.empty_text_view);
        // The please-wait text stays as the list's empty view until get_relationship_count
        // replaces it with a result or an error message.
        emptyText.setText(R.string.please_wait);
        listView.setEmptyView(emptyText);


        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        //Swipe to Top
        tv = findViewById(R.id.shimmer_tv);
        mLayout = findViewById(R.id.sliding_layout);

        //on edit icon clicked
        btn_edit.setOnClickListener(v -> {
            // The action depends on send_status at tap time. "Schedule" asks for confirmation and
            // then calls cancelSchedule. Any other status opens the in-app compose screen in
            // EDIT_RECORD mode when the ISEMPTY preference is true; otherwise it hands recipient,
            // subject and body to Utils.SendMailUsingGmailAPP.
            if("Schedule".equals(send_status)){
                AlertDialogCustom.showConfirmationDialog(this,"Are you sure ???", "Are you sure you want to cancel schedule email ?", getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        cancelSchedule();
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                    }
                });

            }else{
                if (myPreference.getBooleanData("ISEMPTY")) {
                    // Every extra comes from fields set by the last load; before the first
                    // response arrives they are null.
                    Intent intent1 = new Intent(this, EmailComposeActivity.class);
                    intent1.putExtra("record_id", record_id);
                    intent1.putExtra("name", subject);
                    intent1.putExtra("Type", "EDIT_RECORD");
                    intent1.putExtra("to_email", EmailTo);
                    intent1.putExtra("from_email", EmailFrom);
                    intent1.putExtra("email_tag", EmailTag);
                    intent1.putExtra("module_name", related_module_name);
                    intent1.putExtra("parent_id", related_record_id);
                    intent1.putExtra("field_text", related_name);
                    intent1.putExtra("compose_type", compose_type);
                    intent1.putExtra("mass_ids", mass_ids);
                    startActivity(intent1);
                } else {
                    Utils.SendMailUsingGmailAPP(this, EmailTo, "", "", subject, description);
                }

            }

        });

        // Builds the recipient dialog from arrayListRelateRecipient as it stood after the last
        // load. Any key a recipient map lacks defaults to "".
        to_visible.setOnClickListener(v -> {
            ArrayList<HashMap<String, String>> dataList = new ArrayList<>();

            for (int i = 0; i < arrayListRelateRecipient.size(); i++) {
                HashMap<String, String> hashMap = arrayListRelateRecipient.get(i);
                String email_date="",to_email="",opened="",clicked="",unsubscribed="",deliver_status="",mark_as_spam="",last_event_date="",last_event_status="";
                if(hashMap.containsKey("email_date"))email_date=hashMap.get("email_date");
                if(hashMap.containsKey("to_email")) to_email=hashMap.get("to_email");
                if(hashMap.containsKey("opened")) opened=hashMap.get("opened");
                if(hashMap.containsKey("clicked")) clicked=hashMap.get("clicked");
                if(hashMap.containsKey("unsubscribed")) unsubscribed=hashMap.get("unsubscribed");
                if(hashMap.containsKey("deliver_status")) deliver_status=hashMap.get("deliver_status");
                if(hashMap.containsKey("mark_as_spam")) mark_as_spam=hashMap.get("mark_as_spam");
                if(hashMap.containsKey("last_event_status")) last_event_status=hashMap.get("last_event_status");
                if(hashMap.containsKey("last_event_date")) last_event_date=hashMap.get("last_event_date");

                HashMap<String, String> listElementsArrayList = new HashMap<>();
                listElementsArrayList.put("to_email", to_email);
                listElementsArrayList.put("opened", opened);
                listElementsArrayList.put("clicked", clicked);
                listElementsArrayList.put("unsubscribed", unsubscribed);
                listElementsArrayList.put("mark_as_spam", mark_as_spam);
                // When last_event_status is "", the subtitle is deliver_status followed by the
                // formatted email_date in parentheses. Any other value, including null, uses
                // last_event_status with last_event_date instead.
                if(last_event_status!=null && last_event_status.isEmpty()){
                    listElementsArrayList.put("sub_title", deliver_status +" (" + Utility.getDateTime(this, email_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "") + ")" );
                }else{
                    listElementsArrayList.put("sub_title", last_event_status +" (" + Utility.getDateTime(this, last_event_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "") + ")" );
                }


                // The image value is a drawable id written as a decimal string, which
                // SimpleAdapter parses as a resource id for an ImageView. Only opened equal to "1"
                // gives the read icon; anything else, including "", gives the unread one.
                if ("1".equals(opened))
                    listElementsArrayList.put("image", Integer.toString(R.drawable.emailread));
                else
                    listElementsArrayList.put("image", Integer.toString(R.drawable.emailnotread));
                dataList.add(listElementsArrayList);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View subView = inflater.inflate(R.layout.opportunity_call, null);
            ListView number_list = subView.findViewById(R.id.number_list);
            TextView empty = subView.findViewById(R.id.txtEmpty);

            // Keys and view ids pair up by position: image goes to flag, to_email to headerView,
            // and sub_title to subHeader.
            String[] header = {"image", "to_email", "sub_title"};
            int[] hid = {R.id.flag, R.id.headerView, R.id.subHeader};
            SimpleAdapter adapter = new SimpleAdapter(this, dataList, R.layout.email_recipients_list_row, header, hid);
            number_list.setAdapter(adapter);

            // With no recipients, the dialog shows the "No Data Found" text in place of the list.
            if(dataList.size()==0){
                empty.setVisibility(View.VISIBLE);
                empty.setText("No Data Found");
                number_list.setEmptyView(empty);
            } else {
                empty.setVisibility(View.GONE);
            }

            AlertDialog.Builder myDialog = new AlertDialog.Builder(EmailDetailActivity.this);
            myDialog.setTitle("Recipients");
            myDialog.setIcon(R.mipmap.ic_launcher);
            myDialog.setView(subView);

            // The cancel button does nothing beyond closing the dialog.
            myDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });
            myDialog.show();

        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The state is matched by its enum name. Collapsing restores the module title
                // computed the same way as in the toolbar setup above.
                if (newState.toString().equals("COLLAPSED")) {
                    tv.setText("Swipe up");
                    mToolbar.setTitle(DBDynamicForm.getInstance(getApplicationContext()).getModuleName(module_name, "module_name", "module_singular")+" Details");
                } else if (newState.toString().equals("EXPANDED")) {
                    tv.setText("Swipe down");
                    // Only the first expansion closes any open custom dialog and loads the
                    // related-record counts; setting x to 1 keeps later expansions from loading
                    // them again.
                    if (x == 0) {
                        if (!isDestroyed())
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        get_relationship_count();
                        x = 1;
                    }
                    // The toolbar takes the email subject as its title only when the subject view
                    // holds text; otherwise it keeps its previous title.
                    if (!emailSubject.getText().equals("") && emailSubject.getText()!=null)
                        mToolbar.setTitle(emailSubject.getText());
                }
            }
        });

        // Tapping the faded area behind the panel collapses it.
        mLayout.setFadeOnClickListener(v -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        // shimmer is still null on this first call, so this starts the shimmer on the swipe hint.
        toggleAnimation();

        // Opens the related list of notes for this record. The icon is visible only when the last
        // load returned at least one note.
        tv_attachment_icon.setOnClickListener(v -> {
            Intent subPanelIntent = new Intent(EmailDetailActivity.this, DynamicRelateRecordListActivity.class);
            subPanelIntent.putExtra("title", "Attachments");
            subPanelIntent.putExtra("relate_module", "Note");
            subPanelIntent.putExtra("relationship_name", "notes");
            subPanelIntent.putExtra("link_field_name", "Email_notes");
            subPanelIntent.putExtra("parent_type", module_name);
            subPanelIntent.putExtra("parent_id", record_id);
            startActivity(subPanelIntent);
        });

        // The popup is anchored to the options icon, and Utils.setForceShowIcon makes its items
        // show their icons.
        popup= new PopupMenu(this,optionView_ic);
        popup.getMenuInflater().inflate(R.menu.email_popup_menu,popup.getMenu());
        Utils.setForceShowIcon(popup);
        // One map is shared by all four reply paths. Type is overwritten on each tap, and
        // module_name and record_id stay fixed from the intent. The name built here uses the
        // subject before the record has loaded, which callComposeActivity then replaces.
        HashMap<String, String> hashMap_Replay=new HashMap<>();
        hashMap_Replay.put("name","Re: "+subject);
        hashMap_Replay.put("module_name",module_name);
        hashMap_Replay.put("record_id",record_id);
        hashMap_Replay.put("compose_type",compose_type);
        hashMap_Replay.put("mass_ids",mass_ids);

        botomreplay.setOnClickListener(v -> {
            hashMap_Replay.put("Type","Reply");
            callComposeActivity(hashMap_Replay);
        });

        bottomreplyall.setOnClickListener(v -> {
            hashMap_Replay.put("Type","Reply All");
            callComposeActivity(hashMap_Replay);
        });

        bottomforward.setOnClickListener(v -> {
            hashMap_Replay.put("Type","Forward");
            callComposeActivity(hashMap_Replay);
        });

            // The item listener is installed again each time the menu opens. It matches the item's
            // text exactly against "Reply", "Reply All" and "Forward"; any other text does
            // nothing, and it returns false in every case.
            optionView_ic.setOnClickListener(v -> {
                popup.setOnMenuItemClickListener(item -> {
                    String replayType=item.toString();
                    switch(replayType){
                        case "Reply":
                            hashMap_Replay.put("Type","Reply");
                            callComposeActivity(hashMap_Replay);
                            break;
                        case "Reply All":
                            hashMap_Replay.put("Type","Reply All");
                            callComposeActivity(hashMap_Replay);
                            break;
                        case "Forward":
                            hashMap_Replay.put("Type","Forward");
                            callComposeActivity(hashMap_Replay);
                            break;
                    }
                    return false;
                });
                popup.show();
            });

    }

    /**
     * String.valueOf turns a missing or null map entry into the text "null", so every extra is a
     * non-null string. For example, a map with no Type key sends Type "null".
     */
    private void callComposeActivity(HashMap<String, String> hashMap)
    {
        // The map was built before the record loaded: take the loaded values.
        hashMap.put("name","Re: "+subject);
        hashMap.put("compose_type",compose_type);
        hashMap.put("mass_ids",mass_ids);
        Intent intent = new Intent(EmailDetailActivity.this, EmailComposeActivity.class);
        intent.putExtra("name",String.valueOf(hashMap.get("name")));
        intent.putExtra("module_name",String.valueOf(hashMap.get("module_name")));
        intent.putExtra("record_id",String.valueOf(hashMap.get("record_id")));
        intent.putExtra("compose_type",String.valueOf(hashMap.get("compose_type")));
        intent.putExtra("mass_ids",String.valueOf(hashMap.get("mass_ids")));
        intent.putExtra("Type",String.valueOf(hashMap.get("Type")));
        startActivity(intent);
    }

    /**
     * A schedule can be cancelled only when it is more than 300000 ms (5 × 60 × 1000) away. For
     * example, at 10:00:00 a send at 10:05:00 is exactly at the limit and is refused, while one at
     * 10:05:01 goes through. A temp_schedule_time of 0 is always refused.
     */
    final void cancelSchedule(){
        Calendar now = Calendar.getInstance();
        if(temp_schedule_time  <=  now.getTimeInMillis()+(300000)){
            Utils.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.warning), "You can only cancel scheduled email before 5 minute", "MESSAGE_WARNING_TYPE");
        }else{
            if (!isDestroyed())
                AlertDialogCustom.showProgressDialog(EmailDetailActivity.this, "Cancelling Schedule Mail ...");
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("mail_type", "Cancel Schedule");
            param.put("user_id", user_id);
            param.put("cancel_schedule_id", record_id);
            param.put("from_latitude", "1");

            // The progress dialog shown above is closed on every outcome of this request,
            // including errors.
            sendEmailAPI.get_sendEmailAPI(url,param, new SendEmailAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                    Utils.ErrorHandling(EmailDetailActivity.this,message);
                }

                @Override
                public void onResponse(String response) {
                    // The cache is cleared on every response before it is parsed, whether or not
                    // the cancellation succeeded.
                    Background.deleteCache(EmailDetailActivity.this);
                    JSONObject jsonObj;
                    if (response != null && !response.isEmpty()) {
                        try {
                            jsonObj = new JSONObject(response);
                            // status must be the JSON number 200. get returns an Integer for it,
                            // so a string "200" would fail this equality test and fall to the
                            // error alert.
                            if (jsonObj.get("status").equals(200)) {
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                // A non-empty error_message is shown as a warning even though
                                // status is 200.
                                if (jsonObj.has("error_message") && !jsonObj.getString("error_message").isEmpty())
                                    Utils.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.warning), jsonObj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                else {
                                    //Stuff to do if success
                                    if(jsonObj.getString("mail_status").equals("Schedule Cancelled") && record_id.equals(jsonObj.getString("record_id"))) {
                                        // Success needs both the "Schedule Cancelled" status and
                                        // the same record_id echoed back. The record is then
                                        // reloaded so the new status and buttons appear.
                                        ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.cancel_email_schedule);
                                        getRecordDetails();
                                    } else {
                                        Utils.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.warning), getResources().getString(R.string.generic_error), "MESSAGE_WARNING_TYPE");
                                    }
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                Utils.showAlertDialog(EmailDetailActivity.this, String.valueOf(jsonObj.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            Utils.showAlertDialog(EmailDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        Utils.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            });
        }
    }

    private void getRecordDetails() {

        // These are the only fields requested. getRecordDetailsSetView treats any of them absent
        // from the response as "".
        select_fields = new ArrayList<>();
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("description");
        select_fields.add("from_email");
        select_fields.add("to_email");
        select_fields.add("cc");
        select_fields.add("bcc");
        select_fields.add("tag_emails");
        select_fields.add("email_date");
        select_fields.add("send_status");
        select_fields.add("schedule_time");
        select_fields.add("notify_me_on_open");
        select_fields.add("last_status");
        select_fields.add("notify_me_if_not_open");
        select_fields.add("remind_me_no_of_days");
        select_fields.add("link_module");
        select_fields.add("link_id");
        select_fields.add("mass_id");
        select_fields.add("related_name");
        select_fields.add("compose_type");

        // This progress dialog is closed by each error path or at the end of
        // getRecordDetailsSetView.
        AlertDialogCustom.showProgressDialog(EmailDetailActivity.this, getString(R.string.please_wait));

        recordPending = true;
        getEntry.get_entry(Session, url, module_name, record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                recordPending = false;
                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                Utils.ErrorHandling(EmailDetailActivity.this,message);
            }

            @Override
            public void onResponse(String response) {
                recordPending = false;
                JSONObject jsonObj, response_object;

                if (response != null && !response.isEmpty()) {
                    try {
                        jsonObj = new JSONObject(response);

                        if (jsonObj.get("status").equals(200)) {

                            // The mere presence of error_message, even if empty, counts as
                            // failure. After OK, the screen finishes only when the message
                            // contains the not-authorized text.
                            if (jsonObj.has("error_message")) {
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                String error_message = jsonObj.getString("error_message");
                                AlertDialogCustom.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.warning), jsonObj.getString("error_message"), EmailDetailActivity.this.getResources().getString(R.string.ok), "MESSAGE_WARNING_TYPE", false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                                    @Override
                                    public void positiveClickListener() {
                                        if (error_message.contains(getString(R.string.not_authorized)))
                                            EmailDetailActivity.this.finish();
                                    }
                                });

                            } else {
                                // The lists are replaced before parsing so that data from an
                                // earlier load never mixes with this one.
                                arrayListAccounts = new ArrayList<>();
                                arrayListRelateNotes = new ArrayList<>();
                                arrayListRelateRecipient = new ArrayList<>();
                                arrayListRelateEvent = new ArrayList<>();

                                response_object = jsonObj.getJSONObject("entry_list");

                                HashMap<String, String> listElementsArrayList = new HashMap<>();
                                // id and module_name are read first; getString throws if either is
                                // missing, and the outer catch then shows the catch_error alert.
                                listElementsArrayList.put("id", response_object.getString("id"));
                                listElementsArrayList.put("module_name", response_object.getString("module_name"));
                                JSONObject fieldsObject;


                                // Each field maps to an object whose entries are plain values. For
                                // example, {"name":{"name":"name","value":"Hi"}} first stores name
                                // as an empty placeholder and then overwrites it with "Hi". Key
                                // order does not matter: "value" always wins, and the placeholder
                                // is written only if the key is still absent.
                                if (response_object.getJSONObject("name_value_list").length() > 0) {
                                    fieldsObject = new JSONObject(response_object.getString("name_value_list"));
                                    for (Iterator<String> iter = fieldsObject.keys(); iter.hasNext(); ) {
                                        String key = iter.next();
                                        try {

                                            JSONObject fieldData = new JSONObject(fieldsObject.getString(key));

                                            for (Iterator<String> data = fieldData.keys(); data.hasNext(); ) {
                                                String field_value = data.next();

                                                try {
                                                    // This parse is only a test. Entries whose text
                                                    // parses as a JSON object are skipped, and plain
                                                    // values are handled in the catch.
                                                    JSONObject json = new JSONObject(fieldData.getString(field_value));
                                                } catch (Exception e) {

                                                    if (field_value.equals("value")) {
                                                        listElementsArrayList.put(key, fieldData.getString(field_value));
                                                    } else if (!listElementsArrayList.containsKey(key)) {
                                                        listElementsArrayList.put(key, "");
                                                    }
                                                    // Boolean.parseBoolean gives true only for "true" in
                                                    // any letter case. A true value sets the filled
                                                    // star; false leaves the icon as it was.
                                                    if (key.equals("isfavorite")) {
                                                        favorite = Boolean.parseBoolean(fieldData.getString(field_value));
                                                        if (favorite)
                                                            iconFavorite.setText(R.string.faw_star);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The map is added only when name_value_list has entries, so
                                    // arrayListAccounts ends up with zero or one map.
                                    arrayListAccounts.add(listElementsArrayList);
                                }
                                //for relationships

                                JSONArray relationship_list = response_object.getJSONArray("relationship_list");
                                // A missing relationship_list makes getJSONArray throw, which ends
                                // in the catch_error alert.
                                int relationship_list_length = relationship_list.length();

                                for (int i = 0; i < relationship_list_length; i++) {

                                    JSONObject relationshipList = relationship_list.getJSONObject(i);

                                    // Only three relationship names are recognised: notes,
                                    // email_recipients and email_events. Any other relationship is
                                    // ignored, and each record of a recognised one is flattened in
                                    // the same way as the main fields.
                                    if (relationshipList.get("name").equals("notes")) {
                                        JSONArray relationRecord = relationshipList.getJSONArray("records");
                                        for (int j = 0; j < relationRecord.length(); j++) {
                                            HashMap<String, String> listElementsArrayList1 = new HashMap<>();
                                            JSONObject relationshipRecord = relationRecord.getJSONObject(j);
                                            for (Iterator<String> iter = relationshipRecord.keys(); iter.hasNext(); ) {
                                                String key = iter.next();
                                                try {
                                                    JSONObject fieldData = new JSONObject(relationshipRecord.getString(key));
                                                    for (Iterator<String> data = fieldData.keys(); data.hasNext(); ) {
                                                        String field_value = data.next();
                                                        try {
                                                            JSONObject json = new JSONObject(fieldData.getString(field_value));
                                                        } catch (Exception e) {

                                                            if (field_value.equals("value")) {
                                                                listElementsArrayList1.put(key, fieldData.getString(field_value));
                                                            } else if (!listElementsArrayList1.containsKey(key)) {
                                                                listElementsArrayList1.put(key, "");
                                                            }

                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // "from" is set to "draft" after the fields are
                                            // copied, so it replaces any field of the same name in
                                            // the note.
                                            listElementsArrayList1.put("from", "draft");
                                            arrayListRelateNotes.add(listElementsArrayList1);
                                        }
                                    } else if (relationshipList.get("name").equals("email_recipients")) {
                                        JSONArray relationRecord = relationshipList.getJSONArray("records");
                                        for (int j = 0; j < relationRecord.length(); j++) {
                                            HashMap<String, String> listElementsArrayList1 = new HashMap<>();
                                            JSONObject relationshipRecord = relationRecord.getJSONObject(j);
                                            for (Iterator<String> iter = relationshipRecord.keys(); iter.hasNext(); ) {
                                                String key = iter.next();
                                                try {
                                                    JSONObject fieldData = new JSONObject(relationshipRecord.getString(key));
                                                    for (Iterator<String> data = fieldData.keys(); data.hasNext(); ) {
                                                        String field_value = data.next();
                                                        try {
                                                            JSONObject json = new JSONObject(fieldData.getString(field_value));
                                                        } catch (Exception e) {

                                                            if (field_value.equals("value")) {
                                                                listElementsArrayList1.put(key, fieldData.getString(field_value));
                                                            } else if (!listElementsArrayList1.containsKey(key)) {
                                                                listElementsArrayList1.put(key, "");
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            arrayListRelateRecipient.add(listElementsArrayList1);
                                        }
                                    } else if (relationshipList.get("name").equals("email_events")) {
                                        JSONArray relationRecord = relationshipList.getJSONArray("records");
                                        for (int j = 0; j < relationRecord.length(); j++) {
                                            HashMap<String, String> listElementsArrayList2 = new HashMap<>();
                                            JSONObject relationshipRecord = relationRecord.getJSONObject(j);
                                            for (Iterator<String> iter = relationshipRecord.keys(); iter.hasNext(); ) {
                                                String key = iter.next();
                                                try {
                                                    JSONObject fieldData = new JSONObject(relationshipRecord.getString(key));
                                                    for (Iterator<String> data = fieldData.keys(); data.hasNext(); ) {
                                                        String field_value = data.next();
                                                        try {
                                                            JSONObject json = new JSONObject(fieldData.getString(field_value));
                                                        } catch (Exception e) {
                                                            if (field_value.equals("value")) {
                                                                listElementsArrayList2.put(key, fieldData.getString(field_value));
                                                            } else if (!listElementsArrayList2.containsKey(key)) {
                                                                listElementsArrayList2.put(key, "");
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            arrayListRelateEvent.add(listElementsArrayList2);
                                        }
                                    }
                                }

                                // The attachment icon is shown only when this load returned notes,
                                // and it is hidden again on a refresh that returns none.
                                if(arrayListRelateNotes != null && arrayListRelateNotes.size() > 0) {
                                    tv_attachment_icon.setVisibility(View.VISIBLE);
                                } else {
                                    tv_attachment_icon.setVisibility(View.GONE);
                                }

                                // The UI is filled only on this success path; every other path
                                // closes the progress dialog itself.
                                getRecordDetailsSetView(arrayListAccounts);
                            }

                        } else {
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            Utils.showAlertDialog(EmailDetailActivity.this, String.valueOf(jsonObj.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        Utils.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                    Utils.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Runs once for each map in the list. With an empty list, which happens when name_value_list
     * was empty, no view or field is updated.
     */
    private void getRecordDetailsSetView(ArrayList<HashMap<String, String>> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {

            HashMap<String, String> hashMap = arrayList.get(i);

            // cc and bcc default to "" and feed only this pass; the other values are stored in
            // fields for later click handlers.
            String cc = "";
            String bcc = "";
            String email_date= "";

            if (hashMap.containsKey("name")) {
                subject = hashMap.get("name");
            } else {
                subject = "";
            }
            if (hashMap.containsKey("description")) {
                description =hashMap.get("description");
            } else {
                description = "";
            }
            if (hashMap.containsKey("from_email")) {
                EmailFrom = hashMap.get("from_email");
            } else {
                EmailFrom = "";
            }
            if (hashMap.containsKey("to_email")) {
                EmailTo = hashMap.get("to_email");
            } else {
                EmailTo = "";
            }
            if (hashMap.containsKey("cc")) {
                cc =hashMap.get("cc");
            }
            if (hashMap.containsKey("bcc")) {
                bcc =hashMap.get("bcc");
            }
            if (hashMap.containsKey("email_date")) {
                email_date = hashMap.get("email_date");
            } else {
                email_date = "";
            }
            if (hashMap.containsKey("tag_emails")) {
                EmailTag = hashMap.get("tag_emails");
            } else {
                EmailTag = "";
            }
            if (hashMap.containsKey("send_status")) {
                send_status= hashMap.get("send_status");
            } else {
                send_status="";
            }
            if (hashMap.containsKey("related_name")) {
                related_name = hashMap.get("related_name");
            } else {
                related_name = "";
            }
            if (hashMap.containsKey("link_module")) {
                related_module_name = hashMap.get("link_module");
            } else {
                related_module_name = "";
            }
            if (hashMap.containsKey("link_id")) {
                related_record_id = hashMap.get("link_id");
            } else {
                related_record_id = "";
            }
            if (hashMap.containsKey("compose_type")) {
                compose_type = hashMap.get("compose_type");
            } else {
                compose_type = "";
            }
            if (hashMap.containsKey("mass_id")) {
                mass_ids = hashMap.get("mass_id");
            } else {
                mass_ids = "";
            }

            // A switch on a null String throws NullPointerException, so a null compose_type is
            // turned into "" before the switch below.
            if(compose_type==null)compose_type="";

            // With no CC, the popup's second item and the bottom reply-all button are hidden.
            // Nothing in this activity shows them again, so a later refresh keeps them hidden.
            if (cc.equals("")) {
                popup.getMenu().getItem(1).setVisible(false);
                bottomreplyall.setVisibility(View.GONE);
            }

            final TextView subHeader = findViewById(R.id.subHeader);
            final TextView headerView = findViewById(R.id.headerView);
            final TextView headerInitials = findViewById(R.id.txt_Initials);
            final ImageView imageChange = findViewById(R.id.spinner_image);
            final TableLayout hideData = findViewById(R.id.tab_from_bcc_cc_to);
            final TableRow hideBCCData = findViewById(R.id.rl_bcc);
            final TableRow hideCCData = findViewById(R.id.rl_cc);

            subHeader.setTextIsSelectable(true);
            headerView.setTextIsSelectable(true);

            // "Tag" shows the tag row and puts the tags in the subheader. "Mass" shows a count of
            // the mass ids, for example "a,b,c" gives 3 and "" gives 1 because splitting an empty
            // string yields one element. "Normal" and any unknown type show the recipients' local
            // parts.
            switch(compose_type){
                case "Tag":
                    rel_tag.setVisibility(View.VISIBLE);
                    rel_to.setVisibility(View.GONE);
                    subHeader.setText(EmailTag);
                    popup.getMenu().getItem(1).setVisible(false);
                    break;
                case "Mass":
                    rel_tag.setVisibility(View.GONE);
                    rel_to.setVisibility(View.GONE);
                    subHeader.setText(getString(R.string.record_selected, mass_ids.split(",").length));
                    break;
                case "Normal":
                default:
                    rel_tag.setVisibility(View.GONE);
                    rel_to.setVisibility(View.VISIBLE);
                   subHeader.setText(TextUtils.join(", ", GetSettingDataOnList(EmailTo, "@")));
            }

            txt_compose_type.setText(compose_type);

            try {
                // If Utils.ApplyMaskingIfConfigured throws, the sender address is shown unmasked.
                String Mask_str= Utils.ApplyMaskingIfConfigured(this,EmailFrom.trim().length(), EmailFrom , "MASK_EMAIL_ADDRESS");
                txtemailFrom.setText(Mask_str);
            }catch (Exception e){
                e.printStackTrace();
                txtemailFrom.setText(EmailFrom);
            }

            txtemailFrom.setTextIsSelectable(true);

            // The chevron toggles the recipient table, turning to 180 degrees when the table is
            // hidden and back to 0 when it is shown.
            imageChange.setOnClickListener(v -> {
                if(hideData.getVisibility()==View.VISIBLE){
                    imageChange.animate().rotation(180).start();
                    hideData.setVisibility(View.GONE);
                }else{
                    imageChange.animate().rotation(0).start();
                    hideData.setVisibility(View.VISIBLE);
                }
            });

            // The header shows the logged-in user's first and last name from preferences, not the
            // sender, and the initials badge is coloured from that name.
            String user = myPreference.getData("LOGIN_FNAME")+" "+myPreference.getData("LOGIN_LNAME");
            headerView.setText(user);
            Utils.SetBackgroundColorOnInitials(this,headerInitials,user,false);

            // Collapsed, the To field shows at most two addresses plus a link to expand it.
            SetIDWithViewMoreAndViewLess(txtemailTo, EmailTo, false);

            // The CC row appears only when cc is non-empty and bcc is non-null.
            if (bcc!=null && !cc.isEmpty()) {
                hideCCData.setVisibility(View.VISIBLE);
                SetIDWithViewMoreAndViewLess(txtemailCC, cc, false);
            } else {
                hideCCData.setVisibility(View.GONE);
            }
            if (bcc!=null && !bcc.isEmpty()) {
                hideBCCData.setVisibility(View.VISIBLE);
                SetIDWithViewMoreAndViewLess(txtemailBCC,bcc, false);
            } else {
                hideBCCData.setVisibility(View.GONE);
            }

            // This runs after the compose-type switch, so the tag row's final visibility depends
            // only on whether EmailTag is non-empty.
            if (EmailTag!=null && !EmailTag.isEmpty()) {
                rel_tag.setVisibility(View.VISIBLE);
                txtemailTag.setText(EmailTag);
            }else {
                rel_tag.setVisibility(View.GONE);
            }
            // The stored values are in UTC, so they are parsed in UTC. If parsing fails,
            // ParseException is caught and the relative timestamp falls back to 0.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            long time = 0;
            Date date;
            try {
                // Scheduled mail uses schedule_time and also stores it for cancelSchedule; all
                // other statuses use email_date.
                if(send_status.equals("Schedule")){
                    date= dateFormat.parse(hashMap.get("schedule_time"));
                    if (date != null)
                        temp_schedule_time = date.getTime();
                }else{
                    date= dateFormat.parse(hashMap.get("email_date"));
                }
                if (date != null)
                    time = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvTimestamp.setReferenceTime(time);

            // "Sent" and any unrecognised status are handled alike: the recipients link, reply bar
            // and "sent" label are shown. Draft and the two Not Sent spellings turn the toolbar
            // button into a send button, "Schedule" turns it into a cancel-schedule button, and
            // "Queue" hides it and shows "Mass" as the subject.
            switch (send_status){
                case "Sent":
                        to_visible.setVisibility(View.VISIBLE);
                        emailSubject.setText(FromHtml.getText(subject));
                        optionView_ic.setVisibility(View.VISIBLE);
                        txtemailStatus.setText(R.string.sent);
                        bottomaction.setVisibility(View.VISIBLE);
                    break;
                    case "Draft":
                    case "Not Sent":
                    case "Not_Sent":
                        to_visible.setVisibility(View.GONE);
                        btn_edit.setVisibility(View.VISIBLE);
                        btn_edit.setBackground(new IconicsDrawable(this)
                                .icon(CommunityMaterial.Icon.cmd_send)
                                .sizeDp(20)
                                .colorRes(R.color.white));
                        btn_edit.setText(R.string.send_email);
                        btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
                        btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);
                        // Both "Not_Sent" and "Not Sent" display as "Not sent", while "Draft" is
                        // shown as it is.
                        String not_sent = (send_status.equals("Not_Sent") || send_status.equals("Not Sent")) ? "Not sent" : send_status;
                        emailSubject.setText(FromHtml.getText(subject));
                        txtemailStatus.setText(not_sent);
                        bottomaction.setVisibility(View.GONE);
                        break;
                    case "Schedule":
                        btn_edit.setVisibility(View.VISIBLE);
                        to_visible.setVisibility(View.GONE);
                        btn_edit.setBackground(new IconicsDrawable(this)
                                .icon(FontAwesome.Icon.faw_calendar_times_o)
                                .sizeDp(20)
                                .colorRes(R.color.white));
                        btn_edit.getLayoutParams().height = Utility.convertDpToPixel(20);
                        btn_edit.getLayoutParams().width = Utility.convertDpToPixel(20);
                        btn_edit.setText(R.string.cancel_schedule);
                        txtemailStatus.setText(R.string.schedule);
                        emailSubject.setText(FromHtml.getText(subject));
                        bottomaction.setVisibility(View.GONE);
                        break;
                    case "Queue":
                        btn_edit.setVisibility(View.GONE);
                        to_visible.setVisibility(View.GONE);
                        txtemailStatus.setText(send_status);
                        emailSubject.setText("Mass");
                        optionView_ic.setVisibility(View.INVISIBLE);
                        bottomaction.setVisibility(View.GONE);
                        break;
                    default:
                        to_visible.setVisibility(View.VISIBLE);
                        emailSubject.setText(FromHtml.getText(subject));
                        txtemailStatus.setText(R.string.sent);
                        bottomaction.setVisibility(View.VISIBLE);
                        break;
                }

            // Colours are chosen separately. "Received" and "Sending" get their own colours here
            // even though the switch above gives them the default handling.
            switch (send_status){
                case "Draft":
                    statusBG.setBackgroundColor(getResources().getColor(R.color.DraftBG));
                    txtemailStatus.setTextColor(getResources().getColor(R.color.Draft));
                    break;
                case "Not_Sent":
                case "Not Sent":
                    statusBG.setBackgroundColor(getResources().getColor(R.color.Not_SentBG));
                    txtemailStatus.setTextColor(getResources().getColor(R.color.Not_Sent));
                    break;
                case "Sent":
                    statusBG.setBackgroundColor(getResources().getColor(R.color.SentBG));
                    txtemailStatus.setTextColor(getResources().getColor(R.color.Sent));
                    break;
                case "Received":
                    statusBG.setBackgroundColor(getResources().getColor(R.color.ReceivedBG));
                    txtemailStatus.setTextColor(getResources().getColor(R.color.Received));
                    break;
                case "Queue":
                    statusBG.setBackgroundColor(getResources().getColor(R.color.QueueBG));
                    txtemailStatus.setTextColor(getResources().getColor(R.color.Queue));
                    break;
                case "Sending":
                    statusBG.setBackgroundColor(getResources().getColor(R.color.SendingBG));
                    txtemailStatus.setTextColor(getResources().getColor(R.color.Sending));
                    break;
                case "Schedule":
                    statusBG.setBackgroundColor(getResources().getColor(R.color.ScheduleBG));
                    txtemailStatus.setTextColor(getResources().getColor(R.color.Schedule));
                    break;
                default:
                    statusBG.setBackgroundColor(getResources().getColor(R.color.DefaultBG));
                    txtemailStatus.setTextColor(Color.WHITE);
                    break;
                }

            try {
                WebSettings webSettings = wv_body.getSettings();
                String mimeType = "text/html; charset=utf-8", encoding = "base64";
                // description is never null here because it defaults to "". Base64 keeps
                // characters such as '#' and '%' in the HTML from being read as URL syntax by
                // loadData, and NO_PADDING leaves off the trailing '=' characters.
                String encodedBody = Base64.encodeToString(description.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setDomStorageEnabled(true);
                // JavaScript and zoom are off, so the body renders as static, fixed-scale HTML.
                webSettings.setJavaScriptEnabled(false);
                webSettings.setSupportZoom(false);
                webSettings.setAllowContentAccess(true);
                webSettings.setBuiltInZoomControls(false);
                wv_body.loadData(encodedBody,mimeType, encoding);
                wv_body.setSelected(true);
                // Every navigation from the body is handed to an outside app through ACTION_VIEW,
                // and returning true keeps the WebView on the mail body. If no app can handle the
                // link, the tap is ignored.
                wv_body.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Check if the page loaded is the Blank Page to avoid Inappropriate URL
                        if ("about:blank".equals(url)) {
                            if (!EmailDetailActivity.this.isDestroyed())
                                ToastMsgCustom.ShowWarningMsg(EmailDetailActivity.this,getString(R.string.inappropriate_url));
                            // Clear the WebView history and cache, then load the original data again
                            view.clearHistory();
                            view.clearCache(true);
                            view.loadData(encodedBody, mimeType, encoding);
                        }
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
            // The full date always uses email_date, even for scheduled mail, formatted with the
            // same Utility.getDateTime arguments as the recipient list.
            txtemailFullDate.setText(Utility.getDateTime(this, email_date, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", ""));

            // This closes the progress dialog opened by getRecordDetails.
            if (!isDestroyed())
                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
        }
    }

    /**
     * Fills a TextView with comma-separated addresses. When collapsed, it shows at most limit
     * entries and then a link. For example, "a@x, b@y, c@z, d@w" shows a and b followed by
     * tag_readMore_text formatted with 2. Tapping the link rebuilds the text with all four entries
     * and a read-less link that collapses it again.
     */
    private void SetIDWithViewMoreAndViewLess(final TextView emailFROM, String Email, final boolean showMore) {
        SpannableStringBuilder str1;
        SpannableStringBuilder str = new SpannableStringBuilder();
        int limit = 2;
        // Splitting "" yields one empty entry, so an empty address string shows a single blank
        // item and no link.
        int sizes = GetSettingDataOnList(Email,"\\s*,\\s*").size();
        int shown = sizes;
        if (!showMore && sizes > limit)
            shown = limit;

        for (int i = 0; i < shown; i++) {
            // Entries are joined by " , " and a line break, so each address after the first starts
            // on a new line.
            if(i!=0)
                str.append(" , \n");
            String Str = GetSettingDataOnList(Email,"\\s*,\\s*").get(i);
            try {
                // Each entry is masked through Utils.ApplyMaskingIfConfigured, and the raw entry
                // is appended if that throws.
                String Mask_str= Utils.ApplyMaskingIfConfigured(this,Str.length(), Str.trim() , "MASK_EMAIL_ADDRESS");
                str.append(Mask_str);
            }catch (Exception e){
                e.printStackTrace();
                str.append(Str);
            }

            }
        str1 = new SpannableStringBuilder(str);
        // Two spaces separate the last address from the link text.
        str1.append("  ");
        if (!showMore) {
            if (sizes > limit) {
                String readMore = getString(R.string.tag_readMore_text, (sizes - limit));
                str1.append(readMore);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        SetIDWithViewMoreAndViewLess(emailFROM, Email, true);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ContextCompat.getColor(EmailDetailActivity.this,myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    }
                };
                // The span covers the read-more text plus one character before it. For example,
                // with a 10-character link the span covers the last 11 characters, which include
                // one of the two separating spaces.
                str1.setSpan(clickableSpan, (str1.length() - (readMore.length() + 1)), str1.length(), 0);
            }
        } else {
            if (sizes > limit) {
                str1.append(getString(R.string.read_less));
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        SetIDWithViewMoreAndViewLess(emailFROM, Email, false);
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ContextCompat.getColor(EmailDetailActivity.this,myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    }
                };
                // The read-less span covers a fixed ten characters counted back from the end of
                // the text.
                str1.setSpan(clickableSpan, (str1.length() - 10), str1.length(), 0);
                }
            }
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        emailFROM.setMovementMethod(LinkMovementMethod.getInstance());
        emailFROM.setText(str1, TextView.BufferType.SPANNABLE);
    }

    /**
     * With "@" as the separator, comma-separated input becomes a list of the parts before each
     * "@", trimmed, while input with no comma becomes a single masked entry. Any other separator
     * is used as a regex for String.split. An exception, such as null data, is logged and whatever
     * has been collected so far is returned, which is an empty list for null.
     */
    private List<String> GetSettingDataOnList(String data,String splitValue) {
        List<String> tag_email=new ArrayList<>();
        try {
            if (splitValue.equals("@")) {
                if (data.contains(",")) {
                    String[] emailsArr = data.split("\\s*,\\s*");
                    for (String tempEmail : emailsArr)
                        tag_email.add(tempEmail.split(splitValue)[0].trim());
                }else {
                    try {
                        String Mask_str= Utils.ApplyMaskingIfConfigured(this,data.trim().length(), data , "MASK_EMAIL_ADDRESS");
                        tag_email.add(Mask_str);
                    }catch (Exception e){
                        e.printStackTrace();
                        tag_email.add(data);
                    }
                }
            } else {
                tag_email= new ArrayList<>(Arrays.asList(data.split(splitValue)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tag_email;
    }

    /**
     * Loads the related-module panels for this record and shows them in the slide-up list; errors
     * are written into the list's empty view.
     */
    private void get_relationship_count() {
        subPanelRecord.get_subPanel(module_name, record_id, new SubPanel.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                emptyText.setText(message);
                // On an authentication failure, the user is alerted and, only if a login token is
                // stored, the token is removed, a preference flag is reset and LoginActivity is
                // opened with CLEAR_TOP and NEW_TASK.
                if(message.equals(getString(R.string.auth_failed))){
                    Utils.showAlertDialog(EmailDetailActivity.this, "", getString(R.string.authenticated_error), "MESSAGE_WARNING_TYPE");
                    String Token= myPreference.getData("LOGIN_TOKEN");
                    if (Token != null && !Token.isEmpty()) {
                        myPreference.removeSharedPreference("LOGIN_TOKEN");
                        myPreference.saveBooleanData("MainActivity rich first time", false);
                        Intent intent = new Intent(EmailDetailActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObj;
                if (response != null && !response.isEmpty()) {
                    try {
                        List<SubpanelList> subpanelsList = new ArrayList<>();
                        jsonObj = new JSONObject(response);

                        // As elsewhere, status must be the JSON number 200.
                        if (jsonObj.get("status").equals(200)) {
                            if (jsonObj.has("error_message")) {
                                emptyText.setText(jsonObj.getString("error_message"));
                            } else {
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                // Panels are sorted by module_label before being listed.
                                JSONArray jsonArray = Utils.sortJsonArray(jsonObj.getJSONArray("subpanel_layout"), "module_label");
                                int arrayLength = jsonArray.length();
                                if (arrayLength > 0) {
                                    for (int i = 0; i < arrayLength; i++) {
                                        JSONObject subPanelObject = jsonArray.getJSONObject(i);

                                        // Missing keys fall back to these defaults, for example
                                        // "false" for both buttons and "0" for count.
                                        String moduleName ="",module_label="",create_button="false",select_button="false",count= "0",parent_field_name= "",relate_field_name= "",relationship_name= "",related_module= "";
                                        String table_name= "";

                                        if(subPanelObject.has("module_name"))
                                            moduleName = subPanelObject.getString("module_name");

                                        if(subPanelObject.has("table_name"))
                                            table_name = subPanelObject.getString("table_name");

                                        if(subPanelObject.has("module_label"))
                                            module_label = subPanelObject.getString("module_label");

                                        if(subPanelObject.has("create_button"))
                                            create_button = subPanelObject.getString("create_button");

                                        if(subPanelObject.has("select_button"))
                                            select_button = subPanelObject.getString("select_button");

                                        if(subPanelObject.has("count"))
                                            count = subPanelObject.getString("count");

                                        if(subPanelObject.has("parent_field_name"))
                                            parent_field_name = subPanelObject.getString("parent_field_name");

                                        if(subPanelObject.has("relate_field_name"))
                                            relate_field_name = subPanelObject.getString("relate_field_name");

                                        if(subPanelObject.has("relationship_name"))
                                            relationship_name = subPanelObject.getString("relationship_name");

                                        // custom_property is detected by searching the object's
                                        // JSON text, and related_module is read from it only when
                                        // that key is present.
                                        if(subPanelObject.toString().contains("custom_property")) {
                                            JSONObject custom_property_object = subPanelObject.getJSONObject("custom_property");
                                            if(custom_property_object.has("related_module"))
                                                related_module = custom_property_object.getString("related_module");
                                        }

                                        SubpanelList subpanelList = new SubpanelList(record_id, module_name, moduleName, table_name, module_label, create_button, select_button, count, relate_field_name, parent_field_name, relationship_name, related_module, "");
                                        subpanelsList.add(subpanelList);

                                    }
                                } else{
                                    emptyText.setText(R.string.no_result);
                                }
                            }
                            // The adapter is set for any status-200 response, so when
                            // error_message is present the list stays empty and its empty view
                            // shows that message.
                            DynamicSubpanelAdapter adapter = new DynamicSubpanelAdapter(EmailDetailActivity.this, subpanelsList, subject);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyText.setText(getResources().getString(R.string.generic_error));
                            // The error alert is skipped if the activity has already been
                            // destroyed.
                            if (!isDestroyed())
                                Utils.showAlertDialog(EmailDetailActivity.this, "Something went wrong", "Please try again...", "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        emptyText.setText(R.string.catch_error);
                    }
                } else {
                    // An empty response leaves the list empty and shows empty_response as its
                    // text.
                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                    emptyText.setText(R.string.empty_response);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Share, sync and delete use the accent colour, while overflow and refresh are white.
        // Create-duplicate is hidden in this menu.
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);
        MenuItem actionMore = menu.findItem(R.id.sync_email);
        menu.findItem(R.id.share_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share_variant)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(18));
        menu.findItem(R.id.sync_email).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_sync)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(18));
        menu.findItem(R.id.delete_record).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(18))
                .setVisible(true);
        menu.findItem(R.id.action_more).setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_dots_vertical)
                .colorRes(R.color.white)
                .sizeDp(18));
        menu.findItem(R.id.refresh_record).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_refresh)
                .colorRes(R.color.white)
                .sizeDp(18));
        menu.findItem(R.id.create_duplicate).setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_content_copy)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(18))
                .setVisible(false);
        actionMore.setVisible(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Share is handled by Utils.shareLink, and the result then falls through to the super
        // call.
        if (id == R.id.share_record) {
            Utils.getInstance(this).shareLink(module_name, record_id,this);

        }else if (id == R.id.create_duplicate) {
            // Same branching on ISEMPTY as the toolbar edit button. The in-app path sends the
            // subject through FromHtml.getText, and the external path passes no subject.
            if (myPreference.getBooleanData("ISEMPTY")) {
                Intent intent1 = new Intent(this, EmailComposeActivity.class);
                intent1.putExtra("record_id", record_id);
                intent1.putExtra("name", FromHtml.getText(subject));
                intent1.putExtra("Type", "EDIT_RECORD");
                intent1.putExtra("to_email", EmailTo);
                intent1.putExtra("module_name", related_module_name);
                intent1.putExtra("parent_id", related_record_id);
                intent1.putExtra("field_text", related_name);
                intent1.putExtra("compose_type", compose_type);
                intent1.putExtra("mass_ids", mass_ids);
                startActivity(intent1);
            } else {
                Utils.SendMailUsingGmailAPP(this, EmailTo, "", "", "", description);
            }
            return true;
        }else if (id == R.id.sync_email) {
            // A running sync service is stopped and then restarted; one that is not running is
            // simply started. The sync branch then falls through to the super call.
            if (!Utils.isMyServiceRunning(SaveEmail.class, this)) {
                ToastMsgCustom.ShowInfoMsg(this, "Sync Service has been started..");
            }else {
                stopService(new Intent(this, SaveEmail.class));
                ToastMsgCustom.ShowInfoMsg(this, "Sync Service has been started in background..");
            }
            startEmailService();
        }
        else if (id == R.id.refresh_record) {
            // Refresh reloads the record and relationships but not the panel counts, which load
            // only on the first expansion.
            getRecordDetails();
            return true;
        }else if (id == R.id.delete_record) {
            // Deletion happens only after the user confirms; choosing No just closes the dialog.
            AlertDialogCustom.showConfirmationDialog(EmailDetailActivity.this,"Confirmation", "Are you sure you want to delete ? ", getString(R.string.yes), getString(R.string.no), true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    deleteRecord();
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The stored "emailtimestamp" preference is reset to "0" before the SaveEmail service starts.
     */
    private void startEmailService() {
        myPreference.saveData("emailtimestamp", "0");

        // From Android 8.0, starting a service from the background must use
        // startForegroundService, after which the service has to call startForeground within the
        // platform's time limit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, SaveEmail.class));
        } else {
            startService(new Intent(this, SaveEmail.class));
        }
    }

    private void deleteRecord() {
        // Boolean.FALSE is passed to AlertDialogCustom.showProgressDialog along with the
        // please-wait message.
        AlertDialogCustom.showProgressDialog(EmailDetailActivity.this,getString(R.string.please_wait), Boolean.FALSE);
        deleteRecord.deleteRecord(url, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                Utils.ErrorHandling(EmailDetailActivity.this,message);
            }

            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                JSONObject jsonObj = null;

                if (response != null && !response.isEmpty()) {
                    try {
                        jsonObj = new JSONObject(response);
                        // Only status 200 without error_message counts as deleted. The activity
                        // then finishes, and the success toast uses the application context so it
                        // can outlive the activity.
                        if (jsonObj.get("status").equals(200)) {
                            if (jsonObj.has("error_message")) {
                                String error_message = jsonObj.getString("error_message");
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                ToastMsgCustom.ShowWarningMsg(EmailDetailActivity.this,error_message);
                            } else {
                                AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(),R.string.delete_success);
                                finish();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                            ToastMsgCustom.ShowErrorMsg(getApplicationContext(),R.string.delete_failed);
                            Utils.showAlertDialog(EmailDetailActivity.this, String.valueOf(jsonObj.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                        Utils.showAlertDialog(EmailDetailActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
                    Utils.showAlertDialog(EmailDetailActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Toggles the shimmer on the swipe hint: a running shimmer is cancelled, and otherwise a new
     * one is created and started.
     */
    public void toggleAnimation() {
        if (shimmer != null && shimmer.isAnimating()) {
            shimmer.cancel();
        } else {
            shimmer = new Shimmer();
            shimmer.start(tv);
        }
    }

    /**
     * Any open custom dialog is closed when the user leaves; finish follows the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(EmailDetailActivity.this);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Requests still pending when the screen stops are cancelled through each service, so
        // their callbacks should not update a stopped screen. A pending record request is
        // re-issued when the screen returns.
        getEntry.cancelRequest(this);
        setRelationship.cancelRequest(this);
        deleteRecord.cancelRequest(this);
        subPanelRecord.cancelRequest(this);
        sendEmailAPI.cancelRequest(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (recordPending) {
            AlertDialogCustom.dismissDialog(this);
            getRecordDetails();
        }
    }

}
