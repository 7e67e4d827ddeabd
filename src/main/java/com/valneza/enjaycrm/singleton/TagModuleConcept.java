/*
 * Shows a tag picker dialog over the tags stored in the local email_tag table, lets the user
 * search, tick one or many tags or create a new one, and hands the result back through
 * TagListReturnFomPop. TagSelectedListPOP builds the dialog and keeps the activity, list view,
 * dialog and select-all box in static fields; CallSelectTagDialog, the adapter and every click
 * handler read those fields, so TagSelectedListPOP must run first and a later call replaces the
 * earlier popup's state. TagList_Model turns tag maps into row models, TagListForSelectAdapter
 * shows and filters them, and Done maps ticked names back to ids. Depending on the host activity
 * and record, the tags are returned directly or first saved through Set_tagData_API, while
 * CreateTagPOP creates new tags through SetEntry.
 */
package com.valneza.enjaycrm.singleton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.create.CampaignCreateActivity;
import com.valneza.enjaycrm.activity.others.CheckOutActivity;
import com.valneza.enjaycrm.activity.others.CreateRuleActivity;
import com.valneza.enjaycrm.advanceSearch.AdvanceSearchActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.scopeStorage.Logger;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagModuleConcept {

    /**
     * Weak references let the activity and the dialog's views be collected once the popup is gone,
     * instead of being pinned by these statics.
     */
    public static WeakReference<Activity> activity;
    /**
     * Shared Volley queue, created lazily by Set_tagData_API on the application context so it is
     * not tied to one activity.
     */
    public static RequestQueue requestQueue;
    public static WeakReference<TextView> txtEmpty;
    /**
     * Every tag read from the local table. Done and single-choice taps look names up here to
     * recover ids, and a newly created tag is inserted at its front.
     */
    public static ArrayList<HashMap<String, String>> emailTagList;
    /**
     * Held weakly; the ListView's own reference to its adapter keeps the adapter alive while the
     * list exists.
     */
    private static WeakReference<TagListForSelectAdapter> tagListForSelectAdapter;
    private static DBEmailList dbEmailList;
    private static TagListReturnFomPop tagListReturnFomPop;
    private static MySharedPreference myPreference;
    public static WeakReference<ListView> list;
    /**
     * The single picker dialog; the adapter also closes it on a single-choice tap.
     */
    private static AlertDialog alertDialog_select;
    private static ArrayList<String> selectedItems;
    /**
     * Read by the adapter's row clicks so that unticking any row also unticks select-all.
     */
    private static CheckBox select_all_checkbox;

    /**
     * Builds and shows the picker. With SelectionType "single-choice" one tap returns a tag;
     * otherwise rows are ticked and Done returns them. tagList holds the already applied tags:
     * they are pre-ticked, or are the only rows when DisplayOnlySelectedTags is set, which also
     * hides sync, Done and select-all. ParentModule and record_id decide whether Done saves to the
     * server first, showCreateTags shows the create link, and mPassUserRole makes Done return the
     * selection without any server call.
     */
    public static void TagSelectedListPOP(Activity act, final String SelectionType, String selectType, final String ParentModule, final String record_id, final ArrayList<HashMap<String, String>> tagList, final TagListReturnFomPop l, boolean showCreateTags, final boolean DisplayOnlySelectedTags, boolean mPassUserRole) {

        // These statics are overwritten on every call; the adapter, CallSelectTagDialog and the
        // handlers below read them rather than locals.
        activity = new WeakReference<>(act);
        tagListReturnFomPop = l;
        myPreference = MySharedPreference.getInstance(act);
        selectedItems = new ArrayList<>();
        dbEmailList = DBEmailList.getInstance(act);

        // With no rows the list is left empty rather than null, so the adapter and the empty-view
        // check below still work.
        if (dbEmailList.numberOfRows("email_tag") > 0) {
            emailTagList = dbEmailList.getEmailTag("");
        } else {
            emailTagList = new ArrayList<>();
        }

        LayoutInflater inflater = LayoutInflater.from(act);
        @SuppressLint("InflateParams") View view_select = inflater.inflate(R.layout.tag_selecte_list_layout, null);

        EditText inputSearch = (EditText) view_select.findViewById(R.id.inputSearch);
        ImageView sync_tag = (ImageView) view_select.findViewById(R.id.sync_tag);
        txtEmpty = new WeakReference<>((TextView) view_select.findViewById(R.id.txtEmpty));
        list = new WeakReference<>((ListView) view_select.findViewById(R.id.list));
        TextView create_new_tag = (TextView) view_select.findViewById(R.id.txt_create_new);
        select_all_checkbox = (CheckBox) view_select.findViewById(com.abdeveloper.library.R.id.select_all_checkbox);
        Button btnDone = (Button) view_select.findViewById(R.id.btnDone);
        Button btnCancel = view_select.findViewById(R.id.btncancel);

        // Button text colour comes from the colour resource id saved in preferences under
        // THEME_COLOR_PRIMARY.
        btnDone.setTextColor(act.getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btnCancel.setTextColor(act.getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(act.getResources().getString(R.string.select_arg, selectType));

        // Display-only mode just lists the applied tags and titles the dialog with their count,
        // for example "Applied Tag(3)" for three tags.
        if (DisplayOnlySelectedTags) {
            list.get().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            sync_tag.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            alertDialogBuilder.setTitle("Applied Tag(" + tagList.size() + ")");
            select_all_checkbox.setVisibility(View.GONE);
        } else {
            // CampaignCreateActivity always gets single choice whatever SelectionType says; any
            // other host not asking for single choice gets multi-select with a select-all box.
            if (act instanceof CampaignCreateActivity || SelectionType.equals("single-choice")) {
                list.get().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                select_all_checkbox.setVisibility(View.GONE);
            } else {
                list.get().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                select_all_checkbox.setVisibility(View.VISIBLE);
            }
        }

        alertDialogBuilder.setView(view_select);
        alertDialog_select = alertDialogBuilder.create();
        // A tap beside the dialog does not close it, so a partial selection is not lost by
        // accident.
        alertDialog_select.setCanceledOnTouchOutside(false);

        inputSearch.setHint(act.getResources().getString(R.string.search_With_arg, selectType));
        create_new_tag.setText(act.getResources().getString(R.string.create_new_tag, selectType));

        // Must come after alertDialog_select is created, because CallSelectTagDialog shows that
        // dialog.
        CallSelectTagDialog(SelectionType, tagList, DisplayOnlySelectedTags);
        // The empty view is attached only when no tags exist at all; with tags present it stays
        // hidden even if a search later matches nothing.
        if (emailTagList.size() == 0) {
            txtEmpty.get().setVisibility(View.VISIBLE);
            list.get().setEmptyView(txtEmpty.get());
        } else {
            txtEmpty.get().setVisibility(View.GONE);
        }

        btnDone.setOnClickListener(arg0 -> {
            // Selection is read from the adapter's full list, so selected tags hidden by the
            // search text are still counted.
            selectedItems = ((TagListForSelectAdapter) list.get().getAdapter()).getSelectActorList();
            if (selectedItems.size() > 0) {
                AlertDialogCustom.showProgressDialog(act, act.getString(R.string.please_wait));
                // Each ticked name is matched to the first entry in emailTagList with that name to
                // recover its id; a name with no match is dropped. For example, with emailTagList
                // [{Hot,1},{Cold,3},{VIP,2}] and Hot and VIP ticked, data becomes [{name Hot, id
                // 1}, {name VIP, id 2}].
                ArrayList<HashMap<String, String>> data = new ArrayList<>();
                for (int k = 0; k < selectedItems.size(); k++) {
                    HashMap<String, String> emailList = new HashMap<>();
                    for (int i = 0; i < emailTagList.size(); i++) {
                        Map<String, String> obj;
                        obj = emailTagList.get(i);
                        if ((obj.get("name")).equals(selectedItems.get(k))) {
                            emailList.put("name", (obj.get("name")));
                            emailList.put("id", (obj.get("id")));
                            data.add(emailList);
                            break;
                        }
                    }
                }

                // These hosts, and callers passing mPassUserRole, only collect a choice, so the
                // tags go straight back with no server call.
                if (act instanceof AdvanceSearchActivity || act instanceof CheckOutActivity || act instanceof CampaignCreateActivity || mPassUserRole) {
                    AlertDialogCustom.dismissDialog(act);
                    alertDialog_select.dismiss();
                    l.ReturnSelectedTag(data);
                } else {
                    if (data.size() > 0) {
                        // Without both a module and a record id there is nothing to attach tags
                        // to, so the local list is returned; with both, the tags are saved first
                        // and the caller receives the server's tag_details list instead.
                        if (ParentModule.equals("") || record_id.equals("")) {
                            AlertDialogCustom.dismissDialog(act);
                            alertDialog_select.dismiss();
                            l.ReturnSelectedTag(data);
                        } else {
                            Set_tagData_API(act, ParentModule, record_id, data, new SetTagDataResponseError() {
                                @Override
                                public void SetTagDataResponse(ArrayList<HashMap<String, String>> tagList) {
                                    AlertDialogCustom.dismissDialog(act);
                                    alertDialog_select.dismiss();
                                    l.ReturnSelectedTag(tagList);
                                }

                                @Override
                                public void SetTagDataError(String errorMsg) {
                                    // On failure the picker stays open so the user can try again
                                    // or cancel.
                                    AlertDialogCustom.dismissDialog(act);
                                    Utils.showAlertDialog(act, "", errorMsg, "MESSAGE_ERROR_TYPE");
                                }
                            });
                        }
                    } else {
                        // Reached when no ticked name was found in emailTagList; the empty list is
                        // still returned and the picker closed.
                        AlertDialogCustom.dismissDialog(act);
                        alertDialog_select.dismiss();
                        l.ReturnSelectedTag(data);
                    }
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(act, "please select at least one Tag ");
            }
        });

        btnCancel.setOnClickListener(arg0 -> alertDialog_select.dismiss());

        // Sync only starts a background refresh and does not touch this list; the list is reloaded
        // when CallSelectTagDialog runs while the dialog is showing.
        sync_tag.setOnClickListener(arg0 -> {
            if (Utility.isNetworkAvailable(act)) {
                ToastMsgCustom.ShowInfoMsg(act, act.getString(R.string.Notify_completed));
                Utils.SyncDataInBackgroundServices(act, "BACKGROUND_TAG_TERMS_SYNC", "show");
            } else {
                ToastMsgCustom.ShowInfoMsg(act, act.getString(R.string.no_internet_desc));
            }
        });

        if (!showCreateTags) {
            create_new_tag.setVisibility(View.GONE);
        }

        create_new_tag.setOnClickListener(arg0 -> CreateTagPOP(act, new CreateTagInterface() {
            @Override
            public void responseArray(ArrayList<HashMap<String, String>> responseArray) {
                // The created tag is written to the local table, except on checkout, where it is
                // only held in memory.
                if (responseArray.size() > 0) {
                    if (!(act instanceof CheckOutActivity)) {
                        dbEmailList.insertTagListFull(responseArray
                        );
                    }
                }

                // Only the first created entry is used; putting it at index 0 makes it the top row
                // once the list is rebuilt.
                HashMap<String, String> tx = responseArray
                        .get(0);
                emailTagList.add(0, tx);

                // For these hosts the list is just rebuilt with the new tag and the picker stays
                // open; the new tag is not pre-ticked, because ticks are still matched against the
                // original tagList.
                if (mPassUserRole || act instanceof CampaignCreateActivity) {
                    ArrayList<TagSelectedListModel> model = TagList_Model(emailTagList, tagList, act, DisplayOnlySelectedTags);
                    tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(act, model, l, SelectionType, DisplayOnlySelectedTags));
                    list.get().setAdapter(tagListForSelectAdapter.get());
                    tagListForSelectAdapter.get().notifyDataSetChanged();
                    AlertDialogCustom.dismissDialog(act);
                } else {
                    // The server call gets a single entry with only the new tag's name and
                    // description.
                    ArrayList<HashMap<String, String>> data = new ArrayList<>();
                    HashMap<String, String> emailList = new HashMap<>();
                    emailList.put("name", tx.get("name"));
                    emailList.put("description", tx.get("description"));
                    data.add(emailList);

                    // Checkout and rule hosts take the created tag straight back and close the
                    // picker.
                    if (act instanceof CheckOutActivity || act instanceof CreateRuleActivity) {
                        AlertDialogCustom.dismissDialog(act);
                        alertDialog_select.dismiss();
                        l.ReturnSelectedTag(responseArray);
                    } else {
                        // With a record, the new tag is attached on the server, the list is
                        // rebuilt and the picker closes with the server's tags; without one, the
                        // list is only rebuilt and the picker stays open.
                        if (record_id != null && !record_id.equals("")) {
                            Set_tagData_API(act, ParentModule, record_id, data, new SetTagDataResponseError() {
                                @Override
                                public void SetTagDataResponse(ArrayList<HashMap<String, String>> mTagList) {
                                    ArrayList<TagSelectedListModel> model = TagList_Model(emailTagList, tagList, act, DisplayOnlySelectedTags);
                                    tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(act, model, l, SelectionType, DisplayOnlySelectedTags));
                                    list.get().setAdapter(tagListForSelectAdapter.get());
                                    tagListForSelectAdapter.get().notifyDataSetChanged();
                                    AlertDialogCustom.dismissDialog(act);
                                    alertDialog_select.dismiss();
                                    l.ReturnSelectedTag(mTagList);
                                }

                                @Override
                                public void SetTagDataError(String errorMsg) {
                                    AlertDialogCustom.dismissDialog(act);
                                    Utils.showAlertDialog(act, "", errorMsg, "MESSAGE_ERROR_TYPE");
                                }
                            });
                        } else {
                            ArrayList<TagSelectedListModel> model = TagList_Model(emailTagList, tagList, act, DisplayOnlySelectedTags);
                            tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(act, model, l, SelectionType, DisplayOnlySelectedTags));
                            list.get().setAdapter(tagListForSelectAdapter.get());
                            AlertDialogCustom.dismissDialog(act);
                        }
                    }
                }
            }

            @Override
            public void errorMessage(String errorMessage) {
                AlertDialogCustom.dismissDialog(act);
                Utils.showAlertDialog(act, "", errorMessage, "MESSAGE_ERROR_TYPE");
            }
        }));

        // The checkbox has already toggled when the click arrives, so its state is the one wanted.
        // Only rows visible under the current search change, and the view tag records the state as
        // "checked" or "unchecked".
        select_all_checkbox.setOnClickListener(view -> {
            Boolean isChecked = ((CheckBox) select_all_checkbox).isChecked();
            if (isChecked) {
                tagListForSelectAdapter.get().selectAll();
                select_all_checkbox.setChecked(true);
                select_all_checkbox.setTag("checked");
            }
            if (!isChecked) {
                tagListForSelectAdapter.get().unselectAll();
                select_all_checkbox.setChecked(false);
                select_all_checkbox.setTag("unchecked");
            }
        });

        // The keyboard's search key filters and hides the keyboard; the watcher below also filters
        // on every keystroke, so both paths apply the same query.
        inputSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tagListForSelectAdapter.get().getFilter().filter(inputSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tagListForSelectAdapter.get().getFilter().filter(inputSearch.getText().toString());
            }
        });
    }

    /**
     * Sets an adapter built from the current emailTagList, then shows the dialog unless the
     * activity is finishing. If the dialog is already showing, the tags are re-read from the local
     * table, the adapter is rebuilt, the empty view is updated and a success toast appears. Relies
     * on the statics set by TagSelectedListPOP.
     */
    public static void CallSelectTagDialog(String SelectionType, ArrayList<HashMap<String, String>> tagList, boolean DisplayOnlySelectedTags) {

        ArrayList<TagSelectedListModel> model = TagList_Model(emailTagList, tagList, activity.get(), DisplayOnlySelectedTags);
        tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(activity.get(), model, tagListReturnFomPop, SelectionType, DisplayOnlySelectedTags));
        list.get().setAdapter(tagListForSelectAdapter.get());

        if (!activity.get().isFinishing()) {
            if (!alertDialog_select.isShowing()) {
                alertDialog_select.show();
            } else {
                if (dbEmailList.numberOfRows("email_tag") > 0) {
                    emailTagList = dbEmailList.getEmailTag("");
                } else {
                    emailTagList = new ArrayList<>();
                }

                ArrayList<TagSelectedListModel> model2 = TagList_Model(emailTagList, tagList, activity.get(), DisplayOnlySelectedTags);
                // Replacing the static adapter reference keeps the search and select-all handlers,
                // which read it on each event, pointed at the new list.
                tagListForSelectAdapter = new WeakReference<>(new TagListForSelectAdapter(activity.get(), model2, tagListReturnFomPop, SelectionType, DisplayOnlySelectedTags));
                list.get().setAdapter(tagListForSelectAdapter.get());

                if (emailTagList.size() == 0) {
                    txtEmpty.get().setVisibility(View.VISIBLE);
                    list.get().setEmptyView(txtEmpty.get());
                } else {
                    txtEmpty.get().setVisibility(View.GONE);
                }
                ToastMsgCustom.ShowSuccessMsg(activity.get(), "Tag updated successfully");
            }
        }
    }

    /**
     * Returns the entries of listdata whose name matches no name in tagList1, ignoring case,
     * keeping only name and id. For example, tagList1 [{name hot}] and listdata [{Hot,1},{VIP,2}]
     * give [{VIP,2}]. The flag is set when a match is found. Names pass through String.valueOf, so
     * two missing names both read "null" and count as a match.
     */
    private static ArrayList<HashMap<String, String>> CheckDuplicateTagOrNot(ArrayList<HashMap<String, String>> tagList1, ArrayList<HashMap<String, String>> listdata) {
        int datasize1 = tagList1.size();
        int datasize2 = listdata.size();
        ArrayList<HashMap<String, String>> lsttList = new ArrayList<>();
        for (int i = 0; i < datasize2; i++) {
            boolean notDuplicate = false;

            Map<String, String> newData = listdata.get(i);
            HashMap<String, String> parentListTag = new HashMap<>();
            for (int j = 0; j < datasize1; j++) {
                parentListTag = new HashMap<>();
                Map<String, String> oldData = tagList1.get(j);
                String oldTagName = String.valueOf(newData.get("name"));
                String newTagName = String.valueOf(oldData.get("name"));
                if (oldTagName.equalsIgnoreCase(newTagName)) {
                    notDuplicate = true;
                    break;
                }
            }
            if (!notDuplicate) {
                parentListTag.put("name", newData.get("name"));
                parentListTag.put("id", newData.get("id"));
                lsttList.add(parentListTag);
            }
        }
        return lsttList;
    }

    /**
     * Builds one row model per tag map, with missing keys read as "" and a missing count as "0". A
     * row is ticked when its name equals, case-sensitively, a name in selectedTagList. For rule
     * and advanced-search hosts it is also ticked when the ids match, for example id "7" in both
     * lists.
     */
    public static ArrayList<TagSelectedListModel> TagList_Model(ArrayList<HashMap<String, String>> allTagList, ArrayList<HashMap<String, String>> selectedTagList, Activity activity, boolean DisplayOnlySelectedTags) {

        ArrayList<TagSelectedListModel> arrayList = new ArrayList<>();
        // This local shadows the static field of the same name; the static list is not changed
        // here.
        ArrayList<HashMap<String, String>> emailTagList = allTagList;
        // In display-only mode the rows come from the applied tags themselves, and the name check
        // below is skipped.
        if (DisplayOnlySelectedTags)
            emailTagList = selectedTagList;

        for (int i = 0; i < emailTagList.size(); i++) {
            HashMap<String, String> obj = emailTagList.get(i);
            // Creating a Tag Model and Setting the Object
            TagModuleConcept.TagSelectedListModel model = new TagModuleConcept.TagSelectedListModel();
            model.setName(obj.containsKey("name") ? obj.get("name") : "");
            model.setCount(obj.containsKey("count") ? obj.get("count") : "0");
            model.setId(obj.containsKey("id") ? obj.get("id") : "");
            model.setDescription(obj.containsKey("description") ? obj.get("description") : "");
            model.setSelected(false);

            // Marking the tag as selected when its name is in the selected list
            if (!DisplayOnlySelectedTags) {
                for (int j = 0; j < selectedTagList.size(); j++) {
                    if (selectedTagList != null && selectedTagList.size() > 0) {
                        if (selectedTagList.get(j).containsKey("name") && selectedTagList.get(j).get("name").equals(obj.get("name"))) {
                            model.setSelected(true);
                            break;
                        }
                    }
                }
            }

            if (activity instanceof CreateRuleActivity || activity instanceof AdvanceSearchActivity) {
                for (int j = 0; j < selectedTagList.size(); j++) {
                    HashMap<String, String> jTagList = selectedTagList.get(j);
                    String emailTagId = jTagList.containsKey("id") ? jTagList.get("id") : "";
                    if (emailTagId != null && emailTagId.equals(obj.containsKey("id") ? obj.get("id") : "")) {
                        model.setSelected(true);
                        break;
                    }
                }
            }
            arrayList.add(model);
        }
        return arrayList;
    }

    /**
     * Shows a dialog for a tag name and description and reports the new tag as a one-entry list
     * through createTagInterface. On checkout the entry is built locally with no request;
     * otherwise the tag is created on the server with SetEntry, and the returned entry_list fields
     * are passed on. It reads myPreference, which TagSelectedListPOP or Set_tagData_API must
     * already have set.
     */
    public static void CreateTagPOP(Activity activity, CreateTagInterface createTagInterface) {

        LayoutInflater li = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View view_create = li.inflate(R.layout.tag_view_create_pop, null);

        EditText et_name = view_create.findViewById(R.id.et_name);
        EditText et_desc = view_create.findViewById(R.id.et_desc);
        TextView countWords = view_create.findViewById(R.id.countWords);
        Button btnSave = view_create.findViewById(R.id.btnSave);
        Button btnCancel = view_create.findViewById(R.id.btncancel);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Create Tag");
        alertDialogBuilder.setView(view_create);

        AlertDialog alertDialog_CL = alertDialogBuilder.create();
        if (!alertDialog_CL.isShowing()) {
            alertDialog_CL.show();
        }

        et_name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays the current length against 20, for example "7/20" after seven
                // characters; this listener does not block longer input.
                countWords.setText(s.length() + "/20");
            }
        });

        btnCancel.setOnClickListener(arg0 -> alertDialog_CL.dismiss());

        btnSave.setOnClickListener(arg0 -> {
            String name = et_name.getText().toString();
            // An empty name is refused with a warning; text made only of spaces passes this check.
            if (!name.isEmpty()) {
                if (activity instanceof CheckOutActivity) {
                    ArrayList<HashMap<String, String>> charDataStringResponse = new ArrayList<>();
                    HashMap<String, String> objdata = new HashMap<>();
                    objdata.put("name", name);
                    objdata.put("description", et_desc.getText().toString());
                    charDataStringResponse.add(objdata);
                    alertDialog_CL.dismiss();
                    createTagInterface.responseArray(charDataStringResponse);
                } else {
                    // The progress dialog opened here is closed by the caller's callbacks, not by
                    // this method.
                    AlertDialogCustom.showProgressDialog(activity, activity.getString(R.string.please_wait));
                    String url = myPreference.getData("LOGIN_URL");
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("name", name);
                    values.put("description", et_desc.getText().toString());
                    values.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));

                    // Creates a Tag record with the entered name and description, assigned to the
                    // logged-in user id saved in preferences.
                    SetEntry.getInstance(activity).set_entry(url, "setentry-create",
                            "", "", "Tag",
                            values, new ArrayList<>(), false,
                            new SetEntry.VolleyResponseListener() {
                                @Override
                                public void onError(String message) {
                                    // On error only the create dialog is closed; the picker behind
                                    // it stays open.
                                    createTagInterface.errorMessage(message);
                                    alertDialog_CL.dismiss();
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response != null && !response.isEmpty()) {
                                        JSONObject obj;
                                        try {
                                            obj = new JSONObject(response);
                                            alertDialog_CL.dismiss();
                                            // status must be the JSON number 200. A 200 that still
                                            // carries error_message counts as failure, and on
                                            // success every entry_list field is copied as a string
                                            // into one map.
                                            if (obj.get("status").equals(200)) {
                                                if (obj.has("error_message")) {
                                                    createTagInterface.errorMessage(obj.getString("error_message"));
                                                } else {
                                                    ArrayList<HashMap<String, String>> charDataStringResponse = new ArrayList<>();
                                                    HashMap<String, String> objdata = new HashMap<>();
                                                    JSONObject jArray = obj.getJSONObject("entry_list");
                                                    Iterator<String> iter = jArray.keys();
                                                    while (iter.hasNext()) {
                                                        String key = iter.next();
                                                        objdata.put(key, jArray.getString(key));
                                                    }
                                                    charDataStringResponse.add(objdata);
                                                    createTagInterface.responseArray(charDataStringResponse);
                                                }
                                            } else {
                                                createTagInterface.errorMessage(obj.getString("error_message"));
                                            }
                                        } catch (JSONException e) {
                                            // Unparseable JSON or a missing key is turned into the
                                            // server-error message instead of being thrown.
                                            e.printStackTrace();
                                            String errorMSg = activity.getResources().getString(R.string.error_500);
                                            createTagInterface.errorMessage(errorMSg);
                                        }
                                    } else {
                                        String errorMSg = activity.getResources().getString(R.string.generic_error);
                                        createTagInterface.errorMessage(errorMSg);
                                        Utils.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                    }
                                }
                            });
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(activity, "Tag Name Required...!");
            }
        });
    }

    /**
     * POSTs the tags in name_value_list for one record of modulename to the set-tagdata endpoint
     * with the saved bearer token. It reports through errorResponse: the server's tag_details list
     * on success, or a message for a network error, an empty body, bad JSON, a non-200 status, or
     * a 200 with error_message. It also sets myPreference, so callers need not have opened the
     * picker first.
     */
    public static void Set_tagData_API(Activity activity, String modulename, String record_id, ArrayList<HashMap<String, String>> name_value_list, final SetTagDataResponseError errorResponse) {
        myPreference = MySharedPreference.getInstance(activity);
        String url = myPreference.getData("LOGIN_URL") + "/api/v1/set-tagdata";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {

            // Every response is logged and Background.deleteCache runs before the body is checked.
            Logger.addRecordToLog(activity, Calendar.getInstance().getTime() + " set-tagdata API log Response_OnError : " + response + "\r\n");

            Log.e("set-tagdata ", " Response: " + response);
            Background.deleteCache(activity);
            JSONObject obj;
            JSONArray jArray;
            if (response != null && !response.isEmpty()) {
                try {
                    obj = new JSONObject(response);
                    if (obj.get("status").equals(200)) {
                        if (obj.has("error_message")) {
                            errorResponse.SetTagDataError(obj.getString("error_message"));
                        } else {
                            JSONObject jObj;
                            ArrayList<HashMap<String, String>> charDataStringResponse = new ArrayList<>();
                            jArray = obj.getJSONArray("tag_details");
                            int length = jArray.length();
                            // Each tag_details object becomes one map with every field read as a
                            // string, so {"id":3,"name":"Hot"} becomes id "3" and name "Hot".
                            for (int i = 0; i < length; i++) {
                                HashMap<String, String> objdata = new HashMap<>();
                                jObj = jArray.getJSONObject(i);
                                Iterator<String> iter = jObj.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    objdata.put(key, jObj.getString(key));
                                }
                                charDataStringResponse.add(objdata);
                            }
                            errorResponse.SetTagDataResponse(charDataStringResponse);
                        }
                    } else {
                        errorResponse.SetTagDataError(obj.getString("error_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorResponse.SetTagDataError(activity.getResources().getString(R.string.generic_error));
                }
            } else {
                // For an empty body an error alert is shown here as well as the callback being
                // called.
                String errorMSg = activity.getResources().getString(R.string.generic_error);
                errorResponse.SetTagDataError(errorMSg);
                Utils.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
            }
        }, error -> {
            Logger.addRecordToLog(activity, Calendar.getInstance().getTime() + " set-tagdata API log Response_OnError : " + error + "\r\n");
            errorResponse.SetTagDataError(VolleyErrorHelper.getMessage(error, activity));
        }) {
            @Override
            public byte[] getBody() {
                // LinkedHashMap keeps key order, giving a body such as
                // {"rest_data":{"module_name":<module>,"record_id":<id>,"name_value_list":[{"name":"Hot","id":"1"}]}},
                // with the nested map and list written as a JSON object and array.
                @SuppressLint("UseSparseArrays") Map<String, Object> params = new LinkedHashMap<>();
                params.put("rest_data", setParam(modulename, record_id, name_value_list));
                Log.e("set-tagdata", " request-->" + new JSONObject(params).toString());
                Logger.addRecordToLog(activity, Calendar.getInstance().getTime() + " set-tagdata API log Request : " + new JSONObject(params).toString() + "\r\n");
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> rethashMap = new HashMap<>();
                rethashMap.put("Content-Type", "application/json");
                rethashMap.put("Accept", "application/json");
                // The token is read from preferences each time the headers are built.
                rethashMap.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                gson.toJson(rethashMap);
                return rethashMap;
            }

            Map<String, Object> setParam(String modulename, String record_id, ArrayList<HashMap<String, String>> name_value_list) {
                Map<String, Object> params2 = new LinkedHashMap<>();
                params2.put("module_name", modulename);
                params2.put("record_id", record_id);
                params2.put("name_value_list", name_value_list);
                return params2;
            }
        };
        // One queue is created on first use and reused. The activity tag lets this queue's
        // requests for that activity be cancelled together.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        // 90 s timeout with one retry; with backoff multiplier 1 the timeout grows by 90 000 × 1,
        // so the retry waits up to 180 s, and a slow server can receive the same POST twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
        requestQueue.add(stringRequest);
        stringRequest.setTag(activity);
    }

    /**
     * Returns the index of the first map that holds key as any value, not only under name, or -1
     * if none does. For [{name Hot, id 1},{name VIP, id 2}], "2" gives 1 and "Cold" gives -1.
     */
    public static int indexForTagName(String key, ArrayList<HashMap<String, String>> arrOfObjects) {
        for (int i = 0; i < arrOfObjects.size(); i++) {
            if (arrOfObjects.get(i).containsValue(key))
                return i;
        }
        return -1;
    }

    /**
     * Receives the final tags: entries built in this class carry name and id, while server and
     * create results carry whatever fields were returned.
     */
    public interface TagListReturnFomPop {
        void ReturnSelectedTag(ArrayList<HashMap<String, String>> data);
    }

    /**
     * Callback pair for Set_tagData_API; each request ends in exactly one of the two calls.
     */
    public interface SetTagDataResponseError {
        void SetTagDataResponse(ArrayList<HashMap<String, String>> tagList);

        void SetTagDataError(String errorMsg);
    }

    /**
     * Callback pair for CreateTagPOP: responseArray gets a one-entry list with the new tag, and
     * errorMessage gets any failure text.
     */
    public interface CreateTagInterface {
        void responseArray(ArrayList<HashMap<String, String>> charDataArrResponse);

        void errorMessage(String errorMsg);
    }

    /**
     * Row model for one tag. The name is what selection and search match on, the description is
     * shown beneath it and is also searched, and selected holds the tick state across filtering
     * and row recycling.
     */
    public static class TagSelectedListModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String description;
        private boolean selected;

        public TagSelectedListModel() {
            super();
        }

        public String getName() {
            return name;
        }

        public void setName(String s) {
            name = s;
        }


        public void setCount(String s) {
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String s) {
            description = s;

        }

        public void setId(String s) {
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean b) {
            selected = b;
        }
    }

    /**
     * Lists tag rows with a coloured initials badge, name, description and checkbox.
     * emailTagListAll keeps the list given at construction, while emailTagListModel is whatever
     * the filter last published; both hold the same model objects, so ticking a row in a filtered
     * view also marks it in the full list.
     */
    private static class TagListForSelectAdapter extends BaseAdapter implements Filterable {

        final Activity activity;
        ArrayList<TagSelectedListModel> emailTagListModel;
        final ArrayList<TagSelectedListModel> emailTagListAll;
        final String selectionType;
        final boolean DisplayOnlySelectedTags;
        final LayoutInflater inflater;
        final TagListReturnFomPop tagListReturnFomPop;
        final Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<TagSelectedListModel> tempList = new ArrayList<>();
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = emailTagListAll;
                    filterResults.count = emailTagListAll.size();
                } else {
                    int sizeOfTagList = emailTagListAll.size();
                    for (int j = 0; j < sizeOfTagList; j++) {
                        TagSelectedListModel item = emailTagListAll.get(j);
                        if (item.getName().toUpperCase().contains(constraint.toString().toUpperCase()) || item.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            tempList.add(item);
                        }
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the visible list and redraws; getCount, getItem and row clicks then
                // index into this filtered list, not the full one.
                emailTagListModel = (ArrayList<TagSelectedListModel>) results.values;
                notifyDataSetChanged();
            }
        };

        /**
         * Both list fields start as the same instance, so until the first filter run the visible
         * and full lists are identical.
         */
        public TagListForSelectAdapter(Activity a, ArrayList<TagSelectedListModel> list, TagListReturnFomPop mTagListReturnFomPop, String SelectionType, boolean DisplayOnlySelectedTags) {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            emailTagListModel = list;
            emailTagListAll = list;
            tagListReturnFomPop = mTagListReturnFomPop;
            selectionType = SelectionType;
            this.DisplayOnlySelectedTags = DisplayOnlySelectedTags;
        }

        public int getCount() {
            return emailTagListModel.size();
        }

        public Object getItem(int position) {
            return emailTagListModel.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TagListForSelectAdapter.ViewHolder holder;
            // Checkbox visibility depends only on the mode, so it is set once when the row view is
            // created; the tick itself changes per row and is set on every bind below.
            if (convertView == null) {
                holder = new TagListForSelectAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.tag_selecte_list_item, parent, false);

                holder.txt_header = (TextView) convertView.findViewById(R.id.txtheader);
                holder.tag_item_linear = (LinearLayout) convertView.findViewById(R.id.tag_item_linear);
                holder.txt_subheader = (TextView) convertView.findViewById(R.id.txtsubheader);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkTag);
                holder.tag_item_linear = (LinearLayout) convertView.findViewById(R.id.tag_item_linear);
                holder.tag_icon = (TextView) convertView.findViewById(R.id.tag_icon);

                // In display-only, campaign and single-choice modes the checkbox is hidden,
                // because a row tap returns the tag at once.
                if (DisplayOnlySelectedTags || activity instanceof CampaignCreateActivity || selectionType.equals("single-choice")) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(activity.getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));

                convertView.setTag(holder);
            } else {
                holder = (TagListForSelectAdapter.ViewHolder) convertView.getTag();
            }

            String name = emailTagListModel.get(position).getName();
            String twoLetterName = Utils.separateFullName(name);
            // A badge colour is drawn at random from the colour array on every bind, so a tag's
            // colour is not kept between scrolls or refreshes.
            int[] list = activity.getResources().getIntArray(R.array.mdcolor_300);
            Random rnd = new Random();
            int color = list[rnd.nextInt(list.length)];
            holder.tag_icon.setBackground(null);
            holder.tag_icon.setText(twoLetterName);
            holder.tag_icon.setTypeface(holder.tag_icon.getTypeface(), Typeface.BOLD);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            holder.tag_icon.setBackground(drawable);
            holder.txt_header.setText(name);
            holder.txt_subheader.setText(emailTagListModel.get(position).getDescription());
            holder.checkBox.setChecked(emailTagListModel.get(position).isSelected());
            // In single-choice or campaign mode, a tap looks the name up in the shared
            // emailTagList to recover its id, closes the progress and picker dialogs, and returns
            // that one tag, or an empty list if no name matches. Otherwise the tap toggles the
            // row, and unticking any row also unticks select-all.
            holder.tag_item_linear.setOnClickListener(view -> {
                if (activity instanceof CampaignCreateActivity || selectionType.equals("single-choice")) {
                    ArrayList<HashMap<String, String>> data = new ArrayList<>();
                    HashMap<String, String> emailList = new HashMap<>();
                    for (int i = 0; i < emailTagList.size(); i++) {
                        Map<String, String> obj;
                        obj = emailTagList.get(i);
                        if ((obj.get("name")).equals(name)) {
                            emailList.put("name", (obj.get("name")));
                            emailList.put("id", (obj.get("id")));
                            data.add(emailList);
                            break;
                        }
                    }
                    AlertDialogCustom.dismissDialog(activity);
                    alertDialog_select.dismiss();
                    if (tagListReturnFomPop != null) {
                        tagListReturnFomPop.ReturnSelectedTag(data);
                    }
                } else {
                    if (emailTagListModel.get(position).isSelected()) {
                        holder.checkBox.setChecked(false);
                        emailTagListModel.get(position).setSelected(false);
                        select_all_checkbox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                        emailTagListModel.get(position).setSelected(true);
                    }
                }
            });

            // Tapping the checkbox itself writes its new state into the model at this row's
            // position in the visible list; unticking while select-all is on clears select-all.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (select_all_checkbox.isChecked() && !holder.checkBox.isChecked()) {
                        select_all_checkbox.setChecked(false);
                    }
                    boolean isChecked = ((CheckBox) v).isChecked();
                    int getPosition = position;
                    emailTagListModel.get(getPosition).setSelected(isChecked);
                }
            });

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            return myFilter;
        }

        /**
         * Returns names, not ids, of selected rows in the full, unfiltered list. The
         * caller maps names back to ids.
         */
        public ArrayList<String> getSelectActorList() {
            ArrayList<String> selectListStr = new ArrayList<>();
            int SelectTagListCount = emailTagListAll.size();
            for (int i = 0; i < SelectTagListCount; i++) {
                if (emailTagListAll.get(i).isSelected()) {
                    selectListStr.add(emailTagListAll.get(i).getName());
                }
            }
            return selectListStr;
        }

        /**
         * Acts only on the visible rows, so with a search active only matching tags are ticked and
         * hidden ones keep their state.
         */
        public void selectAll() {
            for (int i = 0; i < emailTagListModel.size(); i++) {
                emailTagListModel.get(i).setSelected(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Same scope as selectAll: only the visible, filtered rows are cleared.
         */
        public void unselectAll() {
            for (int i = 0; i < emailTagListModel.size(); i++) {
                emailTagListModel.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        static class ViewHolder {
            public TextView txt_header;
            public TextView txt_subheader;
            public LinearLayout tag_item_linear;
            public TextView tag_icon;
            CheckBox checkBox;
        }
    }
}
