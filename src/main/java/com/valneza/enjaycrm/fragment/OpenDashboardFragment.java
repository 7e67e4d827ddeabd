/*
 * Shows the open-items dashboard as a grid of module dashlets, with an optional grid of today and
 * overdue dashlets above it. Each refresh builds a per-module settings list from the local
 * dashboard table, sends it with the chosen user or team scope to the dashboard count service, and
 * draws the JSON answer. The last answer is kept in the shared LRU cache under a key built from
 * the GET_ALL preference. A refresh first redraws the cached answer and redraws again only when
 * the server returns different text. Without a network connection no request is sent and the empty
 * view shows the no-internet message.
 */
package com.valneza.enjaycrm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ExpandableHeightGridView;
import com.valneza.enjaycrm.customAdapter.DashboardDashletAdapter;
import com.valneza.enjaycrm.customModel.Dashboard1;
import com.valneza.enjaycrm.customModel.Dashlet;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.OPR_Dashboard_Count;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenDashboardFragment extends Fragment {

    private OPR_Dashboard_Count opr_dashboard_count;
    /**
     * adapter feeds the module grid and adapterTodays the today/overdue grid. SetDashboard builds
     * both anew for each drawn answer, and refreshItems empties both first, so an old list is not
     * shown while a new one loads.
     */
    private DashboardDashletAdapter adapter, adapterTodays;
    /**
     * gridViewModule holds the module dashlets; gridview_recycler holds the today/overdue dashlets
     * inside rlToday and is hidden whenever that list is empty.
     */
    private ExpandableHeightGridView gridViewModule, gridview_recycler;
    private RelativeLayout rlToday;
    private FrameLayout fl_empty;
    private String url;
    private MySharedPreference myPreference;
    private TextView emptyText;
    /**
     * Display mode passed to both adapters. It starts from the GET_ALL preference, with 3 mapped
     * to 2. SetDashboard raises it to 3 once an answer carries today or overdue activities, and it
     * stays 3 until onCreateView runs again.
     */
    private int GetAll;
    /**
     * Sent to the service and to the adapters; the request body separately carries the lowercase
     * type "open".
     */
    private final String dashboardType = "Open";
    private SwipeRefreshLayout swipeContainer;
    /**
     * Request payload built by refreshItems, with one map for each dashboard row that passes the
     * checks there.
     */
    private ArrayList<LinkedHashMap<String, Object>> dashboard_setting_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        if(getActivity() != null) {
            requireActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        setHasOptionsMenu(false);
        // Base address for the dashboard service, read once here, so a later change to LOGIN_URL
        // applies only when the fragment is created again.
        url = myPreference.getData("LOGIN_URL");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mydashboard, container, false);
        // FLAG_SECURE is set on the whole activity window, and this class never clears it.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            if(getActivity() != null) {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
                );
            }

        }

        gridViewModule = rootView.findViewById(R.id.gridview);
        gridview_recycler = rootView.findViewById(R.id.gridview_recycler);
        rlToday = rootView.findViewById(R.id.relative_today);

        emptyText = rootView.findViewById(R.id.empty);
        fl_empty = rootView.findViewById(R.id.ll_empty);

        swipeContainer = rootView.findViewById(R.id.swipeRefreshLayout);
        opr_dashboard_count = OPR_Dashboard_Count.getInstance(getActivity());

        // With an empty view set, the grid switches to fl_empty whenever its adapter has no items.
        gridViewModule.setEmptyView(fl_empty);
        gridViewModule.setExpanded(true);
        gridViewModule.setFocusable(false);
        gridViewModule.setNestedScrollingEnabled(false);

        // A pull-to-refresh runs the same refreshItems path as the first load.
        swipeContainer.setOnRefreshListener(this::refreshItems);
        // Resets the DB_* keys to empty strings each time the view is created, so values left from
        // an earlier use are not read as current.
        myPreference.saveData("DB_MODULE_NAME","");
        myPreference.saveData("DB_DATE_FIELD","");
        myPreference.saveData("DB_DATE_LABEL_FIELD","");
        myPreference.saveData("DB_DROPDOWN_FIELD","");
        myPreference.saveData("DB_DROPDOWN_LABEL_FIELD","");
        myPreference.saveData("DB_DOM_FIELD","");

        // Scope 3 reaches the adapters as 2, while the request and the cache key still use the raw
        // GET_ALL value. For example, GET_ALL 3 gives GetAll 2, selected-teams in the payload and
        // the cache key cache_open_dashboard3.
        if (myPreference.getDataInt("GET_ALL") == 3){
            GetAll = 2;
        } else {
            GetAll = myPreference.getDataInt("GET_ALL");
        }
        refreshItems();
        return rootView;
    }

    public void refreshItems() {

        // The zoom-in is staggered across grid cells by 0.2 of its duration per column and per
        // row.
        Animation pop = AnimationUtils.loadAnimation(getActivity(),R.anim.anim_zoom_in);
        GridLayoutAnimationController controller = new GridLayoutAnimationController(pop, .2f, .2f);
        gridViewModule.setLayoutAnimation(controller);

        DBDynamicForm dbDynamicForm = new DBDynamicForm(getActivity());

        // An empty local dashboard table triggers Utility.getUserDashboard before the rows are
        // read below.
        if (dbDynamicForm.numberOfRows("dashboard") <= 0) {
            Utility.getUserDashboard(getActivity(), "", true);
        }

        // Each row is a string map holding one module's dashboard settings. A null result skips
        // the loop and leaves dashboard_setting_list as it was.
        ArrayList<HashMap<String, String>> Dlist = dbDynamicForm.getDashBoard();

        if (Dlist != null) {
            List<String> included_modules = Utils.Dashboard_EnabledModulesList_config(getActivity());
            dashboard_setting_list = new ArrayList<>();

            for (int i = 0; i < Dlist.size(); i++) {
                HashMap<String, String> item = Dlist.get(i);

                String modulename = "";
                if (item.containsKey("module_name")) {
                    modulename = item.get("module_name");
                }

                // A row whose module has no singular name in the module table is deleted from the
                // dashboard table and left out of the request, so it is gone on later refreshes
                // too.
                String module_singular = dbDynamicForm.getModuleName(modulename, "module_name", "module_singular");
                if (module_singular.equals("")) {
                    dbDynamicForm.deleteRowDashboard(modulename);
                    continue;
                }

                // Skip modules that are not in the enabled list, when such a list is configured
                if(included_modules != null && modulename != null) {
                    // An empty enabled list means no filter. With the list [Leads], a Cases row is
                    // dropped and a Leads row is kept.
                    if (!included_modules.isEmpty() && !included_modules.contains(modulename)) {
                        continue;
                    }
                }

                LinkedHashMap<String, Object> dashboard_setting_temp = new LinkedHashMap<>();

                // Each group is copied into a new ArrayList of the strings
                // Utils.GetListOfItemAsStrings returns for the date or dropdown field of the row.
                ArrayList<String> primgroup = new ArrayList<>(Utils.GetListOfItemAsStrings(item, "date_field"));

                ArrayList<String> subgroup = new ArrayList<>(Utils.GetListOfItemAsStrings(item, "dropdown_field"));

                // The LinkedHashMap keeps the keys in this order: module_name, enabled fixed at 1,
                // then primary-group and secondary-group.
                dashboard_setting_temp.put("module_name", item.get("module_name"));
                dashboard_setting_temp.put("enabled", 1);
                dashboard_setting_temp.put("primary-group", primgroup);
                dashboard_setting_temp.put("secondary-group", subgroup);

                dashboard_setting_list.add(dashboard_setting_temp);

            }
        }


        // Emptying both adapters first leaves the grids blank until SetDashboard installs new
        // adapters.
        if (adapter != null){
            adapter.clear();
        }

        if (adapterTodays != null){
            adapterTodays.clear();
        }

        // Without a connection, neither the cached answer nor a request is used, and the
        // no-internet empty view is shown instead.
        if (getActivity() != null && Utils.isNetworkAvailable(getActivity())) {

            // With no module settings, nothing is requested and only the refresh spinner is
            // stopped.
            if (!dashboard_setting_list.isEmpty()) {

                // A cached answer for the current GET_ALL scope is drawn at once through
                // SetDashboard with an empty response, so no progress dialog is shown. Otherwise
                // the dialog stays up until an answer or an error arrives.
                if(Cache.getInstance().getLru().get("cache_open_dashboard" + myPreference.getDataInt("GET_ALL")) != null) {

                    SetDashboard("");
                }else {
                    AlertDialogCustom.showProgressDialog(getActivity(), "Loading Dashboard...");
                }

                // The request is sent in both cases, so a cached dashboard here is followed by a
                // fresh fetch.
                onItemsLoadComplete();
            }else{
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
            }

        } else {

            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }

            // Stoping the animation
            rlToday.clearAnimation();

            gridview_recycler.setVisibility(View.VISIBLE);
            // Shows the no-internet message in place of the grids.
            fl_empty.setVisibility(View.VISIBLE);
            gridViewModule.setEmptyView(fl_empty);

            emptyText.setText(getActivity().getResources().getString(R.string.no_internet_desc));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);

        }

    }

    /**
     * Sends the request and hides the empty view at once. The refresh spinner stops now rather
     * than when the answer arrives, and SetDashboard fills the grid later from the callback.
     */
    private void onItemsLoadComplete() {

        getDashboardCustom();

        fl_empty.setVisibility(View.GONE);

        // Stopping swipe refresh
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Builds the request body and calls the dashboard count service. The listener either shows an
     * error state or passes the answer, after a delay, to SetDashboard.
     */
    private void getDashboardCustom() {

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", "open");
        // current_selection comes from the raw GET_ALL value, not from GetAll.
        params.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
        params.put("userwise_enabled", myPreference.getData("IS_USER_WISE_ENABLE"));
        params.put("dashboard_setting",dashboard_setting_list);

        if (myPreference.getDataInt("GET_ALL") == 2)
        {

            // Scope 2 sends the stored comma-separated user ids as a list. For example, "12,15"
            // becomes ["12", "15"], and an empty stored string splits into one empty id.
            String userListID = myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST");
            String[] ids = userListID.split(",");
            List<String> ids_list = new ArrayList<String>(Arrays.asList(ids));
            params.put("selected-users", ids_list);

        } else if (myPreference.getDataInt("GET_ALL") == 3) {

            // Scope 3 sends the team selection stored in the local database.
            params.put("selected-teams", DBDynamicForm.getInstance(getActivity()).getSelectedTeamList("dashbord"));

        }

        opr_dashboard_count.get_OPR_Dashboard_Count_API(url, dashboardType, params, new OPR_Dashboard_Count.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // The callback can arrive after the fragment has left its activity, so every UI
                // change sits behind this check.
                if(getActivity() != null) {
                    AlertDialogCustom.dismissDialog(getContext());
                    // The error is shown only when no answer is cached for this scope. If one is
                    // cached, it stays on screen and only the dialog dismissal and the permission
                    // call below take effect.
                    if (Cache.getInstance().getLru().get("cache_open_dashboard" + myPreference.getDataInt("GET_ALL")) == null
                            || Cache.getInstance().getLru().get("cache_open_dashboard" + myPreference.getDataInt("GET_ALL")) == "") {

                        fl_empty.setVisibility(View.VISIBLE);
                        // Messages are matched against string resources. The no-internet text gets
                        // the wifi-off icon, an authentication failure goes to
                        // Utils.ErrorHandle_Authenticated, and anything else is shown with the
                        // warning icon.
                        if(message.equals(requireActivity().getResources().getString(R.string.no_internet_desc))) {
                            emptyText.setText(message);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);

                        } else if(message.equals(requireActivity().getResources().getString(R.string.auth_failed))){
                            Utils.ErrorHandle_Authenticated(message, getActivity());

                        } else {
                            emptyText.setText(message);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        }

                        if (swipeContainer.isRefreshing()) {
                            swipeContainer.setRefreshing(false);
                        }
                    }

                    // callPermissionCode runs here on errors, and in SetDashboard after 200
                    // answers and parse failures.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).callPermissionCode();
                    }
                }
            }

            @Override
            public void onResponse(String response) {

                Background.deleteCache(getActivity());

                // The response is drawn after a fixed delay of 1000 ms. The cache is cleared just
                // before through Background.deleteCache.
                // A page the pager has already replaced (scope change, refresh) drops its answer,
                // so it is not cached under the new scope.
                new Handler().postDelayed(() -> { if (isAdded()) SetDashboard(response); }, 1000);

            }
        });

    }


    /**
     * Compares response with the cached text for the current GET_ALL key. An identical answer does
     * nothing, a new non-empty answer replaces the cache entry and is drawn, and an empty response
     * draws the cached text. For example, with A cached, SetDashboard("") draws A; a server answer
     * A is then ignored, while an answer B is stored and drawn.
     */
    private void SetDashboard(String response) {

        String lucache = "";
        String strResponse = "";

        // A missing entry leaves lucache empty; otherwise String.valueOf gives the cached text.
        if(Cache.getInstance().getLru().get("cache_open_dashboard" + myPreference.getDataInt("GET_ALL")) != null) {
            lucache = String.valueOf(Cache.getInstance().getLru().get("cache_open_dashboard" + myPreference.getDataInt("GET_ALL")));
        }

        if (lucache.equals("") || !lucache.isEmpty() || !response.isEmpty()) {
            // When both response and cache are empty the strings match, so empty text never
            // reaches the JSON parser.
            if (!response.equals(lucache)) {
                if (!response.isEmpty()) {
                    Cache.getInstance().getLru().put("cache_open_dashboard" + myPreference.getDataInt("GET_ALL"), response);
                    strResponse = response;
                } else {
                    strResponse = lucache;
                }

                try {

                    // The loading animation stops and the today grid is hidden before parsing. The
                    // today grid is shown again only if today or overdue dashlets come back.
                    if(rlToday != null) {
                        rlToday.clearAnimation();
                    }
                    if(gridview_recycler != null) {
                        gridview_recycler.setVisibility(View.GONE);
                    }

                    JSONObject responses = new JSONObject(strResponse);

                    // status is compared as an Integer, so only a numeric 200 counts as success. A
                    // quoted "200" takes the generic-error branch, and a missing status throws
                    // into the catch block.
                    if (responses.get("status").equals(200)) {

                        AlertDialogCustom.dismissDialog(getContext());

                        if(getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).callPermissionCode();
                        }

                        // A 200 answer that carries error_message shows it in a warning dialog and
                        // leaves the grids as they are.
                        if (responses.has("error_message")) {
                            if(getActivity() != null) {
                                Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning),
                                        responses.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            }
                        } else {

                            Dashboard1 dashboard = new Dashboard1();

                            // As an object, entry_list carries module_list and optional today and
                            // overdue activity blocks. Any other form is handled in the else
                            // branch below.
                            if (responses.has("entry_list") && responses.get("entry_list") instanceof JSONObject) {

                                JSONArray moduleListArray;
                                JSONObject contentObject = responses.getJSONObject("entry_list");

                                if (contentObject.has("module_list")) {
                                    moduleListArray = contentObject.getJSONArray("module_list");
                                } else {
                                    moduleListArray = new JSONArray();
                                }

                                // Modules are ordered by module_label before the dashlets are
                                // built.
                                moduleListArray = Utils.sortJsonArray(moduleListArray, "module_label");

                                // Either activity key switches GetAll to 3 for the adapters. If
                                // one of the pair is missing, it is passed as an empty object, so
                                // Dashboard1 gets both.
                                if (contentObject.has(Constant.KEY_TODAY_ACTIVITIES) || contentObject.has(Constant.KEY_OVERDUE_ACTIVITIES)) {

                                    GetAll = 3;

                                    JSONObject TodaysObject, OverdueObject;

                                    if (contentObject.has(Constant.KEY_TODAY_ACTIVITIES)) {
                                        TodaysObject = contentObject.getJSONObject(Constant.KEY_TODAY_ACTIVITIES);
                                    } else {
                                        TodaysObject = new JSONObject();
                                    }

                                    if (contentObject.has(Constant.KEY_OVERDUE_ACTIVITIES)) {
                                        OverdueObject = contentObject.getJSONObject(Constant.KEY_OVERDUE_ACTIVITIES);
                                    } else {
                                        OverdueObject = new JSONObject();
                                    }

                                    dashboard.setDashletArrayList(getActivity(), TodaysObject, moduleListArray,OverdueObject);

                                }else{
                                    dashboard.setDashletArrayList(getActivity(), null, moduleListArray,null );

                                }

                                ArrayList<Dashlet> dashletList = dashboard.getDashletArrayList();
                                ArrayList<Dashlet> dashletListTodays = dashboard.getDashletArrayListToday();


                                // With no module dashlets, the method returns before any adapter
                                // is set, so the cleared grids stay empty and the today grid stays
                                // hidden.
                                if (dashletList.isEmpty()) {
                                    return;
                                }


                                if (!dashletListTodays.isEmpty()) {

                                    rlToday.setVisibility(View.VISIBLE);
                                    gridview_recycler.setVisibility(View.VISIBLE);

                                    boolean _areTodaysAvailable = dashletListTodays.size() > 0 & gridview_recycler != null;


                                    if(_areTodaysAvailable) {

                                        // A single today dashlet gets one column; two or more let
                                        // the grid fit as many columns as its width allows.
                                        if(dashletListTodays.size() == 1) {
                                            gridview_recycler.setNumColumns(1);
                                        } else {
                                            gridview_recycler.setNumColumns(GridView.AUTO_FIT);
                                        }

                                        adapterTodays = new DashboardDashletAdapter(getActivity(), dashletListTodays, GetAll, dashboardType);
                                        gridview_recycler.setAdapter(adapterTodays);

                                    }
                                } else {
                                    rlToday.setVisibility(View.GONE);
                                    gridview_recycler.setVisibility(View.GONE);
                                }

                                // The main grid gets a new adapter each time, built with the
                                // current GetAll.
                                adapter = new DashboardDashletAdapter(getActivity(), dashletList, GetAll, dashboardType);
                                gridViewModule.setAdapter(adapter);
                                // Scrolls the main grid back to the first dashlet.
                                if (adapter.getCount() > 0) {
                                    gridViewModule.setSelection(0);
                                }

                            }else{

                                JSONArray array;

                                // getJSONArray throws if entry_list is present but is not an
                                // array, and that case ends in the catch block.
                                if (responses.has("entry_list")) {
                                    array = responses.getJSONArray("entry_list");
                                }else{
                                    array = new JSONArray();
                                }

                                // An empty array shows the no-result message with the warning
                                // icon.
                                if (array.length() == 0) {
                                    AlertDialogCustom.dismissDialog(getActivity());

                                    gridViewModule.setEmptyView(fl_empty);
                                    fl_empty.setVisibility(View.VISIBLE);
                                    emptyText.setText(getString(R.string.no_result));
                                    emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);

                                }
                            }



                        }

                    } else {

                        // Any status other than integer 200 shows the generic error. The answer
                        // text stays cached, because the cache was written before parsing.
                        AlertDialogCustom.dismissDialog(getActivity());
                        gridViewModule.setEmptyView(fl_empty);
                        fl_empty.setVisibility(View.VISIBLE);
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        emptyText.setText(R.string.generic_error);

                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing status key ends here with the generic error.
                    // That text is already cached, so the next cached redraw lands here again
                    // until a different answer replaces it.
                    AlertDialogCustom.dismissDialog(getContext());
                    if(getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).callPermissionCode();
                    }

                    gridViewModule.setEmptyView(fl_empty);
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

}
