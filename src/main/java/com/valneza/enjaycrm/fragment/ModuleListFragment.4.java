package com.valneza.enjaycrm.fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.valneza.enjaycrm.webservices.SaveSearchListAPI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment lists one module's records and offers filter and sort popups. The filter chosen
 * there decides the search, owner, favourites, saved-search id and advanced-search arguments
 * passed to setFilter.
 */
public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener {
    ListAdapter moduleListAdapter;
    private boolean loadingMore = false;
    private boolean Favorites = false;
    MySharedPreference myPreference;
    String moduleName;
    /**
     * This list is static, so every instance of the fragment shares it.
     */
    public static ArrayList<LinkedHashMap> list;

    private String record_UID;
    private List<String> sortArrayList;
    private GetEntryList getEntryList;
    ActionMode actionMode;
    String main_filter;
    int offset;
    private ArrayList<String> select_fields;

    private String url;
    private String userId;
    private String ASC_DESC;
    private HashMap<String, String> hashMapSort;
    private String filter_by;
    @BindView(R.id.linear_filter)
    LinearLayout linear_filter;
    @BindView(R.id.vs_sort_order)
    ViewSwitcher vs_sort_order;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_sort_by)
    TextView tv_sort_by;
    @BindView(R.id.tv_filter)
    TextView tv_filter;
    final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    /**
     * An empty string means no advanced search.
     */
    String advanceSearchBase64 = "";
    /**
     * By default the list is sorted by updated_at, newest first.
     */
    private String Order_by = "DESC";
    private String Sort_by = "updated_at";
    private String search = "";
    private String Selected_save_search_id = "";
    private String ss_name = "";
    /**
     * When this is false, getSavedSearchList only stores the list and never re-applies the filter.
     */
    private boolean isSavedSearchFound = false;

    final void CheckSavedFiltersAndApply(String Message){

        // A missing or empty filter is treated as My Records before the switch, so the switch
        // never sees an empty value.
        if(main_filter == null || main_filter.isEmpty()) {
            search = "";
            record_UID = userId;
            Favorites = false;
            advanceSearchBase64 = "";
            main_filter = "My Records";
        }

        // The cases match these exact English strings, not the localised resource texts used in
        // the popup.
        switch (main_filter) {
            case "All Records":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = false;
                advanceSearchBase64 = "";
                break;
            case "My Records":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = userId;
                Favorites = false;
                advanceSearchBase64 = "";
                break;
            case "My Favorites":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = true;
                advanceSearchBase64 = "";
                break;

            case "Advance Search":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = userId;
                Favorites = false;
                // The advanced-search payload is read per module, for example the key "Advance
                // Search" + "Leads" gives "Advance SearchLeads".
                advanceSearchBase64 = myPreference.getData(main_filter + moduleName);
                break;

            default:
                // A value with no "/" is not a saved-search entry while isSavedSearchFound is
                // false, so it falls back to My Records and that fallback is saved for the module.
                if(!isSavedSearchFound && !main_filter.contains("/")) {
                    search = "";
                    Selected_save_search_id = "";
                    ss_name = "";
                    record_UID = userId;
                    Favorites = false;
                    advanceSearchBase64 = "";
                    main_filter = "My Records";
                    myPreference.saveData("MAIN_FILTER" + moduleName, main_filter);
                }else {

                    // The name part replaces main_filter before either branch runs. The error
                    // dialog below then shows this name until the user confirms.
                    main_filter = SplitSaveSearchNameORId("SavedSearchName ");

                    if(Message.equals(getString(R.string.saved_search_api_error))) {


                        AlertDialogCustom.showErrorDialog(
                                getActivity(),
                                "",
                                Message,
                                false,
                                new AlertDialogCustom.VolleyResponseListener1Btn() {
                                    @Override
                                    public void positiveClickListener() {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                        search = "";
                                        record_UID = userId;
                                        Favorites = false;
                                        advanceSearchBase64 = "";
                                        Selected_save_search_id = "";
                                        ss_name = "";
                                        main_filter = "My Records";
                                        tv_filter.setText(FromHtml.getText(main_filter));
                                        myPreference.saveData("MAIN_FILTER" + moduleName, main_filter);
                                        tv_sort_by.setVisibility(View.VISIBLE);
                                        vs_sort_order.setVisibility(View.VISIBLE);
                                        linear_filter.setVisibility(View.VISIBLE);
                                        setFilter(
                                                Order_by,
                                                search,
                                                Favorites,
                                                ss_name,
                                                Sort_by,
                                                Selected_save_search_id,
                                                advanceSearchBase64);
                                    }
                                }
                        );
                    }else{

                        // GetSaveSearchNameFromId returns "" when no entry in the freshly loaded
                        // list has this id. That is taken to mean the saved search was deleted.
                        String Name = GetSaveSearchNameFromId(SplitSaveSearchNameORId("SavedSearchID "));

                        if (Name != null && !Name.isEmpty()) {
                            search = "";
                            record_UID = "";
                            Favorites = false;
                            advanceSearchBase64 = "";
                            // record_UID is cleared so the saved search's own criteria decide
                            // which records are listed, not the current user.
                            Selected_save_search_id = SplitSaveSearchNameORId("SavedSearchID ");
                            main_filter = Name;
                            ss_name = Name;
                        }else {

                            AlertDialogCustom.showErrorDialog(
                                    getActivity(),
                                    "",
                                    getString(R.string.saved_search_deleted),
                                    false,
                                    new AlertDialogCustom.VolleyResponseListener1Btn() {
                                        @Override
                                        public void positiveClickListener() {
                                            AlertDialogCustom.dismissDialog(getActivity());
                                            search = "";
                                            record_UID = userId;
                                            Favorites = false;
                                            Selected_save_search_id = "";
                                            ss_name = "";
                                            advanceSearchBase64 = "";
                                            main_filter = "My Records";
                                            tv_filter.setText(FromHtml.getText(main_filter));
                                            myPreference.saveData(
                                                    "MAIN_FILTER" + moduleName, main_filter);
                                            tv_sort_by.setVisibility(View.VISIBLE);
                                            vs_sort_order.setVisibility(View.VISIBLE);
                                            linear_filter.setVisibility(View.VISIBLE);
                                            setFilter(
                                                    Order_by,
                                                    search,
                                                    Favorites,
                                                    ss_name,
                                                    Sort_by,
                                                    Selected_save_search_id,
                                                    advanceSearchBase64);

                                        }
                                    }
                            );
                        }

                    }
                }
                break;
        }
        // The label is updated for every branch, including before the user answers any dialog.
        tv_filter.setText(FromHtml.getText(main_filter));

        // setFilter runs here only when Message is empty. With an error message the request is
        // left to the dialog's button handler, so the list is not loaded twice.
        if (Message.equals("") || Message.isEmpty()) {
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
        }

    }

    private void getSavedSearchList() {

        // The list is replaced on each call, so a failed request leaves it empty rather than
        // holding stale entries.
        SaveSearchList = new ArrayList<>();

        // The same isSavedSearchFound check gates the progress dialog, its dismissal and the
        // re-apply in every callback, so each one is shown and closed in pairs.
        if(isSavedSearchFound && getActivity() != null){
            AlertDialogCustom.showProgressDialog(getActivity(),getString(R.string.loading_saved_search));
        }

        SaveSearchListAPI.getInstance(getActivity()).get_saveSearch_list(url,moduleName,new SaveSearchListAPI.VolleyResponseListener()
        {

            @Override
            public void onError(String message) {
                // A failed request re-applies the filter with the error text, which shows the
                // fallback dialog.
                if(isSavedSearchFound && getActivity() != null) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    CheckSavedFiltersAndApply(getString(R.string.saved_search_api_error));
                }
            }

            @Override
            public void onResponse(String response) {
                // The cache is deleted on every response, before parsing.
                Background.deleteCache(getActivity());// delete cache


                try {
                if (response != null) {
                        if(!response.isEmpty()) {
                            JSONObject jsonRootObject = new JSONObject(response);
                            // The status is compared with the Integer 200 that JSONObject returns
                            // for a numeric value. A status sent as the string "200" does not
                            // match.
                            if (jsonRootObject.get("status").equals(200)) {
                                //checking if the data is there or an error
                                if (!jsonRootObject.has("error_message")) {


                                    JSONArray jsonArray = jsonRootObject.getJSONArray("saved_search_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        // Every key is copied and getString turns each value into
                                        // text, so ids and names are compared as strings later.
                                        Iterator<String> iter = obj.keys();

                                        HashMap<String, String> map = new HashMap<>();

                                        while (iter.hasNext()) {
                                            String j = iter.next();

                                            map.put(j, obj.getString(j));

                                        }
                                        SaveSearchList.add(map);
                                    }

                                    // The filter is re-applied only after the whole list is built,
                                    // so the id lookup sees every saved search.
                                    if(isSavedSearchFound && getActivity() != null) {
                                        AlertDialogCustom.dismissDialog(getActivity());

                                        CheckSavedFiltersAndApply("");
                                    }

                                }
                            }
                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Log.e("ERROR", "" + e.getMessage());
                    // A response that cannot be parsed takes the same path as a failed request:
                    // the error dialog, then a fall back to My Records.
                    if(isSavedSearchFound && getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
                    }
                }
            }
        });

    }

    /**
     * This returns "name( user_name )" for a matching id, for example "Hot( admin )", or the bare
     * name when there is no user_name. It returns "" when no id matches and the saved-search error
     * text when the list is null or empty.
     */
    private String GetSaveSearchNameFromId(String id) {
        if (SaveSearchList != null && SaveSearchList.size() > 0) {
            for (HashMap<String, String> map : SaveSearchList) {

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getKey().equals("id")) {
                        // Only the incoming id is trimmed, so a stored id with surrounding spaces
                        // never matches.
                        if (id.trim().equals(entry.getValue())) {
                            String Name = "", user_name = "";
                            if (map.containsKey("name")) {
                                Name = map.get("name");
                            }
                            if (map.containsKey("user_name")) {
                                user_name = map.get("user_name");
                            }
                            if (user_name != null && !user_name.isEmpty()) {
                                Name = Name + "( " + user_name + " )";
                            }
                            return Name;
                        }
                    }
                }
            }
            return "";
        }

        return getString(R.string.saved_search_api_error);
    }
    /**
     * The count is shown as "from/total", for example 20/135.
     */
    void displayCount1(int From_count, int Total_record) {

        tvCount.setText(From_count + "/" + Total_record);


    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Only tv_filter and tv_sort_by open a popup. Any other view does nothing.
     */
    private void showPopup(final TextView view) {


        switch (view.getId()) {

            case R.id.tv_filter:
                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.sort_with_search_view, null);

                    // The popup is half the screen width plus 200 px, for example 1080 gives 740.
                    int width = Utils.getScreenWidth(getActivity());
                    width = width / 2;
                    width = width + 200;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width), LinearLayout.LayoutParams.WRAP_CONTENT);

                    SearchView editTextSearchView = popupView.findViewById(R.id.edit_search);
                    editTextSearchView.setLayoutParams(params);

                    // This keeps the search field from taking focus when the popup opens.
                    editTextSearchView.setFocusable(false);
                    editTextSearchView.clearFocus();
                    editTextSearchView.setIconifiedByDefault(false);

                    ListView dataList = popupView.findViewById(R.id.sorting_list_view);
                    dataList.setLayoutParams(params);

                    final List<String> filterArrayList = new ArrayList<>();

                    // The three fixed entries must stay first, with saved searches after them in
                    // SaveSearchList order, because the click handler subtracts that fixed count
                    // to find a saved-search index.
                    filterArrayList.add(getResources().getString(R.string.all_records));
                    filterArrayList.add(getResources().getString(R.string.my_records));
                    filterArrayList.add(getResources().getString(R.string.my_favorites));

                    // The search box is made visible only when saved searches exist to filter.
                    if(SaveSearchList != null && SaveSearchList.size() > 0) {

                        editTextSearchView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < SaveSearchList.size(); i++) {

                            HashMap<String,String> hashMap = SaveSearchList.get(i);
                            String user_name = "";
                            if (hashMap.containsKey("user_name")) {
                                user_name = hashMap.get("user_name");
                            }
                            String user_name_txt = hashMap.get("name");

                            if (user_name != null && !user_name.isEmpty()) {
                                // Popup labels are built as "name(user)" with no spaces, while
                                // GetSaveSearchNameFromId builds "name( user )".
                                user_name_txt = user_name_txt + "(" + user_name + ")";
                            }

                            filterArrayList.add(user_name_txt);
                        }
                    }

                    // The adapter is backed by this copy. Filtering clears and refills temp only,
                    // so filterArrayList always keeps the full set to search again.
                    final List<String> temp = new ArrayList<>(filterArrayList);


                    final ArrayAdapter<String> adapterList = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, temp) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            // The single-argument setTextSize uses scaled pixels, so this is 14sp.
                            tv.setTextSize(14);
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position) {

                            return true;
                        }
                    };
                    dataList.setAdapter(adapterList);

                    editTextSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(String query) {

                            try {
                                temp.clear();
                                for (String val : filterArrayList) {
                                    // The match is a case-insensitive substring test.
                                    if (val.toLowerCase().contains(query.toLowerCase())) {
                                        temp.add(val);


                                    }
                                }
                                adapterList.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }
                    });

                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The popup must be focusable and allow the input method so the search field
                    // can take typing.
                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    popupWindow.setElevation(20);

                    dataList.setOnItemClickListener((parent, view1, position, id) -> {
                        if (actionMode != null) {
                            actionMode.finish();
                            ShowHideToolbar(true);
                        }
                        // number of fixed entries listed ahead of the saved searches
                        int count = 0;
                        if (filterArrayList.contains(getResources().getString(R.string.all_records))) {
                            count++;
                        }
                        if (filterArrayList.contains(getResources().getString(R.string.my_records))) {
                            count++;
                        }
                        if (filterArrayList.contains(getResources().getString(R.string.my_favorites))) {
                            count++;
                        }
                        int index = -1;

                        if(!adapterList.getItem(position).equals(getResources().getString(R.string.all_records)) &&
                        !adapterList.getItem(position).equals(getResources().getString(R.string.my_records)) && !adapterList.getItem(position).equals(getResources().getString(R.string.my_favorites))) {
                            for (int i = 0; i < filterArrayList.size(); i++) {
                                if (adapterList.getItem(position).equals(filterArrayList.get(i))) {

                                    // This turns the list position into an index into
                                    // SaveSearchList. For example, with [All, My, Favorites, A,
                                    // B], picking B gives 4 - 3 = 1. The three fixed entries keep
                                    // index -1, and the first label that matches wins.
                                    index = i - count;
                                    break;
                                }
                            }
                        }

                        // Paging restarts at 0, and cancelRequest is called before the new filter
                        // is applied.
                        offset = 0;
                        // getEntryList must already be set when an item is clicked here.
                        getEntryList.cancelRequest(getActivity());
                        view.setText(FromHtml.getText(String.valueOf(adapterList.getItem(position))));
                        ClearADSearchAndApplyFilter(adapterList.getItem(position),index);

                        popupWindow.dismiss();
                    });

                    popupWindow.setOnDismissListener(() -> {
                        popupWindow.dismiss();
                    });

                    // The popup is always anchored under tv_filter, whichever view was passed in.
                    popupWindow.showAsDropDown(tv_filter);
                }
                break;
            case R.id.tv_sort_by:
                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.sort_with_search_view, null);

                    int width = Utils.getScreenWidth(getActivity());

                    // This gives half the screen width minus 10 px, for example 1080 gives 530.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width / 2) - 10, LinearLayout.LayoutParams.WRAP_CONTENT);

                    SearchView editTextSearchView = popupView.findViewById(R.id.edit_search);
                    editTextSearchView.setLayoutParams(params);

                    editTextSearchView.setFocusable(false);
                    editTextSearchView.clearFocus();
                    editTextSearchView.setVisibility(View.VISIBLE);
                    editTextSearchView.setIconifiedByDefault(false);

                    ListView dataList = popupView.findViewById(R.id.sorting_list_view);
                    dataList.setLayoutParams(params);
                    // For Whatsapp the sort list is replaced by four fixed date buckets and the
                    // search box is hidden. This only happens when sortArrayList is already
                    // non-null.
                    if (moduleName.equals("Whatsapp") && sortArrayList!=null) {
                        editTextSearchView.setVisibility(View.GONE);
                        sortArrayList = new ArrayList<>();
                        sortArrayList.add("Today");
                        sortArrayList.add("Yesterday");
                        sortArrayList.add("Over Due");
                        sortArrayList.add("Select Date");
                    }
                    final List<String> temp = new ArrayList<>(sortArrayList);

                    final ArrayAdapter<String> adapterList = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, temp) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextSize(14);
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return true;
                        }
                    };
                    dataList.setAdapter(adapterList);

                    editTextSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(String query) {

                            try {
                                temp.clear();
                                for (String val : sortArrayList) {
                                    if (val.toLowerCase().contains(query.toLowerCase())) {
                                        temp.add(val);


                                    }
                                }
                                adapterList.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }
                    });

                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    popupWindow.setElevation(20);

                    dataList.setOnItemClickListener((parent, view1, position, id) -> {
                        if (actionMode != null) {
                            actionMode.finish();
                            ShowHideToolbar(true);
                        }
                        if (moduleName.equals("Whatsapp")) {
                            // Java checks the named cases before default, so only "Select Date"
                            // (or any other label) reaches SetSortingForWhatsappModule.
                            switch ((String)adapterList.getItem(position)){
                                default:
                                    filter_by = (String) adapterList.getItem(position);
                                    SetSortingForWhatsappModule((String) adapterList.getItem(position),view);
                                    break;
                                case "Over Due":
                                    filter_by = (String) adapterList.getItem(position);
                                    Sort_by = filter_by;
                                    view.setText(FromHtml.getText("BY: " + filter_by));
                                    myPreference.saveData("SORT_BY" + moduleName, Sort_by);
                                    // The Whatsapp branches send "" as the advanced-search
                                    // argument, so a stored advanced search is not applied with
                                    // these sorts.
                                    setFilter(
                                            Order_by,
                                            search,
                                            Favorites,
                                            ss_name,
                                            Sort_by,
                                            Selected_save_search_id,
                                            "");
                                    break;
                                // For these date buckets Sort_by holds the label itself, not a
                                // field name, and the label is saved under "SORT_BY" + moduleName.
                                case "Today":
                                case "Yesterday":
                                    filter_by = (String) adapterList.getItem(position);
                                    CheckSortISDueDateOrNotOnWhatsappList((String) adapterList.getItem(position));
                                    view.setText(FromHtml.getText("BY: " + adapterList.getItem(position)));
                                    Order_by = ASC_DESC;
                                    Sort_by = filter_by;
                                    myPreference.saveData("SORT_BY" + moduleName, (String) adapterList.getItem(position));
                                    if (moduleListAdapter != null) {
                                        moduleListAdapter.clear();
                                    }
                                    offset = 0;
                                    setFilter(
                                            Order_by,
                                            search,
                                            Favorites,
                                            ss_name,
                                            Sort_by,
                                            Selected_save_search_id,
                                            "");
                                    break;
                        }
                        }
                        else {
                            // Other modules map the shown label to a field through hashMapSort.
                            // The label is saved under "SORT_BY" + moduleName and the field under
                            // "FILTER" + moduleName.
                            filter_by = hashMapSort.get(adapterList.getItem(position));
                            view.setText(FromHtml.getText("BY: " + adapterList.getItem(position)));
                            myPreference.saveData("SORT_BY" + moduleName, (String) adapterList.getItem(position));
                            Order_by = ASC_DESC;
                            Sort_by = filter_by;

                            // In card view the header shows the sort field, so it is recorded
                            // under the SORT_BY key.
                            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                                headerSubHeaderField.put("SORT_BY", hashMapSort.get(adapterList.getItem(position)));
                            }
                            // The sort field is added so the request returns that column. Each
                            // pick appends, so the same field can be listed more than once.
                            select_fields.add(hashMapSort.get(adapterList.getItem(position)));
                            myPreference.saveData("FILTER" + moduleName, hashMapSort.get(adapterList.getItem(position)));

                            // The old rows are cleared and paging restarts, so the new sort order
                            // is not appended after the previous pages.
                            if (moduleListAdapter != null) {
                                moduleListAdapter.clear();
                            }
                            offset = 0;
                            loadingMore = true;
                            setFilter(
                                    Order_by,
                                    search,
                                    Favorites,
                                    ss_name,
                                    Sort_by,
                                    Selected_save_search_id,
                                    advanceSearchBase64);
                        }


                        popupWindow.dismiss();

                    });
                    popupWindow.setOnDismissListener(() -> {
                        popupWindow.dismiss();
                    });
                    popupWindow.showAsDropDown(tv_sort_by);

                }
                break;
        }


    }

}
