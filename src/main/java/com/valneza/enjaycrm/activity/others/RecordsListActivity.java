/*
 * Shows a paged list of records for one CRM module, fetched from the server through GetEntryList,
 * and lets the user filter, sort, search, pick and mass-edit them. onCreate reads the LIST_TYPE
 * extra to choose the module, any fixed where-clause and the title. It then builds the
 * select-field list from the cached list layout and field definitions, and picks the starting
 * filter: an initial filter, a stored advance search, a saved search, or a main filter kept per
 * module in MySharedPreference. Every filter, sort, search, refresh or scroll-to-end path first
 * sets shared fields such as offset, Sort_by, Order_by, search, record_UID, Favorites, ss_name and
 * advanceSearchBase64, and then calls setFilter, which calls getDynamicList to send the request.
 * Each response appends rows to linkedHashMapsData and linkedHashMapRelationship, updates the
 * paging counters from its meta block and rebuilds the ListAdapter, while picked rows open an
 * ActionMode for mass delete, edit and tag.
 */
package com.valneza.enjaycrm.activity.others;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.daimajia.swipe.util.Attributes;
import com.valneza.enjaycrm.MassAction.MassActionUpdate;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.DynamicList.DraggableAdapter;
import com.valneza.enjaycrm.activity.DynamicList.FieldsList;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.advanceSearch.AdvanceSearchActivity;
import com.valneza.enjaycrm.callsync.MovableFloatingActionButton;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.customModel.ScoreCard;
import com.valneza.enjaycrm.dialer.DialActivity;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.valneza.enjaycrm.webservices.MassActionAPI;
import com.valneza.enjaycrm.webservices.SaveSearchListAPI;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for drag moves from DragRVTouchHelper through onMove; the field-ordering dialog built in
 * OrderingList uses it.
 */
public class RecordsListActivity extends AppCompatActivity implements DragRVTouchHelper.DragRVTouchHelperListener {
    private Toolbar mToolbar;
    /**
     * FinalModuleName is custom_module_name when the caller gave one and moduleName otherwise. It
     * keys the per-module preferences (SORT, FILTER, SORT_BY, MAIN_FILTER), the layout caches and
     * the module sent with each list request. moduleName is used for layout field lookups, the
     * advance search preference key and several intents.
     */
    String FinalModuleName = "", moduleName;
    /**
     * LinkedlistMeta holds the meta block of the latest list response as strings; NewCRMData is
     * reused as the map of the row being parsed.
     */
    private LinkedHashMap<String, String> LinkedlistMeta, NewCRMData;
    /**
     * record_UID is sent as the owner filter: userId for My Records and empty for every other
     * filter. header and subHeader are the field names of the first two columns of the list
     * layout. tempSubHeader keeps the layout value so card view can restore subHeader after
     * getDynamicList overwrites it for Team or User. record_count is the scorecard count shown in
     * the dashboard title.
     */
    private String url, userId, header, subHeader, tempSubHeader, record_count, listType, record_UID;
    private GetEntryList getEntryList;
    private MassActionAPI massActionAPI;
    /**
     * Passed to every ListAdapter built here and filled with header, subHeader, module_name,
     * SORT_BY in card view and getAll for dashboard lists, so the adapter knows which row keys to
     * show.
     */
    private final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    /**
     * Tags chosen in the mass-tag dialog; showTagDialog resets it, and the tag widget's callback
     * replaces it.
     */
    private ArrayList<HashMap<String, String>> tagNameList = new ArrayList<>();
    MySharedPreference myPreference;
    /**
     * Selection state handed to each new ListAdapter. Before a page response rebuilds the adapter,
     * this state is read back from the old adapter, so rows picked on earlier pages stay picked.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * One list of related-module maps per row, filled from relationship_list so that entry i goes
     * with row i of linkedHashMapsData.
     */
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    /**
     * linkedHashMapsData holds every loaded row in list order as key-to-text maps and grows page
     * by page. ArrayLinkedlistLinks is recreated for each request and holds the meta map of its
     * response, which the scroll listener reads for current_page.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData, ArrayLinkedlistLinks;
    /**
     * Fields shown in the ordering dialog; onMove swaps entries here so that their order follows
     * the drag.
     */
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    ListAdapter moduleListAdapter;
    private TextView tvCount;
    private DraggableAdapter draggableAdapter;
    private List<HashMap<String, String>> fieldList;
    /**
     * Menu item used by the Utils progress helpers. It is static and set only once
     * onCreateOptionsMenu has run, so it is null for requests started before the menu exists.
     */
    public static MenuItem refreshProgress;
    private DBDynamicForm dbDynamicForm;
    /**
     * Sort labels offered in the sort popup, in the order they were added; hashMapSort maps each
     * label to the field name sent as the sort field.
     */
    private List<String> sortArrayList = new ArrayList<>();
    private HashMap<String, String> hashMapSort;
    /**
     * offset is the page number sent with the request. At 0 it makes setFilter clear the rows as a
     * new query, and after each response it holds current_page from meta. from_meta_data is the
     * 1-based number of the first row of that page (meta from).
     */
    int offset, from_meta_data;
    /**
     * Favorites is sent as the favorites flag of each request; isTodayActivity drops the status
     * label from the dashboard title.
     */
    private boolean Favorites = false, isTodayActivity;
    @BindView(R.id.advance_search_hint)
    LinearLayout advance_search_hint;
    @BindView(R.id.listview_modules)
    ListView listview_modules;
    @BindView(R.id.tv_empty)
    TextView tv_empty;
    @BindView(R.id.SetListView)
    ImageView SetListView;
    @BindView(R.id.fl_empty)
    FrameLayout fl_empty;
    @BindView(R.id.linear_filter)
    LinearLayout linear_filter;
    @BindView(R.id.rl_filter)
    RelativeLayout rl_filter;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.tv_filter)
    TextView tv_filter;
    @BindView(R.id.tv_sort_by)
    TextView tv_sort_by;
    @BindView(R.id.vs_sort_order)
    ViewSwitcher vs_sort_order;
    /**
     * status_value is the scorecard label used as the first word of the dashboard title.
     * custom_module_name, when non-empty, replaces moduleName as FinalModuleName.
     */
    private String status_value, custom_module_name = "";
    @BindView(R.id.view_line)
    View view_line;
    @BindView(R.id.rl_asc)
    RelativeLayout rl_asc;
    @BindView(R.id.rl_desc)
    RelativeLayout rl_desc;
    @BindView(R.id.relMain)
    RelativeLayout relMain;
    private LinearLayout lvMain;
    /**
     * Set to true while a response carrying a non-null total is parsed, and back to false once
     * parsing ends or on refresh. The scroll listener asks for the next page only while it is
     * false.
     */
    private boolean loadingMore = false;
    /**
     * select_fields is the list of field names sent with each request. Many paths append to it,
     * and only a view-type change, a layout save or a default-layout reset clear it.
     * searchArrayList holds the searchable field names taken from the field definitions.
     */
    private ArrayList<String> select_fields, searchArrayList;
    /**
     * Sort field and direction used by every reload; Call and Message replace them with their own
     * date field in DESC.
     */
    private String Sort_by = "updated_at";
    private String Order_by = "DESC";
    private String search = "";
    /**
     * Number of the last row loaded so far (meta to), compared with resultCount to tell whether
     * more pages exist.
     */
    private int nextOffset = 0;
    /**
     * Saved searches of the module, one map per entry with keys such as id, name and user_name as
     * sent by the server. A saved search chosen in the filter popup is looked up here by position.
     */
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    /**
     * Integer extra of dashboard lists, handed to the adapter as getAll.
     */
    private int getall;
    @BindView(R.id.ADinfo)
    TextView ADinfo;
    @BindView(R.id.txt_close)
    IconicsTextView txt_close;
    /**
     * Name of the active main filter: All Records, My Records, My Favorites, Initial Filter,
     * Advance Search, or a saved search, whose stored form is name/id.
     */
    String main_filter = "";
    /**
     * True when the stored main filter is a saved search and no advance search is stored. The
     * first load then waits for getSavedSearchList to confirm that the saved search still exists.
     */
    private boolean isSavedSearchFound;
    /**
     * Fixed where-clause from the caller or the scorecard. For dashboard, revision, check-in and
     * detail-view lists it replaces any other where condition in getDynamicList.
     */
    private String fQuery = "";
    /**
     * Id and name of the saved search in use; both are empty for the other filters. A non-empty
     * ss_name also hides the sort controls in setFilter.
     */
    private String Selected_save_search_id = "";
    private String ss_name = "";
    /**
     * Encoded advance-search criteria sent with each request; empty when no advance search is
     * active.
     */
    String advanceSearchBase64 = "";
    /**
     * Sort direction, ASC or DESC, stored per module under SORT plus the module name;
     * changeSortOrder flips it.
     */
    private String ASC_DESC;
    /**
     * Field name chosen in the sort popup, stored under FILTER plus the module name and reused as
     * Sort_by.
     */
    private String filter_by;
    /**
     * parent_id, parent_type, table_name and relationship_name describe the record that a
     * LINK_LIST or detail list is related to, and they go to the adapter. With an Initial Filter
     * the where-clause becomes Initial_filter_select_parent_field = 'Initial_filter_id'.
     */
    private String parent_id, parent_type, relationship_name, table_name, Initial_filter_id, Initial_filter_select_parent_field;
    /**
     * Extra fields and relate fields asked for by the caller of a pick list. The first are added
     * to select_fields and the second are sent as given with each request.
     */
    private ArrayList<String> select_fields_from_mapping = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> select_relate_fields = new ArrayList<>();
    private String parent_related_field = "";
    /**
     * Total number of matching records (meta total); 0 until a response gives it.
     */
    private int resultCount = 0;
    private ChipGroup chipGroup;
    /**
     * Set when the layout or the field definitions contain a multi-phone, multi-email or
     * multi-address field, and passed to the adapter.
     */
    private boolean multiField_phone = false, multiField_email = false, multiField_address = false;
    /**
     * Selection mode for mass actions. It is non-null while rows are picked and set back to null
     * in onDestroyActionMode, so a new pick starts a mode only when it is null.
     */
    ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    /**
     * List-layout fields of the module, taken in getHeaderSubHeaderParameters from the LRU cache
     * or the database. While it is empty, setFilter shows an empty state instead of requesting
     * records, except for User and Team.
     */
    private ArrayList<HashMap<String, Object>> dataList;

    /**
     * Builds the screen in a fixed order: read the intent, set the title, read the stored sort and
     * filter, build the select fields, create the adapter, then choose the first filter, which
     * starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.record_list_layout);
        actionModeCallback = new ActionModeCallback();
        dbDynamicForm = DBDynamicForm.getInstance(this);
        getEntryList = GetEntryList.getInstance(this);
        massActionAPI = MassActionAPI.getInstance(this);
        mToolbar = findViewById(R.id.toolbar);

        // Screen Shot prevent
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview when the
            // app is set to be secured.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        url = myPreference.getData("LOGIN_URL");
        userId = myPreference.getData("LOGIN_USER_ID");
        // Binding must follow setContentView; the bound views, such as tv_filter and
        // vs_sort_order, are used from here on.
        ButterKnife.bind(this);

        // Fresh collections for each creation; the adapter built below and every later request
        // work on these row lists.
        select_fields = new ArrayList<>();
        hashMapSort = new HashMap<>();
        SaveSearchList = new ArrayList<>();
        sortArrayList = new ArrayList<>();
        searchArrayList = new ArrayList<>();
        linkedHashMapsData = new ArrayList<>();
        linkedHashMapRelationship = new ArrayList<>();
        tvCount = findViewById(R.id.tv_count);
        String titleName;
        Intent intent = getIntent();
        listType = intent.getStringExtra("LIST_TYPE");
        String multiSelectName = intent.getStringExtra("module_name");
        // LIST_TYPE decides where the module name and any fixed query come from. The extra is
        // required, because switching on a null string throws NullPointerException.
        switch (listType) {
            case "LINK_LIST":
                moduleName = intent.getStringExtra("relate_module");
                parent_id = intent.getStringExtra("parent_id");
                parent_type = intent.getStringExtra("parent_type");
                table_name = intent.getStringExtra("table_name");
                relationship_name = intent.getStringExtra("relationship_name");
                custom_module_name = intent.getStringExtra("custom_module_name");
                parent_related_field = intent.getStringExtra("parent_related_field");
                // Missing initial-filter extras become empty strings, and an empty string later
                // means no initial filter.
                Initial_filter_id = intent.hasExtra("Initial_filter_id") ? intent.getStringExtra("Initial_filter_id") : "";
                Initial_filter_select_parent_field = intent.hasExtra("Initial_filter_select_parent_field") ? intent.getStringExtra("Initial_filter_select_parent_field") : "";
                // Null parent values become empty strings before they reach the adapter and the
                // string comparisons.
                if (parent_id == null || parent_id.equals(""))
                    parent_id = "";
                if (parent_type == null || parent_type.equals(""))
                    parent_type = "";
                break;
            case "QUOTATION_REVISION_LIST":
                moduleName = intent.getStringExtra("module_name");
                fQuery = intent.getStringExtra("query");
                break;
            // A related list opened from a record: the where-clause comes from the caller and the
            // filter bar is hidden.
            case "DETAIL_VIEW":
                moduleName = intent.getStringExtra("relate_module");
                parent_type = intent.getStringExtra("from");
                fQuery = intent.getStringExtra("query");
                rl_filter = findViewById(R.id.rl_filter);
                rl_filter.setVisibility(View.GONE);
                break;
            case "HOME_CHECK_IN":
                // A check-in without a parent record: the check-in Tasks still in process are
                // listed, and a tap opens one, where it can be checked out.
                moduleName = "Task";
                fQuery = "tasks.status = 'Inprocess'";
                parent_id = "";
                parent_type = "";
                break;
            // A dashboard scorecard supplies the count for the title, the status label and the
            // where-clause; a missing scorecard leaves all three null.
            case "DASHBOARD_LIST":
                moduleName = intent.getStringExtra("module_name");
                ScoreCard scoreCard = (ScoreCard) intent.getSerializableExtra("scorecard");
                if (scoreCard != null) {
                    record_count = scoreCard.getCount();
                    status_value = scoreCard.getLabel();
                    fQuery = scoreCard.getQuery();
                }
                getall = intent.getIntExtra("getall", 0);
                // Payment_Collection scorecards list Account records.
                if (moduleName.equals("Payment_Collection"))
                    moduleName = "Account";
                break;
            // Every other list type, including the pick lists titled below, may bring extra select
            // fields, relate fields and an initial filter, and it has no parent.
            default:
                moduleName = intent.getStringExtra("relate_module");
                select_fields_from_mapping = (ArrayList<String>) intent.getSerializableExtra("select_fields");
                select_relate_fields = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("select_relate_fields");
                Initial_filter_id = intent.getStringExtra("Initial_filter_id");
                Initial_filter_select_parent_field = intent.getStringExtra("Initial_filter_select_parent_field");
                parent_id = "";
                parent_type = "";
                break;
        }
        isTodayActivity = intent.getBooleanExtra("today_activity", false);
        // A caller that passes custom_module_name gets that module's preference keys and title,
        // while moduleName still drives the layout lookups.
        if (custom_module_name != null && !custom_module_name.isEmpty())
            FinalModuleName = custom_module_name;
        else
            FinalModuleName = moduleName;

        // Team and User are titled with their own names; every other module uses the singular
        // label stored for it.
        if (FinalModuleName.equals("Team") || FinalModuleName.equals("User"))
            titleName = FinalModuleName;
        else
            titleName = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_singular");

        switch (listType) {
            case "RELATE_LIST":
            case "SELECT_LIST":
            case "single-choice":
            case "multi-choice":
                // Pick lists are titled from the module_name extra when it is given, else from the
                // singular label; for example, Contact becomes Contact List.
                if (multiSelectName != null && !multiSelectName.equals(""))
                    titleName = multiSelectName + " List";
                else
                    titleName += " List";
                mToolbar.setTitle(titleName);
                break;
            case "DASHBOARD_LIST":
                SetDashboardToolbarTitleAndCount(moduleName);
                break;
            case "DETAIL_VIEW":
                // Uses the plural label, as in Relate Contacts, and falls back to the module name
                // when no label is stored.
                String moduleTitle = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_plural");
                if (!moduleTitle.isEmpty())
                    titleName = "Relate " + moduleTitle;
                else titleName = "Relate " + FinalModuleName;
                mToolbar.setTitle(titleName);
                break;
            case "LINK_LIST":
                String subTitle = intent.getStringExtra("field_text");
                // The title names the field being linked, taken from the field_text extra.
                titleName = "Relate " + subTitle;
                mToolbar.setTitle(titleName);
                break;
            case "QUOTATION_REVISION_LIST":
                titleName += " Revision List";
                mToolbar.setTitle(titleName);
                break;
            default:
                break;
        }
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        // The back arrow goes through onBackPressed, so relate lists still return their empty
        // result.
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        //  Get Main filter based on module name from sharedPreference
        main_filter = myPreference.getData("MAIN_FILTER" + FinalModuleName);
        // Saved searches are fetched for every list except Email and dashboard lists, whether or
        // not one is in use, so that the filter popup can offer them.
        if (!FinalModuleName.equals("Email") && listType != null && !listType.equals("DASHBOARD_LIST")) {
            // Main Filter of a saved search is stored like <search name>/<saved search id>
            if (main_filter != null && main_filter.contains("/")) {
                // An initial filter takes priority, so a stored saved search is waited for only
                // when no initial filter is given and no advance search is stored.
                if (Initial_filter_id == null || Initial_filter_id.isEmpty()) {
                    isSavedSearchFound = myPreference.getData("Advance Search" + moduleName) == null || myPreference.getData("Advance Search" + moduleName).isEmpty();
                }
            }
            // Runs asynchronously; when isSavedSearchFound is true, its response applies the
            // filter and starts the first load.
            getSavedSearchList();
        }

        MovableFloatingActionButton fab = findViewById(R.id.fabMoveable);
        fab.setCoordinatorLayout((CoordinatorLayout.LayoutParams) fab.getLayoutParams());

        // Dial button is shown only when calling is enabled
        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(view -> {
            // Opens the dialer screen.
            Intent i = new Intent(RecordsListActivity.this, DialActivity.class);
            startActivity(i);
        });

        // The layout-choice button shows only for modules that support a dynamic list.
        if (Utils.IsDynamicListModule(moduleName)) {
            SetListView.setVisibility(View.VISIBLE);
        }
        SetListView.setOnClickListener(v -> {
            // Ends any selection mode and restores the toolbar before the field list for the
            // ordering dialog is loaded.
            if (actionMode != null) {
                actionMode.finish();
                ShowHideToolbar(true);
            }
            FieldsList = Utils.GetFieldsList(this, FinalModuleName);
            OrderingList(FieldsList);
        });
        // Get sortBy and orderBy respective to module name
        ASC_DESC = myPreference.getData("SORT" + FinalModuleName);
        // The first visit to a module stores DESC as its sort direction.
        if (ASC_DESC.equals("")) {
            ASC_DESC = "DESC";
            myPreference.saveData("SORT" + FinalModuleName, "DESC");
        }

        filter_by = myPreference.getData("FILTER" + FinalModuleName);
        String sortBy = myPreference.getData("SORT_BY" + FinalModuleName);
        // Stored labels Date Created and Date Modified are rewritten as Created At and Updated At,
        // the keys that hashMapSort knows. The local sortBy keeps the value as it was read.
        if (sortBy.equals("Date Created")) {
            myPreference.saveData("SORT_BY" + FinalModuleName, "Created At");
        } else if (sortBy.equals("Date Modified")) {
            myPreference.saveData("SORT_BY" + FinalModuleName, "Updated At");
        }
        // DELETE_COUNT starts at 0; the scroll listener subtracts it from the row count that
        // triggers the next page.
        myPreference.saveData("DELETE_COUNT", "0");
        // Updated At and Created At are always the first two sort options; getSortSearchParameter
        // appends the module's own sortable fields.
        hashMapSort.put("Updated At", "updated_at");
        hashMapSort.put("Created At", "created_at");
        sortArrayList.add("Updated At");
        sortArrayList.add("Created At");

        fieldList = new ArrayList<>();
        // Order matters here. getHeaderSubHeaderParameters sets header, subHeader and dataList,
        // and getSortSearchParameter sets the multi-field flags, before the adapter is built with
        // them and before any request is sent.
        getHeaderSubHeaderParameters();
        getSortSearchParameter();

        // The count callback subtracts the number the adapter reports from both loaded and total;
        // for example, with 20 of 50 loaded and 2 reported, the count reads 18/48.
        moduleListAdapter = new ListAdapter(RecordsListActivity.this, FinalModuleName, moduleName, linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, listType, getIntent().getStringExtra("name"), parent_id, parent_type, table_name, relationship_name, multiField_address, multiField_email, multiField_phone, parent_related_field, count -> displayCount(nextOffset - count, resultCount - count), selectedItems);
        listview_modules.setAdapter(moduleListAdapter);
        search = "";
        Favorites = false;

        // Dashboard lists and the Team, Product and User modules have no filter menu and always
        // list All Records.
        if (listType.equals("DASHBOARD_LIST") || FinalModuleName.equals("Team") ||
                FinalModuleName.equals("Product") || FinalModuleName.equals("User")) {
            tv_filter.setVisibility(View.GONE);
            main_filter = "All Records";
        } else if (FinalModuleName.equals("ProductMaster")) {
            // ProductMaster defaults to All Records and stores that choice when none is stored.
            if (myPreference.getData("MAIN_FILTER" + FinalModuleName) == null || myPreference.getData("MAIN_FILTER" + FinalModuleName).isEmpty()) {
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, "All Records");
                main_filter = "All Records";
            }
        }

        if (Initial_filter_id != null && !Initial_filter_id.isEmpty()) {
            // Product with an initial filter shows the filter label again so that the Initial
            // Filter can be seen.
            if (FinalModuleName.equals("Product")) {
                tv_filter.setVisibility(View.VISIBLE);
                main_filter = "Initial Filter";
            }
        }

        // Sort choice: Call and Message always sort by their own date field, descending. Any other
        // module reuses a stored label and field when both exist, and with none it sorts by
        // updated_at descending.
        if ("Call".equals(FinalModuleName)) {
            Order_by = "DESC";
            Sort_by = "start_date";
        } else if ("Message".equals(FinalModuleName)) {
            Order_by = "DESC";
            Sort_by = "message_date";
        } else if (!sortBy.equals("") && !filter_by.equals("")) {
            Order_by = ASC_DESC;
            Sort_by = filter_by;
            // The subheader field is requested too, and the sort label shows as BY:<label>.
            select_fields.add(subHeader);
            tv_sort_by.setText(FromHtml.getText("BY:" + sortBy));
        } else {
            filter_by = "updated_at";
            ASC_DESC = "DESC";
            Sort_by = "updated_at";
            Order_by = "DESC";
        }

        // Sets the switcher to match the stored direction: for DESC it moves off rl_desc, and for
        // ASC it moves off rl_asc. changeSortOrder reads the current child to know which way to
        // step next.
        if (ASC_DESC != null && !ASC_DESC.equals("")) {
            if (ASC_DESC.equals("DESC")) {
                if (vs_sort_order.getCurrentView() == rl_desc) {
                    vs_sort_order.showNext();
                }
            } else if (ASC_DESC.equals("ASC")) {
                if (vs_sort_order.getCurrentView() == rl_asc) {
                    vs_sort_order.showPrevious();
                }
            }
        }

        // First load, by priority: an initial filter; then a stored advance search, except for
        // dashboard and revision lists; then, when a saved search is stored, nothing until
        // getSavedSearchList answers; otherwise the stored main filter.
        if (Initial_filter_id != null && !Initial_filter_id.isEmpty()) {
            main_filter = "Initial Filter";
            CheckSavedFiltersAndApply("");
        } else if (!listType.equals("DASHBOARD_LIST") && !listType.equals("QUOTATION_REVISION_LIST") && (myPreference.getData("Advance Search" + moduleName) != null && !myPreference.getData("Advance Search" + moduleName).isEmpty())) {
            AdvanceSearchInfo(View.VISIBLE);
            main_filter = "Advance Search";
            CheckSavedFiltersAndApply("");
        } else {
            AdvanceSearchInfo(View.GONE);
            if (isSavedSearchFound) {
                // Shows the saved search name at once and hides the sort controls, which a saved
                // search does not use, while the list waits.
                tv_filter.setText(FromHtml.getText(SplitSaveSearchNameORId("SavedSearchName ")));
                tv_sort_by.setVisibility(View.GONE);
                vs_sort_order.setVisibility(View.GONE);
                linear_filter.setVisibility(View.GONE);
                if (tv_filter.getVisibility() == View.GONE) {
                    view_line.setVisibility(View.GONE);
                } else {
                    view_line.setVisibility(View.VISIBLE);
                }
            } else
                CheckSavedFiltersAndApply("");
        }

        // Swipe refresh layout
        swipe_refresh_layout.setOnRefreshListener(() -> refreshItems());

        // Loads the next page when the last row comes into view.
        listview_modules.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Worked example with MAX_RESULT 20. After page 1 (from 1, to 20, total 50),
                // startLine is 19 and the last visible row is 20, so page current_page + 1 = 2 is
                // requested. After page 2 (from 21, to 40), startLine is again 19 and row 40
                // passes the check. After page 3, nextOffset equals resultCount (50) and loading
                // stops.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if ((lastVisibleItem == totalItemCount) && !loadingMore) {
                    // startLine is the size of the last page minus one; it must lie in
                    // 0..MAX_RESULT-1 for another page to follow.
                    int startLine = nextOffset - from_meta_data;
                    int dCount = Integer.parseInt(myPreference.getData("DELETE_COUNT"));
                    // The page size is read again on each scroll, so a changed setting applies
                    // from the next page.
                    Constant.MAX_RESULT = Utils.getMaxResultCount(RecordsListActivity.this);
                    if (((lastVisibleItem >= (Constant.MAX_RESULT - dCount)) && (startLine < Constant.MAX_RESULT) && startLine >= 0) && (resultCount > 0 && !(nextOffset == resultCount))) {
                        // ArrayLinkedlistLinks holds the meta of the last response; offset is set
                        // to its current_page plus one before setFilter sends the request.
                        int count = ArrayLinkedlistLinks.size();
                        if (count > 0) {
                            try {
                                for (int i = 0; i < count; i++) {
                                    offset = Integer.parseInt(String.valueOf(ArrayLinkedlistLinks.get(i).get("current_page")));
                                    offset += 1;
                                    setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // The listener is also kept in rowClickListener, because each page response builds a new
        // adapter and hands it this same listener.
        moduleListAdapter.setOnRecordListItemClick(rowClickListener = new ListAdapter.RecordListClickListener() {
            @Override
            public void onIconClicked(int pos, View v1, RelativeLayout rlMain, LinearLayout ll, String id) {
                // Tapping the row icon starts selection mode when none is active, then toggles the
                // row and animates its icon.
                if (actionMode == null) {
                    actionMode = startActionMode(actionModeCallback);
                }
                toggleSelection(pos);
                moduleListAdapter.applyIconAnimation(pos, v1, rlMain, ll);
            }

            @Override
            public void onRowLongClicked(int pos, View v1, RelativeLayout rlMain, LinearLayout ll, String id) {
                // A long press behaves like the icon tap: it starts selection mode if needed and
                // toggles the row.
                if (actionMode == null) {
                    actionMode = startActionMode(actionModeCallback);
                }
                toggleSelection(pos);
                moduleListAdapter.applyIconAnimation(pos, v1, rlMain, ll);
            }

            @Override
            public void onEntireRowClicked(int pos, View v1, RelativeLayout rlMain, LinearLayout ll, String id, String name, String recordName, String module, String fieldName) {
                // Once any row is picked, a tap toggles that row like the icon does; with nothing
                // picked, the tap goes to OnRecordClick to open or return the record.
                if (moduleListAdapter.getSelectedItemCount() > 0) {
                    if (actionMode == null) {
                        actionMode = startActionMode(actionModeCallback);
                    }
                    toggleSelection(pos);
                    moduleListAdapter.applyIconAnimation(pos, v1, rlMain, ll);
                } else {
                    OnRecordClick(id, recordName, pos, module, fieldName);
                }
            }
        });

        // Closing the advance-search hint asks first. Yes clears the stored advance search and
        // shows All Records, with -1 because no saved search is chosen.
        txt_close.setOnClickListener(v -> AlertDialogCustom.showConfirmationDialog(RecordsListActivity.this, getResources().getString(R.string.advance_search_remove_title), getResources().getString(R.string.advance_search_remove_desc), "Yes", "No", false, new AlertDialogCustom.VolleyResponseListener() {
            @Override
            public void positiveClickListener() {
                ClearADSearchAndApplyFilter("All Records", -1);
            }

            @Override
            public void negativeClickListener() {
                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
            }
        }));

        // Tapping the hint opens the advance search screen again for the same module.
        ADinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RecordsListActivity.this, AdvanceSearchActivity.class);
                intent.putExtra("module_name", moduleName);
                intent.putExtra("context", String.valueOf(getApplicationContext()));
                startActivity(intent);
            }
        });

        // Registers the callback that the advance search screen uses to send its encoded criteria.
        // Each time, the owner, favourite and saved-search filters are dropped, paging restarts at
        // the first page and the list reloads with the criteria.
        AdvanceSearchActivity.GetRecordsListADSearchJSONEncode(new AdvanceSearchActivity.RecordsListAdvanceSearchJSON() {
            @Override
            public void SendRecordsListAdvanceSearchJSON(String advanceSearchJSON) {
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                advanceSearchBase64 = advanceSearchJSON;
                tv_filter.setText("Advance Search");
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                offset = 0;
                AdvanceSearchInfo(View.VISIBLE);
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
            }
        });
    }

    /**
     * Acts on a tapped row by list type: open it for editing, return it to the caller, toggle it,
     * link it, or open its detail screen. position indexes both linkedHashMapsData and the
     * relationship list.
     */
    private void OnRecordClick(String id, String recordName, int position, String module, String name) {
        switch (listType) {
            case "SELECT_LIST": {
                Intent intent = new Intent(this, DynamicCreateActivity.class);
                intent.putExtra("module_name", module);
                intent.putExtra("record_id", id);
                // A Note also needs its parent, read from the row's module_id and module_name.
                if (module.equals("Note")) {
                    intent.putExtra("Note_parent_id", String.valueOf(linkedHashMapsData.get(position).get("module_id")));
                    intent.putExtra("Note_parent_module", String.valueOf(linkedHashMapsData.get(position).get("module_name")));
                }
                intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                startActivity(intent);
                break;
            }
            case "RELATE_LIST":
            case "single-choice": {
                // The picked record goes back with RESULT_OK, along with the row map and its
                // related maps, or empty ones when position is outside the loaded rows.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("name", name);
                returnIntent.putExtra("record_id", id);
                returnIntent.putExtra("field_text", recordName);
                returnIntent.putExtra("module_name", module);
                if (linkedHashMapsData != null && !linkedHashMapsData.isEmpty() && linkedHashMapsData.size() > position && linkedHashMapsData.get(position) != null)
                    returnIntent.putExtra("field_list", linkedHashMapsData.get(position));
                else
                    returnIntent.putExtra("field_list", new LinkedHashMap<String, String>());
                if (linkedHashMapRelationship != null && !linkedHashMapRelationship.isEmpty() && linkedHashMapRelationship.size() > position && linkedHashMapRelationship.get(position) != null)
                    returnIntent.putExtra("field_list_relationship", linkedHashMapRelationship.get(position));
                else
                    returnIntent.putExtra("field_list_relationship", new ArrayList<LinkedHashMap>());
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            }
            case "multi-choice":
                // A tap picks or unpicks the row; the picks go back through getSelectedRecords.
                if (actionMode == null)
                    actionMode = startActionMode(actionModeCallback);
                toggleSelection(position);
                break;
            case "LINK_LIST":
                // The adapter links the record. Only a QuotationLineItem with a parent gets the
                // row's data, and any failure still links with an empty map.
                try {
                    if (parent_id != null && !parent_id.isEmpty() && moduleName.equals("QuotationLineItem")) {
                        if (linkedHashMapsData != null && !linkedHashMapsData.isEmpty() && linkedHashMapsData.size() > position && linkedHashMapsData.get(position) != null)
                            moduleListAdapter.SetRelationship(id, linkedHashMapsData.get(position));
                        else
                            moduleListAdapter.SetRelationship(id, new LinkedHashMap<>());
                    } else
                        moduleListAdapter.SetRelationship(id, new LinkedHashMap<>());
                } catch (Exception e) {
                    e.printStackTrace();
                    moduleListAdapter.SetRelationship(id, new LinkedHashMap<>());
                }
                break;
            default: {
                Intent detailIntent;
                // Contact-like modules, Call and Message, Campaign and Email each have their own
                // detail screen, and all others use the dynamic one. Email and the dynamic screen
                // get moduleName; the rest get the row's module.
                switch (module) {
                    case "Contact":
                    case "B2c":
                    case "Bulk":
                    case "Lead":
                    case "RefreshMart":
                    case "Account":
                        detailIntent = new Intent(this, ContactDetailActivity.class);
                        detailIntent.putExtra("module_name", module);
                        break;
                    case "Message":
                    case "Call":
                        detailIntent = new Intent(this, CallDetailActivity.class);
                        detailIntent.putExtra("module_name", module);
                        break;
                    case "Campaign":
                        detailIntent = new Intent(this, CampaignDetailActivity.class);
                        detailIntent.putExtra("module_name", module);
                        break;
                    case "Email":
                        detailIntent = new Intent(this, EmailDetailActivity.class);
                        detailIntent.putExtra("module_name", moduleName);
                        break;
                    default:
                        detailIntent = new Intent(this, DynamicDetailsActivity.class);
                        detailIntent.putExtra("module_name", moduleName);
                        break;
                }
                detailIntent.putExtra("record_id", id);
                detailIntent.putExtra("record_name", recordName);
                startActivity(detailIntent);
                break;
            }
        }
    }

    /**
     * Builds the dashboard title. For example, label Open, singular Lead and record_count 12 give
     * Open Lead (12); once a response reports a non-zero total of 15, it becomes Open Lead (15). A
     * total of 0 keeps the scorecard count.
     */
    private void SetDashboardToolbarTitleAndCount(String module) {
        String moduleTitle = dbDynamicForm.getModuleName(module, "module_name", "module_singular");
        if (resultCount != 0 && !String.valueOf(resultCount).equals(record_count))
            record_count = String.valueOf(resultCount);
        if (isTodayActivity)
            mToolbar.setTitle(moduleTitle + " (" + record_count + ")");
        else
            mToolbar.setTitle(status_value + " " + moduleTitle + " (" + record_count + ")");
    }

    /**
     * Shows loaded/total, for example 20/50.
     */
    void displayCount(int count, int total) {
        tvCount.setText(count + "/" + total);
    }

    /**
     * Reloads from the first page with the current filter, sort and search, and resets the delete
     * count. The pull spinner stops at once, and progress then shows through the dialog and menu
     * item that getDynamicList turns on.
     */
    private void refreshItems() {
        if (moduleListAdapter != null) {
            loadingMore = false;
            myPreference.saveData("DELETE_COUNT", "0");
            moduleListAdapter.clear();
            offset = 0;
            from_meta_data = 0;
            setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Entry point for every load: the arguments carry the current filter state, and offset picks
     * the page. The fixed fields are appended to select_fields before getDynamicList sends the
     * request.
     */
    public void setFilter(String sortBy, String searchWord, boolean favorites, String ssName, String orderBy, boolean source, String savedSearchId, String advanceSearch) { // Services for each module fetch entry list
        // Page 0 means a new query, so the old rows are dropped; later pages append to them.
        if (offset == 0) {
            fieldList.clear();
            linkedHashMapsData.clear();
            linkedHashMapRelationship.clear();
        }

        // Expanding The Filter Layout
        if (!ssName.equals("") || FinalModuleName.equals("Call") || FinalModuleName.equals("Message")) {
            tv_sort_by.setVisibility(View.GONE);
            vs_sort_order.setVisibility(View.GONE);
            linear_filter.setVisibility(View.GONE);
            if (tv_filter.getVisibility() == View.GONE) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }
        } else {
            tv_sort_by.setVisibility(View.VISIBLE);
            vs_sort_order.setVisibility(View.VISIBLE);
            linear_filter.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        }
        fl_empty.setVisibility(View.GONE);
        // Requests need a list layout, except for User and Team, which have fixed header fields.
        if ((dataList.size() > 0) || moduleName.equals("User") || moduleName.equals("Team")) {
            GetFixedFieldBasedOnModule(FinalModuleName);
            getDynamicList(sortBy, searchWord, String.valueOf(favorites), orderBy, savedSearchId, advanceSearch);
        } else {
            // A missing singular label shows the module-disabled message; otherwise the module has
            // no list layout, and the layout hint is shown.
            String moduleNameRefer = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_singular");
            if (moduleNameRefer.isEmpty()) {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(R.string.module_disable_from_admin);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);

            } else {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(R.string.no_layout_kept);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
            }
            if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
                advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    /**
     * Builds the action bar with refresh progress, search, the view toggle and create. The view
     * toggle is made visible except for Call and Message, and create except for CheckList and
     * Whatsapp.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.accounts, menu);
        refreshProgress = menu.findItem(R.id.refresh_record_progress);
        Utils.refreshProgressBarFunction(refreshProgress, this);
        MenuItem searchView = menu.findItem(R.id.action_search);
        searchView.setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_search).colorRes(R.color.colorWhite).sizeDp(18));
        MenuItem item = menu.findItem(R.id.view);
        MenuItem item1 = menu.findItem(R.id.create_account);
        if (!moduleName.equals("Call") && !moduleName.equals("Message")) {
            item.setVisible(true);
        }
        if (!moduleName.equals("CheckList") && !moduleName.equals("Whatsapp")) {
            item1.setVisible(true);
        }

        // Any VIEW_TYPE other than card is stored as list.
        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            IconicsDrawable itemDrawable = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.colorWhite).sizeDp(20);
            item.setIcon(itemDrawable);
        } else {
            IconicsDrawable drawable = new IconicsDrawable(this, FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.colorWhite).sizeDp(20);
            item.setIcon(drawable).setTitle("list");
            myPreference.saveData("VIEW_TYPE", "list");
        }

        // Switching view flips VIEW_TYPE between card and list and sets the divider: 6 for list, 0
        // for card, and always 0 for Call and Message. It then rebuilds the select fields from the
        // layout and reloads from the first page.
        item.setOnMenuItemClickListener(item2 -> {
            fl_empty.setVisibility(View.GONE);
            String title = myPreference.getData("VIEW_TYPE");
            if (title.equals("card")) {
                IconicsDrawable drawable = new IconicsDrawable(this, FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.colorWhite).sizeDp(20);
                item.setIcon(drawable).setTitle("list");
                myPreference.saveData("VIEW_TYPE", "list");
                listview_modules.setDividerHeight(6);
            } else {
                IconicsDrawable drawable = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.colorWhite).sizeDp(20);
                item.setIcon(drawable).setTitle("card");
                myPreference.saveData("VIEW_TYPE", "card");
                listview_modules.setDividerHeight(0);
            }
            if (FinalModuleName.equals("Call") || FinalModuleName.equals("Message")) {
                listview_modules.setDividerHeight(0);
            }
            select_fields.clear();
            getHeaderSubHeaderParameters();
            refreshItems();
            if (moduleListAdapter != null) {
                listview_modules.setAdapter(moduleListAdapter);
            }
            return false;
        });

        MenuItem basicSearch = menu.findItem(R.id.action_search);
        MenuItem ApplyBasicSearch = menu.findItem(R.id.apply_basic_search);
        // Dashboard lists and the detail lists of a Tag go straight to basic search; all others
        // get a popup to choose basic or advance search.
        basicSearch.setOnMenuItemClickListener(menuItem -> {
            if (listType.equals("DASHBOARD_LIST") || (listType.equals("DETAIL_VIEW") && parent_type.equals("Tag"))) {
                ApplyBasicSearch.setVisible(true);
                basicSearch.setVisible(false);
                BasicSearch(ApplyBasicSearch, basicSearch);
            } else {
                SearchMenus(ApplyBasicSearch, basicSearch);
            }
            return false;
        });

        MenuItem newItem = menu.findItem(R.id.create_account);
        newItem.setIcon(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.colorWhite).sizeDp(18));
        // Create is hidden when the module has no singular label, and for dashboard and revision
        // lists.
        if (dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_singular").equals("")) {
            newItem.setVisible(false);
        }
        if (listType.equals("DASHBOARD_LIST") || listType.equals("QUOTATION_REVISION_LIST")) {
            newItem.setVisible(false);
        }
        return true;
    }

    /**
     * Popup anchored under the search icon. Basic search swaps the search icon for the expanding
     * search field, and advance search opens its own screen.
     */
    public void SearchMenus(MenuItem ApplyBasicSearch, MenuItem basicSearch) {
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.action_search));
        popup.inflate(R.menu.searching_menu);
        MenuItem bSearch = popup.getMenu().findItem(R.id.basic_search);
        MenuItem ASearch = popup.getMenu().findItem(R.id.advance_search);
        Utils.setForceShowIcon(popup);
        bSearch.setOnMenuItemClickListener(menuItem -> {
            ApplyBasicSearch.setVisible(true);
            basicSearch.setVisible(false);
            BasicSearch(ApplyBasicSearch, basicSearch);
            return false;
        });

        ASearch.setOnMenuItemClickListener(menuItem -> {
            ApplyBasicSearch.setVisible(false);
            Intent intent = new Intent(RecordsListActivity.this, AdvanceSearchActivity.class);
            intent.putExtra("module_name", moduleName);
            intent.putExtra("context", String.valueOf(getApplicationContext()));
            startActivity(intent);
            return false;
        });
        popup.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is handled by its own click listener, so selecting it here only consumes
        // the event.
        if (id == R.id.action_search) {
            return true;
        }
        //noinspection SimplifiableIfStatement
        else if (id == R.id.create_account) {
            // Opens the create screen for this module and passes the header field.
            Intent intent = new Intent(this, DynamicCreateActivity.class);
            intent.putExtra("module_name", FinalModuleName);
            intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
            intent.putExtra("isListCreate", true);
            intent.putExtra("header", header);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    public void BasicSearch(MenuItem ApplyBasicSearch, MenuItem basicSearch) {
        // Expands the search field, colours its text white and makes its close button collapse it
        // back to the icon. The inner views are found by their android ids through getIdentifier;
        // when the plate is not found, the styling and the close hook are skipped.
        SearchView searchView = (SearchView) ApplyBasicSearch.getActionView();
        searchView.setIconified(false);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setQueryHint("Search");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(listener);
        View searchPlate = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (searchPlate != null) {
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = searchPlate.findViewById(searchTextId);
            if (searchText != null) {
                searchText.setTextColor(Color.WHITE);
                searchText.setHintTextColor(Color.WHITE);
            }
            int searchCloseId = searchPlate.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView searchCloseBtn = searchPlate.findViewById(searchCloseId);
            searchCloseBtn.setOnClickListener(v -> {
                basicSearch.setVisible(true);
                ApplyBasicSearch.setVisible(false);
                searchView.setQuery("", false);
                searchView.setIconified(true);
                ApplyBasicSearch.collapseActionView();

            });
        }
    }

    /**
     * Submitting trims the text and reloads from the first page. Typing alone does not search;
     * only clearing the text reloads without a search term.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            search = query.trim();
            if (moduleListAdapter != null)
                moduleListAdapter.clear();
            offset = 0;
            setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.equals("")) {
                search = newText;
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                offset = 0;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
            }
            return false;
        }
    };

    /**
     * Builds the field list, sort and where-clause for one page and sends them through
     * GetEntryList; the callbacks update paging, rows and the empty-state views. favorites arrives
     * as the text true or false, and the last argument carries the advance-search criteria.
     */
    private void getDynamicList(String sortBy, String searchString, String favorites, String sortOrder, String s_save_search_id, String commaSeparated_reletated_fields) {
        // Shows both the menu spinner and a progress dialog; every response path hides the
        // spinner, and most of them close the dialog.
        Utils.showHideMenuRefreshProgressBar(refreshProgress, RecordsListActivity.this, true);
        fl_empty.setVisibility(View.GONE);
        AlertDialogCustom.showProgressDialog(RecordsListActivity.this, getString(R.string.loading_records));

        String whereCondition;
        // A null header or subheader becomes empty, and an empty header takes the subheader so
        // that each row still has a title field.
        if (header == null)
            header = "";
        if (subHeader == null)
            subHeader = "";
        if (header.equals(""))
            header = subHeader;
        // select_fields is a list, so these names are appended again on each request.
        select_fields.add(subHeader);
        select_fields.add(header);
        select_fields.add(sortBy);

        boolean savedSearch = false;
        // A saved search always sorts by updated_at descending and ignores favourites.
        if (!ss_name.isEmpty() && !s_save_search_id.isEmpty()) {
            favorites = String.valueOf(false);
            savedSearch = true;
            sortBy = "updated_at";
            sortOrder = "DESC";
        }
        // Custom sort for particular modules -->
        if ("Call".equals(FinalModuleName)) {
            sortBy = "start_date";
            sortOrder = "DESC";
        } else if ("Message".equals(FinalModuleName)) {
            sortBy = "message_date";
            sortOrder = "DESC";
        }
        // Custom sort ends <---

        LinkedlistMeta = new LinkedHashMap<>();
        ArrayLinkedlistLinks = new ArrayList<>();

        // The Initial Filter label gives a where-clause such as account_id = '42' for field
        // account_id and id 42.
        if (tv_filter.getText().toString().equals("Initial Filter"))
            whereCondition = Initial_filter_select_parent_field + " = " + "'" + Initial_filter_id + "'";
        else
            whereCondition = "";

        // Dashboard, revision and check-in lists use their fixed query instead.
        if (listType.equals("DASHBOARD_LIST") || listType.equals("QUOTATION_REVISION_LIST") || listType.equals("HOME_CHECK_IN")) {
            whereCondition = fQuery;
        }

        // A team set field also needs team_id.
        if (select_fields.contains("team_set_id")) {
            select_fields.add("team_id");
        }

        // In card view, Team shows description, User shows name over designation, and other
        // modules get back the layout subheader. The sort field goes to the adapter as SORT_BY.
        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            if (FinalModuleName.equals("Team")) {
                subHeader = "description";
            } else if (FinalModuleName.equals("User")) {
                header = "name";
                subHeader = "designation";
            } else
                subHeader = tempSubHeader;
            headerSubHeaderField.put("SORT_BY", sortBy);
        }

        select_fields.add(subHeader);

        // Handling if the status is already set in Email Module.
        if (moduleName.equals("Email")) {
            select_fields.add("send_status");
        }

        HashMap<String, Object> layoutFieldType;
        String type;
        // Fields that the caller asked for are requested too.
        if (select_fields_from_mapping != null && select_fields_from_mapping.size() > 0) {
            select_fields.addAll(select_fields_from_mapping);
        }

        // Normalizing email and phone field names
        select_fields = Utils.EmailOrPhoneReplace(select_fields);
        searchArrayList = Utils.EmailOrPhoneReplace(searchArrayList);

        // Removing phone and email field in CheckList and Whatsapp module fetch entry list.
        if (moduleName.equals("CheckList") || moduleName.equals("Whatsapp")) {
            try {
                Iterator<String> iter = select_fields.iterator();
                String str;
                while (iter.hasNext()) {
                    str = String.valueOf(iter.next());
                    if (str.equals("email") || str.equals("email_json") || str.equals("email_primary")
                            || str.equals("phone") || str.equals("phone_json") || str.equals("phone_primary"))
                        iter.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Removing phone, email and comment fields from fetch entry list.
        select_fields = RemovePhoneEmailField(select_fields);
        searchArrayList = RemovePhoneEmailField(searchArrayList);
        myPreference.saveBooleanData("isSaved", false);


        // The request needs a list, so a missing relate-field list becomes an empty one.
        if (select_relate_fields == null)
            select_relate_fields = new ArrayList<>();

        // The sort field is mapped by its layout type. A relate or text-relationship field sorts
        // on its name column, so account_id becomes account_id_name; multi-phone sorts on
        // phone_json and multi-email on email_json.
        if (sortBy != null && !sortBy.isEmpty()) {
            layoutFieldType = dbDynamicForm.getLayoutFieldType(moduleName, sortBy, "name");
            type = "";
            if (layoutFieldType.size() > 0) {
                type = String.valueOf(layoutFieldType.get("type"));
            }

            if (type != null) {
                if (!type.isEmpty() && (type.equals("text-relationship") || type.equals("relate"))) {
                    sortBy = sortBy + "_name";
                } else if (sortBy != null && type.equals("multi-phone")) {
                    sortBy = "phone_json";
                } else if (sortBy != null && type.equals("multi-email")) {
                    sortBy = "email_json";
                }
            }
        }


        if (sortBy == null)
            sortBy = "";

        // A detail-view list always uses its fixed query, with no owner, favourite or saved-search
        // filter.
        if (listType.equals("DETAIL_VIEW")) {
            record_UID = "";
            whereCondition = fQuery;
            favorites = String.valueOf(false);
            savedSearch = false;
            s_save_search_id = "";
        }

        // In order to implement Tag in mobile
        if (dbDynamicForm.getLayoutListFieldExists(moduleName, "tag")) {
            select_fields.add("tag");
        }

        // offset is the page number and Constant.MAX_RESULT the page size; the owner filter,
        // favourites, saved search and advance search criteria all go in the same call.
        getEntryList.get_entry_list(record_UID, url, FinalModuleName, searchString, sortOrder, sortBy, whereCondition, s_save_search_id, offset, searchArrayList,
                select_fields, Constant.MAX_RESULT, Boolean.parseBoolean(favorites), savedSearch, Request.Priority.HIGH, select_relate_fields,
                commaSeparated_reletated_fields, new GetEntryList.VolleyResponseListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onError(String message) {
                        Utils.showHideMenuRefreshProgressBar(refreshProgress, RecordsListActivity.this, false);
                        tvCount.setVisibility(View.GONE);
                        fl_empty.setVisibility(View.VISIBLE);
                        moduleListAdapter.notifyDataSetChanged();
                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);

                        if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
                            advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        }
                        tv_empty.setText(FromHtml.getText(message));
                        if (message.equals(getString(R.string.no_internet_desc))) {
                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black_24dp, 0, 0);
                        } else {
                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                        }
                        if (message.equals(getResources().getString(R.string.auth_failed)))
                            Utils.ErrorHandle_Authenticated(message, RecordsListActivity.this);
                    }

                    @Override
                    public void onResponse(String response) {
                        Utils.showHideMenuRefreshProgressBar(refreshProgress, RecordsListActivity.this, false);
                        Background.deleteCache(RecordsListActivity.this);
                        // An empty body shows the empty-response message.
                        if (response == null || response.isEmpty()) {
                            tvCount.setVisibility(View.GONE);
                            fl_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(R.string.empty_response);
                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                            if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
                                advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            }
                        } else {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // jObj.get returns an Integer for a numeric status, so only a
                                // numeric 200 counts as success, and a string status falls through
                                // to the generic error.
                                if (jObj.get("status").equals(200)) {
                                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                    // A 200 with error_message is handled by its text. No mobile
                                    // list view gives the layout hint, a message starting with the
                                    // no-data text gives the empty-list view, and any other
                                    // message is shown as sent; the count reads 0/0.
                                    if (jObj.has("error_message")) {
                                        tvCount.setVisibility(View.GONE);
                                        if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
                                            advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                                        }
                                        fl_empty.setVisibility(View.VISIBLE);
                                        if (jObj.getString("error_message").equals(getString(R.string.Mobile_listview_is_not_set))) {
                                            tv_empty.setText(R.string.no_layout_kept);
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
                                        } else if (jObj.getString("error_message").startsWith(getString(R.string.No_data_found))) {
                                            tv_empty.setText(getResources().getString(R.string.no_result));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                        } else {
                                            tv_empty.setText(jObj.getString("error_message"));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                        }
                                        displayCount(0, 0);
                                        moduleListAdapter.notifyDataSetChanged();
                                    } else {
                                        tvCount.setVisibility(View.VISIBLE);
                                        JSONArray jsonArray = jObj.optJSONArray("data");
                                        JSONArray jsonArrayRelationshipList = new JSONArray();
                                        if (jObj.has("relationship_list"))
                                            jsonArrayRelationshipList = jObj.optJSONArray("relationship_list");

                                        // A missing data array counts as zero rows.
                                        int linkedHashMapListDataSize = jsonArray != null ? jsonArray.length() : 0;
                                        // Picks made so far are kept before the adapter is
                                        // replaced below.
                                        if (moduleListAdapter != null) {
                                            selectedItems = new SparseBooleanArray();
                                            selectedItems = moduleListAdapter.getSelectedItemsArray();
                                        }
                                        if (linkedHashMapListDataSize > 0) {
                                            // Each row object becomes a map of key to string;
                                            // non-string values are stored as their JSON text.
                                            for (int j = 0; j < linkedHashMapListDataSize; j++) {
                                                JSONObject json_obj = jsonArray.getJSONObject(j);
                                                Iterator<?> json_Keys = json_obj.keys();
                                                NewCRMData = new LinkedHashMap<>();
                                                while (json_Keys.hasNext()) {
                                                    String key = (String) json_Keys.next();
                                                    NewCRMData.put(key, json_obj.getString(key));
                                                }
                                                linkedHashMapsData.add(NewCRMData);
                                            }

                                            // Each link_list entry of relationship_list becomes a
                                            // map of module_name, table_name and records. While
                                            // there are fewer per-row lists than rows, each entry
                                            // starts a new list. After that, entries are appended
                                            // to lists 0, 1, 2 and so on in turn, wrapping to 0 at
                                            // the row count. For example, with 3 rows and 6
                                            // entries, entries 1 to 3 start lists 0 to 2, and
                                            // entries 4 to 6 are appended to lists 0 to 2.
                                            if (jsonArrayRelationshipList.length() > 0) {
                                                String name, table_name_local;
                                                int d = 0;
                                                int jsonArrayRelationshipListSize = jsonArrayRelationshipList.length();
                                                if (jsonArrayRelationshipListSize > 0) {
                                                    for (int j = 0; j < jsonArrayRelationshipListSize; j++) {
                                                        JSONObject custom_link_list = jsonArrayRelationshipList.getJSONObject(j);
                                                        JSONArray link_list = custom_link_list.getJSONArray("link_list");

                                                        for (int k = 0; k < link_list.length(); k++) {
                                                            JSONObject custom_obj = link_list.getJSONObject(k);
                                                            LinkedHashMap<String, Object> retMap = new LinkedHashMap<>();

                                                            name = custom_obj.getString("name");
                                                            table_name_local = custom_obj.has("table_name") ? custom_obj.getString("table_name") : "";
                                                            retMap.put("module_name", name);
                                                            retMap.put("table_name", table_name_local);
                                                            retMap.put("records", Utils.GetListRecordsDataOnMap(custom_obj.getJSONArray("records")));

                                                            int count = linkedHashMapsData.size();

                                                            if (linkedHashMapRelationship.size() < count) {
                                                                ArrayList<LinkedHashMap> linked = new ArrayList<>();
                                                                linked.add(retMap);
                                                                linkedHashMapRelationship.add(linked);
                                                            } else {
                                                                if (d < count) {
                                                                    ArrayList<LinkedHashMap> h = linkedHashMapRelationship.get(d);
                                                                    h.add(retMap);
                                                                    linkedHashMapRelationship.set(d, h);
                                                                } else {
                                                                    d = 0;
                                                                    ArrayList<LinkedHashMap> h = linkedHashMapRelationship.get(d);
                                                                    h.add(retMap);
                                                                    linkedHashMapRelationship.set(d, h);
                                                                }
                                                                d = d + 1;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Reads meta as strings into LinkedlistMeta and sets
                                            // paging: current_page into offset, from into
                                            // from_meta_data, to into nextOffset and total into
                                            // resultCount. A null field sets its counter to 0. For
                                            // example, current_page 2, from 21, to 40 and total 55
                                            // give offset 2 and the count 40/55.
                                            JSONObject object = jObj.getJSONObject("meta");
                                            Iterator<?> json_Keys = object.keys();
                                            while (json_Keys.hasNext()) {
                                                String key = (String) json_Keys.next();
                                                LinkedlistMeta.put(key, object.getString(key));
                                                if (!object.isNull("current_page")) {
                                                    if (key.equals("current_page")) {
                                                        offset = Integer.parseInt(object.getString(key));
                                                    }
                                                } else {
                                                    offset = 0;
                                                }
                                                if (!object.isNull("from")) {
                                                    if (key.equals("from")) {
                                                        from_meta_data = Integer.parseInt(object.getString(key));
                                                    }
                                                } else {
                                                    from_meta_data = 0;
                                                }
                                                if (!object.isNull("to")) {
                                                    if (key.equals("to")) {
                                                        nextOffset = Integer.parseInt(object.getString(key));
                                                    }
                                                } else {
                                                    nextOffset = 0;
                                                }
                                                if (!object.isNull("total")) {
                                                    if (key.equals("total")) {
                                                        resultCount = Integer.parseInt(object.getString(key));
                                                        loadingMore = true;
                                                    }
                                                    // Dashboard titles follow the total as it is read.
                                                    if (listType != null && listType.equals("DASHBOARD_LIST"))
                                                        SetDashboardToolbarTitleAndCount(moduleName);
                                                } else {
                                                    resultCount = 0;
                                                }
                                            }
                                            displayCount(nextOffset, resultCount);
                                            // The snackbar counts the rows of this page as (to -
                                            // from) + 1, for example (40 - 21) + 1 = 20.
                                            if (resultCount > 0) {
                                                Snackbar.make(findViewById(android.R.id.content), ((nextOffset - from_meta_data) + 1) + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG).show();
                                            } else {
                                                // With no total, the load is reported as failed when
                                                // to is not also 0, and a zero total reports that
                                                // there are no records.
                                                if (resultCount != nextOffset) {
                                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.Unable_fetch_New_Record), Snackbar.LENGTH_LONG).show();
                                                }
                                                if (resultCount == 0)
                                                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                            }
                                            // Only this response's meta is stored, and the scroll
                                            // listener reads it for the next page number.
                                            ArrayLinkedlistLinks.add(LinkedlistMeta);

                                            // List view, and Call and Message in any view, keep
                                            // the hint bar white; card view tints it with a
                                            // lighter primary colour.
                                            if (!myPreference.getData("VIEW_TYPE").equals("card") || moduleName.equals("Call") || moduleName.equals("Message")) {
                                                if (RecordsListActivity.this != null)
                                                    advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                                            } else {
                                                advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(RecordsListActivity.this, 0.8f));
                                            }

                                            // The adapter reads these keys to pick each row's
                                            // title and subtitle fields.
                                            headerSubHeaderField.put("header", header);
                                            headerSubHeaderField.put("subHeader", subHeader);
                                            headerSubHeaderField.put("module_name", FinalModuleName);

                                            if (listType.equals("DASHBOARD_LIST")) {
                                                headerSubHeaderField.put("getAll", String.valueOf(getall));

                                            }

                                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                            // The adapter is rebuilt over all loaded rows with the
                                            // saved selection and the same click listener.
                                            // setSelection then scrolls to the first row of the
                                            // new page; for example, from 21 gives position 20.
                                            moduleListAdapter = new ListAdapter(RecordsListActivity.this, FinalModuleName, moduleName, linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, listType, getIntent().getStringExtra("name"), parent_id, parent_type, table_name, relationship_name, multiField_address, multiField_email, multiField_phone, parent_related_field, count -> displayCount(nextOffset - count, resultCount - count), selectedItems);
                                            moduleListAdapter.setOnRecordListItemClick(rowClickListener);
                                            listview_modules.setAdapter(moduleListAdapter);
                                            moduleListAdapter.notifyDataSetChanged();
                                            // Single mode lets only one row be swiped open at a
                                            // time.
                                            moduleListAdapter.setMode(Attributes.Mode.Single);
                                            listview_modules.setSelection(from_meta_data - 1);
                                        } else {
                                            tvCount.setVisibility(View.GONE);
                                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.No_record), Snackbar.LENGTH_LONG).show();
                                            fl_empty.setVisibility(View.VISIBLE);
                                            tv_empty.setText(getResources().getString(R.string.no_result));
                                            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0);
                                            if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
                                                advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                                            }
                                        }
                                    }
                                } else {
                                    tvCount.setVisibility(View.GONE);
                                    fl_empty.setVisibility(View.VISIBLE);
                                    tv_empty.setText(getResources().getString(R.string.generic_error));
                                    tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                    if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
                                        advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                                    }
                                }
                            } catch (JSONException e) {
                                tvCount.setVisibility(View.GONE);
                                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                Utils.showAlertDialog(RecordsListActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                e.printStackTrace();
                            }
                            // Reached after every parsed body, whether it succeeded or not, so
                            // that scrolling can ask for the next page again.
                            loadingMore = false;
                        }
                    }
                });
        // Keeps the soft keyboard hidden when the list comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Removes entries equal to phone, email or comment from the given list and returns that same
     * list. Matching is exact, so names such as phone_json stay.
     */
    private ArrayList<String> RemovePhoneEmailField(ArrayList<String> select_list) {
        try {
            Iterator<String> iter = select_list.iterator();
            String str;
            while (iter.hasNext()) {
                str = String.valueOf(iter.next());
                if (str.equals("phone") || str.equals("email") || str.equals("comment"))
                    iter.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return select_list;
    }

    @Override
    public void onResume() {
        super.onResume();

        // For relate lists, a record created from this screen is returned at once. If
        // RECORD_CREATED is set and RECORD_ID is non-empty, the three stored values are cleared so
        // they fire only once, and the screen finishes with result code 1, which is not RESULT_OK
        // (-1).
        if ("RELATE_LIST".equals(listType)) {
            String record_id = myPreference.getData("RECORD_ID"),
                    record_text = myPreference.getData("RECORD_TEXT");

            if (myPreference.getBooleanData("RECORD_CREATED") && record_id != null && !record_id.equals("")) {
                myPreference.saveBooleanData("RECORD_CREATED", false);
                myPreference.saveData("RECORD_ID", "");
                myPreference.saveData("RECORD_TEXT", "");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("name", getIntent().getStringExtra("name"));
                returnIntent.putExtra("record_id", record_id);
                returnIntent.putExtra("field_text", record_text);
                returnIntent.putExtra("module_name", FinalModuleName);
                setResult(1, returnIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving a relate list returns an empty pick with result code 1 on the launching intent:
        // an empty record id, empty field maps, and default_module as the module when given, else
        // this module.
        if ("RELATE_LIST".equals(listType)) {
            final Intent intent = getIntent();
            String default_module = intent.getStringExtra("default_module");
            intent.putExtra("record_id", "");
            ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship = new ArrayList<>();
            intent.putExtra("field_list_relationship", linkedHashMapRelationship);
            intent.putExtra("field_list", new LinkedHashMap<String, String>());
            if (default_module == null)
                default_module = "";
            if (!default_module.equals("")) {
                intent.putExtra("module_name", default_module);
            } else
                intent.putExtra("module_name", FinalModuleName);
            setResult(1, intent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the module's list layout and sets header from field 0 and subHeader and tempSubHeader
     * from field 1, adding the needed names to select_fields; later fields are added only in card
     * view. It also sets the multi-field flags and the background tint for card or list view.
     */
    private void getHeaderSubHeaderParameters() {
        ArrayList<String> FieldList = new ArrayList<>();


        // Default layout implementation
        // Layout display Attributes
        if (myPreference.getData("VIEW_TYPE").equals("card") && !FinalModuleName.equals("Call") && !FinalModuleName.equals("Message")) {
            swipe_refresh_layout.setBackgroundColor(Utility.lighterPrimaryColor(RecordsListActivity.this, 0.8f));
            advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(RecordsListActivity.this, 0.8f));
        } else {
            swipe_refresh_layout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            advance_search_hint.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }

        // Getting dynamic list from db by module name
        if (Cache.getInstance().getLru().get(FinalModuleName + "list") != null) {
            ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(FinalModuleName + "list");
            dataList = temp;
        } else {
            ArrayList<HashMap<String, Object>> temp1 = dbDynamicForm.GetDynamicList(FinalModuleName);
            if (temp1 != null && temp1.size() > 0) {
                dataList = new ArrayList<>(temp1);
            } else
                dataList = dbDynamicForm.getLayout(FinalModuleName, "list");
            Cache.getInstance().getLru().put(FinalModuleName + "list", dataList);
        }

        String name, type;
        for (int i = 0; i < dataList.size(); i++) {
            // get Field
            name = "";
            type = "";
            if (dataList.get(i).containsKey("name"))
                name = dataList.get(i).get("name").toString();
            if (dataList.get(i).containsKey("type"))
                type = dataList.get(i).get("type").toString();


            // A layout with no fields leaves header and subHeader as they were.
            switch (i) {
                case 0:
                    header = CheckRelateFieldForList(name, type);
                    FieldList.add(name);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(name, type);
                    tempSubHeader = subHeader;
                    FieldList.add(name);
                    break;
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(name, type);
                    }
                    FieldList.add(name);
                    break;
            }
            // Multi-phone and multi-email fields are requested by name; a multi-address field only
            // sets its flag.
            switch (type) {
                case "multi-phone":
                    select_fields.add(name);
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add(name);
                    multiField_email = true;
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }


        }

        // Required Parameters
        select_fields.add("id");
        // Team falls back to name over description when the layout gives nothing, and these
        // fallbacks are added just below.
        if (FinalModuleName.equals("Team") && header == null) {
            header = "name";
        }
        if (FinalModuleName.equals("Team") && subHeader == null) {
            subHeader = "description";
        }
        if (subHeader != null && !subHeader.isEmpty())
            select_fields.add(subHeader);
        if (header != null && !header.isEmpty())
            select_fields.add(header);

        // The User defaults are set after the adds above, so they reach select_fields only in
        // getDynamicList.
        if (header == null) {
            if (FinalModuleName.equals("Team")) {
                header = "name";
            } else if (FinalModuleName.equals("User")) {
                header = "name";
            }
        }
        if (subHeader == null) {
            if (FinalModuleName.equals("Team")) {
                subHeader = "description";
            } else if (FinalModuleName.equals("User")) {
                subHeader = "designation";
            }
        }
    }


    /**
     * Appends the fields every list needs plus those each module's rows read. setFilter calls it
     * before each request, so the names are appended again each time.
     */
    private void GetFixedFieldBasedOnModule(String module) {

        // Add default Fields like date modified
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");

        switch (module) {
            case "Contact":
            case "Account":
            case "B2c":
            case "Bulk":
            case "RefreshMart":
            case "Lead":
                select_fields.add("email");
                select_fields.add("phone");
                select_fields.add("customer_type");
                break;
            case "ProductMaster":
                select_fields.add("category");
                select_fields.add("sub_category");
                select_fields.add("manufacturer");
                select_fields.add("subscription_based");
                select_fields.add("unit_price");
                select_fields.add("quantity");
                break;
            case "Email":
                select_fields.add("send_status");
                select_fields.add("description");
                select_fields.add("cc");
                break;
            case "Note":
                select_fields.add("filename");
                select_fields.add("parent_type");
                break;
            case "CheckList":
                select_fields.add("campaign_id");
                select_fields.add("status");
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
            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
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
        }
    }

    /**
     * Resets the list to the module's default layout. The fields are read from the database,
     * cached, set as header and subheader, and saved as the default list setting before a reload.
     * Fewer than five fields are padded with date fields: four fields get updated_at, three get
     * created_at and updated_at to make five, and two get both to make four.
     */
    public void DefaultListHeaderSubHeader() {
        select_fields.clear();
        String name1, type1;

        ArrayList<String> select_fields_local = new ArrayList<>();
        ArrayList<HashMap<String, Object>> dataList_local = dbDynamicForm.getLayout(FinalModuleName, "list");
        Cache.getInstance().getLru().put(FinalModuleName + "list", dataList_local);
        for (int i = 0; i < dataList_local.size(); i++) {
            // get Field
            name1 = "";
            type1 = "";
            if (dataList_local.get(i).containsKey("name")) {
                name1 = Objects.requireNonNull(dataList_local.get(i).get("name")).toString();
            }
            if (dataList_local.get(i).containsKey("type")) {
                type1 = Objects.requireNonNull(dataList_local.get(i).get("type")).toString();
            }


            switch (i) {
                case 0:
                    header = CheckRelateFieldForList(name1, type1);
                    select_fields_local.add(name1);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(name1, type1);
                    select_fields_local.add(name1);
                    break;
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(name1, type1);
                    }
                    select_fields_local.add(name1);
                    break;
            }
        }
        if (select_fields_local.size() < 5) {
            if (select_fields_local.size() == 4) {
                select_fields_local.add("updated_at");
            } else {
                select_fields_local.add("created_at");
                select_fields_local.add("updated_at");
            }
        }
        Utils.SaveListConfiguration(RecordsListActivity.this, FinalModuleName, select_fields_local, "KEY_DEFAULT_LIST");

        refreshItems();
    }

    /**
     * Adds a layout field to select_fields and returns the name to use, where a relate field named
     * team_id becomes team_set_id. Relate and text-relationship fields are added whatever their
     * name. Any other field is added only when its name is neither empty nor undefined, and that
     * branch also covers a relate assigned_user_id.
     */
    public String CheckRelateFieldForList(String name, String type) {
        if (type.equals("relate") && !("assigned_user_id").equals(name)) {
            if ("team_id".equals(name)) {
                name = "team_set_id";
            }
            select_fields.add(name);
        } else if ("text-relationship".equals(type)) {
            select_fields.add(name);
        } else if (!name.equals("") && !name.equals("undefined")) {
            select_fields.add(name);
        }
        return name;
    }

    /**
     * Note: This method retrieves the saved search list of the module into SaveSearchList.
     */
    private void getSavedSearchList() {
        // A new list on each call; entries are added only from a successful response.
        SaveSearchList = new ArrayList<>();
        // Only a first load that waits on a saved search shows a dialog and applies the filter
        // from the callbacks; otherwise the call just fills SaveSearchList for the filter popup.
        if (isSavedSearchFound)
            AlertDialogCustom.showProgressDialog(RecordsListActivity.this, getString(R.string.loading_saved_search));
        SaveSearchListAPI.getInstance(RecordsListActivity.this).get_saveSearch_list(url, moduleName, new SaveSearchListAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Passing the saved-search error text makes CheckSavedFiltersAndApply show an
                // error dialog instead of loading.
                if (isSavedSearchFound) {
                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                    CheckSavedFiltersAndApply(getString(R.string.saved_search_api_error));
                }
            }

            @Override
            public void onResponse(String response) {
                Background.deleteCache(RecordsListActivity.this);
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (jObj.get("status").equals(200)) {
                            if (!jObj.has("error_message")) {
                                JSONArray jArray = jObj.getJSONArray("saved_search_list");
                                JSONObject jObject;
                                LinkedHashMap<String, String> NewCRMData;
                                Iterator<?> json_Keys;
                                for (int i = 0; i < jArray.length(); i++) {
                                    jObject = jArray.getJSONObject(i);
                                    json_Keys = jObject.keys();
                                    NewCRMData = new LinkedHashMap<>();
                                    while (json_Keys.hasNext()) {
                                        String key = (String) json_Keys.next();
                                        NewCRMData.put(key, jObject.getString(key));
                                    }
                                    // LinkedHashMap extends HashMap, so the cast keeps the key
                                    // order.
                                    SaveSearchList.add((HashMap) NewCRMData);
                                }
                                if (isSavedSearchFound) {
                                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                    CheckSavedFiltersAndApply("");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("ERROR", "" + e.getMessage());
                        if (isSavedSearchFound) {
                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                            CheckSavedFiltersAndApply(getString(R.string.saved_search_api_error));
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the module's field definitions, cached under <module>def, to build the search field
     * list, the sort options and the multi-field flags.
     */
    private void getSortSearchParameter() {
        ArrayList<HashMap<String, Object>> defs;

        if (Cache.getInstance().getLru().get(FinalModuleName + "def") != null) {
            ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(FinalModuleName + "def");
            defs = temp;
        } else {
            defs = dbDynamicForm.getFieldDef(FinalModuleName);
            Cache.getInstance().getLru().put(FinalModuleName + "def", defs);
        }
        String type;
        String displayLabel;
        String name;
        String searchable;
        String sortable;
        for (int i = 0; i < defs.size(); i++) {
            // get Field
            type = "";
            if (defs.get(i).containsKey("type"))
                type = Objects.requireNonNull(defs.get(i).get("type")).toString();

            name = "";
            if (defs.get(i).containsKey("name"))
                name = Objects.requireNonNull(defs.get(i).get("name")).toString();

            displayLabel = "";
            if (defs.get(i).containsKey("display_label"))
                displayLabel = Objects.requireNonNull(defs.get(i).get("display_label")).toString();

            searchable = "";
            if (defs.get(i).containsKey("searchable"))
                searchable = Objects.requireNonNull(defs.get(i).get("searchable")).toString();

            sortable = "";
            if (defs.get(i).containsKey("sortable"))
                sortable = Objects.requireNonNull(defs.get(i).get("sortable")).toString();


            switch (type) {
                case "multi-phone":
                    select_fields.add(name);
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add(name);
                    multiField_email = true;
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }

            // A field is searched when searchable is 1 and its type is not flex-relate, multi-tag
            // or comment; the two dates and tag are never searched. A multi-address field is
            // searched as city, state and country.
            boolean searchField = searchable.equals("1") && !(type.equals("flex-relate") || type.equals("multi-tag") || type.equals("comment"));

            if (name.equals("updated_at") || name.equals("created_at") || name.equals("tag"))
                searchField = false;

            if (searchField) {
                if (!type.equals("multi-address"))
                    searchArrayList.add(name);
                else {
                    searchArrayList.add("city");
                    searchArrayList.add("state");
                    searchArrayList.add("country");
                }
            }
            // A field can be sorted on unless it is comment, multi-select, flex-relate or
            // rich-text, or one of the two dates already offered. Labels lose their colons, so
            // Phone: becomes Phone, and a multi-address field adds City, State and Country. A
            // repeated label keeps the later field in hashMapSort but appears twice in the popup.
            if (!(type.equals("comment") || type.equals("multi-select") || type.equals("flex-relate") || type.equals("rich-text")) && !name.equals("updated_at") && !name.equals("created_at")) {
                if (!type.equals("multi-address")) {
                    hashMapSort.put(displayLabel.replace(":", ""), name);
                    sortArrayList.add(displayLabel.replace(":", ""));
                } else {
                    hashMapSort.put("City", "city");
                    hashMapSort.put("State", "state");
                    hashMapSort.put("Country", "country");

                    sortArrayList.add("City");
                    sortArrayList.add("State");
                    sortArrayList.add("Country");
                }

            }

        }
    }

    // Sorting Arrow Onclick Handle
    @OnClick(R.id.vs_sort_order)
    public void onClickSortOrder(ViewSwitcher vs_sort_order) {
        // A tap on the sort arrow flips the direction.
        changeSortOrder(vs_sort_order);
    }


    /**
     * Flips the stored direction and saves it under SORT plus the module name, then clears the
     * list, reloads with the new order and the chosen sort field, and moves the switcher. Any
     * selection mode is ended first. When nothing is stored, the current ASC_DESC is kept.
     */
    private void changeSortOrder(ViewSwitcher vsSortOrder) {
        if (!myPreference.getData("SORT" + FinalModuleName).equals("")) {
            ASC_DESC = myPreference.getData("SORT" + FinalModuleName);
        }

        // The switcher's current child decides the step: when it is not rl_desc the switcher steps
        // back, and on rl_desc it steps forward.
        if (vsSortOrder.getCurrentView() != rl_desc) {
            if (actionMode != null) {
                actionMode.finish();
                ShowHideToolbar(true);
            }
            if (ASC_DESC.equals("DESC")) {
                Sort_by = filter_by;
                Order_by = "ASC";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                ASC_DESC = Order_by;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("SORT" + FinalModuleName, Order_by);

                vsSortOrder.showPrevious();
            } else if (ASC_DESC.equals("ASC")) {
                Sort_by = filter_by;
                Order_by = "DESC";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                ASC_DESC = Order_by;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("SORT" + FinalModuleName, Order_by);
                vsSortOrder.showPrevious();
            }
        } else if (vsSortOrder.getCurrentView() != rl_asc) {
            if (actionMode != null) {
                actionMode.finish();
                ShowHideToolbar(true);
            }
            if (ASC_DESC.equals("DESC")) {
                Sort_by = filter_by;
                Order_by = "ASC";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                ASC_DESC = Order_by;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("SORT" + FinalModuleName, Order_by);
                vsSortOrder.showNext();
            } else if (ASC_DESC.equals("ASC")) {
                Sort_by = filter_by;
                Order_by = "DESC";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                ASC_DESC = Order_by;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("SORT" + FinalModuleName, Order_by);
                vsSortOrder.showNext();
            }
        }
    }


    @OnClick({R.id.tv_filter, R.id.tv_sort_by})
    public void filterClicks(TextView textView) {
        showPopup(textView);
    }

    /**
     * Shows one of two drop-down popups: main filters and saved searches under the filter label,
     * or sort fields under the sort label. Each popup has a search box that narrows its list.
     */
    private void showPopup(TextView name) {
        int id = name.getId();
        if (id == R.id.tv_filter) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.sort_with_search_view, null);

            int width;
            width = Utils.getScreenWidth(this);
            // The width is half the screen plus 200 pixels; for example, a 1080 px wide screen
            // gives 740.
            width = width / 2 + 200;
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

            final SearchView searchView = mView.findViewById(R.id.edit_search);
            searchView.setLayoutParams(params1);
            searchView.setIconified(false);
            searchView.setFocusable(false);
            searchView.clearFocus();
            searchView.setIconifiedByDefault(false);
            final ListView listView = mView.findViewById(R.id.sorting_list_view);

            listView.setLayoutParams(params1);
            // Fixed options come first: All Records, My Records, My Favorites, and Initial Filter
            // when one is set. Product drops My Records and My Favorites.
            final List<String> temp = new ArrayList<>();
            temp.add(getResources().getString(R.string.all_records));
            temp.add(getResources().getString(R.string.my_records));
            temp.add(getResources().getString(R.string.my_favorites));

            if (Initial_filter_id != null && !Initial_filter_id.isEmpty()) {
                temp.add(getResources().getString(R.string.initial_filter));
            }

            if (FinalModuleName.equals("Product")) {
                temp.remove(getResources().getString(R.string.my_records));
                temp.remove(getResources().getString(R.string.my_favorites));
            }

            String dataToSet;
            // Saved searches follow, shown as name(owner) when user_name is set; the search box
            // shows only when there are some.
            if (SaveSearchList != null && SaveSearchList.size() > 0 && !FinalModuleName.equals("Product")) {
                for (int i = 0; i < SaveSearchList.size(); i++) {
                    searchView.setVisibility(View.VISIBLE);
                    HashMap<String, String> hashMap;
                    hashMap = SaveSearchList.get(i);
                    String user_name = "";
                    if (hashMap.containsKey("user_name"))
                        user_name = hashMap.get("user_name");
                    dataToSet = hashMap.get("name");
                    if (user_name != null && !user_name.isEmpty())
                        dataToSet += "(" + user_name + ")";
                    temp.add(dataToSet);
                }
            }
            // templist backs the adapter and is refiltered from temp on each keystroke,
            // case-insensitively.
            final List<String> templist = new ArrayList<String>(temp);
            final ArrayAdapter<String> paneDetailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, templist) {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView myText = (TextView) view;
                    myText.setTextSize(14);
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    return true;
                }
            };
            listView.setAdapter(paneDetailAdapter);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        templist.clear();
                        for (String A : temp) {
                            if (A.toLowerCase().contains(newText.toLowerCase())) {
                                templist.add(A);
                            }
                        }
                        paneDetailAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            PopupWindow popup = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setFocusable(true);
            popup.setOutsideTouchable(false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popup.setElevation(20);
            listView.setOnItemClickListener((parent, view, position, id1) -> {
                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                // temp_pos maps a tapped saved search back to SaveSearchList as its index in the
                // full list minus the number of fixed options. For example, with three fixed
                // options and saved searches A and B, B sits at 4 and gives 4 - 3 = 1. Matching on
                // text keeps this right while the list is filtered, and fixed options give -1.
                int temp_pos;
                int temp_count = 0;
                if (temp.contains(getResources().getString(R.string.all_records)))
                    temp_count++;
                if (temp.contains(getResources().getString(R.string.my_records)))
                    temp_count++;
                if (temp.contains(getResources().getString(R.string.my_favorites)))
                    temp_count++;

                if (temp.contains(getResources().getString(R.string.initial_filter)))
                    temp_count++;

                if (paneDetailAdapter.getItem(position).equals(getResources().getString(R.string.all_records)) || paneDetailAdapter.getItem(position).equals(getResources().getString(R.string.my_records)) || paneDetailAdapter.getItem(position).equals(getResources().getString(R.string.my_favorites)) || paneDetailAdapter.getItem(position).equals(getResources().getString(R.string.initial_filter))) {
                    temp_pos = -1;
                } else {
                    temp_pos = -1;
                    for (int i = 0; i < temp.size(); i++) {
                        if (paneDetailAdapter.getItem(position).equals(temp.get(i))) {
                            temp_pos = i - temp_count;
                            break;
                        }
                    }
                }
                // A new filter starts at the first page, and cancelRequest is called before the
                // new load.
                offset = 0;
                from_meta_data = 0;
                getEntryList.cancelRequest(this);
                name.setText(FromHtml.getText(String.valueOf(paneDetailAdapter.getItem(position))));
                // Each fixed option reaches its own case in ClearADSearchAndApplyFilter only when
                // its resource text equals the literal label used there.
                ClearADSearchAndApplyFilter(paneDetailAdapter.getItem(position), temp_pos);
                popup.dismiss();
            });
            popup.setOnDismissListener(popup::dismiss);
            popup.showAsDropDown(tv_filter);
        }
        if (id == R.id.tv_sort_by) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.sort_with_search_view, null);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The width is half the screen minus 10 pixels.
            int width = metrics.widthPixels;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2 - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
            final SearchView searchView = mView.findViewById(R.id.edit_search);
            searchView.setLayoutParams(params);
            searchView.setIconifiedByDefault(false);
            searchView.setFocusable(false);
            searchView.clearFocus();
            searchView.setVisibility(View.VISIBLE);
            // Whatsapp replaces the sort options for good with date choices and hides the search
            // box.
            if (moduleName.equals("Whatsapp") && sortArrayList != null) {
                searchView.setVisibility(View.GONE);
                sortArrayList = new ArrayList<>();
                sortArrayList.add("Today");
                sortArrayList.add("Yesterday");
                sortArrayList.add("Over Due");
                sortArrayList.add("Select Date");
            }

            final List<String> templist = new ArrayList<String>(sortArrayList);
            final ListView listview = mView.findViewById(R.id.sorting_list_view);
            listview.setLayoutParams(params);
            final ArrayAdapter<String> paneDetailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, templist) {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView myText = (TextView) view;
                    myText.setTextSize(14);
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    return true;
                }
            };
            listview.setAdapter(paneDetailAdapter);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        templist.clear();
                        for (String A : sortArrayList) {
                            if (A.toLowerCase().contains(newText.toLowerCase())) {
                                templist.add(A);
                            }
                        }
                        paneDetailAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            PopupWindow popup = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setFocusable(true);
            popup.setOutsideTouchable(false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popup.setElevation(20);

            // A chosen sort shows as BY: <label> and is saved under SORT_BY, and its field is
            // saved under FILTER. The stored direction is kept, the field is requested too, and
            // the list reloads from the first page.
            listview.setOnItemClickListener((parent, view, position, id12) -> {
                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                name.setText(FromHtml.getText("BY: " + paneDetailAdapter.getItem(position)));
                myPreference.saveData("SORT_BY" + FinalModuleName, paneDetailAdapter.getItem(position));
                Sort_by = hashMapSort.get(paneDetailAdapter.getItem(position));
                filter_by = Sort_by;
                Order_by = ASC_DESC;
                if (myPreference.getData("VIEW_TYPE").equals("card")) {
                    headerSubHeaderField.put("SORT_BY", Sort_by);
                }
                select_fields.add(filter_by);
                myPreference.saveData("FILTER" + FinalModuleName, hashMapSort.get(paneDetailAdapter.getItem(position)));
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                offset = 0;
                from_meta_data = 0;
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                popup.dismiss();
            });
            popup.setOnDismissListener(popup::dismiss);
            popup.showAsDropDown(tv_sort_by);
        }
    }

    final void AdvanceSearchInfo(int visibilityState) {
        advance_search_hint.setVisibility(visibilityState);
    }

    /**
     * Note: This method is used to apply saved search.
     * Saved searches or main filters are saved in SharedPreference as per modules.
     */
    final void CheckSavedFiltersAndApply(String error) {
        // No stored filter means My Records for the current user.
        if (main_filter == null || main_filter.isEmpty()) {
            search = "";
            record_UID = userId;
            Favorites = false;
            advanceSearchBase64 = "";
            main_filter = "My Records";
        }
        // Each case sets the shared filter fields that the setFilter call at the end sends.
        switch (main_filter) {
            case "Initial Filter":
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
            // Advance Search reuses the criteria stored for the module.
            case "Advance Search":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = false;
                advanceSearchBase64 = myPreference.getData("Advance Search" + moduleName);
                break;
            default:
                // A value that is not a known filter name and has no slash falls back to My
                // Records, and that choice is stored.
                if (!isSavedSearchFound && !main_filter.contains("/")) {// if no saved search is found
                    search = "";
                    Selected_save_search_id = "";
                    ss_name = "";
                    record_UID = userId;
                    Favorites = false;
                    advanceSearchBase64 = "";
                    main_filter = "My Records";
                    myPreference.saveData("MAIN_FILTER" + FinalModuleName, "My Records");
                } else {
                    // A saved search is stored as name/id; its name is shown first.
                    main_filter = SplitSaveSearchNameORId("SavedSearchName ");
                    // When the saved-search list could not be loaded, the user is told, and after
                    // OK the list falls back to My Records.
                    if (error.equals(getString(R.string.saved_search_api_error))) {   // if there is an error
                        AlertDialogCustom.showErrorDialog(RecordsListActivity.this, "", error, false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                search = "";
                                Selected_save_search_id = "";
                                ss_name = "";
                                record_UID = userId;
                                Favorites = false;
                                advanceSearchBase64 = "";
                                main_filter = "My Records";
                                tv_filter.setText(FromHtml.getText(main_filter));
                                myPreference.saveData("MAIN_FILTER" + FinalModuleName, "My Records");
                                tv_sort_by.setVisibility(View.GONE);
                                vs_sort_order.setVisibility(View.GONE);
                                linear_filter.setVisibility(View.GONE);

                                if (tv_filter.getVisibility() == View.GONE) {
                                    view_line.setVisibility(View.GONE);
                                } else {
                                    view_line.setVisibility(View.VISIBLE);
                                }
                                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                            }
                        });
                    } else {  // if data is fetched properly
                        // When the saved search still exists, its name and id become the filter.
                        // For example, a stored Hot leads/17 with an entry whose id is 17 gives
                        // ss_name Hot leads and id 17.
                        String searchName = GetSaveSearchNameFromId(SplitSaveSearchNameORId("SavedSearchID "));
                        if (searchName != null && !searchName.isEmpty()) {
                            search = "";
                            record_UID = "";
                            Favorites = false;
                            advanceSearchBase64 = "";
                            main_filter = searchName;
                            ss_name = searchName;
                            Selected_save_search_id = SplitSaveSearchNameORId("SavedSearchID ");

                        } else {
                            // A stored saved search that is no longer in the list is reported as
                            // deleted, and OK falls back to My Records.
                            String msg = getString(R.string.saved_search_deleted);
                            AlertDialogCustom.showErrorDialog(RecordsListActivity.this, "", msg, false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                                    search = "";
                                    Selected_save_search_id = "";
                                    ss_name = "";
                                    record_UID = userId;
                                    Favorites = false;
                                    advanceSearchBase64 = "";
                                    main_filter = "My Records";
                                    tv_filter.setText(FromHtml.getText(main_filter));
                                    myPreference.saveData("MAIN_FILTER" + FinalModuleName, "My Records");
                                    tv_sort_by.setVisibility(View.GONE);
                                    vs_sort_order.setVisibility(View.GONE);
                                    linear_filter.setVisibility(View.GONE);

                                    if (tv_filter.getVisibility() == View.GONE) {
                                        view_line.setVisibility(View.GONE);
                                    } else {
                                        view_line.setVisibility(View.VISIBLE);
                                    }
                                    setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                                }
                            });
                        }
                    }
                }
                break;
        }
        tv_filter.setText(FromHtml.getText(main_filter));
        // With an error, the dialog's OK button does the load instead.
        if (error.equals("") || error.isEmpty())
            setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
    }

    /**
     * Returns "" when the list is empty or when no entry has the id.
     * Owners are shown as "name( owner )".
     */
    private String GetSaveSearchNameFromId(String id) {
        if (SaveSearchList != null && SaveSearchList.size() > 0) {
            String user_name, name;
            // Each saved search is checked for an id entry equal to the trimmed id, and the first
            // match is returned.
            for (HashMap<String, String> hashMap : SaveSearchList) {
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    if (entry.getKey().equals("id")) {
                        if (id.trim().equals(entry.getValue())) {
                            user_name = "";
                            name = "";
                            if (hashMap.containsKey("name"))
                                name = hashMap.get("name");
                            if (hashMap.containsKey("user_name"))
                                user_name = hashMap.get("user_name");
                            if (user_name != null && !user_name.isEmpty())
                                return name + "( " + user_name + " )";
                            else
                                return name;
                        }
                    }
                }
            }
        } else
            return "";
        return "";
    }


    /**
     * Splits the stored MAIN_FILTER value at its last slash. SavedSearchName, with its trailing
     * space, gives the part before the slash, and any other type gives the part after; for
     * example, Leads/Open/17 gives Leads/Open and 17. The value must contain a slash, because
     * otherwise lastIndexOf returns -1 and substring throws.
     */
    private String SplitSaveSearchNameORId(String type) {

        String userPreference = myPreference.getData("MAIN_FILTER" + FinalModuleName);
        int index = userPreference.trim().lastIndexOf("/");
        String s = userPreference.trim().substring(0, index);
        String id = userPreference.substring(index + 1);
        if (type.equals("SavedSearchName "))
            return s;
        else
            return id;
    }

    /*
     * This method is used to clear, hide Advance Search Layout and
     * apply default filter when user select normal filters.
     * */
    public void ClearADSearchAndApplyFilter(String id, int positon) {
        // The stored advance search is cleared first, so any chosen filter replaces it.
        advanceSearchBase64 = "";
        myPreference.saveData("Advance Search" + moduleName, "");
        AdvanceSearchInfo(View.GONE);
        // Each fixed option sets the owner, favourite and saved-search state, clears the list,
        // reloads and stores itself as the main filter. Initial Filter is not stored, so the next
        // visit again depends on what the caller passes.
        switch (id) {
            case "All Records":
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                advanceSearchBase64 = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, "All Records");
                break;
            case "My Records":
                Favorites = false;
                record_UID = userId;
                ss_name = "";
                Selected_save_search_id = "";
                advanceSearchBase64 = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, "My Records");
                break;
            case "My Favorites":
                Favorites = true;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                advanceSearchBase64 = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, "My Favorites");
                break;
            case "Initial Filter":
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, true, Selected_save_search_id, advanceSearchBase64);
                break;
            // Any other text is a saved search: positon must be a valid index into SaveSearchList,
            // and the choice is stored as name/id, for example Hot leads/17.
            default:
                Favorites = false;
                record_UID = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                ss_name = id;
                Selected_save_search_id = SaveSearchList.get(positon).get("id");
                myPreference.saveData("MAIN_FILTER" + FinalModuleName, ss_name + "/" + Selected_save_search_id);
                setFilter(Sort_by, search, Favorites, ss_name, Order_by, false, Selected_save_search_id, advanceSearchBase64);
                // Saved searches bring their own sort, so the sort controls are hidden.
                tv_sort_by.setVisibility(View.GONE);
                vs_sort_order.setVisibility(View.GONE);
                linear_filter.setVisibility(View.GONE);

                if (tv_filter.getVisibility() == View.GONE) {
                    view_line.setVisibility(View.GONE);
                } else {
                    view_line.setVisibility(View.VISIBLE);
                }
                //for analytics
                Map<String, Object> userAttributes = new HashMap<>();
                userAttributes.put("Module Name", FinalModuleName);
                userAttributes.put("Saved Search Name", ss_name);
                userAttributes.put("Saved Search ID", Selected_save_search_id);
                // An Intercom event records the module, saved search name and id of each saved
                // search applied.
                Intercom.client().logEvent("Lat-Saved-Search", userAttributes);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the shared Utils handler.
        Utils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Shows a dialog to choose and order the list fields. The filter box narrows the fields,
     * Settings restores the default layout, and Save checks and stores the choice. lvMain is kept
     * so that SaveListFields can show its errors inside this dialog.
     */
    public void OrderingList(ArrayList<FieldsList> draggingItemsArraylist) {

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View mView1 = inflater.inflate(R.layout.dragging_items_layout, null);
        lvMain = mView1.findViewById(R.id.lvMain);
        EditText editText = mView1.findViewById(R.id.inputSearch);
        TextView txtEmpty = mView1.findViewById(R.id.txtEmpty);
        RecyclerView recyclerView = mView1.findViewById(R.id.RecylerViewList);
        ImageView Settings = mView1.findViewById(R.id.Settings);
        ImageView Save = mView1.findViewById(R.id.Save);
        Button Done = mView1.findViewById(R.id.btnDone);
        Button Cancel = mView1.findViewById(R.id.btncancel);

        Done.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        Cancel.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        String moduleNames = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
        AlertDialog.Builder mAdvance = new AlertDialog.Builder(this);
        mAdvance.setIcon(R.mipmap.ic_launcher);
        mAdvance.setTitle(moduleNames + " Layout Selections");
        mAdvance.setView(mView1);
        final AlertDialog alertDialog2 = mAdvance.create();
        alertDialog2.setCanceledOnTouchOutside(false); // prevent dismissing dialog when touching outside of it
        alertDialog2.show();
        editText.setHint("Search Fields ");

        if (draggingItemsArraylist.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // UP and DOWN are the drag directions and 0 the swipe directions, so rows can be dragged
        // but not swiped; each move reaches onMove.
        ItemTouchHelper.SimpleCallback dragCallback = new DragRVTouchHelper(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        draggableAdapter = new DraggableAdapter(this, draggingItemsArraylist);
        recyclerView.setAdapter(draggableAdapter);

        Cancel.setOnClickListener(view -> alertDialog2.dismiss());

        // After confirmation, the default layout replaces the custom one and the list reloads; the
        // dialog then closes.
        Settings.setOnClickListener(v -> AlertDialogCustom.showConfirmationDialog(RecordsListActivity.this, getString(R.string.change_default_list_title), getString(R.string.default_fields_settings), getString(R.string.yes), "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
            @Override
            public void positiveClickListener() {
                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                DefaultListHeaderSubHeader();
                alertDialog2.dismiss();
            }

            @Override
            public void negativeClickListener() {
                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
            }
        }));

        Save.setOnClickListener(view -> SaveListFields(FinalModuleName, alertDialog2));


        // The keyboard's search key filters and hides the keyboard; typing also filters on every
        // change.
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                draggableAdapter.getFilter().filter(editText.getText().toString());

                // close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return true;
            }

            return false;
        });


        // filter the field list while typing
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                draggableAdapter.getFilter().filter(editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Saves the chosen fields when their count is between 2 and LISTVIEW_MAXIMUM_FIELDS. With a
     * maximum of 6, for example, one field gives the minimum error, seven give the maximum error,
     * and four are saved. Saving stores the names as the dynamic list, rebuilds the select fields
     * from it and reloads.
     */
    private void SaveListFields(String moduleName, AlertDialog alertDialog) {
        int MAX_FIELDS = myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS");
        if (draggableAdapter.getSelected() != null && draggableAdapter.getSelected().size() > 0) {
            ArrayList<LinkedHashMap<String, String>> selected = draggableAdapter.getSelected();
            Collection<String> values = new ArrayList<>();
            Set<String> name = new HashSet<>();
            // select_values and selectedFieldNames come from the last map returned by getSelected.
            for (LinkedHashMap<String, String> map : selected) {
                values = map.values();
                name = map.keySet();
            }
            ArrayList<String> select_values = new ArrayList<>(values);
            ArrayList<String> selectedFieldNames = new ArrayList<>(name);
            // Saving needs from two values up to MAX_FIELDS. The MAX_FIELDS equality only adds
            // to the cases already covered when MAX_FIELDS is 2 or more.
            if ((select_values.size() == MAX_FIELDS) || (select_values.size() >= 2 && select_values.size() <= MAX_FIELDS)) {
                Utils.SaveListConfiguration(this, moduleName, selectedFieldNames, "KEY_DYNAMIC_LIST");
                select_fields.clear();
                getHeaderSubHeaderParameters();
                refreshItems();
                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                alertDialog.dismiss();
                ToastMsgCustom.ShowSuccessMsg(RecordsListActivity.this, getString(R.string.dynamic_list_save));
            } else if (select_values.size() < 2) {
                // Errors are shown only while the activity is still alive.
                if (!isDestroyed())
                    Utils.GetFieldsErrorString(this, lvMain, "MIN_FIELD_ERROR");
            } else if (select_values.size() > MAX_FIELDS) {
                if (!isDestroyed())
                    Utils.GetFieldsErrorString(this, lvMain, "MAX_FIELD_ERROR");
            }
        } else {
            if (!isDestroyed())
                Utils.GetFieldsErrorString(this, lvMain, "MIN_FIELD_ERROR");
        }
    }

    /**
     * Moves a dragged field by swapping neighbours one step at a time, so the fields in between
     * shift by one. For example, moving from 1 to 4 swaps 1-2, 2-3 and 3-4: the field ends at 4
     * and those that were at 2 to 4 move up one.
     */
    @Override
    public void onMove(int startPos, int endPos) {
        if (startPos < endPos) {
            for (int i = startPos; i < endPos; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else if (startPos > endPos) {
            for (int i = startPos; i > endPos; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
        }
    }

    /**
     * Static so that a caller can register it through getSelectedRecords before starting this
     * screen; it stays set until it is replaced.
     */
    private static SendSelectedRecords selectedRecordsListener;
    private ListAdapter.RecordListClickListener rowClickListener;

    /**
     * Receives the picked positions and their row maps in a multi-choice list.
     */
    public interface SendSelectedRecords {
        void RecordsSelected(List<Integer> positions, ArrayList<LinkedHashMap> linkedHashMapsData);
    }

    public static void getSelectedRecords(SendSelectedRecords sendSelectedRecords) {
        selectedRecordsListener = sendSelectedRecords;
    }

    /** multi-choice: the caller gets the rows picked so far after every toggle. */
    private void sendSelectedRecords() {
        // Positions from the adapter index linkedHashMapsData, so the rows sent match the picks.
        List<Integer> positions = moduleListAdapter.getSelectedItems();
        ArrayList<LinkedHashMap> records = new ArrayList<>();
        for (int position : positions)
            records.add(linkedHashMapsData.get(position));
        if (selectedRecordsListener != null)
            selectedRecordsListener.RecordsSelected(positions, records);
    }

    /**
     * Runs the mass-action bar while rows are picked: select all, deselect all, delete, edit and
     * tag.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.overriden_menu, menu);
            MenuItem icon = menu.findItem(R.id.mass_delete);
            MenuItem massTag = menu.findItem(R.id.mass_tagging);
            MenuItem massEdit = menu.findItem(R.id.mass_edit);
            menu.findItem(R.id.navigation_select_all);
            menu.findItem(R.id.navigation_deselect_all);
            icon.setIcon(new IconicsDrawable(RecordsListActivity.this).icon(FontAwesome.Icon.faw_trash).colorRes(R.color.white).sizeDp(18));
            massTag.setIcon(new IconicsDrawable(RecordsListActivity.this).icon(FontAwesome.Icon.faw_tags).colorRes(R.color.white).sizeDp(18));
            massEdit.setIcon(new IconicsDrawable(RecordsListActivity.this).icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white).sizeDp(18));
            // Pull to refresh stays off until onDestroyActionMode turns it back on.
            swipe_refresh_layout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Select all finishes the current mode, which clears the picks, and starts a new one
            // when actionMode is null. It then toggles and marks every row the adapter holds.
            if (item.getItemId() == R.id.navigation_select_all) {
                actionMode.finish();
                if (actionMode == null) {
                    actionMode = startActionMode(actionModeCallback);
                }
                ArrayList<LinkedHashMap> linkedHashMapsDataList = moduleListAdapter.getList();
                for (int i = 0; i < linkedHashMapsDataList.size(); i++) {
                    toggleSelection(i);
                    moduleListAdapter.selectMultiple(i);
                }
                return true;
            } else if (item.getItemId() == R.id.navigation_deselect_all) {
                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                return true;
            } else if (item.getItemId() == R.id.mass_delete) {
                // Delete sends a mass-delete of the picked ids after confirmation, and a
                // successful reply reloads the list.
                AlertDialogCustom.showConfirmationDialog(RecordsListActivity.this, getString(R.string.delete_confirmation_msg), "", "Delete", "Cancel", true, new AlertDialogCustom.VolleyResponseListener() { // delete
                    @Override
                    public void positiveClickListener() {
                        ArrayList<String> stringArrayList = getSelectedRecordIds();
                        if (stringArrayList.size() > 0) {
                            Map<String, Object> hashMap = new LinkedHashMap<>();
                            hashMap.put("action", "mass-delete");
                            hashMap.put("selected_ids", stringArrayList);
                            setMassActionAPI(moduleName, hashMap);
                        }
                        if (actionMode != null)
                            actionMode.finish();
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                    }
                });
            } else if (item.getItemId() == R.id.mass_edit) {
                // Edit opens the mass update screen with the picked ids; with none picked, a
                // warning shows instead.
                ArrayList<String> stringArrayList = getSelectedRecordIds(); // edit Records
                if (stringArrayList.size() > 0) {
                    Intent intent = new Intent(RecordsListActivity.this, MassActionUpdate.class);
                    intent.putExtra("module_name", moduleName);
                    intent.putExtra("selected_ids", stringArrayList);
                    startActivity(intent);
                    if (actionMode != null)
                        actionMode.finish();
                } else {
                    ToastMsgCustom.ShowWarningMsg(RecordsListActivity.this, "Please select at least one record");
                }
            } else if (item.getItemId() == R.id.mass_tag_add_tag) {

                // Adding and removing tags share one dialog, and isAdd picks which one.
                showTagDialog(true, "Add Tags", actionMode);
            } else if (item.getItemId() == R.id.mass_tag_remove_tag) {

                showTagDialog(false, "Remove Tags", actionMode);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode restores the toolbar, clears the picks and animations, re-enables
            // refresh, and sets actionMode to null so the next pick starts a new mode.
            ShowHideToolbar(true);
            moduleListAdapter.clearSelections();
            swipe_refresh_layout.setEnabled(true);
            actionMode = null;
            moduleListAdapter.resetAnimationIndex();
        }
    }

    /**
     * Toggles one row and updates the bar: with no picks left, selection mode ends; otherwise the
     * toolbar hides and the bar reads, for example, Leads ( 3 ). actionMode must be set before
     * this is called, and multi-choice lists report their picks after every toggle.
     */
    private void toggleSelection(int position) {
        moduleListAdapter.toggleSelection(position);
        int count = moduleListAdapter.getSelectedItemCount();
        if ("multi-choice".equals(listType))
            sendSelectedRecords();

        if (count == 0) {
            ShowHideToolbar(true);
            actionMode.finish();
        } else {
            ShowHideToolbar(false);
            String moduleNames = dbDynamicForm.getModuleName(FinalModuleName, "module_name", "module_plural");
            actionMode.setTitle(moduleNames + " ( " + count + " )");
            actionMode.invalidate();
        }
    }

    /**
     * true shows the toolbar and false hides it; nothing happens once the activity is destroyed or
     * when there is no action bar.
     */
    final void ShowHideToolbar(boolean title) {
        if (!isDestroyed() && getSupportActionBar() != null) {
            if (title) {
                mToolbar.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps picked positions to each row's id, so positions 0 and 2 give the ids of rows 0 and 2.
     * It starts selection mode when rows are picked and none is active.
     */
    private ArrayList<String> getSelectedRecordIds() {
        List<Integer> selectedItemPositions = moduleListAdapter.getSelectedItems();
        ArrayList<String> stringArrayList = new ArrayList<>();
        if (selectedItemPositions != null && selectedItemPositions.size() > 0) {
            if (actionMode == null) {
                actionMode = startActionMode(actionModeCallback);
            }
            for (int i = 0; i < selectedItemPositions.size(); i++) {
                stringArrayList.add(linkedHashMapsData.get(selectedItemPositions.get(i)).get("id").toString());
            }
        }
        return stringArrayList;
    }

    /**
     * Sends a mass action to the SITE_URL server. The result arrives in the callbacks, and the
     * returned list is always empty. On success the server's message, if any, is shown and the
     * list reloads.
     */
    public ArrayList<String> setMassActionAPI(String moduleName, Map<String, Object> hashMap) {
        massActionAPI.get_mass_action(myPreference.getData("SITE_URL"), moduleName, hashMap, Request.Priority.HIGH, new MassActionAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {

                AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                Utils.ErrorHandling(RecordsListActivity.this, message);
            }

            @Override
            public void onResponse(String response) {

                if (response == null || response.isEmpty()) {
                    AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                    Utils.showAlertDialog(RecordsListActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                } else {

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A 200 with error_message shows that message as a warning.
                        if (jObj.get("status").equals(200)) {
                            if (jObj.has("error_message")) {
                                Utils.showAlertDialog(RecordsListActivity.this, getResources().getString(R.string.warning), jObj.optString("error_message"), "MESSAGE_ERROR_TYPE");
                            } else {
                                if (!jObj.optString("message").trim().isEmpty()) {
                                    Snackbar.make(relMain, jObj.optString("message"), Snackbar.LENGTH_LONG).show();
                                }
                                // The list reloads, so deleted rows go and re-tagged rows show their tags.
                                refreshItems();
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                            Utils.showAlertDialog(RecordsListActivity.this, String.valueOf(jObj.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(RecordsListActivity.this);
                        Utils.showAlertDialog(RecordsListActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                }
            }
        });

        return new ArrayList<>();
    }

    /**
     * Builds the mass-tag dialog. Adding shows the overwrite box and sends add_only 1 when it is
     * checked and 0 otherwise, with remove_only empty; removing sends remove_only 1 with add_only
     * empty. tagNameList is reset and then filled through the tag widget's callback.
     */
    private void showTagDialog(boolean isAdd, String title, ActionMode mode) {

        View thisPopView = getLayoutInflater().inflate(R.layout.custom_mass_tag_dialog, null, false);
        TextView headTitle = thisPopView.findViewById(R.id.txt_tag_title);
        IconicsTextView txt_close = thisPopView.findViewById(R.id.txt_close);
        LinearLayout tag_linear = thisPopView.findViewById(R.id.tag_linear);
        Button btn_save_tag = thisPopView.findViewById(R.id.btn_save_tag);
        CheckBox checkbox_overwrite_tag = thisPopView.findViewById(R.id.checkbox_overwrite_tag);

        headTitle.setText(title);

        MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded);
        if (isAdd) {
            checkbox_overwrite_tag.setVisibility(View.VISIBLE);
        } else {
            checkbox_overwrite_tag.setVisibility(View.GONE);
        }
        mBuilder.setView(thisPopView).setCancelable(false);

        //for add & remove tag
        Utils.CreateAddTagForMassTag(tag_linear, "Tag", this, tagNameList = new ArrayList<>(), moduleName,
                tagNameList -> this.tagNameList = tagNameList);

        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
        txt_close.setOnClickListener(view1 -> alertDialog.dismiss());
        btn_save_tag.setOnClickListener(view1 -> {
            // Save needs at least one tag whose first entry is non-empty, and the name of each tag
            // is sent.
            if (tagNameList.size() > 0 && !tagNameList.get(0).isEmpty()) {
                alertDialog.dismiss();
                String addOnly = "";
                String removeOnly = "";
                if (isAdd) {
                    addOnly = checkbox_overwrite_tag.isChecked() ? "1" : "0";
                } else {
                    removeOnly = "1";
                }
                ArrayList<String> savedTagNameFinal = new ArrayList<>();
                for (HashMap<String, String> tagNameFinal : tagNameList) {
                    savedTagNameFinal.add(tagNameFinal.get("name"));
                }

                ArrayList<String> selectedRecordIds = getSelectedRecordIds();
                if (selectedRecordIds.size() > 0) {
                    Map<String, Object> hashMap = new LinkedHashMap<>();
                    hashMap.put("action", "mass-tag");
                    hashMap.put("selected_ids", selectedRecordIds);
                    hashMap.put("add_only", addOnly);
                    hashMap.put("remove_only", removeOnly);
                    hashMap.put("tag_name", savedTagNameFinal);
                    // Sent through the API class, which gets relMain for its messages; selection
                    // mode then ends.
                    massActionAPI.setMassActionAPI(moduleName, hashMap, relMain);
                    mode.finish();
                }
            } else {
                ToastMsgCustom.ShowInfoMsg(this, "Please select atleast one tag");
            }
        });
    }
}
