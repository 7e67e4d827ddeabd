/*
 * Shows an attendance report for a chosen date range and scope: the signed-in user's team, a
 * hand-picked set of users, or members picked from teams. The date range comes from
 * CurrentFilterPeriod using the filter key saved in preferences. placeDate turns that range into
 * the startDate and endDate fields and calls requestReport, which posts the scope and dates
 * through AttendanceReportAPI. The JSON rows come back as string maps in respHashmap, and
 * setDataToView hands them to AttendanceReportListAdapter. The scope is kept in the
 * KEY_ATTEND_REPORT preference (1, 2 or 3), with chosen user ids in preferences and chosen team
 * members in a DBDynamicForm table. A toolbar search narrows the shown rows through the adapter's
 * filter.
 */
package com.valneza.enjaycrm.Attendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.SelectedTeamExpandableListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.customModel.AllTeamChildModel;
import com.valneza.enjaycrm.customModel.AllTeamParentModel;
import com.valneza.enjaycrm.dateFilters.DateSettingsActivity;
import com.valneza.enjaycrm.model.AllTeam;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.ConstantManager;
import com.valneza.enjaycrm.singleton.CurrentFilterPeriod;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.AttendanceReportAPI;
import com.valneza.enjaycrm.webservices.AttendenceDashboardAPI;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceReport extends Fragment {

    /**
     * dateView shows the filter title, dayscounttext the inclusive number of days in the range,
     * tv_count the number of rows, and tv_empty1 the message shown inside fl_empty1 when the list
     * is hidden.
     */
    TextView dateView,dayscounttext,tv_empty1,tv_count;
    private SearchView mSearchView;
    ListView mainListView;
    FrameLayout fl_empty1;
    MySharedPreference myPreference;
    AttendanceReportListAdapter attendanceReportListAdapter;
    /**
     * Maps a team id to the list of member ids ticked for it in the team dialog. Because the field
     * lives as long as the fragment, keys from earlier dialog uses stay, and a later put for the
     * same team replaces its list.
     */
    final HashMap<String,Object> hashMap = new HashMap<String, Object>();
    /**
     * Passed to DateSettingsActivity and used as the module key in CurrentFilterPeriod, Utils and
     * DBDynamicForm calls.
     */
    private final String dashboardType="Report";
    /**
     * Rows of the last response, one map per JSON object with every value as a string. The field
     * outlives the view, so onCreateView can redisplay it without a new request.
     */
    private ArrayList<HashMap<String,String>> respHashmap = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Filter key written to SELECTED_DATE_FILTER_ATTENDANCE_REPORT; set by GetDateUpdated and
     * CheckEmptyDateOrBack from the range title.
     */
    private String dateFilter;
    /**
     * Range from CurrentFilterPeriod.getDate, read here through the keys start_date, end_date and
     * title.
     */
    private HashMap<String, String> StoreFilterValues=new HashMap<>();
    /**
     * startDate and endDate are what requestReport receives; placeDate converts them with
     * Utility.getDate just before the request.
     */
    private String startDate ="";
    private String endDate ="";
    private String title ="";
    private String search ="";


    private MenuItem menuItemSearch;

    /**
     * Rebuilt for each team inside the team dialog's Done handler, and that same list object is
     * stored in hashMap under the team id.
     */
    ArrayList<String> child_id;
    AttendanceReportAPI attendanceReportAPI;
    public AttendanceReport() {

    }

    /**
     * Returns a fragment with an empty arguments bundle.
     */
    public static AttendanceReport newInstance(String param1, String param2) {
        AttendanceReport fragment = new AttendanceReport();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attendanceReportAPI =AttendanceReportAPI.getInstance(getContext());
        myPreference = MySharedPreference.getInstance(getContext());
        if(myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT")==null || myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT").equals("")){
            myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", "DATE_THIS_MONTH");
        }
        // Needed for onCreateOptionsMenu to be called and add the search item.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewMain = inflater.inflate(R.layout.fragment_attendance_report, container,false);
        dateView =  viewMain.findViewById(R.id.dateview);
        TextView userview =  viewMain.findViewById(R.id.teamwise);
        dayscounttext =  viewMain.findViewById(R.id.dayscounttext);
        TextView normal =  viewMain.findViewById(R.id.counttextview);
        mainListView = viewMain.findViewById(R.id.mainListView);
        swipeRefreshLayout =  viewMain.findViewById(R.id.swipe_refresh_layout);

        // Pull to refresh recomputes the range and refetches. The spinner is stopped at once
        // because requestReport shows its own progress dialog while the request runs.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            placeDate();
                swipeRefreshLayout.setRefreshing(false);
            });

        // The cast needs the host to be an AppCompatActivity; the title is set only when a support
        // action bar exists.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Attendance Report");
        }
        normal.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_circle)
                .sizeDp(9)
                .color(getResources().getColor(R.color.BlackLight)), null, null, null);

        dayscounttext.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_circle)
                .sizeDp(9)
                .color(getResources().getColor(R.color.white)), null, null, null);


        userview.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_caret_down)
                .sizeDp(11)
                .color(getResources().getColor(R.color.BlackLight)), null);


        dateView.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_calendar)
                .sizeDp(18)
                .color(getResources().getColor(R.color.BlackLight)), null, null, null);

        fl_empty1= viewMain.findViewById(R.id.fl_empty1);
        tv_empty1= viewMain.findViewById(R.id.tv_empty1);
        tv_count= viewMain.findViewById(R.id.tv_count);

        CurrentFilterPeriod.getDate(getActivity(), myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT"),"Report");


        // The title is shown from the saved filter only after a range was saved before under
        // tvDate_attendance; placeDate below sets the title again anyway.
        if (!(myPreference.getData("tvDate_attendance")).isEmpty())
        {
            HashMap<String,String> hasmap=CurrentFilterPeriod.getDate(getActivity(), myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT"),"Report");
            dateView.setText(hasmap.get("title"));
        }

        // The result comes back to onActivityResult under Constant.REQUEST_DATE_FILTER.
        dateView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), DateSettingsActivity.class);
            intent.putExtra("dashboardType", dashboardType);
            startActivityForResult(intent, Constant.REQUEST_DATE_FILTER);
        });

        setUserviewText(userview);
        userview.setOnClickListener(v -> showPopup(userview));

        // Filled before placeDate, because the CheckEmptyDateOrBack and GetDateUpdated steps that
        // placeDate calls read their dates from this map.
        StoreFilterValues = CurrentFilterPeriod.getDate(getActivity(), myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT"),"Report");


        // Rows are still present when the same fragment instance builds its view again, for
        // example on returning from the back stack, so no request is made then.
        if(respHashmap.size()>0)
        setDataToView(respHashmap);
        else
            placeDate();



    return viewMain;
    }

    /**
     * Typing alone does not filter. Only clearing the text resets the filter and the search field,
     * while onQueryTextSubmit applies a non-blank query. Both update the visible row count.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (attendanceReportListAdapter != null) {
                attendanceReportListAdapter.notifyDataSetChanged();
                if (newText.equals("")) {
                    search = newText;
                    attendanceReportListAdapter.getFilter().filter(newText);
                    tv_count.setText(String.valueOf(attendanceReportListAdapter.getCount()));
                }
                tv_count.setText(String.valueOf(attendanceReportListAdapter.getCount()));
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (attendanceReportListAdapter != null) {
                search =  query.trim();
                if (!search.isEmpty()) {
                    attendanceReportListAdapter.getFilter().filter(search);
                    attendanceReportListAdapter.notifyDataSetChanged();
                }
                tv_count.setText(String.valueOf(attendanceReportListAdapter.getCount()));
            }
            return false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.global_search, menu);
        menuItemSearch = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) menuItemSearch.getActionView();
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            mSearchView.setQueryHint("Search");

            // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
            if (searchManager != null) {
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                mSearchView.setOnQueryTextListener(listener);
            }
            int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = (View)mSearchView.findViewById(searchPlateId);
            int searchCloseButtonId = searchPlate.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeIcon = (ImageView) searchPlate.findViewById(searchCloseButtonId);
            // Closing search clears the query, collapses the item and builds a new adapter over
            // the unfiltered rows, so the filter is dropped.
            closeIcon.setOnClickListener(view -> {
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
                menuItemSearch.collapseActionView();
                setDataToView(respHashmap);
                search ="";
            });
        }
    }

    /**
     * Value 2 means chosen users and 3 means chosen teams. Any other value, including 1 written by
     * the my-team choice, shows the my-team label.
     */
    private void setUserviewText( TextView tv)
    {
        if (myPreference.getDataInt("KEY_ATTEND_REPORT")==2)
        {
            tv.setText(getString(R.string.specific_user_records));
        } else if (myPreference.getDataInt("KEY_ATTEND_REPORT")==3) {
            tv.setText(getString(R.string.specific_teams_records));
        }else
        {
            tv.setText(getString(R.string.myTeamDashboard));
        }
    }
    /**
     * Resets any search first, so the new rows are not shown through an old filter. The progress
     * dialog stays until one of the callback branches dismisses it.
     */
    private void requestReport(String start,String end)
    {
        countNoOfDays(start,end);
        if (mSearchView!=null)
        {
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
            menuItemSearch.collapseActionView();
        }
        AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records), false);
        Map<String, Object> params = new HashMap<>();

        // The scope in KEY_ATTEND_REPORT picks current_selection and its extra list. The dialogs
        // write the scope before calling this method.
        if (myPreference.getDataInt("KEY_ATTEND_REPORT")==2)
        {
            params.put("current_selection", "selected-user-dashboard");
            // The preference holds comma-joined user ids, so "7,20" is sent as the list ["7",
            // "20"]; an empty preference splits into one empty string.
            String[] userIdList = myPreference.getData("ATTENDANCE_REPORT_USER_LIST").split(",");
            params.put("selected-users",new ArrayList<>(Arrays.asList(userIdList)));
        } else if (myPreference.getDataInt("KEY_ATTEND_REPORT")==3) {
            params.put("current_selection", "selected-teams-dashboard");
            // Team members come from the selection table that the team dialog's Done handler fills
            // for "Report".
            params.put("selected-teams",DBDynamicForm.getInstance(getActivity()).getSelectedTeamList("Report"));

        }else
        {
            params.put("current_selection", "my-team-dashboard");
        }
       // Both dates go through Utility.getDate between the CRM_DATE_FORMAT setting and the
       // yyyy-MM-dd pattern before being sent as start_date and end_date.
       String start_date= Utility.getDate(getContext(),start,"CRM_DATE_FORMAT","yyyy-MM-dd","") ;
       String end_date=Utility.getDate(getContext(),end,"CRM_DATE_FORMAT","yyyy-MM-dd","");
        params.put("module_name","Attendance");
        params.put("start_date",start_date);
        params.put("end_date",end_date);
        // Cleared before the call so the new rows are not added to old ones. If the request fails,
        // the list stays empty and the next view build fetches again.
        respHashmap = new ArrayList<>();


        attendanceReportAPI.reportAttendanceAPI(myPreference.getData("LOGIN_URL"), params, new AttendenceDashboardAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // A null message becomes empty so setText and Utils.ErrorHandling get a string;
                // the list is hidden behind the empty panel.
                if (message == null) {
                    message = "";
                }
                fl_empty1.setVisibility(View.VISIBLE);
                tv_empty1.setText(message);
                swipeRefreshLayout.setVisibility(View.GONE);
                AlertDialogCustom.dismissDialog(getActivity());
                Utils.ErrorHandling(getActivity(), message);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                // An answer that arrives after the user has left the screen is not shown: a
                // detached fragment has no context for its texts and dialogs.
                if (!isAdded())
                    return;
                AlertDialogCustom.dismissDialog(getContext());
                // Null, blank, and the literal text "null" all count as an empty response.
                if (response == null || response.trim().equals("null") || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(getContext());
                    fl_empty1.setVisibility(View.VISIBLE);
                    tv_empty1.setText(getString(R.string.empty_response));
                    swipeRefreshLayout.setVisibility(View.GONE);
                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }else if (response.trim().startsWith("Database failure")) {
                    AlertDialogCustom.dismissDialog(getContext());
                    fl_empty1.setVisibility(View.VISIBLE);
                    tv_empty1.setText(getString(R.string.generic_server_down));
                    swipeRefreshLayout.setVisibility(View.GONE);
                    Utils.showAlertDialog(getActivity(), "Error 401", getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // JSONObject.get returns an Integer for a numeric status, so only a JSON
                        // number 200 matches HTTP_OK; a quoted "200" is a String and goes to the
                        // else branch.
                        if (jsonObject.get("status").equals(HttpURLConnection.HTTP_OK)) {
                            // An error message with status 200 is shown as a warning; the list and
                            // empty panel keep their current state.
                            if(jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(getActivity());
                                Utils.showAlertDialog(getActivity(), getActivity().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            }
                            else {

                                fl_empty1.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                // A missing data key throws JSONException and ends in the catch
                                // branch below.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {


                                    // Every row becomes a map of key to getString value, so
                                    // numbers are stored as text, and each row is appended to the
                                    // freshly cleared respHashmap.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject json = jsonArray.getJSONObject(j);
                                        HashMap<String, String> hm = new HashMap<>();
                                        // Each row is read with its own keys, which may differ
                                        // from the first row's.
                                        List<String> keyArray = new ArrayList();
                                        Iterator<String> temp = json.keys();

                                        while (temp.hasNext()) {
                                            String key = temp.next();
                                            keyArray.add(key);
                                        }

                                        // keyArray holds every key of json, so json.length() is
                                        // also the size of keyArray.
                                        for (int i = 0; i < json.length(); i++) {
                                            hm.put(keyArray.get(i), json.getString(keyArray.get(i)));
                                        }

                                        respHashmap.add(hm);
                                    }


                                    setDataToView(respHashmap);

                                } else {

                                    // An empty data array hides the list and shows the no-result
                                    // text, taken from another library's R class.
                                    fl_empty1.setVisibility(View.VISIBLE);
                                    tv_empty1.setText(getString(com.hbb20.R.string.no_result_found));
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                }
                            }

                        } else  {
                            AlertDialogCustom.dismissDialog(getContext());
                            fl_empty1.setVisibility(View.VISIBLE);
                            tv_empty1.setText(jsonObject.get("status").toString());
                            swipeRefreshLayout.setVisibility(View.GONE);
                            Utils.showAlertDialog(getContext(), String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(getContext());
                        fl_empty1.setVisibility(View.VISIBLE);
                        tv_empty1.setText(getString(R.string.catch_error));
                        swipeRefreshLayout.setVisibility(View.GONE);
                        Utils.showAlertDialog(getContext(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                }

            }
        });
    }

    /**
     * Blank start or end clears the count. Otherwise both dates are parsed with the DATE_FORMAT
     * preference and counted inclusively: the first to the 31st of a month gives daysBetween 30
     * plus 1, so 31. A parse failure keeps the previous text.
     */
    private void countNoOfDays(String start,String end)
    {
        if (start ==null || start.isEmpty() || end ==null || end.isEmpty()) {
            dayscounttext.setText("");
        }
        else {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat =
                    new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
            try {
                Date d1 = dateFormat.parse(start);
                Date d2 = dateFormat.parse(end);
                // Both dates count, hence the extra day
                int diff = AttendanceReport.this.daysBetween(d1, d2) + 1;
                dayscounttext.setText(String.valueOf(diff));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Divides the millisecond gap by 86,400,000 and truncates toward zero: a 48-hour gap gives 2,
     * a 30-hour gap gives 1, and d2 before d1 gives a negative count.
     */
    public  int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }
    /**
     * The parameter hides the field of the same name; callers pass either the field or the same
     * list. The count label changes only for a non-empty list, so an empty one keeps the previous
     * number. A new adapter is made on every call, which drops any active filter.
     */
    private void setDataToView(ArrayList<HashMap<String,String>> respHashmap )
    {
        countNoOfDays(startDate,endDate);
        if (respHashmap.size() > 0) {
            tv_count.setText(String.valueOf(respHashmap.size()));
        }
        attendanceReportListAdapter = new AttendanceReportListAdapter(getContext(), respHashmap);
        mainListView.setAdapter(attendanceReportListAdapter);
    }
    /**
     * Menu items carry no ids, so the click handler tells them apart by comparing each title with
     * the same string resources used to add it.
     */
    private void showPopup(final TextView userview) {
        PopupMenu popup = new PopupMenu(getActivity(), userview);

        List<String> arrayList = new ArrayList<>();
        arrayList.add(getString(R.string.myTeamDashboard));
        arrayList.add(getString(R.string.specific_user_records));
        arrayList.add(getString(R.string.specific_teams_records));
        if (arrayList.size() > 0) {

            for (int i = 0; i < arrayList.size(); i++) {
                popup.getMenu().add(arrayList.get(i));
            }
        }

        popup.setOnMenuItemClickListener(menuitem -> {
            if (menuitem.getTitle().equals(getString(R.string.myTeamDashboard))) {
                getDashboardCustom("AllRecord",userview);

            }  else if (menuitem.getTitle().equals(getString(R.string.specific_user_records))) {
                getDashboardCustom("SpecificUser",userview);

               }
            else if (menuitem.getTitle().equals(getString(R.string.specific_teams_records))) {
                getDashboardCustom("UserTeam",userview);

            }
            return true;
        });
        popup.show();

    }
    /**
     * The user and team choices only open dialogs, which save the scope once confirmed. The
     * my-team choice saves scope 1 and refetches at once with the range last set by placeDate.
     */
    private void getDashboardCustom(String SelectedType,TextView user_view)
    {

        switch (SelectedType) {
            case "SpecificUser":
                createSelectedUsersMultiDialog(user_view);
                break;
            case "UserTeam":
                createSelectedTeamsDialog(user_view);
                break;
            case "AllRecord":
                myPreference.saveDataInt("KEY_ATTEND_REPORT", 1);
                user_view.setText(getString(R.string.myTeamDashboard));

                // requireNonNull throws if the host has no support action bar.
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                Objects.requireNonNull(actionBar).setTitle("Attendance Report");
                requestReport(startDate,endDate);


                break;
            default:
                break;
        }
    }
    /**
     * Each user's list index is both the MultiSelectModel id and the position of that user's id in
     * selectedStrings. That lets the ids from the dialog map back to user ids, and saved ids map
     * to preselected indices.
     */
    private void createSelectedUsersMultiDialog(TextView user_view) {
        ArrayList<String> selectedStrings = new ArrayList<>();
        ArrayList<MultiSelectModel> listArray = new ArrayList<>();
        ArrayList<Integer> preSelectedIds = new ArrayList<>();
        DBDynamicForm ddf = DBDynamicForm.getInstance(getActivity());

        ArrayList< HashMap<String, String> >userList =new ArrayList<>();


        // When the active_user_list table is empty, the dialog opens with no entries.
        if(ddf.numberOfRows("active_user_list")>0)
             userList = ddf.getUserList(true);
        for(int i=0;i<userList.size();i++) {
            String desig= userList.get(i).get("designation");
            if(desig!=null && !desig.isEmpty()) {
                // The label is "First Last (Designation)"; the designation part is left out when
                // it is null or empty.
                listArray.add(new MultiSelectModel(i, userList.get(i).get("first_name")+" "+ userList.get(i).get("last_name")+" ("+desig+")"));
            }
            else
                listArray.add(new MultiSelectModel(i, userList.get(i).get("first_name")+" "+ userList.get(i).get("last_name")));
            selectedStrings.add((userList.get(i).get("id")));
        }

        if (!myPreference.getData("ATTENDANCE_REPORT_USER_LIST").equals("")) {

            // Saved ids are compared after removing single quotes, so both 7 and '7' preselect the
            // user whose id is "7".
            String[] userIdList = myPreference.getData("ATTENDANCE_REPORT_USER_LIST").split(",");

            for (int i = 0; i < selectedStrings.size(); i++) {
                for (String s : userIdList) {
                    if (selectedStrings.get(i).equals(s.replace("'", ""))) {
                        preSelectedIds.add(i);
                    }
                }
            }

        }
        // The title shows preselected over total, for example "Select Users(2/10)". At least one
        // user must be picked and any number up to all may be.
        MultiSelectDialog multiSelectDialog = new MultiSelectDialog()
                .title("Select Users(" + preSelectedIds.size() + "/" + selectedStrings.size() + ")")
                .titleSize(25)
                .positiveText("Done")
                .negativeText("Cancel")
                .setMinSelectionLimit(1)
                .setMaxSelectionLimit(listArray.size())
                .preSelectIDsList(preSelectedIds)
                .multiSelectList(listArray)
                .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {

                        StringBuilder stringBuilder = new StringBuilder();
                        StringBuilder stringBuilder1 = new StringBuilder();

                        for (int j = 0; j < selectedIds.size(); j++) {
                            if (stringBuilder.toString().equals("")) {
                                stringBuilder = new StringBuilder(selectedNames.get(j));
                                stringBuilder1.append(selectedStrings.get(selectedIds.get(j)));
                            } else {
                                stringBuilder.append(",").append(selectedNames.get(j));
                                stringBuilder1.append(",").append(selectedStrings.get(selectedIds.get(j)));
                            }
                        }
                        myPreference.saveDataInt("KEY_ATTEND_REPORT", 2);
                        myPreference.saveData("ATTENDANCE_REPORT_USER_LIST", stringBuilder1.toString());
                        requestReport(startDate,endDate);
                        user_view.setText(getString(R.string.specific_user_records));
                        if (getActivity() != null) {
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            Objects.requireNonNull(actionBar).setTitle("Selected Users Dashboard");
                        }


                    }

                    @Override
                    public void onCancel() {


                    }
                });
        // The dialog is shown only while the fragment is attached to an activity.
        if (getActivity() != null) {
            multiSelectDialog.show(getActivity().getSupportFragmentManager(), "multiSelectDialog");
        }


    }
    /**
     * Reads the team JSON cached in DBDynamicForm. It checks status and entry_list with org.json,
     * then maps the same text with Gson into AllTeam to build parent (team) and child (member)
     * maps for SelectedTeamExpandableListAdapter. On Done it reads the adapter's static
     * parentItems and childItems, rewrites the selection table, saves the preferences and
     * refetches. Any exception shows a generic error dialog.
     */
    private void createSelectedTeamsDialog(TextView user_view) {
        View convertView = null;
        DBDynamicForm ddf = DBDynamicForm.getInstance(getActivity());
        Gson gson = new Gson();
        AlertDialog.Builder expListDialog;
        try {

            JSONObject allTeamJson;
            List<AllTeamParentModel> categoryList;
            ArrayList<AllTeamChildModel> subCategoryList;
            ArrayList<HashMap<String, String>> parentItemList = new ArrayList<>();
            ArrayList<ArrayList<HashMap<String, String>>> childItemList = new ArrayList<>();
            AllTeamParentModel allTeamParentModel;
            AllTeamChildModel allTeamChildModel;
            AllTeam allTeam;
            String jsonData = ddf.getUserTeamList();
            if (jsonData != null && !jsonData.isEmpty()) {
                allTeamJson = new JSONObject(jsonData);
                myPreference = MySharedPreference.getInstance(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.activity_expandablelistview, null);

                TextView empty_text_view;

                final ExpandableListView listView = convertView.findViewById(R.id.lvCategory);
                empty_text_view = convertView.findViewById(R.id.empty_text_view);
                expListDialog = new AlertDialog.Builder(getActivity());
                expListDialog.setTitle("Select Team");
                expListDialog.setIcon(R.mipmap.ic_launcher);
                expListDialog.setView(convertView);

                DBDynamicForm finalDdf = ddf;
                // Only a numeric 200 status continues; anything else shows a warning and returns
                // without opening the dialog.
                if (allTeamJson.get("status").equals(200)) {
                    JSONObject jsonObject = allTeamJson;
                    // A non-empty error_message is shown inside the dialog, which then offers only
                    // an OK button.
                    if (jsonObject.has("error_message") && !jsonObject.getString("error_message").isEmpty()) {
                        empty_text_view.setVisibility(View.VISIBLE);
                        empty_text_view.setText(jsonObject.getString("error_message"));
                        expListDialog.setNegativeButton("OK", (dialog, which) -> {

                        });
                    } else {
                        JSONArray dataArray = jsonObject.getJSONArray("entry_list");
                        // An empty entry_list shows the no-team text and only an OK button.
                        if (dataArray.length() <= 0) {
                            empty_text_view.setVisibility(View.VISIBLE);
                            empty_text_view.setText(getString(R.string.No_data_found) + ", " + getString(R.string.no_team_display));
                            expListDialog.setNegativeButton("OK", (dialog, which) -> {

                            });
                        } else {
                            empty_text_view.setVisibility(View.GONE);
                            allTeam = gson.fromJson(jsonData, AllTeam.class);
                            categoryList = new ArrayList<>();
                            subCategoryList = new ArrayList<>();
                            for (int i = 0; i < allTeam.getEntryList().size(); i++) {
                                allTeamParentModel = new AllTeamParentModel();
                                // Teams with no member list are left out of the dialog.
                                if (allTeam.getEntryList().get(i).getTeamMembers() != null && !allTeam.getEntryList().get(i).getTeamMembers().equals("")) {
                                    allTeamParentModel.setCategoryId(allTeam.getEntryList().get(i).getId());
                                    allTeamParentModel.setCategoryName(allTeam.getEntryList().get(i).getTeamName());
                                    // Member ids already saved for this team decide which
                                    // checkboxes start ticked.
                                    ArrayList<String> list = ddf.getSelectedUserTeamList(allTeam.getEntryList().get(i).getId(), "Report");
                                    subCategoryList = new ArrayList<>();
                                    for (int j = 0; j < allTeam.getEntryList().get(i).getTeamMembers().size(); j++) {
                                        allTeamChildModel = new AllTeamChildModel();
                                        // Only named members with attendance allowed are listed
                                        if (allTeam.getEntryList().get(i).getTeamMembers().get(j).getTeamMemberName().trim().equals("") || !allTeam.getEntryList().get(i).getTeamMembers().get(j).getAttendance_allowed().equals("1")) {
                                            continue;
                                        }
                                        allTeamChildModel.setCategoryId(allTeam.getEntryList().get(i).getId());
                                        if (list.contains(allTeam.getEntryList().get(i).getTeamMembers().get(j).getId())) {
                                            allTeamChildModel.setIsChecked("YES");
                                        } else {
                                            allTeamChildModel.setIsChecked("NO");
                                        }
                                        allTeamChildModel.setSubId(allTeam.getEntryList().get(i).getTeamMembers().get(j).getId());
                                        allTeamChildModel.setSubCategoryName(allTeam.getEntryList().get(i).getTeamMembers().get(j).getTeamMemberName());
                                        subCategoryList.add(allTeamChildModel);
                                    }

                                    allTeamParentModel.setSubCategory(subCategoryList);
                                    categoryList.add(allTeamParentModel);
                                }
                            }
                            HashMap<String, String> parentMap;
                            for (AllTeamParentModel item : categoryList) {
                                ArrayList<HashMap<String, String>> itemChild = new ArrayList<>();
                                parentMap = new HashMap<>();
                                parentMap.put("category_id", item.getCategoryId());
                                parentMap.put("category_name", item.getCategoryName());
                                // Counts ticked members that have a non-empty sub_id.
                                int count = 0;
                                for (AllTeamChildModel subItem : item.getSubCategory()) {
                                    HashMap<String, String> hashMap1 = new HashMap<>();
                                    hashMap1.put("sub_id", subItem.getSubId());
                                    hashMap1.put("sub_category_name", subItem.getSubCategoryName());
                                    hashMap1.put("category_id", subItem.getCategoryId());
                                    hashMap1.put("is_checked", subItem.getIsChecked());
                                    if (!subItem.getSubId().equals("")) {
                                        if (subItem.getIsChecked().equalsIgnoreCase("YES")) {
                                            count++;
                                        }
                                    }
                                    itemChild.add(hashMap1);
                                }
                                // A team is checked only when all of its members are checked
                                if (count != 0 && count == item.getSubCategory().size()) {
                                    item.setIsChecked("YES");
                                } else {
                                    item.setIsChecked("NO");
                                }
                                parentMap.put("is_checked", item.getIsChecked());
                                childItemList.add(itemChild);
                                parentItemList.add(parentMap);
                            }
                            // Published in static fields of ConstantManager as well as handed to
                            // the adapter.
                            ConstantManager.parentItems = parentItemList;
                            ConstantManager.childItems = childItemList;
                            SelectedTeamExpandableListAdapter adapter = new SelectedTeamExpandableListAdapter(getActivity(), parentItemList, childItemList,false);
                            listView.setAdapter(adapter);

                            ArrayList<HashMap<String, String>> finalParentItemList = parentItemList;
                            ArrayList<ArrayList<HashMap<String, String>>> finalChildItemList = childItemList;
                            // The Done handler indexes finalParentItemList with the loop over the
                            // adapter's static parentItems, so both lists must keep the same order
                            // and size. The selection table is emptied before the ticked members
                            // are inserted, so it then holds only this selection.
                            expListDialog.setPositiveButton("Done", (dialog, which) -> {
                                StringBuilder stringBuilder = new StringBuilder();
                                String names = "";
                                if (finalDdf.numberOfRows("selected_attendance_report_user_team") > 0) {
                                    finalDdf.deleteTable("selected_attendance_report_user_team");
                                }
                                for (int i = 0; i < SelectedTeamExpandableListAdapter.parentItems.size(); i++) {
                                    String cat_id = String.valueOf(finalParentItemList.get(i).get("category_id"));
                                    child_id = new ArrayList<>();

                                    for (int j = 0; j < SelectedTeamExpandableListAdapter.childItems.get(i).size(); j++) {
                                        String isChecked = SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("is_checked");
                                        if (isChecked != null && isChecked.equalsIgnoreCase("YES")) {
                                            if (names.equals("")) {
                                                names = SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_category_name");
                                                stringBuilder.append(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));
                                            } else {
                                                names = names + "," + SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_category_name");
                                                stringBuilder.append(",").append(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));
                                            }
                                            child_id.add(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));
                                            finalDdf.insertSelectedUserTeamJSON(SelectedTeamExpandableListAdapter.parentItems.get(i).get("category_id"), SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"), "Report");
                                        }
                                    }
                                    // Every team gets an entry, even one with no ticked members,
                                    // which stores an empty list.
                                    hashMap.put(cat_id, child_id);
                                }

                                // With no member ticked, a toast asks for one and the scope and
                                // team list preferences stay unchanged.
                                if (!stringBuilder.toString().equals("")) {
                                    myPreference.saveDataInt("KEY_ATTEND_REPORT", 3);
                                    myPreference.saveData("ATTENDANCE_REPORT_TEAM_LIST", stringBuilder.toString());

                                    // The value left under ATTENDANCE_REPORT_TEAM_LIST is this
                                    // bracketed form, written after the plain id list. For
                                    // example, team 5 with members 7 and 9 is stored as [[5, [7,
                                    // 9]]].
                                    myPreference.saveData("ATTENDANCE_REPORT_TEAM_LIST", Arrays.deepToString(getStringFromHashmap(hashMap)));
                                    user_view.setText(getString(R.string.specific_teams_records));
                                    if (getActivity() != null) {
                                        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                                        Objects.requireNonNull(actionBar).setTitle("Selected Team Dashboard");
                                    }
                                    // Called after the table and preferences are written, since
                                    // requestReport reads the selected teams from the table.
                                    requestReport(startDate,endDate);
                                }else
                                    ToastMsgCustom.ShowErrorMsg(getActivity(), "Please select at least one user");

                            });
                            expListDialog.setNegativeButton("Cancel", (dialog, which) -> {

                            });

                        }
                    }
                } else {
                    Utils.showAlertDialog(getActivity(), getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE");
                    return;
                }

                expListDialog.show();
            } else {
                // With no cached team data, the IsLoadedCustomTeam flag decides between a wait
                // message and a no-team dialog. The snackbar's "Notify me" action saves Customteam
                // under fromForNotification.
                if (!myPreference.getBooleanData("IsLoadedCustomTeam")) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please wait until team data can be updated ", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.setAction("Notify me", view -> {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                        myPreference.saveData("fromForNotification", "Customteam");
                    });
                    snackbar.show();
                } else {
                    Utils.showAlertDialog(getActivity(), getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showAlertDialog(getActivity(), getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Context context = getActivity();
        if (requestCode == Constant.REQUEST_DATE_FILTER) {
            if (resultCode == Activity.RESULT_OK) {
                boolean refresh = intent.getBooleanExtra("refresh",false);
                myPreference.saveData("tvDate_attendance", dateView.getText().toString());
                if (refresh && myPreference.getBooleanData("saveClick")) {
                    placeDate();
                } else {
                    CheckEmptyDateOrBack();
                }

            }
        }
    }

    /**
     * When save was not clicked and the label is not the date_to_date text, the range held in
     * StoreFilterValues is written back to preferences. Otherwise the saved filter key is read and
     * StoreFilterValues is recomputed from it. Either way the fields are then set from
     * StoreFilterValues and the report is fetched.
     */
    private void placeDate() {
        if (!myPreference.getBooleanData("saveClick") &&  !dateView.getText().toString().equals(getString(R.string.date_to_date))) {
            CheckEmptyDateOrBack();
        } else {
            dateFilter = myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT");
            StoreFilterValues = CurrentFilterPeriod.getDate(getActivity(), dateFilter,"Report");
        }
        GetDateUpdated();

        // The conversion arguments here are the reverse of those in GetDateUpdated and
        // requestReport; these converted values are the ones the request uses.
        if(endDate!=null)
            endDate=Utility.getDate(getActivity(),endDate,"yyyy-MM-dd","CRM_DATE_FORMAT","");

        if(startDate!=null)
            startDate=Utility.getDate(getActivity(),startDate,"yyyy-MM-dd","CRM_DATE_FORMAT","");


        HashMap<String, String> storeDataHashmap = CurrentFilterPeriod.getDate(getActivity(), dateFilter,"Report");
        String datetitle = storeDataHashmap.get("title");
        // A Custom range shows its dates in the label, as "Custom (<start> - <end> )"; other
        // titles are shown as given.
        if(datetitle.equals("Custom")) {
            datetitle = storeDataHashmap.get("title") + " (" + startDate + " - " + endDate + " )";
        }

        dateView.setText(datetitle);
        requestReport(startDate,endDate);

        // Saves the label, which onCreateView checks when the view is built again.
        myPreference.saveData("tvDate_attendance", dateView.getText().toString());
    }

    /**
     * Missing keys give empty strings. The filter key is derived from the title through
     * Utils.GetPreviousDate. Dates of ranges other than Custom go through Utility.getDate here,
     * while Custom dates stay as stored.
     */
    private void GetDateUpdated() {

        endDate = StoreFilterValues.containsKey("end_date")? StoreFilterValues.get("end_date"): "";
        startDate = StoreFilterValues.containsKey("start_date")? StoreFilterValues.get("start_date"): "";
        title = StoreFilterValues.containsKey("title")? StoreFilterValues.get("title"): "";

        if(title!=null) {
            dateFilter = Utils.GetPreviousDate(title,"Report");
        }
        if(title!=null && !title.equals("Custom")) {

            if(endDate!=null)

               endDate=Utility.getDate(getActivity(),endDate,"CRM_DATE_FORMAT","yyyy-MM-dd","");


            if(startDate!=null)
                startDate=Utility.getDate(getActivity(),startDate,"CRM_DATE_FORMAT","yyyy-MM-dd","");
        }


    }

    /**
     * Reads the range from StoreFilterValues and saves its filter key, and for a Custom range also
     * its two dates, so the next getDate call for "Report" returns this range. Views and the
     * report are not touched.
     */
    private void CheckEmptyDateOrBack() {
        endDate = StoreFilterValues.containsKey("end_date")? StoreFilterValues.get("end_date"): "";
        startDate = StoreFilterValues.containsKey("start_date")? StoreFilterValues.get("start_date"): "";
        title = StoreFilterValues.containsKey("title")? StoreFilterValues.get("title"): "";

        if(title!=null) {
            dateFilter = Utils.GetPreviousDate(title,"Report");
        }

            if ("Custom".equals(title)) {
                myPreference.saveData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT", startDate);
                myPreference.saveData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT", endDate);
            }
            myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", dateFilter);

    }
    /**
     * Builds one [key, value.toString()] row per entry in HashMap iteration order, which is
     * unspecified. An empty map gives a zero-length array.
     */
    private String[][] getStringFromHashmap(HashMap<String, Object> map) {
        String[][] str = new String[map.size()][2];
        int i = 0;
        for (Map.Entry<String, Object> entry: map.entrySet()) {
            str[i][0] = entry.getKey().toString();
            str[i][1] = entry.getValue().toString();
            ++i;
        }
        return str;
    }



}
