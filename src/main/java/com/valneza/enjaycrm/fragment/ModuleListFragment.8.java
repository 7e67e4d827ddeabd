package com.valneza.enjaycrm.fragment;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.android.volley.Request;
import com.valneza.enjaycrm.MassAction.MassActionUpdate;
import com.valneza.enjaycrm.activity.DynamicList.DragRVTouchHelper;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.CallDetailActivity;
import com.valneza.enjaycrm.activity.details.CampaignDetailActivity;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.activity.details.EmailDetailActivity;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.MassActionAPI;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import io.intercom.android.sdk.Intercom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ModuleListFragment extends Fragment  implements DragRVTouchHelper.DragRVTouchHelperListener {

    String moduleName;

    public static ArrayList<LinkedHashMap> list;
    private ArrayList<LinkedHashMap> linkedHashMapsData;

    private boolean Favorites = false;
    private String Order_by = "DESC";
    private String Sort_by = "updated_at";
    private String search = "";
    private String Selected_save_search_id = "";
    private String record_UID;
    private String userId;
    private String ss_name = "";
    String advanceSearchBase64 = "";
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();

    //ArrayList for Tag

    private ArrayList<HashMap<String,String>> tagNameList = new ArrayList<>();
    //Bindview
    @BindView(R.id.txt_close)
    IconicsTextView txt_close;
    @BindView(R.id.relMain)
    RelativeLayout relMain;
    @BindView(R.id.advance_search_hint)
    LinearLayout advance_search_hint;
    @BindView(R.id.linear_filter)
    LinearLayout linear_filter;
    @BindView(R.id.vs_sort_order)
    ViewSwitcher vs_sort_order;
    @BindView(R.id.tv_sort_by)
    TextView tv_sort_by;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;



    ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    MySharedPreference myPreference;

    ListAdapter moduleListAdapter;

    private MenuItem view;

    private MassActionAPI massActionAPI;



    public interface SendSelectedRecords {
        /**
         * Receives the selected adapter positions together with the list they index into.
         */
        void RecordsSelected(List<Integer> selectedItems , ArrayList<LinkedHashMap> mulist);
    }

    private void OnRecordClick(String MODULE_RECORD_ID , String MODULE_RECORD_NAME , int ClickPosition , String MODULE_NAME , String MODULE_UID) {
        // Every branch sends the same three extras; only the target detail screen differs by
        // module.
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
                // Email and the default branch pass the fragment's moduleName, not the clicked
                // MODULE_NAME, as the module_name extra.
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
            // Pull-to-refresh is off while the mode is open and is turned back on in
            // onDestroyActionMode; both must change together.
            swipe_refresh_layout.setEnabled(false);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu built in onCreateActionMode is never refreshed
            // afterwards.
            return false;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ArrayList<LinkedHashMap> totalRecords;
            int current_selected_position;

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
                    // Finishing the mode is what clears the selections, through
                    // onDestroyActionMode.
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
                            ArrayList<String> MassActionData = getSelectedRecordIds();
                            if (MassActionData.size() > 0) {
                                Map<String, Object> setDataMap = new LinkedHashMap<>();
                                setDataMap.put("action", "mass-delete");
                                setDataMap.put("selected_ids", MassActionData);
                                setMassActionAPI(moduleName, setDataMap);
                            }
                            // The mode ends after confirmation even when no ids were found, so no
                            // request is sent in that case.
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
                ArrayList<String> MassActionData = getSelectedRecordIds();
                // With no selection a warning is shown and the mode stays open so the user can
                // still pick records.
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
            // Mass actions and tag items return false; only select all and deselect all report the
            // click as handled.
            return false;
        }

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
            // The overwrite checkbox applies only to adding tags, so it is hidden for removal.
            if (flag) {
                checkbox_overwrite_tag.setVisibility(View.VISIBLE);
            } else {
                checkbox_overwrite_tag.setVisibility(View.GONE);
            }
            tagBuilder.setView(tag_view).setCancelable(false);

            tagNameList = new ArrayList<>();
            // The callback swaps in a new list, so the save handler must read tagNameList when
            // clicked rather than keep the empty list created above.
            Utils.CreateAddTagForMassTag(tag_linear, "Tag", getActivity(), tagNameList, moduleName, list -> tagNameList = list);

            final AlertDialog mtagdialog = tagBuilder.create();
            mtagdialog.show();

            // When the close icon click from dialog
            txt_close.setOnClickListener(v -> mtagdialog.dismiss());

            // When Save Button from tag dialog click
            btn_save_tag.setOnClickListener(v -> {
                // Save needs at least one tag whose first map has entries; otherwise the dialog
                // stays open and an info message is shown.
                if (tagNameList.size() > 0 && !tagNameList.get(0).isEmpty()) {
                    mtagdialog.dismiss();
                    String addOnly = "";
                    String removeOnly = "";
                    // Adding sends add_only "1" when the overwrite box is ticked and "0" when not,
                    // with remove_only ""; removing sends add_only "" and remove_only "1".
                    // Example: remove two tags from three records gives selected_ids of three ids,
                    // tag_name of two names, remove_only "1".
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
                        // The mode is finished only when records were selected; with none, the
                        // dialog is dismissed but the mode stays open.
                        mode.finish();
                    }
                } else {
                    ToastMsgCustom.ShowInfoMsg(getActivity(),"Please select atleast one tag");
                }
            });
        }

        private ArrayList<String> getSelectedRecordIds() {
            List<Integer> selectedPositionsList = moduleListAdapter.getSelectedItems();
            ArrayList<String> mainSelectedRecordList = new ArrayList<>();
            if (selectedPositionsList != null && selectedPositionsList.size() > 0) {
                // A non-empty selection with no active mode starts one here, so the contextual
                // menu stays available while ids are collected.
                if (actionMode == null && getActivity() != null) {
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }

                String MULTIPLE_SELECTED_RECORd_ID = null;
                for (int i = 0; i < selectedPositionsList.size(); i++) {
                    // Adapter positions index straight into linkedHashMapsData, so both lists must
                    // hold the same rows in the same order, and every row map needs an "id" entry.
                    MULTIPLE_SELECTED_RECORd_ID = linkedHashMapsData.get(selectedPositionsList.get(i)).get("id").toString();
                    mainSelectedRecordList.add(MULTIPLE_SELECTED_RECORd_ID);

                }
            }
            return mainSelectedRecordList;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores the toolbar, clears selections and resets row animation, then nulls
            // actionMode so later checks know no mode is active.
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
        ArrayList<String> MassActionList =  new ArrayList<>();
        // The request is sent at high priority to the site URL stored in preferences.
        massActionAPI.get_mass_action(myPreference.getData("SITE_URL"), moduleName, params, Request.Priority.HIGH, new MassActionAPI.VolleyResponseListener(){

            @Override
            public void onError(String message) {
                // Any open progress dialog is dismissed before the error is shown.
                AlertDialogCustom.dismissDialog(getActivity());
                Utils.ErrorHandling(getActivity(), message);
            }


            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only an Integer 200 matches; a status sent as the string "200" or as
                        // another number type falls through to the generic error branch.
                        if (jsonObject.get("status").equals(200)) {
                            // A 200 reply can still carry an error_message, which is shown as a
                            // warning in place of the success snackbar.
                            if (jsonObject.has("error_message")) {
                                Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning), jsonObject.optString("error_message"), "MESSAGE_ERROR_TYPE");
                            } else {
                                // A blank or absent message shows nothing, so a plain success
                                // gives no visible feedback.
                                if (!jsonObject.optString("message").trim().isEmpty()){
                                    Snackbar.make(relMain, jsonObject.optString("message"), Snackbar.LENGTH_LONG).show();
                                }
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
                    // A null or empty reply is reported as an empty-response error.
                    AlertDialogCustom.dismissDialog(getActivity());
                    Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
        return MassActionList;
    }


    @SuppressLint("RestrictedApi")
    final void ShowHideToolbar(boolean flag) {
        // The cast assumes the host activity is an AppCompatActivity; with no activity or no
        // support action bar nothing happens.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (flag) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        }
    }
    @SuppressLint("LongLogTag")
    final void AdvanceSearchInfo(int searchVisibility) {
        advance_search_hint.setVisibility(searchVisibility);
    }

    @SuppressLint({"RestrictedApi", "NotifyDataSetChanged"})
    public void ClearADSearchAndApplyFilter(String TrueFilterName, int SelecedSearchId) {
        // Any advanced search is cleared and its saved value for this module emptied before a new
        // filter applies, so both are never active together.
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
                    // The adapter is emptied before refetching so old rows are not mixed with the
                    // new result set.
                    moduleListAdapter.clear();
                }
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id,"");
                // The chosen filter is remembered per module under a key built from the module
                // name.
                myPreference.saveData("MAIN_FILTER" + moduleName, "All Records");
                break;
            case "My Records":
                Favorites = false;
                // My Records scopes the list to the current user's id; the other fixed filters
                // clear record_UID.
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
                // SelecedSearchId is an index into SaveSearchList and must be in range; the saved
                // search's own id comes from that entry.
                Selected_save_search_id = SaveSearchList.get(SelecedSearchId).get("id");
                // Stored as "name/id", for example "Hot leads/42", so the chosen saved search can
                // be restored for this module.
                myPreference.saveData("MAIN_FILTER" + moduleName, ss_name + "/" + Selected_save_search_id);
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id,"");
                // Sorting and the filter bar are hidden while a saved search is applied.
                tv_sort_by.setVisibility(View.GONE);
                vs_sort_order.setVisibility(View.GONE);
                linear_filter.setVisibility(View.GONE);
                Map<String, String> Properties = new HashMap<String, String>();
                Properties.put("Module Name", moduleName);
                Properties.put("Saved Search Name", ss_name);
                Properties.put("Saved Search ID", Selected_save_search_id);
                // Reports the chosen saved search with the module name, its name and its id.
                Intercom.client().logEvent("Lat-Saved-Search", Properties);
                AdvanceSearchInfo(View.GONE);
                break;
        }
    }


}
