/*
 * Shows the signed-in user's notifications as a paged list that can be filtered to all, unread or
 * read, searched, refreshed and marked all read, with data fetched through NotificationAPI.
 * onCreate builds the screen, restores the last filter from preferences (default "unread") and
 * requests the first page through getDynamicList. Every filter click, search, swipe refresh and
 * mark-all-read success clears the adapter, resets currentPage to 0 and calls getDynamicList
 * again. A successful response appends parsed Notification objects to the list the adapter shows
 * and records the paging metadata. The scroll listener reads that metadata to decide when to
 * request the next page, and loadingMore blocks it while a request is pending.
 */
package com.valneza.enjaycrm.activity.others;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.NotificationListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.model.Notification;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.NotificationAPI;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paging state lives in plain fields that are written by the response callback and read by the
 * scroll listener, so all of it is touched on the main thread.
 */
public class NotificationActivity extends AppCompatActivity {
    MySharedPreference myPreference;

    /**
     * Used both as the toolbar title and as the suffix of the preference key "MAIN_FILTER" +
     * moduleName, which holds the chosen filter.
     */
    private final String moduleName = "Notifications";
    /**
     * Trimmed search text, updated on every keystroke, and reused for filter changes, refreshes
     * and next-page requests.
     */
    private String searchQuery = "";
    /**
     * 0 marks a fresh load, which shows a blocking progress dialog. Each response overwrites it
     * with meta "current_page", and the scroll listener increments it before asking for the
     * following page.
     */
    private int currentPage = 0;
    /**
     * Meta "from" of the last response: the 1-based position of the first record in that page.
     */
    private int from_meta_data = 0;
    /**
     * Meta "to" of the last response: the 1-based position of the last record loaded so far, shown
     * as the first number of the count.
     */
    private int nextOffset = 0;
    /**
     * Meta "total": the number of records that match the current filter and search on the server.
     */
    private int resultCount = 0;
    private int current_offset =  0;
    /**
     * True from the moment getDynamicList sends a request. It is cleared only after a successful
     * page has been appended, or by refreshList, and while it is true the scroll listener requests
     * nothing.
     */
    private boolean loadingMore = false;

    /**
     * Column names sent with every list request. They match the keys read back when each
     * Notification is built.
     */
    final List<String> select_fields = new ArrayList<>();

    private NotificationListAdapter mAdapter;
    /**
     * The adapter is built over this same list instance, so rows appended here appear after
     * notifyDataSetChanged.
     */
    private final List<Notification> notificationList = new ArrayList<>();
    private TextView buttonFilter1;
    private TextView tv_count, emptyText;
    private TextView txtUnread, txtAll, txtRead;
    private ListView listView;
    private FrameLayout fl_empty;
    /**
     * One of "all", "unread" or "read". It is persisted by getDynamicList and restored in
     * onCreate.
     */
    private String main_filter;

    private SwipeRefreshLayout swipeContainer;

    private NotificationAPI notificationAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The saved theme is applied before setContentView so the layout is inflated with it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_notification);

        notificationAPI = NotificationAPI.getInstance(this);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays when this
        // preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        main_filter = myPreference.getData("MAIN_FILTER" + moduleName);
        toolbar.setTitle(moduleName);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));

        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        listView = findViewById(R.id.dynamicListView);
        emptyText = findViewById(R.id.tv_empty);
        fl_empty = findViewById(R.id.fl_empty);
        tv_count = findViewById(R.id.tv_count);
        txtAll = findViewById(R.id.txt_all);
        txtUnread = findViewById(R.id.txt_unread);
        txtRead = findViewById(R.id.txt_read);

        mAdapter = new NotificationListAdapter(this, notificationList);
        listView.setAdapter(mAdapter);

        LinearLayout linearLayout = findViewById(R.id.rel22);
        linearLayout.setVisibility(View.VISIBLE);
        // With the frame set as the empty view, ListView shows fl_empty whenever the adapter has
        // no rows.
        listView.setEmptyView(fl_empty);

        buttonFilter1 = findViewById(R.id.buttonFilter1);
        // An empty stored value means no filter was ever saved, so the screen starts on "unread".
        if (main_filter.isEmpty()) {
            main_filter = "unread";
        } else  {
            fl_empty.setVisibility(View.GONE);
        }

        swipeContainer = findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(this::refreshList);

        select_fields.add("id");
        select_fields.add("title");
        select_fields.add("module_name");
        select_fields.add("record_id");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("read_at");

        // Loads the next page once the list is scrolled to its end
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // lastInScreen equals totalItemCount only when the last row is on screen. During the
            // first request this happens with an empty list, but loadingMore is already true by
            // then.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && (loadingMore == false)) {
                    current_offset = from_meta_data;
                    // Rows in the last page minus one. For example, from 21 and to 40 give 19.
                    int remain_offset = nextOffset - current_offset;
                    int delete_offset = 0;
                    // A stored DELETE_COUNT lowers the scroll threshold by that many rows. An
                    // absent value leaves it at 0.
                    if (!myPreference.getData("DELETE_COUNT").isEmpty()) {
                        delete_offset = Integer.parseInt(myPreference.getData("DELETE_COUNT"));
                    }
                    Constant.MAX_RESULT = Utils.getMaxResultCount(NotificationActivity.this);
                    // Example with MAX_RESULT 20, no DELETE_COUNT and meta from 1, to 20, total
                    // 45: lastInScreen 20 ≥ 20, remain 19 < 20, total > 0 and 20 ≠ 45, so the next
                    // page is requested. Once "to" reaches 45 the last test fails and paging
                    // stops.
                    if ((lastInScreen >= Constant.MAX_RESULT - delete_offset) && (remain_offset < Constant.MAX_RESULT) && remain_offset >= 0 && (resultCount > 0) && nextOffset != resultCount) {
                        // Bumped past the page the server last reported, so the request asks for
                        // the next one.
                        currentPage++;
                        getDynamicList(main_filter, searchQuery);
                        swipeContainer.setRefreshing(false);
                    }
                }
            }
        });

        // Highlights the button for the restored filter. The first argument is highlighted and the
        // other two are reset.
        switch (main_filter) {
            case "all":
                setFilterColor(txtAll, txtUnread, txtRead);
                break;
            case "unread":
                setFilterColor(txtUnread, txtAll, txtRead);
                break;
            case "read":
                setFilterColor(txtRead, txtUnread, txtAll);
                break;
        }

        // Each filter button keeps the current searchQuery but starts again from page 0 with the
        // list cleared.
        txtAll.setOnClickListener((View view) -> {
            main_filter = "all";
            setFilterColor(txtAll, txtUnread, txtRead);
            currentPage = 0;
            if (mAdapter != null) {
                mAdapter.clear();
            }
            getDynamicList(main_filter, searchQuery);
        });

        txtUnread.setOnClickListener((View view) -> {
            main_filter = "unread";
            setFilterColor(txtUnread, txtAll, txtRead);
            currentPage = 0;
            if (mAdapter != null) {
                mAdapter.clear();
            }
            getDynamicList(main_filter, searchQuery);
        });

        txtRead.setOnClickListener((View view) -> {
            main_filter = "read";
            setFilterColor(txtRead, txtUnread, txtAll);
            currentPage = 0;
            if (mAdapter != null) {
                mAdapter.clear();
            }
            getDynamicList(main_filter, searchQuery);
        });

        // The first load always uses an empty search, because no query can exist yet.
        getDynamicList(main_filter, "");
    }
    /**
     * Shows loaded/total. For example, to 40 and total 45 display "40/45".
     */
    void displayCount(int current, int total) {
        Log.e("Jordan", "displayCount: tv_count : " + tv_count);
        tv_count.setText(current + "/" + total);
    }
    /**
     * Reloads only when rows are already shown. With an empty list it just stops the refresh
     * spinner, so an empty or failed screen cannot be refreshed by swiping.
     */
    public void refreshList() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // Cleared first so scroll events cannot fire a page request while the list is being
            // reset.
            loadingMore = false;
            mAdapter.clear();
            currentPage = 0;
            getDynamicList(main_filter, searchQuery);
            // The spinner stops as soon as the request is sent, because the progress dialog from
            // getDynamicList covers the wait.
            swipeContainer.setRefreshing(false);
        } else {
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notifications, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_search).setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_search).colorRes(R.color.white).sizeDp(18));
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(listener);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setQueryHint("Search");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The internal SearchView parts are looked up by resource name. If a name is missing,
        // getIdentifier gives 0, findViewById returns null, and the styling below is skipped.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(id);
        if (searchPlate != null) {
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = searchPlate.findViewById(searchTextId);
            if (searchText != null) {
                searchText.setTextColor(Color.WHITE);
                searchText.setHintTextColor(Color.WHITE);
            }

            int closeImg = searchPlate.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeIcon = searchPlate.findViewById(closeImg);
            // Clears the query without submitting it and collapses the view. The resulting text
            // change reaches onQueryTextChange with an empty string, which reloads the unsearched
            // list.
            closeIcon.setOnClickListener(v -> {
                searchView.setQuery("", false);
                searchView.setIconified(true);
                searchItem.collapseActionView();
            });
        }
        return true;
    }

    /**
     * Submitting runs a search from page 0. Typing only stores the text, and only an emptied box
     * triggers a reload, so there is no request per keystroke.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            searchQuery = s.trim();
            if (mAdapter != null) {
                mAdapter.clear();
            }
            currentPage = 0;
            getDynamicList(main_filter, searchQuery);
            // Returning false leaves the SearchView's default submit handling in place.
            return false;
        }
        @Override
        public boolean onQueryTextChange(String s) {
            searchQuery = s.trim();
            if(s.equals("")) {
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                currentPage = 0;
                getDynamicList(main_filter, "");
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        if (action == R.id.action_search) {
            return true;
        } else if (action == R.id.mark_all_read) {
            // getDynamicList clears emptyText when it starts and only the error paths fill it, so
            // empty text means the last load did not end in an error or empty-result message.
            if (emptyText.getText().toString().isEmpty()) {
                AlertDialogCustom.showProgressDialog(NotificationActivity.this, "Loading Records...", false);
                String record_id = "0";
                String apiName = "Read_All";
                // The progress dialog opened just above is dismissed in each callback branch of
                // notificationMarkAsAllRead.
                notificationMarkAsAllRead(record_id, apiName);
            } else {
                ToastMsgCustom.ShowInfoMsg(NotificationActivity.this, getString(R.string.no_unread_notifications_found));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * buttonA gets the rounded background tinted with the theme's primary colour and white text.
     * The other two are restored to the plain background with black text.
     */
    private void setFilterColor(TextView buttonA, TextView buttonB, TextView buttonC) {
        buttonA.setBackground(Utils.setDrawableColor(this, R.drawable.edittext_round, getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
        buttonA.setTextColor(getResources().getColor(R.color.white));
        removeFilterColor(buttonB);
        removeFilterColor(buttonC);
    }

    private void removeFilterColor(TextView textView) {
        Drawable drawable = getResources().getDrawable(R.drawable.edittext_round);
        // Both the colour filter and the tint list are cleared so that no highlight tint remains
        // on the drawable used for the unselected buttons.
        drawable.clearColorFilter();
        drawable.setTintList(null);
        textView.setBackground(drawable);
        textView.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * "Read_All" is forwarded as the API name with the "Notification" module. On success the list
     * reloads from page 0 without a search term, while the searchQuery field keeps its value.
     */
    private void notificationMarkAsAllRead(String record_id, String apiName) {
        notificationAPI.notificationMarkAsAllRead("Notification", apiName, "1", new NotificationAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(NotificationActivity.this);
                // NotificationAPI has already turned the Volley error into its message.
                Utils.ErrorHandling(NotificationActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(NotificationActivity.this);
                    Utils.showAlertDialog(NotificationActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        // status must come back as the number 200. Any other value, including a
                        // string form, falls to the branch that titles the alert with the status.
                        if (object.get("status").equals(200)) {
                            if (object.has("error_message")) {
                                AlertDialogCustom.dismissDialog(NotificationActivity.this);
                                Utils.showAlertDialog(NotificationActivity.this, getResources().getString(R.string.warning), object.optString("error_message"), "MESSAGE_ERROR_TYPE");
                            } else {
                                AlertDialogCustom.dismissDialog(NotificationActivity.this);

                                // The list is rebuilt so rows now marked read drop out of or
                                // change in the current filter.
                                mAdapter.clear();
                                currentPage = 0;
                                getDynamicList(main_filter, "");
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(NotificationActivity.this);
                            Utils.showAlertDialog(NotificationActivity.this, String.valueOf(object.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (Exception ex) {
                        AlertDialogCustom.dismissDialog(NotificationActivity.this);
                        Utils.showAlertDialog(NotificationActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });
    }

    public void getDynamicList(String main_filterIn, String searchQueryIn) {
        // Persists the current field value so that the next onCreate restores the same filter.
        myPreference.saveData("MAIN_FILTER" + moduleName, main_filter);
        // Clearing the empty text also re-enables mark-all-read, which checks whether this text is
        // empty.
        emptyText.setText("");
        fl_empty.setVisibility(View.GONE);
        // Set before the request so that scroll events arriving while it is pending cannot start a
        // duplicate page load.
        loadingMore = true;
        // A fresh load blocks the screen with a dialog, while later pages load behind a snackbar
        // so the visible rows stay usable.
        if (currentPage == 0) {
            AlertDialogCustom.showProgressDialog(this, getString(R.string.loading_records));
        } else {
            // The snackbar is skipped once the activity is destroyed, since it needs the
            // activity's content view.
            if (!isDestroyed()) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.New_Record_load_On_background), Snackbar.LENGTH_LONG).show();
            }

        }
        notificationAPI.getNotificationList("Notification", main_filterIn, searchQueryIn, select_fields, currentPage, new NotificationAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Failures are shown in the empty view rather than as an alert. A no-internet
                // message gets the Wi-Fi-off icon and every other message gets the warning icon.
                AlertDialogCustom.dismissDialog(NotificationActivity.this);
                fl_empty.setVisibility(View.VISIBLE);

                emptyText.setText(FromHtml.getText(message));
                if (message.equals(getString(R.string.no_internet_desc))) {
                    emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
                } else {
                    emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                }
                listView.setEmptyView(fl_empty);

                // An authentication failure sends the user to LoginActivity, with CLEAR_TOP
                // removing the activities above it from the stack.
                if (message.equals(getResources().getString(R.string.auth_failed))) {
                    Intent intent = new Intent(NotificationActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onResponse(String response) {
                AlertDialogCustom.dismissDialog(NotificationActivity.this);
                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(NotificationActivity.this);
                    Utils.showAlertDialog(NotificationActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                } else {
                    try {
                        AlertDialogCustom.dismissDialog(NotificationActivity.this);
                        JSONObject object = new JSONObject(response);
                        List<HashMap<String, String>> listdata = new ArrayList<>();

                        if (object.get("status").equals(200)) {
                            // A 200 response can still carry error_message. Two known server
                            // messages are mapped to localized text and icons, any other is shown
                            // as is, and the count is reset to 0/0.
                            if (object.has("error_message")) {
                                AlertDialogCustom.dismissDialog(NotificationActivity.this);
                                fl_empty.setVisibility(View.VISIBLE);
                                if (object.getString("error_message").equals(getString(R.string.Mobile_listview_is_not_set))) {
                                    emptyText.setText(R.string.no_layout_kept);
                                    emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                } else if (object.get("error_message").equals(getString(R.string.No_result_found))) {
                                    emptyText.setText(R.string.no_result);
                                    emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                } else {
                                    emptyText.setText(object.getString("error_message"));
                                    emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                }
                                displayCount(0, 0);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                AlertDialogCustom.dismissDialog(NotificationActivity.this);

                                // A missing or non-array "data" makes requireNonNull throw, and
                                // the catch below reports it as catch_error.
                                JSONArray array = object.optJSONArray("data");
                                Objects.requireNonNull(array);
                                int j = array.length();
                                // Each record becomes an insertion-ordered map of string values.
                                // Android's getString turns numbers into text and a JSON null into
                                // the string "null".
                                for (int i = 0; i < j; i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    Iterator<String> iter = jsonObject.keys();
                                    HashMap<String, String> hashMap = new LinkedHashMap<>();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        hashMap.put(key, jsonObject.getString(key));
                                    }
                                    listdata.add(hashMap);
                                }

                                // A missing "meta" object throws here and ends in the catch.
                                JSONObject meta = object.getJSONObject("meta");
                                currentPage = meta.optInt("current_page");
                                // Each pass checks all four fields. isNull is also true for an
                                // absent key, so any absent or null field is reset to 0. Values
                                // are parsed from their string form, so 2 and "2" both work, while
                                // non-numeric text throws into the catch.
                                Iterator<String> iter = meta.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    if (!meta.isNull("current_page")) {
                                        if (key.equals("current_page")) {
                                            currentPage = Integer.parseInt(meta.getString(key));
                                        }
                                    } else {
                                        currentPage = 0;
                                    }
                                    if (!meta.isNull("from")) {
                                        if (key.equals("from")) {
                                            from_meta_data = Integer.parseInt(meta.getString(key));
                                        }
                                    } else {
                                        from_meta_data = 0;
                                    }

                                    if (!meta.isNull("to")) {
                                        if (key.equals("to")) {
                                            nextOffset = Integer.parseInt(meta.getString(key));
                                        }
                                    } else {
                                        nextOffset = 0;
                                    }
                                    if (!meta.isNull("total")) {
                                        if (key.equals("total")) {
                                            resultCount = Integer.parseInt(meta.getString(key));
                                        }
                                    } else {
                                        resultCount = 0;
                                    }
                                }

                                // Example: meta {current_page 2, from 21, to 40, total 45} gives
                                // currentPage 2, from_meta_data 21 and nextOffset 40, and the
                                // count reads "40/45".
                                displayCount(nextOffset, resultCount);

                                if (resultCount > 0) {
                                    if (!isDestroyed()) {
                                        // Rows in this page are to minus from plus one. For
                                        // example, 40 − 21 + 1 gives "20".
                                        Snackbar.make(findViewById(android.R.id.content), ((nextOffset - from_meta_data) + 1) + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG).show();
                                    }
                                } else if (resultCount == nextOffset) {
                                    if (resultCount != 0) {
                                        if (!isDestroyed()) {
                                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    if (!isDestroyed()) {
                                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.Unable_fetch_New_Record), Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                for (int i = 0; i < listdata.size(); i++) {
                                    HashMap<String, String> dataArr = listdata.get(i);
                                    // A key absent from a record gives null for that constructor
                                    // argument.
                                    Notification notification = new Notification(
                                            dataArr.get("id"),
                                            dataArr.get("title"),
                                            dataArr.get("module_name"),
                                            dataArr.get("updated_at"),
                                            dataArr.get("created_at"),
                                            dataArr.get("record_id"),
                                            dataArr.get("read_at")
                                    );

                                    // Rows are appended, never replaced, so pages accumulate until
                                    // a reset clears the adapter.
                                    notificationList.add(notification);
                                }
                                if (currentPage != 0) {
                                    // "from" is 1-based, so from 21 selects position 20, the first
                                    // row of the newly loaded page. This is skipped only when
                                    // current_page parsed as 0.
                                    listView.setSelection(from_meta_data - 1);
                                }
                                // Paging is re-enabled only here, after the rows have been added.
                                loadingMore = false;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(NotificationActivity.this);
                            // A non-200 status is reported in an alert titled with that status,
                            // and the list is left unchanged.
                            Utils.showAlertDialog(NotificationActivity.this, String.valueOf(object.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (Exception ex) {
                        // Any parse or number error in this callback ends here, after the dialog
                        // is dismissed.
                        AlertDialogCustom.dismissDialog(NotificationActivity.this);
                        Utils.showAlertDialog(NotificationActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Any progress dialog still open is dismissed when the user leaves this screen.
        AlertDialogCustom.dismissDialog(this);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when another activity covers this one. onCreate does not
        // run again on return, so no reload happens after coming back.
        notificationAPI.cancelRequest(this);
    }
}
