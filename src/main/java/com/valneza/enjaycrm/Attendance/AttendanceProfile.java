/*
 * Shows one user's attendance records for a chosen month and year, fetched from the CRM server, as
 * either a calendar or a list hosted in a child fragment. onCreateView builds a month strip, a
 * year picker and, for admins, a user picker, then calls showCalendarOrProfileView, which either
 * displays records it already holds or calls requestProfile. The response handler refills
 * linkedHashMapsData and calls showCalendarOrProfileView again, which then opens
 * CalendarViewFragment or ListViewFragment through openFragment. The fields currentMonth,
 * selectedYear, SelectedUserId and linkedHashMapsData carry the current selection between the
 * pickers, the request and the child fragment, while the calendar-or-list choice is kept in the
 * "isProfileList" preference and toggled from the options menu.
 */
package com.valneza.enjaycrm.Attendance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.LoginActivity;
import com.valneza.enjaycrm.adapter.NavigationMenuListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.NavigationMenuList;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceProfile extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private GetEntryList getEntryList;
    /**
     * Holds the record being built in the response loop; each element of "data" gets a fresh map,
     * which is then appended to linkedHashMapsData.
     */
    private LinkedHashMap<String,String> NewCRMData;
    private FragmentActivity activity;
    /**
     * Month strip adapter; it is rebuilt whenever the year is set back to the current year, so its
     * click listener must be registered again each time.
     */
    monthAdapter adapter1;
    private AlertDialog alertDialog;

    Calendar calendar=Calendar.getInstance();
    //get current month and year
    int currentMonth = calendar.get(Calendar.MONTH)+1;
    /**
     * currentMonth above is 1-based because Calendar.MONTH counts from 0, so March becomes 3;
     * month clicks later overwrite it, so it holds the selected month, not only today's.
     * currentYear is fixed when the fragment is created and is the upper bound of the year picker.
     */
    int currentYear = calendar.get(Calendar.YEAR);
    /**
     * Kept as text and parsed with Integer.parseInt before each request, so it must always hold
     * digits only.
     */
    String selectedYear=String.valueOf(currentYear);

    /**
     * Month names in calendar order; arraySpinner is filled from this array and feeds the month
     * strip.
     */
    String [] mounts = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Rebuilt by requestProfile from its own arguments before every request.
     */
    String query;

    RecyclerView monthsView;
    FrameLayout fl_empty;
    TextView tv_empty;
    ArrayList<String> arraySpinner =new ArrayList<>();
    MySharedPreference myPreference;
    LinearLayout swipe_refresh_layout;
    private LinearLayout tableLayout;
    /**
     * Empty until onCreateView fills them from the login preferences; the user dialog overwrites
     * both, and the values persist for as long as this fragment instance lives.
     */
    String SelectedUserName ="",SelectedUserId="";
    /**
     * Records from the last successful response. When it is non-empty, showCalendarOrProfileView
     * displays them; when it is empty, it fetches again. Both onError and a status-200 response
     * reset it.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData=new ArrayList<>();
    /**
     * True means the calendar child is shown and false means the list child. It starts from the
     * "isProfileList" preference and flips on each menu toggle.
     */
    private boolean isProfileListViewClicked = false;

    /**
     * Factory that stores the two strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static AttendanceProfile newInstance(String param1, String param2) {
        AttendanceProfile fragment = new AttendanceProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        myPreference = MySharedPreference.getInstance(getActivity());
        getEntryList = GetEntryList.getInstance(getActivity());
        // Resets the stored attendance year to the current year on every creation;
        // requestCallForMonth overwrites it when another year is chosen.
        myPreference.saveDataInt("attendanceyear",currentYear);
        setHasOptionsMenu(true);
        if(myPreference.getBooleanData("isProfileList")){
            myPreference.saveBooleanData("isProfileList",true);
        }

        // Restores the calendar-or-list mode chosen in an earlier session.
        isProfileListViewClicked = myPreference.getBooleanData("isProfileList");
        arraySpinner = new ArrayList<>();
        Collections.addAll(arraySpinner, mounts);
        // Kept in a field so that the request callbacks can read resources and start the login
        // screen through it.
        activity = getActivity();
    }
    public AttendanceProfile() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title is set only while the fragment is attached to an activity.
        if(getActivity()!=null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Attendance Profile");
        }
        View rootView = inflater.inflate(R.layout.fragment_attendance_profile, container, false);
        setHasOptionsMenu(true);

        TextView nameView = (TextView) rootView.findViewById(R.id.tv_nameview);
        TextView yearview = (TextView) rootView.findViewById(R.id.yeartv);

        fl_empty = (FrameLayout)rootView.findViewById(R.id.fl_empty1);
        tv_empty = (TextView)rootView.findViewById(R.id.tv_empty1);
        monthsView = rootView.findViewById(R.id.monthsView);
        tableLayout = rootView.findViewById(R.id.tableLayout);
        swipe_refresh_layout = (LinearLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        yearview.setText(selectedYear);

        // Falls back to the logged-in user only while no user has been picked, so a choice made in
        // the user dialog survives re-creation of the view.
        if(SelectedUserId.equals("")){
            SelectedUserId= myPreference.getData("LOGIN_USER_ID");
        }

        if(SelectedUserName.equals("")){
            SelectedUserName= myPreference.getData("LOGIN_FULL_NAME");
        }

        // The month is not quoted here while the year is; requestProfile builds its own clause
        // anyway.
        query = "MONTH(attendances.created_at) = "+currentMonth+"" +
                " AND attendances.assigned_user_id = '"+SelectedUserId+"' AND YEAR(attendances.created_at) = '"+currentYear+"'";

        // Admins get a tappable name with a caret that opens the user picker; other users see only
        // their own name, with no click handling.
        if(myPreference.getBooleanData("attendance_admin")){
            nameView.setText(SelectedUserName);
            nameView.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_user_circle).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null,
                    new IconicsDrawable(getContext()).icon(FontAwesome.Icon.faw_caret_down).sizeDp(11).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
            nameView.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.simple_border_gray));
            nameView.setOnClickListener(v->{
                openSelectedUserDialog(nameView);
            });
        } else {
            nameView.setText(myPreference.getData("LOGIN_FULL_NAME"));
            nameView.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_user_circle).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null, null, null);
        }

        yearview.setCompoundDrawablesWithIntrinsicBounds(null, null,new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_calendar).sizeDp(15).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
        yearview.setOnClickListener(v -> {
            yearViewReqest(yearview);
        });

        // The strip has to exist before showCalendarOrProfileView, because a fetch started there
        // reads currentMonth and selectedYear.
        createMonthView(monthsView);

        // On first creation linkedHashMapsData is empty, so this starts a fetch; if the view is
        // rebuilt while records are held, the child fragment is reopened directly. Any exception
        // is logged so that the view is still returned.
        try{
            showCalendarOrProfileView();
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Opens a year picker whose range runs from 2020 to currentYear. Its start value is parsed
     * from the year label, so the label must always show a plain number.
     */
    public void yearViewReqest(TextView yearview) {

        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.month_year_picker_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(),R.style.RoundedCornersDialog);
        alertDialogBuilder.setView(promptsView);
        // These default handlers are replaced after show(), because Done has to apply the picked
        // year before the dialog closes.
        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.done), (dialog, id) -> {
            dialog.dismiss();
        }).setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
            dialog.cancel();
        });

        NumberPicker picker = promptsView.findViewById(R.id.picker_year);
        picker.setMaxValue(currentYear);
        picker.setMinValue(2020);
        picker.setValue(Integer.parseInt(yearview.getText().toString()));

        AlertDialog Listdialog = alertDialogBuilder.create();
        Listdialog.show();

        // getButton returns the buttons only after show(), which is why the colouring and the
        // listener overrides come after it.
        Button positiveButton = Listdialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = Listdialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(getActivity()!=null) {
            positiveButton.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            negativeButton.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        }
        Listdialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->{
            requestCallForMonth(picker.getValue(),yearview);
            Listdialog.dismiss();
        });

        Listdialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v ->{
            Listdialog.dismiss();
        });
        picker.setOnClickListener(v -> {
           requestCallForMonth(picker.getValue(),yearview);
            Listdialog.dismiss();
        });
    }

    /**
     * Stores the picked year in the label, the field and the preference, then requests the same
     * month in that year; for example, with currentMonth 5, picking another year asks for month 5
     * of that year. Only for the current year is the strip rebuilt and scrolled to currentMonth;
     * otherwise the existing adapter is just notified.
     */
    private void requestCallForMonth(int value, TextView yearview) {
        yearview.setText(String.valueOf(value));
        selectedYear = String.valueOf(value);
        myPreference.saveDataInt("attendanceyear",Integer.parseInt(selectedYear));
        // The rebuilt adapter highlights currentMonth, which may be a month picked earlier rather
        // than today's month.
        if(currentYear==Integer.parseInt(selectedYear)){
            adapter1 = new monthAdapter(getContext(),arraySpinner,currentMonth);
            monthsView.setAdapter(adapter1);
            monthsView.scrollToPosition(currentMonth-1);
            // The clicked position is stored straight into currentMonth, which the rest of this
            // class treats as 1-based (scrollToPosition and openFragment both subtract one).
            adapter1.monthClickListner(position -> {
                loadingData(true,getResources().getString(R.string.loading_records));
                currentMonth = position;
                requestProfile(SelectedUserId,currentMonth, Integer.parseInt(selectedYear));
            });
            requestProfile(SelectedUserId,currentMonth,value);
        } else {
            requestProfile(SelectedUserId,currentMonth,value);
            if(adapter1!=null){
                adapter1.notifyDataSetChanged();
            }
        }

    }

    /**
     * Shows a blocking progress dialog, builds a filter for one user, month and year, and asks
     * GetEntryList for Attendance entries with the fields listed below. The result arrives in one
     * of the two listener callbacks, which dismiss the dialog and update the empty state or the
     * records.
     */
    public void  requestProfile(String id,int actualmonth,int year){

        AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records), false);
        // Each record map built in onResponse takes its keys from the response's data objects, not
        // from this list.
        ArrayList<String> select_fields = new ArrayList<>();

        select_fields.add("name");
        select_fields.add("assigned_user_id");
        select_fields.add("attendance_status");
        select_fields.add("in_status");
        select_fields.add("in_time");
        select_fields.add("out_status");
        select_fields.add("out_time");
        select_fields.add("working_hours");
        select_fields.add("created_at");

        // With month 3 and user id "abc", the clause reads MONTH(attendances.created_at) = '3' AND
        // attendances.assigned_user_id = 'abc' followed by the year condition.
        query = "MONTH(attendances.created_at) = '"+actualmonth+"'" +
        " AND attendances.assigned_user_id = '"+id+"' AND YEAR(attendances.created_at) = '"+year+"'";

        getEntryList.get_entry_list("", myPreference.getData("LOGIN_URL"),"Attendance", "", "DESC", "created_at", query, "", 1,
                new ArrayList<>(), select_fields, 31, false,false,Request.Priority.HIGH, new ArrayList<>(), "",
                new GetEntryList.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Clearing the records means that the next showCalendarOrProfileView fetches again
                // instead of showing stale data.
                AlertDialogCustom.dismissDialog(getContext());
                linkedHashMapsData = new ArrayList<>();
                // A null message becomes "" so that setText and the comparison below work.
                if (message == null) message = "";
                AlertDialogCustom.dismissDialog(getContext());
                Utils.ErrorHandling(getActivity(), message);
                tv_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(FromHtml.getText(message));
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                fl_empty.setVisibility(View.VISIBLE);
                // When the message equals the auth_failed text, the login screen is started
                // through the cached activity, with CLEAR_TOP and NEW_TASK.
                if (Objects.equals(message, activity.getResources().getString(R.string.auth_failed))) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }
            @Override
            public void onResponse(String response) {
                // The whole body is skipped once the fragment is detached, since getResources and
                // getString throw on a fragment that is not attached.
                if (getActivity() != null ) {
                    AlertDialogCustom.dismissDialog(getContext());
                        // A null body, the literal text "null" or an empty body each give an
                        // empty-response alert.
                        if (response == null || response.trim().equals("null") || response.isEmpty()) {
                            AlertDialogCustom.dismissDialog(getContext());
                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response),"MESSAGE_ERROR_TYPE");

                        } else if (response.trim().startsWith("Database failure")) {
                            // Bodies that begin with "Database failure" give the server-down
                            // alert.
                            AlertDialogCustom.dismissDialog(getContext());
                            Utils.showAlertDialog(getActivity(), "Error 401", getResources().getString(R.string.generic_server_down),"MESSAGE_ERROR_TYPE");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                AlertDialogCustom.dismissDialog(getContext());

                                // JSONObject.get returns an Integer for a numeric status, so only
                                // a numeric 200 matches; a quoted "200" or any other status skips
                                // parsing and falls through to the empty-text check at the end.
                                if(jsonObject.get("status").equals(200)){
                                    // Cleared before parsing so that records from the previously
                                    // viewed month never mix with these.
                                    linkedHashMapsData=new ArrayList<>();

                                    // Maps the error_message to an empty-state text and icon:
                                    // "list view not set" gives no_layout_kept with a layout icon,
                                    // "no data" gives no_result with no icon, and any other
                                    // message is shown as it is with a warning icon.
                                    if (jsonObject.has("error_message")) {

                                        loadingData(true,jsonObject.getString("error_message"));

                                        if (jsonObject.getString("error_message").equals(getResources().getString(R.string.Mobile_listview_is_not_set))) {
                                            loadingData(true,getResources().getString(R.string.no_layout_kept));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_layout, 0,0);
                                        } else if (jsonObject.getString("error_message").equals(getResources().getString(R.string.No_data_found))) {
                                            loadingData(true,getResources().getString(R.string.no_result));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, 0,0);
                                        } else {
                                            loadingData(true,jsonObject.getString("error_message"));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_warning, 0,0);
                                        }

                                    }else {

                                        // Hides the empty frame before parsing; the text passed
                                        // here is ignored when the first argument is false.
                                        loadingData(false,activity.getString(R.string.loading_records));

                                        // optJSONArray gives null when "data" is missing or is not
                                        // an array, which leaves length at 0 and produces no
                                        // records.
                                        JSONArray details = jsonObject.optJSONArray("data");
                                        JSONArray relationship_list = new JSONArray();
                                        // relationship_list is optional and defaults to an empty
                                        // array, so the loop below simply does not run.
                                        if(jsonObject.has("relationship_list")){
                                            relationship_list = jsonObject.optJSONArray("relationship_list");
                                        }

                                        int length = 0;
                                        if (details != null) {
                                            length = details.length();
                                        }

                                        // Flattens each data object into a LinkedHashMap that
                                        // keeps the key order; getString turns numbers and
                                        // booleans into text.
                                        if (length > 0) {
                                            for (int i = 0; i < length; i++) {
                                                JSONObject data = details.getJSONObject(i);
                                                Iterator<String> Mainkeys = data.keys();
                                                NewCRMData = new LinkedHashMap<>();
                                                while (Mainkeys.hasNext()) {
                                                    String CurrentKey = Mainkeys.next();
                                                    NewCRMData.put(CurrentKey, data.getString(CurrentKey));
                                                }
                                                linkedHashMapsData.add(NewCRMData);
                                            }

                                            // For each link_list entry, builds a map holding
                                            // module_name, table_name ("" if absent) and records.
                                            // A record that is an array, or whose link_value is
                                            // not an object, yields an empty map. Because
                                            // "records" is put once per record, only the last
                                            // record's map remains in the entry.
                                            if(relationship_list.length()>0){
                                                int relationList = relationship_list.length();
                                                if (relationList > 0) {
                                                    for(int q=0;q<relationList;q++) {
                                                        JSONObject Attachments = relationship_list.getJSONObject(q);
                                                        JSONArray Attarrays = Attachments.getJSONArray("link_list");

                                                        int attachment = Attarrays.length();
                                                        for (int a = 0; a < attachment; a++) {
                                                            JSONObject Attachment_data = Attarrays.getJSONObject(a);
                                                            LinkedHashMap<String, Object> LinkedHashEntry = new LinkedHashMap<>();
                                                            LinkedHashEntry.put("module_name",Attachment_data.getString("name"));
                                                            LinkedHashEntry.put("table_name",Attachment_data.has("table_name")?Attachment_data.getString("table_name"):"");
                                                            JSONArray records = Attachment_data.getJSONArray("records");

                                                            for(int j=0; j<records.length(); j++) {
                                                                if (records.get(j) instanceof JSONArray) {
                                                                    LinkedHashEntry.put("records", new LinkedHashMap<String, Object>());
                                                                } else {
                                                                    JSONObject attachValueObject = records.getJSONObject(j);
                                                                    if (attachValueObject.get("link_value") instanceof JSONObject) {
                                                                        JSONObject value = attachValueObject.getJSONObject("link_value");
                                                                        Iterator<String> keys = value.keys();
                                                                        LinkedHashMap<String, Object> ObjectEntry = new LinkedHashMap<>();
                                                                        while (keys.hasNext()) {
                                                                            String jsonKeys = keys.next();
                                                                            // Every member of link_value must itself be JSON
                                                                            // object text; otherwise the JSONException escapes
                                                                            // to the outer catch and the catch_error alert is
                                                                            // shown.
                                                                            JSONObject nestedObject = new JSONObject(value.getString(jsonKeys));
                                                                            Iterator<String> nestedKeys = nestedObject.keys();
                                                                            while (nestedKeys.hasNext()) {
                                                                                String nestedObjectKeys = nestedKeys.next();
                                                                                // Members that parse as JSON objects are skipped;
                                                                                // every other member throws and reaches the catch.
                                                                                // For example, {"value":"Present","label":"x"} maps
                                                                                // the key to "Present", and if label comes first it
                                                                                // stores "" which the value then overwrites.
                                                                                try {
                                                                                    JSONObject nestedValueObject = new JSONObject(nestedObject.getString(nestedObjectKeys));

                                                                                } catch (Exception e) {
                                                                                    if (nestedObjectKeys.equals("value")) {
                                                                                        ObjectEntry.put(jsonKeys, nestedObject.getString(nestedObjectKeys));
                                                                                    } else if (!ObjectEntry.containsKey(jsonKeys)) {
                                                                                        ObjectEntry.put(jsonKeys, "");
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        LinkedHashEntry.put("records", ObjectEntry);
                                                                    } else {
                                                                        LinkedHashEntry.put("records", new LinkedHashMap<String, Object>());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // An empty month shows "no result" instead of asking again.
                                        if (linkedHashMapsData.size() > 0)
                                            showCalendarOrProfileView();
                                        else
                                            loadingData(true, "");
                                    }
                                }

                            } catch (JSONException e) {
                                // Any parse failure closes the progress dialog and shows the
                                // generic catch_error alert; records cleared earlier stay empty.
                                AlertDialogCustom.dismissDialog(getContext());
                                e.printStackTrace();
                                if (getActivity() !=null)
                                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.catch_error),"MESSAGE_ERROR_TYPE");
                            }
                        }
                        // Runs after every branch. It replaces a blank label or one still reading
                        // "loading records" with no_result. It changes only the label; whether it
                        // can be seen depends on fl_empty, which loadingData(false) hides when
                        // records arrive.
                        if (tv_empty.getText().length() == 0
                                || tv_empty.getText().toString().equals(getResources().getString(R.string.loading_records))) {
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(R.string.no_result);
                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        }
                }
            }
        });
    }

    /**
     * Lists active users from the local database as "first last" names with a designation ("" when
     * missing) and the id. Picking a user sets SelectedUserName and SelectedUserId, relabels the
     * name view and refetches for the current month and year. The search box filters the adapter
     * as the user types.
     */
    public void openSelectedUserDialog(TextView textView){
        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.opportunity_call, null);

        ListView listViewObj = (ListView) promptsView.findViewById(R.id.number_list);
        EditText editText = (EditText) promptsView.findViewById(R.id.inputSearch);
        TextView no_of_logs = (TextView) promptsView.findViewById(R.id.txtEmpty);
        ImageView email_temp_sync = (ImageView) promptsView.findViewById(R.id.email_temp_sync);

        editText.setVisibility(View.VISIBLE);
        editText.setHint(getResources().getString(R.string.search_With_arg,"User"));
        email_temp_sync.setVisibility(View.VISIBLE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle("Select User");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setView(promptsView);
        // The empty handler still lets Cancel close the dialog without changing the selected user.
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {

        });
        alertDialog = alertDialogBuilder.create();

        ArrayList<HashMap<String, String>> userArrayList = new ArrayList<>();
        ArrayList<NavigationMenuList> UserArraylist1 = new ArrayList<>();
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getContext());
        ArrayList<String> userIdArrayList = new ArrayList<>();
        // An empty active_user_list table leaves the list empty, which leads to the "user data not
        // found" message further down.
        if(dbDynamicForm.numberOfRows("active_user_list") > 0) {
            userArrayList = dbDynamicForm.getUserList(true);
        }else{
            userArrayList = new ArrayList<>();
        }

        for (int t = 0; t < userArrayList.size(); t++) {
            String designation=userArrayList.get(t).get("designation");
            if(designation!=null&&!designation.isEmpty()) {
                UserArraylist1.add(new NavigationMenuList(userArrayList.get(t).get("first_name") +" "+ userArrayList.get(t).get("last_name"), userArrayList.get(t).get("designation"), userArrayList.get(t).get("id")));
            }else{
                UserArraylist1.add(new NavigationMenuList(userArrayList.get(t).get("first_name") +" "+ userArrayList.get(t).get("last_name"), "", userArrayList.get(t).get("id")));
            }
            userIdArrayList.add(userArrayList.get(t).get("id"));
        }

        if(!alertDialog.isShowing()){
            alertDialog.show();
        }

        // Starts a background user sync and shows a toast; the list already in this dialog is
        // built only once, when the dialog opens.
        email_temp_sync.setOnClickListener(v->{
            ToastMsgCustom.ShowInfoMsg(getContext(),getResources().getString(R.string.Notify_completed));
            Utils.SyncDataInBackgroundServices(getContext(),"BACKGROUND_USER_SYNC","Show");
        });

        if(userArrayList.size() > 0){

            NavigationMenuListAdapter navigationMenuListAdapter = new NavigationMenuListAdapter(getActivity(), UserArraylist1, "mail");
            listViewObj.setAdapter(navigationMenuListAdapter);

            listViewObj.setOnItemClickListener((parent, view, position, id) -> {
                // Clearing the search text fires onTextChanged with "", which resets the filter
                // before the dialog closes.
                editText.getText().clear();
                NavigationMenuList item = (NavigationMenuList) parent.getItemAtPosition(position);
                String selecteduser = String.valueOf(item.getName());
                String id_user = String.valueOf(item.getId());
                SelectedUserName = selecteduser;
                SelectedUserId = id_user;
                textView.setText(selecteduser);
                alertDialog.dismiss();
                loadingData(true,getResources().getString(R.string.loading_records));
                requestProfile(SelectedUserId,currentMonth,Integer.parseInt(selectedYear));
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String filterText = s.toString();
                    // Filter.filter runs asynchronously, so the count checked in afterTextChanged
                    // may not yet reflect this text.
                    navigationMenuListAdapter.getFilter().filter(filterText);
                    navigationMenuListAdapter.notifyDataSetChanged();
                }

                @Override public void afterTextChanged(Editable text) {
                    if(navigationMenuListAdapter.getCount() == 0){
                        listViewObj.setAdapter(navigationMenuListAdapter);
                    }
                    navigationMenuListAdapter.notifyDataSetChanged();
                }
            });
        }else{
            // Shown only when no local users exist, together with a hint to sync users.
            no_of_logs.setVisibility(View.VISIBLE);
            no_of_logs.setText(getResources().getString(R.string.user_data_not_found) + ", Please Sync User.");
        }
    }

    /**
     * Same set-up as the current-year branch of requestCallForMonth but without a fetch;
     * onCreateView leaves the first fetch to showCalendarOrProfileView.
     */
    private void createMonthView(RecyclerView monthsView) {
        adapter1 = new monthAdapter(getContext(),arraySpinner,currentMonth);
        monthsView.setAdapter(adapter1);
        monthsView.scrollToPosition(currentMonth-1);
        adapter1.monthClickListner(position -> {
            loadingData(true,getResources().getString(R.string.loading_records));
            currentMonth = position;
            requestProfile(SelectedUserId,currentMonth, Integer.parseInt(selectedYear));
        });
    }

    /**
     * With true it hides the content area and shows msg in the empty frame; with false it shows
     * the content area and hides the frame, leaving msg unused.
     */
    private void loadingData(Boolean isLoaded,String msg){
        if(isLoaded) {
            swipe_refresh_layout.setVisibility(View.GONE);
            fl_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(msg);
        } else {
            swipe_refresh_layout.setVisibility(View.VISIBLE);
            fl_empty.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any inherited items with the accounts menu, hides search and shows the toggle. The
     * icon names the view you switch to: a list icon while "isProfileList" is true, meaning the
     * calendar is shown, and a calendar icon otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.accounts,menu);
        super.onCreateOptionsMenu(menu, inflater);
        //Hide Search icon
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.calendar_view);
        item1.setVisible(true);
        if(!myPreference.getBooleanData("isProfileList")){
            if(getActivity()!=null) {
                menu.findItem(R.id.calendar_view).setIcon(new IconicsDrawable(getActivity())
                        .icon(CommunityMaterial.Icon.cmd_calendar).colorRes(R.color.colorWhite).sizeDp(18));
            }
        } else {
            if(getActivity()!=null) {
                menu.findItem(R.id.calendar_view).setIcon(new IconicsDrawable(getActivity())
                        .icon(FontAwesome.Icon.faw_list_ul).colorRes(R.color.colorWhite).sizeDp(18));
            }
        }

    }

    /**
     * Sets the toggle icon from the mode before the flag flips, so that after the flip the icon
     * again names the other view. For example, while the calendar is showing (true) the calendar
     * icon is set, then the flag becomes false and the list opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (isProfileListViewClicked) {
            if (item.getItemId() == R.id.calendar_view) {
                if (getActivity() != null) {
                    item.setIcon(new IconicsDrawable(getActivity())
                            .icon(CommunityMaterial.Icon.cmd_calendar).colorRes(R.color.colorWhite).sizeDp(18));
                }
            }
        } else {
            if (item.getItemId() == R.id.calendar_view) {
                if (getActivity() != null) {
                    item.setIcon(new IconicsDrawable(getActivity())
                            .icon(FontAwesome.Icon.faw_list_ul).colorRes(R.color.colorWhite).sizeDp(18));
                }
            }
        }

        if (item.getItemId()== R.id.calendar_view) {
            /* to open ListView or Calendar View */
            isProfileListViewClicked = !isProfileListViewClicked;
            // Shows the content area before switching; if no records are held,
            // showCalendarOrProfileView turns it back into the loading state and fetches.
            loadingData(false,getResources().getString(R.string.loading_records));
            showCalendarOrProfileView();
        }
        // Saved after every menu selection, not only the toggle, so onCreateOptionsMenu always
        // reads the current mode.
        myPreference.saveBooleanData("isProfileList",isProfileListViewClicked);
        return super.onOptionsItemSelected(item);
    }
    /**
     * With records, the calendar mode hides tableLayout and the list mode shows it. With none, it
     * shows the loading text and fetches. The response handler calls back here only when records
     * arrived, so an empty month does not loop.
     */
    private void showCalendarOrProfileView() {
        if(linkedHashMapsData.size()>0){
            if (isProfileListViewClicked) {
                openFragment(new CalendarViewFragment(linkedHashMapsData));
                tableLayout.setVisibility(View.GONE);
            } else {
                tableLayout.setVisibility(View.VISIBLE);
                openFragment(new ListViewFragment(linkedHashMapsData,"profile"));
            }
        } else {
            loadingData(true,getResources().getString(R.string.loading_records));
            requestProfile(SelectedUserId,currentMonth, Integer.parseInt(selectedYear));
        }
    }

    /**
     * Returns early when the fragment is detached, the argument is null, or the host activity is
     * gone or destroyed, because the child fragment manager cannot be used then.
     */
    public void openFragment(Fragment fragment) {
        if (!isAdded()) return;
        if (fragment == null) return;
        if (getActivity() == null) return;
        if (getActivity().isDestroyed()) return;

        Bundle bundle = new Bundle();
        // Passes a 0-based month to the child, so March (currentMonth 3) is sent as 2, along with
        // the parsed year.
        bundle.putInt("currentMonth", currentMonth -1);
        bundle.putInt("currentYear", Integer.parseInt(selectedYear));
        // ArrayList and LinkedHashMap are Serializable, so the records fit in the bundle; the
        // child also received the same list through its constructor.
        bundle.putSerializable("OBJECTS_LINKED_HASHMAP",linkedHashMapsData);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_profile_calendar_view, fragment);
        // Fragment.setArguments throws once a fragment's state is saved, so it returns before that
        // call, leaving the transaction uncommitted.
        if (fragment.isStateSaved()) return;

        fragment.setArguments(bundle);
        // Each switch adds a back-stack entry, so Back returns to the previously shown child;
        // commitAllowingStateLoss commits even after the host's state has been saved.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
}
