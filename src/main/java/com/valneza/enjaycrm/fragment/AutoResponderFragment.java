/*
 * Shows the user's auto-reply rules in a list. It fetches up to 1000 "RuleEngine" records from the
 * server, writes each into the local database, then reloads the list from that database into
 * AutoResponderRecyclerAdapter. A fetch runs on creation, on pull-to-refresh, and on resume while
 * the "isSaved" preference flag is set. Tapping a row outside selection mode flips the rule
 * between active and inactive, both locally and on the server through SetEntry. The options menu
 * adds a create button, a search box that filters the adapter, and a switch that records the
 * on/off preference, opens notification-listener settings and schedules a broadcast to
 * WhatsAppAutoResponder.
 */
package com.valneza.enjaycrm.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.CreateRuleActivity;
import com.valneza.enjaycrm.adapter.AutoResponderRecyclerAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.AutoResponder;
import com.valneza.enjaycrm.services.WhatsAppAutoResponder;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interface lets this fragment be passed to the DragRVTouchHelper built in
 * onCreateView, which is set up for vertical drags only.
 */
public class AutoResponderFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener {

    public boolean drag = false;
    /**
     * Toggle taken from the menu action view in onCreateOptionsMenu; onResume also writes to it,
     * so it stays null until the menu has been built.
     */
    public LabeledSwitch myswitch;
    public SwipeRefreshLayout pullToRefresh;
    /**
     * Holds the same rule maps as rulesList after each getRulesList call, in its own list object,
     * so a later reassignment of rulesList leaves it unchanged.
     */
    private List<HashMap<String, String>> FieldsList;
    /**
     * Rules as loaded from the local database. Adapter positions index into this list, so it must
     * be the same list the adapter was built from.
     */
    private ArrayList<HashMap<String, String>> rulesList = new ArrayList<>();
    private TextView count;
    private AutoResponderRecyclerAdapter autoResponderAdapter;
    private RecyclerView lv_autoresponder;
    private LinearLayout empty;
    /**
     * Last search query: trimmed on submit, set to "" when the box is emptied.
     */
    private String search;
    private GetEntryList getEntryList;
    private DBDynamicForm dbDynamicForm;
    private MySharedPreference preference;
    /**
     * Scratch map for one server record. It is recreated for each record so each stored entry
     * keeps its own keys in the order the JSON gave them.
     */
    private LinkedHashMap<String, String> NewCRMData;
    /**
     * Holds at most one record at a time: the response loop adds a record, saves it, then clears
     * the list.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    private SetEntry setEntry;

    /**
     * Returns a new instance of this fragment.
     */
    public static AutoResponderFragment newInstance() {
        AutoResponderFragment fragment = new AutoResponderFragment();
        // An empty Bundle is attached so getArguments() is non-null; nothing in this class reads
        // from it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference and web-service helpers must exist before getRulesListApiCall runs,
        // because it reads the login URL and user id from preference.
        preference = MySharedPreference.getInstance(getContext());
        getEntryList = GetEntryList.getInstance(getContext());
        setEntry = SetEntry.getInstance(getContext());
        linkedHashMapsData = new ArrayList<>();
        // Without this, onCreateOptionsMenu is never called, so the switch, search and create
        // items would not appear and myswitch would stay null.
        setHasOptionsMenu(true);
        // The fetch is started before onCreateView. Its response handler uses dbDynamicForm and
        // the list views, which are assigned in onCreateView.
        getRulesListApiCall();
    }

    /**
     * Requests RuleEngine records for the logged-in user, sorted by updated_at descending, from
     * offset 0, at most 1000, at high Volley priority, limited to the listed fields. The progress
     * dialog stays up until one of the branches below dismisses it.
     */
    private void getRulesListApiCall() {

        String Login_url = preference.getData("LOGIN_URL");
        String uid = preference.getData("LOGIN_USER_ID");
        ArrayList<String> AllFields = new ArrayList<>();
        ArrayList<String> FieldsToShow = new ArrayList<>();
        // These field names must match the keys saveDataInDatabase reads with requireNonNull; a
        // record lacking any of them throws there.
        FieldsToShow.add("id");
        FieldsToShow.add("name");
        FieldsToShow.add("rule_status");
        FieldsToShow.add("rule_type");
        FieldsToShow.add("recieved_message");
        FieldsToShow.add("reply_message");
        FieldsToShow.add("message_sequence");
        FieldsToShow.add("tag");
        FieldsToShow.add("created_at");
        FieldsToShow.add("updated_at");
        FieldsToShow.add("assigned_user_id");
        AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records));
        getEntryList.get_entry_list(uid,
                Login_url,
                "RuleEngine",
                "",
                "DESC",
                "updated_at",
                "",
                "",
                0,
                AllFields,
                FieldsToShow,
                1000,
                false,
                false,
                Request.Priority.HIGH,
                new ArrayList(),
                "", new GetEntryList.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        // On a network or server failure the dialog is dismissed and the message
                        // goes to Utils.ErrorHandling; no local data is touched.
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.ErrorHandling(getActivity(), message);
                    }

                    @Override
                    public void onResponse(String response) {
                        // A null reply, an empty string, or the text "null" after trimming counts
                        // as no data.
                        if (response == null || response.trim().equals("null") || response.isEmpty()) {
                            AlertDialogCustom.dismissDialog(getActivity());
                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error),
                                    getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        } else {
                            // A body containing "Database failure" is reported as the server being
                            // down before any JSON parsing is tried.
                            if (response.trim().contains("Database failure")) {
                                AlertDialogCustom.dismissDialog(getActivity());
                                Utils.showAlertDialog(getActivity(), getString(R.string.error_401),
                                        getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The status must come back as a JSON number, because
                                    // equals(200) compares against a boxed Integer; a string "200"
                                    // is not treated as success, so nothing is stored and an error is shown.
                                    if (jsonObject.get("status").equals(200)) {

                                        // Local rules are wiped as soon as the status is 200. A
                                        // reply with an error_message, or with no data, therefore
                                        // leaves the local rule table empty.
                                        dbDynamicForm.deleteAllRule();
                                        // An error_message in a 200 reply is handled as no
                                        // records: the list is hidden and the empty view is shown.
                                        if (jsonObject.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            lv_autoresponder.setVisibility(View.GONE);
                                            empty.setVisibility(View.VISIBLE);
                                        } else {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            JSONArray myarray = jsonObject.optJSONArray("data");
                                            // A missing data array counts as zero records, so it
                                            // leads to the No_record snackbar rather than an
                                            // exception.
                                            int errorCodes = myarray != null ? myarray.length() : 0;
                                            if (errorCodes > 0) {
                                                // Each record's keys are copied with every value
                                                // turned into a string by getString, then the record
                                                // is saved on its own. For example, three records
                                                // lead to three saveDataInDatabase calls and three
                                                // rebuilds of the list.
                                                for (int j = 0; j < myarray.length(); j++) {
                                                    JSONObject details = myarray.getJSONObject(j);
                                                    Iterator<String> myIterator = details.keys();
                                                    NewCRMData = new LinkedHashMap<>();
                                                    while (myIterator.hasNext()) {
                                                        String key = myIterator.next();
                                                        String value = details.getString(key);
                                                        NewCRMData.put(key, value);
                                                    }
                                                    linkedHashMapsData.add(NewCRMData);
                                                    saveDataInDatabase(linkedHashMapsData);
                                                    linkedHashMapsData.clear();
                                                }
                                            } else {
                                                // The snackbar is skipped when the fragment has no
                                                // activity or the activity is destroyed, because it
                                                // needs the activity's content view.
                                                if (getActivity() != null && !getActivity().isDestroyed()) {
                                                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        // A non-200 status is shown as the dialog title above a
                                        // generic error message.
                                        Utils.showAlertDialog(getActivity(), String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                    }
                                } catch (JSONException jsonException) {
                                    // Reached on malformed JSON, or when a key read with get,
                                    // getString or getJSONObject is absent; an error dialog is
                                    // shown and the progress dialog is dismissed.
                                    Utils.showAlertDialog(getContext(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    jsonException.printStackTrace();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Turns each record map into an AutoResponder, inserts it, then reloads the list from the
     * database. A null or empty list does nothing, and in that case it does not dismiss the
     * progress dialog either.
     */
    private void saveDataInDatabase(ArrayList<LinkedHashMap> data) {
        if (data != null && data.size() > 0) {
            for (int k = 0; k < data.size(); k++) {
                LinkedHashMap record = data.get(k);
                // Every listed field must be present. requireNonNull throws NullPointerException
                // for a missing key, and the caller's try only catches JSONException.
                String id = Objects.requireNonNull(record.get("id")).toString();
                String assigned_user_id = Objects.requireNonNull(record.get("assigned_user_id")).toString();
                String name = Objects.requireNonNull(record.get("name")).toString();
                String reply_message = Objects.requireNonNull(record.get("reply_message")).toString();
                String rule_status = Objects.requireNonNull(record.get("rule_status")).toString();
                String rule_type = Objects.requireNonNull(record.get("rule_type")).toString();
                String created_at = Objects.requireNonNull(record.get("created_at")).toString();
                String updated_at = Objects.requireNonNull(record.get("updated_at")).toString();
                String message_sequence = Objects.requireNonNull(record.get("message_sequence")).toString();
                // Every downloaded rule is stored with status "1".
                String status = "1";
                // The stored rule type is the key that Utils.GetkeyBasedOnDomValue finds for the
                // server value in rule_engine_rule_type_list, not the raw server value.
                String rule_type_name = Utils.GetkeyBasedOnDomValue(getActivity(), "rule_engine_rule_type_list", rule_type);
                ArrayList<String> tagsList = new ArrayList<>();
                List<String> recieved_message_list;
                // Received keywords arrive as one comma-separated string: "hi,hello" becomes [hi,
                // hello], with no trimming. An empty string gives an empty list, because split
                // would otherwise yield [""].
                if (!Objects.requireNonNull(record.get("recieved_message")).toString().equals("")) {
                    recieved_message_list = Arrays.asList(Objects.requireNonNull(record.get("recieved_message")).toString().split(","));
                } else {
                    recieved_message_list = new ArrayList<>();
                }
                // The tag field is parsed as a JSON array of objects, and only non-empty id values
                // are kept; [{"id":"7"},{"id":""}] keeps just 7. A parse failure is printed, and
                // tagsList keeps whatever ids were added before it.
                if (!Objects.requireNonNull(record.get("tag")).toString().equals("")) {
                    String tags = String.valueOf(record.get("tag"));
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(tags);
                        if (jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                String tagId = jsonObject.get("id").toString();
                                if (tagId != null && !tagId.equals("")) {
                                    tagsList.add(tagId);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // The keyword list is copied into a resizable ArrayList, since Arrays.asList
                // returns a fixed-size view.
                AutoResponder autoResponder = new AutoResponder(id, assigned_user_id, name, reply_message, message_sequence, rule_status, rule_type_name, created_at, updated_at, new ArrayList<>(recieved_message_list), tagsList, status);
                dbDynamicForm.insertAutoResponderDetails(autoResponder);
            }
            AlertDialogCustom.dismissDialog(getActivity());
            // The list is rebuilt from what was stored in the database, not from the raw response.
            getRulesList();
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_autoresponder, container, false);
        // The database helper is assigned here rather than in onCreate, so it exists only once the
        // view has been created.
        dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        lv_autoresponder = root.findViewById(R.id.lv_autoresponder);
        lv_autoresponder.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv_autoresponder.setNestedScrollingEnabled(false);

        // Built with up and down as drag directions and 0 as swipe directions.
        new DragRVTouchHelper(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);

        pullToRefresh = root.findViewById(R.id.pullToRefresh);
        FieldsList = new ArrayList<>();
        empty = root.findViewById(R.id.empty);
        count = root.findViewById(R.id.itemCount);
        pullToRefresh.setOnRefreshListener(() -> {
            // The spinner is stopped at once; the progress dialog opened by getRulesListApiCall
            // shows loading instead.
            pullToRefresh.setRefreshing(false);
            getRulesListApiCall();
        });
        // The layout's own toolbar is hidden; the fragment's actions come from onCreateOptionsMenu
        // instead.
        toolbar.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onResume() {
        // isSaved works as a one-shot flag: when it is true, one refetch runs and the flag is
        // reset to false, so later resumes do not refetch.
        Boolean isSaved = preference.getBooleanData("isSaved");
        if (isSaved) {
            getRulesListApiCall();
            preference.saveBooleanData("isSaved", false);
        }
        try {
            // The secure setting enabled_notification_listeners lists the enabled listener
            // components. The switch is on only if that string contains this app's package name,
            // and KEY_AUTO_RESPONDER is overwritten to match, so the system setting wins over the
            // stored preference.
            String string = Settings.Secure.getString(getActivity().getContentResolver(), "enabled_notification_listeners");
            boolean isEnabled = string != null && string.contains(getActivity().getPackageName());
            if (isEnabled) {
                myswitch.setOn(true);
                myswitch.setContentDescription(getResources().getString(R.string.on));
                myswitch.setLabelOn("ON");
                preference.saveBooleanData("KEY_AUTO_RESPONDER", true);
            } else {
                myswitch.setContentDescription(getResources().getString(R.string.off));
                myswitch.setLabelOff("OFF");
                myswitch.setOn(false);
                preference.saveBooleanData("KEY_AUTO_RESPONDER", false);
            }
        } catch (Exception e) {
            // Any exception here, including a null myswitch or activity, is printed and skipped,
            // so super.onResume still runs.
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are removed before this menu is inflated, so they are not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.search_item, menu);
        MenuItem itemSwitch = menu.findItem(R.id.switch_action_bar);
        itemSwitch.setVisible(true);
        MenuItem item = menu.findItem(R.id.search);
        MenuItem create = menu.findItem(R.id.create);
        create.setIcon(new IconicsDrawable(requireActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.colorWhite).sizeDp(20));
        create.setVisible(true);
        // Opens CreateRuleActivity. Returning false leaves the click unconsumed.
        create.setOnMenuItemClickListener(menuItem -> {
            Intent i = new Intent(getActivity(), CreateRuleActivity.class);
            startActivity(i);
            return false;
        });

        // actionView myswitch
        myswitch = itemSwitch.getActionView().findViewById(R.id.switchEnable);
        // The stored preference sets the switch's first state; onResume later corrects it from the
        // system notification-listener setting.
        Boolean is_auto_responder_enabled = preference.getBooleanData("KEY_AUTO_RESPONDER");
        if (is_auto_responder_enabled) {
            myswitch.setOn(true);
            myswitch.setContentDescription(getResources().getString(R.string.on));
            myswitch.setLabelOn("ON");
            preference.saveBooleanData("KEY_AUTO_RESPONDER", true);

        } else {
            myswitch.setContentDescription(getResources().getString(R.string.off));
            myswitch.setLabelOff("OFF");
            myswitch.setOn(false);
            preference.saveBooleanData("KEY_AUTO_RESPONDER", false);
        }
        // Turning the switch on only sends the user to notification-listener settings and stores
        // true; real access is checked again in onResume. Turning it off stores false. In both
        // cases a one-shot alarm broadcasts to WhatsAppAutoResponder 15000 ms after the toggle,
        // waking the device if needed.
        myswitch.setOnToggledListener((toggleableView, isOn) -> {
            if (isOn) {
                Toast.makeText(getActivity(), "Please Enable Notification Access", Toast.LENGTH_LONG).show();
                Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(i);
                myswitch.setContentDescription(getResources().getString(R.string.on));
                myswitch.setLabelOn("ON");
                preference.saveBooleanData("KEY_AUTO_RESPONDER", true);
            } else {
                myswitch.setContentDescription(getResources().getString(R.string.off));
                myswitch.setLabelOff("OFF");
                myswitch.setOn(false);
                preference.saveBooleanData("KEY_AUTO_RESPONDER", false);
            }
            if (getActivity() != null) {
                AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(getActivity(), WhatsAppAutoResponder.class);
                PendingIntent pendingIntent;
                // From Android 12 (S) a PendingIntent must state its mutability. Because request
                // code 0 and the same intent are used each time, each toggle's alarm replaces the
                // one set before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent1, PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                alarm.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 15000,
                        pendingIntent);
            }
        });

        SearchView searchView = (SearchView) item.getActionView();
        if (getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setQueryHint("Search");
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(listener);
            searchView.setOnCloseListener(listener1);
            //Main Search box Background
            View searchPlate = searchView.findViewById(searchView.getContext().getResources()
                    .getIdentifier("android:id/search_plate", null, null));
            // search_plate and search_src_text are looked up by framework id name; if either is
            // not found, that styling is skipped instead of failing.
            if (searchPlate != null) {
                searchPlate.setBackgroundColor(Color.WHITE);
                TextView searchText = searchPlate.findViewById(searchPlate.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null));
                if (searchText != null) {
                    //Search text color
                    searchText.setTextColor(Color.BLACK);
                    //Hint color
                    searchText.setHintTextColor(Color.LTGRAY);
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);

    }


    /**
     * Listens for a user click/tap/enters on the close icon or hits back button of search view
     */
    private final SearchView.OnCloseListener listener1 = () -> {
        // Closing the search resets the adapter's filter to an empty query. Returning false lets
        // SearchView's default close behaviour run.
        if (autoResponderAdapter != null) {
            autoResponderAdapter.clear();
            autoResponderAdapter.clear();
            autoResponderAdapter.filter("");
        }
        return false;
    };


    /**
     * Listens for a user click/tap/enters on the search icon of search view
     */
    private final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The trimmed query is stored and applied, and the count then shows the adapter's item
            // count after filtering.
            search = query.trim();
            if (autoResponderAdapter != null) {
                autoResponderAdapter.clear();
                autoResponderAdapter.filter(search);
                if (Objects.requireNonNull(lv_autoresponder.getAdapter()).getItemCount() >= 0) {
                    count.setText(String.valueOf(lv_autoresponder.getAdapter().getItemCount()));
                }
            }
            return false;
        }

        @Override
        //called as and when user type anything
        public boolean onQueryTextChange(String newText) {
            // An empty query also resets search and clears the adapter before filtering with "",
            // like the close listener. Every change, empty or not, refilters and updates the
            // count.
            if (newText.equals("")) {
                search = newText;
                if (autoResponderAdapter != null) {
                    autoResponderAdapter.clear();
                }
            }
            if (autoResponderAdapter != null) {
                autoResponderAdapter.filter(newText);
                if (Objects.requireNonNull(lv_autoresponder.getAdapter()).getItemCount() >= 0) {
                    count.setText(String.valueOf(lv_autoresponder.getAdapter().getItemCount()));
                }
            }
            return false;
        }
    };

    /**
     * Reloads the logged-in user's rules from the local database with filter arguments "", "All"
     * and "", and builds a new adapter each time. Any selection or filter state on the old adapter
     * is dropped.
     */
    public void getRulesList() {
        rulesList = dbDynamicForm.getAutoResponderDetails(preference.getData("LOGIN_USER_ID"), "", "All", "");
        //make a copy of rules list and give to FieldsList
        FieldsList = new ArrayList<>();
        FieldsList.addAll(rulesList);
        // A null or empty result shows the empty view with a count of 0. In that case no new
        // adapter is made, and any earlier adapter is left in place.
        if (rulesList != null && rulesList.size() > 0) {
            autoResponderAdapter = new AutoResponderRecyclerAdapter(getActivity(), this, rulesList, new ArrayList(), getFragmentManager());
            lv_autoresponder.setAdapter(autoResponderAdapter);
            autoResponderAdapter.notifyDataSetChanged();
            count.setText(String.valueOf(lv_autoresponder.getAdapter().getItemCount()));
            if (lv_autoresponder.getAdapter().getItemCount() == 0) {
                lv_autoresponder.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {
                lv_autoresponder.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            }
        } else {
            lv_autoresponder.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            count.setText("0");
        }
        // Click handling is registered again on every reload because a new adapter is usually
        // created.
        if (autoResponderAdapter != null) {
            autoResponderAdapter.setOnItemClick(new AutoResponderRecyclerAdapter.RecordClickListener() {

                @Override
                public void onMessageRowClicked(int position, LinearLayout linearLayout) {
                    //if selection mode is active, proceed to multiselection otherwise toggle the rule status
                    if (autoResponderAdapter.getSelectedItemCount() > 0) {
                        toggleSelection(position);
                        autoResponderAdapter.applyIconAnimation(position, linearLayout);
                    } else {
                        // Only "active" counts as on: an active rule becomes inactive, and any
                        // other status becomes active. The local table is updated and the list
                        // reloaded right away, before the server replies, and updateStatus writes
                        // the same value again on success.
                        HashMap<String, String> rule = rulesList.get(position);
                        if (Objects.equals(rule.get("status"), "active")) {
                            updateStatus(rule.get("id"), "inactive");
                            dbDynamicForm.updateMessageStatus("autoresponder", rule.get("id"), "autoresponder_message_status", "inactive");
                            ToastMsgCustom.ShowSuccessMsg(getActivity(), "Rule Deactivated !!!");
                        } else {
                            updateStatus(rule.get("id"), "active");
                            dbDynamicForm.updateMessageStatus("autoresponder", rule.get("id"), "autoresponder_message_status", "active");
                            ToastMsgCustom.ShowSuccessMsg(getActivity(), "Rule Activated !!!");
                        }
                        getRulesList();
                    }
                }

                @Override
                public void onIconClicked(int position, LinearLayout linearLayout) {
                    toggleSelection(position);
                    autoResponderAdapter.applyIconAnimation(position, linearLayout);
                }


                @Override
                public void onRowLongClicked(int position, LinearLayout linearLayout) {
                    // Pull-to-refresh is turned off as soon as a long press starts selection.
                    pullToRefresh.setEnabled(false);
                    toggleSelection(position);
                }
            });
        }
    }

    /**
     * Sends a RuleEngine update of rule_status for the given id. On success, the id from the
     * reply, not the argument, gets the new value in the local table, and then the list is
     * reloaded.
     */
    private void updateStatus(String id, String value) {
        String Login_url = preference.getData("LOGIN_URL");
        Map<String, Object> postData = new LinkedHashMap<>();
        postData.put("rule_status", value);
        setEntry.set_entry(Login_url, "setentry-update", id, "", "RuleEngine", postData, new ArrayList(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // On failure only messages are shown; the local table keeps the value the click
                // handler already wrote.
                AlertDialogCustom.dismissDialog(getActivity());
                Utils.ErrorHandling(getActivity(), message);
                ToastMsgCustom.ShowErrorMsg(getActivity(), "Failed to update status try again later");
            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Uses the same numeric 200 check as the fetch; an error_message inside a
                        // 200 reply is shown as a warning, and nothing is updated locally.
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(getActivity());
                                Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else {
                                AlertDialogCustom.dismissDialog(getActivity());
                                String id = jsonObject.getString("id");
                                //update status in database
                                dbDynamicForm.updateMessageStatus("autoresponder", id, "autoresponder_message_status", value);
                                //update status in textview on list
                                getRulesList();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(getActivity());
                            Utils.showAlertDialog(getActivity(), String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Delegates to the adapter, so it needs getRulesList to have built autoResponderAdapter first.
     */
    private void toggleSelection(int position) {
        autoResponderAdapter.toggleSelection(position);
    }

}
