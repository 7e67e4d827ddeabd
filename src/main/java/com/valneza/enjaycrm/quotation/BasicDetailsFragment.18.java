package com.valneza.enjaycrm.quotation;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.CustomSearchableSpinner;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment holding the quotation's basic detail fields. It also turns a deal's products into
 * quotation line items.
 */
public class BasicDetailsFragment extends Fragment {

    private ArrayList<String> lostReasonList;
    /**
     * Static, so it is shared by every instance of this fragment.
     */
    static private LinkedHashMap<String,Object> addressMapdata = new LinkedHashMap<>();

    private final List<RelativeLayout> ExpandableViews;
    private final HashMap<String, List<View>> allViewsHashMap;
    private DBDynamicForm db;

    private AwesomeValidation formValidation;
    private ArrayList<String> items;
    private GetEntry getEntry;
    MySharedPreference myPreference;
    private static sendDealProducts sendDealIDobj;

    /**
     * Builds spinner rows for "billing_address" or "shipping_address" from entries whose keys
     * contain BILLING_ADDRESSES or SHIPPING_ADDRESSES. Other entries, and any other module value,
     * give no rows.
     */
    private ArrayList<HashMap<String, String>> GetSpinnerLabels(String module) {
        ArrayList<HashMap<String, String>> AddressTypeList = new ArrayList<>();
        if(addressMapdata != null) {
            for (Map.Entry<String, Object> entry : addressMapdata.entrySet()) {
                ArrayList<Object> arrayList = new ArrayList<>();
                if (module.equals("billing_address") && entry.getKey().contains("BILLING_ADDRESSES")) {
                    arrayList = (ArrayList<Object>) entry.getValue();
                } else if (module.equals("shipping_address") && entry.getKey().contains("SHIPPING_ADDRESSES")) {
                    arrayList = (ArrayList<Object>) entry.getValue();
                }

                for (int i = 0; i < arrayList.size(); i++) {
                    String key = Utils.GetAddress_type(getActivity(), arrayList, i, "type");
                    String type = Utils.GetAddress_type(getActivity(), arrayList, i, "module_name");
                    String Addressid = Utils.GetAddress_type(getActivity(), arrayList, i, "id");
                    String combo = Utils.GetAddress_Combo(getActivity(), arrayList, i, "");

                    HashMap<String, String> hash = new HashMap<>();
                    // The label is the module's singular name, followed by " (type)" when the
                    // address has a non-empty type.
                    hash.put("address_type", (key.isEmpty() ? db.getModuleName(type, "module_name", "module_singular") : db.getModuleName(type, "module_name", "module_singular") + " (" + key + ")"));
                    hash.put("address_value", combo);
                    hash.put("address_id", Addressid);
                    AddressTypeList.add(hash);
                }
            }
        }
        return AddressTypeList;
    }

    /**
     * Reads the terms_and_conditions config and locks each description whose read-only flag is
     * "1". Any exception, such as a missing section, is printed and leaves both fields editable.
     */
    private void ValidateConfig() {
        QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "terms_and_conditions");
        try {
            if (quotationConfig != null) {
                if (quotationConfig.getTermsAndConditions().getReadOnlyTerm().equals("1")) {
                    DisablingField("terms_n_conditions_description");
                }

                if (quotationConfig.getTermsAndConditions().getReadOnlyPaymentTerm().equals("1")) {
                    DisablingField("payment_terms_description");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the rich-text field with this name read-only. It assumes each expandable view is a
     * RelativeLayout holding a CardView, then a LinearLayout, whose child 1 is the field
     * container.
     */
    public void DisablingField(String Fieldname) {
        for (View v : ExpandableViews) {
            String v_type = Utils.getClassName(v.getClass());
            if (v_type.equalsIgnoreCase("RelativeLayout")) {
                CardView cardview = (CardView) ((RelativeLayout) v).getChildAt(0);
                LinearLayout fieldinnerCardlayout = ((LinearLayout) cardview.getChildAt(0));
                LinearLayout inner_container = (LinearLayout) fieldinnerCardlayout.getChildAt(1);
                for (int j = 0; j < inner_container.getChildCount(); j++) {
                    String child_v_type = Utils.getClassName(inner_container.getChildAt(j).getClass());
                    if (child_v_type.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout field = (LinearLayout) inner_container.getChildAt(j);
                        field.getTag(R.id.name).toString();
                        String view_type = field.getTag(R.id.view_type).toString();
                        if (view_type != null && "rich-text".equals(view_type)) {
                            // A rich-text field keeps its RichEditor as child 0 of the field
                            // layout.
                            RichEditor descri = (RichEditor) field.getChildAt(0);
                            if (Fieldname.equals(descri.getTag(R.id.name).toString())) {
                                descri.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        return false;
                                    }
                                });
                                descri.setInputEnabled(false);
                                descri.setOnFocusChangeListener(null);
                                // Stops at the first match, so only one field of that name is
                                // disabled.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets visibility val on every tracked view whose name tag is in list, and on its companion
     * TextView tagged "<name>_label". Every view in allViewsHashMap has to carry an R.id.name tag,
     * or toString throws.
     */
    public void ShowHideFields(ArrayList<String> list, int val, List<View> AllViews) {
        List<View> InnermostChildsList = new ArrayList<>();
        // The views of all groups are flattened so a name is found whatever group holds it.
        Collection<List<View>> values = allViewsHashMap.values();
        try {
            for (List<View> v : values) {
                InnermostChildsList.addAll(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (View v : InnermostChildsList) {
            String v_type = Utils.getClassName(v.getClass());
            if (v_type.equalsIgnoreCase("EditText")) {
                EditText editText = (EditText) v;
                String name = editText.getTag(R.id.name).toString();
                if (list.contains(name)) {
                    editText.setVisibility(val);
                }

            } else if (v_type.equalsIgnoreCase("TextView")) {
                TextView textView = (TextView) v;
                String textView_tag_name = textView.getTag(R.id.name).toString();
                if (list.contains(textView_tag_name)) {
                    textView.setVisibility(val);
                    for (View textView_v : InnermostChildsList) {
                        String textView_v_type = Utils.getClassName(textView_v.getClass());
                        if (textView_v_type.equalsIgnoreCase("TextView")) {
                            TextView tag_textView = (TextView) textView_v;
                            String tag = tag_textView.getTag(R.id.name).toString();

                            if ((textView_tag_name + "_label").equals(tag)) {
                                tag_textView.setVisibility(val);
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("CustomSearchableSpinner")) {
                CustomSearchableSpinner spinner = (CustomSearchableSpinner) v;
                String spinner_tag_name = spinner.getTag(R.id.name).toString();
                if (list.contains(spinner_tag_name)) {
                    spinner.setVisibility(val);
                    // Showing lost_reason while "Other" is selected also shows the fields in
                    // lostReasonList. Hiding it leaves them as they are.
                    if (spinner_tag_name.equals("lost_reason") && val == View.VISIBLE) {
                        if (spinner.getSelectedItem() != null)
                            if (spinner.getSelectedItem().toString().equals("Other")) {
                                ShowHideFields(lostReasonList, View.VISIBLE, InnermostChildsList);
                            }
                    }
                    for (View textView_v : InnermostChildsList) {
                        String textView_v_type = Utils.getClassName(textView_v.getClass());
                        if (textView_v_type.equalsIgnoreCase("TextView")) {
                            TextView tag_textView = (TextView) textView_v;
                            String tag = tag_textView.getTag(R.id.name).toString();

                            if ((spinner_tag_name + "_label").equals(tag)) {
                                tag_textView.setVisibility(val);
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("CheckBox")) {
                CheckBox checkBox = (CheckBox) v;
                String checkbox_tag_name = checkBox.getTag(R.id.name).toString();
                if (list.contains(checkbox_tag_name)) {
                    checkBox.setVisibility(val);
                }

            } else if (v_type.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout til = (TextInputLayout) v;
                if (til.getEditText() != null) {
                    String til_tag_name = til.getEditText().getTag(R.id.name).toString();
                    if (list.contains(til_tag_name)) {
                        til.setVisibility(val);
                        for (View textView_v : InnermostChildsList) {
                            String textView_v_type = Utils.getClassName(textView_v.getClass());
                            if (textView_v_type.equalsIgnoreCase("TextView")) {
                                TextView tag_textView = (TextView) textView_v;
                                String tag = tag_textView.getTag(R.id.name).toString();

                                // Here and for LinearLayout only the first matching label changes,
                                // while TextView and spinner branches change every label with that
                                // tag.
                                if ((til_tag_name + "_label").equals(tag)) {
                                    tag_textView.setVisibility(val);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linear = (LinearLayout) v;
                String linear_tag_name = linear.getTag(R.id.name).toString();
                if (list.contains(linear_tag_name)) {
                    linear.setVisibility(val);
                    for (View textView_v : InnermostChildsList) {
                        String textView_v_type = Utils.getClassName(textView_v.getClass());
                        if (textView_v_type.equalsIgnoreCase("TextView")) {
                            TextView tag_textView = (TextView) textView_v;
                            String tag = tag_textView.getTag(R.id.name).toString();

                            if ((linear_tag_name + "_label").equals(tag)) {
                                tag_textView.setVisibility(val);
                                break;
                            }
                        }
                    }
                }
            } else if (v_type.equalsIgnoreCase("ImageButton")) {
                ImageButton img = (ImageButton) v;
                String name = img.getTag(R.id.name).toString();
                if (list.contains(name)) {
                    img.setVisibility(val);
                }
            }
        }
    }

    /**
     * Fetches the Opportunity with this id together with its quotation_line_items relationship.
     * The product fields listed below are the only ones requested for each line item.
     */
    private void GetDealLineItems(String id) {
        ArrayList<HashMap<String,String>> getEntry_list = new ArrayList<>();
        ArrayList<HashMap<String,Object>> getEntry_relationship_list = new ArrayList<>();
        ArrayList<String> field = new ArrayList<>();
        field.add("id");
        field.add("assigned_user_id");
        field.add("name");
        ArrayList<String> product_field=new ArrayList<>();
        product_field.add("id");
        product_field.add("product_master");
        product_field.add("name");
        product_field.add("product_code");
        product_field.add("category");
        product_field.add("manufacturer");
        product_field.add("part_number");
        product_field.add("sub_category");
        product_field.add("terms_and_conditions");
        product_field.add("status");
        product_field.add("subscription_based");
        product_field.add("unit_of_measurement");
        product_field.add("description");
        product_field.add("hsn_sac");
        product_field.add("barcode");
        product_field.add("product_extra_1");
        product_field.add("product_extra_2");
        product_field.add("price");
        product_field.add("quantity");
        HashMap<String, Object> e_rlist = new HashMap<>();
        e_rlist.put("value", product_field);
        e_rlist.put("name", "quotation_line_items");
        getEntry_relationship_list.add(e_rlist);

        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"),myPreference.getData("LOGIN_URL"),"Opportunity", id, field, getEntry_relationship_list, new GetEntry.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    // Handle the response
                    if (response.trim().startsWith("Database failure")) {
                        // A reply beginning with "Database failure" is plain text rather than
                        // JSON, so it is checked before parsing.
                        Utils.showAlertDialog(getActivity(),getResources().getString(R.string.error_401),getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                        return;
                    }

                    if (response.startsWith("{\"name\":\"Access Denied\"")) {
                        ToastMsgCustom.ShowErrorMsg(getActivity(),R.string.permission_denied);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // The status is compared with the Integer 200, so it has to arrive as a
                        // JSON number; a string "200" is treated as an error.
                        if (!jsonObject.get("status").equals(200)) {
                            Utils.showAlertDialog(getActivity(),String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                            return;
                        }

                        if (jsonObject.has("error_message")) {
                            Utils.showAlertDialog(getActivity(),getResources().getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                            return;
                        }

                        // A reply without entry_list ends here with no message, and no line items
                        // are passed on.
                        if(!jsonObject.has("entry_list")){
                            return;
                        }
                        JSONObject entry_list = jsonObject.getJSONObject("entry_list");

                        JSONArray relationship_list = entry_list.getJSONArray("relationship_list");
                        for (int i = 0; i < relationship_list.length(); i++){
                            JSONObject obj = relationship_list.getJSONObject(i);
                            if(obj.get("name").equals("quotation_line_items")){
                                JSONArray records=obj.getJSONArray("records");
                                for (int u=0; u<records.length();u++){
                                    HashMap<String,String> details=new HashMap<>();
                                    JSONObject jsondata = records.getJSONObject(u);
                                    Iterator<String> innerKeys = jsondata.keys();
                                    while(innerKeys.hasNext()) {
                                        String fieldkey = innerKeys.next();
                                        try {
                                            // Each field of a record is expected as a JSON object
                                            // string. A field that does not parse is skipped, so
                                            // later lookups of that key in details return null.
                                            JSONObject field_convert_object = new JSONObject(jsondata.getString(fieldkey));
                                            Iterator<String> fieldKeys = field_convert_object.keys();
                                            while(fieldKeys.hasNext()) {
                                                String fieldKey = fieldKeys.next();

                                                try {
                                                    // only entries that are not JSON objects are taken over
                                                    new JSONObject(field_convert_object.getString(fieldKey));

                                                } catch (Exception e) {
                                                    // Every non-object key of a field writes to the same
                                                    // details entry, so the entry ends with the last
                                                    // such key visited. That is the "value" string when
                                                    // "value" comes last, and an empty string otherwise.
                                                    if(fieldKey.equals("value")){
                                                        details.put(fieldkey, field_convert_object.getString(fieldKey));
                                                    } else {
                                                        details.put(fieldkey, "");
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    getEntry_list.add(details);

                                }

                            }

                        }

                        try {
                            // A failure while building line items is only printed, so nothing
                            // reaches the line-item screen in that case.
                            DealItemsValidatedForDuplicates(getEntry_list,id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                    }
                } else {
                    Utils.showAlertDialog(getActivity(),getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            }

            @Override
            public void onError(String errorResponse) {

            }
        });

    }

    /**
     * Turns the deal's product records into line items marked as deal products with position -1.
     * Duplicate handling follows the lineItem config flag allow-duplicate-product.
     */
    private void DealItemsValidatedForDuplicates(ArrayList<HashMap<String, String>> getDealLineItemsList, String id) {
        ArrayList<LineItems> DealItems=new ArrayList<>();

        if (getDealLineItemsList != null) {
            ArrayList<String> productMasterIDList = new ArrayList<>();
            boolean DuplicatedFound = false;

            if (getDealLineItemsList.size()>0){
               // ArrayList.contains also matches null, so a second record without a product master
               // also counts as a duplicate.
               for (HashMap<String, String> productMasterIDentity : getDealLineItemsList) {
                   String productMasterID = productMasterIDentity.get("product_master");
                   if (!productMasterIDList.contains(productMasterID)) {
                       productMasterIDList.add(productMasterID);
                   } else {
                       DuplicatedFound = true;
                   }
               }
           }

            // Without a lineItem config no records are converted at all.
            QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "lineItem");
            if ((quotationConfig != null) && (quotationConfig.getLineItemConfig() != null)) {
                if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                    for (HashMap<String, String> productsEntryHash2 : getDealLineItemsList) {
                        // Products already present in any line-item group of the quotation are
                        // always left out here, whether or not they repeat within the deal.
                        boolean dupliCheck = ValidateProductsDuplication(productsEntryHash2.get("product_master"));
                        if (!dupliCheck) {
                            // The id is removed after its first match, so later records with the
                            // same product master skip this block and only the first of each
                            // product is kept.
                            if (productMasterIDList.contains(productsEntryHash2.get("product_master"))) {
                                productMasterIDList.remove(productsEntryHash2.get("product_master"));
                                LineItems productsEntry = new LineItems();
                                productsEntry.setDealProduct(true);
                                productsEntry.setProductPosition(-1);
                                productsEntry.setProductMasterID(productsEntryHash2.get("product_master"));
                                productsEntry.setName(productsEntryHash2.get("name"));
                                productsEntry.setDescription(productsEntryHash2.get("description"));
                                productsEntry.setTermsAndConditions(productsEntryHash2.get("terms_and_conditions"));
                                productsEntry.setUnitOfMeasurement(productsEntryHash2.get("unit_of_measurement"));
                                productsEntry.setUnitPrice((productsEntryHash2.get("price")));
                                productsEntry.setQuantity(productsEntryHash2.get("quantity"));
                                productsEntry.setSubTotal(productsEntryHash2.get("sub_total"));

                                double unit_price = 0.0, quant=0.0, unitTotal;
                                try {
                                    String preUnit1="00.0";
                                    String preUnit = productsEntryHash2.get("price");
                                    if(preUnit==null || preUnit.equals(""))
                                        preUnit=preUnit1;

                                    String preQuant1="00.0";
                                    String preQuant = productsEntryHash2.get("quantity");
                                    if(preQuant==null || preQuant.equals(""))
                                        preQuant=preQuant1;

                                    // If price parses but quantity does not, unit_price keeps its
                                    // value while quant stays 0.0, so the total is still zero.
                                    unit_price = Double.parseDouble(preUnit);
                                    quant = Double.parseDouble(preQuant);
                                } catch (Exception e) {
                                    // a value that is not a number gives a total of zero
                                }
                                // For example, price "250.5" and quantity "2" give 501.0. A
                                // missing or empty value becomes "00.0", which parses to 0.0 and
                                // makes the total zero.
                                unitTotal=unit_price*quant;
                                productsEntry.setSubTotal(QuotationClassRoom.StringConversion(unitTotal));
                                // No tax or discount is applied here, so sub total and grand total
                                // start equal.
                                productsEntry.setGrandTotal(QuotationClassRoom.StringConversion(unitTotal));

                                productsEntry.setOptional(false);
                                DealItems.add(productsEntry);
                            }
                        }
                    }
                } else {
                    // With duplicates allowed, every record becomes a line item, repeats included.
                    for (HashMap<String, String> productsEntryHash2 : getDealLineItemsList) {
                        LineItems productsEntry = new LineItems();
                        productsEntry.setDealProduct(true);
                        productsEntry.setProductPosition(-1);
                        productsEntry.setProductMasterID(productsEntryHash2.get("product_master"));
                        productsEntry.setName(productsEntryHash2.get("name"));
                        productsEntry.setDescription(productsEntryHash2.get("description"));
                        productsEntry.setTermsAndConditions(productsEntryHash2.get("terms_and_conditions"));
                        productsEntry.setUnitOfMeasurement(productsEntryHash2.get("unit_of_measurement"));
                        productsEntry.setHsnSac(productsEntryHash2.get("hsn_sac"));
                        productsEntry.setSubscriptionBased(productsEntryHash2.get("subscription_based"));
                        productsEntry.setUnitPrice((productsEntryHash2.get("price")));
                        productsEntry.setQuantity(productsEntryHash2.get("quantity"));

                        double unit_price = 0.0, quant=0.0, unitTotal;
                        try {
                            String preUnit1="00.0";
                            String preUnit = productsEntryHash2.get("price");
                            if(preUnit==null || preUnit.equals(""))
                                preUnit=preUnit1;

                            String preQuant1="00.0";
                            String preQuant = productsEntryHash2.get("quantity");
                            if(preQuant==null || preQuant.equals(""))
                                preQuant=preQuant1;

                            unit_price = Double.parseDouble(preUnit);
                            quant = Double.parseDouble(preQuant);
                        } catch (Exception e) {
                            // a value that is not a number gives a total of zero
                        }
                        unitTotal=unit_price*quant;
                        productsEntry.setSubTotal(QuotationClassRoom.StringConversion(unitTotal));
                        productsEntry.setGrandTotal(QuotationClassRoom.StringConversion(unitTotal));

                        productsEntry.setOptional(false);
                        DealItems.add(productsEntry);
                    }
                }
            }

            // The warning only reports repeats within the deal. Products dropped because the
            // quotation already holds them do not raise it.
            if ((quotationConfig != null) && (quotationConfig.getLineItemConfig() != null)) {
                if (DuplicatedFound) {
                    if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicated Deal Products are removed..");
                    }
                }
            }
        }
        // Runs even when the config or the input list is missing, in which case an empty list is
        // sent. sendDealIDobj is static and has to be set before a reply arrives.
        sendDealIDobj.sendDataToLineItem(DealItems,id);
    }

    public AwesomeValidation getValidation(){
        return formValidation;
    }

    /**
     * Returns true when any line item in any group of the line-item fragment already uses this
     * product master id. Stored null ids are read as "", so a null argument never matches.
     */
    private boolean ValidateProductsDuplication(String productMasterID) {

        boolean duplication = false;
        HashMap<Integer, ArrayList<LineItems>> lineItemsArray = LineItemsFragment.getInstance().LineItemsCollection();
        if (lineItemsArray.size() > 0) {
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemsArray.entrySet()) {
                ArrayList<LineItems> Items = entry.getValue();

                for (LineItems lineItems : Items) {
                    String proID = lineItems.getProductMasterID();
                    if (proID == null) {
                        proID = "";
                    }

                    if (proID.equals(productMasterID)) {
                        duplication = true;
                        // This only leaves the inner loop; the outer loop keeps going but the
                        // result stays true.
                        break;
                    }
                }
            }
        }
        return duplication;
    }
}
