/*
 * Builds an advanced-search screen for one CRM module out of rule cards, restores a previously
 * saved search, and turns the cards back into a Base64-encoded JSON query. onCreate builds the
 * filter panel through CreateFilters, which makes two rule groups kept in AllLinearlayouts;
 * CreateAddField appends cards whose child views share one id from the counter count, and the
 * Validate* methods shape each card's operator and value inputs from the field definition in
 * DBDynamicForm. Picks made in popups or picker activities are kept in view tags (record_id,
 * view_type, relate_module, name), and GetAdvanceSearchRawData reads these tags when a search is
 * started. The encoded result goes to one of two static receivers, which must be registered
 * beforehand, and is stored in preferences under "Advance Search" plus the module name, where
 * onCreate finds it on the next visit.
 */
package com.valneza.enjaycrm.advanceSearch;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.quotation.QuotationClassRoom;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.TagModuleConcept;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBEmailList;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceSearchActivity extends AppCompatActivity {
    /**
     * Join operators for the centre spinner and both group spinners. Only the keys are listed, and
     * the chosen key ends up inside JSON keys: as CenterFilter, and inside group tags such as
     * "ANDF1".
     */
    private final LinkedHashMap<String, String> Operators = new LinkedHashMap<>();
    /**
     * Record-scope choices. The spinner lists the keys; "My" makes GetAdvanceSearchRawData add an
     * assigned_user_id rule, while any other non-empty key sends fromAllRecord instead.
     */
    private final LinkedHashMap<String, String> FilterType = new LinkedHashMap<>();
    /**
     * Rule-group containers in creation order, two per CreateFilters call. SetADData pairs saved
     * groups with them by position, and AddInnerFields, ClearInnerFields, ValidateBelowFields,
     * onActivityResult and GetAdvanceSearchRawData scan them to find cards.
     */
    private final List<LinearLayout> AllLinearlayouts = new ArrayList<>();
    private String module_name;
    /**
     * String form of the launching intent's context extra. GetAdvanceSearchRawData checks whether
     * it contains ".MainActivity" to choose which static receiver gets the result.
     */
    private String context;
    private DBDynamicForm dbDynamicForm;
    private MySharedPreference myPreference;
    private LinearLayout lvParent;
    private LinkedHashMap<String, String> ModulesMap = new LinkedHashMap<>();
    private String ModuleLabel;
    /**
     * Login user id from preferences. It becomes the inputValue of the "My records" rule and is
     * embedded in the favourites join's where clause.
     */
    private String AssignedUserID = "";
    /**
     * Key of the centre operator. Only the centre spinner's listener sets it, and
     * GetAdvanceSearchRawData uses it as the key that holds the groups under "json".
     */
    private String CenterFilter;
    /**
     * Set from a saved search before CreateFilters runs, so that the scope spinner can be
     * preselected. Afterwards the spinner's listener keeps it in step with the user's choice.
     */
    private String SelectedFilterType;
    /**
     * Card id counter. CreateAddField increments it before using it, so the first card gets 2, and
     * ClearInnerFields(0) resets it to 1. The card and the views inside it share this id, and
     * pickers use it as their request code.
     */
    private int count = 1;
    /**
     * Group id counter. CreateFilters gives the first group the current value and the second group
     * the value one higher, so the first call yields ids 1 and 2. AddInnerFields matches the ids
     * of the add-rule texts against these.
     */
    private int FilterCounts = 1;
    private CheckBox checkBoxFavourites;
    /**
     * Static receivers for the encoded search. They must be registered through the two setters
     * below before a search runs, because GetAdvanceSearchRawData calls one of them without a null
     * check. Being static, the most recent registration replaces the earlier one.
     */
    private static ModuleListAdvanceSearchJSON moduleListAdvanceSearchJSON;
    private static RecordsListAdvanceSearchJSON recordsListAdvanceSearchJSON;

    /**
     * Registers the receiver used when the launching context contains ".MainActivity".
     */
    public static void GetModuleListADSearchJSONEncode(ModuleListAdvanceSearchJSON moduleListAdvanceSearchJSON){
        AdvanceSearchActivity.moduleListAdvanceSearchJSON = moduleListAdvanceSearchJSON;
    }

    /**
     * Registers the receiver used for any other launching context, including the text "null" when
     * the context extra was missing.
     */
    public static void GetRecordsListADSearchJSONEncode(RecordsListAdvanceSearchJSON recordsListAdvanceSearchJSON) {
        AdvanceSearchActivity.recordsListAdvanceSearchJSON = recordsListAdvanceSearchJSON;
    }

    public interface ModuleListAdvanceSearchJSON{
        void SendModuleListAdvanceSearchJSON(String encodedJsonData);
    }

    public interface RecordsListAdvanceSearchJSON{
        void SendRecordsListAdvanceSearchJSON(String encodedJsonData);
    }

    /**
     * The stored theme id must be applied before setContentView so the inflated views use it. The
     * method then wires the toolbar and the three search actions, and finally replays a saved
     * search or builds an empty panel.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(AdvanceSearchActivity.this);
        int Theme = myPreference.getDataInt("Theme");
        setTheme(Theme);
        setContentView(R.layout.advance_search);
        dbDynamicForm = DBDynamicForm.getInstance(this);
        FilterType.put("All", "My Records");
        FilterType.put("My", "All Records");
        Operators.put("AND", "AND");
        Operators.put("OR", "OR");

        lvParent = findViewById(R.id.lvParent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Advance Search");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        IconicsDrawable backIcon = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15);
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
        // The toolbar's save button is relabelled and reused as a search trigger. It, the Search
        // text and Save-and-search all end in GetAdvanceSearchRawData.
        Button Search_btn = toolbar.findViewById(R.id.buttonSave);
        Search_btn.setText("Search".toLowerCase());
        TextView Clear = findViewById(R.id.txtClear);
        TextView Search = findViewById(R.id.txtSearch);
        TextView SaveAsSearch = findViewById(R.id.txtSaveAndSearch);
        EditText Save_edt = findViewById(R.id.edittxt_SaveSearchName);
        // Clear passes 0, which ClearInnerFields treats as resetting each group to one empty card.
        // No card has id 0, because card ids start at 2.
        Clear.setOnClickListener(view -> {
            ClearInnerFields(0);
        });
        Search_btn.setOnClickListener(view -> {
            GetAdvanceSearchRawData();
        });
        Search.setOnClickListener(view -> {
            GetAdvanceSearchRawData();
        });
        // Save-and-search only checks that a name was typed, then runs the same search. The typed
        // name itself is not read by GetAdvanceSearchRawData.
        SaveAsSearch.setOnClickListener(view -> {
            if (Save_edt.getText() != null) {
                if (!Save_edt.getText().toString().isEmpty()) {
                    GetAdvanceSearchRawData();
                } else {
                    Save_edt.setError("Name is Required.");
                    Save_edt.requestFocus();
                    ToastMsgCustom.ShowWarningMsg(AdvanceSearchActivity.this, " Please add Name before saving.");
                }
            }
        });

        // module_name must be present in the extras: if it is missing, toString() throws, whereas
        // a missing context becomes the text "null" through String.valueOf. GetModules has to run
        // before any card exists, so that the module picker has entries. getModuleName maps the
        // module name to the plural label shown on each card.
        if (getIntent().getExtras() != null) {
            module_name = getIntent().getExtras().get("module_name").toString();
            context = String.valueOf(getIntent().getExtras().get("context"));
            GetModules();
            ModuleLabel = dbDynamicForm.getModuleName(module_name, "module_name", "module_plural");
            AssignedUserID = myPreference.getData("LOGIN_USER_ID");
        }
        // A saved search is the Base64 text that GetAdvanceSearchRawData stored under "Advance
        // Search" plus the module name; it is decoded as UTF-8 and replayed. Without one,
        // CreateFilters builds a blank panel with an empty JSON object, so SetADData finds nothing
        // to restore.
        if (myPreference.getData("Advance Search"+module_name) != null && !myPreference.getData("Advance Search"+module_name).isEmpty()){
            byte[] Base64Bytes = Base64.decode(myPreference.getData("Advance Search"+module_name), Base64.DEFAULT);
            String decodedData = new String(Base64Bytes, StandardCharsets.UTF_8);
            if (!decodedData.isEmpty()){
                ParsingAdvanceSearchData(decodedData);
            }
        }else{
            CreateFilters(false,"","","", new JSONObject());
        }

    }

    /**
     * Reads the saved shape {"json":{"0":scope, centreKey:{groupKey:{module:{field:[rules]}}}},
     * "advanced_search_favourite":bool}. runOnUiThread runs the block at once when it is already
     * on the main thread, as it is when called from onCreate. A JSONException is printed, and if
     * it happens before CreateFilters is reached, the screen gets no filter panel.
     */
    private void ParsingAdvanceSearchData(String decodedData) {
        runOnUiThread(() -> {
            HashMap<String, JSONObject> FilterData = new HashMap<>();
            List<String> filterPrams = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(decodedData);
                JSONObject jsonElement = jsonObject.getJSONObject("json");
                JSONObject myFilter;
                if (jsonElement.has("0")){
                    myFilter = jsonElement.getJSONObject("0");
                }else {
                    myFilter = new JSONObject();
                }
                // A non-empty assigned_user_id entry under "0" restores the "My" scope. A missing
                // or empty entry restores "All".
                JSONObject assignedUser = myFilter.has("assigned_user_id") ? myFilter.getJSONObject("assigned_user_id") : new JSONObject();
                if (assignedUser.length() > 0){
                    SelectedFilterType = "My";
                }else {
                    SelectedFilterType = "All";
                }
                // The favourites flag is read from the root object, next to "json", where
                // GetAdvanceSearchRawData writes it.
                boolean Favourites = false;
                if (jsonObject.has("advanced_search_favourite")){
                    Favourites = jsonObject.getBoolean("advanced_search_favourite");
                }

                Iterator<String> keys = jsonElement.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Takes the first key other than "0", which is the centre operator key under
                    // which GetAdvanceSearchRawData put the groups, and stops there. FilterData
                    // therefore holds at most one entry.
                    if (!key.equals("0")){
                        FilterData.put(key,jsonElement.getJSONObject(key));
                        break;
                    }
                }
                // filterPrams becomes [centre key, first group operator, second group operator]. A
                // group key such as "ORF2" (operator + "F" + group id) is split on "F", and [0]
                // keeps "OR". An untouched tag such as "Filter1" yields "", which CreateFilters
                // treats as no preselection. get(2) requires at least two group keys in the saved
                // object.
                for (Map.Entry<String, JSONObject> entry : FilterData.entrySet()) {
                    filterPrams.add(entry.getKey());
                    JSONObject Filters = entry.getValue();
                    Iterator<String> filtersElements = Filters.keys();
                    while (filtersElements.hasNext()){
                        filterPrams.add(filtersElements.next().split("F")[0]);
                    }
                    CreateFilters(Favourites, filterPrams.get(0),filterPrams.get(1),filterPrams.get(2),Filters);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Restores saved rules into cards. The n-th group key is paired with AllLinearlayouts.get(n),
     * so this relies on keys() returning the groups in saved order and on CreateFilters having
     * added both groups first. cardViewIndex runs over the rules of every field in a group: field
     * a with 2 rules and field b with 1 rule give indices 0, 1 and 2.
     */
    private void SetADData(JSONObject myFilter) {
        Iterator<String> keys = myFilter.keys();
        int linearLayoutIndex = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            try {
            JSONObject filterObject = myFilter.getJSONObject(key);
            LinearLayout linearLayout = AllLinearlayouts.get(linearLayoutIndex);
            // Rules are stored under the activity's module name as a map from field to rule array.
            JSONObject inputValue = filterObject.has(module_name) ? filterObject.getJSONObject(module_name) : new JSONObject();
                // A group that lacks the module key gets no rules restored, but it still advances
                // linearLayoutIndex.
                if (inputValue.length() > 0) {
                    Iterator<String> RecordKeys = inputValue.keys();
                    int cardViewIndex = 0;
                    while (RecordKeys.hasNext()){
                        String recordKey = RecordKeys.next();
                        JSONArray jsonArray = inputValue.getJSONArray(recordKey);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject filters = jsonArray.getJSONObject(i);
                            SetData(module_name,recordKey,linearLayout,cardViewIndex,inputValue,filters);
                            cardViewIndex++;
                        }
                    }
                }
                // The increment sits inside the try. A group whose JSON fails to read therefore
                // leaves the index unchanged, and the next group is paired with the same layout.
                linearLayoutIndex++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One less than the number of saved rules across all fields: 3 rules give 2 and no rules give -1. SetData
     * compares the result with the card index to decide whether another card is needed.
     */
    private int GetKeysCount(JSONObject inputValue) {
        int count = 0;
        if (inputValue.length() > 0) {
            Iterator<String> RecordKeys = inputValue.keys();
            while (RecordKeys.hasNext()){
                String recordKey = RecordKeys.next();
                JSONArray rules = inputValue.optJSONArray(recordKey);
                count += rules != null ? rules.length() : 1;
            }
        }
        return count-1;
    }

    /**
     * Fills the card at cardViewIndex with one saved field and rule, then adds the next empty card
     * while more rules remain. The field's label comes from the address map or from the
     * layout-field lookup, and it falls back to "" when the definition lacks display_label.
     */
    private void SetData(String module_name2, String recordKey, LinearLayout linearLayout, int cardViewIndex, JSONObject inputValue,JSONObject filter) {
        HashMap<String, Object> FieldData;
        // country, state and city are described by GetAddressFieldMap instead of the layout-field
        // lookup. This matches the way GetModuleFields splits an address field into those three
        // parts.
        if (AddressFields(recordKey)){
            FieldData = GetAddressFieldMap(recordKey);
        }else {
            FieldData = dbDynamicForm.getLayoutFieldType(module_name2, recordKey, "name");
        }
        String display_label = FieldData.containsKey("display_label") ? String.valueOf(FieldData.get("display_label")) : "";
        // Card layout: CardView > RelativeLayout > vertical LinearLayout, whose children 0 to 5
        // are the module, field, operator, first value, second value and flex record rows. Child 1
        // of the RelativeLayout is the thin side view that SetViewHeight sizes.
        if (linearLayout.getChildAt(cardViewIndex) instanceof  CardView) {
            CardView cardView = (CardView) linearLayout.getChildAt(cardViewIndex);
            if (cardView.getChildAt(0) instanceof  RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
                if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
                    LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
                    // Child 1 is the field row. Its EditText gets the saved field's label, and its
                    // record_id tag gets the field key that GetAdvanceSearchRawData reads.
                    LinearLayout FieldLayout2 = (LinearLayout) mainLayout.getChildAt(1);
                    EditText FieldName2 = (EditText) FieldLayout2.getChildAt(0);
                    FieldName2.setText(display_label);
                    FieldName2.setTag(R.id.record_id,recordKey);
                    // The field EditText's id doubles as the card id, because CreateAddField gives
                    // the card and its views the same count value. Passing the saved rule as
                    // filter sends ValidateOperandsDomValues down the restore path.
                    ValidateOperandsDomValues(module_name2, recordKey,linearLayout,FieldName2.getId(),filter);
                }
            }
        }
        // runOnUiThread runs immediately on the main thread, so the next card exists before
        // SetADData calls SetData for the following index. With 3 rules GetKeysCount returns 2:
        // indices 0 and 1 add a card and index 2 does not, which leaves 3 cards together with the
        // one CreateFilters made.
        runOnUiThread(() -> {
            if (cardViewIndex < GetKeysCount(inputValue)){
                CreateAddField(linearLayout);
            }
        });
    }

    /**
     * Inflates the filter panel and wires its controls: the favourites checkbox, the scope
     * spinner, the centre operator, and two rule groups, each with an operator spinner and an
     * add-rule action. Non-empty SelectedRule arguments preselect the spinners. myFilter is
     * restored last through SetADData, because that step needs both groups in AllLinearlayouts.
     */
    private void CreateFilters(boolean favourites, String SelectedRule, String SelectedRule1, String SelectedRule2,JSONObject myFilter) {
        View addFields = getLayoutInflater().inflate(R.layout.add_filters_view, lvParent, false);
        lvParent.addView(addFields);
        // Looked up through the activity rather than through addFields. The field keeps this
        // reference so that GetAdvanceSearchRawData can read isChecked().
        checkBoxFavourites = findViewById(R.id.checkBoxFavourites);
        checkBoxFavourites.setTag(R.id.name,GetFilterID("Favourites"));
        checkBoxFavourites.setTag(R.id.view_type,"checkbox");
        checkBoxFavourites.setChecked(favourites);
        Spinner SpinnerFilter = findViewById(R.id.SpinnerFilter);
        SpinnerFilter.setTag(R.id.name,GetFilterID("FilterType"));
        SpinnerFilter.setTag(R.id.view_type,"select");
        List<String> Filters = new ArrayList<>(FilterType.keySet());
        // Adapter over the scope keys. getView sets the closed spinner's text size, centring and
        // padding, and isEnabled keeps every row selectable.
        ArrayAdapter<String> adapterFilter = new ArrayAdapter<String>(AdvanceSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, Filters) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = ((TextView) view);
                tv.setTextSize(14.0f);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setPadding(20, 0, 0, 0);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Make all items enabled
                return true;
            }
        };

        SpinnerFilter.setAdapter(adapterFilter);

        // The saved scope is applied before the listener is attached. The listener then mirrors
        // later choices into SelectedFilterType, which GetAdvanceSearchRawData reads.
        if (SelectedFilterType != null && !SelectedFilterType.isEmpty()){
            QuotationClassRoom.setSpinnerValue(SpinnerFilter, SelectedFilterType);
        }
        SpinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SelectedFilterType = SpinnerFilter.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The centre spinner is tagged "Center", but its choice travels through CenterFilter, not
        // through the tag.
        Spinner SpinnerOprCenter = addFields.findViewById(R.id.SpinnerOprCenter);
        SpinnerOprCenter.setTag(R.id.name,"Center");
        SpinnerOprCenter.setTag(R.id.view_type,"select");
        // Group 1's tag starts as "Filter" plus FilterCounts, for example "Filter1", and its
        // operator spinner's listener replaces it with a value such as "ANDF1". That tag is the
        // group's key in the saved JSON.
        LinearLayout linear_main1 = addFields.findViewById(R.id.linear_main1);
        linear_main1.setTag(R.id.name,GetFilterID("Filter"));

        // The group, its add-rule text and its operator spinner share FilterCounts as their id.
        // This is how AddInnerFields finds the group from the clicked view.
        linear_main1.setId(FilterCounts);
        AllLinearlayouts.add(linear_main1);
        TextView AddInnerFields11 = addFields.findViewById(R.id.txtAddRule1);
        AddInnerFields11.setId(FilterCounts);
        AddInnerFields11.setOnClickListener(view -> {
            AddInnerFields(view.getId());
        });
        // callOnClick creates the group's first card right away, so a group is never shown empty
        // and SetData can fill card 0 when a search is restored.
        AddInnerFields11.callOnClick();
        Spinner SpinnerOpr1 = addFields.findViewById(R.id.SpinnerOpr1);
        SpinnerOpr1.setTag(R.id.name,GetFilterID("Filter"));
        SpinnerOpr1.setId(FilterCounts);
        SpinnerOpr1.setTag(R.id.view_type,"select");
        // Advances the counter so that group 2 gets an id one higher than group 1, and GetFilterID
        // tags it "Filter2".
        FilterCounts++;
        LinearLayout linear_main2 = addFields.findViewById(R.id.linear_main2);
        linear_main2.setTag(R.id.name,GetFilterID("Filter"));
        linear_main2.setId(FilterCounts);
        AllLinearlayouts.add(linear_main2);
        TextView AddInnerFields21 = addFields.findViewById(R.id.txtAddRule2);
        AddInnerFields21.setId(FilterCounts);
        AddInnerFields21.setOnClickListener(view -> {
            AddInnerFields(view.getId());
        });
        AddInnerFields21.callOnClick();
        Spinner SpinnerOpr2 = addFields.findViewById(R.id.SpinnerOpr2);
        SpinnerOpr2.setTag(R.id.name,GetFilterID("Filter"));
        SpinnerOpr2.setId(FilterCounts);
        SpinnerOpr2.setTag(R.id.view_type,"select");

        // One adapter over AND and OR backs the centre spinner and both group spinners.
        List<String> oprs = new ArrayList<>(Operators.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdvanceSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, oprs) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView tv = ((TextView) view);
                tv.setTextSize(14.0f);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setPadding(20, 0, 0, 0);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Make all items enabled
                return true;
            }
        };

        SpinnerOprCenter.setAdapter(adapter);

        // Saved operators are applied before the listeners are set. An empty string leaves the
        // spinner on the adapter's first entry.
        if (SelectedRule != null && !SelectedRule.equals("")){
            QuotationClassRoom.setSpinnerValue(SpinnerOprCenter, SelectedRule);
        }
        SpinnerOprCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Until this listener fires, CenterFilter keeps its previous value, which is null
                // on a fresh activity.
                CenterFilter = SpinnerOprCenter.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        SpinnerOpr1.setAdapter(adapter);

        if (SelectedRule1 != null && !SelectedRule1.equals("")){
            QuotationClassRoom.setSpinnerValue(SpinnerOpr1, SelectedRule1);
        }
        SpinnerOpr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Rewrites the group tag as operator + "F" + group id; for example, "OR" in group
                // 2 gives "ORF2". ParsingAdvanceSearchData splits on "F" to recover the operator.
                String FilterNames = SpinnerOpr1.getSelectedItem().toString();
                linear_main1.setTag(R.id.name,FilterNames+"F"+SpinnerOpr1.getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        SpinnerOpr2.setAdapter(adapter);
        if (SelectedRule2 != null && !SelectedRule2.equals("")){
            QuotationClassRoom.setSpinnerValue(SpinnerOpr2, SelectedRule2);
        }
        SpinnerOpr2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String FilterNames2 = SpinnerOpr2.getSelectedItem().toString();
                linear_main2.setTag(R.id.name,FilterNames2+"F"+SpinnerOpr2.getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Runs only after both groups are in AllLinearlayouts and each holds its first card, which
        // SetADData and SetData depend on.
        SetADData(myFilter);
    }

    /**
     * Appends one rule card to a group. count is incremented first and then given to the card and
     * the views inside it, and GetFieldID builds tags such as "field_name_3" from the same value.
     * The module is fixed to the activity's module. Picking a field loads its operators, and the
     * delete icon removes the card by its id.
     */
    private void CreateAddField(LinearLayout linearLayout) {
        count++;
        // Inflated against the group so it gets the right layout params, but attached only at the
        // end, after the views inside are wired.
        View addFields = getLayoutInflater().inflate(R.layout.dynamic_field_create, linearLayout, false);
        CardView card = addFields.findViewById(R.id.cardViewMain);
        card.setId(count);
        card.setTag(R.id.name,GetFieldID("card"));
        View view = addFields.findViewById(R.id.view);
        RelativeLayout rel = addFields.findViewById(R.id.rel);
        // SetViewHeight sizes the card's thin side view to the main column's height once layout
        // has run.
        if (rel.getChildAt(0) instanceof  LinearLayout) {
            LinearLayout mainLayout = (LinearLayout) rel.getChildAt(0);
            SetViewHeight(mainLayout, view);
        }
        EditText FieldModule = addFields.findViewById(R.id.editFieldModule);
        FieldModule.setTag(R.id.name,GetFieldID("module_name"));
        FieldModule.setTag(R.id.dom_name,"module_list");
        FieldModule.setId(count);
        FieldModule.setTag(R.id.display_label," Module");
        // TYPE_NULL keeps the keyboard away; the module, field and operator rows are filled from
        // popups.
        FieldModule.setInputType(InputType.TYPE_NULL);
        FieldModule.setTag(R.id.view_type,"select");
        EditText FieldName = addFields.findViewById(R.id.editFieldName);
        FieldName.setTag(R.id.name,GetFieldID("field_name"));
        FieldName.setTag(R.id.dom_name,module_name);
        FieldName.setId(count);
        FieldName.setTag(R.id.display_label," Field Name");
        FieldName.setInputType(InputType.TYPE_NULL);
        FieldName.setTag(R.id.view_type,"select");
        // Operator row (child 2). It takes the card id too, and ValidateBelowFields checks that id
        // before changing the row.
        LinearLayout rules_field = addFields.findViewById(R.id.lv_Relations);
        rules_field.setId(count);
        EditText FieldRelation = addFields.findViewById(R.id.editFieldRelation);
        FieldRelation.setTag(R.id.name,GetFieldID("operatoryType"));
        FieldRelation.setId(count);
        FieldRelation.setTag(R.id.display_label," Relation");
        FieldRelation.setInputType(InputType.TYPE_NULL);
        FieldRelation.setTag(R.id.view_type,"select");

        // The first value row (child 3), second value row (child 4) and flex record row (child 5)
        // follow. Their EditTexts start with an empty record_id and view_type "text" until
        // ValidateInputTakenFields retags them.
        LinearLayout FieldValue_linear = addFields.findViewById(R.id.lv_FieldValue);
        FieldValue_linear.setId(count);
        EditText editFieldValueStart = addFields.findViewById(R.id.editFieldValue);
        editFieldValueStart.setTag(R.id.record_id,"");
        editFieldValueStart.setId(count);
        editFieldValueStart.setTag(R.id.view_type,"text");
        // When the focused value text wraps past one line, the side view is re-measured so it
        // follows the taller card.
        editFieldValueStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getCurrentFocus() == editFieldValueStart && editFieldValueStart.getLineCount() > 1) {
                    // The text spans more than one line
                    if (rel.getChildAt(0) instanceof  LinearLayout) {
                        LinearLayout mainLayout = (LinearLayout) rel.getChildAt(0);
                        SetViewHeight(mainLayout, view);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        LinearLayout FieldValue_linear_end = addFields.findViewById(R.id.lv_FieldValueEnd);
        FieldValue_linear_end.setId(count);
        EditText FieldValue_end = addFields.findViewById(R.id.editFieldValueEnd);
        FieldValue_end.setTag(R.id.record_id,"");
        FieldValue_end.setId(count);
        FieldValue_end.setTag(R.id.view_type,"text");
        LinearLayout FieldValue_linear_flex = addFields.findViewById(R.id.lv_FieldValueFlex);
        FieldValue_linear_flex.setId(count);
        EditText FieldValue_flex = addFields.findViewById(R.id.editFieldValueFlex);
        FieldValue_flex.setTag(R.id.record_id,"");
        FieldValue_flex.setId(count);
        FieldValue_flex.setTag(R.id.view_type,"text");
        // Module picker. The popup returns module names, and the loop finds the plural label to
        // display. setEnabled(false) below stops taps from reaching it, so cards stay on the
        // activity's module.
        FieldModule.setOnClickListener(view1 -> {
            ArrayList<LinkedHashMap<String, String>> list = AdvanceSearchClassRoom.GetListFromMap(ModulesMap);
            ItemsSelectedListPOP("single-choice",FieldModule.getTag(R.id.display_label).toString(), list, new ArrayList<>(), ReceivedList -> {
                if (ReceivedList.size() > 0) {
                    String value = ReceivedList.get(0);
                    for (Map.Entry<String, String> entry : ModulesMap.entrySet()) {
                        if (entry.getValue().equals(value)){
                            FieldModule.setText(entry.getKey());
                            FieldModule.setTag(R.id.record_id,value);
                            FieldName.setTag(R.id.dom_name,value);
                            break;
                        }
                    }
                }
            });
        });
        // ModuleLabel must be non-null here, because its length sets the cursor position. It comes
        // from onCreate's extras.
        FieldModule.setText(ModuleLabel);
        FieldModule.setEnabled(false);
        FieldModule.setTag(R.id.record_id,module_name);
        FieldName.setTag(R.id.dom_name,module_name);
        FieldModule.setSelection(ModuleLabel.length());
        // Field picker. It lists the searchable fields of the module held in the dom_name tag. A
        // pick shows the field's label, stores the field name in record_id, and rebuilds the
        // operator and value inputs.
        FieldName.setOnClickListener(view1 -> {
            if (FieldModule.getText() != null && !FieldModule.getText().toString().isEmpty()) {
                String Module = FieldName.getTag(R.id.dom_name).toString();
                if (!Module.isEmpty()) {
                    LinkedHashMap<String, String> FieldsNameMap = GetModuleFields(Module);
                    ArrayList<LinkedHashMap<String, String>> list1 = AdvanceSearchClassRoom.GetListFromMap(FieldsNameMap);
                    ItemsSelectedListPOP("single-choice",FieldName.getTag(R.id.display_label).toString(), list1, new ArrayList<>(), ReceivedList -> {
                        if (ReceivedList.size() > 0) {
                            String value = ReceivedList.get(0);
                            for (Map.Entry<String, String> entry : FieldsNameMap.entrySet()) {
                                if (entry.getValue().equals(value)) {
                                    FieldName.setText(entry.getKey());
                                    FieldName.setTag(R.id.record_id, value);
                                    // An empty filter sends ValidateOperandsDomValues down the
                                    // default path, which replaces any earlier operator and value
                                    // on this card.
                                    ValidateOperandsDomValues(Module, value, linearLayout, FieldName.getId(),new JSONObject());
                                    break;
                                }
                            }
                        }
                    });

                }
            }
        });

        IconicsTextView btn_del = addFields.findViewById(R.id.dlt_button);
        // The tag holds the card id for ClearInnerFields; the icon's own id is not set from count.
        btn_del.setTag(R.id.name,count);
        btn_del.setOnClickListener(view1 -> {
            int viewID = (int) view1.getTag(R.id.name);
            ClearInnerFields(viewID);
        });

        linearLayout.addView(addFields);
    }

    /**
     * Loads the field definition and chooses the operator list for its type. A User or Team module
     * forces the type to relate or team_relate so that their operators apply. A non-empty filter
     * restores a saved operator and value, and an empty one installs defaults. An empty field name
     * or a missing definition changes nothing.
     */
    private void ValidateOperandsDomValues(String Module, String FieldName,LinearLayout linearLayout,int CardID,JSONObject filter) {
        if (!FieldName.isEmpty()) {
            HashMap<String, Object> FieldData;
            if (AddressFields(FieldName)){
                FieldData = GetAddressFieldMap(FieldName);
            }else {
                FieldData = dbDynamicForm.getLayoutFieldType(Module, FieldName, "name");
            }
            if (FieldData != null && FieldData.size() > 0) {
                String ViewType = FieldData.containsKey("type") ? String.valueOf(FieldData.get("type")) : "";
                String Module2 = FieldData.containsKey("module") ? String.valueOf(FieldData.get("module")) : "";
                if (Module2.equals("User") || Module2.equals("Team")){
                    ViewType = "relate";
                    if (Module2.equals("Team")){
                        ViewType = "team_relate";
                    }
                }
                // The operator list comes from AdvanceSearchClassRoom.GetOperandsFromViewType as a
                // map from label to value; the value is what ends up in the JSON.
                LinkedHashMap<String, String> SelectedOperands = AdvanceSearchClassRoom.GetOperandsFromViewType(ViewType,Module2);
                if (filter.length()>0){
                    ValidateBelowFieldsOnEdit(FieldName,linearLayout,CardID,SelectedOperands,filter);
                }else {
                    ValidateBelowFields(FieldName, linearLayout, CardID, SelectedOperands,View.VISIBLE);
                }
            }
        }
    }

    /**
     * Restore path. It finds the card with CardID inside the given group, shows its operator and
     * value rows, selects the operator whose value equals the saved operatoryType, and fills the
     * inputs from the saved inputValue and parentModuleName. If no operator matches, the operator
     * text is left as it was. The click listener is installed whenever the operator list is
     * non-empty.
     */
    private void ValidateBelowFieldsOnEdit(String FieldName, LinearLayout linearLayout, int CardID, LinkedHashMap<String, String> SelectedOperands,JSONObject filter) {
        for (int index = 0;index<linearLayout.getChildCount();index++){
            if (linearLayout.getChildAt(index) instanceof  CardView){
                CardView cardView = (CardView) linearLayout.getChildAt(index);
                if (cardView.getId() == CardID) {
                    if (cardView.getChildAt(0) instanceof  RelativeLayout) {
                        RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
                        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
                            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
                            LinearLayout FieldLayout = (LinearLayout) mainLayout.getChildAt(2);
                            LinearLayout InputLayout1 = (LinearLayout) mainLayout.getChildAt(3);
                            LinearLayout InputLayout2 = (LinearLayout) mainLayout.getChildAt(4);
                            LinearLayout InputLayout3 = (LinearLayout) mainLayout.getChildAt(5);
                            final EditText FieldName2 = (EditText) FieldLayout.getChildAt(0);
                            FieldLayout.setVisibility(View.VISIBLE);
                            VisibilityOfInputs(relativeLayout, View.VISIBLE);
                            ArrayList<LinkedHashMap<String, String>> list = AdvanceSearchClassRoom.GetListFromMap(SelectedOperands);
                            if (list.size() > 0) {
                                for (LinkedHashMap<String, String> map : list) {
                                    for (Map.Entry<String, String> entry : map.entrySet()) {
                                        try {
                                            // Missing keys read as "", so a rule without an
                                            // operator matches no entry and a missing value
                                            // restores empty inputs.
                                            String operatoryType = filter.has("operatoryType") ? filter.getString("operatoryType") : "";
                                            String inputValue =  filter.has("inputValue") ? filter.getString("inputValue") : "";
                                            String parentModuleName = filter.has("parentModuleName") ? filter.getString("parentModuleName") : "";
                                            // break leaves only the inner entry loop. Later maps
                                            // are still compared, and each further match calls
                                            // ValidateInputTakenFields again.
                                            if (entry.getValue().equals(operatoryType)) {
                                                FieldName2.setText(entry.getKey());
                                                FieldName2.setTag(R.id.record_id, entry.getValue());
                                                ValidateInputTakenFields(FieldName, entry.getValue(), relativeLayout, InputLayout1, InputLayout2, InputLayout3, FieldName2, inputValue, parentModuleName);
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The listener receives this activity together with the same views
                                // and maps that onValidateBelowFieldsClick takes.
                                FieldName2.setOnClickListener(new AdvanceSearchActivityValidateClickListener(this, FieldName2, list, SelectedOperands, FieldName, relativeLayout, InputLayout1, InputLayout2, InputLayout3));
                            }
                            // Re-measures the side view after the operator and value rows were
                            // shown.
                            SetViewHeight(mainLayout, relativeLayout.getChildAt(1));
                        }
                    }
                    break;
                }
            }
        }
    }

    /** The operator field of a criterion card: pick an operator, then shape the value inputs for it. */
    void onValidateBelowFieldsClick(EditText FieldName2, ArrayList<LinkedHashMap<String, String>> list, LinkedHashMap<String, String> SelectedOperands, String FieldName, RelativeLayout relativeLayout, LinearLayout InputLayout1, LinearLayout InputLayout2, LinearLayout InputLayout3, View view) {
        // Single-choice popup over the operators. The pick is matched by value and shown by its
        // label, and ValidateInputTakenFields rebuilds the inputs with empty values, which drops
        // anything entered under the previous operator.
        ItemsSelectedListPOP("single-choice",FieldName2.getTag(R.id.display_label).toString(), list, new ArrayList<>(), ReceivedList -> {
            if (ReceivedList.size() > 0) {
                String value = ReceivedList.get(0);
                if (value != null && !value.equals("")) {
                    for (Map.Entry<String, String> entry : SelectedOperands.entrySet()) {
                        if (entry.getValue().equals(value)) {
                            FieldName2.setText(entry.getKey());
                            FieldName2.setTag(R.id.record_id, value);
                            ValidateInputTakenFields(FieldName, value, relativeLayout, InputLayout1, InputLayout2, InputLayout3, FieldName2, "", "");
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Default path after a field is picked. It locates the group by id in AllLinearlayouts, then
     * the card by CardID, and applies Visibility to the card's operator and value rows. The
     * operator row and the first value row must carry CardID as well, as CreateAddField arranges.
     */
    private void ValidateBelowFields(String FieldName,LinearLayout linearLayout,int CardID,LinkedHashMap<String, String> SelectedOperands,int Visibility) {
        for (int index = 0;index<AllLinearlayouts.size();index++){
            if (AllLinearlayouts.get(index) != null){
                LinearLayout mainLayouts = AllLinearlayouts.get(index);
                if (mainLayouts.getId() == linearLayout.getId()) {
                    for (int index2 = 0;index2<mainLayouts.getChildCount();index2++){
                        if (mainLayouts.getChildAt(index2) instanceof  CardView){
                            CardView cardView = (CardView) mainLayouts.getChildAt(index2);
                            if (cardView.getId() == CardID) {
                                if (cardView.getChildAt(0) instanceof  RelativeLayout) {
                                    RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
                                    if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
                                        LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                        LinearLayout FieldLayout = (LinearLayout) mainLayout.getChildAt(2);
                                        LinearLayout InputLayout1 = (LinearLayout) mainLayout.getChildAt(3);
                                        LinearLayout InputLayout2 = (LinearLayout) mainLayout.getChildAt(4);
                                        LinearLayout InputLayout3 = (LinearLayout) mainLayout.getChildAt(5);

                                        if (FieldLayout.getId() == CardID) {
                                            if (InputLayout1.getId() == CardID) {
                                                final EditText FieldName2 = (EditText) FieldLayout.getChildAt(0);
                                                FieldLayout.setVisibility(Visibility);
                                                VisibilityOfInputs(relativeLayout, Visibility);

                                                if (Visibility == View.VISIBLE) {
                                                    // Only the first map from GetListFromMap is applied.
                                                    // Its entries are written in turn, so the card ends
                                                    // up on that map's last entry, and
                                                    // ValidateInputTakenFields runs once per entry.
                                                    ArrayList<LinkedHashMap<String, String>> list = AdvanceSearchClassRoom.GetListFromMap(SelectedOperands);
                                                    if (list.size() > 0) {
                                                        for (LinkedHashMap<String, String> map : list) {
                                                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                                                FieldName2.setText(entry.getKey());
                                                                FieldName2.setTag(R.id.record_id, entry.getValue());
                                                                ValidateInputTakenFields(FieldName, entry.getValue(), relativeLayout, InputLayout1, InputLayout2, InputLayout3, FieldName2, "", "");
                                                            }
                                                            break;
                                                        }
                                                    }
                                                    FieldName2.setOnClickListener(new AdvanceSearchActivityValidateClickListener(this, FieldName2, list, SelectedOperands, FieldName, relativeLayout, InputLayout1, InputLayout2, InputLayout3));
                                                }
                                                SetViewHeight(mainLayout, relativeLayout.getChildAt(1));
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Stops scanning this group once the card with CardID is found,
                                // even if the checks inside it failed.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shapes one card's value inputs for a field and operator, then fills them from value, which
     * may be saved text, an id, a comma list or a JSON pair. The first value row is reset and the
     * second hidden before anything else, so switching operators starts clean. The definition is
     * looked up with the activity's module_name, whatever module the card shows.
     */
    private void ValidateInputTakenFields(String FieldName, String Criteria, RelativeLayout relativeLayout, LinearLayout InputLayout1, LinearLayout InputLayout2, LinearLayout InputLayout3, EditText FieldName2,String value,String relate_module) {
        VisibilityOfFirstEditText(relativeLayout, View.VISIBLE);
        VisibilityOfSecondEditText(relativeLayout, View.GONE);
        EditText edittext1 = (EditText) InputLayout1.getChildAt(0);
        EditText edittext2 = (EditText) InputLayout2.getChildAt(0);
        EditText edittext3 = (EditText) InputLayout3.getChildAt(0);
        HashMap<String, Object> FieldData;
        if (AddressFields(FieldName)){
            FieldData = GetAddressFieldMap(FieldName);
        }else {
            FieldData = dbDynamicForm.getLayoutFieldType(module_name, FieldName, "name");
        }
        // Missing keys give "". An unknown field therefore takes the default branch of both
        // switches and ends up with free text input.
        String display_label = FieldData.containsKey("display_label") ? String.valueOf(FieldData.get("display_label")) : "";
        String ViewType = FieldData.containsKey("type") ? String.valueOf(FieldData.get("type")) : "";
        String DomName = FieldData.containsKey("options") ? String.valueOf(FieldData.get("options")) : "" ;
        String DomFunction = FieldData.containsKey("function") ? String.valueOf(FieldData.get("function")) : "" ;
        String Module = FieldData.containsKey("module") ? String.valueOf(FieldData.get("module")) : "";
        LinkedHashMap<String, String> SpinnerItems = new LinkedHashMap<>();

        // The first switch picks the options for chooser inputs and sets the operator field's
        // dom_name tag. checkbox maps Yes and No to 1 and 0, multi-email lists verification
        // states, and flex-relate lists modules; User, Team and select fields get people, teams or
        // dropdown options.
        switch (ViewType) {
            case "checkbox":
                ViewType = "checkbox";
                SpinnerItems = new LinkedHashMap<>();
                SpinnerItems.put("Yes","1");
                SpinnerItems.put("No","0");
                FieldName2.setTag(R.id.dom_name, ViewType);
                break;
            case "multi-email":
                ViewType = "multi-email";
                SpinnerItems = new LinkedHashMap<>();
                SpinnerItems.put("Valid", "valid");
                SpinnerItems.put("Invalid", "invalid");
                SpinnerItems.put("Unknown", "unknown");
                SpinnerItems.put("Not Verified", "notverified");
                SpinnerItems.put("Force Valid", "forcevalid");
                FieldName2.setTag(R.id.dom_name,"email");
                break;
            case "flex-relate":
                SpinnerItems = GetFlexModules(DomName);
                FieldName2.setTag(R.id.dom_name, ViewType);
                break;
            default:
                // User and Team fields are treated as selects, with names mapped to ids.
                if (ViewType.equals("select") || Module.equals("User") || Module.equals("Team")){
                    ViewType = "select";
                    if (Module.equals("User")) {
                        FieldName2.setTag(R.id.dom_name, "relate");
                        // Each row gives first_name + " " + last_name as the key and id as the
                        // value. Two users with the same full name keep the later id.
                        ArrayList<HashMap<String, String>> list = dbDynamicForm.getUserList(false);
                        for (int i = 0; i < list.size(); i++) {
                            String name = list.get(i).get("first_name") + " " + list.get(i).get("last_name");
                            String id = list.get(i).get("id");
                            SpinnerItems.put(name, id);
                        }
                    } else if (Module.equals("Team")){
                        FieldName2.setTag(R.id.dom_name, "team_relate");
                        // Teams map name to id from getTeams(); a repeated team name keeps the
                        // later id.
                        List<Map<String, String>> TeamsList = dbDynamicForm.getTeams();
                        for (int i = 0; i < TeamsList.size(); i++) {
                            SpinnerItems.put(TeamsList.get(i).get("name"), TeamsList.get(i).get("id"));
                        }
                    } else {
                        // Other selects load their options through
                        // AdvanceSearchClassRoom.GetSpinnerData, using the dom named in the
                        // field's options entry, with its function entry passed along.
                        FieldName2.setTag(R.id.dom_name, DomName);
                        SpinnerItems = AdvanceSearchClassRoom.GetSpinnerData(this, DomName, DomFunction);
                    }
                }else {
                    // Non-chooser types keep their own type as dom_name and get no options.
                    FieldName2.setTag(R.id.dom_name, ViewType);
                }
        }
        // These tags connect this method to GetAdvanceSearchRawData, CreateSelectionView and
        // onActivityResult. relate_module selects the User handling and the pickers, name carries
        // the field key, and view_type decides how the value is serialised.
        edittext1.setTag(R.id.relate_module,Module);
        edittext2.setTag(R.id.relate_module,Module);
        edittext3.setTag(R.id.relate_module,Module);
        edittext1.setTag(R.id.name,FieldName);
        edittext2.setTag(R.id.name,FieldName);
        edittext3.setTag(R.id.name,FieldName);
        edittext1.setTag(R.id.view_type,ViewType);
        edittext2.setTag(R.id.view_type,ViewType);
        edittext3.setTag(R.id.view_type,ViewType);

        if (Criteria != null){
            // Visibility of the value inputs depends on the criteria
            switch (Criteria){
                case "BETWEEN":
                case "NOT BETWEEN":
                    VisibilityOfInputs(relativeLayout,View.VISIBLE);
                    switch (ViewType) {
                        case "number":
                        case "date":
                        case "time":
                        case "currency":
                        case "decimal":
                        case "datetime":
                            VisibilityOfSecondEditText(relativeLayout,View.VISIBLE);
                            break;
                        default:
                            VisibilityOfSecondEditText(relativeLayout,View.GONE);
                            break;
                    }
                    break;
                case "TODAY":
                case "TOMORROW":
                case "YESTERDAY":
                case "LAST 7 DAYS":
                case "NEXT 7 DAYS":
                case "NEXT 30 DAYS":
                case "LAST 30 DAYS":
                case "THIS MONTH":
                case "NEXT MONTH":
                case "LAST MONTH":
                case "LAST YEAR":
                case "THIS YEAR":
                case "NEXT YEAR":
                case "AFTER TODAY":
                case "BEFORE TODAY":
                case "AFTER 7 DAYS":
                case "BEFORE 7 DAYS":
                case "=''":
                case "!=''":
                    VisibilityOfInputs(relativeLayout,View.GONE);
                    break;
                default:
                    VisibilityOfInputs(relativeLayout,View.VISIBLE);
                    break;
            }

            // The kind of input depends on the field's view type
            switch (ViewType){
                // Flex relations: IN and NOT IN pick several modules from SpinnerItems. contains,
                // = and != use a module chooser plus the flex record row, where contains takes
                // typed text. Other operators fall back to plain text.
                case "flex-relate":
                    edittext1.setHint("Select "+display_label);
                    switch (Criteria){
                        case "IN":
                        case "NOT IN":
                            CreateSelectionView("multi-choice",relativeLayout,display_label,SpinnerItems,value);
                            break;
                        case "contains":
                            CreateFlexRecordSelectionView(edittext1, relativeLayout,display_label,SpinnerItems,value,relate_module,Criteria);
                            break;
                        case "=":
                        case "!=":
                            CreateFlexRecordSelectionView(edittext1, relativeLayout,display_label,SpinnerItems,value,relate_module,"");
                            break;
                        default:
                            // Clears any earlier click handler so that the row behaves as a typed
                            // field.
                            edittext1.setOnClickListener(null);
                            edittext1.setClickable(false);
                            edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            edittext1.setHint("Enter Text");
                            edittext1.requestFocus();
                            edittext1.setFocusableInTouchMode(true);
                            if (value != null && !value.isEmpty()) {
                                edittext1.setText(value);
                            }
                            break;
                    }
                    break;
                // multi-email with IN offers the verification states as a multi-choice. Other
                // operators take a typed address.
                case "multi-email":
                    if ("IN".equals(Criteria)) {
                        edittext1.setHint("Select "+display_label);
                        CreateSelectionView("multi-choice",relativeLayout,display_label,SpinnerItems,value);
                        break;
                    }
                    edittext1.setClickable(false);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    edittext1.requestFocus();
                    edittext1.setHint("Enter " + display_label);
                    edittext1.setFocusableInTouchMode(true);
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                case "multi-phone":
                case "phone":
                case "whatsapp-number":
                    // Phone-like fields take phone digits with an optional sign.
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    edittext1.requestFocus();
                    edittext1.setHint("Enter " + display_label);
                    edittext1.setFocusableInTouchMode(true);
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                // Tags: IN and NOT IN use the chip picker, = and != pick a single tag, and other
                // operators take free text.
                case "multi-tag":
                    switch (Criteria){
                        case "NOT IN":
                        case "IN":
                            CreateAddTag("multi-choice",relativeLayout,display_label,new ArrayList<>(),value);
                            break;
                        case "=":
                        case "!=":
                            CreateAddTag("single-choice",relativeLayout,display_label,new ArrayList<>(),value);
                            break;
                        default:
                            edittext1.setFocusable(true);
                            edittext1.setFocusableInTouchMode(true);
                            edittext1.setOnClickListener(null);
                            edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            edittext1.requestFocus();
                            edittext1.setHint("Enter "+display_label);
                            if (value != null && !value.isEmpty()) {
                                edittext1.setText(value);
                            }
                            break;
                    }
                    break;
                // Numbers take signed decimals in both inputs. A saved JSON pair fills both, and a
                // plain saved value fills the first: {"input1":"5","input2":"9"} gives 5 and 9,
                // while "5" fails to parse as an object and fills 5 alone.
                case "number":
                case "currency":
                case "decimal":
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    edittext1.requestFocus();
                    edittext1.setFocusableInTouchMode(true);
                    edittext1.setHint("Enter " + display_label);
                    edittext2.setOnClickListener(null);
                    edittext2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    edittext2.requestFocus();
                    edittext2.setFocusableInTouchMode(true);
                    edittext2.setHint("Enter " + display_label);
                    if (value != null && !value.isEmpty()) {
                        try {
                            JSONObject object = new JSONObject(value);
                            String input1 = object.has("input1") ? object.getString("input1") : "";
                            String input2 = object.has("input2") ? object.getString("input2") : "";
                            edittext1.setText(input1);
                            edittext1.setSelection(input1.length());
                            edittext2.setText(input2);
                            edittext2.setSelection(input2.length());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            edittext1.setText(value);
                            edittext1.setSelection(value.length());
                        }
                    }
                    break;
                // Relations: IN and NOT IN open a multi-choice record picker, = and != a
                // single-choice one, and other operators take typed text.
                case "relate":
                case "text-relationship":
                    edittext1.setHint("Select "+display_label);
                    switch (Criteria){
                        case "NOT IN":
                        case "IN":
                            CreateRecordSelectionView("multi-choice",relativeLayout,FieldData,value);
                            break;
                        case "=":
                        case "!=":
                            CreateRecordSelectionView("single-choice",relativeLayout,FieldData,value);
                            break;
                        default:
                            edittext1.setClickable(false);
                            edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            edittext1.setHint("Enter Text");
                            edittext1.requestFocus();
                            edittext1.setFocusableInTouchMode(true);
                            if (value != null && !value.isEmpty()) {
                                edittext1.setText(value);
                            }
                            break;
                    }
                    break;
                // Selects: IN, NOT IN and at_least choose several options, = and != choose one,
                // and other operators take typed text.
                case "select":
                    switch (Criteria){
                        case "NOT IN":
                        case "at_least":
                        case "IN":
                            edittext1.setHint("Select "+display_label);
                            CreateSelectionView("multi-choice",relativeLayout,display_label,SpinnerItems,value);
                            break;
                        case "=":
                        case "!=":
                            edittext1.setHint("Select "+display_label);
                            CreateSelectionView("single-choice",relativeLayout,display_label,SpinnerItems,value);
                            break;
                        default:
                            edittext1.setOnClickListener(null);
                            edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                            edittext1.requestFocus();
                            edittext1.setFocusableInTouchMode(true);
                            edittext1.setHint("Enter "+display_label);
                            if (value != null && !value.isEmpty()) {
                                edittext1.setText(value);
                                edittext1.setSelection(value.length());
                            }
                            break;
                    }
                    break;
                case "url":
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    edittext1.requestFocus();
                    edittext1.setFocusableInTouchMode(true);
                    edittext1.setHint("Enter " + display_label);
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                case "date":
                case "datetime": {
                    // Comparison and range operators switch the pickers to datetime, and contains
                    // and not_contains switch them to date; other operators keep the field's own
                    // type. The view_type tags are updated as well, so serialisation matches the
                    // picker.
                    switch (Criteria){
                        case "NOT BETWEEN":
                        case "Less Or Equal":
                        case "Less":
                        case "BETWEEN":
                        case "Greater Or Equal":
                        case "Greater":
                            ViewType = "datetime";
                            edittext1.setTag(R.id.view_type,ViewType);
                            edittext2.setTag(R.id.view_type,ViewType);
                            break;
                        case "contains":
                        case "not_contains":
                            ViewType = "date";
                            edittext1.setTag(R.id.view_type,ViewType);
                            edittext2.setTag(R.id.view_type,ViewType);
                            break;
                    }
                    // Not focusable but clickable, so a tap opens the picker instead of the
                    // keyboard.
                    edittext1.setFocusable(false);
                    edittext1.setClickable(true);
                    edittext2.setFocusable(false);
                    edittext2.setClickable(true);
                    // Prefills from the saved value, or with the current date or time in the
                    // user's format.
                    SetCurrentDateInitially(edittext1,edittext2,ViewType,value);
                    // Copied into an effectively final local so the click lambdas can capture it.
                    String finalViewType = ViewType;
                    edittext1.setOnClickListener(view -> {
                        // The limits max_date, back_date and max_date_range are read from the
                        // field definition at tap time and passed to the date picker together with
                        // edittext1 as its target.
                        String max_date = FieldData.containsKey("max_date") ? String.valueOf(FieldData.get("max_date")) : "";
                        String back_date = FieldData.containsKey("back_date") ? String.valueOf(FieldData.get("back_date")) : "";
                        String max_date_range = FieldData.containsKey("max_date_range") ? String.valueOf(FieldData.get("max_date_range")) : "";
                        Utils.SelectDateFragment newFragment = new Utils.SelectDateFragment(this, edittext1, edittext1, InputLayout1, FieldName, module_name, finalViewType, back_date, max_date, max_date_range);
                        newFragment.show(getSupportFragmentManager(), "DatePicker");
                    });
                    // The second picker targets edittext2 but receives InputLayout1, just as the
                    // first one does.
                    edittext2.setOnClickListener(view -> {
                        String max_date = FieldData.containsKey("max_date") ? String.valueOf(FieldData.get("max_date")) : "";
                        String back_date = FieldData.containsKey("back_date") ? String.valueOf(FieldData.get("back_date")) : "";
                        String max_date_range = FieldData.containsKey("max_date_range") ? String.valueOf(FieldData.get("max_date_range")) : "";
                        Utils.SelectDateFragment newFragment = new Utils.SelectDateFragment(this, edittext2, edittext2, InputLayout1, FieldName, module_name, finalViewType, back_date, max_date, max_date_range);
                        newFragment.show(getSupportFragmentManager(), "DatePicker");
                    });
                    break;
                }
                case "text":
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    edittext1.requestFocus();
                    edittext1.setFocusableInTouchMode(true);
                    edittext1.setHint("Enter Text");
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                // Time fields use time pickers with the same limits from the field definition.
                // SetCurrentDateInitially prefills the current time when nothing was saved.
                case "time": {
                    edittext1.setFocusable(false);
                    edittext1.setClickable(true);
                    edittext2.setFocusable(false);
                    edittext2.setClickable(true);
                    SetCurrentDateInitially(edittext1,edittext2,ViewType,value);
                    edittext1.setOnClickListener(view -> {
                        String max_date = FieldData.containsKey("max_date") ? String.valueOf(FieldData.get("max_date")) : "";
                        String back_date = FieldData.containsKey("back_date") ? String.valueOf(FieldData.get("back_date")) : "";
                        String max_date_range = FieldData.containsKey("max_date_range") ? String.valueOf(FieldData.get("max_date_range")) : "";
                        Utils.SelectTimeFragment newFragment = new Utils.SelectTimeFragment(this, edittext1, InputLayout1, FieldName, back_date, max_date, max_date_range);
                        newFragment.show(getSupportFragmentManager(), "TimePicker");
                    });
                    edittext2.setOnClickListener(view -> {
                        String max_date = FieldData.containsKey("max_date") ? String.valueOf(FieldData.get("max_date")) : "";
                        String back_date = FieldData.containsKey("back_date") ? String.valueOf(FieldData.get("back_date")) : "";
                        String max_date_range = FieldData.containsKey("max_date_range") ? String.valueOf(FieldData.get("max_date_range")) : "";
                        Utils.SelectTimeFragment newFragment = new Utils.SelectTimeFragment(this, edittext2, InputLayout1, FieldName, back_date, max_date, max_date_range);
                        newFragment.show(getSupportFragmentManager(), "TimePicker");
                    });
                    break;
                }
                case "email":
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    edittext1.requestFocus();
                    edittext1.setHint("Enter " + display_label);
                    edittext1.setFocusableInTouchMode(true);
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                // label fields are typed as plain capitalised text.
                case "label":
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    edittext1.setHint("Enter " + display_label);
                    edittext1.requestFocus();
                    edittext1.setFocusableInTouchMode(true);
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                // radio keeps the input type set earlier, adds a hint and restores the saved text.
                case "radio":
                    edittext1.requestFocus();
                    edittext1.setFocusableInTouchMode(true);
                    edittext1.setHint("Select " + display_label);
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                    }
                    break;
                case "password":
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edittext1.requestFocus();
                    edittext1.setFocusableInTouchMode(true);
                    edittext1.setHint("Enter Password");
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                // Checkbox fields are chosen from Yes or No, which store 1 or 0 in record_id
                // through CreateSelectionView.
                case "checkbox":
                    edittext1.setHint("Select "+display_label);
                    CreateSelectionView("single-choice",relativeLayout,display_label,SpinnerItems,value);
                    break;
                // Multi-line postal address text.
                case "multi-address":
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    edittext1.requestFocus();
                    edittext1.setHint("Enter " + display_label);
                    edittext1.setFocusableInTouchMode(true);
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
                // Other types take free multi-line text.
                default:
                    edittext1.setOnClickListener(null);
                    edittext1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    edittext1.requestFocus();
                    edittext1.setFocusableInTouchMode(true);
                    edittext1.setHint("Enter Text");
                    if (value != null && !value.isEmpty()) {
                        edittext1.setText(value);
                        edittext1.setSelection(value.length());
                    }
                    break;
            }
        }
    }

    /**
     * Builds label-to-module options for flex relations. It reads the dom list, keeps keys whose
     * value is non-empty, and adds each module whose name matches a key ignoring case, labelled
     * with its singular name. For example, the key "lead" matches the module "Lead".
     */
    private LinkedHashMap<String, String> GetFlexModules(String dom_name) {
        LinkedHashMap<String, String> SpinnerItems = new LinkedHashMap<>();
        // An empty dom name falls back to "flex_relate_dom"; a null one is passed on unchanged.
        if(dom_name != null && dom_name.isEmpty()){
            dom_name = "flex_relate_dom";
        }
        HashMap<String, String> domList = dbDynamicForm.getDomListValueKey(dom_name);
        ArrayList<HashMap<String, String>> resultModule = dbDynamicForm.getModuleNameAll(true);
        for (String value : domList.keySet()) {
            if (!"".equals(domList.get(value))) {
                for (int i = 0; i < resultModule.size(); i++) {
                    HashMap<String, String> result = resultModule.get(i);
                    String module_name = result.containsKey("module_name") ?result.get("module_name") : "";
                    String plural_label = result.containsKey("module_singular") ?result.get("module_singular") : "";
                    if (module_name != null && module_name.equalsIgnoreCase(value)) {
                        SpinnerItems.put(plural_label, module_name);
                    }
                }
            }
        }
        return SpinnerItems;
    }

    /**
     * Card-scoped tag: "field_name_3" while count is 3.
     */
    private String GetFieldID(String Field) {
        return Field+"_"+count;
    }
    /**
     * Group-scoped tag: "Filter2" while FilterCounts is 2.
     */
    private String GetFilterID(String Field) {
        return Field+FilterCounts;
    }

    /**
     * Adds a card to the group whose id equals the clicked add-rule view's id. If no group
     * matches, nothing is added.
     */
    private void AddInnerFields(int viewID) {
        for (int i =0;i<AllLinearlayouts.size();i++){
            if (AllLinearlayouts.get(i) != null){
                LinearLayout mainLayout = AllLinearlayouts.get(i);
                if (viewID == mainLayout.getId()) {
                    CreateAddField(mainLayout);
                    break;
                }
            }
        }
    }

    /**
     * viewID 0 clears the panel: count returns to 1, and each group holding a card is emptied and
     * given one new card, so the first new card gets id 2 again. Any other id removes that card.
     * If it was the group's last child, a fresh card replaces it, so the group keeps at least one
     * card.
     */
    private void ClearInnerFields(int viewID) {
        if (viewID == 0){
            count = 1;
        }
        for (int i =0;i<AllLinearlayouts.size();i++){
            if (AllLinearlayouts.get(i) != null){
                LinearLayout mainLayout = AllLinearlayouts.get(i);
                // The break after a removal or a full clear ends the scan of that group, because
                // its children have just changed.
                for (int index = 0;index<mainLayout.getChildCount();index++){
                    if (mainLayout.getChildAt(index) instanceof  CardView) {
                        CardView cardView = (CardView) mainLayout.getChildAt(index);
                        if (cardView.getId() == viewID) {
                            if (mainLayout.getChildCount() != 1){
                                mainLayout.removeViewAt(index);
                            }else {
                                mainLayout.removeViewAt(index);
                                CreateAddField(mainLayout);
                            }
                            break;
                        } else {
                            if (viewID == 0) {
                                mainLayout.removeAllViews();
                                CreateAddField(mainLayout);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Defers sizing to the next layout pass. The listener removes itself so it runs once, then
     * gives the view the column's measured height minus 10 px and a width of 2 px; for example,
     * 310 px becomes 300 px. A null view is ignored.
     */
    private void SetViewHeight(LinearLayout lvFields,View view) {
        if (view != null) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            lvFields.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    lvFields.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = lvFields.getMeasuredHeight();
                    layoutParams.height = height-10;
                    layoutParams.width = 2;
                    view.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Fills ModulesMap with plural label to module name, skipping four helper modules for line
     * items and email. A module name already present is not added again, while a repeated label
     * keeps the later name.
     */
    public void GetModules() {
        ArrayList<HashMap<String, String>> moduleData = dbDynamicForm.getModuleNameAll(true);
        ModulesMap = new LinkedHashMap<>();
        for (int i = 0; i < moduleData.size(); i++) {
            HashMap<String, String> resultRow = moduleData.get(i);
            String module_name = resultRow.containsKey("module_name") ?resultRow.get("module_name") : "";
            String plural_label = resultRow.containsKey("module_plural") ? resultRow.get("module_plural") : "";
            if (module_name != null && !module_name.equals("EmailEvent") && !module_name.equals("EmailRecipient") && !module_name.equals("QuotationLineItem") && !module_name.equals("OpportunityLineItem")){
                if (!ModulesMap.containsValue(module_name)) {
                    ModulesMap.put(plural_label, module_name);
                }
            }
        }
    }

    /**
     * Lists searchable fields (searchable equal to "1") as label to name. An "address" field is
     * replaced by Country, State and City entries with bare names, which AddressFields recognises
     * later. A repeated field name is skipped, and a repeated label keeps the later name.
     */
    private LinkedHashMap<String, String> GetModuleFields(String Module) {
        ArrayList<HashMap<String, Object>> layoutFields = dbDynamicForm.getFieldDef(Module);
        LinkedHashMap<String, String> FieldsNameMap = new LinkedHashMap<>();
        for (int i = 0; i < layoutFields.size(); i++) {
            String FieldName = Boolean.TRUE.equals(layoutFields.get(i).containsKey("name")) ? String.valueOf(layoutFields.get(i).get("name")) : "";
            String display_label = Boolean.TRUE.equals(layoutFields.get(i).containsKey("display_label")) ? String.valueOf(layoutFields.get(i).get("display_label")) : "";
            String searchable = Boolean.TRUE.equals(layoutFields.get(i).containsKey("searchable")) ? String.valueOf(layoutFields.get(i).get("searchable")) : "";
            if (searchable.equals("1")){
                if (!FieldsNameMap.containsValue(FieldName)) {
                    if(FieldName.equals("address")){
                        FieldsNameMap.put("Country","country");
                        FieldsNameMap.put("State","state");
                        FieldsNameMap.put("City","city");
                    }else {
                        FieldsNameMap.put(display_label, FieldName);
                    }
                }
            }
        }
        return FieldsNameMap;
    }

    /**
     * True only for country, state and city, the three parts GetModuleFields offers from an
     * address.
     */
    private boolean AddressFields(String FieldName) {
        ArrayList<String> AF = new ArrayList<>();
        AF.add("country");
        AF.add("state");
        AF.add("city");
        return AF.contains(FieldName);
    }
    /**
     * Builds a definition with name, label and type for address parts. An unknown name gives an
     * empty map, which ValidateOperandsDomValues treats as no definition and the label readers
     * treat as "".
     */
    private HashMap<String, Object> GetAddressFieldMap(String FieldName){
        HashMap<String, Object> FieldData = new HashMap<>();
        switch (FieldName){
            case "country":
                FieldData.put("name", "country");
                FieldData.put("display_label", "Country");
                FieldData.put("type", "text");
                break;
            case "state":
                FieldData.put("name", "state");
                FieldData.put("display_label", "State");
                FieldData.put("type", "text");
                break;
            case "city":
                FieldData.put("name", "city");
                FieldData.put("display_label", "City");
                FieldData.put("type", "text");
                break;
            case "street":
                FieldData.put("name", "street");
                FieldData.put("display_label", "Street");
                FieldData.put("type", "textarea");
                break;
            case "area":
                FieldData.put("name", "area");
                FieldData.put("display_label", "Area");
                FieldData.put("type", "textarea");
                break;
            case "type":
                FieldData.put("name", "type");
                FieldData.put("display_label", "Address Type");
                FieldData.put("type", "text");
                break;
            case "postal_code":
                FieldData.put("name", "postal_code");
                FieldData.put("display_label", "Postal Code");
                FieldData.put("type", "number");
                break;
        }
        return FieldData;
    }

    /**
     * Tag input on the first value row. Single-choice turns the EditText into a tap target for
     * TagModuleConcept's picker and restores a saved tag id. Multi-choice hides the EditText and
     * adds a chip group with a count chip and an add chip, wired to
     * AdvanceSearchActivityCreateTagClickListener. list is shared with those pickers and holds the
     * current selection.
     */
    final void CreateAddTag(String SelectionType, RelativeLayout relativeLayout, String display_label, ArrayList<HashMap<String, String>> list, String value) {

        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
            LinearLayout InputLayouts3 = (LinearLayout) mainLayout.getChildAt(3);
            EditText FieldName2 = (EditText) InputLayouts3.getChildAt(0);
            View view = relativeLayout.getChildAt(1);
            if (SelectionType.equals("single-choice")){
                VisibilityOfFirstEditText(relativeLayout,View.VISIBLE);
                if (InputLayouts3.getChildAt(0) instanceof EditText) {
                    FieldName2.setHint("Select Tag");
                    FieldName2.setText("");
                    FieldName2.setCursorVisible(false);
                    FieldName2.setClickable(true);
                    FieldName2.setInputType(InputType.TYPE_NULL);
                    // A saved tag id restores the text and seeds list with that tag.
                    if (!value.isEmpty()) {
                        list.addAll(SetTags(SelectionType,FieldName2,value));
                    }
                    String finalRelate_module = module_name;
                    // The callback replaces list with the picks, and writes the text and record_id
                    // only when exactly one tag came back.
                    FieldName2.setOnClickListener(view1 -> TagModuleConcept.TagSelectedListPOP(this, SelectionType, display_label, finalRelate_module, "", list, ReceivedList -> {
                        list.clear();
                        list.addAll(ReceivedList);
                        StringBuilder AlreadySelectedTags = new StringBuilder();
                        for (int tag = 0; tag < list.size(); tag++) {
                            for (HashMap.Entry<String, String> entry : list.get(tag).entrySet()) {
                                if (entry.getKey().equals("name")) {
                                    if (list.size() == 1) {
                                        AlreadySelectedTags.append(entry.getValue());
                                        FieldName2.setText(AlreadySelectedTags);
                                        FieldName2.setTag(R.id.record_id, list.get(0).get("id"));
                                    }
                                }
                            }
                        }
                    }, false, false, false));
                }

            }else{
                VisibilityOfFirstEditText(relativeLayout,View.GONE);
                ChipGroup chipGroup = new ChipGroup(this);
                chipGroup.setClipToOutline(true);
                Chip TagSize = new Chip(this);
                // Saved ids seed list. The count chip shows their number, or is hidden when there
                // are none.
                if (!value.isEmpty()){
                    list.addAll(SetTags(SelectionType,FieldName2,value));
                }
                if (list.size() > 0){
                    TagSize.setText(list.size()+" Selected");
                }else {
                    TagSize.setVisibility(View.GONE);
                }
                TagSize.setTextSize(12);
                TagSize.setChipCornerRadius(20); // in pixels
                TagSize.setChipMinHeight(60); // in pixels
                // THEME_COLOR_PRIMARY holds a color resource id, which is resolved through
                // getResources().
                TagSize.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setChipStrokeWidth(2);
                TagSize.setChipBackgroundColorResource(android.R.color.transparent);
                Chip AddTag = new Chip(this);
                AddTag.setText(FromHtml.getText(getString(R.string.add_tag,display_label)));
                AddTag.setTextSize(12);
                AddTag.setChipCornerRadius(20); // in pixels
                AddTag.setChipMinHeight(60); // in pixels
                AddTag.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setChipStrokeWidth(2);
                AddTag.setChipBackgroundColorResource(android.R.color.transparent);
                chipGroup.addView(TagSize);
                chipGroup.addView(AddTag);
                AddTag.setOnClickListener(new AdvanceSearchActivityCreateTagClickListener(this, SelectionType, display_label, list, TagSize, chipGroup, FieldName2, InputLayouts3, relativeLayout));
                InputLayouts3.setBackground(null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                // The chip group is appended to the first value row, the row's border is removed,
                // and the side view is re-measured.
                InputLayouts3.addView(chipGroup, params);
                SetViewHeight(mainLayout, view);
            }
        }
    }
    /** "+ Add tag" of a multi-choice tag criterion: the picks replace the held list (AdvanceSearchActivityMultiTagPickListener). */
    void onCreateAddTagClick(String SelectionType, String display_label, ArrayList list, Chip TagSize, ChipGroup chipGroup, EditText FieldName2, LinearLayout InputLayouts3, RelativeLayout relativeLayout, View view) {
        TagModuleConcept.TagSelectedListPOP(this, SelectionType, display_label, module_name, "", list, new AdvanceSearchActivityMultiTagPickListener(this, TagSize, chipGroup, list, FieldName2, InputLayouts3, SelectionType, relativeLayout, display_label), false, false, false);
    }

    /**
     * Rebuilds tag maps from saved ids by scanning getEmailTag(""). Single-choice matches one id
     * and fills the text and record_id. Multi-choice splits on commas with surrounding spaces, so
     * "7, 9" gives 7 and 9; ids found in the tag list are kept and joined back as "7,9", and ids
     * not found are dropped. A multi value without a comma is handled like a single id.
     */
    private ArrayList<HashMap<String, String>> SetTags(String SelectionType, EditText FieldName2, String value) {
        int i;
        ArrayList<HashMap<String, String>> TagList = new ArrayList<>();
        DBEmailList objectEmailList = DBEmailList.getInstance(this);
        ArrayList<HashMap<String, String>> listOfEmailtag = objectEmailList.getEmailTag("");

        if(SelectionType.equals("single-choice")){
            if (value != null && !value.isEmpty()){
                for (i = 0; i < listOfEmailtag.size(); i++) {
                    HashMap<String, String> result = listOfEmailtag.get(i);
                    String Tag = result.containsKey("name") ?result.get("name") : "";
                    String TagID = result.containsKey("id") ? result.get("id") : "";
                    if (TagID != null && TagID.equals(value)) {
                        HashMap<String, String> AlreadySelectedTags = new HashMap<>();
                        AlreadySelectedTags.put("name",Tag);
                        AlreadySelectedTags.put("id",result.get("id"));
                        FieldName2.setText(Tag);
                        FieldName2.setTag(R.id.record_id, result.get("id"));
                        TagList.add(AlreadySelectedTags);
                        break;
                    }
                }

            }
        }else {
            if (value != null && !value.isEmpty()){
                StringBuilder AlreadySelectedTagsID = new StringBuilder();
                if (value.contains(",")){
                    List<String> tagsTaken = Arrays.asList(value.split("\\s*,\\s*"));
                    for (int position = 0; position<tagsTaken.size();position++){
                        for (i = 0; i < listOfEmailtag.size(); i++) {
                            HashMap<String, String> result = listOfEmailtag.get(i);
                            String Tag = result.containsKey("name") ?result.get("name") : "";
                            String TagID = result.containsKey("id") ? result.get("id") : "";
                            if (TagID != null && TagID.equals(tagsTaken.get(position))) {
                                HashMap<String, String> AlreadySelectedTags = new HashMap<>();
                                if (AlreadySelectedTagsID.length() == 0) {
                                    AlreadySelectedTagsID.append(TagID);
                                } else {
                                    AlreadySelectedTagsID.append(",");
                                    AlreadySelectedTagsID.append(TagID);
                                }
                                AlreadySelectedTags.put("name",Tag);
                                AlreadySelectedTags.put("id",TagID);
                                TagList.add(AlreadySelectedTags);
                                break;
                            }
                        }
                    }
                    // record_id receives the StringBuilder itself. Readers call toString(), so it
                    // behaves like the joined text.
                    FieldName2.setTag(R.id.record_id, AlreadySelectedTagsID);
                }else {
                    for (i = 0; i < listOfEmailtag.size(); i++) {
                        HashMap<String, String> result = listOfEmailtag.get(i);
                        String Tag = result.containsKey("name") ?result.get("name") : "";
                        String TagID = result.containsKey("id") ? result.get("id") : "";
                        if (TagID != null && TagID.equals(value)) {
                            HashMap<String, String> AlreadySelectedTags = new HashMap<>();
                            AlreadySelectedTags.put("name",Tag);
                            AlreadySelectedTags.put("id",TagID);
                            FieldName2.setText(Tag);
                            FieldName2.setTag(R.id.record_id, TagID);
                            TagList.add(AlreadySelectedTags);
                            break;
                        }
                    }
                }
            }
        }
        return TagList;
    }

    /**
     * Resets the first value row. Each EditText gets the requested visibility; when shown, it also
     * loses its text and record_id and gets its cursor back. It always gets the bordered
     * background and TYPE_NULL input, which later setInputType calls replace. Other children, such
     * as a chip group from an earlier multi-choice, are removed.
     */
    private void VisibilityOfFirstEditText(RelativeLayout relativeLayout, int viss) {
        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
            LinearLayout InputLayouts3 = (LinearLayout) mainLayout.getChildAt(3);
            for (int index = 0;index<InputLayouts3.getChildCount();index++){
                if (InputLayouts3.getChildAt(index) instanceof EditText) {
                    EditText FieldName2s = (EditText) InputLayouts3.getChildAt(index);
                    FieldName2s.setVisibility(viss);
                    if (viss == View.VISIBLE) {
                        FieldName2s.setText("");
                        FieldName2s.setCursorVisible(true);
                        FieldName2s.setTag(R.id.record_id, "");
                    }
                    InputLayouts3.setBackground(getResources().getDrawable(R.drawable.border_black));
                    FieldName2s.requestFocus();
                    FieldName2s.setFocusableInTouchMode(true);
                    FieldName2s.setRawInputType(InputType.TYPE_NULL);
                    FieldName2s.setInputType(InputType.TYPE_NULL);
                }else {
                    InputLayouts3.removeViewAt(index);
                }
            }
            SetViewHeight(mainLayout, relativeLayout.getChildAt(1));
        }
    }

    /**
     * Applies the visibility to the second value row and clears its EditTexts, removing other
     * children. The flex record row is hidden and cleared in every case, so it reappears only when
     * CreateFlexRecordSelectionView shows it.
     */
    private void VisibilityOfSecondEditText(RelativeLayout relativeLayout, int view) {
        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
            LinearLayout InputLayouts4 = (LinearLayout) mainLayout.getChildAt(4);
            InputLayouts4.setVisibility(view);
            LinearLayout InputLayouts5 = (LinearLayout) mainLayout.getChildAt(5);
            EditText FieldName2t = (EditText) InputLayouts5.getChildAt(0);
            InputLayouts5.setVisibility(View.GONE);
            FieldName2t.setText("");
            for (int index = 0; index < InputLayouts4.getChildCount(); index++) {
                if (InputLayouts4.getChildAt(index) instanceof EditText) {
                    EditText FieldName2s = (EditText) InputLayouts4.getChildAt(index);
                    FieldName2s.setText("");
                    FieldName2s.setVisibility(view);
                } else {
                    InputLayouts4.removeViewAt(index);
                }
            }
            SetViewHeight(mainLayout, relativeLayout.getChildAt(1));
        }
    }

    /**
     * Shows or hides the first value row and clears its EditText. GetAdvanceSearchRawData sends ""
     * for a hidden row.
     */
    private void VisibilityOfInputs(RelativeLayout relativeLayout, int viss) {
        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
            SetViewHeight(mainLayout, relativeLayout.getChildAt(1));
            LinearLayout InputLayouts3 = (LinearLayout) mainLayout.getChildAt(3);
            InputLayouts3.setVisibility(viss);
            final EditText FieldName2 = (EditText) InputLayouts3.getChildAt(0);
            FieldName2.setText("");
        }
    }

    /**
     * Flex relation input. The first value EditText becomes a module chooser, recorded in
     * relate_module, and the flex row below takes the record. For contains the record is typed;
     * otherwise a tap starts RecordsListActivity with the card id as request code, and
     * onActivityResult writes the chosen record back. A tap before a module is chosen shows an
     * error instead.
     */
    private void CreateFlexRecordSelectionView(EditText FieldName,RelativeLayout relativeLayout, String display_label, LinkedHashMap<String, String> SpinnerOptions, String value,String relate_module,String Criteria) {
        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
            // A one-element array lets the lambdas hold a selection list; in this method it stays
            // empty.
            ArrayList<String> selectedValues[] = new ArrayList[]{new ArrayList<String>()};
            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
            LinearLayout InputLayouts5 = (LinearLayout) mainLayout.getChildAt(5);
            InputLayouts5.setVisibility(View.VISIBLE);
            EditText FieldName2t = (EditText) InputLayouts5.getChildAt(0);
            FieldName.setCursorVisible(false);
            FieldName.setClickable(true);
            FieldName.setInputType(InputType.TYPE_NULL);
            if (Criteria.equals("contains")){
                FieldName2t.setOnClickListener(null);
                FieldName2t.setClickable(false);
                FieldName2t.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                FieldName2t.setHint("Enter Text");
                FieldName2t.requestFocus();
                FieldName2t.setFocusableInTouchMode(true);
            }else {
                FieldName2t.setClickable(true);
                FieldName2t.setFocusable(false);
                FieldName2t.setCursorVisible(false);
                FieldName2t.setInputType(InputType.TYPE_NULL);
                FieldName2t.setHint("Select Record");
                int id = FieldName2t.getId();
                ArrayList<String> select_fields = new ArrayList<>();
                select_fields.add("id");
                select_fields.add("name");
                FieldName2t.setOnClickListener(view -> {
                    if (!FieldName.getText().toString().isEmpty()) {
                        String relate_module1 = FieldName.getTag(R.id.relate_module).toString();
                        Intent intent = new Intent(AdvanceSearchActivity.this, RecordsListActivity.class);
                        intent.putExtra("relate_module", relate_module1);
                        intent.putExtra("name", FieldName2t.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", select_fields);
                        intent.putExtra("LIST_TYPE", "single-choice");
                        startActivityForResult(intent, id);
                    } else {
                        Utils.showAlertDialog(AdvanceSearchActivity.this, "", " Parent Module is Empty..", "MESSAGE_ERROR_TYPE");
                    }
                });
            }

            // Restores the saved parent module: the label comes from SpinnerOptions, and the tag
            // keeps the module name.
            if (relate_module != null && !relate_module.isEmpty()) {
                FieldName.setText(GetKeyFromValue(relate_module, SpinnerOptions));
                FieldName.setTag(R.id.relate_module, relate_module);
            }

            if (value != null && !value.isEmpty()) {
                FieldName2t.setText(value);
                FieldName2t.setTag(R.id.record_id, value);
            }

            FieldName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks one module. The label is shown and the module name goes to
                    // relate_module, which the record picker and GetAdvanceSearchRawData read.
                    ItemsSelectedListPOP("single-choice",display_label, AdvanceSearchClassRoom.GetListFromMap(SpinnerOptions), selectedValues[0], ReceivedList -> {
                        if (ReceivedList.size() > 0) {
                            for (Map.Entry<String, String> entry : SpinnerOptions.entrySet()) {
                                if (entry.getValue().equals(ReceivedList.get(0))) {
                                    FieldName.setText(entry.getKey());
                                    FieldName.setTag(R.id.relate_module, entry.getValue());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Chooser input over SpinnerOptions (label to value) on the first value row. Multi-choice
     * shows a count chip and an add chip and stores a comma list in record_id; single-choice opens
     * the popup on tap and stores one value. When relate_module is User, record_id holds names
     * rather than ids.
     */
    private void CreateSelectionView(String SelectionType, RelativeLayout relativeLayout, String display_label, LinkedHashMap<String, String> SpinnerOptions, String value) {
        String ViewType;
        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
            ArrayList<String> selectedValues[] = new ArrayList[]{new ArrayList<String>()};
            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
            LinearLayout InputLayouts3 = (LinearLayout) mainLayout.getChildAt(3);
            EditText FieldName = (EditText) InputLayouts3.getChildAt(0);
            FieldName.setCursorVisible(false);
            FieldName.setClickable(true);
            FieldName.setInputType(InputType.TYPE_NULL);
            // The relate_module and view_type tags must already be set by
            // ValidateInputTakenFields; toString() on a missing tag throws here.
            String relate_module = FieldName.getTag(R.id.relate_module).toString();
            ViewType = FieldName.getTag(R.id.view_type).toString();
            View view = relativeLayout.getChildAt(1);

            if (SelectionType.equals("multi-choice")) {
                VisibilityOfFirstEditText(relativeLayout,View.GONE);
                ChipGroup chipGroup = new ChipGroup(AdvanceSearchActivity.this);
                chipGroup.setClipToOutline(true);
                Chip TagSize = new Chip(AdvanceSearchActivity.this);
                TagSize.setTextSize(12);
                TagSize.setChipCornerRadius(20); // in pixels
                TagSize.setChipMinHeight(60); // in pixels
                if (value != null && !value.isEmpty()) {
                    // A saved list is split on commas with surrounding spaces. For User, each name
                    // is turned into its id to preselect the popup, while record_id keeps the
                    // names joined: "A B, C D" gives "A B,C D".
                    if (value.contains(",")) {
                        List<String> IDs = Arrays.asList(value.split("\\s*,\\s*"));
                        selectedValues[0] = new ArrayList<>();
                        TagSize.setText(IDs.size() + " Selected");
                        TagSize.setVisibility(View.VISIBLE);
                        StringBuilder AlreadySelectedValuesID = new StringBuilder();
                        if (relate_module != null && relate_module.equals("User")) {
                            for (int index = 0; index < IDs.size(); index++) {
                                String value1 = IDs.get(index);
                                String key = GetValueFromKey(value1, SpinnerOptions);
                                selectedValues[0].add(key);
                                if (AlreadySelectedValuesID.length() == 0) {
                                    AlreadySelectedValuesID.append(value1);
                                } else {
                                    AlreadySelectedValuesID.append(",");
                                    AlreadySelectedValuesID.append(value1);
                                }
                            }
                        } else {
                            selectedValues[0].addAll(IDs);
                            for (int index = 0; index < IDs.size(); index++) {
                                String value1 = IDs.get(index);
                                if (AlreadySelectedValuesID.length() == 0) {
                                    AlreadySelectedValuesID.append(value1);
                                } else {
                                    AlreadySelectedValuesID.append(",");
                                    AlreadySelectedValuesID.append(value1);
                                }
                            }
                        }
                        FieldName.setTag(R.id.record_id, AlreadySelectedValuesID);
                    } else {
                        // A single saved value shows its label and is kept unchanged in record_id.
                        FieldName.setText(GetKeyFromValue(value, SpinnerOptions));
                        FieldName.setTag(R.id.record_id, value);
                    }
                } else {
                    TagSize.setVisibility(View.GONE);
                }
                TagSize.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setChipStrokeWidth(2);
                TagSize.setChipBackgroundColorResource(android.R.color.transparent);
                Chip AddTag = new Chip(AdvanceSearchActivity.this);
                AddTag.setText("+ Add Items");
                AddTag.setTextSize(12);
                AddTag.setChipCornerRadius(20); // in pixels
                AddTag.setChipMinHeight(60); // in pixels
                AddTag.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setChipStrokeWidth(2);
                AddTag.setChipBackgroundColorResource(android.R.color.transparent);
                chipGroup.addView(TagSize);
                chipGroup.addView(AddTag);
                AddTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each confirmed pick replaces selectedValues[0] and rebuilds record_id.
                        // For User, the ids returned by the popup are turned back into names with
                        // GetKeyFromValue.
                        ItemsSelectedListPOP(SelectionType, display_label, AdvanceSearchClassRoom.GetListFromMap(SpinnerOptions), selectedValues[0], ReceivedList -> {
                        selectedValues[0] = new ArrayList<>();
                        TagSize.setText(ReceivedList.size() + " Selected");
                        TagSize.setVisibility(View.VISIBLE);
                        selectedValues[0].addAll(ReceivedList);
                        StringBuilder AlreadySelectedValuesID1 = new StringBuilder();
                        if (relate_module.equals("User")) {
                            for (int position = 0; position < ReceivedList.size(); position++) {
                                String value = ReceivedList.get(position);
                                String key = GetKeyFromValue(value, SpinnerOptions);
                                if (AlreadySelectedValuesID1.length() == 0 && AlreadySelectedValuesID1.length() == 0) {
                                    AlreadySelectedValuesID1.append(key);
                                } else {
                                    AlreadySelectedValuesID1.append(",");
                                    AlreadySelectedValuesID1.append(key);
                                }
                            }
                        } else {
                            for (int position = 0; position < ReceivedList.size(); position++) {
                                String value = ReceivedList.get(position);
                                if (AlreadySelectedValuesID1.length() == 0 && AlreadySelectedValuesID1.length() == 0) {
                                    AlreadySelectedValuesID1.append(value);
                                } else {
                                    AlreadySelectedValuesID1.append(",");
                                    AlreadySelectedValuesID1.append(value);
                                }
                            }
                        }
                        FieldName.setTag(R.id.record_id, AlreadySelectedValuesID1);
                    });
                    }
                });

                InputLayouts3.setBackground(null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                InputLayouts3.addView(chipGroup, params);
                SetViewHeight(mainLayout, view);
            } else {
                FieldName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                if (value != null && !value.isEmpty()) {
                    String key = "";
                    if (relate_module.equals("User")) {
                        key = value;
                        FieldName.setText(key);
                    } else {
                        FieldName.setText(GetKeyFromValue(value, SpinnerOptions));
                    }
                    FieldName.setTag(R.id.record_id, value);
                }
                // Single pick: the label is shown, and record_id stores the label for User and the
                // option value otherwise. This matches how the restore branch above reads a saved
                // value.
                FieldName.setOnClickListener(view13 -> {
                    ItemsSelectedListPOP(SelectionType, display_label, AdvanceSearchClassRoom.GetListFromMap(SpinnerOptions), selectedValues[0], ReceivedList -> {
                        if (ReceivedList.size() > 0) {
                        for (Map.Entry<String, String> entry : SpinnerOptions.entrySet()) {
                            if (entry.getValue().equals(ReceivedList.get(0))) {
                                FieldName.setText(entry.getKey());
                                if (relate_module.equals("User")){
                                    FieldName.setTag(R.id.record_id, entry.getKey());
                                }else {
                                    FieldName.setTag(R.id.record_id, entry.getValue());
                                }
                            }
                        }
                    }
                    });
                });
            }
        }
    }
    /**
     * Returns the first label whose value equals the argument, or "" when nothing matches.
     */
    private String GetKeyFromValue(String value, LinkedHashMap<String,String> SpinnerOptions){
        String key = "";
        for (Map.Entry<String,String> entry : SpinnerOptions.entrySet()){
            if (entry.getValue().equals(value)){
                key = entry.getKey();
                if(key == null){
                    key = "";
                }
                break;
            }
        }
        return key;
    }
    /**
     * Returns the option value whose label equals the argument, or "" when nothing matches.
     */
    private String GetValueFromKey(String value, LinkedHashMap<String,String> SpinnerOptions){
        String key = "";
        for (Map.Entry<String,String> entry : SpinnerOptions.entrySet()){
            if (entry.getKey().equals(value)){
                key = entry.getValue();
                if(key == null){
                    key = "";
                }
                break;
            }
        }
        return key;
    }
    /**
     * Record picker on the first value row for relation fields. The EditText's id equals the card
     * id and serves as the request code. Multi-choice gets chips and takes its results from the
     * RecordsListActivity callback, while single-choice returns through onActivityResult.
     * Flex-relate fields open DynamicModuleSelectActivity with the flex_relate_dom list instead of
     * RecordsListActivity.
     */
    private void CreateRecordSelectionView(String SelectionType, RelativeLayout relativeLayout, HashMap<String, Object> FieldData, String value) {
        View view;
        if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
            LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
            view = relativeLayout.getChildAt(1);
            LinearLayout InputLayouts3 = (LinearLayout) mainLayout.getChildAt(3);
            final EditText FieldName = (EditText) InputLayouts3.getChildAt(0);
            FieldName.setInputType(InputType.TYPE_NULL);
            FieldName.setCursorVisible(false);
            FieldName.setFocusableInTouchMode(false);
            FieldName.setFocusable(false);
            FieldName.setClickable(true);
            int id = FieldName.getId();

            String relate_module = FieldData.containsKey("module") ? String.valueOf(FieldData.get("module")) : "";
            String ViewType = FieldData.containsKey("type") ? String.valueOf(FieldData.get("type")) : "";

            ArrayList<String> select_fields = new ArrayList<>();
            select_fields.add("id");
            select_fields.add("name");

            if (SelectionType.equals("multi-choice")) {
                VisibilityOfFirstEditText(relativeLayout,View.GONE);
                ChipGroup chipGroup = new ChipGroup(AdvanceSearchActivity.this);
                chipGroup.setClipToOutline(true);
                Chip TagSize = new Chip(AdvanceSearchActivity.this);
                TagSize.setTextSize(12);
                TagSize.setChipCornerRadius(20); // in pixels
                TagSize.setChipMinHeight(60); // in pixels
                if (value != null && !value.isEmpty()) {
                    // A saved comma list is rejoined without spaces, so "a , b" becomes "a,b". A
                    // single id is also shown as text.
                    if (value.contains(",")) {
                        List<String> IDs = Arrays.asList(value.split("\\s*,\\s*"));
                        TagSize.setText(IDs.size() + " Selected");
                        TagSize.setVisibility(View.VISIBLE);
                        StringBuilder AlreadySelectedValues = new StringBuilder();
                        for (int position = 0; position < IDs.size(); position++) {
                            if (AlreadySelectedValues.length() == 0 && AlreadySelectedValues.length() == 0) {
                                AlreadySelectedValues.append(IDs.get(position));
                            } else {
                                AlreadySelectedValues.append(",");
                                AlreadySelectedValues.append(IDs.get(position));
                            }
                        }
                        FieldName.setTag(R.id.record_id, AlreadySelectedValues);
                    } else {
                        FieldName.setTag(R.id.record_id, value);
                        FieldName.setText(value);
                    }
                } else {
                    TagSize.setVisibility(View.GONE);
                }
                TagSize.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                TagSize.setChipStrokeWidth(2);
                TagSize.setChipBackgroundColorResource(android.R.color.transparent);
                Chip AddTag = new Chip(AdvanceSearchActivity.this);
                AddTag.setText("+ Add Items");
                AddTag.setTextSize(12);
                AddTag.setChipCornerRadius(20); // in pixels
                AddTag.setChipMinHeight(60); // in pixels
                AddTag.setTextColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setCloseIconTint(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setChipStrokeColor(ColorStateList.valueOf(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                AddTag.setChipStrokeWidth(2);
                AddTag.setChipBackgroundColorResource(android.R.color.transparent);
                chipGroup.addView(TagSize);
                chipGroup.addView(AddTag);
                AddTag.setOnClickListener(view1 -> {
                    Intent intent;
                    if (ViewType.equals("flex-relate")) {
                        intent = new Intent(AdvanceSearchActivity.this, DynamicModuleSelectActivity.class);
                        intent.putExtra("relate_module", relate_module);
                        intent.putExtra("name", FieldName.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", select_fields);
                        intent.putExtra("dom_name", "flex_relate_dom");
                        intent.putExtra("LIST_TYPE", SelectionType);
                    } else {
                        intent = new Intent(AdvanceSearchActivity.this, RecordsListActivity.class);
                        intent.putExtra("relate_module", relate_module);
                        intent.putExtra("name", FieldName.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", select_fields);
                        intent.putExtra("LIST_TYPE", SelectionType);
                    }
                // The lambda passed to RecordsListActivity.getSelectedRecords is set on each tap,
                // before the picker starts. It writes the joined record ids to record_id and shows
                // how many records came back.
                RecordsListActivity.getSelectedRecords((selectedRecord, records) -> {
                    TagSize.setText(records.size() + " Selected");
                    TagSize.setVisibility(View.VISIBLE);
                    StringBuilder AlreadySelectedValues = new StringBuilder();
                    StringBuilder AlreadySelectedValuesName = new StringBuilder();
                    for (int position = 0; position < records.size(); position++) {
                        // Each returned record is read as a LinkedHashMap. Only its id entries
                        // reach record_id.
                        for (HashMap.Entry<String, String> entry1 : ((LinkedHashMap<String, String>) records.get(position)).entrySet()) {
                            if (entry1.getKey().equals("id")) {
                                if (AlreadySelectedValues.length() == 0 && AlreadySelectedValues.length() == 0) {
                                    AlreadySelectedValues.append(entry1.getValue());
                                } else {
                                    AlreadySelectedValues.append(",");
                                    AlreadySelectedValues.append(entry1.getValue());
                                }
                            }
                            if (entry1.getKey().equals("name")) {
                                if (AlreadySelectedValuesName.length() == 0 && AlreadySelectedValuesName.length() == 0) {
                                    AlreadySelectedValuesName.append(entry1.getValue());
                                } else {
                                    AlreadySelectedValuesName.append(",");
                                    AlreadySelectedValuesName.append(entry1.getValue());
                                }
                            }
                        }
                    }
                    // record_id receives the record ids joined by commas.
                    FieldName.setTag(R.id.record_id, AlreadySelectedValues);
                });
                    // The card-wide id is the request code, so results can be routed back to this
                    // card.
                    startActivityForResult(intent, id);
                });
                InputLayouts3.setBackground(null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                InputLayouts3.addView(chipGroup, params);
                SetViewHeight(mainLayout, view);
            } else {
                if (value != null && !value.isEmpty()) {
                    FieldName.setText(value);
                    FieldName.setTag(R.id.record_id, value);
                    if (ViewType.equals("flex-relate")) {
                        FieldName.setTag(R.id.relate_module, relate_module);
                    }
                }
                // Single pick: the result comes back in onActivityResult under this EditText's id.
                FieldName.setOnClickListener(view12 -> {
                    Intent intent;
                    if (ViewType.equals("flex-relate")) {
                        intent = new Intent(AdvanceSearchActivity.this, DynamicModuleSelectActivity.class);
                        intent.putExtra("relate_module", relate_module);
                        intent.putExtra("select_fields", select_fields);
                        intent.putExtra("dom_name", "flex_relate_dom");
                        intent.putExtra("LIST_TYPE", SelectionType);
                    } else {
                        intent = new Intent(AdvanceSearchActivity.this, RecordsListActivity.class);
                        intent.putExtra("relate_module", relate_module);
                        intent.putExtra("name", FieldName.getTag(R.id.name).toString());
                        intent.putExtra("select_fields", select_fields);
                        intent.putExtra("LIST_TYPE", SelectionType);
                    }
                    startActivityForResult(intent, id);
                });
            }
        }
    }

    /**
     * Shows a searchable list dialog over list and reports picks through onclick. Single-choice
     * hides Done and Select all, and a row tap returns that one value and closes the dialog.
     * Multi-choice returns through Done, which refuses an empty selection. selectedValues is
     * passed to SelectingItemsAdapter as the starting state.
     */
    public void ItemsSelectedListPOP(String SelectionType, String display_label, ArrayList<LinkedHashMap<String, String>> list, ArrayList<String> selectedValues, ReturnSelectedValuesFomPop onclick) {
        myPreference = MySharedPreference.getInstance(this);
        View viewItem = LayoutInflater.from(this).inflate(R.layout.selecting_items, null);
        EditText inputSearch = viewItem.findViewById(R.id.inputSearch);
        TextView txtEmpty = viewItem.findViewById(R.id.txtEmpty);
        ListView ItemList = viewItem.findViewById(R.id.list);
        CheckBox ChkSelectAll = viewItem.findViewById(R.id.select_all_checkbox);
        Button btnDone = viewItem.findViewById(R.id.btnDone);
        Button btnCancel = viewItem.findViewById(R.id.btncancel);
        btnDone.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btnCancel.setTextColor(getResources().getColor(myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        if (SelectionType.equals("single-choice")) {
            btnDone.setVisibility(View.GONE);
            btnCancel.setText("CLOSE");
            ChkSelectAll.setVisibility(View.GONE);
        }

        SelectingItemsAdapter ItemsAdapter = new SelectingItemsAdapter(this, list, selectedValues, SelectionType);
        ItemList.setAdapter(ItemsAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getResources().getString(R.string.select_arg, display_label));
        builder.setView(viewItem);
        final AlertDialog dialog = builder.create();
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        inputSearch.setHint(getResources().getString(R.string.search_With_arg, display_label));

        // An empty list shows "No <label> Available" as the list's empty view.
        if (list.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText("No " + display_label + " Available");
            ItemList.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }

        ChkSelectAll.setOnClickListener(view -> {
            if (ChkSelectAll.isChecked())
                ItemsAdapter.selectAll();
            else
                ItemsAdapter.unselectAll();
        });
        // listener, interface which has check whether header check box checked /unchecked
        ItemsAdapter
                .GetSelectAllEventInterface(ChkSelectAll::setChecked);

        btnDone.setOnClickListener(v -> {
            ArrayList<String> returnSelectedList = ItemsAdapter.getSelectedValuesList();
            if (returnSelectedList.size() > 0) {
                dialog.dismiss();
                onclick.ReturnSelectedValuesList(returnSelectedList);
            } else {
                ToastMsgCustom.ShowWarningMsg(AdvanceSearchActivity.this, "Please Select at least one Item. ");
            }
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // Filtering runs on the keyboard's search action, which also hides the keyboard, and on
        // each text change.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Filter the items based on the search text
                ItemsAdapter.getFilter().filter(inputSearch.getText().toString());
                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true; // Consume the event
            }
            return false;
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ItemsAdapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ItemsAdapter.GetSingleItemSelected(ReceivedSingleValue -> {
            ArrayList<String> List1 = new ArrayList<>();
            List1.add(ReceivedSingleValue);
            onclick.ReturnSelectedValuesList(List1);
            dialog.dismiss();
        });
    }

    /**
     * Callback for popup picks. The list holds option values, not labels.
     */
    public interface ReturnSelectedValuesFomPop {
        void ReturnSelectedValuesList(ArrayList<String> arrayList);
    }

    /**
     * Single-choice record picks arrive here. requestCode is the card id, because the pickers use
     * a value-row id equal to it. resultCode is not checked, and a null data changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (int i = 0; i < AllLinearlayouts.size(); i++) {
            if (AllLinearlayouts.get(i) != null) {
                LinearLayout mainLayouts = AllLinearlayouts.get(i);
                for (int index = 0; index < mainLayouts.getChildCount(); index++) {
                    if (mainLayouts.getChildAt(index) instanceof CardView) {
                        CardView cardView = (CardView) mainLayouts.getChildAt(index);
                        if (cardView.getId() == requestCode) {
                            if (cardView.getChildAt(0) instanceof RelativeLayout) {
                                RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
                                if (relativeLayout.getChildAt(0) instanceof  LinearLayout) {
                                    LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                    LinearLayout InputLayout3 = (LinearLayout) mainLayout.getChildAt(3);
                                    LinearLayout InputLayout5 = (LinearLayout) mainLayout.getChildAt(5);
                                    // The card's views share the card id, so this check passes for
                                    // cards built by CreateAddField.
                                    if ((InputLayout3.getId() == requestCode || InputLayout5.getId() == requestCode) && data != null) {
                                        String id = data.getStringExtra("record_id");
                                        String field_name = data.getStringExtra("field_text");
                                        String module_name = data.getStringExtra("module_name");
                                        String SelectionType = "";
                                        if (data.hasExtra("LIST_TYPE")) {
                                            SelectionType = data.getStringExtra("LIST_TYPE");
                                        }
                                        // LIST_TYPE multi-choice is skipped, because those picks
                                        // arrive through the getSelectedRecords callback. A
                                        // missing LIST_TYPE counts as single, and a null value is
                                        // skipped.
                                        if (SelectionType != null && !SelectionType.equals("multi-choice")) {
                                            EditText FieldName = (EditText) InputLayout3.getChildAt(0);
                                            // For flex-relate, the record goes to the flex row and
                                            // the returned module_name to relate_module. Otherwise
                                            // the first value row gets field_text as its text and
                                            // the id in record_id.
                                            if (FieldName.getTag(R.id.view_type).toString().equals("flex-relate")) {
                                                EditText FieldName2 = (EditText) InputLayout5.getChildAt(0);
                                                FieldName2.setText(field_name);
                                                FieldName2.setTag(R.id.record_id, id);
                                                FieldName.setTag(R.id.relate_module, module_name);
                                            } else {
                                                // The text shows the returned field_text;
                                                // record_id gets the record's id.
                                                FieldName.setText(field_name);
                                                FieldName.setTag(R.id.record_id, id);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefills date and time inputs. A saved JSON pair fills both fields, a non-JSON value fills
     * From only, and no value fills both with the current moment. Values go through Utility with
     * the CRM_* format keys; GetAdvanceSearchRawData makes the matching call with the two format
     * arguments swapped. Types other than date, time and datetime are left untouched.
     */
    private void SetCurrentDateInitially(EditText From, EditText To, String ViewType, String value) {
        // Current date and time, used when there is no saved value
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar months start at 0, hence the +1. Parts are not zero-padded, so the 5th of March
        // gives "-3-5" and 9:05 gives "9:5:00".
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String date = year+"-"+month+"-"+day;

        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String min = String.valueOf(c.get(Calendar.MINUTE));
        String sec = "00";
        String Time = hour+":"+min+":"+sec;

        // A saved value replaces the current moment.
        if (value != null && !value.isEmpty()){
            try {
                JSONObject object = new JSONObject(value);
                String input1 = object.has("input1") ? object.getString("input1") : "";
                String input2 = object.has("input2") ? object.getString("input2") : "";
                switch (ViewType) {
                    case "date":
                        input1 = Utility.getDate(this,input1,"yyyy-MM-dd","CRM_DATE_FORMAT","");
                        input2 = Utility.getDate(this,input2,"yyyy-MM-dd","CRM_DATE_FORMAT","");
                        From.setText(input1);
                        To.setText(input2);
                        break;
                    case "time":
                        input1 = Utility.getDate(this,input1,"HH:mm:ss","CRM_TIME_FORMAT","");
                        input2 = Utility.getDate(this,input2,"HH:mm:ss","CRM_TIME_FORMAT","");
                        From.setText(input1);
                        To.setText(input2);
                        break;
                    case "datetime":
                        input1 = Utility.getDateTime(this,input1,"yyyy-MM-dd HH:mm:ss","CRM_DATETIME_FORMAT","LOGIN_TIMEZONE","LOGIN_TIMEZONE","");
                        input2 = Utility.getDateTime(this,input2,"yyyy-MM-dd HH:mm:ss","CRM_DATETIME_FORMAT","LOGIN_TIMEZONE","LOGIN_TIMEZONE","");
                        From.setText(input1);
                        To.setText(input2);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                switch (ViewType) {
                    case "date":
                        From.setText(Utility.getDate(this,value,"yyyy-MM-dd","CRM_DATE_FORMAT",""));
                        break;
                    case "time":
                        From.setText(Utility.getDate(this,value,"HH:mm:ss","CRM_TIME_FORMAT",""));
                        break;
                    case "datetime":
                        From.setText(Utility.getDateTime(this,value,"yyyy-MM-dd HH:mm:ss","CRM_DATETIME_FORMAT","LOGIN_TIMEZONE","LOGIN_TIMEZONE",""));
                        break;
                }
            }
        }else {
            switch (ViewType) {
                case "date":
                    date = Utility.getDate(this,date,"yyyy-MM-dd","CRM_DATE_FORMAT","");
                    From.setText(date);
                    To.setText(date);
                    break;
                case "time":
                    Time = Utility.getDate(this,Time,"HH:mm:ss","CRM_TIME_FORMAT","");
                    From.setText(Time);
                    To.setText(Time);
                    break;
                case "datetime":
                    // datetime joins the date and time with a space before conversion, passing
                    // LOGIN_TIMEZONE as both zone keys.
                    String curDateTime = date + " "+Time;
                    curDateTime = Utility.getDateTime(this,curDateTime,"yyyy-MM-dd HH:mm:ss","CRM_DATETIME_FORMAT","LOGIN_TIMEZONE","LOGIN_TIMEZONE","");
                    From.setText(curDateTime);
                    To.setText(curDateTime);
                    break;
            }
        }
    }

    /**
     * Serialises the cards into {"json":{"0":scope,
     * CenterFilter:{groupTag:{module:{field:[rules]}}}}}, adds an optional favourites join,
     * Base64-encodes the result without line breaks, sends it to the receiver for the launching
     * screen, saves it for the next visit and closes. Each rule holds operatoryType, inputValue
     * and fieldName; a range stores a JSON string with input1 and input2.
     */
    public void GetAdvanceSearchRawData() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        LinkedHashMap<String, Object> DataAds = new LinkedHashMap<>();

        LinkedHashMap<String, Object> MainList1 = new LinkedHashMap<>();

        LinkedHashMap<String, LinkedHashMap<String, Object>> MainListItem3 = new LinkedHashMap<>();

        LinkedHashMap<String, Object> MainListItem = new LinkedHashMap<>();

        // Scope: any non-empty choice other than "My" sends fromAllRecord, while "My", null or
        // empty adds an assigned_user_id = login-user rule.
        if (SelectedFilterType != null && !SelectedFilterType.isEmpty() && !"My".equals(SelectedFilterType)) {
            MainListItem.put("fromAllRecord", true);
            MainListItem.put("fieldName", "");
            MainList1.put("0", MainListItem);
        }else {
            HashMap<String, Object> Rule = new HashMap<>();
            Rule.put("operatoryType", "=");
            Rule.put("fromMyRecord", true);
            Rule.put("inputValue", AssignedUserID);
            Rule.put("fieldName", "assigned_user_id");
            MainListItem.put("assigned_user_id", Rule);
            MainList1.put("0", MainListItem);
        }

        // Groups are read in AllLinearlayouts order and keyed by their tag, such as "ANDF1".
        for (int i = 0; i < AllLinearlayouts.size(); i++) {
            if (AllLinearlayouts.get(i) != null) {
                LinkedHashMap<String, Object> MainListItem1 = new LinkedHashMap<>();
                LinearLayout mainLayouts = AllLinearlayouts.get(i);
                String filterName = mainLayouts.getTag(R.id.name).toString();
                LinkedHashMap<String, Object> MainListItem2s = new LinkedHashMap<>();
                for (int index = 0; index < mainLayouts.getChildCount(); index++) {
                    if (mainLayouts.getChildAt(index) instanceof CardView) {
                        CardView cardView = (CardView) mainLayouts.getChildAt(index);
                        if (cardView.getChildAt(0) instanceof RelativeLayout) {
                            RelativeLayout relativeLayout = (RelativeLayout) cardView.getChildAt(0);
                            if (relativeLayout.getChildAt(0) instanceof LinearLayout) {
                                LinearLayout mainLayout = (LinearLayout) relativeLayout.getChildAt(0);
                                LinearLayout InputLayout1 = (LinearLayout) mainLayout.getChildAt(0);
                                LinearLayout InputLayout = (LinearLayout) mainLayout.getChildAt(1);
                                LinearLayout InputLayouts = (LinearLayout) mainLayout.getChildAt(2);
                                LinearLayout InputLayout2 = (LinearLayout) mainLayout.getChildAt(3);
                                LinearLayout InputLayout4 = (LinearLayout) mainLayout.getChildAt(4);
                                LinearLayout InputLayout5 = (LinearLayout) mainLayout.getChildAt(5);
                                EditText FieldName1 = (EditText) InputLayout1.getChildAt(0);
                                EditText FieldName = (EditText) InputLayout.getChildAt(0);
                                EditText OperatoryType = (EditText) InputLayouts.getChildAt(0);
                                // One rule map per card. Keys are added only when their source is
                                // present, so a rule may lack operatoryType or inputValue.
                                LinkedHashMap<String, Object> MainListItem2 = new LinkedHashMap<>();

                                String OperatoryType2 = null;
                                // The operator's value is taken from record_id; a card without one
                                // gets no operatoryType.
                                if (OperatoryType.getText() != null && OperatoryType.getTag(R.id.record_id) != null) {
                                    OperatoryType2 = OperatoryType.getTag(R.id.record_id).toString();
                                    MainListItem2.put("operatoryType", OperatoryType2);
                                }

                                String inputValue = null;
                                // A value is read only from an EditText tagged with a field name,
                                // which means one that ValidateInputTakenFields has prepared. A
                                // hidden first value row sends "".
                                if (InputLayout2.getChildCount() > 0) {
                                    if (InputLayout2.getChildAt(0) instanceof EditText) {
                                        EditText InputValue = (EditText) InputLayout2.getChildAt(0);
                                        if (InputValue != null && InputValue.getTag(R.id.name) != null) {
                                            String view_type = InputValue.getTag(R.id.view_type).toString();
                                            if (InputLayout2.getVisibility() == View.VISIBLE) {
                                                String inputValue1 = InputValue.getText().toString();
                                                switch (view_type) {
                                                    // Flex: if the flex row is visible, its record id,
                                                    // or its typed text, is sent together with
                                                    // parentModuleName from relate_module. Otherwise a
                                                    // picked id or the typed text is sent.
                                                    case "flex-relate":
                                                        if (InputLayout5.getVisibility() == View.VISIBLE) {
                                                            EditText InputValue2 = (EditText) InputLayout5.getChildAt(0);
                                                            if (InputValue2.getTag(R.id.record_id) != null && !InputValue2.getTag(R.id.record_id).toString().isEmpty()) {
                                                                inputValue = InputValue2.getTag(R.id.record_id).toString();
                                                                MainListItem2.put("inputValue", inputValue);
                                                            } else {
                                                                inputValue = InputValue2.getText().toString();
                                                                MainListItem2.put("inputValue", inputValue);
                                                            }
                                                            if (InputValue.getTag(R.id.relate_module) != null) {
                                                                String relate_module = InputValue.getTag(R.id.relate_module).toString();
                                                                MainListItem2.put("parentModuleName", relate_module);
                                                            }
                                                        } else if (InputValue.getTag(R.id.record_id) != null && !InputValue.getTag(R.id.record_id).toString().isEmpty()) {
                                                            inputValue = InputValue.getTag(R.id.record_id).toString();
                                                            MainListItem2.put("inputValue", inputValue);
                                                        } else {
                                                            inputValue = inputValue1;
                                                            MainListItem2.put("inputValue", inputValue);
                                                        }
                                                        break;
                                                    // Dates are converted back to yyyy-MM-dd. With a
                                                    // visible second input, the pair is stored as JSON
                                                    // text with input1 and input2; otherwise the single
                                                    // converted value is stored.
                                                    case "date":
                                                        inputValue1 = Utility.getDate(this, inputValue1, "CRM_DATE_FORMAT", "yyyy-MM-dd", "");
                                                        // GetSecondInputValue returns null when the range
                                                        // row is hidden, which selects the single-value
                                                        // form.
                                                        inputValue = GetSecondInputValue(InputLayout4);
                                                        if (inputValue != null) {
                                                            LinkedHashMap<String, Object> DatesInput = new LinkedHashMap<>();
                                                            DatesInput.put("input1", inputValue1);
                                                            DatesInput.put("input2", inputValue);
                                                            inputValue = gson.toJson(DatesInput);
                                                            MainListItem2.put("inputValue", inputValue);
                                                        } else {
                                                            inputValue = inputValue1;
                                                            MainListItem2.put("inputValue", inputValue);
                                                        }

                                                        break;
                                                    case "time":
                                                        inputValue1 = Utility.getDate(this, inputValue1, "CRM_TIME_FORMAT", "HH:mm:ss", "");
                                                        inputValue = GetSecondInputValue(InputLayout4);
                                                        if (inputValue != null) {
                                                            LinkedHashMap<String, Object> TimeInput = new LinkedHashMap<>();
                                                            TimeInput.put("input1", inputValue1);
                                                            TimeInput.put("input2", inputValue);
                                                            inputValue = gson.toJson(TimeInput);
                                                            MainListItem2.put("inputValue", inputValue);
                                                        } else {
                                                            inputValue = inputValue1;
                                                            MainListItem2.put("inputValue", inputValue);
                                                        }
                                                        break;
                                                    case "datetime":
                                                        inputValue1 = Utility.getDateTime(this, inputValue1, "CRM_DATETIME_FORMAT", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "LOGIN_TIMEZONE", "");
                                                        inputValue = GetSecondInputValue(InputLayout4);
                                                        if (inputValue != null) {
                                                            LinkedHashMap<String, Object> DateTimeInput = new LinkedHashMap<>();
                                                            DateTimeInput.put("input1", inputValue1);
                                                            DateTimeInput.put("input2", inputValue);
                                                            inputValue = gson.toJson(DateTimeInput);
                                                            MainListItem2.put("inputValue", inputValue);
                                                        } else {
                                                            inputValue = inputValue1;
                                                            MainListItem2.put("inputValue", inputValue);
                                                        }
                                                        break;
                                                    // Numbers are sent unchanged. The pair form applies
                                                    // when the second input is visible: BETWEEN 5 and 9
                                                    // gives {"input1":"5","input2":"9"}.
                                                    case "currency":
                                                    case "decimal":
                                                    case "number":
                                                        inputValue = GetSecondInputValue(InputLayout4);
                                                        if (inputValue != null) {
                                                            LinkedHashMap<String, Object> NumbersInput = new LinkedHashMap<>();
                                                            NumbersInput.put("input1", inputValue1);
                                                            NumbersInput.put("input2", inputValue);
                                                            inputValue = gson.toJson(NumbersInput);
                                                            MainListItem2.put("inputValue", inputValue);
                                                        } else {
                                                            inputValue = inputValue1;
                                                            MainListItem2.put("inputValue", inputValue);
                                                        }
                                                        break;
                                                    // Choosers keep their selection in record_id, which
                                                    // takes priority over the visible text; typed fields
                                                    // fall back to the text.
                                                    default:
                                                        if (InputValue.getTag(R.id.record_id) != null && !InputValue.getTag(R.id.record_id).toString().isEmpty()) {
                                                            inputValue = InputValue.getTag(R.id.record_id).toString();
                                                            MainListItem2.put("inputValue", inputValue);
                                                        } else {
                                                            inputValue = inputValue1;
                                                            MainListItem2.put("inputValue", inputValue);
                                                        }
                                                        break;
                                                }
                                            } else {
                                                inputValue = "";
                                                MainListItem2.put("inputValue", "");
                                            }
                                        }
                                    }
                                }

                                // The card's plural label is mapped back to a module name to find
                                // the table. Cards without a picked field are left out of the
                                // payload.
                                if (FieldName1.getText() != null) {
                                    String moduleNames = FieldName1.getText().toString();
                                    String module_names = dbDynamicForm.getModuleName(moduleNames, "module_plural", "module_name");
                                    if (FieldName.getText() != null && FieldName.getTag(R.id.record_id) != null) {
                                        String FieldNames = FieldName.getTag(R.id.record_id).toString();
                                        // The table prefix comes from
                                        // AdvanceSearchClassRoom.GetTableNameFromModuleName; for
                                        // example, field amount in table t gives "t.amount".
                                        String TableName = AdvanceSearchClassRoom.GetTableNameFromModuleName(this, FieldNames, module_names);
                                        MainListItem2.put("fieldName", TableName + "." + FieldNames);
                                        // Rules are grouped by field name. A repeated rule with
                                        // the same operator and value on the same field is
                                        // dropped, so two "= 5" rules on amount keep one.
                                        ArrayList<LinkedHashMap<String, Object>> listRules = CheckIfKeyExists(MainListItem2s, FieldNames);
                                        if (listRules.size() > 0) {
                                            if (!CheckIfDataAlreadyExists(MainListItem2s, MainListItem2)) {
                                                listRules.add(MainListItem2);
                                            }
                                        } else {
                                            listRules.add(MainListItem2);
                                            MainListItem2s.put(FieldNames, listRules);
                                        }
                                        // Keyed by the activity's module_name, which
                                        // ParsingAdvanceSearchData and SetADData read back.
                                        MainListItem1.put(module_name, MainListItem2s);

                                    }
                                }

                            }
                        }
                    }
                }
                // An empty group is still added, so the check below can see it.
                MainListItem3.put(filterName, MainListItem1);
            }
        }
        // A group without a usable card maps to an empty object. When every group is empty, or
        // there are no groups, the alert shows and nothing is sent or saved.
        boolean[] booleanArray = new boolean[MainListItem3.keySet().size()];
        try {

            int index = 0;
            for (Map.Entry<String, LinkedHashMap<String, Object>> entry : MainListItem3.entrySet()) {
                boolean isEmptyArray = entry.getValue().isEmpty();
                if (isEmptyArray) {
                    booleanArray[index] = true;
                }
                index++;
            }
            boolean allTrue = areAllTrue(booleanArray);
            if (allTrue) {
                Utils.showAlertDialog(AdvanceSearchActivity.this, "Missing Fields", " Please select at least one filter for applying advance Search", "MESSAGE_ERROR_TYPE");
            } else {
                // The groups are placed under CenterFilter, beside the scope entry "0".
                MainList1.put(CenterFilter, MainListItem3);
                DataAds.put("json", MainList1);
                // Favourites add a join from the module table's id to favourites.record_id,
                // limited to the login user, along with an empty query and the
                // advanced_search_favourite flag that ParsingAdvanceSearchData restores.
                if (checkBoxFavourites.isChecked()) {
                    LinkedHashMap<String, Object> MainListJoinsItem = new LinkedHashMap<>();
                    LinkedHashMap<String, Object> MainListItem4 = new LinkedHashMap<>();
                    // getLayoutTableName gives the module's table, so the join's left side looks
                    // like "t.id".
                    String ModuleTableName = dbDynamicForm.getLayoutTableName(module_name) + ".id";
                    MainListItem4.put("lhs", ModuleTableName);
                    MainListItem4.put("rhs", "favourites.record_id");
                    MainListItem4.put("type", "join");
                    MainListItem4.put("table", "favourites");
                    MainListItem4.put("where", "favourites.created_by = " + AssignedUserID);
                    MainListItem4.put("operator", "=");
                    MainListJoinsItem.put("0", MainListItem4);
                    DataAds.put("joins", MainListJoinsItem);
                    DataAds.put("query", "");
                    DataAds.put("advanced_search_favourite", true);
                }
                // Base64.DEFAULT breaks its output into lines; those breaks are stripped so the
                // stored and sent text is one line.
                String encodedJsonData = Base64.encodeToString(gson.toJson(DataAds).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).replaceAll("\n", "");
                // If the matching receiver was never registered, the call throws and the catch
                // below prints the exception, so nothing is saved and the screen stays open.
                if (context.contains(".MainActivity")) {
                    moduleListAdvanceSearchJSON.SendModuleListAdvanceSearchJSON(encodedJsonData);
                }else {
                    recordsListAdvanceSearchJSON.SendRecordsListAdvanceSearchJSON(encodedJsonData);
                }
                // Stored under the same key that onCreate reads, so the next visit replays this
                // search.
                myPreference.saveData("Advance Search"+module_name, encodedJsonData);
                finish();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * True when every entry is true; an empty array also gives true.
     */
    public boolean areAllTrue(boolean[] array)
    {
        for(boolean b : array) if(!b) return false;
        return true;
    }

    /**
     * Returns the second input's value, converted back to the storage format for date, time and
     * datetime. It returns null when the row or its EditText is hidden, absent or untagged, which
     * tells the caller to store a single value instead of a pair.
     */
    public String GetSecondInputValue(LinearLayout InputLayout4) {
        if (InputLayout4.getChildCount() > 0) {
            if (InputLayout4.getChildAt(0) instanceof EditText) {
                EditText InputValuess = (EditText) InputLayout4.getChildAt(0);
                if (InputValuess != null && InputValuess.getTag(R.id.name) != null) {
                    String view_type2 = InputValuess.getTag(R.id.view_type).toString();
                    if (InputLayout4.getVisibility() == View.VISIBLE && InputValuess.getVisibility() == View.VISIBLE) {
                        String inputValue2 = InputValuess.getText().toString();
                        switch (view_type2) {
                            case "date":
                                return Utility.getDate(this,inputValue2,"CRM_DATE_FORMAT","yyyy-MM-dd","");
                            case "time":
                                return Utility.getDate(this,inputValue2,"CRM_TIME_FORMAT","HH:mm:ss","");
                            case "datetime":
                                return Utility.getDateTime(this,inputValue2,"CRM_DATETIME_FORMAT","yyyy-MM-dd HH:mm:ss","LOGIN_TIMEZONE","LOGIN_TIMEZONE","");
                            default:
                                return inputValue2;
                        }
                    }
                }
            }

        }
        return null;
    }

    /**
     * Returns the existing rule list for the field, which is the same object held in the map, so
     * adding to it updates the map. Otherwise it returns a new empty list.
     */
    public ArrayList<LinkedHashMap<String, Object>> CheckIfKeyExists(HashMap<String, Object> mainListItem2s, String fieldNames) {
        for (HashMap.Entry<String, Object> entry : mainListItem2s.entrySet()) {
            if (entry.getKey().equals(fieldNames)) {
                return (ArrayList<LinkedHashMap<String, Object>>) entry.getValue();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Duplicate test. The field key is the second dot-separated part of fieldName, which is built
     * as table + "." + field. Returns true when a rule under that key has the same operator and
     * value, compared as strings.
     */
    public boolean CheckIfDataAlreadyExists(LinkedHashMap<String, Object> MainListItem1, LinkedHashMap<String, Object> mainListItem2) {
        String operatoryType =  mainListItem2.containsKey("operatoryType") ? String.valueOf(mainListItem2.get("operatoryType")) : "";
        String inputValue =  mainListItem2.containsKey("inputValue") ? String.valueOf(mainListItem2.get("inputValue")) : "";
        String Field =  mainListItem2.containsKey("fieldName") ? String.valueOf(mainListItem2.get("fieldName")) : "";
        String[] fieldParts = Field.split("\\.");
        if (fieldParts[1] == null){
            fieldParts[1] = "";
        }
        for (HashMap.Entry<String, Object> entry2 : MainListItem1.entrySet()) {
            if (entry2.getKey().equals(fieldParts[1])) {
                ArrayList<LinkedHashMap<String , Object>> list = (ArrayList<LinkedHashMap<String, Object>>) entry2.getValue();
                for (int position = 0; position < list.size(); position++) {
                    LinkedHashMap<String, Object> map = list.get(position);
                    String operatoryType1 = map.containsKey("operatoryType") ? String.valueOf(map.get("operatoryType")) : "";
                    String inputValue1 = map.containsKey("inputValue") ? String.valueOf(map.get("inputValue")) : "";
                    if (operatoryType1.equals(operatoryType) && inputValue1.equals(inputValue)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
