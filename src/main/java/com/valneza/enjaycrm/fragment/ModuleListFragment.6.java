package com.valneza.enjaycrm.fragment;

import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.android.volley.Request;
import com.daimajia.swipe.util.Attributes;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists a module's records and pages through them with GetEntryList. Each successful
 * page adds to the rows already held, and the list view is rebuilt from the whole set.
 */
public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener {



    /**
     * Static, so the status filter is shared by every instance and outlives fragment recreation.
     * It starts as "Pending".
     */
    private static String WHATSAPP_STATUS = "Pending";
    @BindView(R.id.listview_modules)
    ListView listview_modules;
    @BindView(R.id.advance_search_hint)
    LinearLayout advance_search_hint;
    @BindView(R.id.fl_empty)
    FrameLayout fl_empty;
    @BindView(R.id.tv_empty)
    TextView tv_empty;
    @BindView(R.id.tv_count)
    TextView tvCount;
    ListAdapter moduleListAdapter;
    /**
     * Static and public, so it is shared across instances.
     */
    public static ArrayList<LinkedHashMap> list;
    public static MenuItem refreshProgress;
    final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    MySharedPreference myPreference;
    private GetEntryList getEntryList;
    private String record_UID, url;
    String moduleName;
    private DBDynamicForm dbDynamicForm;
    private String Sort_by = "updated_at";
    private String header, subHeader, tempSubHeader;
    private String filter_by;
    private ArrayList<String> module_search_fields;

    private ArrayList<String> select_fields;
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    /**
     * The meta "to" value, the last record number loaded so far.
     */
    private int nextOffset = 0;
    /**
     * The meta "total" value, the number of records matching the query.
     */
    private int resultCount = 0;
    int offset;
    /**
     * The meta "from" value, the 1-based number of the page's first record.
     */
    private int from_meta_data = 0;
    private LinkedHashMap<String, String> LinkedlistMeta;
    private LinkedHashMap<String, String> NewCRMData;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean loadingMore = false;
    private boolean multiField_phone = false;
    private boolean multiField_email = false;
    private boolean multiField_address = false;

    /**
     * Builds the field lists and filter for one page and sends the request. Results are handled on
     * the callback. Sort, orderBy and getAll are overridden when a search division and search text
     * are both given. For Whatsapp, orderBy carries a date-range label, not a column.
     */
    private void getDynamicList(String Sort, String query, String getAll, String search_div, String orderBy, String search_text, String display_key) {
        Utils.showHideMenuRefreshProgressBar(refreshProgress, getActivity(), true);

        fl_empty.setVisibility(View.GONE);
        // The first page blocks with a progress dialog. Later pages load behind a Snackbar so the
        // list stays usable.
        if (offset == 0) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                AlertDialogCustom.showProgressDialog(getActivity(), getString(R.string.loading_records));

            }
        } else {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.New_Record_load_On_background),
                        Snackbar.LENGTH_LONG).show();
            }
        }

        if (header == null) {
            header = "";
        }
        if (subHeader == null) {
            subHeader = "";
        }


        // The equality check runs before the empty-header check. When both are empty, subHeader
        // becomes tempSubHeader first, and then header takes that same value.
        if (header.equals(subHeader)) {
            subHeader = tempSubHeader;
        }
        if (header.equals("")) {
            header = subHeader;
        }

        boolean _default = false;

        // A text search within a division always fetches the first matches newest-first by
        // updated_at, whatever the caller passed. _default tells GetEntryList this sort was
        // forced.
        if (!search_div.isEmpty() && !search_text.isEmpty()) {
            getAll = String.valueOf(false);
            Sort = "DESC";
            orderBy = "updated_at";
            _default = true;
        }


        // Multi-value email and phone are requested only when the layout uses those fields.
        if (multiField_email) {
            AddFieldNameIfDoesnotExists("email");
        }
        if (multiField_phone) {
            AddFieldNameIfDoesnotExists("phone");
        }


        String orderDate = "";
        if (moduleName.equals("Whatsapp") && search_div.equals("")) {

            String status_query = "";

            switch (WHATSAPP_STATUS) {
                case "All":
                    break;
                case "Sent":
                case "Pending":
                    // This opens a parenthesis and ends in "and". Only the date branches that test
                    // status_query close it with ")". "All" and "Over Due" leave it empty, so no
                    // status is added.
                    status_query = "((whatsapps.status) = \"" + WHATSAPP_STATUS + "\" and ";
                    break;

                case "Over Due":
                    break;

            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calobj = Calendar.getInstance();

            // For Whatsapp, orderBy names a date range, not a column. Any label not listed here
            // leaves orderDate empty, so no date condition is sent.
            switch (orderBy) {

                case "Today":
                    String date01 = dateFormat.format(calobj.getTime());

                    // The day bounds are built in the login timezone and passed with "UTC" as the
                    // target, so the query compares against stored UTC times. 00:00:00 and
                    // 23:59:59 cover the whole local day.
                    String fromTimeDate = date01 + " 00:00:00";
                    fromTimeDate = Utility.getDateTime(getActivity(), fromTimeDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "");


                    String toTimeDate = date01 + " 23:59:59";
                    toTimeDate = Utility.getDateTime(getActivity(), toTimeDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "");


                    if (status_query.isEmpty()) {

                        orderDate = "whatsapps.sending_date between \""
                                + fromTimeDate + "\" and \"" +
                                toTimeDate + "\"";

                    } else {
                        orderDate = status_query + "whatsapps.sending_date between \""
                                + fromTimeDate + "\" and \"" +
                                toTimeDate + "\")";
                    }


                    break;
                case "Yesterday":

                    // Calendar.add rolls over month and year boundaries, so the first of a month
                    // gives the last day of the previous month.
                    calobj.add(Calendar.DATE, -1);
                    String Yesterdaydate = dateFormat.format(calobj.getTime());

                    String YesterdayfromTimeDate = Yesterdaydate + " 00:00:00";
                    YesterdayfromTimeDate = Utility.getDateTime(getActivity(), YesterdayfromTimeDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "");


                    String YesterdaytoTimeDate = Yesterdaydate + " 23:59:59";
                    YesterdaytoTimeDate = Utility.getDateTime(getActivity(), YesterdaytoTimeDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "");

                    if (status_query.isEmpty()) {


                        orderDate = "whatsapps.sending_date between \""
                                + YesterdayfromTimeDate + "\" and \"" +
                                YesterdaytoTimeDate + "\"";

                    } else {
                        orderDate = status_query + "whatsapps.sending_date between \""
                                + YesterdayfromTimeDate + "\" and \"" +
                                YesterdaytoTimeDate + "\")";
                    }


                    break;
                case "Over Due":
                    DateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd");
                    String overDueDate = "";
                    try {

                        Date dateInString = new Date();
                        String str = dateformate.format(dateInString);

                        dateformate.parse(str);

                        overDueDate = Utility.getDate(getActivity(), str, "yyyy-MM-dd", "yyyy-MM-dd", "");

                        myPreference.saveData("SORT_BY" + moduleName, Sort_by);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This condition uses single quotes and ignores status_query. It matches
                    // anything not Sent whose sending date is before today's date, as formatted by
                    // Utility.getDate.
                    orderDate = "whatsapps.status != 'Sent' and whatsapps.sending_date < '" + overDueDate + "'";
                    break;

                case "Select Date":

                    // Both bounds read WHATSAPP_CUSTOM_START, so the range covers that single
                    // stored day.
                    String SelectfromTimeDate = myPreference.getData("WHATSAPP_CUSTOM_START") + " 00:00:00";
                    SelectfromTimeDate = Utility.getDateTime(getActivity(), SelectfromTimeDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "");


                    String SelecttoTimeDate = myPreference.getData("WHATSAPP_CUSTOM_START") + " 23:59:59";
                    SelecttoTimeDate = Utility.getDateTime(getActivity(), SelecttoTimeDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "");


                    if (status_query.isEmpty()) {
                        orderDate = "whatsapps.sending_date between \""
                                + SelectfromTimeDate + "\" and \"" +
                                SelecttoTimeDate + "\"";
                    } else {
                        orderDate = status_query + "whatsapps.sending_date between \""
                                + SelectfromTimeDate + "\" and \"" +
                                SelecttoTimeDate + "\")";
                    }
                    break;

                default:
                    break;
            }
        }


        if (moduleName.equals("Whatsapp")) {
            // The Whatsapp sort always ends up on sending_date, so that column must be selected.
            select_fields.add("sending_date");
        } else {
            select_fields.add(orderBy);
        }


            // team_set_id is only requested together with team_id.
            if(select_fields.contains("team_set_id")){
            select_fields.add("team_id");
        }

        //Declare Relationship.
        linkedHashMapRelationship = new ArrayList<>();
        //Declare Meta List Data
        LinkedlistMeta = new LinkedHashMap<>();
        //Declare Links
        ArrayLinkedlistLinks = new ArrayList<>();
        //Save Header, SubHeader And Sort

        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            // Stored before the column mapping below, so card view receives the field name as
            // chosen, not "_name" or "_json".
            headerSubHeaderField.put("SORT_BY", orderBy);
        }
        myPreference.saveBooleanData("isSaved", false);
        // subHeader is always requested so the adapter can show it.
        select_fields.add(subHeader);


        if (multiField_email) {
            select_fields.add("email");
        }

        if (multiField_phone) {
            select_fields.add("phone");
        }


        select_fields = Utils.EmailOrPhoneReplace(select_fields);
        module_search_fields = Utils.EmailOrPhoneReplace(module_search_fields);


        // Email and phone fields are stripped for CheckList and Whatsapp. This runs after
        // EmailOrPhoneReplace so that replaced names such as email_json are removed too.
        if (moduleName.equals("CheckList") || moduleName.equals("Whatsapp")) {
            try {

                Iterator<String> iter = select_fields.iterator();

                while (iter.hasNext()) {
                    String key = String.valueOf(iter.next());
                    if (key.equals("email") ||
                            key.equals("email_json")||
                            key.equals("email_primary")
                            || key.equals("phone")
                            || key.equals("phone_json")||
                            key.equals("phone_primary")) {
                        iter.remove();
                    }
                }
            } catch (Exception e) {
                //Handle Exception
                e.printStackTrace();
            }
        }


        select_fields = RemovePhoneEmailField(select_fields);
        module_search_fields = RemovePhoneEmailField(module_search_fields);


        // The sort column is mapped to the column the list actually returns. A relate or
        // text-relationship field "x" sorts on "x_name", multi-phone sorts on phone_json and
        // multi-email on email_json. String.valueOf turns a missing type into "null", which is why
        // that string is excluded.
        if (orderBy != null && !orderBy.isEmpty()) {
            String layout_type = "";
            String layout_name = orderBy;
            HashMap<String, Object> data = dbDynamicForm.getLayoutFieldType(moduleName, layout_name, "name");
            if (data.size() > 0) {
                layout_type = String.valueOf(data.get("type"));
            }
            if (!layout_type.equals("null") && !layout_type.isEmpty()) {
                if (layout_type.equals("text-relationship") || layout_type.equals("relate")) {
                    orderBy += "_name";
                } else {
                    if (!orderBy.equals("null")) {
                        if (layout_type.equals("multi-phone")) {
                            orderBy = "phone_json";
                        } else if (layout_type.equals("multi-email")) {
                            orderBy = "email_json";
                        }

                    }
                }
            }
        }
        if (orderBy == null) {
            orderBy = "";
        }
        // Tags are requested only when the module's list layout has a tag field.
        if(dbDynamicForm.getLayoutListFieldExists(moduleName,"tag")){
            select_fields.add("tag");
        }

        //Display Data According Request
        if (moduleName.equals("Whatsapp")) {
            // For Whatsapp, the range label is kept in filter_by and the real sort column becomes
            // sending_date. The range itself already travels in orderDate.
            filter_by = orderBy;
            orderBy = "sending_date";
        }
        getEntryList.get_entry_list(record_UID, url, moduleName, query, Sort, orderBy, orderDate, search_text, offset, module_search_fields, select_fields, Constant.MAX_RESULT, Boolean.parseBoolean(getAll), _default, Request.Priority.HIGH, new ArrayList<>(), display_key, new GetEntryList.VolleyResponseListener() {

            @Override
            public void onError(String message) {
                // The callback can arrive after the fragment is detached, so nothing is touched
                // without an activity.
                if (getActivity() != null) {

                    tvCount.setVisibility(View.GONE);
                    Utils.showHideMenuRefreshProgressBar(refreshProgress, getActivity(), false);

                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }
                    // Normalised so the equals checks below cannot throw on a null message.
                    if (message == null) {
                        message = "";
                    }

                    // The progress dialog from the first-page load is dismissed before the error
                    // is shown.
                    AlertDialogCustom.dismissDialog(getContext());

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ShowCaseView();
                    }

                    if (getActivity() != null && !getActivity().isDestroyed()) {

                        if (myPreference.getData("VIEW_TYPE").equals("card") && !moduleName.equals("Call") && !moduleName.equals("Message"))
                            advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                    }

                    fl_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(FromHtml.getText(message));


                        // Only the exact no-internet string gets the offline icon. Any other
                        // message is shown with the warning icon.
                        if (getActivity() != null && message.equals(getString(R.string.no_internet_desc))) {
                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);

                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.no_internet_desc), Snackbar.LENGTH_LONG).show();
                            }
                        } else {

                            fl_empty.setVisibility(View.VISIBLE);
                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                            listview_modules.setEmptyView(fl_empty);
                        }

                    // The auth-failed message is passed on for the authentication handling.
                    if (message.equals(getActivity().getResources().getString(R.string.auth_failed))) {
                        Utils.ErrorHandle_Authenticated(message, getContext());
                    }
                }
            }

            @Override
            public void onResponse(String response) {

                Utils.showHideMenuRefreshProgressBar(refreshProgress, getActivity(), false);

                // A null body, the literal text "null" and an empty body are all treated as an
                // empty response.
                if (response != null && !response.trim().equals("null") && !response.isEmpty()) {

                    // A body starting with "Database failure" is not JSON and is reported as the
                    // server being down.
                    if (response.trim().startsWith("Database failure")) {
                        AlertDialogCustom.dismissDialog(getContext());
                        Utils.showAlertDialog(getActivity(), "Error 401", getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                    } else {
                        try {

                            JSONObject response_load = new JSONObject(response);
                            AlertDialogCustom.dismissDialog(getContext());


                            // JSONObject.get returns an Integer for a numeric status, so only a
                            // numeric 200 matches. A string "200" or any other status skips both
                            // branches and leaves the list unchanged.
                            if (response_load.get("status").equals(200)) {

                                if (response_load.has("error_message")) {

                                    tvCount.setVisibility(View.GONE);

                                    if (moduleListAdapter != null) {
                                        moduleListAdapter.clear();
                                    }

                                    fl_empty.setVisibility(View.VISIBLE);

                                    if (myPreference.getData("VIEW_TYPE").equals("card")
                                            && !moduleName.equals("Call")
                                            && !moduleName.equals("Message") && getActivity() != null)
                                        advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));

                                    listview_modules.setEmptyView(fl_empty);
                                    // Server messages are matched against the localised string
                                    // resources. A message that matches neither is shown as
                                    // received.
                                    if (getActivity() != null && response_load.getString("error_message").equals(getActivity().getResources().getString(R.string.Mobile_listview_is_not_set))) {
                                        tv_empty.setText(R.string.no_layout_kept);
                                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                    } else if (getActivity() != null && response_load.getString("error_message").equals(getActivity().getResources().getString(R.string.No_data_found))) {
                                        tv_empty.setText(getResources().getString(R.string.no_result));
                                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                    } else {
                                        tv_empty.setText(response_load.getString("error_message"));
                                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                    }


                                    // An error message resets the count display to zero of zero.
                                    displayCount1(0, 0);
                                    if (moduleListAdapter != null) {
                                        moduleListAdapter.notifyDataSetChanged();
                                    }

                                } else {

                                    tvCount.setVisibility(View.VISIBLE);



                                    JSONArray response_data = response_load.optJSONArray("data");
                                    // Starts as an empty array so the length check further on
                                    // still works when "relationship_list" is absent.
                                    JSONArray response_relationship = new JSONArray();

                                    if (response_load.has("relationship_list")) {
                                        response_relationship = response_load.optJSONArray("relationship_list");
                                    }
                                    int totalRecords = 0;
                                    if (response_data != null) {
                                        totalRecords = response_data.length();
                                    }


                                    if (totalRecords > 0) {

                                        if (moduleListAdapter != null) {
                                            // The selection from the previous adapter is carried
                                            // into the new one, so checked rows survive a page
                                            // load.
                                            selectedItems = new SparseBooleanArray();
                                            selectedItems = moduleListAdapter.getSelectedItemsArray();
                                        }

                                        int transform = 0;

                                        // Rows are appended to linkedHashMapsData, not replaced,
                                        // so each page adds to the earlier ones.
                                        for (int index = 0; index < totalRecords; index++) {

                                            JSONObject data = response_data.getJSONObject(index);
                                            Iterator<String> iter = data.keys();

                                            NewCRMData = new LinkedHashMap<>();

                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                // getString stringifies every value. Numbers arrive
                                                // as their text form and JSON null as "null".
                                                NewCRMData.put(key, data.getString(key));
                                            }
                                            linkedHashMapsData.add(NewCRMData);
                                        }

                                        if (response_relationship.length() > 0) {

                                            int length = response_relationship.length();


                                            if (length > 0) {

                                                for (int i = 0; i < length; i++) {

                                                    JSONArray linkList = response_relationship.getJSONObject(i).getJSONArray("link_list");

                                                    int linkListLength = linkList.length();


                                                    for (int j = 0; j < linkListLength; j++) {

                                                        JSONObject dataRelationship = linkList.getJSONObject(j);
                                                        LinkedHashMap modulePair = new LinkedHashMap<String, String>();
                                                        modulePair.put("module_name", dataRelationship.getString("name"));
                                                        modulePair.put("table_name", dataRelationship.has("table_name") ? dataRelationship.getString("table_name") : "");
                                                        modulePair.put("records", Utils.GetListRecordsDataOnMap(dataRelationship.getJSONArray("records")));


                                                        // Relationship links are shared out across records.
                                                        // While there are fewer relationship lists than
                                                        // records, each link starts a new list. After that,
                                                        // links are added in turn, and transform wraps back
                                                        // to 0 at size. Example with 3 records and 5 links:
                                                        // links 1 to 3 create lists 0, 1 and 2, link 4 goes
                                                        // into list 0 and link 5 into list 1.
                                                        int size = linkedHashMapsData.size();
                                                        if (!(linkedHashMapRelationship.size() < size)) {
                                                            if (transform < size) {
                                                                ArrayList<LinkedHashMap> list = linkedHashMapRelationship.get(transform);
                                                                list.add(modulePair);
                                                                linkedHashMapRelationship.set(transform, list);
                                                            } else {
                                                                transform = 0;
                                                                ArrayList<LinkedHashMap> list = linkedHashMapRelationship.get(transform);
                                                                list.add(modulePair);
                                                                linkedHashMapRelationship.set(transform, list);
                                                            }
                                                            transform++;
                                                        } else {
                                                            ArrayList<LinkedHashMap> list = new ArrayList<LinkedHashMap>();
                                                            list.add(modulePair);
                                                            linkedHashMapRelationship.add(list);

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // getJSONObject throws if "meta" is absent. That ends up
                                        // in the JSONException handler and shows the generic
                                        // error.
                                        JSONObject MetaData = response_load.getJSONObject("meta");
                                        Iterator<String> iter = MetaData.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            LinkedlistMeta.put(key, MetaData.getString(key));

                                            // Each counter is set only when its own key comes up.
                                            // If the meta value is JSON null, the counter is reset
                                            // to 0 on every key of the loop.
                                            if (!MetaData.isNull("current_page")) {
                                                if (key.equals("current_page")) {
                                                    offset = Integer.parseInt(MetaData.getString(key));

                                                }
                                            } else {
                                                offset = 0;
                                            }

                                            if (!MetaData.isNull("from")) {
                                                if (key.equals("from")) {
                                                    from_meta_data = Integer.parseInt(MetaData.getString(key));

                                                }
                                            } else {
                                                from_meta_data = 0;
                                            }

                                            if (!MetaData.isNull("to")) {
                                                if (key.equals("to")) {
                                                    nextOffset = Integer.parseInt(MetaData.getString(key));

                                                }
                                            } else {
                                                nextOffset = 0;
                                            }

                                            if (!MetaData.isNull("total")) {
                                                if (key.equals("total")) {
                                                    resultCount = Integer.parseInt(MetaData.getString(key));

                                                }
                                            } else {
                                                resultCount = 0;
                                            }

                                        }
                                        if (resultCount > 0) {
                                            if (getActivity() != null && !getActivity().isDestroyed()) {

                                                // The count loaded is to - from + 1. For example,
                                                // from 21 and to 40 gives 20 records.
                                                Snackbar.make(getActivity().findViewById(android.R.id.content), (nextOffset - from_meta_data + 1) + " " + getString(R.string.New_record_Loaded_recently),
                                                        Snackbar.LENGTH_LONG).show();
                                            }
                                        } else if (resultCount == nextOffset) {
                                            if (resultCount != 0)
                                                if (getActivity() != null && !getActivity().isDestroyed()) {

                                                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                                }
                                        } else {
                                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Unable_fetch_New_Record), Snackbar.LENGTH_LONG).show();
                                            }
                                        }

                                        // Meta for each page is appended, one entry per loaded
                                        // page.
                                        ArrayLinkedlistLinks.add(LinkedlistMeta);

                                        displayCount1(nextOffset, resultCount);

                                        if (myPreference.getData("VIEW_TYPE").equals("card") && !moduleName.equals("Call") && !moduleName.equals("Message"))
                                            advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(), 0.8f));
                                        else if (getActivity() != null)
                                            advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));

                                        // The adapter reads header, subHeader and module name from
                                        // this map. getAll is always sent as "0" here.
                                        headerSubHeaderField.put("header", header);
                                        headerSubHeaderField.put("subHeader", subHeader);
                                        headerSubHeaderField.put("module_name", moduleName);
                                        headerSubHeaderField.put("getAll", "0");
                                        AlertDialogCustom.dismissDialog(getContext());

                                        // A new adapter over all accumulated rows is built only
                                        // when an adapter already exists. Otherwise the view keeps
                                        // whatever it had.
                                        if (moduleListAdapter != null) {

                                            moduleListAdapter = new ListAdapter(getActivity()
                                                    , moduleName, ""
                                                    , linkedHashMapsData
                                                    , linkedHashMapRelationship
                                                    , headerSubHeaderField
                                                    , "DASHBOARD_LIST"
                                                    , ""
                                                    , "", "", "", ""
                                                    , multiField_address
                                                    , multiField_email, multiField_phone
                                                    , "", position -> displayCount1(nextOffset - position, resultCount), selectedItems);

                                            listview_modules.setAdapter(moduleListAdapter);
                                            moduleListAdapter.notifyDataSetChanged();
                                            moduleListAdapter.setMode(Attributes.Mode.Single);
                                        }

                                        // "from" is 1-based, so this scrolls to the first row of
                                        // the page just loaded. For example, from 21 selects index
                                        // 20.
                                        listview_modules.setSelection(from_meta_data - 1);

                                    } else {

                                        if (getActivity() != null && !getActivity().isDestroyed()) {
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                        }

                                        tvCount.setVisibility(View.GONE);
                                        fl_empty.setVisibility(View.VISIBLE);
                                        tv_empty.setText(getResources().getString(R.string.no_result));
                                        tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);


                                        if (myPreference.getData("VIEW_TYPE").equals("card")
                                                && !moduleName.equals("Call")
                                                && !moduleName.equals("Message"))
                                            advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));


                                    }
                                }

                            }

                        } catch (JSONException e) {
                            // Malformed JSON closes the progress dialog and shows the generic
                            // catch error.
                            AlertDialogCustom.dismissDialog(getContext());
                            Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            e.printStackTrace();
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                ShowCaseView();
                            }
                        }
                    }
                } else {
                    AlertDialogCustom.dismissDialog(getContext());
                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
                // ShowCaseView runs after every response as long as the activity is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ShowCaseView();
                }


                // The load-more guard is cleared at the end of every response, whatever branch
                // ran.
                loadingMore = false;

            }
        });

        if (getActivity() != null) {
            // Keeps the soft keyboard hidden while the list loads.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


    }


}
