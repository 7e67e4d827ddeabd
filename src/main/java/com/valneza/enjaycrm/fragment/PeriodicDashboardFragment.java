/*
 * Shows a periodic dashboard: a grid of module dashlets whose counts cover a chosen date range,
 * plus a tappable "today" banner when today's dashlets have a positive total. refreshItems drives
 * everything: it resolves the date range from shared preferences, builds per-module settings from
 * the local dashboard table, renders any cached response at once, then posts a request whose reply
 * SetDashboard parses, caches and binds to the adapter. The date strings, filter key and settings
 * list are shared fields that refreshItems, GetDateUpdated and getDashboardCustom rewrite in turn,
 * so the order of those calls decides which date format each field holds. A refresh comes from the
 * first onResume, a swipe, or a date-filter result that asks for one.
 */
package com.valneza.enjaycrm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.ScoreCardActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ExpandableHeightGridView;
import com.valneza.enjaycrm.customAdapter.DashboardDashletAdapter;
import com.valneza.enjaycrm.customModel.Dashboard1;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.dateFilters.DateSettingsActivity;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.CurrentFilterPeriod;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.OPR_Dashboard_Count;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeriodicDashboardFragment extends Fragment {

    private ExpandableHeightGridView gridViewModule;
    private DashboardDashletAdapter adapter;
    /**
     * Both lists are filled by SetDashboard from the parsed response and passed whole to
     * ScoreCardActivity when the today banner is tapped.
     */
    private ArrayList<Dashlet> dashletArrayList, dashletArrayListToday;
    /**
     * Per-module settings sent as "dashboard_setting" in the request, rebuilt from the local
     * dashboard table on every refresh.
     */
    private ArrayList<LinkedHashMap<String, Object>> dashboard_setting_list;
    private Animation animFadein;
    private FrameLayout fl_empty;
    private TextView emptyText, tvDate;
    private RelativeLayout rlToday;
    private OPR_Dashboard_Count opr_dashboard_count;
    private SwipeRefreshLayout swipeContainer;
    private MySharedPreference myPreference;
    private String url;
    private PresentShowCaseView presentShowCaseView;
    private static final String SHOWCASE_ID = "Periodic_Dashboard_Fragment";
    private HashMap<String, String> StoreFilterValues;
    private final String dashboardType = "Periodic";
    private String dateFilter;
    /**
     * today_count is the sum of today counts across dashletArrayListToday; GetAll is the GET_ALL
     * preference with the value 3 folded to 2, used for the adapter and the score card extras
     * only.
     */
    private int today_count = 0, GetAll;
    /**
     * These hold CRM_DATE_FORMAT text while the date label is built and yyyy-MM-dd text when the
     * request is built; see GetDateUpdated.
     */
    private String endDate = "", StartDate = "", title = "";
    /**
     * Set false after the first onResume so returning to the fragment does not reload it.
     */
    private boolean first = true;

    public PeriodicDashboardFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null) {
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        setHasOptionsMenu(false);
        url = myPreference.getData("LOGIN_URL");
        presentShowCaseView = PresentShowCaseView.getInstance(getActivity());
        // Defaults the periodic filter to DATE_TODAY when none is stored, so a refresh reading
        // this key always finds a filter name.
        if (myPreference.getData("SELECTED_DATE_FILTER_PERIODIC") == null || myPreference.getData("SELECTED_DATE_FILTER_PERIODIC").equals(""))
            myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", "DATE_TODAY");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mydashboard, container, false);
        // FLAG_SECURE is applied to the whole host window, not just this view, when the
        // secured-screen preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null)
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        opr_dashboard_count = OPR_Dashboard_Count.getInstance(getActivity());
        gridViewModule = view.findViewById(R.id.gridview);
        rlToday = view.findViewById(R.id.relative_today);
        tvDate = view.findViewById(R.id.tvDate);
        emptyText = view.findViewById(R.id.empty);
        fl_empty = view.findViewById(R.id.ll_empty);
        // The grid shows fl_empty by itself when the adapter has no items, and the error branches
        // below also reveal it directly.
        gridViewModule.setEmptyView(fl_empty);
        // Expanded mode lets the grid take its full height inside the scrolling parent, which is
        // why its own nested scrolling is turned off.
        gridViewModule.setExpanded(true);
        gridViewModule.setFocusable(false);
        gridViewModule.setNestedScrollingEnabled(false);
        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);
        swipeContainer = view.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(this::refreshItems);
        tvDate.setVisibility(View.VISIBLE);
        // These dashboard preference keys are reset to empty each time the view is created.
        myPreference.saveData("DB_MODULE_NAME", "");
        myPreference.saveData("DB_DATE_FIELD", "");
        myPreference.saveData("DB_DATE_LABEL_FIELD", "");
        myPreference.saveData("DB_DROPDOWN_FIELD", "");
        myPreference.saveData("DB_DROPDOWN_LABEL_FIELD", "");
         myPreference.saveData("DB_DOM_FIELD", "");
        // A stored GET_ALL of 3 is passed on as 2 to the score card and adapter, while the request
        // and cache key still use the raw stored value.
        if (myPreference.getDataInt("GET_ALL") == 3)
            GetAll = 2;
        else
            GetAll = myPreference.getDataInt("GET_ALL");

        rlToday.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), ScoreCardActivity.class);
            i.putExtra("today_activity", true);
            i.putExtra("today_count", today_count);
            i.putExtra("dashboardType", dashboardType);
            i.putExtra("getall", GetAll);
            // The intent carries whatever the last successful response produced; before any
            // response both lists are still null.
            i.putExtra("dashletArrayList", dashletArrayList);
            i.putExtra("dashletArrayListToday", dashletArrayListToday);

            if (getActivity() != null)
                getActivity().startActivity(i);
        });
        tvDate.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), DateSettingsActivity.class);
            i.putExtra("dashboardType", dashboardType);
            // Request code REQUEST_DATE_FILTER must match the check in onActivityResult.
            startActivityForResult(i, Constant.REQUEST_DATE_FILTER);
        });
        return view;
    }

    public void refreshItems() {
        // Unless a date filter was just saved, or the label reads "Date To Date", the previous
        // filter values are reused and persisted; otherwise the range is recomputed from the
        // stored filter name.
        if (!myPreference.getBooleanData("saveClick") && !tvDate.getText().toString().equals("Date To Date"))
            CheckEmptyDateOrBack();
        else {
            dateFilter = myPreference.getData("SELECTED_DATE_FILTER_PERIODIC");
            StoreFilterValues = CurrentFilterPeriod.getDate(getActivity(), dateFilter, dashboardType);
        }
        // Reads the range into the fields and, for every title other than "Custom", converts it
        // from CRM_DATE_FORMAT to yyyy-MM-dd.
        GetDateUpdated();

        if (endDate != null) {
            // Converts back to CRM_DATE_FORMAT for display only; getDashboardCustom calls
            // GetDateUpdated again to get yyyy-MM-dd values for the request.
            endDate = Utility.getDate(getActivity(), endDate, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
        }
        if (StartDate != null) {
            StartDate = Utility.getDate(getActivity(), StartDate, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
        }
        // Single-day filters show only the start date, as "<b>Today</b> - start"; any other filter
        // shows "<b>title</b> (start to end)".
        switch (dateFilter) {
            case "DATE_TODAY":
                tvDate.setText(Html.fromHtml("<b>" + title + "</b> - " + StartDate));
                break;
            case "DATE_TOMORROW":
                tvDate.setText(Html.fromHtml("<b>" + title + "</b> - " + StartDate));
                break;
            case "DATE_YESTERDAY":
                tvDate.setText(Html.fromHtml("<b>" + title + "</b> - " + StartDate));
                break;
            default:
                tvDate.setText(Html.fromHtml("<b>" + title + "</b> (" + StartDate + " to " + endDate + ") "));
        }
        // The rendered label text is saved so it can be read back from preferences.
        myPreference.saveData("tvDate_open", tvDate.getText().toString());

        rlToday.clearAnimation();
        // The today banner stays hidden until a response shows a positive today total.
        rlToday.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);
        // Each grid cell starts the zoom-in animation 0.2 of its duration after the previous
        // column and row, and setting a new controller replays it on every refresh.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
        gridViewModule.setLayoutAnimation(controller);

        today_count = 0;

        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        // When the local dashboard table is empty, the user's dashboard configuration is requested
        // before the table is read.
        if (dbDynamicForm.numberOfRows("dashboard") <= 0)
            Utility.getUserDashboard(getActivity(), "", true);

        final ArrayList<HashMap<String, String>> dashboard = dbDynamicForm.getDashBoard();

        if (dashboard != null) {
            dashboard_setting_list = new ArrayList<>();

            final List<String> item_list_check = Utils.Dashboard_EnabledModulesList_config(getActivity());


            for (int i = 0; i < dashboard.size(); i++) {


                HashMap<String, String> dashboard_map = dashboard.get(i);
                String module_name = "";
                if (dashboard_map.containsKey("module_name"))
                    module_name = dashboard_map.get("module_name");

                String module_singular = dbDynamicForm.getModuleName(module_name, "module_name", "module_singular");
                // A module with no singular name in the module table is removed from the dashboard
                // table and not sent.
                if (module_singular.equals(""))
                    dbDynamicForm.deleteRowDashboard(module_name);
                else {
                    // When an enabled-module list exists and is non-empty, modules not in it are
                    // skipped; a null or empty list lets every module through.
                    if (item_list_check != null && module_name != null && !item_list_check.isEmpty() && !item_list_check.contains(module_name))
                        continue;

                    LinkedHashMap<String, Object> dashboard_setting_map = new LinkedHashMap<>();

                    // The module's "date_field" items become its primary group and its
                    // "dropdown_field" items its secondary group.
                    final ArrayList<String> primarygroup_value = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard_map, "date_field"));
                    final ArrayList<String> secondarygroup_value = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard_map, "dropdown_field"));

                    if (dashboard_map.containsKey("module_name"))
                        module_name = dashboard_map.get("module_name");

                    dashboard_setting_map.put("module_name", module_name);
                    dashboard_setting_map.put("enabled", 1);
                    dashboard_setting_map.put("primary-group", primarygroup_value);
                    dashboard_setting_map.put("secondary-group", secondarygroup_value);
                    // Only modules with at least one dropdown field are sent, except Call and
                    // Message, which are sent even without one.
                    if (secondarygroup_value.size() > 0)
                        dashboard_setting_list.add(dashboard_setting_map);
                    else {
                        if (module_name.equals("Call") || module_name.equals("Message"))
                            dashboard_setting_list.add(dashboard_setting_map);
                    }
                }
            }
        }

        // Clearing the old adapter empties the grid while new data is loading, so stale counts
        // from a previous range are not left on screen.
        if (adapter != null)
            adapter.clear();

        if (getActivity() != null && Utils.isNetworkAvailable(getActivity())) {
            if (!dashboard_setting_list.isEmpty()) {
                // The cache key includes GET_ALL, so each selection mode keeps its own cached
                // response; with no cached copy a progress dialog covers the load, otherwise the
                // cached copy is drawn at once.
                if (Cache.getInstance().getLru().get("cache_periodic_dashboard" + myPreference.getDataInt("GET_ALL")) == null) {
                    AlertDialogCustom.showProgressDialog(getActivity(), "Loading Dashboard...");
                } else
                    SetDashboard("");

                // The network request is sent in both cases, so a cached dashboard is shown first
                // and then replaced if the reply differs.
                onItemsLoadComplete();
            } else {
                if (swipeContainer.isRefreshing())
                    swipeContainer.setRefreshing(false);
            }
        } else {
            // With no network no request is made: the spinner stops and the empty view shows the
            // no-internet message and icon.
            if (swipeContainer.isRefreshing())
                swipeContainer.setRefreshing(false);
            fl_empty.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_internet_desc));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
        }
    }

    /**
     * Fills endDate, StartDate and title from StoreFilterValues, using "" for any missing key, and
     * derives dateFilter from the title.
     */
    private void GetDateUpdated() {
        endDate = StoreFilterValues.containsKey("end_date") ? StoreFilterValues.get("end_date") : "";

        StartDate = StoreFilterValues.containsKey("start_date") ? StoreFilterValues.get("start_date") : "";

        title = StoreFilterValues.containsKey("title") ? StoreFilterValues.get("title") : "";

        if (title != null)
            dateFilter = Utils.GetPreviousDate(title, dashboardType);

        // Custom ranges are left as stored; every other title has its dates converted from
        // CRM_DATE_FORMAT to yyyy-MM-dd, the form the request sends.
        if (title != null && !title.equals("Custom")) {
            if (endDate != null) {
                endDate = Utility.getDate(getActivity(), endDate, "CRM_DATE_FORMAT", "yyyy-MM-dd", "");
            }
            if (StartDate != null) {
                StartDate = Utility.getDate(getActivity(), StartDate, "CRM_DATE_FORMAT", "yyyy-MM-dd", "");
            }
        }
    }

    /**
     * Reads the current range the same way as GetDateUpdated but without converting dates, then
     * saves the selection so the next refresh starts from it.
     */
    private void CheckEmptyDateOrBack() {
        endDate = StoreFilterValues.containsKey("end_date") ? StoreFilterValues.get("end_date") : "";
        StartDate = StoreFilterValues.containsKey("start_date") ? StoreFilterValues.get("start_date") : "";
        title = StoreFilterValues.containsKey("title") ? StoreFilterValues.get("title") : "";
        if (title != null) {
            dateFilter = Utils.GetPreviousDate(title, dashboardType);
        }
        // Only a Custom range stores its own start and end dates, since named filters can be
        // rebuilt from the filter key alone.
        if ("Custom".equals(title)) {
            myPreference.saveData("DATE_CUSTOM_START_DATE_PERIODIC", StartDate);
            myPreference.saveData("DATE_CUSTOM_END_DATE_PERIODIC", endDate);
        }
        myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", dateFilter);
    }

    /**
     * Sends the request and stops the spinner right away; the reply is handled later in the
     * listener.
     */
    private void onItemsLoadComplete() {
        getDashboardCustom();
        if (swipeContainer.isRefreshing())
            swipeContainer.setRefreshing(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void getDashboardCustom() {
        // Recomputes the dates in yyyy-MM-dd from StoreFilterValues, since refreshItems left them
        // in display format.
        GetDateUpdated();
        fl_empty.setVisibility(View.GONE);
        GetDateUpdated();
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("type", "periodic");
        // The raw GET_ALL value, not GetAll, decides the selection name and which extra filter is
        // added below.
        jsonParams.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
        jsonParams.put("userwise_enabled", myPreference.getData("IS_USER_WISE_ENABLE"));
        jsonParams.put("date_start", StartDate);
        jsonParams.put("date_end", endDate);
        jsonParams.put("dashboard_setting", dashboard_setting_list);
        // Mode 2 sends the stored comma-separated user list split into separate entries; mode 3
        // sends the team selection read from the database.
        if (myPreference.getDataInt("GET_ALL") == 2) {
            ArrayList<String> specific_dashboard_list = new ArrayList<>();
            Collections.addAll(specific_dashboard_list, myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").split(","));
            jsonParams.put("selected-users", specific_dashboard_list);
        } else if (myPreference.getDataInt("GET_ALL") == 3) {
            DBDynamicForm db = DBDynamicForm.getInstance(getActivity());
            LinkedHashMap<String, Object> list = db.getSelectedTeamList("dashbord");
            jsonParams.put("selected-teams", list);
        }
        opr_dashboard_count.get_OPR_Dashboard_Count_API(url, "Periodic", jsonParams, new OPR_Dashboard_Count.VolleyResponseListener() {

            @Override
            public void onError(String message) {
                if (getActivity() != null) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    //When No Content display dashlet not available msg
                    if (Cache.getInstance().getLru().get("cache_periodic_dashboard" + myPreference.getDataInt("GET_ALL")) == null || Cache.getInstance().getLru().get("cache_periodic_dashboard" + myPreference.getDataInt("GET_ALL")) == "") {
                        fl_empty.setVisibility(View.VISIBLE);
                        if (message.equals(getActivity().getResources().getString(R.string.no_internet_desc))) {
                            emptyText.setText(message);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
                        } else if (message.equals(getActivity().getResources().getString(R.string.auth_failed))) {
                            //will handle repective flow
                            Utils.ErrorHandle_Authenticated(message, getActivity());
                        } else {
                            emptyText.setText(message);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                // Background.deleteCache runs on every successful reply, before the fragment
                // check.
                Background.deleteCache(getActivity());
                // A replaced page drops its answer, so it is not cached under the new scope.
                if (isAdded()) SetDashboard(response);
            }
        });


    }

    /**
     * Called with "" to draw the cached response, or with a server reply to cache and draw it; a
     * reply equal to the cache is not drawn again.
     */
    private void SetDashboard(String response) {

        String cache_data = "";
        // The cached value is read under the same mode-specific key that onResponse writes.
        if (Cache.getInstance().getLru().get("cache_periodic_dashboard" + myPreference.getDataInt("GET_ALL")) != null)
            cache_data = String.valueOf(Cache.getInstance().getLru().get("cache_periodic_dashboard" + myPreference.getDataInt("GET_ALL")));

        if (cache_data.equals("") || !cache_data.isEmpty() || !response.isEmpty()) {
            // Identical text means the screen already shows this data, so parsing and rebinding
            // are skipped.
            if (!response.equals(cache_data)) {
                if (!response.isEmpty()) {
                    // A non-empty reply replaces the cached copy; an empty call falls back to the
                    // cache, so SetDashboard("") redraws whatever was cached.
                    Cache.getInstance().getLru().put("cache_periodic_dashboard" + myPreference.getDataInt("GET_ALL"), response);
                } else {
                    response = cache_data;
                }

                JSONObject dashboard_api_response;
                try {
                    dashboard_api_response = new JSONObject(response);
                    // Only a status equal to the integer 200 counts as success; any other status
                    // shows the generic error in the empty view.
                    if (dashboard_api_response.get("status").equals(200)) {
                        // A success status carrying error_message shows a warning dialog instead
                        // of dashlets, leaving the grid cleared.
                        if (dashboard_api_response.has("error_message")) {
                            AlertDialogCustom.dismissDialog(getActivity());
                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning), dashboard_api_response.getString("error_message"), "MESSAGE_WARNING_TYPE");

                            // The date-label showcase is offered only while tvDate is actually on
                            // screen; SHOWCASE_ID names this tutorial step.
                            if (tvDate.isShown()) {
                                presentShowCaseView.showcase(getActivity(), tvDate, getResources().getString(R.string.tvDate_Title), getResources().getString(R.string.tvDate_Message), SHOWCASE_ID, () -> {
                                });
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(getActivity());

                            if (tvDate.isShown()) {
                                presentShowCaseView.showcase(getActivity(), tvDate, getResources().getString(R.string.tvDate_Title), getResources().getString(R.string.tvDate_Message), SHOWCASE_ID, () -> {
                                });
                            }
                            Dashboard1 model = new Dashboard1();
                            JSONObject objData = dashboard_api_response.getJSONObject("entry_list");

                            JSONArray itemModule_data = objData.getJSONArray("module_list");
                            // Modules are sorted by module_label before the model builds dashlets,
                            // so the grid order follows the labels.
                            itemModule_data = Utils.sortJsonArray(itemModule_data, "module_label");

                            model.setDashletArrayList(getActivity(), null, itemModule_data, null);

                            dashletArrayList = model.getDashletArrayList();
                            dashletArrayListToday = model.getDashletArrayListToday();
                            today_count = 0;
                            // For example, today dashlets with counts 3, 0 and 2 give today_count
                            // 5, so the banner appears; a total of 0 keeps it hidden.
                            if (!dashletArrayListToday.isEmpty()) {
                                for (int i = 0; i < dashletArrayListToday.size(); i++) {
                                    today_count = today_count + dashletArrayListToday.get(i).getTodayCountInt();
                                }
                                if (today_count > 0) {
                                    rlToday.setVisibility(View.VISIBLE);
                                    rlToday.startAnimation(animFadein);
                                } else
                                    rlToday.setVisibility(View.GONE);
                            } else
                                rlToday.setVisibility(View.GONE);
                            // A new adapter is built on every draw, replacing the one cleared in
                            // refreshItems.
                            adapter = new DashboardDashletAdapter(getActivity(), dashletArrayList, GetAll, dashboardType);
                            gridViewModule.setAdapter(adapter);
                            // Selecting the first item returns the grid to its top after a rebind.
                            if (adapter.getCount() > 0)
                                gridViewModule.setSelection(0);
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(getActivity());
                        fl_empty.setVisibility(View.VISIBLE);
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        emptyText.setText(R.string.generic_error);
                    }
                } catch (JSONException e) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    fl_empty.setVisibility(View.VISIBLE);
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                    emptyText.setText(R.string.generic_error);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the date-filter request code is handled here; other results are ignored.
        if (requestCode == Constant.REQUEST_DATE_FILTER) {
            if (resultCode == Activity.RESULT_OK) {
                myPreference.saveData("tvDate_open", tvDate.getText().toString());
                // The date screen must return a "refresh" extra of true for the dashboard to
                // reload with the new range.
                if (data.getBooleanExtra("refresh", false))
                    refreshItems();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume performs the initial load; later resumes keep the current dashboard
        // until a swipe or a new date filter.
        if (first) {
            refreshItems();
            first = false;
        }
    }

}
