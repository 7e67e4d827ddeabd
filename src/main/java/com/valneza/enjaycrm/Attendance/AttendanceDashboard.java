/*
 * Shows attendance for one date as a pie chart of status counts plus a bottom-sheet list of the
 * matching records. RequestDashboard posts the chosen date and the dashboard scope kept in the
 * ATTEND_DASH preference (own team, selected users or selected teams), and stores the returned
 * rows in respHashmap. SetSpinerValueBasedOnDashboardResponse turns those rows into chart slices,
 * a category label list and a parallel list of queries, and on a fresh load starts
 * GetAttendanceList with the total query. GetAttendanceList fetches one page of records through
 * GetEntryList and appends it to linkedHashMapsData, the list every AttendanceListAdapter here is
 * built on, while the list's scroll listener asks for the next page using the paging meta. The
 * date menu, refresh, scope menu, chart taps, category popup and search box each lead back into
 * one of these two requests, and the saved date preference ATTANDNACE_DASHBOARD_DATE keeps the
 * date button's label in step with the date requested.
 */
package com.valneza.enjaycrm.Attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.android.volley.Request;
import com.daimajia.swipe.util.Attributes;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.adapter.SelectedTeamExpandableListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.customModel.AllTeamChildModel;
import com.valneza.enjaycrm.customModel.AllTeamParentModel;
import com.valneza.enjaycrm.model.AllTeam;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.ConstantManager;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.AttendenceDashboardAPI;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDashboard extends Fragment {


    /**
     * Member ids checked under one team, rebuilt for each team in the team dialog's Done handler
     * and stored in hashMap under that team's id.
     */
    ArrayList<String> child_id;
    ArrayList<String> selected_user;
    private AttendenceDashboardAPI attendenceDashboardAPI;
    private FrameLayout fl_empty;
    private TextView tv_count, tv_empty;
    /**
     * todayDate and yesterdayDate hold dates in the CRM display format once setDateText has run;
     * refDate is the date that refresh, scope changes and the date menu pass back to
     * RequestDashboard.
     */
    private String todayDate, yesterdayDate, refDate;
    private GetEntryList getEntryList;
    private PieChart pieChart;
    private AttendanceListAdapter moduleListAdapter;
    private TextView chartcategory, dateFilter;
    private Animation animationUp, animationDown;
    /**
     * Current search text; an empty string means no text filter, and that is what every list
     * request sends until a query is submitted.
     */
    private String search = "";
    /**
     * Query of the chosen category, sent with each list request.
     * SetSpinerValueBasedOnDashboardResponse resets it to the total query, and chart taps or the
     * category popup replace it with the entry of queries at the chosen position.
     */
    private String Selected_query;
    /**
     * Intermediate results of the custom date dialog: CustomStartDate is formatted with the
     * DATE_FORMAT preference and parsed back, and Parsed_Start_Date receives it in yyyy-MM-dd
     * form. If parsing fails, Parsed_Start_Date keeps its earlier value.
     */
    private String Parsed_Start_Date;
    private String CustomStartDate;
    /**
     * One query per category with a nonzero count, in the same order as the category labels, so a
     * label's position in that list also indexes its query here.
     */
    private ArrayList<String> queries;
    /**
     * Column names requested from the list API. Entries are appended by the layout scan and by
     * every GetAttendanceList call, and the list is only created in onCreate, so names can repeat.
     */
    private ArrayList<String> select_fields, module_search_fields;
    private ListView listView;
    private SearchView mSearchView;
    private MenuItem menuItemSearch;
    private BottomSheetBehavior mBottomSheet;
    private IconicsTextView imageSwitcher;
    /**
     * Screen height in pixels. The sheet peeks at a third of it normally and at all of it while
     * the search action is used.
     */
    private int height;
    private String moduleName = "Attendance";
    private String subHeader;
    private String header;
    /**
     * Page number sent to the list API. Zero means a fresh first load that clears the shown rows;
     * each list response sets it to the meta current_page, and the scroll listener asks for that
     * value plus one.
     */
    private int offset;
    private String tempSubHeader;
    /**
     * Holds the meta map of the last loaded page. GetAttendanceList replaces it with an empty list
     * before each request and adds the meta back in its response, so the scroll listener finds
     * nothing to page from while a request is in flight.
     */
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    /**
     * Single meta map created by RequestDashboard; every page response writes its meta keys into
     * this same map, so it reflects the latest page.
     */
    private LinkedHashMap<String, String> LinkedlistMeta;
    /**
     * Relationship entries per record row, filled from relationship_list; it is reset only by
     * RequestDashboard, so entries accumulate across the pages of one dashboard load.
     */
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    private LinkedHashMap<String, String> NewCRMData;
    /**
     * Set true by RequestDashboard; set false by the refresh action and by list responses that
     * load rows, fail to parse or come back empty. The scroll listener sends no page request while
     * it is true.
     */
    private boolean loadingMore = false;
    private boolean isExpanded = false;
    /**
     * Passed to AttendanceListAdapter when it is built; true only while the chosen category label
     * is Present.
     */
    private boolean presentStatus = false;
    /**
     * Holds the category labels only so a tapped slice's label can be turned back into its
     * position.
     */
    private ArrayAdapter<String> adapter;
    private ArrayList<HashMap<String, Object>> dataList;
    /**
     * Position of the chosen category in the label list, where 0 is the ALL entry; slices sit one
     * position lower in the chart.
     */
    int selectionPosition;
    private MySharedPreference myPreference;
    /**
     * Dashboard rows of the last response, one string map per row. Kept on the fragment so a
     * recreated view can redraw the chart without a new request.
     */
    private ArrayList<HashMap<String, String>> respHashmap = new ArrayList<>();
    private String chartCategory;
    /**
     * Paging meta of the last list page: from_meta_data is the first row number, nextOffset the
     * last row number and resultCount the total. With from 21, to 40 and total 45, the counter
     * reads 40/45.
     */
    private int from_meta_data = 0, resultCount = 0, nextOffset = 0;
    /**
     * When true, SetSpinerValueBasedOnDashboardResponse may start the first list load. Dashboard
     * responses and the category popup set it; GetAttendanceList clears it.
     */
    Boolean flag = false;
    /**
     * Counts onCreateView calls; only the first call sends a dashboard request, later ones redraw
     * from respHashmap.
     */
    int count = 0;

    /**
     * Query of the total_employee row, which is the ALL category.
     */
    private String totalCountQuery;

    /**
     * Team id to list of checked member ids, filled by the team dialog and saved as text through
     * getStringFromHashmap.
     */
    final HashMap<String, Object> hashMap = new HashMap<>();

    private DBDynamicForm dbDynamicForm;
    /**
     * Sets up the singletons and lists used later. Bundle.getString returns null when module_name
     * is absent from the arguments, and that null then replaces the default module name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        flag = true;
        if (getArguments() != null) {
            moduleName = getArguments().getString("module_name");
        }

        select_fields = new ArrayList<>();
        module_search_fields = new ArrayList<>();
        linkedHashMapRelationship = new ArrayList<>();
        selected_user = new ArrayList<>();
        attendenceDashboardAPI = AttendenceDashboardAPI.getInstance(getActivity());

        getEntryList = GetEntryList.getInstance(getActivity());
        dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Set by the date dialog's OK button just before it calls the date listener by hand; the
     * listener acts only while this is true and then clears it.
     */
    private boolean isOkayClicked;

    /**
     * Binds views, wires the bottom sheet, the paging scroll listener and the date menu, then
     * either sends the first dashboard request or redraws the chart from the stored response.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_attendance_dashbord, container, false);

        setToolbar();
        pieChart = rootView.findViewById(R.id.chart);
        imageSwitcher = rootView.findViewById(R.id.imageSwitcher);
        mBottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.bottomsheet));
        listView = rootView.findViewById(R.id.attendlv);
        chartcategory = rootView.findViewById(R.id.chartcategory);
        dateFilter = rootView.findViewById(R.id.dateFilte);
        fl_empty = rootView.findViewById(R.id.fl_empty);
        tv_empty = rootView.findViewById(R.id.tv_empty);
        tv_count = rootView.findViewById(R.id.tv_count);
        pieChart.setNoDataTextColor(getResources().getColor(R.color.Black));

        // Placeholder layout; getHeaderSubHeaderParameters below replaces dataList from the cache
        // or the database.
        dataList = dbDynamicForm.getLayout(moduleName, "list");
        calendar.setTime(new Date());
        fl_empty.setVisibility(View.GONE);
        // todayDate here is in the sdf pattern with a time part, and refDate takes that same text;
        // todayDate is turned into the CRM display format further down, on the first run only.
        todayDate = sdf.format(new Date());
        refDate = todayDate;
        if (getActivity() != null) {
            Drawable down = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_caret_down).sizeDp(11).color(getResources().getColor(R.color.BlackLight));
            dateFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
        }

        // The date button opens the Today, Yesterday and Custom menu.
        dateFilter.setOnClickListener(view -> showPopup(dateFilter));
        if (getActivity() != null) {
            Drawable down1 = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_caret_down).sizeDp(11).color(getResources().getColor(R.color.BlackLight));
            chartcategory.setCompoundDrawablesWithIntrinsicBounds(null, null, down1, null);

        }

        animationUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        // Built on linkedHashMapsData, the same list the list responses append to, so a data-set
        // notification shows the new rows.
        moduleListAdapter = new AttendanceListAdapter(getActivity(),
                linkedHashMapsData,
                animationUp,
                animationDown, presentStatus);

        // Shows the stored paging counters, 0/0 before any page has loaded.
        displayCount(nextOffset, resultCount);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        // The collapsed sheet shows a third of the screen, leaving the chart visible above it.
        mBottomSheet.setPeekHeight(height / 3);

        mBottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    isExpanded = true;
                    if (getActivity() != null) {
                        // While expanded the toolbar shows the chosen category, or the last title
                        // when the category text is empty.
                        if (!chartcategory.getText().toString().isEmpty()) {
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(chartcategory.getText());
                        } else {
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                        }
                    }
                    imageSwitcher.setText(getResources().getString(R.string.cmd_chevron_down));
                    // Raises the sheet above its sibling views so it draws over the chart.
                    bottomSheet.bringToFront();
                } else {
                    isExpanded = false;
                    setToolbar();
                    imageSwitcher.setText(getResources().getString(R.string.cmd_chevron_up));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Toggles the sheet from the arrow. Collapsing also puts the peek height back to a third,
        // since the search action may have raised it to the full screen.
        imageSwitcher.setOnClickListener(view -> {

            if (isExpanded) {
                isExpanded = false;
                mBottomSheet.setPeekHeight(height / 3);
                mBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                isExpanded = true;
                mBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        getHeaderSubHeaderParameters();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first_visible_item, int visible_count, int total_count) {
                // Index just past the last visible row; it equals total_count when the final row
                // is on screen.
                int lastInScreen = first_visible_item + visible_count;

                // Load the next page once the last row becomes visible
                if (lastInScreen == total_count) {
                    if ((!loadingMore)) {

                        // to minus from of the last page, one less than its row count; a full page
                        // from row 21 to 40 gives 19.
                        int sign = nextOffset - from_meta_data;
                        Constant.MAX_RESULT = Utils.getMaxResultCount(getActivity());

                        // Paging is considered only once at least a full page is shown and the
                        // last page did not exceed MAX_RESULT rows.
                        if ((lastInScreen >= Constant.MAX_RESULT) && (sign < Constant.MAX_RESULT)) {

                            // Requests more only when the meta is ordered, there are results, and
                            // the last row loaded is not the last row in total. With MAX_RESULT
                            // 20: from 1, to 20, total 45 passes and asks for current_page plus
                            // one; to 45 with total 45 stops.
                            if ((sign >= 0) && (resultCount > 0) && (nextOffset != resultCount)) {

                                // After a page response ArrayLinkedlistLinks holds one meta map,
                                // so this sends one request; it is empty while a request is
                                // pending, so nothing is sent then.
                                for (int i = 0; i < ArrayLinkedlistLinks.size(); i++) {

                                    offset = Integer.parseInt(String.valueOf(ArrayLinkedlistLinks.get(i).get("current_page")));
                                    offset = offset + 1;
                                    GetAttendanceList(search, Selected_query);

                                }

                            }

                        }
                    }
                }

            }
        });

        // count is 0 only on the first view creation, so later recreations redraw from respHashmap
        // instead of calling the server.
        if (!(count++ > 0)) {
            todayDate = sdf.format(new Date());
            // The date is converted to the CRM display format and saved, so setDateText and the
            // date menu later read the same text.
            todayDate = Utility.getDate(getActivity(), todayDate, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
            myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", todayDate);
            RequestDashboard(todayDate);
            listView.setEmptyView(fl_empty);
        } else {
            // The view was recreated, so the chart and list are rebuilt from the stored rows.
            SetSpinerValueBasedOnDashboardResponse(respHashmap);
        }
        return rootView;
    }

    /**
     * Labels the date button by comparing the saved date with today and yesterday, both rebuilt
     * here in the CRM display format. It also fills yesterdayDate, which the date menu's Yesterday
     * option sends.
     */
    private void setDateText(TextView dateFilter) {
        todayDate = sdf.format(new Date());
        todayDate = Utility.getDate(getActivity(), todayDate, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        yesterdayDate = sdf.format(calendar.getTime());
        yesterdayDate = Utility.getDate(getActivity(), yesterdayDate, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
        // Any saved date other than today or yesterday is labeled Custom.
        if ((myPreference.getData("ATTANDNACE_DASHBOARD_DATE").equals(todayDate))) {
            dateFilter.setText("Today" + " (" + myPreference.getData("ATTANDNACE_DASHBOARD_DATE") + ")");
        } else if ((myPreference.getData("ATTANDNACE_DASHBOARD_DATE").equals(yesterdayDate))) {
            dateFilter.setText("Yesterday" + " (" + myPreference.getData("ATTANDNACE_DASHBOARD_DATE") + ")");
        } else {
            dateFilter.setText("Custom" + " (" + myPreference.getData("ATTANDNACE_DASHBOARD_DATE") + ")");
        }

    }

    /**
     * Picks the toolbar title from the ATTEND_DASH scope: 2 for selected users, 3 for selected
     * teams, anything else the module's own dashboard.
     */
    private void setToolbar() {


        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                if (myPreference.getDataInt("ATTEND_DASH") == 2) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected Users Dashboard");
                } else if (myPreference.getDataInt("ATTEND_DASH") == 3) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected Teams Dashboard");

                } else {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(moduleName + " Dashboard");

                }
            }
        }
    }


    /**
     * Loads one page of records for the given search text and category query. The page number
     * comes from offset; page 0 clears the rows first, later pages append. The response parses
     * rows, relationship lists and paging meta, updates the counter and rebuilds the adapter over
     * the shared row list.
     */
    private void GetAttendanceList(final String searchText, String selected_query) {

        // After a dashboard response the dashboard's progress dialog is still open, so this
        // request skips its own; NotFromDash turns true again in the list response.
        if (NotFromDash)
            AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records), false);

        // The date button stays disabled until this request answers, so a new date cannot start a
        // dashboard load mid-request.
        dateFilter.setClickable(false);
        // Stops SetSpinerValueBasedOnDashboardResponse from starting another first-page load until
        // a dashboard response sets it again.
        flag = false;
        ArrayLinkedlistLinks = new ArrayList<>();
        // Fixed attendance columns requested for every page, on top of the columns taken from the
        // layout.
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");
        select_fields.add("attendance_status");
        select_fields.add("in_status");
        select_fields.add("in_time");
        select_fields.add("out_status");
        select_fields.add("out_time");
        select_fields.add("in_address");
        select_fields.add("in_latitude");
        select_fields.add("in_longitude");
        select_fields.add("out_address");
        select_fields.add("out_latitude");
        select_fields.add("out_longitude");
        select_fields.add("working_hours");
        select_fields.add("force_mark");

        // A first page wipes the shown rows and puts the loading text in the empty view; later
        // pages keep existing rows and only announce a background load.
        if (offset == 0) {
            linkedHashMapsData.clear();
            fl_empty.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(getString(R.string.loading_records));
            moduleListAdapter.notifyDataSetChanged();
            listView.setEmptyView(fl_empty);
        } else {
            tv_empty.setVisibility(View.GONE);
            if (getActivity() != null && (!getActivity().isDestroyed()))
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.New_Record_load_On_background), Snackbar.LENGTH_LONG).show();

        }
        // Normalizes the header pair: null becomes empty, an empty header takes the subheader, and
        // when the two then match the subheader falls back to tempSubHeader. With header "" and
        // subHeader "name", header becomes "name" and subHeader becomes tempSubHeader.
        header = header == null ? "" : header;
        subHeader = subHeader == null ? "" : subHeader;
        header = header.equals("") ? subHeader : header;
        subHeader = header.equals(subHeader) ? tempSubHeader : subHeader;
        // A relate field on team_id is requested as team_set_id by CheckRelateFieldForList;
        // team_id is then requested alongside it.
        if (select_fields.contains("team_set_id"))
            select_fields.add("team_id");
        // A missing query or the literal text null is sent as an empty query.
        if (selected_query == null || selected_query.equals("null")) {
            selected_query = "";
        }
        select_fields.add(subHeader);

        int MAX_RESULT = Constant.MAX_RESULT;
        // Requests records sorted by name ascending; the call also carries the search text, the
        // category query, the page in offset, the column list and the page size.
        getEntryList.get_entry_list("", myPreference.getData("LOGIN_URL"), moduleName, searchText, "ASC", "name", selected_query, "", offset, module_search_fields, select_fields, MAX_RESULT, false, false, Request.Priority.HIGH, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {

            @Override
            public void onError(String message) {
                // On failure the date button is re-enabled, the adapter is cleared and the message
                // is shown in the empty view.
                dateFilter.setClickable(true);
                tv_count.setVisibility(View.GONE);
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                message = message == null ? "" : message;
                AlertDialogCustom.dismissDialog(getActivity());
                Utils.ErrorHandling(getActivity(), message);
                tv_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(FromHtml.getText(message));
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                fl_empty.setVisibility(View.VISIBLE);
                listView.setEmptyView(fl_empty);
                if (getActivity() != null) {
                    // An authentication failure message sends the user to the login screen with
                    // the back stack cleared.
                    if (Objects.equals(message, getActivity().getResources().getString(R.string.auth_failed))) {
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(i);
                    }
                }
            }

            @Override
            public void onResponse(String response) {
                dateFilter.setClickable(true);
                setToolbar();
                tv_count.setVisibility(View.GONE);
                // A null or empty body goes to the no result text at the end.
                if (response != null && !response.isEmpty()) {
                    try {
                        // Re-enables the progress dialog for later list requests that do not
                        // follow a dashboard response.
                        NotFromDash = true;
                        JSONObject resp = new JSONObject(response);
                        AlertDialogCustom.dismissDialog(getContext());
                        // status must be the JSON number 200 to match the Integer here; any other
                        // status leaves the list unchanged and shows no message.
                        if (resp.get("status").equals(200)) {
                            // An error message replaces the empty view text: layout not set and no
                            // data found get their own text and icon, anything else is shown as
                            // sent, and the counter reads 0/0.
                            if (resp.has("error_message")) {
                                if (resp.getString("error_message").equals(getString(R.string.Mobile_listview_is_not_set))) {
                                    tv_empty.setText(R.string.no_layout_kept);
                                    tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                } else if (resp.getString("error_message").equals(getString(R.string.No_data_found))) {
                                    tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                                    tv_empty.setText(R.string.no_result);
                                } else {
                                    tv_empty.setText(resp.getString("error_message"));
                                    tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                }
                                displayCount(0, 0);
                                if (moduleListAdapter != null)
                                    moduleListAdapter.notifyDataSetChanged();
                                // You have received the error message in the response.
                            } else {
                                // You've received the list data.
                                JSONArray jsonArray, link_list_jsonArray;

                                JSONObject jsonObject;
                                // A missing data array gives a size of 0, which leads to the no
                                // record snackbar.
                                jsonArray = resp.optJSONArray("data");
                                link_list_jsonArray = new JSONArray();
                                if (resp.has("relationship_list")) {
                                    link_list_jsonArray = resp.optJSONArray("relationship_list");
                                }

                                int size = jsonArray != null ? jsonArray.length() : 0;

                                if (size > 0) {

                                    for (int j = 0; j < size; j++) {
                                        // Each row becomes a LinkedHashMap of its keys in response
                                        // order with every value as text, appended after the rows
                                        // of earlier pages.
                                        jsonObject = jsonArray.getJSONObject(j);
                                        Iterator<String> iter = jsonObject.keys();
                                        NewCRMData = new LinkedHashMap<>();
                                        while (iter.hasNext()) {
                                            String key = iter.next();

                                            String value = jsonObject.getString(key);
                                            NewCRMData.put(key, value);
                                        }

                                        linkedHashMapsData.add(NewCRMData);
                                    }

                                    // Each relationship entry carries a link_list; each link item
                                    // becomes a map with module_name, table_name and records,
                                    // which is then attached to one row's relationship list.
                                    if ((link_list_jsonArray.length() > 0)) {

                                        int len = link_list_jsonArray.length();
                                        if ((len > 0)) {
                                            int expected_size = linkedHashMapsData.size();
                                            int i = 0;
                                            for (int j = 0; j < len; j++) {

                                                JSONObject jsonObjectLink = link_list_jsonArray.getJSONObject(j);
                                                JSONArray jsonArrayLinkList = jsonObjectLink.getJSONArray("link_list");
                                                int k1 = 0, k2 = 0;
                                                int size_linklist = jsonArrayLinkList.length();
                                                for (k1 = 0; k1 < size_linklist; k1++) {
                                                    jsonObject = jsonArrayLinkList.getJSONObject(k1);
                                                    LinkedHashMap<String, Object> MultipleLinkedlistValue = new LinkedHashMap<>();

                                                    String value1 = jsonObject.getString("name");
                                                    MultipleLinkedlistValue.put("module_name", value1);

                                                    String table_name1 = jsonObject.has("table_name") ? jsonObject.getString("table_name") : "";
                                                    MultipleLinkedlistValue.put("table_name", table_name1);

                                                    // Every record writes the records key, so the map
                                                    // keeps the values of the last record only. An array
                                                    // record or a non-object link_value leaves an empty
                                                    // map.
                                                    JSONArray records = jsonObject.getJSONArray("records");
                                                    for (k2 = 0; k2 < records.length(); k2++) {
                                                        if (records.get(k2) instanceof JSONArray) {
                                                            MultipleLinkedlistValue.put("records", new LinkedHashMap<>());
                                                        } else {
                                                            JSONObject jsonObject1 = records.getJSONObject(k2);
                                                            if (jsonObject1.get("link_value") instanceof JSONObject) {
                                                                JSONObject linkvalue = jsonObject1.getJSONObject("link_value");
                                                                Iterator<String> iter = linkvalue.keys();
                                                                LinkedHashMap<String, Object> NewMultiLinkValue = new LinkedHashMap<>();
                                                                while (iter.hasNext()) {
                                                                    String key = iter.next();
                                                                    JSONObject jsonObject2;
                                                                    // Each link_value entry must itself be JSON object
                                                                    // text; otherwise the JSONException reaches the
                                                                    // outer handler and the generic error is shown.
                                                                    jsonObject2 = new JSONObject(linkvalue.getString(key));
                                                                    Iterator<String> iter1 = jsonObject2.keys();
                                                                    // Each nested entry that is not itself JSON object
                                                                    // text writes to the same key. A "value" entry gives
                                                                    // its text, and any other plain entry gives "" only
                                                                    // while the key holds nothing yet.
                                                                    while (iter1.hasNext()) {
                                                                        String key2 = iter1.next();
                                                                        // Only plain (non-object) values are kept
                                                                        try {
                                                                            new JSONObject(jsonObject2.getString(key2));
                                                                        } catch (Exception e) {
                                                                            if (key2.equals("value"))
                                                                                NewMultiLinkValue.put(key, jsonObject2.getString(key2));
                                                                            else if (!NewMultiLinkValue.containsKey(key))
                                                                                NewMultiLinkValue.put(key, "");
                                                                        }
                                                                    }

                                                                }

                                                                MultipleLinkedlistValue.put("records", NewMultiLinkValue);
                                                            } else {
                                                                MultipleLinkedlistValue.put("records", new LinkedHashMap<>());
                                                            }
                                                        }
                                                    }

                                                    // Link items are spread across rows: while there are
                                                    // fewer relationship lists than rows, each item
                                                    // starts a new list; after that items join list i in
                                                    // turn. With 3 rows and 5 items, items 1 to 3 start
                                                    // lists 0 to 2, and items 4 and 5 join lists 0 and
                                                    // 1.
                                                    expected_size = linkedHashMapsData.size();
                                                    if (linkedHashMapRelationship.size() < expected_size) {
                                                        ArrayList<LinkedHashMap> local = new ArrayList<>();
                                                        local.add(MultipleLinkedlistValue);
                                                        linkedHashMapRelationship.add(local);
                                                    } else {
                                                        if ((i < expected_size)) {
                                                            ArrayList<LinkedHashMap> local = linkedHashMapRelationship.get(i);
                                                            local.add(MultipleLinkedlistValue);
                                                            linkedHashMapRelationship.set(i, local);
                                                        } else {
                                                            // When i reaches the row count the item goes to list
                                                            // 0 and counting restarts, so the next item goes to
                                                            // list 1.
                                                            ArrayList<LinkedHashMap> local = linkedHashMapRelationship.get(0);
                                                            local.add(MultipleLinkedlistValue);
                                                            linkedHashMapRelationship.set(0, local);
                                                            i = 0;
                                                        }
                                                        i = i + 1;
                                                    }

                                                }

                                            }
                                        }
                                    }
                                    // Copies every meta key into LinkedlistMeta and pulls out
                                    // current_page, from, to and total as numbers; a null value
                                    // for any of these resets its number to 0.
                                    jsonObject = resp.getJSONObject("meta");
                                    Iterator<String> iter = jsonObject.keys();

                                    while (iter.hasNext()) {
                                        String key2 = iter.next();
                                        LinkedlistMeta.put(key2, jsonObject.getString(key2));
                                        if (!jsonObject.isNull("current_page")) {
                                            if (key2.equals("current_page"))
                                                offset = Integer.parseInt(jsonObject.getString(key2));
                                        } else {
                                            offset = 0;
                                        }

                                        if (!jsonObject.isNull("from")) {
                                            if (key2.equals("from"))
                                                from_meta_data = Integer.parseInt(jsonObject.getString(key2));
                                        } else {
                                            from_meta_data = 0;
                                        }

                                        if (!jsonObject.isNull("to")) {
                                            if (key2.equals("to"))
                                                nextOffset = Integer.parseInt(jsonObject.getString(key2));
                                        } else {
                                            nextOffset = 0;
                                        }

                                        if (!jsonObject.isNull("total")) {
                                            if (key2.equals("total"))
                                                resultCount = Integer.parseInt(jsonObject.getString(key2));
                                        } else {
                                            resultCount = 0;
                                        }
                                    }

                                    // A positive total announces how many rows this page added:
                                    // from 21 and to 40 gives 20. With a zero total and a zero to
                                    // value nothing is shown, and other cases report that new
                                    // records could not be fetched.
                                    if (resultCount > 0) {

                                        if (getActivity() != null && (!getActivity().isDestroyed()))
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), nextOffset - from_meta_data + 1 + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG).show();
                                    } else if (resultCount == nextOffset) {
                                        if (resultCount != 0) {
                                            if (getActivity() != null && (!getActivity().isDestroyed()))
                                                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                        }
                                    } else {
                                        if (getActivity() != null && (!getActivity().isDestroyed()))
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.Unable_fetch_New_Record), Snackbar.LENGTH_LONG).show();

                                    }
                                    // The scroll listener reads current_page from this meta map to
                                    // request the next page.
                                    ArrayLinkedlistLinks.add(LinkedlistMeta);
                                    displayCount(nextOffset, resultCount);

                                    // Records the header columns and module used for this list,
                                    // with getAll stored as 0.
                                    headerSubHeaderField.put("header", header);
                                    headerSubHeaderField.put("subHeader", subHeader);
                                    headerSubHeaderField.put("module_name", moduleName);
                                    headerSubHeaderField.put("getAll", "0");
                                    // Lets the scroll listener page again.
                                    loadingMore = false;

                                    AlertDialogCustom.dismissDialog(getContext());
                                    fl_empty.setVisibility(View.GONE);

                                    AlertDialogCustom.dismissDialog(getContext());
                                    if (moduleListAdapter != null) {
                                        moduleListAdapter.notifyDataSetChanged();
                                        // A new adapter is set for each page with rows, still over
                                        // linkedHashMapsData, so the current presentStatus reaches
                                        // the adapter through this rebuild.
                                        moduleListAdapter = new AttendanceListAdapter(getActivity(), linkedHashMapsData, animationUp, animationDown, presentStatus);
                                        listView.setAdapter(moduleListAdapter);

                                        moduleListAdapter.notifyDataSetChanged();
                                        // Single mode from the swipe library keeps at most one row
                                        // swiped open.
                                        moduleListAdapter.setMode(Attributes.Mode.Single);
                                    }

                                    // Puts the first row of the page just loaded in view: from 21
                                    // selects index 20, from 1 selects index 0.
                                    listView.setSelection(from_meta_data - 1);

                                } else {
                                    // A page with no rows only shows a snackbar; the empty view
                                    // keeps its current text.
                                    if (getActivity() != null && (!getActivity().isDestroyed()))
                                        Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON closes the dialog, lets paging resume and shows the
                        // generic error.
                        AlertDialogCustom.dismissDialog(getContext());
                        e.printStackTrace();
                        loadingMore = false;
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText(R.string.generic_error);
                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    loadingMore = false;
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(R.string.no_result);
                    tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

            }
        });

        // Keeps the soft keyboard hidden while results load.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    /**
     * True while list requests should open their own progress dialog; a dashboard response sets it
     * false because its dialog is still open when the first list page is requested.
     */
    private boolean NotFromDash = true;

    /**
     * Asks the dashboard API for the counts on one date, given in the CRM display format and sent
     * as yyyy-MM-dd, for the scope in ATTEND_DASH. On success this dialog stays open; the first
     * list response or the zero-total case in SetSpinerValueBasedOnDashboardResponse closes it.
     */
    private void RequestDashboard(String date) {
        fl_empty.setVisibility(View.GONE);
        // Blocks the scroll listener's paging until a list page arrives.
        loadingMore = true;
        pieChart.clear();
        if (offset == 0) {
            if (moduleListAdapter != null) {
                moduleListAdapter.clear();
            }
        }

        // A new dashboard starts new relationship, meta and page-link holders, so the list
        // requests that follow build on fresh state.
        linkedHashMapRelationship = new ArrayList<>();
        LinkedlistMeta = new LinkedHashMap<>();
        ArrayLinkedlistLinks = new ArrayList<>();
        AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records), false);
        Map<String, Object> param = new HashMap<>();

        // The date is converted from the CRM display format to yyyy-MM-dd before sending.
        param.put("date", FromHtml.getText(Utility.getDate(getContext(), date, "CRM_DATE_FORMAT", "yyyy-MM-dd", "")));


        param.put("module_name", moduleName);
        // Scope 2 sends the saved comma-separated user ids as a list, scope 3 sends the team
        // selection stored in the database under attendance, and anything else sends
        // my-team-dashboard.
        if (myPreference.getDataInt("ATTEND_DASH") == 2) {
            param.put("current_selection", "selected-user-dashboard");
            String user_id = myPreference.getData("ATTENDANCE_DASHBOARD_USER_LIST");
            String[] user_list = user_id.split(",");
            ArrayList<String> list = new ArrayList<>(Arrays.asList(user_list));
            param.put("selected-users", list);
        } else if (myPreference.getDataInt("ATTEND_DASH") == 3) {

            param.put("current_selection", "selected-teams-dashboard");
            param.put("selected-teams", DBDynamicForm.getInstance(getActivity()).getSelectedTeamList("attendance"));
        } else {
            param.put("current_selection", "my-team-dashboard");
        }
        // Cleared before the request, so a failed response leaves no rows for a later redraw.
        respHashmap = new ArrayList<>();
        attendenceDashboardAPI.dashboardAttendanceApi(myPreference.getData("LOGIN_URL"), moduleName, param, new AttendenceDashboardAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Errors close the dialog and show the message in the empty view.
                message = message == null ? "" : message;
                AlertDialogCustom.dismissDialog(getActivity());

                Utils.ErrorHandling(getActivity(), message);
                tv_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(FromHtml.getText(message));
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                fl_empty.setVisibility(View.VISIBLE);
                listView.setEmptyView(fl_empty);
                Utils.ErrorHandling(getActivity(), message);
            }

            @Override
            public void onResponse(String response) {
                // A body of the literal text null, or one starting with Database failure, is
                // handled before JSON parsing, each with its own alert.
                if (response.trim().equals("null")) {
                    if (getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                    }

                } else if (response.trim().startsWith("Database failure")) {
                    if (getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.showAlertDialog(getActivity(), "Error 401", getActivity().getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    try {
                        JSONObject resp = new JSONObject(response);

                        // status must be the JSON number 200 to match the Integer here. Any other
                        // status closes the progress dialog and shows an error.
                        if (resp.get("status").equals(200)) {
                            if (resp.has("error_message")) {
                                if (getActivity() != null) {
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.warning), resp.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                }
                            } else {
                                try {
                                    JSONArray jsonArray = resp.getJSONArray("data");
                                    JSONObject jsonObject;
                                    // keyList is refilled for each row, so every row is read
                                    // using its own key names.
                                    ArrayList<String> keyList = new ArrayList<>();
                                    HashMap<String, String> map;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObject = jsonArray.getJSONObject(i);
                                        map = new HashMap<>();
                                        keyList.clear();

                                        Iterator<String> iter = jsonObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            keyList.add(key);
                                        }

                                        // jsonObject.length() equals the number of keys just
                                        // collected, so every key of the row is read once.
                                        for (int j = 0; j < jsonObject.length(); j++) {
                                            map.put(keyList.get(j), jsonObject.getString(keyList.get(j)));

                                        }
                                        respHashmap.add(map);

                                    }

                                    // The dashboard's progress dialog is still showing, so the
                                    // list request started next does not open another.
                                    NotFromDash = false;

                                    flag = true;
                                    // flag true lets the chart step start a first list load when
                                    // no rows are shown.
                                    SetSpinerValueBasedOnDashboardResponse(respHashmap);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        } else if (getActivity() != null) {
                            // Any status other than 200 closes the dialog and shows a generic
                            // error.
                            AlertDialogCustom.dismissDialog(getActivity());
                            Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.error), getActivity().getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(getContext());
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Shows the last loaded row number over the total, for example 40/45.
     */
    void displayCount(int offSet, int resultCount) {
        tv_count.setVisibility(View.VISIBLE);
        tv_count.setText(offSet + "/" + resultCount);
    }

    /**
     * Header, subheader and module for the current list, written again on each loaded page.
     */
    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    /**
     * Rows shown in the list. Every AttendanceListAdapter here is built on this one list, so
     * clearing or appending to it changes what the list shows after a notification.
     */
    private final ArrayList<LinkedHashMap> linkedHashMapsData = new ArrayList<>();

    /**
     * Reads the list layout for the module, preferring the LRU cache under the module name plus
     * list, then the database dynamic list, then the stored layout, and caches what it found. The
     * first layout field becomes header, the second subHeader and tempSubHeader, each requested
     * through CheckRelateFieldForList; other fields are requested only in card view.
     */
    private void getHeaderSubHeaderParameters() {
        ArrayList<String> children = new ArrayList<>();
        if (Cache.getInstance().getLru().get(moduleName + "list") != null) {
            dataList = (ArrayList) Cache.getInstance().getLru().get(moduleName + "list");
        } else {
            ArrayList<HashMap<String, Object>> hashMapArrayList = dbDynamicForm.GetDynamicList(moduleName);
            if (hashMapArrayList != null && hashMapArrayList.size() > 0) {
                dataList = new ArrayList<>(hashMapArrayList);
            } else {
                dataList = dbDynamicForm.getLayout(moduleName, "list");
            }
            Cache.getInstance().getLru().put(moduleName + "list", dataList);
        }
        String field, type;


        for (int j = 0; j < dataList.size(); j++) {
            field = dataList.get(j).containsKey("name") ? dataList.get(j).get("name").toString() : "";
            type = dataList.get(j).containsKey("type") ? dataList.get(j).get("type").toString() : "";
            switch (j) {

                case 0:
                    header = CheckRelateFieldForList(field, type);
                    children.add(field);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(field, type);
                    children.add(field);
                    tempSubHeader = subHeader;
                    break;
                default:

                    if (myPreference.getData("VIEW_TYPE").equals("card"))
                        CheckRelateFieldForList(field, type);
                    children.add(field);
                    break;

            }

        }

        // Both header columns are requested again here, after the layout scan.
        if (subHeader != null && !subHeader.isEmpty())
            select_fields.add(subHeader);
        if (header != null && !header.isEmpty())
            select_fields.add(header);


    }

    /**
     * Adds a layout field to select_fields and returns the name to use for it. A relate field
     * other than assigned_user_id is requested as is, except team_id, which becomes team_set_id;
     * text-relationship fields are added; any other field is added unless empty or the word
     * undefined. For example team_id of type relate returns team_set_id, and an empty name returns
     * empty and adds nothing.
     */
    public String CheckRelateFieldForList(String field, String field_type) {

        if (((field_type.equals("relate") && (!"assigned_user_id".equals(field))))) {
            field = "team_id".equals(field) ? "team_set_id" : field;
            select_fields.add(field);
        } else if ("text-relationship".equals(field_type)) {
            select_fields.add(field);
        } else if (!field.equals("") && !field.equals("undefined")) {
            select_fields.add(field);
        }

        return field;

    }

    /**
     * Turns a map into rows of key and value text in the map's iteration order. A team id mapped
     * to the list [a, b] becomes the row {id, "[a, b]"}, which Arrays.deepToString then prints as
     * [[id, [a, b]]].
     */
    private String[][] getStringFromHashmap(HashMap<String, Object> text_input) {
        int i = 0;
        String[][] stringHashMap = new String[text_input.size()][2];

        for (Map.Entry<String, Object> entry : text_input.entrySet()) {
            stringHashMap[i][0] = entry.getKey().toString();
            stringHashMap[i][1] = entry.getValue().toString();
            i++;
        }
        return stringHashMap;
    }

    /**
     * Pattern with a time part, used to turn Date values into text before Utility.getDate converts
     * them.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared with the date dialog: it starts at now and then holds the last chosen custom day.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Day shown when the custom date dialog opens; the month is zero based, as DatePicker uses it.
     */
    private int mYear, mMonth, mDay;
    /**
     * Toolbar title while the sheet is expanded and the category text is empty; chart taps and the
     * category popup set it to the chosen label.
     */
    private String title = "Attendance Dashboard";

    /**
     * Builds the chart and category list from the dashboard rows. Rows with a default_count of 0
     * are skipped entirely. The total_employee row adds the ALL label and the total; each other
     * row adds a slice, a color and its label, and every kept row adds its query, so labels and
     * queries share positions. It then either starts the first list load or restores the previous
     * selection on the chart.
     */
    private void SetSpinerValueBasedOnDashboardResponse(ArrayList<HashMap<String, String>> strings) {
        fl_empty.setVisibility(View.VISIBLE);
        int index;
        queries = new ArrayList<>();
        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        ArrayList<String> arraySpinner = new ArrayList<>();
        String total_count_value = "0";
        for (int i = 0; i < strings.size(); i++) {

            index = i;
            if (!strings.get(index).get("default_count").equals("0")) {
                queries.add(strings.get(index).get("default_count_query"));
                // The highlight offsets in this class treat the ALL label as position 0, so label
                // i maps to slice i minus 1.
                if (Objects.equals(strings.get(index).get("key"), "total_employee")) {
                    total_count_value = strings.get(index).get("default_count");
                    totalCountQuery = strings.get(index).get("default_count_query");
                    arraySpinner.add("ALL");
                    chartCategory = "ALL";
                } else {
                    // Counts are parsed as ints, and colors go through Color.parseColor, which
                    // accepts forms such as #RRGGBB.
                    entries.add(new PieEntry(Integer.parseInt(strings.get(index).get("default_count")), strings.get(index).get("label")));
                    colors.add(Color.parseColor(strings.get(index).get("color")));
                    arraySpinner.add(strings.get(index).get("label"));
                }
            }

        }
        if (getActivity() != null) {

            // Used only to look up a label's position when a slice is tapped.
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arraySpinner);

            // Each redraw starts from the ALL query.
            Selected_query = totalCountQuery;
            chartcategory.setText(chartCategory);

            chartcategory.setOnClickListener(view -> categoryPopup(chartcategory, arraySpinner));


            PieDataSet pieDataSet = new PieDataSet(entries, "");

            pieDataSet.setSliceSpace(2);
            pieDataSet.setValueTextSize(12);
            pieDataSet.setValueTextColor(Color.WHITE);
            pieDataSet.setColors(colors);

            Legend legend = pieChart.getLegend();
            legend.setForm(Legend.LegendForm.CIRCLE);
            legend.setWordWrapEnabled(true);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);


            PieData pieData = new PieData(pieDataSet);
            pieData.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    int count = (int) Math.floor(value); // rounds down to a whole number
                    return String.valueOf(count);
                }
            });
            pieChart.setData(pieData);
            // The center text shows the total_employee count, or 0 when that row was missing or
            // zero.
            pieChart.setCenterText("Total " + total_count_value + " Employees");
            pieChart.setCenterTextSize(14);
            // THEME_COLOR_PRIMARY is stored as a color resource id and resolved here.
            pieChart.setCenterTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            pieData.setValueTextSize(16);


            // A first list load runs only when a dashboard response allowed it, employees exist
            // and no rows are shown. Otherwise the earlier selection is shown again: position 0
            // clears the highlight, position 2 highlights slice 1 and shows label 2.
            if (flag && !(total_count_value.equals("0")) && (linkedHashMapsData.size() == 0)) {
                setDateText(dateFilter);
                GetAttendanceList(search, Selected_query);
            } else {
                setDateText(dateFilter);
                if (selectionPosition == 0) {
                    chartcategory.setText("ALL");
                    pieChart.highlightValue(null);
                } else {
                    Highlight highlight = new Highlight(selectionPosition - 1, 0, 0);
                    pieChart.highlightValue(highlight);
                    chartcategory.setText(arraySpinner.get(selectionPosition));
                }
            }
            // With no employees the sheet opens to show the no result text, and the progress
            // dialog from RequestDashboard is closed here since no list request follows.
            if (total_count_value.equals("0")) {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.VISIBLE);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                tv_empty.setText(R.string.no_result);
                mBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                AlertDialogCustom.dismissDialog(getContext());
                tv_count.setVisibility(View.GONE);
            }
            // After a view is recreated the old rows are attached to the new list view.
            if (linkedHashMapsData.size() > 0) {
                listView.setAdapter(moduleListAdapter);
            }
            pieChart.getDescription().setEnabled(false);
            pieChart.setDrawSliceText(false);

            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    PieEntry pe = (PieEntry) e;
                    // Maps the tapped slice back to its label position, then loads page 0 of that
                    // category's query.
                    selectionPosition = adapter.getPosition(pe.getLabel());

                    // True only for the Present label; it takes effect when the adapter is rebuilt
                    // after the response.
                    presentStatus = pe.getLabel().equals("Present");
                    offset = 0;

                    chartcategory.setText(arraySpinner.get(selectionPosition));

                    Selected_query = queries.get(selectionPosition);
                    GetAttendanceList(search, Selected_query);
                    // The slice label becomes the expanded-sheet title.
                    title = pe.getLabel();
                }

                @Override
                public void onNothingSelected() {

                    // Tapping off a slice returns to the first query only when a category was
                    // chosen. queries.get(0) is the query of the first kept row, which is the ALL
                    // query when total_employee comes first.
                    if (!chartcategory.getText().equals("ALL")) {
                        Selected_query = queries.get(0);
                        moduleListAdapter.clear();
                        offset = 0;
                        presentStatus = false;
                        displayCount(0, 0);
                        GetAttendanceList(search, Selected_query);
                        chartcategory.setText("ALL");
                        selectionPosition = 0;

                        title = "ALL";
                    }
                }
            });



            pieChart.animateY(800);
            pieChart.invalidate();
        }
    }

    /**
     * Submitting non-empty text loads page 0 filtered by it; clearing the text loads page 0
     * without a filter. Other edits do nothing until submit.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            search = s.trim();
            if (!search.isEmpty()) {
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                offset = 0;
                GetAttendanceList(search, Selected_query);
            }

            // Returning false lets SearchView go on with its default handling.
            return false;
        }


        @Override
        public boolean onQueryTextChange(String s) {

            if (s.equals("")) {
                search = s;
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                offset = 0;
                GetAttendanceList(search, Selected_query);
            }
            return false;
        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from other screens before adding the dashboard menu.
        menu.clear();
        inflater.inflate(R.menu.dashboard_option_menu, menu);


        menu.findItem(R.id.setting).setVisible(false);
        menu.findItem(R.id.my_records).setVisible(false);
        menuItemSearch = menu.findItem(R.id.search);
        menuItemSearch.setVisible(true);
        MenuItem itemAllRecord = menu.findItem(R.id.all_records);
        MenuItem specificUser = menu.findItem(R.id.specific_user);
        MenuItem userTeams = menu.findItem(R.id.user_team);

        if (getActivity() != null) {
            (menu.findItem(R.id.refresh)).setVisible(true).setIcon
                    (new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_refresh).colorRes(R.color.white).sizeDp(18)).setOnMenuItemClickListener(menuItem -> {
                // Refresh resets paging and the delete counter and reloads the dashboard for the
                // last chosen date.
                if (moduleListAdapter != null) {
                    loadingMore = false;
                    myPreference.saveData("DELETE_COUNT", "0");
                    moduleListAdapter.clear();
                    offset = 0;
                    from_meta_data = 0;
                    RequestDashboard(refDate);
                }

                return false;
            });
        }


        menuItemSearch.setOnMenuItemClickListener(menuItem -> {
            // Search raises the sheet to full height so the results have the whole screen.
            mBottomSheet.setPeekHeight(height);
            return false;
        });

        mSearchView = (SearchView) menuItemSearch.getActionView();
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            mSearchView.setQueryHint("Search");
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
            // Opening the search box expands the sheet.
            mSearchView.setOnSearchClickListener(v -> mBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED));

            if (null != searchManager) {
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                mSearchView.setOnQueryTextListener(listener);
            }

            // The platform's search plate and close button are found by id name, so the close
            // button can be given its own handler.
            int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = (View) mSearchView.findViewById(searchPlateId);

            int searchCloseIconId = searchPlate.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_close_btn", null, null);

            ImageView searchCloseIcon = (ImageView) searchPlate.findViewById(searchCloseIconId);

            // Closing the search clears and collapses it, returns the sheet to a third of the
            // screen and empties the search text.
            searchCloseIcon.setOnClickListener(v -> {

                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
                menuItemSearch.collapseActionView();
                mBottomSheet.setPeekHeight(height / 3);
                search = "";
            });
        }


        // Each scope menu item is handled by getDashboardCustom.
        itemAllRecord.setOnMenuItemClickListener(menuItem -> {
            getDashboardCustom("AllRecord");
            return false;
        });


        specificUser.setOnMenuItemClickListener(menuItem -> {
            getDashboardCustom("SpecificUser");
            return false;
        });


        userTeams.setOnMenuItemClickListener(menuItem -> {
            getDashboardCustom("UserTeam");
            return false;
        });

    }


    /**
     * Date menu with Today, Yesterday and Custom. Each choice resets the page, the category
     * position and presentStatus. Today and Yesterday save the date and reload at once; Custom
     * opens a date dialog first.
     */
    private void showPopup(final TextView dateFilter) {
        if (getActivity() != null) {
            PopupMenu pop = new PopupMenu(getActivity(), dateFilter);
            tv_count.setVisibility(View.GONE);

            List<String> data = new ArrayList<>();

            data.add("Today");
            data.add("Yesterday");
            data.add("Custom");
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    pop.getMenu().add(data.get(i));
                }
            }

            pop.setOnMenuItemClickListener(item -> {

                offset = 0;
                selectionPosition = 0;
                presentStatus = false;
                // Today and Yesterday save the CRM-format date so setDateText can label it, then
                // request the dashboard for it. yesterdayDate is only set once setDateText has
                // run.
                if (item.getTitle().equals("Today")) {
                    moduleListAdapter.clear();
                    FromHtml.getText(item.getTitle() + "(" + todayDate + ")");
                    dateFilter.setText(FromHtml.getText(item.getTitle() + "(" + todayDate + ")"));
                    myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", todayDate);
                    RequestDashboard(todayDate);
                    refDate = todayDate;
                } else if (item.getTitle().equals("Yesterday")) {
                    moduleListAdapter.clear();
                    FromHtml.getText(item.getTitle() + "(" + yesterdayDate + ")");
                    dateFilter.setText(FromHtml.getText(item.getTitle() + "(" + yesterdayDate + ")"));
                    myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", yesterdayDate);
                    RequestDashboard(yesterdayDate);
                    refDate = yesterdayDate;
                } else {

                    // The dialog opens on the saved date, or on the calendar's day when nothing is
                    // saved.
                    String dateScreen = myPreference.getData("ATTANDNACE_DASHBOARD_DATE");
                    String ur_format = dateScreen;
                    if (ur_format.isEmpty()) {
                        mYear = calendar.get(Calendar.YEAR);
                        mMonth = calendar.get(Calendar.MONTH);
                        mDay = calendar.get(Calendar.DAY_OF_MONTH);

                    } else {
                        // The saved date is in the CRM display format and is converted to
                        // yyyy-MM-dd before being split into year, month and day.
                        String new_format = Utility.getDate(getActivity(), ur_format, "CRM_DATE_FORMAT", "yyyy-MM-dd", "");
                        String SavedData = new_format;
                        Utils.String_DateConvertInt dateConvert = new Utils.String_DateConvertInt(getActivity(), SavedData, "date");
                        mYear = dateConvert.getYear();
                        mMonth = dateConvert.getMonth();
                        mDay = dateConvert.getDay();
                    }
                    // Stores the picked day. The day is formatted with the DATE_FORMAT preference,
                    // parsed back, and saved in yyyy-MM-dd form; the OK handler then converts the
                    // saved value to the CRM display format.
                    DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) -> {
                        if (isOkayClicked) {
                            moduleListAdapter.clear();

                            CustomStartDate = String.valueOf(year + month + day);

                            mYear = year;
                            mMonth = month;
                            mDay = day;
                            // The time is set to midnight so only the chosen day matters.
                            calendar.set(year, month, day, 0, 0, 0);
                            myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", Utility.getDate(getActivity(), sdf.format(calendar.getTime()), "CRM_DATE_FORMAT", "yyyy-MM-dd", ""));

                            CustomStartDate = new SimpleDateFormat(myPreference.getData("DATE_FORMAT")).format(calendar.getTime());


                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");

                            try {
                                Date date = simpleDateFormat.parse(CustomStartDate);
                                if (date != null) {
                                    Parsed_Start_Date = simpleDateFormat1.format(date);

                                }
                            } catch (ParseException e) {
                                e.printStackTrace();

                            }

                            CustomStartDate = Parsed_Start_Date;
                            myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", CustomStartDate);
                        }
                        // Clearing the flag means a later call of this listener does nothing
                        // unless OK sets it again.
                        isOkayClicked = false;
                    };
                    if (getActivity() != null) {
                        final DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                                dateSetListener, mYear, mMonth, mDay);


                        // Days after today cannot be picked.
                        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                                (dialog1, which) -> {
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        dialog1.cancel();
                                        isOkayClicked = false;
                                    }
                                });

                        // OK marks the choice, calls the date listener by hand with the picker's
                        // values, then converts the saved yyyy-MM-dd date to the CRM display
                        // format, saves it, labels the button and reloads the dashboard.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog12, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                isOkayClicked = true;
                                final DatePicker datePicker = dialog.getDatePicker();
                                dateSetListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                String customData = FromHtml
                                        .getText(Utility.getDate(getActivity(), myPreference.getData("ATTANDNACE_DASHBOARD_DATE"), "yyyy-MM-dd", "CRM_DATE_FORMAT", ""));
                                myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", customData);
                                dateFilter.setText("Custom" + "(" + customData + ")");

                                RequestDashboard(customData);
                                refDate = customData;
                            }
                        });

                        // Only Cancel and OK can close the dialog.
                        dialog.setCancelable(false);
                        dialog.show();

                    }


                }

                return true;
            });
            pop.show();


        }
    }

    /**
     * Category popup with one item per label; each item id is its position, so it indexes queries
     * directly. Choosing an item loads page 0 of that query and highlights the slice one position
     * lower, or clears the highlight for ALL.
     */
    private void categoryPopup(TextView dateFilter, ArrayList<String> data) {

        if (getActivity() != null) {
            PopupMenu pop = new PopupMenu(getActivity(), dateFilter);

            // These reset when the popup opens, not when an item is chosen.
            offset = 0;
            tv_count.setVisibility(View.GONE);
            presentStatus = false;
            selectionPosition = 0;
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    pop.getMenu().add(0, i, 0, data.get(i));
                }
            }

            pop.setOnMenuItemClickListener(item -> {

                // The first parameter receives the category view, so the chosen label is written
                // there.
                presentStatus = item.toString().equals("Present");
                dateFilter.setText(item.toString());
                Highlight highlight = new Highlight(item.getItemId() - 1, 0, 0);


                title = item.toString();
                // Item ids start at 0 in label order, matching the queries list.
                Selected_query = queries.get(item.getItemId());
                if (isExpanded) {
                    if (getActivity() != null) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                    }
                }
                offset = 0;
                if (item.getItemId() == 0) {
                    pieChart.highlightValue(null);
                    // For ALL, flag is set only while count is 0; count rises to 1 on the first
                    // onCreateView.
                    if (count == 0) {
                        flag = true;
                    }

                } else {
                    flag = true;
                    if (pieChart != null)
                        pieChart.highlightValue(highlight);
                }

                GetAttendanceList(search, Selected_query);

                return true;
            });
            pop.show();
        }
    }

    /**
     * Applies a scope menu choice. All records saves scope 1 and reloads at once; the user and
     * team choices open dialogs that save their own scope on submit.
     */
    private void getDashboardCustom(String menuOpt) {
        switch (menuOpt) {
            case "AllRecord":
                myPreference.saveDataInt("ATTEND_DASH", 1);
                moduleListAdapter.clear();
                if (getActivity() != null) {
                    Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("Dashboard");

                }
                RequestDashboard(refDate);
                break;
            case "SpecificUser":
                createSelectedUsersMultiDialog();
                break;
            case "UserTeam":
                createSelectedTeamsDialog();
                break;
        }
    }

    /**
     * Lists active users in a multi-select dialog, pre-checking those saved in
     * ATTENDANCE_DASHBOARD_USER_LIST. Submitting saves the chosen ids comma-separated with scope 2
     * and reloads the dashboard.
     */
    private void createSelectedUsersMultiDialog() {

        ArrayList<HashMap> userList = new ArrayList<>();
        ArrayList<MultiSelectModel> listSelect = new ArrayList<>();
        ArrayList<String> selectedUserIdList = new ArrayList<>();
        ArrayList<Integer> preSelected = new ArrayList<>();

        String designation;


        DBDynamicForm db = DBDynamicForm.getInstance(getActivity());
        int count = db.numberOfRows("active_user_list");

        // Users come from the LRU cache, else from the database when it has rows, which are then
        // cached; with neither, the dialog lists nobody.
        if (Cache.getInstance().getLru().get("cache_users") != null) {
            userList = (ArrayList<HashMap>) Cache.getInstance().getLru().get("cache_users");
        } else if (count > 0) {
            userList = (ArrayList) db.getUserList(false);
            Cache.getInstance().getLru().put("cache_users", userList);
        }


        // Each model id is the user's position, and selectedUserIdList holds ids at the same
        // positions, so a selected id maps straight to a user id.
        for (int i = 0; i < userList.size(); i++) {

            designation = (String) userList.get(i).get("designation");
            if (designation == null || designation.isEmpty()) {
                listSelect.add(new MultiSelectModel(i, userList.get(i).get("first_name") + " " + userList.get(i).get("last_name")));
            } else {
                listSelect.add(new MultiSelectModel(i, userList.get(i).get("first_name") + " " + userList.get(i).get("last_name") + " (" + designation + ")"));
            }
            selectedUserIdList.add((String) userList.get(i).get("id"));

        }

        // Saved ids are compared with single quotes stripped, so a saved 'u1' and a saved u1 both
        // match user id u1.
        if (!myPreference.getData("ATTENDANCE_DASHBOARD_USER_LIST").equals("")) {
            String user_id = myPreference.getData("ATTENDANCE_DASHBOARD_USER_LIST");
            String[] user_list = user_id.split(",");
            for (int i = 0; i < selectedUserIdList.size(); i++) {

                for (String aUser_list : user_list) {
                    if (selectedUserIdList.get(i).equals(aUser_list.replace("'", ""))) {
                        preSelected.add(i);
                    }
                }
            }
        }

        // At least one user must be chosen; the title shows pre-checked over total, such as Select
        // Users(2/10).
        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select Users" + "(" + preSelected.size() + "/" + selectedUserIdList.size() + ")")
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(listSelect.size())
                .preSelectIDsList(preSelected)
                .multiSelectList(listSelect)
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {


                        StringBuilder stringBuilderIds = new StringBuilder(), stringBuilderName = new StringBuilder();
                        // Names and ids are joined with commas in selection order.
                        for (int k = 0; k < selectedIds.size(); k++) {
                            if (stringBuilderName.toString().equals("")) {
                                stringBuilderName = new StringBuilder(selectedNames.get(k));
                                stringBuilderIds.append(selectedUserIdList.get(selectedIds.get(k)));
                            } else {
                                stringBuilderName.append(",").append(selectedNames.get(k));
                                stringBuilderIds.append(",").append(selectedUserIdList.get(selectedIds.get(k)));
                            }

                        }


                        String stringIds = stringBuilderIds.toString();
                        // Scope 2 makes RequestDashboard send these ids as selected-users.
                        myPreference.saveDataInt("ATTEND_DASH", 2);
                        myPreference.saveData("ATTENDANCE_DASHBOARD_USER_LIST", stringIds);
                        moduleListAdapter.clear();
                        RequestDashboard(refDate);
                        if (getActivity() != null) {
                            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("Selected Users Dashboard");

                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        if (getActivity() != null) {
            multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
        }

    }

    /**
     * Shows the attendance teams in an expandable list for picking members. The team JSON comes
     * from the LRU cache or the database. On Done the checked members replace the stored
     * attendance team selection, scope 3 is saved and the dashboard reloads.
     */
    private void createSelectedTeamsDialog() {
        final DBDynamicForm db = DBDynamicForm.getInstance(getActivity());
        final Gson gson = new Gson();

        try {
            List<AllTeamParentModel> parentTeamList;

            String team_list;
            if (Cache.getInstance().getLru().get("cache_attend_team") != null) {
                team_list = (String.valueOf(Cache.getInstance().getLru().get("cache_attend_team")));
            } else {
                team_list = db.getUserTeamList();
                Cache.getInstance().getLru().put("cache_attend_team", team_list);
            }

            // Without team data: when the IsLoadedCustomTeam preference is set a no-team alert is
            // shown; otherwise a snackbar asks the user to wait, and its action records that a
            // notification is wanted.
            if (team_list == null || team_list.isEmpty()) {
                if (getActivity() != null) {
                    if (myPreference.getBooleanData("IsLoadedCustomTeam")) {
                        if (getActivity() != null) {
                            Utils.showAlertDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.No_data_found),
                                    getActivity().getResources().getString(R.string.no_team_display),
                                    "MESSAGE_WARNING_TYPE");
                        }
                        return;
                    } else {
                        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please wait until team data can be updated ", Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.YELLOW);
                        snackbar.setAction("Notify me", view -> {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                            myPreference.saveData("fromForNotification", "Customteam");

                        });
                        snackbar.show();
                        return;
                    }
                }
                return;
            }

            // Any parse or lookup failure from here on ends in the catch below with a server error
            // alert.
            JSONObject jsonObject = new JSONObject(team_list);

            myPreference = MySharedPreference.getInstance(getActivity());
            parentTeamList = new ArrayList<>();

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            final View expandableListViews = layoutInflater.inflate(R.layout.activity_expandablelistview, null);
            final ExpandableListView expandableListView = expandableListViews.findViewById(R.id.lvCategory);
            final TextView empty_view = expandableListViews.findViewById(R.id.empty_text_view);

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            alertDialog.setTitle("Select Team");
            alertDialog.setIcon(R.mipmap.ic_launcher);

            alertDialog.setView(expandableListViews);
            // status must be the JSON number 200; otherwise the no-team alert is shown instead of
            // the dialog.
            if (jsonObject.get("status").equals(200)) {
                if (jsonObject.has("error_message") && (!jsonObject.getString("error_message").isEmpty())) {
                    empty_view.setVisibility(View.VISIBLE);
                    empty_view.setText(jsonObject.getString("error_message"));
                    alertDialog.setNegativeButton("OK", (dialog1, which) -> {

                    });

                } else {
                    if (jsonObject.getJSONArray("entry_list").length() > 0) {

                        empty_view.setVisibility(View.GONE);

                        // The same JSON is parsed again into AllTeam for typed access to teams and
                        // members.
                        final AllTeam allTeamResponse = gson.fromJson(team_list, AllTeam.class);

                        for (int i = 0; i < allTeamResponse.getEntryList().size(); i++) {
                            AllTeamParentModel model = new AllTeamParentModel();
                            // A team is listed when its member list is present; members with a
                            // blank name or an attendance_allowed other than 1 are left out. A
                            // member is pre-checked when its id is in the stored attendance
                            // selection for that team.
                            if (allTeamResponse.getEntryList().get(i).getTeamMembers() != null && !allTeamResponse.getEntryList().get(i).getTeamMembers().equals("")) {
                                model.setCategoryId(allTeamResponse.getEntryList().get(i).getId());
                                model.setCategoryName(allTeamResponse.getEntryList().get(i).getTeamName());

                                ArrayList<String> userTeamList = db.getSelectedUserTeamList(allTeamResponse.getEntryList().get(i).getId(), "attendance");
                                ArrayList<AllTeamChildModel> childList = new ArrayList<>();
                                for (int j = 0; j < allTeamResponse.getEntryList().get(i).getTeamMembers().size(); j++) {
                                    AllTeamChildModel childModel = new AllTeamChildModel();
                                    if (!(allTeamResponse.getEntryList().get(i).getTeamMembers().get(j).getTeamMemberName().trim().equals(""))
                                            && allTeamResponse.getEntryList().get(i).getTeamMembers().get(j).getAttendance_allowed().equals("1")) {
                                        childModel.setCategoryId(allTeamResponse.getEntryList().get(i).getId());
                                        if (userTeamList.contains(allTeamResponse.getEntryList().get(i).getTeamMembers().get(j).getId()))
                                            childModel.setIsChecked("YES");
                                        else
                                            childModel.setIsChecked("NO");
                                        childModel.setSubId(allTeamResponse.getEntryList().get(i).getTeamMembers().get(j).getId());
                                        childModel.setSubCategoryName(allTeamResponse.getEntryList().get(i).getTeamMembers().get(j).getTeamMemberName());

                                        childList.add(childModel);
                                    }

                                }
                                model.setSubCategory(childList);
                                parentTeamList.add(model);
                            }

                        }

                        // Flattens the models into parent and child maps for the adapter, keeping
                        // each child's check state.
                        ArrayList<ArrayList<HashMap<String, String>>> childDataItems = new ArrayList<>();
                        ArrayList<HashMap<String, String>> parentDataItems = new ArrayList<>();
                        for (AllTeamParentModel data : parentTeamList) {
                            ArrayList<HashMap<String, String>> child = new ArrayList<>();
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            hashMap1.put("category_id", data.getCategoryId());
                            hashMap1.put("category_name", data.getCategoryName());
                            // Counts checked members with a non-empty id; a team with no listed
                            // members counts 0 and stays unchecked.
                            int i = 0;
                            for (AllTeamChildModel childModel : data.getSubCategory()) {
                                HashMap<String, String> cm = new HashMap<>();
                                cm.put("sub_id", childModel.getSubId());
                                cm.put("sub_category_name", childModel.getSubCategoryName());
                                cm.put("category_id", childModel.getCategoryId());
                                cm.put("is_checked", childModel.getIsChecked());
                                if (!childModel.getSubId().equals("") && childModel.getIsChecked().equalsIgnoreCase("YES")) {
                                    i = i + 1;
                                }

                                child.add(cm);

                            }
                            // A team is checked only when all of its members are checked
                            if (i != 0 && i == data.getSubCategory().size()) {
                                data.setIsChecked("YES");
                            } else {
                                data.setIsChecked("NO");
                            }
                            hashMap1.put("is_checked", data.getIsChecked());
                            childDataItems.add(child);
                            parentDataItems.add(hashMap1);
                        }
                        // ConstantManager's static fields point at the same lists given to the
                        // adapter.
                        ConstantManager.parentItems = parentDataItems;
                        ConstantManager.childItems = childDataItems;
                        if (getActivity() != null) {
                            final SelectedTeamExpandableListAdapter adapter =
                                    new SelectedTeamExpandableListAdapter(getActivity(),
                                            parentDataItems,
                                            childDataItems,
                                            false);
                            expandableListView.setAdapter(adapter);

                        }

                        // Done rebuilds the stored selection from the check state in
                        // SelectedTeamExpandableListAdapter's static lists: the old rows are
                        // deleted first, then each checked member is inserted with its team id.
                        alertDialog.setPositiveButton("Done", (dialog, which) -> {
                            StringBuilder Team_id_list = new StringBuilder();
                            if (db.numberOfRows("selected_attendance_users_team") > 0)
                                db.deleteTable("selected_attendance_users_team");

                            String key_name = "";
                            // Team ids come from parentDataItems at the same index, so both lists
                            // are read in one order.
                            for (int i = 0; i < SelectedTeamExpandableListAdapter.parentItems.size(); i++) {

                                String key = String.valueOf(parentDataItems.get(i).get("category_id"));
                                child_id = new ArrayList<>();
                                for (int j = 0; j < SelectedTeamExpandableListAdapter.childItems.get(i).size(); j++) {
                                    String is_checked = SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("is_checked");
                                    if (is_checked != null && is_checked.equalsIgnoreCase("YES")) {

                                        if (Objects.requireNonNull(key_name).equals("")) {
                                            key_name = SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_category_name");
                                            Team_id_list.append(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));
                                        } else {
                                            key_name += "," + SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_category_name");
                                            Team_id_list.append(",").append(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));
                                        }

                                        child_id.add(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));
                                        db.insertSelectedUserTeamJSON(SelectedTeamExpandableListAdapter.parentItems.get(i).get("category_id"), SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"), "attendance");


                                    }
                                }
                                // Every team is stored in hashMap, with an empty list when none of
                                // its members were checked.
                                hashMap.put(key, child_id);

                            }
                            // With at least one member checked, scope 3 is saved; RequestDashboard
                            // then sends the rows just inserted as selected-teams.
                            if (!Team_id_list.toString().equals("")) {
                                myPreference.saveDataInt("ATTEND_DASH", 3);
                                myPreference.saveData("ATTENDANCE_DASHBOARD_TEAM_LIST", Team_id_list.toString());
                                // The second save replaces the first, so the preference keeps the
                                // team-to-members text from getStringFromHashmap.
                                myPreference.saveData("ATTENDANCE_DASHBOARD_TEAM_LIST", Arrays.deepToString(getStringFromHashmap(hashMap)));

                                Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("Selected Team Dashboard");
                                moduleListAdapter.clear();
                                RequestDashboard(refDate);
                            } else {
                                // Nothing checked shows an error toast and saves no scope.
                                ToastMsgCustom.ShowErrorMsg(getActivity(), "Please select at least one user");
                            }

                        });
                        alertDialog.setNegativeButton("Cancel", (dialog, which) -> {

                        });
                    } else {
                        empty_view.setVisibility(View.VISIBLE);
                        empty_view.setText(getString(R.string.No_data_found) + ", " + getString(R.string.no_team_display));

                        alertDialog.setNegativeButton("OK", (dialog1, which) -> {

                        });

                    }
                }

                alertDialog.show();
            } else {
                if (getActivity() != null) {
                    Utils.showAlertDialog(getActivity(),
                            getActivity().getResources().getString(R.string.No_data_found),
                            getActivity().getResources().getString(R.string.no_team_display),
                            "MESSAGE_WARNING_TYPE");
                }
            }
        } catch (Exception exp) {
            // Any exception, including malformed team JSON, shows a server error alert.
            exp.printStackTrace();

            if (getActivity() != null) {
                Utils.showAlertDialog(getActivity(),
                        getActivity().getResources().getString(R.string.error_500),
                        getActivity().getResources().getString(R.string.generic_error),
                        "MESSAGE_ERROR_TYPE");

            }
        }


    }

}
