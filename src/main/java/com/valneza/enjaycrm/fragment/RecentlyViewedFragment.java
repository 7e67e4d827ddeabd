/*
 * Shows the records the user viewed recently, fetched from the server with an authenticated POST,
 * and opens a detail screen when a row is tapped. onCreate reads the saved server root and creates
 * a Volley queue. onCreateView binds the views and then either starts a load with a progress
 * dialog or warns that the device is offline; pull-to-refresh repeats the load.
 * getRecentlyViewRecords turns each object of the response's "data" array into a map of strings in
 * linkedHashMapsData, and both the adapter and the click handler read that list by row position.
 * Server messages and network errors appear in the empty-state frame instead, and an auth-failed
 * message sends the user to the login screen.
 */
package com.valneza.enjaycrm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.adapter.RecentListAdpter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecentlyViewedFragment extends Fragment {


    /**
     * Filled by ButterKnife.bind in onCreateView, so these views are null before that call.
     */
    @BindView(R.id.listview_modules)
    ListView listview_modules;

    @BindView(R.id.tv_empty)
    TextView tv_empty;
    @BindView(R.id.fl_empty)
    FrameLayout fl_empty;

    /**
     * One map per record, in the order of the server's array; the adapter is built on this same
     * list object, so a row's position is also its index here.
     */
    ArrayList<LinkedHashMap> linkedHashMapsData = new ArrayList<>();

    /**
     * One queue per fragment instance, created in onCreate and stopped in onDestroy.
     */
    public RequestQueue requestQueue;

    /**
     * Server root taken from the "LOGIN_URL" preference; endpoint paths are appended to it.
     */
    private String base_url;

    private MySharedPreference myPreference;
    private RecentListAdpter recentListAdpter;
    /**
     * Holds the map for the record being parsed; it is replaced with a new map for each record, so
     * no two list entries share one map.
     */
    private LinkedHashMap<String, String> NewCRMData;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    public RecentlyViewedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        base_url = myPreference.getData("LOGIN_URL");
        requestQueue = Volley.newRequestQueue(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recently_viewed, container, false);

        ButterKnife.bind(this, view);

        // Without a network no request is sent; pressing OK on the warning reveals the empty-state
        // frame.
        if (Utility.isNetworkAvailable(getActivity())) {
            AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records));

            getRecentlyViewRecords();
        } else {
            AlertDialogCustom.showWarningDialog(getActivity(), "OK", "", getResources().getString(R.string.warning), "Please Check your Internet Connection......", true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    fl_empty.setVisibility(View.VISIBLE);
                    AlertDialogCustom.dismissDialog(getActivity());
                }

                @Override
                public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(getActivity());

                }
            });
        }
        setHasOptionsMenu(true);

        // The swipe spinner is stopped at once, so the progress dialog alone marks the reload; the
        // load dismisses that dialog on success, parse failure or error.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records));

            swipeRefreshLayout.setRefreshing(false);
            getRecentlyViewRecords();
        });

        listview_modules.setOnItemClickListener((parent, view1, position, id) -> {
            // A missing key yields "" rather than an exception. For example,
            // {"module_name":"Call","record_id":"42"} gives record_name "" and opens
            // CallDetailActivity with record_id "42".
            String record_name = linkedHashMapsData.get(position).containsKey("record_name") ? String.valueOf(linkedHashMapsData.get(position).get("record_name")) : "";
            String module_name = linkedHashMapsData.get(position).containsKey("module_name") ? String.valueOf(linkedHashMapsData.get(position).get("module_name")) : "";
            String record_id = linkedHashMapsData.get(position).containsKey("record_id") ? String.valueOf(linkedHashMapsData.get(position).get("record_id")) : "";


            // Every branch passes the same three extras and differs only in the target activity;
            // "Quotation", any unlisted module and an empty module name all go to
            // DynamicDetailsActivity.
            switch (module_name) {

                case "Lead":
                case "Account":
                case "Contact":
                case "B2c":
                case "Bulk":
                case "RefreshMart":
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("record_id", record_id);
                    intent.putExtra("module_name", module_name);
                    intent.putExtra("record_name", record_name);
                    getActivity().startActivity(intent);
                    break;
                case "Call":
                case "Message":
                    Intent intentCall = new Intent(getActivity(), CallDetailActivity.class);
                    intentCall.putExtra("record_id", record_id);
                    intentCall.putExtra("module_name", module_name);
                    intentCall.putExtra("record_name", record_name);
                    getActivity().startActivity(intentCall);
                    break;
                case "Email":
                    Intent intentdetail = new Intent(getActivity(), EmailDetailActivity.class);
                    intentdetail.putExtra("record_id", record_id);
                    intentdetail.putExtra("module_name", module_name);
                    intentdetail.putExtra("record_name", record_name);
                    getActivity().startActivity(intentdetail);
                    break;

                case "Campaign":
                    Intent intentdetail2 = new Intent(getActivity(), CampaignDetailActivity.class);
                    intentdetail2.putExtra("record_id", record_id);
                    intentdetail2.putExtra("module_name", module_name);
                    intentdetail2.putExtra("record_name", record_name);
                    getActivity().startActivity(intentdetail2);
                    break;

                case "Quotation":
                    Intent intentdetail3 = new Intent(getActivity(), DynamicDetailsActivity.class);
                    intentdetail3.putExtra("record_id", record_id);
                    intentdetail3.putExtra("module_name", module_name);
                    intentdetail3.putExtra("record_name", record_name);
                    getActivity().startActivity(intentdetail3);
                    break;

                default:

                    Intent intentdetail10 = new Intent(getActivity(), DynamicDetailsActivity.class);
                    intentdetail10.putExtra("record_id", record_id);
                    intentdetail10.putExtra("module_name", module_name);
                    intentdetail10.putExtra("record_name", record_name);
                    getActivity().startActivity(intentdetail10);
                    break;
            }


        });


        return view;
    }

    private void getRecentlyViewRecords() {

        // The endpoint is rebuilt on each call from the root read in onCreate.
        String RECENTLY_VIEWED_URL = base_url + "/api/v1/recently-view";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RECENTLY_VIEWED_URL,
                response -> {
                    /**
                     * Fills the list with the records recently viewed by the user.
                     * */
                    Log.e("recently_view ", "response: " + response);
                    // A literal "null" body or a "Database failure" text is caught before parsing,
                    // since either would otherwise fail in JSONObject and land in the catch block,
                    // which shows only a generic error.
                    if (response.trim().equals("null")) {
                        // Dismisses the progress dialog that the caller opened before this error
                        // alert is shown.
                        AlertDialogCustom.dismissDialog(getContext());
                        Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                    } else
                    if (response.trim().startsWith("Database failure")) {
                        AlertDialogCustom.dismissDialog(getContext());
                        Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error_401), getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                    } else {
                        JSONObject jsonObject;
                        try {
                            // The progress dialog is closed only after the body parses; if it does
                            // not parse, the catch block closes it.
                            jsonObject = new JSONObject(response);

                            AlertDialogCustom.dismissDialog(getContext());
                            // get throws JSONException when "status" is absent, which leads to the
                            // catch block. A numeric 200 parses to an Integer and matches, but a
                            // status sent as the string "200" does not, so that response fills no
                            // rows and only the adapter is rebuilt.
                            if (jsonObject.get("status").equals(200)) {

                                // An error_message is shown in the empty-state frame in one of
                                // three ways: an exact match of the layout-not-set text, a prefix
                                // match of the no-data text, or else the server's own text with a
                                // warning icon.
                                if (jsonObject.has("error_message")) {

                                    if (jsonObject.getString("error_message").equals(getString(R.string.Mobile_listview_is_not_set))) {
                                        fl_empty.setVisibility(View.VISIBLE);
                                        tv_empty.setText(R.string.no_layout_kept);
                                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                    } else if (jsonObject.getString("error_message").startsWith(getString(R.string.No_data_found))) {
                                        fl_empty.setVisibility(View.VISIBLE);
                                        tv_empty.setText(R.string.no_result);
                                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                    } else {
                                        fl_empty.setVisibility(View.VISIBLE);
                                        tv_empty.setText(jsonObject.getString("error_message"));
                                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                    }
                                } else {
                                    // Hides the empty-state frame; if no rows are added, the list
                                    // is simply left empty.
                                    fl_empty.setVisibility(View.GONE);
                                    // optJSONArray returns null when "data" is missing or is not
                                    // an array; length then stays 0 and no rows are added.
                                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                                    int length = 0;
                                    if (jsonArray != null) {
                                        length = jsonArray.length();
                                    }
                                    // The list is cleared before refilling, so an empty or
                                    // missing array leaves no rows from the previous load.
                                    linkedHashMapsData.clear();
                                    if (length > 0) {
                                        JSONObject recordjsonObject;
                                        Iterator<String> iter;

                                        for (int i = 0; i < length; i++) {
                                            // An element that is not an object throws
                                            // JSONException, and the whole response then falls to
                                            // the catch block with the generic error.
                                            recordjsonObject = jsonArray.getJSONObject(i);
                                            iter = recordjsonObject.keys();
                                            NewCRMData = new LinkedHashMap<>();
                                            while (iter.hasNext()) {
                                                String akey = iter.next();
                                                // getString turns numbers and booleans into text, so
                                                // every value is a String; for example, "record_id":
                                                // 42 is stored as "42". Keys are stored in the order
                                                // that keys() returns them.
                                                NewCRMData.put(akey, recordjsonObject.getString(akey));
                                            }
                                            linkedHashMapsData.add(NewCRMData);
                                        }

                                    }
                                }
                            }

                            // A new adapter is made for each response, but it wraps the same list
                            // the click handler reads.
                            recentListAdpter = new RecentListAdpter(getActivity(), linkedHashMapsData);
                            listview_modules.setAdapter(recentListAdpter);


                        } catch (JSONException e) {
                            AlertDialogCustom.dismissDialog(getContext());
                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");

                            e.printStackTrace();
                        }
                    }
                }, error -> {
            // A null message is turned into "" so that the equals checks below cannot throw.
            String message = VolleyErrorHelper.getMessage(error, getActivity());
            if (message == null) {
                message = "";
            }
            AlertDialogCustom.dismissDialog(getContext());
            tv_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(FromHtml.getText(message));

            // A no-internet message sets the wifi-off icon and a Snackbar, while any other message
            // sets the warning icon and makes the frame the list's empty view.
            if (message.equals(getString(R.string.no_internet_desc))) {
                // Add a Snackbar when no internet
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
                // The Snackbar needs the activity's content view, so it is skipped if the activity
                // is gone or destroyed.
                if (getActivity() != null && !getActivity().isDestroyed())
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_desc), Snackbar.LENGTH_LONG).show();
            } else {
                fl_empty.setVisibility(View.VISIBLE);
                listview_modules.setEmptyView(fl_empty);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                fl_empty.setVisibility(View.VISIBLE);
                listview_modules.setEmptyView(fl_empty);
            }

            // On an auth failure the login screen is opened with CLEAR_TOP and NEW_TASK, after the
            // message has already been put on screen.
            if (message.equals(getActivity().getResources().getString(R.string.auth_failed))) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(loginIntent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();

                gson.toJson(headers);
                return headers;
            }
        };

        // Volley runs the request off the main thread and delivers the response or error callbacks
        // back on the main thread.
        requestQueue.add(stringRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, including items added by the host activity,
        // while this fragment is shown.
        menu.clear();
    }

    /**
     * The request still running is cancelled, so that its answer or failure does not reach the
     * screen once it has gone.
     */
    @Override
    public void onDestroy() {
        // A predicate that is always true matches every request in the queue; stop then halts the
        // queue's dispatcher threads.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        super.onDestroy();
    }

}
