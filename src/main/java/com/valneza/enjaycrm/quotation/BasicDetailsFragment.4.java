package com.valneza.enjaycrm.quotation;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.AskPermission;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicDetailsFragment extends Fragment {

    private LinearLayout layoutMain;

    private AskPermission askPermission;
    private DBDynamicForm db;
    private DBHandler dbHandler;
    private GetEntry getEntry;
    MySharedPreference myPreference;
    private LinearLayout.LayoutParams params;
    public AndroidDataStorage storageActions;
    private ArrayList<String> confirmList, lostList, lostReasonList;

    private final HashMap<String, List<View>> allViewsHashMap;
    private final JSONArray tabpanels;
    private final LinearLayout linearTeamLayout;
    private final List<RelativeLayout> ExpandableViews;

    private final Intent intent;
    private final String Type;

    private int teamCount;

    private String assigned_user_id, assigned_user_name, parent_module, parent_id, parent_name, parent_related_field;
    private boolean create_duplicate;
    private final HashMap<String, String> map_mapping_field;

    private final static HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private final static ArrayList<HashMap<String, String>> initial_filter_array = new ArrayList<>();
    private static LinkedHashMap<String, Object> addressMapdata = new LinkedHashMap<>();

    private ArrayList<HashMap<String, Object>> ArrayhashMapEmail, ArrayhashMapPhone, ArrayhashMapAddress;

    private LinearLayout linearMultifieldLayoutEmail, linearMultifieldLayoutPhone, linearMultifieldLayoutAddress;

    // Adds false (and focuses the view) when a required field has no value, otherwise true
    private void CheckFieldIsRequiredOrNot(String field, String value, ArrayList<Boolean> validList, View view) {
        // A field counts as required only when the stored value is exactly "1". Each call appends
        // one entry to validList, and when several required fields are empty, the last one checked
        // keeps focus.
        boolean isRequired = db.getQueryResult("Quotationedit", "required", field).equals("1");
        if (isRequired) {
            if (value != null && !value.isEmpty()) {
                validList.add(true);
            } else {
                validList.add(false);
                view.requestFocus();
            }
        } else {
            validList.add(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_basic_details, container, false);
        layoutMain = rootView.findViewById(R.id.layoutMain);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this is 5 px on each side.
        params.setMargins(5, 5, 5, 5);

        setFormValidationStyle();

        // storageActions is set only while the fragment is attached; otherwise it stays null.
        if (getActivity() != null) {
            storageActions = new AndroidDataStorage().getInstance(getActivity());
        }

        myPreference = MySharedPreference.getInstance(getActivity());
        db = DBDynamicForm.getInstance(getActivity());
        dbHandler = DBHandler.getInstance(getActivity());
        getEntry = GetEntry.getInstance(getActivity());
        askPermission = AskPermission.getInstance();
        confirmList = new ArrayList<>();
        lostList = new ArrayList<>();
        lostReasonList = new ArrayList<>();
        // addressMapdata is static, so creating the view again resets the map that every instance
        // shares.
        addressMapdata = new LinkedHashMap<>();

        // For any other Type, the parent_* fields stay null. The later parent_module checks test
        // for null before use.
        switch (Type) {
            case "EDIT_RECORD":
                // A missing extra becomes "" instead of null. create_duplicate defaults to false.
                parent_id = intent.hasExtra("record_id") ? intent.getStringExtra("record_id") : "";
                parent_module = intent.hasExtra("module_name") ? intent.getStringExtra("module_name") : "";
                create_duplicate = intent.getBooleanExtra("create_duplicate", false);
                break;
            case "RELATE_RECORD":
                parent_module = intent.hasExtra("parent_module") ? intent.getStringExtra("parent_module") : "";
                parent_id = intent.hasExtra("parent_id") ? intent.getStringExtra("parent_id") : "";
                parent_name = intent.hasExtra("parent_name") ? intent.getStringExtra("parent_name") : "";
                parent_related_field = intent.hasExtra("parent_related_field") ? intent.getStringExtra("parent_related_field") : "";
                // In relate mode, the parent record is requested before the form fields exist,
                // with an empty field name and an empty layout map.
                getRecordDetails(parent_module, "", true, new ArrayList<>());
                break;
        }

        confirmList.add("purchase_order_date");
        confirmList.add("purchase_order_no");

        lostList.add("lost_reason");

        lostReasonList.add("lost_remark");

        assigned_user_id = myPreference.getData("LOGIN_USER_ID");
        assigned_user_name = myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME");

        String login_url = myPreference.getData("LOGIN_URL"); // get login url
        String user_is_admin = myPreference.getData("IS_USER_ADMIN"); // get logged-in user is admin

        // Replaces the process-wide VM policy with one that has no checks, which affects the whole
        // app, not only this fragment.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Must run before the tab loop, since the fields built there and the required lookups in
        // CheckFieldIsRequiredOrNot all use the "Quotationedit" table.
        db.createTable("Quotationedit");

        try {
            for (int i = 0; i < tabpanels.length(); i++) {
                JSONObject jsonObject = (JSONObject) tabpanels.get(i);
                String display_label = jsonObject.has("label") ? jsonObject.getString("label") : "";

                createExpandableCard(display_label, getActivity().getResources().getDrawable(R.drawable.ic_receipt_solid));

                JSONArray jsonArray = jsonObject.has("fields") ? jsonObject.getJSONArray("fields") : new JSONArray();

                // Each panel scans every card and builds its fields only into cards whose tag, cut
                // at "_RelMain", equals the panel label. For example, "Billing_RelMain" matches
                // label "Billing". If two panels share a label, both fill the same card.
                for (View view : ExpandableViews) {
                    if (Utils.getClassName(view.getClass()).equalsIgnoreCase("RelativeLayout")) {
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        String tag = relativeLayout.getTag(R.id.name).toString();

                        List<View> allViews = new ArrayList<>();

                        // This depends on the card's view tree: RelativeLayout > CardView >
                        // LinearLayout > child 1 > linear_expanded_view. Changing the card layout
                        // breaks this cast chain.
                        LinearLayout layoutInner = (LinearLayout) ((LinearLayout) ((CardView) relativeLayout.getChildAt(0)).getChildAt(0))
                                .getChildAt(1).findViewById(R.id.linear_expanded_view);

                        String[] split_name = tag.split("_RelMain");
                        if (split_name[0] != null) {
                            String tag_id = split_name[0];
                            tag_id = (tag_id != null ? tag_id : "").trim();
                            if (tag_id.equals(display_label.trim())) {
                                createInnerView(jsonArray, layoutInner, allViews, tag);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HideCardView();

        // set record details
        QuotationMainActivity.GetDataOfRecordOnEdit(layoutMap -> {
            // Record values are applied only when the callback delivers a non-empty map.
            if (layoutMap != null && layoutMap.size() > 0) {
                setRecordDetails(layoutMap, "", false, new ArrayList<>(), "Quotation");
            }
        });


        //get record details while select relate module and calling on field relate methods
        LineItemsFragment.GetDealDataOnRelate((layoutMap, moduleName) ->
                getRecordDetails(moduleName, moduleName.toLowerCase() + "_id", true, layoutMap));

        // validate config
        ValidateConfig();

        return rootView;
    }

    private void createInnerView(JSONArray jsonArray, LinearLayout layout, List<View> views, String tag) {
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                String field = jsonArray.get(j).toString();
                // A JSON error skips only that one field; the rest of the panel is still built.
                if (field != null) {
                    CreateInnerLayout(layout, field, views);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list is stored under the card tag and replaces any list already held for that tag.
        allViewsHashMap.put(tag, views);
    }

    private void CreateInnerLayout(LinearLayout linearLayout, String field, List<View> allViews) {
        HashMap<String, Object> layout_data = db.getLayoutFieldType("Quotation", field, "name");

        // Get the field's layout attributes
        String table_name = layout_data.containsKey("table_name") ? layout_data.get("table_name").toString() : "";
        String name = layout_data.containsKey("name") ? layout_data.get("name").toString() : "";
        String type = layout_data.containsKey("type") ? layout_data.get("type").toString() : "";
        String label = layout_data.containsKey("display_label") ? layout_data.get("display_label").toString() : "";
        String required = layout_data.containsKey("required") ? layout_data.get("required").toString() : "";
        String module = layout_data.containsKey("module") ? layout_data.get("module").toString() : "";
        String options = layout_data.containsKey("options") ? layout_data.get("options").toString() : "";
        String readonly = layout_data.containsKey("readonly") ? layout_data.get("readonly").toString() : "";
        String function = layout_data.containsKey("function") ? layout_data.get("function").toString() : "";
        String value = layout_data.containsKey("value") ? layout_data.get("value").toString() : "";
        String back_date = layout_data.containsKey("back_date") ? layout_data.get("back_date").toString() : "";
        String max_date = layout_data.containsKey("max_date") ? layout_data.get("max_date").toString() : "";
        String max_date_range = layout_data.containsKey("max_date_range") ? layout_data.get("max_date_range").toString() : "";
        String maxlength = layout_data.containsKey("maxlength") ? layout_data.get("maxlength").toString() : "";
        String relate = layout_data.containsKey("relate") ? layout_data.get("relate").toString() : "";
        String mapping = layout_data.containsKey("mapping") ? layout_data.get("mapping").toString() : "";
        String mapping_fields = layout_data.containsKey("mapping_fields") ? layout_data.get("mapping_fields").toString() : "";
        String mapping_relationship = layout_data.containsKey("mapping_relationship") ? layout_data.get("mapping_relationship").toString() : "";
        String apply_initial_filter = layout_data.containsKey("apply_initial_filter") ? layout_data.get("apply_initial_filter").toString() : "";
        String select_parent_field = layout_data.containsKey("select_parent_field") ? layout_data.get("select_parent_field").toString() : "";
        String access = layout_data.containsKey("access") ? layout_data.get("access").toString() : "";

        // quotation_no is not shown on the form
        if (name.equals("quotation_no")) {
            return;
        }

        HashMap<String, String> getHashmap;

        // These names get fixed mapping and initial-filter settings that replace whatever the
        // stored layout says. For example, billing_contact is always filtered by account_id, and
        // shipping_contact by shipping_account.
        switch (name) {
            case "account_id":
            case "shipping_account":
                mapping = "1";
                mapping_fields = "account_id";
                mapping_relationship = "contact_id";
                break;
            case "billing_address":
            case "shipping_address":
                mapping = "1";
                mapping_fields = "address";
                mapping_relationship = "account_id";
                break;
            case "billing_contact":
                apply_initial_filter = "1";
                select_parent_field = "account_id";
                break;
            case "shipping_contact":
                apply_initial_filter = "1";
                select_parent_field = "shipping_account";
                break;
        }

        // field name with label
        if (name.equals(field)) {
            db.insertCreateLayout(type, name, label, required, module, "", "");

            if (apply_initial_filter.equals("1")) {
                getHashmap = new HashMap<>();
                getHashmap.put("name", name);
                getHashmap.put("select_parent_field", select_parent_field);
                getHashmap.put("id", "");
                // initial_filter_array is static, so this entry is shared by every instance of the
                // fragment and stays after this view is gone.
                initial_filter_array.add(getHashmap);
            }

            if (mapping.equals("1")) {
                // This is keyed by mapping_fields, so a later field with the same key replaces an
                // earlier one. account_id and shipping_account both write "account_id" ->
                // "contact_id".
                map_mapping_field.put(mapping_fields, mapping_relationship);
            } else {
                // Fields without mapping pass empty mapping strings to the view builders, not the
                // stored layout values.
                mapping_fields = "";
                mapping_relationship = "";
            }

            // Holds true when the layout's readonly flag is anything but "1", so it is true for
            // editable fields; every builder below receives it under this name.
            boolean isReadOnly = !readonly.equals("1");

            if (Type.equals("EDIT_RECORD")) {
                // When editing, the layout's default value is dropped, so a new field starts empty
                // instead of showing the default.
                value = "";
            }

            if ("relate".equals(type) && "team_id".equals(name)) {
                // The rename sends a relate team_id field into the team branch of the "relate"
                // case, which checks for "team_set_id".
                name = "team_set_id";
            }

            ArrayList<String> list;
            HashMap<String, String> listMap;

            if (type.equals("flex-relate")) {
                // flex-relate fields always use the flex_relate_dom list, whatever options the
                // layout stores.
                options = "flex_relate_dom";
                listMap = db.getDomListValueKey(options);
                list = new ArrayList<>(listMap.keySet());
            } else {
                switch (name) {
                    case "terms_and_conditions":
                        listMap = dbHandler.getGeneralTermsList();
                        list = new ArrayList<>(listMap.keySet());
                        break;
                    case "bank_details":
                        listMap = dbHandler.getBankDetailsList();
                        list = new ArrayList<>(listMap.keySet());
                        break;
                    case "payment_terms":
                        listMap = dbHandler.getPaymentTermsList();
                        list = new ArrayList<>(listMap.keySet());
                        break;
                    default:
                        listMap = GetSpinnerData(type, options, function);
                        list = new ArrayList<>(listMap.keySet());
                        break;
                }
            }

            switch (type) {
                case "text":
                case "textarea":
                case "decimal":
                case "number":
                case "url":
                case "password":
                case "email":
                case "phone":
                case "currency":
                case "whatsapp-number":
                case "address":
                    createTextInputLayout(name, label, type, isReadOnly, access, value, maxlength, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "flex-relate":
                    if (Type.equals("RELATE_RECORD")) {
                        if (parent_module != null && !parent_module.equals("")) {
                            module = parent_module;
                            ChangeInitialFilter(initial_filter_array, parent_id, name);
                        }
                    }
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createFlexRelateTextInputLayout(name, "", label, "", type, module, options, isReadOnly, access, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "multi-email":
                case "multi-phone":
                case "multi-address":
                    // This is always true here, and the record mode passed below is always
                    // "CREATE_RECORD", whatever Type is.
                    boolean is_datafilled = true;

                    switch (type) {
                        case "multi-email":
                            // Each multi-email field replaces this container, so if there are two
                            // such fields, only the last one's container is kept in the field.
                            linearMultifieldLayoutEmail = new LinearLayout(getActivity());
                            linearMultifieldLayoutEmail.setOrientation(LinearLayout.VERTICAL);
                            createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                            createMultipleEdittextField(name, type, isReadOnly, is_datafilled, linearMultifieldLayoutEmail, ArrayhashMapEmail, new HashMap<>(), value, "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), linearLayout, allViews);
                            break;
                        case "multi-phone":
                            linearMultifieldLayoutPhone = new LinearLayout(getActivity());
                            linearMultifieldLayoutPhone.setOrientation(LinearLayout.VERTICAL);

                            createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                            createMultipleEdittextField(name, type, isReadOnly, is_datafilled, linearMultifieldLayoutPhone, ArrayhashMapPhone, new HashMap<>(), value, "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), linearLayout, allViews);
                            break;
                        case "multi-address":
                            linearMultifieldLayoutAddress = new LinearLayout(getActivity());
                            linearMultifieldLayoutAddress.setOrientation(LinearLayout.VERTICAL);

                            createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                            createMultipleEdittextField(name, type, isReadOnly, is_datafilled, linearMultifieldLayoutAddress, ArrayhashMapAddress, new HashMap<>(), value, "", new HashMap<>(), "", "", "CREATE_RECORD", new HashMap<>(), linearLayout, allViews);
                            break;
                    }
                    break;
                case "file":
                case "custom-file":
                    createButtonWithListView(name, access, label, type, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "select":
                    // The two address selects are shown as address inputs, not spinners, and are
                    // not added to spinnerHashmap. Only billing gets the "Copy To Shipping"
                    // checkbox, named billing_address_checkbox.
                    if (name.equals("billing_address") || name.equals("shipping_address")) {
                        createAddressInputLayout(name, label, type, isReadOnly, access, value, maxlength, mapping_fields, mapping_relationship, linearLayout, allViews);

                        if (name.equals("billing_address")) {
                            createCheckBox(name + "_checkbox", "Copy To Shipping", isReadOnly, access, type, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                        }
                    } else {
                        createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                        CreateSearchableSpinner(label, name, list, isReadOnly, access, value, options, mapping_fields, mapping_relationship, linearLayout, allViews);
                        // spinnerHashmap is static and keyed by field name; a later field with the
                        // same name replaces the stored list.
                        spinnerHashmap.put(name, listMap);
                    }
                    break;
                case "radio":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createRadioGroup(name, list, isReadOnly, access, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "checkbox":
                    createCheckBox(name, label, isReadOnly, access, type, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "date":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createDatePicker(name, type, isReadOnly, access, value, back_date, max_date, max_date_range, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "time":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createTimePicker(name, type, isReadOnly, access, value, back_date, max_date, max_date_range, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "datetime":
                    createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createDateTimePicker(name, type, isReadOnly, access, value, back_date, max_date, max_date_range, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "relate":
                    String str_get_name = "", str_get_id = "";
                    // The assigned user defaults to the logged-in user's id and "first last" name.
                    if (name.equals("assigned_user_id")) {
                        str_get_id = assigned_user_id;
                        str_get_name = assigned_user_name;
                    }

                    if (Type.equals("RELATE_RECORD")) {
                        if (parent_module != null && !parent_module.equals("")) {
                            // The parent record is prefilled only when its module matches this
                            // field's module and this field is the one the caller named as the
                            // related field.
                            if (parent_module.equals(module) && name.equals(parent_related_field)) {
                                str_get_id = parent_id;
                                str_get_name = parent_name;
                                module = parent_module;

                                ChangeInitialFilter(initial_filter_array, parent_id, name);
                            }
                        }
                    }

                    if (name.equals("team_set_id")) {
                        linearTeamLayout.setOrientation(LinearLayout.VERTICAL);
                        createTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                        // The team field id carries the counter, so teamCount 0 gives
                        // "team_set_id0". The field defaults to the user's stored default team.
                        createTeamField("team_set_id" + teamCount, "", myPreference.getData("USER_DEFAULT_TEAM"), label, type, module, "", isReadOnly, access, true, teamCount, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    } else {
                        createRelateTextInputLayout(name, table_name, str_get_id, label, str_get_name, type, module, "", isReadOnly, access, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    }
                    break;
                case "text-relationship":
                    String str_relName = "", str_relID = "";
                    if (Type.equals("RELATE_RECORD")) {
                        if (parent_module != null && !parent_module.equals("")) {
                            // Unlike the relate case, this checks only the module and not the
                            // field name, so every text-relationship field for the parent's module
                            // is prefilled with the parent.
                            if (parent_module.equals(module)) {
                                module = parent_module;
                                ChangeInitialFilter(initial_filter_array, parent_id, name);

                                str_relID = parent_id;
                                str_relName = parent_name;
                            }
                        }
                    }

                    createTextRelationshipLayout(name, label, type, isReadOnly, access, module, table_name, str_relID, str_relName, parent_module, value, relate, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "rich-text":
                    createRichTextView(name + "_label", access, label, "", mapping_fields, mapping_relationship, linearLayout, allViews);
                    createRichText(name, type, isReadOnly, access, label, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "label":
                    // A label field shows its value as plain text and has no input.
                    createTextView(name, access, label, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                case "multi-select":
                    createMultiSelect(name, list, label, options, isReadOnly, access, value, function, mapping_fields, mapping_relationship, linearLayout, allViews, required);
                    break;
                case "comment":
                    createCommentView(name, access, label, type, value, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
                // Any type not listed above falls back to a plain text input.
                default:
                    createTextInputLayout(name, label, type, isReadOnly, access, value, maxlength, mapping_fields, mapping_relationship, linearLayout, allViews);
                    break;
            }

        }
    }
}
