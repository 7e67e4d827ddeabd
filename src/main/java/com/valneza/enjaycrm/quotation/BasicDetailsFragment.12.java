package com.valneza.enjaycrm.quotation;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.DynamicModuleSelectActivity;
import com.valneza.enjaycrm.activity.others.InstantAutoComplete;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.adapter.DynamicUserSelectionAdapter;
import com.valneza.enjaycrm.model.Users;
import com.valneza.enjaycrm.singleton.Cache;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Quotation fragment that builds relate and user selection fields at runtime and launches record
 * pickers for them.
 */
public class BasicDetailsFragment extends Fragment {

    /**
     * This list is static, so it is shared by every instance of this fragment and outlives any one
     * of them.
     */
    private static final ArrayList<HashMap<String, String>> initial_filter_array = new ArrayList<>();

    MySharedPreference myPreference;
    private LinearLayout.LayoutParams params;
    private final HashMap<String, String> map_mapping_field;
    private DBDynamicForm db;
    private final Intent intent;

    /**
     * Builds one relate field into linearLayout and records its TextInputLayout in list_view.
     * relate_module "User" gets an inline user autocomplete; every other module gets a read-only
     * field that opens a picker. relate_module must not be null.
     */
    public void createRelateTextInputLayout(final String name, final String table_name, final String record_id, final String display_label, final String field_text, final String view_type, final String relate_module, final String dom_name, boolean enabled, final String field_access, String mapping_value, String relate, String mapping, String mapping_relationship, LinearLayout linearLayout, List<View> list_view) {
        if (!relate_module.equals("User")) {
            EditText mAutocompleteTextview = new EditText(getActivity());
            mAutocompleteTextview.setId(View.generateViewId());
            // The click listener reads these tags back with toString(). So view_type, name,
            // record_id, relate_module and dom_name must all be non-null here, or a tap throws.
            mAutocompleteTextview.setTag(R.id.view_type, view_type);
            mAutocompleteTextview.setTag(R.id.name, name);
            mAutocompleteTextview.setTag(R.id.table_name, table_name);
            mAutocompleteTextview.setTag(R.id.record_id, record_id);
            mAutocompleteTextview.setTag(R.id.relate_module, relate_module);
            mAutocompleteTextview.setTag(R.id.relate, relate);
            mAutocompleteTextview.setTag(R.id.dom_name, dom_name);
            mAutocompleteTextview.setTag(R.id.display_label, display_label);
            mAutocompleteTextview.setTag(R.id.fieldAccess, field_access);
            mAutocompleteTextview.setTag(R.id.mapping,mapping);
            mAutocompleteTextview.setTag(R.id.mapping_relationship,mapping_relationship);
            // The field is not focusable but is clickable, so tapping never raises the keyboard.
            // The tap instead runs the click listener that opens the picker.
            mAutocompleteTextview.setFocusable(false);
            mAutocompleteTextview.setClickable(true);
            mAutocompleteTextview.setEnabled(enabled);
            mAutocompleteTextview.setTextSize(16);
            Drawable drawable_record_view = new IconicsDrawable(getActivity())
                    .icon(FontAwesome.Icon.faw_angle_right)
                    .colorRes(R.color.cardview_separator)
                    .sizeDp(10);
            mAutocompleteTextview.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_record_view, null);
            mAutocompleteTextview
                    .setCompoundDrawablePadding(4);
            // The same tags are repeated on the layout, since the layout is what list_view
            // exposes. This layout gets no dom_name tag.
            TextInputLayout text_input_makes = new TextInputLayout(getActivity());
            text_input_makes.setTag(R.id.name, name);
            text_input_makes.setTag(R.id.view_type, view_type);
            text_input_makes.setTag(R.id.relate_module, relate_module);
            text_input_makes.setTag(R.id.table_name, table_name);
            text_input_makes.setTag(R.id.relate, relate);
            text_input_makes.setTag(R.id.record_id, record_id);
            text_input_makes.setTag(R.id.display_label, display_label);
            text_input_makes.setTag(R.id.fieldAccess, field_access);
            text_input_makes.setTag(R.id.mapping,mapping);
            text_input_makes.setTag(R.id.mapping_relationship,mapping_relationship);
            text_input_makes.setId(View.generateViewId());
            // Only an exact "1" in the "required" column for this field under "Quotationedit" adds
            // " *" to the hint.
            if (db.getQueryResult("Quotationedit", "required", name).equals("1"))
                text_input_makes.setHint(display_label + " *");
            else
                text_input_makes.setHint(display_label);
            text_input_makes.setEnabled(enabled);
            // The layout is attached before the EditText is added to it. getEditText() only
            // returns the child after the addView below, so the prefill check must stay after it.
            list_view.add(text_input_makes);
            linearLayout.addView(text_input_makes, params);
            text_input_makes.addView(mAutocompleteTextview);
            if (text_input_makes.getEditText() != null && field_text != null) {
                if (!field_text.equals("")) {
                    text_input_makes.getEditText().setText(FromHtml.getText(field_text));
                    // A non-empty saved value disables the layout, so a prefilled relate cannot be
                    // changed here. Empty or null text leaves it enabled.
                    text_input_makes.setEnabled(false);
                }
            }

            // Values are read from the tags and the current text at tap time. A record_id or text
            // changed after creation is what gets sent.
            mAutocompleteTextview.setOnClickListener(view -> {
                String view_type1 = mAutocompleteTextview.getTag(R.id.view_type).toString();
                String name1 = mAutocompleteTextview.getTag(R.id.name).toString();
                String record_id1 = mAutocompleteTextview.getTag(R.id.record_id).toString();
                String relate_module1 = mAutocompleteTextview.getTag(R.id.relate_module).toString();
                String dom_name1 = mAutocompleteTextview.getTag(R.id.dom_name).toString();
                String field_text1 = mAutocompleteTextview.getText().toString();

                if (view_type1.equals("relate")) {
                    //Getting select fields
                    ArrayList<String> select_fields = GetSelectFields(map_mapping_field,name1);
                    // Contact and opportunity pickers always also fetch account_id, id and name,
                    // and the two contact fields also fetch address. These are added before
                    // GetSelectRelateFields so they take part in its matching.
                    if (name1.equals("billing_contact")||name1.equals("shipping_contact")||name1.equals("opportunity_id")){
                        select_fields.add("account_id");
                        select_fields.add("id");
                        select_fields.add("name");
                        if (!name1.equals("opportunity_id")){
                            select_fields.add("address");
                        }
                    }

                    //getting select relate fields
                    ArrayList<HashMap<String, Object>> select_relate_fields = GetSelectRelateFields(map_mapping_field,select_fields,"module_name",relate_module);

                    // Field-specific groups are appended after the mapping-derived ones.
                    // opportunity_id and price_book_name both target QuotationLineItem. They
                    // differ in fetching product_master and price versus id and unit_price.
                    switch (name1){
                        case "account_id":
                        {
                            ArrayList<String> select_fields_value = new ArrayList<>();
                            select_fields_value.add("id");
                            select_fields_value.add("name");
                            select_fields_value.add("discount_on");
                            select_fields_value.add("assigned_user_id");
                            select_fields_value.add("status");
                            select_fields_value.add("price_range");

                            HashMap<String,Object> item_data = new HashMap<>();
                            // Requests the account's PriceBook columns alongside the account
                            // itself.
                            item_data.put("module_name","PriceBook");
                            item_data.put("table_name","pricebook_account");
                            item_data.put("value",select_fields_value);
                            select_relate_fields.add(item_data);
                            break;
                        }

                        case "opportunity_id":
                        {
                            ArrayList<String> select_fields_value = new ArrayList<>();
                            select_fields_value.add("product_master");
                            select_fields_value.add("name");
                            select_fields_value.add("product_code");
                            select_fields_value.add("category");
                            select_fields_value.add("manufacturer");
                            select_fields_value.add("part_number");
                            select_fields_value.add("sub_category");
                            select_fields_value.add("terms_and_conditions");
                            select_fields_value.add("status");
                            select_fields_value.add("subscription_based");
                            select_fields_value.add("price");
                            select_fields_value.add("taxes");
                            select_fields_value.add("taxable");
                            select_fields_value.add("unit_of_measurement");
                            select_fields_value.add("description");
                            select_fields_value.add("hsn_sac");
                            select_fields_value.add("barcode");
                            select_fields_value.add("product_extra_1");
                            select_fields_value.add("product_extra_2");

                            HashMap<String,Object> item_data = new HashMap<>();
                            item_data.put("module_name","QuotationLineItem");
                            item_data.put("table_name","opportunity_quotationlineitem");
                            item_data.put("value",select_fields_value);
                            select_relate_fields.add(item_data);
                            break;
                        }

                        case "price_book_name":
                        {
                            ArrayList<String> select_fields_value = new ArrayList<>();
                            select_fields_value.add("id");
                            select_fields_value.add("name");
                            select_fields_value.add("product_code");
                            select_fields_value.add("category");
                            select_fields_value.add("manufacturer");
                            select_fields_value.add("part_number");
                            select_fields_value.add("sub_category");
                            select_fields_value.add("terms_and_conditions");
                            select_fields_value.add("status");
                            select_fields_value.add("subscription_based");
                            select_fields_value.add("unit_price");
                            select_fields_value.add("taxes");
                            select_fields_value.add("taxable");
                            select_fields_value.add("unit_of_measurement");
                            select_fields_value.add("description");
                            select_fields_value.add("hsn_sac");
                            select_fields_value.add("barcode");
                            select_fields_value.add("product_extra_1");
                            select_fields_value.add("product_extra_2");

                            HashMap<String,Object> item_data = new HashMap<>();
                            item_data.put("module_name","QuotationLineItem");
                            item_data.put("table_name","opportunity_quotationlineitem");
                            item_data.put("value",select_fields_value);
                            select_relate_fields.add(item_data);
                            break;
                        }
                    }

                    Intent intentOppList = new Intent(getActivity(), RecordsListActivity.class);
                    intentOppList.putExtra("relate_module", relate_module1);
                    intentOppList.putExtra("name", name1);
                    intentOppList.putExtra("record_id", record_id1);
                    intentOppList.putExtra("field_text", field_text1);
                    // Both lists go in as Serializable extras, so every value placed in them must
                    // stay Serializable (ArrayList, HashMap and String here).
                    intentOppList.putExtra("select_fields", select_fields);
                    intentOppList.putExtra("select_relate_fields", select_relate_fields);
                    intentOppList.putExtra("Initial_filter_id", GetIDInitialFilter(initial_filter_array, name1,"id"));
                    intentOppList.putExtra("Initial_filter_select_parent_field", GetIDInitialFilter(initial_filter_array, name1,"select_parent_field"));
                    intentOppList.putExtra("LIST_TYPE", "RELATE_LIST");
                    // Both picker branches use request code 1, so the result cannot be told apart
                    // by code alone. View types other than relate and flex-relate do nothing on
                    // tap.
                    startActivityForResult(intentOppList, 1);

                } else if (view_type1.equals("flex-relate")) {
                    Intent intentOppList = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                    intentOppList.putExtra("relate_module", relate_module1);
                    intentOppList.putExtra("name", name1);
                    intentOppList.putExtra("record_id", record_id1);
                    intentOppList.putExtra("field_text", field_text1);
                    intentOppList.putExtra("LIST_TYPE", "RELATE_LIST");
                    intentOppList.putExtra("dom_name",dom_name1);
                    startActivityForResult(intentOppList, 1);
                }
            });
        } else {
            // With no synced users the warning is shown, but the field is still built with an
            // empty suggestion list.
            int user_list_no_count = db.numberOfRows("active_user_list");
            if (user_list_no_count == 0) {
                // users have not been synced yet
                Utils.CallSnakbarForOptimization(getActivity(), linearLayout, getString(R.string.sync_user_warning_msg), getString(R.string.sync_users), ContextCompat.getColor(getActivity(), R.color.red_app), ContextCompat.getColor(getActivity(), R.color.white), ContextCompat.getColor(getActivity(), R.color.white), false);
            }

            final InstantAutoComplete atv = new InstantAutoComplete(getActivity());
            atv.setId(View.generateViewId());
            atv.setTag(R.id.view_type, view_type);
            atv.setTag(R.id.name, name);
            atv.setTag(R.id.table_name, table_name);
            atv.setTag(R.id.record_id, record_id);
            atv.setTag(R.id.fieldAccess, field_access);
            atv.setTag(R.id.relate_module, relate_module);
            atv.setTag(R.id.relate, relate);
            atv.setTag(R.id.dom_name, dom_name);
            atv.setTag(R.id.mapping,mapping);
            atv.setTag(R.id.mapping_relationship,mapping_relationship);
            // Unlike the other relates, this field takes focus so typed text filters the
            // suggestions.
            atv.setFocusable(true);
            atv.setClickable(true);
            atv.setEnabled(enabled);
            atv.setSingleLine(true);
            atv.setTextSize(16);
            // THEME_COLOR_PRIMARY is passed to getColor as a resource id, so the stored value must
            // be a color resource id, not an ARGB value.
            atv.setHintTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            ViewCompat.setBackgroundTintList(atv, ColorStateList.valueOf(getResources().getColor(R.color.faint)));

            // No relate_module or dom_name tag is set on this layout.
            final TextInputLayout text_input_users = new TextInputLayout(getActivity());
            text_input_users.setTag(R.id.name, name);
            text_input_users.setTag(R.id.view_type, view_type);
            text_input_users.setTag(R.id.table_name, table_name);
            text_input_users.setTag(R.id.relate, relate);
            text_input_users.setTag(R.id.mapping,mapping);
            text_input_users.setTag(R.id.record_id, record_id);
            text_input_users.setTag(R.id.display_label, display_label);
            text_input_users.setTag(R.id.fieldAccess, field_access);
            text_input_users.setTag(R.id.mapping_relationship,mapping_relationship);


            text_input_users.setId(View.generateViewId());
            if (db.getQueryResult("Quotationedit", "required", name).equals("1"))
                text_input_users.setHint(display_label + " *");
            else
                text_input_users.setHint(display_label);
            text_input_users.setEnabled(enabled);
            list_view.add(text_input_users);
            linearLayout.addView(text_input_users, params);
            text_input_users.addView(atv);

            // A prefilled user field stays enabled, unlike the other branch, and keeps record_id
            // on both views.
            if (text_input_users.getEditText() != null && field_text != null) {
                if (!field_text.equals("")) {
                    text_input_users.getEditText().setText(FromHtml.getText(field_text));
                    text_input_users.getEditText().setTag(R.id.record_id, record_id);
                    text_input_users.setTag(R.id.record_id, record_id);
                }
            }

            ArrayList<HashMap<String, String>> users;
            // The cache is checked before the row count. A list is cached only when the table has
            // rows, so an empty result is never cached and the table is read again next time. The
            // cached entry must hold ArrayList<HashMap<String,String>>, or this cast or the later
            // reads throw.
            if (Cache.getInstance().getLru().get("cache_users") != null) {
                users = (ArrayList<HashMap<String, String>>) Cache.getInstance().getLru().get("cache_users");
            } else {
                if (user_list_no_count > 0) {
                    users = db.getUserList(false);
                    Cache.getInstance().getLru().put("cache_users", users);
                } else {
                    users = new ArrayList<>();
                }
            }

            ArrayList<Users> users_data = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                // Each row needs first_name, last_name, id and designation keys; a missing key
                // passes null into Users.
                users_data.add(new Users(users.get(i).get("first_name"), users.get(i).get("last_name"), users.get(i).get("id"), users.get(i).get("designation")));

            }
            DynamicUserSelectionAdapter searchAdapter = new DynamicUserSelectionAdapter(getActivity(), users_data);
            atv.setAdapter(searchAdapter);

            final ArrayList<HashMap<String, String>> finalUsers = users;
            try {
                // This runs on both gaining and losing focus. Losing focus hides the keyboard, and
                // with no users either change shows the notice and starts a background user sync.
                atv.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    if (finalUsers == null || finalUsers.size() <= 0) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                        Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                    }
                });
                // Only picking a suggestion updates record_id on both views. Typed text alone
                // leaves the previous id in place.
                atv.setOnItemClickListener((parent, view, position, id) -> {
                    Users user = searchAdapter.getItem(position);
                    // A null item from the adapter throws here.
                    String record_id2 = Objects.requireNonNull(user).getId();
                    atv.setTag(R.id.record_id, record_id2);
                    text_input_users.setTag(R.id.record_id, record_id2);
                });
            } catch (Exception e) {
                // A failure while attaching the listeners falls back to the same notice and sync
                // request.
                e.printStackTrace();
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
            }


            // With no users, a red note is added inside the layout, and tapping it starts the user
            // sync.
            if (users == null || users.size() <= 0) {
                final String message = getActivity().getResources().getString(R.string.user_data_not_sync);
                TextView tv = new TextView(getActivity());
                tv.setTextColor(Color.RED);
                tv.setTextSize(12);

                Drawable colored_drawable = Utils.setDrawableColor(getActivity(), R.drawable.ic_info_outline_black_24dp, Color.RED);
                // setCompoundDrawables draws the icon only if the drawable already has bounds; it
                // does not apply the intrinsic size.
                tv.setCompoundDrawables(colored_drawable, null, null, null);

                tv.setCompoundDrawablePadding(10);
                tv.setOnClickListener(v -> {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                    Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_USER_SYNC", "show");
                });
                tv.setText(message);
                text_input_users.addView(tv);
            }
        }

    }

    /**
     * Builds extra fetch groups for the record list: one map per related module. Each map holds
     * the key entry set to the module name, "value" with its columns, and "table_name" when the
     * key is "module_name". Returns an empty list when the mapping is null or empty.
     */
    private ArrayList<HashMap<String, Object>> GetSelectRelateFields(HashMap<String, String> map_mapping_field, ArrayList<String> select_fields, String key, String relate_module) {
        ArrayList<HashMap<String, Object>> select_relate_fields = new ArrayList<>();
        if (map_mapping_field!=null&&!map_mapping_field.isEmpty()){
            ArrayList<String> list_values =  new ArrayList<>();

            //Preparing relate field list
            for (int i = 0; i < select_fields.size(); i++) {
                String value = select_fields.get(i);
                for (Map.Entry<String,String> entry : map_mapping_field.entrySet()) {
                    String relate_value = entry.getValue();
                    if (value.equals(relate_value)){
                        list_values.add(relate_value);
                    }
                }
            }

            //Preparing select relate fields
            if (list_values.size()>0){
                // This iterates a HashMap, so the order of the groups and of the fields inside
                // each group follows hash order. It does not follow the order of select_fields or
                // of insertion into the map.
                for (Map.Entry<String,String> entry : map_mapping_field.entrySet()) {
                    HashMap<String, Object> item_data = new HashMap<>();
                    String entry_key = entry.getKey();
                    String entry_value = entry.getValue();

                    if (list_values.contains(entry_value)){
                        String module_name = Utils.GetModuleNameBasedOnField(getActivity(),"Quotation",entry_value,"name","module");
                        // Only fields owned by another module become a group; fields of
                        // relate_module itself are left to select_fields. An empty module name
                        // skips the entry, but a null one would throw here.
                        if (!module_name.isEmpty()&&!module_name.equals(relate_module)){

                            ArrayList<String> select_fields_value = new ArrayList<>();
                            switch (entry_key) {
                                // team_id, phone and email are stored in more than one column, so
                                // each expands to its column pair. Any other key is requested
                                // under its own name.
                                case "team_id": {
                                    select_fields_value.add("team_set_id");
                                    select_fields_value.add("team_id");
                                    break;
                                }
                                case "phone":{
                                    select_fields_value.add("phone_json");
                                    select_fields_value.add("phone_primary");
                                    break;
                                }
                                case "email":{
                                    select_fields_value.add("email_json");
                                    select_fields_value.add("email_primary");
                                    break;
                                }
                                default: {
                                    //If item not found within above
                                    select_fields_value.add(entry_key);
                                    break;
                                }
                            }

                            // Every group also carries id, name and address, each added once even
                            // if the key already supplied it.
                            if (!select_fields_value.contains("id")){
                                select_fields_value.add("id");
                            }

                            if (!select_fields_value.contains("name")){
                                select_fields_value.add("name");
                            }

                            if (!select_fields_value.contains("address")){
                                select_fields_value.add("address");
                            }

                            item_data.put("value",select_fields_value);
                            // table_name is looked up only when the grouping key is "module_name",
                            // using relate_module and the field name.
                            if (key.equals("module_name")){
                                String table_name =  Utils.GetModuleNameBasedOnField(getActivity(),relate_module,entry_value,"name","table_name");
                                item_data.put("table_name",table_name);
                            }
                            item_data.put(key,module_name);

                            // Groups are keyed by module name. A second mapped field from the same
                            // module is appended to the existing group's "value" list instead of
                            // starting a new group, and the new group's table_name is dropped. For
                            // example, if "phone" is visited before "email" and both resolve to
                            // one module, the result is a single group [phone_json, phone_primary,
                            // id, name, address, email_json, email_primary].
                            if (select_relate_fields.size() > 0) {
                                boolean is_not_process = true;
                                for (int i1 = 0; i1 < select_relate_fields.size(); i1++) {
                                    HashMap<String, Object> select_field = select_relate_fields.get(i1);

                                    //check for existing item with same value
                                    if (select_field.get(key).equals(item_data.get(key))) {

                                        //Getting array values
                                        ArrayList<String> select_value = (ArrayList<String>) select_field.get("value");
                                        // A group without a list gets a fresh one so the merge
                                        // below can append to it.
                                        if (select_value==null){
                                            select_value = new ArrayList<>();
                                        }

                                        switch (entry_key) {
                                            case "team_id": {
                                                select_value.add("team_set_id");
                                                select_value.add("team_id");
                                                break;
                                            }
                                            case "phone":{
                                                select_value.add("phone_json");
                                                select_value.add("phone_primary");
                                                break;
                                            }
                                            case "email":{
                                                select_value.add("email_json");
                                                select_value.add("email_primary");
                                                break;
                                            }
                                            default: {
                                                //If item not found within above
                                                select_value.add(entry_key);
                                                break;
                                            }
                                        }

                                        if (select_value!=null&&!select_value.contains("id")){
                                            select_value.add("id");
                                        }

                                        if (select_value!=null&&!select_value.contains("name")){
                                            select_value.add("name");
                                        }

                                        if (select_value!=null&&!select_value.contains("address")){
                                            select_value.add("address");
                                        }

                                        //Updating values into above items
                                        select_field.put("value",select_value);
                                        select_relate_fields.set(i1,select_field);
                                        is_not_process=false;
                                        break;
                                    }
                                }
                                if (is_not_process){
                                    select_relate_fields.add(item_data);
                                }
                            }  else {
                                select_relate_fields.add(item_data);
                            }
                        }
                    }
                }
            }
        }
        return select_relate_fields;
    }


}
