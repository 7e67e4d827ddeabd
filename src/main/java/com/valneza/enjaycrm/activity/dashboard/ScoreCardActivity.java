/*
 * Shows a drill-down scorecard for one CRM module. The screen reads its target (a dashlet, or a
 * scorecard cell picked in an adapter) from the launching Intent, posts a count query to the
 * server's sub-dashboard endpoint, and draws the reply as grouped score cards plus an optional
 * per-user grid. Each load runs through refreshItems: it reads the module's primary and secondary
 * grouping fields from the local dashboard table and draws any cached reply at once. getScoreCard
 * then sends the request, and SetDashboardScoreCard parses, caches and draws the reply. The cache
 * key, request body and adapters all read shared fields such as module_name, dashboardType,
 * fieldType, GetAll and the two grouping lists, so these must be set before a load starts.
 */
package com.valneza.enjaycrm.activity.dashboard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.valneza.enjaycrm.adapter.DashboardUserWiseAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ExpandableHeightGridView;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.customAdapter.PrimaryAdapterRecycleView;
import com.valneza.enjaycrm.customModel.Dashboard1;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.customModel.ScoreCard;
import com.valneza.enjaycrm.customModel.UserWise;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.CurrentFilterPeriod;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCardActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeContainer;
    private RequestQueue requestQueue;
    /**
     * Count query sent as "query" in the request body. It comes from the dashlet or from the
     * scorecard extra, and onCreate sets it to "" when neither supplies one, so getBody never
     * writes null.
     */
    private String query;
    private Dashlet dashlet;
    private String module_name;
    private TextView empty_text_view;
    String activityQuery_user_id;
    String dash_color;
    private IconicsImageView btnShowPrimary;
    private IconicsImageView btnShowSecondary;
    private IconicsImageView btnShowUserwise;
    LinearLayout llPrimaryHeader;
    LinearLayout llSecondaryHeader;
    LinearLayout llDropDown;
    LinearLayout llPrimary;
    LinearLayout llSecondaryMulti;
    LinearLayout llUserWise;
    LinearLayout llUserWiseHeader;
    TextView tvPrimary;
    TextView tvSecondary;
    /**
     * Grouping field names for the module, filled by refreshItems from the local dashboard table.
     * They decide which groups the request asks for and which GetAll value is kept. When both hold
     * exactly one blank entry, the module counts as having no dashboard configuration.
     */
    ArrayList<String> arrayPrimary;
    ArrayList<String> arraySecondary;
    RecyclerView recyclerView;
    ExpandableHeightGridView gridViewSecondary;
    ExpandableHeightGridView gridViewPrimary;
    ExpandableHeightGridView gridViewUserWise;
    MySharedPreference myPreference;
    String activityQuery = "";
    /**
     * Set in onCreate when the from_overdue_today extra equals the overdue or today activity key.
     * Like isTodayActivity, it skips the dashboard table lookup in refreshItems and makes getBody
     * send activityQuery.
     */
    boolean IS_from_overdue_today = false;

    private PrimaryAdapterRecycleView primaryAdapterRecycleView;

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread even when stop is
     * called from a network callback.
     */
    private static final Handler UIHandler = new Handler(Looper.getMainLooper());
    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }
    /**
     * Static so the static stop can reach it. It holds the progress item of the most recently
     * created options menu and stays null until onCreateOptionsMenu first runs, which is why every
     * use checks it for null.
     */
    private static MenuItem refresh;

    DBDynamicForm db;

    private String db_module_name = "";


    private String db_date_label_field = "";
    String url;
    private boolean isTodayActivity = false;
    /**
     * True when a scorecard adapter opened this screen. The scorecard extra then supplies the
     * query, field type and title, and both adapters are given GetAll 0.
     */
    private boolean is_from_scorecardAdapter;
    private String dashboardType = "";
    private String fieldType = "";
    /**
     * Dashboard scope handed to the adapters and built into the cache key. It starts from the
     * GET_ALL preference, with 3 mapped to 2. SetDashboardScoreCard may reset it to 0, or set it
     * to 2, after parsing a reply.
     */
    private int GetAll;
    private String fieldKey = "";

    private Toolbar mToolbar;

    /**
     * Hides the refresh spinner item from any thread. The nested posts both run on the main
     * looper, and any exception from a menu item whose menu is gone is swallowed.
     */
    public static void stop() {
        if (refresh != null)
            UIHandler.post(() -> ScoreCardActivity.runOnUI(() -> {
                try {
                    refresh.setVisible(false);
                } catch (Exception e) {
                    e.getMessage();
                }
            }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme has to be set before setContentView, because views inflated afterwards already
        // carry the old theme's attributes.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_my_dashboard_new);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // APP_SCREEN_SECURED preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        db = DBDynamicForm.getInstance(this);
        url = myPreference.getData("LOGIN_URL");

        swipeContainer = findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(this::refreshItems);

        gridViewSecondary = (ExpandableHeightGridView) findViewById(R.id.gridViewSecondary);
        // Expanded mode lets the grid measure its full height inside the scrolling parent instead
        // of scrolling on its own.
        gridViewSecondary.setExpanded(true);
        gridViewPrimary = (ExpandableHeightGridView) findViewById(R.id.gridViewPrimary);
        gridViewPrimary.setExpanded(true);
        gridViewUserWise = findViewById(R.id.gridViewUserWise);
        gridViewUserWise.setExpanded(true);
        btnShowPrimary = findViewById(R.id.btn_show_primary);
        btnShowSecondary = findViewById(R.id.btn_show_secondary);
        btnShowUserwise = findViewById(R.id.btn_show_userwise);

        empty_text_view = findViewById(R.id.empty_text_view);
        // Each section button toggles its grid. isShown also checks the ancestors, so a grid whose
        // parent is hidden counts as not shown and gets set VISIBLE. The chevron points up when
        // the grid is collapsed and down when it is open.
        btnShowPrimary.setOnClickListener(v -> {
            if (gridViewPrimary.isShown()) {
                gridViewPrimary.setVisibility(View.GONE);
                btnShowPrimary.setImageBitmap(new IconicsDrawable(ScoreCardActivity.this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_up)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());
            } else {
                gridViewPrimary.setVisibility(View.VISIBLE);
                btnShowPrimary.setImageBitmap(new IconicsDrawable(ScoreCardActivity.this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_down)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());
            }


        });

        btnShowSecondary.setOnClickListener(v -> {
            if (gridViewSecondary.isShown()) {
                gridViewSecondary.setVisibility(View.GONE);
                btnShowSecondary.setImageBitmap(new IconicsDrawable(ScoreCardActivity.this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_up)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());
            } else {
                gridViewSecondary.setVisibility(View.VISIBLE);
                btnShowSecondary.setImageBitmap(new IconicsDrawable(ScoreCardActivity.this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_down)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());
            }

        });

        btnShowUserwise.setOnClickListener(v -> {
            if (gridViewUserWise.isShown()) {
                gridViewUserWise.setVisibility(View.GONE);
                btnShowUserwise.setImageBitmap(new IconicsDrawable(ScoreCardActivity.this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_up)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());
            } else {
                gridViewUserWise.setVisibility(View.VISIBLE);
                btnShowUserwise.setImageBitmap(new IconicsDrawable(ScoreCardActivity.this)
                        .icon(CommunityMaterial.Icon.cmd_chevron_down)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(18)
                        .toBitmap());
            }
        });

        llSecondaryHeader = findViewById(R.id.llSecondaryHeader);
        llPrimaryHeader = findViewById(R.id.llPrimaryHeader);
        llUserWiseHeader = findViewById(R.id.llUserWiseHeader);

        tvPrimary = findViewById(R.id.date);
        tvSecondary = findViewById(R.id.drop);

        llPrimary = findViewById(R.id.llDate);
        llDropDown = findViewById(R.id.llDropDown);
        llSecondaryMulti = findViewById(R.id.llSecondary);
        llUserWise = findViewById(R.id.llUserWise);

        // recyclerview
        recyclerView = findViewById(R.id.recycler_view_scorecard);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Tapping a section's header row does the same as tapping its chevron button, so the two
        // can never fall out of step.
        llPrimary.setOnClickListener(v -> btnShowPrimary.performClick());

        llDropDown.setOnClickListener(v -> btnShowSecondary.performClick());
        llUserWise.setOnClickListener(v -> btnShowUserwise.performClick());

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mToolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));
        mToolbar.setNavigationOnClickListener(v -> finish());
        Intent i = getIntent();
        // Every extra is optional, and a missing one falls back to false, "", black, or a null
        // dashlet, so later string comparisons never meet null.
        this.isTodayActivity = i.hasExtra("today_activity") && i.getBooleanExtra("today_activity", false);
        this.is_from_scorecardAdapter = i.hasExtra("is_from_scorecardAdapter") && i.getBooleanExtra("is_from_scorecardAdapter", false);
        this.dashboardType = i.hasExtra("dashboardType") ? i.getStringExtra("dashboardType") : "";
        this.dash_color = i.hasExtra("dash_color") ? i.getStringExtra("dash_color") : "#000000";
        this.activityQuery = i.hasExtra("activityQuery") ? i.getStringExtra("activityQuery") : "";
        this.activityQuery_user_id = i.hasExtra("user_id") ? i.getStringExtra("user_id") : "";
        String IS_overdue_today = i.hasExtra("from_overdue_today") ? i.getStringExtra("from_overdue_today") : "";
        this.dashlet = i.hasExtra("dashlet") ? (Dashlet) i.getSerializableExtra("dashlet") : null;
        if (IS_overdue_today.equals(Constant.KEY_OVERDUE_ACTIVITIES) || IS_overdue_today.equals(Constant.KEY_TODAY_ACTIVITIES))
            IS_from_overdue_today = true;
        // A dashlet sets the defaults for module, query and title. A scorecard extra read next
        // overrides the query and module name.
        if (dashlet != null) {
            fieldKey = this.dashlet.getModuleLabel();
            mToolbar.setTitle(this.dashlet.getModuleLabel() + " (" + this.dashlet.getCount() + ")");
            this.module_name = this.dashlet.getModuleKey();
            this.query = this.dashlet.getCountQuery();
        }
        if (is_from_scorecardAdapter) {
            ScoreCard scorecard = (ScoreCard) i.getSerializableExtra("scorecard");
            this.module_name = i.getStringExtra("module_name");
            // When is_from_scorecardAdapter is true, the scorecard extra is required;
            // requireNonNull throws if it is absent.
            String count = Objects.requireNonNull(scorecard).getCount();
            String label = scorecard.getLabel();
            this.query = scorecard.getQuery();
            this.fieldType = scorecard.getFieldType();
            String modulePlural = db.getModuleName(module_name, "module_name", "module_plural");

            if (!isTodayActivity) {
                // For example, label "Hot", plural "Leads" and count "12" give "Hot Leads (12)".
                // If the label equals the dashlet's own label, the prefix is dropped and the title
                // is "Leads (12)". The label also becomes fieldKey, which is part of the cache
                // key.
                String title = (dashlet != null && label.equals(this.dashlet.getModuleLabel()))
                        ? modulePlural + " (" + count + ")" : label + " " + modulePlural + " (" + count + ")";
                mToolbar.setTitle(title);
                this.fieldKey = label;
            } else {
                mToolbar.setTitle(modulePlural + " (" + count + ")");
            }
        }

        if (query == null) {
            query = "";
        }
        if (this.module_name == null) {
            this.module_name = "";
        }
        // A GET_ALL of 3 is handed on as 2. getBody and the my-dashboard checks still read the raw
        // preference, so the team selection is sent to the server unchanged.
        if (this.myPreference.getDataInt("GET_ALL") == 3) {
            this.GetAll = 2;
        } else {
            this.GetAll = this.myPreference.getDataInt("GET_ALL");
        }
        // The first load starts before onCreateOptionsMenu has run. The spinner item may still be
        // null here, and the show/hide helpers tolerate that.
        refreshItems();

    }

    /**
     * Resets the title count after a reply, but only for a dashlet that was not opened from a
     * scorecard adapter. A today-activities dashlet keeps its own count and hides the spinner; any
     * other dashlet shows max, the largest label total in the reply. For example, totals 4, 9 and
     * 2 give "(9)".
     */
    private void GetToolBarCount(Integer max) {
        if (dashlet != null) {
            if (isTodayActivity && !is_from_scorecardAdapter) {
                mToolbar.setTitle(this.dashlet.getModuleLabel() + " (" + this.dashlet.getCount() + ")");
                if (refresh != null) refresh.setVisible(false);
            } else if (!is_from_scorecardAdapter)
                mToolbar.setTitle(this.dashlet.getModuleLabel() + " (" + max + ")");
        }
    }

    /**
     * Runs one load. While online it rebuilds the grouping lists, shows a cached reply at once if
     * one exists (otherwise a progress dialog), and always sends a fresh request. While offline it
     * hides every section and shows the no-internet message.
     */
    private void refreshItems() {
        // animation
        Animation animZoomIn = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
        // One zoom-in animation controller is shared by all three grids, so their items animate in
        // with the same delay whenever the grids are laid out.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animZoomIn, .2f, .2f);
        gridViewSecondary.setLayoutAnimation(controller);
        gridViewPrimary.setLayoutAnimation(controller);
        gridViewUserWise.setLayoutAnimation(controller);


        if (Utils.isNetworkAvailable(this)) {
            // The lists are reset first, so the today and overdue modes, which skip the table
            // lookup below, send empty grouping lists.
            this.arrayPrimary = new ArrayList<>();
            this.arraySecondary = new ArrayList<>();

            if (!isTodayActivity && !IS_from_overdue_today) {

                ArrayList<HashMap<String, String>> getArray;
                // When the dashboard table has no rows, an empty list stands in, so the loop finds
                // no match and both grouping lists stay empty.
                if (db.numberOfRows("dashboard") > 0) {
                    getArray = db.getDashBoard();
                } else {
                    getArray = new ArrayList<>();
                }

                if (getArray != null) {
                    if (!is_from_scorecardAdapter && dashlet != null)
                        this.module_name = dashlet.getModuleKey();
                    for (int i = 0; i < getArray.size(); i++) {
                        HashMap<String, String> map = getArray.get(i);
                        // Takes the first stored row whose module_name matches. Its date_field and
                        // dropdown_field become the primary and secondary lists, and its date
                        // label becomes the primary heading.
                        if (module_name.equals(map.get("module_name"))) {
                            arrayPrimary = new ArrayList<>();
                            arraySecondary = new ArrayList<>();
                            this.db_module_name = map.get("module_name");
                            this.arrayPrimary = new ArrayList<>(Utils.GetListOfItemAsStrings(map, "date_field"));
                            this.arraySecondary = new ArrayList<>(Utils.GetListOfItemAsStrings(map, "dropdown_field"));
                            this.db_date_label_field = (map.get("date_label_field"));
                            break;
                        }
                    }
                }
                // Call and Message dashlets get the fixed headings Incoming and Outgoing. Every
                // other module uses the stored date label, rendered from HTML, and leaves the
                // secondary heading as it is.
                if (!is_from_scorecardAdapter && (dashlet != null && (dashlet.getModuleKey().equals("Call") || dashlet.getModuleKey().equals("Message")))) {
                    tvPrimary.setText("Incoming");
                    tvSecondary.setText("Outgoing");
                } else {
                    tvPrimary.setText(FromHtml.getText(this.db_date_label_field));
                }
                if (primaryAdapterRecycleView != null) {
                    primaryAdapterRecycleView.notifyDataSetChanged();
                }
            }
            // The cache key joins module_name, dashboardType, fieldType, GetAll and fieldKey with
            // no separator. For example, "Leads", "Open", "", 1 and "Leads" give
            // "cache_scorecard_dashboardLeadsOpen1Leads". A hit also needs the preference under
            // the same key without the prefix to be non-empty; the empty string argument tells
            // SetDashboardScoreCard to draw from the cache.
            if (Cache.getInstance().getLru().get("cache_scorecard_dashboard" + module_name + dashboardType + fieldType + GetAll + fieldKey) != null
                    && !this.myPreference.getData(module_name + dashboardType + fieldType + GetAll + fieldKey).isEmpty()) {
                SetDashboardScoreCard("");
            } else {
                // The loading text names the dashlet label if there is one, otherwise the module's
                // plural name from the local table, otherwise nothing.
                if (dashlet != null && dashlet.getModuleLabel() != null && !dashlet.getModuleLabel().isEmpty()) {
                    AlertDialogCustom.showProgressDialog(this, "Loading " + dashlet.getModuleLabel() + " ...");
                } else if (module_name != null && !module_name.isEmpty()) {
                    AlertDialogCustom.showProgressDialog(this, "Loading " + db.getModuleName(module_name, "module_name", "module_plural") + " ...");
                } else {
                    AlertDialogCustom.showProgressDialog(this, "Loading  ...");
                }
            }

            // Runs whether or not the cache was drawn, so a cached view is always followed by a
            // network request that may replace it.
            onItemsLoadComplete();
        } else {
            // The swipe indicator is stopped here because no request will be sent to stop it
            // later.
            if (swipeContainer.isRefreshing())
                swipeContainer.setRefreshing(false);
            llPrimary.setVisibility(View.GONE);
            llDropDown.setVisibility(View.GONE);
            llSecondaryMulti.setVisibility(View.GONE);
            llUserWise.setVisibility(View.GONE);
            empty_text_view.setVisibility(View.VISIBLE);
            empty_text_view.setText(getString(R.string.no_internet_desc));
            empty_text_view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
            ShowHideRefresh(false);
            if (!isDestroyed()) stop();
        }
    }

    private void ShowHideRefresh(boolean isRefresh) {
        if (refresh != null) {
            refresh.setVisible(isRefresh);
        }
    }

    /**
     * Shows the spinner and sends the request, which is asynchronous. The swipe indicator
     * therefore stops at once rather than when the reply arrives, and the menu spinner stands in
     * for it.
     */
    private void onItemsLoadComplete() {
        ShowHideRefresh(true);
        getScoreCard();
        if (swipeContainer.isRefreshing())
            swipeContainer.setRefreshing(false);
    }

    /**
     * Posts the count request to LOGIN_URL plus the sub-dashboard path. A reply goes to
     * SetDashboardScoreCard with its raw text. An error hides the spinner, closes the dialog, and
     * passes the Volley message to the app's authentication and error handlers.
     */
    private void getScoreCard() {
        String getDashboard = url + "/api/v1/sub-dashboard-count";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getDashboard,
                response -> {
                    Background.deleteCache(getApplicationContext());
                    Log.e("ScoreCard", " Resp :: " + response);
                    SetDashboardScoreCard(response);
                }, error -> {
            if (!isDestroyed()) stop();
            AlertDialogCustom.dismissDialog(this);
            String msg = VolleyErrorHelper.getMessage(error, this);
            Utils.ErrorHandle_Authenticated(msg, this);
            Utils.ErrorHandling(this, msg);
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new LinkedHashMap<>();
                // Result and Periodic map to their lowercase names. Any other dashboardType,
                // including the "" used when the extra is absent, is sent as "open".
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
                params.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
                // The my-dashboard selection always sends userwise_enabled 0. Other selections
                // pass the IS_USER_WISE_ENABLE preference as stored.
                if (Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")).equals("my-dashboard")) {
                    params.put("userwise_enabled", 0);
                } else {
                    params.put("userwise_enabled", myPreference.getData("IS_USER_WISE_ENABLE"));
                }
                // Only periodic and result dashboards send a date range. It is taken from the
                // saved filter for that type and converted from the CRM date format to yyyy-MM-dd.
                if (dashboardType.equals("Periodic") || dashboardType.equals("Result")) {
                    HashMap<String, String> sDate;
                    if (dashboardType.equals("Periodic")) {
                        sDate = CurrentFilterPeriod.getDate(ScoreCardActivity.this, myPreference.getData("SELECTED_DATE_FILTER_PERIODIC"), dashboardType);
                    } else {
                        sDate = CurrentFilterPeriod.getDate(ScoreCardActivity.this, myPreference.getData("SELECTED_DATE_FILTER_RESULT"), dashboardType);
                    }
                    params.put("date_start", Utility.getDate(ScoreCardActivity.this, sDate.get("start_date"), "CRM_DATE_FORMAT", "yyyy-MM-dd", ""));
                    params.put("date_end", Utility.getDate(ScoreCardActivity.this, sDate.get("end_date"), "CRM_DATE_FORMAT", "yyyy-MM-dd", ""));
                }
                // Scope 2 sends the comma-separated user preference as a list; for example, "7,12"
                // becomes ["7","12"], and an empty preference becomes [""]. Scope 3 sends the team
                // list stored locally instead. Other scopes send neither key.
                if (myPreference.getDataInt("GET_ALL") == 2) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    Collections.addAll(arrayList, myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").split(","));
                    params.put("selected-users", arrayList);
                } else if (myPreference.getDataInt("GET_ALL") == 3) {
                    params.put("selected-teams", DBDynamicForm.getInstance(ScoreCardActivity.this).getSelectedTeamList("dashbord"));
                }

                params.put("module_name", module_name);
                // In today or overdue mode, a non-empty activityQuery is parsed and sent as a JSON
                // object, with query and user_id blank. Without one, the plain query is sent. A
                // parse failure is logged and leaves those three keys out.
                if (isTodayActivity || IS_from_overdue_today) {
                    try {
                        if (ScoreCardActivity.this.activityQuery != null && !ScoreCardActivity.this.activityQuery.isEmpty()) {
                            params.put("activityQuery", new JSONObject(activityQuery));
                            params.put("query", "");
                            params.put("user_id", "");
                        } else {
                            params.put("activityQuery", "");
                            params.put("query", query);
                            params.put("user_id", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    params.put("query", query);
                }

                // Call and Message send groups only when fieldType is empty: the primary list,
                // plus an empty secondary list. Otherwise they send no group keys.
                if (module_name.equals("Call") || module_name.equals("Message")) {
                    if (fieldType.equals("")) {
                        params.put("secondary-group", new ArrayList<String>());
                        params.put("primary-group", arrayPrimary);
                    }
                } else {
                    // With a fieldType on an Open dashboard, "primary" asks for the secondary list
                    // and anything else asks for the primary list. On other dashboard types,
                    // "secondary" sends both groups empty, and any other value sends just the
                    // secondary list.
                    if (!fieldType.equals("")) {
                        if (dashboardType.equals("Open")) {
                            if (fieldType.equals("primary")) {
                                params.put("secondary-group", arraySecondary);
                                params.put("primary-group", new ArrayList<String>());
                            } else {
                                params.put("primary-group", arrayPrimary);
                                params.put("secondary-group", new ArrayList<String>());
                            }
                        } else {
                            if (fieldType.equals("secondary")) {
                                params.put("primary-group", new ArrayList<String>());
                                params.put("secondary-group", new ArrayList<String>());
                            } else {
                                params.put("secondary-group", arraySecondary);
                                params.put("primary-group", new ArrayList<String>());
                            }
                        }
                    } else {
                        // With no fieldType, an Open dashboard sends both lists. Other dashboard
                        // types send an empty primary group and the secondary list.
                        if (dashboardType.equals("Open")) {
                            params.put("primary-group", arrayPrimary);
                            params.put("secondary-group", arraySecondary);
                        } else {
                            params.put("primary-group", new ArrayList<String>());
                            if (fieldType.equals("secondary")) {
                                params.put("secondary-group", new ArrayList<String>());
                            } else {
                                params.put("secondary-group", arraySecondary);
                            }
                        }
                    }
                }
                Map<String, Object> finalRequest = new HashMap<>();
                finalRequest.put("rest_data", params);
                Log.e("SubDashboard", "request :: " + new JSONObject(finalRequest).toString());
                // String.getBytes uses the platform default charset.
                return new JSONObject(finalRequest).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");

                params.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(params);
                return params;
            }
        };
        // The queue is created once and reused by later refreshes. onDestroy cancels and stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        // A 90 second timeout with zero retries means one attempt. A slow server leaves the
        // spinner up for up to 90 seconds before the error path runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));

        requestQueue.add(stringRequest);
        stringRequest.setTag("ScoreCard");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);
        menu.findItem(R.id.refresh_record).setVisible(false);
        menu.findItem(R.id.action_more).setVisible(false);
        menu.findItem(R.id.delete_record1).setVisible(false);
        menu.findItem(R.id.delete_record).setVisible(false);
        menu.findItem(R.id.share_record).setVisible(false);
        menu.findItem(R.id.create_duplicate).setVisible(false);
        refresh = menu.findItem(R.id.refresh_record_progress);
        refreshList();
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The screen's request queue is stopped and its requests cancelled, so its dispatcher threads
     * end and a request still running does not hold the screen once it has gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }


    /**
     * Swaps the item's icon for an indeterminate 60 by 60 pixel ProgressBar tinted white, with a
     * right margin to keep it off the screen edge.
     */
    private void refreshList() {
        if (refresh != null) {
            refresh.setVisible(true);
            ProgressBar progressBar = new ProgressBar(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(60, 60);
            layoutParams.setMargins(0, 0, 50, 0);
            progressBar.setLayoutParams(layoutParams);
            progressBar.setPadding(0, 0, 10, 0);
            refresh.setActionView(progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws a sub-dashboard reply. An empty response means "draw what the cache holds". A
     * non-empty one hides the spinner, is stored in the memory cache and marked in preferences
     * under the same key, and is then parsed.
     */
    private void SetDashboardScoreCard(String response) {
        if (!response.isEmpty()) {
            if (!isDestroyed()) stop();
        } else {
            ShowHideRefresh(true);
        }

        // Reads the cached text under the key built from the current fields. Returns early when
        // the response equals it, which covers a network reply identical to what is already drawn
        // and an empty response with nothing cached.
        String cache = Cache.getInstance().getLru().get("cache_scorecard_dashboard" + module_name + dashboardType + fieldType + GetAll + fieldKey) != null ? String.valueOf(Cache.getInstance().getLru().get("cache_scorecard_dashboard" + module_name + dashboardType + fieldType + GetAll + fieldKey)) : "";
        if (!cache.equals("") && cache.isEmpty() && response.isEmpty() || response.equals(cache))
            return;
        if (!response.isEmpty()) {
            Cache.getInstance().getLru().put("cache_scorecard_dashboard" + module_name + dashboardType + fieldType + GetAll + fieldKey, response);
            myPreference.saveData(module_name + dashboardType + fieldType + GetAll + fieldKey, "ScoreCardCache");
        } else {
            response = cache;
        }
        // Every section starts hidden. Only the branches below that find content make a section
        // visible again, which lets the later empty check work.
        llPrimary.setVisibility(View.GONE);
        llDropDown.setVisibility(View.GONE);
        llSecondaryMulti.setVisibility(View.GONE);
        llUserWise.setVisibility(View.GONE);
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The status must be the number 200. A status sent as the string "200" fails
                // equals and is reported as an error with that status as the title.
                if (jsonObject.get("status").equals(200)) {
                    if (jsonObject.has("error_message")) {
                        if (!isDestroyed()) {
                            AlertDialogCustom.dismissDialog(this);
                            Utils.showAlertDialog(this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        }
                    } else if (jsonObject.get("entry_list") instanceof JSONObject) {
                        empty_text_view.setVisibility(View.GONE);
                        // With per-user view off, GetAll drops to 0 when the needed grouping list
                        // is empty, for periodic or result dashboards, when either list is empty,
                        // or when it was 1. For example, an Open dashboard with both lists set and
                        // GetAll 2 keeps 2.
                        if (!myPreference.getData("IS_USER_WISE_ENABLE").equals("1")) {
                            if (fieldType.equals("secondary") && arrayPrimary.size() == 0) {
                                GetAll = 0;
                            } else if (fieldType.equals("primary") && arraySecondary.size() == 0) {
                                GetAll = 0;
                            } else if (dashboardType.equals("Periodic") || dashboardType.equals("Result")) {
                                GetAll = 0;
                            } else if (arrayPrimary.size() == 0 || arraySecondary.size() == 0) {
                                GetAll = 0;
                            } else if (GetAll == 1) {
                                GetAll = 0;
                            }
                        }
                        // Grouped cards need at least one of primary-group, secondary-group or
                        // module_list. Dashboard1 turns them into a map from label to score cards,
                        // coloured with dash_color.
                        jsonObject = jsonObject.getJSONObject("entry_list");
                        if (jsonObject.has("primary-group") || jsonObject.has("secondary-group") || jsonObject.has("module_list")) {
                            Dashboard1 dashboard = new Dashboard1();
                            dashboard.setScoreCardArrayListPrimary(jsonObject, module_name, dash_color);
                            LinkedHashMap<String, ArrayList<ScoreCard>> arList = dashboard.getScoreCardArrayListPrimary();
                            if (!arList.isEmpty()) {
                                if (arList.size() > 0) {
                                    // The toolbar count is the largest total among the labels, so
                                    // the title shows the biggest group instead of their sum.
                                    int max = Collections.max(dashboard.getTotalCountForLabel());
                                    GetToolBarCount(max);
                                }
                            }
                            if (!arList.isEmpty()) {
                                llSecondaryMulti.setVisibility(View.VISIBLE);
                                // Cards opened from an adapter use scope 0. Overdue and today
                                // modules use 0 under my-dashboard and 2 otherwise. This GetAll is
                                // handed to the adapter, and later cache lookups also use it.
                                if (is_from_scorecardAdapter)
                                    this.GetAll = 0;
                                if (module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)) {
                                    if (Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")).equals("my-dashboard"))
                                        this.GetAll = 0;
                                    else
                                        this.GetAll = 2;
                                }
                                primaryAdapterRecycleView = new PrimaryAdapterRecycleView(ScoreCardActivity.this, module_name, arList, this.GetAll, dash_color, dashboardType);
                                recyclerView.setAdapter(primaryAdapterRecycleView);
                                AlertDialogCustom.dismissDialog(this);
                                primaryAdapterRecycleView.notifyDataSetChanged();
                            }
                        }
                        // The per-user grid is built from userwise-group and activityQuery. When
                        // the dashlet is known, it is passed to the adapter. Overdue and today
                        // modules force scope 2 here, even after the reset to 0 above.
                        if (jsonObject.has("userwise-group")) {
                            Dashboard1 userWiseDashboard = new Dashboard1();
                            userWiseDashboard.setUserWiseArrayList(jsonObject.getJSONArray("userwise-group"), activityQuery);
                            ArrayList<UserWise> arList2 = userWiseDashboard.getUserWiseArrayList();
                            if (!arList2.isEmpty()) {
                                llUserWise.setVisibility(View.VISIBLE);
                                if (is_from_scorecardAdapter || isTodayActivity)
                                    this.GetAll = 0;
                                if (module_name.equals(Constant.KEY_OVERDUE_ACTIVITIES) || module_name.equals(Constant.KEY_TODAY_ACTIVITIES)) {
                                    this.GetAll = 2;
                                }
                                DashboardUserWiseAdapter adapter;
                                if (dashlet != null) {
                                    adapter = new DashboardUserWiseAdapter(this, module_name, arList2, this.GetAll, dash_color, dashlet, dashboardType);
                                } else {
                                    adapter = new DashboardUserWiseAdapter(this, module_name, arList2, this.GetAll, dash_color, dashboardType);
                                }
                                AlertDialogCustom.dismissDialog(this);
                                gridViewUserWise.setAdapter(adapter);
                            }
                        }
                        // Neither section had anything to show: the loading ends on the no
                        // result message, as for an empty list.
                        if (llSecondaryMulti.getVisibility() != View.VISIBLE && llUserWise.getVisibility() != View.VISIBLE) {
                            AlertDialogCustom.dismissDialog(this);
                            empty_text_view.setVisibility(View.VISIBLE);
                            empty_text_view.setText(getString(R.string.no_result));
                            empty_text_view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        }

                    } else if (jsonObject.get("entry_list") instanceof JSONArray) {

                        // An array entry_list carries no groups, so only an empty array gets a
                        // message.
                        JSONArray jArray = jsonObject.getJSONArray("entry_list");

                        AlertDialogCustom.dismissDialog(this);

                        if (jArray.length() <= 0) {
                            // Both lists being a single blank entry means the module's dashboard
                            // fields were never set. The user sees a configuration message and a
                            // snackbar whose action opens the field settings for this module and
                            // closes this screen.
                            if (arrayPrimary.size() == 1 && ("").equals(arrayPrimary.get(0)) && arraySecondary.size() == 1 && ("").equals(arraySecondary.get(0))) {
                                if (recyclerView.getAdapter() != null)
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                empty_text_view.setVisibility(View.VISIBLE);
                                empty_text_view.setText(getString(R.string.missing_dashboard_configuration_msg));
                                empty_text_view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "You want to change the Dashboard configuration", Snackbar.LENGTH_LONG);
                                snackbar.setAction(R.string.setting, v -> {
                                    Intent i = new Intent(this, DashboardSettingFieldsActivity.class);
                                    i.putExtra("module_name", module_name);
                                    startActivity(i);
                                    finish();
                                });
                                snackbar.show();
                            } else {
                                empty_text_view.setVisibility(View.VISIBLE);
                                empty_text_view.setText(getString(R.string.no_result));
                                empty_text_view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                            }
                        }
                    }
                } else {
                    // The isDestroyed checks keep dialogs from being shown on a screen that has
                    // already been torn down when a late reply arrives.
                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(this);
                        Utils.showAlertDialog(this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");

                    }
                }
            } catch (Exception e) {
                // Any parse error, or an exception while building the lists or adapters, ends in a
                // generic error dialog after the progress dialog is closed.
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(this);
                    Utils.showAlertDialog(this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                }
                e.printStackTrace();
            }
        } else {
            // Reached when the response is empty and the cache is empty too.
            if (!isDestroyed()) {
                AlertDialogCustom.dismissDialog(this);
                Utils.showAlertDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShowHideRefresh(false);
        stop();
    }
}
