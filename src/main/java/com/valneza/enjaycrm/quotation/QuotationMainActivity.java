/*
 * Builds a tabbed form for creating, editing, duplicating, revising or relating a quotation
 * record, from a layout read from the local form database. onCreate reads the launch extras into
 * the mode fields and fills a ViewPager. Its adapter makes a line-item tab for the tab key
 * "TP_LineItemPanelEdit" and a basic-details tab for any other key. For edit, duplicate or revise
 * it fetches the stored record, flattens its fields into one map and hands it to fragments through
 * two static callbacks they register. Save collects values from the last-built basic tab, checks
 * that line items exist, sends a relationship or entry request and passes the returned id to
 * finishActivity.
 */
package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.valneza.enjaycrm.webservices.SetRelationship;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode strings and flags are set once in onCreate from the intent. The title switch, the fetch
 * decision, CreateQuotationRequest and finishActivity read them, and the pager adapter passes Type
 * and intent to each tab fragment.
 */
public class QuotationMainActivity extends AppCompatActivity {
    /**
     * Assigned by the adapter's getItem each time a non-line-item tab is built, so it points at
     * the most recently created basic tab. ValidateQuotationForm does nothing while it is null.
     */
    private BasicDetailsFragment basicDetailsFragment;
    private DBDynamicForm db;
    private FrameLayout fl_empty;
    private GetEntry getEntry;
    private Intent intent;
    /**
     * Per-tab field layouts, replaced in createFormLayout by the key of the map that
     * getQuotationLayout returns. GetTabLayout looks tabs up in it by name.
     */
    private JSONArray FinalArray;
    private MySharedPreference myPreference;
    private SetEntry setEntry;
    private SetRelationship set_relation;
    private TabLayout tabLayout;

    private TextView tv_empty;

    public ViewPager mViewPager;

    /**
     * These two collections are handed to the adapter and from there to every basic-details
     * fragment, so all basic tabs share the same instances.
     */
    private final List<RelativeLayout> ExpandableViews = new ArrayList<>();
    private final HashMap<String, List<View>> allViewsHashMap = new HashMap<>();

    /**
     * One element per tab. Each map's key names the tab's layout in FinalArray (see getItem) and
     * its first value is the tab title (see getPageTitle).
     */
    private ArrayList<HashMap<String, Object>> TabsList;
    /**
     * Recreated at the start of each fetch, so after a successful getRecordDetails it holds
     * exactly the one fetched record.
     */
    private ArrayList<HashMap<String, Object>> arrayListRecords = new ArrayList<>();
    private boolean isListCreate = false, fromRevise = false, fromDuplicate = false;

    /**
     * Type defaults to CREATE_RECORD and Module_name to Quotation, and the intent may override
     * both. createFormLayout and the title lookup run before the extras are parsed, so they use
     * the default module name.
     */
    private String Type = "CREATE_RECORD", Module_name = "Quotation", parent_module = "", table_name = "",
            parent_id = "", parent_name = "", parent_related_field = "", record_id = "", quotation_parent_id = "";

    /**
     * Static so a fragment can register before the fetch returns. The success path of
     * getRecordDetails calls both directly, so both must be registered before an edit, duplicate
     * or revise fetch succeeds.
     */
    private static GetRecordData getRecordData;
    private static GetRecordItemData getRecordItemData;

    public interface GetRecordData {
        void SendDataOfRecordOnEdit(ArrayList<HashMap<String, Object>> Records);
    }

    /**
     * Only one receiver is held, so a later registration replaces the earlier one.
     */
    public static void GetDataOfRecordOnEdit(GetRecordData callback) {
        QuotationMainActivity.getRecordData = callback;
    }

    public interface GetRecordItemData {
        void SendLineItemsOfRecordOnEdit(ArrayList<HashMap<String, Object>> Record);
    }

    /**
     * Receives the same list as GetRecordData. The line_item field appears in it only when its
     * stored value is itself a JSON object.
     */
    public static void GetLineItemsOfRecordOnEdit(GetRecordItemData callback) {
        QuotationMainActivity.getRecordItemData = callback;
    }

    /**
     * The attachment chooser is started from this activity (PICK_FILE_REQUEST file,
     * CAMERA_PIC_REQUEST camera, DIGITAL_SIGNATURE signature or audio); its result goes to the basic
     * tab whose file field opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes get only the default handling.
        if (requestCode == Constant.PICK_FILE_REQUEST || requestCode == Constant.CAMERA_PIC_REQUEST || requestCode == Constant.DIGITAL_SIGNATURE) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // A basic tab whose notes_field_name is null is skipped. If several tabs have it
                // set, each receives the same result.
                if (fragment instanceof BasicDetailsFragment && ((BasicDetailsFragment) fragment).notes_field_name != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(QuotationMainActivity.this);
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.quotation_main_activity);

        // Database, fetch, save and relationship helpers are shared instances obtained with this
        // activity as context.
        db = DBDynamicForm.getInstance(QuotationMainActivity.this);
        getEntry = GetEntry.getInstance(QuotationMainActivity.this);
        setEntry = SetEntry.getInstance(QuotationMainActivity.this);
        set_relation = SetRelationship.getInstance(QuotationMainActivity.this);

        FinalArray = new JSONArray();
        TabsList = new ArrayList<>();
        // createFormLayout needs the pager, the tab strip and the empty-state views assigned
        // before it runs.
        mViewPager = findViewById(R.id.viewpager);

        tabLayout = findViewById(R.id.quote_tab_layout);
        tv_empty = findViewById(R.id.tv_empty);
        fl_empty = findViewById(R.id.fl_empty);

        // Runs before the intent extras are read, so it loads the layout for the default Quotation
        // module.
        createFormLayout();

        Toolbar toolbar = findViewById(R.id.toolbar_detail);

        // Singular display name used in every toolbar title below. It is also looked up for the
        // default module.
        String Title = db.getModuleName(Module_name, "module_name", "module_singular");
        toolbar.setTitleTextColor(ContextCompat.getColor(QuotationMainActivity.this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Kept in a field because the adapter passes it to every tab fragment it builds.
        intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("module_name"))
                Module_name = intent.getStringExtra("module_name");
            if (intent.hasExtra("record_id"))
                record_id = intent.getStringExtra("record_id");
            if (intent.hasExtra("CREATE_TYPE"))
                Type = intent.getStringExtra("CREATE_TYPE");
            if (intent.hasExtra("create_duplicate"))
                fromDuplicate = intent.getBooleanExtra("create_duplicate", false);
            // quotation_parent_id is read only when create_revise is present; otherwise it stays
            // empty and revise sends an empty parent id.
            if (intent.hasExtra("create_revise")) {
                fromRevise = intent.getBooleanExtra("create_revise", false);
                quotation_parent_id = intent.getStringExtra("quotation_parent_id");
            }
            if (intent.hasExtra("isListCreate"))
                isListCreate = intent.getBooleanExtra("isListCreate", false);

            // A missing parent extra becomes an empty string. CreateQuotationRequest treats an
            // empty string as not set when deciding whether to attach the parent entry.
            parent_module = intent.hasExtra("parent_module") ? intent.getStringExtra("parent_module") : "";
            parent_id = intent.hasExtra("parent_id") ? intent.getStringExtra("parent_id") : "";
            table_name = intent.hasExtra("table_name") ? intent.getStringExtra("table_name") : "";
            parent_name = intent.hasExtra("parent_name") ? intent.getStringExtra("parent_name") : "";
            parent_related_field = intent.hasExtra("parent_related_field") ? intent.getStringExtra("parent_related_field") : "";
        }

        // Example: CREATE_TYPE EDIT_RECORD with create_duplicate true and a singular name of Quote
        // gives "Create Duplicate Quote". Duplicate is checked before revise, so it wins when both
        // flags are set. Any unknown type falls to the plain "Create" title.
        switch (Type) {
            case "RELATE_RECORD":
                toolbar.setTitle("Create Related " + Title);
                break;
            case "EDIT_RECORD":
                if (fromDuplicate) {
                    toolbar.setTitle("Create Duplicate " + Title);
                } else if (fromRevise) {
                    toolbar.setTitle("Create Revise " + Title);
                } else {
                    toolbar.setTitle("Edit " + Title);
                }
                break;
            default:
                toolbar.setTitle("Create " + Title);
        }

        String QuotationConfigurations = myPreference.getData("quotation_configuration");
        // Without a stored quotation configuration the form cannot proceed. The dialog's only
        // button dismisses it and finishes the activity, and no record is fetched.
        if (QuotationConfigurations == null || QuotationConfigurations.equals("")) {

            AlertDialogCustom.showErrorDialog(QuotationMainActivity.this, getString(R.string.quotation_config_title), getString(R.string.quotation_config_desc), false, new AlertDialogCustom.VolleyResponseListener1Btn() {
                @Override
                public void positiveClickListener() {
                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                    finish();
                }
            });
        } else {
            // && binds tighter than ||, so this reads (Type is EDIT_RECORD) or fromDuplicate or
            // fromRevise. A duplicate or revise flag alone still triggers the fetch. The progress
            // dialog opened here is closed in the fetch callbacks.
            if (Type != null && Type.equals("EDIT_RECORD") || fromDuplicate || fromRevise) {
                AlertDialogCustom.showProgressDialog(QuotationMainActivity.this, getString(R.string.please_wait), false);
                getRecordDetails(Module_name, record_id);
            }
        }

        // Save only starts validation. Sending happens later, from inside the fragment's data
        // callback.
        toolbar.findViewById(R.id.buttonSave).setOnClickListener(v -> ValidateQuotationForm());

        // A tab tap moves the pager. The TabLayoutOnPageChangeListener added below moves the tab
        // strip on swipes, keeping the two in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

        // Every method is empty, so this listener has no effect on paging.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }


    /**
     * Sends only when flag is true and the value map holds a line_item map with a non-empty items
     * list. Example: items [] shows the "Add at least one product" alert. A null or empty value
     * map with flag true shows nothing, and so does a line_item map with no items key.
     */
    private void ValidateQuotationForm() {
        if (basicDetailsFragment != null) {
            basicDetailsFragment.GetDataFromFragments(QuotationMainActivity.this, (name_value_list, flag) -> {
                if (flag) {
                    if (name_value_list != null && !name_value_list.isEmpty()) {
                        if (name_value_list.containsKey("line_item")) {
                            // The casts assume the fragment puts a LinkedHashMap under line_item
                            // and a list of maps under items. Any other type throws
                            // ClassCastException here.
                            LinkedHashMap<String, Object> record_items = (LinkedHashMap<String, Object>) name_value_list.get("line_item");
                            if (record_items != null && record_items.containsKey("items")) {
                                ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) record_items.get("items");
                                if (items != null && !items.isEmpty()) {
                                    CreateQuotationRequest(name_value_list);
                                } else {
                                    Utils.showAlertDialog(QuotationMainActivity.this, "Line Items Not Found", "Add at least one product to proceed.", "MESSAGE_ERROR_TYPE");
                                }
                            }
                        } else {
                            Utils.showAlertDialog(QuotationMainActivity.this, "Line Items Not Found", "Add at least one product to proceed.", "MESSAGE_ERROR_TYPE");
                        }
                    }
                } else {
                    Utils.showAlertDialog(QuotationMainActivity.this, "", "Please fill all the required fields to proceed.", "MESSAGE_ERROR_TYPE");
                }
            });
        }
    }


    private void createFormLayout() {
        // The layout is requested in its "edit" form for the module, with the per-tab field arrays
        // as the map key and the tab list as its value.
        HashMap<JSONArray, ArrayList<HashMap<String, Object>>> hashMap = db.getQuotationLayout(Module_name, "edit");
        if (hashMap != null && !hashMap.isEmpty()) {
            fl_empty.setVisibility(View.GONE);

            // Each pass overwrites both fields, so when the map has more than one entry only the
            // pair visited last is used.
            for (Map.Entry<JSONArray, ArrayList<HashMap<String, Object>>> entry : hashMap.entrySet()) {
                FinalArray = entry.getKey();
                TabsList = entry.getValue();
            }

            QuotationPagerAdapter adapter = new QuotationPagerAdapter(getSupportFragmentManager(), QuotationMainActivity.this, TabsList, FinalArray, 0, ExpandableViews, allViewsHashMap);
            // Keeps up to five pages on each side of the current one, so their fragments are not
            // torn down while the user moves among nearby tabs.
            mViewPager.setOffscreenPageLimit(5);
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Builds one tab per adapter page, titled from getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
        } else {
            // With no layout no adapter is set, and the pager stays empty behind the "no layout"
            // message.
            fl_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(R.string.no_layout_kept);
            tv_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0);
        }
    }

    /**
     * Requests only the edit-layout fields of the record, then flattens the reply into one map of
     * field name to string. It passes a one-record list to both registered callbacks and closes
     * the progress dialog on every path.
     */
    private void getRecordDetails(String moduleName, String recordId) {
        arrayListRecords = new ArrayList<>();
        // A companion field is appended when its base field is on the layout: team_id brings
        // team_set_id, phone brings phone_json and email brings email_json. This mutates the
        // returned list, so the list must be mutable.
        List<String> selectedFields = db.GetQuotationLayoutFields(Module_name, "edit");

        if (selectedFields.contains("team_id")) {
            selectedFields.add("team_set_id");
        }
        if (selectedFields.contains("phone")) {
            selectedFields.add("phone_json");
        }
        if (selectedFields.contains("email")) {
            selectedFields.add("email_json");
        }

        // Token and server URL are read from preferences. The fields list limits which values come
        // back.
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), myPreference.getData("LOGIN_URL"), moduleName, recordId, selectedFields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {
            @Override
            public void onError(String result) {
                AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                Utils.ErrorHandling(QuotationMainActivity.this, result);
            }

            @Override
            public void onResponse(String response) {
                // Checks run in order: a plain-text database failure, then an access-denied JSON
                // prefix, then parsed JSON with status, error_message and entry_list.
                if (response != null && !response.isEmpty()) {
                    if (response.trim().startsWith("Database failure")) {
                        AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                        Utils.showAlertDialog(QuotationMainActivity.this, "Error 401", getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                    } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                        AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                        ToastMsgCustom.ShowErrorMsg(QuotationMainActivity.this, R.string.permission_denied);
                    } else {
                        try {
                            JSONObject json = new JSONObject(response);
                            // status must equal the Integer 200. org.json reads a bare 200 as an
                            // Integer, so a quoted "200" takes the error branch.
                            if (!json.get("status").equals(200)) {
                                Utils.showAlertDialog(QuotationMainActivity.this, String.valueOf(json.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            } else {
                                if (json.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                                    Utils.showAlertDialog(QuotationMainActivity.this, getResources().getString(R.string.warning), json.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                } else {
                                    if (json.has("entry_list")) {
                                        // entry_list is read as a single object, not an array. Its
                                        // id and module_name are copied into the map before the
                                        // fields.
                                        JSONObject jobj = json.getJSONObject("entry_list");

                                        HashMap<String, Object> hashMap = new HashMap<>();
                                        hashMap.put("id", jobj.getString("id"));
                                        hashMap.put("module_name", jobj.getString("module_name"));

                                        // name_value_list is parsed from its string form. Each of
                                        // its values is expected to be an object holding the
                                        // field's entries.
                                        JSONObject name_value_list = new JSONObject(jobj.getString("name_value_list"));
                                        Iterator<String> iterator = name_value_list.keys();

                                        while (iterator.hasNext()) {
                                            String key = iterator.next();

                                            try {
                                                // A field whose value is not a JSON object fails
                                                // here and gets no entry in the map at all.
                                                JSONObject object = new JSONObject(name_value_list.getString(key));
                                                Iterator<String> iterator2 = object.keys();

                                                // Nested JSON values are stored raw; otherwise the plain "value" entry is used
                                                while (iterator2.hasNext()) {
                                                    // Every inner key writes to the same hashMap entry
                                                    // for the field; a non-value key writes "" only
                                                    // while the entry is missing. For example,
                                                    // {"value":"Q-1","name":"x"} gives "Q-1".
                                                    String key1 = iterator2.next();

                                                    try {
                                                        // The parse serves only as a test. When the inner
                                                        // value is itself JSON, its raw string is stored for
                                                        // the field.
                                                        JSONObject jsonObject = new JSONObject(object.getString(key1));
                                                        hashMap.put(key, object.getString(key1));
                                                    } catch (Exception e) {
                                                        try {
                                                            // line_item gets no plain entry. It reaches the map
                                                            // only through the JSON branch above.
                                                            if (!key.equals("line_item")) {
                                                                if (key1.equals("value")) {
                                                                    hashMap.put(key, object.getString(key1));
                                                                } else if (!hashMap.containsKey(key)) {
                                                                    hashMap.put(key, "");
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                            // The break ends only this field's inner loop; the
                                                            // outer loop goes on with the next field.
                                                            break;
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        arrayListRecords.add(hashMap);
                                        // Both callbacks receive the same list object, so a change
                                        // made by one receiver is visible to the other.
                                        getRecordData.SendDataOfRecordOnEdit(arrayListRecords);
                                        getRecordItemData.SendLineItemsOfRecordOnEdit(arrayListRecords);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showAlertDialog(QuotationMainActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                        // Runs after every outcome of the try, including the catch, so the dialog
                        // opened in onCreate closes even when no entry_list came back.
                        AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                    }
                } else {
                    // A null or empty body skips parsing and shows the empty-response alert.
                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                    Utils.showAlertDialog(QuotationMainActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }
        });
    }

    private void CreateQuotationRequest(Map<String, Object> name_value_list) {
        // The dialog opened here is dismissed in every callback branch below.
        AlertDialogCustom.showProgressDialog(QuotationMainActivity.this, " Saving..");

        // The four flags are reset on each call, so only the branch taken below sets them. Traces:
        // plain create sends setentry-create, is_new 1 and an empty record. Edit sends
        // setentry-update with record set to record_id. Duplicate sends setentry-create, is_new 1
        // and an empty record. Revise sends setentry-create with record set, is_new 1, revised 1
        // and duplicate_id set to the source id.
        name_value_list.put("is_new", "0");
        name_value_list.put("revised", "0");
        name_value_list.put("duplicate_id", "");
        name_value_list.put("quotation_parent_id", "");
        String action = "setentry-create", record = "";

        // RELATE_RECORD goes through set_relationship with the parent attached under
        // related_modules. Every other type goes through set_entry.
        if (Type.equals("RELATE_RECORD")) {

            name_value_list.put("is_new", "1");

            if (Type.equals("RELATE_RECORD")) {
                // The parent entry is added only when parent_related_field, parent_id and
                // parent_module are all non-empty. table_name may be empty.
                if (parent_related_field != null && !parent_related_field.isEmpty()) {
                    if (parent_id != null && !parent_id.isEmpty()) {
                        if (parent_module != null && !parent_module.isEmpty()) {

                            // The entry keeps insertion order: id, module_name, table_name,
                            // current_module.
                            LinkedHashMap<String, String> LinkedHashMaps = new LinkedHashMap<>();
                            LinkedHashMaps.put("id", parent_id);
                            LinkedHashMaps.put("module_name", parent_module);
                            LinkedHashMaps.put("table_name", table_name);
                            LinkedHashMaps.put("current_module", Module_name);

                            HashMap<String, LinkedHashMap<String, String>> parentData = new HashMap<>();
                            parentData.put(parent_related_field, LinkedHashMaps);

                            ArrayList<HashMap<String, LinkedHashMap<String, String>>> array_temp = new ArrayList<>();

                            // An existing related_modules list gets the parent entry only if no
                            // map in it already uses parent_related_field as a key. An existing
                            // but empty list gets the parent entry as well.
                            if (name_value_list.containsKey("related_modules")) {

                                // The cast assumes related_modules already holds a list of maps in
                                // the same shape as parentData.
                                ArrayList<HashMap<String, LinkedHashMap<String, String>>> relatedMap = (ArrayList<HashMap<String, LinkedHashMap<String, String>>>) name_value_list.get("related_modules");
                                boolean contains = false;

                                if (relatedMap != null) {

                                    for (HashMap<String, LinkedHashMap<String, String>> map : relatedMap)
                                        if (map.containsKey(parent_related_field)) {
                                            contains = true;
                                            break;
                                        }

                                    if (!contains) {
                                        relatedMap.add(parentData);
                                        name_value_list.put("related_modules", relatedMap);
                                    }
                                }

                            } else {
                                array_temp.add(parentData);
                                name_value_list.put("related_modules", array_temp);
                            }
                        }
                    }
                }
            }

            // Sent whether or not the parent entry was added. The value map is cast to HashMap, so
            // the fragment must supply a HashMap or a subclass of it.
            set_relation.set_relationship(myPreference.getData("LOGIN_URL"), parent_module, Module_name, "", 0, (HashMap<String, Object>) name_value_list, new SetRelationship.VolleyResponseListener() {
                @Override
                public void onError(String result) {
                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                    Utils.ErrorHandling(QuotationMainActivity.this, result);
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.get("status").equals(200)) {
                                if (json.has("error_message")) {
                                    // The callback can arrive after the activity is destroyed.
                                    // Dialogs are shown only while it is still alive.
                                    if (!isDestroyed()) {
                                        AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                                        Utils.showAlertDialog(QuotationMainActivity.this, getResources().getString(R.string.warning), json.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                    }
                                } else {
                                    // This local shadows the record_id field. A reply without id
                                    // passes an empty string to finishActivity.
                                    String record_id = json.has("id") ? json.getString("id") : "";

                                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.create_success);

                                    finishActivity(record_id, name_value_list);
                                }
                            } else {
                                if (!isDestroyed()) {
                                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                                    Utils.showAlertDialog(QuotationMainActivity.this, getResources().getString(R.string.error_500), getResources().getString(R.string.generic_error), "MESSAGE_WARNING_TYPE");
                                    // Unlike the set_entry path, a non-200 status here also closes
                                    // the form.
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                            Utils.showAlertDialog(QuotationMainActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                        Utils.showAlertDialog(QuotationMainActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            });
        } else {

            // Only EDIT_RECORD distinguishes revise, plain edit and duplicate. Revise is checked
            // first, so a revise that is also flagged duplicate is sent as a revise.
            if (Type.equals("EDIT_RECORD")) {
                if (fromRevise) {
                    record = record_id;
                    action = "setentry-create";
                    name_value_list.put("is_new", "1");
                    name_value_list.put("revised", "1");
                    // this.record_id is the source record, so duplicate_id and record both carry
                    // the source id for a revise.
                    name_value_list.put("duplicate_id", this.record_id);
                    name_value_list.put("quotation_parent_id", quotation_parent_id);
                } else if (!fromDuplicate) {
                    record = record_id;
                    action = "setentry-update";
                } else {
                    name_value_list.put("is_new", "1");
                    action = "setentry-create";
                }
            } else {
                // Any type other than EDIT_RECORD and RELATE_RECORD keeps action setentry-create
                // and an empty record.
                name_value_list.put("is_new", "1");
            }

            // The empty list and false are passed on unchanged, and the callback decides what
            // follows.
            setEntry.set_entry(myPreference.getData("LOGIN_URL"), action, record, "", Module_name, name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                @Override
                public void onError(String result) {
                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                    Utils.ErrorHandling(QuotationMainActivity.this, result);
                }

                @Override
                public void onResponse(String response) {
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.get("status").equals(200)) {
                                if (json.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                                    Utils.showAlertDialog(QuotationMainActivity.this, getResources().getString(R.string.warning), json.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                } else {
                                    // Set for every successful save here, list creates included.
                                    // finishActivity sets it again on the non-list path.
                                    myPreference.saveBooleanData("isSaved", true);

                                    AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), R.string.create_success);
                                    // Shadows the record_id field. A missing id passes an empty
                                    // string on.
                                    String record_id = json.has("id") ? json.getString("id") : "";

                                    finishActivity(record_id, name_value_list);
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                                // The status itself is shown as the alert title, and the form
                                // stays open for another save.
                                Utils.showAlertDialog(QuotationMainActivity.this, String.valueOf(json.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            }
                        } catch (JSONException e) {

                            AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                            Utils.showAlertDialog(QuotationMainActivity.this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(QuotationMainActivity.this);
                        Utils.showAlertDialog(QuotationMainActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                }
            });
        }
    }

    /**
     * Hands the result back in one of two ways. A list-create stores the flag, the id and the
     * display name in preferences and finishes. Otherwise it opens the details screen
     * for the new or updated id and finishes.
     */
    private void finishActivity(String record_id, Map<String, Object> name_value_list) {
        // A list create reports back through preferences instead of opening a new screen.
        if (isListCreate) {

            myPreference.saveBooleanData("RECORD_CREATED", true);
            myPreference.saveData("RECORD_ID", record_id);
            Object rec_name = name_value_list.get("name");
            // Example: a name of null or "" is stored as "New Record" in RECORD_TEXT.
            String record_name = rec_name != null ? String.valueOf(rec_name) : "";

            if (record_name == null || record_name.equals("")) {
                record_name = "New Record";
            }
            myPreference.saveData("RECORD_TEXT", record_name);
            finish();
        } else {
            myPreference.saveBooleanData("isSaved", true);
            Intent inbound = new Intent(QuotationMainActivity.this, DynamicDetailsActivity.class);
            inbound.putExtra("record_id", record_id);
            // The module passed on is always "Quotation", whatever Module_name holds.
            inbound.putExtra("module_name", "Quotation");
            if (Type.equals("EDIT_RECORD")) {
                // With CLEAR_TOP, an existing details screen in the task is cleared along with
                // everything above it and started afresh with the new id. Back therefore does not
                // reach a stale copy.
                inbound.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(inbound);
            finish();
        }

    }

    /**
     * Builds one fragment per tab from tabList and jsonFinalArray. It holds team, email, phone and
     * address collections and passes the same instances to every basic tab it creates, so all
     * basic tabs share them.
     */
    public class QuotationPagerAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<HashMap<String, Object>> tabList;
        private final JSONArray jsonFinalArray;
        private final Activity activity;
        private final List<RelativeLayout> ExpandableViews;
        private final HashMap<String, List<View>> allViewsHashMap;

        /**
         * Created with the activity as context, and one instance is shared by all basic tabs of
         * this adapter.
         */
        private final LinearLayout linearTeamLayout = new LinearLayout(QuotationMainActivity.this);
        private ArrayList<String> mTeamCollection = new ArrayList<>();
        private ArrayList<RadioButton> BtnPrimaryVisibleTo = new ArrayList<>();
        private ArrayList<TextInputLayout> genratedVisibleTo = new ArrayList<>();
        private final ArrayList<HashMap<String, Object>> ArrayhashMapEmail = new ArrayList<>();
        private final ArrayList<HashMap<String, Object>> ArrayhashMapPhone = new ArrayList<>();
        private final ArrayList<HashMap<String, Object>> ArrayhashMapAddress = new ArrayList<>();

        private final int GroupCounts;

        QuotationPagerAdapter(FragmentManager fm, Activity activity, final ArrayList<HashMap<String, Object>> tabList, final JSONArray jArray, final int GroupCounts, final List<RelativeLayout> ExpandableViews, final HashMap<String, List<View>> allViewsHashMap) {
            // With this behavior only the visible page's fragment is resumed; offscreen pages are
            // kept no further than started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.tabList = tabList;
            this.jsonFinalArray = jArray;
            this.activity = activity;
            this.GroupCounts = GroupCounts;
            this.ExpandableViews = ExpandableViews;
            this.allViewsHashMap = allViewsHashMap;
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returned only when the tab map is empty.
            Fragment fragment = new Fragment();
            HashMap<String, Object> tab_hashMap = tabList.get(position);
            // Both branches return, so only the first entry of the tab map decides which fragment
            // is built.
            for (Map.Entry<String, Object> entry : tab_hashMap.entrySet()) {
                String Key = entry.getKey();
                if (Key == null) Key = "";

                if (Key.trim().equals("TP_LineItemPanelEdit")) {
                    // The line-item tab gets the mode and the intent but no layout array.
                    return LineItemsFragment.newInstance(activity, position, Type, intent);

                } else {
                    JSONArray jArray = GetTabLayout(Key.trim());
                    // Overwrites the activity's field, so save reads whichever basic tab was built
                    // last.
                    basicDetailsFragment = BasicDetailsFragment.newInstance(activity, position, jArray, ArrayhashMapEmail, ArrayhashMapPhone, ArrayhashMapAddress, Type, GroupCounts, intent, ExpandableViews, allViewsHashMap, linearTeamLayout, mTeamCollection, BtnPrimaryVisibleTo, genratedVisibleTo);
                    return basicDetailsFragment;
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the first value of the tab map, trimmed. An empty map gives an empty
            // title.
            String Value = "";
            HashMap<String, Object> tab_hashMap = tabList.get(position);
            for (Map.Entry<String, Object> entry : tab_hashMap.entrySet()) {
                Value = entry.getValue().toString();
                break;
            }
            return Value.trim();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Keeps the base result, so pages keep their positions when notifyDataSetChanged is
            // called.
            return super.getItemPosition(object);
        }

        /**
         * Scans every object in jsonFinalArray for a key equal to the trimmed tab name, and the
         * last match wins. Example: [{"Main":[a]},{"Address":[b]}] with " Address " returns [b].
         * No match, or an empty array, gives a new empty JSONArray.
         */
        public JSONArray GetTabLayout(String tabName) {
            JSONArray jArray = new JSONArray();
            if (jsonFinalArray.length() > 0) {
                for (int i = 0; i < jsonFinalArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonFinalArray.getJSONObject(i);
                        if (jsonObject.has(tabName.trim())) {
                            if (jsonObject.has(tabName.trim())) {
                                jArray = jsonObject.getJSONArray(tabName.trim());
                            } else {
                                jArray = new JSONArray();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jArray;
        }
    }
}
