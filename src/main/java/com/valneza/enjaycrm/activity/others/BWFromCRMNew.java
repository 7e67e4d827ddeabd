/*
 * Shows a global search over the CRM's Account, Contact and Lead modules as an expandable list,
 * with one group per module and its matching records as children. The query comes first from the
 * launching intent's "search" extra, then from the toolbar SearchView, and the last text typed is
 * kept in search. A submitted query, a pull-to-refresh or a choice in the filter popup clears the
 * shown results and calls searchByModule. searchByModule sends the query, the module names and the
 * optional user id through GlobalSearchAPI. It parses the JSON answer into parentItems and
 * childItems, builds a new GlobalSearchAdapter from them, expands every group and shows the
 * server's count.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.GlobalSearchAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GlobalSearchAPI;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BWFromCRMNew extends AppCompatActivity {
    /**
     * search holds the current keyword. onQueryTextChange overwrites it on every keystroke, so the
     * refresh and the filter popup reuse text the user typed but never submitted.
     */
    String Session,url,search = "";
    /**
     * An empty user_id sends no user filter. "My Activity" sets it to the logged-in user's id and
     * "All Activities" empties it again.
     */
    String user_id = "";
    MySharedPreference myPreference;
    SearchView mSearchView;
    /**
     * parentItems and childItems are parallel lists: parentItems.get(i) holds the module_name
     * header and childItems.get(i) holds that module's rows. Both lists are replaced on each
     * successful non-error response, so the two indexes must stay in step.
     */
    ArrayList<HashMap<String, String>> parentItems  = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<HashMap<String, String>>> childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
    ExpandableListView lvGlobalSearch;
    TextView tvCount,buttonFilter1;

    /**
     * Module names sent with every search; filled once in onCreate.
     */
    ArrayList<String> modules;
    LinearLayout llSubHeader;
    private GlobalSearchAPI globalSearchAPI;
    SwipeRefreshLayout swipeContainer;
    /**
     * Stays null until the first response whose count is above zero, so every clear path checks it
     * first.
     */
    GlobalSearchAdapter adapter;

    /**
     * Callers pass either the server's "count" field or 0 after clearing, not the number of rows
     * in the list.
     */
    void displayCount(int count){
       tvCount.setText(""+count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The stored theme is applied before setContentView so that the layout is inflated with
        // it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_bwfrom_crm);

        boolean SecurityRequired= myPreference.getBooleanData("APP_SCREEN_SECURED");
        // FLAG_SECURE keeps this window out of screenshots and screen recordings when the
        // preference asks for it.
        if(SecurityRequired) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
         Toolbar toolba = (Toolbar) findViewById(R.id.toolbar);
        toolba.setTitleTextColor(ContextCompat.getColor(BWFromCRMNew.this, R.color.colorWhite));
        setSupportActionBar(toolba);

        toolba.setNavigationIcon(
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left)
                        .colorRes(R.color.colorWhite).sizeDp(15));
        toolba.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
         toolba.setTitleTextColor(ContextCompat.getColor(BWFromCRMNew.this, R.color.colorWhite));
        toolba.setTitle("Global Search");

        Session = myPreference.getData("LOGIN_TOKEN");
        // Server address passed to every search request made by searchByModule.
        url = myPreference.getData("LOGIN_URL");
        globalSearchAPI = GlobalSearchAPI.getInstance(BWFromCRMNew.this);
        buttonFilter1 = (TextView)findViewById(R.id.buttonFilter1);
        tvCount = (TextView)findViewById(R.id.tv_count);
        lvGlobalSearch = (ExpandableListView)findViewById(R.id.lvGlobalSearch);

        modules = new ArrayList<String>();
        String moduleName="";

        ArrayList<HashMap<String, String>> moduleArr = DBDynamicForm.getInstance(BWFromCRMNew.this).getModuleNameAll(true);
        for(int i=0;i<moduleArr.size();i++){
            HashMap<String, String > hashMap = moduleArr.get(i);
            if(hashMap.containsKey("module_name"))
                moduleName =hashMap.get("module_name");
            else
                moduleName="";


            // Only these three module names pass the filter, in the order of the database rows.
            // For example, rows Account, Opportunity, Lead give modules = [Account, Lead]. A row
            // without module_name gives "" and is dropped.
            if(moduleName != null && (moduleName.equals("Account") || moduleName.equals("Contact") || moduleName.equals("Lead")))
                modules.add(moduleName);
        }


        search = getIntent().getStringExtra("search");
        llSubHeader = (LinearLayout)findViewById(R.id.llSubHeader);
        tvCount = (TextView)findViewById(R.id.tv_count);
        // The first search runs at once with the keyword from the intent extra.
        searchByModule(search);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh clears the list and repeats the search with the current keyword and
        // filter.
        swipeContainer.setOnRefreshListener(() -> onItemsLoadComplete());



        buttonFilter1.setOnClickListener((View v) -> {{
            PopupMenu popup = new PopupMenu(this, buttonFilter1);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.filter3, popup.getMenu());

            popup.setOnMenuItemClickListener(menuItem -> {
                buttonFilter1.setText(FromHtml.getText(String.valueOf(menuItem.getTitle())));
                // The item is matched by its title text. Any other title only changes the button
                // label and starts no search.
                if (menuItem.getTitle().equals("All Activities")) {
                    user_id = "";
                    if (adapter != null) {
                        // Old rows are removed and the count is reset before the new request, so
                        // stale results are not shown while the progress dialog is up.
                        if(parentItems.size() >0 || childItems.size() > 0 ) {
                            adapter.clear();
                            childItems.clear();
                            parentItems.clear();
                            displayCount(0);

                        }

                    }
                    // The same keyword is searched again, now without a user filter.
                    searchByModule(search);
                } else if (menuItem.getTitle().equals("My Activity")) {
                    user_id = myPreference.getData("LOGIN_USER_ID");
                    if (adapter != null) {
                        if(parentItems.size() >0 || childItems.size() > 0 ) {
                            adapter.clear();
                            childItems.clear();
                            parentItems.clear();
                            displayCount(0);
                        }
                    }
                    // The same keyword is searched again, limited to the logged-in user's records.
                    searchByModule(search);
                }
               return true;
            });

            popup.show();//showing popup menu
        }});


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        menu.findItem(R.id.action_search).setIcon(new IconicsDrawable(BWFromCRMNew.this).icon(FontAwesome.Icon.faw_search)
                .colorRes(R.color.white).sizeDp(20));

        mSearchView = (SearchView)item.getActionView();
        SearchManager searchManager = (SearchManager) BWFromCRMNew.this.getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setQueryHint("Search");
        // Links the SearchView to this activity's searchable configuration, which the default
        // submit action uses.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(listener);
        // Pre-fills the box with the current keyword without submitting it, so opening the menu
        // does not start another search.
        mSearchView.setQuery(search,false);
        // The SearchView is expanded just below, but the soft keyboard stays hidden until the user
        // taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mSearchView.setIconified(false);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // The framework's internal search plate is found by resource name. getIdentifier returns 0
        // when the name is unknown, so the lookup can yield null, which is why the result is
        // checked.
        int searchPlateId = mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);

        View searchPlateView = mSearchView.findViewById(searchPlateId);
        if (searchPlateView != null) {
            // Change the search view background color here

            searchPlateView.setBackgroundColor(Color.DKGRAY);

            int searchTextViewId = searchPlateView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView searchTextView = (TextView) searchPlateView.findViewById(searchTextViewId);
            if (searchTextView != null) {

                // Change the search text and hint color here
                searchTextView.setTextColor(Color.WHITE);
                searchTextView.setHintTextColor(Color.WHITE);
            }

            int closeBtnId = searchPlateView.getContext().getResources()
                    .getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButtonImage = (ImageView) searchPlateView.findViewById(closeBtnId);
            // The close button empties the query without submitting and collapses the view. The
            // empty text still reaches onQueryTextChange, so search becomes "" and a later refresh
            // searches with an empty keyword. The shown results stay in place.
            closeButtonImage.setOnClickListener(v -> {
                mSearchView.setQuery("", false);
                mSearchView.onActionViewCollapsed();
                item.collapseActionView();
            });
        }
        return true;
    }

    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            search = query;
            // Surrounding spaces are dropped before searching; "  acme " becomes "acme".
            search=search.trim();

            // The old results are cleared only if an adapter exists and something is shown.
            if(adapter != null && (parentItems.size() > 0 || childItems.size() > 0)) {
                adapter.clear();
                childItems.clear();
                parentItems.clear();
                displayCount(0);

            }
            searchByModule(search);

            // Returning false lets the SearchView also perform its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            search = newText;
            // Typing only records the text; no request is sent until submit, refresh or a filter
            // change.
            return false;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // The lists are emptied when the screen stops. Requests still pending for this activity
        // are cancelled and any open dialog is dismissed, so no callback arrives for a hidden
        // screen.
        if(parentItems != null && childItems != null) {
            childItems.clear();
            parentItems.clear();
        }
        globalSearchAPI.cancelRequest(BWFromCRMNew.this);
        AlertDialogCustom.dismissDialog(BWFromCRMNew.this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent returnIntent = new Intent();
        // The caller receives RESULT_CANCELED with an empty intent.
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.create_account) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog and requests results for keyword across modules. Any answer or error
     * dismisses that dialog.
     */
    private void searchByModule(String keyword) {
        // The progress dialog opens before the request. Both callbacks dismiss it first, whether
        // the answer is a success, an error message or a parse failure.
        AlertDialogCustom.showProgressDialog(this, getString(R.string.loading_records));
        // user_id may be empty, which means no user filter. HIGH priority asks Volley to serve
        // this request ahead of normal-priority ones in its queue.
        globalSearchAPI.getGlobalSearch(url, keyword, modules, user_id, Request.Priority.HIGH ,new GlobalSearchAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(BWFromCRMNew.this);
                Utils.ErrorHandling(BWFromCRMNew.this,message);

            }

            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(BWFromCRMNew.this);
                String val = "";
                // A null or empty body shows the empty-response error and leaves the current list
                // untouched.
                if(response != null && !response.isEmpty()) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // "status" must be the number 200. Any other value shows a generic error
                        // titled with that status, and a missing key throws JSONException into the
                        // catch below.
                        if (jsonObject.get("status").equals(200)) {
                            // An error_message shown with status 200 wins over any results: it is
                            // displayed as a warning and the list is not changed.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(BWFromCRMNew.this);
                                String error_message = jsonObject.getString("error_message");

                                Utils.showAlertDialog(BWFromCRMNew.this, getResources().getString(R.string.warning), error_message, "MESSAGE_WARNING_TYPE");

                            } else {
                                AlertDialogCustom.dismissDialog(BWFromCRMNew.this);

                                // New lists are made so the adapter built below owns lists that
                                // are separate from any older adapter.
                                parentItems = new ArrayList<HashMap<String, String>>();
                                childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                                int count = jsonObject.getInt("count");
                                JSONArray result = jsonObject.getJSONArray("result");
                                // A count of 0 or less goes to the no-results branch, even if
                                // result holds entries.
                                if(count > 0) {
                                    for (int i = 0; i < result.length(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        JSONObject jResultObj = result.getJSONObject(i);
                                        map.put("module_name", jResultObj.getString("name"));
                                        // records is read as a string and parsed again, so it may
                                        // arrive either as an array or as the text of one.
                                        String records = jResultObj.getString("records");

                                        JSONArray resultArr = new JSONArray(records);
                                        ArrayList<HashMap<String, String>> childArrList = new ArrayList<HashMap<String, String>>();
                                        for (int j = 0; j < resultArr.length(); j++) {
                                            JSONObject jObjArr = resultArr.getJSONObject(j);
                                            HashMap<String, String> list = new HashMap<String, String>();

                                            // Each record field is itself an object, and it is
                                            // flattened to one string per key. For example,
                                            // {"title":{"label":"Name","value":"Acme"}} gives
                                            // title = "Acme".
                                            Iterator<String> iter = jObjArr.keys();
                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                try {
                                                    // If a field's value is not a JSON object, the
                                                    // exception is printed and only that key is skipped;
                                                    // the other keys of the record are still read.
                                                    JSONObject json1 = new JSONObject(jObjArr.getString(key));
                                                    Iterator<String> keyObj1 = json1.keys();
                                                    while (keyObj1.hasNext()) {
                                                        String key1 = keyObj1.next();
                                                        // An entry that parses as JSON is ignored. Only
                                                        // plain values fall into the catch, where they are
                                                        // stored.
                                                        try {
                                                            // Test if the value under the key is itself a json
                                                            JSONObject json2 = new JSONObject(json1.getString(key1));
                                                        } catch (Exception e4) {
                                                            // sub_title joins its name and value with a space:
                                                            // {"name":"Phone","value":"123"} gives "Phone 123".
                                                            // The pair is written again for each plain entry,
                                                            // with the same result each time.
                                                            if (key.equals("sub_title")) {

                                                                val = json1.get("name").toString() + " " + json1.get("value").toString();
                                                                list.put(key, val);
                                                            } else {
                                                                // The "value" entry always overwrites. Other entries
                                                                // put "" only if the key is still missing, so a
                                                                // field without "value" shows empty text, whatever
                                                                // order the keys come in.
                                                                if (key1 != null && key1.equals("value")) {
                                                                    val = json1.getString(key1);
                                                                    list.put(key, val);
                                                                } else if (!list.containsKey(key)) {
                                                                    val = "";
                                                                    list.put(key, val);
                                                                }

                                                            }
                                                        }


                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            // Each record becomes one child row, even if all its
                                            // fields were skipped and the map is empty.
                                            childArrList.add(list);
                                        }
                                        childItems.add(childArrList);
                                        parentItems.add(map);

                                    }

                                    // When count is above zero but result is empty, both lists
                                    // stay empty and the no-results alert is shown instead.
                                    if (parentItems.size() > 0 && childItems.size() > 0) {
                                        adapter = new GlobalSearchAdapter(BWFromCRMNew.this, parentItems, childItems, "BWFromCRMNew");

                                        lvGlobalSearch.setAdapter(adapter);

                                        // Every module group is expanded, so all matches are
                                        // visible without tapping.
                                        for (int i = 0; i < adapter.getGroupCount(); i++)
                                            lvGlobalSearch.expandGroup(i);
                                        // Shows the server's count, which can differ from the
                                        // number of rows actually parsed.
                                        displayCount(count);

                                    } else {
                                        Utils.showAlertDialog(BWFromCRMNew.this, "", "Sorry! No Results were found for '" + search + "'.", "MESSAGE_WARNING_TYPE");
                                        displayCount(0);
                                    }
                                }
                                else{
                                    // With no results the old adapter is emptied and refreshed, so
                                    // the previous search's rows disappear.
                                    if(adapter != null) {
                                        adapter.clear();
                                        parentItems.clear();
                                        childItems.clear();
                                        adapter.notifyDataSetChanged();
                                        displayCount(0);

                                    }
                                    Utils.showAlertDialog(BWFromCRMNew.this, "", "Sorry! No Results were found for '" + search + "'.", "MESSAGE_WARNING_TYPE");

                                }

                                // Refreshes whichever adapter is current after either branch.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }


                            }
                        } else {
                            //Error Handling
                            Utils.showAlertDialog(BWFromCRMNew.this, String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON, or a missing count, result, name or records key, ends
                        // here with the generic parse-error alert.
                        Utils.showAlertDialog(BWFromCRMNew.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }

                }else{
                    Utils.showAlertDialog(BWFromCRMNew.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");

                }

            }
        });
    }

    /**
     * Runs on pull-to-refresh: it clears the shown rows and searches again with the current
     * keyword and user filter.
     */
    public void onItemsLoadComplete() {
        if(adapter != null ) {
            if (parentItems.size() > 0 || childItems.size() > 0) {
                adapter.clear();
                parentItems.clear();
                childItems.clear();
                adapter.notifyDataSetChanged();
            }
        }
        searchByModule(search);
        // The request is asynchronous, so the swipe spinner stops at once while the progress
        // dialog covers the wait.
        swipeContainer.setRefreshing(false);
    }
}
