/*
 * Shows one Campaign record, chosen by the "record_id" intent extra, and lets the user edit,
 * duplicate, share, delete, refresh or pause/resume it. Loading starts in getRecordDetails. It
 * builds a field list from the cached or stored detail layout and requests the record.
 * SetRecordDetails then fills the header, the template sequence list, the tag row and the status
 * chip. A sliding-up panel holds related subpanels. These load in get_relationship_count on the
 * first expansion, counted by x, and again on resume while the panel stays expanded. onStop
 * cancels the pending requests and sets reloadDetails so onResume can fetch details that never
 * arrived.
 */
package com.valneza.enjaycrm.activity.details;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.adapter.CampaignTemplatesListAdapter;
import com.valneza.enjaycrm.adapter.DynamicSubpanelAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.SubpanelList;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.DeleteRecord;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.valneza.enjaycrm.webservices.SetRelationship;
import com.valneza.enjaycrm.webservices.SubPanel;
import com.google.android.material.chip.Chip;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network singleton is given this activity, and onStop passes the same activity to
 * cancelRequest to drop the requests it started; every callback here dismisses the progress dialog
 * before showing a result or error.
 */
public class CampaignDetailActivity extends AppCompatActivity {

    /**
     * Fetches the record; its pending request is cancelled in onStop.
     */
    private GetEntry getEntry;
    /**
     * Sends the status update when the chip toggles live/pause.
     */
    SetEntry setEntry;
    private DeleteRecord deleteRecord;
    /**
     * Local store used for the detail layout, the module's singular name and user full names.
     */
    private DBDynamicForm db;
    /**
     * Local table that resolves the record's tag id to a tag name.
     */
    private DBEmailList dbEmailList;
    /**
     * url comes from the "LOGIN_URL" preference and goes to every request. campaign_status is the
     * record's current status; the chip listener reads it at click time and it is overwritten by
     * the status returned after a toggle. record_id is taken from the launching intent.
     */
    String url,campaign_status,record_id;
    /**
     * Module passed to every request and used as the cache key prefix, giving "Campaigndetail" for
     * the layout.
     */
    private final String Module_name = "Campaign";
    private SetRelationship setRelationship;
    /**
     * Loads the related-subpanel layout for this record.
     */
    private SubPanel SubpanelRecord;
    MySharedPreference myPreference;
    /**
     * Hint text under the panel handle, switched between "swipe up" and "swipe down" as the panel
     * moves; it carries the shimmer effect.
     */
    private ShimmerTextView tv;
    private Shimmer shimmer;
    private SlidingUpPanelLayout mLayout;
    private ListView listView;
    private TextView emptyText;
    /**
     * 0 while the subpanels still have to be requested for the current expansion. It becomes 1
     * after the first expansion and is reset to 0 in onResume when the panel is not expanded, so
     * the next expansion reloads them.
     */
    private int x = 0;
    /**
     * Record name; used as the toolbar title while the panel is expanded and handed to the
     * subpanel adapter. It stays null until details arrive.
     */
    private String subject;
    /**
     * True while the panel is expanded; onResume uses it to refresh the subpanels at once.
     */
    private boolean swipe_flag = false;
    /**
     * Set in onStop when no details had arrived, so onResume requests them again.
     */
    private boolean reloadDetails = false;
    /**
     * Null until the first successful detail response; onStop checks this to decide whether a
     * reload is needed.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts;
    private TextView campaign_Subtitle,txt_Initials,campaign_title,txt_Initials_tag,txt_tag,txt_day_end,txt_live_date,txt_msg_owner,txt_day_begin;
    private Chip lvStatusChange;
    /**
     * Template list and its empty placeholder; SetRecordDetails shows exactly one of the two.
     */
    private ListView listview_Template;
    private LinearLayout LvemptyTemplates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved theme id must be applied before setContentView, or the layout would inflate
        // with the default theme.
        myPreference = MySharedPreference.getInstance(this);
        int pos = myPreference.getDataInt("Theme");
        setTheme(pos);

        setContentView(R.layout.activity_campaign_detail);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle(" Campaign Detail");

        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(
                new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_angle_left)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(15)
        );
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        // The edit button lives inside the toolbar layout and is drawn as a white pencil icon.
        Button edit_record = mToolbar.findViewById(R.id.buttonSave);
        edit_record.setBackground(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_pencil).color(Color.WHITE));
        Utils.SetTextToView(this, edit_record,getResources().getString(R.string.edit_record));
        // LayoutParams take pixels, so 20dp is converted first to give a 20dp square button.
        edit_record.getLayoutParams().height = Utility.convertDpToPixel(20);
        edit_record.getLayoutParams().width = Utility.convertDpToPixel(20);

        campaign_title                      = findViewById(R.id.campaign_title);
        campaign_Subtitle                   = findViewById(R.id.campaign_Subtitle);
        listview_Template                   = findViewById(R.id.listview_Template);
        txt_Initials_tag                    = findViewById(R.id.txt_Initials_tag);
        txt_Initials                        = findViewById(R.id.txt_Initials);
        txt_tag                             = findViewById(R.id.txt_tag);
        lvStatusChange                      = findViewById(R.id.lvStatusChange);
        LvemptyTemplates                    = findViewById(R.id.LvemptyTemplates);
        txt_live_date                       = findViewById(R.id.txt_live_date);
        txt_msg_owner                       = findViewById(R.id.txt_msg_owner);
        txt_day_end                         = findViewById(R.id.txt_day_end);
        txt_day_begin                       = findViewById(R.id.txt_day_begin);

        tv = findViewById(R.id.shimmer_tv);
        mLayout = findViewById(R.id.sliding_layout);
        listView = findViewById(R.id.subPanel);
        emptyText = findViewById(R.id.empty_text_view);
        // Until a subpanel response replaces it, the empty view shows "please wait" in place of
        // the list, which is still empty.
        emptyText.setText(R.string.please_wait);
        listView.setEmptyView(emptyText);

        dbEmailList                 = DBEmailList.getInstance(this);
        getEntry                    = GetEntry.getInstance(this);
        setEntry                    = SetEntry.getInstance(this);
        deleteRecord                = DeleteRecord.getInstance(this);
        setRelationship             = SetRelationship.getInstance(this);
        SubpanelRecord              = SubPanel.getInstance(this);
        url                         = myPreference.getData("LOGIN_URL");
        db                          = DBDynamicForm.getInstance(this);
        // Every request, the edit and duplicate intents and the share link use this id.
        record_id                   = getIntent().getStringExtra("record_id");

        // Opens the create screen in EDIT_RECORD mode for this same record.
        edit_record.setOnClickListener(v -> {
            Intent intent = new Intent(CampaignDetailActivity.this,CampaignCreateActivity.class);
            intent.putExtra("record_id",record_id);
            intent.putExtra("module_name","Campaign");
            intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
            startActivity(intent);
        });

        // Starts the detail request right away; getRecordDetails shows the progress dialog itself.
        getRecordDetails();

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // States are compared by their enum names; other states, such as dragging or
                // anchored, match neither branch and change nothing.
                if (newState.toString().equals("COLLAPSED")){
                    tv.setText(R.string.swipe_up);
                    swipe_flag = false;
                    // The collapsed title is the module's singular name from the local store plus
                    // " Details".
                    mToolbar.setTitle(db.getModuleName(Module_name,
                            "module_name", "module_singular") + " Details");
                }
                if (newState.toString().equals("EXPANDED")){
                    tv.setText(R.string.Swipe_down);
                    // subject stays null until details load, so an early expansion keeps the
                    // previous title.
                    if (mToolbar != null && subject != null){
                        mToolbar.setTitle(Html.fromHtml(subject));
                    }
                    swipe_flag = true;
                    // load the subpanels only on the first expansion
                    if ( x == 0){
                        // Closes any open dialog before the subpanel request starts.
                        if (!isDestroyed()){
                            AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                        }
                        get_relationship_count();
                        x =1;
                    }
                }
            }
        });

        // Tapping the faded area over the main content collapses the panel.
        mLayout.setFadeOnClickListener(view -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        // shimmer is still null here, so this call creates it and starts the effect.
        toggleAnimation();
    }

    /**
     * A ListView placed in a scrolling parent would show only about one row. This method measures
     * each row the adapter provides and sets the ListView's height to the total. For example,
     * three rows of 60px with a 2px divider give 180 + 2 × 2 = 184px.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;

        // The width is wrapped in an UNSPECIFIED spec, so rows are measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter can reuse
            // one view for every measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // The first row is given explicit params so that measure has layout params to work
                // with.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there is one fewer divider than rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Acts as a toggle: a running shimmer is cancelled, and otherwise a new one is created and
     * started on the hint text.
     */
    public void toggleAnimation() {
        if (shimmer != null && shimmer.isAnimating()){
            shimmer.cancel();
        }
        else {
            shimmer = new Shimmer();
            shimmer.start(tv);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes any dialog still tied to this activity as it leaves the screen.
        AlertDialogCustom.dismissDialog(this);
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here means callbacks for this activity do not run after it stops.
        getEntry.cancelRequest(this);
        // Details that have not loaded yet are requested again on resume.
        reloadDetails = arrayListAccounts == null;
        setRelationship.cancelRequest(this);
        deleteRecord.cancelRequest(this);
        SubpanelRecord.cancelRequest(this);

    }

    /**
     * Requests the subpanel layout for this record and turns each entry into a SubpanelList for
     * the panel's list. Any error or empty result is shown as text in the list's empty view.
     */
    private void get_relationship_count() {
        SubpanelRecord.get_subPanel(Module_name, record_id, new SubPanel.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                emptyText.setText(message);
                // On an authentication failure the user is warned. If a login token is stored, it
                // is cleared, the first-run flag is reset, and LoginActivity opens with CLEAR_TOP
                // and NEW_TASK flags.
                if (message.equals(getString(R.string.auth_failed))) {
                    Utils.showAlertDialog(CampaignDetailActivity.this, "", getString(R.string.authenticated_error), "MESSAGE_WARNING_TYPE");
                    String tocken = myPreference.getData("LOGIN_TOKEN");
                    if (tocken != null && !tocken.isEmpty()) {
                        myPreference.removeSharedPreference("LOGIN_TOKEN");
                        myPreference.saveBooleanData("MainActivity rich first time", false);
                        Intent intent = new Intent(CampaignDetailActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                if (response != null && ! response.isEmpty()){
                    try {
                        List<SubpanelList> subpanelLists = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        // The JSON parser reads a bare number as an Integer, so only a numeric 200
                        // matches; a quoted "200" falls to the generic error branch.
                        if (jsonObject.get("status").equals(200)){
                            if (jsonObject.has("error_message")){
                                emptyText.setText(jsonObject.getString("error_message"));
                            }
                            else {
                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);

                                // The subpanels are sorted by their label before being listed.
                                JSONArray layout = Utils.sortJsonArray(jsonObject.getJSONArray("subpanel_layout"),"module_label");

                                int listlength = layout.length();

                                if (listlength > 0){

                                    for (int i=0; i < listlength; i++){
                                        JSONObject mJsonObject = layout.getJSONObject(i);

                                        String searchField="";

                                        String moduleName = mJsonObject.has("module_name") ? mJsonObject.getString("module_name") : "";
                                        String tableName = mJsonObject.has("table_name") ? mJsonObject.getString("table_name") : "";
                                        String moduleLabelName = mJsonObject.has("module_label") ? mJsonObject.getString("module_label") : "";
                                        // Missing fields default to "false" for the create and
                                        // select buttons, "0" for count and "" for everything
                                        // else.
                                        String createButton = mJsonObject.has("create_button") ? mJsonObject.getString("create_button") : "false";
                                        String selectButton = mJsonObject.has("select_button") ? mJsonObject.getString("select_button") : "false";
                                        String count = mJsonObject.has("count") ? mJsonObject.getString("count") : "0";
                                        String parentFieldName = mJsonObject.has("parent_field_name") ? mJsonObject.getString("parent_field_name") : "";
                                        String relateFieldName = mJsonObject.has("relate_field_name") ? mJsonObject.getString("relate_field_name") : "";
                                        searchField = "";

                                        String relationshipName = mJsonObject.has("relationship_name") ? mJsonObject.getString("relationship_name") : "";
                                        String relatedModule = "";
                                        // This is a substring test on the serialized entry.
                                        // getJSONObject then needs "custom_property" to be an
                                        // object key; if it is not, a JSONException sends control
                                        // to the catch, which shows catch_error.
                                        if (mJsonObject.toString().contains("custom_property")){
                                            JSONObject mCustomProperty = mJsonObject.getJSONObject("custom_property");
                                            relatedModule =  mCustomProperty.has("related_module")? mCustomProperty.getString("related_module") :"";
                                        }

                                        SubpanelList mAlbumList = new SubpanelList(record_id,Module_name, moduleName, tableName, moduleLabelName,
                                                createButton, selectButton, count,relateFieldName,parentFieldName,relationshipName,relatedModule,searchField);
                                        subpanelLists.add(mAlbumList);
                                    }
                                }
                                else {
                                    emptyText.setText(R.string.no_result);
                                }

                            }
                            // The adapter is set even when there is an error message or no
                            // entries; with an empty list the ListView shows the empty view and
                            // the text set above.
                            DynamicSubpanelAdapter adapter = new DynamicSubpanelAdapter(CampaignDetailActivity.this, subpanelLists,subject);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            emptyText.setText(getString(R.string.generic_error));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        emptyText.setText(R.string.catch_error);
                    }
                }
                else {
                    AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                    emptyText.setText(R.string.empty_response);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so a second resume does not start a duplicate
        // fetch.
        if (reloadDetails) {
            reloadDetails = false;
            AlertDialogCustom.dismissDialog(this);
            getRecordDetails();
        }
        // While the panel is expanded, subpanels are requested again on every resume, so returning
        // from a related screen shows current counts. Otherwise x is reset so the next expansion
        // loads them.
        if (swipe_flag) {
            if (!isDestroyed()) {
                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
            }
            get_relationship_count();
        }else {x = 0;}
    }

    /**
     * Builds the field list from the detail layout, requests the record, and flattens the response
     * into a string map for SetRecordDetails. With no detail layout, no request is sent and only
     * the dialog is closed.
     */
    private void getRecordDetails(){
        if (!isDestroyed()){
            AlertDialogCustom.showProgressDialog(CampaignDetailActivity.this,getString(R.string.please_wait));
        }
        ArrayList<HashMap<String, Object>> fields ;
        // The layout comes from the in-memory LRU cache if present, and otherwise from the local
        // database.
        if (Cache.getInstance().getLru().get(Module_name+"detail") != null){
            fields = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(Module_name+"detail");
        }
        else {
            fields = db.getLayout(Module_name,"detail");
        }
        if (fields.size() > 0){
            // The layout is written back to the cache, so later loads skip the database.
            Cache.getInstance().getLru().put(Module_name+"detail",fields);
            // These fields are always requested because SetRecordDetails and the status toggle
            // read them whether or not the layout lists them.
            List<String> select_fields = new ArrayList<>();
            select_fields.add("name");
            select_fields.add("id");
            select_fields.add("assigned_user_id");
            select_fields.add("sequence");
            select_fields.add("description");
            select_fields.add("campaign_number");
            select_fields.add("live_date");
            select_fields.add("tag");

            for (int i = 0; i < fields.size(); i++) {
                String type = "";

                if (fields.get(i).containsKey("type")) {
                    type = Objects.requireNonNull(fields.get(i).get("type")).toString();
                }
                String field_name = "";
                if (fields.get(i).containsKey("name")) {
                    field_name = Objects.requireNonNull(fields.get(i).get("name")).toString();
                }
                // A relate field named team_id is requested as team_set_id.
                if (type.equals("relate") && "team_id".equals(field_name)) {
                    field_name = "team_set_id";
                }

                // A layout entry without a "name" key adds an empty field name to the request.
                select_fields.add(field_name);
                select_fields.add("created_at");
                select_fields.add("updated_at");

            }

            getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"),url,Module_name,record_id,select_fields,new ArrayList<>(),new GetEntry.VolleyResponseListener() {
                @Override
                public void onError(String  error) {
                    AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                    Utils.ErrorHandling(CampaignDetailActivity.this, error);
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()){
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            if (jsonRootObject.get("status").equals(200)) {
                                if (jsonRootObject.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                    String errorMsg = jsonRootObject.getString("error_message");

                                    // The server's message is shown as a warning. If the message
                                    // contains the not_authorized text, closing the dialog also
                                    // closes this screen.
                                    AlertDialogCustom.showAlertDialog(CampaignDetailActivity.this,getResources().getString(R.string.warning), jsonRootObject.getString("error_message"), getResources().getString(R.string.ok),"MESSAGE_WARNING_TYPE",false,()->{

                                        if (errorMsg.contains(getString(R.string.not_authorized))){
                                            finish();
                                        }
                                    });
                                } else {
                                    arrayListAccounts = new ArrayList<>();

                                    JSONObject resultObject = jsonRootObject.getJSONObject("entry_list");

                                    String id = resultObject.getString("id");
                                    HashMap<String,String> resultItemList = new HashMap<>();
                                    resultItemList.put("id",id);
                                    resultItemList.put("module_name",resultObject.getString("module_name"));

                                    // name_value_list maps each field name to an object, and that
                                    // object is parsed again from its string form.
                                    JSONObject nameValueList = new JSONObject(resultObject.getString("name_value_list"));

                                    Iterator<String> ite = nameValueList.keys();
                                    while (ite.hasNext()){
                                        String keyNameValueList = ite.next();

                                        try {
                                            JSONObject dataNameValueList = new JSONObject(nameValueList.getString(keyNameValueList));
                                            Iterator<String> it = dataNameValueList.keys();

                                            // Inner values that parse as JSON objects are skipped.
                                            // For string values, the one under "value" becomes the
                                            // field's entry, and any other string key stores ""
                                            // only if nothing is stored yet. For example,
                                            // {"name":"name","value":"Spring"} gives "Spring" in
                                            // either key order.
                                            while (it.hasNext()){
                                                String key = it.next();
                                                try{
                                                    /*if exception doesn't occurs here it means we're having JSONObject*/
                                                    new JSONObject(dataNameValueList.getString(key));
                                                } catch (Exception e) {
                                                    /*oops we got an exception, this means we've a string value here, pull it bro*/
                                                    if (key.equals("value")){
                                                        resultItemList.put(keyNameValueList, dataNameValueList.getString(key));
                                                    }
                                                    else if (!resultItemList.containsKey(keyNameValueList)) {
                                                        resultItemList.put(keyNameValueList,"");
                                                    }

                                                }
                                            }

                                        } catch (Exception e) {
                                            // This catch is inside the field loop, so a field
                                            // whose value is not an object shows an error dialog
                                            // and the loop carries on with the remaining fields.
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                            Utils.showAlertDialog(CampaignDetailActivity.this,getString(R.string.error_500),getString(R.string.generic_error),"MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                    // The list holds this single record map. Making it non-null
                                    // also tells onStop that details have loaded.
                                    arrayListAccounts.add(resultItemList);
                                    AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                    SetRecordDetails(arrayListAccounts);
                                }

                                // Also dismisses the dialog after the warning branch above.
                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                            }
                            else {
                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                // The numeric status becomes the dialog title.
                                Utils.showAlertDialog(CampaignDetailActivity.this, String.valueOf(jsonRootObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                            Utils.showAlertDialog(CampaignDetailActivity.this,getString(R.string.error),getString(R.string.catch_error),"MESSAGE_ERROR_TYPE");
                        }

                    }
                    else {
                        if (!isDestroyed()){
                            AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                            Utils.showAlertDialog(CampaignDetailActivity.this,getResources().getString(R.string.error),getResources().getString(R.string.empty_response),"MESSAGE_ERROR_TYPE");
                        }
                    }
                }
            });
        }
        else {
            AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
            Drawable dr = ContextCompat.getDrawable(this, R.drawable.ic_layout);
            if (dr != null){
                dr.setBounds(0, 0, 100, 100);
            }
        }

    }

    /**
     * Fills the visible views from the flattened record map and wires the status chip. Missing
     * keys fall back to "". This method runs again after each refresh, and each run replaces the
     * chip's click listener.
     */
    private void SetRecordDetails(ArrayList<HashMap<String, String>> data){
        if (data.size() > 0) {
            for (int i=0; i < data.size() ; i++){
                HashMap<String, String> mRecordDetails = data.get(i);
                subject      = mRecordDetails.containsKey("name") ? mRecordDetails.get("name") : "";
                String description      = mRecordDetails.containsKey("description") ? mRecordDetails.get("description") : "";
                String live_date        = mRecordDetails.containsKey("live_date") ? mRecordDetails.get("live_date") : "";
                String day_begin        = mRecordDetails.containsKey("day_begin") ? mRecordDetails.get("day_begin") : "";
                String day_end          = mRecordDetails.containsKey("day_end") ? mRecordDetails.get("day_end") : "";
                // The owner text is built from the campaign_number field.
                String msg_owner        = mRecordDetails.containsKey("campaign_number") ? mRecordDetails.get("campaign_number") : "";
                String sequence        = mRecordDetails.containsKey("sequence") ? mRecordDetails.get("sequence") : "";
                String tags             = mRecordDetails.containsKey("tag") ? mRecordDetails.get("tag") : "";
                campaign_status = mRecordDetails.containsKey("status") ? mRecordDetails.get("status") : "";

                List<String> stringList;
                stringList = Utils.GetReturnArraylistBasedOnString(msg_owner);
                // When the first element equals "user" (ignoring case), the second element is
                // looked up as a user id and that user's full name is shown. If the name is empty
                // or missing, the first element itself is shown.
                if (stringList.size() > 0){
                    String user      = stringList.get(0);
                    if("user".equalsIgnoreCase(user)){
                        String value = db.getUserFullName(stringList.get(1));
                        if(value!= null && !value.isEmpty()){
                            txt_msg_owner.setText(FromHtml.getText(db.getUserFullName(stringList.get(1))));
                        }
                        else {
                            txt_msg_owner.setText(Html.fromHtml(user));
                        }
                    }
                    else {
                        txt_msg_owner.setText(Html.fromHtml(user));
                    }
                }
                // The initials badge is coloured and lettered from the record name.
                Utils.SetBackgroundColorOnInitials(this,txt_Initials,subject,false);

                // day_begin and day_end are read as HH:mm:ss in UTC and converted to the format
                // and zone named by CRM_TIME_FORMAT and LOGIN_TIMEZONE. The toggle later reverses
                // this conversion before sending.
                String time_begin = Utility.getTimeWithTimeZone(this,FromHtml.getText(day_begin),"HH:mm:ss",
                        "CRM_TIME_FORMAT","UTC","LOGIN_TIMEZONE");
                String time_end = Utility.getTimeWithTimeZone(this,FromHtml.getText(day_end),"HH:mm:ss",
                        "CRM_TIME_FORMAT","UTC","LOGIN_TIMEZONE");

                    campaign_title.setText(Html.fromHtml(subject));
                    campaign_Subtitle.setText(Html.fromHtml(description));
                    // live_date arrives as yyyy-MM-dd and is shown in the CRM_DATE_FORMAT form.
                    txt_live_date.setText(Utility.getDate(this,FromHtml.getText(live_date),
                            "yyyy-MM-dd","CRM_DATE_FORMAT",""));
                    txt_day_begin.setText(time_begin);
                    txt_day_end.setText(time_end);

                    ArrayList<HashMap<String, Object>> listItems = new ArrayList<>();

                // If the sequence text is empty or cannot be parsed, GetSequenceData returns an
                // empty list and the placeholder is shown.
                if (sequence != null)
                     listItems = GetSequenceData(sequence);

                    if (listItems.size() > 0){
                        LvemptyTemplates.setVisibility(View.GONE);
                        listview_Template.setVisibility(View.VISIBLE);
                        CampaignTemplatesListAdapter adapter = new CampaignTemplatesListAdapter(this,listItems);
                        listview_Template.setAdapter(adapter);
                        // The height must be fixed after the adapter is set, because the
                        // measurement asks the adapter for each row.
                        setListViewHeightBasedOnChildren(listview_Template);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        LvemptyTemplates.setVisibility(View.VISIBLE);
                        listview_Template.setVisibility(View.GONE);
                    }

                    if (tags != null && !tags.equals("")){
                        txt_Initials_tag.setVisibility(View.VISIBLE);
                        // The stored tag is an id, resolved through the local email tag table.
                        HashMap<String,String> result  = dbEmailList.getEmailTagBasedID(tags);
                        if (result != null && result.size() > 0){
                            txt_tag.setText(Html.fromHtml(result.get("name")));
                            txt_tag.setTextColor(ContextCompat.getColor(this,R.color.Black));
                            txt_tag.setTextSize(14);
                            txt_Initials_tag.setVisibility(View.VISIBLE);
                            Utils.SetBackgroundColorOnInitials(this,txt_Initials_tag,result.get("name"),false);
                        }
                        else {
                            txt_tag.setTextColor(ContextCompat.getColor(this,R.color.checkoutRed));
                            txt_tag.setTextSize(16);
                            txt_Initials_tag.setVisibility(View.INVISIBLE);
                            txt_tag.setText(Html.fromHtml("<b>"+getString(R.string.no_tag_available)+"</b>"));
                        }
                    }
                    else {
                        txt_tag.setText(Html.fromHtml("<b>"+getString(R.string.no_tag_available)+"</b>"));
                        txt_tag.setTextColor(ContextCompat.getColor(this,R.color.checkoutRed));
                        txt_tag.setTextSize(16);
                        txt_Initials_tag.setVisibility(View.INVISIBLE);
                    }

                    ChangeButtonStatus(campaign_status);
                    // campaign_status is read when the chip is clicked, not when the listener is
                    // set, so after a toggle the next click offers the opposite action. Statuses
                    // outside the listed ones hide the chip, so it cannot be clicked with an empty
                    // message.
                    lvStatusChange.setOnClickListener(v -> {
                        String module_singular = db.getModuleName(Module_name,"module_name","module_singular");
                        String message = "";
                        if (campaign_status.equals("live")){
                            message = "Are you sure you want to make "+module_singular+" Pause ?";

                        }
                        else if (campaign_status.equals("Planned") || campaign_status.equals("save_as_draft") || campaign_status.equals("") || campaign_status.equals("pause")){
                            message = "Are you sure you want to make "+module_singular+" live ?";
                        }

                        AlertDialogCustom.showConfirmationDialog(CampaignDetailActivity.this,
                                getString(R.string.confirmation),
                                message,
                                getString(R.string.yes),getString(R.string.no),true, new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                if (!isDestroyed()){
                                    AlertDialogCustom.showProgressDialog(CampaignDetailActivity.this,getString(R.string.please_wait));
                                }
                                HashMap<String,Object> params = new HashMap<>();

                                // A live campaign is paused; every other status is set live.
                                if (!campaign_status.equals("live")){
                                    params.put("status","live");
                                }
                                else {
                                    params.put("status","pause");
                                }
                                // Times are converted back to HH:mm:ss in UTC, the form they
                                // arrived in, and sent along with the new status.
                                params.put("day_begin", Utility.getTimeWithTimeZone(CampaignDetailActivity.this, time_begin,"CRM_TIME_FORMAT","HH:mm:ss","LOGIN_TIMEZONE","UTC"));
                                params.put("day_end", Utility.getTimeWithTimeZone(CampaignDetailActivity.this, time_end,"CRM_TIME_FORMAT","HH:mm:ss","LOGIN_TIMEZONE","UTC"));
                                // The update also sets the assigned user to the logged-in user's
                                // id.
                                params.put("assigned_user_id",myPreference.getData("LOGIN_USER_ID"));

                                // The "setentry-update" mode with this record_id updates the
                                // existing record instead of creating one.
                                setEntry.set_entry(url, "setentry-update", record_id,"", Module_name, params, new ArrayList<>(),false, new SetEntry.VolleyResponseListener() {
                                    @Override
                                    public void onError(String message) {
                                        AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                        Utils.ErrorHandling(CampaignDetailActivity.this, message);
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null && !response.isEmpty()){
                                            try {
                                                JSONObject jsonRootObject = new JSONObject(response);
                                                if (jsonRootObject.get("status").equals(200)) {
                                                    if (jsonRootObject.has("error_message")) {
                                                        AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);

                                                        Utils.showAlertDialog(CampaignDetailActivity.this,getResources().getString(R.string.warning),jsonRootObject.getString("error_message"),"MESSAGE_WARNING_TYPE");
                                                    }else {
                                                        JSONObject resultObject = jsonRootObject.getJSONObject("entry_list");
                                                        // The chip follows the status the server returns,
                                                        // not the value that was sent.
                                                        campaign_status = resultObject.getString("status");
                                                        AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                                        ChangeButtonStatus(campaign_status);
                                                    }
                                                }
                                                else {
                                                    AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                                    Utils.showAlertDialog(CampaignDetailActivity.this,getResources().getString(R.string.error_500),getResources().getString(R.string.generic_error),"MESSAGE_WARNING_TYPE");
                                                }

                                            } catch (JSONException e) {
                                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                                e.printStackTrace();
                                                Utils.showAlertDialog(CampaignDetailActivity.this,getString(R.string.error),getString(R.string.catch_error),"MESSAGE_ERROR_TYPE");
                                            }
                                        }
                                        else {
                                            AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                            Utils.showAlertDialog(CampaignDetailActivity.this,getResources().getString(R.string.error),getResources().getString(R.string.empty_response),"MESSAGE_ERROR_TYPE");
                                        }

                                    }
                                });
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                            }
                        });
                    });
                }
        }
    }

    /**
     * Maps a status to the chip's look: live gives a red pause action; Planned, save_as_draft,
     * empty or pause give a green set-live action; any other status hides the chip. The parameter
     * hides the field of the same name.
     */
    final void ChangeButtonStatus(String campaign_status){
        if (campaign_status.equals("live")){
            lvStatusChange.setVisibility(View.VISIBLE);
            lvStatusChange.setText(R.string.PAUSE);
            lvStatusChange.setChipIcon(new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_pause_circle).colorRes(R.color.checkoutRed).sizeDp(18));
            lvStatusChange.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.checkoutRed)));
        }
        else if (campaign_status.equals("Planned") || campaign_status.equals("save_as_draft") || campaign_status.equals("") || campaign_status.equals("pause")){
            lvStatusChange.setVisibility(View.VISIBLE);
            lvStatusChange.setText(R.string.set_live);
            lvStatusChange.setChipIcon(new IconicsDrawable(this)
                    .icon(FontAwesome.Icon.faw_play_circle).colorRes(R.color.checkinGreen).sizeDp(18));
            lvStatusChange.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.checkinGreen)));
        }
        else {
            lvStatusChange.setVisibility(View.GONE);
        }
        lvStatusChange.setTextSize(14);
        // The stroke colour uses the int stored under THEME_COLOR_PRIMARY as a colour resource id,
        // and it is applied whatever the status.
        lvStatusChange.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        lvStatusChange.setChipStrokeWidth(2);
        lvStatusChange.setChipBackgroundColorResource(android.R.color.transparent);
    }


    /**
     * Parses the sequence JSON array into one map per step holding sequence, template and
     * interval, plus every key of the step's "type" objects read as a boolean. For example, type
     * [{"email":true}] adds email=true.
     */
    private ArrayList<HashMap<String, Object>> GetSequenceData(String sequence){
        ArrayList<HashMap<String, Object>> sequenceObject = new ArrayList<>();
        if (!sequence.isEmpty()){
            try {
                JSONArray mLayoutArray = new JSONArray(sequence);

                for (int i =0; i < mLayoutArray.length(); i++){
                    JSONObject mLayoutObject = mLayoutArray.getJSONObject(i);
                    String mValue = mLayoutObject.getString("sequence");
                    String template = mLayoutObject.getString("template");
                    String interval = mLayoutObject.getString("interval");
                    JSONArray type = mLayoutObject.getJSONArray("type");
                    HashMap<String,Object> childContact = new HashMap<>();

                    childContact.put("sequence",mValue);
                    childContact.put("template",template);
                    childContact.put("interval",interval);

                    for (int j=0; j < type.length();j++){
                        JSONObject jsonObject = type.getJSONObject(j);
                        Iterator<String> ite = jsonObject.keys();

                        while (ite.hasNext()){
                            String key = ite.next();
                            childContact.put(key,jsonObject.getBoolean(key));
                        }
                        sequenceObject.add(childContact);
                    }
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return sequenceObject;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);

        MenuItem share_record = menu.findItem(R.id.share_record);
        // The share, delete and duplicate icons use the theme's colorAccent, which Utils.getAttr
        // resolves and colorRes then treats as a resource id. The overflow and refresh icons are
        // white.
        share_record.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_share_variant)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(18));

        MenuItem delete_record = menu.findItem(R.id.delete_record);
        delete_record.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_delete)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(16));
        // The delete item is made visible explicitly, whatever the menu file sets.
        delete_record.setVisible(true);

        MenuItem item = menu.findItem(R.id.action_more);
        item.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_dots_vertical)
                .colorRes(R.color.white)
                .sizeDp(18));

        MenuItem refresh = menu.findItem(R.id.refresh_record);
        refresh.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_refresh)
                .colorRes(R.color.white)
                .sizeDp(18));

        MenuItem duplicate_record = menu.findItem(R.id.create_duplicate);
        duplicate_record.setIcon(new IconicsDrawable(this)
                .icon(CommunityMaterial.Icon.cmd_content_copy)
                .colorRes(Utils.getAttr(this,"colorAccent"))
                .sizeDp(18));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Share hands the module and record id to Utils to build and share a link.
        if (id == R.id.share_record) {
            Utils.getInstance(this).shareLink(Module_name,record_id,this);
        }
        else if (id == R.id.create_duplicate){
            // A duplicate opens the create screen in EDIT_RECORD mode for this record, with the
            // create_duplicate flag set.
            Intent intent = new Intent(CampaignDetailActivity.this, CampaignCreateActivity.class);
            intent.putExtra("record_id", record_id);
            intent.putExtra("module_name", Module_name);
            intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
            intent.putExtra("create_duplicate",true);
            startActivity(intent);
        }
        else if (id == R.id.delete_record) {
            // Deletion runs only after the user confirms in the warning dialog.
            AlertDialogCustom.showWarningDialog(CampaignDetailActivity.this, getString(R.string.yes), getString(R.string.no), " Are you sure you want to delete ?", "", true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    deleteContact();
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                }
            });
        }else if (id == R.id.refresh_record){
            // Refresh reloads the details only; the subpanels are untouched until the next
            // expansion or resume.
            getRecordDetails();
        }
        // Items not handled here, such as the overflow, are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /*------------------------------------------------------------------------------
    |----------------------------------DELETE RECORD-------------------------------|
    -------------------------------------------------------------------------------*/
    private void deleteContact(){
        if (!isDestroyed()){
            AlertDialogCustom.showProgressDialog(CampaignDetailActivity.this,getString(R.string.please_wait), false);
        }

        // Deletes this record on the server. On success the user sees a toast and the screen
        // closes; on any other outcome the screen stays open with an error or warning.
        deleteRecord.deleteRecord(url, Module_name, record_id, new DeleteRecord.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                Utils.ErrorHandling(CampaignDetailActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")){
                                String errorMsg = jsonObject.getString("error_message");
                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                ToastMsgCustom.ShowWarningMsg(CampaignDetailActivity.this, errorMsg);
                            }
                            else {
                                AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                                // The application context is used because this activity is closing
                                // and the toast must outlive it.
                                ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.delete_success);
                                finish();
                                // finish() only schedules the close, so the "isSaved" flag is
                                // still written after it.
                                myPreference.saveBooleanData("isSaved",true);
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                            Utils.showAlertDialog(CampaignDetailActivity.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                        Utils.showAlertDialog(CampaignDetailActivity.this,getString(R.string.error),getString(R.string.catch_error),"MESSAGE_ERROR_TYPE");
                        e.printStackTrace();
                    }

                } else {
                    AlertDialogCustom.dismissDialog(CampaignDetailActivity.this);
                    Utils.showAlertDialog(CampaignDetailActivity.this,getResources().getString(R.string.error),getResources().getString(R.string.empty_response),"MESSAGE_ERROR_TYPE");

                }
            }
        });
    }
}
