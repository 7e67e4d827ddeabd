/*
 * Shows one attendance report as a list. It reads a query, a name and a label from the starting
 * intent, fetches matching Attendance records through GetEntryList, and hands the rows to a
 * ListViewFragment placed in the profile frame. One empty frame and its text view carry every
 * non-list state: loading, server messages, no results and errors. loadingData switches between
 * that frame and the list container. The request is sent once from onCreate and again on each
 * swipe refresh, and the callback rebuilds the row list from scratch before opening a new
 * fragment.
 */
package com.valneza.enjaycrm.Attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting a single attendance report; its fields are filled in onCreate and then reused
 * by every later request and callback.
 */
public class AttendanceReportDetailView extends AppCompatActivity {

    /**
     * The pull-to-refresh widget itself; its spinner is stopped at once on refresh, so progress is
     * shown through the empty-state text instead.
     */
    SwipeRefreshLayout swipeToRefreash;
    /**
     * Container inside the profile top view that holds the list; loadingData hides it whenever a
     * message is shown.
     */
    LinearLayout swipe_refresh_layout;

    /**
     * Rows of the last successful response, one map per record in server order; the list is
     * replaced, not appended to, on each load.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData; // for list view
    /**
     * Map for the record currently being copied; it is reassigned for every row, so each list
     * entry is its own map.
     */
    private LinkedHashMap<String, String> NewCRMData;

    /**
     * Query string from the intent's "default_count_query" extra, sent unchanged with every
     * request; it is null if the extra is absent.
     */
    String query = "";
    String name;

    private MySharedPreference myPreference;
    GetEntryList getEntryList;

    FrameLayout fl_empty;
    TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The stored theme has to be applied before setContentView, or the inflated layout would
        // not pick it up.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_attendance_report_detail_view2);

        // actionbar title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        View view = findViewById(R.id.Profiletopview);
        // The ll1 block of the shared profile header is hidden below; this screen uses only the
        // empty-state and list parts of that layout.
        View llView = (View) view.findViewById(R.id.ll1);

        linkedHashMapsData = new ArrayList<LinkedHashMap>();
        llView.setVisibility(View.GONE);

        getEntryList = GetEntryList.getInstance(this);

        // These views are looked up inside the profile top view rather than the activity root, so
        // their ids belong to that included layout.
        fl_empty = (FrameLayout) view.findViewById(R.id.fl_empty1);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty1);

        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        swipeToRefreash = findViewById(R.id.swipeToRefreash);
        // Starts in the loading state, with the list hidden and the empty frame showing the
        // loading text until a response arrives.
        loadingData(true, getResources().getString(R.string.loading_records));

        swipeToRefreash.setOnRefreshListener(() -> {
            // The spinner is dismissed immediately; loadingData then shows the loading text while
            // the new request runs.
            swipeToRefreash.setRefreshing(false);
            loadingData(true, getResources().getString(R.string.loading_records));
            requestList();
        });

        // read the report parameters from the intent
        Intent intent = getIntent();
        query = intent.getStringExtra("default_count_query");
        name = intent.getStringExtra("name");
        String label = intent.getStringExtra("label");

        // For example, label "Report" and name "Team A" give the title "Report (Team A)"; a
        // missing extra shows as "null".
        getSupportActionBar().setTitle(label + " (" + name + ")");
        // Runs only after query has been read from the intent, because requestList sends that
        // field.
        requestList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including the one after finish(); nothing here sends the request
        // again on return, so only a swipe refresh fetches again.
        getEntryList.cancelRequest(this);
    }

    /**
     * Fetches Attendance records for the stored query, newest first by created_at, limited to the
     * nine columns listed, from the server URL saved under LOGIN_URL; all display work happens in
     * the callback.
     */
    private void requestList() {

        ArrayList<String> tempSelectFields, selectedFields;
        tempSelectFields = selectedFields = new ArrayList<>();

        tempSelectFields.add("name");
        tempSelectFields.add("assigned_user_id");
        tempSelectFields.add("attendance_status");
        tempSelectFields.add("in_status");
        tempSelectFields.add("in_time");
        tempSelectFields.add("out_status");
        tempSelectFields.add("out_time");
        tempSelectFields.add("working_hours");
        tempSelectFields.add("created_at");

        ArrayList<String> linkName = new ArrayList<>();
        int listcount = 31;
        String colName = "created_at";
        String orderBy = "DESC";
        String filter = "";

        // Positional call: module "Attendance", order created_at DESC, the intent query, page 1,
        // the field list and listcount, sent at Volley HIGH priority.
        getEntryList.get_entry_list("", myPreference.getData("LOGIN_URL"), "Attendance", "", orderBy, colName, query, filter, 1,
                linkName, tempSelectFields, listcount, false, false, Request.Priority.HIGH, new ArrayList<>(), "", new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        // A null message becomes empty, so the text view and the auth comparison
                        // below never receive null.
                        if (message == null) {
                            message = "";
                        }

                        AlertDialogCustom.dismissDialog(AttendanceReportDetailView.this);
                        Utils.ErrorHandling(AttendanceReportDetailView.this, message);

                        // Shows the error text, rendered as HTML, in the empty frame with any icon
                        // cleared.
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText(FromHtml.getText(message));
                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                        fl_empty.setVisibility(View.VISIBLE);
                        // Only an exact match with the auth_failed string sends the user to
                        // LoginActivity; this activity itself is not finished here.
                        if (Objects.equals(message, getResources().getString(R.string.auth_failed))) {
                            Intent intent = new Intent(AttendanceReportDetailView.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onResponse(String response) {

                        // An empty body sets the no-result text but does not change which
                        // container is visible; that stays as loadingData last left it.
                        if (response == null || response.isEmpty()) {
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(R.string.no_result);
                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                        } else {
                            try {
                                // Text that is not a JSON object throws here and ends in the
                                // catch, which shows the generic error alert.
                                JSONObject data = new JSONObject(response);
                                AlertDialogCustom.dismissDialog(AttendanceReportDetailView.this);

                                // The status must be the number 200. A missing status throws into
                                // the catch, and any other value leaves the views unchanged.
                                if (data.get("status").equals(200)) {
                                    // A 200 reply with error_message is still treated as no data.
                                    // The first loadingData call is overridden by one of three
                                    // branches: layout-not-set gets the layout icon, no-data gets
                                    // plain no-result text, and anything else shows the raw
                                    // message with a warning icon.
                                    if (data.has("error_message")) {
                                        loadingData(true, data.getString("error_message"));

                                        if (data.getString("error_message").equals(getString(R.string.Mobile_listview_is_not_set))) {
                                            loadingData(true, getResources().getString(R.string.no_layout_kept));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                        } else if (data.getString("error_message").equals(getString(R.string.No_data_found))) {
                                            loadingData(true, getResources().getString(R.string.no_result));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                                        } else {
                                            loadingData(true, data.getString("error_message"));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                        }
                                    } else {
                                        // On success the list container is shown and the empty
                                        // frame hidden before any rows are parsed.
                                        loadingData(false, getResources().getString(R.string.loading_records));
                                        linkedHashMapsData = new ArrayList<LinkedHashMap>();
                                        // optJSONArray yields null when "data" is missing or not
                                        // an array, and the length check turns that into zero
                                        // rows.
                                        JSONArray responseJSON = data.optJSONArray("data");
                                        JSONArray relationList = new JSONArray();
                                        if (data.has("relationship_list")) {
                                            relationList = data.optJSONArray("relationship_list");
                                        }

                                        int response_length = 0;
                                        if (responseJSON != null) {
                                            response_length = responseJSON.length();
                                        }

                                        if (response_length > 0) {
                                            for (int i = 0; i < response_length; i++) {
                                                // getJSONObject throws if an entry is not an object,
                                                // which abandons the whole response through the
                                                // catch.
                                                JSONObject jsonObject = responseJSON.getJSONObject(i);
                                                Iterator<String> keys = jsonObject.keys();
                                                NewCRMData = new LinkedHashMap<String, String>();

                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    // getString turns every value into text, so a nested
                                                    // array or object is stored as its JSON string.
                                                    NewCRMData.put(key, jsonObject.getString(key));
                                                }

                                                linkedHashMapsData.add(NewCRMData);
                                            }

                                            // Relationship data is read only when at least one row
                                            // was returned.
                                            if (relationList.length() > 0) {

                                                final int totalCnt = relationList.length();
                                                int totalLinkCnt = 0;
                                                int relationCnt = 0;

                                                if (totalCnt > 0) {
                                                    for (relationCnt = 0; relationCnt < totalCnt; relationCnt++) {
                                                        JSONObject relationObj = relationList.getJSONObject(relationCnt);
                                                        // link_list, name and records are required; a
                                                        // relation without them throws and ends in the error
                                                        // alert.
                                                        final JSONArray linklistArr = relationObj.getJSONArray("link_list");
                                                        totalLinkCnt = linklistArr.length();
                                                        for (int j = 0; j < totalLinkCnt; j++) {
                                                            JSONObject linklistObj = linklistArr.getJSONObject(j);
                                                            LinkedHashMap<String, Object> linklistMap = new LinkedHashMap<String, Object>();

                                                            linklistMap.put("module_name", linklistObj.getString("name"));
                                                            linklistMap.put("table_name", (linklistObj.has("table_name") ? linklistObj.getString("table_name") : ""));

                                                            JSONArray recordArr = linklistObj.getJSONArray("records");
                                                            int recordCnt = recordArr.length();

                                                            // Each record overwrites the previous "records"
                                                            // entry, so after the loop linklistMap holds only
                                                            // the last record's result; an array entry yields an
                                                            // empty map.
                                                            for (int k = 0; k < recordCnt; k++) {
                                                                if (recordArr.get(k) instanceof JSONArray) {
                                                                    linklistMap.put("records", new LinkedHashMap<String, String>());
                                                                } else {
                                                                    JSONObject recordObj = recordArr.getJSONObject(k);

                                                                    if (recordObj.get("link_value") instanceof JSONObject) {
                                                                        JSONObject recObj = recordObj.getJSONObject("link_value");
                                                                        Iterator<String> keys = recObj.keys();
                                                                        LinkedHashMap<String, Object> records = new LinkedHashMap<>();

                                                                        while (keys.hasNext()) {
                                                                            String key = keys.next();
                                                                            // Each value under link_value is itself JSON text
                                                                            // for an object, parsed here; its fields decide what
                                                                            // is stored under the outer key.
                                                                            JSONObject recordInnerObj = new JSONObject(recObj.getString(key));
                                                                            Iterator<String> keys1 = recordInnerObj.keys();

                                                                            while (keys1.hasNext()) {
                                                                                String key1 = keys1.next();
                                                                                // only plain (non-JSON) values are stored
                                                                                try {
                                                                                    new JSONObject(recordInnerObj.getString(key1));
                                                                                } catch (Exception e) {
                                                                                    // "value" always overwrites, while any other plain
                                                                                    // field only inserts "" when the key is absent. For
                                                                                    // example, {"id":"7","value":"North"} first stores
                                                                                    // "" and then "North", and
                                                                                    // {"value":"North","id":"7"} keeps "North".
                                                                                    if (key1.equals("value")) {
                                                                                        records.put(key, recordInnerObj.getString(key1));
                                                                                    } else if (!records.containsKey(key)) {
                                                                                        records.put(key, "");
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        linklistMap.put("records", records);
                                                                    } else {
                                                                        linklistMap.put("records", new LinkedHashMap<String, String>());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Called even for zero rows, so an empty result still
                                        // opens a new fragment.
                                        setProfileData(linkedHashMapsData);
                                    }
                                }
                            } catch (JSONException | ParseException e) {
                                AlertDialogCustom.dismissDialog(AttendanceReportDetailView.this);
                                Utils.showAlertDialog(AttendanceReportDetailView.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * true hides the list and shows msg in the empty frame; false shows the list and ignores msg.
     */
    private void loadingData(Boolean Visibility, String msg) {
        if (Visibility == true) {
            swipe_refresh_layout.setVisibility(View.GONE);
            fl_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(msg);
        } else {
            swipe_refresh_layout.setVisibility(View.VISIBLE);
            fl_empty.setVisibility(View.GONE);
        }

    }

    /**
     * Wraps the rows in a ListViewFragment with the "report" route; the throws clause lets a
     * ParseException reach the callback's catch.
     */
    private void setProfileData(ArrayList<LinkedHashMap> data) throws ParseException {
        openFragment(new ListViewFragment(data, "report"));
    }

    /**
     * Places the fragment in frame_profile_calendar_view and records it on the back stack, so each
     * successful load adds one entry. Only a fragment not yet attached is used, and a fresh one
     * from setProfileData always qualifies.
     */
    public void openFragment(Fragment fragment1) {
        if (!fragment1.isAdded()) { // if fragment not yet added
            Bundle savedInstanceState = new Bundle();
            // Create new fragment and transaction
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("route", "report");
            fragment1.setArguments(bundle);
            // Replace whatever is in the fragment_container view with
            // this fragment, and add the transaction to the back stack
            transaction.replace(R.id.frame_profile_calendar_view, fragment1);
            fragment1.setArguments(savedInstanceState);
            transaction.addToBackStack(null);
            // Commit the transaction
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super may pop the top back-stack fragment, but finish() follows, so one back press
        // always closes the screen, with the dialog dismissed in between.
        super.onBackPressed();
        AlertDialogCustom.dismissDialog(this);
        finish();
    }
}
