/*
 * Runs a tabbed form that converts the record named by the intent's module_name and record_id
 * extras into records of other modules. It shows one ViewPager page of ConvertLeadFragment per
 * enabled module in the locally stored convert layout. getConvertLayout builds the module list and
 * tabs, then fetches the record's field values through GetEntry. That response starts a POST for
 * per-module suggestions, and once it returns, ResetData closes the progress dialog and hands the
 * current page its suggestions. Fragments call back to register their field views, validation
 * flags and picked accounts. Saving gathers every module's values from the registered views and
 * posts them through SaveConvertLead, which opens ContactDetailActivity on success.
 */
package com.valneza.enjaycrm.activity.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.custom.VolleyErrorHelper;
import com.valneza.enjaycrm.fragment.ConvertLeadFragment;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SaveConvertLead;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertLeadActivity extends AppCompatActivity implements ConvertLeadFragment.GetSaveData, ConvertLeadFragment.AccountDataSet {
    private MySharedPreference myPreference;
    private LinearLayout ll_empty;

    private MaterialCardView tab_card;
    private TabLayout tab_layout;
    public ViewPager mViewPager;
    private MyPagerAdapter adapterViewPager;
    /**
     * Enabled modules from the convert layout, each a map with module_key, module_label, required
     * and enable, kept sorted by module_key; list index equals page and tab position.
     */
    private final ArrayList<HashMap<String, String>> arrayList_module_list = new ArrayList<>();
    /**
     * Per-module flag reported through CheckValidation, keyed by module key; a true value is what
     * stops the save and jumps to that module's page.
     */
    private final Map<String, Boolean> Validation_module_wise = new LinkedHashMap<>();

    /**
     * Per module key, the map built by SaveData_view holding "module", "module_required" and the
     * two view lists stored under module+"view" and module+"headerview".
     */
    private final LinkedHashMap<String, LinkedHashMap<String, Object>> linkedHashMap = new LinkedHashMap<>();

    private DBDynamicForm dbDynamicForm;

    private GetEntry getEntry;
    private SaveConvertLead saveConvertLead;
    private RequestQueue mRequestQueue;
    /**
     * Parsed suggestion rows from call_converted_lead_suggestions, each with a "module_name" and a
     * "module_data" list; replaced as a whole on each successful response.
     */
    private ArrayList<LinkedHashMap<String, Object>> arrayList_suggestion_data = new ArrayList<>();
    /**
     * Holds whichever fragment getItem built most recently, including the throwaway one
     * getPageTitle creates; save and suggestion calls go through it with the target module's views
     * passed in.
     */
    private ConvertLeadFragment convertLeadFragment;
    /**
     * Payload sent on save; the save handler replaces it with a new map before collecting, so
     * entries merged earlier through SaveData are not kept.
     */
    private Map<String, Object> name_value_list = new LinkedHashMap<>();
    /**
     * First set to the singular label for the title, then overwritten in onCreate by the intent's
     * module_name, which is what the GetEntry and save requests use.
     */
    String Lead_backend_key = "";
    String Lead_record_id = "";
    /**
     * Flattened field values of the source record, one map appended per successful getDetail
     * response and passed to every fragment getItem creates.
     */
    private ArrayList<HashMap<String, Object>> arrayListRecords = new ArrayList<>();
    /**
     * Gate for saving with more than one module: any page selection, or any touch on the pager or
     * tab strip, sets it, and nothing clears it.
     */
    private boolean IsAllModuleVisited = false;
    /** The tab whose file field last opened the attachment chooser. */
    public ConvertLeadFragment attachTo;

    /**
     * Also reached from the toolbar's navigation icon, set up in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The attachment chooser is started from this activity (AndroidDataStorage: PICK_FILE_REQUEST
     * file, CAMERA_PIC_REQUEST camera, DIGITAL_SIGNATURE signature); its result goes to the tab
     * that opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or arriving when no tab has set attachTo, are only
        // passed to the superclass.
        if (attachTo != null && (requestCode == Constant.PICK_FILE_REQUEST || requestCode == Constant.CAMERA_PIC_REQUEST || requestCode == Constant.DIGITAL_SIGNATURE))
            attachTo.attachChosenFiles(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides that overlay while this screen is shown; onResume hides it again and onStop shows
        // it.
        Utils.intercomObjectVisibility(false, this);
        myPreference = MySharedPreference.getInstance(this);
        // The stored theme has to be applied before setContentView so the inflated layout uses its
        // attributes.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_convert_lead);
        //Screen Shot Restriction Code Start
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        //Screen Shot Restriction Code End
        mViewPager = findViewById(R.id.viewpager);

        ll_empty = findViewById(R.id.ll_empty);

        tab_layout = findViewById(R.id.tab_layout1);
        tab_card = findViewById(R.id.tab_card);

        dbDynamicForm = DBDynamicForm.getInstance(this);

        getEntry = GetEntry.getInstance(this);
        saveConvertLead = SaveConvertLead.getInstance(this);

        Toolbar toolbar_detail = findViewById(R.id.toolbar_detail);
        // The title uses the singular module name looked up in the local form database, not the
        // intent's module_name that replaces this value a few lines below.
        Lead_backend_key = dbDynamicForm.getModuleName("Lead", "module_name", "module_singular");
        toolbar_detail.setTitle("Convert " + Lead_backend_key);
        toolbar_detail.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        IconicsDrawable iconicsDrawable = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15);
        toolbar_detail.setNavigationIcon(iconicsDrawable);
        toolbar_detail.setNavigationOnClickListener(view -> onBackPressed());

        Intent intent = getIntent();
        Lead_backend_key = intent.getStringExtra("module_name");
        Lead_record_id = intent.getStringExtra("record_id");

        // Must run before the adapter check below because it fills arrayList_module_list; it also
        // adds the tabs and starts the record request when any mapped fields exist.
        getConvertLayout();

        // The dialog stays up until ResetData or one of the request error branches dismisses it;
        // when there are no modules, the else branch closes it at once.
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait));
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());

        if (arrayList_module_list.size() > 0) {
            mViewPager.setAdapter(adapterViewPager);
            mViewPager.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            tab_card.setVisibility(View.VISIBLE);
        } else {
            AlertDialogCustom.dismissDialog(this);
            ll_empty.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            tab_card.setVisibility(View.GONE);
        }
        // Tab taps drive the pager here, and the TabLayoutOnPageChangeListener added further down
        // drives the tab strip from page swipes, so the two stay in step.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page change counts toward the save gate.
                IsAllModuleVisited = true;
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();
                // Until suggestions have loaded there is nothing to hand over, so page changes
                // before then only set the visit flag.
                if (arrayList_module_list == null || arrayList_suggestion_data == null || linkedHashMap == null || arrayList_suggestion_data.isEmpty() || arrayList_module_list.isEmpty())
                    return;
                // The current page index maps straight to the sorted module list, e.g. page 1 of
                // [Accounts, Contacts, Opportunities] gives "Contacts".
                String module_key = arrayList_module_list.get(mViewPager.getCurrentItem()).get("module_key");
                List<View> view = new ArrayList<>();
                for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
                    if (entry.getKey().equals(module_key)) {
                        LinkedHashMap<String, Object> hashMap = entry.getValue();
                        // The header views are stored under the module name plus "headerview",
                        // e.g. "Contactsheaderview"; if the module never registered, the empty
                        // list set above is passed.
                        view = (List<View>) hashMap.get(hashMap.get("module") + "headerview");
                        break;
                    }
                }

                ArrayList<LinkedHashMap<String, Object>> suggestData_moduleWise = new ArrayList<>();
                for (int p = 0, len = arrayList_suggestion_data.size(); p < len; p++) {
                    LinkedHashMap<String, Object> objectLinkedHashMap = arrayList_suggestion_data.get(p);
                    // Rows without a "module_name" compare against "" and never match, so a module
                    // with no suggestion row gets an empty list.
                    if (module_key.equals((objectLinkedHashMap.containsKey("module_name") ? String.valueOf(objectLinkedHashMap.get("module_name")) : ""))) {
                        suggestData_moduleWise = (ArrayList<LinkedHashMap<String, Object>>) objectLinkedHashMap.get("module_data");
                        break;
                    }
                }

                if (convertLeadFragment != null) {
                    // Unless both showcase preference flags are set, the pager is moved to the
                    // index of module_key, which is the page already current.
                    if (arrayList_module_list != null && !arrayList_module_list.isEmpty() && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE") && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW"))
                        mViewPager.setCurrentItem(get_module_name_for_show_validation(arrayList_module_list, module_key));
                    convertLeadFragment.Suggestion_data(module_key, suggestData_moduleWise, view);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));
        // Returning false leaves the touch to the pager and tabs themselves; the listener only
        // records that the user interacted.
        mViewPager.setOnTouchListener((v, event) -> {
            IsAllModuleVisited = true;
            return false;
        });
        tab_layout.setOnTouchListener((v, event) -> {
            IsAllModuleVisited = true;
            return false;
        });
        Button buttonSave = toolbar_detail.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(v -> {

            // With a single module there is no other page to visit, so the gate is opened
            // directly.
            if (arrayList_module_list != null && arrayList_module_list.size() == 1)
                IsAllModuleVisited = true;

            if (IsAllModuleVisited) {
                if (!arrayList_module_list.isEmpty()) {
                    AlertDialogCustom.showProgressDialog(ConvertLeadActivity.this, "Saving ...",false);
                    // A fresh map per tap, so a failed or blocked earlier attempt leaves nothing
                    // behind.
                    name_value_list = new LinkedHashMap<>();
                    // Modules are collected in list order, and any module that never called
                    // SaveData_view contributes nothing; because of putAll, a later module's key
                    // overwrites an earlier one with the same name.
                    for (int i = 0; i < arrayList_module_list.size(); i++) {
                        for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
                            if (entry.getKey().equals(arrayList_module_list.get(i).get("module_key"))) {
                                LinkedHashMap<String, Object> hashMap = entry.getValue();
                                String module = String.valueOf(hashMap.get("module"));
                                String module_required = String.valueOf(hashMap.get("module_required"));
                                List<View> view = (List<View>) hashMap.get(module + "view");
                                List<View> view1 = (List<View>) hashMap.get(module + "headerview");
                                if (convertLeadFragment != null) {
                                    name_value_list.putAll(convertLeadFragment.Get_Save_Data(module, view, view1, module_required));
                                }
                            }
                        }
                    }
                }
                if (name_value_list.size() > 0) {
                    HashMap<String, List<LinkedHashMap<String, String>>> moduleRelatedHashmaps = new HashMap<>();
                    List<String> list_Keys = new ArrayList<>();
                    for (Map.Entry<String, Object> entry1 : name_value_list.entrySet()) {
                        // E.g. "Contacts_related_modules" is stored under "Contacts", and its list
                        // of string maps is moved out of the flat payload.
                        if (entry1.getKey().endsWith("_related_modules")) {
                            moduleRelatedHashmaps.put(entry1.getKey().replace("_related_modules", ""), (List<LinkedHashMap<String, String>>) entry1.getValue());
                            list_Keys.add(entry1.getKey());
                        }
                    }
                    // The keys are removed after the scan rather than inside it, because removing
                    // from a LinkedHashMap while iterating its entry set throws
                    // ConcurrentModificationException.
                    if (list_Keys.size() > 0 && !list_Keys.isEmpty())
                        for (int loc_id = 0; loc_id < list_Keys.size(); loc_id++) {
                            name_value_list.remove(list_Keys.get(loc_id));
                        }

                    // The payload gets "module_related" only when at least one related-modules
                    // entry was found, and then as a one-element list wrapping the whole map.
                    ArrayList<HashMap<String, List<LinkedHashMap<String, String>>>> moduleRelatedKeys = new ArrayList<>();
                    if (!moduleRelatedHashmaps.isEmpty())
                        moduleRelatedKeys.add(moduleRelatedHashmaps);

                    if (moduleRelatedKeys.size() > 0 && !moduleRelatedKeys.isEmpty())
                        name_value_list.put("module_related", moduleRelatedKeys);

                    List<Boolean> validation = new ArrayList<>();
                    if (Validation_module_wise.size() > 0) {
                        // Sorting first makes the jump go to the first flagged module in key
                        // order; the labelled loop stops at that module.
                        sortByValue(arrayList_module_list);
                        // stop at the first module that still has missing required fields
                        modules:
                        for (int i = 0; i < arrayList_module_list.size(); i++) {
                            String module_name = arrayList_module_list.get(i).get("module_key");
                            for (Map.Entry<String, Boolean> entry2 : Validation_module_wise.entrySet()) {
                                if (entry2.getKey().equals(module_name)) {
                                    if (entry2.getValue()) {
                                        validation.add(true);
                                        mViewPager.setCurrentItem(get_module_name_for_show_validation(arrayList_module_list, module_name));
                                        break modules;
                                    } else {
                                        validation.add(false);
                                    }
                                }
                            }
                        }
                    }

                    // An empty validation list, when no fragment reported flags or none was
                    // flagged, also lets the save go ahead.
                    if (!validation.contains(true)) {
                        saveConvertLead.get_saveConvertLead(myPreference.getData("LOGIN_URL"), Lead_backend_key, Lead_record_id, name_value_list, new SaveConvertLead.VolleyResponseListener() {
                            @Override
                            public void onError(String message) {

                                AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                Utils.ErrorHandling(ConvertLeadActivity.this, message);
                            }

                            @Override
                            public void onResponse(String response) {
                                if (response != null && !response.isEmpty()) {
                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        // org.json returns an Integer for a whole-number status,
                                        // so only a numeric 200 passes; a status sent as the
                                        // string "200" takes the error branch.
                                        if (jsonResponse.get("status").equals(200)) {
                                            if (jsonResponse.has("error_message")) {
                                                AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                                Utils.showAlertDialog(ConvertLeadActivity.this, getResources().getString(R.string.warning), jsonResponse.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                            } else {
                                                // The returned id is taken as the new contact's id
                                                // and opened as a Contact record.
                                                String converted_Contact_id = jsonResponse.getString("id");
                                                AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                                ToastMsgCustom.ShowSuccessMsg(ConvertLeadActivity.this, R.string.lead_converted_success);
                                                Lead_record_id = converted_Contact_id;

                                                Intent intent = new Intent(ConvertLeadActivity.this, ContactDetailActivity.class);
                                                intent.putExtra("record_id", Lead_record_id);
                                                intent.putExtra("module_name", "Contact");
                                                // CLEAR_TOP removes activities above an existing
                                                // ContactDetailActivity in the task instead of
                                                // stacking another one.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                            Utils.showAlertDialog(ConvertLeadActivity.this, String.valueOf(jsonResponse.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                        Utils.showAlertDialog(ConvertLeadActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    }
                                } else {
                                    AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                    Utils.showAlertDialog(ConvertLeadActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                }
                            }
                        });
                    } else {
                        AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                        Utils.showAlertDialog(ConvertLeadActivity.this, getString(R.string.Required_Fields_alert), getString(R.string.missing_required_fields), "MESSAGE_WARNING_TYPE");
                    }
                } else {
                    // The dialog and alert need a live window, so nothing is shown once the
                    // activity is destroyed.
                    if (!isDestroyed()) {
                        AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                        Utils.showAlertDialog(this, "Alert", getString(R.string.err_common), "MESSAGE_WARNING_TYPE");
                    }
                }
            } else {
                AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                // Index 0 is skipped because that page is the one shown first; e.g. modules
                // [Accounts, Contacts, Opportunities] produce "Please once verify Contacts,
                // Opportunities ...".
                List<String> label = new ArrayList<>();
                for (int i9 = 1; i9 < arrayList_module_list.size(); i9++)
                    label.add(arrayList_module_list.get(i9).get("module_label"));
                Utils.showAlertDialog(this, "Conformation", "Please once verify " + TextUtils.join(", ", label) + " module's data and proceed..!", "MESSAGE_WARNING_TYPE");
            }
        });
    }

    /**
     * Linear search for the page of a module key; an unknown key returns 0, the first page.
     */
    private int get_module_name_for_show_validation(ArrayList<HashMap<String, String>> arrayList_module_list, String module_name) {
        for (int i = 0; i < arrayList_module_list.size(); i++) {
            if (module_name.equals(arrayList_module_list.get(i).get("module_key"))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Adds the three id fields to the caller's list in place, then requests those fields of the
     * source record.
     */
    private void getDetail(List<String> field_id) {
        field_id.add("account_id");
        field_id.add("contact_id");
        field_id.add("opportunity_id");

        if (field_id.contains("team_id")) {
            field_id.add("team_set_id");
        }

        // Uses the stored token and server URL, the intent's module and record id, and an empty
        // second list.
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), myPreference.getData("LOGIN_URL"), Lead_backend_key, Lead_record_id, field_id, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                Utils.ErrorHandling(ConvertLeadActivity.this, message);
            }

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.get("status").equals(200)) {
                            if (jsonResponse.has("error_message")) {
                                AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                                Utils.showAlertDialog(ConvertLeadActivity.this, getResources().getString(R.string.warning), jsonResponse.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            } else if (jsonResponse.has("entry_list")) {
                                JSONObject jsonObject = jsonResponse.getJSONObject("entry_list");
                                HashMap<String, Object> moduleRecord = new HashMap<>();
                                String id = jsonObject.getString("id");
                                moduleRecord.put("id", id);
                                String module_name = jsonObject.getString("module_name");
                                moduleRecord.put("module_name", module_name);
                                // fetch conversion suggestions for this lead
                                call_converted_lead_suggestions(id, module_name);

                                // A local JSON object that shadows the payload field of the same
                                // name; each of its keys is one field of the record.
                                JSONObject name_value_list = new JSONObject(jsonObject.getString("name_value_list"));
                                for (Iterator<String> it = name_value_list.keys(); it.hasNext(); ) {
                                    String key = it.next();
                                    try {
                                        // Each field maps to an object of attributes, and
                                        // attributes that are themselves JSON objects are skipped.
                                        // For a plain attribute the field gets the "value" text
                                        // when the key is "value", and an empty string only while
                                        // it holds nothing yet.
                                        JSONObject jsonObject1 = new JSONObject(name_value_list.getString(key));
                                        for (Iterator<String> j = jsonObject1.keys(); j.hasNext(); ) {
                                            String key1 = j.next();

                                            try {
                                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString(key1));

                                            } catch (Exception e) {
                                                if (key1.equals("value"))
                                                    moduleRecord.put(key, jsonObject1.getString(key1));
                                                else if (!moduleRecord.containsKey(key))
                                                    moduleRecord.put(key, "");
                                            }
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                }
                                // Only a response with "entry_list" reaches here; the record is
                                // stored, then the adapter is set again. FragmentPagerAdapter
                                // reattaches fragments already held by the FragmentManager rather
                                // than calling getItem for them.
                                arrayListRecords.add(moduleRecord);
                                if (adapterViewPager != null && arrayList_module_list.size() > 0) {
                                    mViewPager.setAdapter(adapterViewPager);
                                    ll_empty.setVisibility(View.GONE);
                                    mViewPager.setVisibility(View.VISIBLE);
                                    tab_card.setVisibility(View.VISIBLE);
                                } else {
                                    mViewPager.setVisibility(View.GONE);
                                    tab_card.setVisibility(View.GONE);
                                    ll_empty.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                            Utils.showAlertDialog(ConvertLeadActivity.this, String.valueOf(jsonResponse.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                        Utils.showAlertDialog(ConvertLeadActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    AlertDialogCustom.dismissDialog(ConvertLeadActivity.this);
                    Utils.showAlertDialog(ConvertLeadActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    /**
     * Ends the load: it always closes the progress dialog, then gives the current page its
     * suggestions, as onPageSelected does for later page changes.
     */
    private void ResetData() {
        AlertDialogCustom.dismissDialog(this);
        // An empty suggestion list stops here, so a failed or empty suggestion response only
        // closes the dialog.
        if (arrayList_module_list == null || arrayList_suggestion_data == null || linkedHashMap == null || arrayList_suggestion_data.isEmpty())
            return;

        // With no child views the pager has not laid out any page yet, so there is no current
        // fragment to feed.
        if (mViewPager != null && mViewPager.getChildCount() > 0) {
            String module_key = arrayList_module_list.get(mViewPager.getCurrentItem()).get("module_key");
            List<View> view = new ArrayList<>();
            for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
                if (entry.getKey().equals(module_key)) {
                    LinkedHashMap<String, Object> hashMap = entry.getValue();
                    view = (List<View>) hashMap.get(hashMap.get("module") + "headerview");
                    break;
                }
            }

            ArrayList<LinkedHashMap<String, Object>> suggestData_moduleWise = new ArrayList<>();
            for (int p = 0, len = arrayList_suggestion_data.size(); p < len; p++) {
                LinkedHashMap<String, Object> objectLinkedHashMap = arrayList_suggestion_data.get(p);
                if (module_key.equals((objectLinkedHashMap.containsKey("module_name") ? String.valueOf(objectLinkedHashMap.get("module_name")) : ""))) {
                    suggestData_moduleWise = (ArrayList<LinkedHashMap<String, Object>>) objectLinkedHashMap.get("module_data");
                    break;
                }
            }

            if (convertLeadFragment != null) {
                if (arrayList_module_list != null && !arrayList_module_list.isEmpty() && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE") && !myPreference.getBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW"))
                    mViewPager.setCurrentItem(get_module_name_for_show_validation(arrayList_module_list, module_key));
                convertLeadFragment.Suggestion_data(module_key, suggestData_moduleWise, view);
            }
        }
    }

    /**
     * POSTs the source record's module name and id and stores the parsed suggestions, then calls
     * ResetData on success, parse failure and network error alike.
     */
    private void call_converted_lead_suggestions(String id, String module_name) {
        String url = myPreference.getData("LOGIN_URL") + "/api/v1/converted-lead-suggestions";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.e("cl-suggestions", " Response ::" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").equals(200)) {
                    if (!jsonObject.has("error_message")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The list is replaced only for a numeric 200 status without
                        // "error_message"; otherwise the previous list stays.
                        arrayList_suggestion_data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Iterator<String> iterator_row = jsonObject1.keys();
                            LinkedHashMap<String, Object> moduleRecord = new LinkedHashMap<>();
                            while (iterator_row.hasNext()) {
                                String key_row = iterator_row.next();
                                // A top-level array becomes a list of maps, and one more array
                                // level inside becomes a list of string-only maps; every other
                                // value is stored with getString.
                                if (jsonObject1.get(key_row) instanceof JSONArray) {
                                    JSONArray jsonArray_moduleFields = jsonObject1.getJSONArray(key_row);
                                    ArrayList<LinkedHashMap<String, Object>> arrayList_moduleFields = new ArrayList<>();
                                    for (int k = 0; k < jsonArray_moduleFields.length(); k++) {
                                        JSONObject jsonObject_moduleFields = jsonArray_moduleFields.getJSONObject(k);
                                        Iterator<String> iterator_row_moduleFields = jsonObject_moduleFields.keys();
                                        LinkedHashMap<String, Object> moduleFields = new LinkedHashMap<>();
                                        while (iterator_row_moduleFields.hasNext()) {
                                            String key_row_moduleFields = iterator_row_moduleFields.next();
                                            if (jsonObject_moduleFields.get(key_row_moduleFields) instanceof JSONArray) {
                                                ArrayList<LinkedHashMap<String, String>> arrayList_moduleFields2 = new ArrayList<>();
                                                JSONArray jsonArray_moduleFields2 = jsonObject_moduleFields.getJSONArray(key_row_moduleFields);
                                                for (int l = 0; l < jsonArray_moduleFields2.length(); l++) {
                                                    JSONObject jsonObject_moduleFields2 = jsonArray_moduleFields2.getJSONObject(l);
                                                    LinkedHashMap<String, String> moduleFields2 = new LinkedHashMap<>();
                                                    Iterator<String> iterator_row_moduleFields2 = jsonObject_moduleFields2.keys();
                                                    while (iterator_row_moduleFields2.hasNext()) {
                                                        String key_row_moduleFields2 = iterator_row_moduleFields2.next();
                                                        moduleFields2.put(key_row_moduleFields2, jsonObject_moduleFields2.getString(key_row_moduleFields2));
                                                    }
                                                    arrayList_moduleFields2.add(moduleFields2);
                                                }
                                                moduleFields.put(key_row_moduleFields, arrayList_moduleFields2);
                                            } else {
                                                moduleFields.put(key_row_moduleFields, jsonObject_moduleFields.getString(key_row_moduleFields));
                                            }
                                        }
                                        arrayList_moduleFields.add(moduleFields);
                                    }
                                    moduleRecord.put(key_row, arrayList_moduleFields);
                                } else {
                                    moduleRecord.put(key_row, jsonObject1.getString(key_row));
                                }
                            }
                            arrayList_suggestion_data.add(moduleRecord);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ResetData();
        }, error -> {
            // The error path still calls ResetData after reporting, so the progress dialog is not
            // left open.
            String msg = VolleyErrorHelper.getMessage(error, ConvertLeadActivity.this);
            Utils.ErrorHandle_Authenticated(msg, ConvertLeadActivity.this);
            Log.e("cl-suggestions", " error ::" + String.valueOf(error));
            ResetData();
        }) {
            @Override
            public byte[] getBody() {

                Map<String, Object> data = new LinkedHashMap<>();
                Map<String, String> subVars = new LinkedHashMap<>();
                subVars.put("module_name", module_name);
                subVars.put("id", id);
                data.put("rest_data", subVars);
                Log.e("cl-suggestions", " request :: " + new JSONObject(data));
                return new JSONObject(data).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"));
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.disableHtmlEscaping();
                final Gson mGson = gsonBuilder.create();
                mGson.toJson(headers);
                return headers;
            }

        };

        // One Volley queue is created for this screen and stopped in onDestroy.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(this);
        // 90000 ms socket timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(postRequest);
        postRequest.setTag(this);
    }

    /**
     * Reads every convert-layout row from the local database; each row adds its non-empty
     * "mapping" names to the field list, and only rows with enable "1" become modules.
     */
    private void getConvertLayout() {
        List<String> field_id = new ArrayList<>();
        ArrayList<HashMap<String, Object>> convertlead_data = dbDynamicForm.getConvertLeadLayoutFieldBased();
        if (convertlead_data != null && convertlead_data.size() > 0) {
            for (int i = 0; i < convertlead_data.size(); i++) {
                HashMap<String, Object> data = convertlead_data.get(i);
                try {
                    String layoutdefs = String.valueOf(data.get("layoutdefs"));
                    JSONArray array = new JSONArray(layoutdefs);
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject jsonObject = array.getJSONObject(k);
                        // optString returns "" for a missing key, so layout entries without a
                        // mapping are skipped.
                        String mapping = jsonObject.optString("mapping");
                        if (!mapping.isEmpty()) {
                            // The layout's team_id mapping is requested as team_set_id instead.
                            if (mapping.equals("team_id"))
                                mapping = "team_set_id";
                            field_id.add(mapping);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> module_data = new HashMap<>();
                String module_key = String.valueOf(data.get("module"));
                String module_label = String.valueOf(data.get("module_label"));
                String required = String.valueOf(data.get("required"));
                module_data.put("module_key", module_key);
                module_data.put("module_label", module_label);
                module_data.put("required", required);
                String enable = String.valueOf(data.get("enable"));
                module_data.put("enable",enable);
                // A disabled row still adds its mapped fields to the request, but gets no page.
                if (enable.equals("1"))
                arrayList_module_list.add(module_data);
            }

            // Keeps page order equal to key order, the same order the save validation sorts into.
            sortByValue(arrayList_module_list);

            mViewPager.setVisibility(View.VISIBLE);
            tab_card.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
        } else {
            AlertDialogCustom.dismissDialog(this);
            mViewPager.setVisibility(View.GONE);
            tab_card.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
        // get lead's entry detail data
        if (field_id.size() > 0) {
            getDetail(field_id);
        }
        // Tabs are added by hand in module order; getPageTitle is not what labels them.
        for (int i = 0; i < arrayList_module_list.size(); i++) {
            TabLayout.Tab tab = tab_layout.newTab();
            tab.setText(arrayList_module_list.get(i).get("module_label"));
            tab_layout.addTab(tab);
        }
        // Keeping every page off-screen-alive stops pages from being destroyed when they are out
        // of view.
        if (mViewPager != null)
            if (arrayList_module_list.size() > 0)
                mViewPager.setOffscreenPageLimit(arrayList_module_list.size());
    }

    @Override
    public void SaveData(Map<String, Object> name_value_list) {
        this.name_value_list.putAll(name_value_list);
    }

    @Override
    public void SaveData_view(String module, List<View> view, List<View> view_header, String module_required) {
        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
        hashMap.put("module", module);
        hashMap.put("module_required", module_required);
        hashMap.put(module + "view", view);
        hashMap.put(module + "headerview", view_header);
        linkedHashMap.put(module, hashMap);
    }

    /**
     * One page per entry in arrayList_module_list; each page is a ConvertLeadFragment built from
     * that module's key, label and required flag plus the shared record list.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible fragment is moved to the resumed state; the others stay started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return arrayList_module_list.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (arrayListRecords == null)
                arrayListRecords = new ArrayList<>();

            if (arrayList_suggestion_data == null)
                arrayList_suggestion_data = new ArrayList<>();

            convertLeadFragment = ConvertLeadFragment.newInstance(position, arrayList_module_list.get(position).get("module_key"), arrayList_module_list.get(position).get("module_label"), arrayList_module_list.get(position).get("required"), arrayListRecords);

            return convertLeadFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getItem(position).getArguments().getString("pageTitle");
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

    }

    /**
     * Sorts the list in place by module_key, trimmed and ignoring case, e.g. "contacts" before "
     * Leads"; a missing key sorts as "".
     */
    public void sortByValue(ArrayList<HashMap<String, String>> map) {
        Collections.sort(map, (o1, o2) -> {
            String val1 = (o1.containsKey("module_key")) ? o1.get("module_key") : "";
            String val2 = (o2.containsKey("module_key")) ? o2.get("module_key") : "";
            // A key present with a null value makes the pair compare as equal.
            if (val1 != null && val2 != null) {
                return val1.trim().compareToIgnoreCase(val2.trim());
            } else {
                return 0;
            }
        });
    }

    @Override
    public void CheckValidation(boolean isValid, String module_name) {
        Validation_module_wise.put(module_name, isValid);
    }

    @Override
    public void Account_Data(String name, String id) {

        for (Map.Entry<String, LinkedHashMap<String, Object>> entry : linkedHashMap.entrySet()) {
            if (!entry.getKey().equals("Account")) {
                LinkedHashMap<String, Object> hashMap = entry.getValue();
                List<View> view = (List<View>) hashMap.get(hashMap.get("module") + "view");
                for (View views : view) {
                    String viewType = Utils.getClassName(views.getClass());
                    if (viewType.equalsIgnoreCase("TextInputLayout")) {
                        TextInputLayout layout = (TextInputLayout) views;
                        // Only TextInputLayouts whose inner EditText has its R.id.name tag set to
                        // "account_id" are filled.
                        if ("account_id".equals(layout.getEditText().getTag(R.id.name).toString())) {
                            EditText editText = layout.getEditText();
                            editText.setText(FromHtml.getText(name));
                            editText.setTag(R.id.record_id, id);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.intercomObjectVisibility(false, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.intercomObjectVisibility(true, this);
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null)
            mRequestQueue.stop();
        super.onDestroy();
    }
}
