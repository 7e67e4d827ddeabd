/*
 * Shows the records related to one parent record, given by the intent's parent_type and parent_id,
 * for the module named in the "relate_module" extra. onCreate first reads field definitions to
 * collect dropdown options and multi-value flags. It then calls refreshList, which picks the list
 * layout, derives the header and subheader fields and builds select_fields before
 * getDynamicRelateList requests the relationship from GetRelationships. The JSON reply is
 * flattened into one string map per record and bound to a DashboardCallsSMSAdapter for Call and
 * Message, or to a DynamicSubpanelListAdapter for every other module. Menu items switch between
 * card and list view, stored under VIEW_TYPE, and open a dialog that reorders and saves the list
 * fields, which then triggers a refresh.
 */
package com.valneza.enjaycrm.activity.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.DynamicList.DraggableAdapter;
import com.valneza.enjaycrm.activity.DynamicList.FieldsList;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.DashboardCallsSMSAdapter;
import com.valneza.enjaycrm.adapter.DynamicSubpanelListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetRelationships;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DragRVTouchHelperListener so the drag helper created in OrderingList reports row
 * moves to onMove.
 */
public class DynamicRelateRecordListActivity extends AppCompatActivity implements DragRVTouchHelper.DragRVTouchHelperListener {
    /**
     * Name of the related module being listed. It drives the layout lookups, the cache keys, the
     * requested fields and the choice of adapter.
     */
    private String Module_name;
    private String parent_related_field;
    private String table_name;
    private String parent_type;
    private ListView listView;
    private String parent_id;
    MySharedPreference myPreference;
    /**
     * Only cleared when the view type changes, in the onCreateOptionsMenu listener.
     */
    final ArrayList<HashMap<String, String>> cardArrayList = new ArrayList<>();
    private String link_field_name;
    private String relationship_name;
    /**
     * Passed to both adapters. It holds the header and subheader field names, the module name and
     * a "getAll" flag that is set to "0" on each response.
     */
    final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    private final String full_address = "";
    /**
     * List layout rows, each a map that may carry "name" and "type". It is shared through the LRU
     * cache under Module_name + "list", so other screens that use the same key see the same list.
     */
    ArrayList<HashMap<String, Object>> dataList;
    DBDynamicForm db;
    /**
     * Fields requested from the server. getHeaderSubHeaderParameters replaces it with a new list
     * and fills it, then getDynamicRelateList appends fixed and module-specific fields before
     * sending it.
     */
    ArrayList<String> select_fields = new ArrayList<>();
    private DynamicSubpanelListAdapter mAdapter;
    private DashboardCallsSMSAdapter mAdapterCall;
    private TextView emptytext;
    private FrameLayout fl_empty;
    /**
     * Rows built from the last response. refreshList replaces it with an empty list before each
     * fetch.
     */
    private ArrayList<HashMap<String, String>> arrayRelatedListDynamic;
    String Relate_email = "";
    String Relate_phone = "";
    GetRelationships getRelationships;
    /**
     * Maps each field_name to its raw "options" value from the field definitions. A definition
     * without field_name is stored under the empty key.
     */
    private HashMap<String, String> hashMapDropDownDom;
    private LinearLayout lvMain;
    private String account_name;
    private String assigned_user_name;
    private SwipeRefreshLayout swipeContainer;
    private String url;
    //swap method start
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    /**
     * Adapter of the reorder dialog. onMove and the search box both use it, so it is only valid
     * after OrderingList has run.
     */
    private DraggableAdapter draggableAdapter;
    //swap method ends

    private int offset = 0;
    /**
     * Set true when a fetch starts and false again after a non-empty response is parsed, or when
     * refreshList resets state.
     */
    private boolean loadingMore = false;
    private int continue_offset = 0;
    private boolean flag_loadMore = false;
    /**
     * Header holds the resolved name of the first layout field and SubHeader that of the second,
     * as returned by CheckRelateFieldForList.
     */
    private String Header = "";
    private String SubHeader = "";
    /**
     * Set in getSortSearchParameter when any field definition has the matching multi-* type, and
     * passed to DynamicSubpanelListAdapter.
     */
    private boolean multiField_phone = false;
    private boolean multiField_email = false;
    private boolean multiField_address = false;

    /**
     * Sets up the view toggle, the field-order item and the hidden create and search items, and
     * aligns the toggle icon with the stored VIEW_TYPE.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accounts, menu);
        MenuItem viewType = menu.findItem(R.id.view);
        MenuItem save_order = menu.findItem(R.id.save_list);

        // Toggles VIEW_TYPE between "card" and "list". The stored value is changed before
        // refreshList runs, because getHeaderSubHeaderParameters reads it again to pick the
        // background and to decide whether fields after the second one are resolved.
        viewType.setOnMenuItemClickListener(item -> {
            if(myPreference.getData("VIEW_TYPE").equals("card")) {
                viewType.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white)).setTitle("list");
                myPreference.saveData("VIEW_TYPE", "list");
                // List rows get a 6-pixel divider. Card rows have none, since the card background
                // set in getHeaderSubHeaderParameters separates them.
                listView.setDividerHeight(6);
            } else {
                viewType.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white)).setTitle("card");
                myPreference.saveData("VIEW_TYPE", "card");
                listView.setDividerHeight(0);
            }
            // Call and Message always use DashboardCallsSMSAdapter, so they never get a divider
            // whatever the view type.
            if(Module_name.equals("Call") || Module_name.equals("Message"))
                listView.setDividerHeight(0);

            cardArrayList.clear();
            refreshList();
            // Returning false leaves the click unconsumed, so the platform still goes on to
            // onOptionsItemSelected.
            return false;
        });

        MenuItem customizedMenu = menu.findItem(R.id.create_account);
        customizedMenu.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.colorWhite).sizeDp(20));
        customizedMenu.setVisible(false);

        MenuItem search = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_search).setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_search).colorRes(R.color.white).sizeDp(18));
        search.setVisible(false);

        // The field-order item is only made visible for modules that Utils.IsDynamicListModule
        // accepts. Its listener is attached either way.
        if(Utils.IsDynamicListModule(Module_name))
            save_order.setVisible(true);
        save_order.setOnMenuItemClickListener(item -> {
            // The field is assigned here before it is passed on, so the list that onMove swaps is
            // the same object that OrderingList hands to the DraggableAdapter.
            FieldsList = Utils.GetFieldsList( DynamicRelateRecordListActivity.this, Module_name);
            OrderingList(FieldsList);
            return false;
        });

        // Call and Message never show the view toggle, because their adapter ignores the card or
        // list choice.
        if(!(Module_name.equals("Call") || Module_name.equals("Message")))
            viewType.setVisible(true);

        // Any stored value other than "card", including one never saved, is normalized to "list"
        // here so later reads see one of the two values.
        if(myPreference.getData("VIEW_TYPE").equals("card"))
            viewType.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white)).setTitle("card");
        else {
            viewType.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white)).setTitle("list");
            myPreference.saveData("VIEW_TYPE", "list");
        }
        return true;
    }

    /**
     * Defers to the default handling. The back arrow is handled by the toolbar's navigation
     * listener instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reads the intent extras, sets up the toolbar and list, then loads field metadata and the
     * first page of related records.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(this);
        // The theme must be applied before setContentView so the inflated views use its colors.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_dynamic_list);

        // When the secure-screen preference is on, FLAG_SECURE keeps the window out of screenshots
        // and the recent-apps preview.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        url = myPreference.getData("LOGIN_URL");

        Intent intent = getIntent();
        // Missing extras arrive as null. A null relationship_name is later replaced by the module
        // name in getDynamicRelateList.
        String title = intent.getStringExtra("title");
        Module_name = intent.getStringExtra("relate_module");
        parent_related_field = intent.getStringExtra("parent_related_field");
        table_name = intent.getStringExtra("table_name");
        parent_type = intent.getStringExtra("parent_type");
        parent_id = intent.getStringExtra("parent_id");
        link_field_name = intent.getStringExtra("link_field_name");
        relationship_name = intent.getStringExtra("relationship_name");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.colorWhite));
        toolbar.setTitle("Related "+title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        getRelationships = GetRelationships.getInstance(this);
        db = DBDynamicForm.getInstance(this);
        listView = findViewById(R.id.dynamicListView);
        emptytext = findViewById(R.id.tv_empty);
        fl_empty = findViewById(R.id.fl_empty);
        fl_empty.setVisibility(View.GONE);
        //swipe_refresh
        swipeContainer = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh goes through the same path as a view-type change: rebuild the layout
        // fields, then fetch again.
        swipeContainer.setOnRefreshListener(this::refreshList);

        // This must run before refreshList, because the multi-field flags it sets are passed to
        // DynamicSubpanelListAdapter when the first response is bound.
        getSortSearchParameter();
        refreshList();
    }

    /**
     * Chooses the list layout and resolves Header, SubHeader and select_fields from it. A saved
     * custom layout wins over the module's default "list" layout, and the cache is checked before
     * either.
     */
    private void getHeaderSubHeaderParameters() {
        ArrayList<String> fields_list = new ArrayList<>();
        // Card view for ordinary modules gets a tinted background from
        // Utility.lighterPrimaryColor. All other cases get white.
        if (myPreference.getData("VIEW_TYPE").equals("card") && !Module_name.equals("Call") && !Module_name.equals("Message"))
            swipeContainer.setBackgroundColor(Utility.lighterPrimaryColor(this, 0.8F));
        else
            swipeContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite)); //white

        // A new list is created here, so each refresh starts select_fields from only the fields
        // this method adds.
        select_fields = new ArrayList<>();
        if (Cache.getInstance().getLru().get(Module_name + "list") != null)
            dataList = (ArrayList) Cache.getInstance().getLru().get(Module_name + "list");
        else {
            // A non-empty result from GetDynamicList is a saved custom order and is copied.
            // Otherwise the default layout from getLayout is used and cached in its place.
            ArrayList<HashMap<String, Object>> temp_dataList = db.GetDynamicList(Module_name);
            if (temp_dataList != null && temp_dataList.size() > 0)
                dataList = new ArrayList<>(temp_dataList);
            else
                dataList = db.getLayout(Module_name, "list");
            Cache.getInstance().getLru().put(Module_name + "list", dataList);
        }
        for (int i = 0; i < dataList.size(); i++) {
            String name = "";
            String type = "";
            if (dataList.get(i).containsKey("name"))
                name = dataList.get(i).get("name").toString();

            if (dataList.get(i).containsKey("type"))
                type = dataList.get(i).get("type").toString();

            // Index 0 becomes the header and index 1 the subheader. Later fields only reach
            // select_fields in card view, since list rows show just the first two. For example,
            // with fields [name, account_id (relate), phone] in list view, Header is "name",
            // SubHeader is "account_id_name" and phone is not requested through this loop.
            switch (i) {
                case 0:
                    Header = CheckRelateFieldForList(name, type);
                    fields_list.add(name);
                    break;

                case 1:
                    SubHeader = CheckRelateFieldForList(name, type);
                    fields_list.add(name);
                    break;

                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card"))
                        CheckRelateFieldForList(name, type);

                    fields_list.add(name);
                    break;
            }
        }
        // Adds the always-requested fields and the module's extras after the layout fields.
        GetFixedFieldBasedOnModule(Module_name); //common fixed layout --
    }


    /**
     * Restores the module's default list layout, saves it as the default list configuration
     * and reloads the related records.
     */
    public void DefaultListHeaderSubHeader() {
        // Unlike getHeaderSubHeaderParameters, this ignores any saved custom layout and always
        // reloads the default "list" layout, overwriting the cached entry.
        select_fields.clear();
        ArrayList<String> fields_list = new ArrayList<>();
        dataList = db.getLayout(Module_name, "list");
        Cache.getInstance().getLru().put(Module_name + "list", dataList);

        for (int i = 0; i < dataList.size(); i++) {
            String name = "";
            String type = "";
            if (dataList.get(i).containsKey("name"))
                name = dataList.get(i).get("name").toString();
            if (dataList.get(i).containsKey("type"))
                type = dataList.get(i).get("type").toString();

            switch (i) {
                case 0:
                    Header = CheckRelateFieldForList(name, type);
                    fields_list.add(name);
                    break;

                case 1:
                    SubHeader = CheckRelateFieldForList(name, type);
                    fields_list.add(name);
                    break;

                default:
                    // Same rule as getHeaderSubHeaderParameters: fields after the second one are
                    // only resolved into select_fields in card view, but all of them go into
                    // fields_list.
                    if (myPreference.getData("VIEW_TYPE").equals("card"))
                        CheckRelateFieldForList(name, type);

                    fields_list.add(name);
                    break;
            }
        }

        if (dataList.size() > 0) {
            // Short layouts are padded with timestamps before saving. Two fields become four
            // (created_at, updated_at), three become five, four get only updated_at to reach five,
            // and five or more are saved unchanged.
            if (fields_list.size() < 5) {
                if (fields_list.size() != 4)
                    fields_list.add("created_at");
                fields_list.add("updated_at");
            }
            GetFixedFieldBasedOnModule(Module_name); //common fixed layout
            // The padded field names are stored as KEY_DEFAULT_LIST, and the related records are
            // then fetched again with the restored layout.
            Utils.SaveListConfiguration(DynamicRelateRecordListActivity.this, Module_name, fields_list, "KEY_DEFAULT_LIST");
            // The adapters are only assigned inside the response callback of getDynamicRelateList,
            // so this covers the case where no response has been bound yet.
            if (mAdapter == null && mAdapterCall == null)
                getDynamicRelateList();

            // Before a new fetch, clears the existing adapter and resets the paging state
            // (loadingMore, offset and the row list).
            if (mAdapter != null) {
                mAdapter.clear();

                loadingMore = false;
                offset = 0;
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }
            if (mAdapterCall != null) {
                mAdapterCall.clear();

                loadingMore = false;
                offset = 0;
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }
        } else {
            // With no layout rows there is nothing to request, so the "no layout" empty state is
            // shown instead of a fetch.
            fl_empty.setVisibility(View.VISIBLE);
            emptytext.setText(R.string.no_layout_kept);
            emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
        }
    }

    /**
     * Appends the five fields requested for every module, plus fixed extras for the modules listed
     * below. Other modules get only the five common fields. Nothing is removed, so calling this
     * again appends the same names again.
     */
    private void GetFixedFieldBasedOnModule(String module_name) {
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");

        switch (module_name) {
            case "Contact":
            case "Account":
            case "Lead":
            case "Bulk":
            case "RefreshMart":
            case "B2c":
                select_fields.add("email");
                select_fields.add("phone");
                select_fields.add("customer_type");
                break;

            case "Message":
                select_fields.add("parent_type");
                select_fields.add("description");
                select_fields.add("status");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("message_date");
                select_fields.add("may_be_name");
                break;

            case "Call":
                select_fields.add("start_date");
                select_fields.add("parent_type");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("duration");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                break;

            case "Task":
                select_fields.add("start_date");
                select_fields.add("end_date");
                select_fields.add("status");
                select_fields.add("checkin_longitude");
                select_fields.add("checkin_latitude");
                select_fields.add("checkout_longitude");
                select_fields.add("checkout_latitude");
                select_fields.add("checkin_address");
                select_fields.add("checkout_address");
                break;

            case "Email":
                select_fields.add("send_status");
                select_fields.add("description");
                select_fields.add("cc");
                break;

            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
                break;

            case "CheckList":
                select_fields.add("status");
                break;

            case "ProductMaster":
                select_fields.add("category");
                select_fields.add("sub_category");
                select_fields.add("manufacturer");
                select_fields.add("subscription_based");
                break;
        }
    }

    /**
     * Adds the field to select_fields and returns the key to use when reading the row map. For
     * relate fields that key is the "_name" companion. For example, ("account_id", "relate")
     * requests account_id and returns "account_id_name", and ("team_id", "relate") requests and
     * returns "team_set_id". A relate field named assigned_user_id is requested and returned
     * unchanged, and an empty or "undefined" name is returned but not requested.
     */
    public String CheckRelateFieldForList(String name, String type) {
        if (type.equals("relate") && !"assigned_user_id".equals(name)) {
            if ("team_id".equals(name)) {
                select_fields.add("team_set_id");
                name = "team_set_id";
            } else {
                select_fields.add(name);
                // A relate name without the "_id" suffix is requested and returned as is.
                if (name.endsWith("_id") && !"team_set_id".equals(name))
                    name = name + "_name";
            }
        } else if ("text-relationship".equals(type)) {
            select_fields.add(name);
            if (name.endsWith("_id"))
                name = name + "_name";
        } else if (!name.equals("") && !name.equals("undefined"))
            select_fields.add(name);
        return name;
    }

    // Collects the dropdown options per field and flags multi-value address, email and phone fields
    private void getSortSearchParameter() {
        // A new map is built on each call. The multi-field flags are only ever set to true here
        // and never reset.
        hashMapDropDownDom = new HashMap<>();

        ArrayList<HashMap<String, Object>> fieldDef;
        // Field definitions are cached under Module_name + "def", so the database is read at most
        // once while the cache entry lives.
        if (Cache.getInstance().getLru().get(Module_name + "def") != null)
            fieldDef = (ArrayList) Cache.getInstance().getLru().get(Module_name + "def");
        else {
            fieldDef = db.getFieldDef(Module_name);
            Cache.getInstance().getLru().put(Module_name + "def", fieldDef);
        }

        for (int i = 0; i < fieldDef.size(); i++) {
            String field_name = "";
            String options = "";
            String type = "";
            if (fieldDef.get(i).containsKey("field_name"))
                field_name = fieldDef.get(i).get("field_name").toString();
            if (fieldDef.get(i).containsKey("options"))
                options = fieldDef.get(i).get("options").toString();
            if (fieldDef.get(i).containsKey("type"))
                type = fieldDef.get(i).get("type").toString();

            switch (type) {
                case "multi-address":
                    multiField_address = true;
                    break;

                case "multi-email":
                    multiField_email = true;
                    break;

                case "multi-phone":
                    multiField_phone = true;
                    break;
            }
            // A later definition with the same field_name replaces the earlier options.
            hashMapDropDownDom.put(field_name, options);
        }
    }

    /**
     * Rebuilds the layout fields, then either starts the first fetch or clears the bound adapter
     * and fetches again. With an empty layout no request is made.
     */
    public void refreshList() {
        getHeaderSubHeaderParameters();

        if (dataList.size() > 0) {
            if (mAdapter == null && mAdapterCall == null) {
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }

            if (mAdapter != null) {
                mAdapter.clear();

                loadingMore = false;
                offset = 0;
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }
            if (mAdapterCall != null) {
                mAdapterCall.clear();

                loadingMore = false;
                offset = 0;
                arrayRelatedListDynamic = new ArrayList<>();
                getDynamicRelateList();
                swipeContainer.setRefreshing(false);
            }
        } else {
            fl_empty.setVisibility(View.VISIBLE);
            emptytext.setText(R.string.no_layout_kept);
            emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
        }
    }

    /**
     * Builds the field list for the relationship request, sends it, and turns the reply into rows
     * for the list adapter. It runs asynchronously, and all UI updates happen in the listener
     * callbacks.
     */
    private void getDynamicRelateList() {
        loadingMore = true;
        fl_empty.setVisibility(View.GONE);

        // The progress dialog is shown only while the activity is alive, and the callbacks guard
        // its dismissal the same way.
        if (!isDestroyed())
            AlertDialogCustom.showProgressDialog(this, getString(R.string.loading_records));

        // The common fields are appended again here, after those added in
        // getHeaderSubHeaderParameters.
        GetFixedFieldBasedOnModule(Module_name); //common fixed layout --

        if (select_fields.size() == 2)
            select_fields.add(2, "updated_at");
        else if (select_fields.size() == 1) {
            select_fields.add(1, "updated_at");
            select_fields.add(2, "updated_at");
        }
        if (select_fields.size() < 4 && Module_name.equals("User")) {
            select_fields.add(3, "first_name");
            select_fields.add(4, "last_name");
            select_fields.add("title");
        }
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");

        // Module-specific fields that the list adapters read for their row layout. Call and
        // Message get the fields needed by DashboardCallsSMSAdapter.
        switch (Module_name) {
            case "Note":
                select_fields.add("module_id");
                select_fields.add("module_name");
                select_fields.add("description");
                select_fields.add("filename");
                break;

            case "QuotationLineItem":
                select_fields.add("quantity");
                select_fields.add("unit_price");
                break;

            case "Message":
                select_fields.add("parent_type");
                select_fields.add("description");
                select_fields.add("status");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("message_date");
                select_fields.add("may_be_name");
                break;

            case "Call":
                select_fields.add("start_date");
                select_fields.add("parent_type");
                select_fields.add("direction");
                select_fields.add("source_number");
                select_fields.add("destination_number");
                select_fields.add("duration");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                select_fields.add("call_back_done");
                break;

            case "Contact":
            case "Lead":
            case "Bulk":
            case "Account":
            case "B2c":
            case "RefreshMart":
                select_fields.add("email");
                select_fields.add("phone");
                break;

            case "Task":
                select_fields.add("start_date");
                select_fields.add("end_date");
                select_fields.add("status");
                select_fields.add("checkin_longitude");
                select_fields.add("checkin_latitude");
                select_fields.add("checkout_longitude");
                select_fields.add("checkout_latitude");
                select_fields.add("checkin_address");
                select_fields.add("checkout_address");
                break;

            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("sending_date");
                select_fields.add("status");
                select_fields.add("whatsapp_number");
                break;

            case "Email":
                select_fields.add("send_status");
                select_fields.add("cc");
                select_fields.add("compose_type");
                break;

            default:
                break;
        }

        ArrayList<LinkedHashMap<String, Object>> arrayLinkedHashMapRelate = new ArrayList<>();
        LinkedHashMap<String, Object> hashMapRelate = new LinkedHashMap<>();

        // The server expects a relationship name. Without one from the intent, the module name is
        // used.
        if (relationship_name == null || relationship_name.isEmpty())
            relationship_name = Module_name;

        // "tag" is only requested when the module's list layout contains a tag field.
        if(db.getLayoutListFieldExists(Module_name, "tag"))
            select_fields.add("tag");

        select_fields = Utils.EmailOrPhoneReplace( select_fields);

        // The request carries a single relationship entry: "name" is the relationship and "value"
        // is the field list after Utility.getUniqueArrayList.
        hashMapRelate.put("name", relationship_name);
        hashMapRelate.put("value", (Utility.getUniqueArrayList(select_fields)));
        arrayLinkedHashMapRelate.add(hashMapRelate);

        getRelationships.get_relationship(url, parent_type, parent_id, Module_name, arrayLinkedHashMapRelate, new GetRelationships.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // An authentication failure goes to Utils.ErrorHandling. Every other message is
                // shown in the empty view with an icon chosen by the message.
                if (message.equals(getResources().getString(R.string.auth_failed))) {
                    Utils.ErrorHandling(DynamicRelateRecordListActivity.this, message);
                } else {
                    fl_empty.setVisibility(View.VISIBLE);
                    listView.setEmptyView(fl_empty);
                    if (message != null) {
                        // Messages are matched against string resources: exact match for
                        // no-internet and missing mobile list view, prefix match for "No data
                        // found", with a warning icon for anything else.
                        if (getString(R.string.no_internet_desc).equals(message)) {
                            emptytext.setText(message);
                            emptytext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
                        } else if (message.equals(getString(R.string.Mobile_listview_is_not_set))) {
                            emptytext.setText(R.string.no_layout_kept);
                            emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                        } else if (message.startsWith(getString(R.string.No_data_found))) {
                            emptytext.setText(R.string.no_result);
                            emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                        } else {
                            emptytext.setText(message);
                            emptytext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        }
                    } else
                        emptytext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);

                    if (!isDestroyed())
                        AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                }
            }

            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed before parsing so it closes on every branch,
                // including parse failures.
                if (!isDestroyed())
                    AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);

                // Set when the server's own error message has been placed in the empty view, so
                // the generic "no result" text at the end of the callback does not overwrite it.
                boolean specificEmptyState = false;
                if (response != null && !response.isEmpty()) {
                    try {
                    fl_empty.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response);
                        // org.json returns a numeric status as an Integer, so a numeric 200 passes
                        // this check and a string "200" does not.
                        if (jsonObject.get("status").equals(200)) {
                            // A 200 reply that still has error_message is treated as a failure:
                            // the message is shown in a warning dialog and mapped onto the empty
                            // view.
                            if (jsonObject.has("error_message")) {
                                AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                                Utils.showAlertDialog(DynamicRelateRecordListActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");

                                emptytext.setVisibility(View.VISIBLE);
                                specificEmptyState = true;

                                if (jsonObject.getString("error_message").equals(getString(R.string.Mobile_listview_is_not_set))) {
                                    emptytext.setText(R.string.no_layout_kept);
                                    emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                }
                                else if (jsonObject.getString("error_message").equals(getString(R.string.No_data_found))) {
                                    emptytext.setText(R.string.no_result);
                                    emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                }
                                else {
                                    emptytext.setText(jsonObject.getString("error_message"));
                                    emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                }
                            } else {
                                JSONObject entry_list = jsonObject.getJSONObject("entry_list");
                                {
                                    arrayRelatedListDynamic = new ArrayList<>();
                                    // Walks every entry of relationship_list and every record in
                                    // it, producing one flat map per record.
                                    JSONArray relationshipList = entry_list.getJSONArray("relationship_list");
                                    for (int i = 0; i < relationshipList.length(); i++) {
                                        JSONArray records = relationshipList.getJSONObject(i).getJSONArray("records");
                                        for (int j = 0; j < records.length(); j++) {
                                            JSONObject object = records.getJSONObject(j);
                                            Iterator itr = object.keys();
                                            HashMap<String, String> map = new HashMap<>();
                                            // Context keys are written first, so a record field
                                            // with the same name overwrites them.
                                            // child_module_name is written after the record fields
                                            // and always keeps the module name.
                                            map.put("table_name", table_name);
                                            map.put("link_field_name", link_field_name);
                                            map.put("parent_related_field", parent_related_field);
                                            map.put("relationship_name", relationship_name);
                                            map.put("parent_id_intent", parent_id);
                                            map.put("parent_type_intent", parent_type);
                                            map.put("relate_module", Module_name);

                                            while (itr.hasNext()) {
                                                String key = (String) itr.next();
                                                try {
                                                    // Each record field is expected to hold a JSON
                                                    // object. A field whose value does not parse as one
                                                    // throws, is logged, and is left out of the map.
                                                    JSONObject keyValue = new JSONObject(object.getString(key));
                                                    Iterator keyValueItr = keyValue.keys();

                                                    while (keyValueItr.hasNext()) {
                                                        String keyKey = (String) keyValueItr.next();

                                                        // Only entries that are not nested objects carry the field value
                                                        try {
                                                            // Parsing succeeds only for nested objects, which
                                                            // are skipped. For plain entries, the "value" entry
                                                            // supplies the field value and any other entry just
                                                            // makes sure the key exists. For example,
                                                            // {"name":{"name":"name","value":"Acme"}} gives name
                                                            // = "Acme", while a field without a "value" entry
                                                            // gives an empty string.
                                                            new JSONObject(keyValue.getString(keyKey));
                                                        } catch (Exception e) {
                                                            if (keyKey.equals("value")) {
                                                                map.put(key, keyValue.getString(keyKey));
                                                            } else if (!map.containsKey(key)) {
                                                                map.put(key, "");
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            map.put("child_module_name", Module_name);
                                            arrayRelatedListDynamic.add(map);
                                        }
                                    }
                                }

                                // Header and SubHeader come from the latest
                                // getHeaderSubHeaderParameters or DefaultListHeaderSubHeader run
                                // and tell the adapter which keys to show on each row.
                                headerSubHeaderField.put("header", Header);
                                headerSubHeaderField.put("subHeader", SubHeader);
                                headerSubHeaderField.put("module_name", Module_name);
                                headerSubHeaderField.put("getAll", "0");

                                flag_loadMore = true;

                                // A new adapter is created for each response instead of adding to
                                // the old one, so the list always shows exactly the latest result
                                // set.
                                if (Module_name.equals("Call") || Module_name.equals("Message")) {
                                    if (arrayRelatedListDynamic.size() > 0)
                                        Snackbar.make(findViewById(android.R.id.content), arrayRelatedListDynamic.size() + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG).show();
                                    else
                                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                    mAdapterCall = new DashboardCallsSMSAdapter(DynamicRelateRecordListActivity.this, headerSubHeaderField, arrayRelatedListDynamic, 1);
                                    listView.setAdapter(mAdapterCall);
                                    mAdapterCall.notifyDataSetChanged();
                                } else {
                                    if (arrayRelatedListDynamic.size() > 0)
                                        Snackbar.make(findViewById(android.R.id.content), arrayRelatedListDynamic.size() + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG).show();
                                    else
                                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                    mAdapter = new DynamicSubpanelListAdapter(DynamicRelateRecordListActivity.this, headerSubHeaderField, arrayRelatedListDynamic, 1, multiField_address, multiField_email, multiField_phone);
                                    listView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // When offset is non-zero, the list scrolls back to
                                // continue_offset after rebinding.
                                if (offset != 0)
                                    listView.setSelection(continue_offset);
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                            Utils.showAlertDialog(DynamicRelateRecordListActivity.this, getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fl_empty.setVisibility(View.VISIBLE);
                        listView.setEmptyView(fl_empty);
                        emptytext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        emptytext.setText(R.string.no_result);
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                    }
                    loadingMore = false;
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                    Utils.showAlertDialog(DynamicRelateRecordListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }

                // This runs after every branch. setEmptyView lets the ListView hide fl_empty again
                // when the new adapter has rows, so it only stays visible for an empty result.
                fl_empty.setVisibility(View.VISIBLE);
                listView.setEmptyView(fl_empty);
                if (!specificEmptyState) {
                    emptytext.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                    emptytext.setText(R.string.no_result);
                }
            }
        });
    }

    /**
     * Formats one row value for display according to the field's type in the module layout. Fields
     * without a layout type only get special handling for the two timestamps and team_set_id.
     */
    private String getValueOfField(HashMap<String, String> recordMap, String key) {
        String value = "";
        if (recordMap.containsKey(key))
            value = recordMap.get(key);
        // Absent keys, null values and the literal text "null" all start out as an empty string.
        if (value == null || value.equals("null"))
            value = "";

        DBDynamicForm db = DBDynamicForm.getInstance(DynamicRelateRecordListActivity.this);
        String type = "";
        HashMap<String, Object> fieldDefParameters;
        // An empty result from getLayoutFieldType means the field is not in the layout, which
        // leads to the untyped branch below.
        fieldDefParameters = db.getLayoutFieldType(Module_name, key, "name");
        if (fieldDefParameters.size() > 0)
            type = String.valueOf(fieldDefParameters.get("type"));

        if (type != null && !type.isEmpty()) {
            switch (type) {
                case "custom-file":
                case "file":
                    value = Utils.GetReturnSingleValue(value);
                    break;

                case "currency":
                    value = Utils.GetConvertCurrency(DynamicRelateRecordListActivity.this, value);
                    break;

                // Stored values are parsed with the given pattern and converted from UTC to the
                // user's login timezone and CRM format. Plain dates are not timezone-shifted.
                case "datetime":
                    value = Utility.getDateTime(DynamicRelateRecordListActivity.this, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                    break;

                case "time":
                    value = Utility.getTimeWithTimeZone(DynamicRelateRecordListActivity.this, value, "HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                    break;

                case "date":
                    value = Utility.getDate(DynamicRelateRecordListActivity.this, value, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                    break;

                case "relate":
                case "text-relationship":
                    // For User relations, the local user table gives the full name. If that name
                    // is empty, the row's "<key>_name" value is used, or an empty string when that
                    // is missing too.
                    if (String.valueOf(fieldDefParameters.get("module")).equals("User")) {
                        String userFullName = db.getUserFullName(value);
                        if (userFullName.isEmpty())
                            return recordMap.containsKey(key + "_name") ? String.valueOf(recordMap.get(key + "_name")) : "";
                        return userFullName;
                    } else if (key.equals("team_set_id"))
                        value = Utils.GetTeamName(DynamicRelateRecordListActivity.this, value);
                    else
                        value = recordMap.containsKey(key + "_name") ? recordMap.get(key + "_name") : "";
                    break;

                // Flex-relate fields display the row's parent_type, not the stored id.
                case "flex-relate":
                    value = recordMap.containsKey("parent_type") ? recordMap.get("parent_type") : "";
                    break;

                case "select":
                    // select and multi-select values are mapped through the field's options with
                    // Utils helpers. The multi-select list is rendered with ArrayList.toString,
                    // for example "[A, B]".
                    value = Utils.GetkeyBasedOnDomValue(DynamicRelateRecordListActivity.this, String.valueOf(fieldDefParameters.get("options")), value);
                    break;

                case "multi-select": //multi-select from DOM
                    ArrayList<String> list = Utils.GetMultiSelectValueBasedOnKey(DynamicRelateRecordListActivity.this, String.valueOf(fieldDefParameters.get("options")), value, String.valueOf(fieldDefParameters.get("function")));
                    value = list.toString();
                    break;

                // The raw tag value is parsed into tag maps, and their "name" entries are joined
                // with ", " and passed through FromHtml.getText.
                case "multi-tag":
                    value = recordMap.containsKey(key) ? recordMap.get(key) : "";

                    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                    if (value != null) {
                        arrayList = Utils.getTagDetail(value);
                    }

                    ArrayList<String> tagNames = new ArrayList<>();

                    for (int i = 0; i < arrayList.size(); i++) {
                        tagNames.add(arrayList.get(i).get("name"));
                    }
                    value = FromHtml.getText(TextUtils.join(", ", tagNames));
                    break;

                default:
                    if (value == null || value.isEmpty())
                        value = "";
                    break;
            }
        } else {
            if (value.isEmpty())
                value = "";
            else {
                switch (key) {
                    case "created_at":
                    case "updated_at":
                        value = Utility.getDateTime(DynamicRelateRecordListActivity.this, value, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                        break;

                    case "team_set_id":
                        value = Utils.GetTeamName(DynamicRelateRecordListActivity.this, value);
                        break;
                }
            }
        }
        // Helpers may return null or "null", so the final value is normalized to an empty string.
        if (value == null || value.equals("null") || value.isEmpty())
            value = "";
        return value;
    }

    /**
     * Asks GetRelationships to cancel this activity's requests once the screen is no longer
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getRelationships.cancelRequest(this);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    private String ReturnStringFromMap(String key, HashMap<String, String> map) {
        String value = "";
        if(map.containsKey(key))
            value = map.get(key);
        return value;
    }

    private String GetAllValueInStringCombination(String key, String value, ArrayList<HashMap<String, Object>> a_nameTags) {
        StringBuilder returnString = new StringBuilder();
        if (value == null)
            value = "";
        int size = a_nameTags.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> map = a_nameTags.get(i);
            if (value.isEmpty() || "".equals(map.get(key)))
                value = String.valueOf(map.get(key));
            else
                value = returnString.append(value).append(",").append(map.get(key)).toString();
        }
        return value;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Shows the field-selection dialog: a searchable, drag-sortable list backed by
     * DraggableAdapter, with buttons to restore the default layout, save the current selection, or
     * cancel.
     */
    public void OrderingList(ArrayList<FieldsList> FieldsList) {
        AlertDialog dialog;
        LayoutInflater layoutinflater = LayoutInflater.from(this);
        // The dialog view has no parent when inflated because AlertDialog.Builder attaches it
        // through setView.
        @SuppressLint("InflateParams") View mview_dialoge = layoutinflater.inflate(R.layout.dragging_items_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicRelateRecordListActivity.this);

        lvMain = mview_dialoge.findViewById(R.id.lvMain);
        EditText inputSearch = mview_dialoge.findViewById(R.id.inputSearch);
        TextView txtEmptyMsg = mview_dialoge.findViewById(R.id.txtEmpty);
        RecyclerView RecylerViewList = mview_dialoge.findViewById(R.id.RecylerViewList);
        ImageView Settings = mview_dialoge.findViewById(R.id.Settings);
        ImageView Save = mview_dialoge.findViewById(R.id.Save);
        Button btnDone = mview_dialoge.findViewById(R.id.btnDone);
        Button btnCancel = mview_dialoge.findViewById(R.id.btncancel);
        btnDone.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btnCancel.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        String Title = db.getModuleName(Module_name, "module_name", "module_plural");
        String title = Title + " Layout Selections";
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);

        builder.setView(mview_dialoge);

        dialog = builder.create();
        // Outside touches do not close the dialog, so it closes only through Cancel, a successful
        // save or a confirmed reset.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        inputSearch.setHint("Search Fields ");

        if (FieldsList.size() == 0) {
            txtEmptyMsg.setVisibility(View.VISIBLE);
        } else
            txtEmptyMsg.setVisibility(View.GONE);

        RecylerViewList.setLayoutManager(new LinearLayoutManager(this));
        RecylerViewList.setNestedScrollingEnabled(false);

        // Drag is allowed up and down and swipe directions are 0, so rows can be reordered but not
        // swiped away. Moves are reported to this activity's onMove.
        DragRVTouchHelper dragRVTouchHelper = new DragRVTouchHelper(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        new ItemTouchHelper(dragRVTouchHelper).attachToRecyclerView(RecylerViewList);

        draggableAdapter = new DraggableAdapter(this, FieldsList);
        RecylerViewList.setAdapter(draggableAdapter);

        btnCancel.setOnClickListener(view -> dialog.dismiss());

        // Restoring the default needs confirmation. On yes, DefaultListHeaderSubHeader rewrites
        // the default configuration and reloads the list before the dialog closes.
        Settings.setOnClickListener(v1 -> AlertDialogCustom.showConfirmationDialog(DynamicRelateRecordListActivity.this, getString(R.string.change_default_list_title), getString(R.string.default_fields_settings), getString(R.string.yes), "Cancel",
                true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        DefaultListHeaderSubHeader();
                        AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                        ToastMsgCustom.ShowSuccessMsg(DynamicRelateRecordListActivity.this, getString(R.string.default_list_save));
                        dialog.dismiss();
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                    }
                }));

        Save.setOnClickListener(v1 -> SaveListFields(Module_name, dialog));

        // The filter runs both on the keyboard's search action, which also hides the keyboard, and
        // on every text change.
        inputSearch.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                draggableAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validates how many fields are selected and, if valid, stores their keys as the module's
     * KEY_DYNAMIC_LIST configuration and reloads the related records.
     */
    private void SaveListFields(String Module_name, AlertDialog dialog) {

        if (draggableAdapter.getSelected() != null && draggableAdapter.getSelected().size() > 0) {
            ArrayList<LinkedHashMap<String, String>> a_hashmap = draggableAdapter.getSelected();
            Collection<String> keys = new ArrayList<>();
            Collection<String> values = new ArrayList<>();

            // Each pass replaces keys and values, so only the last selected map is saved and
            // counted.
            for (LinkedHashMap<String, String> coll : a_hashmap) {
                values = coll.values();
                keys = coll.keySet();
            }
            new ArrayList<>(values);
            ArrayList<String> key = new ArrayList<>(keys);

            // Saving goes ahead when the last map has from two entries up to, or exactly,
            // LISTVIEW_MAXIMUM_FIELDS. Otherwise the number of entries picks the min or max error.
            if (values.size() != myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS") && (values.size() < 2 || values.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS"))) {
                if (values.size() < 2) {
                    if (!isDestroyed())
                        Utils.GetFieldsErrorString(DynamicRelateRecordListActivity.this, lvMain, "MIN_FIELD_ERROR");
                } else if (values.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                    if (!isDestroyed())
                        Utils.GetFieldsErrorString(DynamicRelateRecordListActivity.this, lvMain, "MAX_FIELD_ERROR");
                }
            } else {
                // refreshList runs after saving, so the new configuration goes through
                // getHeaderSubHeaderParameters on the next fetch.
                Utils.SaveListConfiguration(DynamicRelateRecordListActivity.this, Module_name, key, "KEY_DYNAMIC_LIST");
                refreshList();
                AlertDialogCustom.dismissDialog(DynamicRelateRecordListActivity.this);
                dialog.dismiss();
                ToastMsgCustom.ShowSuccessMsg(DynamicRelateRecordListActivity.this, getString(R.string.dynamic_list_save));
            }
        } else {
            // An empty or null selection reports the minimum-fields error, using lvMain from the
            // dialog as the anchor.
            if (!isDestroyed())
                Utils.GetFieldsErrorString(DynamicRelateRecordListActivity.this, lvMain, "MIN_FIELD_ERROR");
        }
    }

    /**
     * Moves one row by swapping neighbours step by step, so every row in between shifts by one.
     * For example, moving from 1 to 3 swaps 1 and 2, then 2 and 3, leaving the dragged field at 3
     * and the former rows 2 and 3 at 1 and 2. Equal positions do nothing.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition)
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        else if (fromPosition > toPosition)
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
    }
}
