/*
 * Shows the "Result" dashboard: a grid of per-module dashlets whose numbers come from a server
 * request scoped by a date range and by the user scope stored under GET_ALL. Each refresh first
 * reads the chosen date filter and builds the label shown in tvDate. It then assembles the module
 * settings from the local dashboard table and, when online, shows any cached response for the
 * scope at once. After that it posts a fresh request whose answer is cached and rendered by
 * SetDashboard. Nearly all settings live in MySharedPreference, so other screens that write the
 * same keys change what this fragment sends.
 */
package com.valneza.enjaycrm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.ScoreCardActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ExpandableHeightGridView;
import com.valneza.enjaycrm.customAdapter.DashboardDashletAdapterResult;
import com.valneza.enjaycrm.customModel.Dashboard1;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.dateFilters.DateSettingsActivity;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.CurrentFilterPeriod;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.OPR_Dashboard_Count;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDashboardFragment extends Fragment {

    private String url,dateFilter;
    private OPR_Dashboard_Count opr_dashboard_count;
    private MySharedPreference myPreference;
    private FrameLayout fl_empty;
    /**
     * Sent to the score card, the date settings screen and the server call, and used in date
     * helpers, so all of them treat this as the "Result" board.
     */
    private final String dashboardType = "Result";

    private SwipeRefreshLayout swipeContainer;
    private ExpandableHeightGridView gridview;
    private ListView gridViewModule;
    private RelativeLayout rlToday;
    /**
     * Reset to zero on each refresh and handed to ScoreCardActivity when the today row is tapped.
     */
    private int today_count = 0;
    private TextView tvDate;
    /**
     * Lets onResume load data only on the first resume of this instance; later loads come from a
     * swipe or from the date filter screen.
     */
    private boolean first = true;
    private DashboardDashletAdapterResult adapter;
    private Animation animFadein;
    private String endDate = "", StartDate = "";

    private ArrayList<Dashlet> dashletArrayList;
    private TextView emptyText;
    private HashMap<String , String> StoreFilterValues;

    public ResultDashboardFragment() {
    }
    private String title = "";
    /**
     * Local copy of the GET_ALL preference in which the value 3 is folded into 2, and which
     * SetDashboard sets to 0 when user-wise mode is off.
     */
    private int GetAll;
    /**
     * One map per module that qualifies, rebuilt on every refresh and sent as "dashboard_setting"
     * in the request body.
     */
    private ArrayList<LinkedHashMap<String,Object>> dashboard_setting_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null){
            // The theme is applied here, before onCreateView inflates any view, so the layout is
            // built with the stored theme.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        setHasOptionsMenu(false);
        url = myPreference.getData("LOGIN_URL");
        // Gives a fresh install a default filter of DATE_TODAY, so later reads of this key return
        // a usable filter name.
        if (myPreference.getData("SELECTED_DATE_FILTER_RESULT") == null || myPreference.getData("SELECTED_DATE_FILTER_RESULT").equals("")) {
            myPreference.saveData("SELECTED_DATE_FILTER_RESULT", "DATE_TODAY");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mydashboard, container, false);
        // FLAG_SECURE is set on the host window when the secure-screen preference is on, which
        // also covers the other screens of that activity.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null){
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setHasOptionsMenu(true);

        opr_dashboard_count = OPR_Dashboard_Count.getInstance(getActivity());

        gridview = rootView.findViewById(R.id.gridview);
        // The shared layout holds two grids; this board uses the list view gridview_resultdb and
        // hides the other one.
        gridview.setVisibility(View.GONE);

        gridViewModule = rootView.findViewById(R.id.gridview_resultdb);
        gridViewModule.setVisibility(View.VISIBLE);

        rlToday = rootView.findViewById(R.id.relative_today);
        tvDate = rootView.findViewById(R.id.tvDate);

        emptyText = rootView.findViewById(R.id.empty);
        fl_empty = rootView.findViewById(R.id.ll_empty);
        // The frame is shown by the list itself whenever the adapter is empty, and the code below
        // also shows it directly for offline and error messages.
        gridViewModule.setEmptyView(fl_empty);

        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);
        swipeContainer = rootView.findViewById(R.id.swipeRefreshLayout);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(this::refreshItems);

        tvDate.setVisibility(View.VISIBLE);
        // These dashboard keys are cleared each time the view is built, so a value stored earlier
        // under them is not carried into this board.
        myPreference.saveData("DB_MODULE_NAME","");
        myPreference.saveData("DB_DATE_FIELD","");
        myPreference.saveData("DB_DATE_LABEL_FIELD","");
        myPreference.saveData("DB_DROPDOWN_FIELD","");
        myPreference.saveData("DB_DROPDOWN_LABEL_FIELD","");
        myPreference.saveData("DB_DOM_FIELD","");

        // The value 3 is passed on as 2 so the score card and the adapter get 2; the request body
        // in getDashboardCustom still reads the raw preference and can send selected-teams for 3.
        if (myPreference.getDataInt("GET_ALL") == 3)
            GetAll = 2;
        else
            GetAll = myPreference.getDataInt("GET_ALL");

        rlToday.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ScoreCardActivity.class);
            intent.putExtra("today_activity", true);
            intent.putExtra("today_count", today_count);
            intent.putExtra("dashboardType", dashboardType);
            intent.putExtra("getall", GetAll);
            // Hands over the dashlets from the last rendered response, or null if nothing has been
            // rendered yet.
            intent.putExtra("dashletArrayList", dashletArrayList);
            getActivity().startActivity(intent);
        });

        tvDate.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), DateSettingsActivity.class);
            intent.putExtra("dashboardType", dashboardType);
            // Request code REQUEST_DATE_FILTER is the one handled in onActivityResult.
            startActivityForResult(intent, Constant.REQUEST_DATE_FILTER);
        });

        return rootView;
    }

    /**
     * Runs on swipe, on the first resume and after the date screen asks for a refresh, and
     * recomputes the whole request from scratch each time.
     */
    public void refreshItems() {


        // After a save on the date screen, or while the label reads "Date To Date", the range is
        // rebuilt from the stored filter name; otherwise the earlier StoreFilterValues are read
        // again and written back as the selected filter.
        if (myPreference.getBooleanData("saveClick") || tvDate.getText().toString().equals("Date To Date")) {
            dateFilter = myPreference.getData("SELECTED_DATE_FILTER_RESULT");
            StoreFilterValues = CurrentFilterPeriod.getDate(getActivity(), dateFilter, dashboardType);
        } else {
            CheckEmptyDateOrBack();
        }

        GetDateUpdated();

        // GetDateUpdated left the dates in yyyy-MM-dd for any non-Custom title, and these calls
        // turn them back into CRM_DATE_FORMAT for the label only; getDashboardCustom reads them
        // again for the request.
        if (endDate != null){
            endDate = Utility.getDate(getActivity(), endDate, "yyyy-MM-dd", "CRM_DATE_FORMAT","");
        }
        if (StartDate != null){
            StartDate = Utility.getDate(getActivity(), StartDate, "yyyy-MM-dd", "CRM_DATE_FORMAT","");
        }

        if (myPreference.getDataInt("GET_ALL") == 3)
            GetAll = 2;
        else
            GetAll = myPreference.getDataInt("GET_ALL");


        // Single-day filters show one date, as "<b>Today</b> - S"; every other filter shows the
        // range, as "<b>This Week</b> (S to E) ".
        switch (dateFilter) {
            case "DATE_TODAY":
            case "DATE_YESTERDAY":
            case "DATE_TOMORROW":
                tvDate.setText(Html.fromHtml("<b>" + title + "</b> - " + StartDate));
                break;
            default:
                tvDate.setText(Html.fromHtml("<b>" + title + "</b> (" + StartDate + " to " + endDate + ") "));
                break;
        }

        rlToday.clearAnimation();
        // The today row is hidden and its count reset on every refresh.
        rlToday.setVisibility(View.GONE);
        today_count = 0;

        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        // If the local dashboard table is empty, Utility.getUserDashboard is called to fill it
        // before the rows are read below.
        if(dbDynamicForm.numberOfRows("dashboard") <=0){
            Utility.getUserDashboard(getActivity(),"",true);
        }
        ArrayList<HashMap<String, String>> dashboards = dbDynamicForm.getDashBoard();
        if(dashboards !=null){
            dashboard_setting_list = new ArrayList<>();
            String modules=myPreference.getData("result_dashboard_enabled_modules");
            for(int i = 0;i<dashboards.size();i++){
                HashMap db = dashboards.get(i);
                String module_name="";
                if(db.containsKey("module_name")){
                    module_name = (String) db.get("module_name");
                }
                String module_name_label = dbDynamicForm.getModuleName(module_name, "module_name", "module_singular");
                // A module that gets no singular label from the module table has its row deleted
                // from the dashboard table, and it is left out of the request.
                if (module_name_label.equals("")){
                    dbDynamicForm.deleteRowDashboard(module_name);
                }else {
                    try {
                        // The enabled-modules preference is stored as a JSON-style array, and it
                        // is flattened by text edits. For example ["Leads","Call"] becomes
                        // Leads,Call and splits into Leads and Call; modules not in that list are
                        // skipped, and an empty or missing preference keeps them all.
                        if (modules!=null && !modules.isEmpty()){
                            modules=modules.replaceAll("\\[","").replaceAll("\\]","");
                            modules=modules.replaceAll("\"","");
                            List<String> optionsList = new ArrayList<>(Arrays.asList(modules.split(",")));
                            if (!optionsList.contains(module_name)){
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LinkedHashMap<String, Object> dashboard = new LinkedHashMap<>();
                    // Date fields become the "primary-group" and dropdown fields the
                    // "secondary-group" of each module's setting map.
                    ArrayList<String> dates = new ArrayList<>(Utils.GetListOfItemAsStrings(db, "date_field"));
                    ArrayList<String> dropDowns = new ArrayList<>(Utils.GetListOfItemAsStrings(db, "dropdown_field"));
                    if(db.containsKey("module_name")){
                        module_name = (String) db.get("module_name");
                    }
                    dashboard.put("module_name", module_name);
                    dashboard.put("enabled", 1);
                    dashboard.put("primary-group", dates);
                    dashboard.put("secondary-group", dropDowns);

                    // A module is sent only if it has at least one dropdown field, except Call and
                    // Message, which are sent even with none.
                    if(dropDowns.size()>0){
                        dashboard_setting_list.add(dashboard);
                    }else {
                        if (module_name.equals("Call") || module_name.equals("Message") ) {
                            dashboard_setting_list.add(dashboard);
                        }
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.clear();
        }
        // When offline, the spinner stops, the list is emptied and the no-internet message is
        // shown, and no request is made, so cached data is not shown either.
        if (!Utils.isNetworkAvailable(getActivity())){
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            if (adapter != null) {
                adapter.clear();
            }
            fl_empty.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_internet_desc));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
            return;
        }

        if (!dashboard_setting_list.isEmpty()){
            // The cache key includes the raw GET_ALL value, for example cache_result_dashboard2,
            // so each scope keeps its own last response. With a cached response the board is drawn
            // from it at once; without one a progress dialog covers the wait.
            if (!(Cache.getInstance().getLru().get("cache_result_dashboard"+myPreference.getDataInt("GET_ALL"))!=null)) {
                AlertDialogCustom.showProgressDialog(getActivity(), "Loading Dashboard...");
            }else {
                SetDashboard("");
            }
            onItemsLoadComplete();
        }else {
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Reads range and title from StoreFilterValues, recomputes the filter name from the title, and
     * for any title other than Custom runs both dates through Utility.getDate with CRM_DATE_FORMAT
     * and yyyy-MM-dd as its format arguments.
     */
    private void GetDateUpdated() {
        endDate = StoreFilterValues.containsKey("end_date") ? StoreFilterValues.get("end_date") : "";
        StartDate = StoreFilterValues.containsKey("start_date") ? StoreFilterValues.get("start_date") : "";
        title = StoreFilterValues.containsKey("title") ? StoreFilterValues.get("title") : "";
        if(title != null) {
            dateFilter = Utils.GetPreviousDate(title, dashboardType);
        }
        if(title!=null && !title.equals("Custom")){
            if (endDate != null)
                endDate = Utility.getDate(getActivity(), endDate, "CRM_DATE_FORMAT", "yyyy-MM-dd","");
            if (StartDate != null)
                StartDate = Utility.getDate(getActivity(), StartDate, "CRM_DATE_FORMAT", "yyyy-MM-dd","");
        }
    }

    /**
     * Used when no new filter was saved: takes the current range and title and stores the derived
     * filter name as the selected one. For a Custom title it also saves both dates, so the custom
     * range can be read back from preferences.
     */
    private void CheckEmptyDateOrBack() {
        endDate = StoreFilterValues.containsKey("end_date") ? StoreFilterValues.get("end_date") : "";
        StartDate = StoreFilterValues.containsKey("start_date") ? StoreFilterValues.get("start_date") : "";
        title = StoreFilterValues.containsKey("title") ? StoreFilterValues.get("title") : "";
        if(title != null) {
            dateFilter = Utils.GetPreviousDate(title, dashboardType);
        }

        if("Custom".equals(title)){
            myPreference.saveData("DATE_CUSTOM_START_DATE_RESULT", StartDate);
            myPreference.saveData("DATE_CUSTOM_END_DATE_RESULT", endDate);
        }

        myPreference.saveData("SELECTED_DATE_FILTER_RESULT", dateFilter);
    }

    /**
     * Starts the request and stops the spinner at once, without waiting for the answer.
     */
    private void onItemsLoadComplete() {
        getDashboardCustom();

        if (swipeContainer.isRefreshing()) {
            // Stop refresh animation
            swipeContainer.setRefreshing(false);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

   private void getDashboardCustom() {
       // The dates are read again here because refreshItems rewrote the fields into display
       // format, and the request needs the yyyy-MM-dd values.
       GetDateUpdated();
       fl_empty.setVisibility(View.GONE);

       Map<String, Object> jsonBody = new LinkedHashMap<>();
       jsonBody.put("type", "result");
       // The raw GET_ALL value picks both the selection label and which extra list is added below.
       jsonBody.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
       jsonBody.put("userwise_enabled", myPreference.getData("IS_USER_WISE_ENABLE"));
       jsonBody.put("date_start", StartDate);
       jsonBody.put("date_end", endDate);
       jsonBody.put("dashboard_setting", dashboard_setting_list);

       if (myPreference.getDataInt("GET_ALL") == 2) {
           ArrayList<String> teamList = new ArrayList<>();
           // The user list preference is a comma-separated string, so "a,b" is sent as ["a","b"].
           Collections.addAll(teamList, myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").split(","));
           jsonBody.put("selected-users", teamList);
       } else if (myPreference.getDataInt("GET_ALL") == 3) {
           DBDynamicForm myTeamDb = DBDynamicForm.getInstance(getActivity());
           jsonBody.put("selected-teams", myTeamDb.getSelectedTeamList("dashbord"));
       }
       opr_dashboard_count.get_OPR_Dashboard_Count_API(url, dashboardType, jsonBody, new OPR_Dashboard_Count.VolleyResponseListener() {
           @Override
           public void onError(String message) {
               if (getActivity() != null) {
                   AlertDialogCustom.dismissDialog(getActivity());
                   Utils.ErrorHandle_Authenticated(message,getActivity());
                   // The error is shown in the empty view only when this scope has no cached
                   // response; otherwise the cached dashboard stays on screen and only the dialog
                   // is closed.
                   if (!(Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")) != null) || Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL"))=="") {
                       fl_empty.setVisibility(View.VISIBLE);
                       // A no-internet message gets the wifi-off icon, an auth failure is handed
                       // to the shared handler again, and any other message is shown with the
                       // warning icon.
                       if (message.equals(getActivity().getResources().getString(R.string.no_internet_desc))) {
                           emptyText.setText(message);
                           emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
                       } else if (message.equals(getActivity().getResources().getString(R.string.auth_failed))) {
                           Utils.ErrorHandle_Authenticated(message,getActivity());
                       } else {
                           emptyText.setText(message);
                           emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                       }
                   }
               }
           }

           @Override
           public void onResponse(String response) {
               Background.deleteCache(getActivity());
               Log.e("ResultDashboard", " response = " + response);
               // A replaced page drops its answer, so it is not cached under the new scope.
               if (isAdded()) SetDashboard(response);
           }
       });
   }

    /**
     * Renders a response, and an empty argument stands for "use the cached one". A new non-empty
     * response that differs from the cache replaces it and is drawn; one equal to the cache is not
     * drawn again. An empty argument with a cached value draws the cached value.
     */
    private void SetDashboard(String response) {
        String old_response = "";
        if (Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")) != null) {
            old_response = String.valueOf(Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")));
        }
        if ((old_response.equals("") || !old_response.isEmpty() || !response.isEmpty())) {
            if (!response.equals(old_response)) {
                if (!response.isEmpty()) {
                    Cache.getInstance().getLru().put("cache_result_dashboard" + myPreference.getDataInt("GET_ALL"), response);
                } else {
                    response = old_response;
                }
                JSONObject responseObj = null;
                try {
                    responseObj = new JSONObject(response);
                    // The status has to be the number 200; any other value, including the string
                    // "200", leads to the generic error view.
                    if (responseObj.get("status").equals(200)) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        // A 200 with an error_message shows a warning dialog and leaves the list
                        // unchanged.
                        if (responseObj.has("error_message")) {
                            Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.warning), responseObj.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        } else {
                            Dashboard1 dashboard = new Dashboard1();
                            JSONObject entry_list = responseObj.getJSONObject("entry_list");
                            JSONArray module_list = entry_list.getJSONArray("module_list");
                            // The dashlets are built from entry_list.module_list, and a new
                            // adapter is set only when that list is not empty.
                            dashboard.setDashletArrayListResult(getActivity(), module_list);
                            dashletArrayList = dashboard.getDashletArrayList();
                            if (!dashletArrayList.isEmpty()) {
                                // Unless user-wise mode is "1", the adapter gets GetAll as 0, and
                                // the field keeps 0 until the next refresh reads the preference
                                // again.
                                if (!myPreference.getData("IS_USER_WISE_ENABLE").equals("1"))
                                    GetAll = 0;
                                adapter = new DashboardDashletAdapterResult(getActivity(), dashletArrayList, GetAll, dashboardType);
                                gridViewModule.setAdapter(adapter);
                            }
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
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        switch (requestCode) {
            case Constant.REQUEST_DATE_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    // The label as it reads before the refresh is saved under tvDate_result, and a
                    // refresh runs only if the date screen sets the "refresh" extra.
                    myPreference.saveData("tvDate_" + "result", tvDate.getText().toString());
                    if (data.getBooleanExtra("refresh", false)) {
                        refreshItems();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared after the call, so returning to this screen later does not reload
        // the data.
        if (first) {
            refreshItems();
            first = false;
        }
    }


}
