package com.valneza.enjaycrm.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.dashboard.DashboardSettingActivity;
import com.valneza.enjaycrm.activity.others.ActivityCreateRecord;
import com.valneza.enjaycrm.activity.others.NotificationActivity;
import com.valneza.enjaycrm.adapter.DashboardViewPagerAdapter;
import com.valneza.enjaycrm.adapter.SelectedTeamExpandableListAdapter;
import com.valneza.enjaycrm.callsync.MovableFloatingActionButton;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.customModel.AllTeamChildModel;
import com.valneza.enjaycrm.customModel.AllTeamParentModel;
import com.valneza.enjaycrm.dialer.DialActivity;
import com.valneza.enjaycrm.model.AllTeam;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.ConstantManager;
import com.valneza.enjaycrm.singleton.ItemsSelectedListPOP;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.NotificationAPI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the dashboard pager and its menu. The stored preference GET_ALL picks the dashboard scope:
 * 0 (or unset) is My Dashboard, 1 My Team, 2 Selected Users, 3 Selected Team.
 */
public class DashboardFragment extends Fragment {

    private DashboardViewPagerAdapter adapter;

    private ViewPager viewPager;

    MySharedPreference myPreference;

    FloatingActionButton fab;//floating Action Button

    /**
     * Team id to list of selected member ids. This map is a field and is never cleared, so teams
     * picked in an earlier dialog stay in it; a team picked again overwrites its own entry.
     */
    final HashMap<String, Object> hashMap = new HashMap<>();

    ArrayList<String> child_id;

    private static final Handler UIHandler = new Handler(Looper.getMainLooper());

    private  LayerDrawable icon;
    MenuItem menuItemDashboard;
    private int unread_Count=0;

    private NotificationAPI notificationAPI;
    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference=MySharedPreference.getInstance(getActivity());
        if(getActivity()!=null){
            // The activity theme is set here, before onCreateView inflates the layout, so the
            // dashboard views pick up the saved theme.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }
        setHasOptionsMenu(true);//need to declare that your Fragment has options menu:
        try {
            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    // The title follows the same GET_ALL codes that onOptionsItemSelected and the
                    // two selection dialogs write; any other value falls back to "My Dashboard".
                    if (myPreference.getDataInt("GET_ALL") == 2) {
                        actionBar.setTitle("Selected Users Dashboard");
                    } else if (myPreference.getDataInt("GET_ALL") == 1) {
                        actionBar.setTitle("My Team Dashboard");
                    } else if (myPreference.getDataInt("GET_ALL") == 3) {
                        actionBar.setTitle("Selected Team Dashboard");
                    } else {
                        actionBar.setTitle("My Dashboard");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard, container, false);
        // FLAG_SECURE is set on the host activity's window, so it blocks screenshots for that
        // whole window, not just this fragment.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity()!=null){
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }

        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);

        fab = (FloatingActionButton)rootView.findViewById(R.id.fab);

        if(getActivity()!=null) {
            Utils.SetTextToView(getActivity(), fab, getActivity().getResources().getString(R.string.fab_Title));
        }

        // The child fragment manager is used because the pager's pages are fragments nested inside
        // this one.
        adapter = new DashboardViewPagerAdapter(getActivity(), getResources(),getChildFragmentManager());
        // Keeps up to five pages on each side of the current one alive, so swiping back does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
        notificationAPI = NotificationAPI.getInstance(getContext());
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.dashboard_tabs);
        tabLayout.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(), 0.6f));
        tabLayout.setupWithViewPager(viewPager);


        fab.setImageDrawable(new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_plus).colorRes(R.color.white).sizeDp(20));


        fab.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), ActivityCreateRecord.class);
            startActivity(intent);
        });

        MovableFloatingActionButton fabMoveable = rootView.findViewById(R.id.fabMoveable);

        // This cast requires fabMoveable's parent to be a CoordinatorLayout; otherwise it throws
        // ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fabMoveable.getLayoutParams();

        fabMoveable.setCoordinatorLayout(params);

        if(myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")){
            fabMoveable.setVisibility(View.VISIBLE);
        }else{
            fabMoveable.setVisibility(View.GONE);
        }

        fabMoveable.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), DialActivity.class);
            startActivity(intent);
        });

        // setOnScrollChangeListener exists only from API 23, so on older devices the menu title
        // does not follow the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            viewPager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    if(viewPager.getCurrentItem()==0){
                        // menuItemDashboard stays null until onCreateOptionsMenu has run, so early
                        // scroll events are ignored.
                        if(menuItemDashboard!=null) {
                            menuItemDashboard.setTitle("Periodic Dashboard");
                        }
                    }else{
                        if(menuItemDashboard!=null) {
                            menuItemDashboard.setTitle("Analytical Dashboard");
                        }
                    }

                }
            });
        }



        // The request is sent before the menu exists; the badge is set when the response arrives.
        getNotificationCount();
        return rootView;
    }


    public void createSelectedUsersMultiDialog(){

        ArrayList<String> current_selected_user_list = new ArrayList<String>();

        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        // Users come from the LRU cache when present. Otherwise they are read from the database
        // and cached, but only when the table has rows.
        if(Cache.getInstance().getLru().get("cache_users")!=null){
            list = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
        }else {
            DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getActivity());

            if (dbDynamicForm.numberOfRows("active_user_list") > 0) {
                list = dbDynamicForm.getUserList(false);
                Cache.getInstance().getLru().put("cache_users",list);
            }
        }

        ArrayList<LinkedHashMap<String, String>> data = new ArrayList<>();

        for(int i=0;i<list.size(); i ++){

            // One single-entry map per user, label to id, e.g. "A B (Manager)" -> "7". Without a
            // designation, the label is just "A B".
            LinkedHashMap<String, String> d = new LinkedHashMap<>();
            if((list.get(i).get("designation")!=null) && (!list.get(i).get("designation").isEmpty())) {
                d.put(list.get(i).get("first_name") + " " + list.get(i).get("last_name") + " (" + list.get(i).get("designation") + ")", list.get(i).get("id"));
            }else{
                d.put(list.get(i).get("first_name") + " " + list.get(i).get("last_name"),  list.get(i).get("id"));
            }
            data.add(d);
        }

        if(myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST")!=null && !myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").isEmpty()){
            // The saved comma-separated ids preselect the users already chosen.
            current_selected_user_list = (ArrayList<String>) Utils.ConvertStringToList(myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST"),",");
        }


        ItemsSelectedListPOP.Items_Selected_List_POP(getActivity(), "multi-choice", "Users", data, current_selected_user_list, selectedLists -> {
            // An empty selection changes nothing, so the current dashboard scope stays.
            if(selectedLists.size()>0) {
                // Ids are joined with commas, e.g. ["7", "9"] -> "7,9".
                String list1 = TextUtils.join(",", selectedLists);
                myPreference.saveDataInt("GET_ALL", 2);
                myPreference.removeSharedPreference("SPECIFIC_DASHBOARD_USER_LIST");
                myPreference.saveData("SPECIFIC_DASHBOARD_USER_LIST", list1);
                refreshItems();
                if(getActivity()!=null) {
                    // Throws if the activity has no support action bar.
                    Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("Selected Users Dashboard");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /*
    SO when you want your dashboard fragment to include the menu items, you just need to call setHasOptionsMenu(true)
    whenever you want the fragment to contribute menu items to the activity's Options Menu.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items already in the menu before inflating, so the dashboard items are not added
        // twice.
        menu.clear();
        menuInflater.inflate(R.menu.dashboard_option_menu, menu);
         menuItemDashboard  = menu.findItem(R.id.dashboard);

        MenuItem settingsMenuItem = menu.findItem(R.id.setting);
        // The settings item uses a custom action view, which must be a FrameLayout. Clicks on an
        // action view do not reach onOptionsItemSelected, hence the listener set below.
        FrameLayout rootView = (FrameLayout) settingsMenuItem.getActionView();

        MenuItem item = menu.findItem(R.id.notification);
        item.setVisible(true);
        // The notification icon in the menu resource must be a layer-list, or this cast throws.
        icon = (LayerDrawable) item.getIcon();

        // Each time the menu is built, the badge restarts at zero; only a getNotificationCount
        // response sets the real count.
        unread_Count = 0;
        Utils.setBadgeCount(getActivity(), icon, unread_Count);

        if(getActivity()!=null){
            Utils.SetTextToView(getActivity(),rootView,getActivity().getResources().getString(R.string.setting));
        }
        rootView.setOnClickListener(view -> {
            Intent refresh = new Intent(getActivity(), DashboardSettingActivity.class);
            if (getActivity() != null) {
                getActivity().startActivity(refresh);
            }
        });

        refreshList();

    }

    private void refreshList() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.my_records) {
            myPreference.saveDataInt("GET_ALL", 0);
            refreshItems();
         if (getActivity() != null) {
             Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("My Dashboard");
         }

            adapter.notifyDataSetChanged();
            // Returning false leaves the event unconsumed for other handlers.
            return false;
        } else if (itemId == R.id.all_records) {
            myPreference.saveDataInt("GET_ALL", 1);
            refreshItems();
            if (getActivity() != null) {
                Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("My Team Dashboard");
            }

            adapter.notifyDataSetChanged();

            return false;
        } else if (itemId == R.id.specific_user) {
            createSelectedUsersMultiDialog();
            return false;
        }else if(itemId == R.id.notification){
            Intent refresh = new Intent(getActivity(), NotificationActivity.class);
            if(getActivity()!=null){
                getActivity().startActivity(refresh);
            }
            return false;
        }
        else if (itemId == R.id.user_team) {
            createSelectedTeamsDialog();//D - 3, mean Selected Team Dashboard
        return false;}
        else if (itemId == R.id.dashboard){
            // Toggles between the first two pages.
            if(viewPager.getCurrentItem()==0){
                viewPager.setCurrentItem(1);
            }else{
                viewPager.setCurrentItem(0);
            }
        return false;}
        else if (itemId == R.id.refresh_record_progress) {
            // No return here, so this case falls through to super.onOptionsItemSelected.
            refreshItems();}

        return super.onOptionsItemSelected(item);
    }



    public void createSelectedTeamsDialog(){

        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getActivity());

        try {

            String result = "";

            // The raw team JSON is cached as a string; a cache miss reads it from the database and
            // caches it, even when it is empty.
            if (Cache.getInstance().getLru().get("cache_custom_team")!=null){
                result = String.valueOf(Cache.getInstance().getLru().get("cache_custom_team"));
            }else {
                result= dbDynamicForm.getUserTeamList();
                Cache.getInstance().getLru().put("cache_custom_team",result);
            }
            if (result == null || result.isEmpty()) {
                // An empty result before the team data has loaded offers a "Notify me" action,
                // which stores "Customteam" under fromForNotification. Once loaded, an empty
                // result is shown as no data.
                if (!myPreference.getBooleanData("IsLoadedCustomTeam")) {
                    if(getActivity()!=null){
                        View.OnClickListener onclicklistener = view -> {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                                        myPreference.saveData("fromForNotification", "Customteam");

                        };

                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please wait until team data can be updated ", Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.YELLOW);
                        snackbar.setAction("Notify me", onclicklistener);
                        snackbar.show();

                    }


                } else {
                    if(getActivity()!=null) {
                        Utils.showAlertDialog(getActivity(), getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE");
                    }
                }
                return;
            }


            JSONObject jsonObj = new JSONObject(result);

            myPreference = MySharedPreference.getInstance(getActivity());

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.activity_expandablelistview, null);

            ExpandableListView expandableListView = view.findViewById(R.id.lvCategory);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            TextView tv = view.findViewById(R.id.empty_text_view);

            builder.setTitle("Select Team");
            builder.setIcon(R.mipmap.ic_launcher);

            builder.setView(view);

            // The status is compared as an Integer, so only a numeric 200 counts; a string "200"
            // is treated as a failure.
            String status = jsonObj.get("status").equals(200) ? "true" : "false";

            if (status.equals("false")) {
                if (getActivity() != null) {
                    Utils.showAlertDialog(getActivity(), getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE");
                }
                return;
            } else {
                // A non-empty error_message is shown inside the dialog instead of the team list.
                if (jsonObj.has("error_message") && ! jsonObj.getString("error_message").isEmpty() ) {
                    tv.setVisibility(View.VISIBLE);

                    tv.setText(jsonObj.getString("error_message"));

                    builder.setNegativeButton(
                            "OK",
                            (dialog, id) -> {


                            });

                    builder.show();

                    return;
                }
                else  if (!(jsonObj.getJSONArray("entry_list").length() > 0 )) {
                    tv.setVisibility(View.VISIBLE);

                    String to_send = (getString(R.string.No_data_found) + ", " + getString(R.string.no_team_display));

                    tv.setText(to_send);

                    builder.setNegativeButton(
                            "OK",
                            (dialog, id) -> {


                            });
                    builder.show();

                    return;

                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            Gson gson = new Gson();

            AllTeam allTeam = gson.fromJson(result, AllTeam.class);

            ArrayList<AllTeamParentModel> allTeamParentModels = new ArrayList<>();
            ArrayList<HashMap<String, String>> parentItems = new ArrayList<>();

            ArrayList<ArrayList<HashMap<String, String>>> childItems = new ArrayList<>();

            for (int i = 0; i < allTeam.getEntryList().size(); i++) {
                AllTeamParentModel allTeamParentModel = new AllTeamParentModel();

                // Teams without members are left out of the dialog.
                if (allTeam.getEntryList().get(i).getTeamMembers() == null || allTeam.getEntryList().get(i).getTeamMembers().equals("")) {
                    continue;
                }

                allTeamParentModel.setCategoryId(allTeam.getEntryList().get(i).getId());
                allTeamParentModel.setCategoryName(allTeam.getEntryList().get(i).getTeamName());

                ArrayList<AllTeamChildModel> allTeamChildModels = new ArrayList<>();

                // The "dashbord" key must match the one passed to insertSelectedUserTeamJSON in
                // the Done handler, or saved choices are not preselected.
                ArrayList<String> currentUserIDs = dbDynamicForm.getSelectedUserTeamList(allTeam.getEntryList().get(i).getId(), "dashbord");

                for (int j = 0; j < allTeam.getEntryList().get(i).getTeamMembers().size(); j++) {

                    AllTeamChildModel allTeamChildModel = new AllTeamChildModel();

                    // Members with blank names are skipped.
                    if (!allTeam.getEntryList().get(i).getTeamMembers().get(j).getTeamMemberName().trim().equals("")) {

                        allTeamChildModel.setCategoryId(allTeam.getEntryList().get(i).getId());

                        String id = allTeam.getEntryList().get(i).getTeamMembers().get(j).getId();

                        if (currentUserIDs.contains(id)) {
                            allTeamChildModel.setIsChecked("YES");
                        } else {
                            allTeamChildModel.setIsChecked("NO");
                        }

                        allTeamChildModel.setSubId(allTeam.getEntryList().get(i).getTeamMembers().get(j).getId());
                        allTeamChildModel.setSubCategoryName(allTeam.getEntryList().get(i).getTeamMembers().get(j).getTeamMemberName());

                        allTeamChildModels.add(allTeamChildModel);
                    }
                }

                allTeamParentModel.setSubCategory(allTeamChildModels);

                allTeamParentModels.add(allTeamParentModel);
            }

            for (AllTeamParentModel allTeamParentModel : allTeamParentModels) {


                ArrayList<HashMap<String, String>> childArrayList1 = new ArrayList<>();

                HashMap<String, String> map = new HashMap<>();
                map.put("category_id", allTeamParentModel.getCategoryId());
                map.put("category_name", allTeamParentModel.getCategoryName());

                int isCheckedFlag = 0;

                for (AllTeamChildModel allTeamChildModel : allTeamParentModel.getSubCategory()) {

                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("sub_id", allTeamChildModel.getSubId());
                    map1.put("sub_category_name", allTeamChildModel.getSubCategoryName());
                    map1.put("category_id", allTeamChildModel.getCategoryId());
                    map1.put("is_checked", allTeamChildModel.getIsChecked());

                    if (!allTeamChildModel.getSubId().equals("")) {
                        if (allTeamChildModel.getIsChecked().equalsIgnoreCase("YES")) {
                            isCheckedFlag = isCheckedFlag + 1;
                        }
                    }
                    childArrayList1.add(map1);
                }

                // A team is checked only when all its members are checked and it has at least one
                // member: 3 of 3 gives YES, 2 of 3 gives NO, and 0 members gives NO. Members with
                // an empty sub_id count toward the size but never toward the flag.
                if (isCheckedFlag != 0 && isCheckedFlag == allTeamParentModel.getSubCategory().size()) {
                    allTeamParentModel.setIsChecked("YES");
                } else {
                    allTeamParentModel.setIsChecked("NO");
                }

                map.put("is_checked", allTeamParentModel.getIsChecked());
                childItems.add(childArrayList1);
                parentItems.add(map);
            }

            // These lists are published in ConstantManager, where other code reads them.
            ConstantManager.parentItems = parentItems;
            ConstantManager.childItems = childItems;

            expandableListView.setAdapter(new SelectedTeamExpandableListAdapter(getActivity(), parentItems, childItems, false));

            builder.setPositiveButton(
                    "Done",
                    (dialog, id) -> {


                        StringBuilder stringBuilder = new StringBuilder();
                        // The saved team selection is wiped before the current checks are written,
                        // so the stored selection is replaced rather than merged. This happens
                        // before the empty-selection check below, so an empty Done still clears
                        // it.
                        if (dbDynamicForm.numberOfRows("selected_users_team") > 0) {
                            dbDynamicForm.deleteTable("selected_users_team");
                        }


                        String selected_team_users_name = "";

                        for (int i = 0; i < SelectedTeamExpandableListAdapter.parentItems.size(); i++) {
                            // The category id comes from this method's parentItems, while the
                            // checks are read from the adapter's static lists, so both must keep
                            // the same order.
                            String cat_id = String.valueOf(parentItems.get(i).get("category_id"));
                         child_id = new ArrayList<>();

                            for (int j = 0; j < SelectedTeamExpandableListAdapter.childItems.get(i).size(); j++) {

                                String is_checked = SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("is_checked");

                                if (is_checked != null && is_checked.equalsIgnoreCase("YES")) {

                                    // This never throws, because the name starts as "" and is only
                                    // ever concatenated.
                                    Objects.requireNonNull(selected_team_users_name);

                                    if (selected_team_users_name.equals("")) {

                                        selected_team_users_name = SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_category_name");
                                        stringBuilder.append(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));

                                    } else {
                                        selected_team_users_name = selected_team_users_name  + "," + SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_category_name");
                                        stringBuilder.append(",").append(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));
                                    }

                                    child_id.add(SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"));

                                    dbDynamicForm.insertSelectedUserTeamJSON(SelectedTeamExpandableListAdapter.parentItems.get(i).get("category_id"), SelectedTeamExpandableListAdapter.childItems.get(i).get(j).get("sub_id"), "dashbord");
                                }
                            }

                            hashMap.put(cat_id, child_id);
                        }

                        if (!stringBuilder.toString().equals("")) {

                            myPreference.saveDataInt("GET_ALL", 3);
                            myPreference.saveData("SPECIFIC_DASHBOARD_TEAM_LIST", stringBuilder.toString());

                            // This overwrites the comma list saved just above with the id map in
                            // nested array form, e.g. {t1=[5, 6]} -> "[[t1, [5, 6]]]".
                            myPreference.saveData("SPECIFIC_DASHBOARD_TEAM_LIST", Arrays.deepToString(getStringFromHashmap(hashMap)));

                            refreshItems();

                            // Unlike the other title updates, this one has no null check on
                            // getActivity().
                            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setTitle("Selected Team Dashboard");

                            adapter.notifyDataSetChanged();

                        } else {
                            ToastMsgCustom.ShowErrorMsg(getActivity(), "Please select at least one user");
                        }

                    });

            builder.setNegativeButton(
                    "Cancel",
                    (dialog, id) -> {


                    });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            if(getActivity()!=null){
                Utils.showAlertDialog(getActivity(),getString(R.string.error_500),getString(R.string.generic_error),"MESSAGE_ERROR_TYPE");
            }
        }
    }

    /**
     * Turns the map into rows of [key, value.toString()]; a list value prints as "[5, 6]". Row
     * order follows HashMap iteration, which is unspecified.
     */
    private String[][] getStringFromHashmap(HashMap<String, Object> hashmap) {

        String[][] array = new String[hashmap.size()][2];

        int i = 0;
        for (Map.Entry<String, Object> e : hashmap.entrySet()) {
            array[i][0] = e.getKey().toString();
            array[i][1] = e.getValue().toString();

            i++;
        }
        return array;
    }
    private void refreshItems() {
        // The position is read before the new adapter replaces the old one.
        int position = viewPager.getCurrentItem();

        // A new adapter is built so that every page is recreated and reads the current GET_ALL
        // scope and selection lists.
        adapter = new DashboardViewPagerAdapter(getActivity(), getResources(),getChildFragmentManager());

        viewPager.setAdapter(adapter);

        viewPager.setOffscreenPageLimit(5);

        // The AlertDialogCustom dialog is dismissed only when the pager was not on the first page.
        if (position > 0) {
            AlertDialogCustom.dismissDialog(getContext());
        }

    }



    private void getNotificationCount(){
        notificationAPI.getNotificationCount(new NotificationAPI.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The counter is reset so that a repeated response does not add to an older count.
                unread_Count = 0;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = (jsonObj.get("status").equals(200)) ? "true" : "false";

                    if (status.equals("true")) {
                        // A status 200 that carries error_message still updates the badge, with
                        // zero.
                        if(!jsonObj.has("error_message")) {
                            JSONArray data = jsonObj.optJSONArray("data");
                            if (data != null)
                                for (int i = 0; i < data.length(); i++) {
                                // optString gives "" for a missing read_at, so an entry without
                                // the field counts as unread.
                                if (data.getJSONObject(i).optString("read_at").isEmpty())
                                    unread_Count++;
                            }
                        }

                        Utils.setBadgeCount(getActivity(), icon, unread_Count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
            }

        });
    }

}
