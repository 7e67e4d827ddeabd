package com.valneza.enjaycrm.fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.DynamicList.FieldsList;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.DynamicCreateActivity;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.advanceSearch.AdvanceSearchActivity;
import com.valneza.enjaycrm.callsync.MovableFloatingActionButton;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.dialer.DialActivity;
import com.valneza.enjaycrm.services.FloatingWindow;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Intercom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener {

    @BindView(R.id.listview_modules)
    ListView listview_modules;
    @BindView(R.id.txt_close)
    IconicsTextView txt_close;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.vs_sort_order)
    ViewSwitcher vs_sort_order;
    @BindView(R.id.ADinfo)
    TextView ADinfo;
    @BindView(R.id.SetListView)
    ImageView SetListView;
    @BindView(R.id.tv_filter)
    TextView tv_filter;
    @BindView(R.id.linear_filter)
    LinearLayout linear_filter;
    @BindView(R.id.tv_sort_by)
    TextView tv_sort_by;
    @BindView(R.id.rl_asc)
    RelativeLayout rl_asc;
    @BindView(R.id.rl_desc)
    RelativeLayout rl_desc;

    ListAdapter moduleListAdapter;

    int offset;
    CoordinatorLayout main_relative;
    String moduleName, main_filter;
    MySharedPreference myPreference;
    private List<HashMap<String, String>> fieldList;
    final HashMap<String, String> headerSubHeaderField = new HashMap<>();
    @BindView(R.id.relMain)
    RelativeLayout relMain;

    private String filter_by, ASC_DESC;
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    private ArrayList<ArrayList<LinkedHashMap>> linkedHashMapRelationship;
    private ArrayList<String> select_fields;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    public static ArrayList<LinkedHashMap> list;
    private ArrayList<LinkedHashMap> ArrayLinkedlistLinks;
    private ArrayList<FieldsList> FieldsList = new ArrayList<>();
    private String sort_by;
    private boolean Favorites = false;
    private boolean loadingMore = false;
    String advanceSearchBase64 = "";
    private String Order_by = "DESC";
    private String Sort_by = "updated_at";
    private String search = "";
    private int nextOffset = 0;
    private int resultCount = 0;
    private int from_meta_data = 0;
    private String Selected_save_search_id = "";
    private String ss_name = "";
    private boolean isSavedSearchFound = false;
    private boolean multiField_phone = false;
    private boolean multiField_email = false;
    private boolean multiField_address = false;
    private int counter = 0;
    private int Totalsend = 0;

    /**
     * Sends one WhatsApp message for the record at index counter in the static list, then moves
     * counter forward. Each record needs whatsapp_number, description and id.
     */
    public void sendNext() {
        try {
            LinkedHashMap item = list.get(counter);
            String whatsappNumber = item.get("whatsapp_number").toString();
            String description = item.get("description").toString();
            String record_id = item.get("id").toString();

            // Numbers are normalised in steps and the order matters. A 12-digit "919876543210"
            // gets a leading "+" here. The later "0" checks then skip it, because it now starts
            // with "+".
            if (whatsappNumber.startsWith("91") && whatsappNumber.length() > 10) {
                whatsappNumber = "+" + whatsappNumber;
            }
            // "00" is treated as an international prefix, so "00971501234567" becomes
            // "+971501234567". A single leading "0" is stripped only when the number is longer
            // than 10 digits.
            if (whatsappNumber.startsWith("00") && whatsappNumber.length() > 10) {
                whatsappNumber = "+" + whatsappNumber.substring(2);
            } else if (whatsappNumber.startsWith("0") && whatsappNumber.length() > 10) {
                whatsappNumber = whatsappNumber.substring(1);
            }

            // This must run after the "0" strip. An 11-digit "09876543210" becomes "9876543210"
            // above and only then matches the 10-digit rule, giving "+919876543210".
            if (!whatsappNumber.startsWith("+") && whatsappNumber.length() == 10) {
                whatsappNumber = "+91" + whatsappNumber;
            }

            String[] special_char = {"@My_FullName",
                    "@My_CompanyName",
                    "@FullName",
                    "@FirstName",
                    "@LastName",
                    "@CompanyName",
                    "@EmailAddress",
                    "@MobileNumber"};
            // Each template tag present in the description is replaced in turn. Later tags are
            // looked up in the already-replaced text.
            for (String templateTag : special_char) {
                if (description.contains(templateTag)) {
                    description = Utils.replaceItem(getContext(), description, templateTag);
                }
            }

            getActivity().getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 21) {
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }


            // Failures in sending are caught here, so the counter below still advances and the
            // next call moves on to the following record. Totalsend counts attempts, not confirmed
            // sends.
            try {
                Totalsend++;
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

    private void redirectToCreatePage() {
        Intent intent_create = new Intent(getActivity(), DynamicCreateActivity.class);
        intent_create.putExtra("module_name", moduleName);
        intent_create.putExtra("CREATE_TYPE", "CREATE_RECORD");
        startActivity(intent_create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_module_list, container, false);
        // myPreference is read before anything in this method assigns it, so it must already be
        // set when the view is created. FLAG_SECURE blocks screenshots and screen capture of this
        // window.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            if (getActivity() != null)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Views must be bound before any @BindView field is touched below.
        ButterKnife.bind(this, view);


        fieldList = new ArrayList<>();


        getHeaderSubHeaderParameters();

        getSortSearchParameter();

        // The count callback shows how many rows remain loaded after removals, computed as
        // nextOffset minus the removed count out of resultCount.
        moduleListAdapter = new ListAdapter(getActivity(), moduleName, "", linkedHashMapsData, linkedHashMapRelationship, headerSubHeaderField, "DASHBOARD_LIST", "", "", "", "", "", multiField_address, multiField_email, multiField_phone, "", count -> displayCount1(nextOffset - count, resultCount), selectedItems);
        listview_modules.setAdapter(moduleListAdapter);

        if (getActivity() != null) {
            Utils.SetTextToView(getActivity(), tv_sort_by, getActivity().getResources().getString(R.string.sort_by));
            Utils.SetTextToView(getActivity(), tv_filter, getActivity().getResources().getString(R.string.filter));
        }

        // Product and Team lists hide the filter and are forced to "All Records" in both
        // preference and field.
        if (moduleName.equals("Product") || moduleName.equals("Team")) {
            tv_filter.setVisibility(View.GONE);
            myPreference.saveData("MAIN_FILTER" + moduleName, "All Records");
            main_filter = "All Records";
        }

        switch (moduleName) {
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
            case "Whatsapp":
                filter_by = "sending_date";
                ASC_DESC = "DESC";
                Order_by = " DESC";
                Sort_by = sort_by;

                // An empty saved sort falls back to "Today" for both the label and Sort_by.
                if (!Sort_by.equals("")) {
                    CheckSortISDueDateOrNotOnWhatsappList(sort_by);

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

                // The switcher is moved away from the child matching the current order. For DESC
                // it leaves rl_desc and for ASC it leaves rl_asc.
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

                // A saved sort is used only when both sort_by and filter_by are non-empty.
                // Otherwise the list falls back to updated_at DESC. The sort column is added to
                // select_fields so it is fetched with the rows.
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

        // A stored advance search for this module takes priority over a saved search. A saved
        // search hides the sort and filter controls and shows its name as the title.
        if (myPreference.getData("Advance Search" + moduleName) != null && !myPreference.getData("Advance Search" + moduleName).isEmpty()) {
            AdvanceSearchInfo(0);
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

        listview_modules.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                final int lastItem = firstVisibleItem + visibleItemCount;

                int Cal = nextOffset - from_meta_data;

                if (lastItem == totalItemCount && !loadingMore) {

                    int DeleteCount = Integer.parseInt(myPreference.getData("DELETE_COUNT"));
                    Constant.MAX_RESULT = Utils.getMaxResultCount(getActivity());

                    // Pagination only starts once the last row is visible and at least a page's
                    // worth of rows, less deletions, has been shown. With MAX_RESULT 20 and
                    // DELETE_COUNT 2, lastItem must reach 18. DELETE_COUNT must hold an integer
                    // string or parseInt throws.
                    if (lastItem >= (Constant.MAX_RESULT - DeleteCount)) {

                        // Cal is how far nextOffset is past from_meta_data and must be between 0
                        // and MAX_RESULT - 1. No request is made once nextOffset equals
                        // resultCount or when there are no results.
                        if ((Cal < Constant.MAX_RESULT) && (Cal >= 0) && (resultCount > 0) && (nextOffset != resultCount)) {

                            // Every entry in ArrayLinkedlistLinks issues its own request for the
                            // page after its current_page.
                            for (int i = 0; i < ArrayLinkedlistLinks.size(); i++) {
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
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fabMoveable.getLayoutParams();
        fabMoveable.setCoordinatorLayout(layoutParams);

        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
            fabMoveable.setVisibility(View.VISIBLE);
        } else {
            fabMoveable.setVisibility(View.GONE);
        }


        fabMoveable.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), DialActivity.class);
            startActivity(intent);
        });

        if (Utils.IsDynamicListModule(moduleName)) {
            SetListView.setVisibility(View.VISIBLE);

        }
        SetListView.setOnClickListener(v -> {
            // Any open selection mode is closed and the toolbar restored before the ordering
            // dialog opens.
            if (actionMode != null) {
                actionMode.finish();
                ShowHideToolbar(true);
            }
            //Ordering Dialog
            FieldsList = new ArrayList<>();
            FieldsList = Utils.GetFieldsList(getActivity(), moduleName);
            OrderingList();

        });

        moduleListAdapter.setOnModuleListItemClick(new ListAdapter.ModuleListRecordClickListener() {
            @Override
            public void onEntireRowClicked(int position, View view, RelativeLayout rlMain, LinearLayout linearItem, String moduleName, String moduleId, String
                    headerValue, String headerName, String recordId) {
                // While any row is selected, a tap toggles selection instead of opening the
                // record.
                if (moduleListAdapter.getSelectedItemCount() > 0) {
                    // Selection mode is started only once and never on a destroyed activity.
                    if (actionMode == null && !getActivity().isDestroyed()) {
                        actionMode = getActivity().startActionMode(actionModeCallback);
                    }
                    toggleSelection(position);
                    moduleListAdapter.applyIconAnimation(position, view, rlMain, linearItem);
                } else {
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

        AdvanceSearchActivity.GetModuleListADSearchJSONEncode(new AdvanceSearchActivity.ModuleListAdvanceSearchJSON() {
            @Override
            public void SendModuleListAdvanceSearchJSON(String ADSearchJSON_encode) {
                // A new advance search replaces favourites and any saved search. The adapter is
                // cleared and offset reset so earlier rows are not mixed with the new results.
                Favorites = false;
                advanceSearchBase64 = ADSearchJSON_encode;
                tv_filter.setText("Advance Search");
                if (moduleListAdapter != null) {
                    moduleListAdapter.clear();
                }
                offset = 0;
                ss_name = "";
                Selected_save_search_id = "";
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, advanceSearchBase64);
                AdvanceSearchInfo(0);
            }
        });

        txt_close.setOnClickListener(v -> AlertDialogCustom.showConfirmationDialog(getActivity(),
                getActivity().getResources().getString(R.string.advance_search_remove_title),
                getActivity().getResources().getString(R.string.advance_search_remove_desc),
                "Yes",
                "No",
                false,
                new AlertDialogCustom.AlertDialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Both the stored search and the saved where clause are emptied so the
                        // next load runs without the advance search.
                        myPreference.saveData("Advance Search" + moduleName, "");
                        myPreference.saveData("SAVE_WHERE_CLAUSE_FOR_NEXT_LOOP" + moduleName, "");

                        OrderingList();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                }));

        ADinfo.setOnClickListener(v -> {
            Intent intent_advanceSearch = new Intent(getActivity(), AdvanceSearchActivity.class);
            intent_advanceSearch.putExtra("module_name", moduleName);
            intent_advanceSearch.putExtra("context", String.valueOf(getActivity()));
            startActivity(intent_advanceSearch);
        });
        return view;
    }

    /**
     * MAIN_FILTER for the module is stored as "name/id" and split at the last slash, so
     * "My/Leads/42" gives name "My/Leads" and id "42". A value without a slash makes substring
     * throw.
     */
    private String SplitSaveSearchNameORId(String KEY) {

        String TITLE = myPreference.getData("MAIN_FILTER" + moduleName);
        int index = TITLE.trim().lastIndexOf("/");
        String strSaveSearchName = TITLE.trim().substring(0, index);
        String strSaveSearchId = TITLE.substring(index + 1);

        // The key must match "SavedSearchName " including the trailing space. Any other key
        // returns the id.
        if (KEY.equals("SavedSearchName ")) {
            return strSaveSearchName;
        }
        return strSaveSearchId;
    }
}
