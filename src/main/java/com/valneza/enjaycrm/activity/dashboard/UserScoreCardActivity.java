/*
 * Shows one dashlet's score card for a single assigned user: onCreate reads the dashlet, user,
 * module, query and filter extras from the intent, builds the toolbar title and the collapsible
 * grid headers, then calls refreshItems. refreshItems reads the grouping fields for the dashlet's
 * module from the local dashboard table, draws any cached score card at once, and always posts a
 * fresh request through getScoreCard. Both the cached string and the network reply pass through
 * SetDashboardUserScoreCard, which stores new replies under a key built from module key, dashboard
 * type, "User", getall and assigned user id, parses them and binds a new recycler adapter.
 * onDestroy cancels the tagged request and stops the queue.
 */
package com.valneza.enjaycrm.activity.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ExpandableHeightGridView;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.customAdapter.PrimaryAdapterRecycleView;
import com.valneza.enjaycrm.customModel.Dashboard1;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.customModel.ScoreCard;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.CurrentFilterPeriod;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.gson.GsonBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserScoreCardActivity extends AppCompatActivity {
    ExpandableHeightGridView gridViewPrimary, gridViewSecondary;
    RecyclerView recyclerView;
    String url;
    TextView tvPrimary,tvSecondary;
    LinearLayout llPrimary,llSecondary;
    /**
     * Grouping field lists filled in refreshItems from the matching dashboard row and sent as
     * primary-group and secondary-group; if no row matches they keep whatever they held before.
     */
    ArrayList<String> arrayPrimary = new ArrayList<>();
    ArrayList<String> arraySecondary = new ArrayList<>();

    private String db_module_name = "";
    private String db_date_label_field = "";
    private String dashboardType;

    /**
     * Intent value with 3 collapsed to 2; it feeds the cache key and the adapter, while the
     * request body reads the GET_ALL preference instead.
     */
    private int getall = 0;
    private String db_dropdown_label_field = "";

    private SwipeRefreshLayout swipeContainer;
    private Dashlet dashlet;
    private String assigned_user_id;
    private String dash_color;
    private RequestQueue requestQueue;
    private IconicsImageView btnShowPrimary,btnShowSecondary;
    private PrimaryAdapterRecycleView adapterRecycleView;
    private LinearLayout llSecondaryMulti;
    private TextView empty_text_view;
    /**
     * Raw query text from the intent; parsed as JSON only when IS_from_overdue_today is set,
     * otherwise sent as a plain string.
     */
    private String UserWiseQuery;
    /**
     * Set when the module_name extra equals either the overdue or today activity constant; it
     * skips the dashboard table lookup and changes the request body shape.
     */
    private boolean IS_from_overdue_today = false;
    MySharedPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme must be applied before setContentView so the inflated layout picks it up.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_my_dashboard_new);
        // FLAG_SECURE blocks screenshots and screen recording of this window while the preference
        // is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        url = myPreference.getData("LOGIN_URL");

        Toolbar user_toolbar = (Toolbar) findViewById(R.id.toolbar);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reruns the same refreshItems path that onCreate uses for the first load.
        swipeContainer.setOnRefreshListener(this::refreshItems);
        gridViewSecondary = (ExpandableHeightGridView) findViewById(R.id.gridViewSecondary);
        gridViewPrimary = (ExpandableHeightGridView) findViewById(R.id.gridViewPrimary);
        gridViewPrimary.setExpanded(true);
        gridViewSecondary.setExpanded(true);
        tvPrimary = (TextView) findViewById(R.id.date);
        tvSecondary  = (TextView) findViewById(R.id.drop);


        llPrimary = (LinearLayout) findViewById(R.id.llDate);
        llSecondary  = (LinearLayout) findViewById(R.id.llDropDown);
        llSecondaryMulti = (LinearLayout)findViewById(R.id.llSecondary);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_scorecard);
        empty_text_view = (TextView) findViewById(R.id.empty_text_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));



        btnShowPrimary = (IconicsImageView)findViewById(R.id.btn_show_primary);
        btnShowSecondary = (IconicsImageView)findViewById(R.id.btn_show_secondary);


        // isShown is false when the grid or any ancestor is not visible; a visible grid is hidden
        // and gets an up chevron, anything else is shown with a down chevron.
        btnShowPrimary.setOnClickListener(view -> {

           if(gridViewPrimary.isShown()){
               gridViewPrimary.setVisibility(View.GONE);
               btnShowPrimary.setImageBitmap(new IconicsDrawable(this)
                       .icon(CommunityMaterial.Icon.cmd_chevron_up)
                       .colorRes(R.color.colorWhite)
                       .sizeDp(18)
                       .toBitmap());

            }else{
               gridViewPrimary.setVisibility(View.VISIBLE);
               btnShowPrimary.setImageBitmap(new IconicsDrawable(this)
                       .icon(CommunityMaterial.Icon.cmd_chevron_down)
                       .colorRes(R.color.colorWhite)
                       .sizeDp(18)
                       .toBitmap());
           }

        });

        btnShowSecondary.setOnClickListener(view -> {

            if(gridViewSecondary.isShown()){
                gridViewSecondary.setVisibility(View.GONE);
                btnShowSecondary.setImageBitmap(new IconicsDrawable(this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_up)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());

            }else{
                gridViewSecondary.setVisibility(View.VISIBLE);
                btnShowSecondary.setImageBitmap(new IconicsDrawable(this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_down)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());
            }

        });


        // The header rows forward taps to their buttons, so tapping anywhere on a row toggles its
        // grid.
        llPrimary.setOnClickListener(view -> {

            btnShowPrimary.performClick();
        });


        llSecondary.setOnClickListener(view -> {

            btnShowSecondary.performClick();
        });


        Intent intent = getIntent();
        // Missing string extras fall back to empty strings, but "dashlet" has no fallback; the
        // title code and every later dashlet call need it to be present.
        String user_name = intent.hasExtra("user_name") ? intent.getStringExtra("user_name") : "";
        String user_count = intent.hasExtra("user_count") ? intent.getStringExtra("user_count") : "";
        dashlet = (Dashlet) intent.getSerializableExtra("dashlet");
        dashboardType = intent.hasExtra("dashboardType") ? intent.getStringExtra("dashboardType") : "";

        UserWiseQuery = intent.hasExtra("user_wise_query") ? intent.getStringExtra("user_wise_query") : "";
        assigned_user_id = intent.hasExtra("assigned_user_id") ? intent.getStringExtra("assigned_user_id") : "";
        String module_name = intent.hasExtra("module_name") ? intent.getStringExtra("module_name") : "";

        // Only these two module constants switch the activity into overdue/today mode.
        if (module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES))
            IS_from_overdue_today = true;


        // Only the first word of the name is kept and a dash is appended, e.g. "Sales Team"
        // becomes "Sales-"; a null or empty name becomes "N/A-".
        if(null == user_name || user_name.isEmpty()){
            user_name = "N/A";

        }else{
            if(user_name.contains(" ")){
                user_name = user_name.substring(0, user_name.indexOf(" "));
            }
        }

        if(!user_name.equals("")){
            user_name = user_name + "-";
        }

        // Title format example: name "Sales-", label "Leads", user_count "4", dashlet count 20
        // gives "Sales-Leads (4/20)"; the name is dropped when it equals the module label.
        if (user_name.equals(dashlet.getModuleLabel())) {
            user_toolbar.setTitle(dashlet.getModuleLabel() + " (" + user_count + "/" + dashlet.getCount() + ")");
        } else {
            user_toolbar.setTitle(user_name + dashlet.getModuleLabel() + " (" + user_count + "/" + dashlet.getCount() + ")");
        }
        // Mapping 3 to 2 means both selections share one cache key and the adapter sees the same
        // value for them.
        getall = intent.getIntExtra("getall", 0);
        dash_color = intent.hasExtra("dash_color") ? intent.getStringExtra("dash_color") : "#000000";
        if (getall == 3)
            getall = 2;
        user_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        user_toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));

        user_toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // The first load runs here; later loads come only from the swipe listener.
        refreshItems();
    }

    /**
     * Prepares the grids, resolves grouping fields and labels, shows either the cached card or a
     * progress dialog, and then starts the network request; offline it shows the no-internet
     * message and stops the spinner.
     */
    private void refreshItems() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
        // The zoom-in animation is staggered by 0.2 of its duration across columns and rows; one
        // controller is shared by both grids.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
        gridViewSecondary.setLayoutAnimation(controller);
        gridViewPrimary.setLayoutAnimation(controller);
        // The secondary section stays hidden until a parsed reply produces a non-empty group map.
        llSecondaryMulti.setVisibility(View.GONE);

        if (Utils.isNetworkAvailable(this)) {
            ArrayList<HashMap<String, String>> dashboardArray;

            if(!IS_from_overdue_today) {
                DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(this);

                // Only the first row whose module_name equals the dashlet's module key is used,
                // because the loop breaks on it; with no match the labels keep their empty
                // defaults.
                if (dbDynamicForm.numberOfRows("dashboard") > 0) {
                    dashboardArray = dbDynamicForm.getDashBoard();
                } else {
                    dashboardArray = new ArrayList<>();
                }

                HashMap<String, String> hashMap;
                if (null != dashboardArray) {
                    for (int i = 0; i < dashboardArray.size(); i++) {
                        hashMap = dashboardArray.get(i);
                        if (dashlet.getModuleKey().equals(hashMap.get("module_name"))) {
                            arrayPrimary = new ArrayList<>();
                            db_module_name = hashMap.get("module_name");
                            db_date_label_field = hashMap.get("date_label_field");
                            arrayPrimary = new ArrayList<>(Utils.GetListOfItemAsStrings(hashMap, "date_field"));
                            arraySecondary = new ArrayList<>(Utils.GetListOfItemAsStrings(hashMap, "dropdown_field"));
                            db_dropdown_label_field = hashMap.get("dropdown_label_field");
                            break;
                        }
                    }

                    // Call and Message modules use fixed Incoming/Outgoing labels instead of the
                    // stored label fields.
                    if (dashlet.getModuleKey().equals("Call") || dashlet.getModuleKey().equals("Message")) {
                        tvPrimary.setText("Incoming");
                        tvSecondary.setText("Outgoing");
                    } else {
                        tvPrimary.setText(FromHtml.getText(db_date_label_field));
                        tvSecondary.setText(FromHtml.getText(db_dropdown_label_field));
                    }

                    if (adapterRecycleView != null)
                        adapterRecycleView.notifyDataSetChanged();
                }
            }

            // The cached path needs both the LRU entry and a non-empty preference marker under the
            // same key without its prefix; passing "" makes SetDashboardUserScoreCard render from
            // the cache.
            if (Cache.getInstance().getLru().get("cache_scorecard_dashboard" + dashlet.getModuleKey() + dashboardType +"User"+ getall+ assigned_user_id) != null && !myPreference.getData(dashlet.getModuleKey() + dashboardType + "User" + getall + assigned_user_id).isEmpty())
                SetDashboardUserScoreCard("");
            else
                AlertDialogCustom.showProgressDialog(this, "Loading " + dashlet.getModuleLabel() + " ...");

            // The request is issued even when a cached card was drawn, so a newer reply replaces
            // it.
            onItemsLoadComplete();

        } else {
            // Offline, no request is made and the empty view shows the no-internet text and icon.
            empty_text_view.setVisibility(View.VISIBLE);
            empty_text_view.setText(getString(R.string.no_internet_desc));
            empty_text_view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * The request is only queued here, so the refresh spinner stops right away rather than when
     * the reply arrives.
     */
    private void onItemsLoadComplete() {
        getScoreCard();

        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Posts the filter state to the sub-dashboard-count endpoint; success goes to
     * SetDashboardUserScoreCard, failure dismisses the progress dialog and hands the message to
     * both error helpers.
     */
    private void getScoreCard() {
        String userScore = url + "/api/v1/sub-dashboard-count";
        StringRequest req = new StringRequest(Request.Method.POST, userScore,
                response -> {
                    Background.deleteCache(getApplicationContext());
                    Log.e("ScoreCard", " Resp :: " + response);
                    SetDashboardUserScoreCard(response);

                },

                volleyError -> {

                    String message = VolleyErrorHelper.getMessage(volleyError, UserScoreCardActivity.this);
                    AlertDialogCustom.dismissDialog(UserScoreCardActivity.this);
                    Utils.ErrorHandle_Authenticated(message, UserScoreCardActivity.this);
                    Utils.ErrorHandling(UserScoreCardActivity.this,message);
                }
        ) {

            @Override
            public byte[] getBody() {

                Map<String, Object> params = new LinkedHashMap<>();

                // "Result" maps to result, "Periodic" to periodic, and any other value, including
                // an empty type, to open.
                switch (dashboardType) {
                    case "Result":
                        params.put("type", "result");
                        break;
                    case "Periodic":
                        params.put("type", "periodic");
                        break;
                    default:
                        params.put("type", "open");
                        break;
                }

                // current_selection comes from the GET_ALL preference at send time, not from the
                // getall field.
                params.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
                params.put("userwise_enabled", "0");

                // Only Periodic and Result send a date range; each reads its own saved filter key,
                // and both ends go through Utility.getDate with the CRM_DATE_FORMAT key and the
                // yyyy-MM-dd pattern.
                if (dashboardType.equals("Periodic") || dashboardType.equals("Result")) {
                    HashMap<String, String> date;

                    if(dashboardType.equals("Periodic")) {
                        date = CurrentFilterPeriod.getDate(UserScoreCardActivity.this, myPreference.getData("SELECTED_DATE_FILTER_PERIODIC"), dashboardType);
                    } else {
                        date = CurrentFilterPeriod.getDate(UserScoreCardActivity.this, myPreference.getData("SELECTED_DATE_FILTER_RESULT"), dashboardType);
                    }
                    params.put("date_start", Utility.getDate(UserScoreCardActivity.this, date.get("start_date"), "CRM_DATE_FORMAT", "yyyy-MM-dd", ""));
                    params.put("date_end", Utility.getDate(UserScoreCardActivity.this, date.get("end_date"), "CRM_DATE_FORMAT", "yyyy-MM-dd", ""));

                }

                // GET_ALL 2 sends the comma-split user id list, e.g. "5,9" becomes ["5","9"]; 3
                // sends the stored team list; any other value sends neither key.
                if (myPreference.getDataInt("GET_ALL") == 2) {
                    String[] id_array = myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").split(",");

                    List<String> allAssignedUser = new ArrayList<>();
                    Collections.addAll(allAssignedUser, id_array);
                    params.put("selected-users", allAssignedUser);

                } else if (myPreference.getDataInt("GET_ALL") == 3) {
                    params.put("selected-teams", DBDynamicForm.getInstance(UserScoreCardActivity.this).getSelectedTeamList("dashbord"));
                }

                params.put("module_name", dashlet.getModuleKey());

                // If the query text is not valid JSON, activityQuery, user_id and query are all
                // left out and the request is still sent.
                if (IS_from_overdue_today) {
                    try {
                        JSONObject userWiseQuery = new JSONObject(UserWiseQuery);
                        params.put("activityQuery", userWiseQuery);
                        params.put("user_id", assigned_user_id);
                        params.put("query", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    params.put("query", UserWiseQuery);


                // Only the Open dashboard sends a primary group
                if (dashboardType.equals("Open"))
                    params.put("primary-group", arrayPrimary);
                else
                    params.put("primary-group", new ArrayList<>());

                // The secondary group is sent for every dashboard type, even when the list is
                // empty.
                params.put("secondary-group", arraySecondary);

                // The whole body is wrapped as {"rest_data": {...}}.
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("rest_data", params);

                Log.e("SubDashboard", "request ::" + new JSONObject(hashMap).toString());

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return new JSONObject(hashMap).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers declare JSON both ways and add the bearer token read from LOGIN_TOKEN
                // each time the request is sent.
                Map<String, String> headers = new HashMap<>();


                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");

                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                String response = new GsonBuilder().disableHtmlEscaping().create().toJson(headers);

                return headers;
            }
        };

        // One queue is created lazily and reused across refreshes until onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(UserScoreCardActivity.this);
        // 90 second timeout with zero retries and a backoff multiplier of 1.0, so each refresh
        // makes a single attempt.
        req.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, 1.0f));
        requestQueue.add(req);
        // This tag is what onDestroy uses to cancel a request still in flight.
        req.setTag("Scorecard Count");
    }

    /**
     * Called with "" from the cached path and with the raw reply from the network path; an empty
     * argument means render whatever the LRU cache holds for this user's key.
     */
    private void SetDashboardUserScoreCard(String response) {

        String usScoreCardCache = "";

        // The cached string stays empty when no LRU entry exists for the key.
        if (Cache.getInstance().getLru().get("cache_scorecard_dashboard" + dashlet.getModuleKey() + dashboardType +"User"+getall +assigned_user_id) != null)
            usScoreCardCache = String.valueOf(Cache.getInstance().getLru().get("cache_scorecard_dashboard" + dashlet.getModuleKey() + dashboardType +"User"+getall +assigned_user_id));

        if (!usScoreCardCache.equals("") && usScoreCardCache.isEmpty() && response.isEmpty())
            return;

        /**
         * make sure to parse json only if response is different from cache
         */
        if (response.equals(usScoreCardCache))
            return;

        // A non-empty reply is stored in the LRU cache and a marker is saved in preferences;
        // refreshItems needs both before it takes the cached path.
        if (!response.isEmpty()) {
            Cache.getInstance().getLru().put("cache_scorecard_dashboard" + dashlet.getModuleKey() + dashboardType +"User"+getall+ assigned_user_id, response);
            myPreference.saveData(dashlet.getModuleKey() + dashboardType + "User" + getall + assigned_user_id, "ScoreCardCacheUser");
        } else {
            response = usScoreCardCache;
        }

        // Both header rows are hidden before any parsing, whether the data comes from cache or
        // network.
        llPrimary.setVisibility(View.GONE);
        llSecondary.setVisibility(View.GONE);

        // An empty string after the cache fallback means neither source had data, and the
        // empty-response error dialog is shown.
        if (null != response && !response.isEmpty()) {

            AlertDialogCustom.dismissDialog(UserScoreCardActivity.this);

            JSONObject userScoreCard;
            try {
                userScoreCard = new JSONObject(response);
                // get returns the parsed value, so only a numeric status of 200 counts as success;
                // anything else shows the generic error titled with that status.
                if (userScoreCard.get("status").equals(200)) {

                    JSONObject entryList = userScoreCard.getJSONObject("entry_list");

                    // A server error_message inside entry_list is shown as a warning, and nothing
                    // is rendered.
                    if (entryList.has("error_message")) {
                        if (!this.isDestroyed()) {
                            AlertDialogCustom.dismissDialog(UserScoreCardActivity.this);
                            Utils.showAlertDialog(this, getResources().getString(R.string.warning), entryList.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        }
                        return;
                    }

                    // At least one of these three keys is needed; otherwise nothing is drawn, but
                    // the progress dialog has already been dismissed.
                    if (entryList.has("primary-group") || entryList.has("secondary-group") || entryList.has("module_list")) {
                        Dashboard1 dashboard1 = new Dashboard1();
                        dashboard1.setScoreCardArrayListPrimary(entryList, dashlet.getModuleKey(), dash_color);

                        LinkedHashMap<String, ArrayList<ScoreCard>> mapWithAdded ;
                        mapWithAdded = dashboard1.getScoreCardArrayListPrimary();

                        // An empty group map returns early, so the secondary section stays hidden.
                        if (mapWithAdded.isEmpty())
                            return;


                        llSecondaryMulti.setVisibility(View.VISIBLE);

                        // Each accepted reply builds a new adapter that replaces the previous one
                        // on the recycler view.
                        adapterRecycleView =new PrimaryAdapterRecycleView(this,dashlet.getModuleKey(),mapWithAdded, getall, dash_color,dashboardType);
                        recyclerView.setAdapter(adapterRecycleView);

                        adapterRecycleView.notifyDataSetChanged();

                    }

                } else {
                    if (!this.isDestroyed()) {
                        AlertDialogCustom.dismissDialog(UserScoreCardActivity.this);
                        Utils.showAlertDialog(this, String.valueOf(userScoreCard.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                    }
                }

            } catch (Exception e) {
                // Any parse or cast failure shows the catch-error dialog; the isDestroyed guard
                // avoids opening a dialog on a finished activity.
                if (!this.isDestroyed()) {
                    Utils.showAlertDialog(this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                }
                e.printStackTrace();
            }
        } else {

            if (!this.isDestroyed()) {
                AlertDialogCustom.dismissDialog(UserScoreCardActivity.this);

                Utils.showAlertDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps a late reply from reaching a destroyed activity, and stop shuts
        // down the queue's worker threads.
        if (requestQueue != null) {
            requestQueue.cancelAll("Scorecard Count");
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
