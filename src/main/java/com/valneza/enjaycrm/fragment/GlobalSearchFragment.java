/*
 * Runs a CRM-wide search screen: the user types a query, picks which modules to search and can
 * limit results to their own records, and the results are shown grouped by module in an expandable
 * list with a count. Submitting a query, choosing a filter menu item, pulling to refresh,
 * confirming the module dialog and restoring the view all lead to searchByModule. That method
 * sends the text, the keys in Array_modules and user_id through GlobalSearchAPI, then parses the
 * response into parentItems and childItems. Module choices are saved in shared preferences as
 * indexed keys and rebuilt from them each time the picker opens. The nested
 * SimpleAdapterMultiSelect edits the "selected" flag in the module maps and keeps the select-all
 * checkbox in step.
 */
package com.valneza.enjaycrm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.GlobalSearchAdapter;
import com.valneza.enjaycrm.callsync.MovableFloatingActionButton;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.dialer.DialActivity;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GlobalSearchAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView depends on myPreference, so onCreate must run first. Every view field is bound in
 * onCreateView, so listeners and callbacks assume that view exists.
 */
public class GlobalSearchFragment extends Fragment {

    private MySharedPreference myPreference;
    private GlobalSearchAdapter adapter;
    private SimpleAdapterMultiSelect simpleAdapterMultiSelect;
    private GlobalSearchAPI globalSearchAPI;
    /**
     * url is read from the LOGIN_URL preference in onCreate and passed with every search. An empty
     * user_id searches everyone's records. The "My Activity" filter sets it to the logged-in
     * user's id.
     */
    private String url, user_id = "";
    private DBDynamicForm db;

    private ExpandableListView lvGlobalSearch;
    private TextView labelRecentActivity,textViewEmptySearch;
    private TextView tvCount;
    private TextView txt_select_module,buttonFilter1;
    private ImageView spinner_image;

    private String search = "";
    private SwipeRefreshLayout swipeContainer;

    private static final String SHOWCASE_ID = "Global_Search_filter";
    /**
     * Holds the keys of the selected modules that are sent with each request. When it is empty,
     * searchByModule shows an alert instead of searching. GetModuleKeyForAPIRequest also reassigns
     * it as a side effect.
     */
    private ArrayList<String> Array_modules = new ArrayList<>();
    private CheckBox ch_all;
    /**
     * The list shown in the module dialog. Toggling select-all replaces it with fresh maps that
     * are all "true" or all "false".
     */
    private ArrayList<HashMap<String, String>> arrayListMap;
    /**
     * Scratch list of each row's selected flag, rebuilt by CheckAllOrNot every time it is called.
     */
    private ArrayList<Boolean> booleans;
    /**
     * One map per result module, holding module_name. childItems holds that module's records at
     * the same index. The two lists must stay aligned, because the adapter reads them as groups
     * and their children.
     */
    private ArrayList<HashMap<String, String>> parentItems = new ArrayList<>();
    private ArrayList<ArrayList<HashMap<String, String>>> childItems = new ArrayList<>();

    /**
     * On submit, the query is trimmed, old results are cleared, the filter button is shown and a
     * search runs. On change, the listener only reacts when the text becomes empty, which brings
     * back the recent-activity state, so typing alone never searches. Both methods return false,
     * which leaves the SearchView's default handling in place.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // A query of only spaces trims to empty. The screen still switches to its results
            // layout, but no request is sent.
            search = query.trim();
            if (parentItems.size() > 0 || childItems.size() > 0) {
                clearData();
            }

            textViewEmptySearch.setVisibility(View.GONE);
            labelRecentActivity.setVisibility(View.GONE);
            SetVisibility(buttonFilter1,View.VISIBLE);
            buttonFilter1.setTextColor(getResources().getColor(R.color.Bg));

            // The GLOBAL_SEARCH_SHORTCUT flag is reset on every submit and every time the query is
            // cleared.
            myPreference.saveBooleanData("GLOBAL_SEARCH_SHORTCUT", false);
            if (!search.isEmpty())
                searchByModule(search);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The text is stored untrimmed here. If the user types without submitting, a later
            // refresh, filter choice or restore searches with the raw text.
            search = newText;
            if (search.equals("")) {
                myPreference.saveBooleanData("GLOBAL_SEARCH_SHORTCUT", false);
                if (parentItems.size() > 0 || childItems.size() > 0) {
                    clearData();
                }
                labelRecentActivity.setVisibility(View.VISIBLE);
                SetVisibility(buttonFilter1,View.GONE);
                textViewEmptySearch.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * The keyboard is hidden only when an input method is active and a view has focus, because
     * hideSoftInputFromWindow needs the focused view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            if (activity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The result lists are rebuilt only by searchByModule. When the view is recreated while this
     * instance still holds a non-empty query, the search runs again to refill them.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(!search.isEmpty()){
            searchByModule(search);
        }
    }

    private void SetVisibility(TextView view,int Visibility) {
        view.setVisibility(Visibility);
    }

    /**
     * Empties both result lists and resets the count to 0. The adapter is cleared and refreshed
     * only if a search has already created it.
     */
    private void clearData() {
        parentItems.clear();
        childItems.clear();
        displayCount(0);
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public GlobalSearchFragment() {
    }

    /**
     * The theme stored in preferences is applied to the host activity before any view is inflated.
     * The API and database singletons are fetched here for use by later calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());

        if (getActivity() != null) {
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }

        setHasOptionsMenu(true);
        url = myPreference.getData("LOGIN_URL");
        globalSearchAPI = GlobalSearchAPI.getInstance(getActivity());
        db = DBDynamicForm.getInstance(getActivity());
    }

    /**
     * tvCount is bound in onCreateView, so this can only be called after the view exists.
     */
    void displayCount(int count) {
        tvCount.setText("" + count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_globalsearch, container, false);

        // FLAG_SECURE is set on the whole activity window, not just this fragment, when the
        // APP_SCREEN_SECURED preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        lvGlobalSearch = rootView.findViewById(R.id.lvGlobalSearch);
        buttonFilter1 = rootView.findViewById(R.id.buttonFilter1);
        labelRecentActivity = rootView.findViewById(R.id.labelRecentActivity);
        tvCount = rootView.findViewById(R.id.tv_count);
        txt_select_module = rootView.findViewById(R.id.txt_select_module);
        SearchView searchView = rootView.findViewById(R.id.searchView);
        spinner_image = rootView.findViewById(R.id.spinner_image);
        LinearLayout linear_select_module = rootView.findViewById(R.id.linear_select_module);
        textViewEmptySearch = rootView.findViewById(R.id.empty_search_textview);

        labelRecentActivity.setVisibility(View.VISIBLE);
        SetVisibility(buttonFilter1,View.GONE);

        swipeContainer = rootView.findViewById(R.id.swipeRefreshLayout);

        // Pull-to-refresh reruns the current query through onItemsLoadComplete.
        swipeContainer.setOnRefreshListener(this::onItemsLoadComplete);

        // The empty argument means that when no module selection has been saved, every available
        // module starts selected. Array_modules then receives the keys of the selected entries, in
        // title order.
        ArrayList<HashMap<String, String>> module_arr = GetModuleArray("");
        Array_modules = GetModuleKeyForAPIRequest(module_arr);

        // Set selected modules in module selection TextView
        String selected_module = "Select";
        // Builds the label from the first selected title plus how many others are selected. For
        // example, if Accounts, Contacts and Leads are selected, lastcount is 3 and the label
        // reads "Accounts+2". With no selection it stays "Select".
        int lastcount = GetModuleValue(module_arr).size();
        if (lastcount > 0) {
            if (lastcount <= 1) {
                selected_module = GetModuleTitleBasedOnKey(Array_modules.get(0), module_arr);
            } else {
                selected_module = GetModuleTitleBasedOnKey(Array_modules.get(0), module_arr) + "+" + (lastcount - 1);
            }
        }
        txt_select_module.setText(selected_module);

        searchView.setOnQueryTextListener(listener);
        // Looks up the SearchView's internal plate by its framework id name and makes it
        // transparent, which removes the default background behind the text.
        View searchplate = (View) searchView.findViewById(searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null));

        if (getActivity() != null) {
            searchplate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        }

        // The arrow is reset to 0 degrees first, and ModuleSelectionPOP then turns it to 180 while
        // the dialog is open.
        linear_select_module.setOnClickListener(view -> {
            spinner_image.animate().rotation(0).start();
            ModuleSelectionPOP();
        });

        // Menu items are matched by comparing their titles with the exact strings "All Activities"
        // and "My Activity". Each choice sets user_id and clears old results. The search then runs
        // again, unless the query is empty or equals "aaa", in which case the recent-activity
        // label comes back.
        buttonFilter1.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(getActivity(), buttonFilter1);
            popup.getMenuInflater().inflate(R.menu.filter3, popup.getMenu());

            popup.setOnMenuItemClickListener(item -> {
                // The button shows the chosen item's title, passed through FromHtml.
                buttonFilter1.setText(FromHtml.getText(String.valueOf(item.getTitle())));

                if (item.getTitle().equals("All Activities")) {
                    user_id = "";

                    if (parentItems.size() > 0 || childItems.size() > 0) {
                        clearData();
                    }

                    if (search.equals("aaa") || search.equals("")) {
                        labelRecentActivity.setVisibility(View.VISIBLE);
                        SetVisibility(buttonFilter1,View.GONE);
                    } else {
                        labelRecentActivity.setVisibility(View.GONE);
                        SetVisibility(buttonFilter1,View.VISIBLE);
                        buttonFilter1.setTextColor(getResources().getColor(R.color.Bg));

                        if (!search.isEmpty()) {
                            searchByModule(search);
                        }
                    }
                } else if (item.getTitle().equals("My Activity")) {
                    // Restricts later searches to records belonging to the LOGIN_USER_ID stored at
                    // login.
                    user_id = myPreference.getData("LOGIN_USER_ID");
                    if (parentItems.size() > 0 || childItems.size() > 0) {
                        clearData();
                    }

                    if (search.equals("aaa") || search.equals("")) {
                        labelRecentActivity.setVisibility(View.VISIBLE);
                        SetVisibility(buttonFilter1,View.GONE);
                    } else {
                        labelRecentActivity.setVisibility(View.GONE);
                        SetVisibility(buttonFilter1,View.VISIBLE);
                        buttonFilter1.setTextColor(getResources().getColor(R.color.Bg));

                        if (!search.isEmpty()) {
                            searchByModule(search);
                        }
                    }

                }
                return true;
            });

            popup.show();
        });

        // The button's own layout params are cast to CoordinatorLayout params, so its parent in
        // the layout must be a CoordinatorLayout. The button shows only when the calling
        // preference is on, and it opens DialActivity.
        MovableFloatingActionButton fabMovable = rootView.findViewById(R.id.fabMoveable);
        fabMovable.setCoordinatorLayout((CoordinatorLayout.LayoutParams) fabMovable.getLayoutParams());

        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
            fabMovable.setVisibility(View.VISIBLE);
        } else {
            fabMovable.setVisibility(View.GONE);
        }

        fabMovable.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), DialActivity.class);
            startActivity(intent);
        });

        textViewEmptySearch.setVisibility(View.VISIBLE);
        // The empty-state icon is taken as a bitmap, which requires document_search to load as a
        // BitmapDrawable. It is scaled to 90 by 90 pixels and drawn above the hint text with 10
        // pixels of padding.
        Bitmap originalBitmap = ((BitmapDrawable) AppCompatResources.getDrawable(getActivity(), R.drawable.document_search)).getBitmap();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(originalBitmap, 90, 90, true));

        Drawable wrappedDrawable = DrawableCompat.wrap(bitmapDrawable);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getActivity(), R.color.grey_500));
        textViewEmptySearch.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
        textViewEmptySearch.setCompoundDrawablePadding(10);

        return rootView;
    }

    /**
     * Collects the titles of entries whose selected value is exactly "true". Here only the size of
     * the result is used.
     */
    private ArrayList<String> GetModuleValue(ArrayList<HashMap<String, String>> module_arr) {
        ArrayList<String> list = new ArrayList<>();
        HashMap<String, String> data;
        for (int j = 0, moduleArrSize = module_arr.size(); j < moduleArrSize; j++) {
            data = module_arr.get(j);
            if ("true".equals(data.get("selected"))) {
                list.add(data.get("module_title"));
            }
        }
        return list;
    }

    /**
     * Shows the filter hint only while the filter button is visible. SHOWCASE_ID is passed with
     * it, and the completion callback does nothing.
     */
    private void ShowCaseButton() {
        PresentShowCaseView showCaseView = PresentShowCaseView.getInstance(getContext());

        if (buttonFilter1 != null && buttonFilter1.getVisibility() == View.VISIBLE) {
            showCaseView.showcase(getActivity(), buttonFilter1, getResources().getString(R.string.tv_filter_Title), getResources().getString(R.string.tv_filter_Message), SHOWCASE_ID, () -> {

            });
        }
    }

    /**
     * Runs only when at least one module is selected. A progress dialog is shown, and every
     * response branch dismisses it. The error callback dismisses it only while the fragment is
     * still attached.
     */
    private void searchByModule(final String search_keyword) {

        if (!Array_modules.isEmpty()) {
            AlertDialogCustom.showProgressDialog(getActivity(), "Loading Records ...");

            GlobalSearchAPI.VolleyResponseListener listener = new GlobalSearchAPI.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // Skipped entirely once the fragment is detached, because the views and
                    // context it touches would no longer be valid.
                    if (getActivity() != null) {
                        tvCount.setVisibility(View.GONE);
                        AlertDialogCustom.dismissDialog(getContext());
                        Utils.ErrorHandling(getActivity(), message);
                    }
                }

                @Override
                public void onResponse(String response) {

                    // Expects a JSON object with a status. When the status is 200 the body carries
                    // either error_message or a count and a result array.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // get returns a boxed Integer for the number 200, so only a numeric
                            // 200 matches. A status sent as the string "200" falls to the generic
                            // error dialog, with the status as its title.
                            if (jsonObject.get("status").equals(200)) {

                                if (jsonObject.has("error_message")) {
                                    tvCount.setVisibility(View.GONE);
                                    AlertDialogCustom.dismissDialog(getActivity());
                                    String message = jsonObject.getString("error_message");
                                    Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.warning), message, "MESSAGE_WARNING_TYPE");

                                } else {
                                    tvCount.setVisibility(View.VISIBLE);
                                    AlertDialogCustom.dismissDialog(getContext());
                                    // Fresh lists are created instead of clearing the old ones.
                                    // The previous adapter keeps its own lists until it is
                                    // replaced below.
                                    parentItems = new ArrayList<>();
                                    childItems = new ArrayList<>();

                                    HashMap<String, String> dataHM;
                                    ArrayList<HashMap<String, String>> data;

                                    // The number shown is this server count, not the number of
                                    // records parsed. A count of 0 takes the no-results branch
                                    // even if the result array has entries.
                                    int count = jsonObject.getInt("count");
                                    // Each entry in result holds a module name and its records.
                                    // The records are read as a string and parsed again, so they
                                    // are accepted either as a nested array or as a string holding
                                    // one.
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                                    if (count > 0) {
                                        textViewEmptySearch.setVisibility(View.GONE);
                                        for (int i = 0, jsonArraySize = jsonArray.length(); i < jsonArraySize; i++) {
                                            dataHM = new HashMap<>();
                                            JSONObject jsonObj1 = jsonArray.getJSONObject(i);
                                            dataHM.put("module_name", jsonObj1.getString("name"));
                                            String recordsString = jsonObj1.getString("records");

                                            JSONArray recordsArray = new JSONArray(recordsString);
                                            data = new ArrayList<>();
                                            for (int recordsIndex = 0; recordsIndex < recordsArray.length(); recordsIndex++) {
                                                JSONObject recordsJb = recordsArray.getJSONObject(recordsIndex);
                                                HashMap<String, String> hm = new HashMap<>();
                                                // Each field value of a record is parsed as an
                                                // object. If a value cannot be parsed that way, the
                                                // outer catch logs it and that field is left out of
                                                // the record map.
                                                Iterator<String> recordsKeys = recordsJb.keys();
                                                while (recordsKeys.hasNext()) {
                                                    String recordKey = recordsKeys.next();
                                                    try {
                                                        JSONObject recordKeyObj = new JSONObject(recordsJb.getString(recordKey));
                                                        Iterator<String> recordKeyObjIt = recordKeyObj.keys();
                                                        while (recordKeyObjIt.hasNext()) {
                                                            String recordKeyObjJsonObjNext = recordKeyObjIt.next();

                                                            try {
                                                                // Each field of a record is expected to be an object
                                                                // of its own, and only its entries that are not
                                                                // objects themselves are used. The field keeps its
                                                                // "value" entry, or "" when the object has none.
                                                                new JSONObject(recordKeyObj.getString(recordKeyObjJsonObjNext));
                                                            } catch (Exception e) {
                                                                // For sub_title, the name and value entries are
                                                                // joined with a space on every pass, so
                                                                // {"name":"Phone","value":"555"} gives "Phone 555".
                                                                // If either entry is missing, get throws to the
                                                                // outer catch and the field is dropped.
                                                                if (recordKey.equals("sub_title")) {
                                                                    String name = recordKeyObj.get("name").toString() + " " + recordKeyObj.get("value").toString();
                                                                    hm.put(recordKey, name);
                                                                } else if (recordKeyObjJsonObjNext.equals("value")) {
                                                                    hm.put(recordKey, recordKeyObj.getString(recordKeyObjJsonObjNext));
                                                                } else if (!hm.containsKey(recordKey)) {
                                                                    hm.put(recordKey, "");
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                data.add(hm);
                                            }

                                            // Both lists are added in the same step so that index
                                            // i refers to the same module in each.
                                            childItems.add(data);
                                            parentItems.add(dataHM);
                                        }
                                        // A new adapter is built for each search, and every group
                                        // is expanded so all records show at once. This is skipped
                                        // if the fragment has lost its activity.
                                        if (parentItems.size() > 0 && childItems.size() > 0 && getActivity() != null) {
                                            adapter = new GlobalSearchAdapter(getActivity(), parentItems, childItems, "GlobalSearchAdapter");
                                            lvGlobalSearch.setAdapter(adapter);

                                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                                lvGlobalSearch.expandGroup(i);
                                            }
                                            displayCount(count);
                                        } else {
                                            // Reached when count is positive but no modules were
                                            // parsed, or when the activity is gone. The count is
                                            // shown as 0.
                                            Utils.showAlertDialog(getActivity(), "", "Sorry! No Results were found for '" + search + "'.", "MESSAGE_WARNING_TYPE");
                                            displayCount(0);
                                        }
                                    } else {

                                        // A zero count clears the previous results, but only if an
                                        // adapter was ever created.
                                        if (adapter != null) {
                                            clearData();
                                        }
                                        Utils.showAlertDialog(getActivity(), "", "Sorry! No Results were found for '" + search + "'.", "MESSAGE_WARNING_TYPE");
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // Any status other than 200 is shown as the dialog title over a
                                // generic error message.
                                AlertDialogCustom.dismissDialog(getActivity());
                                Utils.showAlertDialog(getActivity(), String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(getActivity());
                            Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(getActivity());
                        Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            };
            // Sends the keyword, the selected module keys and the user filter at HIGH priority.
            // The response arrives through the listener above.
            globalSearchAPI.getGlobalSearch(url, search_keyword, Array_modules, user_id, Request.Priority.HIGH, listener);
        } else {
            // The request is never sent with an empty module list.
            Utils.showAlertDialog(getActivity(), "Alert", getString(R.string.Select_at_list_one_Module), "MESSAGE_ERROR_TYPE");
        }

    }

    /**
     * Builds a new dialog each time from the saved preferences through GetModuleArray. Ticks that
     * were changed and then cancelled are therefore not kept the next time the dialog opens.
     */
    public void ModuleSelectionPOP() {

        spinner_image.animate().rotation(180).start();

        arrayListMap = GetModuleArray("");

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.global_search_module_selection_list, null);
        final ListView lv = promptsView.findViewById(R.id.list);
        ch_all = promptsView.findViewById(R.id.ch_all);
        Button btncancel = promptsView.findViewById(R.id.btncancel);
        Button btnDone = promptsView.findViewById(R.id.btnDone);
        EditText inputSearch = promptsView.findViewById(R.id.inputSearch);

        if (getActivity() != null) {
            btncancel.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            btnDone.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        }

        // ch_all is bound before this line because the adapter's constructor immediately sets its
        // checked state from the rows.
        simpleAdapterMultiSelect = new SimpleAdapterMultiSelect(getActivity(), arrayListMap);
        lv.setAdapter(simpleAdapterMultiSelect);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.select_arg, "Modules"));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog dialog = alertDialogBuilder.create();
        inputSearch.setHint(getActivity().getResources().getString(R.string.search_With_arg, "Module"));

        // Select-all replaces every row with new maps from getModuleArrayData. These come in
        // source order, not sorted by title as GetModuleArray returns them. If the dialog is
        // already showing, the results adapter is refreshed when it exists.
        ch_all.setOnClickListener(view -> {

            if (ch_all.isChecked()) {
                arrayListMap = getModuleArrayData("true");
            } else {
                arrayListMap = getModuleArrayData("false");
            }

            simpleAdapterMultiSelect = new SimpleAdapterMultiSelect(getActivity(), arrayListMap);
            lv.setAdapter(simpleAdapterMultiSelect);

            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // While filter text is present, select-all is hidden because the list then shows
                // only a subset of modules. afterTextChanged shows it again when the text becomes
                // empty.
                if (s.toString().length() > 0 && ch_all != null) {
                    ch_all.setVisibility(View.GONE);
                }
                simpleAdapterMultiSelect.getFilter().filter(inputSearch.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0 && ch_all != null) {
                    ch_all.setVisibility(View.VISIBLE);
                }
            }
        });

        btncancel.setOnClickListener(view -> {
            spinner_image.animate().rotation(0).start();
            dialog.dismiss();
        });

        btnDone.setOnClickListener(view -> {//done

            spinner_image.animate().rotation(0).start();

            String selected_module;
            // getSelectActorList returns the full, unfiltered list, so rows hidden by the search
            // box still count toward the selection.
            ArrayList<HashMap<String, String>> rowItems = ((SimpleAdapterMultiSelect) lv.getAdapter()).getSelectActorList();

            // If nothing is ticked, a warning is shown, Array_modules is left unchanged and the
            // dialog stays open. The label is rebuilt from the previous keys, using this dialog's
            // rows to look up titles.
            booleans = CheckAllOrNot(rowItems);

            if (!booleans.contains(true)) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), getString(R.string.Select_at_list_one_Module));

                int count = Array_modules.size();
                if (count != 0) {
                    if (count <= 1) {
                        selected_module = GetModuleTitleBasedOnKey(Array_modules.get(0), rowItems);
                    } else {
                        selected_module = GetModuleTitleBasedOnKey(Array_modules.get(0), rowItems) + " +" + (count - 1);
                    }
                } else {
                    selected_module = "";
                }
                txt_select_module.setText(selected_module);
            } else {
                // Saves the number of rows, then each row's title, key and selected flag under
                // index-suffixed keys. For example, 3 rows are stored as global_search_module_key0
                // to global_search_module_key2. GetModuleArray matches them back by key.
                Array_modules = GetModuleKeyForAPIRequest(rowItems);
                int module_count = Array_modules.size();
                if (module_count > 0) {
                    //Save Selected Modules Data
                    int size = rowItems.size();
                    myPreference.saveData("global_search_module_selected_Count", String.valueOf(size));

                    HashMap<String, String> data;
                    for (int i = 0; i < size; i++) {
                        data = rowItems.get(i);
                        myPreference.saveData("global_search_module_title" + i, data.get("module_title"));
                        myPreference.saveData("global_search_module_key" + i, data.get("module_key"));
                        myPreference.saveData("global_search_selected_module" + i, data.get("selected"));
                    }

                    // For example, three selected modules with Accounts first give "Accounts +2".
                    // This label has a space before the plus, while the label built in
                    // onCreateView does not.
                    if (module_count <= 1) {
                        selected_module = GetModuleTitleBasedOnKey(Array_modules.get(0), rowItems);
                    } else {
                        selected_module = GetModuleTitleBasedOnKey(Array_modules.get(0), rowItems) + " +" + (module_count - 1);
                    }
                    txt_select_module.setText(selected_module);
                    dialog.dismiss();

                    // The dialog is closed before the search runs again with the new module set,
                    // and the search only runs if a query is present.
                    if (!search.isEmpty()) {
                        searchByModule(search);
                    }
                }
            }

        });

        dialog.show();

    }

    /**
     * Scans the whole list, so the last entry with a matching key wins. It returns "" when no
     * entry matches. key must not be null.
     */
    private String GetModuleTitleBasedOnKey(String key, ArrayList<HashMap<String, String>> module_arr) {
        String value = "";
        for (int i = 0; i < module_arr.size(); i++) {
            HashMap<String, String> map = module_arr.get(i);
            if (key.equals(map.get("module_key"))) {
                value = map.get("module_title");
            }
        }
        return value;
    }

    /**
     * When a positive saved count exists, every module starts unselected and then takes the saved
     * flag for any matching key. Modules that were not saved stay unselected, and saved keys that
     * no longer exist are ignored. Otherwise, all modules get the given flag, which defaults to
     * "true" when empty. The result is sorted by module_title.
     */
    private ArrayList<HashMap<String, String>> GetModuleArray(String selected) {

        ArrayList<HashMap<String, String>> list;
        int selected_count;

        String strCount = myPreference.getData("global_search_module_selected_Count");
        if (!strCount.isEmpty() && strCount != null) {
            // parseInt throws NumberFormatException if the saved count is not a number.
            selected_count = Integer.parseInt(strCount);
            list = getModuleArrayData("false");

            if (selected_count > 0) {
                for (int i = 0; i < selected_count; i++) {
                    for (int a = 0; a < list.size(); a++) {
                        if (myPreference.getData("global_search_module_key" + i).equals(list.get(a).get("module_key"))) {
                            if (myPreference.getData("global_search_selected_module" + i).equals("true")) {
                                list.get(a).put("selected", "true");
                            } else {
                                list.get(a).put("selected", "false");
                            }
                        }
                    }
                }
            } else {
                if (selected.isEmpty()) {
                    selected = "true";
                }
                list = getModuleArrayData(selected);
            }
        } else {
            if (selected.isEmpty()) {
                selected = "true";
            }
            list = getModuleArrayData(selected);
        }
        Collections.sort(list, new Utility.MapComparator("module_title"));
        return list;
    }

    /**
     * Reads the module list from the global_search_module_list preference by stripping brackets
     * and quotes and splitting on commas, so ["Accounts","Leads"] gives Accounts and Leads.
     * Without that preference, the names come from the dashboard rows in the database. Only names
     * found by getModules are kept.
     */
    private ArrayList<HashMap<String, String>> getModuleArrayData(String strSelection) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String currentEmployee_apploaded_module = myPreference.getData("global_search_module_list");

        ArrayList<HashMap<String, String>> moduleNameList = db.getModuleNameAll(true);

        if (currentEmployee_apploaded_module != null && !currentEmployee_apploaded_module.isEmpty()) {
            String[] arrModule = currentEmployee_apploaded_module.replaceAll("\\[", "").replaceAll("\\]", "").split(",");
            int value = arrModule.length;
            HashMap<String, String> modules;
            String moduleName;
            for (int i = 0; i < value; i++) {
                moduleName = arrModule[i].replace("\"", "");
                modules = getModules(moduleNameList, moduleName, strSelection);
                if (modules != null) {
                    list.add(modules);
                }
            }
        } else {
            ArrayList<HashMap<String, String>> moduleArr = db.getDashBoard();
            HashMap<String, String> modules;
            String moduleName;
            for (int i = 0; i < moduleArr.size(); i++) {
                moduleName = moduleArr.get(i).get("module_name");
                modules = getModules(moduleNameList, moduleName, strSelection);
                if (modules != null) {
                    list.add(modules);
                }
            }
        }
        return list;
    }

    /**
     * Returns null when the name is not among the database modules. The title is the name looked
     * up in the module_plural column, and every row gets the same selected flag.
     */
    private HashMap<String, String> getModules(ArrayList<HashMap<String, String>> moduleNameList, String moduleName, String strSelection) {
        HashMap<String, String> item = null;
        String title;
        for (int a = 0; a < moduleNameList.size(); a++) {
            if (moduleNameList.get(a).get("module_name").equals(moduleName)) {
                title = db.getModuleName(moduleName, "module_name", "module_plural");
                item = new HashMap<>();
                item.put("module_title", title);
                item.put("module_key", moduleName);
                item.put("selected", strSelection);
            }
        }
        return item;
    }

    /**
     * Reassigns Array_modules as well as returning it, so the field changes even before the caller
     * assigns the result. Only entries whose selected value is exactly "true" are included, in
     * list order.
     */
    private ArrayList<String> GetModuleKeyForAPIRequest(ArrayList<HashMap<String, String>> array_lists) {
        Array_modules = new ArrayList<>();
        String key;
        for (int j = 0, arrayListSize = array_lists.size(); j < arrayListSize; j++) {
            HashMap<String, String> data = array_lists.get(j);
            if ("true".equals(data.get("selected"))) {
                key = data.get("module_key");
                Array_modules.add(key);
            }
        }
        return Array_modules;
    }

    /**
     * Ticks select-all only when no row is unselected, so an empty list also leaves it ticked.
     */
    private void SetCheckOnSelectAllCheckBox(ArrayList<HashMap<String, String>> rowItems) {
        if (ch_all != null) {
            booleans = CheckAllOrNot(rowItems);
            ch_all.setChecked(!booleans.contains(false));
        }
    }

    /**
     * Boolean.parseBoolean treats a missing flag, or anything other than "true" in any letter
     * case, as false.
     */
    private ArrayList<Boolean> CheckAllOrNot(ArrayList<HashMap<String, String>> rowItems) {
        int count = rowItems.size();
        booleans = new ArrayList<>();

        for (int i = 0; i < count; ++i) {
            boolean is_selected = Boolean.parseBoolean(rowItems.get(i).get("selected"));
            booleans.add(is_selected);
        }
        return booleans;
    }

    /**
     * The refresh spinner is stopped straight away, because searchByModule answers asynchronously
     * and the progress dialog covers the wait. The "aaa" and empty-query cases only reset the
     * screen and do not search.
     */
    public void onItemsLoadComplete() {
        if (parentItems.size() > 0 || childItems.size() > 0) {
            clearData();
        }

        if (search.equals("aaa") || search.equals("")) {
            labelRecentActivity.setVisibility(View.VISIBLE);
            SetVisibility(buttonFilter1,View.GONE);
        } else {
            labelRecentActivity.setVisibility(View.GONE);
            SetVisibility(buttonFilter1,View.VISIBLE);
            buttonFilter1.setTextColor(getResources().getColor(R.color.Bg));

            if (!search.isEmpty()) {
                searchByModule(search);
            }
        }

        swipeContainer.setRefreshing(false);
    }

    /**
     * When the screen stops, GlobalSearchAPI is asked to cancel requests for this activity, and
     * the keyboard is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        globalSearchAPI.cancelRequest(getActivity());

        if (getActivity() != null) {
            hideSoftKeyboard(getActivity());
        }
    }

    /**
     * Clearing the menu removes the host's items while this fragment is shown. This callback runs
     * because setHasOptionsMenu is called in onCreate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * arrayListAll is the full module list and arrayList is the subset currently shown. Filtering
     * keeps the same map objects, so ticking a filtered row also updates the list that Done reads.
     */
    private class SimpleAdapterMultiSelect extends BaseAdapter implements Filterable {

        ArrayList<HashMap<String, String>> arrayList;
        private final ArrayList<HashMap<String, String>> arrayListAll;
        final Context context;
        final int arrayListAllCount;
        /**
         * Matches the filter text anywhere in the module title, ignoring case. An empty filter
         * restores the full list.
         */
        final Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filter) {
                FilterResults filterResults = new FilterResults();

                ArrayList<HashMap<String, String>> listModuleFilter = new ArrayList<>();

                HashMap<String, String> data;
                if (filter != null && filter.length() != 0) {
                    for (int i = 0, size = arrayListAll.size(); i < size; i++) {
                        data = arrayListAll.get(i);
                        String key = data.containsKey("module_title") ? data.get("module_title") : "";
                        if (key.toUpperCase().contains(filter.toString().toUpperCase())) {
                            listModuleFilter.add(data);
                        }
                    }
                    filterResults.values = listModuleFilter;
                    filterResults.count = listModuleFilter.size();
                } else {
                    filterResults.values = arrayListAll;
                    filterResults.count = arrayListAll.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence filter, FilterResults filterResults) {
                // The values are cast back to the row list. A null result invalidates the view
                // instead of refreshing it.
                arrayList = (ArrayList<HashMap<String, String>>) filterResults.values;
                if (arrayList != null) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        };

        /**
         * Stores the same list as both the full and the shown list, then syncs select-all with it
         * right away.
         */
        SimpleAdapterMultiSelect(Context context, ArrayList<HashMap<String, String>> countryList) {
            arrayListAll = countryList;
            arrayListAllCount = countryList.size();
            this.arrayList = countryList;
            this.context = context;
            SetCheckOnSelectAllCheckBox(countryList);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so the checkbox state and both click listeners are set again on every
         * call. This keeps each listener acting on the item at the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.spinner_rows_multi_select_rightside, parent, false);
            }

            TextView titleView = convertView.findViewById(R.id.titleView);
            TextView subtitleView = convertView.findViewById(R.id.subtitleView);
            final CheckBox checkbox = convertView.findViewById(R.id.checkbox_select);
            RelativeLayout relative_module = convertView.findViewById(R.id.relative_module);

            titleView.setText(getItem(position).get("module_title"));
            subtitleView.setVisibility(View.GONE);

            String selected = getItem(position).get("selected");

            checkbox.setChecked("true".equals(selected));

            // Tapping anywhere on the row flips the stored flag and the checkbox together.
            // Select-all is then checked against the rows currently shown.
            relative_module.setOnClickListener(v -> {

                if (Boolean.parseBoolean(getItem(position).get("selected"))) {
                    getItem(position).put("selected", "false");
                    checkbox.setChecked(false);

                } else {
                    getItem(position).put("selected", "true");
                    checkbox.setChecked(true);
                }

                SetCheckOnSelectAllCheckBox(arrayList);

            });


            // The checkbox has already toggled itself when this runs, so isChecked gives the new
            // state to store.
            checkbox.setOnClickListener(view -> {
                String checked_value;
                if (checkbox.isChecked()) {
                    checked_value = "true";
                } else {
                    checked_value = "false";
                }
                getItem(position).put("selected", checked_value);
                SetCheckOnSelectAllCheckBox(arrayList);
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return myFilter;
        }

        /**
         * Returns the full list rather than the filtered one, so Done sees every module.
         */
        public ArrayList<HashMap<String, String>> getSelectActorList() {
            return this.arrayListAll;
        }
    }
}
