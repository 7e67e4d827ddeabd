package com.valneza.enjaycrm.quotation;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BasicDetailsFragment extends Fragment {
    private LinkedHashMap<String, String> StringHashMap;
    /**
     * This is static, so every instance of this fragment reads and writes the same address map.
     */
    private static LinkedHashMap<String, Object> addressMapdata = new LinkedHashMap<>();
    private LinearLayout.LayoutParams params;
    private final HashMap<String, List<View>> allViewsHashMap;


    /**
     * When val is true, this copies billing values into the shipping entries of addressMapdata and
     * into the shipping relate/select fields, then locks those fields. When val is false, it only
     * unlocks the shipping fields.
     */
    public void CopyBillingToShipping(boolean val)
    {
        if (val) {
            //get existing values from linkedhashmap addressMapdata and replace shipping address entries with the billing address entries that share their key prefix
            if (addressMapdata != null) {
                for (Map.Entry<String, Object> map : addressMapdata.entrySet()) {
                    String billingKey = map.getKey();

                    if (billingKey.contains("BILLING_ADDRESSES")) {
                        for (Map.Entry<String, Object> map1 : addressMapdata.entrySet()) {
                            String shippingKey = map1.getKey();
                            String[] splittedStringBilling = billingKey.split("_");
                            if (shippingKey.contains("SHIPPING_ADDRESSES")) {
                                // Only the first "_" segment of the billing key is matched. For
                                // example, "street_BILLING_ADDRESSES" gives "street", so
                                // "street_SHIPPING_ADDRESSES" receives the billing value.
                                if (shippingKey.startsWith(splittedStringBilling[0])) {
                                    // This only replaces the value of a key that is already
                                    // present. That is not a structural change to the
                                    // LinkedHashMap, so iterating it at the same time does not
                                    // throw ConcurrentModificationException.
                                    addressMapdata.put(shippingKey, map.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }

        // create hashmap for relate and select views to re-select values based on copy billing boolean
        HashMap<String, LinkedHashMap<String, String>> relateAndSelectViewsHashMapForCopyBilling = new HashMap<>();

        //get all views from allViewsHashMap
        List<View> allViews = new ArrayList<>();
        Collection<List<View>> values = allViewsHashMap.values();
        try {
            for (List<View> allViewList : values) {
                allViews.addAll(allViewList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // iterate the view list and get the billing-relate/select view values and put in hasmap
        if (val) {
            for (View relateAndSelectView : allViews) {
                // fill relate select values for copy billing
                if (Utils.getClassName(relateAndSelectView.getClass()).equalsIgnoreCase("TextInputLayout")) {
                    EditText relateEditText = ((TextInputLayout) relateAndSelectView).getEditText();
                    // This throws if a TextInputLayout has no EditText, instead of failing later
                    // on the tag reads.
                    Objects.requireNonNull(relateEditText);
                    // Calling toString() on the view_type and name tags throws
                    // NullPointerException if either tag is missing. Every TextInputLayout's
                    // EditText reached here must therefore carry both tags.
                    String viewType = relateEditText.getTag(R.id.view_type).toString();
                    String getAddId = relateEditText.getTag(R.id.name).toString();
                    StringBuilder ssb = new StringBuilder(((TextInputLayout) relateAndSelectView).getEditText().getText().toString());
                    StringBuilder SRT_rel = new StringBuilder(FromHtml.saveText(ssb.toString()));
                    if ("relate".equals(viewType)) {
                        // The table_name tag is read before the record_id check, so a relate field
                        // without that tag throws even when it has no record id.
                        String TableName = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.table_name).toString();
                        if (((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id) != null) {

                            String RID_rel = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id).toString();
                            String givenName = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.name).toString();
                            String relModule = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.relate_module).toString();
                            String defaultRelate = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.relate).toString();

                            // A "default" relate stores only id and field_text. Any other relate
                            // is stored with its module and table, and only when its record id is
                            // non-empty.
                            if (defaultRelate != null && !defaultRelate.isEmpty() && defaultRelate.equals("default")) {
                                StringHashMap = new LinkedHashMap<>();
                                StringHashMap.put("id", RID_rel);
                                StringHashMap.put("field_text", String.valueOf(SRT_rel));

                                relateAndSelectViewsHashMapForCopyBilling.put(givenName, StringHashMap);
                            } else {
                                if (!RID_rel.isEmpty()) {
                                    StringHashMap = new LinkedHashMap<>();
                                    StringHashMap.put("id", RID_rel);
                                    StringHashMap.put("module_name", relModule);
                                    StringHashMap.put("table_name", TableName);
                                    StringHashMap.put("current_module", "Quotation");
                                    StringHashMap.put("field_text", String.valueOf(SRT_rel));
                                    relateAndSelectViewsHashMapForCopyBilling.put(givenName, StringHashMap);
                                }
                            }
                        }
                    } else if ("select".equals(viewType) && getAddId.equals("billing_address")) {
                        if (((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id) != null) {
                            String RID_rel = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.record_id).toString();
                            String givenName = ((TextInputLayout) relateAndSelectView).getEditText().getTag(R.id.name).toString();

                            StringHashMap = new LinkedHashMap<>();
                            StringHashMap.put("id", RID_rel);
                            StringHashMap.put("field_text", String.valueOf(SRT_rel));
                            relateAndSelectViewsHashMapForCopyBilling.put(givenName, StringHashMap);
                        }
                    }
                }
            }
        }


        for (View allView : allViews) {

            if (Utils.getClassName(allView.getClass()).equalsIgnoreCase("TextInputLayout")) {
                EditText editText = ((TextInputLayout) allView).getEditText();
                Objects.requireNonNull(editText);
                String fieldName = editText.getTag(R.id.name).toString();

                String fieldViewType = ((TextInputLayout) allView).getEditText().getTag(R.id.view_type).toString();
                // Only relate and select fields can be shipping targets. All other inputs are
                // skipped before the name switch.
                if (!(fieldViewType.equals("relate") || fieldViewType.equals("select")))
                    continue;

                // Each shipping field reads the collected entry under its own source name:
                // shipping_account reads "account_id", shipping_address reads "billing_address",
                // and shipping_contact reads "billing_contact".
                switch (fieldName) {

                    case "shipping_account":

                        EditText editText1 = ((TextInputLayout) allView).getEditText();
                        if (val) {
                            String FieldValue;
                            LinkedHashMap<String, String> shippingValues = GetShippingFieldValues(relateAndSelectViewsHashMapForCopyBilling, "account_id");
                            // If the source field was not collected, the shipping field is left as
                            // it is and is not disabled.
                            if (!shippingValues.isEmpty()) {
                                if (shippingValues.containsKey("field_text")) {
                                    FieldValue = shippingValues.get("field_text");
                                } else {
                                    FieldValue = "";
                                }

                                String RID;
                                if (shippingValues.containsKey("id")) {
                                    RID = shippingValues.get("id");
                                } else {
                                    RID = "";
                                }

                                editText1.setEnabled(false);
                                editText1.setText(FromHtml.getText(FieldValue));
                                editText1.setTag(R.id.record_id, RID);

                            }
                        } else
                            editText1.setEnabled(true);

                        break;

                    case "shipping_address":

                        EditText editText2 = ((TextInputLayout) allView).getEditText();
                        if (val == true) {
                            String FieldValue;
                            LinkedHashMap<String, String> shippingValues = GetShippingFieldValues(relateAndSelectViewsHashMapForCopyBilling, "billing_address");
                            if (!shippingValues.isEmpty()) {
                                if (shippingValues.containsKey("field_text")) {
                                    FieldValue = shippingValues.get("field_text");
                                } else {
                                    FieldValue = "";
                                }

                                String RID;
                                if (shippingValues.containsKey("id")) {
                                    RID = shippingValues.get("id");
                                } else {
                                    RID = "";
                                }

                                editText2.setEnabled(false);
                                editText2.setText(FromHtml.getText(FieldValue));
                                editText2.setTag(R.id.record_id, RID);

                            }

                        } else
                            editText2.setEnabled(true);

                        break;

                    case "shipping_contact":

                        EditText editText3 = ((TextInputLayout) allView).getEditText();

                        if (val == true) {
                            String FieldValue;
                            LinkedHashMap<String, String> shippingValues = GetShippingFieldValues(relateAndSelectViewsHashMapForCopyBilling, "billing_contact");
                            if (!shippingValues.isEmpty()) {
                                if (shippingValues.containsKey("field_text")) {
                                    FieldValue = shippingValues.get("field_text");
                                } else {
                                    FieldValue = "";
                                }

                                String RID;
                                if (shippingValues.containsKey("id")) {
                                    RID = shippingValues.get("id");
                                } else {
                                    RID = "";
                                }

                                editText3.setEnabled(false);
                                editText3.setText(FromHtml.getText(FieldValue));
                                editText3.setTag(R.id.record_id, RID);

                            }

                        } else
                            editText3.setEnabled(true);

                        break;
                }
            }

        }
    }

    /**
     * Never returns null. A missing key gives a new empty map, so callers can test isEmpty()
     * directly.
     */
    public LinkedHashMap<String, String> GetShippingFieldValues(HashMap<String, LinkedHashMap<String, String>> AddressValuesHashMap, String relateValue) {
        if (!AddressValuesHashMap.isEmpty()) {
            for (Map.Entry<String, LinkedHashMap<String, String>> map : AddressValuesHashMap.entrySet()) {
                String keyID = map.getKey();
                if (keyID.equals(relateValue)) {
                    return map.getValue();
                }
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * Builds a vertical radio group with one button per option and tags it with the field's name,
     * access, mapping and relationship. It is registered in allViews and then attached to
     * parentLayout.
     */
    public void createRadioGroup(String fieldName, ArrayList<String> options, boolean fieldRequired, String fieldAccess, String fieldIcon, String mapping, String mappingRelationship, LinearLayout parentLayout, List<View> allViews) {

        RadioGroup radioGroup = new RadioGroup(getActivity());

        //set radio button group layout orientation
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        // A generated id gives each dynamically created group and button a distinct id within the
        // layout.
        radioGroup.setId(View.generateViewId());
        radioGroup.setTag(R.id.name, fieldName);
        radioGroup.setTag(R.id.fieldAccess, fieldAccess);
        radioGroup.setTag(R.id.mapping, mapping);
        radioGroup.setTag(R.id.mapping_relationship, mappingRelationship);
        for (int i = 0; i < options.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(View.generateViewId());
            radioButton.setText(FromHtml.getText(options.get(i)));
            radioGroup.addView(radioButton);

        }

        radioGroup.setEnabled(fieldRequired);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });

        allViews.add(radioGroup);

        parentLayout.addView(radioGroup, params);
    }
}
