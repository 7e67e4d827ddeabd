/*
 * Lists one CRM module's records page by page and drives its sorting, filtering, search, mass
 * actions and, for the Whatsapp module, an automated send loop. onCreate reads the module name and
 * saved preferences, and onCreateView builds select_fields, creates the adapter and picks a start
 * path. Each path ends in setFilter, which calls getDynamicList to request a page through
 * GetEntryList and append its rows. The response's meta fills offset, from_meta_data, nextOffset
 * and resultCount, which the scroll listener uses to ask for the next page. Each filter or sort
 * change clears the adapter, resets offset to 0 and calls setFilter again; sendNext and onResume
 * alternate to send messages one at a time.
 */
package com.valneza.enjaycrm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.DynamicList.DraggableAdapter;
import com.valneza.enjaycrm.activity.DynamicList.FieldsList;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.advanceSearch.AdvanceSearchActivity;
import com.valneza.enjaycrm.kotlinRoom.ImportContact;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.valneza.enjaycrm.webservices.MassActionAPI;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import android.Manifest;
import androidx.annotation.NonNull;
import android.content.pm.PackageManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.valneza.enjaycrm.Actions.EmailComposeActivity;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.quotation.QuotationMainActivity;
import com.valneza.enjaycrm.services.Accessibility;
import com.valneza.enjaycrm.services.FloatingWindow;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.util.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.Objects;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import butterknife.ButterKnife;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.callsync.MovableFloatingActionButton;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.dialer.DialActivity;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import io.intercom.android.sdk.Intercom;
import java.util.Map;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.webservices.SaveSearchListAPI;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import butterknife.OnClick;
import com.valneza.enjaycrm.singleton.Cache;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import com.android.volley.Request;
import com.daimajia.swipe.util.Attributes;
import com.google.android.material.snackbar.Snackbar;
import java.text.DateFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.enjaycrm.activity.ManualActivity;
import com.valneza.enjaycrm.scopeStorage.Logger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import com.valneza.enjaycrm.MassAction.MassActionUpdate;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener {
    /**
     * Request code for the READ_CONTACTS request made from the Import menu entry;
     * onRequestPermissionsResult matches on it before it resumes the import.
     */
    private static final int PICK_IMPORT_CONTACT_OR_LEAD = 178;
    /**
     * Static handle to the toolbar's refresh-progress item, stored by onCreateOptionsMenu.
     * getDynamicList shows it while a request runs and both response callbacks hide it, so the
     * latest inflated menu of any instance is the one that gets updated.
     */
    public static MenuItem refreshProgress;
    /**
     * The pause timer and its state are static so that a fragment recreated during a batch pause
     * can pick them up: onResume cancels the old timer and restarts it from automationRemaining
     * while countDownTimerRunning is true.
     */
    private static CountDownTimer countDownTimer;
    private static boolean countDownTimerRunning;
    /**
     * Milliseconds left on the pause timer, written on each tick and cleared to 0 on finish or by
     * stopAutomation.
     */
    private static long automationRemaining;
    /**
     * Snapshot of the adapter's rows taken when automation starts; sendNext reads row counter from
     * it, so later reloads of the visible list do not change which rows the run sends.
     */
    public static ArrayList<LinkedHashMap> list;
    /**
     * These three are set in onOptionsItemSelected just before the install dialog uses them,
     * picking the business or regular app variant from the WHATSAPP_BUSINESS preference.
     */
    private static String WhatsAppDescription;
    private static String WhatsAppMarket;
    private static String WhatsAppPlayMarket;
    /**
     * Messages sent in the current batch, starting at 1. onResume compares it with
     * pauseNumberValue to decide between sending again and pausing; the start of a run, each pause
     * and stopAutomation reset it to 1.
     */
    static int pauseCounter = 1;
    /**
     * Status shown by the Whatsapp list: "Pending", "Sent" or "All", set from the toolbar items.
     * getDynamicList turns Pending and Sent into a status clause, and the toolbar title is
     * prefixed with it. Being static, it survives the fragment being replaced.
     */
    private static String WHATSAPP_STATUS = "Pending";
    private static final String SHOWCASE_ID1 = "Filter";
    private static final String SHOWCASE_ID2 = "Sorting";
    /**
     * Shared with every ListAdapter built here. getDynamicList fills header, subHeader,
     * module_name and getAll after each page, and in card view the sort field under SORT_BY.
     */
    final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    @BindView(R.id.fl_empty)
    FrameLayout fl_empty;
    @BindView(R.id.listview_modules)
    ListView listview_modules;
    @BindView(R.id.SetListView)
    ImageView SetListView;
    @BindView(R.id.tv_count)
    TextView tvCount;
    //Bindview
    @BindView(R.id.txt_close)
    IconicsTextView txt_close;
    @BindView(R.id.tv_filter)
    TextView tv_filter;
    @BindView(R.id.tv_empty)
    TextView tv_empty;
    @BindView(R.id.relMain)
    RelativeLayout relMain;
    @BindView(R.id.linear_filter)
    LinearLayout linear_filter;
    @BindView(R.id.vs_sort_order)
    ViewSwitcher vs_sort_order;
    @BindView(R.id.rl_desc)
    RelativeLayout rl_desc;
    @BindView(R.id.rl_asc)
    RelativeLayout rl_asc;
    @BindView(R.id.tv_sort_by)
    TextView tv_sort_by;
    @BindView(R.id.advance_search_hint)
    LinearLayout advance_search_hint;
    @BindView(R.id.ADinfo)
    TextView ADinfo;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.txt_automation_timer)
    TextView txt_automation_timer;
    /**
     * Kept as a field because the start button's lambda reads it; it is reassigned each time the
     * automation sheet opens.
     */
    CheckBox batches_checkbox;
    /**
     * Page number sent with each request. 0 means the first page: getDynamicList then shows a
     * blocking progress dialog and starts a fresh relationship list. After a response it holds the
     * meta current_page, and the scroll listener asks for that value plus one.
     */
    int offset;
    /**
     * Total messages to send in one run, parsed from the sheet; onResume keeps scheduling sendNext
     * while this exceeds Totalsend.
     */
    static int executionNumberValue;
    /**
     * Messages per batch when batching is on; onResume pauses once pauseCounter reaches this
     * value.
     */
    static int pauseNumberValue;
    /**
     * Length of each batch pause in minutes; onResume passes pauseMinutes * 60 * 1000 to
     * startTimer, so 5 gives a 300000 ms timer.
     */
    static int pauseMinutes;
    CoordinatorLayout main_relative;
    String moduleName;
    String main_filter;
    MySharedPreference myPreference;
    /**
     * Rebuilt by getDynamicList after every page that has rows, so anything holding the old
     * instance goes stale; rowClickListener is reattached to each new one.
     */
    ListAdapter moduleListAdapter;
    /**
     * Kept so that each adapter rebuilt after a page load gets the same click handling as the one
     * set in onCreateView.
     */
    private ListAdapter.ModuleListRecordClickListener rowClickListener;
    private ImportContact importContact;
    /**
     * Selection state handed to ListAdapter. Before the adapter is rebuilt after a page load it is
     * replaced by the adapter's own array, so rows picked before the next page arrives stay
     * selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private ChipGroup chipGroup;
    private String userId, url, tempSubHeader, header, subHeader, Parsed_Start_Date;
    /**
     * Basic-search text; an empty string means no text filter. It is passed to setFilter as the
     * second argument and reaches get_entry_list as the query.
     */
    private String search = "";
    /**
     * Saved sort direction, "ASC" or "DESC", persisted under "SORT" plus the module name.
     * changeSortOrder flips it and copies the new direction into Order_by.
     */
    private String ASC_DESC;
    /**
     * Owner filter passed first to get_entry_list: the login user id for My Records, an empty
     * string for All Records, My Favorites, a saved search or an advanced search.
     */
    private String record_UID;
    /**
     * Saved searches returned by SaveSearchListAPI, one map of string fields (id, name, user_name
     * and others) per search. The filter popup lists them after its three fixed entries in this
     * order, and ClearADSearchAndApplyFilter looks up the id by index into it.
     */
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    /**
     * LinkedlistMeta holds the meta object of the latest response as strings; getDynamicList
     * creates a new map before each request.
     */
    private LinkedHashMap<String, String> NewCRMData, LinkedlistMeta;
    /**
     * linkedHashMapsData accumulates the rows of every page loaded and is the list the adapter
     * shows; ArrayLinkedlistLinks holds the latest response's meta map, from which the scroll
     * listener reads current_page.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData, ArrayLinkedlistLinks;
    /**
     * One inner list per row, in row order, holding that row's related-module entries; it is reset
     * only when a first page (offset 0) is requested.
     */
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    private DBDynamicForm dbDynamicForm;
    private GetEntryList getEntryList;
    private MassActionAPI massActionAPI;
    /**
     * The list/card toggle item. Its title is "list" or "card", and onResume compares that title
     * with the VIEW_TYPE preference to decide whether to rebuild the fragment.
     */
    private MenuItem view;
    /**
     * Field name the list is sorted on, persisted under "FILTER" plus the module name. For the
     * Whatsapp module it holds the chosen date-range label instead, such as "Today".
     */
    private String filter_by;
    /**
     * Display label of the saved sort choice, read from "SORT_BY" plus the module name, for
     * example "Updated At"; it is shown after "BY:" in the sort bar.
     */
    private String sort_by;
    /**
     * Initial day shown by the Whatsapp date picker, taken from the saved custom date or, when
     * none converts, from today.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Rows of the module's list layout, from the LRU cache or the local database. setFilter only
     * sends a request when this is non-empty; an empty layout shows the empty-state panel instead.
     */
    private ArrayList<HashMap<String, Object>> dataList;
    /**
     * Sort labels offered by the sort popup; hashMapSort maps each label to the field name sent to
     * the server, for example "Updated At" to "updated_at".
     */
    private List<String> sortArrayList;
    /**
     * True only under My Favorites; passed to get_entry_list as a boolean string, except that a
     * saved search forces it to "false".
     */
    private boolean Favorites = false;
    private ArrayList<String> select_fields;
    /**
     * Fields the server searches when the basic search text is set, collected by
     * getSortSearchParameter from definitions flagged searchable.
     */
    private ArrayList<String> module_search_fields;
    private HashMap<String, String> hashMapSort;
    private ImageView drawoverapp_permission_icon;
    private ImageView accessibility_permission_icon;
    /**
     * Cleared whenever a first page is requested.
     */
    private List<HashMap<String, String>> fieldList;
    private LinearLayout lvMain;
    /**
     * Fields shown in the ordering dialog; onMove reorders it in place and the DraggableAdapter
     * shows it.
     */
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    /**
     * True from the moment setFilter starts a request until onResponse finishes, and set early by
     * the sort popup; the scroll listener asks for no further page while it is true.
     */
    private boolean loadingMore = false;
    private ActionModeCallback actionModeCallback;
    private PresentShowCaseView presentShowCaseView;
    /**
     * Meta "to" of the latest page, the position of its last row in the whole result; 0 when the
     * server sends null.
     */
    private int nextOffset = 0;
    /**
     * Meta "from" of the latest page, the position of its first row; the list scrolls to
     * from_meta_data - 1 after each load.
     */
    private int from_meta_data = 0;
    /**
     * Id of the active saved search, empty when none; ClearADSearchAndApplyFilter and
     * CheckSavedFiltersAndApply set it together with ss_name.
     */
    private String Selected_save_search_id = "";
    private String ss_name = "";
    /**
     * True when the saved main filter has the "name/id" form of a saved search and no advanced
     * search is stored. The first load then waits for the saved-search list, because the name can
     * only be checked against it.
     */
    private boolean isSavedSearchFound = false;
    /**
     * Set when the layout or field definitions contain multi-phone, multi-email or multi-address
     * fields; they go to every ListAdapter and add the email and phone columns to requests.
     */
    private boolean multiField_phone = false;
    private boolean multiField_email = false;
    private boolean multiField_address = false;
    /**
     * Basic-search listener, attached by BasicSearch. A submitted query replaces the list with
     * matches from the first page; a query cleared to empty reloads the list without text.
     */
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            search = s.trim();
            // Whitespace-only input trims to empty and is ignored, so the previous results stay.
            if (!search.isEmpty()) {
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                    moduleListAdapter.notifyDataSetChanged();
                }
                offset = 0;
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Clearing the query reloads the unfiltered list
            if (s.equals("")) {
                search = s;
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                offset = 0;
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);

            }
            return false;
        }
    };
    ActionMode actionMode;
    private MenuItem wa_pending;
    private MenuItem wa_sent;
    private MenuItem wa_all;
    /**
     * Encoded advanced-search criteria, passed as the last setFilter argument; empty means no
     * advanced search. It is filled by the AdvanceSearchActivity callback or from the saved
     * preference.
     */
    String advanceSearchBase64 = "";
    /**
     * Direction and field sent with each request. Call, Message and Whatsapp set them to fixed
     * values in onCreateView; other modules restore them from preferences or fall back to
     * updated_at DESC.
     */
    private String Order_by = "DESC";
    private String Sort_by = "updated_at";
    /**
     * Meta "total" of the latest response, the size of the whole result; the count label and the
     * scroll listener read it.
     */
    private int resultCount = 0;
    private DraggableAdapter draggableAdapter;
    /**
     * Set by the date picker's OK button just before it calls the date listener by hand. The
     * listener ignores any call made while it is false and clears it after each call, so only an
     * OK press changes the chosen date.
     */
    private boolean isOkayClicked;
    //ArrayList for Tag
    private ArrayList<HashMap<String, String>> tagNameList = new ArrayList<>();
    /**
     * Index of the next row of list to send; sendNext advances it after each attempt and onResume
     * treats counter >= 1 as a run in progress.
     */
    private static int counter = 0;
    /**
     * Messages handed to the send call in this run; onResume stops the run once it reaches
     * executionNumberValue.
     */
    private static int Totalsend = 0;

    /**
     * Reads the module name from the arguments and the saved sort, filter and view preferences,
     * before any view exists. moduleName must be supplied, since it is compared right away; the
     * saved-search list is fetched here so it can arrive while the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set on the activity before the fragment's views are inflated for it
        // to apply to them.
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null)
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        setHasOptionsMenu(true);
        importContact = new ImportContact().getInstance(requireActivity());
        dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        getEntryList = GetEntryList.getInstance(getActivity());
        massActionAPI = MassActionAPI.getInstance(getActivity());
        userId = myPreference.getData("LOGIN_USER_ID");
        url = myPreference.getData("LOGIN_URL");
        select_fields = new ArrayList<>();
        sortArrayList = new ArrayList<>();
        module_search_fields = new ArrayList<>();
        hashMapSort = new HashMap<>();
        SaveSearchList = new ArrayList<>();
        linkedHashMapsData = new ArrayList<>();
        linkedHashMapRelationship = new ArrayList<>();
        actionModeCallback = new ActionModeCallback();
        if (getArguments() != null) {
            moduleName = getArguments().getString("module_name");
        }
        // Saved main filter of this module: "All Records", "My Records", "My Favorites", "Advance
        // Search" or "name/id" for a saved search; it may be empty on first use.
        main_filter = myPreference.getData("MAIN_FILTER" + moduleName);
        // The Email module has no saved searches. For the others a "/" in the main filter marks a
        // saved search, unless a stored advanced search takes priority.
        if (!moduleName.equals("Email")) {
            if (myPreference.getData("Advance Search" + moduleName) == null || myPreference.getData("Advance Search" + moduleName).isEmpty()) {
                if (main_filter != null && main_filter.contains("/"))
                    isSavedSearchFound = true;
            }
            getSavedSearchList();
        }
        ASC_DESC = myPreference.getData("SORT" + moduleName);
        filter_by = myPreference.getData("FILTER" + moduleName);
        sort_by = myPreference.getData("SORT_BY" + moduleName);
        // A module opened for the first time gets DESC, which is also persisted so later reads
        // find a value.
        if (ASC_DESC.equals("")) {
            ASC_DESC = "DESC";
            myPreference.saveData("SORT" + moduleName, "DESC");
        }
        // Migrate old sort labels to the current ones
        if (sort_by.equals("Date Created"))
            myPreference.saveData("SORT_BY" + moduleName, "Created At");
        else if (sort_by.equals("Date Modified"))
            myPreference.saveData("SORT_BY" + moduleName, "Updated At");
        // Rows deleted since the last reload; the scroll listener parses it to lower its page
        // threshold, so it must hold a number before scrolling starts.
        myPreference.saveData("DELETE_COUNT", "0");
        // Whatsapp offers date ranges instead of field sorts (set in showPopup), so the two
        // timestamp sorts are added for every other module only.
        if (!moduleName.equals("Whatsapp")) {
            hashMapSort.put("Updated At", "updated_at");
            hashMapSort.put("Created At", "created_at");
            sortArrayList.add("Updated At");
            sortArrayList.add("Created At");
        }
    }

    /**
     * Only the Whatsapp module runs automation, so only it shows the pause countdown text.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (moduleName.equals("Whatsapp"))
            txt_automation_timer.setVisibility(View.VISIBLE);
        else
            txt_automation_timer.setVisibility(View.GONE);
    }

    /**
     * Sets the title to the status followed by the module's singular name, for example "Sent" plus
     * a space and that name; it does nothing for other modules or without an action bar, and any
     * exception is swallowed.
     */
    private void ToolbarChangesForWAModule(String wa_status) {
        try {
            if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                if (moduleName.equals("Whatsapp")) {
                    String moduleSingular = dbDynamicForm.getModuleName(moduleName, "module_name",
                            "module_singular");
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(wa_status + " " + moduleSingular);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Rebuilds the toolbar for this module: view toggle, create, search and, for Whatsapp,
     * automation and the three status items. It also saves the search item's popup handler, which
     * swaps in the basic SearchView or opens advanced search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from an earlier inflate or another fragment's menu from
        // piling up when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.accounts, menu);
        view = menu.findItem(R.id.view);
        MenuItem item = menu.findItem(R.id.refresh_record_progress);
        refreshProgress = item;
        Utils.refreshProgressBarFunction(item, getActivity());

        if (getActivity() != null)
            menu.findItem(R.id.create_account).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.colorWhite).sizeDp(20));
        // Call and Message lists have no card layout, so the list/card toggle is made visible for
        // the other modules only.
        if (!moduleName.equals("Call") && !moduleName.equals("Message"))
            view.setVisible(true);
        // CheckList and Whatsapp records are not created from here, so the create item is shown
        // for the other modules only.
        if (!moduleName.equals("CheckList") && !moduleName.equals("Whatsapp")) {
            MenuItem item1 = menu.findItem(R.id.create_account);
            item1.setVisible(true);
        }
        // Any saved view type other than "card", including an empty one, is normalised to "list"
        // and saved back, so later equals checks see only "list" or "card".
        if (myPreference.getData("VIEW_TYPE").isEmpty() || myPreference.getData("VIEW_TYPE") == null || !myPreference.getData("VIEW_TYPE").equals("card")) {
            view.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
            myPreference.saveData("VIEW_TYPE", "list");
        } else {
            view.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
        }
        if (getActivity() != null)
            menu.findItem(R.id.action_search).setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_search).colorRes(R.color.white).sizeDp(20));
        // Whatsapp-only items; the status items keep their references so
        // CheckSortISDueDateOrNotOnWhatsappList can hide them while the Over Due range is active.
        if (moduleName.equals("Whatsapp")) {
            MenuItem wa_Automation = menu.findItem(R.id.wa_Automation);
            wa_Automation.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_play_circle).colorRes(R.color.white).sizeDp(18));
            wa_Automation.setVisible(true);
            wa_pending = menu.findItem(R.id.wa_pending).setVisible(true);
            wa_sent = menu.findItem(R.id.wa_sent).setVisible(true);
            wa_all = menu.findItem(R.id.wa_all).setVisible(true);
            ToolbarChangesForWAModule(WHATSAPP_STATUS);
            CheckSortISDueDateOrNotOnWhatsappList(sort_by);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final MenuItem applyBasicSearchItem = menu.findItem(R.id.apply_basic_search);
        // The search icon opens a popup to choose basic or advanced search
        searchItem.setOnMenuItemClickListener(item2 -> {
            PopupMenu menu1 = new PopupMenu(getActivity(), (getActivity().findViewById(R.id.action_search)));
            menu1.inflate(R.menu.searching_menu);
            MenuItem mbasicSearch = menu1.getMenu().findItem(R.id.basic_search);
            MenuItem madvanceSearch = menu1.getMenu().findItem(R.id.advance_search);
            Utils.setForceShowIcon(menu1);
            // Basic search hides the search item and shows apply_basic_search, whose action view
            // is the SearchView that BasicSearch configures.
            mbasicSearch.setOnMenuItemClickListener(item4 -> {
                applyBasicSearchItem.setVisible(true);
                searchItem.setVisible(false);
                BasicSearch(applyBasicSearchItem, searchItem);
                return false;
            });
            // Advanced search opens AdvanceSearchActivity; the criteria come back through the
            // callback registered in onCreateView, not through an activity result.
            madvanceSearch.setOnMenuItemClickListener(item5 -> {
                applyBasicSearchItem.setVisible(false);
                Intent i = new Intent(getActivity(), AdvanceSearchActivity.class);
                i.putExtra("module_name", moduleName);
                i.putExtra("context", String.valueOf(getActivity()));
                startActivity(i);

                return false;
            });
            menu1.show();
            return false;
        });
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.create_account) {
            // Contact and Lead get a two-entry popup, create or import from the phone's contacts,
            // titled with the module's singular name from the local database.
            if (moduleName.equalsIgnoreCase("Contact") || moduleName.equalsIgnoreCase("Lead")) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), getActivity().findViewById(R.id.create_account));
                popupMenu.inflate(R.menu.import_contact_lead_menu);
                MenuItem createItem = popupMenu.getMenu().findItem(R.id.create_contact_lead);
                MenuItem importItem = popupMenu.getMenu().findItem(R.id.import_contact_lead);
                if (moduleName.equalsIgnoreCase("Lead")) {
                    createItem.setTitle("Create New " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
                    importItem.setTitle("Import " + dbDynamicForm.getModuleName("Lead", "module_name", "module_singular"));
                } else if (moduleName.equalsIgnoreCase("Contact")) {
                    createItem.setTitle("Create New " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
                    importItem.setTitle("Import " + dbDynamicForm.getModuleName("Contact", "module_name", "module_singular"));
                }
                createItem.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_plus).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));
                importItem.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_reply).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")).sizeDp(18));
                Utils.setForceShowIcon(popupMenu);
                createItem.setOnMenuItemClickListener(menuItem -> {
                    redirectToCreatePage();
                    return false;
                });
                importItem.setOnMenuItemClickListener(menuItem -> {
                    // Import needs READ_CONTACTS; without it the request is made with
                    // PICK_IMPORT_CONTACT_OR_LEAD and onRequestPermissionsResult resumes the
                    // import once granted.
                    if (AskPermission.getInstance().CheckPermission(getActivity(), Constant.PERMISSION_CONTACT)) {
                        importPhoneContact();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PICK_IMPORT_CONTACT_OR_LEAD);
                    }
                    return false;
                });

                popupMenu.show();

            } else if ("Email".equals(moduleName)) {
                // The ISEMPTY preference picks the in-app compose screen; otherwise an external
                // mail app is opened with every field blank.
                if (myPreference.getBooleanData("ISEMPTY")) {
                    Intent i = new Intent(getActivity(), EmailComposeActivity.class);
                    i.putExtra("Type", "CREATE_RECORD");
                    startActivity(i);
                } else {
                    Utils.SendMailUsingGmailAPP(getActivity(), "", "", "", "", "");
                }
            } else if ("Quotation".equals(moduleName)) {
                Intent i = new Intent(getActivity(), QuotationMainActivity.class);
                i.putExtra("CREATE_TYPE", "CREATE_RECORD");
                i.putExtra("module_name", "Quotation");
                startActivity(i);
            } else if ("Campaign".equals(moduleName)) {
                Intent i = new Intent(getActivity(), CampaignCreateActivity.class);
                i.putExtra("CREATE_TYPE", "CREATE_RECORD");
                i.putExtra("module_name", "Campaign");
                startActivity(i);
            } else {
                redirectToCreatePage();
            }
        }
        // Each status item drops the rows shown, restarts paging at 0, stores the status used by
        // getDynamicList and sends an empty advanced search, so advanced criteria do not apply to
        // these views.
        if (id == R.id.wa_pending) {
            if (moduleListAdapter != null)
                moduleListAdapter.clear();
            offset = 0;
            WHATSAPP_STATUS = "Pending";
            ToolbarChangesForWAModule("Pending");
            setFilter(Order_by, search, Favorites,
                    ss_name, Sort_by, Selected_save_search_id, "");
        } else if (id == R.id.wa_sent) {
            if (moduleListAdapter != null)
                moduleListAdapter.clear();
            offset = 0;
            WHATSAPP_STATUS = "Sent";
            ToolbarChangesForWAModule("Sent");
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "");
        } else if (id == R.id.wa_all) {
            if (moduleListAdapter != null)
                moduleListAdapter.clear();
            offset = 0;
            WHATSAPP_STATUS = "All";
            ToolbarChangesForWAModule("All");
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "");
        }
        // Automation needs the messaging app: the WHATSAPP_BUSINESS preference picks which package
        // to check, and when it is missing an install dialog is shown instead of the settings
        // sheet.
        if (id == R.id.wa_Automation) {
            boolean isInstalled;
            String title;
            if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                isInstalled = Utility.appInstalledOrNot("com.whatsapp.w4b", getActivity());
                WhatsAppDescription = "WhatsApp Business is not installed in your mobile. Do you want to install?";
                WhatsAppMarket = "market://details?id=com.whatsapp.w4b";
                WhatsAppPlayMarket= "https://play.google.com/store/apps/details?id=com.whatsapp.w4b";
                title = "WhatsApp Business not installed";
            } else {
                isInstalled = Utility.appInstalledOrNot("com.whatsapp", getActivity());
                WhatsAppDescription = "WhatsApp Messenger is not installed in your mobile. Do you want to install?";
                WhatsAppMarket = "market://details?id=com.whatsapp";
                WhatsAppPlayMarket= "https://play.google.com/store/apps/details?id=com.whatsapp";
                title = "WhatsApp Messenger not installed";
            }

            if (isInstalled) {
                showBottomSheetDialog();
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(Html.fromHtml("<font color='#000'><b> " + title + "</b> "));
                alertDialog.setMessage(WhatsAppDescription);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", (dialog, which) -> {
                    Uri uri = Uri.parse(WhatsAppMarket);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // The store intent opens without history and as a separate task, so returning
                    // does not land back on the store page.
                    goToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        getActivity().startActivity(goToMarket);
                    }catch (ActivityNotFoundException e){
                        getActivity().startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(WhatsAppPlayMarket)));
                    }

                    dialog.dismiss();
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        }
        // Switches between list and card layouts and persists the choice. Any selection mode ends
        // first, since the rows are rebuilt, and the divider is 6 for list and 0 for card (0
        // always for Call and Message).
        if (id == R.id.view) {
            if (actionMode != null) {
                actionMode.finish();
            }
            fl_empty.setVisibility(View.GONE);
            // Card/List view type
            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                view.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
                myPreference.saveData("VIEW_TYPE", "list");
                listview_modules.setDividerHeight(6);
            } else {
                view.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
                myPreference.saveData("VIEW_TYPE", "card");
                listview_modules.setDividerHeight(0);
            }
            if (moduleName.equals("Call") || moduleName.equals("Message")) {
                listview_modules.setDividerHeight(0);
            }
            // Card view requests more columns than list view, so the field list is cleared and
            // rebuilt from the layout before the reload.
            select_fields.clear();
            getHeaderSubHeaderParameters();
            refreshItems();
            if (moduleListAdapter != null)
                listview_modules.setAdapter(moduleListAdapter);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the automation settings sheet: saved values fill the inputs, icons show the
     * accessibility and overlay permission state, and Start checks the inputs before taking a
     * snapshot of the rows and sending the first message. Each later message is scheduled by
     * onResume when the user returns to the app.
     */
    private void showBottomSheetDialog() {

        if (getActivity() != null) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
            bottomSheetDialog.setContentView(R.layout.automation_settings_dialog);
            LinearLayout mainLayout = bottomSheetDialog.findViewById(R.id.lvMain);
            Objects.requireNonNull(bottomSheetDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            EditText execution_number = bottomSheetDialog.findViewById(R.id.ExecutionNumber);
            RelativeLayout rl_batches = bottomSheetDialog.findViewById(R.id.rl_main_batches);
            EditText edt_msg_count = bottomSheetDialog.findViewById(R.id.pauseNumber);
            EditText edt_min_interval = bottomSheetDialog.findViewById(R.id.pauseMin);
            EditText edt_wa_interval = bottomSheetDialog.findViewById(R.id.edt_whatsapp_interval);
            batches_checkbox = bottomSheetDialog.findViewById(R.id.batches_checkbox);
            accessibility_permission_icon = bottomSheetDialog.findViewById(R.id.accessibility_permission_icon);
            LinearLayout ll_accessibility_btn = bottomSheetDialog.findViewById(R.id.accessibility_permission);
            LinearLayout ll_overlay_btn = bottomSheetDialog.findViewById(R.id.drawoverapp_permission);
            Button btn_start_automation = bottomSheetDialog.findViewById(R.id.button_start);
            TextView btn_cancel_automation = bottomSheetDialog.findViewById(R.id.button_cancel);
            drawoverapp_permission_icon = bottomSheetDialog.findViewById(R.id.drawoverapp_permission_icon);
            BottomSheetBehavior<?> behavior = bottomSheetDialog.getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The batches preference is saved on every toggle, because onResume reads it to choose
            // between batch and plain pacing even when the sheet no longer exists.
            if (myPreference.getBooleanData("KEY_AUTOMATION_BATCHES")) {
                batches_checkbox.setChecked(true);
            }
            if (batches_checkbox.isChecked()) {
                if (rl_batches != null)
                    rl_batches.setVisibility(View.VISIBLE);
            }
            batches_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (rl_batches != null)
                        rl_batches.setVisibility(View.VISIBLE);
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", true);
                } else {
                    if (rl_batches != null)
                        rl_batches.setVisibility(View.GONE);
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", false);
                }
            });

            // The inputs are filled with the values saved by the last run; getDataInt's default
            // shows for any value never saved.
            String numberOfExecutionSaved = String.valueOf(myPreference.getDataInt("KEY_EXECUTION_NUMBER"));
            if (execution_number != null)
                execution_number.setText(numberOfExecutionSaved);
            if (edt_msg_count != null)
                edt_msg_count.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_NUMBER")));
            if (edt_min_interval != null)
                edt_min_interval.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_MINUTE")));
            if (edt_wa_interval != null)
                edt_wa_interval.setText(String.valueOf(myPreference.getDataInt("KEY_WHATSAPP_INTERVAL")));
            // Each icon shows a check when its permission is in place and a remove mark otherwise;
            // below API 23 overlays need no grant, so that icon always shows a check there.
            if (!Utils.isAccessibilityOn(getActivity(), Accessibility.class)) {
                accessibility_permission_icon.setImageResource(R.drawable.ic_remove);
            } else {
                accessibility_permission_icon.setImageResource(R.drawable.ic_check);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_remove);
                } else {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
                }
            } else {
                drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
            }

            if (ll_accessibility_btn != null)
                ll_accessibility_btn.setOnClickListener(v -> {
                    AccessibilityPermissionDialog();
                });
            if (ll_overlay_btn != null)
                ll_overlay_btn.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        // No result handler is needed here: onResume refreshes both permission
                        // icons when the user comes back from settings.
                        startActivityForResult(intent, 333);
                    } else {
                        Toast.makeText(getActivity(), "This permission not available on your device", Toast.LENGTH_SHORT).show();
                    }
                });
            if (btn_start_automation != null)
                btn_start_automation.setOnClickListener(v -> {
                    // The service status is read once per tap, before the checks below, and used
                    // only for the stopped-service dialog.
                    boolean IS_SERVICE_STARTED = Accessibility.bGetServiceStatus();

                    // Starting needs at least one row in the adapter; otherwise a toast is shown
                    // and nothing is saved.
                    if (moduleListAdapter != null && moduleListAdapter.getCount() > 0) {

                        // Counters from an earlier run are cleared before validation, so a
                        // rejected start does not leave old counts for onResume to act on.
                        executionNumberValue = 0;
                        counter = 0;
                        Totalsend = 0;
                        // An empty or "0" message count fails at once with an error on that field;
                        // the checks after it run only for a positive count.
                        if (execution_number != null && !execution_number.getText().toString().isEmpty() && !execution_number.getText().toString().equals("0")) {
                            executionNumberValue = Integer.parseInt(execution_number.getText().toString());

                            // The interval must be at least 8 and defaults to 8 when its field is
                            // missing: "5" or an empty field is rejected with an error on the
                            // field, "12" passes.
                            int waIntervalValue = (edt_wa_interval != null && !edt_wa_interval.getText().toString().equals("")) ? Integer.parseInt(edt_wa_interval.getText().toString()) : 8;
                            if (edt_wa_interval != null && (edt_wa_interval.getText().toString().equals("") || waIntervalValue < 8)) {
                                edt_wa_interval.requestFocus();
                                edt_wa_interval.setError("You can not add number below 8");
                            } else if (batches_checkbox.isChecked() &&
                                    edt_msg_count != null && (edt_msg_count.getText().toString().isEmpty() || edt_msg_count.getText().toString().equals("0"))) {
                                edt_msg_count.requestFocus();
                                edt_msg_count.setError("Enter Message Count For Each Batch");
                            } else if (batches_checkbox.isChecked() &&
                                    edt_min_interval != null && (edt_min_interval.getText().toString().isEmpty() || edt_min_interval.getText().toString().equals("0"))) {
                                edt_min_interval.requestFocus();
                                edt_min_interval.setError("Enter Minute Between Each Messages");
                            } else if (!Utils.isAccessibilityOn(getActivity(), Accessibility.class) ||
                                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity()))) {
                                Toast.makeText(getActivity(), "Please provide all permission first", Toast.LENGTH_SHORT).show();
                            } else if (batches_checkbox.isChecked() && edt_msg_count != null && executionNumberValue < Integer.parseInt(edt_msg_count.getText().toString())) {
                                Toast.makeText(getActivity(), "Number of message must be greater than batches count", Toast.LENGTH_SHORT).show();
                            } else if (!IS_SERVICE_STARTED && (Utils.isAccessibilityOn(getActivity(), Accessibility.class))) {
                                Toast.makeText(getActivity(), "Service Is Not Running", Toast.LENGTH_LONG).show();
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Service Stopped")
                                        .setMessage("Your Accessibility service has been stopped. \nPlease turn off Sangam Mobile CRM Accessibility Permission and turn it on again.")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setPositiveButton("OK", (dialog12, which) -> {
                                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                            dialog12.dismiss();
                                        })
                                        .show();
                            } else {

                                // The rows are copied into the static list so the run keeps its
                                // own order and count while the visible list reloads.
                                if (moduleListAdapter != null) {
                                    ArrayList<LinkedHashMap> arrayList = moduleListAdapter.getList();
                                    if (arrayList != null && arrayList.size() > 0) {
                                        list = new ArrayList<>(arrayList);
                                    } else {
                                        bottomSheetDialog.dismiss();
                                        if (getActivity() != null)
                                            getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));
                                    }
                                } else {
                                    bottomSheetDialog.dismiss();
                                    if (getActivity() != null)
                                        getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));
                                }

                                if (list != null && list.size() > 0) {
                                    if (batches_checkbox.isChecked()) {
                                        // Defaults used only when an input view is missing from
                                        // the layout; otherwise the validated field text is
                                        // parsed.
                                        String pause_interval = "25";
                                        String min_count = "5";
                                        if (edt_msg_count != null)
                                            pause_interval = edt_msg_count.getText().toString();

                                        if (edt_min_interval != null)
                                            min_count = edt_min_interval.getText().toString();

                                        pauseNumberValue = Integer.parseInt(pause_interval);
                                        pauseMinutes = Integer.parseInt(min_count);

                                        myPreference.saveDataInt("KEY_PAUSE_NUMBER", pauseNumberValue);
                                        myPreference.saveDataInt("KEY_PAUSE_MINUTE", pauseMinutes);
                                    }
                                    // KEY_AUTOMATION_STARTED is what onResume checks to continue
                                    // the run, and KEY_EXECUTION_NUMBER pre-fills the next sheet.
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", true);
                                    myPreference.saveDataInt("KEY_EXECUTION_NUMBER", executionNumberValue);
                                    int interval = 8;
                                    if (edt_wa_interval != null)
                                        interval = Integer.parseInt(edt_wa_interval.getText().toString());
                                    myPreference.saveDataInt("KEY_WHATSAPP_INTERVAL", interval);
                                    myPreference.saveData("KEY_AUTOMATION_START_FROM", "TikTikMessageFragment");
                                    if (getActivity() != null) {
                                        // The floating window service is started and the screen is
                                        // kept on for the length of the run; stopAutomation undoes
                                        // both.
                                        getActivity().startService(new Intent(getActivity(), FloatingWindow.class));
                                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    // Counters start from zero and a batch count of 1, then
                                    // sendNext hands the first row to the messaging app; the rest
                                    // are sent one per return to the app.
                                    counter = 0;
                                    pauseCounter = 1;
                                    Totalsend = 0;
                                    bottomSheetDialog.dismiss();
                                    sendNext();
                                } else {
                                    bottomSheetDialog.dismiss();
                                    if (getActivity() != null)
                                        getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));
                                }
                            }
                        } else {
                            if (execution_number != null) {
                                execution_number.requestFocus();
                                execution_number.setError("Enter Numbers Of Message To Send");
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Messages Available", Toast.LENGTH_LONG).show();
                    }
                });
            if (btn_cancel_automation != null)
                btn_cancel_automation.setOnClickListener(v -> {
                    bottomSheetDialog.dismiss();
                });

            bottomSheetDialog.show();
        }
    }

    /**
     * Explains the accessibility permission; Settings opens the system accessibility screen, where
     * the user must enable the service themselves.
     */
    private void AccessibilityPermissionDialog() {

        if (getActivity() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.accessibility_permission);
            builder.setMessage(R.string.accessibility_description);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("Settings", (dialog, which) -> {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();
        }
    }

    /**
     * Turns the action view of basicSearchItem into an expanded full-width SearchView with white
     * text, wires it to listener, and makes its close button restore hideSearchItem. It does
     * nothing when the fragment is not attached to an activity.
     */
    public void BasicSearch(MenuItem basicSearchItem, MenuItem hideSearchItem) {
        if (getActivity() != null) {
            final SearchView searchView = (SearchView) basicSearchItem.getActionView();
            searchView.setIconified(false);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            searchView.setQueryHint("Search");
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // The query listener is attached only when the search service is available, so without
            // it typing changes nothing.
            if (searchManager != null) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
                searchView.setOnQueryTextListener(listener);
            }
            // The platform's internal plate, text and close views are looked up by their android
            // id names, because SearchView offers no direct getters for them.
            int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlate = searchView.findViewById(searchPlateId);
            if (searchPlate != null) {
                int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchText = searchPlate.findViewById(searchTextId);
                if (searchText != null) {
                    searchText.setTextColor(Color.WHITE);
                    searchText.setHintTextColor(Color.WHITE);
                }
                int searchCloseId = searchPlate.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
                ImageView closeImage = searchPlate.findViewById(searchCloseId);

                // Closing clears the query without submitting, collapses the view and swaps the
                // toolbar back to the plain search item. The cleared query also reaches
                // onQueryTextChange, which reloads the unfiltered list.
                closeImage.setOnClickListener(v -> {
                    hideSearchItem.setVisible(true);
                    basicSearchItem.setVisible(false);
                    String.valueOf(searchView.getQuery());
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                    basicSearchItem.collapseActionView();
                });
            }
        }
    }


    /**
     * Sends the row at counter from the static list: it normalises the number, fills the template
     * tags in the message, hands it to the messaging app through Utils.sendWhatsappMsg and
     * advances counter. It does not loop; onResume or the pause timer calls it again. Any failure
     * outside the send call, including counter running past the end of list, is logged to
     * Intercom, shows a warning and stops the run.
     */
    public void sendNext() {
        try {
            LinkedHashMap item = list.get(counter);
            String whatsappNumber = item.get("whatsapp_number").toString();
            String description = item.get("description").toString();
            String record_id = item.get("id").toString();

            // Numbers are brought to international form. "919876543210" (12 digits) becomes
            // "+919876543210" and "00441234567890" becomes "+441234567890". "09876543210" (11
            // digits) loses its leading 0, which leaves 10 digits, so it then becomes
            // "+919876543210", as a bare "9876543210" does.
            if (whatsappNumber.startsWith("91") && whatsappNumber.length() > 10) {
                whatsappNumber = "+" + whatsappNumber;
            }
            if (whatsappNumber.startsWith("00") && whatsappNumber.length() > 10) {
                whatsappNumber = "+" + whatsappNumber.substring(2);
            } else if (whatsappNumber.startsWith("0") && whatsappNumber.length() > 10) {
                whatsappNumber = whatsappNumber.substring(1);
            }

            if (!whatsappNumber.startsWith("+") && whatsappNumber.length() == 10) {
                whatsappNumber = "+91" + whatsappNumber;
            }

            // Each tag present in the description is replaced through Utils.replaceItem; tags that
            // are not present cost nothing.
            String[] special_char = {"@My_FullName",
                    "@My_CompanyName",
                    "@FullName",
                    "@FirstName",
                    "@LastName",
                    "@CompanyName",
                    "@EmailAddress",
                    "@MobileNumber"};
            for (String templateTag : special_char) {
                if (description.contains(templateTag)) {
                    description = Utils.replaceItem(getContext(), description, templateTag);
                }
            }

            // The intent and its flags built here are not passed on; the message is opened by
            // Utils.sendWhatsappMsg below.
            getActivity().getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }


            try {
                // Totalsend counts the attempt before the send call, so a send that throws still
                // counts toward the run's total, and counter still advances past that row.
                Totalsend++;
                // The message text is kept in preferences for the rest of the send flow; onResume
                // clears it on return.
                myPreference.saveData("KEY_MESSAGE_DESCRIPTION", description);
                Utils.sendWhatsappMsg(getActivity(), moduleName, record_id, whatsappNumber, description);
                Utils.GetWhatsappMsgStatus(arrayList -> {
                });
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> errorMap = new HashMap<>();
                errorMap.put("catch1", e.getMessage());
                Intercom.client().logEvent("Lat-App-Automation", errorMap);
            }

            // counter advances only when the row could be read; a failure before this point goes
            // to the outer catch, which ends the run.
            counter++;

        } catch (Exception e) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("catch2", e.getMessage());
            Intercom.client().logEvent("Lat-App-Automation", errorMap);

            if (getActivity() != null) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "Something Went Wrong");
            }

            if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
            }

            if (getActivity() != null) {
                getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));
            }
        }

    }

    /** The phone's contact picker, its pick coming back to MainActivity as a new record of this module. */
    private void importPhoneContact() {
        // The module name tells the import screen whether the picked contact becomes a Contact or
        // a Lead record.
        Intent intent = new Intent(getActivity(), ImportContact.class);
        intent.putExtra("TYPE", moduleName);
        intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");
        intent.putExtra("FROM_CONTACT_LEAD", true);
        importContact.callImportContact(intent, getActivity());
    }

    /** READ_CONTACTS asked by Import (178): once granted, the import goes on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the grant of READ_CONTACTS under PICK_IMPORT_CONTACT_OR_LEAD continues the import;
        // a denial or an empty result does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PICK_IMPORT_CONTACT_OR_LEAD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importPhoneContact();
        }
    }

    /**
     * Opens the generic create screen for this module; Email, Quotation and Campaign use their own
     * screens from onOptionsItemSelected instead.
     */
    private void redirectToCreatePage() {
        Intent intent_create = new Intent(getActivity(), DynamicCreateActivity.class);
        intent_create.putExtra("module_name", moduleName);
        intent_create.putExtra("CREATE_TYPE", "CREATE_RECORD");
        startActivity(intent_create);
    }

    /**
     * Builds the view and starts the first load. Header and subheader fields, then sort and search
     * fields, must be read before the adapter is created, because the multi-field flags are passed
     * to its constructor. The module-specific sort defaults are applied and one of three start
     * paths is taken; then scroll paging, row clicks, the advanced search callback and the sort,
     * filter and ordering controls are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_module_list, container, false);
        // FLAG_SECURE keeps the window out of screenshots and the recents preview while the
        // preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            if (getActivity() != null)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Binding must happen before any of the @BindView fields are used below.
        ButterKnife.bind(this, view);


        fieldList = new ArrayList<>();


        getHeaderSubHeaderParameters();

        getSortSearchParameter();

        // The count callback adjusts both numbers by the count the adapter reports, for example
        // after deleting 2 rows with "to" 20 and total 57 the label reads "18/55".
        moduleListAdapter = new ListAdapter(getActivity(), moduleName, "", linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, "DASHBOARD_LIST", "", "", "", "", "", multiField_address, multiField_email, multiField_phone, "", count -> displayCount(nextOffset - count, resultCount - count), selectedItems);
        listview_modules.setAdapter(moduleListAdapter);

        if (getActivity() != null) {
            Utils.SetTextToView(getActivity(), tv_sort_by, getActivity().getResources().getString(R.string.sort_by));
            Utils.SetTextToView(getActivity(), tv_filter, getActivity().getResources().getString(R.string.filter));
        }

        // Product and Team have no owner or saved-search filter, so their filter is fixed to All
        // Records and the selector is hidden.
        if (moduleName.equals("Product") || moduleName.equals("Team")) {
            tv_filter.setVisibility(View.GONE);
            myPreference.saveData("MAIN_FILTER" + moduleName, "All Records");
            main_filter = "All Records";
        }

        switch (moduleName) {
            // Call and Message always sort newest first by their own date field, whatever was
            // saved.
            case "Call":
                filter_by = "start_date";
                ASC_DESC = "DESC";
                Order_by = "DESC";
                Sort_by = "start_date";
                break;
            case "Message":
                filter_by = "message_date";
                ASC_DESC = "DESC";
                Order_by = "DESC";
                Sort_by = "message_date";
                break;
            // For Whatsapp, Sort_by holds the saved date-range label rather than a field, and
            // getDynamicList turns it into a sending-date clause; with nothing saved the range is
            // Today.
            case "Whatsapp":
                filter_by = "sending_date";
                ASC_DESC = "DESC";
                Order_by = " DESC";
                Sort_by = sort_by;

                if (!Sort_by.equals("")) {
                    CheckSortISDueDateOrNotOnWhatsappList(sort_by);

                    // Select Date shows the saved custom day, converted from yyyy-MM-dd to the CRM
                    // date format, after the label.
                    if (sort_by.contains("Select Date")) {
                        String CustomStartDate = myPreference.getData("WHATSAPP_CUSTOM_START");
                        String start_date_time = Utility.getDate(getActivity(), CustomStartDate, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");
                        tv_sort_by.setText(FromHtml.getText("BY:" + "Select Date" + "(" + start_date_time + ")"));
                    } else {
                        tv_sort_by.setText(FromHtml.getText("BY:" + sort_by));
                    }

                } else {
                    CheckSortISDueDateOrNotOnWhatsappList("Today");

                    tv_sort_by.setText(FromHtml.getText("BY: " + "Today"));
                    Sort_by = "Today";
                }

                // The switcher's showing child is matched to ASC_DESC: it advances when the
                // direction is DESC and rl_desc is showing, and goes back when it is ASC and
                // rl_asc is showing. changeSortOrder reads the current child, so the two have to
                // agree from the start.
                if (ASC_DESC != null && !ASC_DESC.isEmpty()) {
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

                break;
            default:

                // A saved sort is used only when both its label and its field exist; the field is
                // also requested as a column. Otherwise the list falls back to updated_at DESC.
                if (!sort_by.isEmpty() && !filter_by.isEmpty()) {
                    Sort_by = filter_by;
                    Order_by = ASC_DESC;
                    select_fields.add(filter_by);
                    tv_sort_by.setText(FromHtml.getText("BY: " + sort_by));

                } else {
                    filter_by = "updated_at";
                    ASC_DESC = "DESC";
                    Sort_by = "updated_at";
                    Order_by = "DESC";
                }

                if (ASC_DESC != null && !ASC_DESC.isEmpty()) {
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


        }

        // Three start paths. A stored advanced search loads at once with it. A saved search waits
        // for getSavedSearchList, whose response calls CheckSavedFiltersAndApply, with the sort
        // bar hidden meanwhile. Any other main filter is applied and loaded at once.
        if (myPreference.getData("Advance Search" + moduleName) != null && !myPreference.getData("Advance Search" + moduleName).isEmpty()) {
            AdvanceSearchInfo(View.VISIBLE);
            main_filter = "Advance Search";
            CheckSavedFiltersAndApply("");

        } else if (isSavedSearchFound) {
            tv_sort_by.setVisibility(View.GONE);
            vs_sort_order.setVisibility(View.GONE);
            linear_filter.setVisibility(View.GONE);
            String TITLE = SplitSaveSearchNameORId("SavedSearchName ");
            tv_filter.setText(FromHtml.getText(TITLE));
        } else {

            CheckSavedFiltersAndApply("");
        }

        swipe_refresh_layout.setOnRefreshListener(this::refreshItems);

        // Loads the next page when the last row comes into view, provided no request is running
        // and the rows shown reach the expected page size.
        listview_modules.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                final int lastItem = firstVisibleItem + visibleItemCount;

                // Rows on the latest page minus one: a page from 21 to 40 gives 19.
                int Cal = nextOffset - from_meta_data;

                if (lastItem == totalItemCount && !loadingMore) {

                    // Deleted rows shrink the list, so the threshold drops by the count kept in
                    // DELETE_COUNT; MAX_RESULT is read again here because the page size is a
                    // setting.
                    int DeleteCount = Integer.parseInt(myPreference.getData("DELETE_COUNT"));
                    Constant.MAX_RESULT = Utils.getMaxResultCount(getActivity());

                    // With a page size of 20 and 2 deletions, paging starts once 18 or more rows
                    // are shown and the last one is visible.
                    if (lastItem >= (Constant.MAX_RESULT - DeleteCount)) {

                        // A further page is asked for only when the latest page is at most a full
                        // page, the total is known and "to" has not reached it: from 1 to 20 of 57
                        // loads the next page, from 41 to 57 of 57 does not.
                        if ((Cal < Constant.MAX_RESULT) && (Cal >= 0) && (resultCount > 0) && (nextOffset != resultCount)) {

                            for (int i = 0; i < ArrayLinkedlistLinks.size(); i++) {
                                // The next page number is the latest meta current_page plus one;
                                // setFilter sends it through offset.
                                offset = Integer.parseInt(String.valueOf(ArrayLinkedlistLinks.get(i).get("current_page")));
                                offset++;
                                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                            }
                        }
                    }
                }
            }
        });

        main_relative = view.findViewById(R.id.main_relative);
        RelativeLayout frame = (RelativeLayout) view.findViewById(R.id.relMain);

        MovableFloatingActionButton fabMoveable =
                (MovableFloatingActionButton) view.findViewById(R.id.fabMoveable);
        // The movable button needs its CoordinatorLayout params to move within the coordinator.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fabMoveable.getLayoutParams();
        fabMoveable.setCoordinatorLayout(layoutParams);

        // The dial button appears only when the calling preference is enabled.
        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
            fabMoveable.setVisibility(View.VISIBLE);
        } else {
            fabMoveable.setVisibility(View.GONE);
        }


        fabMoveable.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), DialActivity.class);
            startActivity(intent);
        });

        // Only modules with a user-orderable list show the ordering button; its dialog lists the
        // fields from Utils.GetFieldsList.
        if (Utils.IsDynamicListModule(moduleName)) {
            SetListView.setVisibility(View.VISIBLE);

        }
        SetListView.setOnClickListener(v -> {
            if (actionMode != null) {
                actionMode.finish();
                ShowHideToolbar(true);
            }
            //Ordering Dialog
            FieldsList = new ArrayList<>();
            FieldsList = Utils.GetFieldsList(getActivity(), moduleName);
            OrderingList();

        });

        // While any row is selected, taps toggle selection instead of opening a record; long
        // presses and icon taps always start or extend the selection.
        moduleListAdapter.setOnModuleListItemClick(rowClickListener = new ListAdapter.ModuleListRecordClickListener() {
            @Override
            public void onEntireRowClicked(int position, View view, RelativeLayout rlMain, LinearLayout linearItem, String moduleName, String moduleId, String
                    headerValue, String headerName, String recordId) {
                if (moduleListAdapter.getSelectedItemCount() > 0) {
                    // The action mode is started only once and not on a destroyed activity; later
                    // selections reuse it.
                    if (actionMode == null && !getActivity().isDestroyed()) {
                        actionMode = getActivity().startActionMode(actionModeCallback);
                    }
                    toggleSelection(position);
                    moduleListAdapter.applyIconAnimation(position, view, rlMain, linearItem);
                } else {
                    // OnRecordClick switches on its fourth argument, which here is the listener's
                    // headerName, and uses the first argument as record_id.
                    OnRecordClick(moduleName, headerValue, position, headerName, recordId);
                }
            }

            @Override
            public void onIconClicked(int position, View view, RelativeLayout rlMain, LinearLayout linearItem, String recordId) {
                if (actionMode == null && !getActivity().isDestroyed()) {

                    actionMode = getActivity().startActionMode(actionModeCallback);

                }

                toggleSelection(position);
                moduleListAdapter.applyIconAnimation(position, view, rlMain, linearItem);
            }

            @Override
            public void onRowLongClicked(int position, View view, RelativeLayout rlMain, LinearLayout linearItem, String recordId) {

                if (actionMode == null && !getActivity().isDestroyed()) {
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }
                toggleSelection(position);
                moduleListAdapter.applyIconAnimation(position, view, rlMain, linearItem);

            }
        });

        // The listener is registered statically on AdvanceSearchActivity, which hands back the
        // encoded criteria. Saved-search and favorite filters are dropped and the list restarts
        // from page 0 under the advanced search.
        AdvanceSearchActivity.GetModuleListADSearchJSONEncode(new AdvanceSearchActivity.ModuleListAdvanceSearchJSON() {
            @Override
            public void SendModuleListAdvanceSearchJSON(String ADSearchJSON_encode) {
                Favorites = false;
                // The search's own My/All rule limits the owner, not the list's filter.
                record_UID = "";
                advanceSearchBase64 = ADSearchJSON_encode;
                tv_filter.setText("Advance Search");
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                offset = 0;
                ss_name = "";
                Selected_save_search_id = "";
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                AdvanceSearchInfo(View.VISIBLE);
            }
        });

        // Confirming removes both the stored advanced search and its saved where clause for this
        // module before the reload.
        txt_close.setOnClickListener(v -> AlertDialogCustom.showConfirmationDialog(getActivity(),
                getActivity().getResources().getString(R.string.advance_search_remove_title),
                getActivity().getResources().getString(R.string.advance_search_remove_desc),
                "Yes",
                "No",
                false,
                new AlertDialogCustom.AlertDialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        myPreference.saveData("Advance Search" + moduleName, "");
                        myPreference.saveData("SAVE_WHERE_CLAUSE_FOR_NEXT_LOOP" + moduleName, "");

                        // Then the list reloads under the main filter, without the search.
                        new ModuleListClearAdvanceSearchListener(ModuleListFragment.this).positiveClickListener();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                }));

        // The hint's info text reopens the advanced search screen for this module so the criteria
        // can be edited.
        ADinfo.setOnClickListener(v -> {
            Intent intent_advanceSearch = new Intent(getActivity(), AdvanceSearchActivity.class);
            intent_advanceSearch.putExtra("module_name", moduleName);
            intent_advanceSearch.putExtra("context", String.valueOf(getActivity()));
            startActivity(intent_advanceSearch);
        });
        return view;
    }

    /**
     * Splits the saved main filter of the form "name/id" at its last slash: "Hot leads/42" gives
     * "Hot leads" for the key "SavedSearchName " (trailing space included) and "42" for any other
     * key. The filter must contain a slash, since without one the substring end index would be -1.
     */
    private String SplitSaveSearchNameORId(String KEY) {

        String TITLE = myPreference.getData("MAIN_FILTER" + moduleName);
        int index = TITLE.trim().lastIndexOf("/");
        String strSaveSearchName = TITLE.trim().substring(0, index);
        String strSaveSearchId = TITLE.substring(index + 1);

        if (KEY.equals("SavedSearchName ")) {
            return strSaveSearchName;
        }
        return strSaveSearchId;
    }


    /**
     * Turns main_filter into the state setFilter needs (search text, owner, favorites,
     * saved-search id and name, advanced criteria), updates the filter label and loads. Message is
     * empty on the normal path; any other text suppresses the load at the end. An api error text
     * shows a dialog whose OK falls back to My Records and loads then.
     */
    final void CheckSavedFiltersAndApply(String Message){

        // A module with no saved filter starts on My Records.
        if(main_filter == null || main_filter.isEmpty()) {
            search = "";
            record_UID = userId;
            Favorites = false;
            advanceSearchBase64 = "";
            main_filter = "My Records";
        }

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

            // The advanced search is read from the preference keyed "Advance Search" plus the
            // module name, the same key txt_close clears.
            case "Advance Search":
                search = "";
                Selected_save_search_id = "";
                ss_name = "";
                record_UID = "";
                Favorites = false;
                advanceSearchBase64 = myPreference.getData(main_filter + moduleName);
                break;

            default:
                // A name that is neither a fixed filter nor a "name/id" saved search is replaced
                // by My Records, which is also persisted so the next start takes the same path.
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

                    // For a saved search the label first shows the name part of "name/id", and is
                    // replaced below by the name looked up from the server list when that
                    // succeeds.
                    main_filter = SplitSaveSearchNameORId("SavedSearchName ");

                    // The saved-search list could not be fetched. No load happens now; the
                    // dialog's OK returns the module to My Records, shows the sort bar again and
                    // loads.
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

                        // The id part is matched against the fetched list. A match applies the
                        // saved search and loads; no match means it was deleted, and Message is
                        // set to that text so the load at the end waits for the dialog's OK.
                        String Name = GetSaveSearchNameFromId(SplitSaveSearchNameORId("SavedSearchID "));

                        if (Name != null && !Name.isEmpty()) {
                            search = "";
                            record_UID = "";
                            Favorites = false;
                            advanceSearchBase64 = "";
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
                            Message = getString(R.string.saved_search_deleted);
                        }

                    }
                }
                break;
        }
        // The label shows main_filter as it stands after the switch, which for a saved search is
        // the looked-up name with the owner.
        tv_filter.setText(FromHtml.getText(main_filter));

        if (Message.equals("") || Message.isEmpty()) {
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
        }

    }

    /**
     * Fetches this module's saved searches into SaveSearchList for the filter popup. Only while
     * isSavedSearchFound holds does it show a progress dialog and, on any outcome, call
     * CheckSavedFiltersAndApply: with an empty message once the list is parsed, with the api error
     * text otherwise.
     */
    private void getSavedSearchList() {

        SaveSearchList = new ArrayList<>();

        if(isSavedSearchFound && getActivity() != null){
            AlertDialogCustom.showProgressDialog(getActivity(),getString(R.string.loading_saved_search));
        }

        SaveSearchListAPI.getInstance(getActivity()).get_saveSearch_list(url,moduleName,new SaveSearchListAPI.VolleyResponseListener()
        {

            @Override
            public void onError(String message) {
                if(isSavedSearchFound && getActivity() != null) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    CheckSavedFiltersAndApply(getString(R.string.saved_search_api_error));
                }
            }

            @Override
            public void onResponse(String response) {
                Background.deleteCache(getActivity());// delete cache
                // Stays false unless a status-200 response without error_message is parsed, so a
                // null, empty, error or non-200 reply is handled as an api error.
                boolean applied = false;


                try {
                if (response != null) {
                        if(!response.isEmpty()) {
                            JSONObject jsonRootObject = new JSONObject(response);
                            // The status must parse as the number 200; org.json reads an unquoted
                            // 200 as an Integer, while a quoted "200" would be a String and not
                            // match.
                            if (jsonRootObject.get("status").equals(200)) {
                                //checking if the data is there or an error
                                if (!jsonRootObject.has("error_message")) {


                                    JSONArray jsonArray = jsonRootObject.getJSONArray("saved_search_list");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        Iterator<String> iter = obj.keys();

                                        HashMap<String, String> map = new HashMap<>();

                                        while (iter.hasNext()) {
                                            String j = iter.next();

                                            // Every value is stored as text, including nested
                                            // objects and numbers.
                                            map.put(j, obj.getString(j));

                                        }
                                        SaveSearchList.add(map);
                                    }
                                    applied = true;

                                    if(isSavedSearchFound && getActivity() != null) {
                                        AlertDialogCustom.dismissDialog(getActivity());

                                        CheckSavedFiltersAndApply("");
                                    }

                                }
                            }
                        }

                    }

                    if (!applied && isSavedSearchFound && getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        CheckSavedFiltersAndApply(getString(R.string.saved_search_api_error));
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Log.e("ERROR", "" + e.getMessage());
                    if(isSavedSearchFound && getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        CheckSavedFiltersAndApply(getActivity().getString(R.string.saved_search_api_error));
                    }
                }
            }
        });

    }

    /**
     * Looks up a saved search by id and returns its name, with the owner appended as "Name( user
     * )" when user_name is non-empty: id "42" with name "Hot" and user "Ann" gives "Hot( Ann )".
     * It returns an empty string when no entry has that id, and the api error text when the list
     * is empty.
     */
    private String GetSaveSearchNameFromId(String id) {
        if (SaveSearchList != null && SaveSearchList.size() > 0) {
            for (HashMap<String, String> map : SaveSearchList) {

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getKey().equals("id")) {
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
     * Shows "shown/total", for example "40/57" after the second page of 20 rows out of 57.
     */
    void displayCount(int From_count, int Total_record) {

        tvCount.setText(From_count + "/" + Total_record);


    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Builds the drop-down for the filter or the sort text. Both show a searchable list whose
     * adapter list is filtered in place as the user types. The filter list holds the three fixed
     * filters then the saved searches; the sort list holds hashMapSort labels, or four date ranges
     * for Whatsapp. A pick clears the rows and reloads from page 0.
     */
    private void showPopup(final TextView view) {


        switch (view.getId()) {

            case R.id.tv_filter:
                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.sort_with_search_view, null);

                    // The filter popup is half the screen width plus 200 pixels wide.
                    int width = Utils.getScreenWidth(getActivity());
                    width = width / 2;
                    width = width + 200;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width), LinearLayout.LayoutParams.WRAP_CONTENT);

                    SearchView editTextSearchView = popupView.findViewById(R.id.edit_search);
                    editTextSearchView.setLayoutParams(params);

                    editTextSearchView.setFocusable(false);
                    editTextSearchView.clearFocus();
                    editTextSearchView.setIconifiedByDefault(false);

                    ListView dataList = popupView.findViewById(R.id.sorting_list_view);
                    dataList.setLayoutParams(params);

                    // Order matters: three fixed entries come first and the saved searches follow
                    // in SaveSearchList order, which the index calculation on click relies on.
                    final List<String> filterArrayList = new ArrayList<>();

                    filterArrayList.add(getResources().getString(R.string.all_records));
                    filterArrayList.add(getResources().getString(R.string.my_records));
                    filterArrayList.add(getResources().getString(R.string.my_favorites));

                    if(SaveSearchList != null && SaveSearchList.size() > 0) {

                        editTextSearchView.setVisibility(View.VISIBLE);
                        // Saved searches are labelled "name(user)" when an owner name is present,
                        // otherwise by name only.
                        for (int i = 0; i < SaveSearchList.size(); i++) {

                            HashMap<String,String> hashMap = SaveSearchList.get(i);
                            String user_name = "";
                            if (hashMap.containsKey("user_name")) {
                                user_name = hashMap.get("user_name");
                            }
                            String user_name_txt = hashMap.get("name");

                            if (user_name != null && !user_name.isEmpty()) {
                                user_name_txt = user_name_txt + "(" + user_name + ")";
                            }

                            filterArrayList.add(user_name_txt);
                        }
                    }

                    // temp is the adapter's own list; the query listener rebuilds it from the full
                    // filterArrayList on each change, so clearing the query shows every entry
                    // again.
                    final List<String> temp = new ArrayList<>(filterArrayList);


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
                                for (String val : filterArrayList) {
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

                    // For a saved search the index into SaveSearchList is its position in the full
                    // list minus the fixed entries. With entries All, My, Favorites, "A",
                    // "B(Ann)", picking "B(Ann)" gives 4 - 3 = 1; the fixed entries keep -1. A
                    // label repeated in the list resolves to its first position.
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

                                    index = i - count;
                                    break;
                                }
                            }
                        }

                        offset = 0;
                        // Any request still running for the previous filter is cancelled first, so
                        // its response does not add rows under the new filter.
                        getEntryList.cancelRequest(getActivity());
                        view.setText(FromHtml.getText(String.valueOf(adapterList.getItem(position))));
                        // ClearADSearchAndApplyFilter switches on the literal names "All Records",
                        // "My Records" and "My Favorites", so the fixed entries reach their own
                        // cases only when the string resources hold that text.
                        ClearADSearchAndApplyFilter(adapterList.getItem(position),index);

                        popupWindow.dismiss();
                    });

                    popupWindow.setOnDismissListener(() -> {
                        popupWindow.dismiss();
                    });

                    popupWindow.showAsDropDown(tv_filter);
                }
                break;
            case R.id.tv_sort_by:
                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.sort_with_search_view, null);

                    int width = Utils.getScreenWidth(getActivity());

                    // The sort popup is half the screen width minus 10 pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width / 2) - 10, LinearLayout.LayoutParams.WRAP_CONTENT);

                    SearchView editTextSearchView = popupView.findViewById(R.id.edit_search);
                    editTextSearchView.setLayoutParams(params);

                    editTextSearchView.setFocusable(false);
                    editTextSearchView.clearFocus();
                    editTextSearchView.setVisibility(View.VISIBLE);
                    editTextSearchView.setIconifiedByDefault(false);

                    ListView dataList = popupView.findViewById(R.id.sorting_list_view);
                    dataList.setLayoutParams(params);
                    // Whatsapp replaces the field sorts with four date ranges, and the search box
                    // is hidden because the list is short.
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
                        // Today and Yesterday reload at once; Over Due also reloads at once; any
                        // other item, which here is Select Date, opens the date picker, and the
                        // reload happens only when OK is pressed.
                        if (moduleName.equals("Whatsapp")) {
                            switch ((String)adapterList.getItem(position)){
                                default:
                                    filter_by = (String) adapterList.getItem(position);
                                    SetSortingForWhatsappModule((String) adapterList.getItem(position),view);
                                    break;
                                // Over Due ignores the status filter in getDynamicList, and the
                                // sort direction is not copied, unlike Today and Yesterday.
                                case "Over Due":
                                    filter_by = (String) adapterList.getItem(position);
                                    Sort_by = filter_by;
                                    view.setText(FromHtml.getText("BY: " + filter_by));
                                    myPreference.saveData("SORT_BY" + moduleName, Sort_by);
                                    // Like Today/Yesterday, the overdue rows replace the rows shown.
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
                                case "Today":
                                case "Yesterday":
                                    filter_by = (String) adapterList.getItem(position);
                                    // Picking a plain date range shows the status items again if
                                    // Over Due had hidden them.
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
                            // Other modules map the label to its field. The label is saved under
                            // SORT_BY and the field under FILTER, which onCreateView reads back to
                            // restore this sort on the next start.
                            filter_by = hashMapSort.get(adapterList.getItem(position));
                            view.setText(FromHtml.getText("BY: " + adapterList.getItem(position)));
                            myPreference.saveData("SORT_BY" + moduleName, (String) adapterList.getItem(position));
                            Order_by = ASC_DESC;
                            Sort_by = filter_by;

                            // In card view the adapter also shows the sort field's value, so the
                            // field is passed through headerSubHeaderField.
                            if (myPreference.getData("VIEW_TYPE").equals("card")) {
                                headerSubHeaderField.put("SORT_BY", hashMapSort.get(adapterList.getItem(position)));
                            }
                            select_fields.add(hashMapSort.get(adapterList.getItem(position)));
                            myPreference.saveData("FILTER" + moduleName, hashMapSort.get(adapterList.getItem(position)));

                            if (moduleListAdapter != null) {
                                moduleListAdapter.clear();
                            }
                            offset = 0;
                            // loadingMore is raised before the request so that a scroll during the
                            // reload does not ask for a second page.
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



    /**
     * Flips the sort direction, reloads from page 0, persists the new direction and moves the
     * switcher. The saved direction is read first so that a value persisted elsewhere wins; both
     * halves of the view check flip DESC to ASC and ASC to DESC, so a DESC list becomes ASC and
     * the reverse.
     */
    private void changeSortOrder(ViewSwitcher vsSortOrder) {
        offset=0;

       if(!(myPreference.getData("SORT"+ moduleName)).equals("")){
           ASC_DESC=myPreference.getData("SORT"+ moduleName);
       }

        if(vsSortOrder.getCurrentView()!=rl_desc){

            if(actionMode!=null){
                actionMode.finish();
                ShowHideToolbar(true);
            }

            if (ASC_DESC.equals("DESC")) {
                Sort_by=filter_by;
                Order_by = "ASC";
                if (moduleListAdapter!=null) {
                    moduleListAdapter.clear();
                }
                ASC_DESC="ASC";
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                myPreference.saveData("SORT" + moduleName, "ASC");
                vsSortOrder.showPrevious();
            } else {
                if (ASC_DESC.equals("ASC")) {
                    Sort_by=filter_by;
                    Order_by = " DESC";
                    if (moduleListAdapter!=null) {
                        moduleListAdapter.clear();
                    }
                    ASC_DESC="DESC";
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                    myPreference.saveData("SORT" + moduleName, "DESC");
                    vsSortOrder.showPrevious();
                }
            }
        }else{
            if(vsSortOrder.getCurrentView()!=rl_asc){
                if(actionMode!=null){
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                if (ASC_DESC.equals("DESC")) {
                    Sort_by=filter_by;
                    Order_by = " ASC";
                    if (moduleListAdapter!=null) {
                        moduleListAdapter.clear();
                    }
                    ASC_DESC="ASC";
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                    myPreference.saveData("SORT" + moduleName, "ASC");
                    vsSortOrder.showNext();
                } else {
                    if (ASC_DESC.equals("ASC")) {
                        Sort_by=filter_by;
                        Order_by = " DESC";
                        if (moduleListAdapter!=null) {
                            moduleListAdapter.clear();
                        }
                        ASC_DESC="DESC";
                        setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                        myPreference.saveData("SORT" + moduleName, "DESC");
                        vsSortOrder.showNext();
                    }
                }
            }
        }
    }


    /*Reloads the list from the first page*/

    private void refreshItems() {
        // Resets the paging counters and the deletion count, so the scroll threshold starts from a
        // clean state; nothing happens before the adapter exists. The swipe spinner stops at once,
        // because progress is shown by the dialog getDynamicList opens for the first page.
        if(moduleListAdapter!=null) {
            loadingMore = false;
            myPreference.saveData("DELETE_COUNT", "0");
            moduleListAdapter.clear();
            offset = 0;
            from_meta_data = 0;
            setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /*Header Sub-Header*/
    private void getHeaderSubHeaderParameters() {
        // Chooses the list layout and adds its fields to select_fields: the first field is the
        // header, the second the subheader, and the rest are requested only in card view. The
        // layout comes from the LRU cache, else the user's saved order in the database, else the
        // server's list layout, and the result is cached under the module name plus "list".
        String fieldType;
        String fieldName;
        ArrayList<String> field_list_name=new ArrayList<>();
        // Card view gets a light tint of the primary color behind the list; Call and Message
        // always use white.
        if(Objects.requireNonNull(myPreference.getData("VIEW_TYPE")).equals("card") && (!moduleName.equals("Call") && !moduleName.equals("Message"))){
            swipe_refresh_layout.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(),0.8f));
            advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(),0.8f));
        }else{
            if(getActivity()!=null) {
                swipe_refresh_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
            }
        }

        ArrayList _dataList;
        if (Cache.getInstance().getLru().get(moduleName + "list") != null) {
            dataList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "list");
        } else {
            _dataList = dbDynamicForm.GetDynamicList(moduleName);
            if (_dataList != null && _dataList.size() > 0){
                dataList = new ArrayList<>(_dataList);
            }else{
                dataList = dbDynamicForm.getLayout(moduleName, "list");
            }
            Cache.getInstance().getLru().put(moduleName + "list", dataList);
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).containsKey("name")) {
                fieldName = dataList.get(i).get("name").toString();
            } else {
                fieldName = "";
            }
            if (dataList.get(i).containsKey("type")) {
                fieldType= dataList.get(i).get("type").toString();
            } else {
                fieldType = "";
            }

            switch (i){
                case 0 :
                    header=CheckRelateFieldForList(fieldName,fieldType);
                    field_list_name.add(fieldName);
                    break;

                case 1:
                    subHeader = CheckRelateFieldForList(fieldName, fieldType);
                    field_list_name.add(fieldName);
                    break;

                default:
                    if(Objects.requireNonNull(myPreference.getData(
                            "VIEW_TYPE")).equals("card")){
                        CheckRelateFieldForList(fieldName,fieldType);
                    }
                    field_list_name.add(fieldName);
                    break;
            }

            // Multi-value fields set their flags here, which the adapter uses to show phone, email
            // or address values.
            switch (fieldType){
                case "multi-phone":
                    select_fields.add(fieldName);
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add(fieldName);
                    multiField_email = true;
                    break;
                case "multi-address":
                    select_fields.add(fieldName);
                    multiField_address = true;
                    break;
            }

        }

        // Header and subheader are added once more after the loop, using the names
        // CheckRelateFieldForList returned, so a renamed field such as team_set_id is requested
        // under its new name.
        if (subHeader != null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }
        if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }

    }

    /*For Setting Data Base Header and Sub Header*/

    public void DefaultListHeaderSubHeader(){
        // Goes back to the server's list layout. It replaces the cached layout, saves the field
        // order as KEY_DEFAULT_LIST, rebuilds select_fields from scratch with id plus header and
        // subheader, and reloads from page 0.
        select_fields.clear();
        String fieldType, fieldName;
        ArrayList<String> field_list_name=new ArrayList<>();
        dataList = dbDynamicForm.getLayout(moduleName, "list");
        Cache.getInstance().getLru().put(moduleName + "list", dataList);
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).containsKey("name")) {
                fieldName = Objects.requireNonNull(dataList.get(i).get("name")).toString();
            } else {
                fieldName = "";
            }
            if (dataList.get(i).containsKey("type")) {
                fieldType= Objects.requireNonNull(dataList.get(i).get("type")).toString();
            } else {
                fieldType = "";
            }
            switch (i){
                case 0 :

                    header=CheckRelateFieldForList(fieldName,fieldType);
                    field_list_name.add(fieldName);
                    break;
                case 1:

                    subHeader=CheckRelateFieldForList(fieldName,fieldType);
                    field_list_name.add(fieldName);
                    break;
                default:

                    if(Objects.requireNonNull(myPreference.getData(
                            "VIEW_TYPE")).equals("card")){
                        CheckRelateFieldForList(fieldName,fieldType);
                    }
                    field_list_name.add(fieldName);
                    break;
            }

        }
        Utils.SaveListConfiguration(getActivity(), moduleName, field_list_name, "KEY_DEFAULT_LIST");
        select_fields.add("id");
        if(subHeader!=null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }

        if(header!=null && !header.isEmpty()) {
            select_fields.add(header);
        }
        refreshItems();
    }

    /*Field For Sql Query*/

    private void GetFixedFieldBasedOnModule(String module_Name){

        // Adds the columns every request needs, such as id, name and the timestamps, plus the
        // fields each module's rows display. It appends without clearing, since setFilter calls it
        // before every request.
        select_fields.add("id");
        select_fields.add("name");
        select_fields.add("created_at");
        select_fields.add("updated_at");
        select_fields.add("assigned_user_id");
        switch (module_Name){
            case "CheckList":
                select_fields.add("campaign_id");
                select_fields.add("status");
                break;
            case "Email":
                select_fields.add("send_status");
                select_fields.add("description");
                select_fields.add("cc");
                break;
            case "Contact":
            case "Lead":
            case "Account":
            case "B2c":
            case "Bulk":
            case "RefreshMart":
                select_fields.add("email");
                select_fields.add("phone");

                break;
            case "Note":
                select_fields.add("filename");
                select_fields.add("parent_type");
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
                select_fields.add("call_back_done");
                select_fields.add("call_status");
                select_fields.add("may_be_name");
                break;
            case "Whatsapp":
                select_fields.add("description");
                select_fields.add("name");
                select_fields.add("whatsapp_number");
                break;
        }
    }

    /**
     * Adds a layout field to select_fields and returns the name to use for it. "team_id" becomes
     * "team_set_id" and is returned renamed; any other non-empty name except "undefined" is added
     * as is, "assigned_user_id" included through the last branch; a relate or text-relationship
     * field is added even with an empty name.
     */
    public String CheckRelateFieldForList(String field_name,String field_type){
        if(field_type.equals("relate") && !"assigned_user_id".equals(field_name)){
            if ("team_id".equals(field_name)) {
                field_name="team_set_id";
            }
            select_fields.add(field_name);
        }else if("text-relationship".equals(field_type)){
            select_fields.add(field_name);
        }else if(!field_name.equals("") && !field_name.equals("undefined")){
            select_fields.add(field_name);
        }
        return field_name;
    }

    /*Get Sort and search Parameter*/

    private void getSortSearchParameter()  {
        // Reads the field definitions (cached under the module name plus "def") to fill the
        // searchable fields, the sort labels with their field names, and the multi-value flags and
        // columns.
        ArrayList<HashMap<String,Object>> _dataList;
        String fieldType;
        String fieldName;
        boolean searchable;
        String field_label;
        if (Cache.getInstance().getLru().get(moduleName + "def") != null) {
            _dataList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "def");
        } else {
            _dataList = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName + "def", _dataList);
        }

        for (int i = 0; i < _dataList.size(); i++) {
            if (_dataList.get(i).containsKey("type")) {
                fieldType = _dataList.get(i).get("type").toString();
            } else {
                fieldType = "";
            }
            if (_dataList.get(i).containsKey("name")) {
                fieldName = _dataList.get(i).get("name").toString();
            } else {
                fieldName = "";
            }
            if (_dataList.get(i).containsKey("display_label")) {
                field_label = _dataList.get(i).get("display_label").toString();
            } else {
                field_label = "";
            }
            if (_dataList.get(i).containsKey("searchable")) {
                // Only the value "1" marks a field searchable; a missing key counts as not
                // searchable.
                searchable = _dataList.get(i).get("searchable").toString().equals("1");
            } else {
                searchable = false;
            }

            switch (fieldType){
                case "multi-phone":
                    select_fields.add("phone_json");
                    select_fields.add("phone_primary");
                    multiField_phone = true;
                    break;
                case "multi-email":
                    select_fields.add("email_json");
                    select_fields.add("email_primary");
                    multiField_email = true;
                    break;
                case "multi-address":
                    multiField_address = true;
                    break;
            }
            // A field is searched when it is flagged searchable and is not a flex-relate,
            // multi-tag, multi-address or comment field, nor updated_at, created_at or tag.
            if (!(!searchable || fieldType.equals("flex-relate") || fieldType.equals("multi-tag") || fieldType.equals("multi-address") || fieldType.equals("comment") || fieldName.equals("updated_at") || fieldName.equals("created_at") || fieldName.equals("tag"))) {
                module_search_fields.add(fieldName);
            }
            // Sort labels drop any colon, so "Phone:" is listed as "Phone". An address field adds
            // City, State and Country instead of itself, and the timestamps are skipped because
            // they were added in onCreate.
            if (!(fieldType.equals("comment") || fieldType.equals("multi-select") || fieldType.equals("flex-relate") || fieldType.equals("rich-text") || fieldName.equals("updated_at") || fieldName.equals("created_at"))) {
                if (fieldType.equals("multi-address")) {
                    hashMapSort.put("City", "city");
                    hashMapSort.put("State", "state");
                    hashMapSort.put("Country", "country");
                    sortArrayList.add("City");
                    sortArrayList.add("State");
                    sortArrayList.add("Country");
                } else {
                    hashMapSort.put(field_label.replace(":", ""), fieldName);
                    sortArrayList.add(field_label.replace(":", ""));
                }
            }
        }
    }

    /**
     * Entry point of every load. Callers pass the direction, the search text, the favorites flag,
     * the saved-search name, the sort field, the saved-search id and the advanced criteria, in
     * that order. It sets the sort bar's visibility and marks a load in progress, then requests
     * through getDynamicList when a list layout exists, or shows the matching empty state.
     */
    public void setFilter(String Order_by, String search, boolean Favorites, String Selected_save_search_id, String Sort_by, String ss_id, String adv_search) {
        // The sort bar shows only when no saved-search name is set and the module is neither Call
        // nor Message, because those lists and saved searches use a fixed order.
        if (Selected_save_search_id.isEmpty() && (!moduleName.equals("Call") && !moduleName.equals("Message"))) {
            tv_sort_by.setVisibility(View.VISIBLE);
            vs_sort_order.setVisibility(View.VISIBLE);
            linear_filter.setVisibility(View.VISIBLE);
        } else {
            tv_sort_by.setVisibility(View.GONE);
            vs_sort_order.setVisibility(View.GONE);
            linear_filter.setVisibility(View.GONE);
        }

        fl_empty.setVisibility(View.GONE);

        loadingMore = true;
        if (offset == 0) {
            fieldList.clear();
        }
        // Without a list layout nothing is requested: an empty singular name means the module is
        // disabled on the server, otherwise no list layout has been set up.
        if(dataList.size()>0) {
            GetFixedFieldBasedOnModule(moduleName);
            getDynamicList(Order_by, search, String.valueOf(Favorites), Selected_save_search_id, Sort_by, ss_id, adv_search);
        }else{
            if(Objects.requireNonNull(myPreference.getData("VIEW_TYPE")).equals("card") && (!moduleName.equals("Call") && !moduleName.equals("Message"))){
                if(getActivity()!=null){
                    advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                }
            }
            if (dbDynamicForm.getModuleName(moduleName, "module_name", "module_singular").isEmpty()) {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(R.string.module_disable_from_admin);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
            } else {
                fl_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(R.string.no_layout_kept);
                tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
            }
        }
    }

    /**
     * Taps on the switcher run changeSortOrder with the switcher itself.
     */
    @SuppressLint("NonConstantResourceId")
    @OnClick(R.id.vs_sort_order)
    public void onClickSortOrder(ViewSwitcher vs) {
        changeSortOrder(vs);
    }


    /**
     * Both the filter and the sort label open their popup through showPopup, which branches on the
     * view id.
     */
    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.tv_filter, R.id.tv_sort_by})
    public void filterClicks(TextView tv) {
        showPopup(tv);
    }

    /**
     * The Over Due clause in getDynamicList ignores the status, so the three status items are
     * hidden while it is the active range and shown for any other.
     */
    private void CheckSortISDueDateOrNotOnWhatsappList(String sort_by) {
        if(wa_pending!=null) {
            wa_pending.setVisible(!"Over Due".equals(sort_by));
        }

        if(wa_sent!=null) {
            wa_sent.setVisible(!"Over Due".equals(sort_by));
        }

        if(wa_all!=null) {
            wa_all.setVisible(!"Over Due".equals(sort_by));
        }

    }


    /**
     * Opens a date picker for the Select Date range, starting on the saved custom day or on today.
     * OK saves the day as yyyy-MM-dd under WHATSAPP_CUSTOM_START, updates the label and reloads
     * from page 0 with a one-day sending-date clause; Cancel changes nothing.
     */
    private void SetSortingForWhatsappModule(String sorting_item, TextView tv) {

        final Calendar c = Calendar.getInstance();
        String date_post;

        // Only Select Date reaches here from the sort popup, so the saved custom day replaces this
        // value; a day that does not convert makes the picker open on today.
        String date = myPreference.getData("SORT_BY" + moduleName);

        if (sorting_item.equals("Select Date")) {
            date = myPreference.getData("WHATSAPP_CUSTOM_START");
        }

        date_post = Utility.getDate(getActivity(), date, "yyyy-MM-dd", "CRM_DATE_FORMAT", "");

        if (date_post.isEmpty()) {

            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

        } else {

            // The day is converted back to yyyy-MM-dd so it can be split into year, month and day
            // for the picker.
            date_post = Utility.getDate(getActivity(), date_post, "CRM_DATE_FORMAT", "yyyy-MM-dd", "");
            Utils.String_DateConvertInt date_arr = new Utils.String_DateConvertInt(getActivity(), date_post, "date");
            mYear = date_arr.getYear();
            mMonth = date_arr.getMonth();
            mDay = date_arr.getDay();

        }

        final DatePickerDialog.OnDateSetListener datePickerListener = (DatePicker view, int selectedYear, int selectedMonth, int selectedDay) -> {

            if (isOkayClicked) {
                mYear = selectedYear;
                mMonth = selectedMonth;
                mDay = selectedDay;
                myPreference.saveData("SORT_BY" + moduleName, sorting_item);
                c.set(Calendar.YEAR, selectedYear);
                c.set(Calendar.MONTH, selectedMonth);
                c.set(Calendar.DAY_OF_MONTH, selectedDay);

                String dateFormat = myPreference.getData("DATE_FORMAT");

                // The picked day is formatted with the user's DATE_FORMAT, parsed back with it and
                // stored as yyyy-MM-dd, the form getDynamicList appends times to. If parsing fails
                // the previous Parsed_Start_Date is saved.
                String convert_date = new SimpleDateFormat(dateFormat).format((c.getTime()));
                SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
                SimpleDateFormat compatible_date_format = new SimpleDateFormat("yyyy-MM-dd");
                Date date1;
                try {
                    date1 = sdf.parse(convert_date);

                    if (date1 != null) {
                        Parsed_Start_Date = compatible_date_format.format(date1);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                myPreference.saveData("WHATSAPP_CUSTOM_START", Parsed_Start_Date);

            }
            isOkayClicked = false;

        };


        if (getActivity() != null) {

            final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    datePickerListener, mYear, mMonth, mDay);

            // Both buttons are replaced so that only OK sets isOkayClicked before the listener
            // runs; Cancel just closes.
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.cancel();
                            isOkayClicked = false;
                        }
                    });
            // OK reads the picker's current day and feeds it to the listener by hand, so the saved
            // day is in place before the label and the reload read it.
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            isOkayClicked = true;
                            DatePicker datePicker = datePickerDialog.getDatePicker();
                            datePickerListener.onDateSet(datePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                            tv.setText(FromHtml.getText("BY: " + sorting_item + "(" + Utility.getDate(getActivity(), myPreference.getData("WHATSAPP_CUSTOM_START"), "yyyy-MM-dd", "CRM_DATE_FORMAT", "")) + ")");
                            CheckSortISDueDateOrNotOnWhatsappList(sorting_item);
                            Order_by=ASC_DESC;
                            Sort_by=filter_by;
                            if(moduleListAdapter!=null) {
                                moduleListAdapter.clear();
                            }
                            offset=0;
                            setFilter(Order_by,search,Favorites,ss_name,Sort_by,Selected_save_search_id, "");
                        }
                    });

            // The dialog cannot be dismissed by back or an outside tap; one of the two buttons has
            // to close it.
            datePickerDialog.setCancelable(false);
            datePickerDialog.show();
        }


    }


    /**
     * Requests one page and merges it into the list. The parameters hold, in order, the sort
     * direction, the search text, the favorites flag as text, the saved-search name, the sort
     * field, the saved-search id and the advanced criteria. It fixes up header and subheader,
     * builds the Whatsapp date clause, finishes select_fields, then calls get_entry_list;
     * onResponse appends rows, spreads relationships, copies meta into the paging fields and
     * rebuilds the adapter.
     */
    private void getDynamicList(String Sort, String query, String getAll, String search_div, String orderBy, String search_text, String display_key) {
        Utils.showHideMenuRefreshProgressBar(refreshProgress, getActivity(), true);

        fl_empty.setVisibility(View.GONE);
        // A first page blocks the screen with a progress dialog; later pages load behind a
        // snackbar so the user can keep scrolling.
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


        // When header and subheader name the same field, subheader takes tempSubHeader; an empty
        // header then takes the subheader's value.
        if (header.equals(subHeader)) {
            subHeader = tempSubHeader;
        }
        if (header.equals("")) {
            header = subHeader;
        }

        boolean _default = false;

        // With a saved search active, favorites are off and the order is forced to updated_at
        // DESC, and _default tells the server to use the saved search's own criteria.
        if (!search_div.isEmpty() && !search_text.isEmpty()) {
            getAll = String.valueOf(false);
            Sort = "DESC";
            orderBy = "updated_at";
            _default = true;
        }


        if (multiField_email) {
            AddFieldNameIfDoesnotExists("email");
        }
        if (multiField_phone) {
            AddFieldNameIfDoesnotExists("phone");
        }


        String orderDate = "";
        // For Whatsapp without a saved search, the date range becomes a where clause on
        // sending_date, with day bounds converted from LOGIN_TIMEZONE to UTC. Pending and Sent
        // wrap the range with a status test: Today under Pending gives ((whatsapps.status) =
        // "Pending" and whatsapps.sending_date between "from" and "to"). All adds no status test.
        if (moduleName.equals("Whatsapp") && search_div.equals("")) {

            String status_query = "";

            switch (WHATSAPP_STATUS) {
                case "All":
                    break;
                case "Sent":
                case "Pending":
                    status_query = "((whatsapps.status) = \"" + WHATSAPP_STATUS + "\" and ";
                    break;

                case "Over Due":
                    break;

            }


            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calobj = Calendar.getInstance();

            switch (orderBy) {

                case "Today":
                    String date01 = dateFormat.format(calobj.getTime());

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
                // Over Due takes rows not yet Sent whose sending date is before today's date,
                // whatever status is selected.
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
                    orderDate = "whatsapps.status != 'Sent' and whatsapps.sending_date < '" + overDueDate + "'";
                    break;

                case "Select Date":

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


        // The sort field is requested as a column; Whatsapp always requests sending_date, since
        // its Sort_by is a range label, not a field.
        if (moduleName.equals("Whatsapp")) {
            select_fields.add("sending_date");
        } else {
            select_fields.add(orderBy);
        }


            // A team_set_id column also needs team_id.
            if(select_fields.contains("team_set_id")){
            select_fields.add("team_id");
        }

        //Declare Relationship.
        if (offset == 0) {
            linkedHashMapRelationship = new ArrayList<>();
        }
        //Declare Meta List Data
        LinkedlistMeta = new LinkedHashMap<>();
        //Declare Links
        ArrayLinkedlistLinks = new ArrayList<>();
        //Save Header, SubHeader And Sort

        if (myPreference.getData("VIEW_TYPE").equals("card")) {
            headerSubHeaderField.put("SORT_BY", orderBy);
        }
        // isSaved is cleared as the request goes out; onResume reloads when another screen has set
        // it after a list-field change.
        myPreference.saveBooleanData("isSaved", false);
        select_fields.add(subHeader);


        if (multiField_email) {
            select_fields.add("email");
        }

        if (multiField_phone) {
            select_fields.add("phone");
        }


        select_fields = Utils.EmailOrPhoneReplace(select_fields);
        module_search_fields = Utils.EmailOrPhoneReplace(module_search_fields);


        // CheckList and Whatsapp request no email or phone columns, so all such names are dropped,
        // including the json and primary forms.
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


        // The plain phone, email and comment names are removed from both lists, leaving only the
        // other forms of those fields.
        select_fields = RemovePhoneEmailField(select_fields);
        module_search_fields = RemovePhoneEmailField(module_search_fields);


        // The server orders by a derived column for some field types: a relate or
        // text-relationship field "account_id" is ordered as "account_id_name", and multi-phone
        // and multi-email fields by phone_json and email_json.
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
        if(dbDynamicForm.getLayoutListFieldExists(moduleName,"tag")){
            select_fields.add("tag");
        }

        //Display Data According Request
        if (moduleName.equals("Whatsapp")) {
            filter_by = orderBy;
            orderBy = "sending_date";
        }
        getEntryList.get_entry_list(record_UID, url, moduleName, query, Sort, orderBy, orderDate, search_text, offset, module_search_fields, select_fields, Constant.MAX_RESULT, Boolean.parseBoolean(getAll), _default, Request.Priority.HIGH, new ArrayList<>(), display_key, new GetEntryList.VolleyResponseListener() {

            // On failure the rows are cleared and the message shown in the empty panel; a
            // no-internet message gets its own icon and snackbar, and an authentication failure is
            // also passed to Utils.ErrorHandle_Authenticated. loadingMore is not reset here, so
            // scroll paging stays off until refreshItems clears it.
            @Override
            public void onError(String message) {
                if (getActivity() != null) {

                    tvCount.setVisibility(View.GONE);
                    Utils.showHideMenuRefreshProgressBar(refreshProgress, getActivity(), false);

                    if (moduleListAdapter != null) {
                        moduleListAdapter.clear();
                    }
                    if (message == null) {
                        message = "";
                    }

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

                    if (message.equals(getActivity().getResources().getString(R.string.auth_failed))) {
                        Utils.ErrorHandle_Authenticated(message, getContext());
                    }
                }
            }

            // Parses the page. A reply starting with "Database failure" shows a server-down alert;
            // status 200 with error_message shows an empty state keyed by the message; status 200
            // with rows appends them and updates paging. A null, "null" or empty reply shows an
            // empty-response alert.
            @Override
            public void onResponse(String response) {

                Utils.showHideMenuRefreshProgressBar(refreshProgress, getActivity(), false);

                if (response != null && !response.trim().equals("null") && !response.isEmpty()) {

                    if (response.trim().startsWith("Database failure")) {
                        AlertDialogCustom.dismissDialog(getContext());
                        Utils.showAlertDialog(getActivity(), "Error 401", getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                    } else {
                        try {

                            JSONObject response_load = new JSONObject(response);
                            AlertDialogCustom.dismissDialog(getContext());


                            // Any other status, or a quoted "200", skips both branches and leaves
                            // the list as it was.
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
                                    // Two known server messages get their own text and icon; any
                                    // other error_message is shown as it was sent.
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


                                    displayCount(0, 0);
                                    if (moduleListAdapter != null) {
                                        moduleListAdapter.notifyDataSetChanged();
                                    }

                                } else {

                                    tvCount.setVisibility(View.VISIBLE);



                                    JSONArray response_data = response_load.optJSONArray("data");
                                    JSONArray response_relationship = new JSONArray();

                                    if (response_load.has("relationship_list")) {
                                        response_relationship = response_load.optJSONArray("relationship_list");
                                    }
                                    int totalRecords = 0;
                                    if (response_data != null) {
                                        totalRecords = response_data.length();
                                    }


                                    if (totalRecords > 0) {

                                        // The adapter's current selection is kept before it is
                                        // replaced, so selected rows stay selected across the page
                                        // load.
                                        if (moduleListAdapter != null) {
                                            selectedItems = new SparseBooleanArray();
                                            selectedItems = moduleListAdapter.getSelectedItemsArray();
                                        }

                                        int transform = 0;

                                        // Each row becomes an insertion-ordered map of string
                                        // values appended to linkedHashMapsData, so pages
                                        // accumulate in the order loaded.
                                        for (int index = 0; index < totalRecords; index++) {

                                            JSONObject data = response_data.getJSONObject(index);
                                            Iterator<String> iter = data.keys();

                                            NewCRMData = new LinkedHashMap<>();

                                            while (iter.hasNext()) {
                                                String key = iter.next();
                                                NewCRMData.put(key, data.getString(key));
                                            }
                                            linkedHashMapsData.add(NewCRMData);
                                        }

                                        // Relationship entries are spread over the rows: while
                                        // there are fewer inner lists than rows, each entry starts
                                        // a new list, and after that entries go round the rows
                                        // from transform. With 3 rows and 4 entries, rows 0 to 2
                                        // get one each and the fourth joins row 0.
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

                                        // Every meta value is kept as a string in LinkedlistMeta,
                                        // and current_page, from, to and total become offset,
                                        // from_meta_data, nextOffset and resultCount; a null value
                                        // sets its counter to 0.
                                        JSONObject MetaData = response_load.getJSONObject("meta");
                                        Iterator<String> iter = MetaData.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            LinkedlistMeta.put(key, MetaData.getString(key));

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
                                        // A non-zero total reports how many rows the page added,
                                        // to minus from plus one, for example 20 for rows 21 to
                                        // 40.
                                        if (resultCount > 0) {
                                            if (getActivity() != null && !getActivity().isDestroyed()) {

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

                                        // The meta map is kept for the scroll listener, which
                                        // takes the next page number from it.
                                        ArrayLinkedlistLinks.add(LinkedlistMeta);

                                        displayCount(nextOffset, resultCount);

                                        if (myPreference.getData("VIEW_TYPE").equals("card") && !moduleName.equals("Call") && !moduleName.equals("Message"))
                                            advance_search_hint.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(), 0.8f));
                                        else if (getActivity() != null)
                                            advance_search_hint.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));

                                        headerSubHeaderField.put("header", header);
                                        headerSubHeaderField.put("subHeader", subHeader);
                                        headerSubHeaderField.put("module_name", moduleName);
                                        headerSubHeaderField.put("getAll", "0");
                                        AlertDialogCustom.dismissDialog(getContext());

                                        // A new adapter is built over the accumulated rows,
                                        // relationships and kept selection each time, and
                                        // rowClickListener is reattached so taps keep working.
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
                                                    , "", position -> displayCount(nextOffset - position, resultCount - position), selectedItems);
                                            moduleListAdapter.setOnModuleListItemClick(rowClickListener);

                                            listview_modules.setAdapter(moduleListAdapter);
                                            moduleListAdapter.notifyDataSetChanged();
                                            moduleListAdapter.setMode(Attributes.Mode.Single);
                                        }

                                        // Scrolls to the first row of the new page: from 21 moves
                                        // the list to position 20.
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
                // The walkthrough runs after every response that reaches this point, whichever
                // branch handled it.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ShowCaseView();
                }


                // Scroll paging is allowed again only here, once the page has been handled or
                // rejected.
                loadingMore = false;

            }
        });

        // The soft keyboard is kept hidden while the list loads.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


    }


    /**
     * Adds fieldName to select_fields when the list already has entries and lacks that name; the
     * name is added once, and an empty list stays empty.
     */
    public void AddFieldNameIfDoesnotExists(String fieldName){
        if (!select_fields.isEmpty()){
            for (int i=0;i<select_fields.size();i++){
                int index = select_fields.size();
                if (!select_fields.contains(fieldName) && fieldName!=null && !fieldName.equals("")){
                    select_fields.add(fieldName);
                }
            }
        }
    }

    /**
     * Removes "phone", "email" and "comment" from the given list in place and returns the same
     * list.
     */
    private ArrayList<String> RemovePhoneEmailField(ArrayList<String> selectedList) {
        try {

            // iterate through array list to remove
            // the phone, email and comment fields using iterator
            for (Iterator<String> iterator = selectedList.iterator();
                 iterator.hasNext(); ) {
                String value = String.valueOf(iterator.next());

                if (value.equals("phone") || value.equals("email") || value.equals("comment")) {

                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedList;
    }

    /**
     * Runs the walkthrough that points at the sort and filter labels. Account, Contact and Lead
     * show sorting and then filter when it is visible; Call shows filter only and Product sorting
     * only. Other modules start with filter when both labels are visible, otherwise with sorting.
     */
    private void ShowCaseView() {
        //ShowCaseView Start
        presentShowCaseView = PresentShowCaseView.getInstance(getActivity());

        if (moduleName.equals("Account") || moduleName.equals("Contact")|| moduleName.equals("Lead")||moduleName.equals("Call")||moduleName.equals("Product")) {

            if (moduleName.equals("Call")){
                presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                        getResources().getString(R.string.tv_filter_Message), "Filter", ()->{

                });
            }else if (moduleName.equals("Product")){
                presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                        getResources().getString(R.string.tv_sort_by_Message), "Sorting", ()->{

                });
            }else {
                presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                        getResources().getString(R.string.tv_sort_by_Message), "Sorting", ()->{
                    if (getActivity()!=null && !getActivity().isFinishing()) {
                        if (tv_filter.getVisibility() == View.VISIBLE) {
                            presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                                    getResources().getString(R.string.tv_filter_Message), "Filter", () -> {

                            });
                        }
                    }

                });
            }

        } else {

            if (tv_filter.getVisibility()==View.VISIBLE && tv_sort_by.getVisibility() ==View.VISIBLE){
                presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                        getResources().getString(R.string.tv_filter_Message), "Filter", () -> {


                    if (getActivity()!=null && !getActivity().isFinishing()) {
                        //ShowCaseView Sorting

                        presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                                getResources().getString(R.string.tv_sort_by_Message), "Sorting", () -> {

                        });

                    }

                });
            }
            else if (tv_sort_by.getVisibility()==View.VISIBLE){
                presentShowCaseView.showcase(getActivity(), tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),
                        getResources().getString(R.string.tv_sort_by_Message), "Sorting", () -> {


                    if (tv_filter.getVisibility()==View.VISIBLE && tv_sort_by.getVisibility() ==View.VISIBLE){
                        presentShowCaseView.showcase(getActivity(), tv_filter, getResources().getString(R.string.tv_filter_Title),
                                getResources().getString(R.string.tv_filter_Message), "Filter", () -> {

                        });
                    }
                });
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the title, reloads when another screen changed the list fields, and rebuilds the
     * fragment when the view type no longer matches the toggle. It then drives the automation
     * loop, since returning from the messaging app is the signal that one message has been
     * handled, and refreshes the permission icons of the automation sheet.
     */
    @Override
    public void onResume() {


        // Whatsapp is titled with the status and the singular module name; other modules with
        // their plural name.
        if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (moduleName.equals("Whatsapp")){

                String tableName = dbDynamicForm.getModuleName(moduleName, "module_name","module_singular");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle( WHATSAPP_STATUS + " " + tableName);

            }else {
                String tableName = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tableName);
            }
        }

        if (myPreference.getBooleanData("isSaved")){
            refreshItems();     //Load Data Whenever changes are made in List Field
            myPreference.saveBooleanData("isSaved", false);
        }
        if (view!=null){
            // The view type changed elsewhere, so the fragment replaces itself with a new instance
            // for the same module; state loss is allowed because this can run while state is being
            // saved.
            if (!myPreference.getData("VIEW_TYPE").contentEquals(view.getTitle())) {
                Bundle bundle = new Bundle();
                bundle.putString("module_name", moduleName);
                Fragment fragment = new ModuleListFragment();
                fragment.setArguments(bundle);
                if (getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.replace(R.id.frame, fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }


       // The message kept during the send is cleared first, so the next message starts with no
       // leftover text.
       try {
           myPreference.saveData("KEY_MESSAGE_DESCRIPTION", "");

           if (!countDownTimerRunning){
               if(myPreference.getBooleanData("KEY_AUTOMATION_STARTED")){
                   // The sheet's batches box, as saved on each toggle (a recreated fragment has no sheet).
                   if (myPreference.getBooleanData("KEY_AUTOMATION_BATCHES")){
                       // With batches on, the next message is sent after half the saved interval
                       // until the batch is full. Trace with a batch of 3: pauseCounter goes 1 to
                       // 2 and 2 to 3 on two returns, then 3 is not below 3, so it resets to 1 and
                       // the pause timer starts. Once Totalsend reaches the run's total the run
                       // stops and the list reloads.
                       if (counter >=1 && executionNumberValue > Totalsend) {
                           if (pauseNumberValue > pauseCounter) {
                               // The delay is half the saved interval in seconds, with integer
                               // division: 8 gives 4 seconds and 9 gives 4.
                               int automationInterval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL") / 2;
                               pauseCounter++;
                               new Handler().postDelayed(this::sendNext, TimeUnit.SECONDS.toMillis(automationInterval));
                           } else {
                               pauseCounter =1;
                               Toast.makeText(getActivity(), "Message Paused", Toast.LENGTH_SHORT).show();
                               startTimer(pauseMinutes * 60L * 1000L);
                           }
                       }else {
                           stopAutomation("Message Sent Successfully");
                           refreshItems();
                       }
                   }else {
                       // Without batches, messages keep going after half the saved interval each
                       // until the run's total is sent.
                       if (counter >=1 && executionNumberValue > Totalsend) {
                           int automationInterval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL") / 2;
                           new Handler().postDelayed(this::sendNext, TimeUnit.SECONDS.toMillis(automationInterval));
                       }else {
                           stopAutomation("Message Sent Successfully");
                           refreshItems();
                       }
                   }
               }

           }else {
               // While a pause is counting down, the static timer is rebuilt from the time left,
               // so it updates this instance's timer text.
               if (countDownTimer != null) countDownTimer.cancel();
               startTimer(automationRemaining);
           }
       }catch (Exception e){
           // Any failure in the loop ends the run; an empty message makes stopAutomation show its
           // generic error toast.
           stopAutomation("");
       }

        // The icons exist only after the automation sheet has been opened; before that the catch
        // below absorbs the failed update.
        try {
            if (getActivity() != null) {
                boolean serviceEnabled = Utils.isAccessibilityOn(getActivity(), Accessibility.class);
                if (!serviceEnabled){
                    accessibility_permission_icon.setImageResource(R.drawable.ic_remove);
                }else {
                    accessibility_permission_icon.setImageResource(R.drawable.ic_check);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_remove);
                } else {
                    drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
                }
            } else {
                drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Ends a run: it shows message (or a generic error when message is empty), clears the started
     * flag, stops the floating window, drops keep-screen-on, cancels the pause timer and resets
     * the batch and timer state. An empty list means everything was sent, so the success message
     * replaces the one passed in.
     */
    public void stopAutomation(String message) {
        try {
            if (moduleListAdapter.getCount() ==0){
                message = "Message Sent Successfully";
            }


            if (!message.equals("")) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_LONG).show();
            }

            if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")){
                myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
            }

            if (getActivity() != null) { getActivity().stopService(new Intent(getActivity(), FloatingWindow.class));}

            if (getActivity() != null) {getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
            if (countDownTimer != null) countDownTimer.cancel();
            txt_automation_timer.setText("");
            pauseCounter= 1;
            countDownTimerRunning = false;
            automationRemaining = 0;
            main_relative.setKeepScreenOn(false);
        }catch (Exception stopAutomationCatch){
            // Failures here are written to the local log instead of being shown to the user.
            Logger.addRecordToLog( getActivity(),  Calendar.getInstance().getTime() + " TikTik-Automation StopAutomationCatch ==> " + stopAutomationCatch.getMessage() + "\r\n");
        }
    }

    /**
     * Counts down a batch pause, refreshing the text every second as "Automation Paused For:
     * HH:MM:SS" (300000 ms shows 00:05:00) and storing the time left so onResume can restart it.
     * When it finishes it sends the next message, which starts the next batch.
     */
    private void startTimer(long timeInMilis) {
        countDownTimer = new CountDownTimer(timeInMilis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                txt_automation_timer.setText("");

                final String time =String.format(Locale.US, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                txt_automation_timer.setText("Automation Paused For: " + time);

                automationRemaining = millisUntilFinished;
                countDownTimerRunning= true;
            }

            @Override
            public void onFinish() {
                txt_automation_timer.setText("");
                countDownTimerRunning= false;
                automationRemaining = 0;
                sendNext();
            }
        }.start();
    }



    /**
     * Shows the list-layout dialog: the fields in FieldsList can be dragged up or down, filtered
     * by the search box, saved as the new order, or reset to the server's layout from the settings
     * icon. The empty-text view shows when there are no fields.
     */
    public void OrderingList() {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dragging_items_layout, null);

        lvMain = v.findViewById(R.id.lvMain);

        final EditText EditTextSearch = v.findViewById(R.id.inputSearch);
        final TextView Empty = v.findViewById(R.id.txtEmpty);
        final RecyclerView recyclerView = v.findViewById(R.id.RecylerViewList);
        ImageView Settings = v.findViewById(R.id.Settings);
        ImageView Save = v.findViewById(R.id.Save);
        Button Done = v.findViewById(R.id.btnDone);
        Button Cancel = v.findViewById(R.id.btncancel);

        if (getActivity() != null) {
            Done.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            Cancel.setTextColor(getActivity().getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        }

        String tableName = dbDynamicForm.getModuleName(moduleName, "module_name","module_plural");
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setIcon(R.mipmap.ic_launcher );
        builder.setTitle( tableName + " Layout Selections");
        builder.setView( v );
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        EditTextSearch.setHint("Search Fields ");

        if (FieldsList.size()==0){
            Empty.setVisibility(View.VISIBLE);
        }else {
            Empty.setVisibility(View.GONE);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Drags are allowed up and down only and the swipe directions are 0, so no row can be
        // swiped away; onMove applies each drag to FieldsList.
        DragRVTouchHelper dragRVTouchHelper = new DragRVTouchHelper(ModuleListFragment.this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragRVTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        draggableAdapter = new DraggableAdapter(getActivity(), FieldsList);
        recyclerView.setAdapter(draggableAdapter);


        Cancel.setOnClickListener(v1 -> dialog.dismiss());

        Settings.setOnClickListener(view -> AlertDialogCustom.showConfirmationDialog(getActivity(), getString(R.string.change_default_list_title), getString(R.string.default_fields_settings), getString(R.string.yes), "Cancel",true, new AlertDialogCustom.AlertInterface() {
            @Override
            public void YesButton() {

                if (getActivity() != null) {
                    // The module goes back to the server's list layout (saved as KEY_DEFAULT_LIST)
                    // and the list reloads with it; a ManualActivity host also rebuilds its list.
                    DefaultListHeaderSubHeader();
                }
                if (getActivity() instanceof ManualActivity) {
                    ((ManualActivity) getActivity()).RefreshList();

                }
                dialog.dismiss();
            }

            @Override
            public void NoButton() {

            }
        }));


        Save.setOnClickListener(view -> {
            String module = moduleName;
            SaveListFields(module, dialog);
        });

        // The search key filters and hides the keyboard; every text change also filters, so
        // results follow typing.
        EditTextSearch.setOnEditorActionListener((v14, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                draggableAdapter.getFilter().filter(EditTextSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(EditTextSearch.getWindowToken(), 0);
                return true;
            }
            else {
                return false;
            }
        });

        EditTextSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                draggableAdapter.getFilter().filter(EditTextSearch.getText().toString());
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }
            public void afterTextChanged(Editable arg0) {
            }
        });
    }
    /**
     * Validates the chosen fields and applies them. The values and keys end up as those of the
     * last selected map, and the save needs between 2 and LISTVIEW_MAXIMUM_FIELDS values: with a
     * maximum of 5, six values give the max error and one value the min error. A valid set is
     * saved as KEY_DYNAMIC_LIST, applied, and the dialog closes.
     */
    private void SaveListFields(String module, AlertDialog dialog) {


        if (draggableAdapter.getSelected() != null && draggableAdapter.getSelected().size() > 0) {
            ArrayList<LinkedHashMap<String, String>> rv = draggableAdapter.getSelected();

            Collection<String> values = new ArrayList<>();
            Set<String> keys = new HashSet<>();
            for (LinkedHashMap<String, String> map : rv) {
                values = map.values();
                keys = map.keySet();
            }

            ArrayList<String> listKeys = new ArrayList<>(keys);

            // The save goes through unless the selection holds fewer than two values or more
            // than the configured maximum.
            if (values.size() < 2 || values.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                if (values.size() < 2) {
                    if (getActivity() != null) {
                        Utils.GetFieldsErrorString(getActivity(), lvMain,"MIN_FIELD_ERROR" );
                    }
                } else if (values.size() > myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                    if (getActivity() != null) {
                        Utils.GetFieldsErrorString(getActivity(), lvMain,"MAX_FIELD_ERROR" );
                    }
                }
            } else {
                // The order is saved before it is applied, so the next start reads the same
                // layout.
                Utils.SaveListConfiguration(getActivity(), module, listKeys, "KEY_DYNAMIC_LIST");
                ApplyOrderings(listKeys);
                AlertDialogCustom.dismissDialog(getActivity());
                dialog.dismiss();
                ToastMsgCustom.ShowSuccessMsg(getActivity(), getString(R.string.dynamic_list_save));
            }
        } else {
            if (getActivity() != null) {
                Utils.GetFieldsErrorString(getActivity(), lvMain, "MIN_FIELD_ERROR");
            }

        }


    }
    /**
     * Rebuilds select_fields from a chosen field order, as getHeaderSubHeaderParameters does from
     * a layout: the first field is the header, the second the subheader and the rest count only in
     * card view. Types come from the cached field definitions. It then adds id, header, subheader
     * and assigned_user_id and reloads from page 0.
     */
    public void ApplyOrderings(List<String> orderings) {

        select_fields.clear();
        ArrayList<HashMap<String, Object>> fieldDefs;
        if (Cache.getInstance().getLru().get(moduleName + "def") != null) {
            fieldDefs = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(moduleName + "def");
        } else {
            fieldDefs = dbDynamicForm.getFieldDef(moduleName);
            Cache.getInstance().getLru().put(moduleName + "def", fieldDefs);
        }

        for (int i=0; i<orderings.size();i++) {

            String fieldName = orderings.get(i);
            String type = GetFieldTypeFromFieldName(fieldDefs, fieldName);

            switch (i){
                case 0:
                    header = CheckRelateFieldForList(fieldName,type);
                    break;
                case 1:
                    subHeader = CheckRelateFieldForList(fieldName,type);
                    break;
                default:
                    if (myPreference.getData("VIEW_TYPE").equals("card")) {
                        CheckRelateFieldForList(fieldName,type);
                    }
                    break;
            }
        }
        select_fields.add("id");
        if (subHeader != null && !subHeader.isEmpty()) {
            select_fields.add(subHeader);
        }
        if (header != null && !header.isEmpty()) {
            select_fields.add(header);
        }
        select_fields.add("id");
        select_fields.add("assigned_user_id");
        refreshItems();
    }
    /**
     * Returns the type of the first definition whose name matches, or an empty string when none
     * matches or the match has no type.
     */
    public String GetFieldTypeFromFieldName(ArrayList<HashMap<String, Object>> fieldDefs, String fieldName) {

        for (int i=0; i<fieldDefs.size(); i++) {

            String type = "";
            if (fieldDefs.get(i).containsKey("type")) {
                type = Objects.requireNonNull(fieldDefs.get(i).get("type")).toString();
            }

            String tempFieldName = "";
            if (fieldDefs.get(i).containsKey("name")) {
                tempFieldName = Objects.requireNonNull(fieldDefs.get(i).get("name")).toString();
            }

            if (tempFieldName.equals(fieldName)) {
                return type;
            }
        }

        return "";
    }


    //Update Order
    @Override
    public void onMove(int srcPosition, int targetPosition) {
        // A drag is applied as adjacent swaps so each step gets its own move notification: moving
        // from 1 to 4 swaps 1 and 2, 2 and 3, then 3 and 4, which leaves the dragged field at 4
        // and shifts the three others up by one.
        if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                Collections.swap(FieldsList, i, i + 1);
                draggableAdapter.notifyItemMoved(i, i + 1);
            }
        } else if (srcPosition > targetPosition) {
            for (int i = srcPosition; i > targetPosition; i--) {
                Collections.swap(FieldsList, i, i - 1);
                draggableAdapter.notifyItemMoved(i, i - 1);
            }
        }
    }

    /**
     * Toggles one row and updates the action mode: the toolbar hides and the title shows the
     * module's plural name with the count, or at zero the toolbar returns and the mode ends. The
     * action mode must already be started.
     */
    private void toggleSelection(int position) {
        moduleListAdapter.toggleSelection(position);
        int count = moduleListAdapter.getSelectedItemCount();

        if (count == 0) {
            ShowHideToolbar(true);
            actionMode.finish();
        } else {
            ShowHideToolbar(false);
            String tableName = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
            actionMode.setTitle( tableName + " ( " + count + " )");
            actionMode.invalidate();
        }
    }




    public interface SendSelectedRecords {
        void RecordsSelected(List<Integer> selectedItems , ArrayList<LinkedHashMap> mulist);
    }

    /**
     * Opens the detail screen for a tapped record, chosen by the fourth argument: contact-like
     * modules, Call and Message, Email and Campaign have their own screens and anything else uses
     * the dynamic detail screen. Email and the default case pass the fragment's moduleName rather
     * than that argument.
     */
    private void OnRecordClick(String MODULE_RECORD_ID , String MODULE_RECORD_NAME , int ClickPosition , String MODULE_NAME , String MODULE_UID) {
        switch (MODULE_NAME) {
            case "Contact":
            case "Lead":
            case "Account":
            case "Bulk":
            case "B2c":
            case "RefreshMart":
                Intent IntentContactDetails = new Intent(getActivity(), ContactDetailActivity.class);
                IntentContactDetails.putExtra("record_id", MODULE_RECORD_ID);
                IntentContactDetails.putExtra("module_name", MODULE_NAME);
                IntentContactDetails.putExtra("record_name", MODULE_RECORD_NAME);
                startActivity(IntentContactDetails);
                break;
            case "Call":
            case "Message":
                Intent mintent = new Intent(getActivity(), CallDetailActivity.class);
                mintent.putExtra("record_id", MODULE_RECORD_ID);
                mintent.putExtra("module_name", MODULE_NAME);
                mintent.putExtra("record_name", MODULE_RECORD_NAME);
                startActivity(mintent);
                break;
            case "Email":
                Intent IntentEmailDetails = new Intent(getActivity(), EmailDetailActivity.class);
                IntentEmailDetails.putExtra("record_id", MODULE_RECORD_ID);
                IntentEmailDetails.putExtra("module_name", moduleName);
                IntentEmailDetails.putExtra("record_name", MODULE_RECORD_NAME);
                startActivity(IntentEmailDetails);
                break;
            case "Campaign":
                Intent IntentCampaignDetails = new Intent(getActivity(), CampaignDetailActivity.class);
                IntentCampaignDetails.putExtra("record_id", MODULE_RECORD_ID);
                IntentCampaignDetails.putExtra("module_name", MODULE_NAME);
                IntentCampaignDetails.putExtra("record_name", MODULE_RECORD_NAME);
                startActivity(IntentCampaignDetails);
                break;
            default:
                Intent mIntent = new Intent(getActivity(), DynamicDetailsActivity.class);
                mIntent.putExtra("record_id", MODULE_RECORD_ID);
                mIntent.putExtra("module_name", moduleName);
                mIntent.putExtra("record_name", MODULE_RECORD_NAME);
                startActivity(mIntent);
                break;

        }
    }
    /**
     * Contextual menu for selected rows: select all, deselect all, mass delete, mass edit, and
     * adding or removing tags. Pull to refresh is off while it is open, and closing it clears the
     * selection and brings the toolbar back.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.overriden_menu, menu);

            MenuItem item_mass_delete = menu.findItem(R.id.mass_delete);
            MenuItem item_mass_tag = menu.findItem(R.id.mass_tagging);
            MenuItem item_mass_update = menu.findItem(R.id.mass_edit);
            MenuItem item_select_all = menu.findItem(R.id.navigation_select_all);
            MenuItem item_deselect_all = menu.findItem(R.id.navigation_deselect_all);

            item_mass_delete.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_trash).colorRes(R.color.white).sizeDp(18));
            item_mass_tag.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_tags).colorRes(R.color.white).sizeDp(18));
            item_mass_update.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white).sizeDp(18));
            swipe_refresh_layout.setEnabled(false);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu needs no update after each invalidate; the title set
            // by toggleSelection still changes.
            return false;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ArrayList<LinkedHashMap> totalRecords;
            int current_selected_position;

            // Select all ends the current mode, starts a fresh one when none is left, then toggles
            // every row of the adapter's list and marks it selected.
            if (item.getItemId() == R.id.navigation_select_all) {
                //Select All
                actionMode.finish();
                if (actionMode == null && getActivity() != null) {
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }

                totalRecords = moduleListAdapter.getList();
                for (current_selected_position = 0; current_selected_position < totalRecords.size(); current_selected_position++) {
                    toggleSelection(current_selected_position);
                    moduleListAdapter.selectMultiple(current_selected_position);

                }
                return true;

            } else if (item.getItemId() == R.id.navigation_deselect_all) {
                //deSelect All
                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                return true;

            }
            else if (item.getItemId() == R.id.mass_delete) {
                if (getActivity() != null) {
                    AlertDialogCustom.showConfirmationDialog(getActivity(), getActivity().getString(R.string.delete_confirmation_msg), "", "Delete", "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                        @Override
                        public void positiveClickListener() {
                            // Delete sends the ids of the selected rows as one mass-delete
                            // request; the mode ends whether or not any id was found.
                            ArrayList<String> MassActionData = getSelectedRecordIds();
                            if (MassActionData.size() > 0) {
                                Map<String, Object> setDataMap = new LinkedHashMap<>();
                                setDataMap.put("action", "mass-delete");
                                setDataMap.put("selected_ids", MassActionData);
                                setMassActionAPI(moduleName, setDataMap);
                            }
                            actionMode.finish();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
                }
            }
            //To update modules records data
            else if (item.getItemId() == R.id.mass_edit) {
                // Mass edit opens the update screen with the selected ids; with none selected a
                // warning is shown and the mode stays open.
                ArrayList<String> MassActionData = getSelectedRecordIds();
                if (MassActionData.size() > 0) {
                    Intent intent = new Intent(getActivity(), MassActionUpdate.class);
                    intent.putExtra("module_name", moduleName);
                    intent.putExtra("selected_ids", MassActionData);
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
                    actionMode.finish();

                }
                else {
                    if (getActivity() != null) {
                        ToastMsgCustom.ShowWarningMsg(getActivity(),"Please select at least one record");
                    }
                }
            }
            //Tag Part
            else if (item.getItemId() == R.id.mass_tag_add_tag) {
                showTagDialog(true, "Add Tags",actionMode);
            }  else if (item.getItemId() == R.id.mass_tag_remove_tag ) {
                showTagDialog(false, "Remove Tags",actionMode);
            }
            return false;
        }

        /**
         * Tag dialog for the selected rows. Add mode shows the overwrite box and sends add_only as
         * "1" or "0"; remove mode sends remove_only "1". Save needs at least one tag with content,
         * then sends a mass-tag request with the ids and tag names and ends the mode.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        private void showTagDialog(boolean flag, String tag,ActionMode mode ) {
            View tag_view = getLayoutInflater().inflate(R.layout.custom_mass_tag_dialog, null, false);
            TextView txt_tag_title = tag_view.findViewById(R.id.txt_tag_title);
            IconicsTextView txt_close = tag_view.findViewById(R.id.txt_close);
            LinearLayout tag_linear = tag_view.findViewById(R.id.tag_linear);
            Button btn_save_tag = tag_view.findViewById(R.id.btn_save_tag);
            CheckBox checkbox_overwrite_tag = tag_view.findViewById(R.id.checkbox_overwrite_tag);

            txt_tag_title.setText(tag);

            MaterialAlertDialogBuilder tagBuilder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_rounded);
            if (flag) {
                checkbox_overwrite_tag.setVisibility(View.VISIBLE);
            } else {
                checkbox_overwrite_tag.setVisibility(View.GONE);
            }
            tagBuilder.setView(tag_view).setCancelable(false);

            tagNameList = new ArrayList<>();
            // The tag picker reports the current selection through its callback, which replaces
            // tagNameList; Save reads that list.
            Utils.CreateAddTagForMassTag(tag_linear, "Tag", getActivity(), tagNameList, moduleName, list -> tagNameList = list);

            final AlertDialog mtagdialog = tagBuilder.create();
            mtagdialog.show();

            // When the close icon click from dialog
            txt_close.setOnClickListener(v -> mtagdialog.dismiss());

            // When Save Button from tag dialog click
            btn_save_tag.setOnClickListener(v -> {
                if (tagNameList.size() > 0 && !tagNameList.get(0).isEmpty()) {
                    mtagdialog.dismiss();
                    String addOnly = "";
                    String removeOnly = "";
                    if (flag) {
                        addOnly = checkbox_overwrite_tag.isChecked() ? "1" : "0" ;

                    } else {
                        removeOnly = "1";
                    }

                    ArrayList<String> tagNamelist = new ArrayList<>();

                    for (HashMap<String,String> map : tagNameList) {
                        tagNamelist.add(map.get("name"));
                    }

                    ArrayList<String> selectedRecords = getSelectedRecordIds();

                    if (selectedRecords.size() > 0) {
                        Map<String, Object> setObjectParams = new LinkedHashMap<>();
                        setObjectParams.put("action", "mass-tag");
                        setObjectParams.put("selected_ids", selectedRecords);
                        setObjectParams.put("add_only", addOnly);
                        setObjectParams.put("remove_only",removeOnly);
                        setObjectParams.put("tag_name",tagNamelist);

                        massActionAPI.setMassActionAPI(moduleName, setObjectParams, relMain);
                        mode.finish();
                    }
                } else {
                    ToastMsgCustom.ShowInfoMsg(getActivity(),"Please select atleast one tag");
                }
            });
        }

        /**
         * Maps the adapter's selected positions to row ids in linkedHashMapsData, so positions
         * must still refer to the rows loaded; an empty selection gives an empty list. It starts
         * the action mode if none is open.
         */
        private ArrayList<String> getSelectedRecordIds() {
            List<Integer> selectedPositionsList = moduleListAdapter.getSelectedItems();
            ArrayList<String> mainSelectedRecordList = new ArrayList<>();
            if (selectedPositionsList != null && selectedPositionsList.size() > 0) {
                if (actionMode == null && getActivity() != null) {
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }

                String MULTIPLE_SELECTED_RECORd_ID = null;
                for (int i = 0; i < selectedPositionsList.size(); i++) {
                    MULTIPLE_SELECTED_RECORd_ID = linkedHashMapsData.get(selectedPositionsList.get(i)).get("id").toString();
                    mainSelectedRecordList.add(MULTIPLE_SELECTED_RECORd_ID);

                }
            }
            return mainSelectedRecordList;
        }

        /**
         * Closing the mode in any way brings back the toolbar and pull to refresh and clears the
         * selection and its animation state.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ShowHideToolbar(true);
            moduleListAdapter.clearSelections();
            swipe_refresh_layout.setEnabled(true);
            moduleListAdapter.resetAnimationIndex();
            actionMode = null;

        }
    }

    // Sends a mass action request for the module's records and reports the server's response
    @SuppressLint("NotifyDataSetChanged")
    public ArrayList<String> setMassActionAPI(String moduleName, Map<String, Object> params){
        // The request runs asynchronously and its result is handled by the listener below.
        ArrayList<String> MassActionList =  new ArrayList<>();
        massActionAPI.get_mass_action(myPreference.getData("SITE_URL"), moduleName, params, Request.Priority.HIGH, new MassActionAPI.VolleyResponseListener(){

            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(getActivity());
                Utils.ErrorHandling(getActivity(), message);
            }


            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A status-200 reply with error_message shows it as a warning; without
                        // one, the optional message goes to a snackbar and the list reloads from
                        // page 0. Other statuses show a generic error with the status as title.
                        if (jsonObject.get("status").equals(200)) {
                            if (jsonObject.has("error_message")) {
                                Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning), jsonObject.optString("error_message"), "MESSAGE_ERROR_TYPE");
                            } else {
                                if (!jsonObject.optString("message").trim().isEmpty()){
                                    Snackbar.make(relMain, jsonObject.optString("message"), Snackbar.LENGTH_LONG).show();
                                }
                                // The list reloads, so deleted rows go and re-tagged rows show their tags.
                                refreshItems();
                            }

                        } else {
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
        });
        return MassActionList;
    }


    /**
     * Shows or hides the activity's action bar; nothing happens when the fragment is detached or
     * the activity has no action bar.
     */
    @SuppressLint("RestrictedApi")
    final void ShowHideToolbar(boolean flag) {
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (flag) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        }
    }
    /**
     * Shows or hides the hint bar that marks an active advanced search.
     */
    @SuppressLint("LongLogTag")
    final void AdvanceSearchInfo(int searchVisibility) {
        advance_search_hint.setVisibility(searchVisibility);
    }

    /**
     * Applies a filter chosen in the popup after removing any advanced search. The three fixed
     * names set their owner and favorites state, clear the saved search, reload and persist the
     * name. Any other name is a saved search: its id is read from SaveSearchList at
     * SelecedSearchId, stored as "name/id" for SplitSaveSearchNameORId to read back on the next
     * start, the sort bar is hidden, and the choice is logged to Intercom.
     */
    @SuppressLint({"RestrictedApi", "NotifyDataSetChanged"})
    public void ClearADSearchAndApplyFilter(String TrueFilterName, int SelecedSearchId) {
        advanceSearchBase64 = "";
        myPreference.saveData("Advance Search" + moduleName, "");
        AdvanceSearchInfo(View.GONE);
        switch (TrueFilterName) {
            case "All Records":
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id ="";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id,"");
                myPreference.saveData("MAIN_FILTER" + moduleName, "All Records");
                break;
            case "My Records":
                Favorites = false;
                record_UID = userId;
                ss_name = "";
                Selected_save_search_id ="";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id,"");
                myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                break;
            case "My Favorites":
                Favorites = true;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id ="";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id,"");
                myPreference.saveData("MAIN_FILTER" + moduleName, "My Favorites");
                break;
            default:
                Favorites = false;
                record_UID = "";
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                ss_name = TrueFilterName;
                // SelecedSearchId has to be a valid index into SaveSearchList; the popup passes -1
                // only for the fixed names, which never reach this case.
                Selected_save_search_id = SaveSearchList.get(SelecedSearchId).get("id");
                myPreference.saveData("MAIN_FILTER" + moduleName, ss_name + "/" + Selected_save_search_id);
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id,"");
                tv_sort_by.setVisibility(View.GONE);
                vs_sort_order.setVisibility(View.GONE);
                linear_filter.setVisibility(View.GONE);
                Map<String, String> Properties = new HashMap<String, String>();
                Properties.put("Module Name", moduleName);
                Properties.put("Saved Search Name", ss_name);
                Properties.put("Saved Search ID", Selected_save_search_id);
                Intercom.client().logEvent("Lat-Saved-Search", Properties);
                AdvanceSearchInfo(View.GONE);
                break;
        }
    }
}
