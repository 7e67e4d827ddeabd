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

/**
 * Lists the records of the module named by the "module_name" argument. Many behaviours are
 * switched on that name, such as "Email", "Whatsapp", "Call", "Message" and "CheckList", and
 * preference keys are that name appended to a prefix.
 */
public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener {
    private static final int PICK_IMPORT_CONTACT_OR_LEAD = 178;
    public static MenuItem refreshProgress;
    /**
     * Timer state is static, so it outlives a recreated fragment and is shared by every instance.
     */
    private static CountDownTimer countDownTimer;
    private static boolean countDownTimerRunning;
    private static long automationRemaining;
    public static ArrayList<LinkedHashMap> list;
    private static String WhatsAppDescription;
    private static String WhatsAppMarket;
    private static String WhatsAppPlayMarket;
    static int pauseCounter = 1;
    /**
     * Static, so the chosen WhatsApp status carries over to new instances. It starts as "Pending".
     */
    private static String WHATSAPP_STATUS = "Pending";
    private static final String SHOWCASE_ID1 = "Filter";
    private static final String SHOWCASE_ID2 = "Sorting";
    final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    @BindView(R.id.fl_empty)
    FrameLayout fl_empty;
    @BindView(R.id.listview_modules)
    ListView listview_modules;
    @BindView(R.id.SetListView)
    ImageView SetListView;
    @BindView(R.id.tv_count)
    TextView tvCount;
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
    CheckBox batches_checkbox;
    int offset;
    int executionNumberValue;
    int pauseNumberValue;
    int pauseMinutes;
    CoordinatorLayout main_relative;
    String moduleName;
    String main_filter;
    MySharedPreference myPreference;
    ListAdapter moduleListAdapter;
    private ImportContact importContact;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private ChipGroup chipGroup;
    private String userId, url, tempSubHeader, header, subHeader, Parsed_Start_Date;
    private String search = "";
    private String ASC_DESC;
    private String record_UID;
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();
    private LinkedHashMap<String, String> NewCRMData, LinkedlistMeta;
    private ArrayList<LinkedHashMap> linkedHashMapsData, ArrayLinkedlistLinks;
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    private DBDynamicForm dbDynamicForm;
    private GetEntryList getEntryList;
    private MassActionAPI massActionAPI;
    private MenuItem view;
    private String filter_by;
    private String sort_by;
    private int mYear;
    private int mMonth;
    private int mDay;
    private ArrayList<HashMap<String, Object>> dataList;
    private List<String> sortArrayList;
    private boolean Favorites = false;
    private ArrayList<String> select_fields;
    private ArrayList<String> module_search_fields;
    private HashMap<String, String> hashMapSort;
    private ImageView drawoverapp_permission_icon;
    private ImageView accessibility_permission_icon;
    private List<HashMap<String, String>> fieldList;
    private LinearLayout lvMain;
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    private boolean loadingMore = false;
    private ActionModeCallback actionModeCallback;
    private PresentShowCaseView presentShowCaseView;
    private int nextOffset = 0;
    private int from_meta_data = 0;
    private String Selected_save_search_id = "";
    private String ss_name = "";
    private boolean isSavedSearchFound = false;
    private boolean multiField_phone = false;
    private boolean multiField_email = false;
    private boolean multiField_address = false;
    final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // A whitespace-only query trims to empty and triggers no search.
            search = s.trim();
            if (!search.isEmpty()) {
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                // Paging restarts from the first page because the adapter was just cleared.
                offset = 0;
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
            }
            // Returning false lets the SearchView go on with its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Clearing the query reloads the unfiltered list
            if (s.equals("")) {
                // Only a fully cleared query reloads the list. Typing does not search as you go.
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
    String advanceSearchBase64 = "";
    /**
     * The defaults sort newest first by "updated_at", the same field that "Updated At" maps to
     * below.
     */
    private String Order_by = "DESC";
    private String Sort_by = "updated_at";
    private int resultCount = 0;
    private DraggableAdapter draggableAdapter;
    private boolean isOkayClicked;
    private ArrayList<HashMap<String, String>> tagNameList = new ArrayList<>();
    private int counter = 0;
    private int Totalsend = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The fragment must be created with a "module_name" argument, because moduleName.equals
        // below would throw on null.
        if (getArguments() != null) {
            moduleName = getArguments().getString("module_name");
        }
        // Keys are the prefix plus the module name, e.g. "MAIN_FILTER" + "Leads" gives
        // "MAIN_FILTERLeads".
        main_filter = myPreference.getData("MAIN_FILTER" + moduleName);
        if (!moduleName.equals("Email")) {
            if (myPreference.getData("Advance Search" + moduleName) == null || myPreference.getData("Advance Search" + moduleName).isEmpty()) {
                // A main filter containing "/" counts as a saved search only when no advanced
                // search is stored for this module.
                if (main_filter != null && main_filter.contains("/"))
                    isSavedSearchFound = true;
            }
            getSavedSearchList();
        }
        ASC_DESC = myPreference.getData("SORT" + moduleName);
        filter_by = myPreference.getData("FILTER" + moduleName);
        sort_by = myPreference.getData("SORT_BY" + moduleName);
        // An empty stored sort direction becomes "DESC" and is written back, so later reads find a
        // value.
        if (ASC_DESC.equals("")) {
            ASC_DESC = "DESC";
            myPreference.saveData("SORT" + moduleName, "DESC");
        }
        // Migrate old sort labels to the current ones
        if (sort_by.equals("Date Created"))
            myPreference.saveData("SORT_BY" + moduleName, "Created At");
        else if (sort_by.equals("Date Modified"))
            myPreference.saveData("SORT_BY" + moduleName, "Updated At");
        // The delete count restarts at "0" each time the fragment is created.
        myPreference.saveData("DELETE_COUNT", "0");
        // WhatsApp gets no default sort options. Other modules map each display label to a server
        // field, e.g. "Created At" to "created_at".
        if (!moduleName.equals("Whatsapp")) {
            hashMapSort.put("Updated At", "updated_at");
            hashMapSort.put("Created At", "created_at");
            sortArrayList.add("Updated At");
            sortArrayList.add("Created At");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (moduleName.equals("Whatsapp"))
            txt_automation_timer.setVisibility(View.VISIBLE);
        else
            txt_automation_timer.setVisibility(View.GONE);
    }

    /**
     * Only for WhatsApp, this sets the toolbar title to the status followed by the module's
     * singular name, e.g. "Pending " plus that name.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or earlier inflations, so only this
        // fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.accounts, menu);
        view = menu.findItem(R.id.view);
        MenuItem item = menu.findItem(R.id.refresh_record_progress);
        // Kept in a static field so the refresh progress item can be reached without this
        // instance.
        refreshProgress = item;
        Utils.refreshProgressBarFunction(item, getActivity());

        if (getActivity() != null)
            menu.findItem(R.id.create_account).setIcon(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.colorWhite).sizeDp(20));
        // The view toggle is made visible except for Call and Message. For those two, its
        // visibility stays as inflated.
        if (!moduleName.equals("Call") && !moduleName.equals("Message"))
            view.setVisible(true);
        // Only CheckList and WhatsApp keep the create button at its inflated visibility.
        if (!moduleName.equals("CheckList") && !moduleName.equals("Whatsapp")) {
            MenuItem item1 = menu.findItem(R.id.create_account);
            item1.setVisible(true);
        }
        // Any stored view type other than "card", including empty, falls back to list, and "list"
        // is saved.
        if (myPreference.getData("VIEW_TYPE").isEmpty() || myPreference.getData("VIEW_TYPE") == null || !myPreference.getData("VIEW_TYPE").equals("card")) {
            view.setIcon(new IconicsDrawable(getActivity(), FontAwesome.Icon.faw_list_ul).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("list");
            myPreference.saveData("VIEW_TYPE", "list");
        } else {
            view.setIcon(new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_view_day).actionBar().colorRes(R.color.white).sizeDp(20)).setTitle("card");
        }
        if (getActivity() != null)
            menu.findItem(R.id.action_search).setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_search).colorRes(R.color.white).sizeDp(20));
        if (moduleName.equals("Whatsapp")) {
            MenuItem wa_Automation = menu.findItem(R.id.wa_Automation);
            wa_Automation.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_play_circle).colorRes(R.color.white).sizeDp(18));
            wa_Automation.setVisible(true);
            // References to the status items are kept so they can be used after the menu is built.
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
            // The popup is anchored to the search icon's view in the action bar.
            PopupMenu menu1 = new PopupMenu(getActivity(), (getActivity().findViewById(R.id.action_search)));
            menu1.inflate(R.menu.searching_menu);
            MenuItem mbasicSearch = menu1.getMenu().findItem(R.id.basic_search);
            MenuItem madvanceSearch = menu1.getMenu().findItem(R.id.advance_search);
            Utils.setForceShowIcon(menu1);
            // Basic search swaps the search icon for the apply item until the search is applied.
            mbasicSearch.setOnMenuItemClickListener(item4 -> {
                applyBasicSearchItem.setVisible(true);
                searchItem.setVisible(false);
                BasicSearch(applyBasicSearchItem, searchItem);
                return false;
            });
            madvanceSearch.setOnMenuItemClickListener(item5 -> {
                applyBasicSearchItem.setVisible(false);
                Intent i = new Intent(getActivity(), AdvanceSearchActivity.class);
                i.putExtra("module_name", moduleName);
                i.putExtra("context", String.valueOf(getActivity()));
                startActivity(i);

                return false;
            });
            menu1.show();
            // Returning false leaves the click unconsumed, so normal options-item handling still
            // runs.
            return false;
        });
    }

}
